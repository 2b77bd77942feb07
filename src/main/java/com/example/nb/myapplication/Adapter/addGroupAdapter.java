/*
 * Shows group search results, each with an icon, a name, a description and a join button. Tapping
 * join sends a join application for that group's Hyphenate id on a new thread, marks the row as
 * applied in a fixed int array and broadcasts REFRESH_FIND_GROUP_LIST so the owner can redraw; an
 * exception in that thread sends APPLY_ADD_GROUP_ERROR instead. Each bind reads the array and
 * shows the button either disabled as applied or enabled for joining.
 */
package com.example.nb.myapplication.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.nb.myapplication.Constant.Constant;
import com.example.nb.myapplication.R;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.ImageLoaderUtil.ImageLoader;
import com.hyphenate.easeui.domain.ChatGroup;

import java.util.List;

public class addGroupAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private List<ChatGroup> chatGroups;

    public addGroupAdapter(List<ChatGroup> chatGroups, Context context, ListView listView) {
        this.chatGroups = chatGroups;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return chatGroups.size();
    }

    @Override
    public Object getItem(int position) {
        return chatGroups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FindGroupHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_findgroup, null);
            holder = new FindGroupHolder();
              holder.iv_avator = (ImageView) convertView.findViewById(R.id.iv_avator);
            holder.groupName= (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_signature = (TextView) convertView.findViewById(R.id.tv_signature);
            holder.tv_add = (TextView) convertView.findViewById(R.id.tv_add);
            convertView.setTag(holder);
        }
        try {
            holder = (FindGroupHolder) convertView.getTag();
            ChatGroup chatGroup = (ChatGroup) getItem(position);
             // An empty group name falls back to the group's own id, shown as text.
             holder.groupName.setText("".equals(chatGroup.getGroupName()) ? "" + chatGroup.getMygroupId() : chatGroup.getGroupName());
            holder.tv_signature.setText(chatGroup.getDesc());
            String filename= chatGroup.getGroupIcon();
            ImageLoader.getInstance().loadImage(
                    R.drawable.loading,
                    R.drawable.group_avator,
                    filename,
                    holder.iv_avator,true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The join application runs on a worker thread, away from the UI thread, and this
                // thread reports back only through broadcasts without touching any view.
                new Thread() {
                    public void run() {
                        try {
                            ChatGroup chatGroup = (ChatGroup) getItem(position);
                            // The fixed message string is sent along with the application as its
                            // reason.
                            EMClient.getInstance().groupManager().applyJoinToGroup(chatGroup.getHxGroupid(), "来自查找群！");
                            // 0 marks "not applied", so position 0 is stored as -1
                            if(position == 0)
                                positions[position] = -1;
                            else
                                positions[position] = position;
                            // This only broadcasts; the button changes later, when the list is
                            // redrawn and reads the updated slot.
                            context.sendBroadcast(new Intent(Constant.REFRESH_FIND_GROUP_LIST));
                        } catch (Exception e) {
                            context.sendBroadcast(new Intent(Constant.APPLY_ADD_GROUP_ERROR));
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        });
        try {
            // Rows past index 99 have no slot, so the lookup throws and the catch leaves the
            // button as the recycled view last showed it.
            int added = positions[position];
            // Any nonzero slot, including -1 for row 0, means applied; after row 3 is tapped,
            // positions[3] is 3 and that row shows a disabled grey button.
            if (added != 0) {
                holder.tv_add.setEnabled(false);
                holder.tv_add.setBackgroundResource(R.drawable.btn_backgroup_gird);
                holder.tv_add.setText("已申请");
            } else {
                holder.tv_add.setEnabled(true);
                holder.tv_add.setBackgroundResource(R.drawable.btn_selector_yellow);
                holder.tv_add.setText("加入");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * One slot per row index, with 0 meaning not yet applied; only indexes 0 to 99 exist. Marks
     * are kept by position, so they stay on an index even if the list contents change.
     */
    private int[] positions = new int[100];

    class FindGroupHolder {
        ImageView iv_avator;
        TextView groupName, tv_signature;
        TextView tv_add;
    }
}
