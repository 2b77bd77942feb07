/*
 * Wraps the sharing server calls in one-line methods: each request method names its form fields
 * and values and passes them, with a URL the caller chooses, to send. send builds the field map
 * and reuses ManageFriend.post and ManageFriend.raw, so these requests get the same id/token
 * headers and state check as the friend and group calls. The only state is the shared instance
 * created on first use.
 */
package com.example.nb.myapplication.model;

import com.hyphenate.easeui.easeuiCallback.ObjectCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * 生活共享的网络请求：共享、拼友计划和申请。每个请求把整段回复（state 为 0 时）交给 onLoginSucceed，
 * 调用者再用 JsonUtil 解析；失败时 onLoginFailed 得到错误文字。回调都在主线程。
 */
public class ShareModel {
    private static ShareModel shareModel;

    public synchronized static ShareModel getInstance() {
        if (shareModel == null) {
            shareModel = new ShareModel();
        }
        return shareModel;
    }

    /**
     * 我发布的共享（state 0 已发布，1 共享中，2 已完成）
     */
    public void findMyShare(int page, int state, String url, ObjectCallBack callBack) {
        // send turns the values into text, e.g. page 2 and state 1 become page="2" and state="1".
        send(url, callBack, "page", page, "state", state);
    }

    /**
     * 我的拼友计划（state 0 为计划本身，1、2 为所参与的共享）
     */
    public void findMySharePlan(int page, int state, String url, ObjectCallBack callBack) {
        // Same fields as findMyShare; only the caller's url tells the two calls apart.
        send(url, callBack, "page", page, "state", state);
    }

    /**
     * 共享的申请者（FIND_SHARE_APPLY）或成员（FIND_SHAREING_USER）
     */
    public void findShareApply(int page, int shid, String url, ObjectCallBack callBack) {
        send(url, callBack, "page", page, "shid", shid);
    }

    /**
     * 计划已申请的共享
     */
    public void findMyShareApply(int page, int spid, String url, ObjectCallBack callBack) {
        send(url, callBack, "page", page, "spid", spid);
    }

    /**
     * 用计划 spid 申请加入共享 shid
     */
    public void AffirmShare(String spid, String shid, String url, ObjectCallBack callBack) {
        // Unlike affirmShare, this one sends spid and shid as the given text.
        send(url, callBack, "spid", spid, "shid", shid);
    }

    /**
     * 确认申请（saids 以逗号分隔）
     */
    public void affirmShare(String saids, int shid, String url, ObjectCallBack callBack) {
        send(url, callBack, "saids", saids, "shid", shid);
    }

    /**
     * 直接确认计划（spids 以逗号分隔）
     */
    public void affirmShare_two(String spids, int shid, String url, ObjectCallBack callBack) {
        send(url, callBack, "spids", spids, "shid", shid);
    }

    /**
     * 与共享匹配的计划，num：1 时间最近，2 距离最近，3 预算最高
     */
    public void findplanbyShare(int page, int shid, String num, String url, ObjectCallBack callBack) {
        // num is already text and is sent as given.
        send(url, callBack, "page", page, "shid", shid, "num", num);
    }

    /**
     * 与计划匹配的共享
     */
    public void findSharebyplan(int page, int spid, String url, ObjectCallBack callBack) {
        send(url, callBack, "page", page, "spid", spid);
    }

    /**
     * 某位置附近的共享
     */
    public void getMapShare(String url, String longitude, String latitude, ObjectCallBack callBack) {
        send(url, callBack, "longitude", longitude, "latitude", latitude);
    }

    /**
     * 共享的群（data.hxGroupid）
     */
    public void getGroupInfo(String url, String shid, ObjectCallBack callBack) {
        send(url, callBack, "shid", shid);
    }

    /**
     * Sends the same single shid field as getGroupInfo; the url decides what the server does with
     * it.
     */
    public void deleteShare(String shid, String url, ObjectCallBack callBack) {
        send(url, callBack, "shid", shid);
    }

    public void deleteJoinShare(String spid, String url, ObjectCallBack callBack) {
        send(url, callBack, "spid", spid);
    }

    /**
     * 发布者把成员（计划 spid）移出共享
     */
    public void deleteShareingUser(String shid, String spid, String url, ObjectCallBack callBack) {
        send(url, callBack, "shid", shid, "spid", spid);
    }

    /**
     * 参与者退出共享（EXIT_SHARE）或删除已完成的记录（DELETE_JOINSHARE）
     */
    public void exitShare(String said, String url, ObjectCallBack callBack) {
        send(url, callBack, "said", said);
    }

    public void finishShare(int shid, String url, ObjectCallBack callBack) {
        send(url, callBack, "shid", shid);
    }

    /**
     * POSTs the name/value pairs through ManageFriend.post; the whole reply text reaches onLoginSucceed.
     */
    private void send(String url, final ObjectCallBack callBack, Object... pairs) {
        Map<String, String> params = new HashMap<>();
        // Reads the arguments as name, value, name, value. The i + 1 < length test drops a
        // trailing name with no value, e.g. ("shid", 5, "x") sends only shid="5". A repeated name
        // keeps its last value.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            // String.valueOf turns ints into decimal text and a null value into the text null.
            params.put(String.valueOf(pairs[i]), String.valueOf(pairs[i + 1]));
        }
        ManageFriend.post(url, params, ManageFriend.raw(callBack));
    }
}
