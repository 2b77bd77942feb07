/*
 * Lists the applicants for one share and lets the owner confirm the chosen ones. The share id
 * comes from the "shid" intent extra and is used by both the load and the confirm requests.
 * Applicants are fetched from FIND_SHARE_APPLY, parsed into ShareClaimer objects and appended to
 * claimerList, which the adapter also reads. Confirming sends the ids gathered by the adapter
 * together with shid to AFFIRM_SHARE. On success it broadcasts SHAREING_REFRESH_USER and closes
 * the screen.
 */
package com.example.nb.myapplication.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.nb.myapplication.Adapter.ClaimerAdapter;
import com.example.nb.myapplication.Constant.Constant;
import com.example.nb.myapplication.Entity.ShareClaimer;
import com.example.nb.myapplication.R;
import com.example.nb.myapplication.Util.JsonUtil;
import com.example.nb.myapplication.model.ShareModel;
import com.hyphenate.easeui.easeuiCallback.ObjectCallBack;

import java.util.ArrayList;
import java.util.List;

public class FindApplyer_Activity extends BaseActivity implements View.OnClickListener {
    private ListView lv_applyer;
    private TextView affirm_share;
    private ImageView back;
    private ClaimerAdapter adapter;
    /**
     * Backing list shared by reference with the adapter; it is only appended to, and the adapter
     * is notified afterwards.
     */
    private List<ShareClaimer> claimerList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_applyer_);
        lv_applyer = ((ListView) findViewById(R.id.lv_applyer));
        affirm_share = ((TextView) findViewById(R.id.affirm_share));
        back = ((ImageView) findViewById(R.id.back));
        claimerList = new ArrayList<>();
        affirm_share.setOnClickListener(this);
        back.setOnClickListener(this);
        setAdapter();
        // Read before getClaimerList, since the request sends shid; a missing extra gives 0.
        shid = getIntent().getIntExtra("shid",0);
        getClaimerList();
    }

    private void setAdapter(){
        // The adapter keeps the same list object, so later addAll calls show up after
        // notifyDataSetChanged without resetting the adapter.
        adapter = new ClaimerAdapter(0,this, claimerList);
        lv_applyer.setAdapter(adapter);
    }
    private void getClaimerList(){
        String url = Constant.FIND_SHARE_APPLY;
        ShareModel.getInstance().findShareApply(0,shid, url,new ObjectCallBack() {
            @Override
            public void onLoginSucceed(Object o) {
                try {
                    List<ShareClaimer> list = JsonUtil.getInstance().getShareClaimer(String.valueOf(o));
                    if(list != null){
                        if(adapter != null){
                            // An empty result adds nothing and shows a "no applicants yet" toast;
                            // a null result leaves the list and the adapter untouched.
                            if(list.size() == 0 ){
                                Toast.makeText(FindApplyer_Activity.this,"暂无申请者",Toast.LENGTH_SHORT).show();
                            }else {
                                claimerList.addAll(list);
                            }
                            // Runs for both empty and non-empty results, so the view always
                            // redraws after a parsed reply.
                            adapter.notifyDataSetChanged();
                        }
                    }
                }catch (Exception e){
                    // Parse errors are only logged; the list stays as it was.
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoginFailed(Object o) {
                Toast.makeText(FindApplyer_Activity.this, o.toString(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                this.finish();
                break;
            case R.id.affirm_share:
                if(adapter != null){
                    // The adapter builds the id string from its own state; its format is whatever
                    // ClaimerAdapter produces.
                    String saids = adapter.getSaIds();
                    affirmShare(saids);
                }
                break;
        }
    }
    /**
     * Filled in onCreate and read by both requests; it stays 0 when the intent has no "shid".
     */
    int shid;
    private void affirmShare(String saids){
        String url = Constant.AFFIRM_SHARE;
        ShareModel.getInstance().affirmShare(saids,shid,url,new ObjectCallBack() {
            @Override
            public void onLoginSucceed(Object o) {
                // The broadcast is sent before finish so that screens listening for this action
                // can refresh the share.
                sendBroadcast(new Intent(Constant.SHAREING_REFRESH_USER));
                Toast.makeText(FindApplyer_Activity.this,"确认共享成功",Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onLoginFailed(Object object) {
                // On failure the screen stays open and the reply object's text is shown.
                Toast.makeText(FindApplyer_Activity.this, object.toString(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
