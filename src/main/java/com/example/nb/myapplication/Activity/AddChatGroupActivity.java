/*
 * Lists the user's contacts in a list with a sidebar index, and sends the selected ones either as
 * an invite to the current group or as members of a new group. onCreate fills contactlist first.
 * When the intent type is "addgroupfriend", it then collects the ids of contacts already in
 * MyApplication.chatGroupUsers and hands them to the adapter. The confirm button only acts while
 * clickable is true, and only broadcasts handled by MyReceiver set that flag. The selected ids are
 * read from the shared MyApplication.addId list. Requests go through ManageFriend or
 * UploadAndDown, and one progress dialog stays up until their callback dismisses it.
 */
package com.example.nb.myapplication.Activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.example.nb.myapplication.Adapter.ChatGroupAdapter;
import com.example.nb.myapplication.Constant.Constant;
import com.example.nb.myapplication.Entity.ChatGroupUser;
import com.example.nb.myapplication.MyApplication;
import com.example.nb.myapplication.R;
import com.example.nb.myapplication.Util.DemoHelper;
import com.example.nb.myapplication.Util.LocationUtil;
import com.example.nb.myapplication.model.ManageFriend;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.SaveContacts;
import com.hyphenate.easeui.UploadAndDown;
import com.hyphenate.easeui.User;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.easeuiCallback.ObjectCallBack;
import com.hyphenate.easeui.easeuiCallback.UploadCallBack;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.widget.EaseSidebar;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AddChatGroupActivity extends BaseActivity implements View.OnClickListener {

    private ListView listView;
    private Button btn_send_request;
    private Map<String, EaseUser> contactsMap;
    private ImageView movie_back;
    private EaseSidebar easeSidebar;
    private ArrayList<EaseUser> contactlist;
    private ChatGroupAdapter adapter;
    private MyReceiver receiver;
    private Boolean isAddGroupFriends = false;  //是否是邀请好友加入群聊
    private String[] newmembers;
    /**
     * Holds the group-name dialog returned by builder.show(). The Cancel handler dismisses it
     * through this field, because the field is assigned only after the buttons are wired.
     */
    private AlertDialog groupdialog;
    /**
     * Starts false, so the confirm button does nothing until an ON_CONFIRM_BUTTON broadcast
     * arrives; DOWN_CONFIRM_BUTTON sets it back to false.
     */
    private Boolean clickable = false;
    private ProgressDialog dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_chat_group);
        // One progress dialog is shared by the invite and create paths. Outside touches don't
        // close it, so it stays until a callback or catch block dismisses it.
        dialog = new ProgressDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage("正在加载数据！");
        LocationUtil.getInstance().startLocation();
        listView = (ListView) findViewById(R.id.list);
        // May be null; setContactList then leaves contactlist empty.
        contactsMap = DemoHelper.getContactList();
        movie_back = (ImageView) findViewById(R.id.movie_back);
        btn_send_request = (Button) findViewById(R.id.btn_send_request);
        easeSidebar = (EaseSidebar) findViewById(R.id.sidebar);
        contactlist = new ArrayList<>();
        // Must run before the member-matching loop below, because that loop scans contactlist.
        setContactList();
        String type = getIntent().getType();
        List<String> idList = new ArrayList<>();
        // Ids are compared as strings through String.valueOf. Example: members with ids 5 and 7
        // and contacts with friend ids 7 and 9 give idList ["7"]. In any other case idList stays
        // empty.
        if ("addgroupfriend".equals(type)) {
            isAddGroupFriends = true;
            List<ChatGroupUser> chatGroupUsers = MyApplication.chatGroupUsers;
            for (int i = 0; i < chatGroupUsers.size(); i++) {
                String memberId = String.valueOf(chatGroupUsers.get(i).getId());
                for (int j = 0; j < contactlist.size(); j++) {
                    String contactId = String.valueOf(contactlist.get(j).getFriendId());
                    if (memberId.equals(contactId)) {
                        idList.add(contactId);
                    }
                }
            }
        }
        adapter = new ChatGroupAdapter(this, 0, contactlist, idList);
        listView.setAdapter(adapter);
        easeSidebar.setListView(listView);
        setListener();
        //接收确认按钮状态广播
        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.DOWN_CONFIRM_BUTTON);//确认按钮不可点击
        filter.addAction(Constant.ON_CONFIRM_BUTTON);//确认按钮可点击
        registerReceiver(receiver, filter);
    }

    private void setListener() {
        movie_back.setOnClickListener(this);
        btn_send_request.setOnClickListener(this);
    }

    /**
     * Clears and refills contactlist from contactsMap while holding the map's lock. It skips the
     * four EaseUI placeholder keys and any blacklisted username, and computes each kept user's
     * initial letter. A null map leaves the list empty.
     */
    protected void setContactList() {
        contactlist.clear();
        if (contactsMap == null) {
        } else {
            synchronized (this.contactsMap) {
                Iterator<Map.Entry<String, EaseUser>> iterator = contactsMap.entrySet().iterator();
                // The blacklist is fetched once per call, before the iteration, and checked
                // against each map key.
                List<String> blackList = EMClient.getInstance().contactManager().getBlackListUsernames();
                while (iterator.hasNext()) {
                    Map.Entry<String, EaseUser> entry = iterator.next();
                    if (!entry.getKey().equals("item_new_friends") && !entry.getKey().equals("item_groups") && !entry.getKey().equals("item_chatroom")
                            && !entry.getKey().equals("item_robots") && !blackList.contains(entry.getKey())) {
                        EaseUser user = entry.getValue();
                        EaseCommonUtils.setUserInitialLetter(user);
                        contactlist.add(user);
                    }
                }
            }

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.movie_back:
                closekeyboard();
                finish();
                break;
            case R.id.btn_send_request:
                // Clicks are ignored until a broadcast has enabled the button.
                if(clickable){
                    //邀请群好友
                    if (isAddGroupFriends) {
                        dialog.show();
                        try {
                            // Selected ids come from the static MyApplication.addId, and the
                            // target group from SaveContacts.currentGroup.
                            List<String> addIds = MyApplication.addId;
                            int groupId = SaveContacts.currentGroup.getMygroupId();
                            // On success it shows a toast, broadcasts ADD_CHATGROUP_FRIEND_SUCCEED
                            // and closes the screen. On failure the screen stays open and shows
                            // the returned object's text.
                            ManageFriend.getInstance().addchatgroupfriends(addIds, String.valueOf(groupId), new ObjectCallBack() {
                                @Override
                                public void onLoginSucceed(Object o) {
                                    dialog.dismiss();
                                    Toast.makeText(AddChatGroupActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                                    sendBroadcast(new Intent(Constant.ADD_CHATGROUP_FRIEND_SUCCEED));
                                    closekeyboard();
                                    finish();
                                }

                                @Override
                                public void onLoginFailed(Object o) {
                                    dialog.dismiss();
                                    Toast.makeText(AddChatGroupActivity.this, o.toString(), Toast.LENGTH_SHORT).show();
                                }
                            });
                        } catch (Exception e) {
                            // Any exception thrown while starting the request dismisses the
                            // dialog, shows the exception text and closes the screen.
                            dialog.dismiss();
                            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
                            closekeyboard();
                            finish();
                        }
                    } else {
                        // Create path: it asks for a group name in a custom dialog before anything
                        // is sent.
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        View view = LayoutInflater.from(this).inflate(R.layout.alertdialog_create_group, null);
                        final EditText detail = (EditText) view.findViewById(R.id.et_detail);
                        Button cancel = (Button) view.findViewById(R.id.cancel);
                        Button affirm = (Button) view.findViewById(R.id.affirm);
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                groupdialog.dismiss();
                            }
                        });
                        affirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String name = detail.getText().toString();
                                // A name of only whitespace is rejected, but a valid name is sent
                                // untrimmed.
                                if ("".equals(name.trim())) {
                                    Toast.makeText(AddChatGroupActivity.this, "群昵称不能为空。", Toast.LENGTH_SHORT).show();
                                } else {
                                    try {
                                        dialog.show();
                                        createGroup(name);
                                    } catch (Exception e) {
                                        dialog.dismiss();
                                        Toast.makeText(AddChatGroupActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                                        finish();
                                    }
                                }
                            }
                        });

                        builder.setView(view);
                        groupdialog = builder.show();

                    }
                }
                break;
        }
    }

    /**
     * Builds the JSON body for a new group and uploads it to ADD_CHAT_GROUP. "idr" is the current
     * user's id followed by every selected id, joined by commas. Example: user id 3 with addId
     * ["8","9"] builds "3,8,9," and the trailing comma is then cut, giving "3,8,9"; an empty addId
     * gives "3".
     */
    private void createGroup(String name) throws Exception {
        JSONObject object = new JSONObject();
        StringBuffer sb = new StringBuffer("");
        sb.append(User.getId() + ",");
        for (int i = 0; i < MyApplication.addId.size(); i++) {
            String id = MyApplication.addId.get(i);
            sb.append(id + ",");
        }
        // Safe to cut one character, since the buffer always ends with the comma appended after
        // User.getId().
        String idList = sb.substring(0, sb.length() - 1);
        object.put("idr", idList);
        object.put("name", name);
        object.put("desc", "");
        object.put("locationDescribe", User.getLocationDescribe());
        object.put("longitude", User.getLongitude());
        object.put("latitude", User.getLatitude());
        object.put("mapState", "0");
        String content = String.valueOf(object);
        // Both callbacks switch to the UI thread with runOnUiThread before they touch the dialog
        // or show toasts.
        UploadAndDown.getInstance().uploadJson(new UploadCallBack() {
            @Override
            public void onLoginSucceed(String string) {
                AddChatGroupActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        Toast.makeText(AddChatGroupActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                        // Success broadcasts MODIFICATION_CHATGROUP_INFO, unlike the invite path,
                        // which broadcasts ADD_CHATGROUP_FRIEND_SUCCEED.
                        sendBroadcast(new Intent(Constant.MODIFICATION_CHATGROUP_INFO));
                        finish();
                    }
                });

            }

            @Override
            public void onLoginFailed(String string) {
                AddChatGroupActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        Toast.makeText(AddChatGroupActivity.this, string, Toast.LENGTH_SHORT).show();
                        // A failed create also closes the screen, while a failed invite leaves it
                        // open.
                        finish();
                    }
                });

            }
        }, content, new URL(Constant.ADD_CHAT_GROUP));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Wrapped so that a failing unregister is only logged and onDestroy completes.
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The two actions are checked independently, and each sets both the button background
            // and the flag.
            if (Constant.ON_CONFIRM_BUTTON.equals(action)) {
                btn_send_request.setBackgroundResource(R.drawable.btn_selector_yellow);
                clickable = true;
            }
            if (Constant.DOWN_CONFIRM_BUTTON.equals(action)) {
                btn_send_request.setBackgroundResource(R.drawable.btn_backgroup_xlyellow);
                clickable = false;
            }
        }
    }

    // 隐藏键盘
    public void closekeyboard() {
        // With no focused view there is no window token, so nothing is hidden.
        if (getCurrentFocus() != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
