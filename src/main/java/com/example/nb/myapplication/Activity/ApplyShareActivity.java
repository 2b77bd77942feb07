/*
 * Lists join-share plans fetched from Constant.FIND_MY_JOIN_SHARE_LIST page by page in a pull-up
 * list. The user can apply one of them to the EatOrDrink item passed in the "bundle" extra, or
 * publish a new plan built from that item. onCreate wires views, listeners and adapter, then asks
 * for page 0. getInfo's callback fills joinShares, advances page, and sets isloaded once a page
 * comes back empty; the pull-up handler reads isloaded to stop asking. A row tap opens a confirm
 * dialog that calls affirmShare, and the join_share button opens a form whose confirm runs
 * issueJoinShare, whose success calls refresh to reload from page 0.
 */
package com.example.nb.myapplication.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.nb.myapplication.Adapter.Apply_JoinShareAdapter;
import com.example.nb.myapplication.Constant.Constant;
import com.example.nb.myapplication.Entity.EatOrDrink;
import com.example.nb.myapplication.Entity.JoinShare;
import com.example.nb.myapplication.R;
import com.example.nb.myapplication.Util.JsonUtil;
import com.example.nb.myapplication.model.ShareModel;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hyphenate.easeui.UploadAndDown;
import com.hyphenate.easeui.easeuiCallback.ObjectCallBack;
import com.hyphenate.easeui.easeuiCallback.UploadCallBack;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyShareActivity extends BaseActivity implements View.OnClickListener {

    private PullToRefreshListView join_share_listview;
    /**
     * Item read from the intent in onCreate; it stays null if the extra is missing, which
     * showAlertdailog checks for.
     */
    private EatOrDrink eatOrDrink;
    private Bundle bundle;
    /**
     * True once a page returns no rows or an unparsable list; only refresh sets it back to false.
     */
    private Boolean isloaded;
    private List<JoinShare> joinShares;
    private Apply_JoinShareAdapter adapter;
    /**
     * Next page to request; starts at 0 and is raised only after a response parses.
     */
    private int page;
    private ImageView back;
    private TextView join_share;
    /**
     * Kept in a field so the buttons inside the dialog can dismiss the dialog that holds them.
     */
    private AlertDialog dialog;
    private AlertDialog fast_join_dialog;

    public ApplyShareActivity() {
        // Set here because the pull-up handler unboxes it with !isloaded, and unboxing a null
        // Boolean would throw.
        isloaded = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_share);
        try {
            this.setView();
            this.setListener();
            this.setAdapter();
            // The callback writes to joinShares, adapter and the list view, so setView and
            // setAdapter must run before this call.
            this.getInfo(page, 0);

            Intent intent = getIntent();
            // A missing "bundle" extra makes the next line throw; the catch below absorbs it and
            // leaves eatOrDrink null.
            bundle = intent.getBundleExtra("bundle");
            eatOrDrink = (EatOrDrink) bundle.getSerializable("item");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With p 0, getInfo's callback clears joinShares before adding the new rows, so a reload shows
     * no duplicates.
     */
    private void refresh() {
        page = 0;
        isloaded = false;
        this.getInfo(page, 0);
    }

    private void setAdapter() {

        // The adapter is given the same list object that getInfo changes, so notifyDataSetChanged
        // is enough to redraw rows.
        adapter = new Apply_JoinShareAdapter(this, joinShares);
        join_share_listview.setAdapter(adapter);
    }

    private void setView() {
        joinShares = new ArrayList<>();
        back = (ImageView) findViewById(R.id.back);
        join_share_listview = (PullToRefreshListView) findViewById(R.id.join_share_listview);
        join_share = (TextView) findViewById(R.id.join_share);

        // Only pulling from the end is enabled, so the list can load more but cannot refresh from
        // the top.
        join_share_listview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        //首先关闭掉顶部，打开底部
        join_share_listview.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载...");
        join_share_listview.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
        join_share_listview.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载更多...");

        join_share_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!isloaded) {

                    // Asks for the current page; page was already raised by the last success, so
                    // this fetches the next one.
                    getInfo(page, 0);
                } else {
                    // Once everything is loaded, no request is made; after 500 ms it shows the
                    // no-more toast and closes the footer.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ApplyShareActivity.this, "没有更多的数据", Toast.LENGTH_SHORT).show();
                            join_share_listview.onRefreshComplete();
                        }
                    }, 500);
                }
            }
        });

    }

    private void setListener() {
        back.setOnClickListener(this);
        join_share.setOnClickListener(this);

        join_share_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (joinShares != null) {
                    try {
                        // PullToRefreshListView puts its loading header at ListView position 0, so
                        // a tap on the first plan gives position 1, which maps to index 0.
                        JoinShare joinShare = joinShares.get(position - 1);
                        showAlertdailog(joinShare);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 显示申请弹窗
     */
    private void showAlertdailog(final JoinShare joinShare) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.alertdialog_apply_join_share, null);
        TextView join_share_name = (TextView) view.findViewById(R.id.join_share_name);
        TextView share_username = (TextView) view.findViewById(R.id.share_username);
        TextView share_name = (TextView) view.findViewById(R.id.share_name);
        Button cancel = (Button) view.findViewById(R.id.cancel);
        Button affirm = (Button) view.findViewById(R.id.affirm);

        join_share_name.setText(joinShare.getTitle());

        if (eatOrDrink != null) {
            // Shows the nickname, falling back to the username only when the nickname is the empty
            // string.
            share_username.setText("".equals(eatOrDrink.getNickname()) ? eatOrDrink.getUsername() : eatOrDrink.getNickname());
            share_name.setText(eatOrDrink.getTitle());
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog field is assigned by builder.show() below, before any button can be
                // tapped.
                dialog.dismiss();
            }
        });
        affirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The outcome is reported later, in affirmShare's callback; the dialog closes at
                // once either way.
                affirmShare(joinShare);
                dialog.dismiss();
            }
        });
        builder.setView(view);
        dialog = builder.show();
    }

    /**
     * 申请加入
     */
    private void affirmShare(JoinShare joinShare) {

        String url = Constant.APPLY_JOIN_SHARE;

        // Sends the tapped plan's spid and the item's shId. On success it toasts and finishes the
        // screen; on failure it shows the result's text and stays open.
        ShareModel.getInstance().AffirmShare(String.valueOf(joinShare.getSpid()), String.valueOf(eatOrDrink.getShId()), url, new ObjectCallBack() {
            @Override
            public void onLoginSucceed(Object result) {
                Toast.makeText(ApplyShareActivity.this, "申请成功", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onLoginFailed(Object result) {
                Toast.makeText(ApplyShareActivity.this, result.toString(), Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.join_share:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                View view = LayoutInflater.from(this).inflate(R.layout.alertdialog_fast_join_share, null);
                TextView fast_cancel = (TextView) view.findViewById(R.id.fast_cancel);
                TextView fast_affirm = (TextView) view.findViewById(R.id.fast_affirm);
                final EditText et_now = (EditText) view.findViewById(R.id.et_now);
                final EditText et_detail = (EditText) view.findViewById(R.id.et_detail);

                fast_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fast_join_dialog.dismiss();
                    }
                });
                fast_affirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String now = et_now.getText().toString();
                        String detail = et_detail.getText().toString();
                        // A blank head count is rejected and the form stays open for correction;
                        // the detail may be empty.
                        if ("".equals(now.trim())) {
                            Toast.makeText(ApplyShareActivity.this, "数据为空", Toast.LENGTH_SHORT).show();
                        } else {
                            // Publishing runs in the background; the form closes without waiting
                            // for the result.
                            issueJoinShare(now, detail);
                            fast_join_dialog.dismiss();
                        }
                    }
                });
                builder.setView(view);
                fast_join_dialog = builder.show();
                break;
        }
    }

    /**
     * 发布拼友计划
     */
    private void issueJoinShare(final String now, final String detail) {
        // The upload runs on its own thread, and both callbacks switch back with runOnUiThread
        // before touching any views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Every field except the head count and remarks is copied from the item;
                    // numbers go in as strings.
                    JSONObject obj = new JSONObject();
                    obj.put("title", eatOrDrink.getTitle());
                    obj.put("ssid", String.valueOf(eatOrDrink.getCategory()));
                    obj.put("nowNumberPeople", now);
                    obj.put("city", eatOrDrink.getCity());
                    obj.put("address", eatOrDrink.getAddress());
                    obj.put("longitude", String.valueOf(eatOrDrink.getLongitude()));//经度
                    obj.put("latitude", String.valueOf(eatOrDrink.getLatitude()));//纬度
                    obj.put("shareTime", String.valueOf(eatOrDrink.getShareTime()));
                    obj.put("predictperMoney", String.valueOf(eatOrDrink.getPerMoney()));
                    obj.put("remarks", detail);
                    obj.put("spare2", eatOrDrink.getLocationName());
                    // new URL can throw; that exception, like a JSON error, is only printed below,
                    // and no toast appears.
                    UploadAndDown.getInstance().uploadJson(new UploadCallBack() {
                        @Override
                        public void onLoginSucceed(String result) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(ApplyShareActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
                                    // Reloads from page 0 so the new plan shows up in the list.
                                    refresh();
                                }
                            });

                        }

                        @Override
                        public void onLoginFailed(final String result) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(ApplyShareActivity.this, "发布失败:" + result, Toast.LENGTH_SHORT).show();

                                }
                            });
                        }
                    }, String.valueOf(obj), new URL(Constant.ISSUE_JOIN_SHARE));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Requests page p; state is passed through unchanged and is 0 at every call here. On failure
     * a toast shows and the footer is reset, and page and isloaded stay as they were, so the next
     * pull retries the same page.
     */
    private void getInfo(final int p, int state) {
        String url = Constant.FIND_MY_JOIN_SHARE_LIST;

        ShareModel.getInstance().findMySharePlan(p, state, url, new ObjectCallBack() {
            @Override
            public void onLoginSucceed(Object result) {
                try {
                    // The response is turned to text with String.valueOf before parsing; a
                    // JSONException skips every update, including page.
                    List<JoinShare> list = JsonUtil.getInstance().getJoinshareList(String.valueOf(result));
                    if (list != null && adapter != null) {
                        // Advanced before the branch, so an empty page also moves page on. For
                        // example, page 0 with 10 rows sets page to 1, and the next pull asks for
                        // 1.
                        page++;
                        // Page 0, from the first load or refresh, replaces the rows; later pages
                        // append and show the load-done toast.
                        if (p == 0) {
                            joinShares.clear();
                            joinShares.addAll(list);
                        } else {
                            joinShares.addAll(list);
                            Toast.makeText(ApplyShareActivity.this, "加载完成", Toast.LENGTH_SHORT).show();
                        }
                        // An empty page marks the end, and later pulls stop sending requests.
                        if (list.size() == 0) {
                            isloaded = true;
                        }
                        adapter.notifyDataSetChanged();
                        join_share_listview.onRefreshComplete();
                    } else {
                        // A null list, or an adapter not yet created, also marks the end.
                        isloaded = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoginFailed(Object result) {
                // Only the footer is reset; page and isloaded are untouched.
                Toast.makeText(ApplyShareActivity.this, "加载异常", Toast.LENGTH_SHORT).show();
                join_share_listview.onRefreshComplete();
            }
        });
    }
}
