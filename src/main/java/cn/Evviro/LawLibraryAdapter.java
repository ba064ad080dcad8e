/*
 * Supplies law-library rows to a ListView from its own copy of the list given at construction.
 * getCount, getItem and getView all read that copy, so later changes to the caller's list do not
 * show up. Each row shows a title, a content text and the first ten characters of the release
 * time, with the row's views cached in a ViewHolder.
 */
package cn.Evviro;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

//法律库列表适配器
public class LawLibraryAdapter extends ArrayAdapter<LawLibrary> {

	private final ArrayList<LawLibrary> list;
	private ListView listview;
	public LawLibraryAdapter(Context context, int textViewResourceId, ArrayList<LawLibrary> objectList) {
		super(context, textViewResourceId, objectList);
		// Copies the items one by one into a new list, so this adapter's contents are fixed at
		// construction.
		list = new ArrayList<LawLibrary>();
		if (list != objectList) {
			for (int i = 0; i < objectList.size(); i++) {// 数据复制
				list.add(objectList.get(i));
			}
		}
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public LawLibrary getItem(int position) {
		LawLibrary data = new LawLibrary();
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
	 * 对传进来的URL进行编码，"-![.:/,%?&=]" 中的字符保持不变
	 * */
	public String encodeUrl(String url) {
		// Uri.encode already leaves letters, digits and "_-!.~'()*" unencoded, and the allow
		// string adds the URL punctuation. "%" is kept, so an existing "%20" passes through, while
		// a space becomes "%20".
		return Uri.encode(url, "-![.:/,%?&=]");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (listview == null) {
			listview = (ListView) parent; 
		}
		ViewHolder holder;
		if (convertView == null) {
			// A new row is inflated only when there is no recycled view. Recycled rows reuse the
			// holder stored in their tag.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_law_library, null);// 找到view对象，并且赋值
			holder  = new ViewHolder();
			// 找到每个条目里面的控件，并且赋值
			holder.textView_title = (TextView) convertView.findViewById(R.id.textView_title);
			holder.textView_content = (TextView) convertView.findViewById(R.id.textView_content);
			holder.textView_newsTime = (TextView) convertView.findViewById(R.id.textView_newsTime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		LawLibrary lawLibrary = list.get(position);
		holder.textView_title.setText(lawLibrary.getTitle());
		holder.textView_content.setText(lawLibrary.getContent());
		// The release time must have at least ten characters. Only the first ten are shown.
		holder.textView_newsTime.setText(lawLibrary.getReleaseTime().substring(0, 10));
		return convertView;
	}

	/* 通过一个内部类可以不用重复的findviewbyID */
	class ViewHolder {
		TextView textView_title = null;
		TextView textView_content = null;
		TextView textView_newsTime = null;
	}

}
