/*
 * Posts a video with a cover frame, a class and a text. The user picks a local video or records
 * one, and onActivityResult turns the returned Uri into a file path plus a thumbnail. The class
 * list comes from DiscoverModel, and a broadcast receiver stores the chosen class id in vcId.
 * issueMovie checks that a file and a class are set, then starts a background thread that uploads
 * the cover image and posts the movie. On success it broadcasts a refresh and closes. The receiver
 * is registered in onCreate and unregistered in onDestroy.
 */
package com.example.nb.myapplication.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.nb.myapplication.Adapter.MovieClassAdapter;
import com.example.nb.myapplication.Constant.Constant;
import com.example.nb.myapplication.Entity.MovieClass;
import com.example.nb.myapplication.R;
import com.example.nb.myapplication.Util.JsonUtil;
import com.example.nb.myapplication.Util.MovieUtils;
import com.example.nb.myapplication.model.DiscoverModel;
import com.hyphenate.easeui.User;
import com.hyphenate.easeui.easeuiCallback.ObjectCallBack;
import com.hyphenate.easeui.utils.BitmapUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 发布视频：选本地视频或录一段，选分类，写介绍，上传后通知“我的电影”刷新
 */
public class IssueMovieActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back;
    private Button btn_local_video;
    private Button btn_record_video;
    private Button btn_issue;
    private TextView tv_video_path;
    private ImageView iv_video_pic;
    private GridView gv_movie_class;
    private EditText ed_explain;
    private List<MovieClass> classList = new ArrayList<>();
    private MovieClassAdapter adapter;
    private ClassReceiver receiver;
    /**
     * An empty string means no video has been chosen; issueMovie also rejects a path that is not
     * an existing file.
     */
    private String videoPath = "";
    /**
     * Empty until ClassReceiver stores a class id; issueMovie refuses to post while it is empty.
     */
    private String vcId = "";
    /**
     * Holds the uploaded cover's object name once the cover upload reports success; otherwise it
     * stays empty.
     */
    private String picPath = "";
    private Bitmap videoPic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue_movie);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        btn_local_video = (Button) findViewById(R.id.btn_local_video);
        btn_record_video = (Button) findViewById(R.id.btn_record_video);
        btn_issue = (Button) findViewById(R.id.btn_issue);
        tv_video_path = (TextView) findViewById(R.id.tv_video_path);
        iv_video_pic = (ImageView) findViewById(R.id.iv_video_pic);
        gv_movie_class = (GridView) findViewById(R.id.gv_movie_class);
        ed_explain = (EditText) findViewById(R.id.ed_explain);
        iv_back.setOnClickListener(this);
        btn_local_video.setOnClickListener(this);
        btn_record_video.setOnClickListener(this);
        btn_issue.setOnClickListener(this);
        adapter = new MovieClassAdapter(this, classList);
        //未选分类前不高亮
        adapter.setDefaultPosition(-1);
        gv_movie_class.setAdapter(adapter);
        receiver = new ClassReceiver();
        // Listens for class choices while the activity lives; the matching unregisterReceiver is
        // in onDestroy.
        registerReceiver(receiver, new IntentFilter(Constant.CHOOSE_MOVIE_CLASS));
        getClassInfo();
    }

    private void getClassInfo() {
        DiscoverModel.getInstance().getIssueMovieClass(new ObjectCallBack() {
            @Override
            public void onLoginSucceed(Object data) {
                try {
                    List<MovieClass> list = JsonUtil.getInstance().getMovieclass(data.toString());
                    //去掉“全部”
                    list.remove(0);
                    classList.addAll(list);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoginFailed(Object error) {
                Toast.makeText(IssueMovieActivity.this, error.toString(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    //选择分类
    class ClassReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Stores the id from the "chooseClass" extra. The grid is then redrawn so it can show
            // the new choice.
            vcId = intent.getStringExtra("chooseClass");
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_local_video:
                choose(new Intent(Intent.ACTION_GET_CONTENT).setType("video/*"), Constant.UPLOAD_LOCAL_VIDEO);
                break;
            case R.id.btn_record_video:
                choose(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), Constant.RECORDER_CODE);
                break;
            case R.id.btn_issue:
                issueMovie();
                break;
        }
    }

    /**
     * startActivityForResult throws when no installed app handles the intent, for example a device
     * with no camera app for ACTION_VIDEO_CAPTURE; the toast replaces that crash.
     */
    private void choose(Intent intent, int requestCode) {
        try {
            startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            Toast.makeText(this, "无法打开视频", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result with no Uri, leaves the earlier choice unchanged.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // Picking a local video and recording one are handled the same way; only the request code
        // differs.
        if (requestCode == Constant.UPLOAD_LOCAL_VIDEO || requestCode == Constant.RECORDER_CODE) {
            try {
                videoPath = toPath(data.getData());
                tv_video_path.setText(videoPath);
                videoPic = MovieUtils.getVideoThumbnail(videoPath);
                iv_video_pic.setImageBitmap(videoPic);
            } catch (Exception e) {
                e.printStackTrace();
                // Clears the path so issueMovie refuses to post a video whose copy or thumbnail
                // failed.
                videoPath = "";
                Toast.makeText(this, "读取视频失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 文件 Uri 直接取路径，其它 Uri 复制到缓存目录
     */
    private String toPath(Uri uri) throws Exception {
        // A file: Uri already names a readable path, so no copy is made.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Content Uris have no usable path, so the data is copied into the app cache under a name
        // made from the current millisecond time, e.g. 1234.mp4.
        File file = new File(getCacheDir(), System.currentTimeMillis() + ".mp4");
        InputStream in = getContentResolver().openInputStream(uri);
        OutputStream out = new FileOutputStream(file);
        byte[] buf = new byte[8192];
        // InputStream.read returns -1 at end of stream, which ends the loop; each pass writes only
        // the n bytes actually read.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        out.close();
        return file.getAbsolutePath();
    }

    /**
     * Checks run in order: the file first, then the class. The first one that fails shows its
     * toast and returns before anything is uploaded.
     */
    private void issueMovie() {
        final File file = new File(videoPath);
        // Opening new File("") is harmless here; the empty check short-circuits the message for
        // the no-selection case, and isFile catches a path that no longer exists.
        if ("".equals(videoPath) || !file.isFile()) {
            Toast.makeText(this, "请先选择视频！", Toast.LENGTH_SHORT).show();
            return;
        }
        if ("".equals(vcId)) {
            Toast.makeText(this, "请选择视频分类！", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only the failure callback enables the button again; on success the activity finishes
        // instead.
        btn_issue.setEnabled(false);
        Toast.makeText(this, "视频上传中...", Toast.LENGTH_SHORT).show();
        // The text is read on the UI thread before the worker starts and is passed in through a
        // final local.
        final String explain = ed_explain.getText().toString();
        new Thread() {
            @Override
            public void run() {
                //封面截图上传到OSS，失败时不带封面
                if (videoPic != null) {
                    // The object name is built from the user id and the time, e.g.
                    // movie_pic_42_<millis>.png, so two uploads by one user in different
                    // milliseconds get different names.
                    final String name = "movie_pic_" + User.getId() + "_" + System.currentTimeMillis() + ".png";
                    BitmapUtils.getInstance().uploadPic(videoPic, name, new ObjectCallBack() {
                        @Override
                        public void onLoginSucceed(Object o) {
                            picPath = name;
                        }

                        @Override
                        public void onLoginFailed(Object o) {
                        }
                    });
                }
                // Sends the file, the cover name, the text and the class id; picPath is whatever
                // value the field holds at the moment of this call.
                DiscoverModel.getInstance().issueMovie(file, picPath, explain, vcId, new ObjectCallBack() {
                    @Override
                    public void onLoginSucceed(Object o) {
                        Toast.makeText(IssueMovieActivity.this, o.toString(), Toast.LENGTH_SHORT).show();
                        // Tells listeners for REFRESF_MYDISCOVER_ACTIVITY to reload, so the new
                        // video shows in that list.
                        sendBroadcast(new Intent(Constant.REFRESF_MYDISCOVER_ACTIVITY));
                        finish();
                    }

                    @Override
                    public void onLoginFailed(Object o) {
                        btn_issue.setEnabled(true);
                        Toast.makeText(IssueMovieActivity.this, o.toString(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in onCreate; it is done before super.onDestroy.
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
