/*
 * Fills a drop-down list with plain text rows, one per string. Clicks are not handled here.
 */
package com.example.nb.myapplication.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import com.example.nb.myapplication.R;

/**
 * 共享列表筛选方式（全部 / 关注 / 距离 / 时间）的弹出列表；点击由 ListView 的 OnItemClickListener 处理。
 */
public class ShareClassListAdapter extends BaseAdapter {
    private List<String> list;
    private LayoutInflater inflater;

    public ShareClassListAdapter(Context context, List<String> list) {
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
        // The row layout is inflated once per recycled view, and its root is cast straight to
        // TextView, so spinner_item_layout must have a TextView as its root.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.spinner_item_layout, parent, false);
        }
        ((TextView) convertView).setText(list.get(position));
        return convertView;
    }
}
