// Stand-in for the Baidu map SDK's TextOptions, written from this project's callers. The map here
// draws nothing, so colours and size are accepted and not kept.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class TextOptions extends OverlayOptions {

    private String text;
    private LatLng position;

    public TextOptions text(String text) {
        this.text = text;
        return this;
    }

    public TextOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public TextOptions bgColor(int bgColor) {
        return this;
    }

    public TextOptions fontColor(int fontColor) {
        return this;
    }

    public TextOptions fontSize(int fontSize) {
        return this;
    }

    @Override
    Overlay createOverlay() {
        return new Text(text, position);
    }
}
