/*
 * A three-tab strip inflated from share_radiobutton_layout, with a count label per tab and a
 * settable tv_shareing label. A click on a container reports that container's view id to
 * OnShareBottomCheckListener, then shows only the underline under it. setChecked shows the
 * underline for a position from 0 to 2 without notifying the listener. The text setters write
 * straight to the inflated TextViews, so, like the clicks, they need the two-argument constructor,
 * the only one that inflates.
 */
package com.example.nb.myapplication.UserDefinedView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.nb.myapplication.MyApplication;
import com.example.nb.myapplication.R;

/**
 * 显示个人发布的工具条
 */

public class ShareRadioButton extends LinearLayout implements View.OnClickListener{

    /**
     * Tab containers, in the same order as underlines one to three and positions 0 to 2.
     */
    private LinearLayout ll_container_issueed;
    private LinearLayout ll_container_shareing;
    private LinearLayout ll_container_finish;

    //显示线的textview
    private TextView tv_bottom_line_one;
    private TextView tv_bottom_line_two;
    private TextView tv_bottom_line_three;

    //显示各项数量
    private TextView tv_count1;
    private TextView tv_count2;
    private TextView tv_count3;

    private TextView tv_shareing;


    private OnShareBottomCheckListener listener;

    public ShareRadioButton(Context context) {
        super(context);
    }

    public ShareRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        inntView();
    }

    public ShareRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //初始化视图
    private void inntView() {

        // Inflated with the application context and no parent; its width and height come from the
        // addView call at the end of this method.
        View view = LayoutInflater.from(MyApplication.getContext()).inflate(R.layout.share_radiobutton_layout, null);

        ll_container_issueed = (LinearLayout) view.findViewById(R.id.ll_container_issueed);
        ll_container_shareing = (LinearLayout) view.findViewById(R.id.ll_container_shareing);
        ll_container_finish = (LinearLayout) view.findViewById(R.id.ll_container_finish);

        tv_bottom_line_one = (TextView) view.findViewById(R.id.tv_bottom_line_one);
        tv_bottom_line_two = (TextView) view.findViewById(R.id.tv_bottom_line_two);
        tv_bottom_line_three = (TextView) view.findViewById(R.id.tv_bottom_line_three);

        tv_shareing = (TextView) view.findViewById(R.id.tv_shareing);

        tv_count1 = (TextView) view.findViewById(R.id.tv_count1);
        tv_count2 = (TextView) view.findViewById(R.id.tv_count2);
        tv_count3 = (TextView) view.findViewById(R.id.tv_count3);

        // All three containers share this onClick, which tells them apart by view id.
        ll_container_issueed.setOnClickListener(this);
        ll_container_shareing.setOnClickListener(this);
        ll_container_finish.setOnClickListener(this);

        this.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setOnCheckedListener(OnShareBottomCheckListener listener){
        this.listener=listener;
    }

    @Override
    public void onClick(View v) {
        // Here the underline moves even when no listener is set. The listener, if any, is told
        // first and receives the container's R.id value, not a position.
        switch (v.getId()){
            case R.id.ll_container_issueed:
                if(listener!=null){
                    listener.OnChecked(R.id.ll_container_issueed);
                }
                // Each case sets all three lines, so exactly one underline is visible after any
                // click, whatever was shown before.
                tv_bottom_line_two.setVisibility(View.INVISIBLE);
                tv_bottom_line_three.setVisibility(View.INVISIBLE);
                tv_bottom_line_one.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_container_shareing:
                if(listener!=null){
                    listener.OnChecked(R.id.ll_container_shareing);
                }
                tv_bottom_line_one.setVisibility(View.INVISIBLE);
                tv_bottom_line_two.setVisibility(View.VISIBLE);
                tv_bottom_line_three.setVisibility(View.INVISIBLE);
                break;
            case R.id.ll_container_finish:
                if(listener!=null){
                    listener.OnChecked(R.id.ll_container_finish);
                }
                tv_bottom_line_one.setVisibility(View.INVISIBLE);
                tv_bottom_line_two.setVisibility(View.INVISIBLE);
                tv_bottom_line_three.setVisibility(View.VISIBLE);
                break;
        }
    }

    //根据位置显示对应的底部指示线
    public void setChecked(int position) {
        // 0 maps to the ll_container_issueed line, 1 to ll_container_shareing and 2 to
        // ll_container_finish. For example, setChecked(2) hides lines one and two and shows line
        // three; any other value changes nothing.
        switch (position){
            case 0:
                tv_bottom_line_two.setVisibility(View.INVISIBLE);
                tv_bottom_line_one.setVisibility(View.VISIBLE);
                tv_bottom_line_three.setVisibility(View.INVISIBLE);
                break;
            case 1:
                tv_bottom_line_one.setVisibility(View.INVISIBLE);
                tv_bottom_line_two.setVisibility(View.VISIBLE);
                tv_bottom_line_three.setVisibility(View.INVISIBLE);
                break;
            case 2:
                tv_bottom_line_one.setVisibility(View.INVISIBLE);
                tv_bottom_line_two.setVisibility(View.INVISIBLE);
                tv_bottom_line_three.setVisibility(View.VISIBLE);
                break;
        }
    }

    //自定义接口
    public interface OnShareBottomCheckListener{
        public void OnChecked(int position);
    }

    /**
     * This setter, its two siblings and setTvShareText write the string as given, and they work
     * only after inntView has run.
     */
    public void setTv_count1(String str){
        this.tv_count1.setText(str);
    }

    public void setTv_count2(String str){
        this.tv_count2.setText(str);
    }

    public void setTv_count3(String str){
        this.tv_count3.setText(str);
    }

    public void setTvShareText(String str){
        this.tv_shareing.setText(str);
    }
}
