/*
 * Handles session teardown and server error text for the app. tokenError and ExitApp both end in
 * clearInfo, which logs out of the Hyphenate chat client, empties the shared static caches held by
 * MyApplication, DemoHelper and SaveContacts, wipes the "userInfo" preferences and finishes the
 * context returned by MyApplication.getContext(). Toasts are shown from newly started threads that
 * prepare their own Looper, so the message can appear whatever thread the caller is on.
 * getErrorInfo is a separate, stateless lookup from server result codes to Chinese display
 * messages.
 */
package com.example.nb.myapplication.Util;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.example.nb.myapplication.Icallback.loginCallBack;
import com.example.nb.myapplication.MyApplication;
import com.example.nb.myapplication.model.LoginOrRegister;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.SaveContacts;

/**
 * Static helpers only; all state they touch lives in other classes' static fields, so calls from
 * any screen affect the whole app session.
 */
public class Util {

    /**
     * 错误token
     */
    public static void tokenError() {
        // Toast needs a Looper on the thread that shows it, so a throwaway thread prepares one
        // before showing the message and then runs its loop.
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                Toast.makeText(MyApplication.getContext(), "该账号已在其它设备登录，如不是本人操作请修改密码。", Toast.LENGTH_LONG).show();
                Looper.loop();
            }
        }.start();
        // The no-argument Handler binds to the calling thread's Looper, so tokenError must be
        // called from a thread that has one, such as the main thread; otherwise construction
        // throws before clearInfo is scheduled.
        Handler handler = new Handler();
        // The 2000 ms delay gives the toast time to appear before clearInfo finishes the screen.
        handler.postDelayed(new Runnable() {
            public void run() {
                clearInfo();
            }
        }, 2000);
    }

    /**
     * 退出应用
     */
    public static void ExitApp() {
        // The app-level logout runs first; local data is cleared only when it reports success
        // through onLoginSucceed, whose username and password arguments are unused here.
        LoginOrRegister.getInstance().logout(new loginCallBack() {
            @Override
            public void onLoginSucceed(String username, String password) {
                clearInfo();
            }
            @Override
            public void onLoginFailed(String s) {
                // On failure nothing is cleared, so the session and cached data stay in place and
                // only a toast is shown, using the same Looper-thread pattern as tokenError.
                new Thread() {
                    @Override
                    public void run() {
                        Looper.prepare();
                        Toast.makeText(MyApplication.getContext(), "退出失败,请重新登录", Toast.LENGTH_LONG).show();
                        Looper.loop();
                    }
                }.start();
            }
        });
    }

    /**
     * 清理信息
     */
    private static void clearInfo() {
        // The chat logout is asynchronous and all three callbacks are empty, so local cleanup
        // below proceeds at once without waiting for or checking the SDK result.
        EMClient.getInstance().logout(true, new EMCallBack() {//退出登录
            @Override
            public void onSuccess() {
            }
            @Override
            public void onProgress(int i, String s) {
            }
            @Override
            public void onError(int i, String s) {
            }
        });

        // The steps run in order inside one try, so an exception in any clear call skips every
        // later step, including the preferences wipe and resetting isloop.
        try {
            MyApplication.chatGroupUsers.clear();
            MyApplication.movies.clear();
            MyApplication.movie = null;
            MyApplication.addId.clear();
            DemoHelper.map.clear();
            SaveContacts.groupList.clear();
            SaveContacts.map.clear();
            // Mode and file name must match whatever code stores the login data, or the stored
            // values would survive logout.
            SharedPreferences sp = MyApplication.getContext().getSharedPreferences("userInfo", MyApplication.getContext().MODE_PRIVATE);
            // commit writes synchronously, so the preferences are empty before finish runs.
            sp.edit().clear().commit();
            MyApplication.isloop = false;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // In finally so the screen is finished even when clearing throws partway through.
            MyApplication.getContext().finish();
        }
    }

    /**
     * 获取错误详情
     */
    public static String getErrorInfo(String s) {
        // Starts empty, so null, unknown or unlisted codes all return "". Using the literal's
        // equals keeps a null argument from throwing.
        String msg = "";
        //活动返回
        if ("3000".equals(s)) {
            msg = "Id为空";
        } else if ("3001".equals(s)) {
            msg = "Province不能为空  省";
        } else if ("3002".equals(s)) {
            msg = "City不能为空市";
        } else if ("3003".equals(s)) {
            msg = "Districti 不能为空   区 镇";
        } else if ("3004".equals(s)) {
            msg = "现有人数不能为空";
        } else if ("3005".equals(s)) {
            msg = "招集人数不能为空";
        } else if ("3006".equals(s)) {
            msg = "预计费用不能为空";
        } else if ("3007".equals(s)) {
            msg = "平均费用不能为空";
        } else if ("3008".equals(s)) {
            msg = "经纬度不能为空";
        } else if ("3009".equals(s)) {
            msg = "分类不能为空 ";
        } else if ("3010".equals(s)) {
            msg = "共享时间不能为空";
        } else if ("3011".equals(s)) {
            msg = "共享发布者可用";
        } else if ("3012".equals(s)) {
            msg = "修改状态失败";
        } else if ("3013".equals(s)) {
            msg = "共享参与发布者可用";
        } else if ("3014".equals(s)) {
            msg = "共享不存在";
        } else if ("3015".equals(s)) {
            msg = "参与申请不存在   或者以经在共享中";
        } else if ("3016".equals(s)) {
            msg = "不可重复确认共享";
        } else if ("3017".equals(s)) {
            msg = "Saids 不能为空   确认共享必须参加最少一个参与";
        } else if ("3018".equals(s)) {
            msg = "参与人数不能超过共享人数应招人数";
        } else if ("3019".equals(s)) {
            msg = "Said不能有重覆值";
        } else if ("3020".equals(s)) {
            msg = "请先确认共享";
        } else if ("3021".equals(s)) {
            msg = "共享不存在 或者 完成共享时间早于共享时间";
        } else if ("3022".equals(s)) {
            msg = "此参与在共享中";
        } else if ("3023".equals(s)) {
            msg = "此用户下匹配共享和参与都查询无数据";
        } else if ("3024".equals(s)) {
            msg = "此共享中没有  （spid）参与";
        } else if ("3025".equals(s)) {
            msg = "参与在共享中不可删除";
        } else if ("3026".equals(s)) {
            msg = "参与不在共享中 或者 共享以完成";
        } else if ("3027".equals(s)) {
            msg = "不能申请自己的共享";
        } else if ("3028".equals(s)) {
            msg = "参与申请共享  重复申请  一个id只能同时申请一次";
        } else if ("3029".equals(s)) {
            msg = "State 只能为1、2、3";
        } else if ("3030".equals(s)) {
            msg = "参与成员只能添加一次";
        } else if ("3031".equals(s)) {
            msg = "参与发布者可用";
        } else if ("3032".equals(s)) {
            msg = "请先完成共享";
        } else if ("3033".equals(s)) {
            msg = "不能提前完成共享";
        }
        //用户模块
        else if ("1000".equals(s)) {
            msg = "未知错误";
        } else if ("1001".equals(s)) {
            msg = "用户名为空";
        } else if ("1002".equals(s)) {
            msg = "密码错误";
        } else if ("1003".equals(s)) {
            msg = "用户名不合法（应为手机 号）";
        } else if ("1004".equals(s)) {
            msg = "用户以存在";
        } else if ("1005".equals(s)) {
            msg = "注册失败（未知原因）";
        } else if ("1006".equals(s)) {
            msg = "传入参数为空（或者错误）";
        } else if ("1007".equals(s)) {
            msg = "用户不存在";
        } else if ("1008".equals(s)) {
            msg = "环信登录失败";
        } else if ("1009".equals(s)) {
            msg = "Token值错误";
        } else if ("1010".equals(s)) {
            msg = "环信退出失败";
        } else if ("1011".equals(s)) {
            msg = "好友以存在";
        } else if ("1012".equals(s)) {
            msg = "增加好友失败";
        } else if ("1013".equals(s)) {
            msg = "删除好友失败";
        } else if ("1014".equals(s)) {
            msg = "上传图片为空";
        } else if ("1015".equals(s)) {
            msg = "第一个参数为id 第二个参数为token";
        } else if ("1016".equals(s)) {
            msg = "增加群失败";
        } else if ("1017".equals(s)) {
            msg = "查询用户不在该群";
        } else if ("1018".equals(s)) {
            msg = "群主才可用";
        } else if ("1019".equals(s)) {
            msg = "环信删除群失败";
        } else if ("1020".equals(s)) {
            msg = "环信删除群成员失败";
        } else if ("1021".equals(s)) {
            msg = "环信增加群成员失败";
        } else if ("1022".equals(s)) {
            msg = "无权修改群成员昵称（群主 本成员可修改）";
        } else if ("1023".equals(s)) {
            msg = "修改群信息失败";
        } else if ("1024".equals(s)) {
            msg = "修改群主失败";
        } else if ("1025".equals(s)) {
            msg = "群成员退出群失败";
        } else if ("1026".equals(s)) {
            msg = "群成员id有相同值   (idr)";
        } else if ("1027".equals(s)) {
            msg = "id不能为空";
        } else if ("1028".equals(s)) {
            msg = "token不能为空!";
        } else if ("1029".equals(s)) {
            msg = "帐号以锁定，请联系管理员";
        } else if ("1030".equals(s)) {
            msg = "以是好友，不可重复增加";
        } else if ("1031".equals(s)) {
            msg = "旧密码错误";
        } else if ("1032".equals(s)) {
            msg = "新密码不正确";
        } else if ("1033".equals(s)) {
            msg = "验证码以失效";
        } else if ("1034".equals(s)) {
            msg = "验证码错误";
        } else if ("1035".equals(s)) {
            msg = "修改密码失败（环信）";
        } else if ("1036".equals(s)) {
            msg = "请120秒后再试（获取手机验证码）";
        } else if ("1037".equals(s)) {
            msg = "短信系统错误（联系管理员）";
        } else if ("1038".equals(s)) {
            msg = "增加好友不可增加自己";
        } else if ("1039".equals(s)) {
            msg = "增加好友错误（请发送增加好友请求）";
        } else if ("1040".equals(s)) {
            msg = "以是群成员不可重复增加";
        } else if ("1041".equals(s)) {
            msg = "不是群成员不可删除";
        } else if ("1042".equals(s)) {
            msg = "群主不可退出群";
        } else if ("1043".equals(s)) {
            msg = "不是群成员不可增加群成员";
        } else if ("1044".equals(s)) {
            msg = "增加群状态值不正确 0 1";
        } else if ("1045".equals(s)) {
            msg = "群主不可申请增加本群";
        } else if ("1046".equals(s)) {
            msg = "长时间没有登录请重新登录  （token过期  或者不存在）";
        }
        // Exact string matching only, so a code with surrounding spaces or a leading zero such as
        // " 1009" also yields "".
        return msg;
    }
}
