/*
 * Shows a paged grid of one user's videos, fetched through DiscoverModel using the id and num
 * taken from MyApplication, and lets the user delete one after a confirmation dialog. onCreateView
 * builds the list and grid, requests page 0 and registers VideoReceiver for delete and refresh
 * broadcasts. Every request goes through getVideoInfo, which is guarded by isloading. Its reply
 * arrives in MyMovieCallBack, which appends the page, advances page and publishes the newest page
 * and the first movie on MyApplication. Pull-down and successful deletes call refreshInfo, which
 * clears the list and restarts at page 0, while pull-up asks for the next page until an empty
 * reply sets isLoaded.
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
import android.widget.GridView;
import android.widget.Toast;

import com.example.nb.myapplication.Adapter.MovieAdapter;
import com.example.nb.myapplication.Constant.Constant;
import com.example.nb.myapplication.Entity.Movie;
import com.example.nb.myapplication.Icallback.MovieCallBack;
import com.example.nb.myapplication.MyApplication;
import com.example.nb.myapplication.R;
import com.example.nb.myapplication.model.DiscoverModel;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.hyphenate.easeui.easeuiCallback.ObjectCallBack;

import java.util.ArrayList;
import java.util.List;

public class MyMovieFragment extends Fragment {

    private View view;
    private Handler handler;
    private Context context;
    private PullToRefreshGridView pullToRefreshGridView;
    private List<Movie> movies;
    private MovieAdapter adapter;
    /**
     * Index of the next page to request: it starts at 0, rises by one after each non-empty reply
     * and returns to 0 in refreshInfo.
     */
    private int page;
    /**
     * starId, currentnum, currentUrl and currentvcId are set once in onCreateView and reused
     * unchanged for every page request.
     */
    private String starId;
    private String currentnum;
    private MyMovieCallBack myMovieCallBack;
    private VideoReceiver receiver;
    /**
     * vid holds the id from the latest delete broadcast and is read only when the confirm button
     * is pressed, so a second broadcast before confirming replaces it.
     */
    private String vid = "", currentUrl = "", currentvcId = "0";
    /**
     * Set in getVideoInfo and cleared in both callbacks, so at most one request is pending at a
     * time.
     */
    private Boolean isloading = false;
    /**
     * True once a reply came back empty; pull-up then stops requesting until a non-empty reply
     * clears it.
     */
    private Boolean isLoaded = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_movie_play, null);

        try {
            // setView must run first because it creates the movies list and the grid that
            // setGridView hands to the adapter.
            setView();
            setGridView();
            //设置url
            currentUrl = Constant.MY_VIDEO_INFO_PRIVATE;
            //设置num值
            currentnum = MyApplication.num;
            //设置starId
            starId = MyApplication.friendId;
            //获取用户视频信息
            getVideoInfo(starId, currentnum, currentvcId, currentUrl);
            //动态注册广播
            IntentFilter filter = new IntentFilter();
            filter.addAction(Constant.DELETE_VIDEO);
            filter.addAction(Constant.REFRESF_MYDISCOVER_ACTIVITY);
            receiver = new VideoReceiver();
            // The receiver is registered on the activity, and onDestroy unregisters it through
            // context, which setView set to that same activity.
            getActivity().registerReceiver(receiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Handles both registered actions: a delete broadcast opens a confirmation dialog, and a
     * refresh broadcast reloads from page 0.
     */
    class VideoReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (Constant.DELETE_VIDEO.equals(action)) {
                vid = intent.getStringExtra("vid");
                try {
                    AlertDialog.Builder dialog1 = new AlertDialog.Builder(getActivity());
                    dialog1.setTitle("是否删除该视屏!");
                    dialog1.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The delete request is sent only from the positive button; the
                            // negative button just closes the dialog.
                            DiscoverModel.getInstance().deleteVideo(vid, new ObjectCallBack() {
                                @Override
                                public void onLoginSucceed(Object object) {
                                    // context outlives the fragment's activity link, for a reply
                                    // that comes after the user has left the screen.
                                    Toast.makeText(context, object.toString(), Toast.LENGTH_SHORT).show();
                                    // A successful delete reloads the list from page 0 so the
                                    // removed video disappears; after onDestroy there is no list.
                                    if (movies != null) {
                                        refreshInfo();//删除完毕后更新当前视频列表
                                    }
                                }

                                @Override
                                public void onLoginFailed(Object object) {
                                    Toast.makeText(context, object.toString(), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });
                    dialog1.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    dialog1.create().show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (Constant.REFRESF_MYDISCOVER_ACTIVITY.equals(action)) {
                refreshInfo();
            }
        }
    }

    private void setView() {
        handler = new Handler();
        context = getActivity();
        movies = new ArrayList<>();
        pullToRefreshGridView = (PullToRefreshGridView) view.findViewById(R.id.pullToRefreshGridView);
    }

    /**
     * 向后台获取数据
     *
     * @param starId
     * @param num
     * @param vcId
     * @param url
     */
    private void getVideoInfo(String starId, String num, String vcId, String url) {

        // A call while a request is pending only shows a toast, and the call is dropped rather
        // than queued.
        if (isloading) {
            Toast.makeText(getActivity(), "正在加载中▪▪▪", Toast.LENGTH_SHORT).show();
        } else {
            isloading = true;
            myMovieCallBack = new MyMovieCallBack();
            // page is read from the field at call time, so refreshInfo must reset it before
            // calling here.
            DiscoverModel.getInstance().getMyVideoInfo(starId, num, vcId, url, page, myMovieCallBack);
        }

    }

    class MyMovieCallBack implements MovieCallBack {

        @Override
        public void onLoginSucceed(List<Movie> movieList) {
            isloading = false;

            // A reply that arrives after onDestroy finds movies and adapter null and is ignored,
            // although isloading has already been cleared above.
            if (movies != null && adapter != null && movieList != null) {
                if (movieList.size() > 0) {
                    // Example: the first reply with 20 items moves page from 0 to 1 and fills the
                    // grid, and the next pull-up then requests page 1.
                    page++;
                    isLoaded = false;
                    movies.addAll(movieList);
                    adapter.notifyDataSetChanged();
                    pullToRefreshGridView.onRefreshComplete();
                    // MyApplication.movies gets only this latest page, while MyApplication.movie
                    // is the first item of the whole accumulated list.
                    MyApplication.movies = movieList;
                    MyApplication.movie = movies.get(0);
                    // page equals 1 here only right after the first non-empty reply since a reset,
                    // so MOVIE_FIRST goes out once per load from page 0.
                    if (page == 1) {//初次加载时发送广播，通知第一个视频信息已就绪
                        getActivity().sendBroadcast(new Intent(Constant.MOVIE_FIRST));
                    }
                } else {
                    Toast.makeText(context, "找不到相关视频", Toast.LENGTH_SHORT).show();
                    pullToRefreshGridView.onRefreshComplete();
                    // An empty reply leaves page unchanged and marks the end, so later pull-ups
                    // show a toast instead of sending a request.
                    isLoaded = true;
                }
            }
        }

        @Override
        public void onLoginFailed(Object object) {
            // On failure, page and movies are left unchanged, so the next pull-up asks for the
            // same page again. The refresh indicator still ends.
            isloading = false;
            pullToRefreshGridView.onRefreshComplete();
        }
    }

    private void setGridView() {
        adapter = new MovieAdapter(getActivity(), movies);
        pullToRefreshGridView.setAdapter(adapter);

        // 下拉刷新、上拉加载监听
        pullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {

                //下拉刷新
                refreshInfo();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {

                // Once isLoaded is set, pull-up sends no request; the indicator is ended and a
                // toast shown through the handler after 500 ms.
                if (!isLoaded) {
                    getVideoInfo(starId, currentnum, currentvcId, currentUrl);
                } else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pullToRefreshGridView.onRefreshComplete();
                            Toast.makeText(getActivity(), "全部加载完成", Toast.LENGTH_SHORT).show();
                        }
                    }, 500);
                }
            }
        });
    }

    /**
     *  刷新控件内容
     */
    private void refreshInfo() {
        // Clearing first means that the grid holds only the rows of the fresh page 0 reply once it
        // arrives.
        movies.clear();
        page = 0;//刷新时候page置0
        getVideoInfo(starId, currentnum, currentvcId, currentUrl);
    }


    @Override
    public void onDestroy() {
        try {
            movies = null;
            // This pairs with the registration in onCreateView; movies is nulled just before it,
            // so a late delete reply skips refreshInfo.
            context.unregisterReceiver(receiver);
            adapter = null;
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
