/*
 * Shows the picture named by the "filename" extra at a square size equal to the screen width.
 * R.drawable.loading and R.drawable.touxiang are handed to the image loader with it.
 */
package com.example.nb.myapplication.Activity;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.nb.myapplication.R;
import com.hyphenate.easeui.ImageLoaderUtil.ImageLoader;

public class BigAvatorActivity extends BaseActivity {

    ImageView big_avator;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_avator);
        big_avator= (ImageView) findViewById(R.id.big_avator);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Width in pixels taken from the display metrics; it is used for both sides.
        int screenWidth = dm.widthPixels;
        // 头像显示为屏幕宽度的正方形
        ViewGroup.LayoutParams params = big_avator.getLayoutParams();
        params.width = screenWidth;
        params.height = screenWidth;
        big_avator.setLayoutParams(params);
        // Without the extra this is null and still goes to the loader; any exception it throws is
        // caught and printed.
        String filename=getIntent().getStringExtra("filename");
        try {
            ImageLoader.getInstance().loadImage(R.drawable.loading,R.drawable.touxiang,filename,big_avator,true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
