/*
 * Shows the user's finished shares one at a time, each with a paged list of members who applied to
 * it. The lists are reloaded in three cases: when the fragment resumes, when a broadcast with
 * SHARE_FINISH_REFRESH arrives, and after a delete succeeds. Each reload goes through refresh,
 * which resets to the first share and asks getInfo to load the list. getInfo binds the share at
 * currentPosition through setInfo, which resets member paging and loads the first page of members.
 * The views, lists and adapter must be built in onCreateView before any reload, and the fragment
 * lifecycle runs onCreateView before onResume. eatOrdrink is the share on screen, and claimerList
 * holds the rows the adapter shows.
 */
package com.example.nb.myapplication.Fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hyphenate.easeui.ImageLoaderUtil.ImageLoader;
import com.hyphenate.easeui.SaveContacts;
import com.hyphenate.easeui.domain.ChatGroup;
import com.hyphenate.easeui.easeuiCallback.ObjectCallBack;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * One onClick handles all five clickable views, telling them apart by view id.
 */
public class Finish_ShareFragment extends Fragment implements View.OnClickListener{
    private ImageView delete_share;//删除分享
    private LinearLayout to_detail;//查看分享
    private ImageView to_group;//查看该分享的群
    private TextView tv_title;// 分享的标题
    private TextView tv_promulgator;// 分享的发起人
    private TextView tv_time;//分享时间
    private TextView tv_sum;//分享总人数
    private TextView tv_now;//已报名人数
    private TextView tv_mean;//人均花费
    private TextView tv_address;//分交地点
    private ImageView show_pic;
    private ImageView iv_sex;
    private ImageView next_one,last_one;//下一个，上一个
    private LinearLayout ll_null;//没有分享时要显示的图片
    private PullToRefreshListView claimer_listview;// 报名的用户
    private ClaimerAdapter adapter;//报名适配器
    /**
     * Counter label outside this fragment, set through setShareRadioButton, that receives text
     * such as "(2/5)" or "(0)".
     */
    private ShareRadioButton shareRadioButton;
    /**
     * Rewritten from each member reply: true when that reply had no rows.
     */
    private Boolean isLoaded=false;
    private List<ShareClaimer> claimerList;
    /**
     * Share currently bound to the views, or null once an empty list has come back; member replies
     * compare against it.
     */
    private EatOrDrink eatOrdrink;
    private List<EatOrDrink> eatOrDrinkList;
    private MyBroadcastReceiver receiver;
    /**
     * Next member page to request; setInfo sets it back to 0.
     */
    private int claimerPage;//分享的成员列表对应的page
    private int currentPosition;//当前查看的分享，0为第一个，1为第二个，以此类推
    /**
     * Set while a group lookup is pending so repeated taps on to_group start no second request.
     */
    boolean isloading_groupinfo=false;
    View view;
    public void setShareRadioButton(ShareRadioButton shareRadioButton) {
        this.shareRadioButton = shareRadioButton;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_finish_layout,null);
        // Order matters: setView finds the views and creates both lists, setListener and
        // setAdapter need those, and register comes last.
        setView();
        setListener();
        setAdapter();
        register();
        return view;
    }

    //注册广播接收器
    private void register(){
        // The receiver is kept in a field so that onDestroy unregisters the same instance.
        receiver=new MyBroadcastReceiver();
        IntentFilter filter=new IntentFilter();
        filter.addAction(Constant.SHARE_FINISH_REFRESH);
        getActivity().registerReceiver(receiver,filter);
    }

    private void setListener(){
        last_one.setOnClickListener(this);
        next_one.setOnClickListener(this);
        delete_share.setOnClickListener(this);
        to_detail.setOnClickListener(this);
        to_group.setOnClickListener(this);
    }


    private void setAdapter(){
        // claimerList itself is passed in, and later code changes that list and then calls
        // notifyDataSetChanged to update the rows.
        adapter=new ClaimerAdapter(2,getActivity(),claimerList);
        claimer_listview.setAdapter(adapter);
    }
    private void setView(){
        // The lists are created here, before any reply arrives, so refresh can clear
        // eatOrDrinkList on the first onResume.
        eatOrDrinkList=new ArrayList<>();
        claimerList=new ArrayList<>();
        tv_title = (TextView)view.findViewById(R.id.tv_title);
        tv_promulgator = (TextView)view.findViewById(R.id.tv_promulgator);
        tv_time = (TextView)view.findViewById(R.id.tv_time);
        tv_sum = (TextView)view.findViewById(R.id.tv_sum);
        tv_now = (TextView)view.findViewById(R.id.tv_now);
        tv_mean = (TextView)view.findViewById(R.id.tv_mean);
        tv_address = (TextView)view.findViewById(R.id.tv_address);
        show_pic = (ImageView)view.findViewById(R.id.show_pic);
        iv_sex = (ImageView)view.findViewById(R.id.iv_sex);
        next_one = (ImageView)view.findViewById(R.id.next_one);
        last_one = (ImageView)view.findViewById(R.id.last_one);
        claimer_listview = (PullToRefreshListView)view.findViewById(R.id.claimer_listview);
        ll_null = (LinearLayout)view.findViewById(R.id.ll_null);
        delete_share = (ImageView)view.findViewById(R.id.delete_share);
        to_detail = (LinearLayout)view.findViewById(R.id.to_detail);
        to_group=(ImageView)view.findViewById(R.id.to_group);

        // PULL_FROM_END enables only the pull-up footer, so the empty pull-down callback below is
        // never needed.
        claimer_listview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        claimer_listview.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载...");
        claimer_listview.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
        claimer_listview.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载更多...");

        claimer_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // isLoaded turns true once a claimer page of the shown share comes back empty, so
                // from then on a pull-up only closes the footer and shows the "no more members"
                // toast.
                if (isLoaded == false) {
                    if(eatOrdrink!=null){
                        getClaimerList(claimerPage);
                    }
                } else {
                    // Waits 300 ms before closing the footer and showing the toast.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            claimer_listview.onRefreshComplete();
                            Toast.makeText(getActivity(), "没有更多的成员", Toast.LENGTH_SHORT).show();
                        }
                    }, 300);
                }
            }
        });

    }
    /**
     * Requests the user's shares with the given state (refresh passes 2) and binds the one at
     * currentPosition when the reply has any.
     */
    private void getInfo(int page, int state) {
        String url = Constant.FIND_MY_SHARE;
        ShareModel.getInstance().findMyShare(0, state, url, new ObjectCallBack() {

            @Override
            public void onLoginSucceed(Object o) {

                try {
                    // The list field is replaced by the parsed reply, so the old list object is no
                    // longer used.
                    eatOrDrinkList = JsonUtil.getInstance().getShareList(String.valueOf(o));
                    // A null parse result leaves the views as they were.
                    if (eatOrDrinkList != null) {
                        if (eatOrDrinkList.size() == 0) {
                            // Clearing the bound share makes the detail, delete and group buttons
                            // do nothing until a share arrives.
                            eatOrdrink = null;
                            shareRadioButton.setTv_count3("(0)");
                            ll_null.setVisibility(View.VISIBLE);
                        } else {
                            ll_null.setVisibility(View.INVISIBLE);
                            // currentPosition was already reset to 0 by refresh, so the first
                            // share is shown.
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
     * Binds the share at position to the header views and restarts its member list; position must
     * lie within eatOrDrinkList, or get throws.
     */
    private void setInfo(int position) {
        eatOrdrink = eatOrDrinkList.get(position);
        tv_title.setText(eatOrdrink.getTitle());
        String nickname = eatOrdrink.getNickname();
        // When the nickname is null or empty, the username is shown instead.
        if (nickname == null || "".equals(nickname)) {
            nickname = eatOrdrink.getUsername();
        }
        tv_promulgator.setText(nickname);
        tv_sum.setText(String.valueOf(eatOrdrink.getAllNumberPeople()));
        tv_now.setText(String.valueOf(eatOrdrink.getNowNumberPeple()));
        tv_mean.setText(String.valueOf(eatOrdrink.getPerMoney()));
        tv_address.setText(String.valueOf(eatOrdrink.getAddress()));
        String picname = eatOrdrink.getSpare1();
        // spare1 is used as the picture name; the loading drawable shows while it loads, and
        // touxiang_test is the fallback.
        ImageLoader.getInstance().loadImage(R.drawable.loading,R.mipmap.touxiang_test,picname,show_pic,true);
        try {
            String time = eatOrdrink.getShareTime();
            // shareTime is a string of epoch milliseconds formatted in the device time zone; on a
            // UTC device "0" gives "70-01-01 00:00".
            long timeMillis=Long.parseLong(time);
            SimpleDateFormat format=new SimpleDateFormat("yy-MM-dd HH:mm");
            Date curDate=new Date(timeMillis);
            String date=format.format(curDate);
            tv_time.setText(date);
        }catch (Exception e){
            e.printStackTrace();
        }

        String sex = eatOrdrink.getSex();
        // Trimming lets values with surrounding spaces still match; any value other than these two
        // gets the unknown icon.
        if ("女".equals(sex.trim())) {
            iv_sex.setImageResource(R.mipmap.girl);
        } else if ("男".equals(sex.trim())) {
            iv_sex.setImageResource(R.mipmap.man);
        } else {
            iv_sex.setImageResource(R.mipmap.unknown_sex);

        }
        if (eatOrdrink != null) {
            // Clearing the list and notifying first makes the previous share's members disappear
            // at once, before page 0 of the new share arrives.
            claimerPage = 0;
            claimerList.clear();
            adapter.notifyDataSetChanged();
            getClaimerList(claimerPage);
        }
        if (shareRadioButton != null) {
            // The counter is 1-based: position 1 of a list of 5 shows "(2/5)".
            int currentcount = position + 1;
            int allcount = eatOrDrinkList.size();
            shareRadioButton.setTv_count3("(" + currentcount + "/" + allcount + ")");
        }
    }

    /**
     * Fetches one page of applicants for the bound share's shId and appends it to claimerList.
     */
    private void getClaimerList(int page){
        String url= Constant.FIND_SHAREING_USER;
        // The share is captured so the reply can be checked against whatever share is shown when
        // it arrives.
        final EatOrDrink share = eatOrdrink;
        ShareModel.getInstance().findShareApply(page, eatOrdrink.getShId(),url, new ObjectCallBack() {
            @Override
            public void onLoginSucceed(Object o) {
                try {
                    List<ShareClaimer> list= JsonUtil.getInstance().getShareClaimer(String.valueOf(o));
                    // A reply for a share no longer shown is dropped.
                    if(list==null||adapter==null||share!=eatOrdrink){
                        return;
                    }
                    // The page index only advances when rows came back; an empty page ends the
                    // paging of this share.
                    if(list.size()!=0){
                        claimerList.addAll(list);
                        // Example: page 0 returns 10 rows, so claimerPage becomes 1 and the next
                        // pull-up asks for page 1.
                        claimerPage++;
                    }
                    isLoaded=list.size()==0;
                    adapter.notifyDataSetChanged();
                    // Closes the pull-up footer that triggered this load.
                    claimer_listview.onRefreshComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoginFailed(Object o) {

            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.last_one:
                if(eatOrDrinkList!=null&&eatOrDrinkList.size()>0){
                    // Stepping back from the first share wraps around: in a list of 3, position 0
                    // goes to 2.
                    if(currentPosition==0){
                        currentPosition=eatOrDrinkList.size()-1;
                    }else {
                        currentPosition--;
                    }
                    setInfo(currentPosition);
                }
                break;
            case R.id.next_one:
                if(eatOrDrinkList!=null&&eatOrDrinkList.size()>0){
                    // Stepping forward from the last share wraps around: in a list of 3, position
                    // 2 goes to 0.
                    if(currentPosition==(eatOrDrinkList.size()-1)){
                        currentPosition=0;
                    }else {
                        currentPosition++;
                    }
                    setInfo(currentPosition);
                }
                break;
            case R.id.to_detail:
                if(eatOrdrink!=null){
                    Bundle bundle=new Bundle();
                    // The share goes to the detail screen as a Serializable extra under "item",
                    // together with "type" 2.
                    bundle.putSerializable("item",eatOrdrink);
                    // The application object from SaveContacts is used as the intent's context,
                    // not the activity.
                    Intent intent=new Intent(SaveContacts.app, Share_Detail_Activity.class);
                    intent.putExtras(bundle);
                    intent.putExtra("type",2);
                    startActivity(intent);

                }
                break;
            case R.id.delete_share:
                if(eatOrdrink!=null){
                    // Deletion only runs after the user confirms in the dialog.
                    showDialog();
                }

                break;
            case R.id.to_group:
                if(eatOrdrink!=null&&!isloading_groupinfo) {
                    // The flag is cleared in toGroup, in the failure callback, or when an
                    // exception is thrown while handling the reply.
                    isloading_groupinfo=true;
                    int shid = eatOrdrink.getShId();
                    String url = Constant.FIND_SHARE_GROUP_BY_SHID;
                    ShareModel.getInstance().getGroupInfo(url, String.valueOf(shid), new ObjectCallBack() {
                        @Override
                        public void onLoginSucceed(Object o) {
                            try {
                                // The reply is expected as JSON whose "data" object carries
                                // "hxGroupid"; a null or empty id opens nothing.
                                JSONObject jsonObject=new JSONObject(o.toString());
                                JSONObject dataObject=jsonObject.getJSONObject("data");
                                if(!dataObject.isNull("hxGroupid")){
                                    String hxGroupid=dataObject.getString("hxGroupid");
                                    if(!"".equals(hxGroupid)){
                                        toGroup(hxGroupid);
                                    }
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                                isloading_groupinfo=false;
                            }
                        }

                        @Override
                        public void onLoginFailed(Object o) {
                            isloading_groupinfo=false;
                            // The failure payload's text is shown to the user as a toast.
                            Toast.makeText(getActivity(),o.toString(),Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                break;
        }
    }
    /**
     * Opens the chat screen only when SaveContacts already holds a ChatGroup for this id, then
     * clears the lookup flag either way.
     */
    private void toGroup(String toChatId) throws Exception {
        int chatType =Constant.CHATTYPE_GROUP;
        ChatGroup currentChatGroup = SaveContacts.getInstance().getChatGroup(toChatId);
        if(currentChatGroup!=null){
            // The found group is stored in SaveContacts.currentGroup before NewChattingActivity is
            // started with chatType and userId.
            SaveContacts.currentGroup=currentChatGroup;
            Bundle bundle = new Bundle();
            Intent chatIntent = new Intent(getActivity(), NewChattingActivity.class);
            bundle.putInt("chatType", chatType);
            bundle.putString("userId", toChatId);
            chatIntent.putExtras(bundle);
            startActivity(chatIntent);
        }
        isloading_groupinfo=false;
    }
    private void showDialog() {
        AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
        builder.setTitle("是否删除该记录");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteShare();
            }
        });
        // A null listener means the cancel button only dismisses the dialog.
        builder.setNegativeButton("取消",null);
        builder.show();


    }

    /**
     * Deletes the bound share by its shId; on success, refresh reloads the list from the first
     * share.
     */
    private void deleteShare(){
        if(eatOrDrinkList!=null){
            String url=Constant.DELETE_SHARE;
            ShareModel.getInstance().deleteShare(String.valueOf(eatOrdrink.getShId()), url, new ObjectCallBack() {
                @Override
                public void onLoginSucceed(Object o) {
                    Toast.makeText(getActivity(),"OK",Toast.LENGTH_SHORT).show();
                    refresh();
                }

                @Override
                public void onLoginFailed(Object o) {
                    Toast.makeText(getActivity(),o.toString(),Toast.LENGTH_SHORT).show();

                }
            });
        }
    }

    @Override
    public void onResume() {
        // Reloads on every resume, so the list is current after returning from the detail or chat
        // screens.
        refresh();
        super.onResume();
    }
    private  void refresh(){
        // Resetting to position 0 means the reply always binds the first share, even if the list
        // has shrunk.
        eatOrDrinkList.clear();
        currentPosition = 0;
        getInfo(0, 2);
    }
    @Override
    public void onDestroy() {
        // Pairs with the registration made in onCreateView.
        getActivity().unregisterReceiver(receiver);
        super.onDestroy();
    }
    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action=intent.getAction();
            // Only the refresh action triggers a reload; any other action is ignored.
            if(Constant.SHARE_FINISH_REFRESH.equals(action)){
                refresh();
            }

        }
    }
}
