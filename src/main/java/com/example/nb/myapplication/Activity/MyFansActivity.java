/*
 * Lists the user's fans. onCreate binds the views, starts a DiscoverModel request for the current
 * page, which starts at 0, and attaches a FansAdapter over the shared fans list. A successful
 * reply appends its fans to that list, refreshes the adapter and advances page; a failed one
 * changes nothing. The back button finishes the activity.
 */
package com.example.nb.myapplication.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.nb.myapplication.Adapter.FansAdapter;
import com.example.nb.myapplication.Entity.Fans;
import com.example.nb.myapplication.Icallback.FansCallBack;
import com.example.nb.myapplication.R;
import com.example.nb.myapplication.model.DiscoverModel;

import java.util.ArrayList;
import java.util.List;

public class MyFansActivity extends BaseActivity implements View.OnClickListener {
    private ListView listView;
    /**
     * Shared with the adapter, so appending here and calling notifyDataSetChanged is how new rows
     * appear.
     */
    private List<Fans> fans;
    /**
     * Starts at 0 and goes up by one after each successful reply.
     */
    private int page;
    private  FansAdapter adapter;
    private ImageView user_date_back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_focus);
        setView();
        user_date_back.setOnClickListener(this);
        myFans();
        setAdapter();
    }
    private  void  setView(){
        listView = (ListView) findViewById(R.id.listView);
        user_date_back= (ImageView) findViewById(R.id.user_date_back);
        fans = new ArrayList<Fans>();
    }
    private  void  setAdapter(){
        adapter = new FansAdapter(fans,MyFansActivity.this);
        listView.setAdapter(adapter);
    }
    //粉丝
    private  void  myFans(){
        // Runs before setAdapter, so the list and adapter must both exist before the reply arrives
        // for its rows to show.
        DiscoverModel.getInstance().getMyFans(page,new FansCallBack() {

            @Override
            public void onLoginSucceed(List<Fans> fanslist) {
                fans.addAll(fanslist);
                adapter.notifyDataSetChanged();
                page++;
            }

            @Override
            public void onLoginFailed(Object o) {

            }
        });
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.user_date_back:
                this.finish();
                break;
        }
    }
}
