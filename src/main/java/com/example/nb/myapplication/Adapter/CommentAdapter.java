/*
 * Shows MovieComment rows with the comment text, a display name, a formatted time and an avatar.
 * Long-pressing a row broadcasts a reply prefix "@name:" under Constant.COMMENT_REPLY for whatever
 * receiver handles replies. Every binding step runs inside one try block, so a failure is printed
 * and the row keeps any fields it had not yet reached from its previous contents. Rows are reused
 * through a holder kept in the view's tag.
 */
package com.example.nb.myapplication.Adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.nb.myapplication.Constant.Constant;
import com.example.nb.myapplication.Entity.MovieComment;
import com.example.nb.myapplication.R;
import com.example.nb.myapplication.Util.TimeUtil;
import com.hyphenate.easeui.ImageLoaderUtil.ImageLoader;

import java.util.List;

public class CommentAdapter extends BaseAdapter {
    private List<MovieComment> movieComments;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Overwritten on every getView call, this field holds only the most recently bound comment;
     * the long-press handler reads the list by position instead.
     */
    private MovieComment movieComment;
    /**
     * The list view is only stored by the constructor; binding takes each row's data from
     * movieComments.
     */
    private ListView comment_listview;

    public CommentAdapter(ListView comment_listview, List<MovieComment> movieComments, Context context) {
        this.comment_listview = comment_listview;
        this.movieComments = movieComments;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return movieComments.size();
    }

    @Override
    public Object getItem(int position) {
        return movieComments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MovieCommentHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.moviecommentlayout, null);
            holder = new MovieCommentHolder();
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.ll_comment = (LinearLayout) convertView.findViewById(R.id.ll_comment);
            holder.comment_head = (ImageView) convertView.findViewById(R.id.comment_head);
            convertView.setTag(holder);
        }
        try {
            holder = (MovieCommentHolder) convertView.getTag();
            movieComment = (MovieComment) getItem(position);
            String text = movieComment.getComment();
            // A comment that is empty after trimming is replaced by a fixed placeholder; a null
            // comment throws on trim and is caught below, leaving the name, date and avatar
            // unbound.
            holder.tv_content.setText("".equals(text.trim()) ? "***？*？*？**" : text);
            String nick = movieComment.getNickname();
            String username = movieComment.getUsername();
            // The name shown is the nickname if it is not null or blank, else the username if it
            // is not null or blank, else a fixed placeholder.
            holder.tv_name.setText(nick == null || "".equals(nick.trim()) ? username == null || "".equals(username
                    .trim()) ? "色即是空，空即是我" : username : nick);
            long time = movieComment.getCommentTime();
            String date = TimeUtil.getInstance().getDate(time);
            holder.tv_date.setText(date);
            String filename = movieComment.getIcon();
            ImageLoader.getInstance().loadImage(R.drawable.loading,
                    R.drawable.touxiang, filename, holder.comment_head, true);
            // A new listener is set on every bind, so a recycled row always replies to its current
            // position.
            holder.ll_comment.setOnLongClickListener(new View.OnLongClickListener
                    () {
                @Override
                public boolean onLongClick(View v) {
                    String reply = "";
                    try {
                        Log.i("position:", "" + position);
                        // The reply name falls back from an empty or null nickname to the
                        // username: a nickname "Tom" gives "@Tom:", and an empty nickname with
                        // username "u1" gives "@u1:".
                        reply = movieComments.get(position).getNickname();
                        if("".equals(reply) || reply==null){
                            reply = movieComments.get(position).getUsername();
                        }
                        reply = "@" + reply+ ":";
                    } catch (Exception e) {
                        // Any failure while building the name resets the reply to empty, and the
                        // finally block broadcasts it anyway, so every long press sends exactly
                        // one broadcast.
                        reply = "";
                        e.printStackTrace();
                    }finally {
                        context.sendBroadcast(new Intent(Constant
                                .COMMENT_REPLY).putExtra("reply", reply));
                    }
                    // Returning false leaves the long press unconsumed, so other long-press
                    // handling on the view can still run.
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }


    /**
     * The holder caches the five child views looked up once per inflated row.
     */
    class MovieCommentHolder {
        TextView tv_content;
        TextView tv_name;
        TextView tv_date;
        LinearLayout ll_comment;
        ImageView comment_head;
    }
}
