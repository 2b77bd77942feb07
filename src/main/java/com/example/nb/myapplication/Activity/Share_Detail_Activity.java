/*
 * Shows one shared outing passed in as a serialized EatOrDrink, and lets the user open the
 * poster's profile, see the place on a map, follow the poster, apply to join, or send a link to
 * WeChat. onCreate binds views and listeners first, then reads the intent extras and calls
 * setInfo. setInfo fills the text fields and starts a worker thread that downloads up to nine
 * pictures. Each bitmap goes as a message to MyHandler, which adds an ImageView on the main
 * thread, sized from the container width that setInfo measured. WeChat sharing builds a webpage
 * message with a 100x100 thumbnail on its own thread and sends it through the IWXAPI created in
 * onCreate.
 */
package com.example.nb.myapplication.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.nb.myapplication.Entity.EatOrDrink;
import com.example.nb.myapplication.R;
import com.example.nb.myapplication.UserDefinedView.CircleImageView;
import com.example.nb.myapplication.model.DiscoverModel;
import com.hyphenate.easeui.ImageLoaderUtil.ImageLoader;
import com.hyphenate.easeui.User;
import com.hyphenate.easeui.easeuiCallback.ObjectCallBack;
import com.hyphenate.easeui.utils.BitmapUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import pl.droidsonroids.gif.GifImageView;

public class Share_Detail_Activity extends BaseActivity implements View.OnClickListener {
    private EatOrDrink eatOrDrink;
    private ImageView back;
    private MyHandler myhandler;
    private TextView tv_title;
    private TextView tv_promulgator;
    private TextView tv_issue_time;
    private TextView tv_sum;
    private TextView tv_now;
    private TextView tv_mean;
    private TextView tv_loaction_name;
    private ImageView iv_sex;
    private GifImageView iv_state;
    private CircleImageView iv_avator;
    private ImageView iv_show_pic;
    private TextView tv_detail;
    /**
     * Written by the download thread in setInfo and read by MyHandler to size each picture; it is
     * 0 until that thread has run.
     */
    private int containerWidth;//容器宽度
    private LinearLayout ll_issue_share_pic_container;
    private LinearLayout ll_apply_now;
    /**
     * Kept whole so the apply button can forward it unchanged to ApplyShareActivity.
     */
    private Bundle bundle;
    private TextView tv_focus;
    private ImageView iv_location_share;
    private TextView share_to_weixin;

    private IWXAPI api;//微信分享
    private AlertDialog share_dialog;


