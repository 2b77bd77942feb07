/*
 * Shows nearby chat groups as markers on a Baidu map and lets the user apply to join one. onCreate
 * wires the views, registers MyLocationListener on a one-shot LocationClient and starts it. A good
 * fix centres the map, draws the own-position marker and calls refreshGroupList, which asks
 * ManageFriend for groups near a point and adds one marker per group, with the ChatGroup in the
 * marker's extra bundle. When the user pans, onMapStatusChangeFinish repeats the lookup for the
 * new centre unless isLoading is set. Tapping a marker fills and slides in the info panel, whose
 * button runs MyAsyncTask to send a join request through the Hyphenate group manager.
 */
package com.example.nb.myapplication.Activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.example.nb.myapplication.MyApplication;
import com.example.nb.myapplication.R;
import com.example.nb.myapplication.Util.JsonUtil;
import com.example.nb.myapplication.model.ManageFriend;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.ImageLoaderUtil.ImageLoader;
import com.hyphenate.easeui.SaveContacts;
import com.hyphenate.easeui.domain.ChatGroup;
import com.hyphenate.easeui.easeuiCallback.ObjectCallBack;
import com.hyphenate.easeui.utils.BitmapUtils;
import com.hyphenate.exceptions.HyphenateException;

import java.io.File;
import java.util.List;

public class MapGroupActivity extends BaseActivity implements View.OnClickListener{
    private MapView mMapView = null;   /*地图显示容器*/
    private BaiduMap baidumap;	//百度地图对象
    public LocationClient mLocationClient = null;/*定位客户端*/
    public BDLocationListener myListener;
    private BitmapDescriptor bitmap;	//坐标图标bitmap
    /**
     * Last good fix; it stays null until the first fix arrives, and onMapStatusChangeFinish only
     * redraws the own-position marker once it is set.
     */
    private LatLng currentLocation;		//坐标点
    private LocationClientOption option;
    private ImageView map_back;
    private ImageView iv_location;

