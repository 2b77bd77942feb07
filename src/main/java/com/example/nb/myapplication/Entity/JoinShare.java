/*
 * Carries one joined sharing plan: its counters, estimated cost, two times, a location and
 * remarks. Numeric fields default to 0 and text fields to an empty string, so any field whose
 * setter is never called keeps that default. id, releaseTime, state, province, city, county,
 * longitude and latitude have setters but no getters. They are written during parsing but cannot
 * be read back through this class.
 */
package com.example.nb.myapplication.Entity;

/**
 * 拼友计划（参与）：标题、分类 ssid（1 吃喝 / 2 玩乐）、人数、预计费用、时间和地点。
 * Filled by JsonUtil.getJoinshare and getJoinshareList.
 */
public class JoinShare {
    private int spid = 0;
    private int ssid = 0;
    private int id = 0;
    private String title = "";
    private int nowNumberPeople = 0;
    /**
     * predictperMoney is an int, so any fractional part of an estimated cost cannot be held here.
     */
    private int predictperMoney = 0;
    private long shareTime = 0L;
    private long releaseTime = 0L;
    /**
     * state is text here, while ShareClaimer keeps its state as an int. The two classes are
     * therefore not interchangeable for this field.
     */
    private String state = "";
    private String province = "";
    private String city = "";
    private String county = "";
    private String address = "";
    private String longitude = "";
    private String latitude = "";
    private String remarks = "";

    public int getSpid() {
        return spid;
    }

    public void setSpid(int spid) {
        this.spid = spid;
    }

    public int getSsid() {
        return ssid;
    }

    public void setSsid(int ssid) {
        this.ssid = ssid;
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

    public void setState(String state) {
        this.state = state;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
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
}
