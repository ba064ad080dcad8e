/*
 * Binds OpinionReply objects to list rows that show a commit time and reply content. The
 * constructor copies the given items into a private list, and getCount, getItem and getView all
 * read that copy, so later changes to the caller's list are not seen here.
 */
package cn.Evviro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class OpinionReplyAdapter extends ArrayAdapter<OpinionReply> {

	private ArrayList<OpinionReply> list = new ArrayList<OpinionReply>();
	private ListView listview;
	
	/**
	 * Copies objects one element at a time; the field is still a new empty list at this point, so
	 * the reference check passes and each item is added once.
	 */
	public OpinionReplyAdapter(Context context, int textViewResourceId,
			ArrayList<OpinionReply> objects) {
		super(context, textViewResourceId, objects);
		
		if (this.list != objects) {
			for (int index = 0; index < objects.size(); ++index) {
				this.list.add(objects.get(index));
			}
		}
	}
	
	@Override
	public int getCount() {
		return (list == null ? 0 : list.size());
	}

	@Override
	public OpinionReply getItem(int position) {
		OpinionReply data = new OpinionReply();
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
		if (listview == null) {
			listview = (ListView)parent;
		}
		ViewHolder holder = null;
		// Only when no recycled view is given does it inflate the row and cache its two TextViews
		// in a ViewHolder tag; recycled rows reuse that tag instead of searching the view tree
		// again.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(R.layout.list_item_opinion_reply,
					null);
			holder = new ViewHolder();
			
			holder.commitTimeTextView = (TextView)convertView.findViewById(R.id.textView_commit_time);
			holder.replyContentTextView = (TextView)convertView.findViewById(R.id.textView_opinion_reply_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		OpinionReply news = list.get(position);
		// Shows only the first 10 characters of the commit time, so a value shorter than 10
		// characters throws here.
		holder.commitTimeTextView.setText(news.getCommitTime().substring(0, 10));
		holder.replyContentTextView.setText(news.getContent());
		
		return convertView;
	}
	
	class ViewHolder {
		TextView commitTimeTextView = null;
		TextView replyContentTextView = null;
	}

}
