/*
 * Binds a list of EatOrDrink records to list rows. Each row shows a title, the poster's name and
 * avatar, the posting time, a picture, the total and current head counts, the per-person money, a
 * location, a state badge and a sex icon. getView inflates item_eat_drink only for new rows and
 * caches the child views in a MyViewHolder stored as the view tag. It then refills every field
 * from the record at that position. Tapping a row opens Share_Detail_Activity with the record and
 * the adapter's type. The list is kept by reference, not copied, so the caller owns it.
 */
package com.example.nb.myapplication.Adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.nb.myapplication.Activity.Share_Detail_Activity;
import com.example.nb.myapplication.Entity.EatOrDrink;
import com.example.nb.myapplication.R;
import com.example.nb.myapplication.UserDefinedView.CircleImageView;
import com.hyphenate.easeui.ImageLoaderUtil.ImageLoader;
import com.hyphenate.easeui.SaveContacts;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class EatOrDrinkAdapter extends BaseAdapter{
	private Context context;
	private List<EatOrDrink> eatOrDrinkList;
	private LayoutInflater inflater;

	/**
	 * Sent unchanged to Share_Detail_Activity as the "type" extra; the default 1 is always
	 * overwritten by the constructor.
	 */
	private int type=1;
	public EatOrDrinkAdapter( Context context, List<EatOrDrink> eatOrDrinkList,int type) {
		this.eatOrDrinkList = eatOrDrinkList;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.type=type;
	}

	@Override
	public int getCount() {
		return eatOrDrinkList.size();
	}

	@Override
	public Object getItem(int position) {
		return eatOrDrinkList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Child views are looked up only when a new row is inflated; recycled rows reuse the
		// holder from the tag, so every field below must be set on each bind or a reused row would
		// show an earlier record's data.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_eat_drink, null);
			MyViewHolder holder = new MyViewHolder();
			holder.tv_title= (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_promulgator=(TextView)convertView.findViewById(R.id.tv_promulgator);
			holder.tv_issue_time=(TextView)convertView.findViewById(R.id.tv_issue_time);
			holder.iv_avator=(CircleImageView) convertView.findViewById(R.id.iv_avator);
			holder.iv_show_pic=(ImageView)convertView.findViewById(R.id.show_pic);
			holder.iv_state=(GifImageView)convertView.findViewById(R.id.iv_state) ;
			holder.iv_sex=(ImageView)convertView.findViewById(R.id.iv_sex);
			holder.ll_share_item=(LinearLayout)convertView.findViewById(R.id.ll_share_item);
			holder.tv_sum=(TextView)convertView.findViewById(R.id.tv_sum);
			holder.tv_now=(TextView)convertView.findViewById(R.id.tv_now);
			holder.tv_mean=(TextView)convertView.findViewById(R.id.tv_mean);
			holder.tv_address=(TextView)convertView.findViewById(R.id.tv_address);
			convertView.setTag(holder);
		}
		MyViewHolder holder = (MyViewHolder) convertView.getTag();
		EatOrDrink eatOrDrink=eatOrDrinkList.get(position);
			// Any exception while binding is printed and swallowed, so a bad record leaves its row
			// partly filled instead of breaking the list.
			try {
				if(eatOrDrink!=null&&holder!=null) {
                    holder.tv_title.setText(eatOrDrink.getTitle()==null?"":eatOrDrink.getTitle());
                    // A null or empty nickname falls back to the username.
                    String name = eatOrDrink.getNickname();
                    if (null == name || "".equals(name)) {
                        name = eatOrDrink.getUsername();
                    }
                    holder.tv_promulgator.setText(name);
                    try {
                        // The share time is a string of epoch milliseconds shown as two-digit
                        // year, month, day, hour and minute; a non-numeric value throws
                        // NumberFormatException, which is caught here so the rest of the row still
                        // binds while the time view keeps its previous text.
                        long time = Long.parseLong(eatOrDrink.getShareTime());
                        SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd HH:mm");
                        Date curDate = new Date(time);
                        String ctime = format.format(curDate);
                        holder.tv_issue_time.setText(ctime);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String picname = eatOrDrink.getSpare1();
                    // Both images use the same loader, with the loading drawable as placeholder
                    // and touxiang_test as fallback; the picture name comes from spare1.
                    ImageLoader.getInstance().loadImage(R.drawable.loading, R.mipmap.touxiang_test, picname, holder.iv_show_pic, true);
                    String icon = eatOrDrink.getIcon();
                    ImageLoader.getInstance().loadImage(R.drawable.loading, R.mipmap.touxiang_test, icon, holder.iv_avator, true);
                    holder.tv_sum.setText(String.valueOf(eatOrDrink.getAllNumberPeople()));
                    holder.tv_now.setText(String.valueOf(eatOrDrink.getNowNumberPeple()));
                    holder.tv_mean.setText(String.valueOf(eatOrDrink.getPerMoney()));
                    holder.tv_address.setText(eatOrDrink.getLocationName());
                    String state = eatOrDrink.getState();
                    // Only the exact string "0" gets the new-state badge; any other value, null
                    // included, gets the old one.
                    if ("0".equals(state)) {
                        holder.iv_state.setImageResource(R.mipmap.share_state_new);

                    } else
                        holder.iv_state.setImageResource(R.mipmap.share_state_old);
                    // A null sex becomes empty and the value is trimmed before matching, so
                    // anything but the two literals, blanks included, shows the unknown-sex icon.
                    String sex = eatOrDrink.getSex() == null ? "" : eatOrDrink.getSex();
                    if ("女".equals(sex.trim())) {
                        holder.iv_sex.setImageResource(R.mipmap.girl);
                    } else if ("男".equals(sex.trim())) {
                        holder.iv_sex.setImageResource(R.mipmap.man);
                    } else
                        holder.iv_sex.setImageResource(R.mipmap.unknown_sex);

                    // Set on every bind so a recycled row opens the record now at its position;
                    // the item is read again when clicked, and a null item is skipped.
                    holder.ll_share_item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (eatOrDrinkList != null) {
                                try {
                                    EatOrDrink item = eatOrDrinkList.get(position);
                                    if (item != null) {
                                        Bundle bundle = new Bundle();
                                        // The whole record goes in as a Serializable extra under
                                        // "item", so EatOrDrink must stay serializable for this to
                                        // work.
                                        bundle.putSerializable("item", item);
                                        // The intent is built from SaveContacts.app but started
                                        // through the adapter's own context.
                                        Intent intent = new Intent(SaveContacts.app, Share_Detail_Activity.class);
                                        intent.putExtra("type", type);
                                        intent.putExtras(bundle);
                                        context.startActivity(intent);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
				} catch(Exception e){
					e.printStackTrace();
				}
		return convertView;
	}
	/**
	 * Caches a row's child views so findViewById runs only once per inflated row.
	 */
	class MyViewHolder{
		TextView tv_title;
		TextView tv_promulgator;
		TextView tv_issue_time;
		ImageView iv_avator;
		ImageView iv_show_pic;
		GifImageView iv_state;
		ImageView iv_sex;
		LinearLayout ll_share_item;
		TextView tv_sum;
		TextView tv_now;
		TextView tv_mean;
		TextView tv_address;
	}
}
