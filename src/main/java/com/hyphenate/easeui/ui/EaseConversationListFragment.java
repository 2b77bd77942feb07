/*
 * Shows the signed-in user's chat conversations in a ListView. refresh() rebuilds conversationList
 * from the chat SDK, and the inner ConversationAdapter draws each row from that same list.
 * onCreateView wires up the adapter, passes taps to the optional click listener and registers a
 * broadcast receiver that calls refresh(); onDestroyView unregisters that receiver, so the two
 * calls must stay paired. Row names and avatars come from EaseUserUtils for one-to-one chats and
 * from groupInfo for every other type.
 */
package com.hyphenate.easeui.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.nb.myapplication.R;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.SaveContacts;
import com.hyphenate.easeui.db.UserInfo_DB;
import com.hyphenate.easeui.domain.ChatGroup;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseUserUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The logged-in user's conversations, newest first: avatar, name and last message. A tapped one goes to
 * the item-click listener. The list is read again when the screen resumes and on DemoHelper's
 * ONMESSAGERECEIVED broadcast.
 */
public class EaseConversationListFragment extends Fragment {
    /**
     * Optional; while it is null, taps on rows do nothing.
     */
    private EaseConversationListItemClickListener listItemClickListener;
    /**
     * Shared by refresh(), which rewrites it in place, and by the adapter and click handler, which
     * index into it; being final, it is the same instance for all of them.
     */
    private final List<EMConversation> conversationList = new ArrayList<>();
    private ConversationAdapter adapter;
    private BroadcastReceiver receiver;

    public void setConversationListItemClickListener(EaseConversationListItemClickListener listItemClickListener) {
        this.listItemClickListener = listItemClickListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ease_fragment_conversation_list, container, false);
        ListView listView = (ListView) view.findViewById(R.id.conversation_list);
        adapter = new ConversationAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listItemClickListener != null) {
                    // The position indexes conversationList directly, which works because no
                    // header views are added to this ListView and the adapter counts exactly this
                    // list.
                    listItemClickListener.onListItemClicked(conversationList.get(position));
                }
            }
        });
        // Kept in a field so that onDestroyView unregisters the same instance that was registered
        // here.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refresh();
            }
        };
        // The receiver is registered on the activity, not the fragment, and each onCreateView
        // registers a new one, so onDestroyView must remove it before the next view is created.
        getActivity().registerReceiver(receiver, new IntentFilter("ONMESSAGERECEIVED"));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the list on every resume, not only when the broadcast arrives.
        refresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(receiver);
    }

    /** Conversations that hold messages, the latest message first. */
    public void refresh() {
        // The list is cleared and refilled in place rather than replaced, so the adapter and click
        // handler keep reading the same object.
        conversationList.clear();
        for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
            // Conversations with no last message are skipped, which lets the comparator and
            // getView call getLastMessage() without a null check.
            if (conversation.getLastMessage() != null) {
                conversationList.add(conversation);
            }
        }
        Collections.sort(conversationList, new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation a, EMConversation b) {
                long ta = a.getLastMessage().getMsgTime();
                long tb = b.getLastMessage().getMsgTime();
                // Sorts in descending time order: with ta 200 and tb 100 it returns -1, so a comes
                // first. Comparing the longs directly avoids casting a long difference to int.
                // Equal times keep their previous order because Collections.sort is stable.
                return ta == tb ? 0 : (ta > tb ? -1 : 1);
            }
        });
        // adapter is null until onCreateView runs; the list is still rebuilt so a later view shows
        // current data.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Name and icon of a group chat: from the app's group list, else from the groupInfo table that
     * DemoHelper fills from received messages, else the id and no icon.
     */
    private String[] groupInfo(String hxGroupid) {
        // The in-memory group list is checked before the database, and the first group whose
        // hxGroupid matches is used.
        for (ChatGroup group : SaveContacts.groupList) {
            if (hxGroupid.equals(group.getHxGroupid())) {
                return new String[]{group.getGroupName(), group.getGroupIcon()};
            }
        }
        // Used when neither source knows the group: the id becomes the name and the icon is empty,
        // which setAvatar shows as the default head.
        String[] info = {hxGroupid, ""};
        try {
            // Opens the database on every call, and getView calls this for each visible group row;
            // any exception, including a missing table, leaves the default in place.
            SQLiteDatabase db = new UserInfo_DB(getActivity(), "BookStore.db", null, 1).getReadableDatabase();
            Cursor cursor = db.rawQuery("select groupName, groupIcon from groupInfo where toid=?", new String[]{hxGroupid});
            // Only the first matching row is read; if its name is null, getView falls back to the
            // id.
            if (cursor.moveToNext()) {
                info = new String[]{cursor.getString(0), cursor.getString(1)};
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Draws rows straight from conversationList; item ids are positions, so an id changes when
     * refresh() reorders the list.
     */
    private class ConversationAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return conversationList.size();
        }

        @Override
        public Object getItem(int position) {
            return conversationList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and each call sets name, avatar and message so that
            // nothing is left over from another conversation.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ease_row_conversation, parent, false);
            }
            EMConversation conversation = conversationList.get(position);
            String id = conversation.conversationId();
            String name;
            String avatar;
            // A user unknown to the profile provider leaves both name and avatar null.
            if (conversation.getType() == EMConversation.EMConversationType.Chat) {
                EaseUser user = EaseUserUtils.getUserInfo(id);
                name = user != null ? user.getNickname() : null;
                avatar = user != null ? user.getAvatar() : null;
            } else {
                String[] info = groupInfo(id);
                name = info[0];
                avatar = info[1];
            }
            // A missing or empty name from either source is replaced by the raw conversation id.
            if (name == null || "".equals(name)) {
                name = id;
            }
            ((TextView) convertView.findViewById(R.id.tv_name)).setText(name);
            EaseUserUtils.setAvatar(avatar, (ImageView) convertView.findViewById(R.id.iv_avatar));
            // refresh() keeps only conversations that had a last message, so this value is
            // expected to be non-null.
            EMMessage last = conversation.getLastMessage();
            ((TextView) convertView.findViewById(R.id.tv_message)).setText(last.getBody().getMessage());
            return convertView;
        }
    }

    /**
     * Receives the tapped conversation; it is set through setConversationListItemClickListener.
     */
    public interface EaseConversationListItemClickListener {
        void onListItemClicked(EMConversation conversation);
    }
}
