/*
 * Shows a map of shared eat-or-drink posts around the user and around wherever the map is moved
 * to. Each start of the location client yields one fix: the listener draws the user's marker,
 * centres the map there and calls getInfo, which fetches nearby shares and adds a picture marker
 * plus a title label for each. When a map move ends, the overlays are cleared and getInfo runs
 * again for the new centre, unless the isLoading flag shows a load is still in progress. Tapping a
 * share marker opens its detail screen with the item kept in the marker's extra bundle, and the
 * locate button clears the map and asks for a fresh fix.
 */
package com.example.nb.myapplication.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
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
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.example.nb.myapplication.Constant.Constant;
import com.example.nb.myapplication.Entity.EatOrDrink;
import com.example.nb.myapplication.MyApplication;
import com.example.nb.myapplication.R;
import com.example.nb.myapplication.Util.JsonUtil;
import com.example.nb.myapplication.model.ShareModel;
import com.hyphenate.easeui.ImageLoaderUtil.ImageLoader;
import com.hyphenate.easeui.SaveContacts;
import com.hyphenate.easeui.easeuiCallback.ObjectCallBack;
import com.hyphenate.easeui.utils.BitmapUtils;

import java.io.File;
import java.util.List;

public class ShareMapActivity extends BaseActivity implements View.OnClickListener {

