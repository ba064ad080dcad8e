/*
 * Grid adapter that shows each Cartoon as its title and its first photo, loaded with Picasso, or a
 * bundled placeholder when there is no usable photo. It keeps its own copy of the list passed in
 * and serves count, items and views from that copy.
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

public class CartoonAdapter extends ArrayAdapter<Cartoon>{
		
	private GridView gridView;	
	private ArrayList<Cartoon> list = new ArrayList<Cartoon>();

	public CartoonAdapter(Context context, int textViewResourceId, ArrayList<Cartoon> objectList) {
		super(context, textViewResourceId, objectList);
		
		// Copies the items, so later changes to objectList do not reach the list used by getCount,
		// getItem and getView.
		if(list != objectList){
			for(int i=0;i<objectList.size();i++){
				list.add(objectList.get(i));
			}
		}
	}
	
	@Override
	public int getCount() {
		return list==null?0:list.size(); 
	}
	@Override
	public Cartoon getItem(int position){
		Cartoon data = new Cartoon();
		if(list != null) {
			data = list.get(position);
		}
		
		return data;
	}
	@Override
	public long getItemId(int position){
		return position;
	}
	
	public String encodeUrl(String url) {
        return Uri.encode(url, "-![.:/,%?&=]");
    }

    class ViewHolder { 		 		
    	ImageView movieImgView = null;
    	TextView movieNameTextView = null;
    }
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {	
		if(gridView == null){
			gridView = (GridView)parent;	
		}
		
		ViewHolder holder;
		if(convertView == null)
		{		
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_movie, null);
			holder = new ViewHolder();
			
			holder.movieImgView = (ImageView) convertView.findViewById(R.id.imgView_movie_photo);
			holder.movieNameTextView = (TextView)convertView.findViewById(R.id.textView_movie_name);
					 
			convertView.setTag(holder); 
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}
					
		Cartoon movie = list.get(position);
		
		holder.movieNameTextView.setText(movie.getTitle());		

		// Cancelling first stops a pending load for the row a recycled view showed before from
		// landing on its new row.
		Picasso.with(getContext()).cancelRequest(holder.movieImgView);
		holder.movieImgView.setImageResource(R.drawable.education1);
		
		// Only the first photo is used; an empty list or an empty URL keeps the placeholder.
		List<Photo> photos = movie.getPhotos();
		if(photos.isEmpty() == true){
			holder.movieImgView.setImageResource(R.drawable.education1);
		}					
		else{
			Photo photo = photos.get(0);
			
			if (photo.getPhotoUrl().equals("")){
				holder.movieImgView.setImageResource(R.drawable.education1);
			}else{	
				String imageUrl = photo.getPhotoUrl();
				String encodedUrl = encodeUrl(imageUrl);			
				Picasso.with(getContext()).load(encodedUrl).fit().centerCrop().into(holder.movieImgView);
			}
		}			
		
		return convertView;
	}

	
}
