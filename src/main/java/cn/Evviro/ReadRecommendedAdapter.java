/*
 * Binds ReadRecommended records to list rows that each show an image, a name and an explanation.
 * The constructor copies the caller's list into the adapter's own final list, and getCount,
 * getItem and getView all read that copy. Later changes to the caller's list therefore reach the
 * screen only when a new adapter is built. getView reuses row views through a ViewHolder stored as
 * the view's tag, and loads images with Picasso after passing the photo URL through encodeUrl.
 */
package cn.Evviro;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ReadRecommendedAdapter extends ArrayAdapter<ReadRecommended>{
	private ListView listview;
	/**
	 * Final and initialised here, so it is never null and the null checks in getCount and getItem
	 * never take their empty branch.
	 */
	private final ArrayList<ReadRecommended> list = new ArrayList<ReadRecommended>();
	
	/**
	 * Caches a row's three child views so that a recycled row skips findViewById.
	 */
	class ViewHolder {
		ImageView teachingMaterialsImgView = null;
		TextView teachingMaterialsNameTextView =null;
		TextView teachingMaterialsExplainTextView =null;
	}
	
	 public ReadRecommendedAdapter(Context context, int textViewResourceId,
				ArrayList<ReadRecommended> objectList) {
			super(context, textViewResourceId, objectList);
			if (list != objectList) {
				// Adds the same record objects, not copies, so later edits to a record still show
				// up in its row.
				for (int i = 0; i < objectList.size(); i++)
					list.add(objectList.get(i));
			}
	}
	 
	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}
	
	@Override
	public ReadRecommended getItem(int position) {
		ReadRecommended data = new ReadRecommended();
		if (list != null) {
			// An out-of-range position throws IndexOutOfBoundsException from list.get.
			data = list.get(position);
		}
		return data;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	public String encodeUrl(String url) {
		return Uri.encode(url, "-![.:/,%?&=]");
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (listview == null) {
			listview = (ListView) parent;
		}
		ViewHolder holder;
		// Inflated with a null parent, so the inflater does not apply the layout params of the
		// row's root element.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.list_item_read_recommended, null);
			holder = new ViewHolder();
			holder.teachingMaterialsImgView = (ImageView) convertView.findViewById(R.id.imgView_read_recommended);
			holder.teachingMaterialsNameTextView = (TextView) convertView.findViewById(R.id.textView_read_recommended_name);
			holder.teachingMaterialsExplainTextView = (TextView) convertView.findViewById(R.id.textView_read_recommended_explain);
			convertView.setTag(holder);
			} 
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		ReadRecommended teachingMaterials = list.get(position);
		 holder.teachingMaterialsNameTextView.setText(teachingMaterials.getSupplementaryName());
		 holder.teachingMaterialsExplainTextView.setText(teachingMaterials.getSupplementaryExplain());
		
		// Both branches set the image, so a recycled row never keeps the previous row's picture.
		// Any earlier load into the same view is cancelled first.
		Picasso.with(getContext()).cancelRequest(holder.teachingMaterialsImgView);
		// ReadRecommendedActivity stores this empty string when a JSON item has no photoUrl.
		if(teachingMaterials.getPhotoUrl().equals("")){
			holder.teachingMaterialsImgView.setImageResource(R.drawable.no_photo);
		}else{
			String imageUrl = teachingMaterials.getPhotoUrl();
			imageUrl = encodeUrl(imageUrl);
			// fit() resizes the image to the ImageView's measured size, so the load waits until
			// the view has been laid out.
			Picasso.with(getContext()).load(imageUrl)
			.fit().into(holder.teachingMaterialsImgView);  
		}
		return convertView;
	}
	
}
