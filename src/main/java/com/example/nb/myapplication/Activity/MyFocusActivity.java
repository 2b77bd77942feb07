/*
 * Lists the accounts the user follows. onCreate binds the views, asks DiscoverModel for the
 * current page, which starts at 0, and attaches a FocusAdapter over the shared focus list. A
 * successful reply appends its entries to that list, refreshes the adapter and advances page; a
 * failed reply is ignored. The back button finishes the activity.
 */
package com.example.nb.myapplication.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.nb.myapplication.Adapter.FocusAdapter;
import com.example.nb.myapplication.Entity.Focus;
import com.example.nb.myapplication.Icallback.FocusCallBack;
import com.example.nb.myapplication.R;
import com.example.nb.myapplication.model.DiscoverModel;

import java.util.ArrayList;
import java.util.List;

public class MyFocusActivity extends BaseActivity implements View.OnClickListener{
    private FocusAdapter adapter;
    /**
     * Shared with the adapter, so appending here and calling notifyDataSetChanged is how new rows
     * appear.
     */
    private List<Focus> focus;
    private ListView listView;
    /**
     * Starts at 0 and goes up by one after each successful reply.
     */
    private  int page;
    private ImageView user_date_back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_focus);
        setView();
        user_date_back.setOnClickListener(this);
        myFocus();
        setAdapter();
    }
    private  void  setView(){
        listView = (ListView) findViewById(R.id.listView);
        user_date_back= (ImageView) findViewById(R.id.user_date_back);
        focus = new ArrayList<Focus>();
    }
    private  void  setAdapter(){
        adapter = new FocusAdapter(focus,MyFocusActivity.this);
        listView.setAdapter(adapter);
    }
    //关注
    private  void  myFocus(){
        // Runs before setAdapter, so the list and adapter must both exist before the reply arrives
        // for its rows to show.
        DiscoverModel.getInstance().getMyFocus(page, new FocusCallBack() {
            @Override

            public void onLoginSucceed(List<Focus> focuslist) {
                focus.addAll(focuslist);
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
