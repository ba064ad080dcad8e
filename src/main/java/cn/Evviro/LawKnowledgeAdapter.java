/*
 * Binds law knowledge items into list rows that show a picture, title, content and release date.
 * The constructor copies the items into a private list, and getCount, getItem and getView read
 * only that copy. getView reuses row views through a ViewHolder kept in the view's tag. It loads
 * the first photo with Picasso, or shows a default image when there is no photo or its URL is
 * empty.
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

public class LawKnowledgeAdapter extends ArrayAdapter<LawKnowledge>{
	
	private final ArrayList<LawKnowledge> list;
	private ListView listview;

	/**
	 * Copies each element of objectList into list, so later changes to objectList are not shown; a
	 * null objectList throws NullPointerException in size().
	 */
	public LawKnowledgeAdapter(Context context, int textViewResourceId,ArrayList<LawKnowledge> objectList){
		super(context, textViewResourceId, objectList);
		list = new ArrayList<LawKnowledge>();
		if(list!=objectList){
			for(int i=0;i<objectList.size();i++){
				list.add(objectList.get(i));
			}
		}
	}

	@Override
	public int getCount() {
		return list==null ? 0 : list.size();
	}

	@Override
	public LawKnowledge getItem(int position) {
		LawKnowledge data=new LawKnowledge();
		if(list!=null){
		   data=list.get(position);
		}
		return data;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so it shifts whenever rows before it change.
		return position;
	}
	
	public String encodeUrl(String url){   
        // Percent-encodes everything except letters, digits and the listed characters, so URL
        // separators and existing '%' escapes are kept; for example, a space becomes "%20".
        return Uri.encode(url, "-![.:/,%?&=]");   
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(listview == null){
			listview = (ListView) parent;
		}
		
		ViewHolder holder;
		// Inflates only without a recycled view; a recycled view brings its ViewHolder in its tag.
		if(convertView == null){
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_learning_materials,null);
			
			holder = new ViewHolder();
			holder.learningMaterialsImgView = (ImageView)convertView.findViewById(R.id.imgView_learning_materials_photo);
			holder.titleTextView = (TextView)convertView.findViewById(R.id.textView_learning_materials_title);
			holder.contentTextView = (TextView)convertView.findViewById(R.id.textView_learning_materials_content);
			holder.releaseTimeTextView = (TextView)convertView.findViewById(R.id.textView_release_time);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		//取出当前位置的法律常识数据并显示
		LawKnowledge lawKnowledge = list.get(position);
		holder.titleTextView.setText(lawKnowledge.getTitle());
		holder.contentTextView.setText(lawKnowledge.getContent());
		// Keeps the first ten characters, so a value shaped "yyyy-MM-dd HH:mm:ss" shows as
		// "yyyy-MM-dd"; a shorter string throws StringIndexOutOfBoundsException.
		holder.releaseTimeTextView.setText(lawKnowledge.getReleaseTime().substring(0,10));
		
		// 显示法律常识项的图片
		List<Photo> photos = lawKnowledge.getPhotoUrls();
		// Cancels any load still pending for the row this view showed before, so an old picture
		// cannot land in the reused view.
		Picasso.with(getContext()).cancelRequest(holder.learningMaterialsImgView);
		if(photos.isEmpty()){
			holder.learningMaterialsImgView.setImageResource(R.drawable.default_law_knowledge);
		}else{
			Photo photo = photos.get(0);		//取图片列表中第一张图片
			if(photo.getPhotoUrl().equals("")){
				// 图片地址为空时显示默认图片
				holder.learningMaterialsImgView.setImageResource(R.drawable.default_law_knowledge);
			}else{
				String imageUrl = photo.getPhotoUrl();
				String encodedUrl =encodeUrl(imageUrl);
				// fit waits until the view is measured and scales the image to its size;
				// centerCrop fills the view and crops what overflows.
				Picasso.with(getContext())
				   .load(encodedUrl)
				   .fit()
				   .centerCrop()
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
