/*
 * Supplies list rows for MessageData items using the list_item_system_message layout. It keeps its
 * own copy of the list given at construction, and count, item lookup and row building all read
 * that copy. Rows are recycled with a ViewHolder stored in each view's tag.
 */
package cn.Evviro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public  class MessageDataAdapter extends  ArrayAdapter <MessageData>{

	/**
	 * Private copy that backs getCount, getItem and getView instead of the list held by
	 * ArrayAdapter.
	 */
	private ArrayList<MessageData> list = new ArrayList<MessageData>();
	private ListView listview;
	
	public MessageDataAdapter(Context context,
			int textViewResourceId, ArrayList<MessageData> objectList) {
		super(context, textViewResourceId, objectList);
		
		// list is always a fresh ArrayList here, so the copy always runs. Later changes to the
		// caller's list, or ArrayAdapter add/remove calls, are not seen by this adapter.
		if (list != objectList){
			for (int i = 0; i < objectList.size(); i++){
				list.add(objectList.get(i));
			}
		}
	}
	
	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}
	
	@Override
	public MessageData getItem(int position) {
		// list is never null, so the item always comes from the copy; an out-of-range position
		// throws IndexOutOfBoundsException.
		MessageData data = new MessageData();
		if(list != null)
		{
			data = list.get(position);
		}
		return data;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		if (listview == null)
	    {
			// The cast assumes the adapter is attached to a ListView; any other parent type throws
			// ClassCastException.
			listview = (ListView) parent;
	    }

	    ViewHolder holder = null;
	    
	    if (convertView == null)
	    {
	        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_system_message, null);
	        
	        holder = new ViewHolder();
	        
	        holder.messageTimeTextView = (TextView)convertView.findViewById(R.id.textView_message_time);
	        holder.messageTitleTextView = (TextView)convertView.findViewById(R.id.textView_message_title);
	        holder.messageContentTextView = (TextView)convertView.findViewById(R.id.textView_message_content);
	        holder.readStateImgView = (ImageView) convertView.findViewById(R.id.imgView_read_state);
	        
	        convertView.setTag(holder);
	    }
	    else
	    {
	        holder = (ViewHolder) convertView.getTag();
	    }
	    
		final MessageData news = list.get(position);
		
		// Both branches set visibility because recycled rows keep their old state. A readOrNot of
		// 1 shows the indicator; any other value hides it.
		if(news.getReadOrNot().intValue() == 1)
		{
			holder.readStateImgView.setVisibility(View.VISIBLE);
		}
		else 
		{
			holder.readStateImgView.setVisibility(View.GONE);
		}
		
		holder.messageTimeTextView.setText(news.getMessageTime());
		holder.messageTitleTextView.setText(news.getMessageName());
		holder.messageContentTextView.setText(news.getMessageContent());
		
		return convertView;
	}
	
	class ViewHolder 
	{
		TextView messageTimeTextView = null;
		TextView messageTitleTextView = null;
		TextView messageContentTextView = null;
		ImageView readStateImgView = null;

	}
	
	
}
