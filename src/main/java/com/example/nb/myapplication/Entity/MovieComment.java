/*
 * Holds one video comment: its text, the commenter's nickname, username and icon, and the time.
 * DiscoverModel.getVideoComment creates one per reply element and fills commentTime with optLong,
 * so a missing time becomes 0.
 */
package com.example.nb.myapplication.Entity;

/**
 * 视频评论，commentTime 为毫秒时间
 */
public class MovieComment {
    /**
     * Package-private fields that start empty, so none is null unless a caller passes null to a
     * setter.
     */
    String comment = "";
    String nickname = "";
    String username = "";
    String icon = "";
    long commentTime;

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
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

    public long getCommentTime() {
        return commentTime;
    }

    public void setCommentTime(long commentTime) {
        this.commentTime = commentTime;
    }
}
