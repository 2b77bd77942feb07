/*
 * Lets the user pick a place to share by searching points of interest with Baidu POI search. Every
 * change to the search box runs a city search in the selected city, which starts as 深圳市. The
 * results replace the contents of infoList in place, and the adapter shows them. Tapping a row
 * returns its latitude, longitude, name and address, plus the city, to the caller and finishes.
 * The city is changed through CityActivity, and its reply is accepted only when the result code
 * equals citycode.
 */
package com.example.nb.myapplication.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.cloud.LocalSearchInfo;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.example.nb.myapplication.Adapter.ShareLocationAdapter;
import com.example.nb.myapplication.R;

import java.util.ArrayList;
import java.util.List;

public class ShareLocationActivity extends BaseActivity {

    private ListView listview_location;
    private PoiSearch mPoiSearch;
    private ShareLocationAdapter adapter;
    private OnGetPoiSearchResultListener poiListener;
    /**
     * The same list object is shared by the adapter and the search listener, so results must be
     * written into it rather than into a new list.
     */
    private ArrayList<PoiInfo> infoList;
    private TextView tv_city;
    /**
     * Result code sent back to the caller, read from the "code" extra with 0 as the default.
     */
    int CODE;
    private EditText et_location_name;
    private String city="深圳市";
    /**
     * Used as the request code, as the "code" extra for CityActivity, and as the result code
     * expected back from it.
     */
    private int citycode=1235;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_location);

        // The order matters: setView creates the views and infoList before the listeners and
        // adapter use them, and poiSearch must create mPoiSearch before poiListener registers on
        // it. Any exception here ends the screen.
        try {
            CODE = getIntent().getIntExtra("code", 0);
            setView();

            new LocalSearchInfo();//本地索引信息
            poiSearch();
            poiListener();
            setListener();
            setAdapter();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }



    }

    private void setAdapter() {
        adapter = new ShareLocationAdapter(this, infoList);
        listview_location.setAdapter(adapter);
    }

    private void setListener() {
        //listview的点击事件监听
        listview_location.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The position indexes infoList, the same list the adapter shows, so the row
                    // and the data line up.
                    PoiInfo poiInfo = infoList.get(position);
                    LatLng ll = poiInfo.location;
                    String name = poiInfo.name;
                    String address = poiInfo.address;
                    double la = ll.latitude;
                    double lo = ll.longitude;//定位的经纬度

                    returnData(la, lo, name, address);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        //城市选择
        tv_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // citycode goes out both as the request code and as the extra; onActivityResult
                // then checks the result code against it.
                startActivityForResult(new Intent(ShareLocationActivity.this, CityActivity.class)
                        .putExtra("code",citycode),citycode);
             }
        });
        //编辑框文本改变监听
        et_location_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                Log.i("tag", "beforeTextChanged");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                Log.i("tag", "oxtChanged");

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit, including clearing the box, starts a new search in the current city
                // for up to 50 results per page; results arrive in onGetPoiResult.
                mPoiSearch.searchInCity((new PoiCitySearchOption())
                        .city(city)
                        .keyword(String.valueOf(s))
                        .pageCapacity(50));
            }
        });
    }

    private void setView() {
        tv_city=(TextView)findViewById(R.id.tv_city);
        listview_location = (ListView) findViewById(R.id.listview_location);
        et_location_name = (EditText) findViewById(R.id.et_location_name);
        infoList = new ArrayList<>();
    }

    private void poiSearch() {
        mPoiSearch = PoiSearch.newInstance();
    }

    private void poiListener() {
        poiListener = new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult poiResult) {
                poiResult.getAllAddr();//得到所有的地址
                poiResult.getTotalPoiNum();//得到所有条数
                List<PoiInfo> poiList = poiResult.getAllPoi();
                // A null result list leaves the earlier results on screen.
                if (poiList != null) {
                    try {
                        for (int i = 0; i < poiList.size(); i++) {
                            Log.i("店名", poiList.get(i).name);
                        }
                        // The list is cleared and refilled rather than replaced because the
                        // adapter keeps a reference to this same list.
                        infoList.clear();
                        infoList.addAll(poiList);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
                // Detail results are only logged; nothing on screen changes.
                if (poiDetailResult.error == SearchResult.ERRORNO.NO_ERROR) {
                    Log.i("PoiDetailResult店名：", poiDetailResult.getName());
                }
            }

            @Override
            public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

            }
        };
        mPoiSearch.setOnGetPoiSearchResultListener(poiListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The reply is matched on resultCode, not requestCode; a null or empty city name keeps the
        // current city.
        if (resultCode==citycode){
            if (data!=null) {
                String cityname = data.getStringExtra("cityname");
                if (!"".equals(cityname)&&cityname!=null){
                    tv_city.setText(cityname);
                    city=cityname;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 释放地图搜索资源
        mPoiSearch.destroy();
    }

    private void returnData(double latitude, double longitude, String name, String address) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("latitude", latitude);
        returnIntent.putExtra("longitude", longitude);
        returnIntent.putExtra("address", address);
        returnIntent.putExtra("name", name);
        returnIntent.putExtra("city", city);
        // The result code is the CODE the caller passed in, so the caller receives back the code
        // it supplied, or 0 if it gave none.
        ShareLocationActivity.this.setResult(CODE, returnIntent);
        ShareLocationActivity.this.finish();
    }
}
