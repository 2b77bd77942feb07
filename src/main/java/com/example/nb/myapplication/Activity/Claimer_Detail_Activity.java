/*
 * Shows the details of one share claimer, passed as a serializable extra under the key "claimer"
 * in the launching intent. onCreate binds every view first, then fills them from the claimer only
 * when it is present. Three views take clicks. Back closes the screen, the avatar opens the
 * claimer's profile and the location icon opens a map at the claimer's coordinates. Both the
 * avatar and map clicks check the claimer again, so they do nothing when the screen opened without
 * one.
 */
package com.example.nb.myapplication.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.nb.myapplication.Entity.ShareClaimer;
import com.example.nb.myapplication.R;
import com.hyphenate.easeui.ImageLoaderUtil.ImageLoader;
import com.hyphenate.easeui.User;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Claimer_Detail_Activity extends BaseActivity implements View.OnClickListener {
    ImageView back;
    ImageView iv_sex;
    ImageView iv_avator;
    TextView tv_title;
    TextView tv_promulgator;
    TextView tv_mean;
    TextView tv_now;
    TextView tv_location;
    TextView tv_time;
    ImageView iv_location_share;
    TextView tv_detail;
    /**
     * Set once in onCreate and never reassigned; it may be null, which is why setInfo and both
     * click branches check it.
     */
    private ShareClaimer claimer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join__detail_);

        // The key must match the one the caller used; a missing key yields null and leaves the
        // views at their layout defaults.
        claimer = (ShareClaimer) getIntent().getExtras().getSerializable("claimer");//得到参数Bundle
        // setView must run before setInfo, because setInfo writes into the views that setView
        // looks up.
        setView();
        if(claimer != null){
            setInfo();
        }


    }

    private void setView(){
        iv_sex = ((ImageView) findViewById(R.id.iv_sex));
        iv_avator = ((ImageView) findViewById(R.id.iv_avator));
        tv_title = ((TextView) findViewById(R.id.tv_title));
        tv_promulgator = ((TextView) findViewById(R.id.tv_promulgator));
        tv_mean = ((TextView) findViewById(R.id.tv_mean));
        tv_now = ((TextView) findViewById(R.id.tv_now));
        tv_location = ((TextView) findViewById(R.id.tv_location));
        tv_time = ((TextView) findViewById(R.id.tv_time));
        iv_location_share = ((ImageView) findViewById(R.id.iv_location_share));
        tv_detail = ((TextView) findViewById(R.id.tv_detail));
        back = ((ImageView) findViewById(R.id.back));

        iv_location_share.setOnClickListener(this);
        iv_avator.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    private void setInfo(){
        tv_title.setText(claimer.getTitle() == null ? "" : claimer.getTitle());
        String nickname = claimer.getNickname();
        // An empty or null nickname falls back to the account username, so the publisher line is
        // not left blank.
        if(nickname == null || "".equals(nickname)){
            nickname = claimer.getUsername();
        }
        tv_promulgator.setText(nickname);
        try {
            long timeMillis = claimer.getShareTime();
            // The share time is taken as epoch milliseconds and shown as a two-digit year, month,
            // day, hour and minute in the device's default time zone.
            SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd HH:mm");
            Date date = new Date(timeMillis);
            String time = format.format(date);
            tv_time.setText(time);
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            String icon = claimer.getIcon();
            ImageLoader.getInstance().loadImage(R.drawable.loading, R.mipmap.touxiang_test, icon, iv_avator, true);
        }catch (Exception e){
            // Loader errors are logged and do not stop the fields below from being set.
            e.printStackTrace();
        }
        // Numbers are turned into strings first, since an int passed straight to setText would be
        // read as a string resource id.
        tv_now.setText(String.valueOf(claimer.getNowNumberPeople()));
        tv_mean.setText(String.valueOf(claimer.getPredictperMoney()));

        String sex = claimer.getSex();
        // The value is trimmed before comparing with the female and male characters; any other
        // text gets the unknown-sex icon.
        if("女".equals(sex.trim())){
            iv_sex.setImageResource(R.mipmap.girl);
        }else if("男".equals(sex.trim())){
            iv_sex.setImageResource(R.mipmap.man);
        }else {
            iv_sex.setImageResource(R.mipmap.unknown_sex);
        }
        tv_location.setText(claimer.getAddress());
        tv_detail.setText(claimer.getRemarks());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                this.finish();
                break;
            case R.id.iv_avator:
                if(claimer != null){
                    int id = claimer.getId();
                    // Tapping the avatar does nothing when the claimer id equals the logged-in
                    // user's id; otherwise the id goes to the profile screen as a string under
                    // "findId".
                    if (id != User.getId()) {

                        Intent findFriend = new Intent(this, FriendInfoActivity.class);
                        findFriend.putExtra("findId", String.valueOf(id));
                        startActivity(findFriend);
                    }
                }
                break;
            case R.id.iv_location_share:
                if(claimer != null){
                    Intent intent = new Intent(this, Map_LocationActivity.class);

                    // Latitude and longitude are passed on as the strings held by the claimer,
                    // without parsing.
                    String latitude = claimer.getLatitude();

                    String longitude = claimer.getLongitude();

                    intent.putExtra("latitude", latitude);//传递经纬度
                    intent.putExtra("longitude", longitude);
                    startActivity(intent);
                }
                break;
        }
    }
}
