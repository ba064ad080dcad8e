/*
 * Draws YouthRightPrevent items using the news row layout: each row shows the title, the content,
 * the first ten characters of newsTime and the first photo, loaded by Picasso. The constructor
 * copies the caller's items into its own list, and getCount(), getItem() and getView() use only
 * that copy. Rows are recycled through a ViewHolder kept as the view's tag.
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
import java.util.List;

/*
 * YouthRightPrevent 列表适配器
 * 
 */
public class YouthRightPreventAdapter extends ArrayAdapter<YouthRightPrevent>
{
    private ListView listview;
    private ArrayList<YouthRightPrevent> list = new ArrayList<YouthRightPrevent>();

    public YouthRightPreventAdapter(Context context, int textViewResourceId, ArrayList<YouthRightPrevent> objectList)
    {
        // The copy holds the same item objects, but adding or removing items in the caller's list
        // afterwards does not change this adapter.
        super(context, textViewResourceId, objectList);
        if (list != objectList)
        {
            for (int i = 0; i < objectList.size(); i++)
            {
                list.add(objectList.get(i));
            }
        }
    }

    @Override
    public int getCount()
    {
        return list == null ? 0 : list.size();
    }

    @Override
    public YouthRightPrevent getItem(int position)
    {
        YouthRightPrevent data = new YouthRightPrevent();
        if (list != null)
        {
            data = list.get(position);
        }
        return data;
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are positions in the list, not item ids.
        return position;
    }

    class ViewHolder
    {
        ImageView preventImgView = null;

        TextView newsTitleTextView = null;
        TextView newsContentTextView = null;
        TextView newsTimeTextView = null;
    }

    public String encodeUrl(String url)
    {
        // Keeps the listed characters and the unreserved ones as they are and percent-encodes the
        // rest. Slashes, colons and query separators survive, while spaces or non-ASCII characters
        // become %XX.
        String encodedStr = Uri.encode(url, "-![.:/,%?&=]");
        return encodedStr;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (listview == null)
        {
            listview = (ListView) parent;
        }
        ViewHolder holder;
        if (convertView == null)
        {
            // The row layout is the news item layout, so the holder looks up the news view ids.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_youth_news, null);

            holder = new ViewHolder();
            holder.preventImgView = (ImageView) convertView.findViewById(R.id.imgView_news_photo);
            holder.newsTitleTextView = (TextView) convertView.findViewById(R.id.textView_news_title);
            holder.newsContentTextView = (TextView) convertView.findViewById(R.id.textView_news_content);
            holder.newsTimeTextView = (TextView) convertView.findViewById(R.id.textView_news_time);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        YouthRightPrevent news = list.get(position);
        holder.newsTitleTextView.setText(news.getNewsTitle());
        holder.newsContentTextView.setText(news.getNewsContent());
        // Time strings longer than 10 characters are cut: a 16-character value shows its first 10,
        // and a shorter one shows whole.
        if (news.getNewsTime().length() > 10)
        {
            holder.newsTimeTextView.setText(news.getNewsTime().substring(0, 10));// 提交日期
        }
        else
        {
            holder.newsTimeTextView.setText(news.getNewsTime());
        }

        List<Photo> photos = news.getPhotoUrl();
        // Cancelling first matters because convertView may be a recycled row whose previous item's
        // load is still running.
        Picasso.with(getContext()).cancelRequest(holder.preventImgView);
        if (photos.isEmpty())
        {
            holder.preventImgView.setImageResource(R.drawable.no_photo);
        }
        else
        {
            // Only the first photo is used. An empty URL shows the placeholder, as an empty photo
            // list does.
            Photo photo = photos.get(0);
            if (photo.getPhotoUrl().equals(""))
            {
                holder.preventImgView.setImageResource(R.drawable.no_photo);
            }
            else
            {
                String imageUrl = photo.getPhotoUrl();
                String encodedUrl = encodeUrl(imageUrl);
                encodedUrl = encodedUrl.trim();
                Picasso.with(getContext()).load(encodedUrl).fit().centerCrop().into(holder.preventImgView);
            }
        }
        return convertView;
    }
}
