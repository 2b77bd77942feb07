/*
 * Shows a pull-to-refresh grid of videos loaded page by page for one category. onCreateView starts
 * the first request and registers a receiver. getVideoInfo sends currentnum, currentvcId,
 * currentUrl and page, and MyMovieCallBack appends each non-empty page and advances page.
 * Pull-down restarts from page 0, pull-up asks for the next page until an empty page marks the
 * end, and a REFRESH_CLASS_LIST broadcast switches category. isloading and the identity of the
 * latest callback keep one request counted at a time.
 */
package com.example.nb.myapplication.Fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import com.hyphenate.easeui.SaveContacts;

import java.util.ArrayList;
import java.util.List;

public class MovieFragment extends Fragment{
    private PullToRefreshGridView pullToRefreshGridView;
    private MovieAdapter adapter;
    private List<Movie> movies;
    private View view;
    private MyMovieCallBack myMovieCallBack;
    /**
     * Zero-based page of the next request; it advances only on a non-empty reply, so a failed
     * request retries the same page.
     */
    private int page = 0;
    /**
     * Prevents overlapping requests. It is set before a request and cleared in both callbacks, or
     * by a category change that leaves the request behind. A call made while loading is dropped
     * with a toast, not queued.
     */
    private Boolean isloading = false;
    /**
     * Set when a page comes back empty, after which pull-up only ends the pull with a toast; the
     * next non-empty reply clears it.
     */
    private Boolean isLoaded = false;
    private String vid = "";
    /**
     * The three request parameters below are reused by every pull and by category broadcasts.
     */
    private String currentUrl="";
    private String currentvcId="";
    private String currentnum="";
    private MyBroadcastReceiver receiver;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.fragment_movie_play, null);
        try {
            setView();
            setGridView();
            // The first load uses MY_VIDEO_INFO with num "1" and vcId "0"; only a broadcast
            // changes num and vcId.
            currentUrl = Constant.MY_VIDEO_INFO;
            currentnum="1";
            currentvcId="0";
            getVideoInfo(currentnum, currentvcId,currentUrl);
            receiver = new MyBroadcastReceiver();
            IntentFilter filter= new IntentFilter();
            filter.addAction(Constant.LOAD_MORE_VIDEO);
            filter.addAction(Constant.MOVIE_CLASS);
            filter.addAction(Constant.REFRESH_CLASS_LIST);
            // Registered with the activity and unregistered in onDestroy; onReceive acts only on
            // REFRESH_CLASS_LIST.
            getActivity().registerReceiver(receiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    private void setView() {
        movies = new ArrayList<>();
        pullToRefreshGridView = (PullToRefreshGridView) view.findViewById(R.id.pullToRefreshGridView);
    }

    private void getVideoInfo(String num, String vcId, String url) {
        if (isloading){
            Toast.makeText(getActivity(), "正在加载中▪▪▪", Toast.LENGTH_SHORT).show();
        }else {
            isloading = true;
            // A fresh callback for each request becomes myMovieCallBack, and replies compare
            // themselves against it, so only the newest request's reply is applied.
            myMovieCallBack = new MyMovieCallBack();
            DiscoverModel.getInstance().getMyVideoInfo("",num,vcId,url,page,myMovieCallBack);
        }
    }

    private void setGridView() {
        adapter = new MovieAdapter(SaveContacts.app, movies);
        pullToRefreshGridView.setAdapter(adapter);
        pullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {//下拉监听
                refreshInfo();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                if (!isLoaded) {
                    getVideoInfo(currentnum,currentvcId,currentUrl);
                } else {
                    // When everything is loaded, the pull indicator is ended after a 500 ms delay
                    // and the user is told.
                    new Handler().postDelayed(new Runnable() {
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

    private void refreshInfo() {
        // Starts over from page 0 with an empty grid, keeping the current category.
        movies.clear();
        page = 0;
        getVideoInfo(currentnum,currentvcId,currentUrl);
    }

    class MyMovieCallBack implements  MovieCallBack {
        @Override
        public void onLoginSucceed(List<Movie> movieList) {
            // A reply to a request that a category change or onDestroy left behind is dropped.
            if (this != myMovieCallBack) return;
            isloading = false;
            // These null checks stop any work once onDestroy has cleared the fields.
            if (movies!=null&&adapter!=null&&movieList!=null){
                if (movieList.size()>0){
                    page++;
                    isLoaded = false;
                    movies.addAll(movieList);
                    adapter.notifyDataSetChanged();
                    pullToRefreshGridView.onRefreshComplete();
                    // MyApplication.movies receives only this batch, while MyApplication.movie is
                    // the first item of the whole grid.
                    MyApplication.movies = movieList;
                    MyApplication.movie = movies.get(0);
                    // page is 1 only right after a first page has arrived: for example, a request
                    // at page 0 returns items and page becomes 1. That happens after the initial
                    // load, a pull-down or a category change, and only then is MY_MOVIE_FIRST
                    // broadcast.
                    if (page==1){
                        getActivity().sendBroadcast(new Intent(Constant.MY_MOVIE_FIRST));
                    }
                }else {
                    Toast.makeText(getActivity(), "找不到相关视频", Toast.LENGTH_SHORT).show();
                    pullToRefreshGridView.onRefreshComplete();
                    isLoaded = true;
                }
            }
        }

        @Override
        public void onLoginFailed(Object o) {
           if (this != myMovieCallBack) return;
           isloading = false;
           pullToRefreshGridView.onRefreshComplete();
        }
    }

    /**
     * Clearing myMovieCallBack makes any reply still in flight return early, and unregistering
     * pairs with the registration in onCreateView.
     */
    @Override
    public void onDestroy() {
        try {
            movies = null;
            adapter = null;
            myMovieCallBack = null;
            getActivity().unregisterReceiver(receiver);
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    class MyBroadcastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Constant.REFRESH_CLASS_LIST.equals(action)){
                // The category comes from the broadcast: its vcId and num extras replace the
                // current ones, and loading restarts from page 0 with the same url. A request
                // still out for the old category is left behind, and its reply dropped.
                currentvcId = intent.getStringExtra("vcId");
                currentnum = intent.getStringExtra("num");
                page=0;
                isloading = false;
                if (movies!=null){
                    movies.clear();
                }
                getVideoInfo(currentnum,currentvcId,currentUrl);
            }
        }
    }
}
