// Stand-in for the Baidu search SDK's PoiIndoorResult, written from this project's callers (the
// listener's third method, which the app leaves empty).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiIndoorResult extends SearchResult {
}
