/*
 * Shows everyone's moods as scrolling barrage (danmaku) and lets the user post one of their own.
 * onCreate binds the views and loads the moods once. The send button posts the text through
 * DiscoverModel and reloads the moods on success, so the new entry shows in the barrage. onDestroy
 * stops the BarrageView and clears the field, which the load callback checks before playing.
 */
package com.example.nb.myapplication.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.nb.myapplication.Entity.BarrageItem;
import com.example.nb.myapplication.R;
import com.example.nb.myapplication.UserDefinedView.BarrageView;
import com.example.nb.myapplication.Util.JsonUtil;
import com.example.nb.myapplication.model.DiscoverModel;
import com.hyphenate.easeui.easeuiCallback.ObjectCallBack;

import java.util.List;

/**
 * 得月：大家的心情以弹幕滚动显示，也可以发一条自己的心情
 */
public class DYDActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set to null in onDestroy; the load callback tests this field, so a reply that arrives after
     * the activity is gone is dropped.
     */
    private BarrageView barrageView;
    private EditText ed_mood;
    private Button btn_send;
    private ImageView iv_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dyd);
        barrageView = (BarrageView) findViewById(R.id.barrageView);
        ed_mood = (EditText) findViewById(R.id.ed_mood);
        btn_send = (Button) findViewById(R.id.btn_send);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        btn_send.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        getMoods();
    }

    //获取心情并播放弹幕
    private void getMoods() {
        // The reply is parsed by JsonUtil into BarrageItem objects. Any parse error is caught and
        // only printed, so the barrage stays empty. A failure shows the error's text as a toast.
        DiscoverModel.getInstance().getDanmaku(new ObjectCallBack() {
            @Override
            public void onLoginSucceed(Object json) {
                try {
                    List<BarrageItem> list = JsonUtil.getInstance().getBarrageList(DYDActivity.this, json.toString());
                    // Both checks are needed: the parser may return null, and the view is nulled
                    // once the activity is destroyed.
                    if (list != null && barrageView != null) {
                        barrageView.setBarrageInfo(list);
                        barrageView.playBarrage();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoginFailed(Object error) {
                Toast.makeText(DYDActivity.this, error.toString(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_send:
                String mood = ed_mood.getText().toString();
                // Only whitespace-only input is rejected; the text that is sent is not trimmed, so
                // leading and trailing spaces go to the server.
                if ("".equals(mood.trim())) {
                    Toast.makeText(this, "心情不能为空！", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Disabled until one of the two callbacks runs, so repeat taps can't post the same
                // mood twice; both paths enable it again.
                btn_send.setEnabled(false);
                DiscoverModel.getInstance().sendMood(mood, new ObjectCallBack() {
                    @Override
                    public void onLoginSucceed(Object o) {
                        btn_send.setEnabled(true);
                        ed_mood.setText("");
                        Toast.makeText(DYDActivity.this, o.toString(), Toast.LENGTH_SHORT).show();
                        // Reloads the whole list, so the mood just posted appears in the barrage.
                        getMoods();
                    }

                    @Override
                    public void onLoginFailed(Object error) {
                        btn_send.setEnabled(true);
                        Toast.makeText(DYDActivity.this, error.toString(), Toast.LENGTH_SHORT).show();
                    }
                });
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the barrage before the view reference is dropped; super.onDestroy runs last.
        barrageView.ExitActivity();
        barrageView = null;
        super.onDestroy();
    }
}
