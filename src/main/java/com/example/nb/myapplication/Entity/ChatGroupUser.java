/*
 * Holds one group member's data in plain fields; each field has a getter and a setter.
 */
package com.example.nb.myapplication.Entity;

/**
 * 群成员
 */
public class ChatGroupUser {
    /**
     * The only int field; the string fields start as "", never null.
     */
    private int id;
    private String username = "";
    private String nickname = "";
    private String groupNick = "";
    private String icon = "";

    public ChatGroupUser() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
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

    public String getGroupNick() {
        return groupNick;
    }

    public void setGroupNick(String groupNick) {
        this.groupNick = groupNick;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
