/*
 * Reacts to two app broadcasts: RL_ADD_FRIEND opens FindFriendActivity, and ADD_FRIEND_SUCCESS
 * re-downloads the whole friend map through ManageFriend. The new map is stored in DemoHelper and
 * SaveContacts.map, and then LOAD_FRIENDLIST_SUCCESS is broadcast so listening screens can
 * refresh. The two action checks are independent ifs, and any other action is ignored.
 */
package com.example.nb.myapplication.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.nb.myapplication.Activity.FindFriendActivity;
import com.example.nb.myapplication.Constant.Constant;
import com.example.nb.myapplication.Icallback.FriendCallBack;
import com.example.nb.myapplication.MyApplication;
import com.example.nb.myapplication.Util.DemoHelper;
import com.example.nb.myapplication.model.ManageFriend;
import com.hyphenate.easeui.SaveContacts;
import com.hyphenate.easeui.domain.EaseUser;

import java.util.Map;

/**
 * 通讯录广播接收者，包含添加朋友，接受朋友申请等网络加载
 *
 */

public class AddressBookReceiver extends BroadcastReceiver{

    private ManageFriend manageFriend = new ManageFriend();
    private DemoHelper demoHelper;

    public AddressBookReceiver(DemoHelper demoHelper){
        this.demoHelper=demoHelper;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {

        String action = intent.getAction();

        //启动添加朋友界面
        if(Constant.RL_ADD_FRIEND.equals(action)){
            try {
                Intent intent1 = new Intent(MyApplication.getContext(), FindFriendActivity.class);
                // The start uses the application context rather than an Activity, so Android
                // requires FLAG_ACTIVITY_NEW_TASK. A failure to launch is only printed.
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MyApplication.getContext().startActivity(intent1);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        //接受添加好友请求
        if(Constant.ADD_FRIEND_SUCCESS.equals(action)){
            // The whole list is fetched again rather than adding only the accepted friend, so both
            // stores are replaced with the returned map.
            manageFriend.getAllFriend(new FriendCallBack() {
                @Override
                public void onLoginSucceed(Map<String, EaseUser> map) {
                    DemoHelper.setmap(map);
                    SaveContacts.map=map;
                    context.sendBroadcast(new Intent(Constant.LOAD_FRIENDLIST_SUCCESS));
                }

                // On failure nothing is stored and no broadcast is sent, so listeners keep the old
                // friend list.
                @Override
                public void onLoginFailed(Object object) {

                }
            });

        }
    }
}
