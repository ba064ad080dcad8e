/*
 * Shows TestPaper entries in a ListView, writing each entry's content and explains strings into
 * two TextViews of an inflated row. The constructor passes the caller's list to the base adapter
 * and also copies its elements into a separate list. The overridden count, item and view methods
 * read only that copy. Rows are recycled through a ViewHolder stored as the view tag, so
 * findViewById runs once per inflated row.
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
 * 视频试卷列表组件适配器
 */
public class TestPaperAdapter extends ArrayAdapter<TestPaper> {
	 private ListView listview;//在父项中
	 private ArrayList<TestPaper> list = new ArrayList<TestPaper>();
	 
	 public TestPaperAdapter(Context context, int textViewResourceId,ArrayList<TestPaper> objectList) {
		 	// The base adapter keeps the caller's list, but every overridden read below uses list,
		 	// so changes made through ArrayAdapter's add or remove do not reach the rows shown.
		 	super(context,textViewResourceId, objectList);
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
	public TestPaper getItem(int position) {
		TestPaper data=new TestPaper();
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
			// A new row is inflated only when no recycled view is supplied; both TextViews are
			// looked up once and cached in the holder.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_testpaper,null);
			holder = new ViewHolder();
			holder.testPaperContentTextView = (TextView) convertView.findViewById(R.id.textView_testPaper_content);
			holder.testPaperExplainTextView = (TextView) convertView.findViewById(R.id.textView_testPaper_explain);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both text fields are rewritten on every call, so a recycled row never keeps text from
		// its previous position.
		TestPaper courseware = list.get(position);
		holder.testPaperContentTextView.setText(courseware.getContent());
		holder.testPaperExplainTextView.setText(courseware.getExplains());
		return convertView;
	}
	
	/**
	 *这个对象是加快加载速度的，即每一个view都控件下次的缓存 
	 */
	class ViewHolder {
		TextView testPaperContentTextView = null;
		TextView testPaperExplainTextView = null;
	}

}
