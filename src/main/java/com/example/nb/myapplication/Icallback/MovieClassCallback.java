/*
 * Callback for loading MovieClass entries, where failure carries a String and success carries the
 * list.
 */
package com.example.nb.myapplication.Icallback;

import com.example.nb.myapplication.Entity.MovieClass;

import java.util.List;

public interface MovieClassCallback {
    void onLoadFail(String str);
    void onLoadSucceed(List<MovieClass> list);
}
