/*
 * Backs the feedback ListView with its own copy of the MyFeedback items. Each row's commit time
 * and content are drawn into a recycled row view, and the row's child views are cached in a
 * ViewHolder.
 */
package cn.Evviro;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

// 我的意见反馈列表数据  适配器
public class MyFeedbackAdapter extends ArrayAdapter<MyFeedback>{

	 /**
	  * Starts empty and is filled from the constructor argument, so it is a snapshot. Later edits
	  * to the caller's list do not show until a new adapter is made.
	  */
	 private ArrayList<MyFeedback> list = new ArrayList<MyFeedback>();
     private ListView listview;
      
     public MyFeedbackAdapter(Context context, int textViewResourceId,
			ArrayList<MyFeedback> objectList) {
		super(context, textViewResourceId, objectList);
		if(list!=objectList){
			for(int i=0; i<objectList.size(); i++){
     			list.add(objectList.get(i));
     		}
      	}
		  int MAXSIZE = (int) Runtime.getRuntime().maxMemory();
	      int cacheSize = MAXSIZE / 8;
     	  new LruCache<String, BitmapDrawable>(cacheSize) {
	            @Override
	            protected int sizeOf(String key, BitmapDrawable value) {
	                return value.getBitmap() == null ? 0 :value.getBitmap().getByteCount();
	            }
	      };
	}

	@Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }
 
    @Override
    public MyFeedback getItem(int position) {
    	 MyFeedback data = new MyFeedback();
        if(list!=null) {
            data = list.get(position);
        }
        return data;
    }
 
    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an item's id changes if it moves.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	if(listview == null){
    		listview = (ListView) parent;
    	}
    	ViewHolder holder;
        // Inflates a row only when no recycled view is offered. The looked-up children are stored
        // on it as a tag, so reused rows skip findViewById.
        if (convertView == null) { 
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_my_feedback, null);
            holder = new ViewHolder();
           
            holder.feedbackTimeTextView = (TextView) convertView.findViewById(R.id.textView_feedback_time);
            holder.feedbackcontentTextView = (TextView) convertView.findViewById(R.id.textView_feedback_content);
            holder.readStateImgView = (ImageView)convertView.findViewById(R.id.imgView_read_state);
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();}
 
        // 设置内容
        MyFeedback news = list.get(position);
        
        // Keeps only the first ten characters of commitTime, so every item needs a value at least
        // that long.
        holder.feedbackTimeTextView.setText(news.getCommitTime().substring(0,10)); 
        holder.feedbackcontentTextView.setText(news.getOpinionContent());
        
        return convertView;
    }
 
     class ViewHolder {
		TextView feedbackTimeTextView = null;// 查看意见反馈详情标题
		TextView feedbackcontentTextView = null;//查看意见反馈详情内容
    	ImageView readStateImgView = null; //阅读状态
    }


}
