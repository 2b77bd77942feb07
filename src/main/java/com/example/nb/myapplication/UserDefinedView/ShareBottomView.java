/*
 * A two-tab switcher that inflates share_bottomview_layout into itself. A click on either
 * container reports that container's view id to OnShareBottomCheckListener and moves the underline
 * under it. setChecked moves the underline by position, 0 or 1, without notifying anyone. Only the
 * two-argument constructor, the one used when the view comes from XML, inflates the layout and
 * wires the clicks.
 */
package com.example.nb.myapplication.UserDefinedView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.nb.myapplication.MyApplication;
import com.example.nb.myapplication.R;

/**
 * 底部选项切换的自定义View
 *
 */
public class ShareBottomView extends LinearLayout implements View.OnClickListener{

    //两个可以选中的布局
    private LinearLayout ll_container_eat_drink; //吃喝
    private LinearLayout ll_container_play; //玩

    //显示线的textview
    private TextView tv_bottom_line_one;
    private TextView tv_bottom_line_two;

    //gif图片
    private ImageView eat_or_drink_gif;
    private ImageView play_gif;

    private OnShareBottomCheckListener listener;

    public ShareBottomView(Context context) {
        super(context);
    }

    public ShareBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inntView();

    }

    public ShareBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //初始化视图
    private void inntView() {

        // Inflates with the application context and a null parent, so the root's own layout params
        // are dropped. The addView at the end supplies match-parent width and wrap-content height
        // instead.
        View view = LayoutInflater.from(MyApplication.getContext()).inflate(R.layout.share_bottomview_layout, null);

        ll_container_eat_drink = (LinearLayout) view.findViewById(R.id.ll_container_eat_drink);
        ll_container_play = (LinearLayout) view.findViewById(R.id.ll_container_play);

        tv_bottom_line_one = (TextView) view.findViewById(R.id.tv_bottom_line_one);
        tv_bottom_line_two = (TextView) view.findViewById(R.id.tv_bottom_line_two);

        play_gif = (ImageView) view.findViewById(R.id.play_gif);
        eat_or_drink_gif = (ImageView) view.findViewById(R.id.eat_or_drink_gif);

        // Both containers route to this view's onClick, which tells them apart by view id.
        ll_container_eat_drink.setOnClickListener(this);
        ll_container_play.setOnClickListener(this);

        setGifView();

        this.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void setGifView() {

    }

    public void setOnCheckedListener(OnShareBottomCheckListener listener){
        this.listener=listener;
    }

    //清空ShareBottomView中的信息
    public void cleanShareBottomViewInfo(){
        // Once this runs the listener is null, so clicks are ignored. The underline views are
        // kept, so setChecked still works.
        try {
            listener=null;
            ll_container_eat_drink=null;
            ll_container_play=null;
            eat_or_drink_gif=null;
            play_gif=null;
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The listener receives the container's R.id value, not a 0/1 position, so it must
            // compare against resource ids; setChecked takes positions instead.
            case R.id.ll_container_eat_drink:
                // The underline moves only when a listener is set, so with none a click changes
                // nothing.
                if(listener!=null){
                    listener.OnChecked(R.id.ll_container_eat_drink);
                    tv_bottom_line_two.setVisibility(View.INVISIBLE);
                    tv_bottom_line_one.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.ll_container_play:
                if(listener!=null){
                    listener.OnChecked(R.id.ll_container_play);
                    tv_bottom_line_one.setVisibility(View.INVISIBLE);
                    tv_bottom_line_two.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    //根据位置显示对应的底部指示线
    public void setChecked(int position) {
        // Position 0 matches the line under ll_container_eat_drink and 1 the line under
        // ll_container_play; any other value leaves both lines as they are.
        switch (position){
            case 0:
                tv_bottom_line_two.setVisibility(View.INVISIBLE);
                tv_bottom_line_one.setVisibility(View.VISIBLE);
                break;
            case 1:
                tv_bottom_line_one.setVisibility(View.INVISIBLE);
                tv_bottom_line_two.setVisibility(View.VISIBLE);
                break;

        }
    }

    //自定义接口
    public interface OnShareBottomCheckListener{
        public void OnChecked(int position);
    }
}
