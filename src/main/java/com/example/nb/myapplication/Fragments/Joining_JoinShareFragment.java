/*
 * Shows the shares the current user has joined, one at a time, with arrows that wrap around the
 * list, and lists the members of the share on screen. onResume calls refresh, which asks
 * ShareModel for the joined shares. The reply replaces eatOrDrinkList, and setInfo draws the item
 * at currentPosition, then getClaimerList fetches that share's members into claimerList for the
 * adapter. eatOrdrink holds the share on screen and is read by the click handlers. The item opens
 * a detail screen, the group icon looks up and opens the share's chat group, and exit asks for
 * confirmation before leaving the share.
 */
package com.example.nb.myapplication.Fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.nb.myapplication.Activity.NewChattingActivity;
import com.example.nb.myapplication.Activity.Share_Detail_Activity;
import com.example.nb.myapplication.Adapter.ClaimerAdapter;
import com.example.nb.myapplication.Constant.Constant;
import com.example.nb.myapplication.Entity.EatOrDrink;
import com.example.nb.myapplication.Entity.ShareClaimer;
import com.example.nb.myapplication.R;
import com.example.nb.myapplication.UserDefinedView.ShareRadioButton;
import com.example.nb.myapplication.Util.JsonUtil;
import com.example.nb.myapplication.model.ShareModel;
import com.hyphenate.easeui.ImageLoaderUtil.ImageLoader;
import com.hyphenate.easeui.SaveContacts;
import com.hyphenate.easeui.User;
import com.hyphenate.easeui.domain.ChatGroup;
import com.hyphenate.easeui.easeuiCallback.ObjectCallBack;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class Joining_JoinShareFragment extends Fragment implements View.OnClickListener{
    private TextView tv_money;
    private TextView tv_now;
    private TextView tv_title;
    private TextView tv_address;
    private TextView tv_promulgator;
    private TextView tv_shareing_time;
    private View view;
    private ListView lv_joining_share;
    private ClaimerAdapter adapter;
    private List<ShareClaimer> claimerList;
    private List<EatOrDrink> eatOrDrinkList;
    /**
     * Share currently drawn; null until the first non-empty reply reaches setInfo, and every click
     * action checks it first.
     */
    private EatOrDrink eatOrdrink;
    /**
     * Index into eatOrDrinkList of the share on screen; refresh sets it to 0 and the arrows keep
     * it within 0..size-1.
     */
    private int currentPosition;
    private ImageView next_one;
    private ImageView last_one;
    private ImageView iv_show_pic;
    private ImageView iv_sex;
    private ImageView exit_share;
    private LinearLayout ll_share_item;
    private ShareRadioButton shareRadioButton;
    /**
     * Blocks a second group lookup while one is in flight; it is cleared on failure, on a JSON
     * error, or when toGroup runs.
     */
    boolean isloading_groupinfo = false;
    private ImageView to_group;
    private LinearLayout ll_null;
    /**
     * The button holds the count label that getInfo and setInfo write, such as "(0)" or "(2/5)".
     */
    public void setShareRadioButton(ShareRadioButton shareRadioButton) {
        this.shareRadioButton = shareRadioButton;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent the layout_ attributes on the layout's root are not applied against
        // the container.
        view=inflater.inflate(R.layout.fragment_joining_join_share, null);
        // setView must run first: setListener and setAdapter use the views and the claimerList it
        // creates.
        setView();
        setListener();
        setAdapter();
        return view;
    }

    private void setListener() {
        next_one.setOnClickListener(this);
        last_one.setOnClickListener(this);
        exit_share.setOnClickListener(this);
        ll_share_item.setOnClickListener(this);
        to_group.setOnClickListener(this);
    }

    private void setView() {
        this.eatOrDrinkList = new ArrayList<>();
        this.claimerList = new ArrayList<>();
        iv_show_pic= (ImageView) view.findViewById(R.id.iv_show_pic);
        iv_sex= (ImageView) view.findViewById(R.id.iv_sex);
        tv_money= (TextView) view.findViewById(R.id.tv_money);
        tv_now= (TextView) view.findViewById(R.id.tv_now);
        tv_title= (TextView) view.findViewById(R.id.tv_title);
        tv_address= (TextView) view.findViewById(R.id.tv_address);
        tv_promulgator= (TextView) view.findViewById(R.id.tv_promulgator);
        tv_shareing_time= (TextView) view.findViewById(R.id.tv_shareing_time);
        ll_null= (LinearLayout) view.findViewById(R.id.ll_null);
        lv_joining_share = (ListView) view.findViewById(R.id.lv_joining_share);
        next_one= (ImageView) view.findViewById(R.id.next_one);
        last_one= (ImageView) view.findViewById(R.id.last_one);
        exit_share= (ImageView) view.findViewById(R.id.exit_share);
        ll_share_item= (LinearLayout) view.findViewById(R.id.ll_share_item);
        to_group= (ImageView) view.findViewById(R.id.to_group);
    }

    private void setAdapter() {
        // The adapter gets claimerList itself, so later clear/addAll calls on that same list plus
        // notifyDataSetChanged redraw the ListView; the field must not be reassigned.
        adapter = new ClaimerAdapter(1, getActivity(), claimerList);
        lv_joining_share.setAdapter(adapter);
    }

    /**
     * The reply is parsed into a new list that replaces eatOrDrinkList. An empty list shows
     * ll_null and a zero count, a non-empty one draws the share at currentPosition, a null parse
     * result changes nothing, and failures are ignored.
     */
    private void getInfo(int page, int state) {
        String url = Constant.FIND_MY_JOIN_SHARE;
        ShareModel.getInstance().findMySharePlan(0, 1, url, new ObjectCallBack() {
            @Override
            public void onLoginSucceed(Object o) {
                try {
                    eatOrDrinkList = JsonUtil.getInstance().getShareList(String.valueOf(o));
                    if (eatOrDrinkList != null){
                        if (eatOrDrinkList.size()==0){
                            shareRadioButton.setTv_count2("(0)");
                            ll_null.setVisibility(View.VISIBLE);
                        }else {
                            ll_null.setVisibility(View.INVISIBLE);
                            // Only refresh calls getInfo, and it has just set currentPosition to
                            // 0, so the first share is drawn.
                            setInfo(currentPosition);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoginFailed(Object o) {

            }
        });
    }

    /**
     * Precondition: position lies within eatOrDrinkList, which callers ensure by wrapping. Besides
     * filling the text views, this reloads the member list and writes a one-based count, so
     * position 2 of 5 shows "(3/5)".
     */
    private void setInfo(int position) {
        eatOrdrink = eatOrDrinkList.get(position);
        tv_title.setText("标题："+ eatOrdrink.getTitle());
        tv_now.setText(String.valueOf(eatOrdrink.getNowNumberPeple()));//现有人数
        tv_money.setText(String.valueOf(eatOrdrink.getPerMoney()));
        tv_address.setText(eatOrdrink.getAddress());
        String nickname = eatOrdrink.getNickname();
        // An absent or empty nickname falls back to the username.
        if (nickname==null||"".equals(nickname)){
            nickname = eatOrdrink.getUsername();
        }
        tv_promulgator.setText(nickname);
        String sex = eatOrdrink.getSex();
        // A missing sex shows the unknown icon. trim lets padded values still match, and any
        // other value shows the unknown icon too.
        if (sex==null){
            sex = "";
        }
        if ("女".equals(sex.trim())){
            iv_sex.setImageResource(R.mipmap.girl);
        }else if ("男".equals(sex.trim())){
            iv_sex.setImageResource(R.mipmap.man);
        }else {
            iv_sex.setImageResource(R.mipmap.unknown_sex);
        }
        String picname = eatOrdrink.getSpare1();
        ImageLoader.getInstance().loadImage(R.drawable.loading,R.mipmap.touxiang_test,picname,iv_show_pic,true);
        // shareTime is read as epoch milliseconds and shown as yy-MM-dd HH:mm in the device time
        // zone; a non-numeric or null value throws, is caught, and leaves the previous time text.
        try {
            String time = eatOrdrink.getShareTime();
            long timeMillis = Long.parseLong(time);
            SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd HH:mm");
            Date curDate = new Date(timeMillis);
            String date = format.format(curDate);
            tv_shareing_time.setText(date);
        }catch (Exception e){
            e.printStackTrace();
        }

        if (eatOrdrink!=null){
            // The previous share's members are dropped before the request, so a late or failed
            // reply cannot leave them mixed with this share.
            claimerList.clear();
            getClaimerList();
        }
        if (shareRadioButton!=null){
            int currentcount = position+1;
            int allcount = eatOrDrinkList.size();
            shareRadioButton.setTv_count2("("+currentcount+"/"+allcount+")");
        }
    }

    //查询加入该拼单的人
    private void getClaimerList() {
        String url = Constant.FIND_SHAREING_USER;
        // Captured so the reply can check it still belongs to the share on screen; the check is by
        // reference, so a refresh that parses the same share again also makes the old reply stale.
        final EatOrDrink share = eatOrdrink;
        ShareModel.getInstance().findShareApply(0, eatOrdrink.getShId(), url, new ObjectCallBack() {
            @Override
            public void onLoginSucceed(Object o) {
                try {
                    List<ShareClaimer> list = JsonUtil.getInstance().getShareClaimer(String.valueOf(o));
                    // The adapter is refreshed even for an empty result so the cleared list is
                    // shown. Each reply holds all the members and replaces those of an earlier
                    // reply; a reply for a share no longer shown is dropped.
                    if (list!=null&&adapter!=null&&share==eatOrdrink){
                        claimerList.clear();
                        if (list.size()!=0){
                            claimerList.addAll(list);
                        }
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoginFailed(Object o) {
                
            }
        });
    }

    /**
     * Reloading on each resume means that returning from the detail or chat screen shows current
     * data, starting again at the first share.
     */
    @Override
    public void onResume() {
        refresh();
        super.onResume();
    }

    private void refresh() {
        // Clearing the list and zeroing the position make the arrows do nothing until the reply
        // arrives, and make it draw the first share.
        this.eatOrDrinkList.clear();
        currentPosition = 0;
        getInfo(0,1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_share_item:
                if (eatOrdrink!=null){
                    Bundle bundle = new Bundle();
                    // The share travels as a Serializable extra under "item", with "type" set to 2
                    // for the detail screen.
                    bundle.putSerializable("item", eatOrdrink);
                    Intent intent = new Intent(SaveContacts.app, Share_Detail_Activity.class);
                    intent.putExtras(bundle);
                    intent.putExtra("type", 2);
                    startActivity(intent);
                }
                break;
            case R.id.to_group:
                if (eatOrdrink!=null&&!isloading_groupinfo){
                    isloading_groupinfo = true;
                    int shid = eatOrdrink.getShId();
                    String url = Constant.FIND_SHARE_GROUP_BY_SHID;
                    ShareModel.getInstance().getGroupInfo(url, String.valueOf(shid), new ObjectCallBack() {
                        @Override
                        public void onLoginSucceed(Object o) {
                            try {
                                // The reply must be JSON with a "data" object. Without one, a
                                // JSONException is thrown and caught, which also clears the
                                // loading flag.
                                JSONObject object = new JSONObject(o.toString()).getJSONObject("data");
                                // The chat opens only when hxGroupid is present, not JSON null,
                                // and not empty.
                                if (!object.isNull("hxGroupid")){
                                    String hxGroupid = object.getString("hxGroupid");
                                    if (!"".equals(hxGroupid)){
                                        toGroup(hxGroupid);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                isloading_groupinfo = false;
                            }
                        }

                        @Override
                        public void onLoginFailed(Object o) {
                            isloading_groupinfo = false;
                            Toast.makeText(getActivity(), o.toString(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                break;
            case R.id.last_one:
                // Nothing to page through while the list is empty, as before the first reply.
                if (eatOrDrinkList!=null&&eatOrDrinkList.size()>0){
                    // Moving back from the first share wraps to the last: with 3 shares, position
                    // 0 becomes 2.
                    if (currentPosition ==0){
                        currentPosition = eatOrDrinkList.size()-1;
                    }else {
                        currentPosition--;
                    }
                    setInfo(currentPosition);
                }
                break;
            case R.id.next_one:
                if (eatOrDrinkList!=null&&eatOrDrinkList.size()>0){
                    // Moving forward from the last share wraps to the first: with 3 shares,
                    // position 2 becomes 0.
                    if (currentPosition ==eatOrDrinkList.size()-1){
                        currentPosition = 0;
                    }else {
                        currentPosition++;
                    }
                    setInfo(currentPosition);
                }
                break;
            case R.id.exit_share:
                if (eatOrdrink!=null){
                    showDialog();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens the chat only if SaveContacts already knows the group id; it sets
     * SaveContacts.currentGroup before starting the chat and passes the group id as "userId".
     * Either way the lookup flag is cleared, allowing the next tap.
     */
    private void toGroup(String toChatId) throws Exception {
        int chatType = Constant.CHATTYPE_GROUP;
        ChatGroup currentChatGroup = SaveContacts.getInstance().getChatGroup(toChatId);
        if (currentChatGroup!=null){
            SaveContacts.currentGroup = currentChatGroup;
            Bundle bundle = new Bundle();
            Intent chatIntent = new Intent(getActivity(), NewChattingActivity.class);
            bundle.putInt("chatType",chatType);
            bundle.putString("userId", toChatId);
            chatIntent.putExtras(bundle);
            startActivity(chatIntent);
        }
        isloading_groupinfo = false;
    }

    /**
     * 显示退出共享确认框
     */
    private void showDialog() {
        // Confirming calls exitJoinShare. The cancel button has no listener, so it only closes the
        // dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("是否退出该共享");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exitJoinShare();
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    /**
     * Leaving needs the current user's membership record: it scans claimerList for the entry whose
     * id equals User.getId(), sends that entry's said to the exit endpoint, and stops at the first
     * match. If nothing matches, no request is sent. On success the whole list is reloaded.
     */
    private void exitJoinShare() {
        if (claimerList!=null){
            String url = Constant.EXIT_SHARE;
            for (int i = 0; i <claimerList.size() ; i++) {
                ShareClaimer claimer = claimerList.get(i);
                int id = claimer.getId();
                if (id == User.getId()){
                    int said = claimer.getSaid();
                    ShareModel.getInstance().exitShare(String.valueOf(said), url, new ObjectCallBack() {
                        @Override
                        public void onLoginSucceed(Object o) {
                            refresh();
                        }

                        @Override
                        public void onLoginFailed(Object o) {
                            Toast.makeText(getActivity(), o.toString(), Toast.LENGTH_SHORT).show();
                        }
                    });
                    break;
                }
            }
        }
    }
}
