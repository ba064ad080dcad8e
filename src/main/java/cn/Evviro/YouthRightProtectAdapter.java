/*
 * Shows YouthRightProtect news items in a ListView, one row per item. The constructor copies the
 * passed items into the adapter's own list, and getCount, getItem and getView all read that copy.
 * getView reuses rows through a ViewHolder and fills in the title, content and the first 10
 * characters of the time. It shows the first photo through Picasso after percent-encoding its URL,
 * and falls back to a placeholder when there is no usable photo.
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

public class YouthRightProtectAdapter extends ArrayAdapter<YouthRightProtect> {
	private ListView listview;
	/**
	 * A snapshot taken in the constructor; later changes to the caller's list do not change what
	 * this adapter shows.
	 */
	private ArrayList<YouthRightProtect> list = new ArrayList<YouthRightProtect>();
	
    public YouthRightProtectAdapter(Context context, int textViewResourceId, ArrayList<YouthRightProtect> objectList) {
    	
        super(context, textViewResourceId, objectList);
    	
        if(list != objectList){
        	// Copies each element in order; a null objectList throws at size().
        	for(int i=0;i<objectList.size();i++){
        		list.add(objectList.get(i));
        	}
        }
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public YouthRightProtect getItem(int position) {
    	
    	// Returns the element at position; an out-of-range position throws from get.
    	YouthRightProtect data = new YouthRightProtect();
		
		if (list != null) {
			data = list.get(position);
		}
		
		return data;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Uri.encode leaves the listed characters unchanged and escapes everything else as UTF-8. For
     * example, a space becomes %20, while ':', '/', '?', '&', '=' and an existing "%20" stay as
     * they are.
     */
    public String encodeUrl(String url) {
    	
        // Percent-encodes the URL while keeping its separators and existing escapes
        return Uri.encode(url, "-![.:/,%?&=]");
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	if(listview == null){
    		listview = (ListView)parent;
    	}
    	
    	ViewHolder holder;
    	
		if (convertView == null) {
		
			// New rows are inflated once; their child views are cached in the tag for reuse.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_youth_news, null);
			holder = new ViewHolder();
			holder.protectImgView = (ImageView) convertView.findViewById(R.id.imgView_news_photo);
			holder.newsTitleTextView = (TextView) convertView.findViewById(R.id.textView_news_title);
			holder.newsContentTextView = (TextView) convertView.findViewById(R.id.textView_news_content);
			holder.newsTimeTextView = (TextView) convertView.findViewById(R.id.textView_news_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		YouthRightProtect news = list.get(position);

		holder.newsTitleTextView.setText(news.getNewsTitle());
		holder.newsContentTextView.setText(news.getNewsContent());
		// Shows the first 10 characters of the time; a time shorter than 10 characters throws
		// here.
		holder.newsTimeTextView.setText(news.getNewsTime().substring(0, 10));
		
		List<Photo> newsPhotos = news.getPhotoUrl();
		// Cancels any load still pending for a recycled view, so an earlier row's picture cannot
		// land on this row later.
		Picasso.with(getContext()).cancelRequest(holder.protectImgView);
		// No photos, or a first photo with an empty URL, shows the no_photo placeholder instead.
		if (newsPhotos.isEmpty()) {
			holder.protectImgView.setImageResource(R.drawable.no_photo);
		}else{
			Photo photo = newsPhotos.get(0);
			if(photo.getPhotoUrl().equals("")){
				holder.protectImgView.setImageResource(R.drawable.no_photo);
			}else{
				String url = photo.getPhotoUrl();
				
				// The URL is percent-encoded before Picasso loads it.
				url = encodeUrl(url);
				url = url.trim();
				Picasso.with(getContext())
				.load(url)
				.fit()
				.centerCrop()
				.into(holder.protectImgView);
			}
		}
		return convertView;
	}

    /**
     * Holds one row's child views, so recycled rows skip findViewById.
     */
    class ViewHolder {
    	ImageView protectImgView = null;
        TextView newsTitleTextView = null;
        TextView newsContentTextView = null;
        TextView newsTimeTextView = null;
    }
}
