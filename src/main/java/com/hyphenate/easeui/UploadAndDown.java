/*
 * Posts JSON to a server and downloads images over HttpURLConnection. uploadJson sends the POST on
 * a new thread with the user id and token as headers, then reports through UploadCallBack:
 * onLoginSucceed with the response JSON when its state is 0, otherwise onLoginFailed. For a
 * non-zero state, showErrorInfo turns the server's numeric message code into a Chinese description
 * before reporting failure. downAvator opens a GET on the caller's thread and hands the raw stream
 * back to the caller.
 */
package com.hyphenate.easeui;

import com.hyphenate.easeui.easeuiCallback.UploadCallBack;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class UploadAndDown {

    public static String BOUNDARY = "--------------520-13-14";
    private String MULTIPART_FORM_DATA = "multipart/form-data";
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static UploadAndDown uploadAndDown;

    public static UploadAndDown getInstance(){
        if(uploadAndDown==null){
            uploadAndDown=new UploadAndDown();
        }
        return uploadAndDown;
    }
    /**
     * Posts content to url as JSON.
     */
    public void uploadJson(final UploadCallBack callBack, final String content, final URL url){
        // The caller returns at once, and every callback runs on this worker thread, so UI updates
        // inside the callback must be posted to the main thread.
        new Thread(){
            @Override
            public void run() {
                try {
                    HttpURLConnection conn= (HttpURLConnection) url.openConnection();
                    // Only connecting is bounded at 5000 ms; reading uses the connection's default
                    // timeout.
                    conn.setConnectTimeout(5000);
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.setRequestProperty("Charset", "utf-8");
                    // Id and token are read from User when the request is sent, not when
                    // uploadJson is called.
                    conn.addRequestProperty("id", String.valueOf(User.getId()));
                    conn.addRequestProperty("token", String.valueOf(User.getToken()));
                    OutputStream os = conn.getOutputStream();
                    // On Android the default charset is UTF-8, which matches the declared Charset
                    // header.
                    os.write(content.getBytes());
                    os.close();
                    // getResponseCode completes the request and waits for the status. A body is
                    // read only for 200; any other status, e.g. 500, goes to onLoginFailed as the
                    // text "500".
                    int code=conn.getResponseCode();
                    if(code==200){
                        InputStreamReader in=new InputStreamReader(conn.getInputStream(),"utf-8");
                        BufferedReader reader=new BufferedReader(in);
                        String readData="";
                        String responseData="";
                        // Lines are joined without separators, which keeps JSON valid because
                        // newlines in JSON can only be whitespace between tokens.
                        while ((readData=reader.readLine())!=null){
                            responseData+=readData;
                        }

                        // The body must be a JSON object with an int state and a string message.
                        // If either is missing, getInt or getString throws JSONException, which
                        // the catch below reports through onLoginFailed.
                        JSONObject obj=new JSONObject(responseData);
                        int state=obj.getInt("state");
                        String message=obj.getString("message");
                        reader.close();
                        // State 0 passes the whole object, re-serialized, to onLoginSucceed. For
                        // example, state 1 with message "1002" goes through showErrorInfo and
                        // fails with the wrong-password text.
                        if(state==0){
                            callBack.onLoginSucceed(obj.toString());
                        }else{
                            showErrorInfo(callBack,message);
                        }
                    }else{
                        callBack.onLoginFailed(String.valueOf(code));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    callBack.onLoginFailed(e.toString());
                }

            }
        }.start();
    }

    /**
     *
     *      下载小头像
     */
    public static InputStream downAvator(String url) throws IOException {
        // Default timeouts apply, and the status is not checked here; getInputStream throws
        // IOException for error statuses such as 404. Calling this on the Android main thread
        // throws NetworkOnMainThreadException.
        URL imageUrl = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
        conn.setDoInput(true);
        conn.setRequestMethod("GET");
        //得到网络返回的输入流
        InputStream is = conn.getInputStream();
        return is;
    }

    /**
     * Maps the message code to text by exact string match: each code from 3000 to 3028 and from
     * 1000 to 1046 has its own description. Any other code leaves error as an empty string, which
     * is still reported as a failure.
     */
    private void showErrorInfo(UploadCallBack callBack,String message) {
        String error="";
        // With the literal first, a null message skips every branch instead of throwing.
        if("3000".equals(message)){
            error="Id为空";
        }else if("3001".equals(message)){
            error="Province不能为空  省";
        }else if("3002".equals(message)){
            error="City不能为空市";
        }else if("3003".equals(message)){
            error="Districti 不能为空   区 镇";
        }else if("3004".equals(message)){
            error="现有人数不能为空";
        }else if("3005".equals(message)){
            error="招集人数不能为空";
        }else if("3006".equals(message)){
            error="预计费用不能为空";
        }else if("3007".equals(message)){
            error="平均费用不能为空";
        }else if("3008".equals(message)){
            error="经纬度不能为空";
        }else if("3009".equals(message)){
            error="分类不能为空 ";
        }else if("3010".equals(message)){
            error="共享时间不能为空";
        }else if("3011".equals(message)){
            error="共享发布者可用";
        }else if("3012".equals(message)){
            error="修改状态失败";
        }else if("3013".equals(message)){
            error="共享参与发布者可用";
        }else if("3014".equals(message)){
            error="共享不存在";
        }else if("3015".equals(message)){
            error="参与申请不存在   或者以经在共享中";
        }else if("3016".equals(message)){
            error="不可重复确认共享";
        }else if("3017".equals(message)){
            error="Saids 不能为空   确认共享必须参加最少一个参与";
        }else if("3018".equals(message)){
            error="参与人数不能超过共享人数应招人数";
        }else if("3019".equals(message)){
            error="Said不能有重覆值";
        }else if("3020".equals(message)){
            error="请先确认共享";
        }else if("3021".equals(message)){
            error="共享不存在 或者 完成共享时间早于共享时间";
        }else if("3022".equals(message)){
            error="此参与在共享中";
        }else if("3023".equals(message)){
            error="此用户下匹配共享和参与都查询无数据";
        }else if("3024".equals(message)){
            error="此共享中没有  （spid）参与";
        }else if("3025".equals(message)){
            error="参与在共享中不可删除";
        }else if("3026".equals(message)){
            error="参与不在共享中 或者 共享以完成";
        }else if("3027".equals(message)){
            error="不能申请自己的共享";
        }else if("3028".equals(message)){
            error="参与申请共享  重复申请  一个id只能同时申请一次";
        }else if("1000".equals(message)){
            error="未知错误";
        }else if("1001".equals(message)){
            error="用户名为空";
        }else if("1002".equals(message)){
            error="密码错误";
        }else if("1003".equals(message)){
            error="用户名不合法（应为手机 号）";
        }else if("1004".equals(message)){
            error="用户以存在";
        }else if("1005".equals(message)){
            error="注册失败（未知原因）";
        }else if("1006".equals(message)){
            error="传入参数为空（或者错误）";
        }else if("1007".equals(message)){
            error="用户不存在";
        }else if("1008".equals(message)){
            error="环信登录失败";
        }else if("1009".equals(message)){
            error="Token值错误";
        }else if("1010".equals(message)){
            error="环信退出失败";
        }else if("1011".equals(message)){
            error="好友以存在";
        }else if("1012".equals(message)){
            error="增加好友失败";
        }else if("1013".equals(message)){
            error="删除好友失败";
        }else if("1014".equals(message)){
            error="上传图片为空";
        }else if("1015".equals(message)){
            error="第一个参数为id 第二个参数为token";
        }else if("1016".equals(message)){
            error="增加群失败";
        }else if("1017".equals(message)){
            error="查询用户不在该群";
        }else if("1018".equals(message)){
            error="群主才可用";
        }else if("1019".equals(message)){
            error="环信删除群失败";
        }else if("1020".equals(message)){
            error="环信删除群成员失败";
        }else if("1021".equals(message)){
            error="环信增加群成员失败";
        }else if("1022".equals(message)){
            error="无权修改群成员昵称（群主 本成员可修改）";
        }else if("1023".equals(message)){
            error="修改群信息失败";
        }else if("1024".equals(message)){
            error="修改群主失败";
        }else if("1025".equals(message)){
            error="群成员退出群失败";
        }else if("1026".equals(message)){
            error="群成员id有相同值   (idr)";
        }else if("1027".equals(message)){
            error="id不能为空";
        }else if("1028".equals(message)){
            error="token不能为空!";
        }else if("1029".equals(message)){
            error="帐号以锁定，请联系管理员";
        }else if("1030".equals(message)){
            error="以是好友，不可重复增加";
        }else if("1031".equals(message)){
            error="旧密码错误";
        }else if("1032".equals(message)){
            error="新密码不正确";
        }else if("1033".equals(message)){
            error="验证码以失效";
        }else if("1034".equals(message)){
            error="验证码错误";
        }else if("1035".equals(message)){
            error="修改密码失败（环信）";
        }else if("1036".equals(message)){
            error="请120秒后再试（获取手机验证码）";
        }else if("1037".equals(message)){
            error="短信系统错误（联系管理员）";
        }else if("1038".equals(message)){
            error="增加好友不可增加自己";
        }else if("1039".equals(message)){
            error="增加好友错误（请发送增加好友请求）";
        }else if("1040".equals(message)){
            error="以是群成员不可重复增加";
        }else if("1041".equals(message)){
            error="不是群成员不可删除";
        }else if("1042".equals(message)){
            error="群主不可退出群";
        }else if("1043".equals(message)){
            error="不是群成员不可增加群成员";
        }else if("1044".equals(message)){
            error="增加群状态值不正确 0 1";
        }else if("1045".equals(message)){
            error="群主不可申请增加本群";
        }else if("1046".equals(message)){
            error="长时间没有登录请重新登录  （token过期  或者不存在）";
        }
        callBack.onLoginFailed(error);
    }

}
