/*
 * Login screen that fills in the saved user name and avatar, checks the typed name and password,
 * and signs in first through LoginOrRegister and then through EMClient with the salted MD5 of the
 * password. After both sign-ins it fetches the friend map and then requests chat groups page by
 * page through recursive getChatGroupList calls, with the page field as the cursor. An empty page
 * opens ChattingRecordsActivity. Each failure on that chain goes to onFailed, which hides the
 * progress popup and re-enables the login button. A broadcast receiver registered in onCreate
 * shows or hides the network banner on the three Constant network actions.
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
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.nb.myapplication.Constant.Constant;
import com.example.nb.myapplication.Icallback.ChatGroupCallBack;
import com.example.nb.myapplication.Icallback.FriendCallBack;
import com.example.nb.myapplication.Icallback.loginCallBack;
import com.example.nb.myapplication.MyApplication;
import com.example.nb.myapplication.R;
import com.example.nb.myapplication.Util.DemoHelper;
import com.example.nb.myapplication.Util.PreferencesManager;
import com.example.nb.myapplication.model.LoginOrRegister;
import com.example.nb.myapplication.model.ManageFriend;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.SaveContacts;
import com.hyphenate.easeui.User;
import com.hyphenate.easeui.domain.ChatGroup;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.BitmapUtils;
import com.hyphenate.easeui.utils.MD5Util;

import java.io.File;
import java.util.List;
import java.util.Map;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private Button btn_login;
    /**
     * Progress popup created on each login tap; onFailed and jumpActivity dismiss it, so both
     * expect a login tap to have created it first.
     */
    private PopupWindow loginWindow;
    private LinearLayout ll_parent;
    //注册新用户
    private TextView tv_register;
    //找回密码
    private TextView tv_forgetPassword;
    private EditText etUserName;
    private EditText etPassWord;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        tv_register = (TextView) findViewById(R.id.tv_register);
        etUserName = (EditText) findViewById(R.id.userName);
        etPassWord = (EditText) findViewById(R.id.passWork);
        btn_login = (Button) findViewById(R.id.btn_login);
        ll_parent= (LinearLayout) findViewById(R.id.ll_parent);
        tv_loginotheruser= (TextView) findViewById(R.id.tv_loginotheruser);
        imageView= (ImageView) findViewById(R.id.imageview);
        ll_internet_listener= (LinearLayout) findViewById(R.id.ll_internet_listener);
        tv_forgetPassword= (TextView) findViewById(R.id.tv_forgetPassword);
        setListener();
        // registerReceiver also sets the banner from the current network state, so the banner is
        // correct before any broadcast arrives.
        registerReceiver();
        try {
            String username = PreferencesManager.getInstance().getInfo("userInfo", "userName");
            String id=PreferencesManager.getInstance().getInfo("userInfo", "id");
            String icon=PreferencesManager.getInstance().getInfo("userInfo", "icon");
            // The avatar is loaded only when a user id was saved; the icon value is a file name
            // inside the app cache dir, and a null bitmap keeps the layout's default image.
            if (!"".equals(id)){
                File iconFile = new File(MyApplication.getContext().getCacheDir(), icon);
                Bitmap bitmap = BitmapUtils.loadBitmap(iconFile);
                if(bitmap !=  null){
                    imageView.setImageBitmap(bitmap);
                }
            }
            // A saved user name is shown and the field is locked, so a returning user only types
            // the password; tv_loginotheruser unlocks it again.
            if (username != null && !"".equals(username)) {
                etUserName.setText(username);
                etUserName.setEnabled(false);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    private void setListener() {
        tv_register.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        tv_loginotheruser.setOnClickListener(this);
        ll_internet_listener.setOnClickListener(this);
        tv_forgetPassword.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One listener serves all five clickable views, dispatched by view id.
        switch (v.getId()) {
            case R.id.ll_internet_listener:
                // The banner opens the system Settings screen so the user can turn a network on.
                Intent internetSetting = new Intent(Settings.ACTION_SETTINGS);
                startActivity(internetSetting);
                break;
            case R.id.tv_loginotheruser:
                // The field is unlocked before logout. On success the fields and avatar are reset
                // on the UI thread. On error the field is locked again, also on the UI thread.
                etUserName.setEnabled(true);
                EMClient.getInstance().logout(true, new EMCallBack() {
                    @Override
                    public void onSuccess() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                etUserName.setText("");
                                etPassWord.setText("");
                                imageView.setImageResource(R.drawable.touxiang);
                            }
                        });
                    }
                    @Override
                    public void onError(int i, String s) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                etUserName.setEnabled(false);
                                Toast.makeText(LoginActivity.this,"获取数据失败",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    @Override
                    public void onProgress(int i, String s) {
                    }
                });

                break;
            // Forgot-password and register both open RegsterActivity and differ only in the flag
            // extra, "forgetPassword" here and "regster" below.
            case R.id.tv_forgetPassword:
                startActivity(new Intent(this, RegsterActivity.class).putExtra("flag", "forgetPassword"));
                break;
            case R.id.btn_login:
                String userName = etUserName.getText().toString();
                final String pwd = etPassWord.getText().toString();
                // The name must be non-blank after trimming and at most 11 characters before
                // trimming, so a 12-character name is rejected and surrounding spaces count toward
                // the limit.
                if ("".equals(userName.trim())||userName.length()>11) {
                    Toast.makeText(this, "请输入正确的用户名", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The password is only checked for being blank; its length is not limited.
                if ("".equals(pwd.trim())) {
                    Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                //密码进行md5加密
                final String passWord = MD5Util.getMD5_add_salt(pwd);
                //弹窗提示
                loginWindow = new PopupWindow(this);
                // The popup content is inflated with no parent and sized to wrap content, then
                // shown centred over ll_parent.
                View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_logining, null);
                loginWindow.setContentView(view);
                //设置宽高，和PopupWindow显示的位置
                loginWindow.setContentView(view);
                loginWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                loginWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                loginWindow.showAtLocation(ll_parent, Gravity.CENTER, 0, 0);

                // While the request runs, the button is made unclickable and recoloured, so a
                // second tap cannot start a parallel login; onFailed and jumpActivity restore
                // both.
                btn_login.setClickable(false);
                btn_login.setBackgroundResource(R.color.lightgreen);
                Log.i("denglu","-------------发送了登录请求-------------");
                // The hashed password, not the typed one, is sent to the server login and later to
                // EMClient.login, so both accounts must hold the same hash.
                LoginOrRegister.getInstance().loginUser(userName, passWord, new loginCallBack() {
                    @Override
                    public void onLoginSucceed(String mStatus, String message) {
                        //环信登录
                        EMClient.getInstance().login(User.getId() + "", passWord, new EMCallBack() {//回调
                            @Override
                            public void onSuccess() {
                                // Groups and conversations are loaded into EMClient's local state
                                // before the friend fetch starts.
                                EMClient.getInstance().groupManager().loadAllGroups();
                                EMClient.getInstance().chatManager().loadAllConversations();
                                Log.i("denglu","-------------环信登录成功-------------");
                                // Group paging starts only after the friend map arrives and has
                                // been stored in both DemoHelper and SaveContacts.map.
                                ManageFriend.getInstance().getAllFriend(new FriendCallBack() {
                                    @Override
                                    public void onLoginSucceed(Map<String, EaseUser> map) {
                                        DemoHelper.getInstance().setmap(map);
                                        SaveContacts.map.putAll(map);
                                        getChatGroupList();
                                    }
                                    @Override
                                    public void onLoginFailed(Object o) {
                                        onFailed(o.toString());
                                    }
                                });
                            }
                            @Override
                            public void onProgress(int progress, String status) {
                                Log.i("onProgress",progress+":"+status);

                            }
                            @Override
                            public void onError(int code, final String message) {
                                // The failure handling is posted to the UI thread because it
                                // touches views; the SDK message is only logged and the user sees
                                // a fixed text.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        Log.i("tag",message);
                                        onFailed("环信登录失败");
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onLoginFailed(String message) {
                        // A rejected server login shows the server's own message.
                        onFailed(message);
                    }


                });
                break;

            case R.id.tv_register:
                startActivity(new Intent(this, RegsterActivity.class).putExtra("flag", "regster"));
                break;


        }
    }

    /**
     * Back does not close this screen: it resolves the home-screen activity, starts it as a
     * launcher intent so the app goes to the background, and reports the key as handled. Every
     * other key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        final PackageManager pm = getPackageManager();
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        final ResolveInfo homeInfo = pm.resolveActivity(intent, 0);
        boolean handled = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                final ActivityInfo ai = homeInfo.activityInfo;
                final Intent startIntent = new Intent(Intent.ACTION_MAIN);
                startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                startIntent.setComponent(new ComponentName(ai.packageName,
                        ai.name));
                startActivitySafely(startIntent);
                handled = true;
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK; a missing activity or a denied permission only shows a toast
     * instead of crashing.
     */
    private void startActivitySafely(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "null", Toast.LENGTH_SHORT).show();
        } catch (SecurityException e) {
            Toast.makeText(this, "null", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests one page per call: the current page is sent, and each answer increments it. A
     * non-empty page is appended to SaveContacts.groupList and the next page is requested; an
     * empty page ends the loop. Example: pages 0 and 1 hold groups and page 2 is empty, so three
     * requests run, page reaches 3 and is reset to 0.
     */
    public void getChatGroupList(){
        ManageFriend.getInstance().getChatGroupList(new ChatGroupCallBack() {
            @Override
            public void onLoginSucceed(List<ChatGroup> groupList) {
                page++;
                if (groupList.size()==0){
                    Log.i("denglu","-------------群列表获取成功，跳转-------------");
                    jumpActivity();
                    page=0;
                }else {
                    SaveContacts.groupList.addAll(groupList);
                    getChatGroupList();
                }
            }
            // A failed page clears the friend maps filled before paging, so the next login attempt
            // refills them from scratch.
            @Override
            public void onLoginFailed(Object o) {
                //清空map
                DemoHelper.getInstance();
                DemoHelper.map.clear();
                SaveContacts.map.clear();
                onFailed(o.toString());
            }
        },page);
    }

    /**
     * Shared failure path: hides the popup, restores the button's clickability and colour, and
     * shows the message in a toast.
     */
    private void onFailed(String message){
        loginWindow.dismiss();
        btn_login.setClickable(true);
        btn_login.setBackgroundResource(R.color.xlgreen);
        Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
    }
    /**
     * Success path: undoes the busy state, opens ChattingRecordsActivity and unregisters the
     * network receiver; this activity is not finished. Any exception, such as unregistering the
     * receiver a second time, is only printed.
     */
    private void jumpActivity(){
        try {
            Toast.makeText(this,"登录成功",Toast.LENGTH_SHORT).show();
            loginWindow.dismiss();
            btn_login.setClickable(true);
            btn_login.setBackgroundResource(R.color.xlgreen);
            Intent intent = new Intent(LoginActivity.this, ChattingRecordsActivity.class);
            startActivity(intent);
            unregisterReceiver(receiver);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /*
    * 广播
    * */
    private LinearLayout ll_internet_listener;
    private ImageView imageView;
    private TextView tv_loginotheruser;
    /**
     * Shows the banner at once when MyApplication.netWorkState is -1, then listens for the three
     * network actions so later changes update it.
     */
    private void registerReceiver(){
        if(MyApplication.netWorkState == -1){
            ll_internet_listener.setVisibility(View.VISIBLE);
        }
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction(Constant.NETWORK_NONE);
        intentFilter.addAction(Constant.NETWORK_MOBILE);
        intentFilter.addAction(Constant.NETWORK_WIFI);
        receiver=new MyBroadcastReceiver();
        registerReceiver(receiver,intentFilter);
    }
    /**
     * NETWORK_NONE shows the banner and both NETWORK_MOBILE and NETWORK_WIFI hide it; other
     * actions change nothing.
     */
    class MyBroadcastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            if(Constant.NETWORK_NONE.equals(action)){
                if(ll_internet_listener !=null){
                    ll_internet_listener.setVisibility(View.VISIBLE);
                }
            }else if(Constant.NETWORK_MOBILE.equals(action)){
                if(ll_internet_listener !=null){
                    ll_internet_listener.setVisibility(View.GONE);
                }

            }else if(Constant.NETWORK_WIFI.equals(action)){
                if(ll_internet_listener !=null){
                    ll_internet_listener.setVisibility(View.GONE);
                }
            }

        }
    }
    /**
     * Cursor for group paging: starts at 0, is sent with each request and goes back to 0 after the
     * empty final page.
     */
    private int page;
    /**
     * Kept so that jumpActivity unregisters the same instance that onCreate registered.
     */
    private MyBroadcastReceiver receiver;
}
