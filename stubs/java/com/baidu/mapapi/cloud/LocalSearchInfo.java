// Stand-in for the Baidu cloud-search SDK's LocalSearchInfo, written from this project's callers:
// ShareLocationActivity only creates one and drops it, so it holds nothing.
package com.baidu.mapapi.cloud;

public class LocalSearchInfo {
}
