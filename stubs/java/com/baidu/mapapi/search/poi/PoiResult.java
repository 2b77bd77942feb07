// Stand-in for the Baidu search SDK's PoiResult, written from this project's callers: the places a
// search found; getAllPoi() is null when none was found.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiResult extends SearchResult {

    private final List<PoiInfo> pois;

    PoiResult(List<PoiInfo> pois) {
        this.pois = pois.isEmpty() ? null : pois;
        if (pois.isEmpty()) {
            error = ERRORNO.RESULT_NOT_FOUND;
        }
    }

    public List<PoiInfo> getAllPoi() {
        return pois;
    }

    public int getTotalPoiNum() {
        return pois == null ? 0 : pois.size();
    }

    /** Results that are bare addresses rather than places; the data file holds places only. */
    public List<PoiInfo> getAllAddr() {
        return new ArrayList<>();
    }
}
