/*
 * Plays one online video clip in a SurfaceView above a two-page ViewPager: page 0 is a movie
 * fragment and page 1 a comment fragment. Playback is driven by broadcasts that read the current
 * movie from MyApplication.movie and call inntAudio, which resets the MediaPlayer, prepares it
 * asynchronously and, once prepared, sizes the surface to fit and then starts, seeks or shows a
 * cover image. A background thread ticks every two seconds and posts numeric codes to a static
 * Handler on the main thread, which updates the seek bar, auto-hides the overlay controls and
 * fades the comment hint; a phone listener posts a code that pauses playback on an incoming call.
 * Two popup windows choose a class id and a sort number, which are broadcast back to the
 * fragments. The static fields player, handler, count and isLoop are shared with the static nested
 * classes, so onCreate resets them and onDestroy releases the player, clears the handler and stops
 * the loop.
 */
package com.example.nb.myapplication.Activity;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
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
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.nb.myapplication.Adapter.MovieClassListAdapter;
import com.example.nb.myapplication.Constant.Constant;
import com.example.nb.myapplication.Entity.Movie;
import com.example.nb.myapplication.Entity.MovieClass;
import com.example.nb.myapplication.Fragments.CommentFragment;
import com.example.nb.myapplication.Fragments.MovieFragment;
import com.example.nb.myapplication.MyApplication;
import com.example.nb.myapplication.R;
import com.example.nb.myapplication.UserDefinedView.CircleImageView;
import com.example.nb.myapplication.Util.JsonUtil;
import com.example.nb.myapplication.model.DiscoverModel;
import com.hyphenate.easeui.ImageLoaderUtil.ImageLoader;
import com.hyphenate.easeui.SaveContacts;
import com.hyphenate.easeui.easeuiCallback.ObjectCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import pl.droidsonroids.gif.GifImageView;

/**
 * Every clickable control is registered with this activity in setListener, and the single onClick
 * below dispatches on the view id.
 */
