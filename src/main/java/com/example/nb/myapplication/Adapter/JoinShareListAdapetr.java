/*
 * Lists ShareClaimer records with a title, the money, the current head count, a name, a time, an
 * address, expandable remarks, an avatar and a checkbox. Ticking a box records that claimer's spid
 * in a map keyed by row position. getSpids joins the recorded spids into a comma-separated string
 * for the caller. The map lives in the adapter, so ticks survive row recycling as long as each
 * position still points at the same record.
 */
package com.example.nb.myapplication.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.nb.myapplication.Entity.ShareClaimer;
import com.example.nb.myapplication.R;
import com.hyphenate.easeui.ImageLoaderUtil.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import jaydenxiao.com.expandabletextview.ExpandableTextView;

public class JoinShareListAdapetr extends BaseAdapter {
	Context context;
	List<ShareClaimer> list;
	/**
	 * Maps a row position, as a string, to that claimer's spid, as a string; an entry exists
	 * exactly while the row is ticked.
	 */
	HashMap<String,String> spids;
	LayoutInflater inflater;
	public JoinShareListAdapetr(Context c,List<ShareClaimer> claimerList){
		this.context=c;
		this.list=claimerList;
		this.inflater=LayoutInflater.from(c);
		this.spids=new HashMap<String,String>();
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView==null){
			convertView=inflater.inflate(R.layout.item_find_joinsharelist,null);
			JoinShareHolder holder=new JoinShareHolder();
			holder.tv_title=(TextView)convertView.findViewById(R.id.tv_title);
			holder.tv_menoy=(TextView)convertView.findViewById(R.id.tv_menoy);
			holder.tv_now=(TextView)convertView.findViewById(R.id.tv_now);
			holder.tv_time=(TextView)convertView.findViewById(R.id.tv_time);
			holder.tv_address=(TextView)convertView.findViewById(R.id.tv_address);
			holder.tv_detail=(ExpandableTextView)convertView.findViewById(R.id.tv_detail);
			holder.avator=(ImageView)convertView.findViewById(R.id.avator);
			holder.tv_name=(TextView)convertView.findViewById(R.id.tv_name);
			holder.checkbox=(CheckBox)convertView.findViewById(R.id.checkbox);
			convertView.setTag(holder);
		}
		JoinShareHolder holder=(JoinShareHolder)convertView.getTag();
		ShareClaimer shareClaimer=(ShareClaimer) getItem(position);
		// Binding errors are printed and swallowed so one bad record does not break the whole
		// list.
		try {
			holder.tv_title.setText(shareClaimer.getTitle());
			holder.tv_menoy.setText(String.valueOf(shareClaimer.getPredictperMoney()));
			holder.tv_now.setText(String.valueOf(shareClaimer.getNowNumberPeople()));
			String name=shareClaimer.getNickname();
            // A null or empty nickname shows the username instead.
            if ("".equals(name)||name==null)
                name=shareClaimer.getUsername();
            holder.tv_name.setText(String.valueOf(name));
			try {
				// The share time is epoch milliseconds formatted as yy-MM-dd HH:mm; failures are
				// caught here so the remaining fields still bind.
				long time = shareClaimer.getShareTime();
				SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd HH:mm");
				Date curDate = new Date(time);
				String ctime = format.format(curDate);
				holder.tv_time.setText(ctime);
			} catch (Exception e) {
				e.printStackTrace();
			}

			holder.tv_address.setText(shareClaimer.getAddress());
			// The remarks text gets a fixed label prefix and is passed to the expandable view
			// together with the row position.
			holder.tv_detail.setText("备注："+shareClaimer.getRemarks(), position);
			ImageLoader.getInstance().loadImage(R.drawable.loading, R.mipmap.touxiang_test,shareClaimer.getIcon(),holder.avator,true);
			// The listener is replaced on each bind and the tick is bound from the spids kept for
			// this position. Checking stores the spid for this position and unchecking removes it,
			// so repeated toggles never add duplicates.
			holder.checkbox.setOnCheckedChangeListener(null);
			holder.checkbox.setChecked(spids.containsKey(String.valueOf(position)));
			holder.checkbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked){
						ShareClaimer claimer=(ShareClaimer)getItem(position);
						int spid=claimer.getSpid();
						// Example: ticking rows 0 and 3 with spids 15 and 42 leaves
						// {"0":"15","3":"42"}; unticking row 0 then leaves only the entry for row
						// 3.
						spids.put(String.valueOf(position), String.valueOf(spid));
					}else{
						spids.remove(String.valueOf(position));
					}
				}
			});
		}catch (Exception e){
			e.printStackTrace();
		}
		return convertView;
	}
	/**
	 * Joins the stored spids with commas, e.g. {"0":"15","3":"42"} gives "15,42" or "42,15", since
	 * HashMap iteration order does not follow position. With no ticks the result is empty.
	 */
	public String getSpids(){
		String spid_trs="";
		try {
			for (String spid : spids.values()){
				spid_trs=spid_trs+spid+",";
			}
			// Any non-empty result ends in a comma and has at least two characters, so this
			// removes exactly that trailing comma.
			if (spid_trs.length()>1)
				spid_trs=spid_trs.substring(0,spid_trs.length()-1);
		}catch (Exception e){
			e.printStackTrace();
		}
		return  spid_trs;
	}
	class JoinShareHolder{
		TextView tv_title;
		TextView tv_menoy;
		TextView tv_now;
		TextView tv_time;
		TextView tv_address;
		ExpandableTextView tv_detail;
		ImageView avator;
		TextView tv_name;
		CheckBox checkbox;
	}
}
