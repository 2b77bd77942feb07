/*
 * Runs the main three-tab screen (talk, address book, discover), switching fragments in one
 * container by hiding and showing them rather than replacing them, and keeps the tab icons and
 * colours in step. onCreate runs setup in a fixed order: views are looked up, listeners set, the
 * broadcast receiver registered, the fragment list built (reusing restored fragments), and then
 * the talk tab shown. onClick and changeFragment share currentShowFragmentIndex and the fragments
 * list to know which fragment to hide. The receiver reacts to network, avatar, friend-request and
 * group broadcasts, and the Back key sends the user to the home screen instead of finishing.
 */
package com.example.nb.myapplication.Activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.nb.myapplication.Constant.Constant;
import com.example.nb.myapplication.Fragments.AddressBookFragment;
import com.example.nb.myapplication.Fragments.DiscoverFragment;
import com.example.nb.myapplication.Fragments.TalkMessageFragment;
import com.example.nb.myapplication.MyApplication;
import com.example.nb.myapplication.R;
import com.example.nb.myapplication.UserDefinedView.CircleImageView;
import com.example.nb.myapplication.Util.LocationUtil;
import com.hyphenate.easeui.ImageLoaderUtil.ImageLoader;
import com.hyphenate.easeui.User;

import java.util.ArrayList;
import java.util.List;

