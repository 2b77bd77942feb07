/*
 * Searches chat groups by name and shows the results in a list. A search posts a JSON body with
 * the typed name and page "0" to FIND_CHATGROUP through UploadAndDown. It parses the reply into
 * ChatGroup objects and appends them to findGroups, which the adapter reads. The isSending flag
 * blocks a second search until the first one ends. A receiver, registered in onCreate and removed
 * in onDestroy, shows a toast when a join request is sent or fails.
 */
package com.example.nb.myapplication.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.nb.myapplication.Adapter.addGroupAdapter;
import com.example.nb.myapplication.Constant.Constant;
import com.example.nb.myapplication.R;
import com.example.nb.myapplication.Util.JsonUtil;
import com.hyphenate.easeui.UploadAndDown;
import com.hyphenate.easeui.User;
import com.hyphenate.easeui.domain.ChatGroup;
import com.hyphenate.easeui.easeuiCallback.UploadCallBack;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FindGroupActivity extends BaseActivity implements View.OnClickListener {

    EditText et_add_groupname;
    TextView tv_username;
    Button btn_add_group;
    ImageView add_new_group_back;
    ListView listview;


    addGroupAdapter adapter;
    MyBroadcastReceiver receiver;
    /**
     * Shared by reference with the adapter; it is cleared at the start of each search and filled
     * only on the UI thread.
     */
    List<ChatGroup> findGroups;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_new_group);
        et_add_groupname = ((EditText) findViewById(R.id.et_add_groupname));
        btn_add_group = ((Button) findViewById(R.id.btn_add_group));
        add_new_group_back = ((ImageView) findViewById(R.id.add_new_group_back));
        listview = (ListView) findViewById(R.id.listview);
        tv_username = (TextView) findViewById(R.id.tv_username);

        findGroups = new ArrayList<>();
        tv_username.setText("我的账号:  " + User.getUserName());
        setAdapter();
        setListener();

        receiver = new MyBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.REFRESH_FIND_GROUP_LIST);
        filter.addAction(Constant.APPLY_ADD_GROUP_ERROR);
        registerReceiver(receiver, filter);
    }

    private void setListener() {
        btn_add_group.setOnClickListener(this);
        add_new_group_back.setOnClickListener(this);
    }

    /**
     * True from the moment a request is sent until the success or failure callback or the catch
     * block resets it; while true, taps only show a toast.
     */
    boolean isSending = false;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_new_group_back:  // 退出
                finish();
                break;
            case R.id.btn_add_group:   // 查找群
                if(isSending){
                    Toast.makeText(this,"点那么快干嘛！",Toast.LENGTH_SHORT).show();
                    break;
                }
                String groupName = et_add_groupname.getText().toString();
                // Only the exact empty string is rejected; text made only of spaces is sent as
                // typed.
                if("".equals(groupName)){
                    Toast.makeText(this,"内容为空！",Toast.LENGTH_SHORT).show();
                    break;
                }
                try {
                    JSONObject object = new JSONObject();
                    object.put("groupName",groupName);
                    // The page is sent as the string "0", and this screen never asks for any other
                    // page.
                    object.put("page","0");
                    final String content = object.toString();
                    isSending = true;
                    // Old results are cleared and redrawn before the request, so stale groups
                    // disappear even if the search later fails.
                    findGroups.clear();
                    adapter.notifyDataSetChanged();
                    UploadAndDown.getInstance().uploadJson(new UploadCallBack() {
                        @Override
                        public void onLoginSucceed(String responseData) {
                            // Parsing runs in the callback, while the list, the adapter and the
                            // flag are changed only inside runOnUiThread.
                            final List<ChatGroup> list = JsonUtil.getInstance().getMapGroupList(responseData);
                            if(list != null){
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try{
                                            findGroups.addAll(list);
                                            adapter.notifyDataSetChanged();
                                            isSending = false;
                                            // The keyboard is hidden only after a successful
                                            // search, so after a failure the input stays ready for
                                            // editing.
                                            closekeyboard();
                                            Toast.makeText(FindGroupActivity.this,"搜索成功！",Toast.LENGTH_SHORT).show();
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onLoginFailed(String object) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    isSending = false;
                                    Toast.makeText(FindGroupActivity.this,"搜索失败！",Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    },content,new URL(Constant.FIND_CHATGROUP));

                }catch (Exception e){
                    try {
                        // Resetting the flag here lets the button work again when the request
                        // could not even be started.
                        isSending = false;
                        e.printStackTrace();
                    }catch (Exception e1){
                        e1.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    private void setAdapter() {
        // The adapter also gets the ListView as well as the shared list.
        adapter = new addGroupAdapter(findGroups, FindGroupActivity.this,listview);
        listview.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter is released after super.onDestroy.
        adapter = null;
        unregisterReceiver(receiver);
    }


    public void closekeyboard(){
        // The keyboard is hidden only when some view has focus, using that view's window token.
        if (getCurrentFocus() != null)
            ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
    }
    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Constant.REFRESH_FIND_GROUP_LIST.equals(action)) {
                Toast.makeText(FindGroupActivity.this, "已发送添加请求", Toast.LENGTH_SHORT).show();
                // This action only redraws the list; findGroups is not changed here.
                adapter.notifyDataSetChanged();
            }else if(Constant.APPLY_ADD_GROUP_ERROR.equals(action)){
                // An add failure shows a fixed message; the broadcast's extras are not read.
                Toast.makeText(FindGroupActivity.this,"添加失败",Toast.LENGTH_SHORT).show();
            }
        }
    }
}
