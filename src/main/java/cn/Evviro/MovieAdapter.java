/*
 * Grid adapter that shows each movie's name and first photo, loading the photo with Picasso over a
 * placeholder image. It keeps its own copy of the movie list and serves the count, items and views
 * from that copy. View holders attached as tags let recycled grid cells skip findViewById.
 */
package cn.Evviro;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MovieAdapter extends ArrayAdapter<Movie>{

	private ArrayList<Movie> list; // 内容信息数据
	private Context context; // 上下文对象
	private GridView gridView; // 列表视图
	
	@Override
	public int getCount() {
		// With no list, the grid shows zero cells.
		return list == null ? 0 : list.size();
	}
	
	@Override
	public Movie getItem(int position) {
		Movie data = new Movie();

		if (list != null) {
			// The index is not range-checked; a default empty Movie is returned only when the list
			// is null.
			data = list.get(position);
		}
		return data;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	// 构造函数，给上下文及数据赋值
	public MovieAdapter(Context context, int textViewResourceId, ArrayList<Movie> objects) {
		super(context, textViewResourceId, objects);

		this.context = context;
		list = new ArrayList<Movie>();

		// 防止数据发生变化时，出现异常
		if (list != objects) {
			for (int i = 0; i < objects.size(); i++) {
				list.add(objects.get(i));
			}
		}
	}
	
	public String encodeUrl(String url){
		return Uri.encode(url,"-![.:/,%?&=]");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (gridView == null) {
			gridView = (GridView) parent;
		}

		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_movie, null);

			holder = new ViewHolder();
			holder.movieImgView = (ImageView) convertView.findViewById(R.id.imgView_movie_photo);
			holder.movieNameTextView = (TextView) convertView.findViewById(R.id.textView_movie_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Movie movie = list.get(position);
		holder.movieNameTextView.setText(movie.getMovieName());
		// A recycled cell may still have a pending load for its old movie; cancelling it first
		// stops that image from landing on the new movie, and the placeholder covers the wait.
		Picasso.with(getContext()).cancelRequest(holder.movieImgView);
		holder.movieImgView.setImageResource(R.drawable.education1);

		List<Photo> photos = movie.getPhotoUrls();
		if (!photos.isEmpty()) {
			Photo photo = photos.get(0);
			if (photo.getPhotoUrl().equals("")) {
				holder.movieImgView.setImageResource(R.drawable.education1);
			} else {
				String imageUrl = photo.getPhotoUrl();
				String encodedUrl = encodeUrl(imageUrl);
				Picasso.with(getContext()).load(encodedUrl).fit().centerCrop().into(holder.movieImgView);
			}
		} else {
			holder.movieImgView.setImageResource(R.drawable.education1);
		}
		return convertView;
	}
	
	class ViewHolder {
		ImageView movieImgView = null;
		TextView movieNameTextView = null;
	}

}
