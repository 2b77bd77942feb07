/*
 * Shows bullet comments that slide from the right edge to the left edge of this RelativeLayout. A
 * worker thread started in the constructor walks the list set by setBarrageInfo, downloads each
 * icon, and posts the item and bitmap to BarrageHandler. The handler fills the item's layout,
 * picks a random colour, duration and row, and passes the item to showBarrageItem, which animates
 * it and then removes it. playBarrage, stopBarrage and ExitActivity steer the worker through
 * items, newBarrage and isPlayBarrage, with waits and wake-ups done under barrageThread's monitor.
 */
package com.example.nb.myapplication.UserDefinedView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.nb.myapplication.Entity.BarrageItem;
import com.example.nb.myapplication.R;
import com.hyphenate.easeui.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 弹幕基类
 *
 */
public class BarrageView extends RelativeLayout {

    private Context mContext;
    private Thread barrageThread; //处理弹幕内容与弹幕动画的线程
    /**
     * Built with the no-argument Handler constructor, so handleMessage, which adds and animates
     * child views, runs on the thread that ran the view's constructor rather than on the worker.
     */
    private final BarrageHandler barrageHandler; //与弹幕线程配合使用
    private Random random = new Random(System.currentTimeMillis());

    //常量
    private static final long BARRAGE_GAP_MAX_DURATION = 2500; //弹幕间最大间隔
    private static final long BARRAGE_GAP_MIN_DURATION = 1200; //弹幕间最小间隔
    /**
     * Both speeds are durations in milliseconds, so moveSpeed falls in [6000, 10000). For example,
     * a random draw of 0.25 gives 6000 + 4000 × 0.25 = 7000 ms to cross.
     */
    private int maxSpeed = 10000; //弹幕滚动的最大速度(数值越大速度越慢)
    private int minSpeed = 6000; //弹幕滚动的最小速度
    private int textSize = 14; //弹幕的文字大小

    //变量
    private int totalHeight = 0; //控件view的整体高度
    private int lineHeight = 0; //每条弹幕的高度
    /**
     * Computed from the first item handled and then reused; it is computed again only while it is
     * still 0.
     */
    private int totalLine = 0; //总计可以存在的行数
    private Boolean isPlayBarrage = true; //判断弹幕的值
    private boolean newBarrage = false; //playBarrage留下的标记：线程等待前看到它就再播一遍

    /**
     * Shared with the worker thread: setBarrageInfo and stopBarrage change its contents but keep
     * the same list object the worker reads.
     */
    private List<BarrageItem> items = new ArrayList<BarrageItem>(); //存储弹幕内容

