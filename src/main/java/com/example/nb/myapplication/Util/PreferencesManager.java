/*
 * Stores and reads string values in app-private SharedPreferences files chosen by name. One shared
 * instance is obtained through getInstance, and every call goes through the application context
 * from MyApplication.
 */
package com.example.nb.myapplication.Util;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.nb.myapplication.MyApplication;

public class PreferencesManager {

    private static PreferencesManager manager;

    public static synchronized PreferencesManager getInstance() {
        if (manager == null) {
            manager = new PreferencesManager();
        }
        return manager;
    }

    public void saveInfo(String preferencesName,String key, String value) {
        SharedPreferences sharedPreferences = MyApplication.getContext().getSharedPreferences(preferencesName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(key, value);
        // commit writes synchronously and its boolean result is ignored.
        edit.commit();
    }

    public String getInfo(String preferencesName,String key) {
        SharedPreferences sharedPreferences = MyApplication.getContext().getSharedPreferences(preferencesName,
                Context.MODE_PRIVATE);
        // When the key is absent, callers get the empty default string rather than null.
        String info = sharedPreferences.getString(key, "");
        return info;
    }
}
