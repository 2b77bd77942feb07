/*
 * Shows the share plans the user has joined one at a time, with the people applying to the shown
 * plan in a list below. onCreateView binds the views, sets the adapter and listeners, then calls
 * refresh to fetch page 0 of joined plans. getInfo replaces joinShareList with the reply, and
 * setInfo draws the plan at currentPosition, then clears and refetches the applicant list for that
 * plan. The arrow buttons wrap currentPosition around the list and redraw. Delete asks for
 * confirmation and refreshes after the server agrees, and coming back to the fragment reloads only
 * the applicants. joinShare, the plan on screen, is shared by all these paths and guards the
 * actions that need a plan.
 */
package com.example.nb.myapplication.Fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.nb.myapplication.Activity.Find_shareList_Activity;
import com.example.nb.myapplication.Adapter.EatOrDrinkAdapter;
import com.example.nb.myapplication.Constant.Constant;
import com.example.nb.myapplication.Entity.EatOrDrink;
import com.example.nb.myapplication.Entity.JoinShare;
import com.example.nb.myapplication.R;
import com.example.nb.myapplication.UserDefinedView.ShareRadioButton;
import com.example.nb.myapplication.Util.JsonUtil;
import com.example.nb.myapplication.model.ShareModel;
import com.hyphenate.easeui.SaveContacts;
import com.hyphenate.easeui.easeuiCallback.ObjectCallBack;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

import pl.droidsonroids.gif.GifImageView;

public class Issue_JoinShareFragment extends Fragment implements View.OnClickListener {

    /**
     * Receives the "(current/total)" or "(0)" count text; setInfo writes to it only when it has
     * been set.
     */
    private ShareRadioButton shareRadioButton;
    private View view;
    private ListView applying_listview;
    /**
     * Backing list handed to the adapter; it is cleared and refilled in place and never
     * reassigned, so the adapter always reads the same object.
     */
    private List<EatOrDrink> eatOrDrinkList;
    /**
     * Joined plans from the last reply; getInfo swaps in a new list object on each reply instead
     * of filling this one.
     */
    private List<JoinShare> joinShareList;
    /**
     * Plan currently on screen, or null after an empty reply; getClaimerList compares against it
     * to discard late replies.
     */
    private JoinShare joinShare;
    private EatOrDrinkAdapter adapter;
    private GifImageView eat_or_drink_pic;
    private TextView tv_now, tv_money, tv_address,tv_time,tv_detail, tv_title;
    private ImageView next_one, last_one,delete_join_share;
    /**
     * currentPosition indexes joinShareList and is reset to 0 by refresh; claimerPage counts
     * applicant requests that returned rows.
     */
    private int currentPosition,claimerPage;
    private RelativeLayout find_sharelist;
    private LinearLayout ll_null;


    /**
     * Gives the fragment the control whose count label getInfo and setInfo update.
     */
    public void setShareRadioButton(ShareRadioButton shareRadioButton) {
        this.shareRadioButton = shareRadioButton;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the container's layout params are not applied to the root
        // view.
        view = inflater.inflate(R.layout.fragment_issueed_join_share, null);
        // setView must run first: it creates both lists and finds the views that setAdapter and
        // setListener use.
        setView();
        setAdapter();
        setListener();
        //请求刷新
        refresh();
        return view;
    }

    private void setListener() {
        next_one.setOnClickListener(this);
        last_one.setOnClickListener(this);
        delete_join_share.setOnClickListener(this);
        find_sharelist.setOnClickListener(this);
    }

    private void setAdapter() {
        // The adapter is built over eatOrDrinkList itself, with 2 as its third argument, so later
        // clear/addAll plus notifyDataSetChanged update the rows.
        adapter = new EatOrDrinkAdapter(getActivity(), eatOrDrinkList, 2);
        applying_listview.setAdapter(adapter);

    }

