/*
 * Hosts three fragments in a swipeable pager and keeps the pager in step with a ShareRadioButton
 * tab bar. Swiping selects the tab with the same index, and tapping a tab moves the pager to the
 * matching page. onCreate has to call setView first, because it finds the views and creates the
 * list that later steps fill. The adapter is set last so that it reads a list that already holds
 * all three pages. The back icon closes the screen, and the title text opens Issue_JoinShare.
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

import com.example.nb.myapplication.Fragments.Finish_JoinShareFragment;
import com.example.nb.myapplication.Fragments.Issue_JoinShareFragment;
import com.example.nb.myapplication.Fragments.Joining_JoinShareFragment;
import com.example.nb.myapplication.R;
import com.example.nb.myapplication.UserDefinedView.ShareRadioButton;
import com.hyphenate.easeui.SaveContacts;

import java.util.ArrayList;
import java.util.List;

public class JoinShareActivity extends BaseActivity implements View.OnClickListener {

    private ImageView join_share_back;
    private TextView tv_issue_join_share;
    private ShareRadioButton share_radiobutton;
    private ViewPager join_share_viewpager;
    /**
     * Page order 0, 1, 2 here is the adapter position and the tab index used by both listeners.
     */
    private List<Fragment> fragmentList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_share_);
        setView();
        setListener();
        addFragment();
        setViewpagerAdapter();
    }

    private void setView() {
        fragmentList = new ArrayList<>();
        join_share_back = (ImageView) findViewById(R.id.join_share_back);
        tv_issue_join_share = (TextView) findViewById(R.id.tv_issue_join_share);
        join_share_viewpager = (ViewPager) findViewById(R.id.join_share_viewpager);
        share_radiobutton = (ShareRadioButton) findViewById(R.id.share_radiobutton);
        share_radiobutton.setTvShareText("参与中");
    }

    private void setListener() {
        join_share_back.setOnClickListener(this);
        tv_issue_join_share.setOnClickListener(this);
        join_share_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Each page position maps to the tab with the same index; a position above 2
                // leaves the tabs unchanged.
                switch (position){
                    case 0:
                        share_radiobutton.setChecked(0);
                        break;
                    case 1:
                        share_radiobutton.setChecked(1);
                        break;
                    case 2:
                        share_radiobutton.setChecked(2);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        share_radiobutton.setOnCheckedListener(new ShareRadioButton.OnShareBottomCheckListener() {
            @Override
            public void OnChecked(int checkId) {
                // The callback passes the clicked container's view id, not an index, so each id is
                // mapped to its page; an unknown id leaves the pager where it is.
                switch (checkId){
                    case R.id.ll_container_issueed:
                        join_share_viewpager.setCurrentItem(0);
                        break;
                    case R.id.ll_container_shareing:
                        join_share_viewpager.setCurrentItem(1);
                        break;
                    case R.id.ll_container_finish:
                        join_share_viewpager.setCurrentItem(2);
                        break;
                }
            }
        });
    }
    private void addFragment() {
        // A re-created screen keeps the pages the pager shows, so they get the radio button too.
        Issue_JoinShareFragment issue_JoinShareFragment = (Issue_JoinShareFragment) restoredPage(R.id.join_share_viewpager, 0);
        Joining_JoinShareFragment joining_JoinShareFragment = (Joining_JoinShareFragment) restoredPage(R.id.join_share_viewpager, 1);
        Finish_JoinShareFragment finish_JoinShareFragment = (Finish_JoinShareFragment) restoredPage(R.id.join_share_viewpager, 2);
        if (issue_JoinShareFragment == null) issue_JoinShareFragment = new Issue_JoinShareFragment();
        if (joining_JoinShareFragment == null) joining_JoinShareFragment = new Joining_JoinShareFragment();
        if (finish_JoinShareFragment == null) finish_JoinShareFragment = new Finish_JoinShareFragment();
        fragmentList.add(issue_JoinShareFragment);
        fragmentList.add(joining_JoinShareFragment);
        fragmentList.add(finish_JoinShareFragment);

        // Each page receives the same tab bar instance this activity drives.
        issue_JoinShareFragment.setShareRadioButton(share_radiobutton);
        joining_JoinShareFragment.setShareRadioButton(share_radiobutton);
        finish_JoinShareFragment.setShareRadioButton(share_radiobutton);
    }

    private void setViewpagerAdapter() {
        // With only three pages, a limit of 3 keeps every page alive once it is created, so no
        // page is torn down and rebuilt while swiping.
        join_share_viewpager.setOffscreenPageLimit(3);
        join_share_viewpager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter only asks for an item when its fragment manager has no
                // fragment at that position, so restored pages are reused instead of these list
                // entries.
                return fragmentList.get(position);
            }

            @Override
            public int getCount() {
                return fragmentList.size();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.join_share_back:
                finish();
                break;
            case      R.id.tv_issue_join_share:
                Intent issue_join_share = new Intent(SaveContacts.app, Issue_JoinShare.class);
                startActivity(issue_join_share);
                break;

        }
    }
}
