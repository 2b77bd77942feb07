/*
 * Lists share claimers and, depending on type, lets rows be ticked to collect said values (0),
 * long-pressed to ask for removal (1), or only viewed (any other value). In every mode, tapping a
 * row opens Claimer_Detail_Activity with that claimer. getSaIds joins the ticked values for the
 * caller, and notifyDataSetChanged drops all ticks once the list is empty. Rows are reused through
 * a holder kept in the view's tag, so every per-row state, such as the tick and the listeners, is
 * set again on each bind.
 */
package com.example.nb.myapplication.Adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.nb.myapplication.Activity.Claimer_Detail_Activity;
import com.example.nb.myapplication.Constant.Constant;
import com.example.nb.myapplication.Entity.ShareClaimer;
import com.example.nb.myapplication.R;
import com.hyphenate.easeui.ImageLoaderUtil.ImageLoader;
import com.hyphenate.easeui.SaveContacts;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ClaimerAdapter extends BaseAdapter {
    LayoutInflater inflater;
    Context context;
    List<ShareClaimer> claimerList;
    /**
     * Ticked said values, keyed by the row position as a string. A position holds at most one id,
     * so ticking the same row again adds no duplicate. An emptied list, as when another share is
     * shown, keeps no tick.
     */
    HashMap<String,String> saIds;
    /**
     * The mode is fixed at construction, so the checkbox visibility set for types other than 0
     * never has to be switched back for another mode.
     */
    int type;

    public ClaimerAdapter(int type,Context context, List<ShareClaimer> claimerList) {
        this.context = context;
        this.claimerList = claimerList;
        inflater = LayoutInflater.from(context);
        saIds = new HashMap<>();
        this.type = type;
    }

    @Override
    public void notifyDataSetChanged() {
        // Ticks are keyed by position, so they are cleared before the redraw; otherwise they would
        // apply to whatever rows later return at the same positions.
        if (claimerList.isEmpty()) saIds.clear();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return claimerList.size();
    }

    @Override
    public Object getItem(int position) {
        return claimerList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        claimerViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_share_claimer, null);
            holder = new claimerViewHolder();
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_mean = (TextView) convertView.findViewById(R.id.tv_mean);
            holder.tv_promulgator = (TextView) convertView.findViewById(R.id.tv_promulgator);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_now = (TextView) convertView.findViewById(R.id.tv_now);
            holder.iv_sex = (ImageView) convertView.findViewById(R.id.iv_sex);
            holder.anvtor_pic = (ImageView) convertView.findViewById(R.id.anvtor_pic);
            holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
            holder.ll_share_item = (LinearLayout) convertView.findViewById(R.id.ll_share_item);
            convertView.setTag(holder);
        }
        holder = (claimerViewHolder) convertView.getTag();
        ShareClaimer claimer = (ShareClaimer) getItem(position);
        // A null claimer skips only the field binding; the checkbox and click setup below still
        // run.
        if (claimer != null && holder != null) {
            holder.tv_title.setText(claimer.getTitle() == null ? "" : claimer.getTitle());
            String nickname=claimer.getNickname();
            // A null or empty nickname falls back to the username, so the promulgator field always
            // shows one of the two.
            if(nickname==null||"".equals(nickname)){
                nickname=claimer.getUsername();
            }
            holder.tv_promulgator.setText(nickname);
            try {
                // The share time is taken as epoch milliseconds and shown in the device's default
                // time zone, using the same two-digit-year pattern.
                long timeMillis = claimer.getShareTime();
                SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd HH:mm");
                Date curDate = new Date(timeMillis);
                String date = format.format(curDate);
                holder.tv_time.setText(date);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String icon = claimer.getIcon();
            ImageLoader.getInstance().loadImage(R.drawable.loading, R.mipmap.touxiang_test, icon, holder.anvtor_pic, true);
            holder.tv_now.setText(claimer.getNowNumberPeople()+"");
            holder.tv_mean.setText(claimer.getPredictperMoney()+"");
            // A null sex is treated as empty, so it ends in the unknown branch after the trim.
            String sex=claimer.getSex() == null ? "" : claimer.getSex();
            // "女" selects the girl image and "男" the man image after trimming; any other text
            // selects the unknown image.
            if("女".equals(sex.trim())){
                holder.iv_sex.setImageResource(R.mipmap.girl);
            }else if("男".equals(sex.trim())){
                holder.iv_sex.setImageResource(R.mipmap.man);
            }else{
                holder.iv_sex.setImageResource(R.mipmap.unknown_sex);
            }
        }
        // The listener is replaced on every bind, so a recycled checkbox reports changes against
        // its current position, and the tick is bound from the ids kept for this position.
        if(type==0) {
            // The old listener is detached before setChecked, because otherwise it would fire for
            // the row's previous position: a recycled row from position 3, unticked for position
            // 9, would remove key "3".
            holder.checkbox.setOnCheckedChangeListener(null);
            holder.checkbox.setChecked(saIds.containsKey(String.valueOf(position)));
            holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // The claimer is read again at the moment of the tick, using the position
                        // captured for this bind.
                        ShareClaimer claimer = (ShareClaimer) getItem(position);
                        int saId = claimer.getSaid();
                        saIds.put(String.valueOf(position), String.valueOf(saId));
                    } else {
                        saIds.remove(String.valueOf(position));
                    }
                }
            });
        }else if(type==1){
            // Type 1 hides the checkbox and only adds a long-press action, so no ids are collected
            // in this mode.
            holder.checkbox.setVisibility(View.INVISIBLE);
            //长按删除分享参与者
            holder.ll_share_item.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                   // Only the position is broadcast; the adapter removes nothing itself. Returning
                   // true consumes the long press, so the tap handler below does not also open the
                   // detail screen.
                   context.sendBroadcast(new Intent(Constant.DELETE_SHAREING_USER).putExtra("position",position));
                    return true;
                }
            });
        }else{
            holder.checkbox.setVisibility(View.INVISIBLE);
        }

        holder.ll_share_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareClaimer claimer = (ShareClaimer) getItem(position);
                // The intent is built with SaveContacts.app as its context, but it is started from
                // the adapter's own context.
                Intent intent = new Intent(SaveContacts.app, Claimer_Detail_Activity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("claimer", claimer);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Joins the ticked values with commas and cuts the trailing comma. For example, ticks
     * {"0"→"12", "3"→"7"} give "12,7," and then "12,7". The order follows HashMap iteration, not
     * row position. With no ticks the result is "", and a single value "5," becomes "5".
     */
    public String getSaIds() {
        String saids = "";
        try {
            for(String said:saIds.values()){
                saids += said + ",";
            }
            if(saids.length()>1) {
                saids = saids.substring(0, saids.length() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return saids;
    }

    class claimerViewHolder {
        TextView tv_title, tv_mean, tv_promulgator, tv_time, tv_now;
        ImageView iv_sex, anvtor_pic;
        CheckBox checkbox;
        LinearLayout ll_share_item;
    }
}
