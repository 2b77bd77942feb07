/*
 * Shows movie categories as tappable labels and marks one row with a different background, chosen
 * by the vcid string given at construction. A tap sends a MOVIE_CLASS broadcast with the tapped
 * category's vcId, except for categories whose id is the empty string. The marked row is found by
 * its list position, not by the category's own id.
 */
package com.example.nb.myapplication.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.nb.myapplication.Constant.Constant;
import com.example.nb.myapplication.Entity.MovieClass;
import com.example.nb.myapplication.R;

import java.util.List;

public class MovieClassListAdapter extends BaseAdapter {
    private List<MovieClass> list;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Compared against row positions written as text, so "3" marks the fourth row and a value that
     * is not a digit string marks no row.
     */
    private String vcid = "";


    public MovieClassListAdapter(String vcid, Context context, List<MovieClass> list) {
        this.list = list;
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.vcid=vcid;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_movie_calss, null);
            MyHolder holder = new MyHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.movie_class);
            convertView.setTag(holder);
        }
        MyHolder holder = (MyHolder) convertView.getTag();
        holder.textView.setText(list.get(position).getName());

        // The listener is rebuilt on every bind so that the position it reads belongs to the row
        // now shown in this view.
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String vcId = list.get(position).getVcId();
                // An empty id gives nothing to select, so no broadcast is sent for that row.
                if (!"".equals(vcId)) {
                    Intent  classIntent= new Intent(Constant.MOVIE_CLASS);
                    classIntent.putExtra("vcId", vcId);
                    context.sendBroadcast(classIntent);
                }
            }
        });
        // The chosen row gets the grid background and all other rows get pink; setting one in both
        // cases clears a mark left on a recycled view.
        if (isChosenRow(position)) {
            holder.textView.setBackgroundResource(R.drawable.btn_backgroup_gird);
        } else {
            holder.textView.setBackgroundResource(R.drawable.btn_backgroup_pink);
        }
        return convertView;
    }

    class MyHolder {
        TextView textView;
    }


    /**
     * Turns the position into a String and tests it against vcid; with vcid "0", only the first
     * row returns true. An exception such as one from a null vcid is printed and the row counts as
     * not chosen.
     */
    private Boolean isChosenRow(int position) {
        Boolean isChoose = false;
        try {
            if (vcid.equals(String.valueOf(position))) {
                isChoose = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isChoose;
    }
}
