package com.hyphenate.easeui.domain;

import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.adapter.EMAGroup;

import java.io.Serializable;

/**
 * A chat group as the app's backend describes it: its own group number (mygroupId) and record id, the
 * chat server's group id (hxGroupid), name, icon, description, creation time, place on the map, map
 * state, distance and class (gsid). The description is one value, read and written as desc or dese.
 * Serializable, as screens hand it on in an Intent.
 */
public class ChatGroup extends EMGroup implements Serializable {
    private String groupName = "";
    private int mygroupId;
    private String desc = "";
    private String groupTime = "";
    private int id;
    private String hxGroupid = "";
    private String longitude = "";
    private String latitude = "";
    private String mapState = "";
    private String distance = "";
    private String gsid = "";
    private String groupIcon = "";

    public ChatGroup(EMAGroup group) {
        super(group);
    }

    @Override
    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getMygroupId() {
        return mygroupId;
    }

    public void setMygroupId(int mygroupId) {
        this.mygroupId = mygroupId;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDese() {
        return desc;
    }

    public void setDese(String dese) {
        this.desc = dese;
    }

    public void setGroupTime(String groupTime) {
        this.groupTime = groupTime;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getHxGroupid() {
        return hxGroupid;
    }

    public void setHxGroupid(String hxGroupid) {
        this.hxGroupid = hxGroupid;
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

    public String getMapState() {
        return mapState;
    }

    public void setMapState(String mapState) {
        this.mapState = mapState;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getGsid() {
        return gsid;
    }

    public void setGsid(String gsid) {
        this.gsid = gsid;
    }

    public String getGroupIcon() {
        return groupIcon;
    }

    public void setGroupIcon(String groupIcon) {
        this.groupIcon = groupIcon;
    }
}
