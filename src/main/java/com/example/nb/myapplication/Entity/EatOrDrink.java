/*
 * Holds one shared activity post as plain fields, filled through setters and read back through
 * getters. It is Serializable, so it can be sent between screens whole.
 */
package com.example.nb.myapplication.Entity;

import java.io.Serializable;

/**
 * 共享（一起吃喝 / 一起玩乐）：发布者、人数、费用、时间、地点和图片。
 * Filled by JsonUtil.getShareList; spare1 is the cover picture, spare2 arrives as locationName.
 */
public class EatOrDrink implements Serializable {
    /**
     * Two ids are kept: shId as an int and id as a string; both start empty (0 and "").
     */
    private int shId = 0;
    private String id = "";
    private String title = "";
    private String category = "";
    private String state = "";
    /**
     * The people counts and the money are stored as strings, so code that does arithmetic with
     * them must parse them first.
     */
    private String allNumberPeople = "";
    private String nowNumberPeple = "";
    /**
     * callNumberPeople has only a setter, so other classes cannot read it back.
     */
    private int callNumberPeople = 0;
    private String perMoney = "";
    private String shareTime = "";
    /**
     * releaseTime, province and county likewise have setters but no getters.
     */
    private String releaseTime = "";
    private String province = "";
    private String city = "";
    private String county = "";
    private String address = "";
    /**
     * The coordinates are strings. Map_LocationActivity parses coordinate strings with
     * Double.valueOf and shows a toast when that fails, so an empty value here cannot be placed on
     * the map.
     */
    private String longitude = "";
    private String latitude = "";
    private String spare1 = "";
    private String locationName = "";
    private String remarks = "";
    private String nickname = "";
    private String username = "";
    private String sex = "";
    private String icon = "";
    /**
     * Nine picture slots, each "" when unused; there is no count field, so readers must check each
     * slot.
     */
    private String img1 = "";
    private String img2 = "";
    private String img3 = "";
    private String img4 = "";
    private String img5 = "";
    private String img6 = "";
    private String img7 = "";
    private String img8 = "";
    private String img9 = "";

    public int getShId() {
        return shId;
    }

    public void setShId(int shId) {
        this.shId = shId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getAllNumberPeople() {
        return allNumberPeople;
    }

    public void setAllNumberPeople(String allNumberPeople) {
        this.allNumberPeople = allNumberPeople;
    }

    public String getNowNumberPeple() {
        return nowNumberPeple;
    }

    public void setNowNumberPeple(String nowNumberPeple) {
        this.nowNumberPeple = nowNumberPeple;
    }

    /**
     * An int, unlike the two string counts above, and set only through this method.
     */
    public void setCallNumberPeople(int callNumberPeople) {
        this.callNumberPeople = callNumberPeople;
    }

    public String getPerMoney() {
        return perMoney;
    }

    public void setPerMoney(String perMoney) {
        this.perMoney = perMoney;
    }

    public String getShareTime() {
        return shareTime;
    }

    public void setShareTime(String shareTime) {
        this.shareTime = shareTime;
    }

    public void setReleaseTime(String releaseTime) {
        this.releaseTime = releaseTime;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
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

    public String getSpare1() {
        return spare1;
    }

    public void setSpare1(String spare1) {
        this.spare1 = spare1;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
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

    public String getImg1() {
        return img1;
    }

    public void setImg1(String img1) {
        this.img1 = img1;
    }

    public String getImg2() {
        return img2;
    }

    public void setImg2(String img2) {
        this.img2 = img2;
    }

    public String getImg3() {
        return img3;
    }

    public void setImg3(String img3) {
        this.img3 = img3;
    }

    public String getImg4() {
        return img4;
    }

    public void setImg4(String img4) {
        this.img4 = img4;
    }

    public String getImg5() {
        return img5;
    }

    public void setImg5(String img5) {
        this.img5 = img5;
    }

    public String getImg6() {
        return img6;
    }

    public void setImg6(String img6) {
        this.img6 = img6;
    }

    public String getImg7() {
        return img7;
    }

    public void setImg7(String img7) {
        this.img7 = img7;
    }

    public String getImg8() {
        return img8;
    }

    public void setImg8(String img8) {
        this.img8 = img8;
    }

    public String getImg9() {
        return img9;
    }

    public void setImg9(String img9) {
        this.img9 = img9;
    }
}
