/*
 * Adapter that shows a list of Grade items, one text row per grade using its explanation text. The
 * constructor copies the given list into the adapter's own list, and every item lookup reads from
 * that copy rather than from the base ArrayAdapter storage. Rows are reused through a view holder
 * kept in each view's tag.
 */
package cn.Evviro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 自定义的等级选择adapter
 *
 */
public class GradeAdapter extends ArrayAdapter<Grade> {
    /**
     * The adapter's own copy; items added later to the caller's list do not appear here.
     */
    ArrayList<Grade>    list = new ArrayList<Grade>();

    public GradeAdapter(Context context, int textViewResourceId,
            ArrayList<Grade> objectList) {
        // No objects go to the superclass, so its internal list stays empty; getCount, getItem and
        // getView are overridden to use list instead.
        super(context, textViewResourceId);
        if (list != objectList) {
            
            for(int i=0;i<objectList.size();i++)
            {
                list.add(objectList.get(i));
            }
        }
    };

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Grade getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id stays valid only while the list order is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderGrade holder;
        // A new row is inflated only when no recycled view is offered; a recycled row already
        // holds its ViewHolderGrade in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_grade, null);
            holder = new ViewHolderGrade();
            holder.clientTextView = (TextView) convertView.findViewById(R.id.textView_grade);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderGrade) convertView.getTag();
        }
        
        Grade news = list.get(position);
        holder.clientTextView.setText(news.getExplains());
        // The bound Grade is kept on the holder, so code holding the row view can reach the Grade
        // through getTag().
        holder.grade = news;
        return convertView;
    }
    
    class ViewHolderGrade { // 自定义控件集合
        TextView    clientTextView  = null;
        Grade       grade           = null;
    }
}
