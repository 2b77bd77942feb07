/*
 * Shows two listing pages in a pager linked to a ShareBottomView tab bar, with filter controls
 * above them: a city picker screen, a date dialog, a search field and a popup menu of four
 * options. Each control updates the shared fields num, date and city. It then pushes them to both
 * fragments through setInfo and calls refreshFragment so both pages reload. onCreate finds the
 * views, sets the default date and menu items, builds the fragments, adapter and listeners, and
 * closes the screen if any of these steps throws. An open popup is dismissed whenever the page or
 * the tab changes.
 */
package com.example.nb.myapplication.Activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.nb.myapplication.Adapter.ShareClassListAdapter;
import com.example.nb.myapplication.Fragments.EatOrDrinkFragment;
import com.example.nb.myapplication.Fragments.PlayOrHappyFragment;
import com.example.nb.myapplication.MyApplication;
import com.example.nb.myapplication.R;
import com.example.nb.myapplication.UserDefinedView.ShareBottomView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Description：  生活分享 activity
 */

public class LifeShareActivity extends BaseActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    private ShareBottomView share_bottomview;
    private ViewPager share_viewpager;
    private ImageView share_back;
    private ImageView search;
    private EditText et_search;
    private ViewpagerAdapter pagerAdapter;
    private ImageView iv_share_class;
    private PopupWindow popuWindow;
    private MyOnItemClickListener myOnItemClickListener;
    /**
     * Filter mode passed to setInfo: 0 to 3 come from the popup positions, and search passes 4
     * without storing it here; it starts at 0.
     */
    int num;
    /**
     * Stays null until CityActivity returns a non-empty city name.
     */
    String city;
    /**
     * Null means no date has been picked; otherwise it holds year-month-day with only the day
     * zero-padded.
     */
    String date;
    /**
     * The last picked or current date; month is 1-based here and turned back to 0-based for
     * DatePickerDialog.
     */
    private int year;
    private int month;
    private int day;
    private List<String> strlist;
    /**
     * Set by showPopuWindow and cleared on every dismiss; all dismiss calls check it first because
     * popuWindow is null until the popup is first shown.
     */
    private Boolean isShowing = false;
    /**
     * Each screen's own pages, which its ViewpagerAdapter reads. It is set to null in onDestroy.
     */
    private List<Fragment> fragments;
    private EatOrDrinkFragment eatOrDrinkFragment;
    private PlayOrHappyFragment playOrHappyFragment;
    TextView tv_city, tv_data;
   /**
    * Sent as the request code and as an extra, and onActivityResult accepts a result only when its
    * result code equals this value.
    */
   int citycode=2102;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_life_share);
        // setView must run before setClassInfo, which writes to tv_data.
        try {
            setView();

            setClassInfo();
            addFragment();
            setAdapter();
            setListener();
            myOnItemClickListener = new MyOnItemClickListener();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }

    }

    private void setClassInfo() {
        //获取当前日期
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so January becomes 1.
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        tv_data.setText("今天");
        // The order must match the positions handled in MyOnItemClickListener: 0 resets, and 1 to
        // 3 become num.
        strlist = new ArrayList<>();
        strlist.add("全部");
        strlist.add("关注");
        strlist.add("距离");
        strlist.add("时间");
    }

    private void setView() {
        share_bottomview = (ShareBottomView) findViewById(R.id.share_bottomview);
        share_viewpager = (ViewPager) findViewById(R.id.share_viewpager);
        share_back = (ImageView) findViewById(R.id.share_back);
        iv_share_class = (ImageView) findViewById(R.id.iv_share_class);
        tv_city = (TextView) findViewById(R.id.tv_city);
        tv_data = (TextView) findViewById(R.id.tv_data);
        search = (ImageView) findViewById(R.id.search);
        et_search = (EditText) findViewById(R.id.et_search);
    }

    private void setAdapter() {
        pagerAdapter = new ViewpagerAdapter(getSupportFragmentManager());
        share_viewpager.setAdapter(pagerAdapter);
    }

    private void addFragment() {
        fragments = new ArrayList<>();
        // A re-created screen keeps the pages the pager shows, so filters and refreshes reach them.
        eatOrDrinkFragment = (EatOrDrinkFragment) restoredPage(R.id.share_viewpager, 0);
        playOrHappyFragment = (PlayOrHappyFragment) restoredPage(R.id.share_viewpager, 1);
        if (eatOrDrinkFragment == null) eatOrDrinkFragment = new EatOrDrinkFragment();
        if (playOrHappyFragment == null) playOrHappyFragment = new PlayOrHappyFragment();
        fragments.add(eatOrDrinkFragment);
        fragments.add(playOrHappyFragment);
        // On first load num is 0, and date and city are still null.
        eatOrDrinkFragment.setInfo(num, null, date,city);
        playOrHappyFragment.setInfo(num, null, date,city);
    }

    private void setListener() {
        share_back.setOnClickListener(this);
        iv_share_class.setOnClickListener(this);
        tv_city.setOnClickListener(this);
        tv_data.setOnClickListener(this);
        search.setOnClickListener(this);
        share_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Switching pages also closes the filter popup, since the popup belongs to the
                // page it was opened on.
                switch (position) {
                    case 0:
                        share_bottomview.setChecked(0);
                        if (isShowing) {
                            popuWindow.dismiss();
                            isShowing = false;
                        }

                        break;
                    case 1:
                        share_bottomview.setChecked(1);
                        if (isShowing) {
                            popuWindow.dismiss();
                            isShowing = false;
                        }
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        share_bottomview.setOnCheckedListener(new ShareBottomView.OnShareBottomCheckListener() {
            @Override
            public void OnChecked(int checkId) {
                // Checked ids are container view ids; each maps to a pager page, and the popup is
                // closed as on a swipe.
                switch (checkId) {
                    case R.id.ll_container_eat_drink:
                        share_viewpager.setCurrentItem(0);
                        if (isShowing) {
                            popuWindow.dismiss();
                            isShowing = false;
                        }
                        break;
                    case R.id.ll_container_play:
                        share_viewpager.setCurrentItem(1);
                        if (isShowing) {
                            popuWindow.dismiss();
                            isShowing = false;
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_city:
             // The city screen's answer comes back through onActivityResult.
             startActivityForResult(new Intent(MyApplication.getContext(),CityActivity.class).putExtra("code",citycode),citycode);
                break;
            case R.id.share_back:
                finish();
                break;
            case R.id.search:
                searchList();
                break;
            case R.id.tv_data:
                // The stored month is 1-based, so for example a stored 6 is passed as 5.
                DatePickerDialog dialog = new DatePickerDialog(this, android.R.style.Theme_Holo_Light_Panel, this, year, month - 1, day);
                dialog.show();
                break;
            case R.id.iv_share_class:
                if (isShowing) {
                    popuWindow.dismiss();
                    isShowing = false;
                } else {
                    //弹出popwindow
                    showPopuWindow();
                }
                break;
        }
    }
    /**
     *  搜索数据
     */
    private void searchList() {
        // An empty field only shows a toast; otherwise both pages get mode 4 with the title, while
        // num keeps its old value for later filter changes.
        String title = et_search.getText().toString();
        if (title != null) {
            if ("".equals(title)) {
                Toast.makeText(this, "内容为空", Toast.LENGTH_SHORT).show();
            } else {
                eatOrDrinkFragment.setInfo(4, title, date,city);
                playOrHappyFragment.setInfo(4, title, date,city);
                refreshFragment();
            }
        }
    }

    /**
     * Each call inflates a new popup and list, and the flag is set before the popup is shown.
     */
    private void showPopuWindow() {
        isShowing = true;
        View contentView = LayoutInflater.from(MyApplication.getContext()).inflate(R.layout.popupwindow_sex_class, null);
        popuWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popuWindow.setContentView(contentView);
        ListView listView = (ListView) contentView.findViewById(R.id.sex_class_list);
        ShareClassListAdapter classInfoAdapter = new ShareClassListAdapter(this, strlist);
        listView.setAdapter(classInfoAdapter);
        if (myOnItemClickListener == null) {
            myOnItemClickListener = new MyOnItemClickListener();
        }
        listView.setOnItemClickListener(myOnItemClickListener);
        // The popup drops below the class icon, shifted 10 pixels to the right.
        popuWindow.showAsDropDown(iv_share_class, 10, 0);
    }

    public class MyOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            popuWindow.dismiss();
            isShowing = false;
            // Position 0 clears the date, the search text and the date label, but keeps the chosen
            // city; positions 1 to 3 change only num and keep the current date.
            if (position == 0) {
                num = 0;
                date=null;
                et_search.setText("");
                tv_data.setText("今天");
            } else if (position == 1) {
                num = 1;
            } else if (position == 2) {
                num = 2;
            } else if (position == 3) {
                num = 3;
            }
            eatOrDrinkFragment.setInfo(num, null, date,city);
            playOrHappyFragment.setInfo(num, null, date,city);
            refreshFragment();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The match is on the result code, so the city screen must return citycode as its result
        // code for a new city to apply.
        if (resultCode == citycode && data != null) {
            try {
                String cityname =   data.getStringExtra("cityname");
                // A null or empty name is ignored, so the current city and pages stay unchanged.
                if ((!"".equals(cityname)) &&cityname != null) {
                    city=cityname;
                    tv_city.setText(city);
                    eatOrDrinkFragment.setInfo(num, null, date,city);
                    playOrHappyFragment.setInfo(num, null, date,city);
                    refreshFragment();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        try {
            this.year = year;
            this.month = monthOfYear + 1;
            this.day = dayOfMonth;

            // Only the day is padded: month 3 day 5 gives "-3-05", while day 15 gives "-3-15".
            if (day < 10) {
                date = this.year + "-" + this.month + "-0" + this.day;
            } else {
                date = this.year + "-" + this.month + "-" + this.day;
            }
            // The label is unpadded, so the same date shows as "3-5".
            tv_data.setText(month + "-" + day);

            eatOrDrinkFragment.setInfo(num, null, date,city);
            playOrHappyFragment.setInfo(num, null, date,city);
            refreshFragment();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void refreshFragment() {
        // Both pages are refreshed together or not at all.
        if (eatOrDrinkFragment != null && playOrHappyFragment != null) {
            eatOrDrinkFragment.refreshInfo();
            playOrHappyFragment.refreshInfo();
        }
    }

    /**
     * Its pages come from this screen's fragments list.
     */
    private class ViewpagerAdapter extends FragmentPagerAdapter {
        public ViewpagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Reads the fragments list, so the adapter must not be used after onDestroy sets that
            // list to null.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Dropping these references keeps the fragments from outliving the activity.
            // super.onDestroy runs even if cleanup throws.
            myOnItemClickListener = null;
            // Clears the tab bar's state before the reference is dropped.
            share_bottomview.cleanShareBottomViewInfo();
            share_bottomview = null;
            pagerAdapter = null;
            popuWindow = null;
            fragments = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
