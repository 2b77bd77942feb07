/*
 * Lists shared entries of category 2 near the user's location, fetched page by page with a JSON
 * request through UploadAndDown and shown in a list that loads more on pull-up. The four-argument
 * setInfo stores num, title, date and city, and must run before onCreateView so that the first
 * request, for page 0, uses them. Each reply is parsed by JsonUtil, appended on the UI thread and
 * advances currentPage, while an empty reply sets isLoaded so that pull-up stops requesting.
 * refreshInfo restarts from page 0 only when no request is pending, and isLoading keeps requests
 * from overlapping.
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

public class PlayOrHappyFragment extends Fragment {

    private View view;
    private EatOrDrinkAdapter adapter;
    private PullToRefreshListView pullToRefreshListView;
    private Handler handler;

    private List<EatOrDrink> eatOrDrinkList;
    private List<EatOrDrink> list;
    /**
     * Next page to request: it starts at 0, grows by one per non-empty reply and is reset by
     * refreshInfo.
     */
    private int currentPage;
    private Boolean isLoading = false, isLoaded = false;
    int num;
    String title;
    String data;
    String city;

    /**
     * Only stores the search values and sends nothing; refreshInfo reads these fields, so calling
     * it afterwards reloads using the new values.
     */
    public void setInfo(int num, String title, String data,String city){
        this.num=num;
        this.title=title;
        this.data=data;
        this.city=city;
    }

    public void refreshInfo(){
        // Skipped entirely while a request is pending, so a refresh during loading is lost rather
        // than delayed.
        if(!isLoading){
            try {
                currentPage=0;
                isLoaded = false;
                // eatOrDrinkList is null before onCreateView and after onDestroy, and in either
                // case nothing is cleared or requested.
                if(eatOrDrinkList!=null){
                    eatOrDrinkList.clear();
                    // data is passed as the sharetime argument, and currentPage is 0 here.
                    setInfo(currentPage, num, data, title, city);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_play_happy, null);
        try {
            setView();
            setAdapter();
            setInfo(currentPage, num, data, title, city);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * @param page  页数，从0开始
     * @param num
     * @param date  分享时间
     * @param title
     * @param city
     * @throws Exception
     */
    public void setInfo(int page, int num, String date, String title,String city) throws Exception {
        // Set before the request is sent and cleared in both callbacks, which is what makes
        // pull-up and refreshInfo skip while a request is pending.
        isLoading = true;
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("page", page);
        // category is always sent as 2, while page, num, sharetime, title and spare1 come from the
        // arguments.
        jsonObject.put("category", 2);
        jsonObject.put("sharetime", date);
        jsonObject.put("num", num);
        //设置当前用户的经度
        jsonObject.put("longitude", String.valueOf(User.getLongitude()));
        //设置当前用户的纬度
        jsonObject.put("latitude", String.valueOf(User.getLatitude()));
        //设置搜索的title，和city
        jsonObject.put("title",title);
        // city goes out under the key spare1.
        jsonObject.put("spare1",city);
        UploadAndDown.getInstance().uploadJson(new UploadCallBack() {
            @Override
            public void onLoginSucceed(String object) {
                try {
                    isLoading = false;
                    // This local shadows the list field, and the Runnable below reads this local.
                    List<EatOrDrink> list = JsonUtil.getInstance().getShareList(object);
                    // Example: a 10-item reply moves currentPage from 0 to 1, while an empty reply
                    // leaves it unchanged and sets isLoaded. Both counters change on the
                    // callback's thread, before the list update below runs.
                    if (list.size() != 0) {
                        currentPage++;
                    } else {
                        isLoaded = true;
                    }
                    // The list change, the adapter notification and the end of the refresh
                    // indicator are posted to the UI thread together.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // onDestroy has nulled the list when the screen closed before this ran.
                            if (eatOrDrinkList == null) return;
                            eatOrDrinkList.addAll(list);
                            adapter.notifyDataSetChanged();
                            pullToRefreshListView.onRefreshComplete();
                        }
                    });
                } catch (final Exception e) {
                    // After onDestroy the handler is null and the fragment has no activity to
                    // show the toast in; the reply is then dropped.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(), "异常：" + e.toString(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                    Log.i("test", "异常:" + e.getMessage());
                }
            }

            @Override
            public void onLoginFailed(String object) {
                // On failure, currentPage and the list are left unchanged, so the next pull-up
                // repeats the same page. The refresh indicator still ends, on the UI thread.
                isLoading = false;
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            pullToRefreshListView.onRefreshComplete();
                        }
                    });
                }
            }
        }, jsonObject.toString(),new URL(Constant.GET_SHARE_INFO));
    }

    private void setView() {
        handler= new Handler();
        eatOrDrinkList = new ArrayList<>();
        pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pullToRefreshListView);
        pullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载...");
        pullToRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
        pullToRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载更多...");
        // PULL_FROM_END enables pull-up only, so onPullDownToRefresh stays empty and a reload from
        // page 0 goes through refreshInfo.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // 上拉加载监听
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                // A pull-up during a pending request is ignored with no toast, and the indicator
                // is ended later by that request's callback.
                if (!isLoading) {
                    try {
                        if (!isLoaded) {
                            setInfo( currentPage, num, data, title, city);
                        } else {
                            // After the last page, pull-up sends no request; the indicator is
                            // ended and a toast shown through the handler after 500 ms.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    pullToRefreshListView.onRefreshComplete();
                                    Toast.makeText(getActivity(), "全部加载完成", Toast.LENGTH_SHORT).show();
                                }
                            }, 500);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void setAdapter() {
        // The adapter is given eatOrDrinkList, and each reply adds to that list and then calls
        // notifyDataSetChanged.
        adapter = new EatOrDrinkAdapter(getActivity(), eatOrDrinkList, 1);
        pullToRefreshListView.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        // Nulling the list and the handler lets late replies detect the closed screen through the
        // null checks in the callbacks.
        eatOrDrinkList = null;
        handler = null;
        super.onDestroy();
    }
}
