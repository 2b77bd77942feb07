/*
 * Shows the user's shares in three swipeable pages: issued, in progress and finished. Each page is
 * a fragment in a ViewPager. A ShareRadioButton tab bar is kept in step in both directions: a
 * checked tab moves the pager, and a page change checks the tab. All three fragments get the same
 * tab bar. A publish button opens Issue_Share.
 */
package com.example.nb.myapplication.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.nb.myapplication.Fragments.Finish_ShareFragment;
import com.example.nb.myapplication.Fragments.Issue_ShareFragment;
import com.example.nb.myapplication.Fragments.Shareing_Fragment;
import com.example.nb.myapplication.R;
import com.example.nb.myapplication.UserDefinedView.ShareRadioButton;
import com.hyphenate.easeui.SaveContacts;

import java.util.ArrayList;
import java.util.List;

/**
 * 共享列表
 */
public class Issue_share_Activity extends BaseActivity implements View.OnClickListener {
    private TextView tv_issue_share;
    /**
     * Built in setView and filled in addFragment; list index is the page position, so the order
     * must match the tab mapping.
     */
    private List<Fragment> fragments;
    private ViewPager issue_share_viewpager;
    private ShareRadioButton shareRadioButton;
    private ImageView issue_back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue_share_);
        // setView creates the fragment list, so it must run before addFragment; the adapter is set
        // last, after the list is filled.
        setView();
        setListener();
        addFragment();
        setFragmentAdapter();
    }
    private void addFragment(){
        Issue_ShareFragment issue_shareFragment=new Issue_ShareFragment();
        Shareing_Fragment shareing_fragment = new Shareing_Fragment();
        Finish_ShareFragment finish_shareFragment=new Finish_ShareFragment();
        fragments.add(issue_shareFragment);
        fragments.add(shareing_fragment);
        fragments.add(finish_shareFragment);
        // Every fragment gets a reference to the same tab bar.
        issue_shareFragment.setShareRadioButton(shareRadioButton);
        shareing_fragment.setShareRadioButton(shareRadioButton);
        finish_shareFragment.setShareRadioButton(shareRadioButton);
    }
    private void setListener(){
        tv_issue_share.setOnClickListener(this);
        issue_back.setOnClickListener(this);
        shareRadioButton.setOnCheckedListener(new ShareRadioButton.OnShareBottomCheckListener() {
            @Override
            public void OnChecked(int checkId) {
                // Tab ids map to pages: issued 0, in progress 1, finished 2.
                switch (checkId){
                    case R.id.ll_container_issueed:
                        issue_share_viewpager.setCurrentItem(0);
                        break;
                    case R.id.ll_container_shareing:
                        issue_share_viewpager.setCurrentItem(1);
                        break;
                    case R.id.ll_container_finish:
                        issue_share_viewpager.setCurrentItem(2);
                        break;

                }
            }
        });
        // With only three pages, a limit of 3 keeps every page alive while the user swipes.
        issue_share_viewpager.setOffscreenPageLimit(3);//设置缓存数量
        //滑动viewPager切换
        issue_share_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Page positions 0 to 2 map straight to tab indices, so a swipe keeps the tab bar
                // matched to the page.
                switch (position){
                    case 0:
                        shareRadioButton.setChecked(0);
                        break;
                    case 1:
                        shareRadioButton.setChecked(1);
                        break;
                    case 2:
                        shareRadioButton.setChecked(2);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
    private void setView(){
        fragments=new ArrayList<>();
        tv_issue_share=(TextView)findViewById(R.id.tv_issue_share);
        issue_back=(ImageView)findViewById(R.id.issue_back);
        shareRadioButton=(ShareRadioButton)findViewById(R.id.share_radiobutton);
        issue_share_viewpager=(ViewPager)findViewById(R.id.issue_share_viewpager);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.issue_back:
                finish();
                break;
            case R.id.tv_issue_share://发布共享
                // Opens the publish screen; this page does not ask for a result.
                Intent issueshareIntent=new Intent(SaveContacts.app,Issue_Share.class);
                startActivity(issueshareIntent);
                break;
        }
    }
    /**
     * 设置ViewPagerAdapter
     */
    private void setFragmentAdapter(){
        issue_share_viewpager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Returns the instance prebuilt in addFragment instead of creating a new one, so
                // the fragments keep the tab bar reference set there.
                return fragments.get(position);
            }
            @Override
            public int getCount() {
                return fragments.size();
            }
        });
    }

}