public class MovieActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager viewPager;
    private List<Fragment> fragments;
    /**
     * Overlay controls that are hidden and shown as a group by setchildViewHide and setViewsState;
     * filled in setView.
     */
    private List<View> views;
    private ImageView movie_back;
    private ImageView hint_comment;
    private TextView vExplain;
    /**
     * vWidth and vHeight first hold the clip's own pixel size in onPrepared, then are overwritten
     * with the size fitted to the container; the zoom branch scales from these fitted values.
     */
    private int vWidth;
    private int vHeight;
    private GifImageView progressBar;

    // 定义手机状态监听
    private MyPhoneListener myPhonelistener;
    /**
     * Static tick counter advanced by myThread up to 30 and reset to 0 in onCreate, because a
     * static value survives from an earlier instance of this activity.
     */
    private static int count = 0;

    private ImageButton play;
    private ImageButton pause;

    private SurfaceView surfaceView;
    /**
     * Static so the static MyHolderCallBack can attach the surface to it; released and set to null
     * in onDestroy.
     */
    private static MediaPlayer player;
    private SurfaceHolder holder;
    private ImageView zoom;

    private PopupWindow popuWindow;
    private PopupWindow popuWindow2;
    private ImageView iv_pull_down_list;

    private TextView tv_SurfaceView_top;
    private RelativeLayout rl_surfaceView;
    private RelativeLayout rl_tag_title;
    private ImageView iv_pull_down;
    private TextView number_of_time;
    private TextView number_of_focus;

    private SeekBar seekBar;
    private Thread seekBarThead;

    /**
     * Clip duration in milliseconds, taken from the player after prepare and on each seek-bar
     * tick.
     */
    private int totalTime;
    private ArrayList<MovieClass> classList;
    /**
     * Loop flag for myThread; onDestroy sets it false, so the thread exits after its current
     * two-second sleep.
     */
    private static Boolean isLoop = true;
    /**
     * isShowing tracks popuWindow and isShowing2 tracks popuWindow2; every dismiss path in this
     * class resets the matching flag so the toggle buttons stay in step.
     */
    private Boolean isShowing = false;
    private Boolean isShowing2 = false;

    /**
     * Selected class id, handed to the class list adapter to mark the current row, replaced by the
     * MOVIE_CLASS broadcast and sent out by refreshFragment.
     */
    private String vcId = "0";
    /**
     * Sort choice "1" to "4" from the second popup; it decides which of the four buttons gets the
     * highlighted background.
     */
    private String num = "1";

    /**
     * Path of the clip last handed to inntAudio; both play broadcasts skip a path equal to it, and
     * a failed load clears it so the same path can be tried again.
     */
    private String currentPath = "";
    /**
     * False from player.reset() until onPrepared, so play and pause taps are ignored while a clip
     * is still loading.
     */
    private Boolean isloaded = false;
    private TelephonyManager telephonyManager;
    /**
     * Saved on pause, on a ringing call and in onPause; onResume reloads the clip and onPrepared
     * seeks back to it when it is above 0.
     */
    private int currentPosition;
    private VideoReceiver receiver;
    private MyHolderCallBack myHoldercallback;
    private ImageView movie_pic;
    private CircleImageView comment_touxiang;
    private int windowwidth;
    private int windowheight;
    private FrameLayout framelayout_ss;
    private ImageView myfans;
    private ImageView myfocus;
    private FrameLayout frameLayout_focus;
    private GifImageView attention_unfocus;
    private ImageView attention_focus;
    private Boolean isFocused = false;
    private LinearLayout ll_bottom;
    private LinearLayout ll_top;
    /**
     * Cover image source or marker string forwarded to inntAudio, which picks the post-prepare
     * behaviour from it.
     */
    private String picPath = "";
    /**
     * Static so MyPhoneListener and myThread, which hold no activity reference, can reach the UI;
     * it is set to null in onDestroy and both check for null before sending.
     */
    private static Handler handler;
    /**
     * True while the overlay controls are visible; a tap on movie_pic only reveals them when this
     * is false.
     */
    private Boolean childViewisShowing = true;
    private boolean isBigPlay;
    /**
     * Embedded container size saved when entering full screen and restored when leaving it.
     */
    private int rlHeight;
    private int rlWidth;
    /**
     * Pending auto-hide task; setViewsState cancels it and starts a fresh one each time the
     * controls are revealed.
     */
    views_AsyncTask views_task;

    /**
     * Waits five seconds off the main thread, then hides the overlay controls on the main thread
     * unless the task was cancelled.
     */
    private class views_AsyncTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                // SystemClock.sleep does not throw on interrupt, so cancel(true) does not cut the
                // five-second wait short; the wait still runs to its end in the background.
                SystemClock.sleep(5000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            if (!this.isCancelled()) {
                setchildViewHide();
            } else {
                Log.i("task", "isCancelled()-----------");
            }
            super.onPostExecute(s);
        }
    }

    /**
     * getRealSize reports the full display including the status and navigation bar areas, which
     * matches the full-screen layout requested in onWindowFocusChanged.
     */
    private void getWindowWH() {
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(point);
        windowwidth = point.x;
        windowheight = point.y;

    }

    /**
     * On API 21 and above, each time the window gains focus the content is laid out under
     * transparent status and navigation bars.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && Build.VERSION.SDK_INT >= 21) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        // The window size fields start at 0 and are only filled here; the zoom branch divides by
        // them, so they must be set before full screen is entered.
        if (windowwidth == 0 || windowheight == 0) {
            getWindowWH();
        }
    }

    /**
     * Any exception during setup finishes the activity. The order matters: setView must find the
     * SurfaceView before its holder is taken, the player must exist before setListener attaches
     * its error and completion listeners, and the handler must exist before the ticking thread
     * starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_movie);
        setView();
            count = 0;
            isLoop = true;
            handler = new MyHandler();
            // Created before the surface callback is added, because surfaceCreated calls
            // player.setDisplay.
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            holder = surfaceView.getHolder();
            myHoldercallback = new MyHolderCallBack();
            holder.addCallback(myHoldercallback);
            registerreceiver();
            addFragment();
        setAdapter();
        setListener();
        getClassInfo();
            // Started last, once the handler it posts to is in place.
            seekBarThead = new myThread();
            seekBarThead.start();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }

    }

    /**
     * One receiver handles all four actions; it is unregistered in onDestroy.
     */
    private void registerreceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.PLAY_VIDEO);
        filter.addAction(Constant.MOVIE_CLASS_DISMISS);
        filter.addAction(Constant.MY_MOVIE_FIRST);
        filter.addAction(Constant.MOVIE_CLASS);
        receiver = new VideoReceiver();
        registerReceiver(receiver, filter);
    }


    /**
     * Reports one play of MyApplication.movie by its vid; both callbacks are empty, so the result
     * has no effect on this screen.
     */
    private void addPlaycount() {
        if (MyApplication.movie != null) {
            String vid = MyApplication.movie.getVid();
            DiscoverModel.getInstance().addPlayCount(vid, new ObjectCallBack() {
                @Override
                public void onLoginSucceed(Object obj) {

                }

                @Override
                public void onLoginFailed(Object obj) {
                }

            });
        }
    }

    /**
     * Asks the model whether the current movie is followed; a result of 0 shows the followed icon
     * and sets isFocused true, and any other value shows the not-followed icon and sets it false.
     */
    private void isfocused() {
        if (MyApplication.movie != null) {
            String id = MyApplication.movie.getId();
            DiscoverModel.getInstance().isFocused(id, new ObjectCallBack() {
                @Override
                public void onLoginSucceed(Object data) {
                    int state = (int) data;

                    if (state == 0) {
                        attention_unfocus.setVisibility(View.INVISIBLE);
                        attention_focus.setVisibility(View.VISIBLE);
                        isFocused = true;
                    } else {
                        attention_unfocus.setVisibility(View.VISIBLE);
                        attention_focus.setVisibility(View.INVISIBLE);
                        isFocused = false;
                    }
                }

                @Override
                public void onLoginFailed(Object data) {
                    Log.i("查询关注失败：", data.toString());
                }

            });
        }
    }

    /**
     * Binds all views, wires the page listener, builds the auto-hide list, creates the phone
     * listener (registered later in setListener) and fades the comment hint to partial opacity.
     */
    private void setView() {
        fragments = new ArrayList<>();
        views = new ArrayList<>();
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pause = (ImageButton) findViewById(R.id.pause);
        play = (ImageButton) findViewById(R.id.play);
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        progressBar = (GifImageView) findViewById(R.id.progressBar);
        zoom = (ImageView) findViewById(R.id.zoom);
        rl_surfaceView = (RelativeLayout) findViewById(R.id.rl_surfaceView);
        movie_pic = (ImageView) findViewById(R.id.movie_pic);
        iv_pull_down = (ImageView) findViewById(R.id.iv_pull_down);
        rl_tag_title = (RelativeLayout) findViewById(R.id.rl_tag_title);
        iv_pull_down_list = (ImageView) findViewById(R.id.iv_pull_down_list);
        number_of_time = (TextView) findViewById(R.id.number_of_time);
        number_of_focus = (TextView) findViewById(R.id.number_of_focus);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        movie_back = (ImageView) findViewById(R.id.movie_back);
        vExplain = (TextView) findViewById(R.id.vExplain);
        comment_touxiang = (CircleImageView) findViewById(R.id.comment_touxiang);
        framelayout_ss = (FrameLayout) findViewById(R.id.framelayout_ss);
        hint_comment = (ImageView) findViewById(R.id.hint_comment);
        myfans = (ImageView) findViewById(R.id.myfans);
        myfocus = (ImageView) findViewById(R.id.myfocus);
        frameLayout_focus = (FrameLayout) findViewById(R.id.framelayout_focus);
        attention_unfocus = (GifImageView) findViewById(R.id.attention_unfocus);
        attention_focus = (ImageView) findViewById(R.id.attention_focus);
        ll_top = (LinearLayout) findViewById(R.id.ll_top);
        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        tv_SurfaceView_top = (TextView) findViewById(R.id.tv_SurfaceView_top);

        // Any page scroll closes whichever popup is open; page 0 shows both dropdown triggers, and
        // page 1 hides them together with the comment hint.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (isShowing) {
                    popuWindow.dismiss();
                    isShowing = false;
                }
                if (isShowing2) {
                    popuWindow2.dismiss();
                    isShowing2 = false;
                }

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        iv_pull_down.setVisibility(View.VISIBLE);
                        iv_pull_down_list.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        iv_pull_down.setVisibility(View.GONE);
                        hint_comment.setVisibility(View.INVISIBLE);
                        iv_pull_down_list.setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Ten controls share the auto-hide behaviour; play and pause are both listed, but
        // setViewsState shows only one of them at a time.
        views.add(seekBar);
        views.add(zoom);
        views.add(frameLayout_focus);
        views.add(comment_touxiang);
        views.add(number_of_time);
        views.add(number_of_focus);
        views.add(myfans);
        views.add(myfocus);
        views.add(play);
        views.add(pause);
        myPhonelistener = new MyPhoneListener();
        setAnimationLucency(hint_comment);
    }

    /**
     * A static class keeps the telephony service from holding the activity; it reaches the
     * activity only through the static handler, posting code 7000 when the phone starts ringing.
     */
    private static class MyPhoneListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    Log.i("pause", "电话来了");
                    if (handler != null) {
                        handler.sendEmptyMessage(7000);
                    }
                    break;
            }
        }
    }

    /**
     * Ticks every two seconds while isLoop is true. Trace from count 0: the first tick raises it
     * to 1, the second to 2, the third sees 2 and sends 4000 (controls hide after about six
     * seconds); the thirtieth tick sees 29 and sends 5000 (hint hidden after about a minute);
     * after that count stays at 30.
     */
    static class myThread extends Thread {

        @Override
        public void run() {
            while (isLoop) {
                try {
                    Thread.sleep(2000);
                    if (count == 2) {
                        if (handler != null) {
                            handler.sendEmptyMessage(4000);
                        }
                    }
                    if (count < 30) {
                        if (count == 29) {
                            if (handler != null) {
                                handler.sendEmptyMessage(5000);
                            }
                        }
                        count++;
                    }
                    // Sent on every tick, including after count stops at 30, to keep the seek bar
                    // moving.
                    if (handler != null) {
                        handler.sendEmptyMessage(6000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Created in onCreate on the main thread, so every code posted from the background thread or
     * the phone listener is handled on the UI thread where views may be touched.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 5000:
                    hint_comment.setVisibility(View.INVISIBLE);
                    break;
                // First auto-hide of the controls shortly after the screen opens.
                case 4000:
                    setchildViewHide();
                    break;

                // Duration is reread on each tick and the max is set before the progress, so
                // progress is never clamped against an older max.
                case 6000:
                    if (player != null && player.isPlaying()) {
                        currentPosition = player.getCurrentPosition();
                        totalTime = player.getDuration();
                        seekBar.setMax(totalTime);
                        seekBar.setProgress(currentPosition);
                    }
                    break;
                // Saves the position, then clicks the play button, which in onClick pauses
                // playback.
                case 7000:
                    try {
                        if (player != null && player.isPlaying()) {
                            currentPosition = player.getCurrentPosition();
                            play.callOnClick();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Attaches the player to the surface once it exists; the player cannot render before
     * surfaceCreated, which is why the callback is added right after the player is built.
     */
    private static class MyHolderCallBack implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.i("tag", "surfaceCreated-----------");
            player.setDisplay(holder);//关联显示
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.i("tag", "surfaceChanged-----------");
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.i("tag", "surfaceDestroyed-----------");
        }
    }


    private void setListener() {
        zoom.setOnClickListener(this);
        play.setOnClickListener(this);
        pause.setOnClickListener(this);
        surfaceView.setOnClickListener(this);
        iv_pull_down.setOnClickListener(this);
        frameLayout_focus.setOnClickListener(this);
        iv_pull_down_list.setOnClickListener(this);
        movie_back.setOnClickListener(this);
        movie_pic.setOnClickListener(this);
        comment_touxiang.setOnClickListener(this);
        myfocus.setOnClickListener(this);
        myfans.setOnClickListener(this);
        // Call-state listening is switched off again in onDestroy with LISTEN_NONE.
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(myPhonelistener, PhoneStateListener.LISTEN_CALL_STATE);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; the programmatic setProgress from the 6000 tick also fires
                // this callback and would otherwise seek on every tick.
                if (fromUser) {
                    try {
                    if (player.isPlaying()) {
                            player.seekTo(progress);
                    } else {
                        // When paused, clicking pause starts playback (see onClick), so dragging
                        // the bar also resumes the clip; if nothing is loaded the click is ignored
                        // and a failing seek is caught below.
                        pause.callOnClick();
                        player.seekTo(progress);
                    }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // An error is handled here, so MediaPlayer does not go on to the completion listener,
        // whose restart would throw on a player in the error state.
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return true;
            }
        });
        // Calling start() on a completed player restarts it from the beginning, so clips loop.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.start();
            }
        });
    }

    /**
     * Index 0 is the movie page and index 1 the comment page; onPageSelected and onKeyDown rely on
     * this order.
     */
    private void addFragment() {
        fragments.add(new MovieFragment());
        fragments.add(new CommentFragment());
    }

    private void setAdapter() {
        MyFragmentPagerAdapter fragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(fragmentPagerAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.movie_back:
                finish();
                // For this and the other cases the id decides the action; ids not listed fall
                // through and do nothing.
                break;
            // The pause button starts playback: it clears the cover image, keeps the screen on,
            // hides framelayout_ss, shows the description and hides the overlay controls.
            case R.id.pause:
                try {
                    if (isloaded) {
                        player.start();
                        movie_pic.setImageBitmap(null);
                        totalTime = player.getDuration();
                        currentPosition = player.getCurrentPosition();
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        framelayout_ss.setVisibility(View.INVISIBLE);
                        vExplain.setVisibility(View.VISIBLE);
                        setchildViewHide();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // The play button pauses playback and lets the screen turn off again; framelayout_ss
            // is shown and the description hidden.
            case R.id.play:
                try {
                    if (isloaded) {
                        player.pause();
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        framelayout_ss.setVisibility(View.VISIBLE);
                        vExplain.setVisibility(View.INVISIBLE);
                        setchildViewHide();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Toggles the sort popup and closes the class popup, so at most one of the two is open
            // at a time.
            case R.id.iv_pull_down_list:

                if (isShowing2) {
                    popuWindow2.dismiss();
                    isShowing2 = false;
                } else {
                    showPopuWindow2();
                }

                if (isShowing) {
                    popuWindow.dismiss();
                    isShowing = false;
                }

                break;
            // Mirror of the case above: toggles the class popup and closes the sort popup.
            case R.id.iv_pull_down:

                if (isShowing) {
                    popuWindow.dismiss();
                    isShowing = false;
                } else {
                    showPopuWindow();
                }
                if (isShowing2) {
                    popuWindow2.dismiss();
                    isShowing2 = false;
                }
                break;
            // A tap on the picture area reveals the controls only when they are hidden; a tap
            // while they show does nothing.
            case R.id.movie_pic:

                if (!childViewisShowing) {
                    try {
                        childViewisShowing = true;
                        setViewsState();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.myfans:
                startActivity(new Intent(SaveContacts.app, MyFansActivity.class));
                break;
            case R.id.myfocus:
                startActivity(new Intent(SaveContacts.app, MyFocusActivity.class));
                break;

            // An empty id does nothing; isFocused chooses between cancelling and following, and
            // the icons and flag change only in the success callbacks, so a failed request leaves
            // the display as it was.
            case R.id.framelayout_focus:
                try {
                    String focusId = MyApplication.movie.getId();
                    if (!"".equals(focusId)) {
                        if (isFocused) {

                            DiscoverModel.getInstance().cancelFocus(focusId, new ObjectCallBack() {
                                @Override
                                public void onLoginSucceed(Object data) {

                                    Toast.makeText(MovieActivity.this, "已取消关注", Toast.LENGTH_SHORT).show();
                                    attention_unfocus.setVisibility(View.VISIBLE);
                                    attention_focus.setVisibility(View.INVISIBLE);
                                    isFocused = false;
                                }

                                @Override
                                public void onLoginFailed(Object data) {
                                    Toast.makeText(MovieActivity.this, "取消失败", Toast.LENGTH_SHORT).show();

                                }

                            });
                        } else {
                            DiscoverModel.getInstance().attentionVideo(focusId, new ObjectCallBack() {
                                @Override
                                public void onLoginSucceed(Object data) {
                                    isFocused = true;
                                    attention_unfocus.setVisibility(View.INVISIBLE);
                                    attention_focus.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onLoginFailed(Object data) {

                                    Toast.makeText(MovieActivity.this, data.toString(), Toast.LENGTH_SHORT).show();
                                }

                            });
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            // Opens the uploader's profile, passing the movie's username under the "findId" extra.
            case R.id.comment_touxiang:
                String friendId = MyApplication.movie.getUsername();
                Intent dataIntent = new Intent(SaveContacts.app, FriendInfoActivity.class);
                dataIntent.putExtra("findId", friendId);
                startActivity(dataIntent);
                break;
            // Toggles between the embedded player and full screen, keeping the clip's aspect ratio
            // by fitting vWidth x vHeight into the target box with the larger of the two ratios.
            case R.id.zoom:
                try {
                    if (isBigPlay) {
                        ViewGroup.LayoutParams rl = rl_surfaceView.getLayoutParams();
                        rl.height = rlHeight;
                        rl.width = rlWidth;
                        // Example: fitted 720x405 back into a saved 720x480 container gives wRatio
                        // 1.0 and hRatio about 0.84, so Ratio 1.0 and the surface returns to
                        // 720x405.
                        float wRatio = (float) vWidth / rlWidth;
                        float hRatio = (float) vHeight / rlHeight;
                        float Ratio = Math.max(wRatio, hRatio);
                        int Width = (int) Math.ceil((float) vWidth / Ratio);
                        int Height = (int) Math.ceil((float) vHeight / Ratio);
                        ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
                        lp.width = Width;//这步很关键！没有这步，就不会有正确的尺寸比例
                        lp.height = Height;
                        surfaceView.setLayoutParams(lp);
                        isBigPlay = false;
                        rl_tag_title.setVisibility(View.VISIBLE);
                        ll_top.setVisibility(View.VISIBLE);
                        ll_bottom.setVisibility(View.GONE);
                        tv_SurfaceView_top.setVisibility(View.GONE);
                    } else {
                        // Saves the current container size so the exit branch can put it back.
                        rlWidth = rl_surfaceView.getWidth();
                        rlHeight = rl_surfaceView.getHeight();
                        ViewGroup.LayoutParams rl = rl_surfaceView.getLayoutParams();
                        rl.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        rl.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        // Example: 720x405 into a 1080x1920 window gives wRatio about 0.667 and
                        // hRatio about 0.211; the larger, 0.667, scales the surface to 1080x608,
                        // filling the width with bars above and below.
                        float wRatio = (float) vWidth / windowwidth;
                        float hRatio = (float) vHeight / windowheight;
                        float Ratio = Math.max(wRatio, hRatio);
                        int Width = (int) Math.ceil((float) vWidth / Ratio);
                        int Height = (int) Math.ceil((float) vHeight / Ratio);
                        ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
                        lp.width = Width;//这步很关键！没有这步，就不会有正确的尺寸比例
                        lp.height = Height;
                        surfaceView.setLayoutParams(lp);
                        isBigPlay = true;
                        rl_tag_title.setVisibility(View.GONE);
                        ll_top.setVisibility(View.GONE);
                        ll_bottom.setVisibility(View.VISIBLE);
                        tv_SurfaceView_top.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    // Errors here are shown in a long toast instead of closing the screen.
                    Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
                    Log.i("test", e.toString());
                }
                break;

        }

    }


    /**
     * Builds a new window on each open; classList may still be empty if getClassInfo has not
     * returned. The receiver's MOVIE_CLASS branch dismisses this window and stores the chosen
     * vcId.
     */
    private void showPopuWindow() {
        isShowing = true;
        View contentView = LayoutInflater.from(SaveContacts.app).inflate(R.layout.popupwindow_movie_class, null);
        popuWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        popuWindow.setContentView(contentView);

        ListView listView = (ListView) contentView.findViewById(R.id.movie_class_list);
        MovieClassListAdapter listAdapter = new MovieClassListAdapter(vcId, SaveContacts.app, classList);
        listView.setAdapter(listAdapter);
        popuWindow.showAsDropDown(iv_pull_down, 10, 0);

    }

    /**
     * Builds the four-button sort popup, marks the button for the current num and, on a tap,
     * stores the new num, broadcasts a refresh and closes the window.
     */
    private void showPopuWindow2() {

        isShowing2 = true;
        View contentView = LayoutInflater.from(SaveContacts.app).inflate(R.layout.popupwindow_movie_class_two, null);
        popuWindow2 = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView time = (TextView) contentView.findViewById(R.id.time);
        TextView nearby = (TextView) contentView.findViewById(R.id.nearby);
        TextView hot = (TextView) contentView.findViewById(R.id.hot);
        TextView attention = (TextView) contentView.findViewById(R.id.attention);


        // num is only ever set to "1" through "4" in this class, so exactly one button gets the
        // highlighted background and the other three the plain one.
        if (num.equals("1")) {
            time.setBackgroundResource(R.drawable.btn_backgroup_pink_roundness_one);
            nearby.setBackgroundResource(R.drawable.btn_backgroup_pink_roundness_two);
            hot.setBackgroundResource(R.drawable.btn_backgroup_pink_roundness_two);
            attention.setBackgroundResource(R.drawable.btn_backgroup_pink_roundness_two);

        } else if (num.equals("2")) {
            nearby.setBackgroundResource(R.drawable.btn_backgroup_pink_roundness_one);
            time.setBackgroundResource(R.drawable.btn_backgroup_pink_roundness_two);
            hot.setBackgroundResource(R.drawable.btn_backgroup_pink_roundness_two);
            attention.setBackgroundResource(R.drawable.btn_backgroup_pink_roundness_two);
        } else if (num.equals("3")) {
            hot.setBackgroundResource(R.drawable.btn_backgroup_pink_roundness_one);
            nearby.setBackgroundResource(R.drawable.btn_backgroup_pink_roundness_two);
            time.setBackgroundResource(R.drawable.btn_backgroup_pink_roundness_two);
            attention.setBackgroundResource(R.drawable.btn_backgroup_pink_roundness_two);
        } else if (num.equals("4")) {

            attention.setBackgroundResource(R.drawable.btn_backgroup_pink_roundness_one);
            hot.setBackgroundResource(R.drawable.btn_backgroup_pink_roundness_two);
            nearby.setBackgroundResource(R.drawable.btn_backgroup_pink_roundness_two);
            time.setBackgroundResource(R.drawable.btn_backgroup_pink_roundness_two);
        }
        time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                num = "1";
                refreshFragment();
                popuWindow2.dismiss();
                isShowing2 = false;
            }
        });
        nearby.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                num = "2";
                refreshFragment();
                popuWindow2.dismiss();
                isShowing2 = false;
            }
        });
        hot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                num = "3";
                refreshFragment();
                popuWindow2.dismiss();
                isShowing2 = false;
            }
        });
        attention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                num = "4";
                refreshFragment();
                popuWindow2.dismiss();
                isShowing2 = false;
            }
        });
        popuWindow2.setContentView(contentView);
        popuWindow2.showAsDropDown(iv_pull_down_list, -15, 0);
    }

    /**
     * classList is replaced at once and filled when the request returns; unparsable data closes
     * the activity, while a failed request only shows a toast and leaves the list empty.
     */
    private void getClassInfo() {
        classList = new ArrayList<>();
        DiscoverModel.getInstance().getIssueMovieClass(new ObjectCallBack() {
            @Override
            public void onLoginSucceed(Object data) {
                List<MovieClass> list = null;
                try {
                    list = JsonUtil.getInstance().getMovieclass(data.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (list == null) {
                    Toast.makeText(MovieActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    classList.addAll(list);
                }
            }

            @Override
            public void onLoginFailed(Object data) {
                Toast.makeText(MovieActivity.this, data.toString(), Toast.LENGTH_SHORT).show();
            }
        });
    }


    class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }


    /**
     * Loads a clip: reset, set the source, then prepareAsync. This runs on the main thread, where
     * the player posts its events, so the prepared listener set right after prepareAsync is in
     * place before onPrepared is delivered. The picPath parameter shadows the field and chooses
     * what happens once the clip is ready.
     */
    private void inntAudio(String path, final String picPath) {
        try {
            // Cleared first so play and pause taps are ignored until onPrepared sets it again.
            isloaded = false;
            player.reset();
            player.setDataSource(path);
            player.prepareAsync();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                //当网络视频加载到可以播放的时候
                @Override
                public void onPrepared(MediaPlayer mp) {
                    Log.i("tag", "setOnPreparedListener-----------");
                    vWidth = player.getVideoWidth();
                    vHeight = player.getVideoHeight();

//适配
                    // These locals shadow the fields, so a clip prepared in full screen keeps the
                    // container size saved on entry for the exit branch.
                    int rlWidth = rl_surfaceView.getMeasuredWidth();
                    int rlHeight = rl_surfaceView.getMeasuredHeight();
                    // Fit example: a 1920x1080 clip in a 1080x600 container gives wRatio about
                    // 1.78 and hRatio 1.8; the larger, 1.8, scales it to 1067x600, so the whole
                    // frame fits.
                    float wRatio = (float) vWidth / rlWidth;
                    float hRatio = (float) vHeight / rlHeight;
                    float Ratio = Math.max(wRatio, hRatio);
                    vWidth = (int) Math.ceil((float) vWidth / Ratio);
                    vHeight = (int) Math.ceil((float) vHeight / Ratio);
                    ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
                    lp.width = vWidth;//这步很关键！没有这步，就不会有正确的尺寸比例
                    lp.height = vHeight;
                    // isloaded is set before the branch below, so the simulated pause click in the
                    // autoplay case is accepted.
                    totalTime = player.getDuration();
                    progressBar.setVisibility(View.INVISIBLE);
                    isloaded = true;
                    surfaceView.setLayoutParams(lp);
                    // The resume marker from onResume seeks back to the saved position without
                    // starting playback.
                    if ("重新显示界面".equals(picPath)) {
                        player.seekTo(currentPosition);
                    } else
                    if ("点击播放".equals(picPath)) {
                        pause.callOnClick();
                    } else  if (picPath != null && picPath.length() > 6) {
                        ImageLoader.getInstance().loadImage(-1, R.drawable.touxiang, picPath, movie_pic, true);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Clearing the path lets a later broadcast retry the same clip after a load failure.
            currentPath = "";
        }

    }

    /**
     * The four action checks are independent ifs, so each broadcast runs only the block for its
     * own action.
     */
    public class VideoReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Constant.MOVIE_CLASS_DISMISS.equals(action)) {
                if (isShowing) {
                    popuWindow.dismiss();
                    isShowing = false;
                }
                if (isShowing2) {
                    popuWindow2.dismiss();
                    isShowing2 = false;
                }
            }
            // Fills the counters and description, picks autoplay, skips blank or unchanged paths,
            // then loads the clip, reports a play, checks the follow state and loads the
            // uploader's avatar.
            if (Constant.PLAY_VIDEO.equals(action)) {
                try {
                    String path = "";
                    Movie movie = MyApplication.movie;
                    if (movie != null) {
                        number_of_time.setText(movie.getNumber() + "次/播放");
                        number_of_focus.setText(movie.getFocus() + "次/关注");
                        String explain = movie.getvExplain();
                        // A blank description is replaced by a fixed placeholder text.
                        vExplain.setText("".equals(explain.trim()) ? "该电影主人太懒，没写什么介绍！" : explain);
                        path = movie.getvVideo();
                    }
                    // Set before the path checks, so the marker is stored even when the broadcast
                    // returns early.
                    picPath = "点击播放";
                    if (path == null) {
                        path = "";
                    }
                    if ("".equals(path.trim())) {
                        Toast.makeText(SaveContacts.app, "找不到中资源！!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (currentPath.equals(path.trim())) {
                        return;
                    }
                    progressBar.setVisibility(View.VISIBLE);
                    currentPath = path;
                    inntAudio(currentPath, picPath);
                    addPlaycount();
                    isfocused();
                    // movie cannot be null here: a null movie leaves path empty, which returned
                    // above.
                    String filename = movie.getIcon();
                    ImageLoader.getInstance().loadImage(R.drawable.loading, R.drawable.touxiang, filename, comment_touxiang, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Closes the class popup, takes the chosen class id from the "vcId" extra and
            // broadcasts it with the current sort.
            if (Constant.MOVIE_CLASS.equals(action)) {
                try {
                    popuWindow.dismiss();
                    isShowing = false;
                    vcId = intent.getStringExtra("vcId");
                    refreshFragment();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Like PLAY_VIDEO but uses the movie's own picture path, so onPrepared shows its cover
            // instead of starting; it also reports no play, shows no progress animation and leaves
            // a blank description empty.
            if (Constant.MY_MOVIE_FIRST.equals(action)) {
                try {
                    String path = "";
                    Movie movie = MyApplication.movie;
                    if (movie != null) {
                        number_of_time.setText(movie.getNumber() + "次/播放");
                        number_of_focus.setText(movie.getFocus() + "次/关注");
                        String explain = movie.getvExplain();
                        vExplain.setText("".equals(explain.trim()) ? "" : explain);
                        path = movie.getvVideo();
                        picPath = movie.getPicPath();

                    }
                    if (path == null) {
                        path = "";
                    }
                    // A null movie leaves path empty and ends here with the toast, so getIcon
                    // below is only reached with a movie.
                    if ("".equals(path.trim())) {
                        Toast.makeText(SaveContacts.app, "找不到中资源！!", Toast.LENGTH_SHORT).show();
                    } else {
                        if (!currentPath.equals(path.trim())) {
                            currentPath = path;
                            isfocused();
                            String filename = movie.getIcon();
                            ImageLoader.getInstance().loadImage(R.drawable.loading, R.drawable.touxiang, filename, comment_touxiang, true);
                            inntAudio(currentPath, picPath);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Sends the current class id and sort number as extras of a REFRESH_CLASS_LIST broadcast.
     */
    private void refreshFragment() {
        Intent refreshintent = new Intent(Constant.REFRESH_CLASS_LIST);
        refreshintent.putExtra("vcId", vcId);
        refreshintent.putExtra("num", num);
        sendBroadcast(refreshintent);
    }

    /**
     * A stopped player has to be prepared again, which onResume does through inntAudio using the
     * position saved here.
     */
    @Override
    protected void onPause() {
        if (player != null && player.isPlaying()) {
            currentPosition = player.getCurrentPosition();
            player.stop();
        }
        super.onPause();
    }

    /**
     * Releases the player, unregisters the receiver, clears the static handler so the thread and
     * phone listener post nothing more, stops the loop and stops call-state listening; errors are
     * logged so super.onDestroy still runs.
     */
    @Override
    public void onDestroy() {
        try {
            if (player != null) {
                if (player.isPlaying()) {
                    player.stop();
                }
                player.release();
                player = null;
            }
            if (receiver != null) {
                unregisterReceiver(receiver);
            }
            handler = null;
            isLoop = false;
            telephonyManager.listen(myPhonelistener, PhoneStateListener.LISTEN_NONE);
            myPhonelistener = null;
            views.clear();
            views = null;
            surfaceView = null;
            myHoldercallback = null;
            holder = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * After a 50 ms delay, reloads the current clip with the resume marker when a position was
     * saved and a path is known; on the first resume currentPosition is 0, so nothing is reloaded.
     */
    @Override
    protected void onResume() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (currentPosition > 0 && !"".equals(currentPath)) {

                    try {
                        progressBar.setVisibility(View.VISIBLE);
                        inntAudio(currentPath, "重新显示界面");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 50);
        super.onResume();
    }

    /**
     * Back first leaves full screen, then moves from the comment page to the movie page, and only
     * otherwise falls through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isBigPlay) {
                zoom.callOnClick();
                return true;
            } else {
                int index = viewPager.getCurrentItem();
                if (index == 1) {
                    viewPager.setCurrentItem(0);
                    return true;
                }
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called from the handler and from the auto-hide task's onPostExecute, both on the main
     * thread; hides all ten controls, play and pause included.
     */
    private synchronized void setchildViewHide() {
        if (views != null) {
            for (int i = 0; i < views.size(); i++) {
                views.get(i).setVisibility(View.INVISIBLE);
            }
            childViewisShowing = false;
        }
    }

    /**
     * Cancels any pending hide, fades every control in and starts a new five-second hide. Of play
     * and pause only one is shown: play (which pauses) while the clip runs, pause (which starts)
     * otherwise.
     */
    private void setViewsState() {
        if (views_task != null) {
            views_task.cancel(true);
        }
        if (views != null && player != null && pause != null && play != null) {
            for (int i = 0; i < views.size(); i++) {
                View view = views.get(i);
                switch (view.getId()) {
                    case R.id.play:
                    case R.id.pause:
                        if (player.isPlaying()) {
                            play.setVisibility(View.VISIBLE);
                            setAnimation(play);
                        } else {
                            pause.setVisibility(View.VISIBLE);
                            setAnimation(pause);
                        }
                        break;
                    default:
                        view.setVisibility(View.VISIBLE);
                        setAnimation(view);
                        break;
                }
            }
            views_task = new views_AsyncTask();
            views_task.execute();
        }
    }

    private void setAnimation(View view) {
        // Fades a view from fully transparent to opaque over 500 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f);
        animator.setDuration(500);
        animator.start();
    }

    private void setAnimationLucency(View view) {

        // Leaves the hint at 70 percent opacity, using the animator's default duration.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.7f);
        animator.start();
    }
}
