/*
 * onCreateView reads chatType and userId from the arguments, sets the title and binds an inner
 * adapter to the messages list. refreshList rebuilds that list from the SDK conversation. It runs
 * when the view is built, on each resume, when a message arrives and when a send succeeds. Between
 * onResume and onPause the fragment listens for messages and keeps its activity on EaseUI's
 * foreground list, so EaseUI.hasForegroundActivies reports true while the chat is visible. Each
 * call to the optional helper is skipped while the helper is null.
 */
package com.hyphenate.easeui.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.nb.myapplication.R;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.SaveContacts;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.ChatGroup;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat screen of one user or group (arguments chatType and userId): the messages with the sender's
 * avatar and name, an input line that sends text, and in a group chat a "详情" button in the title bar
 * that asks the helper to open the group's details.
 */
public class EaseChatFragment extends Fragment {
    /**
     * Falls back to CHATTYPE_SINGLE when the argument is missing; any value other than
     * CHATTYPE_GROUP is treated as a one-to-one chat.
     */
    protected int chatType;
    /**
     * Taken from the arguments; groupName calls equals on it and refreshList looks up the
     * conversation by it, so it must be set.
     */
    protected String toChatUsername;
    /**
     * Looked up on the first refreshList and kept for later refreshes.
     */
    protected EMConversation conversation;
    private EaseChatFragmentHelper chatFragmentHelper;

