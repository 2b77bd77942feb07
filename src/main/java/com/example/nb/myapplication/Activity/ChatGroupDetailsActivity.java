/*
 * Shows one chat group, found through the "chatId" intent extra, and lets the user page through
 * its members, remove members, edit the name, description, class and icon, clear local history,
 * set two toggles, and leave or dissolve the group. onCreate runs setView first and stops there if
 * no group is found; otherwise it sets up the toggles, listeners, adapters and header, then starts
 * the class and member requests. Owner-only actions compare User.getId() with masterid, and most
 * of them also check gsid. After the first member page, chatGroupUsers ends with two placeholder
 * entries that the grid handlers treat by position. The fields title and content carry an edit
 * dialog's choice and text to the upload callback, and the receiver registered in setListener is
 * unregistered in onDestroy.
 */
package com.example.nb.myapplication.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.nb.myapplication.Adapter.ChatGroupUserAdapter;
import com.example.nb.myapplication.Adapter.GroupClassAdapter;
import com.example.nb.myapplication.Constant.Constant;
import com.example.nb.myapplication.Entity.ChatGroupUser;
import com.example.nb.myapplication.Entity.Groupclass;
import com.example.nb.myapplication.MyApplication;
import com.example.nb.myapplication.R;
import com.example.nb.myapplication.UserDefinedView.MyGridView;
import com.example.nb.myapplication.Util.JsonUtil;
import com.example.nb.myapplication.Util.PreferencesManager;
import com.example.nb.myapplication.model.ManageFriend;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.easeui.ImageLoaderUtil.ImageLoader;
import com.hyphenate.easeui.PictureFiled;
import com.hyphenate.easeui.SaveContacts;
import com.hyphenate.easeui.UploadAndDown;
import com.hyphenate.easeui.User;
import com.hyphenate.easeui.domain.ChatGroup;
import com.hyphenate.easeui.easeuiCallback.ObjectCallBack;
import com.hyphenate.easeui.easeuiCallback.UploadCallBack;
import com.hyphenate.easeui.utils.BitmapUtils;
import com.hyphenate.easeui.utils.MD5Util;
import com.hyphenate.easeui.widget.EaseAlertDialog;
import com.zcw.togglebutton.ToggleButton;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ChatGroupDetailsActivity extends BaseActivity implements View.OnClickListener {
    private ChatGroup chatGroup;
    private String chatId;
    private MyGridView gridView;
    LinearLayout ll_chatgroup_name;
    private EditText editText;
    TextView tv_detail;
    private TextView tv_modification_name;
    private Button btn_exit_group;
    private LinearLayout clear_all_history;
    private ChatGroupUserAdapter adapter;
    /**
     * Backing list shared with the member adapter. Once the first page arrives, its last two
     * entries are placeholders, not members, so position checks elsewhere depend on them staying
     * last.
     */
    private List<ChatGroupUser> chatGroupUsers;
    private MyReceiver receiver;
    private LinearLayout ll_group_class;
    private ImageView back;
    private TextView tv_groupclass;
    private List<Groupclass> class_list;
    private GroupClassAdapter class_adapter;
    private AlertDialog dialog;
    private TextView tv_mygroupId;
    private ImageView group_touxiang;
    private TextView load_move_user;
    /**
     * Index of the next member page to request. refreshMember sets it to 0, and it advances only
     * after a page comes back.
     */
    private int page;
    /**
     * Set from chatGroup.getId() in setInfo and compared with User.getId() to gate owner actions.
     * It stays 0 if setInfo throws before the assignment.
     */
    private int masterid;
    private ToggleButton togglebtn_refuse_message;
    private ToggleButton togglebtn_hint_on_map;
    /**
     * The group's class id, with null turned into "" so the trim() calls in the click handlers
     * cannot throw. upLoadGroupClass does not update it, so those checks keep the value read in
     * onCreate.
     */
    private String gsid;
    /**
     * The class last tapped in the class dialog. The dialog's dismiss listener uploads it whenever
     * it is non-null.
     */
    private Groupclass currentGoupClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_group_details);
        setView();
        // chatGroup is null when SaveContacts has no group for the chatId extra. The activity then
        // finishes without calling setListener, so receiver stays null and onDestroy skips
        // unregistering it.
        if (chatGroup == null) {
            Toast.makeText(this, "加载错误，请联系管理员", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // Publishes the open group through the static SaveContacts.currentGroup field, so code
            // outside this activity can read it while the screen is shown.
            SaveContacts.currentGroup = chatGroup;
            // setToggleButton dereferences the group's Huanxin id and map state. A failure there
            // only leaves the toggles in their default state, and the rest of the setup still
            // runs.
            try {
                //设置拒绝接收消息按钮
                setToggleButton();
            } catch (Exception e) {
                e.printStackTrace();
            }
            //设置监听
            setListener();
            //适配器
            setClassAdapter();
            // Both adapters must exist before the asynchronous loads start, because their
            // callbacks fill the shared lists and call notifyDataSetChanged on these adapters.
            setMemberAdater();
            //获取群的信息
            setInfo();
            // Assigned after setListener; this is enough because the handlers read gsid only when
            // the user taps, after onCreate has returned.
            gsid = chatGroup.getGsid();
            if (gsid == null) gsid = "";
            // For gsid "17" the class row is hidden, the map toggle is disabled and the id label
            // shows a fixed text. Later click handlers check the same value to refuse edits.
            if ("17".equals(gsid.trim())) {
                ll_group_class.setVisibility(View.INVISIBLE);
                togglebtn_hint_on_map.setEnabled(false);
                tv_mygroupId.setText("共享群");
            }
            //获取群类别
            getGroupClassInfo();
            //刷新群成员
            refreshMember();
        }
    }

    private void setInfo() {
        try {
            // From here on, masterid decides who counts as owner for every guarded action on this
            // screen.
            masterid = chatGroup.getId();
            //获取群名
            String groupname = "" + chatGroup.getGroupName();
            if ("".equals(groupname.trim())) {
                tv_modification_name.setHint("添加群组昵称");
            } else {
                tv_modification_name.setText(groupname);
            }
            //显示群介绍
            tv_detail.setText("" + chatGroup.getDese());
            tv_mygroupId.setText("" + chatGroup.getMygroupId());
            String filename = chatGroup.getGroupIcon();
            // Shows the loading drawable while the icon named by filename is fetched, and the
            // group avatar drawable when it cannot be loaded.
            ImageLoader.getInstance().loadImage(R.drawable.loading
                    , R.drawable.group_avator
                    , filename
                    , group_touxiang
                    , true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getGroupClassInfo() {
        ManageFriend.getInstance().getGroupClassList(new ObjectCallBack() {
            @Override
            public void onLoginSucceed(Object o) {
                // The callback result is turned into text with String.valueOf before it is parsed,
                // so a null result becomes "null".
                String jsontext = String.valueOf(o);
                try {
                    List<Groupclass> list = JsonUtil.getInstance().getGroupList(jsontext);

                    if (list != null) {
                        // class_list is the same list object the class adapter holds, so appending
                        // here is what fills the class dialog. This happens before the label
                        // lookup, so the list is filled even if that lookup throws.
                        class_list.addAll(list);
                        //显示群类别
                        int gsid = Integer.parseInt(chatGroup.getGsid());
                        // The label lookup treats class ids as 1-based positions in the returned
                        // list; for example, gsid "3" reads list.get(2). A gsid of "" or a
                        // non-number throws NumberFormatException, and an id past the list end
                        // throws IndexOutOfBounds. Both are caught, and the label stays empty.
                        int index = gsid - 1;
                        String sortName = list.get(index).getSortName();
                        tv_groupclass.setText(sortName);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoginFailed(Object o) {
                Toast.makeText(ChatGroupDetailsActivity.this, o.toString(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setClassAdapter() {
        // The adapter receives class_list while it is still empty; getGroupClassInfo fills it
        // later. setGisd tells the adapter which class counts as current.
        class_adapter = new GroupClassAdapter(class_list, this);
        class_adapter.setGisd(chatGroup.getGsid());
    }

    private void setMemberAdater() {
        adapter = new ChatGroupUserAdapter(this, chatGroupUsers);
        gridView.setAdapter(adapter);
    }

    private void refreshMember() {
        // Starts member loading from scratch. Both the local list and the app-wide copy in
        // MyApplication are emptied, so a reload after a removal or an addition does not leave
        // duplicates.
        page = 0;
        chatGroupUsers.clear();
        MyApplication.chatGroupUsers.clear();
        // Pages are counted again from 0, so more of them can be loaded again.
        load_move_user.setText("加载更多成员");
        load_move_user.setEnabled(true);
        // Restores the enabled colour of the load-more text; loadMoreMember greys it out when the
        // pages run out.
        load_move_user.setTextColor(Color.parseColor("#228B22"));
        loadChatGroupMember();
    }

    /**
     * Requests the first member page for the current page index and, on success, appends the two
     * placeholder entries. refreshMember is its only caller, and refreshMember resets page to 0
     * just before the call.
     */
    private void loadChatGroupMember() {
        ManageFriend.getInstance().loadChatgroupList(page, new ObjectCallBack() {
            @Override
            public void onLoginSucceed(Object o) {
                try {
                    // page advances before parsing. A parse error or a null list therefore still
                    // leaves page at 1, and the grid is not refreshed.
                    page++;
                    List<ChatGroupUser> list = JsonUtil.getInstance().getGroupMember(chatGroup.getId(), String.valueOf(o));
                    chatGroupUsers.addAll(list);
                    // Copies the whole local list into the app-wide list. After refreshMember both
                    // lists are empty at this point, so the copy equals this page, and the
                    // placeholders added below are not included.
                    MyApplication.chatGroupUsers.addAll(chatGroupUsers);
                    // page is 1 only right after the first page of a refresh, so the two
                    // placeholders are added once per refresh. Example: with 5 members the list
                    // size becomes 7, and positions 5 and 6 hold the load-more and delete-hint
                    // entries.
                    if (page == 1) {
                        ChatGroupUser user = new ChatGroupUser();
                        user.setNickname("加载更多");
                        user.setIcon("");
                        chatGroupUsers.add(user);

                        ChatGroupUser user2 = new ChatGroupUser();
                        user2.setNickname("删除成员");
                        user2.setIcon("");
                        chatGroupUsers.add(user2);
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoginFailed(Object o) {
                Toast.makeText(ChatGroupDetailsActivity.this, o.toString(), Toast.LENGTH_SHORT).show();
            }
        }, chatGroup);
    }

    /**
     * Fetches the next page and inserts it in front of the two placeholders, so they stay last.
     * page advances only when the page is non-empty. An empty or null page greys out the load-more
     * text and disables it until refreshMember turns it back on.
     */
    private void loadMoreMember() {
        ManageFriend.getInstance().loadChatgroupList(page, new ObjectCallBack() {
            @Override
            public void onLoginSucceed(Object o) {
                try {
                    List<ChatGroupUser> list = JsonUtil.getInstance().getGroupMember(chatGroup.getId(), String.valueOf(o));
                    if (list != null && list.size() > 0) {
                        page++;
                        // Inserts at size - 2. Example: with 5 members plus 2 placeholders (size
                        // 7), 3 new members go in at index 5, and the placeholders move to 8 and
                        // 9. If no placeholders exist yet, the index is negative or too low, and
                        // the exception is caught.
                        chatGroupUsers.addAll(chatGroupUsers.size() - 2, list);
                        // Unlike the first page, only the new page is added to the app-wide copy.
                        MyApplication.chatGroupUsers.addAll(list);
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(ChatGroupDetailsActivity.this, "没有更多成员了", Toast.LENGTH_SHORT).show();
                        load_move_user.setText("加载完成");
                        load_move_user.setEnabled(false);
                        load_move_user.setTextColor(Color.parseColor("#55228b22"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoginFailed(Object o) {
                Toast.makeText(ChatGroupDetailsActivity.this, o.toString(), Toast.LENGTH_SHORT).show();
            }
        }, chatGroup);
    }

    private void setView() {
        // The group is found only through this extra; a missing or unknown id leaves chatGroup
        // null, and onCreate then closes the screen.
        chatId = getIntent().getStringExtra("chatId");
        chatGroup = SaveContacts.getInstance().getChatGroup(chatId);

        gridView = ((MyGridView) findViewById(R.id.gridview));
        ll_chatgroup_name = ((LinearLayout) findViewById(R.id.ll_chatgroup_name));
        tv_detail = ((TextView) findViewById(R.id.tv_detail));
        tv_modification_name = ((TextView) findViewById(R.id.tv_modification_name));
        btn_exit_group = ((Button) findViewById(R.id.btn_exit_group));
        clear_all_history = ((LinearLayout) findViewById(R.id.clear_all_history));
        ll_group_class = (LinearLayout) findViewById(R.id.ll_group_class);

        back = (ImageView) findViewById(R.id.back);
        tv_groupclass = (TextView) findViewById(R.id.tv_groupclass);
        tv_mygroupId = (TextView) findViewById(R.id.tv_mygroupId);

        // The lists are created here, before the adapters are built, because both adapters keep
        // these same objects.
        class_list = new ArrayList<>();
        group_touxiang = (ImageView) findViewById(R.id.group_touxiang);
        load_move_user = (TextView) findViewById(R.id.load_move_user);
        togglebtn_refuse_message = (ToggleButton) findViewById(R.id.togglebtn_refuse_message);
        togglebtn_hint_on_map = (ToggleButton) findViewById(R.id.togglebtn_hint_on_map);
        chatGroupUsers = new ArrayList<>();
    }

    private void setListener() {
        ll_chatgroup_name.setOnClickListener(this);
        btn_exit_group.setOnClickListener(this);
        tv_detail.setOnClickListener(this);
        clear_all_history.setOnClickListener(this);
        ll_group_class.setOnClickListener(this);
        back.setOnClickListener(this);
        group_touxiang.setOnClickListener(this);
        load_move_user.setOnClickListener(this);

        // The receiver is registered only on the path where the group was found; onDestroy relies
        // on the null check to match that.
        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.ADD_CHATGROUP_FRIEND_SUCCEED);
        registerReceiver(receiver, filter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are mapped from the end of the list: size - 2 opens
                // AddChatGroupActivity, and size - 1 only shows a hint, because removal happens on
                // long press. Any other position is a real member.
                int size = chatGroupUsers.size();
                if (size == position + 2) {
                    Intent addgroupfriend = new Intent(ChatGroupDetailsActivity.this, AddChatGroupActivity.class);
                    addgroupfriend.setType("addgroupfriend");
                    startActivity(addgroupfriend);
                } else if (size == position + 1) {
                    Toast.makeText(ChatGroupDetailsActivity.this, "长按删除成员", Toast.LENGTH_SHORT).show();
                } else {
                    // Opens the member's profile, passing the member's username under the extra
                    // key "findId".
                    ChatGroupUser chatGroupUser = chatGroupUsers.get(position);
                    String friendId = chatGroupUser.getUsername();
                    Intent intent = new Intent(ChatGroupDetailsActivity.this, FriendInfoActivity.class);
                    intent.putExtra("findId", friendId);
                    startActivity(intent);
                }
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                //只有群主才能删除成员
                if ("17".equals(gsid.trim())) {
                    Toast.makeText(ChatGroupDetailsActivity.this, "共享群组不可删除成员", Toast.LENGTH_SHORT).show();
                } else {
                    if (User.getId() != masterid) {
                        Toast.makeText(ChatGroupDetailsActivity.this, "只有群主才能删除群成员", Toast.LENGTH_SHORT).show();
                    } else {
                        // Excludes the two placeholder positions at the end of the list, so the
                        // get below only ever reads a real member.
                        if (chatGroupUsers.size() != position + 1 && chatGroupUsers.size() != position + 2) {
                            final ChatGroupUser chatGroupUser = chatGroupUsers.get(position);
                            // The owner's own entry is skipped without any message.
                            if (User.getId() != chatGroupUser.getId()) {
                                String name = chatGroupUser.getNickname();
                                // Falls back to the username when the nickname is null or empty,
                                // so the dialog title always names someone.
                                if (name == null || "".equals(name)) name = chatGroupUser.getUsername();
                                AlertDialog.Builder builder = new AlertDialog.Builder(ChatGroupDetailsActivity.this);
                                builder.setTitle(Html.fromHtml("将<font color='#FF0000'>" + name + "</font>移除群组"));
                                builder.setNegativeButton("否", null);
                                builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The removal request is started from a new background
                                        // thread. The failure message is posted back to the UI
                                        // thread, and a success reloads the member list from page
                                        // 0.
                                        new Thread() {
                                            @Override
                                            public void run() {
                                                // Sends the group's own id and the member's id, both
                                                // as strings.
                                                ManageFriend.getInstance().deleteGroupmember(String.valueOf(chatGroup.getMygroupId())
                                                        , String.valueOf(chatGroupUser.getId())
                                                        , new ObjectCallBack() {
                                                            @Override
                                                            public void onLoginSucceed(Object o) {
                                                                Toast.makeText(ChatGroupDetailsActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                                                                refreshMember();
                                                            }

                                                            @Override
                                                            public void onLoginFailed(final Object o) {
                                                                runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        Toast.makeText(ChatGroupDetailsActivity.this
                                                                                , o.toString()
                                                                                , Toast.LENGTH_SHORT).show();
                                                                    }
                                                                });
                                                            }
                                                        });
                                            }
                                        }.start();
                                    }
                                });
                                builder.create().show();
                            }
                        }
                    }
                }
                // Returning true consumes the long press in every branch, so the grid does not
                // also report it as a normal click.
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.ll_group_class:
                // Changing the class is gated only by ownership, not by the gsid check used for
                // the other edits.
                if (User.getId() == masterid) {
                    showDialog();
                } else {
                    Toast.makeText(ChatGroupDetailsActivity.this, "只有群主才能修改群信息", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.group_touxiang:
                if ("17".equals(gsid.trim())) {
                    Toast.makeText(ChatGroupDetailsActivity.this, "共享群组不能修改群头像", Toast.LENGTH_SHORT).show();
                } else {
                    if (User.getId() != masterid) {
                        Toast.makeText(ChatGroupDetailsActivity.this, "只有群主才能修改群信息", Toast.LENGTH_SHORT).show();
                    } else {
                        //更换群头像
                        albumPic();
                    }
                }
                break;
            case R.id.ll_chatgroup_name:
                if ("17".equals(gsid.trim())) {
                    Toast.makeText(ChatGroupDetailsActivity.this, "共享群组不能修改群昵称", Toast.LENGTH_SHORT).show();
                } else {
                    if (User.getId() != masterid) {
                        Toast.makeText(ChatGroupDetailsActivity.this, "只有群主才能修改群信息", Toast.LENGTH_SHORT).show();
                    } else {
                        modificationChatGroupName("修改群昵称");
                    }
                }
                break;
            case R.id.tv_detail:
                if ("17".equals(gsid.trim())) {
                    Toast.makeText(ChatGroupDetailsActivity.this, "共享群组不能修改群详细", Toast.LENGTH_SHORT).show();
                } else {
                    if (User.getId() != masterid) {
                        Toast.makeText(ChatGroupDetailsActivity.this, "只有群主才能修改群信息", Toast.LENGTH_SHORT).show();
                    } else {
                        modificationChatGroupName("修改群介绍");
                    }
                }
                break;
            case R.id.clear_all_history:
                // Clearing history only touches the local conversation, yet it is still limited to
                // the owner and asks for confirmation first.
                if (User.getId() != masterid) {
                    Toast.makeText(ChatGroupDetailsActivity.this, "只有群主才能修改群信息", Toast.LENGTH_SHORT).show();
                } else {
                    String st = getResources().getString(R.string.sure_to_empty_this);
                    new EaseAlertDialog(this, null, st, null, new EaseAlertDialog.AlertDialogUser() {

                        @Override
                        public void onResult(boolean confirmed, Bundle bundle) {
                            if (confirmed) {
                                clearGroupHistory();
                            }
                        }
                    }, true).show();
                }
                break;

            case R.id.load_move_user://加载更多
                // Loading more members has no owner or gsid check; any viewer may page through
                // members.
                loadMoreMember();
                break;
            case R.id.btn_exit_group:
                //群主解散群
                if (User.getId() == masterid) {
                    exitGroup();
                } else {//退出群
                    userexitGroup();
                }
                break;
        }
    }

    private void showDialog() {
        // A new dialog is built on every open, but it shares class_list and class_adapter with the
        // rest of the activity. A tap only marks a class; the upload happens when the dialog is
        // dismissed.
        dialog = new AlertDialog.Builder(this).create();
        View view = LayoutInflater.from(this).inflate(R.layout.group_class_layout, null);
        GridView gridView = (GridView) view.findViewById(R.id.gv_class);
        gridView.setAdapter(class_adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    if (class_list != null && class_adapter != null) {
                        currentGoupClass = class_list.get(position);
                        // Moves the adapter's highlight to the tapped class straight away, before
                        // anything is saved, so the user can see the choice.
                        class_adapter.setGisd(currentGoupClass.getGsid());
                        class_adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        dialog.setView(view);
        dialog.show();

        // The listener is attached after show(), which still works because dismissal can only
        // happen later. The request repeats the current name and description shown on screen, so
        // the server receives the full record with only gsid changed.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (currentGoupClass != null) {
                    try {
                        JSONObject obj = new JSONObject();
                        // When the name view shows only its hint, getText returns "" and an empty
                        // name is sent.
                        obj.put("name", tv_modification_name.getText().toString());
                        obj.put("desc", tv_detail.getText().toString());
                        obj.put("groupId", "" + chatGroup.getMygroupId());
                        obj.put("gsid", currentGoupClass.getGsid());
                        upLoadGroupClass(obj.toString(), currentGoupClass.getSortName(), currentGoupClass.getGsid());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 清空会话消息
     */
    public void clearGroupHistory() {
        // Looks up the local group conversation by the group's Huanxin id; the confirmation toast
        // is shown whether or not a conversation exists.
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(chatGroup.getHxGroupid(), EMConversation.EMConversationType.GroupChat);
        if (conversation != null) {
            conversation.clearAllMessages();
        }
        Toast.makeText(this, "已清空聊天记录", Toast.LENGTH_SHORT).show();
    }

    /**
     * Leaves the group as an ordinary member. On success it broadcasts MODIFICATION_CHATGROUP_INFO
     * so other screens reload, then closes this one.
     */
    private void userexitGroup() {
        ManageFriend.getInstance().userexitGroup(chatGroup, new ObjectCallBack() {
            @Override
            public void onLoginSucceed(Object o) {
                //发送广播
                sendBroadcast(new Intent(Constant.MODIFICATION_CHATGROUP_INFO));
                finish();
            }

            @Override
            public void onLoginFailed(Object o) {
                Toast.makeText(ChatGroupDetailsActivity.this, o.toString(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Dissolves the group, the owner's branch of the exit button, with the same
     * broadcast-and-finish steps on success.
     */
    private void exitGroup() {
        ManageFriend.getInstance().exitGroup(chatGroup, new ObjectCallBack() {
            @Override
            public void onLoginSucceed(Object o) {
                //发送广播
                sendBroadcast(new Intent(Constant.MODIFICATION_CHATGROUP_INFO));
                finish();
            }

            @Override
            public void onLoginFailed(Object o) {
                Toast.makeText(ChatGroupDetailsActivity.this, o.toString(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Holds which edit dialog was opened last. upLoadInfo's callback reads it when the reply
     * arrives, not when the request is sent.
     */
    private String title = "";

    private void modificationChatGroupName(String title) {
        // The parameter hides the field, so the value is stored first; the positive-button
        // listener below reads the parameter, and the upload callback reads the field.
        this.title = title;
        View view = LayoutInflater.from(this).inflate(R.layout.alertdialog_layout1, null);
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        TextView textView = new TextView(this);
        textView.setText(title);
        textView.setTextSize(18f);
        textView.setPadding(35, 15, 5, 5);
        textView.setTextColor(Color.parseColor("#008B8B"));
        builder.setCustomTitle(textView);
        final EditText editText = (EditText) view.findViewById(R.id.dialog_edit);

        // The name is limited to 12 characters; every other title, here the description, is
        // limited to 60.
        if ("修改群昵称".equals(title)) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        } else {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(60)});
        }

        builder.setView(view);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Stored in a field rather than a local variable so that upLoadInfo's callback can
                // write the same text into the view and into chatGroup.
                content = editText.getText().toString();
                // Blank input is refused before any request is built, so the server never receives
                // an empty name or description from this dialog.
                if ("".equals(content.trim())) {
                    Toast.makeText(ChatGroupDetailsActivity.this, "内容为空", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        JSONObject obj = new JSONObject();
                        //修改群昵称
                        if ("修改群昵称".equals(title)) {
                            obj.put("name", content);
                            obj.put("desc", tv_detail.getText().toString());
                            obj.put("groupId", "" + chatGroup.getMygroupId());
                        } else {
                            obj.put("name", tv_modification_name.getText().toString());
                            obj.put("desc", content);
                            obj.put("groupId", "" + chatGroup.getMygroupId());
                        }
                        upLoadInfo(obj.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }

    /**
     * Last text confirmed in an edit dialog. A second edit confirmed before the first reply
     * arrives overwrites it.
     */
    public String content;

    /**
     * Posts the JSON to the group-update endpoint. On success, title decides whether the name or
     * the description is updated on screen and in chatGroup.
     */
    private void upLoadInfo(String objcontent) {
        try {
            // The same endpoint constant also serves the class change and the icon change. A
            // malformed URL throws here and is caught, so nothing is sent and no message is shown.
            URL url = new URL(Constant.MODIFICATION_CHAT_GROUP_NAME);
            UploadAndDown.getInstance().uploadJson(new UploadCallBack() {
                @Override
                public void onLoginSucceed(String string) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if ("修改群昵称".equals(title)) {
                                tv_modification_name.setText(content);
                                chatGroup.setGroupName(content);
                                // Only a rename sends REFRESH_GROUP_TITLE, with the new name in
                                // the "groupname" extra; both branches then send the general
                                // change broadcast.
                                sendBroadcast(new Intent("REFRESH_GROUP_TITLE").putExtra("groupname", content));
                            } else {
                                tv_detail.setText(content);
                                chatGroup.setDese(content);
                            }
                            //发送广播
                            sendBroadcast(new Intent(Constant.MODIFICATION_CHATGROUP_INFO));
                        }
                    });
                }

                @Override
                public void onLoginFailed(final String message) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ChatGroupDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }, objcontent, url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the class change. On success it updates the label, chatGroup's gsid and the adapter
     * highlight together; on failure the highlight stays on the class picked in the dialog.
     */
    private void upLoadGroupClass(String content, final String SortName, final String gisd) {
        try {
            URL url = new URL(Constant.MODIFICATION_CHAT_GROUP_NAME);
            UploadAndDown.getInstance().uploadJson(new UploadCallBack() {
                @Override
                public void onLoginSucceed(String string) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tv_groupclass.setText(SortName);
                            chatGroup.setGsid(gisd);
                            class_adapter.setGisd(gisd);
                            class_adapter.notifyDataSetChanged();
                        }
                    });
                }

                @Override
                public void onLoginFailed(final String message) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ChatGroupDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }, content, url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置拒绝接收消息按钮
     */
    private void setToggleButton() {
        // Looks up an entry for this group under the current user's id. The refuse toggle starts
        // on only if the stored value equals the group's Huanxin id; a null group id throws at
        // equals, and onCreate catches it.
        String saveId = PreferencesManager.getInstance().getInfo(String.valueOf(User.getId()), chatGroup.getHxGroupid());
        if (chatGroup.getHxGroupid().equals(saveId)) {
            togglebtn_refuse_message.setToggleOn();
        } else {
            togglebtn_refuse_message.setToggleOff();
        }
        ///隐藏群地址位置按钮状态设置
        String mapState = chatGroup.getMapState();
        //表示不隐藏位置
        if ("0".equals(mapState)) {
            togglebtn_hint_on_map.setToggleOn();//打开时为蓝色背景
        } else {
            togglebtn_hint_on_map.setToggleOff();//关闭状态时不显示蓝色背景
        }
        //拒绝群消息事件
        togglebtn_refuse_message.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                if (on) {
                    Toast.makeText(ChatGroupDetailsActivity.this, "已打开", Toast.LENGTH_SHORT).show();
                    // Turning refusal on stores the group's Huanxin id under the same id as key,
                    // which is the value checked when the screen opens.
                    PreferencesManager.getInstance().saveInfo(String.valueOf(User.getId()), chatGroup.getHxGroupid(), chatGroup.getHxGroupid());
                } else {
                    Toast.makeText(ChatGroupDetailsActivity.this, "已关闭", Toast.LENGTH_SHORT).show();
                    //删除sp中的数据
                    SharedPreferences sharedPreferences = getSharedPreferences("" + User.getId(), MODE_PRIVATE);
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    // Only this group's entry goes; the file named by the user id keeps the others.
                    edit.remove(chatGroup.getHxGroupid());
                    // commit writes the change synchronously, so the removal is on disk before the
                    // handler returns.
                    edit.commit();
                }
            }
        });
        //是否隐藏位置
        togglebtn_hint_on_map.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                // Both branches make the same setLocationOnMap call with the group; the on flag is
                // not passed, and only the success toast differs.
                if (on) {//0显示1隐藏
                    ManageFriend.getInstance().setLocationOnMap(chatGroup, new ObjectCallBack() {
                        @Override
                        public void onLoginSucceed(Object o) {
                            Toast.makeText(ChatGroupDetailsActivity.this, "已打开", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onLoginFailed(Object o) {
                            Toast.makeText(ChatGroupDetailsActivity.this, o.toString(), Toast.LENGTH_SHORT).show();
                        }
                    });

                } else {
                    ManageFriend.getInstance().setLocationOnMap(chatGroup, new ObjectCallBack() {
                        @Override
                        public void onLoginSucceed(Object o) {
                            Toast.makeText(ChatGroupDetailsActivity.this, "已关闭", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onLoginFailed(Object o) {
                            Toast.makeText(ChatGroupDetailsActivity.this, o.toString(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

    }

    private Uri uri;

    /**
     * Opens the gallery picker with crop extras and asks for the result to be written to image.jpg
     * in the app's external files folder. The uri field keeps that target for onActivityResult;
     * request code 1 ties the two together.
     */
    private void albumPic() {
        //创建一个文件封装一个没有内容的image
        File file = new File(getExternalFilesDir(null), "/image.jpg");
        //创建uri
        uri = Uri.fromFile(file);
        //创建Intent
        Intent albumIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        albumIntent.setType("image/*");//图片的格式
        //裁剪图片
        albumIntent.putExtra("crop", "true");
        // Asks for a 99 by 100 crop ratio scaled to 300 by 300 pixels.
        albumIntent.putExtra("aspectX", 99);
        albumIntent.putExtra("aspectY", 100);
        albumIntent.putExtra("outputX", 300);
        albumIntent.putExtra("outputY", 300);
        albumIntent.putExtra("scale", true);
        // With return-data false, no bitmap comes back in the result intent; the image is read
        // from the output uri set below.
        albumIntent.putExtra("return-data", false);//是否返回压缩图（intent带有缩略图信息）
        //当return-data=flase，使用output对应的uri获取图片
        albumIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        albumIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        albumIntent.putExtra("noFaceDetection", true);
        startActivityForResult(albumIntent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Besides request code 1 and RESULT_OK, the result intent must not be null. A null uri,
        // for example after the activity was recreated, also stops processing.
        if (requestCode == 1 && resultCode == RESULT_OK && null != data) {
            if (uri == null) return;
            //将文件转化为输入流
            try {
                InputStream is = getContentResolver().openInputStream(uri);
                // decodeStream returns null for content that cannot be decoded, and nothing is
                // uploaded in that case.
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                if (bitmap != null) {
                    // The icon name is derived only from a fixed prefix and the group's Huanxin
                    // id, then MD5-hashed with the picture format suffix. The same group therefore
                    // always gets the same file name, and a new icon replaces the old one under
                    // that name.
                    String fileName = PictureFiled.chatGroupAvator + chatGroup.getHxGroupid();
                    String MD5fileName = MD5Util.getMD5(fileName) + PictureFiled.PicFormat;
                    //上传头像
                    uploadPic(MD5fileName, bitmap);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Uploads in two steps: first the bitmap under the hashed name, then a JSON update that points
     * the group's groupIcon at that name. The screen, the local cache and the broadcast are
     * updated only after both steps succeed.
     */
    private void uploadPic(final String MD5filename, final Bitmap bitmap) {
        BitmapUtils.getInstance().uploadPic(bitmap, MD5filename, new ObjectCallBack() {
            @Override
            public void onLoginSucceed(Object o) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("groupIcon", MD5filename);
                    object.put("groupId", String.valueOf(chatGroup.getMygroupId()));
                    URL url = new URL(Constant.MODIFICATION_CHAT_GROUP_NAME);
                    UploadAndDown.getInstance().uploadJson(new UploadCallBack() {
                        @Override
                        public void onLoginSucceed(String string) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    group_touxiang.setImageBitmap(bitmap);
                                    //保存头像
                                    try {
                                        // Saves the bitmap at quality 100 into the app cache
                                        // folder under the icon name.
                                        File file = new File(SaveContacts.app.getCacheDir(), MD5filename);
                                        BitmapUtils.save(bitmap, file, 100);
                                        //清空内存中的缓存
                                        ImageLoader.getInstance().cleanCache(ChatGroupDetailsActivity.this, MD5filename);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    sendBroadcast(new Intent(Constant.MODIFICATION_CHATGROUP_INFO));
                                    Log.i("tag", "------群头像上传成功------");
                                }
                            });
                        }

                        @Override
                        public void onLoginFailed(String message) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A failure here means the image upload succeeded but the
                                    // group record was not updated; the new icon is not shown and
                                    // the old one stays.
                                    Toast.makeText(ChatGroupDetailsActivity.this, "服务器保存失败！", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }, object.toString(), url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoginFailed(Object o) {
                Toast.makeText(ChatGroupDetailsActivity.this, o.toString(), Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    protected void onDestroy() {
        //加载失败时未注册广播接收者
        if (receiver != null) {
            // Unregisters only when setListener ran, matching the onCreate path where the group
            // was missing and no receiver was registered.
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    /**
     * Listens only for ADD_CHATGROUP_FRIEND_SUCCEED. On that broadcast it reloads members from
     * page 0 and deletes a file in the external storage root named by the group's Huanxin id, if
     * such a file exists.
     */
    class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Constant.ADD_CHATGROUP_FRIEND_SUCCEED.equals(action)) {
                try {
                    refreshMember();
                    // A null Huanxin id makes the File constructor throw; the catch below swallows
                    // this, and the member reload above has already started.
                    File file = new File(Environment.getExternalStorageDirectory(), chatGroup.getHxGroupid());
                    if (file.exists()) file.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
