/*
 * Supplies grid cells for a list of picture books, each showing the book's name and a cover sized
 * to half the screen width at 16:9. The constructor copies the incoming items into its own list,
 * and getCount, getItem and getView all read that copy rather than the superclass storage. getView
 * reuses recycled cells through a ViewHolder kept as the view tag, and hands cover loading to
 * Picasso after URL-encoding the address.
 */
package cn.Evviro;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * 类说明 绘本适配器
 * 
 */
public class PictureBookAdapter extends ArrayAdapter<PictureBook> {

	private Context context;
	private ArrayList<PictureBook> list;
	private GridView gridView;

	/**
	 * Copies objectList element by element into a new list, so later additions or removals in the
	 * caller's list are not seen here; the superclass itself is given no items.
	 */
	public PictureBookAdapter(Context context, int textViewResourceId,
			ArrayList<PictureBook> objectList) {
		super(context, textViewResourceId);
		this.context = context;
		list = new ArrayList<PictureBook>();
		if (list != objectList) {
			for (int i = 0; i < objectList.size(); i++) {
				list.add(objectList.get(i));
			}
		}
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public PictureBook getItem(int position) {
		PictureBook data = new PictureBook();
		if (list != null) {
			data = list.get(position);
		}
		return data;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// encode url
	public String encodeUrl(String url) {
		// Uri.encode escapes everything except letters, digits, its fixed unreserved set and the
		// characters allowed here, so a b.png becomes a%20b.png while ':', '/', '?', '&', '=' and
		// an existing '%' pass through unchanged.
		String src = ":/,%?&=.";
		String encodeUrl = Uri.encode(url, "-![" + src + "]");

		return encodeUrl;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The parent is cast to GridView, so this adapter expects to be attached to one.
		if (gridView == null) {
			gridView = (GridView) parent;
		}

		ViewHolder holder;
		if (convertView == null) {

			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.list_item_movie, null);
			holder = new ViewHolder();
			holder.movieImgView = (ImageView) convertView
					.findViewById(R.id.imgView_movie_photo);
			// 自适应屏幕大小
			Resources resources = context.getResources();
			DisplayMetrics dm = resources.getDisplayMetrics();
			float density = dm.density;
			int screenWidth = dm.widthPixels;
			// 图片宽高比16：9
			int gridImageWith = (int) (screenWidth / 2 - 10 * density);
			// Divides before multiplying, so truncation happens first: 510 / 16 = 31, and 31 * 9 =
			// 279 px.
			int gridImageHeight = gridImageWith / 16 * 9;

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridImageWith,
					gridImageHeight);
			holder.movieImgView.setLayoutParams(params);

			holder.movieNameTextView = (TextView) convertView
					.findViewById(R.id.textView_movie_name);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PictureBook movie = list.get(position);

		holder.movieNameTextView.setText(movie.getName());
		// 设置默认图片
		Picasso.with(getContext()).cancelRequest(holder.movieImgView);
		holder.movieImgView.setImageResource(R.drawable.education1);

		// 根据url下载网络图片
		String photoUrl = movie.getPhotoUrl();

		// 图片地址为空时，显示默认图片
		if (photoUrl.isEmpty()) {
			holder.movieImgView.setImageResource(R.drawable.education1);

		} else {
			// 对特殊字符进行转码
			String encodedUrl = encodeUrl(photoUrl);
			// fit() waits for the view's measured size, and centerCrop fills the fixed 16:9 box by
			// cropping the overflow.
			Picasso.with(getContext()).load(encodedUrl).fit().centerCrop()
					.into(holder.movieImgView);
		}

		return convertView;

	}

	class ViewHolder {

		ImageView movieImgView = null;
		TextView movieNameTextView = null;
	}
}