public class ChattingRecordsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Index into fragments of the fragment on screen: 0 talk, 1 address book, 2 discover. It
     * starts at 0, which matches setFragments showing the talk fragment, and changeFragment
     * changes it only after a commit succeeds.
     */
    public int currentShowFragmentIndex;
    private TalkMessageFragment talkMessageFragment;
    private AddressBookFragment addressBookFragment;
    private DiscoverFragment discoverfragment;
    private TextView tv_tag_chat;
    private TextView tv_tab_service;
    private TextView tv_tab_shopping;
    private TextView tv_newfriend_request;
    private TextView tv_new_request;
    private LinearLayout ll_tab_chat;
    private LinearLayout ll_tab_service;
    private LinearLayout ll_tab_shopping;
    private CircleImageView ib_touxiang;
    private ImageButton ib_tag_chat;
    private ImageButton ib_tab_service;
    private ImageButton ib_tab_shopping;
    private LinearLayout ll_internet_listener;
    /**
     * The three fragments in tab order. A fragment's position is also the tag it is added under,
     * which lets addFragments find it again after re-creation.
     */
    private List<Fragment> fragments;
    private Bitmap avator;
    private FragmentManager fragmentManager;
    /**
     * Kept so onDestroy can unregister the same instance.
     */
    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: registerView creates the fragments list and the views that setListener
        // and the receiver use, and addFragments must fill the list before setFragments iterates
        // it. An exception skips every later step and is only printed.
        try {
            setContentView(R.layout.activity_chatting_records);
            registerView();
            setListener();
            registerReceiver();
            addFragments();
            setFragments();
            try {
                // Has its own try so that a failure while loading the avatar still lets location
                // updates start.
                ImageLoader.getInstance().loadImage(R.drawable.loading, R.drawable.touxiang, User.getIcon(), ib_touxiang, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LocationUtil.getInstance().startLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the talk fragment is added up front; changeFragment adds the other two when they are
     * first selected. Fragments restored after a re-creation are hidden and the talk fragment is
     * shown. This method also stores fragmentManager, which changeFragment relies on.
     */
    private void setFragments() {
        try {
            fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            for (Fragment f : fragments) {
                if (f.isAdded()) transaction.hide(f);
            }
            if (!talkMessageFragment.isAdded()) transaction.add(R.id.ll_container, talkMessageFragment, "0");
            transaction.show(talkMessageFragment);
            // commitAllowingStateLoss lets the transaction commit even after the activity state
            // has been saved, rather than throwing.
            transaction.commitAllowingStateLoss();
            // Same styling as the talk branch of onClick: the selected tab is green #228b22 and
            // the other two are gray #666666.
            ib_tag_chat.setImageResource(R.drawable.talk_big);
            ib_tab_shopping.setImageResource(R.mipmap.addressbook_gird_gray);
            ib_tab_service.setImageResource(R.drawable.service_small);
            tv_tag_chat.setTextColor(Color.parseColor("#228b22"));
            tv_tab_shopping.setTextColor(Color.parseColor("#666666"));
            tv_tab_service.setTextColor(Color.parseColor("#666666"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerReceiver() {
        IntentFilter filter=new IntentFilter();
        filter.addAction(Constant.NETWORK_NONE);
        filter.addAction(Constant.NETWORK_MOBILE);
        filter.addAction(Constant.NETWORK_WIFI);
        filter.addAction(Constant.RL_CHAT_GROUP);
        filter.addAction(Constant.UPDATE_HEADPIC);
        filter.addAction(Constant.NEWFRIEND_REQUEST);
        // This action is a literal string, not a Constant, so a sender must use exactly this text.
        filter.addAction("EASEUI_UPDATE_NEWFRIEND_REQUEST_FLAG_INVISIBLE");

        // One receiver handles every action in the filter. It touches the views found in
        // registerView, so it must be registered after that; onDestroy unregisters it.
        registerReceiver(receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action=intent.getAction();
                if (Constant.UPDATE_HEADPIC.equals(action)){
                    try {
                        ImageLoader.getInstance().loadImage(R.drawable.loading, R.drawable.touxiang, User.getIcon(), ib_touxiang, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // No network shows the banner, and mobile or Wi-Fi hides it. The banner is
                // clickable and opens the system settings (see onClick).
                if (Constant.NETWORK_NONE.equals(action)){
                    try {
                        if (ll_internet_listener!=null)
                            ll_internet_listener.setVisibility(View.VISIBLE);
                    }catch (Exception e){
                        Log.i("tag","NETWORK_NONE------异常");
                    }

                }else if (Constant.NETWORK_MOBILE.equals(action)){
                    try {
                        if (ll_internet_listener!=null)
                            ll_internet_listener.setVisibility(View.GONE);
                    }catch (Exception e){
                        Log.i("tag","NETWORK_MOBILE------异常");
                    }

                }else if (Constant.NETWORK_WIFI.equals(action)){
                    try {
                        if (ll_internet_listener!=null)
                            ll_internet_listener.setVisibility(View.GONE);
                    }catch (Exception e){
                        Log.i("tag","NETWORK_WIFI------异常");
                    }

                }else if (Constant.NEWFRIEND_REQUEST.equals(action)){
                    // Both badges are shown. tv_newfriend_request is cleared by tapping the
                    // address book tab or by the flag-invisible broadcast; tv_new_request is
                    // cleared by tapping the talk tab or by onResume.
                    tv_newfriend_request.setVisibility(View.VISIBLE);
                    tv_new_request.setVisibility(View.VISIBLE);
                }else if ("EASEUI_UPDATE_NEWFRIEND_REQUEST_FLAG_INVISIBLE".equals(action)){
                    tv_newfriend_request.setVisibility(View.INVISIBLE);
                }else if (Constant.RL_CHAT_GROUP.equals(action)){
                    startActivity(new Intent(ChattingRecordsActivity.this, ChatGroupActivity.class));
                }
            }
        },filter);
    }

    private void registerView() {
        // The list is created here rather than in addFragments, so registerView must run first.
        fragments=new ArrayList<>();
        ll_internet_listener = (LinearLayout) findViewById(R.id.ll_internet_listener);
        ll_tab_chat = (LinearLayout) findViewById(R.id.ll_tab_chat);
        ll_tab_shopping = (LinearLayout) findViewById(R.id.ll_tab_shopping);
        ll_tab_service = (LinearLayout) findViewById(R.id.ll_tab_service);
        ib_tag_chat = (ImageButton) findViewById(R.id.ib_tag_chat);
        ib_tab_shopping = (ImageButton) findViewById(R.id.ib_tab_shopping);
        ib_tab_service = (ImageButton) findViewById(R.id.ib_tab_service);
        tv_tag_chat=(TextView)findViewById(R.id.tv_tag_chat);
        tv_tab_shopping=(TextView)findViewById(R.id.tv_tab_shopping);
        tv_tab_service=(TextView)findViewById(R.id.tv_tab_service);
        tv_newfriend_request=(TextView)findViewById(R.id.tv_newfriend_request);
        tv_new_request=(TextView)findViewById(R.id.tv_new_request);
        ib_touxiang=(CircleImageView)findViewById(R.id.ib_touxiang);
    }

    private void setListener() {
        ll_tab_chat.setOnClickListener(this);
        ll_tab_shopping.setOnClickListener(this);
        ll_tab_service.setOnClickListener(this);
        ib_touxiang.setOnClickListener(this);
        ll_internet_listener.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ib_touxiang:
                startActivity(new Intent(ChattingRecordsActivity.this,UserInfoActivity.class));
                break;
            case R.id.ll_internet_listener:
                startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
                break;
            case R.id.ll_tab_chat:
                // Each tab branch switches and restyles only when that tab is not already shown.
                // The badge clearing after the if runs on every tap, even on the current tab.
                if (currentShowFragmentIndex!=0){
                    changeFragment(0);
                    ib_tag_chat.setImageResource(R.drawable.talk_big);
                    ib_tab_shopping.setImageResource(R.mipmap.addressbook_gird_gray);
                    ib_tab_service.setImageResource(R.drawable.service_small);
                    tv_tag_chat.setTextColor(Color.parseColor("#228b22"));
                    tv_tab_shopping.setTextColor(Color.parseColor("#666666"));
                    tv_tab_service.setTextColor(Color.parseColor("#666666"));
                }
                tv_new_request.setVisibility(View.INVISIBLE);
                break;
            case R.id.ll_tab_shopping:
                if (1!=currentShowFragmentIndex){
                    changeFragment(1);
                    ib_tag_chat.setImageResource(R.mipmap.talk_small);
                    ib_tab_shopping.setImageResource(R.mipmap.addressbook_light);
                    ib_tab_service.setImageResource(R.drawable.service_small);
                    tv_tag_chat.setTextColor(Color.parseColor("#666666"));
                    tv_tab_shopping.setTextColor(Color.parseColor("#228b22"));
                    tv_tab_service.setTextColor(Color.parseColor("#666666"));
                }
                tv_newfriend_request.setVisibility(View.INVISIBLE);
                break;
            case R.id.ll_tab_service:
                // The service tab clears no badge.
                if (2!=currentShowFragmentIndex){
                    changeFragment(2);
                    ib_tag_chat.setImageResource(R.mipmap.talk_small);
                    ib_tab_shopping.setImageResource(R.mipmap.addressbook_gird_gray);
                    ib_tab_service.setImageResource(R.drawable.service_big);
                    tv_tag_chat.setTextColor(Color.parseColor("#666666"));
                    tv_tab_shopping.setTextColor(Color.parseColor("#666666"));
                    tv_tab_service.setTextColor(Color.parseColor("#228b22"));
                }
                break;
        }
    }



    private void addFragments() {
        // After a re-creation the FragmentManager has restored the fragments added before, tagged
        // by their index; those are reused rather than adding new ones over them.
        FragmentManager restored = getSupportFragmentManager();
        // Tags "0", "1" and "2" match String.valueOf(index) in changeFragment and the "0" used in
        // setFragments. A tag that is not found leaves the field null, and a new instance is
        // created below.
        talkMessageFragment=(TalkMessageFragment)restored.findFragmentByTag("0");
        addressBookFragment=(AddressBookFragment)restored.findFragmentByTag("1");
        discoverfragment=(DiscoverFragment)restored.findFragmentByTag("2");
        if (talkMessageFragment==null) talkMessageFragment=new TalkMessageFragment();
        if (addressBookFragment==null) addressBookFragment=new AddressBookFragment();
        if (discoverfragment==null) discoverfragment=new DiscoverFragment();
        fragments.add(talkMessageFragment);
        fragments.add(addressBookFragment);
        fragments.add(discoverfragment);
    }

    /**
     * Example: on the talk tab (index 0), tapping discover calls changeFragment(2). It hides
     * fragments[0], adds fragments[2] under tag "2" if it was never added, shows it, commits, and
     * sets the index to 2. It needs the fragmentManager stored by setFragments.
     */
    private void changeFragment(int index){
        try{
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.hide(fragments.get(currentShowFragmentIndex));
            Fragment target=fragments.get(index);
            if (!target.isAdded()){
                transaction.add(R.id.ll_container,target,String.valueOf(index));
            }
            transaction.show(target);
            transaction.commitAllowingStateLoss();
            // Set after the commit, so an exception leaves the old index in place and only shows a
            // toast with the exception text.
            currentShowFragmentIndex = index;
        }catch (Exception e){
            Toast.makeText(this,e.toString(),Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * 监听Back键按下事件，按下时回到桌面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Resolves the activity that answers the home intent. Its package and class name become
        // the explicit target of the launch below.
        PackageManager pm = getPackageManager();
        ResolveInfo homeInfo =
                pm.resolveActivity(new Intent(Intent.ACTION_MAIN).addCategory(
                        Intent.CATEGORY_HOME), 0);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityInfo ai = homeInfo.activityInfo;
            Intent startIntent = new Intent(Intent.ACTION_MAIN);
            startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            startIntent.setComponent(new ComponentName(ai.packageName, ai.name));
            startActivitySafely(startIntent);
            // Returning true consumes Back, so this activity is not finished and stays in its task
            // while the home screen comes to the front.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 在新任务中启动，失败时提示
     */
    private void startActivitySafely(Intent intent) {
        // Both failure cases below show the same short toast, and the method then returns
        // normally.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
            Log.i("test","intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);");
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "null",
                    Toast.LENGTH_SHORT).show();
        } catch (SecurityException e) {
            Toast.makeText(this, "null",
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        // Runs each time the activity comes to the foreground, so this badge never survives
        // leaving and returning.
        tv_new_request.setVisibility(View.INVISIBLE);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // receiver stays null if onCreate failed before registerReceiver ran.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        // Runs on every destroy, including re-creation after a configuration change.
        MyApplication.isloop = false;
    }
}
