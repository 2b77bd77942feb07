/*
 * Connects the Hyphenate chat SDK and EaseUI to the app's own friend and group data, as a
 * singleton whose constructor does all the registration. It gives EaseUI a user-profile provider
 * and an emoji lookup, and registers broadcast receivers for incoming calls and address-book
 * actions. It also listens to contact, group and message events. Contact changes reload the friend
 * list into the shared static map and SaveContacts.map. Friend invitations and group join requests
 * are posted as JSON to the backend, and a successful post runs notifier. Each received message
 * saves the sender's name and picture in PreferencesManager, which the profile provider reads back
 * later, and group names and icons go into a local SQLite groupInfo table.
 */
package com.example.nb.myapplication.Util;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.example.nb.myapplication.Constant.Constant;
import com.example.nb.myapplication.Icallback.FriendCallBack;
import com.example.nb.myapplication.MyApplication;
import com.example.nb.myapplication.Receiver.AddressBookReceiver;
import com.example.nb.myapplication.Receiver.CallReceiver;
import com.example.nb.myapplication.model.ManageFriend;
import com.example.nb.myapplication.model.RefreshModel;
import com.hyphenate.EMContactListener;
import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.SaveContacts;
import com.hyphenate.easeui.UploadAndDown;
import com.hyphenate.easeui.User;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.db.InviteMessgeDao;
import com.hyphenate.easeui.db.UserInfo_DB;
import com.hyphenate.easeui.domain.EaseEmojicon;
import com.hyphenate.easeui.domain.EaseEmojiconGroupEntity;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.easeuiCallback.ObjectCallBack;
import com.hyphenate.easeui.easeuiCallback.UploadCallBack;
import com.hyphenate.easeui.model.EaseNotifier;
import com.hyphenate.easeui.model.EaseWeixinDefaultEmojiconDatas;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DemoHelper {
    private EaseUser currentUser;
    private Cursor cursor;
    private SQLiteDatabase write_db;
    private UserInfo_DB userInfo_db;
    /**
     * Field initializers run in order, so this is set before localBroadcastManager on the next
     * line is built from it.
     */
    private Context context = MyApplication.getContext();
    private LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
    private static DemoHelper instance = null;
    /**
     * Shared friend map. It stays null until setmap is called. RefreshcontactList clears and
     * refills whichever map is set, in place, rather than replacing the reference.
     */
    public static Map<String, EaseUser> map = null;
    private InviteMessgeDao inviteMessgeDao;
    private AddressBookReceiver addressbookreceiver;
    private CallReceiver callReceiver;

    /**
     * Synchronized so concurrent first calls through this method create only one instance.
     */
    public static synchronized DemoHelper getInstance() {
        if (instance == null) {
            instance = new DemoHelper();
        }
        return instance;
    }

    //构造函数中初始化
    public DemoHelper() {
        //设置头像和昵称
        EaseUI.getInstance().setUserProfileProvider(new EaseUI.EaseUserProfileProvider() {
            // Resolves a chat username in three steps. First, the logged-in user, when the name
            // equals User.getId() as text. Next, a friend in map whose friendId as text matches.
            // Last, the name and picture saved from earlier messages. Returns null when none match
            // or any step throws; for example, username "1005" returns the friend whose friendId
            // is 1005.
            @Override
            public EaseUser getUser(String username) {
                try {
                    EaseUser user;  //状态消息，id,头像
                    if (String.valueOf(User.getId()).equals(username)) {//当自己的id与发来的姓名一样时，直接返回自己的本地信息
                        user = new EaseUser(User.getUserName());
                        user.setAvatar(User.getIcon());
                        user.setNickname(User.getNickname());
                        user.setFriendId(User.getId());
                        user.setId(User.getId());
                        return user;
                    } else {
                        for (EaseUser chatuser : map.values()) {
                            int friendId = chatuser.getFriendId();
                            if (String.valueOf(friendId).equals(username)) {
                                return chatuser;
                            }
                        }
                        //头像和昵称，从收到消息时保存的信息中获取
                        String friendName = PreferencesManager.getInstance().getInfo(username, "userName");
                        String friendPic = PreferencesManager.getInstance().getInfo(username, "userPic");
                        String hxId = PreferencesManager.getInstance().getInfo(username, "id");
                        // The saved id equals the username only after onMessageReceived has stored
                        // data for that sender, because it saves the sender's id under the
                        // sender's own key; a message from "2001" saves id "2001" under "2001".
                        if (username.equals(hxId)) {
                            user = new EaseUser(friendName);//username 在其他的地方用到
                            user.setAvatar(friendPic);
                            user.setNickname(friendName);
                            // A non-numeric saved id makes parseInt throw, and the catch below
                            // turns that into a null result.
                            int chatId = Integer.parseInt(hxId);
                            user.setFriendId(chatId);
                            return user;
                        } else {
                            return null;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        });

        //注册通话监听
        IntentFilter callFilter = new IntentFilter(EMClient.getInstance().callManager().getIncomingCallBroadcastAction());
        if (callReceiver == null) {
            callReceiver = new CallReceiver();
        }
        //注册通话广播接收者
        context.registerReceiver(callReceiver, callFilter);

        //注册通讯录信息更改的监听
        IntentFilter addressbookIntent = new IntentFilter();
        addressbookIntent.addAction(Constant.RL_ADD_FRIEND);
        addressbookIntent.addAction(Constant.ADD_FRIEND_SUCCESS);
        if (addressbookreceiver == null) {
            addressbookreceiver = new AddressBookReceiver(DemoHelper.this);
        }
        context.registerReceiver(addressbookreceiver, addressbookIntent);

        //  在监听好友状态----------------------------------------------------------------
        EMClient.getInstance().contactManager().setContactListener(new EMContactListener() {
            @Override
            public void onContactAdded(final String ChatId) {//增加了联系人时回调此方法
                // Adds the contact through ManageFriend. Only on success does it broadcast the
                // new-friend list update and reload the friend map. A failure is just logged.
                ManageFriend.getInstance().addNewFriend(ChatId, 1, new ObjectCallBack() {
                    @Override
                    public void onLoginSucceed(Object o) {
                        Log.i("ContactAdded:", "增加了联系人时回调ok----");
                        context.sendBroadcast(new Intent(Constant.UPDATE_NEWFRIEND_REQUEST_LIST));
                        RefreshcontactList();
                    }

                    @Override
                    public void onLoginFailed(Object o) {
                        Log.i("ContactAdded:", "增加了联系人时回调no----");
                    }
                });
            }

            @Override
            public void onContactDeleted(final String ChatId) {
                // The local conversation with the removed contact is deleted first; the false
                // argument leaves its messages in storage.
                EMClient.getInstance().chatManager().deleteConversation(ChatId, false);
                // The reload runs on a new thread after a one-second sleep, so the SDK callback
                // returns at once; an interrupt during the sleep skips the reload.
                new Thread() {
                    public void run() {
                        try {
                            Log.i("onContactDeleted:", "被好友删除----");
                            sleep(1000);
                            RefreshcontactList();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }

            @Override
            public void onContactInvited(String ChatId, String msg) {
                //收到对方的好友申请
                msg = "理由:"+msg;
                // The reason is prefixed before the upload, so a msg of "hello" is sent as
                // "理由:hello".
                receiveed(ChatId, msg);
            }

            @Override
            public void onFriendRequestAccepted(String ChatId) {
                //好友请求被同意
                new Thread() {
                    // Same delayed reload as in onContactDeleted: one-second sleep on a new
                    // thread, skipped if interrupted.
                    public void run() {
                        try {
                            Log.i("Accepted:", "好友请求被同意1----");
                            sleep(1000);
                            RefreshcontactList();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }

            @Override
            public void onFriendRequestDeclined(String ChatId) {
                Log.i("Declined:", "被好友拒绝时----");
            }//好友请求被拒绝
        });
        EMClient.getInstance().groupManager().addGroupChangeListener(new EMGroupChangeListener() {
            //群组邀请被拒绝
            @Override
            public void onInvitationDeclined(String groupId, String invitee, String reason) {
                Log.i("群组邀请被拒绝", "groupId" + groupId + "invitee:" + invitee + "applyer:" + "reason:" + reason);
            }

            @Override
            public void onAutoAcceptInvitationFromGroup(String groupId, String inviter, String inviteMessage) {
                //接收邀请时自动加入到群组的通知
                try {
                    // The group list is refreshed before logging; any failure is printed and the
                    // callback returns normally.
                    RefreshModel.getInstance().refreshGroupList();
                    Log.i("接收邀请时自动加入到群组的通知", "groupId" + groupId + "inviter:" + inviter + "inviteMessage:" + inviteMessage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onInvitationAccepted(String groupId, String inviter, String reason) {
                Log.i("群组邀请被同意", "groupId" + groupId + "inviter:" + inviter + "applyer:" + "reason:" + reason);
                //当用户被邀请后对方同意
            }

            @Override
            public void onGroupDestroyed(String groupId, String groupName) {
                Log.i("群解散通知", "s" + groupId + "s1:" + groupName + "applyer:");
                // Group teardown and member removal notify only in-process receivers through
                // LocalBroadcastManager. onRequestToJoinReceived sends the same action as a system
                // broadcast instead.
                localBroadcastManager.sendBroadcast(new Intent("action_group_changed"));
            }

            @Override
            public void onUserRemoved(String groupId, String groupName) {
                //更新相关的界面
                localBroadcastManager.sendBroadcast(new Intent("action_group_changed"));
                Log.i("群成员退出通知", "s" + groupId + "s1:" + groupName + "applyer:");
            }

            @Override
            public void onRequestToJoinReceived(String hxGroupid, String groupName, String applyer, String reason) {
                //有人申请加入群  添加到申请列表中
                Log.i("用户申请加入群", "groupId" + hxGroupid + "groupName:" + groupName + "applyer:" + applyer + "reason:" + reason);

                // The applicant name must be numeric. Otherwise parseInt throws here, before
                // anything is uploaded or broadcast.
                int applerId = Integer.parseInt(applyer);
                addgroupApplyer(applerId, hxGroupid, reason);
                context.sendBroadcast(new Intent("action_group_changed"));
            }

            @Override
            public void onOwnerChanged(String groupId, String newOwner, String oldOwner) {

            }

            @Override
            public void onMuteListAdded(String s, List<String> list, long l) {

            }

            @Override
            public void onAdminAdded(String s, String s1) {

            }

            @Override
            public void onMuteListRemoved(String s, List<String> list) {

            }

            @Override
            public void onRequestToJoinAccepted(String groupId, String groupname, String accepter) {
                //用户申请的加入群被同意
                Log.i("加群申请被同意", "groupId" + groupId + "groupName:" + groupname + "accepter:" + accepter);
            }

            @Override
            public void onAdminRemoved(String s, String s1) {

            }

            @Override
            public void onRequestToJoinDeclined(String groupId, String groupname, String accepter, String reason) {
                Log.i("加群申请被拒绝", "groupId" + groupId + "groupName:" + groupname);
            }
        });

        //设置表情显示
        EaseUI.getInstance().setEmojiconInfoProvider(new EaseUI.EaseEmojiconInfoProvider() {
            @Override
            public EaseEmojicon getEmojiconInfo(String emojiconIdentityCode) {
                // Scans the default emoji group on every call and returns the first match by
                // identity code, or null when none matches.
                EaseEmojiconGroupEntity data = EaseWeixinDefaultEmojiconDatas.getData();
                for (EaseEmojicon emojicon : data.getEmojiconList()) {
                    if (emojicon.getIdentityCode().equals(emojiconIdentityCode)) {
                        return emojicon;
                    }
                }
                return null;
            }

            @Override
            public Map<String, Object> getTextEmojiconMapping() {
                // Returning null supplies no text-to-emoji mapping.
                return null;
            }
        });
        registerMessageListener();
        try {
            // Opens the helper for BookStore.db at version 1. A failure is only printed and leaves
            // userInfo_db null, which the group-info saving in onMessageReceived depends on.
            userInfo_db = new UserInfo_DB(context, "BookStore.db", null, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //添加加群申请人 ---向后台发送申请人id
    private void addgroupApplyer(final int newFriendId, String hxGroupid, String reason) {
        // Posts the reason, Hyphenate group id and applicant id to ADD_GROUP_APPLYER, for example
        // {"message":"hi","hxGroupid":"123","pappleId":42}. Success runs notifier, and an upload
        // failure is logged. A JSON or URL error is caught below, and nothing is sent.
        try {
            JSONObject jsonObject_sign = new JSONObject();   //上传到后台的服务器
            jsonObject_sign.put("message", reason);
            jsonObject_sign.put("hxGroupid", hxGroupid);
            jsonObject_sign.put("pappleId", newFriendId);
            String json_comment = String.valueOf(jsonObject_sign);
            UploadAndDown.getInstance().uploadJson(new UploadCallBack() {
                @Override
                public void onLoginSucceed(String mag) {
                    notifier();
                }

                @Override
                public void onLoginFailed(String msg) {
                    Log.i("tag", msg);
                }

            }, json_comment, new URL(Constant.ADD_GROUP_APPLYER));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //被好友请求时。往后台发送请求人ID
    private void receiveed(String inviter, String reason) {
        // Same upload path as addgroupApplyer, with keys message and newFriendId posted to
        // ADD_FRIEND_REQUEST. The inviter stays a string here, and an upload failure is ignored.
        try {
            JSONObject jsonObject_sign = new JSONObject();   //上传到后台的服务器
            jsonObject_sign.put("message", reason);
            jsonObject_sign.put("newFriendId", inviter);
            String json_comment = String.valueOf(jsonObject_sign);
            UploadAndDown.getInstance().uploadJson(new UploadCallBack() {
                @Override
                public void onLoginSucceed(String mag) {
                    notifier();
                }

                @Override
                public void onLoginFailed(String msg) {
                }
            }, json_comment, new URL(Constant.ADD_FRIEND_REQUEST));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //通知有新的请求并播放提示音
    private void notifier() {
        // Both broadcasts go out through the system path. SaveContacts.feirnd_requested then
        // records that a request arrived. A "0" is stored with the current user's id as both the
        // first and second argument, and then the default notification sound plays.
        context.sendBroadcast(new Intent(Constant.NEWFRIEND_REQUEST));//更新是否有新好友提示
        context.sendBroadcast(new Intent("EASEUI_UPDATE_NEWFRIEND_REQUEST_FLAG_VISIBLE"));//更新是否有好友请求过
        SaveContacts.feirnd_requested = true;
        PreferencesManager.getInstance().saveInfo(String.valueOf(User.getId()), String.valueOf(User.getId()), String.valueOf(0));
        // A new MediaPlayer is made for each notification. If setting the source or preparing
        // fails, the error is printed and no sound plays.
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            mp.prepare();
            mp.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public EaseNotifier getNotifier() {
        return EaseUI.getInstance().getNotifier();
    }

    private void registerMessageListener() {
        Log.i("tag", "----registerMessageListener--------------------------------");
        //注册一个监听接收消息得监听
        EMMessageListener messageListener = new EMMessageListener() {
            private BroadcastReceiver broadCastReceiver = null;

            @Override
            public void onMessageReceived(List<EMMessage> messages) {//当收到消息，并通知
                // Each message in the batch goes through notification, sender saving, optional
                // group saving and a broadcast. A failure in the notification step does not stop
                // the rest.
                for (EMMessage message : messages) {
                    try {
                        //判断是否在当前正在聊天聊的界面是不是在关联id的聊天界面
                        String to = message.getTo();
                        // The preferences file named after the current user's id is looked up with
                        // the message's recipient as key. A stored value equal to that recipient
                        // suppresses the notification. Otherwise the notifier fires only when no
                        // EaseUI activity is in the foreground.
                        SharedPreferences sharedPreferences = context.getSharedPreferences(String.valueOf(User.getId()), Context.MODE_PRIVATE);
                        String saveId = sharedPreferences.getString(to, "");
                        if (saveId != null) {
                            if (!saveId.equals(to)) {
                                if (!EaseUI.getInstance().hasForegroundActivies()) {//当已经转向后台不在聊天界面提示消息
                                    getNotifier().onNewMsg(message);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    /**
                     * 当有消息时保存发送者的信息
                     *
                     */
                    //---------------------------------------基本信息---------------------------------------------
                    String userName = message.getStringAttribute("userName", "");
                    String userPic = message.getStringAttribute("userPic", "");
                    String groupIcon = message.getStringAttribute("groupIcon", "");
                    String groupName = message.getStringAttribute("groupName", "");
                    //信息发送者的环信id，发送给谁
                    String hxIdFrom = message.getFrom();
                    String toid = message.getTo();
                    PreferencesManager.getInstance().saveInfo(hxIdFrom, "userName", userName);
                    PreferencesManager.getInstance().saveInfo(hxIdFrom, "userPic", userPic);
                    PreferencesManager.getInstance().saveInfo(hxIdFrom, "id", hxIdFrom);
                    //进行保存
                    if (toid.length() > 8) {//这是群得id
                        try {
                            write_db = userInfo_db.getWritableDatabase();
                            cursor = write_db.rawQuery("select * from groupInfo where toid=?", new String[]{toid});
                            int count = cursor.getCount();
                            if (count > 0) {
                                cursor.moveToNext();
                                String savedGroupName = cursor.getString(1);
                                String savedGroupIcon = cursor.getString(2);
                                // Columns 1 and 2 of the first matching row are compared with the
                                // message's userName and userPic. Only when both match is the
                                // update skipped; otherwise groupName and groupIcon from the
                                // message are written.
                                if (userName.equals(savedGroupName) && userPic.equals(savedGroupIcon)) {

                                } else {//更新数据库
                                    ContentValues cv = new ContentValues();
                                    cv.put("groupName", groupName);
                                    cv.put("groupIcon", groupIcon);
                                    write_db.update("groupInfo", cv, "toid=?", new String[]{toid});
                                }
                            } else {//直接存储
                                ContentValues cv = new ContentValues();
                                cv.put("groupName", groupName);
                                cv.put("groupIcon", groupIcon);
                                cv.put("toid", toid);
                                // The first message for a group inserts a row keyed by toid, so
                                // later messages take the update path above.
                                write_db.insert("groupInfo", null, cv);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            cursor.close();
                            write_db.close();
                        }
                    }

                    // Sent once per message, group or not, after the sender info has been saved.
                    context.sendBroadcast(new Intent("ONMESSAGERECEIVED"));
                }
            }
            @Override
            public void onCmdMessageReceived(List<EMMessage> list) {

            }

            @Override
            public void onMessageRead(List<EMMessage> list) {

            }

            @Override
            public void onMessageDelivered(List<EMMessage> list) {

            }

            @Override
            public void onMessageChanged(EMMessage emMessage, Object o) {

            }
        };
        //注册一个监听的listener
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
    }

    //刷新好友列表-----------------------------------------------------------------
    private void RefreshcontactList() {
        // On success the shared map and SaveContacts.map are cleared and refilled from the fetched
        // map. SaveContacts is filled from the shared map, so that map must be filled first. After
        // that a UI update broadcast is sent. On failure both maps keep their old entries.
        ManageFriend.getInstance().getAllFriend(new FriendCallBack() {
            @Override
            public void onLoginSucceed(Map<String, EaseUser> map) {
                // The callback parameter is also named map, so DemoHelper.this.map is needed to
                // reach the static field.
                DemoHelper.this.map.clear();
                SaveContacts.map.clear();
                DemoHelper.this.map.putAll(map);//把数据保存到新友列表
                SaveContacts.map.putAll(DemoHelper.this.map);//把数据保存到新好友列表
                //更新界面
                context.sendBroadcast(new Intent("EASEUI_UPDATE_NEWFRIEND_REQUEST"));
                Log.i("sendBroadcast:", "更新----");
            }

            @Override
            public void onLoginFailed(Object o) {
                Log.i("getAllFriend:", "加载好友列表失败----");
            }
        });
    }

    /**
     * Returns the shared map itself, so callers see later refreshes. Before setmap, each call
     * returns a new empty map, and changes to it are not kept.
     */
    public static Map<String, EaseUser> getContactList() {
        if (map != null) {
            return map;
        }
        return new HashMap<String, EaseUser>();
    }

    /**
     * Replaces the shared reference. Later refreshes, lookups and isFriend all use whichever map
     * was set last.
     */
    public static void setmap(Map<String, EaseUser> map1) {
        map = map1;
    }

    /**
     * True when any friend's friendId, written as text, equals the given name. For example, "1005"
     * matches friendId 1005, but "01005" does not.
     */
    public Boolean isFriend(String toChatUsername) {
        Boolean isfriend = false;
        for (EaseUser chatuser : map.values()) {
            int friendId = chatuser.getFriendId();
            if (toChatUsername.equals(String.valueOf(friendId))) {
                isfriend = true;
                return isfriend;
            }
        }
        return isfriend;
    }

    /**
     * Built once from the SDK's current user name and then cached. The nick falls back to that
     * username when User has no nickname. Synchronized so concurrent first calls build only one
     * object.
     */
    public synchronized EaseUser getCurrentUserInfo() {
        if (currentUser == null) {//当前登陆用户的信息
            String username = EMClient.getInstance().getCurrentUser();
            currentUser = new EaseUser(username);
            String nick = User.getNickname();
            currentUser.setNick(nick != null ? nick : username);
            currentUser.setAvatar(User.getIcon());
        }
        return currentUser;
    }
}
