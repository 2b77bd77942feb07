/*
 * Shows and edits the signed-in user's profile. onCreate finds the views, wires the clicks, fills
 * them from the static User values and starts the fan and follow previews through DiscoverModel
 * callbacks. Text edits (nickname, signature, city from CityActivity, sex) share the content field
 * and the USER_DATE_CADE selector. uploadInfo reads both to send one JSON field and, on success,
 * writes the value back to User and to the matching view. Avatar changes go through the album
 * (request 1) or the camera plus a crop (requests 2 and 3), and a worker thread uploads a large
 * copy and a compressed one before posting the icon name. The phone dialog runs a countdown on
 * btn_code through handler and MyRunnable, and success, failure and dismissal each reset it.
 */
package com.example.nb.myapplication.Activity;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.example.nb.myapplication.Constant.Constant;
import com.example.nb.myapplication.Entity.Fans;
import com.example.nb.myapplication.Entity.Focus;
import com.example.nb.myapplication.Icallback.FansCallBack;
import com.example.nb.myapplication.Icallback.FocusCallBack;
import com.example.nb.myapplication.Icallback.loginCallBack;
import com.example.nb.myapplication.R;
import com.example.nb.myapplication.Util.Util;
import com.example.nb.myapplication.model.DiscoverModel;
import com.example.nb.myapplication.model.LoginOrRegister;
import com.hyphenate.easeui.ImageLoaderUtil.ImageLoader;
import com.hyphenate.easeui.PictureFiled;
import com.hyphenate.easeui.UploadAndDown;
import com.hyphenate.easeui.User;
import com.hyphenate.easeui.easeuiCallback.ObjectCallBack;
import com.hyphenate.easeui.easeuiCallback.UploadCallBack;
import com.hyphenate.easeui.utils.BitmapUtils;
import com.hyphenate.easeui.utils.MD5Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URL;
import java.util.List;

