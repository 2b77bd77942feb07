/*
 * Discovery menu that turns each of nine tappable rows into the start of a different activity.
 * Views are looked up once after inflation, and then the fragment registers itself as the single
 * click listener for all of them. onClick picks the target activity by the id of the tapped view.
 * Every Intent is built with SaveContacts.app as its context, and only the "my" entry adds an
 * extra: the current user id under "id".
 */
package com.example.nb.myapplication.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.example.nb.myapplication.Activity.DYDActivity;
import com.example.nb.myapplication.Activity.HomePageActivity;
import com.example.nb.myapplication.Activity.Issue_share_Activity;
import com.example.nb.myapplication.Activity.JoinShareActivity;
import com.example.nb.myapplication.Activity.LifeShareActivity;
import com.example.nb.myapplication.Activity.MapGroupActivity;
import com.example.nb.myapplication.Activity.MovieActivity;
import com.example.nb.myapplication.Activity.MydiscoverActivity;
import com.example.nb.myapplication.Activity.ShareMapActivity;
import com.example.nb.myapplication.R;
import com.hyphenate.easeui.SaveContacts;
import com.hyphenate.easeui.User;

/**
 * 发现
 */

public class DiscoverFragment extends Fragment implements View.OnClickListener {
    /**
     * Inflated root that registerView searches for each row.
     */
    View view;
    //电影
    private LinearLayout ll_discover_together;
    //我的
    private LinearLayout ll_discover_my;
    //得月
    private LinearLayout ll_dyd;
    //群组地图按钮
    private LinearLayout ll_chatgroup_map;
    //分享地图按钮
    private LinearLayout ll_share_map;
    //生 活
    private LinearLayout ll_life_share;
    //首页
    private LinearLayout ll_homepage;
    /**
     * Row that opens Issue_share_Activity.
     */
    private LinearLayout ll_issue_share;
    /**
     * Row that opens JoinShareActivity.
     */
    private LinearLayout ll_join_share;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,  @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent, the root's layout attributes are not resolved against the container
        // passed in.
        view= LayoutInflater.from(getActivity()).inflate(R.layout.discoveer_fragment,null);
        // registerView must run before setListener, which dereferences every field it fills.
        registerView();
        setListener();
        return view;
    }

    /**
     * Every id must exist in discoveer_fragment; a missing one leaves a null field, and
     * setListener then throws.
     */
    private void registerView() {
        ll_discover_together= (LinearLayout) view.findViewById(R.id.ll_discover_together);
        ll_discover_my= (LinearLayout) view.findViewById(R.id.ll_discover_my);
        ll_dyd= (LinearLayout) view.findViewById(R.id.ll_dyd);

//        群组地图按钮
        ll_chatgroup_map= (LinearLayout) view.findViewById(R.id.ll_chatgroup_map);
//        分享地图按钮
        ll_share_map= (LinearLayout) view.findViewById(R.id.ll_share_map);
//        生活按钮
        ll_life_share= (LinearLayout) view.findViewById(R.id.ll_life_share);
//        首页
        ll_homepage= (LinearLayout) view.findViewById(R.id.ll_homepage);
        ll_issue_share= (LinearLayout) view.findViewById(R.id.ll_issue_share);
        ll_join_share= (LinearLayout) view.findViewById(R.id.ll_join_share);
    }

    /**
     * One listener serves all rows, so any new row also needs a case in onClick.
     */
    private void setListener() {
        ll_discover_together.setOnClickListener(this);
        ll_discover_my.setOnClickListener(this);
        ll_dyd.setOnClickListener(this);
//        群组地图按钮
        ll_chatgroup_map.setOnClickListener(this);
//        分享地图按钮
        ll_share_map.setOnClickListener(this);
//        生活按钮
        ll_life_share.setOnClickListener(this);
//        首页
        ll_homepage.setOnClickListener(this);
        ll_issue_share.setOnClickListener(this);
        ll_join_share.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id; an id with no case does nothing.
        switch (v.getId()){
            case R.id.ll_dyd:
                // The Intent's context is SaveContacts.app, not the host activity.
                Intent dydIntent=new Intent(SaveContacts.app, DYDActivity.class);
                startActivity(dydIntent);
                break;
            case R.id.ll_discover_together:
                startActivity(new Intent(SaveContacts.app, MovieActivity.class));
                break;
            case R.id.ll_discover_my:
                // The user id is turned into a string before it is put as the "id" extra.
                startActivity(new Intent(SaveContacts.app, MydiscoverActivity.class).putExtra("id",""+ User.getId()));
                break;
//            群组地图按钮
            case R.id.ll_chatgroup_map:
                Intent mapIntent=new Intent(SaveContacts.app, MapGroupActivity.class);
                startActivity(mapIntent);
                break;
//            分享地图按钮
            case R.id.ll_share_map:
                Intent sharemapIntent=new Intent(SaveContacts.app, ShareMapActivity.class);
                startActivity(sharemapIntent);
                break;
//            生活按钮
            case R.id.ll_life_share:
                Intent lifeshareIntent=new Intent(SaveContacts.app, LifeShareActivity.class);
                startActivity(lifeshareIntent);
                break;
            case R.id.ll_issue_share:
                Intent issueshareIntent=new Intent(SaveContacts.app, Issue_share_Activity.class);
                startActivity(issueshareIntent);
                break;
            case R.id.ll_join_share:
                Intent joinShareIntent=new Intent(SaveContacts.app, JoinShareActivity.class);
                startActivity(joinShareIntent);
                break;
//            首页
            case R.id.ll_homepage:
                Intent homepage=new Intent(SaveContacts.app, HomePageActivity.class);
                startActivity(homepage);
                break;
        }
    }
}
