// Stand-in for the Baidu cloud-search SDK's CloudListener, written from this project's callers
// (com.baidu.platform.comjni.map.cloud.a): receives each result with its status, 0 on success.
package com.baidu.mapapi.cloud;

public interface CloudListener {

    void onGetSearchResult(CloudSearchResult result, int status);

    void onGetDetailSearchResult(DetailSearchResult result, int status);

    void onGetCloudRgcResult(CloudRgcResult result, int status);
}
