/*
 * Lists Focus records as rows with a name, a signature and an avatar, reusing the item_fans row
 * layout, and opens FriendInfoActivity for a tapped entry. Rows are recycled through a holder kept
 * as the view tag. Each bind resets the text, the avatar and the click listener, so a reused row
 * shows only the current record.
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
import com.example.nb.myapplication.Entity.Focus;
import com.example.nb.myapplication.R;
import com.hyphenate.easeui.ImageLoaderUtil.ImageLoader;

import java.util.List;

public class FocusAdapter extends BaseAdapter {
    private List<Focus> focusList;
    private LayoutInflater inflater;
    private Context context;

    public FocusAdapter(List<Focus> focusList, Context context) {
        this.focusList=focusList;
        this.context=context;
        this.inflater= LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return focusList.size();
    }

    @Override
    public Object getItem(int position) {
        return focusList.get(position);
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
        Focus focus =(Focus) getItem(position);
        // Same name rule as the fans list: an exactly empty nickname shows the username, and any
        // other value is passed through.
        holder.tv_name.setText("".equals(focus.getNickname())?focus.getUsername():focus.getNickname());
        holder.tv_signature.setText(focus.getSignature());
        String filename=focus.getIcon();
        // While the icon loads the loading drawable is shown, and touxiang replaces it if loading
        // fails.
        ImageLoader.getInstance().loadImage(R.drawable.loading, R.drawable.touxiang, filename, holder.iv_avator, true);
        // Replaced on every bind; the record is read again by position at click time and its
        // username goes to FriendInfoActivity as "findId".
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Focus focus =(Focus) getItem(position);
                String friendId=focus.getUsername();
                Intent intent=new Intent(context,FriendInfoActivity.class);
                intent.putExtra("findId",friendId);
                context.startActivity(intent);
            }
        });
        return convertView;
    }
    /**
     * Same three cached views as the fans list, since both use the item_fans layout.
     */
    class fansHolder{
        TextView tv_name;
        TextView tv_signature;
        ImageView iv_avator;
    }
}
