/*
 * Plays one user's video in a SurfaceView above a two-page ViewPager of movie and comment
 * fragments. onCreate builds the views, the MediaPlayer and the listeners, then starts a
 * background ticker thread. A broadcast naming PLAY_VIDEO or MOVIE_FIRST reads MyApplication.movie
 * and passes its path to inntAudio. inntAudio prepares the player asynchronously, and onPrepared
 * sizes the surface and then starts, seeks or shows a preview image. The static handler, player,
 * isLoop and count are shared between the activity and its static nested classes: the ticker, the
 * phone listener and the surface callback. The overlay controls fade in when the background image
 * is tapped and are hidden by a five-second task or by handler message 4000.
 */
package com.example.nb.myapplication.Activity;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.nb.myapplication.Constant.Constant;
import com.example.nb.myapplication.Entity.Movie;
import com.example.nb.myapplication.Fragments.CommentFragment;
import com.example.nb.myapplication.Fragments.MyMovieFragment;
import com.example.nb.myapplication.MyApplication;
import com.example.nb.myapplication.R;
import com.hyphenate.easeui.ImageLoaderUtil.ImageLoader;
import com.hyphenate.easeui.SaveContacts;
import com.hyphenate.easeui.User;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;

import pl.droidsonroids.gif.GifImageView;

