/*
 * Fills the place-search result list with one row per Baidu PoiInfo. Each row shows the place's
 * name and address; the row's id is its position in the list.
 */
package com.example.nb.myapplication.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.example.nb.myapplication.R;

import java.util.ArrayList;

/**
 * 地点搜索结果：名称和地址
 */
public class ShareLocationAdapter extends BaseAdapter {
    private ArrayList<PoiInfo> list;
    private LayoutInflater inflater;

    public ShareLocationAdapter(Context context, ArrayList<PoiInfo> list) {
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

    /**
     * A new row is inflated and its two TextViews are stored in a holder only when no recycled
     * view is given.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_share_location, parent, false);
            holder = new ViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_location_name);
            holder.tv_address = (TextView) convertView.findViewById(R.id.tv_location_address);
            convertView.setTag(holder);
        }
        // The name and the address are both set on every call, so a recycled row never keeps the
        // text of an earlier place.
        holder = (ViewHolder) convertView.getTag();
        PoiInfo info = list.get(position);
        holder.tv_name.setText(info.name);
        holder.tv_address.setText(info.address);
        return convertView;
    }

    class ViewHolder {
        TextView tv_name;
        TextView tv_address;
    }
}