    //构造函数
    public BarrageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // Each pass downloads every item's icon on this thread, posts the item to the handler, and
        // sleeps a random gap. After a pass, or when there are no items, it starts a new pass if
        // playBarrage left its mark meanwhile, ends if ExitActivity has run, else it waits until
        // playBarrage or ExitActivity calls notify.
        barrageThread = new Thread() {
            public void run() {
                // The flag is re-checked after a full pass, before waiting and after wait returns.
                while (isPlayBarrage) {
                    if(items.size() > 0) {
                        try {
                            for (int i = 0; i < items.size(); i++) {
                                BarrageItem item = items.get(i);
                                //下载网络图片
                                String url = item.getIcon();
                                // Downloading here keeps the network call off the handler's
                                // thread; a null bitmap later falls back to a default avatar.
                                Bitmap bitmap = BitmapUtils.getInstance().downloadImage(url);
                                Message msg = new Message();
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("item", item);
                                bundle.putParcelable("bitmap", bitmap);
                                msg.setData(bundle);
                                barrageHandler.sendMessage(msg);//发送弹幕
                                Log.i("dyd","发送了弹幕 i= "+i);
                                //弹幕的时间间隔
                                long gap = (long)(1300.0 * (Math.random())); //计算随机间距的时间间隔
                                sleep(gap);
                            }
                            //等待
                            synchronized (barrageThread){
                                Log.i("dyd","------Thread.wait()--------------");
                                // A mark left by playBarrage skips the wait, so the next pass
                                // starts at once. Because the mark is cleared afterwards, any
                                // number of calls during one pass buys only one extra pass. If
                                // isPlayBarrage is already false the wait is also skipped, and the
                                // while check then ends the thread.
                                if (!newBarrage && isPlayBarrage) barrageThread.wait();
                                newBarrage = false;
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }else {
                        try {
                            // With no items the thread only waits, so calling setBarrageInfo and
                            // then playBarrage is what starts the first pass.
                            synchronized (barrageThread) {
                                Log.i("dyd","------Thread.wait()--------------");
                                // 让barrageThread等待
                                if (!newBarrage && isPlayBarrage) barrageThread.wait();
                                newBarrage = false;
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        // The thread is started only here, so once ExitActivity has ended it the view cannot play
        // again.
        barrageThread.start(); //开启弹幕的子线程
        barrageHandler = new BarrageHandler();//创建与弹幕子线程配合使用的Handler。
    }

    //弹幕
    public BarrageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    //播放弹幕
    public void playBarrage() {
        // The mark makes the thread take one more pass over items even when it is not waiting
        // at this moment (notify only wakes a thread that is waiting).
        if(barrageThread != null) {
            synchronized (barrageThread) {
                newBarrage = true;
                barrageThread.notify();
            }
        }
    }
    //清空弹幕信息
    public void stopBarrage() {
        try {
            if (items != null) {
                // Only empties the list. Views already on screen finish sliding, and the worker,
                // finding nothing to show, goes back to waiting.
                items.clear();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //与控件绑定的Activity退出后调用，结束弹幕线程，防止出现"空指针"的情况。
    public void ExitActivity(){
        isPlayBarrage = false;//结束线程的循环，防止view已经没有了，线程还发送信息要求产生弹幕
        stopBarrage();//清空弹幕内容
        synchronized (barrageThread) {
            barrageThread.notify();//唤醒等待中的线程，使其根据isPlayBarrage退出循环
        }
    }

    //加载条目
    private void showBarrageItem(BarrageItem item) {
        // Start x of the slide. For example, a 1080-px view with no left padding gives 1080 − 0 =
        // 1080, which places the item at the right edge.
        int rightMargin = getRight()- getLeft() -getPaddingLeft();
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.topMargin = item.verticalPos;
        addView(item.view, params);
        final TranslateAnimation anim = generateTranslateAnim(item, rightMargin); //构造平移动画类
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }
            @Override
            public void onAnimationEnd(Animation animation) {
                // Removing the view once it has slid off keeps the layout holding only items in
                // flight. It also frees the item's view to be added again on a later pass.
                item.view.clearAnimation();
                removeView(item.view);
            }
            @Override
            public void onAnimationRepeat(Animation animation) { }
        });
        item.view.startAnimation(anim); //开始平移动画
    }

    //构造平移动画
    private TranslateAnimation generateTranslateAnim(BarrageItem item, int rightMargin) {
        // Ends at minus the item's width, so the item finishes fully past the left edge; for
        // example, a 300-px item slides from 1080 to −300 over moveSpeed ms.
        TranslateAnimation anim = new TranslateAnimation(rightMargin, -item.textMeasuredWidth, 0, 0);
        anim.setDuration(item.moveSpeed);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setFillAfter(true);
        return anim;
    }

    //获取要处理的数据
    public void setBarrageInfo(List<BarrageItem> items){
        // Replaces the list rather than appending to it, and does not wake the worker, so call
        // playBarrage afterwards to show the new items.
        if (this.items.size()>0){
            this.items.clear();
        }
        this.items.addAll(items);
    }

    //Handler的内部类
    private class BarrageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {

                Bundle bundle = msg.getData();
                BarrageItem item = (BarrageItem) bundle.getSerializable("item");
                // The item's own LinearLayout is the view that slides, so it must contain
                // barrage_avator and barrage_text.
                LinearLayout linearLayout = item.view;
                //提取出弹幕对应的数据
                CircleImageView civ_icon = (CircleImageView) linearLayout.findViewById(R.id.barrage_avator);
                //设置弹幕的头像
                Bitmap bitmap = (Bitmap) bundle.getParcelable("bitmap");
                if (bitmap != null) {
                    civ_icon.setImageBitmap(bitmap);
                }else {
                    civ_icon.setImageResource(R.mipmap.touxiang_test);
                }
                //弹幕的文本信息
                TextView tv_content = (TextView) linearLayout.findViewById(R.id.barrage_text);
                tv_content.setText(item.text);
                tv_content.setTextSize(textSize);
                tv_content.setTextColor(Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256))); //随机字体颜色
                //获取随机相关数值
                item.moveSpeed = (int) (minSpeed + (maxSpeed - minSpeed) * (Math.random())); //计算移动速度
                //测量
                int childWidth = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                int childHeight = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                linearLayout.measure(childWidth, childHeight);
                int measureWidth = linearLayout.getMeasuredWidth();
                int measureHeight = linearLayout.getMeasuredHeight();
                item.textMeasuredWidth = measureWidth;
                lineHeight = measureHeight;
                //计算出总显示的行数
                if (totalLine == 0) {
                    totalHeight = getMeasuredHeight();
                    // Integer division rounds down; for example, a 300-px view with 64-px items
                    // gives 4 rows.
                    totalLine = totalHeight / lineHeight; //向下取整数
                }
                //获得随机的显示行数
                item.verticalPos = random.nextInt(totalLine)*lineHeight; // [0,totalLine-1]
                showBarrageItem(item); //加载条目
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }
}
