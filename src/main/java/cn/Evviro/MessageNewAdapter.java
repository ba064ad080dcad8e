/*
 * List adapter that turns each MessageNew into a row with time, title, content and a photo. The
 * constructor copies the given items into its own list, and every count, lookup and row bind reads
 * that copy, so changes made to the caller's list afterwards do not appear. getView reuses rows
 * through ViewHolder and loads photos with Picasso after percent-encoding the URL.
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

public class MessageNewAdapter extends ArrayAdapter<MessageNew>{
	private ListView listview;
	private final ArrayList<MessageNew> list = new ArrayList<MessageNew>();
    
    public MessageNewAdapter(Context context, int textViewResourceId, ArrayList<MessageNew> objects) {
        super(context, textViewResourceId, objects);

        // The field is a fresh list, so it never equals objects and the copy always happens; the
        // superclass also keeps its own reference to objects.
        if (list != objects) {
            for (int i = 0; i < objects.size(); i++)
                list.add((MessageNew)(objects.get(i)));
        }
    }
    
    @Override
	public int getCount() {
        return list==null ? 0 : list.size();
    }
    
    @Override
	public MessageNew getItem(int position) {
		MessageNew data = new MessageNew() ;
		if(list!=null){
		    // A position outside 0 to getCount()-1 throws IndexOutOfBoundsException from the list.
		    data = (MessageNew) list.get(position);
		}
		return data;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	 
	public String encodeUrl(String imgUrl){
		String url = Uri.encode(imgUrl, "-![.:/,%?&=]");
		return url;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(listview==null){
        	listview = (ListView)parent;
        }

        if(convertView == null) {
        	// Inflated with a null root, so layout parameters declared on the row's root element
        	// are not applied.
        	convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_message_new, null);
        	
        	//实例化ViewHolder对象
            holder = new ViewHolder();
            
            holder.messageTimeTextView = (TextView)convertView.findViewById(R.id.textView_message_time);//时间
            holder.messageTitleTextView = (TextView)convertView.findViewById(R.id.textView_message_title);//标题
            holder.messageContentTextView = (TextView)convertView.findViewById(R.id.textView_message_content);//内容
            holder.messagePhotoImgView = (ImageView)convertView.findViewById(R.id.imgView_message_photo);//照片
            
            //将holder存入convertView
            convertView.setTag(holder);
        }
        else {
        	//重用view的时候，重新加载数据
            holder = (ViewHolder) convertView.getTag();
        }
        MessageNew message = list.get(position);

        holder.messageTimeTextView.setText(message.getUpdateTime());
        holder.messageTitleTextView.setText(message.getTitle());
        holder.messageContentTextView.setText(message.getContent());
        
        //获取图片网络路径
        if(message.getPhotoUrl().equals("")){
        	// Cancels any load still pending for this recycled ImageView, so a slow earlier image
        	// cannot replace the placeholder later.
        	Picasso.with(getContext()).cancelRequest(holder.messagePhotoImgView);
        	holder.messagePhotoImgView.setImageResource(R.drawable.no_photo);
        }
        else{
        	String imageUrl	= message.getPhotoUrl();
			imageUrl = encodeUrl(imageUrl);
			// fit() scales the image to the ImageView's measured size, so Picasso waits until the
			// view has been laid out.
			Picasso.with(getContext())
		    .load(imageUrl)
		    .fit()
		    .into(holder.messagePhotoImgView);
        }
                
        return convertView;
    }

      
    /**
     * Holds the row's child views in the row's tag, so reused rows skip findViewById.
     */
    class ViewHolder {
    	TextView messageTimeTextView = null;
    	TextView messageTitleTextView = null;
    	TextView messageContentTextView = null;
        ImageView messagePhotoImgView = null;
    }

}
