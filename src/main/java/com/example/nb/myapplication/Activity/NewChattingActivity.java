/*
 * Hosts a chat screen by putting the library's chat fragment into the layout container and passing
 * the launching intent's extras to it as arguments. A helper is then attached to the fragment to
 * hook into its events. Before each message is sent, the helper adds attributes: a group icon and
 * name, or empty values, plus the sender's display name and picture. Recipients longer than 8
 * characters are treated as groups. Avatar taps open either the user's own profile or a member
 * profile, group-detail requests open the group details screen, and the other callbacks keep the
 * fragment's default behaviour.
 */
package com.example.nb.myapplication.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.example.nb.myapplication.R;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.SaveContacts;
import com.hyphenate.easeui.User;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;

public class NewChattingActivity extends BaseActivity {
    private EaseChatFragment chatFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_chatting);
        // 聊天Fragment的执行; a re-created activity keeps the fragment the manager restored
        chatFragment = (EaseChatFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        if (chatFragment == null) {
            chatFragment = new EaseChatFragment();
            // 在Activity中添加fragment
            Bundle bundle = getIntent().getExtras(); // 从Activity中得到Bundle

            // The fragment gets the intent extras unchanged, so it reads whatever keys the caller
            // put into the launching intent.
            chatFragment.setArguments(bundle); // 设置参数传给Fragment
            getSupportFragmentManager().beginTransaction().add(R.id.container, chatFragment).commit();
        }


        // The helper is set outside the null check so a fragment restored by the manager gets it
        // too, not only a newly created one.
        chatFragment.setChatFragmentListener(new EaseChatFragment.EaseChatFragmentHelper() {
            @Override
            public void onSetMessageAttributes(EMMessage message) {
                // 设置消息扩展属性
                String to = message.getTo();
                // A message with no recipient gets no extension attributes at all, not even the
                // sender's name or picture.
                if (to != null) {
                    if (to.length() > 8) {
                        //用户名长度超过8位，则认定为群聊
                        String groupIcon = SaveContacts.currentGroup.getGroupIcon();
                        message.setAttribute("groupIcon", groupIcon);

                        String groupName = SaveContacts.currentGroup.getGroupName();
                        // A null or empty group name falls back to the recipient id, so receivers
                        // always get some group label.
                        if ("".equals(groupName) || groupName == null) {
                            groupName = to;
                        }
                        message.setAttribute("groupName", groupName);
                    } else {
                        //为单聊
                        message.setAttribute("groupIcon", "");
                        message.setAttribute("groupName", "");
                    }

                    // The sender is shown by nickname, or by user name when the nickname is null
                    // or empty.
                    String nickname = User.getNickname();
                    if ("".equals(nickname) || nickname == null) {
                        nickname = User.getUserName();
                    }
                    message.setAttribute("userName", nickname);
                    message.setAttribute("userPic", User.getIcon());
                }
            }

            // Returning false leaves the bubble click to the fragment's own handling.
            @Override
            public boolean onMessageBubbleClick(EMMessage message) {
                // 消息框点击事件，这里不做覆盖，如需覆盖，return true
                return false;
            }

            @Override
            public void onMessageBubbleLongClick(EMMessage message) {
                // 消息框长按
            }

            @Override
            public boolean onExtendMenuItemClick(int itemId, View view) {
                // 扩展输入栏item点击事件,如果要覆盖EaseChatFragment提供的点击事件，return true
                return false;
            }

            // Returning null keeps the fragment's built-in message rows.
            @Override
            public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
                // 设置自定义chatrow提供者
                return null;
            }

            @Override
            public void onEnterToChatDetails(String chatId) {
                // 进入群聊详情
                Intent ChatDetails = new Intent(NewChattingActivity.this, ChatGroupDetailsActivity.class);
                ChatDetails.putExtra("chatId", chatId);
                startActivity(ChatDetails);
            }

            // The avatar's user name is compared with the current user's numeric id as text; for
            // example, id 42 matches "42" and opens the own profile, while any other name is
            // passed on as "findId".
            @Override
            public void onAvatarClick(String username) {
                //头像点击事件，跳转到指定账号的用户好友信息Activity
                if (username.equals(String.valueOf(User.getId()))) {
                    //头像为自己时 进入自己信息页面
                    startActivity(new Intent(NewChattingActivity.this, UserInfoActivity.class));
                } else {
                    //头像为群聊成员时 进入成员信息界面
                    startActivity(new Intent(NewChattingActivity.this, FriendInfoActivity.class)
                            .putExtra("findId", username));
                }
            }

            @Override
            public void onAvatarLongClick(String username) {
                //头像长按事件
            }
        });
    }


}
