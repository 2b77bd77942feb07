/*
 * Callback delivering a loaded Movie list on success or an untyped object on failure.
 */
package com.example.nb.myapplication.Icallback;

import com.example.nb.myapplication.Entity.Movie;

import java.util.List;

public interface MovieCallBack {
    void onLoginSucceed(List<Movie> movies);
    void onLoginFailed(Object object);
}
