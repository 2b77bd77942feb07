/*
 * Shows Groupclass categories as single-text rows and highlights the row whose gsid matches the id
 * given to setGisd. The background is chosen on every bind, so the highlight moves once the list
 * is redrawn.
 */
package com.example.nb.myapplication.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.nb.myapplication.Activity.ChatGroupDetailsActivity;
import com.example.nb.myapplication.Entity.Groupclass;
import com.example.nb.myapplication.R;

import java.util.List;

public class GroupClassAdapter extends BaseAdapter {
	private List<Groupclass> list;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Gsid of the highlighted category, compared with each row's gsid in getView, so it must not
	 * be set to null.
	 */
	private String currenrGisd = "";

	public GroupClassAdapter(List<Groupclass> class_list, ChatGroupDetailsActivity context) {
		list = class_list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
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
			groupclassHolder holder = new groupclassHolder();
			convertView = inflater.inflate(R.layout.item_movie_calss, null);
			holder.groupclass = (TextView) convertView.findViewById(R.id.movie_class);
			convertView.setTag(holder);
		}
		groupclassHolder holder = (groupclassHolder) convertView.getTag();
		Groupclass groupclass = (Groupclass) getItem(position);
		holder.groupclass.setText(groupclass.getSortName());
		String gisd = groupclass.getGsid();
		// A matching row gets btn_backgroup_gird and every other row gets btn_backgroup_yellow;
		// both branches set a background, so a recycled row never keeps an old highlight.
		if (currenrGisd.equals(gisd))
			holder.groupclass.setBackgroundResource(R.drawable.btn_backgroup_gird);
		else
			holder.groupclass.setBackgroundResource(R.drawable.btn_backgroup_yellow);
		return convertView;
	}

	class groupclassHolder {
		TextView groupclass;
	}

	/**
	 * Only stores the id; rows change when the adapter next binds them, for example after
	 * notifyDataSetChanged.
	 */
	public void setGisd(String gisd){
		this.currenrGisd =  gisd;
	}
}
