/*
 * Binds courseware items to list rows showing a type image, a name and an explanation. The
 * constructor copies the caller's items into its own list, so rows reflect the list as it was when
 * the adapter was built. getView reuses rows through a ViewHolder kept as the view tag, picks the
 * image by file type (Picasso loads slide previews) and sizes the image from the screen width.
 */
package cn.Evviro;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CoursewareResourcesAdapter extends ArrayAdapter<CoursewareResources>{

	private Context context;
	private final ArrayList<CoursewareResources> list;
	private ListView listview;

	public CoursewareResourcesAdapter(Context context, int textViewResourceId,
			ArrayList<CoursewareResources> objectList) {

		super(context, textViewResourceId, objectList);

		this.context = context;

		// The adapter keeps its own copy, so clearing the activity's list later does not change
		// rows already bound.
		list = new ArrayList<CoursewareResources>();
		if(list != objectList) {
			for (int index = 0; index < objectList.size(); index++) {
				list.add(objectList.get(index));
			}
		}
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public CoursewareResources getItem(int position) {
		CoursewareResources data = new CoursewareResources();
		if (list != null) {
			data = list.get(position);
		}
		return data;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(listview == null) {
			listview = (ListView)parent;
		}

		ViewHolder holder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_courseware_resources,null);

			holder = new ViewHolder();
			holder.coursewareTypeImgView = (ImageView)convertView.findViewById(R.id.imgView_courseware_type);
			holder.coursewareNameTextView = (TextView)convertView.findViewById(R.id.textView_courseware_name);
			holder.coursewareExplainTextView = (TextView)convertView.findViewById(R.id.textView_courseware_explain);

			convertView.setTag(holder);
		}

		// Taken from the tag for both newly inflated and recycled rows.
		holder = (ViewHolder) convertView.getTag();

		CoursewareResources courseware = list.get(position);

		String fileType = courseware.getFileType();
		// Cancels any pending load for a recycled view, so an image fetched for an earlier item
		// does not land in this row.
		Picasso.with(context).cancelRequest(holder.coursewareTypeImgView);
		// Comparison is exact and case-sensitive: "DOC" gets the word icon, "PPT" or "PPTX" a
		// preview image, any other type the pdf icon.
		if(fileType.equals("DOC"))
		{
			holder.coursewareTypeImgView.setImageResource(R.drawable.courseware_word);
		}else if(fileType.equals("PPT") || fileType.equals("PPTX")){
			// Cleared first so a recycled row does not keep another item's image when there is no
			// preview or the URL is empty.
			holder.coursewareTypeImgView.setImageDrawable(null);

			//slides show their first preview image, if any:
			if (courseware.getPhotoUrls() != null && !courseware.getPhotoUrls().isEmpty())
			{
				String imgUrl = (courseware.getPhotoUrls().get(0)).getPhotoUrl();

				if(!"".equals(imgUrl))
				{
					Picasso.with(context).load(imgUrl).fit().centerCrop().into(holder.coursewareTypeImgView);
				}
			}
		}else
		{
			holder.coursewareTypeImgView.setImageResource(R.drawable.courseware_pdf);
		}

		//set imageView params:
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		float density = dm.density;
		int screenWidth = dm.widthPixels;

		// Integer division truncates; on a 1080-pixel-wide screen width is 1080/10*3 = 324 and
		// height is 324/7*4 = 46*4 = 184.
		final int imgWidth = screenWidth / 10 * 3;
		final int imgHeight = imgWidth/7 * 4;

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imgWidth, imgHeight);
		holder.coursewareTypeImgView.setLayoutParams(params);

		holder.coursewareNameTextView.setText(courseware.getCourswareName());
		holder.coursewareExplainTextView.setText(courseware.getCourswareExplain());

		return convertView;
	}

	/**
	 * Caches the three child views so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder{
		ImageView coursewareTypeImgView = null;
		TextView coursewareNameTextView = null;
		TextView coursewareExplainTextView = null;
	}

}
