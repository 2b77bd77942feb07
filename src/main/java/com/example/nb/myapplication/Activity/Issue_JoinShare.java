/*
 * Lets the user fill in and publish a joint-share event: title, current head count, cost per
 * person, a date and time, remarks, a category and a place. onCreate binds the views, records the
 * opening time, requests one device location and centres the map on it with a marker. A place
 * picked on ShareLocationActivity comes back through onActivityResult and fills the address, city
 * and coordinates. The date picker chains into the time picker, which sets shareTime. upload
 * checks the fields, then posts them as JSON on a background thread and finishes the screen on
 * success.
 */
package com.example.nb.myapplication.Activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.example.nb.myapplication.Constant.Constant;
import com.example.nb.myapplication.MyApplication;
import com.example.nb.myapplication.R;
import com.hyphenate.easeui.UploadAndDown;
import com.hyphenate.easeui.easeuiCallback.UploadCallBack;
import com.hyphenate.easeui.utils.BitmapUtils;

import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * 发起人 通过标题，现有人数，总人数，人均花费,时间，地点，备注

 *
 */
public class Issue_JoinShare extends BaseActivity implements View.OnClickListener,DatePickerDialog.OnDateSetListener,TimePickerDialog.OnTimeSetListener{

    private ImageView back;
    private EditText et_title;
    private EditText et_predictperMoney;//人均花费
    private EditText et_now_count;//现有人数
    private TextView tv_time;//时间
    private EditText et_detail;//备注详情
    private TextView issue_join_share;//发布
    /**
     * 1 means eat/drink and 2 means play; it starts at 1 to match the first icon and is sent as
     * "ssid".
     */
    private int category=1;
    private Boolean isShowing=false;
    private GifImageView gif_eat_drink;
    private GifImageView gif_play_happy;
    private LinearLayout ll_join_share_location;//定位
    private TextView tv_address;
    private TextView tv_city;
    private MapView join_share_mapView;
    /**
     * latitude, longitude, address, city and locationName are set only in onActivityResult, so
     * they keep their defaults until a place is picked.
     */
    private double latitude;
    private double longitude;
    private String address;//地址
    private String city;//城市
    private String locationName;
    /**
     * Used both as the request code for the place picker and as the result code that
     * onActivityResult accepts.
     */
    private int LOCATION_CODE=1123;
    private BaiduMap baiduMap;
    /**
     * One marker icon, built once in onCreate and reused by the device-location marker and the
     * picked-place marker.
     */
    BitmapDescriptor BD_Bitmap;
    /**
     * These date parts seed the pickers and are then overwritten by onDateSet; month is kept
     * 1-based and houre is 0 to 23.
     */
    private int year;
    private int month;
    private int day;
    private int minute;
    private int houre;
    /**
     * The moment the screen opened; getDate uses it to set the earliest day that can be picked.
     */
    private long currentmillis;
    private SimpleDateFormat format;
    LocationClient mLocationClient;
    private MyLocationListener myListener;//定位监听器
    private LocationClientOption option;
    /**
     * Epoch milliseconds of the chosen date and time; it stays 0 until onTimeSet parses a pick,
     * which upload relies on.
     */
    private long shareTime;
    /**
     * 获取当前时间
     */
    private void  setDate(){
        currentmillis = System.currentTimeMillis();
        // onTimeSet parses with this format, so setDate must run before any time can be picked.
        format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar cal = Calendar.getInstance();
         year = cal.get(Calendar.YEAR);//获取年月日时分秒
         month = cal.get(Calendar.MONTH)+1;//获取到的月份是从0开始计数
         day = cal.get(Calendar.DAY_OF_MONTH);
         houre = cal.get(Calendar.HOUR_OF_DAY);
         minute= cal.get(Calendar.MINUTE);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue_join_share);
        // Views must be bound before setListener attaches click handlers to them.
        setView();
        setListener();
        setDate();
        Bitmap b = BitmapFactory.decodeResource(getResources(), R.mipmap.my_location);
        // The icon and baiduMap are created before location starts, because the location listener
        // uses both.
        BD_Bitmap = BitmapDescriptorFactory.fromBitmap(BitmapUtils.getInstance().toRoundBitmap(b, 40,120));
        baiduMap = join_share_mapView.getMap();
        // Panning is turned off; pinch zoom is not.
        baiduMap.getUiSettings().setScrollGesturesEnabled(false);//禁止地图滑动
        //定位
        myListener = new MyLocationListener();
        // The client is created and its listener registered before initLocation starts it, so the
        // first fix is not missed.
        mLocationClient = new LocationClient(MyApplication.getContext());
        mLocationClient.registerLocationListener(myListener);
        initLocation();
    }

    private void setView(){
        back=(ImageView)findViewById(R.id.back);
        et_title=(EditText)findViewById(R.id.et_title);
        et_predictperMoney=(EditText)findViewById(R.id.et_predictperMoney);
        et_now_count=(EditText)findViewById(R.id.et_now_count);
        tv_time=(TextView)findViewById(R.id.tv_time);
        gif_eat_drink=(GifImageView)findViewById(R.id.gif_eat_drink);
        gif_play_happy=(GifImageView)findViewById(R.id.gif_play_happy);
        ll_join_share_location=(LinearLayout)findViewById(R.id.ll_join_share_location);
        tv_address=(TextView)findViewById(R.id.tv_address);
        tv_city=(TextView)findViewById(R.id.tv_city);
        join_share_mapView=(MapView)findViewById(R.id.join_share_mapView);
        et_detail=(EditText)findViewById(R.id.et_detail);
        issue_join_share=(TextView)findViewById(R.id.issue_join_share);
    }

    @Override
    public void onClick(View v) {
        // One handler serves every clickable view; it dispatches on the view id.
        switch (v.getId()){
            case R.id.back:
                showDialog();
                break;
            case R.id.issue_join_share://发布
                upload();
                break;
            case R.id.gif_eat_drink:
                gif_eat_drink.setImageResource(R.mipmap.eat_or_drink);
                gif_play_happy.setImageResource(R.mipmap.play_happy_grey);
                category=1;
                break;
            case R.id.gif_play_happy:
                gif_eat_drink.setImageResource(R.mipmap.eat_or_drink_grey);
                gif_play_happy.setImageResource(R.mipmap.play_happy);
                category=2;
                break;
            case R.id.tv_time:
                // Opens the date picker; its onDateSet opens the time picker, and shareTime is set
                // only once both are confirmed.
                getDate();
                break;
            case R.id.ll_join_share_location://位置
                try {
                    // The picked place comes back through onActivityResult with the same code as
                    // its result code.
                    Intent intent=new Intent(Issue_JoinShare.this,ShareLocationActivity.class).putExtra("code",LOCATION_CODE);
                    startActivityForResult(intent,LOCATION_CODE);
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
        }
    }
    /**
     * 上传
     */
    private void upload(){
        // The text is read on the main thread and copied into finals, because the worker thread
        // below uses these values.
        final String title=et_title.getText().toString();
        final String predictperMoney=et_predictperMoney.getText().toString();
        final String now_count=et_now_count.getText().toString();
        final String address=tv_address.getText().toString();
        final String detail=et_detail.getText().toString();
        // The checks run in order and only the first failure is shown; remarks may be empty and
        // are not checked.
        if ("".equals(title.trim())) {
            Toast.makeText(this,"标题不能为空",Toast.LENGTH_SHORT).show();
        }else if("".equals(now_count.trim())){
            Toast.makeText(this,"现有人数不能为空",Toast.LENGTH_SHORT).show();
        }else if("".equals(address.trim())){
            Toast.makeText(this,"地址不能为空",Toast.LENGTH_SHORT).show();
        }else if("".equals(predictperMoney.trim())){
            Toast.makeText(this,"预计费用不能为空",Toast.LENGTH_SHORT).show();
        }else if(shareTime<1){
            Toast.makeText(this,"必须选择共享时间",Toast.LENGTH_SHORT).show();
        }else {

            // Disabled so a second tap cannot post the event twice; both callbacks enable it
            // again.
            issue_join_share.setEnabled(false);
            // The network call runs off the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject obj=new JSONObject();
                        obj.put("title",title);
                        obj.put("ssid",category);
                        obj.put("nowNumberPeople",now_count);
                        obj.put("city",tv_city.getText().toString());
                        obj.put("address",address);
                        // Coordinates and the time are sent as strings; with no place picked they
                        // would still be the fields' defaults.
                        obj.put("longitude",String.valueOf(longitude));
                        obj.put("latitude",String.valueOf(latitude));
                        obj.put("shareTime",String.valueOf(shareTime));//发起时间
                        obj.put("predictperMoney",predictperMoney);
                        obj.put("remarks",detail);
                        obj.put("spare2",locationName);//地址名字
                        // The JSON is sent as its text form to the ISSUE_JOIN_SHARE URL; a failure
                        // from the server comes back as the text passed to onLoginFailed.
                        UploadAndDown.getInstance().uploadJson(new UploadCallBack() {
                            @Override
                            public void onLoginSucceed(String result) {
                                // The result may arrive off the main thread, so the UI work is
                                // posted back to it.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        issue_join_share.setEnabled(true);
                                        Toast.makeText(Issue_JoinShare.this,"发布成功",Toast.LENGTH_SHORT).show();
                                        // Closes the screen only after a successful publish; on
                                        // failure the user stays and can retry.
                                        finish();
                                    }
                                });

                            }

                            @Override
                            public void onLoginFailed(final String result) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        issue_join_share.setEnabled(true);
                                        Toast.makeText(Issue_JoinShare.this,"发布失败:"+result,Toast.LENGTH_SHORT).show();

                                    }
                                });
                            }
                        },obj+"",new URL(Constant.ISSUE_JOIN_SHARE));

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }).start();
        }

    }
    /**
     * 显示Dialog
     */
    private void showDialog(){
        // Guards the back arrow and the hardware back key, because leaving loses everything
        // entered.
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle("退出本页面，已编辑内容将不会被保存。");
        builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        // A null listener just closes the dialog and keeps the screen open.
        builder.setNegativeButton("继续编辑",null);
        builder.show();
    }
    public void getDate(){
        // The picker takes a 0-based month, so the stored 1-based month is reduced by one; if
        // March was picked before, month is 3 and the picker gets 2.
        DatePickerDialog dialog = new DatePickerDialog(this,
                android.R.style.Theme_Holo_Light_Panel, this,
                year, month - 1, day);
        // Dates before the day the screen opened cannot be picked. The limit is the start of that
        // day (the picker's calendar holds the day at midnight and throws on a later limit); the
        // time of day is not limited.
        Calendar opened = Calendar.getInstance();
        opened.setTimeInMillis(currentmillis);
        dialog.getDatePicker().setMinDate(new GregorianCalendar(opened.get(Calendar.YEAR), opened.get(Calendar.MONTH), opened.get(Calendar.DAY_OF_MONTH)).getTimeInMillis());
        dialog.show();
    }
    public void getTime(){
        TimePickerDialog dialog;
        dialog = new TimePickerDialog(this,
                android.R.style.Theme_Holo_Light_Panel, this,
                houre, minute, true);
        dialog.show();
    }
    private void setListener(){
        back.setOnClickListener(this);
        tv_time.setOnClickListener(this);
        gif_play_happy.setOnClickListener(this);
        gif_eat_drink.setOnClickListener(this);
        ll_join_share_location.setOnClickListener(this);
        issue_join_share.setOnClickListener(this);
    }
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        //这里monthOfYear需要加1，因为它是从0开始的
        this.year=year;
        // The picker's month is 0-based; March arrives as 2 and is stored as 3, which the display
        // and parse strings need.
        this.month=monthOfYear+1;
        this.day=dayOfMonth;
        // Showing the time picker here makes date then time a single flow.
        getTime();
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        try {
            // The parts are not zero-padded, so 9:05 shows as "9:5".
            tv_time.setText(year+"-"+month+"-"+day+" "+hourOfDay+":"+minute);
             // Seconds are fixed at :00 to fit the pattern; SimpleDateFormat still reads single
             // digits such as "9:5:00" as 09:05:00.
             String shareTimeDate=year+"-"+month+"-"+day+" "+hourOfDay+":"+minute+":00";

               // If parsing fails, shareTime keeps its earlier value.
               shareTime=format.parse(shareTimeDate).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
     /*定位的监听器*/
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // The device fix only moves the map and draws a marker; it does not fill the address,
            // city or coordinates used by upload.
            LatLng currentLocation=new LatLng(location.getLatitude(),location.getLongitude());
            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(currentLocation, 15.0f);
            baiduMap.animateMapStatus(mapStatusUpdate);
            OverlayOptions option = new MarkerOptions().position(currentLocation).icon(BD_Bitmap);
            baiduMap.addOverlay(option);
            // The client is stopped after the first result, so only one fix is used.
            mLocationClient.stop();

            // The error types are only logged, and the map has already moved to whatever position
            // came back.
            if (location.getLocType() == BDLocation.TypeServerError) {
                Log.i("tag","服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
            } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
                Log.i("tag","网络不同导致定位失败，请检查网络是否通畅");
            } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                Log.i("tag","无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
            }

        }

        @Override
        public void onConnectHotSpotMessage(String s, int i){

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked; a result with a different result code is ignored.
        if(resultCode==LOCATION_CODE){
            if (data != null) {
                // If an extra is missing, the coordinate falls back to 1.0.
                latitude = data.getDoubleExtra("latitude", 1.0);
                longitude = data.getDoubleExtra("longitude", 1.0);
                address = data.getStringExtra("address");
                locationName=data.getStringExtra("name");
                city=data.getStringExtra("city");
                tv_city.setText(city);
                LatLng latLng = new LatLng(latitude, longitude);
                tv_address.setText(address);
                // Moves the map to the picked place and shows the marker there.
                moveMaptoLatLng(latLng);
            }
        }

    }
    /**
     * 开启定位
     */
    private void initLocation(){
        option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，设置定位模式，默认高精度 LocationMode.Hight_Accuracy：高精度； LocationMode. Device_Sensors：仅使用设备；LocationMode.Battery_Saving：低功耗；
        option.setCoorType("bd09ll");//可选，设置返回经纬度坐标类型，默认gcj02 gcj02：国测局坐标；bd09ll：百度经纬度坐标；bd09：百度墨卡托坐标；海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标
        // A span of 0 sets no repeat interval.
        int span =0;
        option.setScanSpan(span);//可选，设置发起定位请求的间隔，int类型，单位ms
        option.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
        option.setOpenGps(false);//可选，默认false,设置是否使用gps
        option.setLocationNotify(false);//可选，默认false，设置是否当gps有效时按照1S/1次频率输出GPS结果
        option.setIsNeedLocationDescribe(true);//可选，默认false，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于\"在北京天安门附近\"
        option.setIsNeedLocationPoiList(true);//可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList里得到
        option.setIgnoreKillProcess(true);//可选，默认true，定位SDK内部是一个service，并放到了独立进程。设置是否在stop的时候杀死这个进程，默认（建议）不杀死，即setIgnoreKillProcess(true)
        option.SetIgnoreCacheException(false);//可选，默认false，设置是否收集CRASH信息，默认收集
        option.setEnableSimulateGps(false);//可选，默认false，设置是否需要过滤GPS仿真结果，默认需要
        mLocationClient.setLocOption(option);
        // Starting the client triggers the fix delivered to MyLocationListener.
        mLocationClient.start();
    }
    /**
     * 帮助方法，用经纬度构造LatLng对象，移动位置到指定坐标点
     */
    private void moveMaptoLatLng(LatLng latLng){
        //把所有的覆盖物移除
        baiduMap.clear();
        // The clear runs first, so the device-location marker and any earlier pick are removed and
        // only one marker is left.
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(latLng, 15.0f);
        baiduMap.animateMapStatus(mapStatusUpdate);
        //在该位置添加一个覆盖物
        OverlayOptions option = new MarkerOptions().position(latLng).icon(BD_Bitmap);
        baiduMap.addOverlay(option);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so that it shows the same exit dialog as the back arrow.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showDialog();
            return true;
        }
        return super.onKeyDown(keyCode,event);
    }
}
