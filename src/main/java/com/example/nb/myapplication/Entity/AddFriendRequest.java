/*
 * Holds one friend request or one group join request as plain fields with a getter and a setter
 * each. Every field starts as "".
 */
package com.example.nb.myapplication.Entity;

/**
 * 好友请求或入群申请；好友请求的 hxGroupId、groupId 为空串
 */
public class AddFriendRequest {
    /**
     * A getter returns null only if a setter was given null.
     */
    private String newFriendId = "";
    private String message = "";
    private String nickname = "";
    private String username = "";
    private String icon = "";
    /**
     * These group fields hold data only for a group join request.
     */
    private String hxGroupId = "";
    private String groupId = "";
    private String groupName = "";

    public String getNewFriendId() {
        return newFriendId;
    }

    public void setNewFriendId(String newFriendId) {
        this.newFriendId = newFriendId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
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

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getHxGroupId() {
        return hxGroupId;
    }

    public void setHxGroupId(String hxGroupId) {
        this.hxGroupId = hxGroupId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
