/*
 * Lists the comments of the current video and lets the user post a new one. Broadcasts on the host
 * activity drive the list: a play or first-video action resets page to 0 and reloads, and a reply
 * action fills the input box with text. RefreshComments fetches one page from DiscoverModel into
 * commentlist, the same list the adapter reads. Posting sends the user id, the video id of
 * MyApplication.movie and the text as JSON, then reloads from page 0 on success.
 */
package com.example.nb.myapplication.Fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.example.nb.myapplication.Adapter.CommentAdapter;
import com.example.nb.myapplication.Constant.Constant;
import com.example.nb.myapplication.Entity.Movie;
import com.example.nb.myapplication.Entity.MovieComment;
import com.example.nb.myapplication.Icallback.MovieCommentCallBack;
import com.example.nb.myapplication.MyApplication;
import com.example.nb.myapplication.R;
import com.example.nb.myapplication.model.DiscoverModel;
import com.hyphenate.easeui.UploadAndDown;
import com.hyphenate.easeui.User;
import com.hyphenate.easeui.easeuiCallback.UploadCallBack;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CommentFragment extends Fragment {
    private View view;
    private ListView comment_listview;
    private Button btn_comment;
    /**
     * The same instance is handed to CommentAdapter in setAdapter, so RefreshComments changes it
     * in place and only needs notifyDataSetChanged.
     */
    private List<MovieComment> commentlist;
    private  MyBroadcastReceiver receiver;
    /**
     * Index of the next page to request; 0 means the list is cleared before the result is added.
     */
    private  int page;
    private CommentAdapter commentAdapter;
    private EditText ed_comment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_movie_comment, null);
        // setView must come first because setAdapter uses the list view and the list that setView
        // creates.
        setView();
        setAdapter();
        receiver = new MyBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.PLAY_VIDEO);
        filter.addAction(Constant.MY_MOVIE_FIRST);
        filter.addAction(Constant.MOVIE_FIRST);
        filter.addAction(Constant.COMMENT_REPLY);
        // Registered on the host activity and unregistered in onDestroyView. Only the four actions
        // added above reach MyBroadcastReceiver.
        getActivity().registerReceiver(receiver, filter);
        return view;
    }

    private void setView() {
        comment_listview = (ListView)view.findViewById(R.id.comment_listview);
        btn_comment = (Button)view.findViewById(R.id.btn_comment);
        ed_comment = (EditText)view.findViewById(R.id.ed_comment);
        commentlist = new ArrayList<>();
        //评论
        btn_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String comment = ed_comment.getText().toString();
                // The check uses the trimmed text, so input of only spaces shows the empty-content
                // toast, but the untrimmed text is what gets sent.
                if(!"".equals(comment.trim())){
                    //防止重复点击
                    btn_comment.setEnabled(false);
                    addComment(comment);
                }else {
                    Toast.makeText(getActivity(), "评价内容不能为空！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     *
     * 获取评论列表
     */
    private void RefreshComments() {
        // The failure callback is empty, so a failed fetch leaves page and commentlist unchanged.
        DiscoverModel.getInstance().getVideoComment(page, new MovieCommentCallBack() {
            @Override
            public void onLoginFailed(Object result) {

            }

            @Override
            public void onLoginSucceed(List<MovieComment> movieCommentList) {
                //为0，说明是刷新操作
                if(page == 0){
                    commentlist.clear();
                }
                if(movieCommentList != null){
                    // Page advances for any non-null result, even an empty one. Example: a refresh
                    // at page 0 that returns 5 comments clears the list, adds the 5, and sets page
                    // to 1.
                    page++;
                    commentlist.addAll(movieCommentList);
                }
                // With the fragment detached, the list is still changed but the adapter is not
                // notified.
                if(getActivity() != null)
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(commentAdapter != null)
                            commentAdapter.notifyDataSetChanged();
                        }
                    });
            }
        });
    }

    private void setAdapter() {
        commentAdapter = new CommentAdapter(comment_listview,commentlist,getActivity());
        comment_listview.setAdapter(commentAdapter);
    }
    //广播接收器
    class MyBroadcastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(Constant.COMMENT_REPLY.equals(action)){
                String reply = intent.getStringExtra("reply");
                ed_comment.setText(reply);
                // Puts the cursor after the inserted reply text.
                ed_comment.setSelection(reply.length());
            }
            // The first video of either list (MY_MOVIE_FIRST from MovieFragment, MOVIE_FIRST from
            // MyMovieFragment) and PLAY_VIDEO restart from page 0 and reload the whole list.
            if(Constant.MY_MOVIE_FIRST.equals(action)||Constant.MOVIE_FIRST.equals(action)){
                page = 0;
                RefreshComments();
            }
            if(Constant.PLAY_VIDEO.equals(action)){
                page = 0;
                RefreshComments();
            }
        }
    }
    @Override
    public void onDestroyView() {
        try {
            // unregisterReceiver throws if the receiver isn't registered; the exception is printed
            // and teardown still continues.
            getActivity().unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    /**
     *
     * 添加评论
     */
    private void addComment(String content) {
        try{
            //封装数据
            String [] url = {Constant.SEND_MOVIE_COMMENT};
            Movie movie = MyApplication.movie;
            // With no current movie the comment is sent with an empty video id.
            String vid ="";
            if(movie != null){
                vid = movie.getVid();
            }
            JSONObject obj=new JSONObject();
            // Concatenating with "" turns the numeric id into a string value in the JSON.
            obj.put("id",""+User.getId());
            obj.put("vid",""+vid);
            obj.put("comment",content);
            final String body = String.valueOf(obj);

            UploadAndDown.getInstance().uploadJson(new UploadCallBack() {
                @Override
                public void onLoginSucceed(String json) {
                    if(getActivity() != null)
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //清空输入框里的评论
                            ed_comment.setText("");
                            btn_comment.setEnabled(true);
                            // Resetting to 0 makes RefreshComments clear the list and reload from
                            // the first page.
                            page = 0;
                            //刷新评论列表
                            RefreshComments();
                        }
                    });
                }

                @Override
                public void onLoginFailed(String json) {
                    if(getActivity() != null)
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //上传失败
                            btn_comment.setEnabled(true);
                            Toast.makeText(getActivity(), "评论失败！", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            },body,new URL(url[0]));
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
