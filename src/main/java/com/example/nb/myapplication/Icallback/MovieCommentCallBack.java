/*
 * Callback delivering a MovieComment list on success or an untyped object on failure.
 */
package com.example.nb.myapplication.Icallback;

import com.example.nb.myapplication.Entity.MovieComment;

import java.util.List;

public interface MovieCommentCallBack {
    void onLoginSucceed(List<MovieComment> comments);
    void onLoginFailed(Object object);
}