    /**
     * The what tag that links the messages sent by addImageView to the only branch MyHandler
     * handles.
     */
    private int pic_code = 11;
    /**
     * Used both as the "code" extra and as the request code for startActivityForResult, so the two
     * always carry the same value.
     */
    int CODE = 2132;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share__detail_);
        // The third argument asks the SDK to check the WeChat app's signature; shareToWeixin later
        // sends its requests through this same object.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        // Any exception during setup closes the activity, including a NullPointerException from
        // getSerializable when the intent has no extras.
        try {
            setView();
            setListener();
            bundle = getIntent().getExtras();
            // type defaults to 2 when the extra is absent, so callers must pass another value for
            // the apply button to stay visible.
            int type = getIntent().getIntExtra("type", 2);
            if (type == 2) {
                // INVISIBLE rather than GONE keeps the button's space in the layout.
                ll_apply_now.setVisibility(View.INVISIBLE);
            }
            // A missing "item" gives null and closes the activity, because nothing can be shown
            // without it.
            eatOrDrink = (EatOrDrink) bundle.getSerializable("item");
            if (eatOrDrink != null) {
                setInfo();
            } else {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    private void setListener() {
        back.setOnClickListener(this);
        ll_apply_now.setOnClickListener(this);
        tv_focus.setOnClickListener(this);
        iv_location_share.setOnClickListener(this);
        share_to_weixin.setOnClickListener(this);
        iv_avator.setOnClickListener(this);
        tv_promulgator.setOnClickListener(this);
    }

    /**
     * Must run before setListener, which attaches listeners to these fields. The no-argument
     * Handler is bound to the calling thread's looper, here the main thread, so bitmaps from the
     * download thread are added to the UI on that thread.
     */
    private void setView() {
        myhandler = new MyHandler();
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_promulgator = (TextView) findViewById(R.id.tv_promulgator);
        tv_issue_time = (TextView) findViewById(R.id.tv_issue_time);
        tv_sum = (TextView) findViewById(R.id.tv_sum);
        tv_now = (TextView) findViewById(R.id.tv_now);
        tv_mean = (TextView) findViewById(R.id.tv_mean);
        tv_loaction_name = (TextView) findViewById(R.id.tv_loaction_name);
        iv_sex = (ImageView) findViewById(R.id.iv_sex);
        iv_state = (GifImageView) findViewById(R.id.iv_state);
        iv_avator = (CircleImageView) findViewById(R.id.iv_avator);
        iv_show_pic = (ImageView) findViewById(R.id.iv_show_pic);
        back = (ImageView) findViewById(R.id.back);
        tv_detail = (TextView) findViewById(R.id.tv_detail);

        ll_issue_share_pic_container = (LinearLayout) findViewById(R.id.ll_issue_share_pic_container);
        ll_apply_now = (LinearLayout) findViewById(R.id.ll_apply_now);
        tv_focus = (TextView) findViewById(R.id.tv_focus);
        iv_location_share = (ImageView) findViewById(R.id.iv_location_share);
        share_to_weixin = (TextView) findViewById(R.id.share_to_weixin);

    }

    private void setInfo() {
        tv_title.setText(eatOrDrink.getTitle());
        String nickname = eatOrDrink.getNickname();
        // A null or empty nickname falls back to the username; shareToWeixin applies the same rule
        // to the share title.
        if (nickname == null || "".equals(nickname)) {
            nickname = eatOrDrink.getUsername();
        }
        tv_promulgator.setText(nickname);
        try {
            // The share time is epoch milliseconds stored as text. A non-numeric value throws, the
            // catch logs it, and the time field keeps its layout text.
            String time = eatOrDrink.getShareTime();
            long timeMillis = Long.parseLong(time);
            // yy-MM-dd HH:mm gives a two-digit year and a 24-hour clock in the device's default
            // time zone.
            SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd HH:mm");
            Date curDate = new Date(timeMillis);
            String date = format.format(curDate);
            tv_issue_time.setText(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        tv_sum.setText(String.valueOf(eatOrDrink.getAllNumberPeople()));
        tv_now.setText(String.valueOf(eatOrDrink.getNowNumberPeple()));
        tv_mean.setText(String.valueOf(eatOrDrink.getPerMoney()));
        tv_loaction_name.setText(eatOrDrink.getLocationName());
        String sex = eatOrDrink.getSex();
        // The value is trimmed before matching the female and male strings; any other value shows
        // the unknown-sex image.
        if ("女".equals(sex.trim())) {
            iv_sex.setImageResource(R.mipmap.girl);
        } else if ("男".equals(sex.trim())) {
            iv_sex.setImageResource(R.mipmap.man);
        } else {
            iv_sex.setImageResource(R.mipmap.unknown_sex);
        }
        String state = eatOrDrink.getState();
        // Only "0" shows the new-state image; every other value, null included, shows the old one.
        if ("0".equals(state)) {
            iv_state.setImageResource(R.mipmap.share_state_new);
        } else {
            iv_state.setImageResource(R.mipmap.share_state_old);
        }
        String icon = eatOrDrink.getIcon();
        // The avatar and the spare1 picture go through the same ImageLoader call with the same two
        // resource images and flag.
        ImageLoader.getInstance().loadImage(R.drawable.loading, R.mipmap.touxiang_test, icon, iv_avator, true);
        String touxiangpic = eatOrDrink.getSpare1();
        ImageLoader.getInstance().loadImage(R.drawable.loading, R.mipmap.touxiang_test, touxiangpic, iv_show_pic, true);
        tv_detail.setText("详细：" + eatOrDrink.getRemarks());
        // post runs the block after the container has been laid out, so getMeasuredWidth returns
        // its real width. The work then moves to a new thread because addImageView downloads on
        // the thread that calls it.
        ll_issue_share_pic_container.post(new Runnable() {
            @Override
            public void run() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String pic1_key = eatOrDrink.getImg1();
                            String pic2_key = eatOrDrink.getImg2();
                            String pic3_key = eatOrDrink.getImg3();
                            String pic4_key = eatOrDrink.getImg4();
                            String pic5_key = eatOrDrink.getImg5();
                            String pic6_key = eatOrDrink.getImg6();
                            String pic7_key = eatOrDrink.getImg7();
                            String pic8_key = eatOrDrink.getImg8();
                            String pic9_key = eatOrDrink.getImg9();
                            containerWidth = ll_issue_share_pic_container.getMeasuredWidth();
                            // Only empty strings are skipped. The downloads run one after another
                            // and each sends its message at once, so the pictures are added in
                            // order from img1 to img9.
                            if (!"".equals(pic1_key)) {
                                addImageView(pic1_key);
                            }
                            if (!"".equals(pic2_key)) {
                               addImageView(pic2_key);
                            }
                            if (!"".equals(pic3_key)) {
                               addImageView(pic3_key);
                            }
                            if (!"".equals(pic4_key)) {
                               addImageView(pic4_key);
                            }
                            if (!"".equals(pic5_key)) {
                                addImageView(pic5_key);
                            }
                            if (!"".equals(pic6_key)) {
                                addImageView(pic6_key);
                            }
                            if (!"".equals(pic7_key)) {
                                addImageView(pic7_key);
                            }
                            if (!"".equals(pic8_key)) {
                                addImageView(pic8_key);
                            }
                            if (!"".equals(pic9_key)) {
                                addImageView(pic9_key);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });
    }

    /*******************************
     * 下载图片并交给Handler添加到容器中显示
     *******************************/
    private void addImageView(String pic_key) {
        // Blocks on the worker thread. A failed download returns null and adds nothing, and a
        // handler cleared by onDestroy drops the result.
        Bitmap bitmap = BitmapUtils.getInstance().downloadImage(pic_key);
        if (bitmap != null && myhandler != null) {
            Message message = new Message();
            message.what = pic_code;
            message.obj = bitmap;
            myhandler.sendMessage(message);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.iv_avator://头像
                if (eatOrDrink != null) {
                    String id = eatOrDrink.getId();
                    // String.valueOf on both sides makes a null id compare as "null" instead of
                    // throwing. The profile opens only for someone other than the signed-in user,
                    // so tapping your own avatar does nothing.
                    if (!String.valueOf(id).equals(String.valueOf(User.getId()))) {
                        Intent findFriend = new Intent(this,FriendInfoActivity.class);
                        findFriend.putExtra("findId",String.valueOf(id));
                        startActivity(findFriend);
                    }
                }
                break;
            case R.id.tv_promulgator://发起人
                if (eatOrDrink != null) {
                    String id = eatOrDrink.getId();
                    // Same rule as the avatar, so the name and the avatar both lead to the same
                    // profile.
                    if (!String.valueOf(id).equals(String.valueOf(User.getId()))) {
                        Intent findFriend = new Intent(this, FriendInfoActivity.class);
                        findFriend.putExtra("findId", String.valueOf(id));
                        startActivity(findFriend);
                    }
                }
                break;
            case R.id.iv_location_share:
                if (eatOrDrink != null) {
                    // The coordinates are passed on as the strings stored in the entity, without
                    // parsing.
                    Intent intent = new Intent(this, Map_LocationActivity.class);
                    String latitude = eatOrDrink.getLatitude();
                    String longitude = eatOrDrink.getLongitude();
                    intent.putExtra("latitude", latitude);
                    intent.putExtra("longitude", longitude);
                    startActivity(intent);
                }
                break;
            case R.id.tv_focus:
                if (eatOrDrink != null) {
                    String focusId = eatOrDrink.getId();
                    // A null focusId never equals the user id, so that case goes on to isFocused.
                    if (String.valueOf(User.getId()).equals(focusId)) {
                        Toast.makeText(this, "不能关注自己", Toast.LENGTH_SHORT).show();
                    } else {
                        //查看是否已经关注
                        isFocused(focusId);
                    }
                }
                break;
            case R.id.ll_apply_now:
                try {
                    Intent apply_intent = new Intent(this, ApplyShareActivity.class);
                    apply_intent.putExtra("code", CODE);
                    // The whole incoming bundle is forwarded, so ApplyShareActivity gets the same
                    // "item" extra this screen read.
                    apply_intent.putExtra("bundle", bundle);
                    startActivityForResult(apply_intent, CODE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.share_to_weixin:
                // A new dialog is inflated on each tap; flag 1 sends to a chat and flag 2 to the
                // timeline.
                View view = LayoutInflater.from(this).inflate(R.layout.alertdialog_share_to_weixin, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                ImageView to_wx_friend = (ImageView) view.findViewById(R.id.to_wx_friend);
                ImageView to_wx_friend_group = (ImageView) view.findViewById(R.id.to_wx_friend_group);
                to_wx_friend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareToWeixin(1);
                    }
                });
                to_wx_friend_group.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareToWeixin(2);
                    }
                });
                builder.setView(view);
                share_dialog = builder.show();
                break;
        }
    }

    /**
     * 分享到微信
     */
    private void shareToWeixin(final int flag) {
        // Runs on a worker thread because the thumbnail is downloaded before the request is built.
        new Thread() {
            @Override
            public void run() {
            try {
                // The link uses getShId, not getId, which the click handlers above treat as the
                // poster's user id.
                int id = eatOrDrink.getShId();
                String name = eatOrDrink.getNickname();
                if (name == null || "".equals(name)) {
                    name = eatOrDrink.getUsername();
                }
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = "http://www.share-app.example/share.html?id=" + id + "&s=a";
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = name + ": 发起了一个共享，邀请您一起参加！";
                msg.description = "标题：" + eatOrDrink.getTitle();
                Bitmap bmp = BitmapUtils.getInstance().downloadImage(eatOrDrink.getSpare1());


                if (bmp != null) {
                    //=================缩略图==================
                    int width = bmp.getWidth();
                    int height = bmp.getHeight();
                    int newWidth = 100;
                    int newHeight = 100;
                    float scaleWidth = ((float) newWidth) / width;
                    float scaleHeight = ((float) newHeight) / height;
                    Matrix matrix = new Matrix();
                    matrix.postScale(scaleWidth, scaleHeight);
                    bmp = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);
                } else {
                    // If the download fails, the app's logo resource is used as the thumbnail.
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.sslogo);
                }

                msg.thumbData = bmpToByteArray(bmp, true); //最后一个true表示回收bmp图片占用的内存

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // Gives a tag such as "webpage" followed by the current milliseconds, so requests
                // made at different times carry different transaction strings.
                req.transaction = buildTransaction("webpage");
                req.message = msg;

                // Any flag other than 1 goes to the timeline.
                if (flag == 1) {
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                } else {
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                }
                api.sendReq(req);
            } catch (Exception e) {
                e.printStackTrace();
            }
            }
        }.start();
    }

    /**
     * Encodes the bitmap as PNG, which is lossless, so Android ignores the quality value of 100.
     * Recycling happens only after compress has written the bytes, and a caller passing true must
     * not use the bitmap afterwards.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * A null type gives the bare millisecond count.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Checks the follow state first and follows only when the check returns 1; the follow request
     * is never sent for 0 or any other state.
     */
    private void isFocused(final String id) {
        DiscoverModel.getInstance().isFocused(id, new ObjectCallBack() {
            @Override
            public void onLoginSucceed(Object o) {
                // The result object is cast straight to Integer; values other than 1 and 0 show
                // nothing.
                int state = (Integer) o;
                if (state == 1) {//没有关注过
                    DiscoverModel.getInstance().attentionVideo(id, new ObjectCallBack() {
                        @Override
                        public void onLoginSucceed(Object o) {
                            Toast.makeText(Share_Detail_Activity.this, "关注成功", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onLoginFailed(Object o) {
                            Toast.makeText(Share_Detail_Activity.this, o.toString(), Toast.LENGTH_SHORT).show();
                        }
                    });
                } else if (state == 0) {//已经关注
                    Toast.makeText(Share_Detail_Activity.this, "您已关注过了", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onLoginFailed(Object o) {
                // A failed check is only logged, with no message to the user.
                Log.i("tag", o.toString());
            }
        });
    }

    /**
     * Handles one message type: it turns each downloaded bitmap into a full-width ImageView
     * appended to the picture container.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == pic_code) {
                Bitmap bitmap = (Bitmap) msg.obj;
                ImageView imageview = new ImageView(Share_Detail_Activity.this);
                double width = bitmap.getWidth();
                double height = bitmap.getHeight();
                // Height keeps the picture's aspect ratio at the container width. A 1080 container
                // and an 800x600 bitmap give 1080 * 0.75 = 810; if containerWidth is still 0, the
                // view gets no size.
                int picviewHeight = (int) (containerWidth * (height / width));
                //宽度等于容器宽度，高度按图片比例缩放
                imageview.setImageBitmap(bitmap);
                imageview.setLayoutParams(new ViewGroup.LayoutParams(containerWidth, picviewHeight));
                // FIT_XY stretches to the exact box, which already has the bitmap's proportions,
                // so nothing is distorted.
                imageview.setScaleType(ImageView.ScaleType.FIT_XY);
                // The container is null after onDestroy, so a message that arrives late adds
                // nothing.
                if (ll_issue_share_pic_container != null) {
                    ll_issue_share_pic_container.addView(imageview);
                }
            }
        }
    }


    @Override
    protected void onDestroy() {
        // Clears the pictures and nulls the fields that the download thread and MyHandler check,
        // so work still running after the screen closes finds null and stops adding views.
        ll_issue_share_pic_container.removeAllViews();
        ll_issue_share_pic_container = null;
        iv_state = null;
        iv_avator = null;
        eatOrDrink = null;
        myhandler = null;
        super.onDestroy();
    }
}
