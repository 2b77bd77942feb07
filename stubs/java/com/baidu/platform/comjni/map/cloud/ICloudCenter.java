// Stand-in for the Baidu cloud-search SDK's ICloudCenter, written from this project's callers: the
// interface that com.baidu.platform.comjni.map.cloud.a implements.
package com.baidu.platform.comjni.map.cloud;

import com.baidu.mapapi.cloud.CloudListener;

public interface ICloudCenter {

    /** Sets the listener that receives every result. */
    void a(CloudListener listener);

    /** Cloud search (local, nearby or bound); false when nothing was sent. */
    boolean a(String url);

    /** Detail search; false when nothing was sent. */
    boolean b(String url);

    /** Cloud reverse geocoding; false when nothing was sent. */
    boolean c(String url);
}
