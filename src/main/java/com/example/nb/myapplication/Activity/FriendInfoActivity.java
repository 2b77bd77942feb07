/*
 * Shows another user's profile, looked up by the "findId" intent extra, and lets the viewer follow
 * or unfollow them, add or delete them as a friend, open a chat, view a large avatar or open their
 * posts page. onCreate binds the views and listeners, starts the lookup, then shows a progress
 * dialog. The lookup callback dismisses the dialog, stores the user in friend, fills the views,
 * asks for the follow state and draws up to three video thumbnails. onClick ignores every tap
 * except back while friend is null. isSending allows one follow request at a time, and isFocused
 * and isfriend decide what the follow and chat buttons do.
 */
package com.example.nb.myapplication.Activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.nb.myapplication.Constant.Constant;
import com.example.nb.myapplication.Entity.FindFriend;
import com.example.nb.myapplication.Entity.Movie;
import com.example.nb.myapplication.Icallback.FindFriendCallBack;
import com.example.nb.myapplication.Icallback.FriendCallBack;
import com.example.nb.myapplication.Icallback.MovieCallBack;
import com.example.nb.myapplication.R;
import com.example.nb.myapplication.Util.DemoHelper;
import com.example.nb.myapplication.model.DiscoverModel;
import com.example.nb.myapplication.model.ManageFriend;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.ImageLoaderUtil.ImageLoader;
import com.hyphenate.easeui.PictureFiled;
import com.hyphenate.easeui.SaveContacts;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.easeuiCallback.ObjectCallBack;
import com.hyphenate.exceptions.HyphenateException;

import java.util.List;
import java.util.Map;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 好友信息
 */
public class FriendInfoActivity extends BaseActivity implements View.OnClickListener{
    private ImageView iv_avator;
    private ImageView iv_sex;
    private Button focus;
    private Button btn_add_friend;
    private Button btn_message;

    private TextView tv_username;
    private TextView tv_name;
    private TextView tv_adress;
    private TextView tv_signature;
    private TextView tv_discover;
    private TextView tv_ss_number;
    private LinearLayout ll_discover;
    private LinearLayout ll_back;
    private LinearLayout ll_discover_movie;

    /**
     * xUtils options used only for thumbnails whose path starts with "http": the loading drawable
     * shows while loading and the movie drawable shows on failure.
     */
    private ImageOptions options;
    /**
     * Id of the shown user, copied from friend when the lookup succeeds and passed to the follow
     * and unfollow calls.
     */
    private String focusId="";

