/*
 * Binds a list of movie categories to one label each and highlights one selected row, starting at
 * index 2. Tapping a label stores that index as the selection and sends a CHOOSE_MOVIE_CLASS
 * broadcast carrying the category's id as text, so the receiver decides what to do with it. The
 * adapter does not refresh itself after a tap, so the new highlight appears when the list next
 * redraws. setDefaultPosition lets the owner move the highlight from outside.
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

public class MovieClassAdapter extends BaseAdapter {

    private Context context;
    private List<MovieClass> classList;
    private LayoutInflater inflater;
    /**
     * Index of the highlighted row; it stays 2 until a tap or setDefaultPosition changes it, and a
     * value outside the list highlights no row.
     */
    private int defaultPosition=2;

    public MovieClassAdapter(Context context, List<MovieClass> classlist){
        this.context=context;
        this.classList=classlist;
        this.inflater=LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return classList.size();
    }

    @Override
    public Object getItem(int position) {
        return classList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each row view is inflated once and then reused, and the holder kept as its tag saves a
        // findViewById lookup on every later bind.
        if (convertView==null){
            convertView=inflater.inflate(R.layout.item_movie_calss,null);
            MovieClassHolder holder=new MovieClassHolder();
            holder.classname=convertView.findViewById(R.id.movie_class);
            convertView.setTag(holder);
        }
        MovieClassHolder holder= (MovieClassHolder) convertView.getTag();
        holder.classname.setText( classList.get(position).getName());

        // Both branches set a background so that a recycled view that was once highlighted gets
        // reset.
        if (position==defaultPosition){
            holder.classname.setBackgroundResource(R.drawable.btn_backgroup_yellow);
        }else{
            holder.classname.setBackgroundResource(R.drawable.btn_backgroup_gird);
        }
        // A new listener is attached on every bind so that its captured position matches the row
        // this recycled view now shows.
        holder.classname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    defaultPosition=position;
                    // The id is joined to "" so it travels as a String extra under "chooseClass";
                    // an id of 5 is sent as "5".
                    context.sendBroadcast(new Intent(Constant.CHOOSE_MOVIE_CLASS).putExtra("chooseClass",""+(classList.get(position).getVcId())));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return convertView;
    }

    public void setDefaultPosition(int  position){
        defaultPosition=position;
    }

    class MovieClassHolder{
        TextView classname;
    }
}
