/*
 * Shows the current user's published shares one at a time, with previous and next arrows, and
 * under each share a claimer list that loads more pages on pull-up. refresh clears the share list
 * and calls getInfo, which fetches through ShareModel and parses with JsonUtil. The parsed list
 * goes to setInfo, which fills the widgets, resets the claimer paging and calls getClaimerList.
 * The current share eatOrdrink, claimerList (the adapter's backing list), claimerPage and isLoaded
 * are shared across these callbacks, the click handler and the pull-up listener. A receiver
 * registered in onCreateView and unregistered in onDestroy reloads everything when either refresh
 * broadcast arrives, including the one this fragment sends after confirming a share.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.nb.myapplication.Activity.Find_JoinShareList_Activity;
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
import com.hyphenate.easeui.easeuiCallback.ObjectCallBack;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Issue_ShareFragment extends Fragment implements View.OnClickListener {
    View view;
    /**
     * Replaced wholesale by each successful parse in getInfo; currentPosition indexes into it, and
     * the arrow handlers keep that index inside its bounds.
     */
    private List<EatOrDrink> eatOrDrinkList;
    private List<ShareClaimer> claimerList;
    /**
     * The share on screen, taken from eatOrDrinkList by setInfo and set to null when the fetched
     * list is empty; the delete, confirm, detail and find-apply clicks do nothing while it is
     * null.
     */
    private EatOrDrink eatOrdrink;
    /**
     * Next claimer page to request for the current share; setInfo resets it to 0 and
     * getClaimerList advances it.
     */
    private int claimerPage;
    private ShareRadioButton shareRadioButton;
    /**
     * Set from the size of the latest claimer reply; while true, pull-up sends no request.
     */
    private Boolean isLoaded = false;
    private ClaimerAdapter adapter;
    /**
     * Index of the displayed share; refresh resets it to 0 before each reload.
     */
    private int currentPosition;

    /**
     * The host supplies the button whose count label shows the "(current/total)" position; setInfo
     * skips the label while this is unset.
     */
    public void setShareRadioButton(ShareRadioButton shareRadioButton) {
        this.shareRadioButton = shareRadioButton;
    }

    /**
     * Order matters: setView creates both lists and finds the widgets, which setListener and
     * setAdapter use. refresh then starts the first fetch, and its reply path relies on the
     * adapter already existing.
     */
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_issue_share, null);
        setView();
        setListener();
        setAdapter();
        refresh();
        registeBroadcastReceiver(); //注册广播接收者
        return view;
    }

    /**
     * 注册广播接收者
     */
    private void registeBroadcastReceiver() {
        //注册动态广播
        receiver = new MyBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.ISSUE_SHARE_REFRESH);
        filter.addAction(Constant.SHARE_ISSUEED_REFRESH);
        // Registered on the host activity, so it stays active until onDestroy unregisters it.
        getActivity().registerReceiver(receiver, filter);
    }

    private void setListener() {
        last_one.setOnClickListener(this);
        next_one.setOnClickListener(this);
        delete_share.setOnClickListener(this);
        affirm_share.setOnClickListener(this);
        rl_find_apply.setOnClickListener(this);
        to_detail.setOnClickListener(this);
    }

    private void setAdapter() {
        // The adapter wraps claimerList itself, so the clear and addAll calls made on that list
        // show up after notifyDataSetChanged.
        adapter = new ClaimerAdapter(0, getActivity(), claimerList);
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
        delete_share = (ImageView) view.findViewById(R.id.delete_share);
        affirm_share = (ImageView) view.findViewById(R.id.affirm_share);
        rl_find_apply = (RelativeLayout) view.findViewById(R.id.rl_find_apply);
        to_detail = (LinearLayout) view.findViewById(R.id.to_detail);
        // Only pull-from-end is enabled, so the empty onPullDownToRefresh is never triggered and
        // pulling up means "load the next claimer page".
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
                // The request uses claimerPage as it stands; the spinner is closed by
                // getClaimerList's success callback.
                if (!isLoaded) {
                    if (eatOrdrink != null) {
                        getClaimerList(claimerPage);
                    }
                } else {
                    // When paging has ended, no request is made; the spinner is closed after 300
                    // ms and a toast reports there are no more claimers.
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
     * 获取数据
     */
    private void getInfo(int page, int state) {
        String url = Constant.FIND_MY_SHARE;
        // The reply arrives through ObjectCallBack; the success path parses it as a share list.
        ShareModel.getInstance().findMyShare(page, state, url, new ObjectCallBack() {
            @Override public void onLoginSucceed(Object result) {
                try {
                    eatOrDrinkList = JsonUtil.getInstance().getShareList(String.valueOf(result));
                    if (eatOrDrinkList != null) {
                        // An empty list clears the current share, sets the count label to "(0)"
                        // and shows the empty placeholder. A null parse result changes no widgets.
                        if (eatOrDrinkList.size() == 0) {
                            eatOrdrink = null;
                            shareRadioButton.setTv_count1("(0)");
                            ll_null.setVisibility(View.VISIBLE);
                        } else {
                            ll_null.setVisibility(View.INVISIBLE);
                            // Only refresh calls getInfo, and it resets currentPosition to 0
                            // first, so a fresh load always shows the first share.
                            setInfo(currentPosition);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override public void onLoginFailed(Object result) {
                Toast.makeText(getActivity(), result.toString(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 为控件赋值
     */
    private void setInfo(int i) {
        // i must be a valid index; both arrow handlers wrap currentPosition into range before
        // calling.
        eatOrdrink = eatOrDrinkList.get(i);
        tv_title.setText(eatOrdrink.getTitle());
        String nickname = eatOrdrink.getNickname();
        // Falls back to the username when the nickname is null or empty.
        if (nickname == null || "".equals(nickname)) {
            nickname = eatOrdrink.getUsername();
        }
        tv_promulgator.setText(nickname);
        tv_sum.setText(String.valueOf(eatOrdrink.getAllNumberPeople()));
        tv_now.setText(String.valueOf(eatOrdrink.getNowNumberPeple()));
        tv_mean.setText(String.valueOf(eatOrdrink.getPerMoney()));
        tv_address.setText(String.valueOf(eatOrdrink.getAddress()));
        String picname = eatOrdrink.getSpare1();
        ImageLoader.getInstance().loadImage(R.drawable.loading, R.mipmap.touxiang_test, picname, show_pic, true);
        try {
            String time = eatOrdrink.getShareTime();
            // The share time is stored as a string of epoch milliseconds and shown with a
            // two-digit year. If parsing fails, the exception is caught and tv_time keeps its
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
        // The trimmed sex string selects the female or male icon; any other value gets the unknown
        // icon.
        if ("女".equals(sex.trim())) {
            iv_sex.setImageResource(R.mipmap.girl);
        } else if ("男".equals(sex.trim())) {
            iv_sex.setImageResource(R.mipmap.man);
        } else {
            iv_sex.setImageResource(R.mipmap.unknown_sex);
        }
        //请求申请者列表
        if (eatOrdrink != null) {
            // Switching shares resets paging to page 0 and empties the list. Notifying the adapter
            // now removes the previous share's claimers before the new reply arrives.
            claimerPage = 0;
            claimerList.clear();
            adapter.notifyDataSetChanged();
            getClaimerList(claimerPage);
        }
        if (shareRadioButton != null) {
            // Shows a 1-based position; for example, i = 2 in a list of 5 displays "(3/5)".
            int currentcount = i + 1;
            int allcount = eatOrDrinkList.size();
            shareRadioButton.setTv_count1("(" + currentcount + "/" + allcount + ")");
        }

    }


    /**
     * 请求申请者列表
     */
    private void getClaimerList(int page) {
        String url = Constant.FIND_SHARE_APPLY;
        // Captured when the request is made so the callback can compare it by reference with
        // eatOrdrink and drop replies for a share the user has navigated away from.
        final EatOrDrink share = eatOrdrink;
        // Requests one page of claimers for this share's id; a failure is silently ignored.
        ShareModel.getInstance().findShareApply(page, eatOrdrink.getShId(), url, new ObjectCallBack() {
            @Override
            public void onLoginSucceed(Object result) {
                try {
                    List<ShareClaimer> list = JsonUtil.getInstance().getShareClaimer(String.valueOf(result));
                    // Results are only applied once the adapter exists, and only to the share still
                    // shown.
                    if (list != null && adapter != null && share == eatOrdrink) {
                        if (list.size() != 0) {
                            claimerList.addAll(list);
                            // The page index advances only when rows arrived. An empty reply
                            // leaves it unchanged.
                            claimerPage = claimerPage + 1;
                        }
                        // An empty reply ends this share's paging: pull-up then only closes the
                        // spinner and shows the "no more" toast, until a share's first page has
                        // rows again.
                        isLoaded = list.size() == 0;
                        adapter.notifyDataSetChanged();
                        claimer_listview.onRefreshComplete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override public void onLoginFailed(Object result) {

            }
        });
    }

    /**
     * Each branch checks that a share or list is loaded before acting, so clicks made before the
     * first reply do nothing.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.affirm_share:
                if (adapter != null && eatOrdrink != null) {
                    showDialog2();
                }
                break;
            case R.id.last_one:
                if (eatOrDrinkList != null && eatOrDrinkList.size() > 0) {
                    // Going back from the first share wraps to the last; for example, with 4
                    // shares, position 0 becomes 3.
                    if (currentPosition == 0) {
                        currentPosition = (eatOrDrinkList.size() - 1);//最后一个了
                    } else {
                        currentPosition--;
                    }
                    setInfo(currentPosition);
                }
                break;
            case R.id.delete_share:
                if (eatOrdrink != null) {
                    showDialog();
                }
                break;
            case R.id.next_one:
                if (eatOrDrinkList != null && eatOrDrinkList.size() > 0) {
                    // Going forward from the last share wraps to the first; for example, with 4
                    // shares, position 3 becomes 0.
                    if (currentPosition == (eatOrDrinkList.size() - 1)) {
                        currentPosition = 0; //第一个了
                    } else {
                        currentPosition++;
                    }
                    setInfo(currentPosition);
                }
                break;
            case R.id.to_detail:
                if (eatOrdrink != null) {
                    Bundle bundle = new Bundle();
                    // The detail screen receives the whole share as the serializable extra "item",
                    // plus the int extra "type" set to 2.
                    bundle.putSerializable("item", eatOrdrink);
                    Intent intent = new Intent(SaveContacts.app, Share_Detail_Activity.class);
                    intent.putExtras(bundle);
                    intent.putExtra("type", 2);
                    startActivity(intent);
                }
                break;
            case R.id.rl_find_apply:
                if (eatOrdrink != null) {
                    Intent intent = new Intent(SaveContacts.app, Find_JoinShareList_Activity.class);
                    // Only the share id is passed, under the key "shid".
                    intent.putExtra("shid", eatOrdrink.getShId());
                    startActivity(intent);
                }
                break;
        }

    }

    private void showDialog2() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(
                "是否确认共享");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                // The string passed on to the confirm request is taken from the adapter at the
                // moment the dialog is confirmed, not when it opened.
                String saids = adapter.getSaIds();
                affirmShare(saids);
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(
                "是否删除该共享");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                deleteShare();
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }


    /**
     * 确认共享了
     */
    private void affirmShare(String saids) {
        // The share id is read from eatOrdrink when the request is sent.
        int shid = eatOrdrink.getShId();
        String url = Constant.AFFIRM_SHARE;
        ShareModel.getInstance().affirmShare(saids, shid, url, new ObjectCallBack() {
            @Override public void onLoginSucceed(Object result) {
                // This fragment's own receiver also catches this action, so a successful confirm
                // reloads the share list through refresh; any other receiver registered for the
                // action is notified as well.
                getActivity().sendBroadcast(new Intent(Constant.SHARE_ISSUEED_REFRESH));
            }

            @Override public void onLoginFailed(Object result) {
                Toast.makeText(getActivity(), result.toString(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 删除
     */
    private void deleteShare() {
        if (eatOrDrinkList != null) {
            String url = Constant.DELETE_SHARE;
            // Deletes the share currently shown. On success, refresh reloads the list from
            // position 0, so the view moves to the first remaining share.
            ShareModel.getInstance().deleteShare(String.valueOf(eatOrdrink.getShId()), url, new ObjectCallBack() {
                @Override public void onLoginSucceed(Object result) {
                    refresh();
                }

                @Override public void onLoginFailed(Object result) {
                    Toast.makeText(getActivity(), result.toString(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * 刷新界面
     */
    private void refresh() {
        // The old share stays on screen until the reply's setInfo, or the empty-list branch,
        // overwrites the widgets.
        eatOrDrinkList.clear(); //清空eatordrinklist
        currentPosition = 0;
        // Both arguments are passed to findMyShare as page and state.
        getInfo(0, 0);
    }

    /**
     * 自定义广播接收者
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both registered actions lead to the same full reload.
            final String action = intent.getAction();
            if (Constant.ISSUE_SHARE_REFRESH.equals(action)) {
                refresh();
            } else if (Constant.SHARE_ISSUEED_REFRESH.equals(action)) {
                refresh();
            }
        }
    }

    /**
     * Created and registered in registeBroadcastReceiver; onDestroy unregisters this same
     * instance.
     */
    private MyBroadcastReceiver receiver;

    private TextView tv_title, tv_promulgator, tv_time, tv_sum, tv_now, tv_mean, tv_address;
    private ImageView show_pic, iv_sex, next_one, last_one;
    private PullToRefreshListView claimer_listview;
    private LinearLayout ll_null, to_detail;
    private ImageView delete_share, affirm_share;
    private RelativeLayout rl_find_apply;

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreateView, so the receiver does not keep reloading a
        // destroyed fragment.
        getActivity().unregisterReceiver(receiver);//注销广播
        super.onDestroy();
    }
}
