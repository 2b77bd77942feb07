/*
 * Shows ChatGroup entries as rows with a rounded group avatar, a name and a share-group marker.
 * getView reuses recycled rows through the holder kept in the view's tag. It starts the avatar
 * load through ImageLoader with a loading drawable and a fallback drawable, and uses the hxGroupid
 * when the group name is blank. The marker is shown only for a gsid of "17".
 */
package com.example.nb.myapplication.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.nb.myapplication.R;
import com.hyphenate.easeui.ImageLoaderUtil.ImageLoader;
import com.hyphenate.easeui.RoundAngleImageView;
import com.hyphenate.easeui.domain.ChatGroup;

import java.util.List;

public class ChatGroupListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private List<ChatGroup> list;
    /**
     * The holder is a field shared by every getView call and is overwritten on each bind, so it
     * carries no state from one row to the next.
     */
    ViewHolder holder = null;
    private ListView listView;
    public ChatGroupListAdapter(Context context,List<ChatGroup> list,ListView listView) {
        this.list = list;
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.listView = listView;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_iten_chatgroup, null);
            holder = new ViewHolder();
            holder.iv_touxiang = (RoundAngleImageView) convertView.findViewById(R.id.iv_touxiang);
            holder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
            holder.tv_sharegroup_flag= (TextView) convertView.findViewById(R.id.tv_sharegroup_flag);
            convertView.setTag(holder);
        }
        holder = (ViewHolder) convertView.getTag();
        ChatGroup chatGroup = (ChatGroup) getItem(position);
        String filename = chatGroup.getGroupIcon();
        ImageLoader.getInstance().loadImage(R.drawable.loading,R.drawable.group_avator,filename,holder.iv_touxiang,true);
        String chatgroupName = chatGroup.getGroupName();
        // A blank name such as "  " trims to "" and shows the hxGroupid instead; getGroupName must
        // not return null, because trim is called on it directly.
        if("".equals(chatgroupName.trim())){
            holder.tv_username.setText(chatGroup.getHxGroupid());
        }else{
            holder.tv_username.setText(chatgroupName);
        }
        String gsid=chatGroup.getGsid();
        // A null gsid becomes empty so that the trim below can run, and such a group hides the
        // marker.
        if(gsid==null){
            gsid="";
        }
        // The gsid is trimmed first, so " 17 " also shows the marker.
        if("17".equals(gsid.trim())){
            holder.tv_sharegroup_flag.setVisibility(View.VISIBLE);
        }else{
            // The marker is set explicitly in both branches because a recycled row may still be
            // VISIBLE from the previous group; INVISIBLE keeps the marker's space, so every row
            // has the same layout.
            holder.tv_sharegroup_flag.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    class ViewHolder {
        RoundAngleImageView iv_touxiang;
        TextView tv_username;
        TextView tv_sharegroup_flag;
    }
}
