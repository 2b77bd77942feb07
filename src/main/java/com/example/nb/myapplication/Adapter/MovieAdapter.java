/*
 * Shows Movie records as rows with a cover image, the uploader's avatar, a play count and a focus
 * count, and turns taps into navigation or broadcasts. Tapping the avatar opens either the current
 * user's own profile or a friend's profile. Tapping the cover sends PLAY_VIDEO and stores the
 * chosen movie in MyApplication.movie. A long press sends DELETE_VIDEO with the movie's vid.
 * Listeners are reattached on each bind and read the movie by position when fired.
 */
package com.example.nb.myapplication.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.nb.myapplication.Activity.FriendInfoActivity;
import com.example.nb.myapplication.Activity.UserInfoActivity;
import com.example.nb.myapplication.Constant.Constant;
import com.example.nb.myapplication.Entity.Movie;
import com.example.nb.myapplication.MyApplication;
import com.example.nb.myapplication.R;
import com.example.nb.myapplication.UserDefinedView.CircleImageView;
import com.hyphenate.easeui.ImageLoaderUtil.ImageLoader;
import com.hyphenate.easeui.User;

import java.util.List;

public class MovieAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private List<Movie> movieList;
	public MovieAdapter(Context context,List<Movie> list) {
		movieList=list;
		this.context=context;
		this.inflater= LayoutInflater.from(context);

	}

	@Override
	public int getCount() {
		return movieList.size();
	}

	@Override
	public Object getItem(int position) {
		return movieList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_movielist, null);
			MyViewHolder holder = new MyViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageview_movie);
			holder.tv_focus=(TextView)convertView.findViewById(R.id.tv_focus);
			holder.tv_number=(TextView)convertView.findViewById(R.id.tv_number);
			holder.movie_avatar=(CircleImageView) convertView.findViewById(R.id.movie_avatar);
			convertView.setTag(holder);
		}
		MyViewHolder holder = (MyViewHolder) convertView.getTag();
			try {
				final Movie movie=movieList.get(position);
				String picPath=movie.getPicPath();
				// The cover shows the movie drawable both while loading and on failure; the avatar
				// uses loading and touxiang.
				ImageLoader.getInstance().loadImage(R.drawable.movie, R.drawable.movie, picPath, holder.imageView, true);
				String filename=movie.getIcon();
				ImageLoader.getInstance().loadImage(R.drawable.loading, R.drawable.touxiang, filename, holder.movie_avatar, true);
				// The play count is shown after a fixed label, and the focus count is turned into
				// text by concatenating it with an empty string.
				holder.tv_number.setText("播放"+movie.getNumber());
				holder.tv_focus.setText(""+movie.getFocus());
				holder.movie_avatar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Movie movie = movieList.get(position);
							String username = movie.getUsername();
							// Compares User.getUserName() with the uploader; a match opens
							// UserInfoActivity with no extras, otherwise FriendInfoActivity gets
							// the uploader's username as "findId".
							if (User.getUserName().equals(username)) {
								Intent dataIntent = new Intent(context, UserInfoActivity.class);
								context.startActivity(dataIntent);
							} else {
								Intent dataIntent = new Intent(context, FriendInfoActivity.class);
								dataIntent.putExtra("findId", username);
								context.startActivity(dataIntent);
							}
						}catch (Exception e){
							e.printStackTrace();
						}
					}
				});
				holder.imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The PLAY_VIDEO intent carries no extras; the tapped movie is handed over
						// only through the static MyApplication.movie field set just after.
						Intent playvideo=new Intent(Constant.PLAY_VIDEO);
						context.sendBroadcast(playvideo);
						MyApplication.movie=movieList.get(position);
					}
				});
				holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						Intent longClick=new Intent(Constant.DELETE_VIDEO);
						// The vid of the movie at this position is the only extra in the
						// DELETE_VIDEO broadcast.
						longClick.putExtra("vid",movieList.get(position).getVid());
						context.sendBroadcast(longClick);
						// Returning true consumes the long press, so releasing it does not also
						// fire the click listener above and send PLAY_VIDEO.
						return true;
					}
				});
			}catch (Exception e){
				e.printStackTrace();
			}
		return convertView;
	}
	/**
	 * Caches the cover, the two counters and the avatar so each row looks them up only once.
	 */
	class MyViewHolder{
		ImageView imageView;
		TextView tv_number;
		TextView tv_focus;
		CircleImageView movie_avatar;
	}

}
