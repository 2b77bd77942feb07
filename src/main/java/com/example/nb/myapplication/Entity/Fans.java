/*
 * Holds one record as eight String fields, each with a getter and a setter. The class has only the
 * default constructor, so every field starts null until its setter runs. Nothing is checked,
 * parsed or copied: each setter stores the reference it is given, null included, and each getter
 * returns it unchanged.
 */
package com.example.nb.myapplication.Entity;

public class Fans {
    /**
     * The fields have package access, so code in the same package can read or write them directly
     * without going through the setters.
     */
    String signature;
    String focusTime;
    String icon;
    String nickname;
    String id;
    String vfid;
    String focusId;
    String username;

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getFocusTime() {
        return focusTime;
    }

    public void setFocusTime(String focusTime) {
        this.focusTime = focusTime;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVfid() {
        return vfid;
    }

    public void setVfid(String vfid) {
        this.vfid = vfid;
    }

    public String getFocusId() {
        return focusId;
    }

    public void setFocusId(String focusId) {
        this.focusId = focusId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
