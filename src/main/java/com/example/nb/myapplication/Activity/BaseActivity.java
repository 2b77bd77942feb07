package com.example.nb.myapplication.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.example.nb.myapplication.MyApplication;

import java.io.File;

/**
 * Every screen adds itself to MyApplication.activityList on create and removes itself on destroy,
 * so the list tracks live activities.
 */
public class BaseActivity extends AppCompatActivity {

    private MyApplication myApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApplication = MyApplication.getContext();
        MyApplication.activityList.add(this);
    }

    /**
     * The page at position that a FragmentPagerAdapter put in the pager with this id, as the
     * FragmentManager restored it when the screen is re-created; null on a first start.
     */
    protected Fragment restoredPage(int pagerId, int position) {
        return getSupportFragmentManager().findFragmentByTag("android:switcher:" + pagerId + ":" + position);
    }

    /**
     * The crop an album wrote to cropFile, or, when it left none there (an album that does not
     * crop), the picked picture it returns as the result's data.
     */
    protected Uri pickedImage(Intent data, Uri cropFile) {
        return data != null && data.getData() != null && !new File(cropFile.getPath()).exists() ? data.getData() : cropFile;
    }

    @Override
    protected void onDestroy() {
        try {
            MyApplication.activityList.remove(this);
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