    private void setView() {
        eatOrDrinkList = new ArrayList<>();
        joinShareList = new ArrayList<>();
        applying_listview = (ListView) view.findViewById(R.id.applying_listview);
        eat_or_drink_pic = (GifImageView) view.findViewById(R.id.eat_or_drink_pic);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_money = (TextView) view.findViewById(R.id.tv_money);
        tv_now = (TextView) view.findViewById(R.id.tv_now);
        tv_address = (TextView) view.findViewById(R.id.tv_address);
        tv_time = (TextView) view.findViewById(R.id.tv_time);
        tv_detail = (TextView) view.findViewById(R.id.tv_detail);
        next_one = (ImageView) view.findViewById(R.id.next_one);
        last_one = (ImageView) view.findViewById(R.id.last_one);
        ll_null = (LinearLayout) view.findViewById(R.id.ll_null);

        delete_join_share = (ImageView) view.findViewById(R.id.delete_join_share);
        find_sharelist = (RelativeLayout) view.findViewById(R.id.find_sharelist);
        // Lets the remarks text scroll by touch when it is longer than its view.
        tv_detail.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    /**
     * Requests one page of joined plans with the given state; refresh always asks for page 0,
     * state 0. A null parse result leaves the screen as it was, and failures are ignored.
     */
    private void getInfo(int page, int state) {
        String url = Constant.FIND_MY_JOIN_SHARE;
        ShareModel.getInstance().findMySharePlan(page, state, url, new ObjectCallBack() {
            @Override
            public void onLoginSucceed(Object o) {
                try {
                    // Replaces the list object rather than filling it, so the clear in refresh
                    // only matters until this reply arrives.
                    joinShareList = JsonUtil.getInstance().getJoinshare(String.valueOf(o));
                    if (joinShareList != null) {
                        if (joinShareList.size() == 0) {
                            // An empty result shows the empty layout and "(0)" in place of a
                            // position count, with no plan on screen.
                            joinShare = null;
                            shareRadioButton.setTv_count1("(0)");
                            ll_null.setVisibility(View.VISIBLE);
                        } else {
                            ll_null.setVisibility(View.INVISIBLE);
                            // refresh reset currentPosition to 0, so the first plan is drawn after
                            // every reload, including after a delete.
                            setInfo(currentPosition);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoginFailed(Object o) {

            }
        });
    }

    /**
     * Draws the plan at position, which must lie within joinShareList. An ssid of 1 gets one
     * picture and any other value the other; the date is formatted, then applicants are reloaded
     * and the count is updated.
     */
    private void setInfo(int position) {
        joinShare = joinShareList.get(position);
        tv_title.setText("标题：" + joinShare.getTitle());
        tv_now.setText(String.valueOf(joinShare.getNowNumberPeople()));
        tv_money.setText(String.valueOf(joinShare.getPredictperMoney()));
        tv_address.setText(joinShare.getAddress());
        tv_detail.setText("备注：" + joinShare.getRemarks());
        if (joinShare.getSsid() == 1) {
            eat_or_drink_pic.setImageResource(R.mipmap.eat_or_drink);
        } else {
            eat_or_drink_pic.setImageResource(R.mipmap.play_happy);
        }
        try {
            // Treated as milliseconds since the epoch and formatted in the device's default time
            // zone.
            long timeMillis = joinShare.getShareTime();
            SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd HH:mm");
            Date curDate = new Date(timeMillis);
            String date = format.format(curDate);
            tv_time.setText(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (joinShare != null) {
            claimerPage = 0;
            // The old claimers are dropped before the request; the adapter is gone after onDestroy.
            eatOrDrinkList.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            getClaimerList(claimerPage);//根据spid去获取申请列表
        }

        if (shareRadioButton != null) {
            // The shown position is one-based: index 2 of 5 plans reads "(3/5)".
            int currentcount = position + 1;
            int allcount = joinShareList.size();
            shareRadioButton.setTv_count1("(" + currentcount + "/" + allcount + ")");
        }
    }

    /**
     * 根据spid去获取申请列表
     */
    private void getClaimerList(int Page) {
        // Captures the plan shown at request time so the reply can be compared with whatever is
        // shown when it arrives.
        String url = Constant.FIND_MY_SHARE_APPLY;
        final JoinShare shown = joinShare;
        ShareModel.getInstance().findMyShareApply(0, joinShare.getSpid(), url, new ObjectCallBack() {
            @Override
            public void onLoginSucceed(Object o) {
                try {
                    // A reply for a plan no longer shown is dropped.
                    if (shown != joinShare) {
                        return;
                    }
                    // Cleared again here because two requests for the same plan, such as setInfo
                    // followed by onResume, would otherwise both append their rows.
                    eatOrDrinkList.clear();
                    List<EatOrDrink> list = JsonUtil.getInstance().getShareList(String.valueOf(o));
                    // Without an adapter (after onDestroy) the reply is not applied, though the
                    // list stays cleared.
                    if (list != null && adapter != null) {
                        if (list.size() != 0) {
                            eatOrDrinkList.addAll(list);
                            // claimerPage only advances when rows came back.
                            claimerPage++;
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.last_one:
                // With one plan or none the arrows do nothing; with several they wrap, so going
                // back from index 0 of 4 jumps to index 3.
                if (joinShareList != null && joinShareList.size() > 1) {
                    if (currentPosition == 0) {
                        currentPosition = joinShareList.size() - 1;
                    } else {
                        currentPosition--;
                    }
                    setInfo(currentPosition);
                }

                break;
            case R.id.next_one:

                if (joinShareList != null && joinShareList.size() > 1) {
                    // Going forward from the last index, such as 3 of 4, wraps to 0.
                    if (currentPosition == joinShareList.size() - 1) {
                        currentPosition = 0;
                    } else {
                        currentPosition++;
                    }
                    setInfo(currentPosition);
                }
                break;

            case R.id.find_sharelist:
                if (joinShare != null) {
                    // The intent is built with SaveContacts.app as its context and carries the
                    // shown plan's spid; the fragment itself starts it.
                    Intent intent = new Intent(SaveContacts.app, Find_shareList_Activity.class);
                    intent.putExtra("spid", joinShare.getSpid());
                    startActivity(intent);
                }
                break;
            case R.id.delete_join_share:
                if (joinShare != null) {
                    // Deletion only happens from the dialog's positive button.
                    showDialog();

                }

                break;
        }
    }

    /**
     * Sends the shown plan's spid as a string. On success, refresh reloads from page 0 and shows
     * the first remaining plan; on failure, the server's message is shown in a toast.
     */
    private void deleteJoinShare() {
        if (eatOrDrinkList != null) {
            String url = Constant.DELETE_JOIN_SHARE;
            ShareModel.getInstance().deleteJoinShare(String.valueOf(joinShare.getSpid()), url, new ObjectCallBack() {
                        @Override
                        public void onLoginSucceed(Object o) {
                            //删除成功
                            refresh();
                        }

                        @Override
                        public void onLoginFailed(Object o) {
                            Toast.makeText(getActivity(), o.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
            );
        }

    }

    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("是否删除该参与");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteJoinShare();
            }
        });
        // The negative button has no listener, so cancelling just closes the dialog.
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    /**
     * Skips the first onResume, which follows onCreateView whose refresh already loads everything;
     * later resumes reload only the shown plan's applicants and keep the plan list and position.
     */
    Boolean isFirstShow = true;

    @Override
    public void onResume() {
        if (!isFirstShow) {
            if (joinShare != null) {
                claimerPage = 0;
                eatOrDrinkList.clear();
                adapter.notifyDataSetChanged();
                getClaimerList(claimerPage);
            }

        }
        isFirstShow = false;
        super.onResume();
    }

    /**
     * 发行中分享刷新
     */
    private void refresh() {
        joinShareList.clear();
        // The position goes back to 0 so that setInfo on the new reply reads an index that exists
        // whenever the list is not empty.
        currentPosition =0;
        getInfo(0, 0);
    }
    @Override
    public void onDestroy() {
        // Dropping the adapter makes late network replies skip their adapter updates through the
        // null checks in setInfo and getClaimerList.
        adapter =null;
        super.onDestroy();
    }
}