import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
     /**
      * Set by onClick before an edit dialog opens. uploadInfo reads it twice: once to choose the
      * JSON key and again inside the success callback. If another edit starts before that callback
      * arrives, the callback takes the branch for the newer edit.
      */
     int USER_DATE_CADE ;//0.昵称 1.性别 2.城市 3.个性签名
     /**
      * Holds User.getSex() as setInfo read it, or "未填写" when that was null; only setInfo reads it.
      */
     String sex ="";
     private ImageView iv_sex, user_date_back;
     ImageView user_pic;
     private LinearLayout ll_focus, ll_fans, ll_address, ll_signature, ll_nickname, ll_sex;
     private TextView tv_nickname, tv_address, tv_signature,tv_fans,tv_focus,tv_username,tv_ss_number;
     private AlertDialog sex_dialog;
     AlertDialog dateDialog;
     /**
      * Shared value of the pending edit: the phone number in the phone dialog, the chosen sex, the
      * typed nickname or signature, or the city name. It is cleared to "" after an upload result
      * or a phone-dialog dismissal and is null before the first edit, so checks test both "" and
      * null.
      */
     private String content ;
     private LinearLayout ll_myfans, myFocus;
     private Button btn_exit, btn_code;
     private Bitmap bitmap_touxiang;
     private ProgressDialog progressDialog;
     /**
      * The avatar-choice dialog, kept in a field so that its three buttons can dismiss it.
      */
     private Dialog dialog;
     /**
      * Created in setView on the main thread, so MyRunnable ticks posted to it run on the main
      * thread.
      */
     private Handler handler;
     /**
      * Path of the latest camera capture, set by photograph and read back when request 2 returns.
      */
     String cameraPath;
     /**
      * Seconds left on the verification-code button. It starts at 120 and MyRunnable counts it
      * down. It returns to 120 on success, on failure, on dismissal and when the countdown ends.
      */
     private int count = 120;
     /**
      * Serves as the "code" extra, as the request code sent to CityActivity and as the resultCode
      * that onActivityResult uses to recognise the city reply.
      */
     private int citycode = 1234;
     /**
      * Target file for the album crop; albumPic sets it and the request-1 branch of
      * onActivityResult reads it.
      */
     private Uri uri;
     /**
      * The MyRunnable currently scheduled; passing it to removeCallbacks stops the countdown.
      */
     private Runnable runnable;
     /**
      * True while uploadInfo has a request in flight. The sex and text confirm buttons refuse to
      * start a second upload while it is set.
      */
     Boolean isloading = false;

     private TextView tv_phone;


     /**
      * Computed once when the class loads; photograph creates the directory if it is missing.
      */
     public static String SAVED_IMAGE_DIR_PATH = Environment.getExternalStorageDirectory().getPath()+"/AppName/camera/";

     @Override
     protected void onCreate(Bundle savedInstanceState) {
          // setView must run before setListener, setInfo, myFans and myFocus, because all four
          // dereference the view fields it fills. The try block means a failing step leaves the
          // screen partly built instead of ending the activity.
          super.onCreate(savedInstanceState);
          setContentView(R.layout.activity_user_info);
          try {
               setView();
               setListener();
               setInfo();
               myFans();
               myFocus();
               progressDialog = new ProgressDialog(this);
               progressDialog.setCanceledOnTouchOutside(false);//点击外部不可取消
               progressDialog.setMessage("正在退出······");
          } catch (Exception e) {
               e.printStackTrace();
          }
     }

     /**
      * Asks DiscoverModel for the user's fans with argument 0. It shows at most three avatars in
      * ll_fans, or reveals tv_fans when the list is empty.
      */
     private void myFans() {

          DiscoverModel.getInstance().getMyFans(0, new FansCallBack() {
               @Override
               public void onLoginSucceed(List<Fans> fanslist) {
                    // An empty list reveals the tv_fans placeholder; the loop below then adds
                    // nothing.
                    if (fanslist.size()==0){
                         tv_fans.setVisibility(View.VISIBLE);
                    }
                    for (int i = 0; i < fanslist.size(); i++) {
                         // Breaking at i == 3 renders only indices 0 to 2, so a list of five fans
                         // shows three avatars.
                         if (i == 3) {
                              break;
                         }
                         // The side length comes from the row's measured height, so each avatar is
                         // a square 30 px smaller than the row: a 130 px row gives 100×100 images.
                         int width=ll_fans.getMeasuredHeight();

                         ImageView imageview = new ImageView(UserInfoActivity.this);
                         imageview.setLayoutParams(new ViewGroup.LayoutParams(width-30, width-30));//设置参数
                         try {
                              String filename = fanslist.get(i).getIcon();
                              ImageLoader.getInstance().loadImage(R.drawable.loading, R.drawable.touxiang, filename, imageview, true);
                         } catch (Exception e) {
                              e.printStackTrace();
                         }
                         ll_fans.addView(imageview);
                         // addView(child, width, height) inserts an empty 30×30 TextView as a
                         // spacer after each avatar.
                         ll_fans.addView(new TextView(UserInfoActivity.this), 30, 30);
                    }
               }

               @Override
               public void onLoginFailed(Object obj) {
                    Toast.makeText(UserInfoActivity.this, "我的粉丝查询失败", Toast.LENGTH_SHORT).show();
               }
          });
     }

     /**
      * Same pattern for followed users: at most three square avatars go into ll_focus, or tv_focus
      * shows when the list is empty. The 30 px inset and the spacer are the same as in myFans.
      */
     private void myFocus() {
          DiscoverModel.getInstance().getMyFocus(0, new FocusCallBack() {
               @Override
               public void onLoginSucceed(List<Focus> focuslist) {

                    if (focuslist.size()==0){
                              tv_focus.setVisibility(View.VISIBLE);
                    }

                         for (int i = 0; i < focuslist.size(); i++) {
                              if (i == 3) {
                                   break;
                              }
                              int width=ll_focus.getMeasuredHeight();
                              ImageView imageview = new ImageView(UserInfoActivity.this);
                              imageview.setLayoutParams(new ViewGroup.LayoutParams(width-30, width-30));//设置参数
                              try {
                                   String filename = focuslist.get(i).getIcon();
                                   ImageLoader.getInstance().loadImage(R.drawable.loading, R.drawable.touxiang, filename, imageview, true);

                              } catch (Exception e) {
                                   e.printStackTrace();
                              }
                              ll_focus.addView(imageview);
                              ll_focus.addView(new TextView(UserInfoActivity.this), 30, 30);
                         }

               }

               @Override
               public void onLoginFailed(Object obj) {
                    Toast.makeText(UserInfoActivity.this, "我的关注查询失败", Toast.LENGTH_SHORT).show();
               }
          });

     }


     private void setInfo() {

          // A null sex becomes "未填写". That matches neither comparison below, so the unknown-sex
          // icon is shown.
          sex = User.getSex();

          if (sex==null){
               sex="未填写";
          }

          // Comparing the trimmed value lets stored values with surrounding spaces still pick the
          // right icon.
          if("女".equals(sex.trim())){

               iv_sex.setImageResource(R.mipmap.girl);

          }else if("男".equals(sex.trim())){

               iv_sex.setImageResource(R.mipmap.man);

          }else {

               iv_sex.setImageResource(R.mipmap.unknown_sex);

          }


          // Each field has its own fallback. An empty nickname shows a prompt, and a city equal to
          // the literal text "null" shows a prompt. An empty signature stays empty, and an empty
          // id shows "未知". Any other value is shown as stored, with prefixes for the phone and the
          // id.
          tv_nickname.setText("".equals(User.getNickname())?"填写昵称": User.getNickname());
          tv_address.setText("null".equals(User.getCity())?"填写城市": User.getCity());
          tv_signature.setText("".equals(User.getSignature())?"": User.getSignature());
          tv_username.setText("手机  " + User.getUserName());
          tv_ss_number.setText("".equals(User.getId())?"未知":"说说号 " + User.getId());

          try {

               // The loading drawable shows while fetching and touxiang is the fallback; a failure
               // is only logged.
               ImageLoader.getInstance().loadImage(R.drawable.loading,R.drawable.touxiang, User.getIcon(),user_pic, true);
          } catch (Exception e) {
               e.printStackTrace();
          }

     }

     private void setListener() {
          // Every view registered here routes to this activity's onClick, which dispatches on the
          // view id.
          user_pic.setOnClickListener(this);
          iv_sex.setOnClickListener(this);
          user_date_back.setOnClickListener(this);
          ll_myfans.setOnClickListener(this);
          btn_exit.setOnClickListener(this);
          myFocus.setOnClickListener(this);
          tv_phone.setOnClickListener(this);
          ll_nickname.setOnClickListener(this);
          ll_sex.setOnClickListener(this);
          ll_address.setOnClickListener(this);
          ll_signature.setOnClickListener(this);
     }

     private void setView() {

          user_pic= (ImageView) findViewById(R.id.user_pic);
          tv_nickname = (TextView) findViewById(R.id.tv_nickname);
          tv_address =  (TextView) findViewById(R.id.tv_address);
          tv_signature = (TextView) findViewById(R.id.tv_signature);
          iv_sex=  (ImageView) findViewById(R.id.tv_sex);
          user_date_back = (ImageView) findViewById(R.id.user_date_back);
          tv_username=  (TextView) findViewById(R.id.tv_username);
          tv_ss_number=  (TextView) findViewById(R.id.tv_ss_number);
          tv_fans=  (TextView) findViewById(R.id.tv_fans);
          tv_focus=(TextView) findViewById(R.id.tv_focus);
          ll_myfans = (LinearLayout) findViewById(R.id.ll_myfans);
          myFocus = (LinearLayout) findViewById(R.id.myFocus);
          btn_exit = (Button) findViewById(R.id.btn_exit);
          ll_fans = (LinearLayout) findViewById(R.id.ll_fans);
          ll_focus = (LinearLayout) findViewById(R.id.ll_focus);
          tv_phone = (TextView) findViewById(R.id.tv_phone);
          ll_nickname = (LinearLayout) findViewById(R.id.ll_nickname);
          ll_sex = (LinearLayout) findViewById(R.id.ll_sex);
          ll_address = (LinearLayout) findViewById(R.id.ll_address);
          ll_signature = (LinearLayout) findViewById(R.id.ll_signature);
          // Handler() binds to the looper of the current thread, which here is the main thread.
          handler = new Handler();
     }


     @Override
     public void onClick(View v) {

          // The text-edit cases set USER_DATE_CADE before opening their dialog, so uploadInfo
          // knows which field content carries.
          switch (v.getId()){

               case R.id.user_date_back://返回键
                    finish();
                    break;

               case R.id.ll_sex://性别修改

                    USER_DATE_CADE = 1;

                    modificationSex();

                    break;

               case R.id.user_pic://头像修改

                    // Avatar chooser with three buttons: view the large avatar, take a photo, or
                    // pick from the album. Each button dismisses the dialog field, which
                    // builder.show() assigns below before any click can reach them.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    View view = LayoutInflater.from(this).inflate(R.layout.alertdialog_touxiang,null);
                    Button btn_photograph=(Button) view.findViewById(R.id.btn_photograph);
                    Button btn_album =(Button) view.findViewById(R.id.btn_album);
                    Button btn_big_avator = (Button) view.findViewById(R.id.btn_big_avator);

                    btn_big_avator.setOnClickListener(new View.OnClickListener() {
                         @Override
                         public void onClick(View v) {
                              try {

                                   // The large avatar is stored under the icon name plus
                                   // bigUserAvator. This matches uploadBigPic, which uploads under
                                   // md5FileName plus that suffix while uploadPic makes
                                   // md5FileName the icon.
                                   String filename = User.getIcon()+PictureFiled.bigUserAvator;
                                   Intent bigAvatorIntent = new Intent(UserInfoActivity.this,BigAvatorActivity.class);
                                   bigAvatorIntent.putExtra("filename",filename);
                                   startActivity(bigAvatorIntent);
                                   dialog.dismiss();
                              } catch (Exception e) {
                                   e.printStackTrace();
                              }

                         }
                    });

                    btn_photograph.setOnClickListener(new View.OnClickListener() {
                         @Override
                         public void onClick(View v) {
                              try {
                                   takePhotoForCamear();//拍照
                                   dialog.dismiss();
                              } catch (Exception e) {
                                   e.printStackTrace();
                              }
                         }
                    });

                    btn_album.setOnClickListener(new View.OnClickListener() {
                         @Override
                         public void onClick(View v) {
                              try {
                                   albumPic();
                                   dialog.dismiss();
                              } catch (Exception e) {
                                   e.printStackTrace();
                              }
                         }
                    });

                    builder.setView(view);

                    dialog = builder.show();
                    break;

               case R.id.ll_nickname://昵称修改

                    USER_DATE_CADE = 0;

                    modificationDate("修改昵称");

                    break;

               case R.id.tv_phone://绑定手机

                         modificationPhone();

                    break;

               case R.id.ll_address://地区修改

                    USER_DATE_CADE = 2;
                    // The result returns to onActivityResult, whose city branch uploads the chosen
                    // name with USER_DATE_CADE still 2.
                    startActivityForResult(new Intent(this,CityActivity.class)
                                 .putExtra("code",citycode),citycode);

                    break;

               case R.id.ll_signature://个性签名

                    USER_DATE_CADE = 3;
                    modificationDate("修改个性签名");

                    break;
               case R.id.ll_myfans://我的粉丝
                    startActivity(new Intent(this, MyFansActivity.class));
                    break;
               case R.id.myFocus://我的关注
                    startActivity(new Intent(this, MyFocusActivity.class));
                    break;

               case R.id.btn_exit://点击退出登录
                    // The progress dialog is shown before Util.ExitApp is called.
                    progressDialog.show();
                    Util.ExitApp();// 退出该软件
                    break;
          }

     }

    private void modificationPhone() {
         // Builds the phone-change dialog. btn_code checks the number, sends a code request and
         // starts the countdown. btn_yes becomes usable once the code field holds four or more
         // characters, and it submits the code and the number to
         // LoginOrRegister.modificationPhone. btn_code is kept in a field because MyRunnable and
         // the dismiss listener update it.
         final View view = LayoutInflater.from(this).inflate(R.layout.alertdialog_modification_phone,null);
         AlertDialog.Builder builder = new AlertDialog.Builder(this);
         TextView titleview = new TextView(this);
         titleview.setText("修改手机号");
         titleview.setTextSize(16);
         titleview.setPadding(35, 15, 5, 5);
         builder.setCustomTitle(titleview);

         final EditText etphone = (EditText) view.findViewById(R.id.dialog_edit);
         final EditText etcode = (EditText) view.findViewById(R.id.et_code);
         Button btn_no = (Button) view.findViewById(R.id.btn_no);
         final Button btn_yes = (Button) view.findViewById(R.id.btn_yes);
         btn_code = (Button) view.findViewById(R.id.btn_code);

         // Confirm starts disabled with the light background until the code length reaches 4.
         btn_yes.setEnabled(false);
         btn_yes.setBackgroundResource(R.drawable.btn_backgroup_xlyellow);
         builder.setView(view);

         etcode.addTextChangedListener(new TextWatcher() {

              @Override
              public void beforeTextChanged(CharSequence s, int start, int count, int after) {

              }

              @Override
              public void onTextChanged(CharSequence s, int start, int before, int count) {

              }

              @Override
              public void afterTextChanged(Editable s) {
                   // Typing "123" keeps confirm disabled, "1234" enables it, and deleting back to
                   // three characters disables it again.
                   if (s.length() >= 4) {
                        btn_yes.setEnabled(true);
                        btn_yes.setBackgroundResource(R.drawable.btn_backgroup_yellow);
                   } else {
                        btn_yes.setEnabled(false);
                        btn_yes.setBackgroundResource(R.drawable.btn_backgroup_xlyellow);
                   }
              }
         });


         btn_no.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                   // dateDialog is assigned by builder.show() below, before this button can be
                   // pressed.
                   dateDialog.dismiss();
              }
         });

         btn_code.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                   // The number is captured into content when a code is requested. btn_yes later
                   // submits this captured value, not whatever is in etphone at that moment.
                   content = etphone.getText().toString();

                   // The only format check is an exact length of 11 characters.
                   if(content.length()!=11){

                        Toast.makeText(UserInfoActivity.this,"手机号不正确",Toast.LENGTH_SHORT).show();

                   }else{

                        registerCode(content);
                   }
              }
         });



         btn_yes.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {


                   // Validates the number captured when the code was requested; without a code
                   // request content is "" or null and the empty-number toast shows.
                   if("".equals(content) || content==null){

                        Toast.makeText(UserInfoActivity.this,"手机号不能为空",Toast.LENGTH_SHORT).show();

                   }else{

                        if(content.length()!=11){

                             Toast.makeText(UserInfoActivity.this,"手机号不正确",Toast.LENGTH_SHORT).show();

                        }else {

                             final String code = etcode.getText().toString();

                             LoginOrRegister.getInstance().modificationPhone(code, content, new loginCallBack() {
                                  @Override
                                  public void onLoginSucceed(String username, String nickname) {
                                       // On success the header is updated, the dialog is closed,
                                       // and the countdown is stopped and reset so btn_code can be
                                       // used again.
                                       tv_username.setText("手机  " + content);
                                       dateDialog.dismiss();
                                       handler.removeCallbacks(runnable);
                                       btn_code.setEnabled(true);
                                       btn_code.setText("获取验证");
                                       count=120;
                                       btn_code.setBackgroundResource(R.drawable.btn_backgroup_blue);
                                       Toast.makeText(UserInfoActivity.this,"修改成功,请重新登录",Toast.LENGTH_SHORT).show();
                                       // Waits 1500 ms on a separate thread, which keeps the UI
                                       // thread free, and then presses the exit button
                                       // programmatically to log the user out.
                                       new Thread() {

                                            public void run() {
                                                 try {
                                                      sleep(1500);
                                                 } catch (InterruptedException e) {
                                                      e.printStackTrace();
                                                 }

                                                 // 退出登录会操作界面，需回到主线程
                                                 runOnUiThread(new Runnable() {
                                                      @Override
                                                      public void run() {
                                                           btn_exit.callOnClick();
                                                      }
                                                 });
                                            };
                                       }.start();
                                       // Runs right after starting the thread; the delayed exit
                                       // does not read content.
                                       content = "";
                                  }

                                  @Override
                                  public void onLoginFailed(String mas) {
                                       // On failure the server's message is shown and the
                                       // countdown is reset, so a new code can be requested at
                                       // once.
                                       Toast.makeText(UserInfoActivity.this,mas, Toast.LENGTH_SHORT).show();
                                       handler.removeCallbacks(runnable);
                                       btn_code.setEnabled(true);
                                       btn_code.setText("获取验证");
                                       count=120;
                                       btn_code.setBackgroundResource(R.drawable.btn_backgroup_blue);
                                       content = "";
                                  }
                             });
                        }

                   }


              }

         });


         // Assigned here so that the buttons above can dismiss it. The listener below runs on any
         // dismissal: btn_no, success, the back key or a touch outside.
         dateDialog = builder.show();

         dateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
              @Override
              public void onDismiss(DialogInterface dialog) {

                   handler.removeCallbacks(runnable);
                   btn_code.setEnabled(true);
                   btn_code.setText("获取验证");
                   count=120;
                   btn_code.setBackgroundResource(R.drawable.btn_backgroup_blue);
                   content = "";
              }
         });



    }

    private void registerCode(String phone) {
         // Disables the button and shows "剩余120秒" right away. The countdown runs whatever the
         // server answers; a failed send only shows a toast.
         btn_code.setEnabled(false);
         btn_code.setBackgroundResource(R.drawable.btn_backgroup_lightbule);
         btn_code.setText("剩余" + count + "秒");
         runnable = new MyRunnable();
         // The first tick comes after 999 ms, and MyRunnable then reposts itself every 1000 ms, so
         // after one second the text reads "剩余119秒".
         handler.postDelayed(runnable, 999);

         //调用后台接口发送验证码
         LoginOrRegister.getInstance().modificationPhoneCode(phone, new ObjectCallBack() {
              @Override
              public void onLoginSucceed(Object obj) {
              }

              @Override
              public void onLoginFailed(Object obj) {
                   Toast.makeText(UserInfoActivity.this, obj.toString(), Toast.LENGTH_SHORT).show();
              }
         });
    }


    private void modificationSex() {

         // A radio choice stores the sex in content. Confirm uploads it when a choice exists and
         // no upload is running, then closes the dialog in both cases.
         View view = LayoutInflater.from(this).inflate(R.layout.alertdialog_set_sex,null);

         AlertDialog.Builder builder = new AlertDialog.Builder(this);

         Button comfirm  = (Button) view.findViewById(R.id.comfirm);
         Button cancel  = (Button) view.findViewById(R.id.cancel);
         RadioGroup sex_radiogroup = (RadioGroup) view.findViewById(R.id.sex_radiogroup);

         cancel.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                   sex_dialog.dismiss();

              }
         });

         sex_radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
              @Override
              public void onCheckedChanged(RadioGroup group, int checkedId) {// 设置性别
                   // Only the two radio ids set content; any other id leaves it unchanged.
                   switch (checkedId) {

                        case R.id.rb_man:

                             content = "男";

                             break;
                        case R.id.rb_woman:
                             content = "女";
                             break;

                   }
              }
         });

         comfirm.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                   // With no radio checked, content keeps what the previous edit left: "" after a
                   // finished upload, or null before any edit, and the toast asks for a choice.
                   if("".equals(content)||content==null){
                        Toast.makeText(UserInfoActivity.this,"请选择性别。",Toast.LENGTH_SHORT).show();
                   }else {
                        if (!isloading) {
                             uploadInfo();
                        } else {
                             Toast.makeText(UserInfoActivity.this, "加载异常请稍后重试！", Toast.LENGTH_SHORT).show();
                        }

                        sex_dialog.dismiss();
                   }

              }
         });



         builder.setView(view);

         sex_dialog = builder.show();

    }

    private void modificationDate(String title) {

         // One-line edit dialog shared by the nickname and signature edits; the field starts empty
         // rather than holding the current value. The positive button copies the text into content
         // and calls uploadInfo, unless the text is blank or an upload is running.
         View view = LayoutInflater.from(this).inflate(R.layout.alertdialog_layout1,null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            TextView titleview = new TextView(this);
         titleview.setText(title);
         titleview.setTextSize(18);
         titleview.setPadding(35, 15, 5, 5);
         builder.setCustomTitle(titleview);
            final EditText editText = (EditText) view.findViewById(R.id.dialog_edit);

         // The title is compared as a literal string, so only the exact signature title passed by
         // onClick gets the 30-character cap; every other title gets 18.
         if("修改个性签名".equals(title)){
              editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(30) });
         }else{
              editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(18) });
         }

            builder.setView(view);
            builder.setNegativeButton("取消",null);
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                 @Override
                 public void onClick(DialogInterface dialog, int which) {
                      content = editText.getText().toString();
                      // Whitespace-only input counts as empty, but the untrimmed text is what gets
                      // uploaded: " Tom " is sent with its spaces.
                      if("".equals(content.trim())){
                           Toast.makeText(UserInfoActivity.this,"内容为空!",Toast.LENGTH_SHORT).show();
                      }else {
                           if (!isloading) {

                                uploadInfo();
                           } else {
                                Toast.makeText(UserInfoActivity.this, "加载异常请稍后重试！", Toast.LENGTH_SHORT).show();
                           }
                      }
                 }
            });
            builder.show();
    }

     private void uploadInfo() {

          // Set before the request is built, so a second confirm made while this one is in flight
          // is refused.
          isloading = true;

          JSONObject object = new JSONObject();

          try {

               // A value outside 0 to 3 adds no key, so the empty object {} is posted.
               switch (USER_DATE_CADE){

                    case 0:

                         object.put("nickname",content);
                         break;
                    case 1:

                         object.put("sex",content);
                         break;
                    case 2:

                         object.put("city",content);
                         break;
                    case 3:

                         object.put("signature",content);
                         break;

               }

               // The callback may arrive off the UI thread, so each branch posts its User and view
               // update through runOnUiThread.
               UploadAndDown.getInstance().uploadJson(new UploadCallBack() {
                    @Override
                    public void onLoginSucceed(String result) {

                              // content is read inside the posted runnable, so the value saved is
                              // whatever content holds when that runnable runs.
                              switch (USER_DATE_CADE) {

                                   case 0:

                                        runOnUiThread(new Runnable() {
                                             @Override
                                             public void run() {
                                                  User.setNickname(content);
                                                  tv_nickname.setText(content);

                                                  content="";

                                             }
                                        });

                                        break;
                                   case 1:

                                        runOnUiThread(new Runnable() {
                                             @Override
                                             public void run() {

                                                  User.setSex(content);
                                                  // Only "女" and "男" change the icon; any other value
                                                  // leaves the current icon in place.
                                                  if("女".equals(content.trim())){

                                                       iv_sex.setImageResource(R.mipmap.girl);

                                                  }else if("男".equals(content.trim())){

                                                       iv_sex.setImageResource(R.mipmap.man);

                                                  }

                                                  content="";

                                             }
                                        });
                                        break;
                                   case 2:

                                        runOnUiThread(new Runnable() {
                                             @Override
                                             public void run() {
                                                  User.setCity(content);
                                                  tv_address.setText(content);
                                                  content="";
                                             }
                                        });
                                        break;
                                   case 3:

                                        runOnUiThread(new Runnable() {
                                             @Override
                                             public void run() {
                                                  User.setSignature(content);
                                                  tv_signature.setText(content);
                                                  content="";
                                             }
                                        });
                                        break;

                              }
                              // Cleared on the callback thread right after posting, so it can be
                              // false before the posted runnable has run.
                              isloading = false;
                         }

                    @Override
                    public void onLoginFailed(String result) {
                         runOnUiThread(new Runnable() {
                              @Override
                              public void run() {
                                   Toast.makeText(UserInfoActivity.this,"修改失败", Toast.LENGTH_SHORT).show();
                                   isloading = false;
                                   content="";
                              }
                         });

                    }
               },String.valueOf(object),new URL(Constant.USER_DATE_MODIFICATION));

          } catch (Exception e) {
               // An exception here, such as a malformed URL or a JSON error, clears the flag and
               // content so that the next edit can upload.
               isloading = false;
               content="";
               e.printStackTrace();
          }

     }

    private void albumPic() {


            // The cropped album image goes to image.jpg in the app's external files directory.
            File file = new File(getExternalFilesDir(null), "/image.jpg");
            // A crop left by an earlier pick is not read back for this one.
            file.delete();

            uri = Uri.fromFile(file);

            // Asks the picker to crop to 600×600 and to write a JPEG to uri instead of returning
            // pixel data (return-data false); the reply arrives as request 1.
            Intent albumIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            albumIntent.setType("image/*");
            albumIntent.putExtra("crop", "true");//设置剪切
            albumIntent.putExtra("aspectX", 99);
            albumIntent.putExtra("aspectY", 100);
            albumIntent.putExtra("outputX", 600);
            albumIntent.putExtra("outputY", 600);
            albumIntent.putExtra("scale", true);
            albumIntent.putExtra("return-data", false);
            albumIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            albumIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            albumIntent.putExtra("noFaceDetection", true); // no face detection
            startActivityForResult(albumIntent, 1);
    }

    // 裁剪图片的方法
    private void crop(Uri uri) {

            // Crops the camera photo to 300×300. With return-data true, the bitmap comes back in
            // the result's "data" extra rather than in a file, and the reply arrives as request 3.
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 99);
            intent.putExtra("aspectY", 100);
            //  输出图片的分辨率
            intent.putExtra("outputX", 300);
            intent.putExtra("outputY", 300);
            intent.putExtra("return-data", true); // 是否将数据返回
            startActivityForResult(intent, 3);

    }

    private void photograph() {

            // Runs only when external storage is mounted; otherwise a toast asks the user to
            // insert an SD card.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) // 判断是否有内存卡
            {
                 // A name of the form <millis>.png makes each capture a new file; the full path is
                 // kept in cameraPath for the request-2 branch.
                 String fileName = System.currentTimeMillis()+".png";
                 cameraPath = SAVED_IMAGE_DIR_PATH + fileName;  //定义相机存储路径
                 Intent intent = new Intent();
                 intent.setAction("android.media.action.IMAGE_CAPTURE");
                 File dir = new File(SAVED_IMAGE_DIR_PATH);//存储在指定路径
                 if (!dir.exists()) {
                      dir.mkdirs();
                 }
                 Uri uri = Uri.fromFile(new File(cameraPath));  // 输出路径
                 intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                 startActivityForResult(intent, 2);
            } else {

                 Toast.makeText(getApplicationContext(), "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
            }
    }

     // 取得裁剪后的图片
     @Override
     public void onActivityResult(int requestCode, int resultCode, Intent data) {
          // The city reply is detected by resultCode, the album by request 1, the camera by
          // request 2 (which leads to the crop) and the crop by request 3. The city request code
          // 1234 matches none of the later checks.
          super.onActivityResult(requestCode, resultCode, data);
          Log.i("test","   sdfsdafsdfdsf*******");
          // The avatar name is the userAvator prefix plus the user id, hashed with MD5Util and
          // given PicFormat. The same user therefore always uploads under the same name, which is
          // why the image cache for that name is cleaned after each upload.
          final String fileName = PictureFiled.userAvator  +User.getId();
          String md5FileName = MD5Util.getMD5(fileName) + PictureFiled.PicFormat;

          if(resultCode==citycode && data!=null){

               String cityname = data.getStringExtra("cityname");

               // A missing or empty city name returns with no upload.
               if("".equals(cityname) || cityname==null){
                    return ;
               }else{
                    content = cityname;

                    uploadInfo();
               }
          }

          // This is the album result. Because return-data was false, the
          // cropped image is read back from the file at uri, which albumPic set; an album that
          // does not crop leaves no file there and returns the picked image as the result's data.
          if (requestCode == 1 && resultCode == RESULT_OK && data != null && uri!=null) {
               try {
                    bitmap_touxiang = BitmapFactory.decodeStream(getContentResolver().openInputStream(pickedImage(data, uri)));
               } catch (FileNotFoundException e) {
                    e.printStackTrace();
               }

               if (bitmap_touxiang != null) {

                    try {
                         // The worker thread captures this local reference, so onDestroy nulling
                         // bitmap_touxiang does not affect an upload in progress.
                         final Bitmap picked = bitmap_touxiang;

                         new Thread() {

                              public void run() {

                                   // The full bitmap goes up first under the big-avatar name. A
                                   // copy compressed at 50 then goes up under the plain name,
                                   // which becomes the user's icon. Both steps run on this worker
                                   // thread, off the UI thread, which recycles the picked bitmap
                                   // once they are done, also when the screen has closed.
                                   uploadBigPic(md5FileName + PictureFiled.bigUserAvator, picked);

                                   Bitmap benBitmap = BitmapUtils.compressBitmap(picked, 50);

                                   uploadPic(md5FileName, benBitmap);
                                   picked.recycle();

                              }
                         }.start();

                    } catch (Exception e) {

                         e.printStackTrace();

                    }

               }

          }

          // A successful capture is handed to crop, and its result arrives as request 3.
          if (requestCode == 2 && resultCode == RESULT_OK) {
               File picture = new File(cameraPath);
               Uri uri2 = Uri.fromFile(picture);

               crop(uri2);

          }

          // Only a non-null data Intent is checked here; the bitmap itself comes from the "data"
          // extra.
          if (requestCode == 3 && data != null) {

               Bundle extras = data.getExtras();

               if (extras != null) {

                    bitmap_touxiang = extras.getParcelable("data");

                    if (bitmap_touxiang != null) {

                         try {
                              // Same upload pipeline as the album branch: the large copy first,
                              // then the copy compressed at 50, then the bitmap is recycled.
                              final Bitmap picked = bitmap_touxiang;

                              new Thread() {

                                   public void run() {

                                        uploadBigPic(md5FileName + PictureFiled.bigUserAvator, picked);

                                        Bitmap benBitmap = BitmapUtils.compressBitmap(picked, 50);

                                        uploadPic(md5FileName, benBitmap);
                                        picked.recycle();

                                   }
                              }.start();


                         } catch (Exception e) {

                              e.printStackTrace();
                         }

                    }
               }

          }


     }

     /**
      * Synchronized on the activity. It uploads the bitmap under the given name and, on success,
      * cleans the cached image for that name so the next load fetches the new one; a failure is
      * ignored.
      */
     private synchronized void uploadBigPic(final String md5FileName, Bitmap bitmap) {

          BitmapUtils.getInstance().uploadPic(bitmap, md5FileName, new ObjectCallBack() {

               @Override
               public void onLoginSucceed(Object obj) {


                    ImageLoader.getInstance().cleanCache(UserInfoActivity.this, md5FileName);
               }

               @Override
               public void onLoginFailed(Object obj) {

               }

          });
     }
    /**
     * Synchronized on the activity. After the bitmap upload succeeds, it posts {"icon": fileName}
     * to UPLOAD_TOUXIANG. Only when that post also succeeds does the UI thread update User, the
     * avatar view, the image cache and the broadcast.
     */
    private synchronized void uploadPic(final String fileName, final Bitmap bitmap) {

         BitmapUtils.getInstance().uploadPic( bitmap, fileName, new ObjectCallBack() {

              @Override
              public void onLoginSucceed(Object obj) {

                   Log.i("test", "小图片上传成功");

                   try {

                        JSONObject object = new JSONObject();

                        object.put("icon", fileName);

                        UploadAndDown.getInstance().uploadJson(new UploadCallBack() {
                             @Override
                             public void onLoginSucceed(String result) {
                                  runOnUiThread(new Runnable() {
                                       @Override
                                       public void run() {
                                            try {

                                                 Toast.makeText(UserInfoActivity.this, "头像上传成功", Toast.LENGTH_SHORT).show();

                                                 User.setIcon(fileName);
                                                 if (user_pic!=null){
                                                      // Shows the compressed bitmap that was uploaded, so
                                                      // the avatar changes without a reload from the
                                                      // server.
                                                      user_pic.setImageBitmap(bitmap);
                                                 }

                                                 //清除指定文件的缓存
                                                 ImageLoader.getInstance().cleanCache(UserInfoActivity.this, fileName);
                                                 sendBroadcast(new Intent(Constant.UPDATE_HEADPIC));//发送广播修改头像

                                            } catch (Exception e) {
                                                 e.printStackTrace();
                                            }
                                       }
                                  });
                             }

                             @Override
                             public void onLoginFailed(String result) {
                                  runOnUiThread(new Runnable() {
                                       @Override
                                       public void run() {
                                            Toast.makeText(UserInfoActivity.this, "头像上传失败", Toast.LENGTH_SHORT).show();

                                       }
                                  });
                             }

                        }, String.valueOf(object), new URL(Constant.UPLOAD_TOUXIANG));

                   } catch (Exception e) {
                        e.printStackTrace();
                   }

              }

              @Override
              public void onLoginFailed(Object obj) {
                   Toast.makeText(UserInfoActivity.this, obj.toString(), Toast.LENGTH_SHORT).show();
              }
         });

    }

    public void takePhotoForCamear() {
         // 检查是否有相机动态权限。
         if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
              // The reply to this request arrives in onRequestPermissionsResult with code 1, which
              // opens the camera once permission is granted.
              ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
         } else {
              photograph();
         }
    }

     @Override
     public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
          super.onRequestPermissionsResult(requestCode, permissions, grantResults);
          // Code 1 here is the camera-permission request; it is separate from request code 1 of
          // the album in onActivityResult.
          if (requestCode == 1) {
               // An empty grantResults array, as when the request is interrupted, is treated the
               // same as a denial.
               if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    photograph();//打开相机
               } else {
                    Toast.makeText(this, " no Permission", Toast.LENGTH_SHORT).show();
               }

          }
     }

     @Override
    protected void onDestroy() {
         try {
              // The countdown is stopped before handler and runnable are cleared, so no tick runs
              // after they are gone.
              if (handler!=null){
                   handler.removeCallbacks(runnable);
              }
              // The upload thread recycles the picked bitmap when it is done with it.
              bitmap_touxiang=null;
              dialog=null;
              dateDialog=null;
              runnable=null;
              handler=null;
              progressDialog=null;
         } catch (Exception e) {
              e.printStackTrace();
         }
          super.onDestroy();
    }
     /**
      * One countdown tick per second. While count is above 1, it decrements, shows the new value
      * and reposts itself. When count reaches 1, it restores the button and resets count to 120.
      * Starting from 120, the text runs down to "剩余1秒", and the button is usable again about 120
      * seconds after the first request.
      */
     public class MyRunnable implements Runnable {

          @Override
          public void run() {
               if (count > 1) {
                    count--;
                    // handler runs on the main thread, so this runOnUiThread call runs its block
                    // at once; the reset branch below touches the views directly.
                    runOnUiThread(new Runnable() {
                         @Override
                         public void run() {
                              btn_code.setText("剩余" + count + "秒");
                         }
                    });
                    handler.postDelayed(this, 1000);
               } else {
                    btn_code.setText("获取验证");
                    count=120;
                    btn_code.setEnabled(true);
                    btn_code.setBackgroundResource(R.drawable.btn_backgroup_blue);
               }

          }

     }

   }
