/*
 * Shows a paged list of ShareClaimer entries for the plan id passed in the "shid" extra, loading
 * one page per pull-up and letting the user change the sort order or confirm the selected entries.
 * onCreate builds the views, sort labels, listeners and adapter, then requests the first page.
 * findplanbyshare sends the shared page counter, shid and sort code num, appends each non-empty
 * page to claimerList (the same list the adapter reads) and advances page, while an empty page
 * sets isloaded. Picking a sort option goes through refresh, which resets that paging state before
 * reloading. Confirming sends the adapter's spids and, on success, broadcasts
 * SHARE_ISSUEED_REFRESH and closes the screen.
 */
package com.example.nb.myapplication.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.nb.myapplication.Adapter.JoinShareListAdapetr;
import com.example.nb.myapplication.Constant.Constant;
import com.example.nb.myapplication.Entity.ShareClaimer;
import com.example.nb.myapplication.R;
import com.example.nb.myapplication.Util.JsonUtil;
import com.example.nb.myapplication.model.ShareModel;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hyphenate.easeui.SaveContacts;
import com.hyphenate.easeui.easeuiCallback.ObjectCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 外出计划的共享者被认领列表
 */
public class Find_JoinShareList_Activity extends BaseActivity implements View.OnClickListener{
    private PullToRefreshListView         pullToRefreshListView;     //共享者列表
    private ImageView back;                                   //返回
    private PopupWindow popuwindow;                         //排序方式弹出框

    private List<String> strList;

    /**
     * Lets a second tap on tv_sort dismiss the open popup instead of building another one on top
     * of it.
     */
    private Boolean isShowing = false;// 判断弹出框是否展示

    /**
     * Set once a request returns an empty page; while it is true, pulling up makes no request.
     * Only refresh clears it.
     */
    Boolean isloaded = false;
    /**
     * Page index sent with each request. It starts at 0 and grows only after a non-empty page, so
     * a failed or empty load asks for the same page again next time.
     */
    int page;   //刷新次数
    TextView tv_sort,affirm_share;
    /**
     * Built in the popup as position + 1, so picking "距离最近" at index 1 gives "2".
     */
    String num = "1";  //排序方式，默认按最新时间 1：时间，2：距离最近，3：预算最高

