/*
 * Holds one barrage mood: the server fields plus the view and the layout numbers that the barrage
 * display uses. Only the display fields are public; the server fields are package-private and can
 * only be set.
 */
package com.example.nb.myapplication.Entity;

import android.widget.LinearLayout;

import java.io.Serializable;

/**
 * 一条弹幕（心情）：服务器的内容加上 BarrageView 显示它所用的视图和动画数值
 */
public class BarrageItem implements Serializable {
    /**
     * transient, so Java serialization skips the Android view, and after deserialization this
     * field is null.
     */
    public transient LinearLayout view;
    public String text = "";
    /**
     * Public so the barrage view can set these layout and motion values directly, without setters.
     */
    public int verticalPos;
    public int moveSpeed;
    public int textMeasuredWidth;
    String icon = "";
    String dmid = "";
    int id;
    long time;
    String signature = "";
    String sex = "";
    String nickname = "";
    int sort;

    public BarrageItem() {
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setDmid(String dmid) {
        this.dmid = dmid;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setView(LinearLayout view) {
        this.view = view;
    }
}
