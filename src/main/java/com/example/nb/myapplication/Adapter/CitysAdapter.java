/*
 * Shows the city list with a letter header on the first row of each group. The constructor also
 * sets the ListView's click listener, which maps a tapped row to a city and passes its name to
 * CityActivity.setCurrentCity.
 */
package com.example.nb.myapplication.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.nb.myapplication.Activity.CityActivity;
import com.example.nb.myapplication.Entity.SortModel;
import com.example.nb.myapplication.R;

import java.util.ArrayList;

/**
 * 城市列表：每组第一行显示首字母，点击城市交给 CityActivity.setCurrentCity
 */
public class CitysAdapter extends BaseAdapter {
    private ArrayList<SortModel> list;
    private CityActivity activity;
    private LayoutInflater inflater;

    /**
     * The ListView is taken here only so the click listener can be attached and its header count
     * read.
     */
    public CitysAdapter(ArrayList<SortModel> list, final CityActivity activity, final ListView listView) {
        this.list = list;
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 列表头（热门城市）占前面的位置
                int index = position - listView.getHeaderViewsCount();
                // Example: with one header view, a tap at position 3 gives index 2. Taps on the
                // header itself give a negative index and are ignored.
                if (index >= 0 && index < CitysAdapter.this.list.size()) {
                    activity.setCurrentCity(CitysAdapter.this.list.get(index).getName());
                }
            }
        });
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_city, parent, false);
            holder = new ViewHolder();
            holder.tv_word = (TextView) convertView.findViewById(R.id.tv_word);
            holder.tv_city_name = (TextView) convertView.findViewById(R.id.tv_city_name);
            convertView.setTag(holder);
        }
        // The holder is read back from the tag whether the row is new or recycled.
        holder = (ViewHolder) convertView.getTag();
        SortModel model = list.get(position);
        String word = model.getHeaderWord();
        // The header is shown when a row's word differs from the row before it. This relies on the
        // list being ordered so that each word forms one run; e.g. A, A, B shows headers at rows 0
        // and 2.
        if (position == 0 || !word.equals(list.get(position - 1).getHeaderWord())) {
            holder.tv_word.setText(word);
            holder.tv_word.setVisibility(View.VISIBLE);
        } else {
            holder.tv_word.setVisibility(View.GONE);
        }
        holder.tv_city_name.setText(model.getName());
        return convertView;
    }

    class ViewHolder {
        TextView tv_word;
        TextView tv_city_name;
    }
}
