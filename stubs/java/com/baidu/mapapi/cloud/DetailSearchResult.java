// Stand-in for the Baidu cloud-search SDK's DetailSearchResult, written from this project's callers
// (com.baidu.platform.comjni.map.cloud.a): one place, read from {"status":0,"contents":place}.
package com.baidu.mapapi.cloud;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailSearchResult {

    public int status;
    public String message;
    public CloudPoiInfo poiInfo;

    /** Reads the status first, so a later error leaves the status read. */
    public void parseFromJSON(JSONObject json) throws JSONException {
        status = json.getInt("status");
        message = json.optString("message");
        if (status == 0) {
            poiInfo = CloudPoiInfo.parse(json.getJSONObject("contents"));
        }
    }
}
