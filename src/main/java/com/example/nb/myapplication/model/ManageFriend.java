/*
 * Sends the app's friend and group requests to the server and turns each reply into callback
 * calls. Each request method builds a map of form fields and hands it to post. post queues one
 * Volley POST with the current user's id and token as headers, parses the body as JSON and uses
 * its state field to pick success or failure. A Reply then either parses data into entities such
 * as friend lists, found users, request lists or group lists, or, through raw, passes the whole
 * body on as text. ShareModel reuses post and raw, and the class keeps no state besides the shared
 * instance.
 */
package com.example.nb.myapplication.model;

import com.android.volley.AuthFailureError;
import com.example.nb.myapplication.Entity.AddFriendRequest;
import com.example.nb.myapplication.Entity.FindFriend;
import com.example.nb.myapplication.Icallback.FindFriendCallBack;
import com.example.nb.myapplication.Icallback.FriendCallBack;
import com.example.nb.myapplication.Icallback.RequestCallBack;
import com.hyphenate.easeui.domain.EaseUser;
import java.util.ArrayList;
import org.json.JSONArray;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.nb.myapplication.MyApplication;
import com.example.nb.myapplication.Util.Util;
import com.hyphenate.easeui.User;
import com.example.nb.myapplication.Constant.Constant;
import com.example.nb.myapplication.Icallback.ChatGroupCallBack;
import com.example.nb.myapplication.Util.JsonUtil;
import com.hyphenate.easeui.domain.ChatGroup;
import com.hyphenate.easeui.easeuiCallback.ObjectCallBack;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 好友和群的网络请求
 */
public class ManageFriend {
    /**
     * Created lazily; getInstance is synchronized, so concurrent first calls through it build just
     * one instance.
     */
    private static ManageFriend manageFriend;

    public ManageFriend() {
    }

    public synchronized static ManageFriend getInstance() {
        if (manageFriend == null) {
            manageFriend = new ManageFriend();
        }
        return manageFriend;
    }

    /** What a request does with the reply: its whole object when state is 0, or the error text. */
    interface Reply {
        /**
         * Called only when the body parsed and state is 0. A JSONException thrown here is caught
         * by post and reported through onError instead.
         */
        void onData(JSONObject obj) throws JSONException;

        /**
         * Receives the server message after Util.getErrorInfo, a JSON parse message, or a fixed
         * network-error text.
         */
        void onError(String error);
    }

    /**
     * POSTs the form fields to url on MyApplication's queue with the id/token headers, as LoginOrRegister
     * does; the reply reaches Reply on the main thread.
     */
    static void post(String url, final Map<String, String> params, final Reply reply) {
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject obj = new JSONObject(s);
                    // A state other than 0 is a refusal, and its message field reaches the caller
                    // through Util.getErrorInfo. A missing state or message field throws and ends
                    // in the catch below.
                    if (obj.getInt("state") == 0) {
                        reply.onData(obj);
                    } else {
                        reply.onError(Util.getErrorInfo(obj.getString("message")));
                    }
                } catch (JSONException e) {
                    // Covers a body that is not JSON and any JSONException from onData, such as a
                    // missing required field while building entities. String.valueOf turns a null
                    // message into the text null, so onError still gets a string.
                    reply.onError(String.valueOf(e.getMessage()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Every Volley failure, such as no connection, a timeout or an HTTP error status,
                // becomes one fixed message, and the VolleyError details are dropped.
                reply.onError("网络异常");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley builds the headers when it sends the request, so they carry the id and
                // token current at that moment rather than when post was called.
                Map<String, String> map = new HashMap<>();
                map.put("id", "" + User.getId());
                map.put("token", User.getToken());
                return map;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The caller's map is sent as it is. Volley reads it later on its network thread,
                // so it should not be changed after post returns.
                return params;
            }
        };
        // Queueing is asynchronous: post returns at once and the Reply runs later.
        MyApplication.getQueue().add(request);
    }

    /** The reply's whole body goes to the callback (the callers parse it with JsonUtil). */
    static Reply raw(final ObjectCallBack callBack) {
        return new Reply() {
            @Override
            public void onData(JSONObject obj) {
                // onData never throws here, so every state-0 reply reaches onLoginSucceed as the
                // whole JSON text, state field included.
                callBack.onLoginSucceed(obj.toString());
            }

            @Override
            public void onError(String error) {
                callBack.onLoginFailed(error);
            }
        };
    }

    // ---- friends ----

