/*
 * Keeps a sorted copy, contactList, of the map's values and shows it under one header view.
 * refresh rebuilds that copy once when the view is built, and again each time the receiver gets
 * the list-update broadcast. The receiver is registered in onCreateView and unregistered in
 * onDestroyView. Two more broadcasts show or hide the new-friend marker. The header rows only send
 * broadcasts and leave the action to whoever receives them. Row positions are shifted by the
 * header count to find the contact.
 */
package com.hyphenate.easeui.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import com.example.nb.myapplication.Constant.Constant;
import com.example.nb.myapplication.R;
import com.hyphenate.easeui.SaveContacts;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseUserUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The contact list: two header rows, "新的朋友" (broadcasts RL_ADD_FRIEND, marked while a friend request is
 * new) and "群聊" (broadcasts RL_CHAT_GROUP), then the contacts of setContactsMap by name; a tapped contact
 * goes to the item-click listener. The contacts are read again from SaveContacts.map on
 * EASEUI_UPDATE_NEWFRIEND_REQUEST, after the friend list changed.
 */
public class EaseContactListFragment extends Fragment {
    /**
     * Replaced by SaveContacts.map on the update broadcast; refresh locks on it while copying its
     * values.
     */
    protected Map<String, EaseUser> contactsMap;
    /**
     * A sorted copy of the map's values; adapter positions index into it.
     */
    private final List<EaseUser> contactList = new ArrayList<>();
    private EaseContactListItemClickListener listItemClickListener;
    private ContactAdapter adapter;
    private View newFriendFlag;
    private BroadcastReceiver receiver;

    /**
     * Does not redraw on its own; the new map shows at the next refresh, either in onCreateView or
     * on the update broadcast.
     */
    public void setContactsMap(Map<String, EaseUser> contactsMap) {
        this.contactsMap = contactsMap;
    }

    public void setContactListItemClickListener(EaseContactListItemClickListener listItemClickListener) {
        this.listItemClickListener = listItemClickListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ease_fragment_contact_list, container, false);
        final ListView listView = (ListView) view.findViewById(R.id.contact_list);
        View header = inflater.inflate(R.layout.ease_contact_list_header, listView, false);
        header.findViewById(R.id.rl_add_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().sendBroadcast(new Intent(Constant.RL_ADD_FRIEND));
            }
        });
        header.findViewById(R.id.rl_chat_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().sendBroadcast(new Intent(Constant.RL_CHAT_GROUP));
            }
        });
        newFriendFlag = header.findViewById(R.id.tv_new_friend_flag);
        // Starts from SaveContacts.feirnd_requested when the view is built; later the two flag
        // broadcasts change it.
        newFriendFlag.setVisibility(SaveContacts.feirnd_requested ? View.VISIBLE : View.INVISIBLE);
        // With isSelectable false the header is not handed to the item listener; its two rows
        // handle their own clicks.
        listView.addHeaderView(header, null, false);

        adapter = new ContactAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Item positions include the header: with one header, position 3 maps to
                // contactList index 2. The guard drops a negative index.
                int index = position - listView.getHeaderViewsCount();
                if (listItemClickListener != null && index >= 0) {
                    listItemClickListener.onListItemClicked(contactList.get(index));
                }
            }
        });

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("EASEUI_UPDATE_NEWFRIEND_REQUEST".equals(action)) {
                    // Switches to the shared map before rebuilding, so the list reflects the
                    // friend list as it stands after the change.
                    contactsMap = SaveContacts.map;
                    refresh();
                } else if ("EASEUI_UPDATE_NEWFRIEND_REQUEST_FLAG_VISIBLE".equals(action)) {
                    newFriendFlag.setVisibility(View.VISIBLE);
                } else if ("EASEUI_UPDATE_NEWFRIEND_REQUEST_FLAG_INVISIBLE".equals(action)) {
                    newFriendFlag.setVisibility(View.INVISIBLE);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("EASEUI_UPDATE_NEWFRIEND_REQUEST");
        filter.addAction("EASEUI_UPDATE_NEWFRIEND_REQUEST_FLAG_VISIBLE");
        filter.addAction("EASEUI_UPDATE_NEWFRIEND_REQUEST_FLAG_INVISIBLE");
        // Registered on the activity for this view's lifetime; onDestroyView unregisters it, so
        // each built view has exactly one registration.
        getActivity().registerReceiver(receiver, filter);
        refresh();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(receiver);
    }

    /** The contacts of the map, sorted by the name shown. */
    public void refresh() {
        contactList.clear();
        if (contactsMap != null) {
            // Locks the map while copying, so a writer that locks the same map cannot change it
            // mid-copy.
            synchronized (contactsMap) {
                contactList.addAll(contactsMap.values());
            }
        }
        // A collator for the China locale orders names by that locale's rules instead of by raw
        // char codes.
        final Collator collator = Collator.getInstance(Locale.CHINA);
        Collections.sort(contactList, new Comparator<EaseUser>() {
            @Override
            public int compare(EaseUser a, EaseUser b) {
                return collator.compare(displayName(a), displayName(b));
            }
        });
        // refresh may run before onCreateView; the list is still rebuilt, and only the redraw is
        // skipped.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private static String displayName(EaseUser user) {
        String nick = user.getNickname();
        // The nickname when non-empty, otherwise the username; String.valueOf turns a null
        // username into "null", so the sort never compares null.
        return nick == null || "".equals(nick) ? String.valueOf(user.getUsername()) : nick;
    }

    private class ContactAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return contactList.size();
        }

        @Override
        public Object getItem(int position) {
            return contactList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflates a row only when no recycled row is handed in; the name and avatar are
                // set on every bind.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ease_row_contact, parent, false);
            }
            EaseUser user = contactList.get(position);
            ((TextView) convertView.findViewById(R.id.tv_name)).setText(displayName(user));
            // A null or empty avatar is passed to EaseUserUtils.setAvatar just as it is stored.
            EaseUserUtils.setAvatar(user.getAvatar(), (ImageView) convertView.findViewById(R.id.iv_avatar));
            return convertView;
        }
    }

    /**
     * Gets the contact behind the tapped row, never a header row.
     */
    public interface EaseContactListItemClickListener {
        void onListItemClicked(EaseUser user);
    }
}
