// Stand-in for the Baidu map SDK's OverlayOptions, written from this project's callers: what
// BaiduMap.addOverlay turns into an overlay on the map.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    abstract Overlay createOverlay();
}