    /**
     * 好友列表：key 为好友id（环信id），EaseUser 的 username 为好友手机号
     */
    public void getAllFriend(final FriendCallBack callBack) {
        post(Constant.ALL_FRIEND, new HashMap<String, String>(), new Reply() {
            @Override
            public void onData(JSONObject obj) throws JSONException {
                // Keyed by the friend id as decimal text, e.g. id 42 gives key "42". A repeated id
                // keeps only the last entry, and HashMap drops the server's order.
                Map<String, EaseUser> map = new HashMap<>();
                JSONArray array = obj.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    // username is required: an entry without it throws, and the whole list fails
                    // through post's catch instead of skipping one friend. The optString fields
                    // become empty strings when absent.
                    EaseUser user = new EaseUser(o.getString("username"));
                    user.setNickname(o.optString("nickname"));
                    user.setAvatar(o.optString("icon"));
                    user.setFriendId(o.getInt("id"));
                    user.setId(o.getInt("id"));
                    map.put(String.valueOf(o.getInt("id")), user);
                }
                callBack.onLoginSucceed(map);
            }

            @Override
            public void onError(String error) {
                callBack.onLoginFailed(error);
            }
        });
    }

    /**
     * 按手机号或说说号（用户id）查找用户
     */
    public void findFriend(String findId, final FindFriendCallBack callBack) {
        Map<String, String> map = new HashMap<>();
        // String.valueOf leaves a String unchanged but sends a null findId as the text null.
        map.put("findId", String.valueOf(findId));
        post(Constant.FIND_FRIEND, map, new Reply() {
            @Override
            public void onData(JSONObject obj) throws JSONException {
                // data must be a single object; if it is missing or not an object, getJSONObject
                // throws and the lookup is reported as an error.
                JSONObject o = obj.getJSONObject("data");
                FindFriend friend = new FindFriend();
                // The id is read as a number and stored as text, so a missing or non-numeric id
                // fails the whole lookup.
                friend.setId(String.valueOf(o.getInt("id")));
                friend.setUsername(o.optString("username"));
                friend.setNickname(o.optString("nickname"));
                friend.setCity(o.optString("city"));
                friend.setSex(o.optString("sex"));
                friend.setSignature(o.optString("signature"));
                friend.setIcon(o.optString("icon"));
                callBack.onLoadSucceed(friend);
            }

            @Override
            public void onError(String error) {
                callBack.onLoginFailed(error);
            }
        });
    }

    /**
     * 删除好友（双方）
     */
    public void deletefriend(String friendId, final ObjectCallBack callBack) {
        Map<String, String> map = new HashMap<>();
        map.put("friendId", friendId);
        post(Constant.DELETE_FRIEND, map, raw(callBack));
    }

    /**
     * 环信添加联系人后保存好友关系
     */
    public void addNewFriend(String newFriendId, int state, final ObjectCallBack callBack) {
        Map<String, String> map = new HashMap<>();
        map.put("newFriendId", newFriendId);
        // state goes as decimal text, e.g. 1 becomes "1".
        map.put("state", String.valueOf(state));
        post(Constant.ADD_FRIEND, map, raw(callBack));
    }

    /**
     * 收到的好友请求
     */
    public void getFriendRequestList(final RequestCallBack callBack) {
        post(Constant.FRIENDREQUESTLIST, new HashMap<String, String>(), new Reply() {
            @Override
            public void onData(JSONObject obj) throws JSONException {
                // Friend and group requests share one entry layout, so both lists are built by
                // getRequests.
                callBack.onLoginSucceed(getRequests(obj.getJSONArray("data")));
            }

            @Override
            public void onError(String error) {
                callBack.onLoginFailed(error);
            }
        });
    }

    /**
     * 我的群收到的入群申请
     */
    public void getGroupRequestList(final RequestCallBack callBack) {
        post(Constant.GROUPREQUESTLIST, new HashMap<String, String>(), new Reply() {
            @Override
            public void onData(JSONObject obj) throws JSONException {
                callBack.onLoginSucceed(getRequests(obj.getJSONArray("data")));
            }

            @Override
            public void onError(String error) {
                callBack.onLoginFailed(error);
            }
        });
    }

    /**
     * Builds one AddFriendRequest per entry, in server order. newFriendId is required, so a single
     * entry without it throws and the whole list is reported as an error. Every other field, the
     * group ones included, becomes an empty string when absent.
     */
    private static List<AddFriendRequest> getRequests(JSONArray array) throws JSONException {
        List<AddFriendRequest> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            AddFriendRequest request = new AddFriendRequest();
            request.setNewFriendId(o.getString("newFriendId"));
            request.setMessage(o.optString("message"));
            request.setNickname(o.optString("nickname"));
            request.setUsername(o.optString("username"));
            request.setIcon(o.optString("icon"));
            request.setHxGroupId(o.optString("hxGroupId"));
            request.setGroupId(o.optString("groupId"));
            request.setGroupName(o.optString("groupName"));
            list.add(request);
        }
        return list;
    }

    // ---- groups ----

    private static Map<String, String> groupParams(String groupId) {
        // Returns a fresh mutable map, so callers such as loadChatgroupList and deleteGroupmember
        // can add more fields to it.
        Map<String, String> map = new HashMap<>();
        map.put("groupId", groupId);
        return map;
    }

    /**
     * 我的群，按页（从0开始）；超出最后一页时是空列表
     */
    public void getChatGroupList(final ChatGroupCallBack callBack, int page) {
        Map<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(page));
        post(Constant.GET_CHAT_GROUP, map, new Reply() {
            @Override
            public void onData(JSONObject obj) {
                // JsonUtil parses the whole reply text, not only data, and its result goes to the
                // callback as it is.
                List<ChatGroup> list = JsonUtil.getInstance().getMapGroupList(obj.toString());
                callBack.onLoginSucceed(list);
            }

            @Override
            public void onError(String error) {
                callBack.onLoginFailed(error);
            }
        });
    }

    /**
     * 群类别列表
     */
    public void getGroupClassList(ObjectCallBack callBack) {
        post(Constant.GET_GROUP_CLASS_LIST, new HashMap<String, String>(), raw(callBack));
    }

    /**
     * 群成员，按页
     */
    public void loadChatgroupList(int page, ObjectCallBack callBack, ChatGroup group) {
        // The server id comes from ChatGroup.getMygroupId as text, and page is added to the same
        // map.
        Map<String, String> map = groupParams(String.valueOf(group.getMygroupId()));
        map.put("page", String.valueOf(page));
        post(Constant.GET_CHAT_GROUP_LIST, map, raw(callBack));
    }

    /**
     * 群主删除群成员
     */
    public void deleteGroupmember(String groupId, String userId, ObjectCallBack callBack) {
        Map<String, String> map = groupParams(groupId);
        map.put("userId", userId);
        post(Constant.DELETE_GROUP_MEMBER, map, raw(callBack));
    }

    /**
     * 群成员退出群
     */
    public void userexitGroup(ChatGroup group, ObjectCallBack callBack) {
        post(Constant.USER_EXIT_CHAT_GROUP, groupParams(String.valueOf(group.getMygroupId())), raw(callBack));
    }

    /**
     * 群主解散群
     */
    public void exitGroup(ChatGroup group, ObjectCallBack callBack) {
        post(Constant.EXIT_CHAT_GROUP, groupParams(String.valueOf(group.getMygroupId())), raw(callBack));
    }

    /**
     * 在地图上显示或隐藏群（mapState 0显示 1隐藏）：切换到另一个状态，成功后记到 group 上
     */
    public void setLocationOnMap(final ChatGroup group, final ObjectCallBack callBack) {
        // Any value other than "0", null and "1" included, maps to "0". For example, a shown group
        // with "0" sends "1" to hide it. The constant comes first in equals, so a null state does
        // not throw.
        final String mapState = "0".equals(group.getMapState()) ? "1" : "0";
        Map<String, String> map = groupParams(String.valueOf(group.getMygroupId()));
        map.put("mapState", mapState);
        post(Constant.SET_LOCATION_ON_MAP, map, new Reply() {
            @Override
            public void onData(JSONObject obj) {
                // group is changed only after the server accepts. A failed request leaves the
                // local state as it was, so the next call tries the same switch again.
                group.setMapState(mapState);
                callBack.onLoginSucceed(obj.toString());
            }

            @Override
            public void onError(String error) {
                callBack.onLoginFailed(error);
            }
        });
    }

    /**
     * 把好友（id 列表）加进群
     */
    public void addchatgroupfriends(List<String> ids, String groupId, ObjectCallBack callBack) {
        // Commas go only between items: ["3", "7"] gives "3,7", one id gives just that id, and an
        // empty list sends an empty string.
        StringBuilder idr = new StringBuilder();
        for (String id : ids) {
            if (idr.length() > 0) idr.append(",");
            idr.append(id);
        }
        Map<String, String> map = groupParams(groupId);
        map.put("idr", idr.toString());
        post(Constant.ADD_CHATGROUP_FRIENDS, map, raw(callBack));
    }

    /**
     * 地图上某位置附近的群
     */
    public void getMapGroupList(String longitude, String latitude, String gsid, ObjectCallBack callBack) {
        Map<String, String> map = new HashMap<>();
        map.put("longitude", longitude);
        map.put("latitude", latitude);
        map.put("gsid", gsid);
        // Coordinates and gsid go through as the caller's strings, with no conversion.
        post(Constant.MAP_FIND_CHATGROUP, map, raw(callBack));
    }
}
