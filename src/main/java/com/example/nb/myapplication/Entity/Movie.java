/*
 * Describes one video entry: its ids, uploader fields, cover picPath, vVideo address, explanation
 * text and two counters. DiscoverModel.getMyVideoInfo builds one Movie per element of the reply's
 * data array. The fields are package-private, so other classes in the Entity package can read them
 * without the getters.
 */
package com.example.nb.myapplication.Entity;

/**
 * 视频：vid 为视频编号，id/username/icon 为上传者，number 为播放次数，focus 为上传者的关注数
 */
public class Movie {
    String vid = "";
    String id = "";
    String username = "";
    String icon = "";
    String picPath = "";
    String vVideo = "";
    String vExplain = "";
    /**
     * number and focus have no initializer and therefore start at 0, unlike the strings, which
     * start empty.
     */
    int number;
    int focus;

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public String getvVideo() {
        return vVideo;
    }

    public void setvVideo(String vVideo) {
        this.vVideo = vVideo;
    }

    public String getvExplain() {
        return vExplain;
    }

    public void setvExplain(String vExplain) {
        this.vExplain = vExplain;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getFocus() {
        return focus;
    }

    public void setFocus(int focus) {
        this.focus = focus;
    }
}
