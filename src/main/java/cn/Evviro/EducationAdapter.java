/*
 * Shows a list of Education items by their names, one row each, from the adapter's own copy of the
 * list passed in. Row views are reused through a ViewHolder stored in each view's tag.
 */
package cn.Evviro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class EducationAdapter extends ArrayAdapter<Education>
{
	Context context;
	ArrayList<Education> list = new ArrayList<Education>();// 适配器需要自己保存数据
	
	public EducationAdapter(Context context, int textViewResourceId, ArrayList<Education> objectList)
	{
		// No objects are passed to the superclass, so ArrayAdapter's own storage stays empty.
		// Count, item and view all read list instead.
		super(context, textViewResourceId);
		if (list != objectList)
		{
			// Elements are copied once. Later additions to or removals from objectList do not show
			// until a new adapter is built.
			for (int i = 0; i < objectList.size(); i++)
			{
				list.add(objectList.get(i));
			}
		}
	}
	
	@Override
	public int getCount()
	{
		return list.size();// 指定要生成view的个数
	}
	
	@Override
	public Education getItem(int index)
	{
		return list.get(index);
	}
	
	@Override
	public long getItemId(int position)
	{
		// The id is simply the position, so it does not stay tied to an item if the list order
		// changes.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null)
		{// 视图为空则进行初始化，自定义的布局
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_education, null);
			holder = new ViewHolder();
			holder.educationTextView = (TextView) convertView.findViewById(R.id.textView_education);// 找到相应的文本框
			convertView.setTag(holder);// 绑定ViewHolder对象进行保存
		}
		else
		{// 如果view不为空，取出保存的ViewHolder对象
			// A recycled view already carries its holder, so the child lookup is skipped and only
			// the text is rebound.
			holder = (ViewHolder) convertView.getTag();
		}
		Education news = list.get(position);// 获取数据
		holder.educationTextView.setText(news.getEducationName());// 设置文本
		holder.education = news;// 保存数据对象
		return convertView;// 返回布局
	}
	
	class ViewHolder
	{
		TextView educationTextView;
		Education education;
	}
}
