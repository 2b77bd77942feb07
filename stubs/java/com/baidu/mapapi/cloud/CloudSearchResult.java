// Stand-in for the Baidu cloud-search SDK's CloudSearchResult, written from this project's callers
// (com.baidu.platform.comjni.map.cloud.a): the answer of a local, nearby or bound search, read from
// {"status":0,"message":"...","total":n,"size":n,"contents":[place...]}.
package com.baidu.mapapi.cloud;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class CloudSearchResult {

    public int status;
    public String message;
    public int total;
    public int size;
    public List<CloudPoiInfo> poiList = new ArrayList<>();

    /** Reads the status first, so a later error leaves the status read. */
    public void parseFromJSON(JSONObject json) throws JSONException {
        status = json.getInt("status");
        message = json.optString("message");
        if (status != 0) {
            return;
        }
        total = json.optInt("total");
        size = json.optInt("size");
        JSONArray contents = json.getJSONArray("contents");
        for (int i = 0; i < contents.length(); i++) {
            poiList.add(CloudPoiInfo.parse(contents.getJSONObject(i)));
        }
    }
}
