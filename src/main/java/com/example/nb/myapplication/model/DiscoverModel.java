/*
 * Wraps the discover screens' server calls. Each public method puts its parameters into a string
 * map and calls ManageFriend.post with a Constant URL and a Reply. That Reply either turns the
 * reply's data into entities or hands on a fixed message to the caller's callback. The list
 * requests build Movie, Fans, Focus and MovieComment objects from the data array. textReply serves
 * requests whose only result is success or failure. issueMovie alone does its own HTTP work: it
 * uploads the file on a background thread, then makes the info request from the main thread
 * through a Handler. Position comes from User, filled by LocationUtil, and the current video comes
 * from MyApplication.movie.
 */
package com.example.nb.myapplication.model;

import android.os.Handler;
import android.os.Looper;

import com.example.nb.myapplication.Constant.Constant;
import com.example.nb.myapplication.Entity.Fans;
import com.example.nb.myapplication.Entity.Focus;
import com.example.nb.myapplication.Entity.Movie;
import com.example.nb.myapplication.Entity.MovieComment;
import com.example.nb.myapplication.Icallback.FansCallBack;
import com.example.nb.myapplication.Icallback.FocusCallBack;
import com.example.nb.myapplication.Icallback.MovieCallBack;
import com.example.nb.myapplication.Icallback.MovieCommentCallBack;
import com.example.nb.myapplication.MyApplication;
import com.example.nb.myapplication.Util.Util;
import com.hyphenate.easeui.UploadAndDown;
import com.hyphenate.easeui.User;
import com.hyphenate.easeui.easeuiCallback.ObjectCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频、关注、粉丝、评论和得月弹幕的网络请求，结果在主线程回调
 */
public class DiscoverModel {
    /**
     * The class keeps no other state, so each method depends only on its arguments and the static
     * values in User and MyApplication.
     */
    private static DiscoverModel discoverModel;

    public synchronized static DiscoverModel getInstance() {
        if (discoverModel == null) {
            discoverModel = new DiscoverModel();
        }
        return discoverModel;
    }

