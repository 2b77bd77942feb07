/*
 * Describes one application to a sharing plan. It combines the plan's own details (title, head
 * count, cost, two times, place, remarks) with a user's nickname, username, sex and icon.
 * Implementing Serializable lets a screen hand the whole record to another in an Intent extra.
 * shid, releaseTime, city, county, state and category can be set but have no getter, so code
 * outside this class cannot read them. Ids and counters default to 0 and text to an empty string.
 */
package com.example.nb.myapplication.Entity;

import java.io.Serializable;

/**
 * 共享的申请者 / 参与者：一个拼友计划（spid）和它的发布者，said 是申请记录。
 * Filled by JsonUtil.getShareClaimer.
 */
public class ShareClaimer implements Serializable {
    private int said = 0;
    private int spid = 0;
    private int shid = 0;
    private int id = 0;
    private String title = "";
    private int nowNumberPeople = 0;
    private int predictperMoney = 0;
    private long shareTime = 0L;
    private long releaseTime = 0L;
    private String address = "";
    private String city = "";
    private String county = "";
    /**
     * longitude and latitude are kept as text and, unlike in JoinShare, have getters. A caller
     * that needs them as numbers must parse them itself.
     */
    private String longitude = "";
    private String latitude = "";
    private String remarks = "";
    /**
     * state and category are ints here, whereas JoinShare keeps state as a String, so copying
     * between the two needs a conversion.
     */
    private int state = 0;
    private int category = 0;
    private String nickname = "";
    private String username = "";
    private String sex = "";
    private String icon = "";

    public int getSaid() {
        return said;
    }

    public void setSaid(int said) {
        this.said = said;
    }

    public int getSpid() {
        return spid;
    }

    public void setSpid(int spid) {
        this.spid = spid;
    }

    public void setShid(int shid) {
        this.shid = shid;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getNowNumberPeople() {
        return nowNumberPeople;
    }

    public void setNowNumberPeople(int nowNumberPeople) {
        this.nowNumberPeople = nowNumberPeople;
    }

    public int getPredictperMoney() {
        return predictperMoney;
    }

    public void setPredictperMoney(int predictperMoney) {
        this.predictperMoney = predictperMoney;
    }

    public long getShareTime() {
        return shareTime;
    }

    public void setShareTime(long shareTime) {
        this.shareTime = shareTime;
    }

    public void setReleaseTime(long releaseTime) {
        this.releaseTime = releaseTime;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
