/*
 * Shows a paged list of news items fetched from the server, with pull-down to reload the first
 * page and pull-up to append the next one. loadNewsList() starts a worker thread running
 * requestLawNews, which reads pageNo, sends the request and passes the body, or "500", to handler
 * in a Bundle under "requestLawNews". handler runs on the main thread, parses the JSON into list
 * and recomputes pageCout, and every path through it ends in updateData(). updateData() rebinds a
 * fresh adapter, sizes the ListView and ends the pull gesture. Tapping a row opens
 * YouthNewsDetailActivity with that item's id.
 */
package cn.Evviro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import cn.Evviro.Lib.ClickProxy;
import cn.Evviro.Lib.DialogTools;
import cn.Evviro.Lib.GlobalData;
import cn.Evviro.Lib.HttpPostEvviro;
import cn.Evviro.Lib.LogFile;
import cn.Evviro.UI.LoadingDialog;
import cn.Evviro.handmark.pulltorefresh.library.ILoadingLayout;
import cn.Evviro.handmark.pulltorefresh.library.PullToRefreshBase;
import cn.Evviro.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import cn.Evviro.handmark.pulltorefresh.library.PullToRefreshScrollView;

import com.baidu.mobstat.StatService;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 资讯动态列表页面
 * 
 */
public class YouthNewsActivity extends Activity
{
    /**
     * Pull-to-refresh wrapper around the list. updateData() always calls onRefreshComplete() on
     * it, and every response ends in updateData(), so every pull gesture is completed.
     */
    LoadingDialog loadingDialog = null;
    EvviroApplication vzyApp = null;
    ListView newsListView = null;
    private ArrayList<YouthNews> list = null;
    LinearLayout backLL = null;

    /**
     * Page to request next, starting at 1. The pull listeners change it, and the worker thread
     * reads it when it builds the URL.
     */
    private int pageNo = 1;
    /**
     * Number of pages the server reported. Because it starts at 1 with pageNo at 1, a pull-up
     * before any response arrives requests nothing.
     */
    private int pageCout = 1;
    private PullToRefreshScrollView mPullRefreshScrollView = null;

    /**
     * Created in a field initializer on the main thread, so the no-argument Handler delivers to
     * the main looper, where views may be touched.
     */
    Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            // This is null when the worker caught a MalformedURLException, because that branch
            // stores no string. A null or empty value skips parsing, leaves pageNo as it is and
            // redraws the current list.
            String rst = data.getString("requestLawNews");

