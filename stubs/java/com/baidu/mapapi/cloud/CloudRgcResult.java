// Stand-in for the Baidu cloud-search SDK's CloudRgcResult, written from this project's callers
// (com.baidu.platform.comjni.map.cloud.a): the address of a point, read from
// {"status":0,"result":{"formatted_address":"...","pois":[place...]}}.
package com.baidu.mapapi.cloud;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class CloudRgcResult {

    public int status;
    public String message;
    public String formattedAddress;
    public List<CloudPoiInfo> pois = new ArrayList<>();

    /** Reads the status first, so a later error leaves the status read. */
    public void parseFromJSON(JSONObject json) throws JSONException {
        status = json.getInt("status");
        message = json.optString("message");
        if (status != 0) {
            return;
        }
        JSONObject result = json.getJSONObject("result");
        formattedAddress = result.optString("formatted_address");
        JSONArray list = result.optJSONArray("pois");
        for (int i = 0; list != null && i < list.length(); i++) {
            pois.add(CloudPoiInfo.parse(list.getJSONObject(i)));
        }
    }
}
