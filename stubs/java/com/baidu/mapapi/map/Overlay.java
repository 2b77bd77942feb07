// Stand-in for the Baidu map SDK's Overlay, written from this project's callers: something drawn on
// the map, with the extra data its options carried.
package com.baidu.mapapi.map;

import android.os.Bundle;

public class Overlay {

    private final Bundle extraInfo;

    Overlay(Bundle extraInfo) {
        this.extraInfo = extraInfo;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }
}