    private LocationClient mLocationClient;
    private MyLocationListener myListener;
    private LocationClientOption option;
    private MapView share_mapView;
    private BaiduMap baidumap;
    /**
     * Icon for the user's own position, used both by the location listener and by the move
     * handler; the local variable of the same name in getShareImage shadows it.
     */
    private BitmapDescriptor bitmap;
    private ImageView back,iv_location;
    /**
     * Stays null until the first successful fix arrives.
     */
    private LatLng currentLocation;
    /**
     * Set true when a fix arrives and back to false when the share request ends (marker loop done,
     * no list, parse error or failure callback). While it is true, onMapStatusChangeFinish skips
     * its clear-and-reload, so a move that ends during a fix-driven load does not start a second
     * one.
     */
    private Boolean isLoading = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_map);

        // setView must run first: setListener and setOnMoveListener both use the views and
        // baidumap it assigns.
        setView();
        setListener();

        myListener = new MyLocationListener();
        // The client is built on the application context; nothing is located until initLocation
        // calls start().
        mLocationClient = new LocationClient(MyApplication.getContext());
        mLocationClient.registerLocationListener(myListener);
        bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.my_location);

        // The move listener is registered before locating starts, so the move animated by the
        // first fix already sees isLoading.
        setOnMoveListener();
        initLocation();
    }

    /**
     * 监听地图移动
     */
    private void setOnMoveListener() {
        baidumap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
            }
            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
            }
            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                if(!isLoading){
                    Log.i("test","onMapStatusChangeFinish");
                    baidumap.clear();
                    // Uses currentLocation from the last fix, so it is drawn once a fix has
                    // arrived.
                    if (currentLocation != null) {
                        OverlayOptions options = new MarkerOptions().position(currentLocation).icon(bitmap);
                        baidumap.addOverlay(options);
                    }

                    // The target is the map centre where the move ended, so shares are loaded for
                    // what the user now looks at.
                    LatLng target = mapStatus.target;
                    String longitude = String.valueOf(target.longitude);
                    String latitude = String.valueOf(target.latitude);
                    // getInfo takes longitude first, then latitude.
                    getInfo(longitude,latitude);
                }

            }
        });
    }

    /**
     * 初始化定位
     */
    private void initLocation() {
        option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式为高精度
        option.setCoorType("bd09ll");//设置返回的定位结果坐标系
        // A span of 0 together with the stop() in onReceiveLocation gives one fix per start()
        // call.
        int span = 0;
        option.setScanSpan(span);//设置发起定位请求的间隔
        option.setIsNeedAddress(true);//设置是否需要地址信息
        option.setOpenGps(false);//设置是否使用gps
        option.setLocationNotify(false);//设置是否当GPS有效时按照1S/1次频率输出GPS结果
        option.setIsNeedLocationDescribe(true);//设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到
        option.setIsNeedLocationPoiList(true);//设置是否需要POI结果，可以在BDLocation.getPoiList里得到
        option.setIgnoreKillProcess(true);//设置是否在stop的时候杀死定位进程
        option.SetIgnoreCacheException(false);//设置是否收集CRASH信息
        option.setEnableSimulateGps(false);//设置是否需要过滤GPS仿真结果


        mLocationClient.setLocOption(option);
        // Results are delivered to MyLocationListener.onReceiveLocation.
        mLocationClient.start();

    }

    /**请求指定位置附近的分享信息并标注到地图上**/
    private void getInfo(String longitude,String latitude){
        String url = Constant.LOCATION_MAP_SHARE;
        // The callback's onLoginSucceed and onLoginFailed are the success and failure paths of the
        // share request.
        ShareModel.getInstance().getMapShare(url,longitude,latitude, new ObjectCallBack() {
            @Override
            public void onLoginSucceed(Object result) {

                try {
                    // The result is turned into a String and parsed; a null list only resets
                    // isLoading, while a parse exception is caught below and does the same.
                    final List<EatOrDrink> list = JsonUtil.getInstance().getShareList(String.valueOf(result));
                    if(list != null){
                        // getShareImage may read files or load images, so the per-item loop runs
                        // on its own thread.
                        new Thread(){
                            public void run(){
                                for(int i=0;i<list.size();i++){
                                    EatOrDrink item = list.get(i);
                                    try {
                                        String longitude = item.getLongitude();
                                        String latitude = item.getLatitude();
                                        // Coordinates arrive as strings; a value Double.valueOf
                                        // cannot parse throws and skips only that item.
                                        double d_longitude = Double.valueOf(longitude);
                                        double d_latitude = Double.valueOf(latitude);
                                        // 随机偏移坐标，避免重叠
                                        int lngStep = (int)(10*Math.random()-5);
                                        int latStep = (int)(10*Math.random()-5);
                                        // Steps come from 10*random-5 in [-5,5), truncated toward
                                        // zero, so they range over -4..4; e.g. 3.8 gives 3 and an
                                        // offset of 0.0003 degrees, so a marker moves at most
                                        // 0.0004 degrees on each axis.
                                        double lngOffset = (double) lngStep/10000;
                                        double latOffset = (double) latStep/10000;
                                        d_longitude=d_longitude+lngOffset;
                                        d_latitude=d_latitude+latOffset;
                                        Bitmap b = getShareImage(item);
                                        BitmapDescriptor drawable = BitmapDescriptorFactory.fromBitmap(b);
                                        Bundle bundle=new Bundle();
                                        // The item travels with the marker under the key
                                        // "eatOrDrink", which onMarkerClick reads back.
                                        bundle.putSerializable("eatOrDrink",item);
                                        LatLng itemLocation = new LatLng(d_latitude, d_longitude);
                                        OverlayOptions options = new MarkerOptions().position(itemLocation).icon(drawable).extraInfo(bundle);
                                        baidumap.addOverlay(options);


                                        // The title label is set 0.0002 degrees lower in latitude
                                        // than the marker, placing it just south of the icon.
                                        LatLng locationTitle = new LatLng((d_latitude-0.0002), d_longitude);
                                        OverlayOptions ooText = new TextOptions()
                                                .bgColor(0xFFFFFF00)
                                                .fontSize(46)
                                                .fontColor(0xFFFF00FF)
                                                .text(item.getTitle())
                                                .position(locationTitle);
                                        baidumap.addOverlay(ooText);

                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                }
                                // Cleared only after every item has been tried, so moves during
                                // the loop do not wipe the markers being added.
                                isLoading = false;

                            }
                        }.start();


                    } else {
                        isLoading = false;
                    }
                } catch (Exception e) {
                    isLoading = false;
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoginFailed(Object result) {
                // Resetting the flag here lets the next map move try the load again.
                isLoading = false;
                Toast.makeText(ShareMapActivity.this, "加载失败",Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**获取图片**/
    private Bitmap getShareImage(EatOrDrink item) {
        // Side length passed both to rounding and to loading.
        final int imageSize = 130;
        String imageUrl = item.getSpare1();
        // The cache file is named after the image URL inside the app cache directory, so the same
        // URL reuses the same file.
        File file = new File(SaveContacts.app.getCacheDir(), imageUrl);
        Bitmap bitmap = BitmapUtils.loadBitmap(file);
        if (bitmap == null) {
            // Memory cache is the second source when the file gives no bitmap.
            bitmap = ImageLoader.getInstance().getBitmapFromLruCache(imageUrl);
        }

        if (bitmap != null) {
            bitmap = BitmapUtils.getInstance().toRoundBitmap(bitmap, imageSize, imageSize); // 转换成圆形
        } else {
            try {
                // Only when neither cache has it is the image loaded from its URL at the target
                // size.
                bitmap = BitmapUtils.getInstance().loadImage(imageUrl, imageSize, imageSize);
                if (bitmap != null) {
                    try {
                        // A loaded image is written to the cache file so the next call finds it on
                        // disk.
                        BitmapUtils.save(bitmap, file, 30);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // With nothing loaded, a bundled avatar image stands in.
                        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.group_avator);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Both the loaded image and the fallback avatar are made round here.
                bitmap = BitmapUtils.getInstance().toRoundBitmap(bitmap, imageSize, imageSize);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * 实现定位监听
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // The type decides whether the fix carries usable coordinates.
            int locType = location.getLocType();
            // A failed fix carries no usable coordinates, so the map is neither moved nor loaded.
            if (locType != BDLocation.TypeServerError && locType != BDLocation.TypeNetWorkException
                    && locType != BDLocation.TypeCriteriaException) {
                // Raised before animating, so the move this fix starts does not trigger its own
                // reload.
                isLoading = true;

                Log.i("test","MyLocationListener");

                // LatLng takes latitude first, unlike getInfo.
                currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
                // The own marker is drawn at the fix; the locate button has cleared the old ones.
                baidumap.addOverlay(new MarkerOptions().position(currentLocation).icon(bitmap));
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(currentLocation, 15);
                baidumap.animateMapStatus(u);
                // Shares around the fix are loaded at once, without waiting for a map move.
                getInfo(String.valueOf(location.getLongitude()),String.valueOf(location.getLatitude()));
            }

            // Stopped after every callback, errors included, so each start() delivers one result.
            mLocationClient.stop();
            // The error types are only logged; the map was left as it was above.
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


    private void setListener() {
        back.setOnClickListener(this);
        iv_location.setOnClickListener(this);

        // Only share markers carry extra info; the user's own marker has none, so tapping it does
        // nothing.
        baidumap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                try {

                    Bundle bundle = marker.getExtraInfo();
                    if (bundle != null){
                        EatOrDrink item = (EatOrDrink) bundle.getSerializable("eatOrDrink");
                        if(item != null){
                            Intent shareDetailIntent = new Intent(SaveContacts.app, Share_Detail_Activity.class);
                            Bundle mbundle = new Bundle();
                            mbundle.putSerializable("item", item);
                            shareDetailIntent.putExtras(mbundle);
                            // The detail screen also receives a type value of 1 next to the item.
                            shareDetailIntent.putExtra("type",1);
                            startActivity(shareDetailIntent);

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning false leaves the event unconsumed by this listener.
                return false;
            }
        });


    }

    private void setView() {
        back = findViewById(R.id.back);
        share_mapView = findViewById(R.id.share_mapView);
        iv_location = findViewById(R.id.iv_location);
        // Every overlay and listener in this class works on this map object.
        baidumap = share_mapView.getMap();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.iv_location:
                // The shares are drawn again for the new fix, so the old markers go first.
                baidumap.clear();
                // Restarting the stopped client requests one new fix, which redraws the own marker
                // and reloads shares.
                mLocationClient.start();
                break;
            default:
                break;
        }
    }


    @Override
    protected void onDestroy() {
        try {
            // The map view's own teardown is guarded so an exception there does not stop
            // super.onDestroy.
            share_mapView.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map view is resumed and paused along with the activity.
        share_mapView.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        share_mapView.onPause();
    }
}
