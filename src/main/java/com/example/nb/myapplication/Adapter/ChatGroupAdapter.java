/*
 * Lists contacts for picking group members, grouped under initial-letter headers. The constructor
 * sorts the caller's list in place and records where each letter begins. getView,
 * getSectionForPosition and getPositionForSection use those positions to decide which rows show a
 * header. Ticked friend ids are kept in the shared set MyApplication.addId, which the constructor
 * clears, and each tap broadcasts whether any id is still ticked. Ids found in memberIds show as
 * ticked and cannot be changed.
 */
package com.example.nb.myapplication.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.example.nb.myapplication.Constant.Constant;
import com.example.nb.myapplication.MyApplication;
import com.example.nb.myapplication.R;
import com.hyphenate.easeui.ImageLoaderUtil.ImageLoader;
import com.hyphenate.easeui.domain.EaseUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 建群/邀请好友时的联系人选择列表。勾选的好友 id 放进 MyApplication.addId，
 * 有勾选时发送 ON_CONFIRM_BUTTON，全部取消时发送 DOWN_CONFIRM_BUTTON；已在群里的好友勾上且不可选。
 */
public class ChatGroupAdapter extends ArrayAdapter<EaseUser> implements SectionIndexer {
    private Context context;
    private LayoutInflater inflater;
    private List<EaseUser> contacts;
    private List<String> memberIds;
    private List<String> sections = new ArrayList<>();
    private List<Integer> sectionPositions = new ArrayList<>();

    public ChatGroupAdapter(Context context, int resource, List<EaseUser> contacts, List<String> memberIds) {
        super(context, resource, contacts);
        this.context = context;
        this.contacts = contacts;
        this.memberIds = memberIds;
        inflater = LayoutInflater.from(context);
        // Empties the shared selection, so ids ticked on an earlier screen don't carry into this
        // one.
        MyApplication.addId.clear();
        // 按首字母排序，"#" 排最后
        Collections.sort(contacts, new Comparator<EaseUser>() {
            @Override
            public int compare(EaseUser lhs, EaseUser rhs) {
                // A null nickname compares as the text "null" through String.valueOf. Example:
                // letters B, #, A sort to A, B, #.
                String l = letterOf(lhs), r = letterOf(rhs);
                if (l.equals(r)) return String.valueOf(lhs.getNickname()).compareTo(String.valueOf(rhs.getNickname()));
                if ("#".equals(l)) return 1;
                if ("#".equals(r)) return -1;
                return l.compareTo(r);
            }
        });
        // The list is sorted, so each letter forms one run. The first index of each run is
        // recorded. Example: letters A, A, B, # give sections [A, B, #] and positions [0, 2, 3].
        // Both lists are built only here, from the list as it is at construction.
        for (int i = 0; i < contacts.size(); i++) {
            String letter = letterOf(contacts.get(i));
            if (!sections.contains(letter)) {
                sections.add(letter);
                sectionPositions.add(i);
            }
        }
    }

    private static String letterOf(EaseUser user) {
        String letter = user.getInitialLetter();
        return letter == null || "".equals(letter) ? "#" : letter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_choose_contact, parent, false);
            holder = new ViewHolder();
            holder.header = (TextView) convertView.findViewById(R.id.header);
            holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            convertView.setTag(holder);
        }
        // The holder is always read back from the tag, both for a new row and for a recycled one.
        holder = (ViewHolder) convertView.getTag();
        final EaseUser user = getItem(position);
        String letter = letterOf(user);
        // A header shows only on the first row of its letter. With positions [0, 2, 3], row 1 maps
        // to section 0, whose start is 0, so the header is hidden; row 2 maps to section 1, which
        // starts at 2, so it is shown.
        if (position == getPositionForSection(getSectionForPosition(position))) {
            holder.header.setText(letter);
            holder.header.setVisibility(View.VISIBLE);
        } else {
            holder.header.setVisibility(View.GONE);
        }
        String nick = user.getNickname();
        holder.name.setText(nick == null || "".equals(nick) ? user.getUsername() : nick);
        ImageLoader.getInstance().loadImage(R.drawable.loading, R.drawable.touxiang, user.getAvatar(), holder.avatar, true);

        // Ids are compared as strings, both in memberIds and in addId.
        final String friendId = String.valueOf(user.getFriendId());
        final CheckBox checkBox = holder.checkBox;
        // Both branches set the check state, the enabled state and the click listener, because a
        // recycled row still carries the values of the row it showed before.
        if (memberIds != null && memberIds.contains(friendId)) {
            // 已经是群成员
            checkBox.setChecked(true);
            checkBox.setEnabled(false);
            convertView.setOnClickListener(null);
        } else {
            checkBox.setEnabled(true);
            checkBox.setChecked(MyApplication.addId.contains(friendId));
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MyApplication.addId.contains(friendId)) {
                        MyApplication.addId.remove(friendId);
                        checkBox.setChecked(false);
                    } else {
                        MyApplication.addId.add(friendId);
                        checkBox.setChecked(true);
                    }
                    // Sent after every toggle: DOWN_CONFIRM_BUTTON once the set is empty,
                    // ON_CONFIRM_BUTTON otherwise.
                    context.sendBroadcast(new Intent(MyApplication.addId.isEmpty()
                            ? Constant.DOWN_CONFIRM_BUTTON : Constant.ON_CONFIRM_BUTTON));
                }
            });
        }
        return convertView;
    }

    @Override
    public Object[] getSections() {
        return sections.toArray(new String[0]);
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        if (sectionPositions.isEmpty()) return 0;
        // The index is clamped into range, so -1 maps to the first section start and an index past
        // the end maps to the last one.
        return sectionPositions.get(Math.max(0, Math.min(sectionIndex, sectionPositions.size() - 1)));
    }

    @Override
    public int getSectionForPosition(int position) {
        // Scans from the last section start backwards and returns the first start that is at or
        // before the position. Any position below every start returns 0.
        for (int i = sectionPositions.size() - 1; i >= 0; i--) {
            if (position >= sectionPositions.get(i)) return i;
        }
        return 0;
    }

    class ViewHolder {
        TextView header;
        ImageView avatar;
        TextView name;
        CheckBox checkBox;
    }
}
