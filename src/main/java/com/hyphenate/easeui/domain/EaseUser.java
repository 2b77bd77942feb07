package com.hyphenate.easeui.domain;

/**
 * A chat user as the EaseUI screens show him: the account name, nickname, avatar (an OSS object name) and
 * the initial letter the contact lists sort by; friendId and id hold the user's numeric id, which is also
 * his chat id.
 */
public class EaseUser {
    private String username;
    private String nick;
    private String avatar;
    private String initialLetter;
    private int friendId;
    private int id;

    public EaseUser(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public String getNickname() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setNickname(String nickname) {
        this.nick = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getInitialLetter() {
        return initialLetter;
    }

    public void setInitialLetter(String initialLetter) {
        this.initialLetter = initialLetter;
    }

    public int getFriendId() {
        return friendId;
    }

    public void setFriendId(int friendId) {
        this.friendId = friendId;
    }

    public void setId(int id) {
        this.id = id;
    }
}