    private ListView listView;
    private EditText inputView;
    private MessageAdapter adapter;
    /**
     * Backs the adapter; it is changed only in refreshList, which runs on the main thread, either
     * directly or through handler posts.
     */
    private final List<EMMessage> messages = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * One Runnable is reused for every post, both from the listener and from the send callback.
     */
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            refreshList();
        }
    };

    /** Messages reach the listener on the server's thread; the list is redrawn on the main thread. */
    private final EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> list) {
            // The list passed in is not used; refreshList rereads the whole conversation instead.
            handler.post(refresh);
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
        public void onMessageChanged(EMMessage message, Object change) {
        }
    };

    /**
     * May be set before or after the view exists, because every use checks it for null at the time
     * of the call.
     */
    public void setChatFragmentListener(EaseChatFragmentHelper chatFragmentHelper) {
        this.chatFragmentHelper = chatFragmentHelper;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ease_fragment_chat, container, false);
        // getArguments must return a bundle here, or the next line throws; a missing chatType
        // falls back to single chat.
        Bundle args = getArguments();
        chatType = args.getInt(EaseConstant.EXTRA_CHAT_TYPE, EaseConstant.CHATTYPE_SINGLE);
        toChatUsername = args.getString(EaseConstant.EXTRA_USER_ID);

        TextView titleView = (TextView) view.findViewById(R.id.chat_title);
        TextView detailsView = (TextView) view.findViewById(R.id.chat_details);
        if (chatType == EaseConstant.CHATTYPE_GROUP) {
            titleView.setText(groupName());
            detailsView.setVisibility(View.VISIBLE);
            detailsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (chatFragmentHelper != null) {
                        chatFragmentHelper.onEnterToChatDetails(toChatUsername);
                    }
                }
            });
        } else {
            EaseUser user = EaseUserUtils.getUserInfo(toChatUsername);
            // Shows the nickname only when the user is known and the nickname is non-empty;
            // otherwise it shows the raw chat id.
            titleView.setText(user != null && user.getNickname() != null && !"".equals(user.getNickname()) ? user.getNickname() : toChatUsername);
        }
        view.findViewById(R.id.chat_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        listView = (ListView) view.findViewById(R.id.message_list);
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        inputView = (EditText) view.findViewById(R.id.et_sendmessage);
        Button sendButton = (Button) view.findViewById(R.id.btn_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = inputView.getText().toString();
                // Whitespace-only input is neither sent nor cleared, but the text is sent
                // untrimmed: "  hi " goes out with its spaces.
                if (!"".equals(content.trim())) {
                    sendTextMessage(content);
                    inputView.setText("");
                }
            }
        });
        // The adapter exists by now, so this first refresh is not skipped by the guard in
        // refreshList.
        refreshList();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // pushActivity ignores an activity it already holds, so repeated resumes leave one entry;
        // onPause removes it again.
        EaseUI.getInstance().pushActivity(getActivity());
        // The listener is registered only while the fragment is resumed; messages that came in
        // while paused are picked up by the refreshList call below.
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
        refreshList();
    }

    @Override
    public void onPause() {
        super.onPause();
        EaseUI.getInstance().popActivity(getActivity());
        // Removing the listener here matches the add in onResume, so no listener is left
        // registered once the screen is paused.
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
    }

    /** The group's name from the app's group list, else its id. */
    private String groupName() {
        // The first group whose hxGroupid matches and whose name is non-empty wins; a match with
        // an empty name is passed over and the search goes on.
        for (ChatGroup group : SaveContacts.groupList) {
            if (toChatUsername.equals(group.getHxGroupid()) && group.getGroupName() != null && !"".equals(group.getGroupName())) {
                return group.getGroupName();
            }
        }
        return toChatUsername;
    }

    /** The text goes out after the helper has set its attributes; a failure is shown as a toast. */
    protected void sendTextMessage(String content) {
        // Only group chats change the type below; otherwise the message keeps the type that
        // createTxtSendMessage gave it.
        EMMessage message = EMMessage.createTxtSendMessage(content, toChatUsername);
        if (chatType == EaseConstant.CHATTYPE_GROUP) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        }
        // The attributes are set before sendMessage so that they go out with the message.
        if (chatFragmentHelper != null) {
            chatFragmentHelper.onSetMessageAttributes(message);
        }
        // The callback is attached before sendMessage, so it is in place when the status comes
        // back.
        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                // Both outcomes are posted to the main thread, where the views and the messages
                // list are touched.
                handler.post(refresh);
            }

            @Override
            public void onError(int code, String error) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may already be detached when the error comes back; then
                        // getActivity is null and no toast is shown.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "发送失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
        EMClient.getInstance().chatManager().sendMessage(message);
    }

    private void refreshList() {
        // Returns early before onCreateView has built the adapter and the list view.
        if (adapter == null) {
            return;
        }
        if (conversation == null) {
            // The final true creates an empty conversation when none exists, so a chat with no
            // history still has one.
            conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername,
                    chatType == EaseConstant.CHATTYPE_GROUP ? EMConversation.EMConversationType.GroupChat
                            : EMConversation.EMConversationType.Chat, true);
        }
        messages.clear();
        if (conversation != null) {
            messages.addAll(conversation.getAllMessages());
        }
        adapter.notifyDataSetChanged();
        // Scrolls to the newest message; for example, with 12 messages the selection is index 11.
        if (!messages.isEmpty()) {
            listView.setSelection(messages.size() - 1);
        }
    }

    /**
     * Reads the outer messages list directly; each position is an index into it.
     */
    private class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflates a row only when no recycled row is handed in.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ease_row_message, parent, false);
            }
            final EMMessage message = messages.get(position);
            ImageView avatarView = (ImageView) convertView.findViewById(R.id.iv_userhead);
            TextView nameView = (TextView) convertView.findViewById(R.id.tv_userid);
            TextView contentView = (TextView) convertView.findViewById(R.id.tv_chatcontent);

            // The sender as the app knows him, else as the message itself describes him.
            EaseUser user = EaseUserUtils.getUserInfo(message.getFrom());
            // The nickname wins if present; otherwise the userName attribute is used, and then the
            // sender id. For example, an unknown sender with no attribute shows his id.
            String name = user != null ? user.getNickname() : null;
            if (name == null || "".equals(name)) {
                name = message.getStringAttribute("userName", message.getFrom());
            }
            String avatar = user != null ? user.getAvatar() : null;
            if (avatar == null || "".equals(avatar)) {
                // The avatar is taken from the known user first, then from the userPic attribute;
                // an empty string is passed on when neither has one.
                avatar = message.getStringAttribute("userPic", "");
            }
            nameView.setText(name);
            EaseUserUtils.setAvatar(avatar, avatarView);
            if (message.getType() == EMMessage.Type.TXT) {
                contentView.setText(message.getBody().getMessage());
            }
            // Own messages on the right in green, the others' on the left in grey.
            boolean sent = message.direct() == EMMessage.Direct.SEND;
            convertView.setLayoutDirection(sent ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
            contentView.setBackgroundColor(sent ? 0xFFA5D6A7 : 0xFFEEEEEE);

            // The listeners are set again on every bind, so a recycled row acts on the message it
            // now shows.
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (chatFragmentHelper != null) {
                        chatFragmentHelper.onAvatarClick(message.getFrom());
                    }
                }
            });
            avatarView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (chatFragmentHelper != null) {
                        chatFragmentHelper.onAvatarLongClick(message.getFrom());
                    }
                    // Returning true consumes the long press, so no plain click follows it.
                    return true;
                }
            });
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (chatFragmentHelper != null) {
                        chatFragmentHelper.onMessageBubbleClick(message);
                    }
                }
            });
            contentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (chatFragmentHelper != null) {
                        chatFragmentHelper.onMessageBubbleLongClick(message);
                    }
                    return true;
                }
            });
            return convertView;
        }
    }

    /** What the hosting screen adds to the chat. */
    public interface EaseChatFragmentHelper {
        /** Sets the ext attributes of a message about to be sent. */
        void onSetMessageAttributes(EMMessage message);

        /** Opens the details of the group chat chatId. */
        void onEnterToChatDetails(String chatId);

        /**
         * Receives the sender's chat id, as taken from message.getFrom().
         */
        void onAvatarClick(String username);

        void onAvatarLongClick(String username);

        /** true when the click was handled. */
        boolean onMessageBubbleClick(EMMessage message);

        /**
         * Called on a long press of the bubble; the press is consumed whatever the helper does.
         */
        void onMessageBubbleLongClick(EMMessage message);

        /** true when the click was handled. */
        boolean onExtendMenuItemClick(int itemId, View view);

        EaseCustomChatRowProvider onSetCustomChatRowProvider();
    }
}
