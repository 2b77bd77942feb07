// Stand-in for the Baidu cloud-search SDK's place record, written from this project's callers: one
// place of a cloud search answer ({"uid","title","address","city","location":[longitude,latitude]}).
package com.baidu.mapapi.cloud;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudPoiInfo {

    public String uid;
    public String title;
    public String address;
    public String city;
    public double latitude;
    public double longitude;

    static CloudPoiInfo parse(JSONObject json) throws JSONException {
        CloudPoiInfo info = new CloudPoiInfo();
        info.uid = json.optString("uid");
        info.title = json.optString("title");
        info.address = json.optString("address");
        info.city = json.optString("city");
        JSONArray location = json.optJSONArray("location");
        if (location != null) {
            info.longitude = location.getDouble(0);
            info.latitude = location.getDouble(1);
        }
        return info;
    }
}
