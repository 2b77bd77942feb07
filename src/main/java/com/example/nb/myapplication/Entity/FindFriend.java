/*
 * Holds the profile of a user found by a search. Every field starts as an empty string rather than
 * null, so a view can show an unset value directly. Implementing Serializable lets a whole
 * instance travel in an Intent or Bundle extra.
 */
package com.example.nb.myapplication.Entity;

import java.io.Serializable;

/**
 * 查找到的用户信息
 */
public class FindFriend implements Serializable {
    /**
     * Kept as a String like every other field here, so ids are compared as text, not as numbers.
     */
    private String id = "";
    private String username = "";
    private String nickname = "";
    private String city = "";
    private String sex = "";
    private String signature = "";
    private String icon = "";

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

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