public class MydiscoverActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static so the static ticker thread and phone listener can post to it; onDestroy sets it to
     * null so they stop posting.
     */
    private static Handler handler;
    private ViewPager viewPager;

    private SurfaceView surfaceView;//显示视频视图
    private SurfaceHolder holder;
    /**
     * Static so MyHolderCallBack can bind it to the surface; onDestroy releases it and sets it to
     * null, and the receiver creates a new one if it finds null.
     */
    private static MediaPlayer player;
    private ImageButton pause, play;
    /**
     * Loop condition of myThread; onCreate sets it to true and onDestroy to false, which ends the
     * thread after its current sleep.
     */
    private static Boolean isLoop = true;
    private SeekBar seekBar;
    /**
     * Counts two-second ticks from zero; because the check runs before the increment, message 4000
     * is sent on the second tick, about four seconds after start, and only once.
     */
    private static int count;
    private int totalTime;//播放总时长
    private int currentPosition;
    private ImageView zoom;
    private RelativeLayout rl_surfaceView;
    /**
     * After onPrepared these hold the fitted surface size, not the raw video size, and
     * bigplayorsmoll scales from them.
     */
    private int vWidth;
    private int vHeight;
    private int windowwidth;
    private int windowheight;
    /**
     * Container size saved just before enlarging, put back when shrinking; restore only runs after
     * an enlarge has set them.
     */
    private int rlHeight;
    private int rlWidth;
    private boolean isBigPlay;
    private MyPhoneListener myPhonelistener;
    private TelephonyManager telephonyManager;
    private ImageView imageView;
    private ImageView movie_back;
    private Bitmap videoPic = null;
    private ImageOptions options;
    /**
     * Path last passed to inntAudio; a broadcast with the same path is ignored, and a failed setup
     * resets it to "" so the path can be retried.
     */
    private String currentPath = "";
    private GifImageView iv_issue_movie;
    private GifImageView progressBar;
    views_AsyncTask views_task;
    /**
     * False from reset until onPrepared; the play and pause clicks do nothing while it is false.
     */
    private Boolean isloaded = false;
    private FrameLayout framelayout_ss;
    private TextView vExplain;
    private String picPath;
    private List<Fragment>fragments;
    private String id;
    /**
     * The overlay controls in the order seekBar, zoom, play, pause; setViewsState treats play and
     * pause specially.
     */
    private List<View> views;
    /**
     * True while the overlay is visible; tapping the background image only shows it again when
     * this is false.
     */
    private boolean childViewisShowing=true;
    private Thread seekBarThead;
    private RelativeLayout rl_tag_title;
    private LinearLayout ll_top;
    private LinearLayout ll_bottom;
    private VideoReceiver receiver;
    private MyHolderCallBack myHoldercallback;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // On API 21 and later, lays content out behind transparent status and navigation bars.
        if (hasFocus && Build.VERSION.SDK_INT >= 21) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // Fills the window size again if it was still zero when onCreate ran.
        if (windowwidth==0||windowheight==0){
            getWindowWH();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //禁止横竖屏切换
        try {
            // Locks the activity to portrait, so the window size taken below stays valid.
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        try {
            setContentView(R.layout.activity_mydiscover);//布局
            // Window size is needed by bigplayorsmoll to fit the enlarged video.
            getWindowWH();

            // Must run first: every later step uses the views found here.
            setView();

            // These statics can keep the values a destroyed instance left, so they are reset
            // before the new ticker starts.
            count = 0;
            isLoop = true;

            handler = new MyHandler();

            // Created before setListener, which sets the completion listener on it, and before the
            // surface callback, which binds it to the display.
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);

            //初始化holder
            holder = surfaceView.getHolder();

            //给holder添加回调方法
            myHoldercallback = new MyHolderCallBack();
            // The surface is created later, and the callback then sets it as the player's display.
            holder.addCallback(myHoldercallback);

            id = getIntent().getStringExtra("id");//收到好友编号
            MyApplication.friendId=id;
            // Compares the friend id with the current user id; a match sets num to "4" and keeps
            // the issue button, anything else sets "8" and hides the button.
            if (id.equals(User.getId()+"")) {
                MyApplication.num="4";
            }else {
                MyApplication.num="8";
                iv_issue_movie.setVisibility(View.GONE);//非自身隐藏发布电影按钮
            }
            registerreceiver();//注册广播
            addFragment();//添加我的电影和最新评论页面
            setAdapter();//设置页面适配器
            setListener();//设置和注册监听器

            // Starts the ticker that drives seek bar updates and the first automatic hiding of the
            // overlay.
            seekBarThead = new myThread();
            seekBarThead.start();

        } catch (Exception e2) {
            e2.printStackTrace();
            // Any setup failure closes the activity instead of leaving it half built.
            this.finish();
        }
    }



    //注册广播接收器
    private void registerreceiver() {
        IntentFilter filter=new IntentFilter();
        filter.addAction(Constant.PLAY_VIDEO);//发现页面按钮点击
        filter.addAction(Constant.MOVIE_FIRST);//未配置过视频自动播放
        receiver=new VideoReceiver();
        // Unregistered in onDestroy.
        registerReceiver(receiver,filter);
    }

    //视频广播接收器
    private class VideoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Constant.PLAY_VIDEO.equals(action)){//执行发现页面按钮点击
                try {
                    // The player is null after onDestroy has released it, so a new one is made
                    // before use.
                    if (player==null){
                        player=new MediaPlayer();
                    }
                    Movie movie = MyApplication.movie;
                    String vVideo="";
                    if (movie!=null){
                        String vExplain = movie.getvExplain();
                        MydiscoverActivity.this.vExplain.setText("".equals(vExplain.trim())?"该电影主人太懒，没写什么介绍！":vExplain);
                        vVideo = movie.getvVideo();
                    }
                    // The click-to-play marker makes onPrepared start playback as soon as the
                    // video is ready.
                    picPath="点击播放";
                    if ("".equals((vVideo==null?"":vVideo).trim())) {
                        Toast.makeText(MydiscoverActivity.this,"找不到中资源！!",Toast.LENGTH_SHORT).show();
                        return;
                    }else if (currentPath.equals(vVideo.trim())){
                        return;
                    } else{
                        // Loading indicator; onPrepared hides it again.
                        progressBar.setVisibility(View.VISIBLE);
                        currentPath = vVideo;
                    }
                    inntAudio(currentPath, picPath);//播放电影
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // In this branch picPath comes from the movie, so onPrepared loads a preview image
            // instead of starting, and playback waits for a tap. If movie is null, picPath keeps
            // its earlier value.
            if (Constant.MOVIE_FIRST.equals(action)){//新用户第一次进入且没有配置电影，默认播放个电影
                try {
                    if (player==null){
                        player=new MediaPlayer();
                    }
                    Movie movie =MyApplication.movie;
                    String vVideo="";
                    if (movie!=null){
                        String vExplain = movie.getvExplain();
                        MydiscoverActivity.this.vExplain.setText("".equals(vExplain.trim())?"该电影主人太懒，没写什么介绍！":vExplain);
                        vVideo = movie.getvVideo();
                        picPath=movie.getPicPath();
                    }
                    if ("".equals((vVideo==null?"":vVideo).trim())||vVideo==null) {
                        Toast.makeText(MydiscoverActivity.this,"找不到中资源！!",Toast.LENGTH_SHORT).show();
                        return;
                    }else if (currentPath.equals(vVideo.trim())){
                        return;
                    }
                    else{
                        currentPath = vVideo;
                    }
                    //播放电影
                    inntAudio(currentPath, picPath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void  getWindowWH(){
        Point point = new Point();
        // getRealSize gives the full display including the system bar areas, which matches the
        // full-screen layout flags.
        getWindowManager().getDefaultDisplay().getRealSize(point);
        windowwidth = point.x;
        windowheight = point.y;
    }

    private void setView() {
        fragments=new ArrayList<>();
        views=new ArrayList<>();
        viewPager= (ViewPager) findViewById(R.id.viewpager);
        pause = (ImageButton)findViewById(R.id.pause);//暂停
        play = (ImageButton)findViewById(R.id.play);//开始
        surfaceView= (SurfaceView) findViewById(R.id.surfaceView);//用于播放视频
        progressBar= (GifImageView) findViewById(R.id.progressBar);//加载进度
        zoom= (ImageView) findViewById(R.id.zoom);//控制图片的放大缩小
        rl_surfaceView= (RelativeLayout) findViewById(R.id.rl_surfaceView);//surfaceView的父布局容器
        iv_issue_movie= (GifImageView) findViewById(R.id.iv_issue_movie);//发布自己的电影
        imageView= (ImageView) findViewById(R.id.video_pic);//surfaceView背景图片
        seekBar= (SeekBar) findViewById(R.id.seekbar);//播放时间轴
        vExplain= (TextView) findViewById(R.id.iv_explain);//电影说明
        movie_back= (ImageView) findViewById(R.id.movie_back);//电影返回
        framelayout_ss= (FrameLayout) findViewById(R.id.framelayout_ss);//放置Fragment
        ll_bottom= (LinearLayout) findViewById(R.id.ll_bottom);
        rl_tag_title=(RelativeLayout)findViewById(R.id.rl_tag_title);
        ll_top= (LinearLayout) findViewById(R.id.ll_top);
        views.add(seekBar);//放入集合中的组件
        views.add(zoom);
        views.add(play);
        views.add(pause);
        // Only created here; setListener registers it with the telephony service.
        myPhonelistener = new MyPhoneListener();//电话监听
    }
    //设置监听
    private void setListener() {
        zoom.setOnClickListener(this);
        play.setOnClickListener(this);
        pause.setOnClickListener(this);
        surfaceView.setOnClickListener(this);
        iv_issue_movie.setOnClickListener(this);
        imageView.setOnClickListener(this);
        movie_back.setOnClickListener(this);
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // Call-state changes reach MyPhoneListener, which posts message 7000 when the phone rings.
        telephonyManager.listen(myPhonelistener, PhoneStateListener.LISTEN_CALL_STATE);

        //播放完成
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Restarts from the beginning, so the video loops.
                mp.start();//自动重播
            }
        });

        //拖动改变播放位置
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek; the setProgress calls from the handler are skipped
                // here.
                if (fromUser) {//根据拖动改变
                    try {
                        if (player.isPlaying()) {
                            player.seekTo(progress);
                        } else {//暂停
                            // The pause button resumes playback, but only once isloaded is true,
                            // so a paused video starts again and is then moved to the dragged
                            // position in milliseconds.
                            pause.callOnClick();
                            player.seekTo(progress);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * List order is the page index: 0 is MyMovieFragment and 1 is CommentFragment, and onKeyDown
     * relies on index 1.
     */
    private void addFragment(){
        fragments.add(new MyMovieFragment());
        fragments.add(new CommentFragment());
    }
    private void setAdapter(){
        // Returns the instances already held in fragments instead of creating new ones per
        // position.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
            @Override
            public int getCount() {
                return fragments.size();
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.movie_back:
                finish();
                break;
            // Tapping the background image brings back the hidden overlay and starts a new hide
            // timer.
            case R.id.video_pic:
                if (!childViewisShowing){
                try {
                    childViewisShowing=true;
                    setViewsState();
                } catch (Exception e) {
                    e.printStackTrace();
                }}
                break;
            // Despite its id, this button resumes playback, clears the preview image, keeps the
            // screen on, swaps the fragment area for the description, and hides the overlay.
            case R.id.pause://暂停按钮
                try {
                    if (isloaded){
                        player.start();//恢复播放
                        imageView.setImageBitmap(null);//移除背景图
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        framelayout_ss.setVisibility(View.INVISIBLE);
                        vExplain.setVisibility(View.VISIBLE);
                        setchildViewHide();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Despite its id, this button pauses playback, lets the screen turn off, and shows the
            // fragment area again instead of the description.
            case R.id.play://播放按钮
                try {
                    if (isloaded){
                        player.pause();//暂停播放
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        framelayout_ss.setVisibility(View.VISIBLE);
                        vExplain.setVisibility(View.INVISIBLE);
                        setchildViewHide();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.zoom:
                bigplayorsmoll();
                break;
            case R.id.iv_issue_movie:
                startActivity(new Intent(SaveContacts.app,IssueMovieActivity.class));
                break;
        }
    }

    //点击放大缩小视频
    private void bigplayorsmoll() {
        try {
            if (isBigPlay){//还原放大
                ViewGroup.LayoutParams rl = rl_surfaceView.getLayoutParams();
                rl.height = rlHeight;
                rl.width = rlWidth;
                float wRatio = (float) vWidth / rlWidth;
                float hRatio = (float) vHeight / rlHeight;
                float ratio = Math.max(wRatio, hRatio);
                int Width = (int) Math.ceil((float) vWidth / ratio);
                int Height = (int) Math.ceil((float) vHeight / ratio);
                //设置video的大小
                ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
                lp.width = Width;
                lp.height = Height;
                surfaceView.setLayoutParams(lp);
                isBigPlay = false;
                rl_tag_title.setVisibility(View.VISIBLE);
                ll_top.setVisibility(View.VISIBLE);
                ll_bottom.setVisibility(View.GONE);
            } else {//放大
                // Read before the layout params change, because getWidth and getHeight report the
                // current layout.
                rlWidth = rl_surfaceView.getWidth();
                rlHeight =rl_surfaceView.getHeight();
                ViewGroup.LayoutParams rl = rl_surfaceView.getLayoutParams();
                rl.height = ViewGroup.LayoutParams.MATCH_PARENT;
                rl.width = ViewGroup.LayoutParams.MATCH_PARENT;
                float wRatio = (float) vWidth / windowwidth;
                float hRatio = (float) vHeight / windowheight;
                float ratio = Math.max(wRatio, hRatio);
                int Width = (int) Math.ceil((float) vWidth / ratio);
                int Height = (int) Math.ceil((float) vHeight / ratio);
                //设置video的大小
                ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
                lp.width = Width;
                lp.height = Height;
                surfaceView.setLayoutParams(lp);
                isBigPlay = true;
                // Full-window mode hides the title and top bar and shows the bottom bar; the
                // restore branch reverses this.
                rl_tag_title.setVisibility(View.GONE);
                ll_top.setVisibility(View.GONE);
                ll_bottom.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //初始化调用
    private void inntAudio(String path, String picPath) {
        try {
            isloaded=false;
            player.reset();
            player.setDataSource(path);
            player.prepareAsync();

            //视频播放失败监听
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.i("what",what+"");
                    // Returning true keeps MediaPlayer from going on to the completion listener,
                    // whose restart would throw on a player in the error state.
                    return true;
                }
            });

            //视频准备监听
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    vWidth = player.getVideoWidth();
                    vHeight = player.getVideoHeight();
                    // These locals shadow the fields, so a video prepared while enlarged keeps
                    // the small container size that the restore branch puts back.
                    int rlWidth = rl_surfaceView.getMeasuredWidth();
                    int rlHeight = rl_surfaceView.getMeasuredHeight();
                    // Fits the video inside the measured container. Example: 1920x1080 video in a
                    // 1080x600 container gives ratios 1.778 and 1.8, ratio 1.8, surface 1067x600.
                    float wRatio = (float) vWidth / rlWidth;
                    float hRatio = (float) vHeight / rlHeight;
                    float ratio = Math.max(wRatio, hRatio);
                    vWidth = (int) Math.ceil((float) vWidth / ratio);
                    vHeight = (int) Math.ceil((float) vHeight / ratio);
                    //设置video的大小
                    ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
                    lp.width = vWidth;
                    lp.height = vHeight;
                    totalTime = player.getDuration();//获取总时间
                    progressBar.setVisibility(View.INVISIBLE);//取消正在加载
                    // Set before the click below, because the pause button ignores clicks until
                    // the video is loaded.
                    isloaded=true;
                    surfaceView.setLayoutParams(lp);
                    // The resume marker only restores the saved position; playback then waits for
                    // a tap.
                    if ("重新显示界面".equals(picPath)) {
                        player.seekTo(currentPosition);//恢复播放位置
                    } else if ("点击播放".equals(picPath)) {//点击的话直接播放电影
                        pause.callOnClick();
                    } else if (picPath != null && picPath.length() > 6) {
                        ImageLoader.getInstance().loadImage(-1, R.drawable.touxiang, picPath, imageView, true);//下载的截图
                    }
                }
            });
        } catch (Exception e1) {
            e1.printStackTrace();
            // Clearing the path lets the same video be tried again by the next broadcast.
            currentPath = "";
        }
    }
    @Override
    protected void onResume() {
        //从其它页面返回时恢复播放
        handler.postDelayed(new Runnable() {
            public void run() {
                if (currentPosition>0&&!"".equals(currentPath)){
                try{
                    progressBar.setVisibility(View.VISIBLE);
                    inntAudio(currentPath, "重新显示界面");
                }catch(Exception e){
                    e.printStackTrace();
                }}
            }
        }, 50l);
        super.onResume();
    }
    /**
     * Releases the player, then nulls the handler and clears isLoop so the ticker and phone
     * listener stop posting. Setting views to null makes any late hide or show call return early.
     */
    @Override
    public void onDestroy() {
        try{
            if (player!=null){
                if (player.isPlaying()){
                    player.stop();
                }
            player.release();
                player=null;
        }
            if (receiver!=null) {
                unregisterReceiver(receiver);
                receiver = null;
            }
            handler=null;
            isLoop=false;
            telephonyManager.listen(myPhonelistener, PhoneStateListener.LISTEN_NONE);
            myPhonelistener=null;
            views.clear();
            views=null;
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Reads only static fields, so it keeps no reference to the activity. Every two seconds it
     * posts 6000 to refresh the seek bar.
     */
    static class myThread extends Thread{
        public void run() {
            while(isLoop){
                try{
                    Thread.sleep(2000);
                    Log.i("tag","myThread：睡醒了");
                    if (count==1 && handler !=null){
                        handler.sendEmptyMessage(4000);
                    }
                    count++;
                    if (handler !=null){
                        handler.sendEmptyMessage(6000);//发送设置进度条进度的消息
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Created on the main thread in onCreate, so its view updates run on the UI thread.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 4000:
                    setchildViewHide();
                    break;
                case 6000:
                    if (player != null && player.isPlaying()) {
                        currentPosition = player.getCurrentPosition();
                        totalTime = player.getDuration();
                        // Max and progress are both in milliseconds, the same unit seekTo takes in
                        // the seek bar listener.
                        seekBar.setMax(totalTime);
                        seekBar.setProgress(currentPosition);//进度
                    }
                    break;
            // Sent when the phone rings: saves the position and pauses through the play button.
            case 7000:
                try {
                    if (player != null && player.isPlaying()) {
                        currentPosition = player.getCurrentPosition();
                        play.callOnClick();//打电话时停止播放
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            }
        }
    }


    @Override
    protected void onPause() {
        // Stops rather than pauses, after saving the position, so onResume prepares the video
        // again and seeks back.
        if (player.isPlaying()){
            currentPosition = player.getCurrentPosition();
            player.stop();
        }
            super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first shrinks an enlarged video, then returns from the comment page to page 0, and
        // only then lets the activity handle it; returning true consumes the key.
        if (keyCode==KeyEvent.KEYCODE_BACK){
            if (isBigPlay){
                zoom.callOnClick();
            }else {
                int index = viewPager.getCurrentItem();
                if (index==1){
                viewPager.setCurrentItem(0);
                }else return super.onKeyDown(keyCode, event);
            }
        }else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    //手机电话监听
    private static class MyPhoneListener extends PhoneStateListener{
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE://无任何状态时
                    break;

                case TelephonyManager.CALL_STATE_RINGING://来电话时
                    Log.i("tag", "电话来了");
                    if(handler!=null){
                        handler.sendEmptyMessage(7000);
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK://通话时
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Cancels the previous hide task so the five-second countdown starts over. While playing it
     * shows the button that pauses, otherwise the button that resumes, and fades in the other
     * controls.
     */
    private void setViewsState(){
        if (views_task!=null){
            views_task.cancel(true);//取消之前的线程
        }
        if (views==null||player==null||pause==null||play==null){
            return;
        }
        for (int i=0;i<views.size();i++){
            View view = views.get(i);
            int id = view.getId();
            if(id==R.id.play||id==R.id.pause){
                if (player.isPlaying()){
                    play.setVisibility(View.VISIBLE);
                    setAnimation(play);
                }else{
                    pause.setVisibility(View.VISIBLE);
                    setAnimation(pause);
                }
                continue;
            }
            view.setVisibility(View.VISIBLE);//显示组件
            setAnimation(view);
        }
        views_task=new views_AsyncTask();
        views_task.execute();
    }

    //淡入淡出
    private void setAnimation(View view){
        // Fades alpha from 0 to 1 over 500 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1.0f);
        animator.setDuration(500);
        animator.start();
    }


    //等待隐藏组件
    private class views_AsyncTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strs) {
            try{
            SystemClock.sleep(5000);
            }catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }
        protected void onPostExecute(String s) {
            if (!isCancelled()){
                setchildViewHide();
            }else {
                Log.i("task","isCancelled()-----------");
            }
            super.onPostExecute(s);
        }
    }

    //隐藏子控件
    private synchronized void setchildViewHide() {
        if (views!=null){
        for (int i=0;i<views.size();i++){
            views.get(i).setVisibility(View.INVISIBLE);//隐藏组件
        }
        childViewisShowing=false;
        }
    }

    //SurfaceHolder回调，创建后绑定播放器显示
    static class MyHolderCallBack implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.i("tag","surfaceCreated-----------");
            player.setDisplay(holder);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }
    }
}
