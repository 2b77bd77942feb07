/*
 * Sets up process-wide services when the app starts: the xUtils and Volley queue, EaseUI chat with
 * its friend and group invitation options, the map SDK, a crash handler, a connectivity receiver
 * and a receiver for "REFRESH_OSS_KEY". Many static fields hold state shared across screens, such
 * as addId and chatGroupUsers. initializeOSS runs a background loop that fetches STS keys every 30
 * minutes while isloop is true. refreshOSS starts a new loop only when isloop is false.
 */
package com.example.nb.myapplication;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.common.utils.IOUtils;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.baidu.mapapi.SDKInitializer;
import com.example.nb.myapplication.Constant.Constant;
import com.example.nb.myapplication.Entity.ChatGroupUser;
import com.example.nb.myapplication.Entity.Movie;
import com.example.nb.myapplication.Receiver.InternetReceiver;
import com.example.nb.myapplication.Util.CrashHandler;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.SaveContacts;
import com.hyphenate.easeui.User;
import com.hyphenate.easeui.controller.EaseUI;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;
import org.xutils.x;

public class MyApplication extends Application {
    /**
     * Created in onCreate, so it is null before the application starts; finish empties it.
     */
    public static ArrayList<Activity> activityList;
    /**
     * Set in onCreate and returned by getContext. The OSS loop also uses it as the context for
     * OSSClient.
     */
    static MyApplication app;
    private InternetReceiver internetReceiver;
    public static RequestQueue queue;
    public static List<String> addId = new ArrayList<>();
    public static List<ChatGroupUser> chatGroupUsers = new ArrayList<>();
    public static String path;
    public static Movie movie;
    public static int netWorkState;
    public static List<Movie> movies = new ArrayList<>();
    public static String num = "4";
    public static String friendId = "";
    public static MyApplication getContext() {
        return app;
    }
    /**
     * While true, refreshOSS does nothing. It becomes false only when the OSS thread leaves its
     * loop through the outer catch.
     */
    public static boolean isloop = true;

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
        // Assigned before SaveContacts.app is set from it, so that field receives this instance.
        app = this;
        SaveContacts.app = app;
        queue = Volley.newRequestQueue(this);
        activityList = new ArrayList<>();
        EMOptions options = new EMOptions();
        // 默认添加好友时，是不需要验证的，改成需要验证
        options.setAcceptInvitationAlways(false);
        //自动同意加群
        options.setAutoAcceptGroupInvitation(true);
        // 初始化
        EaseUI.getInstance().init(this, options);
        options.setAutoLogin(false);

        // 初始化百度地图sdk
        SDKInitializer.initialize(this);
        //全局异常捕获
        CrashHandler crashHandler = new CrashHandler(this);
        // Installs the handler only on the thread that runs onCreate.
        Thread.currentThread().setUncaughtExceptionHandler(crashHandler);
        //网络监听广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        if(internetReceiver == null) {
            internetReceiver = new InternetReceiver();
        }
        registerReceiver(internetReceiver, filter);



        MyReceiver myreceiver = new MyReceiver();
        IntentFilter ossfilter = new IntentFilter();
        ossfilter.addAction("REFRESH_OSS_KEY");
        registerReceiver(myreceiver,ossfilter);


    }
    /**
     * 尝试更新OSS服务，每30分钟更新一次
     */
    public static class MyReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("REFRESH_OSS_KEY".equals(action)) {
                Log.i("oss","--执行--refreshOSS()方法");
                refreshOSS();
            }
        }
    }
    /**
     * Sets isloop to true before starting the thread. A second refresh broadcast arriving
     * meanwhile is only logged and starts no second loop.
     */
    public static void refreshOSS(){
        if(isloop ==false){
            try {
                isloop =true;
                initializeOSS();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            Log.i("oss","isloop==true");
        }

    }

    /**
     * Returns at once, because all work runs on a new thread. Each pass requests STS keys, sending
     * the user's id and token as headers, reads AccessKeyId, AccessKeySecret and SecurityToken
     * from "data", and builds a credential provider. The first successful pass creates
     * SaveContacts.oss; later passes update its credentials.
     */
    public static void initializeOSS() throws Exception {
       new Thread(){
           @Override
           public void run() {
              try {
                  String endpoint = System.getProperty("oss.endpoint", "http://oss-cn-shenzhen.aliyuncs.com");
                  while(isloop) {
                      try {
                          URL stsUrl = new URL(Constant.STS_TOKEN);
                          HttpURLConnection conn = (HttpURLConnection) stsUrl.openConnection();
                          conn.addRequestProperty("id", "" + User.getId());
                          conn.addRequestProperty("token", "" + User.getToken());
                          InputStream input = conn.getInputStream();
                          String jsonText = IOUtils.readStreamAsString(input, "utf-8");
                          JSONObject jsonObjs = new JSONObject(jsonText).getJSONObject("data");
                          String ak = jsonObjs.getString("AccessKeyId");
                          String sk = jsonObjs.getString("AccessKeySecret");
                          String token = jsonObjs.getString("SecurityToken");
                          OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(ak, sk, token);
                          if (SaveContacts.oss == null) {
                              SaveContacts.oss = new OSSClient(app, endpoint, credentialProvider);
                              Log.i("oss", "--------创建 OSSClient---------");
                          } else {
                              SaveContacts.oss.updateCredentialProvider(credentialProvider);
                              Log.i("oss", "--------更新 OSSClient---------");
                          }
                      } catch (Exception e) {
                          // A failed fetch or parse is only logged; the loop still sleeps and
                          // tries again next round.
                          e.printStackTrace();
                      }
                      // 1000 * 30 * 60 = 1,800,000 ms. If the sleep is interrupted, the outer
                      // catch sets isloop to false, which ends the thread and lets refreshOSS
                      // start a new one.
                      Thread.sleep(1000 * 30 * 60);// 30分钟
                  }
              } catch (Exception e) {
                  Log.i("oss","isloop==fale : "+e.getMessage().toString());
                  isloop =false;
              }

           }
       }.start();

    }

    public static RequestQueue getQueue() {
        return queue;
    }


    /**
     * Scans the running processes and returns the name of the one whose pid matches, or null if
     * none does.
     */
    private String getAppName(int pID) {
        String processName = null;
        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        List l = am.getRunningAppProcesses();
        Iterator i = l.iterator();
        this.getPackageManager();
        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());
            try {
                if (info.pid == pID) {
                    processName = info.processName;
                    return processName;
                }
            } catch (Exception e) {
            }
        }
        return processName;
    }

    int size;


    /**
     * Captures the size first and always removes index 0, so each tracked activity is removed and
     * finished in list order. Example: with three activities, three removals leave the list empty.
     */
    public void finish() {
        size = activityList.size();
        for (int i = 0; i < size; i++) {
            Activity activity = activityList.remove(0);
            activity.finish();
        }
    }
}
