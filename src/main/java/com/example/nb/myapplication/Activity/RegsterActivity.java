/*
 * Runs both account registration and password reset on one screen, with the mode picked by the
 * "flag" extra. Requesting a code first requires an 11-character phone number. It then disables
 * the button and starts a 120-second countdown: a Handler runnable lowers the shared count each
 * second and broadcasts BTN_GET_CODE, and the receiver registered in onCreate updates the button
 * label. Submitting checks the fields and hashes the password with salted MD5. In reset mode it
 * calls forgetPassword with a callback. In registration mode it calls register, and the result
 * comes back only as ON_REGISTER_SUCCEED or ON_REGISTER_FAILED broadcasts. The receiver is
 * unregistered and the pending tick removed in onDestroy.
 */
package com.example.nb.myapplication.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.example.nb.myapplication.Constant.Constant;
import com.example.nb.myapplication.R;
import com.example.nb.myapplication.model.LoginOrRegister;
import com.hyphenate.easeui.User;
import com.hyphenate.easeui.easeuiCallback.ObjectCallBack;
import com.hyphenate.easeui.utils.MD5Util;

public class RegsterActivity extends BaseActivity implements View.OnClickListener {
    private Button goToRegsiter, btn_get_code;
    private TextView tv_back_register;
    private EditText etUserName, etPassWork, etCode, etpassWorkAgain;
    /**
     * Holds the raw confirmation text, which is compared with passWork before hashing.
     */
    private String passWorkAgain;
    /**
     * Holds the typed password at first, then the salted MD5 hash once the checks pass.
     */
    private String passWork;
    private String userName = null;
    /**
     * "forgetPassword" selects reset mode; any other value, or no extra, means registration.
     */
    private String flag;
    /**
     * Seconds left on the code countdown, shared by the runnable, the receiver and the failure
     * callbacks; every stop path sets it back to 120.
     */
    int count = 120;
    private Runnable runnable;
    private Handler handler;
    /**
     * 2 means no choice has been made yet; registration is refused while it stays 2.
     */
    private int sex = 2;//性别  男0  女 1
    private RadioGroup sex_radiogroup;
    private LinearLayout ll_sex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regster);

        goToRegsiter = (Button) findViewById(R.id.goToRegsiter);
        btn_get_code = (Button) findViewById(R.id.btn_get_code);
        etpassWorkAgain = (EditText) findViewById(R.id.regis_passWork_again);
        tv_back_register = (TextView) findViewById(R.id.tv_back_register);

        etUserName = (EditText) findViewById(R.id.register_userName);
        etPassWork = (EditText) findViewById(R.id.register_passWork);
        etCode = (EditText) findViewById(R.id.register_code);
        tv_back_register = (TextView) findViewById(R.id.tv_back_register);
        sex_radiogroup = (RadioGroup) findViewById(R.id.sex_radiogroup);
        ll_sex = (LinearLayout) findViewById(R.id.ll_sex);

        // Created on the main thread, so posted runnables run there and can change views directly.
        handler = new Handler();
        setListener();
        //注册广播接收器
        registerBroadcastReceiver();

        // Reset mode only relabels the submit button, changes the password hint and hides the sex
        // choice; sex stays 2, which the reset path never checks.
        flag = getIntent().getStringExtra("flag");
        if ("forgetPassword".equals(flag)) {
            goToRegsiter.setText("确认");
            etPassWork.setHint("新的密码");
            ll_sex.setVisibility(View.GONE);
        }

    }

    private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.BTN_GET_CODE);
        filter.addAction(Constant.ON_REGISTER_FAILED);
        filter.addAction(Constant.ON_REGISTER_SUCCEED);

        // Stays registered until onDestroy, so broadcasts sent while the screen exists reach it
        // whether or not it is in the foreground.
        registerReceiver(receiver, filter);
    }

    //    把得到的情况写入界面
    public BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            //定义一个广播用来接收是否服务器请求成功的消息
            String action = intent.getAction();

            // Success only re-enables the button and shows a toast; the screen stays open.
            if (action.equals(Constant.ON_REGISTER_SUCCEED)) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        goToRegsiter.setEnabled(true);
                        Toast.makeText(RegsterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            if (action.equals(Constant.ON_REGISTER_FAILED)) {
                // The failure text comes from the broadcast's "error" extra.
                String error = intent.getStringExtra("error");
                runOnUiThread(new Runnable() {
                    public void run() {
                        goToRegsiter.setEnabled(true);
                        Toast.makeText(RegsterActivity.this, error, Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // The label reads the shared count, which the runnable has already lowered before
            // broadcasting. The click shows 120, the ticks show 119 down to 1, and then the
            // runnable restores the label.
            if (action.equals(Constant.BTN_GET_CODE)) {
                btn_get_code.setText("剩余" + count + "秒");
            }
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the runnable stops any pending countdown tick from running after the screen is
        // gone.
        unregisterReceiver(receiver);
        if (handler != null)
            handler.removeCallbacks(runnable);
    }

    private void setListener() {
        goToRegsiter.setOnClickListener(this);
        tv_back_register.setOnClickListener(this);
        btn_get_code.setOnClickListener(this);
        sex_radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the two sex buttons change the value; any other id leaves it as it was.
                switch (checkedId) {
                    case R.id.rb_man: {
                        sex = 0;
                        break;
                    }
                    case R.id.rb_woman: {
                        sex = 1;
                        break;
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_code://验证码
                userName = etUserName.getText().toString();
                // Only the length is checked, so exactly 11 characters passes whatever they are,
                // while 10 or 12 is rejected before anything is scheduled or sent.
                if (userName.length() != 11) {//判断手机号码是否有误
                    Toast.makeText(this, "手机号码格式错误", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The disabled button ignores further clicks, so only one countdown runs at a
                // time.
                btn_get_code.setEnabled(false);//设置按钮无效
                btn_get_code.setBackgroundResource(R.drawable.btn_backgroup_lightbule);
                btn_get_code.setText("剩余" + count + "秒");

                //handler执行之后一秒的线程
                runnable = new Runnable() {
                    public void run() {
                        // With count at 2, this tick lowers it to 1 and schedules another; the
                        // next tick finds 1, skips this branch, and restores the button instead.
                        if (count > 1) {
                            count -= 1;
                            Intent intent = new Intent(Constant.BTN_GET_CODE);
                            sendBroadcast(intent);
                            handler.postDelayed(this, 1000);
                        } else {
                            btn_get_code.setText("获取验证");
                            // Resetting to 120 lets the next request start a full countdown.
                            count = 120;
                            btn_get_code.setEnabled(true);//设置按钮可用
                            btn_get_code.setBackgroundResource(R.drawable.btn_backgroup_blue);
                            handler.removeCallbacks(runnable);
                        }
                    }
                };
                // The first tick comes about a second later, and the code request below is sent
                // right away, without waiting for it.
                handler.postDelayed(runnable, 999);

                // Reset mode asks for a code through forgetpasswoedCode, registration through
                // registerCode; both handle failure the same way.
                if ("forgetPassword".equals(flag)) {
                    LoginOrRegister.getInstance().forgetpasswoedCode(userName, new ObjectCallBack() {
                        // Success does nothing here; the countdown keeps running until it runs
                        // out.
                        @Override
                        public void onLoginSucceed(Object o) {
                        }

                        // On failure it shows the server message, cancels the pending tick and
                        // restores the button and count, so the user can ask again at once.
                        @Override
                        public void onLoginFailed(Object o) {
                            Toast.makeText(RegsterActivity.this, "service:" + o.toString(), Toast.LENGTH_SHORT).show();
                            handler.removeCallbacks(runnable);//提前退出线程
                            btn_get_code.setEnabled(true);//设置按钮可用
                            btn_get_code.setText("获取验证");
                            count = 120;
                            btn_get_code.setBackgroundResource(R.drawable.btn_backgroup_blue);
                        }
                    });
                } else {
                    LoginOrRegister.getInstance().registerCode(userName, new ObjectCallBack() {
                        @Override
                        public void onLoginSucceed(Object o) {
                        }

                        @Override
                        public void onLoginFailed(Object o) {
                            Toast.makeText(RegsterActivity.this, "service:" + o.toString(), Toast.LENGTH_SHORT).show();
                            handler.removeCallbacks(runnable);//提前退出线程
                            btn_get_code.setEnabled(true);//设置按钮可用
                            btn_get_code.setText("获取验证");
                            count = 120;
                            btn_get_code.setBackgroundResource(R.drawable.btn_backgroup_blue);
                        }
                    });
                }

                break;
            case R.id.tv_back_register://返回按钮功能
                finish();
                break;
            case R.id.goToRegsiter:
                try {
                    userName = etUserName.getText().toString();
                    passWork = etPassWork.getText().toString();
                    passWorkAgain = etpassWorkAgain.getText().toString();
                    String code = etCode.getText().toString();
                    // Checks run in this order: phone length, password of at least 6 characters,
                    // matching confirmation, non-empty code. The first one that fails shows a
                    // toast and clears the related fields; for example, a 5-character password
                    // clears both password boxes.
                    if (userName.length() != 11) {
                        Toast.makeText(this, "请输入11位手机号码", Toast.LENGTH_SHORT).show();
                        etUserName.setText("");
                    } else if (passWork.length() >= 6) {
                        if (passWork.equals(passWorkAgain)) {
                            if ("".equals(code)) {
                                Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
                            } else {
                                // The button stays disabled until a callback, a result broadcast
                                // or the sex check below enables it again.
                                goToRegsiter.setEnabled(false);//使按钮不可点实现
                                // Only the hashed form goes into the User sent to the server.
                                passWork = MD5Util.getMD5_add_salt(passWork);
                                User user = new User();
                                user.setPassWork(passWork);
                                user.setUserName(userName);
                                // Sent as text: "0", "1", or "2" when no choice was made.
                                user.setSex(sex + "");
                                if ("forgetPassword".equals(flag)) {
                                    // Reset mode gets its result through this callback and closes
                                    // the screen on success.
                                    LoginOrRegister.getInstance().forgetPassword(user, code, new ObjectCallBack() {
                                        @Override
                                        public void onLoginSucceed(Object o) {
                                            goToRegsiter.setEnabled(true);
                                            Toast.makeText(RegsterActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                                            finish();
                                        }

                                        @Override
                                        public void onLoginFailed(Object o) {
                                            goToRegsiter.setEnabled(true);
                                            Toast.makeText(RegsterActivity.this, "修改失败：" + o.toString(), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } else {
                                    // This check runs after the button was disabled, so it enables
                                    // it again before returning.
                                    if (sex == 2) {
                                        Toast.makeText(RegsterActivity.this, "请选择性别", Toast.LENGTH_SHORT).show();
                                        goToRegsiter.setEnabled(true);
                                        return;
                                    }
                                    // No callback here; the outcome arrives as a broadcast, and
                                    // the receiver enables the button again.
                                    LoginOrRegister.getInstance().register(user, code);
                                }


                            }
                        } else {
                            Toast.makeText(this, "两个密码输入不一致", Toast.LENGTH_SHORT).show();
                            etPassWork.setText("");
                            etpassWorkAgain.setText("");
                        }
                    } else {
                        Toast.makeText(this, "请输入至少六位数密码", Toast.LENGTH_SHORT).show();
                        etPassWork.setText("");
                        etpassWorkAgain.setText("");
                    }

                } catch (Exception e) {
                    // Any exception while reading or submitting the form closes the screen.
                    finish();
                }

                break;
        }
    }
}
