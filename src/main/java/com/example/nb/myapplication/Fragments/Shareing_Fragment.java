/*
 * Shows the user's shares one at a time, together with the claimers of the share on screen, and
 * lets the user step through the shares, finish or delete a share, remove a claimer and open
 * related screens. onCreateView wires up the views and the claimer adapter, registers a broadcast
 * receiver and calls refresh. refresh asks ShareModel for page 0 with state 1; getInfo stores the
 * parsed list and passes currentPosition to setInfo. setInfo fills the header and restarts the
 * claimer list at page 0, and pull-ups add further pages through getClaimerList. A successful
 * finish, share delete or claimer removal, and the receiver's actions, lead back to refresh or to
 * a claimer reload.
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

import com.example.nb.myapplication.Activity.FindApplyer_Activity;
import com.example.nb.myapplication.Activity.Find_JoinShareList_Activity;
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
 * Every clickable view sends its click to the single onClick below, which picks the action by view
 * id.
 */
public class Shareing_Fragment extends Fragment implements View.OnClickListener {
    private TextView tv_title, tv_promulgator, tv_time, tv_sum, tv_now, tv_mean,
            tv_address, tv_find_join_user, tv_applyer;
    /**
     * Shares from the last getInfo call: replaced by each parsed response and cleared by refresh.
     */
    private List<EatOrDrink> eatOrDrinkList;
    private ImageView delete_share;
    private ImageView show_pic, iv_sex, last_one, next_one, affirm_share, to_group;
    private PullToRefreshListView claimer_listview;
    private LinearLayout ll_null, to_detail;
    /**
     * Share on screen, set only by setInfo and null until the first share is shown; most actions
     * do nothing while it is null.
     */
    private EatOrDrink eatOrdrink;
    /**
     * Index into eatOrDrinkList of the shown share; refresh sets it to 0, and the previous and
     * next buttons wrap it around the ends.
     */
    private int currentPosition;
    View view;
    private AlertDialog dialog;
    int page;
    /**
     * The adapter holds this same list instance, so it is cleared and filled in place and followed
     * by notifyDataSetChanged, not replaced.
     */
    private List<ShareClaimer> claimerList;
    private ClaimerAdapter adapter;
    /**
     * Next claimer page to request; it goes up only after a non-empty page arrives.
     */
    private int claimerPage;
    private boolean isLastOne = false;
    /**
     * Set once a claimer page comes back empty; setInfo and the refresh broadcast clear it again.
     */
    private Boolean isLoaded = false;
    private MyBroadcastReceiver receiver;
    private ShareRadioButton shareRadioButton;

