/*
 * Runs the screen for publishing a share. The user enters a title, date and time, head counts,
 * average cost and details, picks one of two categories, picks a location from a separate screen,
 * and adds one cropped display picture plus up to nine more pictures. onCreate wires the views,
 * seeds the date fields from the clock and starts a one-shot location fix that marks the map.
 * onActivityResult fills myAvator, picList and the location fields as picker screens return.
 * Publishing validates the form, then a worker thread uploads the pictures under hashed names
 * recorded by uploadPic's callbacks. It then posts a JSON record and, on success, broadcasts a
 * refresh and closes the screen.
 */
package com.example.nb.myapplication.Activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.hyphenate.easeui.PictureFiled;
import com.hyphenate.easeui.UploadAndDown;
import com.hyphenate.easeui.easeuiCallback.ObjectCallBack;
import com.hyphenate.easeui.easeuiCallback.UploadCallBack;
import com.hyphenate.easeui.utils.BitmapUtils;
import com.hyphenate.easeui.utils.MD5Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONObject;

public class Issue_Share extends BaseActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    private ImageView add_share_pic;
    private MapView issue_share_mapView;
    TextView tv_date;
    TextView tv_time;
    private ImageView gif_eat_drink;
    private ImageView gif_play_happy;
    private ImageView share_myavator;
    private ImageView issue_share_back;
    private TextView issue_share;
    BaiduMap baiduMap;
    BitmapDescriptor bitmap;
    BDLocationListener myListener;
    /**
     * Read again on every picture add, because the container's width is only known once it has
     * been laid out.
     */
    private int containerWidth;
    private LinearLayout ll_issue_share_pic_container;
    /**
     * Holds the extra pictures in the same order as the child views of
     * ll_issue_share_pic_container. Adding and removing always touch the last entry of both, which
     * keeps index i in the list matched to child i. addPic caps the list at 9.
     */
    List<Bitmap> picList;
    int picListSize;
    private SimpleDateFormat format;

    /**
     * Sent both as the request code and as the "code" extra. The result branch in onActivityResult
     * matches it against the result code, so it relies on the location screen returning this value
     * as its result.
     */
    int LOCATION_CODE = 1122;

    int SHARE_AVATOR_CODE = 21344;
    int SHARE_PIC_CODE = 21345;
    EditText et_title,et_all_count,et_now_count, et_mean,et_detail;
    long currentTimeMillis;
    /**
     * These literal defaults are overwritten by setDate in onCreate. month is kept 1-based here,
     * unlike Calendar and DatePickerDialog, which count January as 0.
     */
    int year = 2017, month = 11, day = 11, houre = 18, minute = 30, second = 0;
    private LinearLayout ll_share_location;
    private TextView tv_address, tv_city;
    LocationClientOption option;
    LocationClient mLocationClient = null;

    /**
     * Epoch milliseconds of the chosen date and time, sent as "sharetime". It stays 0 until
     * onTimeSet parses a time.
     */
    long shareTime = 0;
    private ImageView subtract_share_pic;

    /**
     * Filled by the success callbacks in uploadPic: -1 goes to MD5avatorName and indexes 0..8 go
     * to img1..img9. Slots with no picture go out in the JSON as empty strings.
     */
    String MD5avatorName = "", img1 = "", img2 = "", img3 = "", img4 = "", img5 = "", img6 = "", img7 = "", img8 = "", img9 = "";
    /**
     * Stay 0.0 until a location result arrives from the location screen.
     */
    private double latitude,longitude;
    private String address = "",city = "";
    private String locationName;
    /**
     * Set to "1" by the gif_eat_drink button and "2" by the gif_play_happy button. It starts as
     * "1", matching the first button.
     */
    private String category = "1";
    ProgressDialog dialog;
    /**
     * Set by any failed upload callback and reset at the start of each publish. The worker checks
     * it before posting the record.
     */
    Boolean isupLoadFail = false;
    /**
     * Set only by a successful display-picture pick. uploadInfo refuses to publish while it is
     * null.
     */
    Bitmap myAvator;


    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue_share);
        // This timestamp is both the earliest selectable date in getDate and the seed for every
        // uploaded picture name, so the names stay the same for the whole life of this screen.
        currentTimeMillis = System.currentTimeMillis();

        // setView must run before setListener and the map setup below, since both use the views it
        // looks up.
        setView();
        setDate();
        setListener();
        Bitmap b = BitmapFactory.decodeResource(getResources(), R.mipmap.my_location);
        // The round marker icon is built once here and reused by both the location listener and
        // moveMaptoLatLng.
        bitmap = BitmapDescriptorFactory.fromBitmap(BitmapUtils.getInstance().toRoundBitmap(b, 40, 120));
        baiduMap = issue_share_mapView.getMap();
        // Scroll gestures are off, so the map only shows the position it was moved to.
        baiduMap.getUiSettings().setScrollGesturesEnabled(false);

        myListener = new MyLocationListener();
        mLocationClient = new LocationClient(MyApplication.getContext());
        mLocationClient.registerLocationListener(myListener);
        // initLocation starts the client, so the listener has to be registered before this call or
        // the first fix would be missed.
        initLocation();

        // Both image pickers crop into this one file, which each pick deletes first. Each result is
        // decoded to a Bitmap at once, from the picked picture when the album did not crop.
        File file = new File(getExternalFilesDir(null), "/image.jpg");
        uri = Uri.fromFile(file);
    }

    private void setDate() {

        // Used by onTimeSet to turn the picked date and time into milliseconds. Numeric fields
        // separated by '-', ' ' and ':' parse even when unpadded, so "2017-3-5 9:5:00" is
        // accepted.
        format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar cal = Calendar.getInstance();//获取系统日期
        //年
        year = cal.get(Calendar.YEAR);
        //月
        month = cal.get(Calendar.MONTH) + 1;
        //日
        day = cal.get(Calendar.DAY_OF_MONTH);
        //时
        houre = cal.get(Calendar.HOUR_OF_DAY);
        //分
        minute = cal.get(Calendar.MINUTE);
    }

    private void setView() {

        ll_issue_share_pic_container = (LinearLayout) findViewById(R.id.ll_issue_share_pic_container);
        add_share_pic = (ImageView) findViewById(R.id.add_share_pic);
        issue_share_mapView = (MapView) findViewById(R.id.issue_share_mapView);
        baiduMap = issue_share_mapView.getMap();
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_time = (TextView) findViewById(R.id.tv_time);
        gif_eat_drink = (ImageView) findViewById(R.id.gif_eat_drink);
        gif_play_happy = (ImageView) findViewById(R.id.gif_play_happy);
        share_myavator = (ImageView) findViewById(R.id.share_myavator);
        ll_share_location = (LinearLayout) findViewById(R.id.ll_share_location);
        tv_address = (TextView) findViewById(R.id.tv_address);
        issue_share_back = (ImageView) findViewById(R.id.issue_share_back);
        issue_share = (TextView) findViewById(R.id.issue_share);
        et_title = (EditText) findViewById(R.id.et_title);
        et_all_count = (EditText) findViewById(R.id.et_all_count);
        et_now_count = (EditText) findViewById(R.id.et_now_count);
        et_mean = (EditText) findViewById(R.id.et_mean);
        et_detail = (EditText) findViewById(R.id.et_detail);
        tv_city = (TextView) findViewById(R.id.tv_city);
        subtract_share_pic = (ImageView) findViewById(R.id.subtract_share_pic);

        picList = new ArrayList<>();
    }

    private void setListener() {
        add_share_pic.setOnClickListener(this);
        share_myavator.setOnClickListener(this);
        ll_share_location.setOnClickListener(this);
        issue_share_back.setOnClickListener(this);
        issue_share.setOnClickListener(this);
        gif_eat_drink.setOnClickListener(this);
        gif_play_happy.setOnClickListener(this);
        subtract_share_pic.setOnClickListener(this);

        tv_date.setOnClickListener(this);
        tv_time.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each action that can throw is wrapped in its own try, so a failure is only printed and
        // the screen stays open.
        switch (v.getId()) {
            case R.id.gif_eat_drink:
                category = "1";
                gif_eat_drink.setImageResource(R.mipmap.eat_or_drink);
                gif_play_happy.setImageResource(R.mipmap.play_happy_grey);
                break;
            case R.id.gif_play_happy:
                category = "2";
                gif_eat_drink.setImageResource(R.mipmap.eat_or_drink_grey);
                gif_play_happy.setImageResource(R.mipmap.play_happy);
                break;
            case R.id.tv_time:
                getTime();
                break;
            case R.id.issue_share_back:
                showDialog();
                break;
            case R.id.issue_share:

                try {
                    uploadInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.share_myavator:

                try {
                    albumPic();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_date:
                getDate();
                break;
            case R.id.ll_share_location:

                try {
                    startActivityForResult(new Intent(this, ShareLocationActivity.class)
                            .putExtra("code", LOCATION_CODE), LOCATION_CODE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.subtract_share_pic:
                // Removes the last picture from picList and from the container at the same index,
                // keeping the two aligned. With no pictures this does nothing.
                try {
                    if (picList != null) {
                        int index = picList.size();
                        if (index > 0) {
                            picList.remove(index - 1);
                            ll_issue_share_pic_container.removeViewAt(index - 1);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.add_share_pic:

                try {
                    addPic();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private void addPic() {
        // The limit of 9 matches the nine image slots img1..img9 that uploadPic can fill.
        picListSize = picList.size();
        if (picListSize < 9) {
            albumPic_share();
        }
    }

    public void getDate() {
        // DatePickerDialog takes a 0-based month, so the stored 1-based month is lowered by one;
        // month 12 opens the picker on index 11.
        DatePickerDialog dialog = new DatePickerDialog(this, android.R.style.Theme_Holo_Light_Panel, this, year, month -1, day);
        // Dates before the day this screen opened cannot be chosen. The limit is the start of that
        // day: the picker's calendar holds the day at midnight and throws on a later limit.
        Calendar opened = Calendar.getInstance();
        opened.setTimeInMillis(currentTimeMillis);
        dialog.getDatePicker().setMinDate(new GregorianCalendar(opened.get(Calendar.YEAR), opened.get(Calendar.MONTH), opened.get(Calendar.DAY_OF_MONTH)).getTimeInMillis());
        dialog.show();
    }
    public void getTime() {
        // The final true opens the picker in 24-hour mode, which matches the HH field parsed in
        // onTimeSet.
        new TimePickerDialog(this, android.R.style.Theme_Holo_Light_Panel, this,
                houre, minute, true).show();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,
                          int dayOfMonth) {
        this.year = year;
        // The picker reports a 0-based month, which is stored back as 1-based.
        this.month = monthOfYear + 1;
        this.day = dayOfMonth;
        tv_date.setText(year + "\ufe63" + month + "\ufe63" + day);
        // Opening the time picker right after a date is set lets onTimeSet recompute shareTime
        // with the new date. Cancelling it keeps the earlier shareTime.
        getTime();
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        //设置时间
        houre = hourOfDay;
        this.minute = minute;
        String h = "", m = "";
        // Only zero values get an extra "0": hour 0 and minute 0 show "00:00", 18:30 shows
        // "18:30", and 18:05 shows "18:5".
        if (houre == 0) {
            h = "0";
        }
        if (this.minute == 0) {
            m = "0";
        }
        tv_time.setText(h + houre + ":" + minute + m);

        try {
            //时间日期转时间戳
            String shareTimeDate = year + "-" + month + "-" + day + " " + houre + ":" + this.minute + ":00";
            // For year 2017, month 11, day 11, hour 18 and minute 30, the string is "2017-11-11
            // 18:30:00". If parsing fails, the exception is printed and shareTime keeps its
            // previous value.
            shareTime = format.parse(shareTimeDate).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the gallery for a picture cropped at a 99:100 ratio and scaled to 200 by 200. Because
     * "return-data" is false, the crop is written to uri instead of being returned in the intent.
     */
    private void albumPic() {
        //从相册选取并裁剪展示图片
        Intent albumIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        albumIntent.setType("image/*");
        albumIntent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        // outputX outputY 是裁剪图片宽高
        albumIntent.putExtra("aspectX", 99);
        albumIntent.putExtra("aspectY", 100);
        albumIntent.putExtra("outputX", 200);
        albumIntent.putExtra("outputY", 200);
        albumIntent.putExtra("scale", true);
        albumIntent.putExtra("return-data", false);
        albumIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        albumIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        albumIntent.putExtra("noFaceDetection", true);
        // Deleting the file before the pick means it can only hold the crop from this pick.
        new File(uri.getPath()).delete();
        startActivityForResult(albumIntent, SHARE_AVATOR_CODE);
    }
    /**
     * Same pick-and-crop as albumPic but with no aspect ratio or output size, so the crop box is
     * free and the picture keeps the size the user cuts.
     */
    private void albumPic_share() {
        //从相册选取并裁剪分享图片
        Intent albumIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        albumIntent.setType("image/*");
        albumIntent.putExtra("crop", "true");
        albumIntent.putExtra("scale", true);
        albumIntent.putExtra("return-data", false);
        albumIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        albumIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        albumIntent.putExtra("noFaceDetection", true);
        new File(uri.getPath()).delete();
        startActivityForResult(albumIntent, SHARE_PIC_CODE);
    }

    /**
     * Set once in onCreate to the shared crop file and passed as the output target for both
     * pickers.
     */
    Uri uri;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The display picture is read only on RESULT_OK, so a cancelled pick keeps the previous
        // myAvator.
        if(requestCode == SHARE_AVATOR_CODE && resultCode == RESULT_OK){
            if(uri != null){
                try {
                    myAvator = BitmapFactory.decodeStream(getContentResolver().openInputStream(pickedImage(data, uri)));
                    if(myAvator!=null){
                        share_myavator.setImageBitmap(myAvator);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }else if (resultCode == LOCATION_CODE && data != null) {
            // A missing extra yields the default 1 for either coordinate.
            latitude = data.getDoubleExtra("latitude",1);
            longitude = data.getDoubleExtra("longitude",1);
            address = data.getStringExtra("address");
            locationName = data.getStringExtra("name");
            city = data.getStringExtra("city");
            tv_city.setText(city);
            LatLng latLng = new LatLng(latitude, longitude);
            //定位到地图
            moveMaptoLatLng(latLng);

            tv_address.setText(address);
        }
         else if (requestCode == SHARE_PIC_CODE && data != null) {
            if(uri!=null){
                Bitmap bitmap = null;
                try {
                    bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(pickedImage(data, uri)));
                    if(bitmap!=null){
                        picList.add(bitmap);
                        containerWidth = ll_issue_share_pic_container.getWidth();
                        ImageView imageview = new ImageView(this);
                        double width = bitmap.getWidth();
                        double height = bitmap.getHeight();
                        // The view keeps the picture's aspect ratio at the container's full width.
                        // For a 1080-pixel container and an 800 by 600 bitmap, the height is
                        // (int)(1080 × 600/800) = 810.
                        int picviewHeight = (int) (containerWidth * (height / width));
                        imageview.setImageBitmap(bitmap);
                        imageview.setLayoutParams(new ViewGroup.LayoutParams(containerWidth, picviewHeight));
                        // FIT_XY stretches to the view bounds, but because those bounds share the
                        // bitmap's ratio the picture is not distorted.
                        imageview.setScaleType(ImageView.ScaleType.FIT_XY);
                        ll_issue_share_pic_container.addView(imageview);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    private void initLocation() {
        option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，设置定位模式，默认高精度
        //LocationMode.Hight_Accuracy：高精度；
        //LocationMode. Battery_Saving：低功耗；
        //LocationMode. Device_Sensors：仅使用设备；

        option.setCoorType("bd09ll");//可选，设置返回经纬度坐标类型，默认gcj02
        //gcj02：国测局坐标；
        //bd09ll：百度经纬度坐标；
        //bd09：百度墨卡托坐标；
        //海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标

        option.setScanSpan(0);//可选，设置发起定位请求的间隔，int类型，单位ms
        //如果设置为0，则代表单次定位，即仅定位一次，默认为0
        //如果设置非0，需设置1000ms以上才有效

        option.setIsNeedAddress(true);//可选，设置是否使用地址信息，默认false

        option.setOpenGps(false);//可选，设置是否使用gps，默认false

        option.setLocationNotify(false);//可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果，默认false

        option.setIsNeedLocationDescribe(true);//可选，设置是否需要位置语义化描述

        option.setIsNeedLocationPoiList(true);//可选，设置是否需要周边POI列表

        option.setIgnoreKillProcess(true);
        //可选，定位SDK内部是一个service，并放到了独立进程。
        //设置是否在stop的时候杀死这个进程，true为不杀死

        option.SetIgnoreCacheException(false);//可选，设置是否收集CRASH信息，默认收集

        option.setEnableSimulateGps(false);//可选，设置是否需要过滤掉gps仿真结果，默认需要

        // The options must be set before start, because with a scan span of 0 the client makes a
        // single request.
        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }

    /**
     * 定位监听，收到位置后在地图上标出当前位置并停止定位
     */
    public class MyLocationListener implements BDLocationListener {

        /**
         * Centres the map at zoom 15 on the fix and drops the marker, then stops the client so no
         * further fixes arrive. The marker is placed before the fix type is checked, so the checks
         * below only log the failure.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {

            LatLng currentLocation = new LatLng(location.getLatitude(
            ), location.getLongitude());

            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(currentLocation, 15);
            baiduMap.animateMapStatus(mapStatusUpdate);
            OverlayOptions option = new MarkerOptions().position(currentLocation).icon(bitmap);
            baiduMap.addOverlay(option);
            mLocationClient.stop();
            //定位的信号有无效的时候的回调，其它成功失败的请自行参考百度地图开发平台
            if (location.getLocType() == BDLocation.TypeServerError) {
                Log.i("tag", "服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
            } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
                Log.i("tag", "网络不同导致定位失败，请检查网络是否通畅");
            } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                Log.i("tag", "无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
            }
        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {

        }
    }

    /**
     * 定位到地址
     *
     * @param latLng
     */
    private void moveMaptoLatLng(LatLng latLng) {
        // Removes every overlay, including the initial location marker, before the new marker is
        // added.
        baiduMap.clear();
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(latLng, 15);
        baiduMap.animateMapStatus(mapStatusUpdate);
        OverlayOptions option = new MarkerOptions().position(latLng).icon(bitmap);
        baiduMap.addOverlay(option);
    }

    private void uploadInfo() {
        // All form values are captured as final strings here, because the worker thread below
        // reads them after this method returns.
        final String title = et_title.getText().toString();
        final String date = tv_date.getText().toString();
        final String time = tv_time.getText().toString();
        final String now_count = et_now_count.getText().toString();
        final String all_count = et_all_count.getText().toString();
        final String mean = et_mean.getText().toString();
        final String detail = et_detail.getText().toString();
        address = tv_address.getText().toString();

        /**
         * 检测输入信息
         */
        if("".equals(title.trim())){
            Toast.makeText(this,"标题不能为空",Toast.LENGTH_SHORT).show();
        }else if("".equals(date.trim())){
            Toast.makeText(this,"日期不能为空",Toast.LENGTH_SHORT).show();
        }else if("".equals(time.trim())){
            Toast.makeText(this,"时间不能为空",Toast.LENGTH_SHORT).show();
        }else if("".equals(all_count.trim())){
            Toast.makeText(this,"总人数不能为空",Toast.LENGTH_SHORT).show();
        }else if("".equals(now_count.trim())){
            Toast.makeText(this,"现有人数不能为空",Toast.LENGTH_SHORT).show();
        }else if("".equals(mean.trim())){
            Toast.makeText(this,"平均费用不能为空",Toast.LENGTH_SHORT).show();
        }else if("".equals(address.trim())){
            Toast.makeText(this,"地址不能为空",Toast.LENGTH_SHORT).show();
        }else if(myAvator==null){
            Toast.makeText(this,"展示图片为空",Toast.LENGTH_SHORT).show();
        }else{

            try {
                // For example, all=5 and now=6 is rejected by the third check, and all=0 by the
                // first. If a count does not parse, the exception is printed here and the later
                // parseInt in the worker throws into its catch, which closes the dialog and
                // re-enables the button.
                int all = Integer.parseInt(all_count);
                int now = Integer.parseInt(now_count);
                if(all<1){
                    Toast.makeText(this,"总人数不能小于1人",Toast.LENGTH_SHORT).show();
                    return;
                }else if(now<0){
                    Toast.makeText(this,"现有人数不能为负数",Toast.LENGTH_SHORT).show();
                    return;
                }else if(all<now){
                    Toast.makeText(this,"总人数不能小于现有人数",Toast.LENGTH_SHORT).show();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            dialog = new ProgressDialog(this);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage("图片上传中...");
            dialog.show();
            // The publish button stays disabled until one of the outcome paths below turns it back
            // on, which blocks a second publish while this one is running.
            issue_share.setEnabled(false);
            //重新发布前清除上次的上传失败标记
            isupLoadFail = false;
            /**
             * 启线程 上传图片
             */
            new Thread(){
                @Override
                public void run() {
                    Log.i("tag","开始上传头像");

                    //生成avator名字
                    String avatorName = PictureFiled.share_avator + currentTimeMillis;
                    final String md5avatorName = MD5Util.getMD5(avatorName) + PictureFiled.PicFormat;
                    uploadPic(-1,md5avatorName,myAvator);

                    for (int i = 0; i < picList.size(); i++) {
                        Log.i("tag", "开始上传pic " + i);
                        //生成pic名字
                        String picName = PictureFiled.share_pic + currentTimeMillis + i;
                        String MD5picName = MD5Util.getMD5(picName) + PictureFiled.PicFormat;
                        Bitmap benBitmap = picList.get(i);
                        // Only the extra pictures pass through compressBitmap; the display picture
                        // is uploaded as decoded.
                        benBitmap = BitmapUtils.compressBitmap(benBitmap,300);
                        uploadPic(i,MD5picName,benBitmap);
                    }
                    try {
                        // A single failed upload stops the record from being posted. The user gets
                        // a retry message, and isupLoadFail is reset on the next attempt.
                        if(isupLoadFail){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    issue_share.setEnabled(true);
                                    dialog.dismiss();
                                    Toast.makeText(Issue_Share.this,"上传图片失败，请重试",Toast.LENGTH_SHORT).show();
                                }
                            });
                        }else{
                            // The record takes the image names the upload callbacks stored.
                            // Coordinates and average cost are sent as strings, while the two head
                            // counts are sent as integers.
                            JSONObject object = new JSONObject();
                            object.put("title",title);
                            object.put("city",city);
                            object.put("address",address);
                            object.put("img1",img1);
                            object.put("img2",img2);
                            object.put("img3",img3);
                            object.put("img4",img4);
                            object.put("img5",img5);
                            object.put("img6",img6);
                            object.put("img7",img7);
                            object.put("img8",img8);
                            object.put("img9",img9);
                            object.put("longitude", String.valueOf(longitude));
                            object.put("latitude", String.valueOf(latitude));
                            object.put("category", category);
                            // Parsing again here means an unparsable count throws into the catch
                            // below instead of being sent.
                            object.put("nownumberpeople", Integer.parseInt(now_count));
                            object.put("remarks", detail);
                            object.put("allnumberpeople", Integer.parseInt(all_count));
                            object.put("permoney", String.valueOf(mean));
                            object.put("sharetime", shareTime);
                            object.put("id", "");
                            object.put("spare1", MD5avatorName);
                            object.put("spare2", locationName);
                            //上传发布并返回
                            Log.i("tag","开始上传发布");
                            // Both callbacks switch to the UI thread with runOnUiThread before
                            // they touch the dialog, the button or a toast.
                            UploadAndDown.getInstance().uploadJson(new UploadCallBack() {
                                @Override
                                public void onLoginSucceed(String string) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            issue_share.setEnabled(true);
                                            Toast.makeText(Issue_Share.this,"发布成功",Toast.LENGTH_SHORT).show();
                                            dialog.dismiss();
                                            // The refresh broadcast is sent before finish so
                                            // listeners learn of the new share.
                                            sendBroadcast(new Intent(Constant.ISSUE_SHARE_REFRESH));
                                            finish();
                                        }
                                    });
                                }

                                @Override
                                public void onLoginFailed(final String string) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            issue_share.setEnabled(true);
                                            dialog.dismiss();
                                            Toast.makeText(Issue_Share.this,"发布失败:"+string,Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            },String.valueOf(object),new URL(Constant.ISSUE_SHARE));
                        }
                    } catch (Exception e) {
                        // Any exception while building or posting the record closes the dialog and
                        // re-enables publishing, with no message shown to the user.
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                issue_share.setEnabled(true);
                            }
                        });
                    }
                }
            }.start();
        }
    }

    /**
     * 同步 上传图片
     * @param i
     * @param md5FileName
     * @param bitmap
     */
    synchronized private void uploadPic(final int i, final String md5FileName, Bitmap bitmap) {
        BitmapUtils.getInstance().uploadPic(bitmap,md5FileName,new ObjectCallBack() {
            @Override
            public void onLoginSucceed(Object o) {

                if(i==-1){
                    MD5avatorName = md5FileName;
                    Log.i("tag", "MD5avatorName:" + md5FileName);
                }else if(i==0){
                    img1 = md5FileName;
                    Log.i("tag", "img1:" + md5FileName);
                }else if(i==1){
                    img2 = md5FileName;
                    Log.i("tag", "img2:" + md5FileName);
                }else if(i==2){
                    img3 = md5FileName;
                    Log.i("tag", "img3:" + md5FileName);
                }else if(i==3){
                    img4 = md5FileName;
                    Log.i("tag", "img4:" + md5FileName);
                }else if(i==4){
                    img5 = md5FileName;
                    Log.i("tag", "img5:" + md5FileName);
                }else if(i==5){
                    img6 = md5FileName;
                    Log.i("tag", "img6:" + md5FileName);
                }else if(i==6){
                    img7 = md5FileName;
                    Log.i("tag", "img7:" + md5FileName);
                }else if(i==7){
                    img8 = md5FileName;
                }else if(i==8){
                    img9 = md5FileName;
                }
            }

            @Override
            public void onLoginFailed(Object o) {
                // The flag is only ever set to true here; uploadInfo resets it before each
                // publish.
                isupLoadFail = true;
                Log.i("tag","发布共享上传失败");
                sendBroadcast(new Intent("REFRESH_OSS_KEY"));
            }
        });
    }

    @Override
    protected void onDestroy() {
        // All teardown is inside one try, so a failure is printed and super.onDestroy still runs.
        try {
            gif_eat_drink = null;
            gif_play_happy = null;
            ll_issue_share_pic_container.removeAllViews();
            ll_issue_share_pic_container = null;
            issue_share_mapView.onDestroy();
            mLocationClient.unRegisterLocationListener(myListener);
            mLocationClient = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map view is driven by these lifecycle forwards, together with onPause and onDestroy.
        issue_share_mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        issue_share_mapView.onPause();
    }

    /**
     * "继续编辑" has no listener and only closes the dialog; "退出" finishes the screen and drops
     * everything entered.
     */
    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("退出本页面，已编辑内容将不会被保存。");
        builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setNegativeButton("继续编辑", null);
        builder.show();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and replaced by the exit confirmation, so the screen closes only
        // through showDialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
