/*
 * Searches for a user account by name and lists pending friend and group-join requests. onCreate
 * binds the views, loads the requests, registers a receiver for reload and add-failure actions,
 * and broadcasts the EASEUI_UPDATE_NEWFRIEND_REQUEST_FLAG_INVISIBLE action. It then clears
 * SaveContacts.feirnd_requested and the stored entry keyed by the user id. Requests load in two
 * chained calls: friend requests first, then group requests, both appended to requsetList, with
 * the adapter notified after the second. onDestroy sets the list to null, and late callbacks check
 * for that and return early.
 */
package com.example.nb.myapplication.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.nb.myapplication.Adapter.addFriendRequsetAdapter;
import com.example.nb.myapplication.Entity.AddFriendRequest;
import com.example.nb.myapplication.Entity.FindFriend;
import com.example.nb.myapplication.Icallback.FindFriendCallBack;
import com.example.nb.myapplication.Icallback.RequestCallBack;
import com.example.nb.myapplication.R;
import com.example.nb.myapplication.model.ManageFriend;
import com.hyphenate.easeui.SaveContacts;
import com.hyphenate.easeui.User;

import java.util.ArrayList;
import java.util.List;

public class FindFriendActivity extends BaseActivity implements View.OnClickListener {
    EditText et_add_username;
    TextView tv_username;
    Button btn_add_friend;
    ImageView add_new_friend_back;
    ListView listview;

    /**
     * Shared by reference with the adapter, and set to null in onDestroy to signal that the screen
     * is gone.
     */
    List<AddFriendRequest> requsetList; // 好友请求和入群请求
    addFriendRequsetAdapter adapter;
    private MyBroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_friend);
        et_add_username = ((EditText) findViewById(R.id.et_add_username));
        btn_add_friend = ((Button) findViewById(R.id.btn_add_friend));
        add_new_friend_back = ((ImageView) findViewById(R.id.add_new_friend_back));
        listview = (ListView) findViewById(R.id.listview);
        tv_username = (TextView) findViewById(R.id.tv_username);


        // Created before setAdapter because the adapter takes this exact list object.
        requsetList = new ArrayList<>();
        tv_username.setText("我的账号:  " + User.getUserName());
        setAdapter();
        setRequsetInfo();
        setListener();

        receiver = new MyBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(com.example.nb.myapplication.Constant.Constant.UPDATE_NEWFRIEND_REQUEST_LIST);
        filter.addAction(com.example.nb.myapplication.Constant.Constant.ADD_CHATGROUP_FRIEND_FAIL);
        registerReceiver(receiver, filter);
        // Opening this screen sends the invisible-flag action, resets the static requested flag,
        // and removes the key named by the user id from the preferences file of the same name.
        sendBroadcast(new Intent("EASEUI_UPDATE_NEWFRIEND_REQUEST_FLAG_INVISIBLE"));
        SaveContacts.feirnd_requested = false;
        SharedPreferences sharedPreferences = getSharedPreferences(String.valueOf(User.getId()), MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.remove(String.valueOf(User.getId()));
        // commit writes synchronously; its boolean result is not checked.
        edit.commit();// 完成修改
    }

    private void setListener() {
        btn_add_friend.setOnClickListener(this);
        add_new_friend_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_new_friend_back:  // 退出
                finish();
                break;
            case R.id.btn_add_friend:   // 查找账号
                // Declared final so the callback can use it; the text is sent exactly as typed.
                final String userName = et_add_username.getText().toString();
                try {
                    ManageFriend.getInstance().findFriend(userName, new FindFriendCallBack() {
                        @Override
                        public void onLoadSucceed(FindFriend friends) {
                            Intent intent = new Intent(FindFriendActivity.this,FriendInfoActivity.class);
                            // The extra holds the typed account name, whereas the claimer screen
                            // puts a numeric id under the same "findId" key.
                            intent.putExtra("findId",userName);
                            startActivity(intent);
                        }

                        @Override
                        public void onLoginFailed(Object o) {
                            Toast.makeText(FindFriendActivity.this,o.toString(),Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    private void setAdapter() {
        adapter = new addFriendRequsetAdapter(this, requsetList);
        listview.setAdapter(adapter);
    }


    private void setRequsetInfo() {
        ManageFriend.getInstance().getFriendRequestList(new RequestCallBack() {
            @Override
            public void onLoginSucceed(List<AddFriendRequest> friendRequests) {
                // onDestroy clears requsetList: the screen was left before the answer came.
                if (requsetList == null) {
                    return;
                }
                // An empty friend list adds nothing, but the group request below is still made.
                if (friendRequests.size() > 0) {
                    requsetList.addAll(friendRequests);
                }

                // Group requests are fetched only after friend requests succeed; if the friend
                // call fails, neither part is shown and only a toast appears.
                ManageFriend.getInstance().getGroupRequestList(new RequestCallBack() {
                    @Override
                    public void onLoginSucceed(List<AddFriendRequest> groupRequests) {
                        if (requsetList == null) {
                            return;
                        }
                        if (groupRequests.size() > 0) {
                            requsetList.addAll(groupRequests);
                        }
                        // The adapter is notified only here, so friend requests appear together
                        // with the group ones, not before.
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onLoginFailed(Object object) {
                        Toast.makeText(FindFriendActivity.this,object.toString(),Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onLoginFailed(Object object) {
                Toast.makeText(FindFriendActivity.this,object.toString(),Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered before the list is cleared, so onReceive cannot run clear()
        // on a null list.
        unregisterReceiver(receiver);
        requsetList = null;
        super.onDestroy();
    }

    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (com.example.nb.myapplication.Constant.Constant.UPDATE_NEWFRIEND_REQUEST_LIST.equals(action)) {
                // Clearing first stops the reload, which only appends, from duplicating entries
                // already shown.
                requsetList.clear();
                setRequsetInfo();
            }else if (com.example.nb.myapplication.Constant.Constant.ADD_CHATGROUP_FRIEND_FAIL.equals(action)){
                // The failure text comes from the "error" extra of the broadcast.
                Toast.makeText(context,intent.getStringExtra("error"),Toast.LENGTH_SHORT).show();
            }
        }
    }
}