    private List<ShareClaimer> claimerList;
    JoinShareListAdapetr adapter;
    /**
     * Falls back to 0 when the intent has no "shid" extra.
     */
    int shid;//计划ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find__join_share_list_);
        // Any exception during setup or the first request closes the activity rather than leaving
        // it partly initialised.
        try {
            shid = getIntent().getIntExtra("shid", 0);
            // setView has to run first because setListener and setAdapter use the views and the
            // claimerList it creates.
            setView();
            setClassInfo();
            setListener();
            setAdapter();
            findplanbyshare();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }

    }

    //Activity页面控件适配器绑定
    private void setAdapter(){
        // The adapter gets claimerList itself, so appending to or clearing that list and then
        // calling notifyDataSetChanged is enough to update the rows.
        adapter = new JoinShareListAdapetr(this,claimerList);
        pullToRefreshListView.setAdapter(adapter);
    }


    //设置排序方式类别信息
    private void setClassInfo(){
        strList = new ArrayList<>();
        strList.add("时间最近");
        strList.add("距离最近");
        strList.add("预算最高");
    }

    //控件监听！
    private void setListener(){
        back.setOnClickListener(this);
        tv_sort.setOnClickListener(this);
        affirm_share.setOnClickListener(this);



    }

    //Activity页面控件绑定
    private void setView(){
        claimerList = new ArrayList<>();
        back = findViewById(R.id.back);
        tv_sort = findViewById(R.id.tv_sort);
        affirm_share = findViewById(R.id.affirm_share);
        pullToRefreshListView = findViewById(R.id.pullToRefreshListView);



        // 设置PullRefreshListView上提加载时的加载提示
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        pullToRefreshListView.getLoadingLayoutProxy(false, true)
                .setPullLabel("上拉加载...");// 刚上拉时，显示的提示
        pullToRefreshListView.getLoadingLayoutProxy(false, true)
                .setRefreshingLabel("正在加载...");// 刷新时
        pullToRefreshListView.getLoadingLayoutProxy(false, true)
                .setReleaseLabel("松开加载更多...");// 上拉达到一定距离时，显示的提示

        // With PULL_FROM_END set above, only pulling up at the end of the list starts a load, so
        // the empty pull-down handler is not reached.
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // After the last page, no request is sent; the delayed task just closes the
                // loading footer after 300 ms and repeats the no-more-data notice.
                if (!isloaded){
                    findplanbyshare();
                }else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pullToRefreshListView.onRefreshComplete();
                            Toast.makeText(Find_JoinShareList_Activity.this,"没有更多数据",Toast.LENGTH_SHORT).show();
                        }
                    }, 300);

                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.tv_sort:   //排序方式选择
                if (!isShowing){
                    showPopuwindow();
                    isShowing = true;
                }else {
                    if (popuwindow != null) {
                        popuwindow.dismiss();
                        isShowing = false;
                    }
                }
                break;
            case R.id.affirm_share: //确认共享

                // The confirm request is sent only from the dialog's positive button; cancelling
                // does nothing.
                showDialog();

                break;
        }
    }

    private void showDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(Find_JoinShareList_Activity.this);
        builder.setTitle("是否确认共享");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                updateShareStateBySpid();
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }


    //确认所选的共享者
    private void updateShareStateBySpid(){

        // The selected spids come from the adapter, so nothing is sent while it is null.
        if (adapter != null) {
            String url = Constant.AFFIRM_SHARE_TWO;
            String spids = adapter.getSpids();
            // On success the broadcast goes out before finish; on failure the screen stays open
            // and only the server message is shown.
            ShareModel.getInstance().affirmShare_two(spids,shid,url,new ObjectCallBack() {
                @Override
                public void onLoginSucceed(Object object) {
                    // 确认共享后，发送共享刷新广播
                    sendBroadcast(new Intent(Constant.SHARE_ISSUEED_REFRESH));
                    Toast.makeText(Find_JoinShareList_Activity.this,"确认共享成功",Toast.LENGTH_SHORT).show();
                    finish();
                }

                @Override
                public void onLoginFailed(Object object) {
                    Toast.makeText(Find_JoinShareList_Activity.this,object.toString(),Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /*
    //排序方式弹出框选项设置函数
    */
    private void showPopuwindow(){
        // A new popup and adapter are built each time it opens, filled from strList in the order
        // set in setClassInfo.
        final View view = LayoutInflater.from(SaveContacts.app).inflate(R.layout.popupwindow_sex_class,null);
        popuwindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ListView listView = view.findViewById(R.id.sex_class_list);
        ArrayAdapter sortAdapter = new ArrayAdapter(SaveContacts.app,R.layout.spinner_item_layout,strList);
        listView.setAdapter(sortAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tv_sort.setText(strList.get(position));
                popuwindow.dismiss();
                isShowing = false;
                // Maps row index to sort code: indexes 0, 1 and 2 become "1", "2" and "3".
                num = String.valueOf(position + 1);
                refresh();
            }
        });
        // Anchored below tv_sort with a 5-pixel vertical offset.
        popuwindow.showAsDropDown(tv_sort, 0, 5);
    }


    //查询计划的共享者
    private void findplanbyshare(){
        final String url = Constant.FIND_PLANBYSHARE;
        ShareModel.getInstance().findplanbyShare(page,shid,num,url,new ObjectCallBack() {
            @Override
            public void onLoginSucceed(Object object) {
                try {
                    List<ShareClaimer> list =  JsonUtil.getInstance().getShareClaimer(String.valueOf(object));
                    if (list != null){
                        if (adapter != null){
                            // An empty page marks the end, and a non-empty one is appended and
                            // advances page. In both cases the list is redrawn and the loading
                            // footer is closed.
                            if (list.size() == 0) {
                                isloaded = true;
                                Toast.makeText(Find_JoinShareList_Activity.this,"没有更多数据",Toast.LENGTH_SHORT).show();
                            }else{
                                claimerList.addAll(list);
                                page++;
                            }
                            adapter.notifyDataSetChanged();
                            pullToRefreshListView.onRefreshComplete();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoginFailed(Object object) {
                // page is left unchanged here, so the next pull-up retries the same page.
                Toast.makeText(Find_JoinShareList_Activity.this,object.toString(),Toast.LENGTH_SHORT).show();
                pullToRefreshListView.onRefreshComplete();
            }
        });
    }

    //排序方式更改刷新
    private void refresh(){
        // Starts the new sort order from page 0 with an empty list and allows loading again;
        // without clearing, rows in the old order would stay above the new ones.
        page = 0;
        claimerList.clear();
        isloaded = false;
        findplanbyshare();
    }


}
