/*
 * Draws news rows: each row shows the title, the content, the first ten characters of the
 * submission time and the item's first photo, loaded by Picasso. The constructor copies the given
 * items into its own list, and getCount(), getItem() and getView() read only that copy. Changes to
 * the caller's list therefore show only after a new adapter is built. Views are recycled through a
 * ViewHolder stored as the row's tag.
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
 * 资讯动态适配器
 * 
 */
public class YouthNewsAdapter extends ArrayAdapter<YouthNews>
{
    private ListView listview;
    private ArrayList<YouthNews> list = new ArrayList<YouthNews>();

    /**
     * Copies element references one by one, so the item objects themselves are shared with the
     * caller.
     */
    public YouthNewsAdapter(Context context, int textViewResourceId, ArrayList<YouthNews> objectList)
    {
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
    public YouthNews getItem(int position)
    {
        YouthNews data = new YouthNews();
        if (list != null)
        {
            data = list.get(position);
        }
        return data;
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are row positions, not news ids.
        return position;
    }

    class ViewHolder
    {
        ImageView newsImgView = null;

        TextView newsTitleTextView = null;
        TextView newsContentTextView = null;
        TextView newsTimeTextView = null;
    }

    public String encodeUrl(String url)
    {
        // Uri.encode percent-encodes everything except unreserved characters and the ones listed.
        // The URL's structure characters stay as they are, while spaces or non-ASCII characters
        // become %XX escapes.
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
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_youth_news, null);

            holder = new ViewHolder();
            holder.newsImgView = (ImageView) convertView.findViewById(R.id.imgView_news_photo);
            holder.newsTitleTextView = (TextView) convertView.findViewById(R.id.textView_news_title);
            holder.newsContentTextView = (TextView) convertView.findViewById(R.id.textView_news_content);
            holder.newsTimeTextView = (TextView) convertView.findViewById(R.id.textView_news_time);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        YouthNews news = list.get(position);
        holder.newsTitleTextView.setText(news.getNewsTitle());// 标题
        holder.newsContentTextView.setText(news.getNewsContent()); //内容
        // Longer times are cut to their first 10 characters, so a 19-character timestamp shows
        // only its leading 10. Shorter values show whole.
        if (news.getSubmissionTime().length() > 10)
        {
            holder.newsTimeTextView.setText(news.getSubmissionTime().substring(0, 10));// 提交日期
        }
        else
        {
            holder.newsTimeTextView.setText(news.getSubmissionTime());
        }

        List<Photo> photos = news.getPhotoUrl();
        // Cancels any load still pending for this recycled ImageView, so an image meant for an
        // earlier row can't land after this row is bound.
        Picasso.with(getContext()).cancelRequest(holder.newsImgView);
        if (photos.isEmpty())
        {
            holder.newsImgView.setImageResource(R.drawable.no_photo);
        }
        else
        {
            // Only the first photo is shown. An empty URL falls back to the placeholder, just like
            // an empty photo list.
            Photo photo = photos.get(0);
            if (photo.getPhotoUrl().equals(""))
            {
                holder.newsImgView.setImageResource(R.drawable.no_photo);
            }
            else
            {
                String imageUrl = photo.getPhotoUrl();
                String encodedUrl = encodeUrl(imageUrl);
                encodedUrl = encodedUrl.trim();
                Picasso.with(getContext()).load(encodedUrl).fit().centerCrop().into(holder.newsImgView);
            }
        }
        return convertView;
    }
}
