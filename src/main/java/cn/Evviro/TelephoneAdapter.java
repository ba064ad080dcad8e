/*
 * Shows a list of Telephone objects in a ListView, one inflated row per entry, with each entry's
 * phone string in a single TextView. The constructor copies the caller's elements into the
 * adapter's own list, and getCount, getItem and getView all read that copy. Adding to or removing
 * from the caller's list later does not change what is shown. getView reuses recycled rows through
 * a ViewHolder kept as the row's tag.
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

/**
 * 电话列表组件适配器
 */
public class TelephoneAdapter extends ArrayAdapter<Telephone> {
	 private ListView listview;//在父项中
	 private ArrayList<Telephone> list = new ArrayList<Telephone>();
	 
	//但构造方法的参数效果和ArrayAdapter(Context context,int textViewResourceId)差不多
	 public TelephoneAdapter(Context context, int textViewResourceId,ArrayList<Telephone> objectList) {
		 	// The base adapter gets no objects here, so the item data lives only in list, which is
		 	// why the count and item methods are overridden.
		 	super(context,textViewResourceId);
			if(list!=objectList){
				for (int i = 0; i < objectList.size(); i++) {
					list.add(objectList.get(i));
				}
			} 
		}

	
	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	
	@Override
	public Telephone getItem(int position) {
		// A position outside 0..getCount()-1 throws from list.get; the default object is replaced
		// whenever list is non-null.
		Telephone data=new Telephone();
		if(list!=null){
			data=list.get(position);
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
			listview = (ListView) parent;
		}
		ViewHolder holder;
		if (convertView == null) {
			// The holder is made only when a row is newly inflated; a recycled row brings its
			// holder back through the tag.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_telephone,null);
			holder = new ViewHolder();
			holder.phoneTextView = (TextView) convertView.findViewById(R.id.textView_telephone);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Reads the adapter's own copy, not the base adapter's storage, so the position must be
		// one counted by getCount.
		Telephone news = list.get(position);
		holder.phoneTextView.setText(news.getPhone());
		return convertView;
	}
	
	/**
	 *这个对象是加快加载速度的，即每一个view都控件下次的缓存 
	 */
	class ViewHolder {
		TextView phoneTextView/** 电话号码 **/;
	}

}