    /**
     * 视频列表：url 为 MY_VIDEO_INFO（num 1 时间 2 附近 3 热门 4 关注）或 MY_VIDEO_INFO_PRIVATE（starId 的视频），
     * 空列表表示没有更多
     */
    public void getMyVideoInfo(String starId, String num, String vcId, String url, int page, final MovieCallBack callBack) {
        Map<String, String> map = new HashMap<>();
        // String.valueOf turns a null argument into the text "null" rather than a null map value;
        // num and vcId behave the same way.
        map.put("starId", String.valueOf(starId));
        map.put("num", String.valueOf(num));
        map.put("vcId", String.valueOf(vcId));
        map.put("page", "" + page);
        // Sends whatever position LocationUtil last stored in User. If no fix has arrived yet, it
        // sends User's current values.
        map.put("latitude", "" + User.getLatitude());
        map.put("longitude", "" + User.getLongitude());
        ManageFriend.post(url, map, new ManageFriend.Reply() {
            @Override
            public void onData(JSONObject obj) throws JSONException {
                List<Movie> movies = new ArrayList<>();
                // getJSONArray throws JSONException when data is missing or not an array. onData
                // declares it, so the exception propagates to ManageFriend instead of reaching
                // callBack here.
                JSONArray array = obj.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    Movie movie = new Movie();
                    // optString returns "" and optInt returns 0 for a missing key, so an element
                    // lacking some fields still yields a Movie with defaults.
                    movie.setVid(o.optString("vid"));
                    movie.setId(o.optString("id"));
                    movie.setUsername(o.optString("username"));
                    movie.setIcon(o.optString("icon"));
                    movie.setPicPath(o.optString("picPath"));
                    movie.setvVideo(o.optString("vVideo"));
                    movie.setvExplain(o.optString("vExplain"));
                    movie.setNumber(o.optInt("number"));
                    movie.setFocus(o.optInt("focus"));
                    movies.add(movie);
                }
                callBack.onLoginSucceed(movies);
            }

            @Override
            public void onError(String error) {
                callBack.onLoginFailed(error);
            }
        });
    }

    /**
     * 视频分类：成功时回调整个回复的 JSON 文本，由 JsonUtil.getMovieclass 解析
     */
    public void getIssueMovieClass(final ObjectCallBack callBack) {
        // Sends no parameters. The reply is passed on through ManageFriend.raw without being
        // parsed here.
        ManageFriend.post(Constant.ISSUE_MOVIE_CLASS, new HashMap<String, String>(), ManageFriend.raw(callBack));
    }

    /**
     * 播放次数加一
     */
    public void addPlayCount(String vid, ObjectCallBack callBack) {
        Map<String, String> map = new HashMap<>();
        map.put("vid", String.valueOf(vid));
        // textReply ignores the reply body and always reports "ok", so the caller cannot learn the
        // new count from this call.
        ManageFriend.post(Constant.ADD_PLAY_COUNT, map, textReply(callBack, "ok"));
    }

    /**
     * 是否已关注该用户：成功时回调 Integer，0 已关注，1 未关注
     */
    public void isFocused(String starId, final ObjectCallBack callBack) {
        Map<String, String> map = new HashMap<>();
        map.put("starId", String.valueOf(starId));
        ManageFriend.post(Constant.IS_FOCUSED, map, new ManageFriend.Reply() {
            @Override
            public void onData(JSONObject obj) throws JSONException {
                // getInt accepts a number or numeric text. Any other data value throws
                // JSONException out of onData.
                callBack.onLoginSucceed(obj.getInt("data"));
            }

            @Override
            public void onError(String error) {
                callBack.onLoginFailed(error);
            }
        });
    }

    /**
     * 关注该用户
     */
    public void attentionVideo(String starId, ObjectCallBack callBack) {
        Map<String, String> map = new HashMap<>();
        map.put("starId", String.valueOf(starId));
        ManageFriend.post(Constant.ATTENTION, map, textReply(callBack, "关注成功"));
    }

    /**
     * 取消关注该用户
     */
    public void cancelFocus(String starId, ObjectCallBack callBack) {
        Map<String, String> map = new HashMap<>();
        map.put("starId", String.valueOf(starId));
        ManageFriend.post(Constant.CANCEL_FOCUSED, map, textReply(callBack, "已取消关注"));
    }

    /**
     * 我的粉丝（关注我的人）
     */
    public void getMyFans(int page, final FansCallBack callBack) {
        Map<String, String> map = new HashMap<>();
        map.put("page", "" + page);
        ManageFriend.post(Constant.MY_FANS, map, new ManageFriend.Reply() {
            @Override
            public void onData(JSONObject obj) throws JSONException {
                List<Fans> list = new ArrayList<>();
                JSONArray array = obj.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    Fans fans = new Fans();
                    // Every fan field, including focusTime and the ids, is read with optString, so
                    // times stay as text and missing values become "".
                    fans.setId(o.optString("id"));
                    fans.setUsername(o.optString("username"));
                    fans.setNickname(o.optString("nickname"));
                    fans.setIcon(o.optString("icon"));
                    fans.setSignature(o.optString("signature"));
                    fans.setFocusTime(o.optString("focusTime"));
                    fans.setVfid(o.optString("vfid"));
                    fans.setFocusId(o.optString("focusId"));
                    list.add(fans);
                }
                callBack.onLoginSucceed(list);
            }

            @Override
            public void onError(String error) {
                callBack.onLoginFailed(error);
            }
        });
    }

    /**
     * 我的关注（我关注的人）
     */
    public void getMyFocus(int page, final FocusCallBack callBack) {
        Map<String, String> map = new HashMap<>();
        map.put("page", "" + page);
        ManageFriend.post(Constant.MY_FOCUS, map, new ManageFriend.Reply() {
            @Override
            public void onData(JSONObject obj) throws JSONException {
                List<Focus> list = new ArrayList<>();
                JSONArray array = obj.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    Focus focus = new Focus();
                    // Reads the same fields as the fans list plus starId, which the fans list does
                    // not read.
                    focus.setId(o.optString("id"));
                    focus.setStarId(o.optString("starId"));
                    focus.setUsername(o.optString("username"));
                    focus.setNickname(o.optString("nickname"));
                    focus.setIcon(o.optString("icon"));
                    focus.setSignature(o.optString("signature"));
                    focus.setFocusTime(o.optString("focusTime"));
                    focus.setVfid(o.optString("vfid"));
                    focus.setFocusId(o.optString("focusId"));
                    list.add(focus);
                }
                callBack.onLoginSucceed(list);
            }

            @Override
            public void onError(String error) {
                callBack.onLoginFailed(error);
            }
        });
    }

    /**
     * 删除自己的视频
     */
    public void deleteVideo(String vid, ObjectCallBack callBack) {
        Map<String, String> map = new HashMap<>();
        map.put("vid", String.valueOf(vid));
        ManageFriend.post(Constant.DELETE_VIDEO_PATH, map, textReply(callBack, "删除成功"));
    }

    /**
     * 当前视频（MyApplication.movie）的评论，最新的在前
     */
    public void getVideoComment(int page, final MovieCommentCallBack callBack) {
        Map<String, String> map = new HashMap<>();
        // MyApplication.movie must already hold the video being shown. If it is null, the vid
        // parameter is sent empty.
        map.put("vid", MyApplication.movie == null ? "" : MyApplication.movie.getVid());
        map.put("page", "" + page);
        ManageFriend.post(Constant.GET_MOVIE_COMMENT, map, new ManageFriend.Reply() {
            @Override
            public void onData(JSONObject obj) throws JSONException {
                List<MovieComment> list = new ArrayList<>();
                JSONArray array = obj.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    MovieComment comment = new MovieComment();
                    comment.setComment(o.optString("comment"));
                    comment.setNickname(o.optString("nickname"));
                    comment.setUsername(o.optString("username"));
                    comment.setIcon(o.optString("icon"));
                    // optLong yields 0 for a missing time, which TimeUtil.getDate would show as
                    // the epoch.
                    comment.setCommentTime(o.optLong("commentTime"));
                    list.add(comment);
                }
                callBack.onLoginSucceed(list);
            }

            @Override
            public void onError(String error) {
                callBack.onLoginFailed(error);
            }
        });
    }

    /**
     * 发布视频：文件以 multipart 上传到 ISSUE_MOVIE（得到播放地址），再把信息存到 ISSUE_MOVIE_INFO。
     * 可在任何线程调用，结果在主线程回调
     */
    public void issueMovie(final File video, final String picPath, final String vExplain, final String vcId,
                           final ObjectCallBack callBack) {
        // Bound to the main looper rather than to the calling thread, so issueMovie works from a
        // thread that has no Looper.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                // vVideo stays null on any failure, and that null is what the main-thread step
                // checks. error carries the message to show.
                String vVideo = null;
                String error;
                try {
                    JSONObject obj = new JSONObject(uploadFile(video));
                    // A state of 0 means the upload succeeded and data holds the video address.
                    // Any other state's message is translated through Util.getErrorInfo.
                    if (obj.getInt("state") == 0) {
                        vVideo = obj.getString("data");
                        error = "";
                    } else {
                        error = Util.getErrorInfo(obj.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Network, file and JSON failures all collapse into this one message.
                    error = "视频上传失败";
                }
                // Copied into final locals so the anonymous Runnable can read them.
                final String url = vVideo;
                final String failure = error;
                // The second request starts on the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (url == null) {
                            callBack.onLoginFailed(failure);
                            return;
                        }
                        Map<String, String> map = new HashMap<>();
                        map.put("vVideo", url);
                        // A null picPath, vExplain or vcId is sent as the text "null".
                        map.put("picPath", String.valueOf(picPath));
                        map.put("vExplain", String.valueOf(vExplain));
                        map.put("vcId", String.valueOf(vcId));
                        map.put("latitude", "" + User.getLatitude());
                        map.put("longitude", "" + User.getLongitude());
                        // The upload and the info request are separate, so "发布成功" is reported only
                        // after both succeed.
                        ManageFriend.post(Constant.ISSUE_MOVIE_INFO, map, textReply(callBack, "发布成功"));
                    }
                });
            }
        }.start();
    }

    /**
     * 以 UploadAndDown.BOUNDARY 为分隔的 multipart 请求上传文件，返回回复文本（阻塞）
     */
    private String uploadFile(File file) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(Constant.ISSUE_MOVIE).openConnection();
        conn.setConnectTimeout(5000);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        // The boundary in this header must match the delimiters written around the file part; both
        // come from UploadAndDown.BOUNDARY.
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + UploadAndDown.BOUNDARY);
        // id and token are sent as request headers, not as form fields.
        conn.addRequestProperty("id", String.valueOf(User.getId()));
        conn.addRequestProperty("token", String.valueOf(User.getToken()));
        OutputStream os = conn.getOutputStream();
        // Part header: the opening delimiter, a Content-Disposition naming field "file" and the
        // file's name, a Content-Type of video/mp4, and the blank line that ends the headers.
        os.write(("--" + UploadAndDown.BOUNDARY + "\r\n"
                + "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
                + "Content-Type: video/mp4\r\n\r\n").getBytes("utf-8"));
        InputStream in = new FileInputStream(file);
        byte[] buf = new byte[8192];
        // Copies the file in 8 KB chunks until read returns no more bytes.
        for (int n; (n = in.read(buf)) > 0; ) {
            os.write(buf, 0, n);
        }
        in.close();
        // CRLF ends the file body. The boundary followed by "--" marks this as the last part.
        os.write(("\r\n--" + UploadAndDown.BOUNDARY + "--\r\n").getBytes("utf-8"));
        os.close();
        // getInputStream sends the request. For an error status it throws IOException, which
        // issueMovie's catch turns into the upload-failed message.
        InputStream is = conn.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int n; (n = is.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        is.close();
        // Decodes only after all bytes are collected, so a multi-byte UTF-8 character split across
        // two reads stays intact.
        return out.toString("utf-8");
    }

    /**
     * 得月的全部心情：成功时回调整个回复的 JSON 文本，由 JsonUtil.getBarrageList 解析
     */
    public void getDanmaku(ObjectCallBack callBack) {
        // Sends no parameters; the reply text is passed on as it is, like getIssueMovieClass.
        ManageFriend.post(Constant.DYD_FIND_DANMAKU, new HashMap<String, String>(), ManageFriend.raw(callBack));
    }

    /**
     * 发送一条心情
     */
    public void sendMood(String danmaku, ObjectCallBack callBack) {
        Map<String, String> map = new HashMap<>();
        map.put("danmaku", danmaku);
        ManageFriend.post(Constant.DYD_SEND_MOOD, map, textReply(callBack, "发送成功"));
    }

    /**
     * Builds a new Reply that discards the reply JSON and passes the fixed succeed text to
     * onLoginSucceed. An error string is passed to onLoginFailed unchanged.
     */
    private static ManageFriend.Reply textReply(final ObjectCallBack callBack, final String succeed) {
        return new ManageFriend.Reply() {
            @Override
            public void onData(JSONObject obj) {
                callBack.onLoginSucceed(succeed);
            }

            @Override
            public void onError(String error) {
                callBack.onLoginFailed(error);
            }
        };
    }
}
