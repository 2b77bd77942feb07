/*
 * Full-screen splash that waits 1.5 seconds and then either opens LoginActivity or, when a token,
 * user id and password were all saved, logs in with them. The token login, the friend fetch and
 * the paged group fetch run in that order, as in LoginActivity, and a failure at any step opens
 * LoginActivity. The handler and the two runnables are shared by onCreate, onRestart, jumpActivity
 * and onDestroy so that pending delayed posts can be cancelled.
 */
package com.example.nb.myapplication.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.example.nb.myapplication.Icallback.ChatGroupCallBack;
import com.example.nb.myapplication.Icallback.FriendCallBack;
import com.example.nb.myapplication.Icallback.loginCallBack;
import com.example.nb.myapplication.MyApplication;
import com.example.nb.myapplication.R;
import com.example.nb.myapplication.Util.DemoHelper;
import com.example.nb.myapplication.Util.PreferencesManager;
import com.example.nb.myapplication.model.LoginOrRegister;
import com.example.nb.myapplication.model.ManageFriend;
import com.hyphenate.easeui.SaveContacts;
import com.hyphenate.easeui.domain.ChatGroup;
import com.hyphenate.easeui.domain.EaseUser;

import java.util.List;
import java.util.Map;

public class MainActivity extends AppCompatActivity {
    private Handler handler;
    private MyRunnable myRunable;
    private MyRunableTwo myRunableTwo;
    private String token,id,password;
    /**
     * Group page cursor; being static, it is shared by every MainActivity instance and outlives a
     * recreated activity.
     */
    static int page=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
        // When a launch only brings an existing task to the front, this instance closes at once so
        // the splash flow does not run again.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        handler = new Handler();

        /**
         * 进行登录
         */
        myRunable = new MyRunnable();
        /**
         * 跳转到LoginActivity
         */
        myRunableTwo = new MyRunableTwo();

        //取token、user id、password
        token=PreferencesManager.getInstance().getInfo("userInfo", "token");
        id =PreferencesManager.getInstance().getInfo("userInfo", "id");
        password=PreferencesManager.getInstance().getInfo("userInfo", "passWord");

        if (handler != null && myRunable != null &&myRunableTwo !=null){
            // If any of the three saved values is empty, no auto-login is tried and the login
            // screen opens after 1.5 s; otherwise the saved credentials are sent after the same
            // delay.
            if ("".equals(token)|| "".equals(id)|| "".equals(password)){
                //跳转到页面
                handler.postDelayed(myRunableTwo, 1500);
            }else {
                //自动登录
                handler.postDelayed(myRunable, 1500);
            }
        }else {
            myRunableTwo = new MyRunableTwo();
            handler.postDelayed(myRunableTwo, 1500);
        }
        }catch (Exception e){
            // Any exception during setup closes the splash.
            finish();
        }


    }

    @Override
    protected void onRestart() {
        Log.i("denglu","-------------onRestart-------------");
        try {
            // Returning to the splash always schedules the login screen again after 1.5 s with a
            // new handler; auto-login is not retried here.
            handler = new Handler();
            myRunableTwo = new MyRunableTwo();
            handler.postDelayed(myRunableTwo, 1500);
        } catch (Exception e) {
            Log.i("denglu","Exception: "+e.getMessage().toString());
        }
        super.onRestart();
    }

    @Override
    protected void onResume() {
        Log.i("denglu","-------------onResume-------------");
        super.onResume();
    }

    /**
     * Same paging loop as LoginActivity.getChatGroupList but with the static page; an empty page
     * opens ChattingRecordsActivity.
     */
    public void getChatGroupList(){
        ManageFriend.getInstance().getChatGroupList(new ChatGroupCallBack() {
            @Override
            public void onLoginSucceed(List<ChatGroup> groupList) {
                page++;
                if (groupList.size()==0){
                    jumpActivity();
                    page=0;
                }else {
                    SaveContacts.groupList.addAll(groupList);
                    getChatGroupList();
                }
            }
            @Override
            public void onLoginFailed(Object o) {
                // The paging starts again from page 0 with no pages kept, and the login screen opens.
                page=0;
                SaveContacts.groupList.clear();
                Toast.makeText(MyApplication.getContext(),o.toString(),Toast.LENGTH_SHORT).show();
                startActivity(new Intent(MainActivity.this,LoginActivity.class));
            }
        },page);
    }
    @Override
    protected void onDestroy() {
        try {
            // Removing both runnables stops a pending delayed post from opening a screen after
            // this activity is gone; after jumpActivity the handler is null and this step is
            // skipped.
            if (handler !=null) {
                handler.removeCallbacks(myRunable);
                handler.removeCallbacks(myRunableTwo);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }
    private void jumpActivity(){
        try {
            Log.i("denglu","-------------群列表获取成功，跳转-------------");
            Intent intent = new Intent(MainActivity.this, ChattingRecordsActivity.class);
            startActivity(intent);
            // After the chat list opens, pending posts are removed and the handler and runnables
            // are dropped, so a later onDestroy has nothing to cancel.
            handler.removeCallbacks(myRunable);
            handler.removeCallbacks(myRunableTwo);
            myRunable=null;
            myRunableTwo=null;
            handler=null;
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Posted from onCreate only when the token, id and password were all non-empty.
     */
    public  class  MyRunnable implements Runnable{
        @Override
        public void run() {
            Log.i("denglu","-------------发送了登录请求-------------");
            // Logs in with the saved id, password hash and token. The friend list and group pages
            // follow. A rejected token, or a friend list or group page that fails, opens the login
            // screen.
            LoginOrRegister.getInstance().loginUserforToken(id, password,token, new loginCallBack() {
                @Override
                public void onLoginSucceed(String mStatus, String message) {
                    ManageFriend.getInstance().getAllFriend(new FriendCallBack() {
                        @Override
                        public void onLoginSucceed(Map<String, EaseUser> map) {
                            // Friends are stored in DemoHelper and SaveContacts.map before group
                            // paging starts.
                            DemoHelper.getInstance().setmap(map);
                            SaveContacts.map.putAll(map);
                            getChatGroupList();
                        }
                        @Override
                        public void onLoginFailed(Object o) {
                            Toast.makeText(MyApplication.getContext(),o.toString(),Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(MainActivity.this,LoginActivity.class));
                        }
                    });
                }
                @Override
                public void onLoginFailed(String message) {
                    Log.i("denglu","-------------Token登录失败-------------");
                    Intent intent=new Intent(MainActivity.this,LoginActivity.class);
                    startActivity(intent);
                }
            });
            }
    }
    /**
     * Opens LoginActivity; posted from onCreate and onRestart, and a failure to start it is only
     * printed.
     */
    public class  MyRunableTwo implements Runnable{
        @Override
        public void run() {
            try {
                Log.i("denglu","-------------to LoginActivity-------------");
                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                startActivity(intent);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }


}
