/*
 * Shows one point on a Baidu map. The intent carries latitude and longitude as strings; they are
 * parsed, a marker is added, and the map animates to that point. Each lifecycle event of the
 * activity is also passed on to the MapView.
 */
package com.example.nb.myapplication.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.example.nb.myapplication.R;

/**
 * 在地图上显示一个位置：以 "latitude"/"longitude"（字符串）为中心，并在该处放一个标记
 */
public class Map_LocationActivity extends BaseActivity {
    private MapView mMapView;
    private BaiduMap baidumap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_location);
        mMapView = (MapView) findViewById(R.id.mapview);
        baidumap = mMapView.getMap();
        ImageView back = (ImageView) findViewById(R.id.map_location_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        try {
            // Double.valueOf throws NullPointerException for a missing extra and
            // NumberFormatException for text that is not a number. Both are caught below, so the
            // map stays at its default view with no marker.
            double latitude = Double.valueOf(getIntent().getStringExtra("latitude"));
            double longitude = Double.valueOf(getIntent().getStringExtra("longitude"));
            LatLng location = new LatLng(latitude, longitude);
            baidumap.addOverlay(new MarkerOptions().position(location)
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.my_location)));
            // Zoom 16 is applied together with the move, so one animation both centres and zooms.
            baidumap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(location, 16));
        } catch (Exception e) {
            // Any failure from either coordinate, or from placing the marker, ends up here and
            // shows a single toast.
            e.printStackTrace();
            Toast.makeText(this, "位置信息有误", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView does not see the activity's lifecycle by itself; onResume, onPause and onDestroy
        // are each passed on here.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }
}