    /**
     * Count label that setInfo updates as "(current/total)"; setInfo skips the update while this
     * is unset.
     */
    public void setShareRadioButton(ShareRadioButton shareRadioButton) {
        this.shareRadioButton = shareRadioButton;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_shareing_layout, null);
        // setView creates claimerList and finds every view, so it must run before setListener and
        // setAdapter, which use them.
        setView();
        setListener();
        setAdapter();
        // The receiver is registered on the activity with each view, so onDestroyView must
        // unregister it.
        register();
        // Starts the first load; the header and claimers fill in when the server answers.
        refresh();
        return view;
    }

    /**
     * Listens for three actions: removing a claimer, reloading the claimers and reloading the
     * whole share list.
     */
    private void register() {
        receiver = new MyBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.DELETE_SHAREING_USER);
        filter.addAction(Constant.SHARE_ISSUEED_REFRESH);
        filter.addAction(Constant.SHAREING_REFRESH_USER);
        getActivity().registerReceiver(receiver, filter);
    }

    private void setListener() {
        last_one.setOnClickListener(this);
        next_one.setOnClickListener(this);
        affirm_share.setOnClickListener(this);
        tv_find_join_user.setOnClickListener(this);
        tv_applyer.setOnClickListener(this);
        to_detail.setOnClickListener(this);
        to_group.setOnClickListener(this);
        delete_share.setOnClickListener(this);
    }

    /**
     * 删除共享者的Dialog
     */
    private void deleteDialog(final int position){
        // position indexes claimerList and comes from the broadcast; spid is read now, so the
        // claimer shown in the title is the one removed on confirm.
        ShareClaimer claimer = claimerList.get(position);
        final int spid = claimer.getSpid();
        AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
        builder.setTitle("是否将" + claimer.getNickname() + "移除");
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (eatOrdrink != null) {
                            deleteUser(spid);
                        }
                    }
                });

        dialog = builder.show();
    }

    /**
     * 删除共享者
     * @param spid
     */
    private  void deleteUser(final int spid){
        // Sends the shown share's id and the claimer's spid; on success the whole share list
        // reloads, so the first share is shown again.
        String url = Constant.DELETE_SHAREING_USER_URL;
        ShareModel.getInstance().
                deleteShareingUser(String.valueOf(eatOrdrink.getShId()),
                        String.valueOf(spid), url, new ObjectCallBack() {
            @Override
            public void onLoginSucceed(Object response) {
                refresh();
            }

            @Override
            public void onLoginFailed(Object response) {
                Toast.makeText(getActivity(),response.toString(),Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setAdapter() {
        // The adapter reads claimerList by reference, which is why setView must have created it
        // before this call.
        adapter = new ClaimerAdapter(1, getActivity(), claimerList);
        claimer_listview.setAdapter(adapter);
    }

    private void setView() {
        eatOrDrinkList = new ArrayList<>();
        claimerList = new ArrayList<>();
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_promulgator = (TextView) view.findViewById(R.id.tv_promulgator);
        tv_time = (TextView) view.findViewById(R.id.tv_time);
        tv_sum = (TextView) view.findViewById(R.id.tv_sum);
        tv_now = (TextView) view.findViewById(R.id.tv_now);
        tv_mean = (TextView) view.findViewById(R.id.tv_mean);
        tv_address = (TextView) view.findViewById(R.id.tv_address);
        show_pic = (ImageView) view.findViewById(R.id.show_pic);
        iv_sex = (ImageView) view.findViewById(R.id.iv_sex);
        next_one = (ImageView) view.findViewById(R.id.next_one);
        last_one = (ImageView) view.findViewById(R.id.last_one);
        claimer_listview = (PullToRefreshListView) view.findViewById(R.id.claimer_listview);
        ll_null = (LinearLayout) view.findViewById(R.id.ll_null);
        affirm_share = (ImageView) view.findViewById(R.id.affirm_share);
        tv_find_join_user = (TextView) view.findViewById(R.id.tv_find_join_user);
        tv_applyer = (TextView) view.findViewById(R.id.tv_applyer);
        to_detail = (LinearLayout) view.findViewById(R.id.to_detail);
        delete_share = (ImageView) view.findViewById(R.id.delete_share);
        to_group = (ImageView) view.findViewById(R.id.to_group);

        // Only pulling from the bottom is enabled, so onPullUpToRefresh is the only callback that
        // does any work.
        claimer_listview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // 刷新的时候显示的内容状态  上拉加载
        claimer_listview.getLoadingLayoutProxy(false, true)
                .setPullLabel("上拉加载...");
        // 刷新的时候显示的内容状态  正在加载更多
        claimer_listview.getLoadingLayoutProxy(false, true)
                .setRefreshingLabel("正在加载...");
        // 刷新的时候显示的内容状态  松开加载更多
        claimer_listview.getLoadingLayoutProxy(false, true)
                .setReleaseLabel("松开加载更多...");
        claimer_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // After an empty claimer page, isLoaded is true until the claimers load again
                // from page 0. A pull-up then only closes the footer after 300 ms and shows a
                // toast.
                if (!isLoaded) {
                    // With no share shown there is no share id to ask for, so no page is
                    // requested.
                    if (eatOrdrink != null) {
                        getClaimerList(claimerPage);
                    }
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            claimer_listview.onRefreshComplete();
                            Toast.makeText(getActivity(), "没有更多的申请者", Toast.LENGTH_SHORT).show();
                        }
                    }, 300);
                }
            }
        });
    }

    /**
     * 获取首页的详情
     *
     * @param page
     */
    private void getInfo(int page, int state) {
        // page and state are passed to findMyShare unchanged; refresh always calls this with 0 and
        // 1.
        String url = Constant.FIND_MY_SHARE;
        ShareModel.getInstance().findMyShare(page, state, url, new ObjectCallBack() {
            @Override
            public void onLoginSucceed(Object response) {
                try {
                    // The parsed list replaces the field; a null result changes no views.
                    eatOrDrinkList = JsonUtil.getInstance().getShareList(String.valueOf(response));
                    if (eatOrDrinkList != null) {
                        if (eatOrDrinkList.size() == 0) {
                            // An empty list sets the count label to "(0)" and shows the empty
                            // layout; eatOrdrink is not cleared here.
                            shareRadioButton.setTv_count2("(0)");
                            ll_null.setVisibility(View.VISIBLE);
                        } else {
                            ll_null.setVisibility(View.INVISIBLE);
                            // refresh has just set currentPosition to 0, so after each reload the
                            // first share is shown, e.g. with 3 shares the label reads "(1/3)".
                            setInfo(currentPosition);
                        }
                    }
                } catch (Exception e) {
                    // A parse failure leaves the list as refresh left it, cleared, and the views
                    // unchanged.
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoginFailed(Object response) {
                Toast.makeText(getActivity(),response.toString(),Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 对数据的展示
     *
     * @param position
     */
    private void setInfo(int position) {
        // position must be within 0 to size-1; getInfo passes 0 for a non-empty list, and the step
        // buttons wrap within that range.
        eatOrdrink = eatOrDrinkList.get(position);
        tv_title.setText(eatOrdrink.getTitle());
        String nickname = eatOrdrink.getNickname();
        // A null or empty nickname falls back to the username.
        if (nickname == null || "".equals(nickname)) {
            nickname = eatOrdrink.getUsername();
        }
        tv_promulgator.setText(nickname);
        tv_sum.setText(String.valueOf(eatOrdrink.getAllNumberPeople()));
        tv_now.setText(String.valueOf(eatOrdrink.getNowNumberPeple()));
        tv_mean.setText(String.valueOf(eatOrdrink.getPerMoney()));
        tv_address.setText(String.valueOf(eatOrdrink.getAddress()));
        // 加载图片
        String picname = eatOrdrink.getSpare1();
        ImageLoader.getInstance().loadImage(R.drawable.loading, R.mipmap.touxiang_test, picname, show_pic, true);
        try {
            String time = eatOrdrink.getShareTime();
            // shareTime is a string of epoch milliseconds, shown in the device's time zone as a
            // two-digit year and 24-hour time; a value that does not parse leaves tv_time with its
            // previous text.
            long timeMillis = Long.parseLong(time);
            SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd HH:mm");
            Date curDate = new Date(timeMillis);
            String date = format.format(curDate);
            tv_time.setText(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String sex = eatOrdrink.getSex();
        // The value is trimmed first. Only these two exact values pick a gendered icon; any other
        // value, or none, shows the unknown icon.
        if (sex == null) {
            sex = "";
        }
        if ("女".equals(sex.trim())) {
            iv_sex.setImageResource(R.mipmap.girl);
        } else if ("男".equals(sex.trim())) {
            iv_sex.setImageResource(R.mipmap.man);
        } else {
            iv_sex.setImageResource(R.mipmap.unknown_sex);
        }
        if (eatOrdrink != null) {
            // Claimer paging restarts for the new share: page 0, isLoaded cleared and the old
            // claimers dropped before the request, so only this share's claimers are listed.
            claimerPage = 0;
            isLoaded = false;
            claimerList.clear();
            getClaimerList(claimerPage);
        }
        if (shareRadioButton != null) {
            // The label is 1-based: position 2 of 5 shares gives "(3/5)".
            int currentcount = position+1;
            int allcount = eatOrDrinkList.size();
            shareRadioButton.setTv_count2("(" + currentcount + "/" + allcount + ")");
        }
    }

    /**
     * 获取申请者列表
     */
    private void getClaimerList(int page) {
        // Asks for one page of claimers for the shown share's id.
        String url = Constant.FIND_SHAREING_USER;
        ShareModel.getInstance().findShareApply(page, eatOrdrink.getShId(), url, new ObjectCallBack() {
            @Override
            public void onLoginSucceed(Object response) {
                try {
                    List<ShareClaimer> list = JsonUtil.getInstance().getShareClaimer(String.valueOf(response));
                    if (list != null && adapter != null) {
                        // A non-empty page is appended and moves claimerPage on, e.g. from 0 to 1.
                        // An empty page leaves the page as it is and sets isLoaded, so later
                        // pull-ups only show the toast.
                        if (list.size() != 0) {
                            claimerList.addAll(list);
                            ++claimerPage;
                        } else {
                            isLoaded = true;
                        }
                        // Both outcomes redraw the list and close the pull-up footer.
                        adapter.notifyDataSetChanged();
                        claimer_listview.onRefreshComplete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoginFailed(Object response) {
                // On failure claimerPage is unchanged, so the next pull-up asks for the same page
                // again.
                claimer_listview.onRefreshComplete();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.affirm_share:
                if (eatOrdrink != null) {
                    showDialog();
                }
                break;
            case R.id.to_group:
                // isloading_groupinfo stops a second group lookup while one is running; it is
                // cleared on failure, on a parse exception and in toGroup.
                if (eatOrdrink != null && !isloading_groupinfo) {
                    isloading_groupinfo = true;
                    int shid = eatOrdrink.getShId();
                    String url = Constant.FIND_SHARE_GROUP_BY_SHID;
                    ShareModel.getInstance().getGroupInfo(url, String.valueOf(shid), new ObjectCallBack() {
                        @Override
                        public void onLoginSucceed(Object response) {
                            try {
                                // The group id is read from the response's "data" object; if it is
                                // null or empty, no chat opens.
                                JSONObject object = new JSONObject(response.toString()).getJSONObject("data");
                                if (!object.isNull("hxGroupid")) {
                                    String hxGroupid = object.getString("hxGroupid");
                                    if (!"".equals(hxGroupid)) {
                                        // 跳群
                                        toGroup(hxGroupid);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                isloading_groupinfo = false;
                            }
                        }

                        @Override
                        public void onLoginFailed(Object response) {
                            isloading_groupinfo = false;
                            Toast.makeText(getActivity(), response.toString(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                break;
            case R.id.last_one:
                // Nothing to step through while the list is empty or being reloaded.
                if (eatOrDrinkList != null && eatOrDrinkList.size() > 0) {
                    // Steps back and wraps from the first share to the last, e.g. with 4 shares
                    // index 0 becomes 3.
                    if (currentPosition == 0) {
                        currentPosition = eatOrDrinkList.size() - 1;
                    } else {
                        --currentPosition;
                    }
                    setInfo(currentPosition);
                }
                break;
            case R.id.delete_share:
                if (eatOrdrink != null) {
                    showDeleteShareDialog();
                }
                break;
            case R.id.next_one:
                if (eatOrDrinkList != null && eatOrDrinkList.size() > 0) {
                    // Steps forward and wraps from the last share back to index 0.
                    if (currentPosition == eatOrDrinkList.size() - 1) {
                        currentPosition = 0;
                    } else
                        ++currentPosition;
                    setInfo(currentPosition);
                }
                break;
            case R.id.to_detail:
                if (eatOrdrink != null) {
                    Bundle bundle = new Bundle();
                    // The detail screen gets the whole share under "item" and type 2.
                    bundle.putSerializable("item", eatOrdrink);
                    Intent intent = new Intent(SaveContacts.app, Share_Detail_Activity.class);
                    intent.putExtras(bundle);
                    intent.putExtra("type", 2);
                    startActivity(intent);
                }
                break;
            case R.id.tv_applyer:
                if (eatOrdrink != null) {
                    Intent intent = new Intent(getActivity(), FindApplyer_Activity.class);
                    intent.putExtra("shid", eatOrdrink.getShId());
                    startActivity(intent);
                }
                break;
            case R.id.tv_find_join_user:
                if (eatOrdrink != null) {
                    Intent intent = new Intent(SaveContacts.app, Find_JoinShareList_Activity.class);
                    intent.putExtra("shid", eatOrdrink.getShId());
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * 删除共享的Dialog
     */
    private void showDeleteShareDialog(){
        AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
        builder.setTitle("是否删除该共享");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteShare();
                    }
                });

        builder.setNegativeButton("取消", null);
        builder.show();
    }

    /**
     * 删除共享
     */
    private void deleteShare(){
        // The share id comes from eatOrdrink, which onClick checks before it opens this dialog.
        if(eatOrDrinkList != null){
            String url = Constant.DELETE_SHARE;
            ShareModel.getInstance().deleteShare(String.valueOf(eatOrdrink.getShId()), url, new ObjectCallBack() {
                @Override
                public void onLoginSucceed(Object response) {
                    // After a delete the list reloads from page 0 and the first remaining share is
                    // shown.
                    refresh();
                }

                @Override
                public void onLoginFailed(Object response) {
                    Toast.makeText(getActivity(),response.toString(),Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
    /**
     * Guard flag for the group lookup that the to_group click starts.
     */
    boolean isloading_groupinfo = false;

    /**
     * Opens the chat only if the group is in the SaveContacts cache; either way the guard flag is
     * cleared so the button works again.
     */
    private void toGroup(String toChatId) throws Exception {
        int chatType = Constant.CHATTYPE_GROUP;
        // 群组
        ChatGroup currentChatGroup = SaveContacts.getInstance().getChatGroup(toChatId);
        if (currentChatGroup != null) {
            // The current group is stored before the chat activity starts.
            SaveContacts.currentGroup = currentChatGroup;
            Bundle bundle = new Bundle();
            Intent chatIntent = new Intent(getActivity(), NewChattingActivity.class);
            // The chat screen gets the group chat type and the group id under "userId".
            bundle.putInt("chatType", chatType);
            bundle.putString("userId", toChatId);
            chatIntent.putExtras(bundle);
            startActivity(chatIntent);
        }
        isloading_groupinfo = false;
    }

    /**
     * 完成共享
     */
    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("是否完成该共享");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishShare();
            }
        });

        builder.setNegativeButton("取消", null);

        builder.show();

    }

    /**
     * 完成共享模块
     */
    private void finishShare() {

        // Finishing needs the share id of the shown share, so nothing is sent while no share is
        // shown.
        if (eatOrdrink != null) {
            int shid = eatOrdrink.getShId();
            String url = Constant.FINISH_SHARE;
            ShareModel.getInstance().finishShare(shid, url, new ObjectCallBack() {
                @Override
                public void onLoginSucceed(Object response) {
                    refresh();
                    // SHARE_FINISH_REFRESH is sent for other listeners; this fragment's receiver
                    // does not register that action.
                    getActivity().sendBroadcast(new Intent(Constant.SHARE_FINISH_REFRESH));
                }

                @Override
                public void onLoginFailed(Object response) {
                    Toast.makeText(getActivity(), response.toString(), Toast.LENGTH_SHORT).show();
                }


            });
        }
    }

    /**
     * Claimers are not cleared here; setInfo clears and reloads them once the new share list
     * arrives.
     */
    private void refresh() {
        eatOrDrinkList.clear();
        currentPosition = 0;
        getInfo(0, 1);
    }

    /**
     * Lets other screens ask this fragment to remove a claimer, reload the claimers or reload
     * every share.
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            if (Constant.DELETE_SHAREING_USER.equals(action)) {
                try {
                    // A missing position defaults to -1, and then no dialog opens.
                    int position = intent.getIntExtra("position", -1);
                    if(position > -1 ){
                        deleteDialog(position);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if(Constant.SHAREING_REFRESH_USER.equals(action)){
                if(eatOrdrink != null){
                    // Reloads the shown share's claimers from page 0, as setInfo does, without
                    // reloading the share itself.
                    claimerPage = 0;
                    isLoaded = false;
                    claimerList.clear();
                    getClaimerList(claimerPage);
                }
            }else if(Constant.SHARE_ISSUEED_REFRESH.equals(action)){
                refresh();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Matches the registration in onCreateView, so each view registers and unregisters one
        // receiver.
        getActivity().unregisterReceiver(receiver);
        super.onDestroyView();
    }
}