            if (loadingDialog != null)
            {
                loadingDialog.dismiss();
            }
            if (rst == null || rst.length() == 0)
            {
                updateData();
                return;
            }
            DialogTools.dismissProcessDialog();
            // Non-200 status or I/O failure. It is logged, a next page's number is stepped back,
            // and the shown list is kept.
            if (rst.equals("500"))
            {
                LogFile.v("network", "服务请求失败！");
                if (pageNo > 1)
                    pageNo--;
            }
            else
            {
                try
                {
                    // The first page replaces the list, and later pages are appended to it. The
                    // adapter keeps its own copy, so the rows on screen do not change until
                    // updateData() rebinds.
                    if (pageNo == 1)
                        list.clear();
                    JSONObject jsonObj = new JSONObject(rst);

                    // A response without this flag is treated as a busy server. For a first page,
                    // list was already cleared above, so the redraw shows an empty list.
                    if (!jsonObj.has("isListNewsByPageNumber"))
                    {
                        Toast.makeText(getApplicationContext(), "服务器正忙！", Toast.LENGTH_SHORT)
                                .show();
                        updateData();
                        return;
                    }
                    boolean isListNewsByPageNumber = jsonObj.getBoolean("isListNewsByPageNumber");

                    if (isListNewsByPageNumber)
                    {
                        // A missing count means no results: the user is told, and the list as
                        // built so far is shown.
                        if (!jsonObj.has("newsNum"))
                        {
                            Toast.makeText(getApplicationContext(), "未查询到资讯动态", Toast.LENGTH_SHORT)
                                    .show();
                            updateData();
                            return;
                        }

                        int newsNum = jsonObj.getInt("newsNum");
                        // Rounds up to whole pages of 10, the same size sent as recordNumber. For
                        // example, 25 items give 2 full pages plus 1, so 3; 30 items give exactly
                        // 3; 0 items give 0.
                        if (jsonObj.has("totalNewsNum"))
                        {
                            int totalNewsNum = jsonObj.getInt("totalNewsNum");
                            if (totalNewsNum % 10 == 0)
                            {
                                pageCout = totalNewsNum / 10;
                            }
                            else
                            {
                                pageCout = totalNewsNum / 10 + 1;
                            }
                        }
                        // The count is only checked for being non-negative. The rows added are
                        // those in newsList, however many it holds.
                        if (newsNum >= 0 && jsonObj.has("newsList"))
                        {
                            JSONArray jsonArr = jsonObj.getJSONArray("newsList");
                            for (int i = 0; i < jsonArr.length(); i++)
                            {
                                // Each row needs every key read below, and getInt or getString
                                // throws JSONException on a missing one. That stops the loop,
                                // keeps the rows already added and goes on to updateData().
                                JSONObject obj = (JSONObject) jsonArr.opt(i);
                                YouthNews news = new YouthNews();

                                news.setAmount(obj.getInt("amount"));
                                news.setCategory(obj.getInt("category"));
                                news.setClicks(obj.getInt("clicks"));
                                news.setId(obj.getInt("id"));
                                news.setLaterPage(obj.getString("laterPage"));
                                news.setNewsContent(obj.getString("newsContent"));
                                news.setNewsTime(obj.getString("newsTime"));
                                news.setNewsTitle(obj.getString("newsTitle"));
                                news.setPageNumber(obj.getInt("pageNumber"));
                                news.setPhotoName(obj.getString("photoName"));
                                news.setPreviousPage(obj.getString("previousPage"));
                                news.setSubmissionTime(obj.getString("submissionTime"));

                                List<Photo> photoList = new ArrayList<Photo>();
                                // Photos are optional. Without the key the item gets an empty
                                // list, which the adapter shows as the placeholder image.
                                if (obj.has("photoUrl"))
                                {
                                    JSONArray jsonArrPhoto = obj.getJSONArray("photoUrl");
                                    for (int j = 0; j < jsonArrPhoto.length(); j++)
                                    {
                                        JSONObject photoJson = (JSONObject) jsonArrPhoto.opt(j);

                                        Photo photo = new Photo();
                                        photo.setPhotoName(photoJson.getString("photoName"));
                                        photo.setPhotoUrl(photoJson.getString("photoUrl"));
                                        photoList.add(photo);
                                    }
                                }

                                news.setPhotoUrl(photoList);
                                list.add(news);
                            }
                        }
                    }

                }
                catch (JSONException ex)
                {
                    // Parse failures are only logged, and control still reaches updateData()
                    // below.
                    LogFile.v(ex);
                }
            }
            updateData();
        }
    };

    /**
     * Runs on a worker thread started by loadNewsList(). The HTTP call must stay off the main
     * thread, and the result reaches the UI only through handler.
     */
    Runnable requestLawNews = new Runnable()
    {
        public void run()
        {
            String server_url = GlobalData.getConfig().getServerURL();
            // pageNo is read here, on the worker thread when it runs. recordNumber=10 must match
            // the divisor used for pageCout in handler.
            String urlStr = server_url + "ListNewsByPageNumber?newsType=1&pageIndex=" + pageNo
                    + "&recordNumber=10" + vzyApp.getLoginTypeStr();

            Message msg = new Message();
            Bundle data = new Bundle();

            try
            {
                HttpPostEvviro request = new HttpPostEvviro(urlStr, getApplicationContext());
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // The form body is empty, so all request data travels in the query string.
                request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
                HttpClient httpsClient = new DefaultHttpClient();
                // Connect and read timeouts are both 10000 ms. A timeout surfaces as an
                // IOException and becomes "500".
                httpsClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
                httpsClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
                HttpResponse response = httpsClient.execute(request);
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
                {
                    // gb2312 is used only as the fallback charset when the response's content type
                    // names none.
                    String resContent = EntityUtils.toString(response.getEntity(), "gb2312");
                    data.putString("requestLawNews", resContent);
                }
                else
                {
                    data.putString("requestLawNews", "500");
                }

            }
            catch (MalformedURLException e)
            {
                // MalformedURLException is a subclass of IOException, so it has to be caught
                // first. This branch stores nothing, and handler then receives a null string.
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
                data.putString("requestLawNews", "500");
            }

            msg.setData(data);
            // Sent on every path that doesn't end in an uncaught exception, so handler can close
            // the dialog and the pull gesture.
            handler.sendMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // requestWindowFeature() must come before setContentView(), or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youth_news);

        vzyApp = (EvviroApplication) getApplicationContext();

        newsListView = (ListView) findViewById(R.id.listview_youth_news);
        newsListView.setOnItemClickListener(itemClickListener);
        list = new ArrayList<YouthNews>();

        backLL = (LinearLayout) findViewById(R.id.LinearLayout_back_youth_news);
        backLL.setOnClickListener(new ClickProxy(new OnClickListener()
        {
            public void onClick(View view)
            {
                finish();
            }
        }));
        loadNewsList();

        // Assigned after loadNewsList() has started. This is still in time, because the response
        // is handled on the main thread only after onCreate() returns.
        mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_regulation);

        mPullRefreshScrollView.setOnRefreshListener(new OnRefreshListener2<ScrollView>()
        {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView)
            {
                // Resetting to 1 makes handler clear list before it adds the reloaded first page.
                pageNo = 1;
                loadNewsList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView)
            {
                // For example, with pageCout 3, pulls at pageNo 1 and 2 load pages 2 and 3. At
                // pageNo 3 no request is made, and no updateData() call will come, so the gesture
                // is ended here.
                if (pageNo < pageCout)
                {
                    pageNo++;
                    loadNewsList();
                }
                else
                {
                    mPullRefreshScrollView.onRefreshComplete();
                }
            }
        });

        // The pull-up labels say "pull up to load more" and the pull-down labels "pull down to
        // refresh". Each set goes to the proxy chosen by the two flags, not by the variable's
        // name.
        ILoadingLayout topLabels = mPullRefreshScrollView.getLoadingLayoutProxy(false, true);
        topLabels.setPullLabel("上拉可以加载更多");
        topLabels.setRefreshingLabel("加载中……");
        topLabels.setReleaseLabel("松开加载更多");

        ILoadingLayout bottomLabels = mPullRefreshScrollView.getLoadingLayoutProxy(true, false);
        bottomLabels.setPullLabel("下拉可以刷新");
        bottomLabels.setRefreshingLabel("刷新中……");
        bottomLabels.setReleaseLabel("松开后刷新");
    }

    private void loadNewsList()
    {
        // The thread starts before the dialog is shown. handler dismisses the dialog on the main
        // thread, which can't run until this method returns, so the dialog exists by then.
        new Thread(requestLawNews).start();

        // 进度条
        loadingDialog = new LoadingDialog(YouthNewsActivity.this, "正在加载，请稍后...", R.drawable.ic_dialog_loading);
        loadingDialog.show();
    }

    public void updateData()
    {
        // 和ListView绑定
        YouthNewsAdapter adapter = new YouthNewsAdapter(this, R.layout.list_item_youth_news, list);
        // A new adapter on each call copies list as it stands now, so rows reflect the latest
        // parse.
        newsListView.setAdapter(adapter);

        // The list gets an explicit height: the larger of the measured height and 110 per item.
        // Five items measured at 480 get 550, and measured at 620 they keep 620. Zero items keep
        // the measured height.
        int heights = Utility.getListViewHeightBasedOnChildren(newsListView);
        ViewGroup.LayoutParams params = newsListView.getLayoutParams();

        int height = list.size() * 110;
        if (heights < height)
        {

            params.height = height;
            newsListView.setLayoutParams(params);
        }
        else
        {
            params.height = heights;
            newsListView.setLayoutParams(params);
        }

        // Called on every pass, including the first load, when no gesture is in progress.
        mPullRefreshScrollView.onRefreshComplete();
    }

    OnItemClickListener itemClickListener = new OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // position indexes this activity's list. It matches the adapter's copy only while list
            // is unchanged since the last updateData().
            YouthNews news = (YouthNews) list.get(position);
            String newsId = news.getId() + "";

            Intent intent = new Intent(YouthNewsActivity.this, YouthNewsDetailActivity.class);
            Bundle bundle = new Bundle();
            // Passed as a string. YouthNewsDetailActivity reads it with getStringExtra under the
            // same key.
            bundle.putString("newsId", newsId);
            intent.putExtras(bundle);

            startActivity(intent);
        }
    };

    @Override
    protected void onPause()
    {
        super.onPause();
        // Start and end use the same page name so the statistics service can pair them into one
        // visit.
        StatService.onPageEnd(YouthNewsActivity.this, "资讯动态列表页面");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        StatService.onPageStart(YouthNewsActivity.this, "资讯动态列表页面");
    }
}