    private ImageView map_group_avator;//群图标
    private TextView map_tv_detail;//群简介
    private TextView map_tv_groupname;//群名称
    private Button map_btn_add_group; //申请加群
    private LinearLayout ll_group_info_view;
    /**
     * Group of the last tapped marker; MyAsyncTask reads its Hyphenate group id, and the join
     * button shows a toast instead while it is null.
     */
    private ChatGroup currentgroup;
    /**
     * Passed unchanged as the third argument of every getMapGroupList request and never reassigned
     * in this class.
     */
    private String gsid="";
    /**
     * True from a good fix until its group markers have been added or the request has failed;
     * while it is true, a finished map move starts no lookup of its own.
     */
    private  Boolean isLoading=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_group);
        //获取地图控件引用
        setView();
        // The listener is registered and the marker icon is loaded before initLocation starts the
        // client, so the first fix finds both ready.
        myListener = new MyLocationListener();
        mLocationClient = new LocationClient(MyApplication.getContext());
        mLocationClient.registerLocationListener( myListener); //注册监听函数
        bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.my_location);//自定义图标
        // Needs baidumap, which setView has just taken from the MapView, so this call must stay
        // after setView.
        setOnMoveListener();
        initLocation();
    }

    //地图设置改变监听
    private void setOnMoveListener() {
        //监听地图状态变化
        baidumap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

            //地图状态开始变化
            public void onMapStatusChangeStart(MapStatus mapStatus) {}

            //地图状态变化中
            public void onMapStatusChange(MapStatus mapStatus) {}

            //地图状态改变结束
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // Skipped while a fix's own lookup runs, so the recentring started by the fix
                // neither clears its markers nor sends a second request.
                if(!isLoading){
                    // 地图移動结束时获取经纬度;
                    baidumap.clear();
                    // clear() removes every overlay, including the own-position marker, so that
                    // marker is redrawn before group markers for the new centre are added, once a
                    // fix has given the position.
                    if(currentLocation!=null){
                        OverlayOptions options = new MarkerOptions().position(currentLocation).icon(bitmap);
                        baidumap.addOverlay(options);
                    }
                    // The new centre is passed as longitude first, then latitude, the order
                    // refreshGroupList takes.
                    LatLng target = mapStatus.target;
                    String longitude = String.valueOf(target.longitude);
                    String latitude = String.valueOf(target.latitude);
                    refreshGroupList(longitude,latitude);
                }
            }
        });
    }
    /**
     * Finds the views and installs the click, touch and marker listeners; baidumap is set here and
     * is used by every later step.
     */
    private   void  setView(){
        mMapView=(MapView)findViewById(R.id.mapview);
        baidumap = mMapView.getMap();

        map_back = (ImageView) findViewById(R.id.map_back);
        map_back.setOnClickListener(this);
        iv_location=(ImageView)findViewById(R.id.iv_location);
        iv_location.setOnClickListener(this);
        //群信息
        ll_group_info_view=(LinearLayout)findViewById(R.id.ll_group_info_view);
        map_group_avator = (ImageView) findViewById(R.id.map_group_avator);
        map_tv_groupname = (TextView) findViewById(R.id.map_tv_groupname);
        map_tv_detail = (TextView) findViewById(R.id.map_tv_detail);
        map_btn_add_group =(Button) findViewById(R.id.map_btn_add_group);
        map_btn_add_group.setOnClickListener(this);
        // Returning true claims every touch that lands on the group panel itself.
        ll_group_info_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Any touch on the map hides a shown panel; INVISIBLE keeps its layout space, so getHeight
        // in showGroupInfo still gives the panel's height on the next slide-in.
        baidumap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                try{
                    int showCode = ll_group_info_view.getVisibility();
                    if(showCode==View.VISIBLE){
                        ll_group_info_view.setVisibility(View.INVISIBLE);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        //maker数据
        baidumap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                try{
                    // Only markers added by refreshGroupList carry a bundle holding a group; the
                    // own-position marker is added without extra info, so tapping it opens
                    // nothing.
                    Bundle bundle=marker.getExtraInfo();
                    if(bundle!=null){
                        currentgroup=(ChatGroup)bundle.getSerializable("group");
                        if(currentgroup!=null){
                            showGroupInfo(currentgroup);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Returning false leaves the tap to the map's default marker handling as well.
                return false;
            }
        });
    }
    //群信息动画
    TranslateAnimation anima ;
    private void showGroupInfo(ChatGroup group) throws Exception {
        try{
            ll_group_info_view.setVisibility(View.VISIBLE);
            // The panel starts one panel-height above its place and bounces down to it; for a 200
            // px panel the offset runs from -200 to 0 over one second.
            anima = new TranslateAnimation(0, 0, -ll_group_info_view.getHeight(), 0);
            anima.setInterpolator(new BounceInterpolator());   //回弹
            anima.setDuration(1000);
            ll_group_info_view.startAnimation(anima);

            String groupName=group.getGroupName();
            // A name equal to the empty string is replaced by getMygroupId, so a group with no
            // name and id 42 shows "42".
            groupName = "".equals(groupName)?String.valueOf(group.getMygroupId()):groupName;
            map_tv_groupname.setText(groupName);
            map_tv_detail.setText(group.getDesc());
            //设置群头像
            String filename = String.valueOf(group.getGroupIcon());
            ImageLoader.getInstance().loadImage(R.drawable.loading,R.drawable.group_avator,filename,map_group_avator,true);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    //配置定位SDK参数
    private void initLocation(){
        option = new LocationClientOption();
        //设置定位模式为高精度
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        //返回百度经纬度坐标
        option.setCoorType("bd09ll");
        //定位请求间隔为0，即仅定位一次
        int span = 0;
        option.setScanSpan(span);
        //不使用gps
        option.setOpenGps(false);
        //GPS有效时不按1S/1次频率输出GPS结果
        option.setLocationNotify(false);
        //设置是否需要过滤gps仿真结果
        option.setEnableSimulateGps(false);
        //需要地址信息
        option.setIsNeedAddress(true);
        //需要位置语义化描述
        option.setIsNeedLocationDescribe(true);
        //需要周边POI信息
        option.setIsNeedLocationPoiList(true);
        option.SetIgnoreCacheException(false);
        //stop时不杀死定位进程
        option.setIgnoreKillProcess(true);
        // Options must be set before start; with a span of 0 the client reports once, the listener
        // stops it, and the location button starts it again for a new fix.
        mLocationClient.setLocOption(option);
        mLocationClient.start();

    }




    /**
     * 处理定位消息
     */
    public class MyLocationListener implements BDLocationListener {
        @Override
     public void onReceiveLocation(BDLocation location) {
            // Any type other than the three failure types is taken as a usable fix, and only then
            // is the map touched.
            int locType = location.getLocType();
            // A failed fix carries no usable coordinates, so the map and its markers stay as they
            // are.
            if (locType != BDLocation.TypeServerError && locType != BDLocation.TypeNetWorkException
                    && locType != BDLocation.TypeCriteriaException) {
                // Set before the map is recentred, so the status change that the animation
                // finishes with skips its own lookup; refreshGroupList clears it again.
                isLoading =true;

              //计算地图中心点
                currentLocation = new LatLng(location.getLatitude(),location.getLongitude());
                // The groups of the earlier position go, and the own-position marker is drawn at
                // the fix.
                baidumap.clear();
                baidumap.addOverlay(new MarkerOptions().position(currentLocation).icon(bitmap));
                // Centres on the fix at zoom level 15.
                MapStatusUpdate msUpdate = MapStatusUpdateFactory.newLatLngZoom(currentLocation, 15);
                baidumap.animateMapStatus(msUpdate);
                // Looks up groups around the fix's own coordinates, longitude first.
                refreshGroupList(String.valueOf(location.getLongitude()),String.valueOf(location.getLatitude()));
            }
            // Stopped after every callback, good or failed, since each request is one-shot.
            mLocationClient.stop();
            // Failure types are only logged; the map was left as it was above.
            if (location.getLocType() == BDLocation.TypeServerError){
                Log.i("tag","服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
            }else if (location.getLocType() == BDLocation.TypeNetWorkException){
                Log.i("tag", "网络不同导致定位失败，请检查网络是否通畅");
            }else if (location.getLocType() == BDLocation.TypeCriteriaException){
                Log.i("tag", "无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
            }

        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.map_back:
                this.finish();
                break;
            case R.id.iv_location:
                mLocationClient.start();
                break;
            // Without a tapped group a toast reports a data error; in both cases the panel is
            // hidden afterwards.
            case R.id.map_btn_add_group:
                try{
                    if(currentgroup!=null){
                        // The join request runs on a background thread in MyAsyncTask, which reads
                        // currentgroup when it runs.
                        MyAsyncTask my= new MyAsyncTask();
                        my.execute();
                    }else{
                        Toast.makeText(MapGroupActivity.this, "数据异常！", Toast.LENGTH_SHORT).show();
                    }
                    ll_group_info_view.setVisibility(View.INVISIBLE);
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Asks ManageFriend for groups near the given point, longitude first. On success the reply
     * text is parsed by JsonUtil and a background task adds one marker per group, building each
     * icon there, since getGroupImage may read files or load images. isLoading goes back to false
     * after the loop or on failure.
     */
    private void refreshGroupList(String longtitude,String latitude){
        ManageFriend.getInstance().getMapGroupList(longtitude, latitude, gsid, new ObjectCallBack() {
            @Override
            public void onLoginSucceed(Object o) {
                final  String data =String.valueOf(o);
                final  List<ChatGroup>   list =JsonUtil.getInstance().getMapGroupList(data);
                if(list!=null){
                    new AsyncTask<String, String, String>() {
                        @Override
                        protected String doInBackground(String... params) {
                            for(int i = 0;i<list.size();i++){
                                final ChatGroup group  = list.get(i);
                                // Each group has its own try, so a group whose coordinate is
                                // missing or not a number is skipped and the rest still get
                                // markers.
                                try{
                                    String longitude=group.getLongitude();
                                    String latitude=group.getLatitude();
                                    double dlongitude = Double.valueOf(longitude);
                                    double dlatitude= Double.valueOf(latitude);
                                    // Each group gets its own descriptor from its round icon; the
                                    // bitmap field stays the own-position icon.
                                    final Bitmap b=getGroupImage(group);
                                    final BitmapDescriptor bitmap =BitmapDescriptorFactory.fromBitmap(b);
                                    Bundle bundle=new Bundle();
                                    // Stored under "group", the key onMarkerClick reads back.
                                    bundle.putSerializable("group", group);
                                    LatLng currentLocation = new LatLng(dlatitude, dlongitude);
                                    //构建MarkerOption
                                    OverlayOptions option = new MarkerOptions().position(currentLocation).icon(bitmap).extraInfo(bundle);
                                    baidumap.addOverlay(option);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                            isLoading=false;
                            return null;
                        }
                    }.execute();
                }
            }
            @Override
            public void onLoginFailed(Object o) {
                isLoading=false;
                Toast.makeText(MapGroupActivity.this,"加载失败",Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Returns a round 130 by 130 icon for a group. It tries the file saved under the app cache
     * directory by icon name, then ImageLoader's LRU cache, then a fresh BitmapUtils.loadImage. A
     * freshly loaded image is saved to that cache file before rounding, and if the load gives
     * nothing the group_avator drawable is rounded instead. Each step catches its own exceptions.
     */
    private Bitmap getGroupImage(ChatGroup chatGroup){
        String filename = chatGroup.getGroupIcon();
        // The icon name doubles as the cache file name, so a later call finds the file saved
        // below.
        File file = new File(SaveContacts.app.getCacheDir(), filename);
        Bitmap bitmap = BitmapUtils.loadBitmap(file);
        if(bitmap==null){
            bitmap  = ImageLoader.getInstance().getBitmapFromLruCache(filename);
        }
        if(bitmap!=null){
            bitmap = BitmapUtils.getInstance().toRoundBitmap(bitmap,130,130);
        }else{
            try{
                bitmap = BitmapUtils.getInstance().loadImage(filename,130,130);
                if(bitmap==null){
                    try{
                        bitmap =BitmapFactory.decodeResource(getResources(), R.drawable.group_avator);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else{
                    try{
                        // Only a freshly loaded image is written to the cache file; the drawable
                        // fallback never is.
                        BitmapUtils.save(bitmap,file,30);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                bitmap = BitmapUtils.getInstance().toRoundBitmap(bitmap,130,130);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return bitmap;
    }
    //申请入群
    public class  MyAsyncTask extends AsyncTask<String,String,String> {
        @Override
        protected String doInBackground(String... params) {
            // "yes" marks success; if the request throws, the exception text replaces it and
            // onPostExecute shows that text as the toast.
            String state = "yes";
            try{
                 EMClient.getInstance().groupManager().applyJoinToGroup(currentgroup.getHxGroupid(),"来自地图附近的群！");
            } catch (HyphenateException e) {
                state = e.toString();
                e.printStackTrace();
            }
            Log.i("state", state);
            return state;
        }

        @Override
        protected void onPostExecute(String s) {
            if("yes".equals(s)){
                Toast.makeText(MapGroupActivity.this,"已发送加入申请！",Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(MapGroupActivity.this,s,Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(s);
        }
    }
    @Override
    protected void onDestroy() {
        // Forwarding onDestroy, onResume and onPause to the MapView keeps the map's own lifecycle
        // in step with the activity.
        super.onDestroy();
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mMapView.onDestroy();
    }
    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView.onResume()，实现地图生命周期管理
        mMapView.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView.onPause()，实现地图生命周期管理
        mMapView.onPause();
    }
}
