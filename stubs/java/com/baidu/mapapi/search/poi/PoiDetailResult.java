// Stand-in for the Baidu search SDK's PoiDetailResult, written from this project's callers.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {

    private String name;

    public String getName() {
        return name;
    }
}
