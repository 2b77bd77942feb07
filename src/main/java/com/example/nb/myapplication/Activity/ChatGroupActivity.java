/*
 * Lists the user's chat groups under a header row with create and find entries, and opens a group
 * chat when a group is tapped. Each onResume clears both lists and calls refreshGroupList. That
 * method fetches page after page from ManageFriend, adding each page to groupList, until an empty
 * page arrives. It then copies everything into the shared SaveContacts.groupList and sends a
 * broadcast. Taps read SaveContacts.groupList, so rows can be opened only after loading has
 * finished.
 */
package com.example.nb.myapplication.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.example.nb.myapplication.Adapter.ChatGroupListAdapter;
import com.example.nb.myapplication.Constant.Constant;
import com.example.nb.myapplication.Icallback.ChatGroupCallBack;
import com.example.nb.myapplication.R;
import com.example.nb.myapplication.model.ManageFriend;
import com.hyphenate.easeui.SaveContacts;
import com.hyphenate.easeui.domain.ChatGroup;

import java.util.ArrayList;
import java.util.List;

public class ChatGroupActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private LinearLayout ll_create_chat_group;
    /**
     * Backs the adapter; it gains a page at a time while loading runs.
     */
    public List<ChatGroup> groupList;
    private ChatGroupListAdapter adapter;
    /**
     * Next page for ManageFriend; onResume resets it to 0.
     */
    private int page;
    private LinearLayout ll_find_chat_group;
    private ImageView grouplist_back;
    private ListView listview_chatgroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_group);

        try {
            groupList = new ArrayList<>();
            listview_chatgroup = (ListView) findViewById(R.id.listview_chatgroup);
            grouplist_back = (ImageView) findViewById(R.id.grouplist_back);
            // The header is added before setAdapter; ListView before API 19 throws if
            // addHeaderView is called after an adapter is set.
            addHeadView();
            setListener();
            setAdapter();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addHeadView() {
        View view = LayoutInflater.from(ChatGroupActivity.this).inflate(R.layout.chatgroup_headview_layout, null);
        ll_create_chat_group = (LinearLayout) view.findViewById(R.id.ll_create_chat_group);
        ll_find_chat_group = (LinearLayout) view.findViewById(R.id.ll_find_chat_group);
        listview_chatgroup.addHeaderView(view);
    }

    private void setListener() {
        ll_create_chat_group.setOnClickListener(this);
        grouplist_back.setOnClickListener(this);
        ll_find_chat_group.setOnClickListener(this);
        listview_chatgroup.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header, so rows are offset by one: position 3 maps to index 2.
        if (position != 0) {
            try {
                // SaveContacts.groupList is filled only when paging ends, so a tap before then
                // fails the lookup and is caught.
                ChatGroup group = SaveContacts.groupList.get(position - 1);
                // The chosen group is kept in SaveContacts.currentGroup before the chat screen
                // opens.
                SaveContacts.currentGroup = group;
                Bundle bundle = new Bundle();
                Intent chatgroupIntent = new Intent(ChatGroupActivity.this, NewChattingActivity.class);
                // The group's Hx id is passed under the "userId" key, with the chat type set to
                // group.
                bundle.putInt("chatType", Constant.CHATTYPE_GROUP);
                bundle.putString("userId", group.getHxGroupid());
                chatgroupIntent.putExtras(bundle);
                startActivity(chatgroupIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 刷新群组列表
     */
    private void refreshGroupList() {
        ManageFriend.getInstance().getChatGroupList(new ChatGroupCallBack() {

            @Override
            public void onLoginSucceed(List<ChatGroup> chatgroupList) {
                // Each non-empty page asks for the next one. For example, pages 0 and 1 with
                // groups and an empty page 2 mean three requests, and page ends at 3.
                page += 1;
                if (chatgroupList.size() == 0) {
                    // Only the empty page that ends paging publishes the collected groups to the
                    // shared list and sends the refresh broadcast.
                    SaveContacts.groupList.addAll(groupList);
                    adapter.notifyDataSetChanged();
                    sendBroadcast(new Intent("MODIFICATION_GROUPNAME_SUCCEED_REFRESH_MESSAGE_LIST"));
                } else {
                    groupList.addAll(chatgroupList);
                    adapter.notifyDataSetChanged();
                    refreshGroupList();
                }
            }

            @Override
            public void onLoginFailed(Object result) {
                // A failure stops paging; groupList keeps the pages loaded so far, while
                // SaveContacts.groupList stays empty.
                Toast.makeText(ChatGroupActivity.this, result.toString(), Toast.LENGTH_SHORT).show();
            }
        }, page);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.grouplist_back:
                finish();
                break;
            case R.id.ll_create_chat_group:
                Intent createIntent = new Intent(ChatGroupActivity.this, AddChatGroupActivity.class);
                startActivity(createIntent);
                break;
            case R.id.ll_find_chat_group:
                Intent findGroupIntent = new Intent(ChatGroupActivity.this, FindGroupActivity.class);
                startActivity(findGroupIntent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        // Reloads from page 0 on every resume, so groups created or found in the screens opened
        // from here show on return. Both lists are cleared first so rows are not duplicated, and the
        // list is told of every change to groupList, so it never lays out stale rows.
        if (groupList != null) {
            page = 0;
            groupList.clear();
            adapter.notifyDataSetChanged();
            SaveContacts.groupList.clear();
            refreshGroupList();
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void setAdapter() {
        // The adapter gets the list view as well as groupList, the same list object
        // refreshGroupList adds to.
        adapter = new ChatGroupListAdapter(this, groupList, listview_chatgroup);
        listview_chatgroup.setAdapter(adapter);
    }
}