    private ProgressDialog dialog;
    private Boolean isFocused=false;
    /**
     * True while a follow or unfollow request is pending; further taps on the follow button do
     * nothing until a callback of that request clears it.
     */
    private Boolean isSending=false;
    /**
     * Set once from DemoHelper when the lookup arrives; it decides whether the message button
     * opens a chat or shows a hint.
     */
    private Boolean isfriend=false;
    /**
     * Text typed in the add-friend dialog, sent as the message of the contact request.
     */
    private String reason;
    /**
     * Null until the lookup succeeds; onClick and the helper methods read the user's id, nickname
     * and icon from it.
     */
    private FindFriend friend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setView, because findViewById searches it.
        setContentView(R.layout.activity_movie_user);
        setView();
        setListener();
        setInfo();
        // The dialog is built after setInfo has started the lookup; onDestroy later nulls it, and
        // that null tells the callbacks that the page is gone.
        dialog=new ProgressDialog(this);
        // Touches outside do not close it; the lookup's answer, or leaving the page, dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage("努力加载中");
        dialog.show();
    }

    /**
     * 设置监听
     */
    private void setListener() {
        ll_back.setOnClickListener(this);
        focus.setOnClickListener(this);
        btn_add_friend.setOnClickListener(this);
        btn_message.setOnClickListener(this);
        ll_discover.setOnClickListener(this);
        iv_avator.setOnClickListener(this);
    }

    /**
     * 设置控件
     */
    private void setView() {
        ll_back= (LinearLayout) findViewById(R.id.ll_back);
        iv_avator = (ImageView) findViewById(R.id.iv_avator);
        iv_sex = (ImageView) findViewById(R.id.iv_sex);
        tv_username = (TextView) findViewById(R.id.tv_username);
        tv_adress =  (TextView) findViewById(R.id.tv_adress);
        tv_signature = (TextView) findViewById(R.id.tv_signature);
        tv_name = (TextView) findViewById(R.id.tv_name);
        focus = (Button) findViewById(R.id.focus);
        tv_ss_number = (TextView) findViewById(R.id.tv_ss_number);
        btn_add_friend = (Button) findViewById(R.id.btn_add_friend);
        btn_message = (Button) findViewById(R.id.btn_message);
        ll_discover = (LinearLayout) findViewById(R.id.ll_discover);
        tv_discover = (TextView) findViewById(R.id.tv_discover);
        ll_discover_movie = (LinearLayout) findViewById(R.id.ll_discover_movie);
        options = new ImageOptions.Builder()
                .setLoadingDrawableId(R.drawable.loading)//加载时显示的图片
                .setFailureDrawableId(R.drawable.movie)//联网失败的图片
                .setUseMemCache(true)//启用内存缓存
                .setCircular(false)//是否设置为圆形
                .setIgnoreGif(true)//忽略gif图片
                .setImageScaleType(ImageView.ScaleType.FIT_CENTER)
                .build();
    }

    /**
     * 设置信息
     */
    private void setInfo() {
        try {
            // The extra is passed on as it is, without a check for a missing value.
            String findId=getIntent().getStringExtra("findId");
            ManageFriend.getInstance().findFriend(findId, new FindFriendCallBack() {
                @Override
                public void onLoadSucceed(FindFriend findfriend) {
                    // The page was left before the answer came (onDestroy cleared dialog).
                    if (dialog == null) {
                        return;
                    }
                    dialog.dismiss();
                    friend=findfriend;
                    if (friend!=null){
                        // Friendship comes from the local contact data held by DemoHelper, not
                        // from the lookup result.
                        isfriend=DemoHelper.getInstance().isFriend(friend.getId());
                        if (isfriend){
                            // The button label also records the state: onClick compares it with
                            // "删除好友" to choose between the delete and the add dialog.
                            btn_add_friend.setText("删除好友");//如果是好友，“加好友”转化为“删除好友”功能
                        }
                        focusId=friend.getId();
                        // An empty nickname, city or id shows "未知"; otherwise the value is shown,
                        // with a prefix for the id.
                        tv_name.setText("".equals(friend.getNickname())?"未知":friend.getNickname());
                        // An empty username leaves the field blank rather than showing "未知".
                        tv_username.setText("".equals(friend.getUsername())?"":"手机 "+friend.getUsername());
                        tv_adress.setText("".equals(friend.getCity())?"未知":friend.getCity());
                        tv_ss_number.setText("".equals(friend.getId())?"未知":"说说号 "+friend.getId());
                        String sex=friend.getSex();
                        // Only "", "男" and "女" change the icon; any other value keeps the image
                        // set in the layout.
                        if ("".equals(sex)){
                            iv_sex.setImageResource(R.mipmap.unknown_sex);
                        }else if ("男".equals(sex)){
                            iv_sex.setImageResource(R.mipmap.man);
                        }else if ("女".equals(sex)){
                            iv_sex.setImageResource(R.mipmap.girl);
                        }
                        tv_signature.setText(friend.getSignature());
                        // Called after friend is assigned, because isfocused reads the id from it.
                        isfocused();
                        String filename=friend.getIcon();
                        // The avatar uses the loading drawable while it loads and touxiang as the
                        // fallback.
                        ImageLoader.getInstance().loadImage(R.drawable.loading,R.drawable.touxiang,filename,iv_avator,true);
                    }
                    // Requests the user's video list from the private video-info endpoint; the
                    // callback draws at most the first three entries.
                    String url = Constant.MY_VIDEO_INFO_PRIVATE;
                    DiscoverModel.getInstance().getMyVideoInfo(friend.getId(), "8", "0", url, 0, new MovieCallBack() {

                        @Override
                        public void onLoginSucceed(List<Movie> movieList) {
                            // A null or empty list only reveals the "no posts" hint; no thumbnails
                            // are added.
                            if (movieList==null||movieList.size()==0){//当没有任何图片时，显示提示
                                tv_discover.setVisibility(View.VISIBLE);
                            }
                            if (movieList!=null&&movieList.size()>0){
                                // The loop stops at i == 3, so five movies give thumbnails for
                                // indexes 0, 1 and 2 only.
                                for (int i = 0; i <movieList.size(); i++) {
                                    if (i==3){
                                        break;
                                    }
                                    // Each thumbnail is a square whose side is the container's
                                    // measured height minus 30; a container 200 px high gives 170
                                    // x 170.
                                    int height=ll_discover_movie.getMeasuredHeight();
                                    ImageView imageview = new ImageView(FriendInfoActivity.this);
                                    imageview.setBackgroundColor(Color.parseColor("#55cccccc"));
                                    imageview.setLayoutParams(new ViewGroup.LayoutParams(height-30,height-30));
                                    String picPath=movieList.get(i).getPicPath();
                                    // A null path, or one of six characters or fewer, gets no
                                    // image, but the grey square is still added. The length check
                                    // keeps substring(0,4) in range.
                                    if (picPath!=null&&picPath.length()>6){
                                        String pathTitle=picPath.substring(0,4);
                                        // Paths starting with "http" load through xUtils with
                                        // options; other paths go to ImageLoader with the movie
                                        // drawable as the fallback.
                                        if ("http".equals(pathTitle)){
                                            x.image().bind(imageview,picPath,options);
                                        }else {
                                            ImageLoader.getInstance().loadImage(R.drawable.loading, R.drawable.movie, picPath, imageview, true);
                                        }
                                    }
                                    ll_discover_movie.addView(imageview);
                                    // A 30 x 30 empty TextView after each thumbnail serves as a
                                    // gap.
                                    ll_discover_movie.addView(new TextView(FriendInfoActivity.this),30,30);
                                }
                            }
                        }
                        // On failure the section stays empty and the hint stays hidden.
                        @Override
                        public void onLoginFailed(Object error) {

                        }
                    });
                }

                @Override
                public void onLoginFailed(Object error) {
                    // The dialog may already be null if the page was left before the failure
                    // arrived.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    Toast.makeText(FriendInfoActivity.this,"查询失败！",Toast.LENGTH_SHORT).show();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        // Until the lookup has delivered the user only back works: the other taps need friend.
        if (friend == null && v.getId() != R.id.ll_back) {
            return;
        }
        switch (v.getId()){
            case R.id.ll_back:
                finish();
                break;
            case R.id.iv_avator:
                // BigAvatorActivity receives the icon name with PictureFiled.bigUserAvator
                // appended, under the key "filename".
                String filename = friend.getIcon()+PictureFiled.bigUserAvator;
                Intent bigAvatorIntent=new Intent(FriendInfoActivity.this, BigAvatorActivity.class);
                bigAvatorIntent.putExtra("filename", filename);
                startActivity(bigAvatorIntent);
                break;
            case R.id.ll_discover:
               Intent discoverIntent=new Intent(FriendInfoActivity.this, MydiscoverActivity.class);
                // The empty-string concatenation passes the id as a String.
                discoverIntent.putExtra("id",""+friend.getId());
                startActivity(discoverIntent);
                break;
            case R.id.focus:
                if (!isSending){
                    isSending=true;
                    // isFocused picks the request: cancelFocus when already followed,
                    // attentionVideo otherwise. Each callback clears isSending.
                    if (isFocused){
                        DiscoverModel.getInstance().cancelFocus(focusId, new ObjectCallBack() {
                            @Override
                            public void onLoginSucceed(Object loginInfo) {
                                isSending=false;
                                isFocused=false;
                                focus.setText("关注");
                                Toast.makeText(FriendInfoActivity.this,"已取消关注",Toast.LENGTH_SHORT).show();
                            }
                            @Override
                            public void onLoginFailed(Object error) {
                                // On failure only isSending is reset; the label and isFocused stay
                                // the same, so tapping again retries the same action.
                                isSending=false;
                                Toast.makeText(FriendInfoActivity.this,"取消失败",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }else {
                        DiscoverModel.getInstance().attentionVideo(focusId, new ObjectCallBack() {
                            @Override
                            public void onLoginSucceed(Object loginInfo) {
                                isFocused=true;
                                focus.setText("取消关注");
                                isSending=false;
                                Toast.makeText(FriendInfoActivity.this,"关注成功",Toast.LENGTH_SHORT).show();
                            }
                            @Override
                            public void onLoginFailed(Object error) {
                                isSending=false;
                                // The server's error object is shown as it is, through toString.
                                Toast.makeText(FriendInfoActivity.this,error.toString(),Toast.LENGTH_SHORT).show();
                            }

                        });
                    }
                }

                break;
            case R.id.btn_add_friend:
                try {
                    // The choice depends on the label set at lookup time, so it reflects isfriend
                    // as it was then.
                    if ("删除好友".equals(btn_add_friend.getText().toString().trim())){
                        deleteFriend();
                    }else {
                        showDialog();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case R.id.btn_message:
                // isfriend is read as it was set at lookup; sending a friend request does not
                // change it.
                if (isfriend){
                    Bundle bundle=new Bundle();
                    Intent chatIntent=new Intent(FriendInfoActivity.this,NewChattingActivity.class);
                    bundle.putInt("chatType",Constant.CHATTYPE_SINGLE);
                    bundle.putString("userId",friend.getId());
                    chatIntent.putExtras(bundle);
                    startActivity(chatIntent);
                }else {
                    Toast.makeText(FriendInfoActivity.this,"您们还不是好友,请先添加好友！",Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 判断是否已关注
     */
    private void isfocused() {
        if (friend!=null){
            String id=friend.getId();
            DiscoverModel.getInstance().isFocused(id, new ObjectCallBack() {
                @Override
                public void onLoginSucceed(Object focusState) {
                    // A state of 0 counts as already followed and switches the button to unfollow;
                    // any other value counts as not followed.
                    int state=(Integer)focusState;
                    if (state==0){
                        focus.setText("取消关注");
                        isFocused=true;
                    }else {
                        focus.setText("关注");
                        isFocused=false;
                    }
                }
                @Override
                public void onLoginFailed(Object error) {
                    // On failure the state is only logged; the button keeps its layout text and
                    // isFocused stays false.
                    Log.i("tag",error.toString());
                }
            });
        }

    }

    /**
     * 删除好友
     */
    private void deleteFriend() {
        AlertDialog.Builder builder=new AlertDialog.Builder(FriendInfoActivity.this);
        String name=friend.getNickname();
        // Html.fromHtml lets the nickname show in red inside the title.
        builder.setTitle(Html.fromHtml("是否删除好友"+"<font color='#FF0000'>"+name+"</font>"));
        // A null listener means "否" only closes the dialog.
        builder.setNegativeButton("否",null);
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The server deletion runs first; the SDK contact is removed and the list
                // refreshed only in its success callback.
                ManageFriend.getInstance().deletefriend(friend.getId(), new ObjectCallBack() {
                    @Override
                    public void onLoginSucceed(Object value) {
                        // Order matters: the server deletion has succeeded by now, then the SDK
                        // contact is removed by its chat id (the user id), then the contact cache is reloaded.
                        try {
                            // 删除SDK记录
                            EMClient.getInstance().contactManager().deleteContact(friend.getId());
                            //刷新通讯录
                            RefreshcontactList();
                        } catch (HyphenateException e) {
                            e.printStackTrace();
                        }finally {
                            // The page closes whether or not the SDK deletion threw.
                            finish();
                        }
                    }
                    @Override
                    public void onLoginFailed(Object error) {
                        // The failure toast is posted through runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(FriendInfoActivity.this,"删除失败",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
            }
        });
        builder.show();
    }

    /**
     * 弹窗设置验证信息
     */
    private void showDialog() {
        AlertDialog.Builder builder= new AlertDialog.Builder(FriendInfoActivity.this);
        View view= LayoutInflater.from(this).inflate(R.layout.alertdialog_layout1,null);
        TextView titleview=new TextView(this);
        titleview.setText("请输入添加理由");
        titleview.setTextSize(18);
        titleview.setPadding(35,15,5,5);
        // Final so that the positive-button listener can read the typed reason.
        final EditText editText= (EditText) view.findViewById(R.id.dialog_edit);
        builder.setCustomTitle(titleview);
        builder.setView(view);
        builder.setNegativeButton("否",null);
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                reason =editText.getText().toString();
                try {
                    // The page closes only if addContact returns normally; if it throws, the
                    // exception is printed, the dialog closes and the page stays open.
                    EMClient.getInstance().contactManager().addContact(friend.getId(),reason);
                    Toast.makeText(FriendInfoActivity.this, "已发送添加请求",Toast.LENGTH_LONG).show();
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.show();
    }

    /**
     * 刷新通讯录列表
     */
    private void RefreshcontactList() {
        // Reloads every friend; on failure both shared maps stay as they were.
        ManageFriend.getInstance().getAllFriend(new FriendCallBack() {
            @Override
            public void onLoginSucceed(Map<String, EaseUser> friends) {
                // Clearing before putAll replaces the shared maps wholesale, so contacts missing
                // from the new result disappear; the broadcast then asks listeners to refresh.
                DemoHelper.map.clear();
                SaveContacts.map.clear();
                DemoHelper.map.putAll(friends);
                SaveContacts.map.putAll(friends);
                sendBroadcast(new Intent("EASEUI_UPDATE_NEWFRIEND_REQUEST"));//发送广播，更新好友信息
            }

            @Override
            public void onLoginFailed(Object error) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        try {
            options=null;
            // Dismissing the dialog and then nulling it makes any lookup callback that arrives
            // later return early. The catch covers a throw from dismiss.
            dialog.dismiss();
            dialog=null;
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
