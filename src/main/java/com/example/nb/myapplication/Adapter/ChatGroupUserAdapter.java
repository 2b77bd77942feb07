/*
 * Lists the members of a chat group as an avatar and a name. The name falls back from the nickname
 * to the username. Two fixed display names, "加载更多" and "删除成员", mark action tiles that get their
 * own fallback images, and every other entry gets the default avatar fallback. Rows are reused
 * through a holder kept in the view's tag.
 */
package com.example.nb.myapplication.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.nb.myapplication.Entity.ChatGroupUser;
import com.example.nb.myapplication.R;
import com.hyphenate.easeui.ImageLoaderUtil.ImageLoader;
import com.hyphenate.easeui.RoundAngleImageView;

import java.util.List;

public class ChatGroupUserAdapter extends BaseAdapter {
    LayoutInflater inflater;
    Context context;
    List<ChatGroupUser> list;
    public ChatGroupUserAdapter(Context context, List<ChatGroupUser> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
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
        ChatGroupHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_item_chatgroupuser, null);
            holder = new ChatGroupHolder();
            holder.imageView = (RoundAngleImageView) convertView.findViewById(R.id.imageview);
            holder.tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
            convertView.setTag(holder);
        }
        holder = (ChatGroupHolder) convertView.getTag();
        ChatGroupUser user = list.get(position);
        String username = user.getNickname();
        // Only an exactly empty nickname falls back to the username; a nickname of only spaces is
        // shown as it is.
        if("".equals(username)){
            username = user.getUsername();
        }
        String filename = user.getIcon();
        // The tile kind is matched on the resolved display name, so when the nickname is empty the
        // username is what gets compared here.
        if("加载更多".equals(username)){
            // The three branches differ only in the second drawable; the loading drawable, the
            // icon filename and the target view are passed the same way in each.
            ImageLoader.getInstance().loadImage(R.drawable.loading,R.mipmap.more_chatgroupuser,filename,holder.imageView,true);
        }else if("删除成员".equals(username)){
            ImageLoader.getInstance().loadImage(R.drawable.loading,R.mipmap.delete_member,filename,holder.imageView,true);
        } else{
            ImageLoader.getInstance().loadImage(R.drawable.loading,R.drawable.touxiang,filename,holder.imageView,true);
        }
        holder.tv_nickname.setText(username);
        return convertView;
    }

    class ChatGroupHolder {
        RoundAngleImageView imageView;
        TextView tv_nickname;
    }
}
