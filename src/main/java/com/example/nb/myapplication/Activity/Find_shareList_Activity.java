/*
 * Shows a paged list of EatOrDrink entries for the plan id passed in the "spid" extra, loading one
 * more page each time the user pulls up at the end of the list. onCreate sets up the views, the
 * back listener and the adapter, then requests page 0. findplanbyshare sends page and spid,
 * appends each non-empty page to eatOrDrinks (the list the adapter reads) and advances page. An
 * empty page sets isloaded, after which pull-ups only close the loading footer.
 */
package com.example.nb.myapplication.Activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.example.nb.myapplication.Adapter.EatOrDrinkAdapter;
import com.example.nb.myapplication.Constant.Constant;
import com.example.nb.myapplication.Entity.EatOrDrink;
import com.example.nb.myapplication.R;
import com.example.nb.myapplication.Util.JsonUtil;
import com.example.nb.myapplication.model.ShareModel;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hyphenate.easeui.easeuiCallback.ObjectCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 计划的共享列表
 */
public class Find_shareList_Activity extends BaseActivity implements View.OnClickListener{
    private PullToRefreshListView         pullToRefreshListView;     //共享列表
    private ImageView back;                                   //返回

    /**
     * Becomes true after the first empty page and is never reset here, so the list can only grow
     * until then.
     */
    Boolean isloaded = false;
    /**
     * Starts at 0 and grows only after a non-empty page, so a failed or empty response leads to
     * the same page being asked for again.
     */
    int page;   //刷新次数
    String num = "1";

    private List<EatOrDrink> eatOrDrinks;
    EatOrDrinkAdapter adapter;
    /**
     * Falls back to 0 when the intent has no "spid" extra.
     */
    int spid;//计划ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_share_list_);
        // If setup or the first request throws, the activity is closed.
        try {
            spid = getIntent().getIntExtra("spid", 0);
            setView();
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
        // The adapter holds eatOrDrinks itself, so notifyDataSetChanged after addAll shows the new
        // rows.
        adapter = new EatOrDrinkAdapter(this,eatOrDrinks,1);
        pullToRefreshListView.setAdapter(adapter);
    }

    //控件监听！
    private void setListener(){
        back.setOnClickListener(this);

    }

    //Activity页面控件绑定
    private void setView(){
        eatOrDrinks = new ArrayList<>();
        back = findViewById(R.id.back);
        pullToRefreshListView = findViewById(R.id.pullToRefreshListView);

        // 设置PullRefreshListView上提加载时的加载提示
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        pullToRefreshListView.getLoadingLayoutProxy(false, true)
                .setPullLabel("上拉加载...");// 刚上拉时，显示的提示
        pullToRefreshListView.getLoadingLayoutProxy(false, true)
                .setRefreshingLabel("正在加载...");// 刷新时
        pullToRefreshListView.getLoadingLayoutProxy(false, true)
                .setReleaseLabel("松开加载更多...");// 上拉达到一定距离时，显示的提示

        // Only pull-up is handled, matching the PULL_FROM_END mode set just above.
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Once the end is reached, no request is sent; the footer is closed after a 300 ms
                // delay and the no-more-data notice is shown again.
                if (!isloaded){
                    findplanbyshare();
                }else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pullToRefreshListView.onRefreshComplete();
                            Toast.makeText(Find_shareList_Activity.this,"没有更多数据",Toast.LENGTH_SHORT).show();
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
        }
    }

    //查询计划的共享列表
    private void findplanbyshare(){
        final String url = Constant.FIND_SHAREBYPLAN;
        // Each call asks for the current page of spid, so the order of successive pull-ups relies
        // on page being advanced in the success path.
        ShareModel.getInstance().findSharebyplan(page,spid,url,new ObjectCallBack() {
            @Override
            public void onLoginSucceed(Object object) {
                try {
                    List<EatOrDrink> list =  JsonUtil.getInstance().getShareList(String.valueOf(object));
                    if (list != null){
                        if (adapter != null){
                            // An empty page ends paging, and a non-empty one is appended and
                            // advances page. Either way the list is redrawn and the loading footer
                            // is closed.
                            if (list.size() == 0) {
                                isloaded = true;
                                Toast.makeText(Find_shareList_Activity.this,"没有更多数据",Toast.LENGTH_SHORT).show();
                            }else{
                                eatOrDrinks.addAll(list);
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
                // page is not changed on failure, so the next pull-up retries the same page.
                Toast.makeText(Find_shareList_Activity.this,object.toString(),Toast.LENGTH_SHORT).show();
                pullToRefreshListView.onRefreshComplete();
            }
        });
    }


}
