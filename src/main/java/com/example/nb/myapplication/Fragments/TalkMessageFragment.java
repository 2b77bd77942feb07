/*
 * Shows the chat library's conversation list as a child fragment and opens NewChattingActivity
 * when a conversation is tapped. A group conversation opens only if SaveContacts has the group
 * cached, and that group becomes the current group. A one-to-one conversation opens only if
 * DemoHelper reports the other user as a friend. In either failing case a toast is shown, and
 * other conversation types are ignored.
 */
package com.example.nb.myapplication.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.example.nb.myapplication.Activity.NewChattingActivity;
import com.example.nb.myapplication.Constant.Constant;
import com.example.nb.myapplication.R;
import com.example.nb.myapplication.Util.DemoHelper;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.easeui.SaveContacts;
import com.hyphenate.easeui.domain.ChatGroup;
import com.hyphenate.easeui.ui.EaseConversationListFragment;

/**
 * 聊天相关的fragment
 */
public class TalkMessageFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.talkmessagefragment_layout, null);
        // The child list is attached while this fragment's view is being created.
        setFragment();
        return view;
    }

    public void setFragment(){
        EaseConversationListFragment conversationFragment;
        // Added as a child of this fragment, so its view follows this fragment's view. A list the
        // fragment manager kept or restored, as after a rotation, is reused rather than another
        // added.
        conversationFragment = (EaseConversationListFragment) getChildFragmentManager().findFragmentById(R.id.chat_container);
        if (conversationFragment == null) {
            conversationFragment = new EaseConversationListFragment();
            // commit() only schedules the add, so the listener set below is in place before the
            // list shows.
            getChildFragmentManager().beginTransaction().add(R.id.chat_container, conversationFragment).commit();
        }
        // The listener is set on both a newly added and a reused list, so taps work after the list
        // is restored.
        conversationFragment.setConversationListItemClickListener(new EaseConversationListFragment.EaseConversationListItemClickListener() {
            @Override
            public void onListItemClicked(EMConversation conversation) {
                // For a group this is the group id and for a one-to-one chat the other user's id;
                // either way it is passed as "userId".
                String toChatId = conversation.conversationId();
                if (conversation.getType() == EMConversation.EMConversationType.GroupChat) {
                    int chatType = Constant.CHATTYPE_GROUP;
                    // 判断是否为好友和群组
                    // 群组
                    ChatGroup currentChatGroup = SaveContacts.getInstance().getChatGroup(toChatId);
                    if (currentChatGroup != null) {
                        // The current group is set before the chat screen starts.
                        SaveContacts.currentGroup = currentChatGroup;
                        Bundle bundle = new Bundle();
                        Intent chatIntent = new Intent(getActivity(), NewChattingActivity.class);
                        bundle.putInt("chatType", chatType);
                        bundle.putString("userId", toChatId);
                        chatIntent.putExtras(bundle);
                        startActivity(chatIntent);
                    } else {
                        Toast.makeText(getActivity(), "群组不可用", Toast.LENGTH_SHORT).show();
                    }
                } else if (conversation.getType() == EMConversation.EMConversationType.Chat) {
                    // One-to-one chats open only with friends; the chat type passed is the single
                    // chat type.
                    boolean isfriend = DemoHelper.getInstance().isFriend(toChatId);
                    if (isfriend) {
                        int chatType = Constant.CHATTYPE_SINGLE;
                        Bundle bundle = new Bundle();
                        Intent chatIntent = new Intent(getActivity(), NewChattingActivity.class);
                        bundle.putInt("chatType", chatType);
                        bundle.putString("userId", toChatId);
                        chatIntent.putExtras(bundle);
                        startActivity(chatIntent);
                    } else {
                        Toast.makeText(getActivity(), "您们还不是好友,请先添加好友！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
}
