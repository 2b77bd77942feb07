/*
 * Pages through shared posts of category 1 in a list that loads more on pull-up. The four-argument
 * setInfo only stores the query conditions. The five-argument setInfo sends one page request with
 * those conditions and the user's location to GET_SHARE_INFO. onCreateView loads the first page,
 * each pull-up loads the next one, and refreshInfo empties the list and starts again. Replies are
 * parsed by JsonUtil and appended on the UI thread, and a non-empty page advances currentPage.
 */
package com.example.nb.myapplication.Fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.example.nb.myapplication.Adapter.EatOrDrinkAdapter;
import com.example.nb.myapplication.Constant.Constant;
import com.example.nb.myapplication.Entity.EatOrDrink;
import com.example.nb.myapplication.R;
import com.example.nb.myapplication.Util.JsonUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hyphenate.easeui.UploadAndDown;
import com.hyphenate.easeui.User;
import com.hyphenate.easeui.easeuiCallback.UploadCallBack;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EatOrDrinkFragment extends Fragment {
    private View view;
    private EatOrDrinkAdapter adapter;
    private List<EatOrDrink> eatOrDrinkList;
    /**
     * Created in setView during onCreateView and used to post UI work. It is nulled in onDestroy,
     * so the failure callback then skips posting.
     */
    private Handler handler;
    private PullToRefreshListView pullToRefreshListView;
    /**
     * Next page to request; it moves forward only after a non-empty page.
     */
    private int currentPage;
    /**
     * isLoading blocks overlapping requests. isLoaded is set once a page comes back empty, and
     * after that, until refreshInfo starts again, pull-up only shows the finished message.
     */
    private Boolean isLoading = false;
    private Boolean isLoaded = false;

    /**
     * Query conditions stored by the four-argument setInfo and reused for every page request. data
     * is sent as "sharetime" and city as "spare1".
     */
    int num;
    String title;
    String data;
    String city;

    /**
     * 设置查询条件
     * @param num
     * @param title
     * @param data
     * @param city
     */
    public void setInfo(int num,String title,String data,String city) {
        this.num=num;
        this.title=title;
        this.data=data;
        this.city=city;
    }
    /**
     * 刷新
     */
    public void refreshInfo(){
        // A refresh is ignored while a request is still running.
        if (!isLoading) {
            try {
                currentPage = 0;
                isLoaded = false;
                // Before onCreateView the list is null, so a refresh only resets the page and the
                // flag and sends no request.
                if(eatOrDrinkList != null){
                    eatOrDrinkList.clear();
                    setInfo( currentPage, num, data,title,city);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_eat_drink, null);
        try {
            setView();
            setAdapter();
            // Loads page currentPage, which is 0 on a new fragment, using the stored conditions;
            // the argument order matches the five-argument overload.
            setInfo( currentPage, num, data,title,city);
        }catch (Exception e){
            Log.i("错误：","EatOrDrinkFragment-onCreateView="+e.toString());
        }
        return view;
    }
    private void setAdapter() {
        //吃喝
        adapter = new EatOrDrinkAdapter(getActivity(),eatOrDrinkList,1);
        // The adapter reads the same list that the success callback appends to.
        pullToRefreshListView.setAdapter(adapter);
    }
    /**
     * 获取信息
     * @param page
     * @param num
     * @param date
     * @param title
     * @param city
     * @throws Exception
     */
    public void setInfo(int page ,int num,String date,String title,String city) throws Exception{
        // Set before sending and cleared when the reply or the failure arrives.
        isLoading = true;//防止重复加载

        JSONObject content = new JSONObject();
        content.put("page",page);
        content.put("category",1);
        content.put("sharetime",date);
        content.put("num",num);
        // Location is sent as strings, taken from User at the moment of the request.
        content.put("longitude",String.valueOf(User.getLongitude()));
        content.put("latitude",String.valueOf(User.getLatitude()));
        content.put("title",title);
        content.put("spare1",city);

        UploadAndDown.getInstance().uploadJson(new UploadCallBack() {
            @Override
            public void onLoginFailed(String json) {
                // The failure callback only closes the refreshing indicator; the page and the list
                // stay the same, so the next pull-up retries the same page.
                isLoading = false;
                if (handler != null)
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        pullToRefreshListView.onRefreshComplete();
                    }
                });
            }

            @Override
            public void onLoginSucceed(String json) {
                try{
                    isLoading = false;

                    // This local list hides the field, and the field is reached through
                    // EatOrDrinkFragment.this below.
                    List<EatOrDrink> eatOrDrinkList = JsonUtil.getInstance().getShareList(json);

                    // Example: page 0 returns 10 posts, so currentPage becomes 1 and the next
                    // pull-up asks for page 1. If that page is empty, isLoaded becomes true,
                    // currentPage stays 1, and later pull-ups only show the finished message.
                    if(eatOrDrinkList.size() != 0){
                        currentPage++;
                    }else {
                        isLoaded = true;
                    }
                    // Appending on the UI thread means the adapter's list changes only where the
                    // list view reads it.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            EatOrDrinkFragment.this.eatOrDrinkList.addAll(eatOrDrinkList);
                            adapter.notifyDataSetChanged();
                            pullToRefreshListView.onRefreshComplete();
                        }
                    });
                }catch (final Exception e){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            pullToRefreshListView.onRefreshComplete();
                            if (getActivity() != null)
                            Toast.makeText(getActivity(), "异常："+e.toString(), Toast.LENGTH_SHORT).show();
                        }
                    });
                    Log.i("test", "异常:"+e.getMessage().toString());
                }
            }
        },content.toString(),new URL(Constant.GET_SHARE_INFO));
    }

    private void setView() {
        handler= new Handler();
        eatOrDrinkList = new ArrayList<>();
//        刷新
        pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pullToRefreshListView);
        pullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载...");// 刚上拉时，显示的提示
        pullToRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");// 刷新时
        pullToRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载更多...");// 上拉达到一定距离时，显示的提示

        // Only pull-up is enabled, so the empty pull-down callback has no work.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        //刷新事件
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // While a request runs, a pull-up does nothing; the indicator closes when that
                // request's callback calls onRefreshComplete.
                if(!isLoading){
                    try{
                        //未加载完全部时继续加载下一页
                        if(!isLoaded){
                            setInfo( currentPage, num, data,title,city);
                        }else{
                            // After 300 ms this closes the indicator and shows the all-loaded
                            // toast, sending no request.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    pullToRefreshListView.onRefreshComplete();
                                    Toast.makeText(getActivity(), "全部加载完成", Toast.LENGTH_SHORT).show();
                                }
                            },300);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {

        // Clearing the handler lets the failure callback's null check skip posting once the
        // fragment is destroyed.
        this.handler = null;
        super.onDestroy();
    }
}
