/*
 * Binds a list of JoinShare records to rows of the apply_joinshare_layout for a list view. getView
 * inflates a row only when no recycled view is passed in, and caches its child views in a holder
 * kept as the view's tag. It then fills the title, per-person money, current head count, formatted
 * share time, address and remarks, and picks an icon from the ssid. Count, item and id all read
 * straight from the list given to the constructor, which the adapter keeps by reference.
 */
package com.example.nb.myapplication.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.nb.myapplication.Activity.ApplyShareActivity;
import com.example.nb.myapplication.Entity.JoinShare;
import com.example.nb.myapplication.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import jaydenxiao.com.expandabletextview.ExpandableTextView;

import pl.droidsonroids.gif.GifImageView;

public class Apply_JoinShareAdapter extends BaseAdapter{
    Context context;
    List<JoinShare> list;
    LayoutInflater inflater;
    /**
     * Only an ApplyShareActivity can be passed in as the context, although the adapter itself uses
     * it only to get an inflater.
     */
    public Apply_JoinShareAdapter(ApplyShareActivity applyShareActivity, List<JoinShare> applys){
        context=applyShareActivity;
        list=applys;
        inflater=LayoutInflater.from(context);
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
        // The row id is the position itself, so ids shift whenever entries are added or removed in
        // front of a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        myJoinShareHolder holder;
        if(convertView==null){
            convertView=inflater.inflate(R.layout.apply_joinshare_layout,null);
            holder=new myJoinShareHolder();
            holder.tv_title= (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_menoy= (TextView) convertView.findViewById(R.id.tv_menoy);
            holder.tv_now= (TextView) convertView.findViewById(R.id.tv_now);
            holder.tv_time= (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_address= (TextView) convertView.findViewById(R.id.tv_address);
            holder.tv_detail= (ExpandableTextView) convertView.findViewById(R.id.tv_detail);
            holder.eat_or_drink_pic= (GifImageView) convertView.findViewById(R.id.eat_or_drink_pic);
            convertView.setTag(holder);
        }
        // Both a freshly inflated row and a recycled row get their holder from the tag here, so
        // the views are looked up once per inflated row.
        holder= (myJoinShareHolder) convertView.getTag();
        JoinShare joinShare= (JoinShare) getItem(position);
        // An exception at any step stops the binding of the remaining fields, which keep whatever
        // a recycled row showed before.
        try {
            holder.tv_title.setText(joinShare.getTitle());
            // Concatenating with an empty string makes setText receive text rather than a number,
            // for this count and the next.
            holder.tv_menoy.setText(joinShare.getPredictperMoney()+"");
            holder.tv_now.setText(joinShare.getNowNumberPeople()+"");
            //发布时间
            try {
                long time=joinShare.getShareTime();
                // The share time is read as epoch milliseconds and formatted in the device's
                // default time zone with a two-digit year, as in the pattern "yy-MM-dd HH:mm".
                SimpleDateFormat format=new SimpleDateFormat("yy-MM-dd HH:mm");
                Date curDate=new Date(time);
                String date=format.format(curDate);
                holder.tv_time.setText(date);

            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.tv_address.setText(joinShare.getAddress());
            // The remarks get a fixed prefix, so a null value shows as "null" after that prefix.
            holder.tv_detail.setText("备注："+joinShare.getRemarks(),position);
            // The ssid is compared as text, so a numeric 1 or a string "1" selects the
            // eat-or-drink icon, and any other value, null included, selects the play icon.
            if("1".equals(joinShare.getSsid()+"")){
                holder.eat_or_drink_pic.setImageResource(R.mipmap.eat_or_drink);
            }else{
                holder.eat_or_drink_pic.setImageResource(R.mipmap.play_happy);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return convertView;
    }
    class myJoinShareHolder{
        TextView tv_title,tv_menoy,tv_now,tv_time,tv_address;
        ExpandableTextView tv_detail;
        GifImageView eat_or_drink_pic;
    }
}
