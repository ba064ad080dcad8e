/*
 * Supplies list rows for law stories from its own copy of the list it was given. Each row shows
 * the title, content, the first ten characters of the release time and the first photo. A photo
 * loads through Picasso from a percent-encoded URL, and a default image is shown when there is no
 * photo or its URL is empty. getCount, getItem and getView all read the private copy, so later
 * changes to the caller's list do not reach the rows.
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
import java.util.List;

public class LawStoryAdapter extends ArrayAdapter<LawStory>{
	/**
	 * Filled once by the constructor, and nothing else changes it.
	 */
	private ArrayList<LawStory> list = new ArrayList<LawStory>();
	private ListView listview;
	public LawStoryAdapter(Context context, int textViewResourceId,
			ArrayList<LawStory> objectList) {
		super(context, textViewResourceId, objectList);
		
		// The field is a new empty list, so this test always passes and every element is copied in
		// order.
		if(list != objectList){		
			for(int i = 0; i < objectList.size(); i++){
				list.add(objectList.get(i));
			}
		}		
	}
	
	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	public LawStory getItem(int position) {
		LawStory data = new LawStory();
		if(list != null){
			data = list.get(position);
		}
		return data;
	}

	public long getItemId(int position) {
		return position;
	}
	
	//对Url进行编码
	public String encodeUrl(String url){
		// Characters in "-![.:/,%?&=]" stay as they are, and the rest are percent-encoded. A space
		// becomes %20, and existing %XX sequences are kept.
		String filter = Uri.encode(url, "-![.:/,%?&=]");
		return filter;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
			// Stores the parent the first time, cast to ListView.
			if(listview == null){
				listview = (ListView)parent;
			}
			if (convertView == null) {  
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_learning_materials, null);
                holder = new ViewHolder();    
                holder.learningMaterialsImgView = (ImageView) convertView.findViewById(R.id.imgView_learning_materials_photo);       
    			holder.titleTextView = (TextView) convertView.findViewById(R.id.textView_learning_materials_title);
    			holder.contentTextView = (TextView) convertView.findViewById(R.id.textView_learning_materials_content);
    			holder.releaseTimeTextView = (TextView) convertView.findViewById(R.id.textView_release_time);
                convertView.setTag(holder);
            } else {  
                holder = (ViewHolder) convertView.getTag();    
            }
			LawStory lawStory = list.get(position);
			holder.titleTextView.setText(lawStory.getTitle());
			holder.contentTextView.setText(lawStory.getContent());
			// The release time needs at least ten characters; a shorter string makes substring
			// throw.
			holder.releaseTimeTextView.setText(lawStory.getReleaseTime().substring(0, 10));
			List<Photo> photos = lawStory.getPhotoUrls();
			// Cancels any pending load for a recycled ImageView so an earlier row's image cannot
			// land in this row.
			Picasso.with(getContext()).cancelRequest(holder.learningMaterialsImgView);
			if(photos.isEmpty()){
				//显示默认图片
				holder.learningMaterialsImgView.setImageResource(R.drawable.default_law_story);
			}else{
				Photo photo = photos.get(0);
				// An empty first URL falls back to the default image, just like an empty list.
				if(photo.getPhotoUrl().equals("")){
					//显示默认图片
					holder.learningMaterialsImgView.setImageResource(R.drawable.default_law_story);
				}else{
					String imageUrl = photo.getPhotoUrl();
					String filter = encodeUrl(imageUrl);
					// fit() needs the ImageView's measured size, and centerCrop() fills it without
					// stretching the image.
					Picasso.with(getContext()).load(filter)
					.fit() // 将图片尺寸调整为ImageView的大小，以减少内存使用
					.centerCrop() //这样图片不会在ImageView中拉伸变形，保证了不变形
					.into(holder.learningMaterialsImgView);
				}
			}	
        return convertView;
	}
    class ViewHolder {
    	ImageView learningMaterialsImgView = null;
    	TextView titleTextView = null;
    	TextView contentTextView = null;
    	TextView releaseTimeTextView = null;
    	String imageUrl = "";
	}
}
