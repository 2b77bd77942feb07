/*
 * Shows a list of Fans as rows with a name, a signature and an avatar, and opens
 * FriendInfoActivity for a tapped fan. getView inflates item_fans only for new rows and keeps
 * their views in a fansHolder tag. It rebinds the three fields and the click listener on every
 * call, so recycled rows show the current fan.
 */
package com.example.nb.myapplication.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.nb.myapplication.Activity.FriendInfoActivity;
import com.example.nb.myapplication.Activity.MyFansActivity;
import com.example.nb.myapplication.Entity.Fans;
import com.example.nb.myapplication.R;
import com.hyphenate.easeui.ImageLoaderUtil.ImageLoader;

import java.util.List;

public class FansAdapter extends BaseAdapter {
    private List<Fans> fans;
    private LayoutInflater inflater;
    private Context context;

    public FansAdapter(List<Fans> fans,  MyFansActivity fansActivity) {
        this.fans=fans;
        this.context=fansActivity;
        this.inflater= LayoutInflater.from(fansActivity);
    }

    @Override
    public int getCount() {
        return fans.size();
    }

    @Override
    public Object getItem(int position) {
        return fans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if(convertView==null){
            convertView=inflater.inflate(R.layout.item_fans,null);
            fansHolder holder=new fansHolder();
            holder.tv_name=(TextView)convertView.findViewById(R.id.tv_name);
            holder.tv_signature=(TextView)convertView.findViewById(R.id.tv_signature);
            holder.iv_avator=(ImageView)convertView.findViewById(R.id.iv_avator);
            convertView.setTag(holder);
        }
        fansHolder holder=(fansHolder)convertView.getTag();
        Fans fan =(Fans) getItem(position);
        // Only an exactly empty nickname falls back to the username; any other nickname, null
        // included, is passed to setText as is.
        holder.tv_name.setText("".equals(fan.getNickname())?fan.getUsername():fan.getNickname());
        holder.tv_signature.setText(fan.getSignature());
        String filename=fan.getIcon();
        // The avatar shows the loading drawable while it fetches and touxiang if the icon can't be
        // loaded.
        ImageLoader.getInstance().loadImage(R.drawable.loading, R.drawable.touxiang, filename, holder.iv_avator, true);
        // Set on every bind, replacing the listener from the row's earlier use; it reads the fan
        // again at click time and sends its username as the "findId" extra.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fans fans =(Fans) getItem(position);
                String friendId=fans.getUsername();
                Intent intent=new Intent(context,FriendInfoActivity.class);
                intent.putExtra("findId",friendId);
                context.startActivity(intent);
            }
        });
        return convertView;
    }
    /**
     * Holds the row's three child views and is stored as the row's tag.
     */
    class fansHolder{
        TextView tv_name;
        TextView tv_signature;
        ImageView iv_avator;
    }
}
