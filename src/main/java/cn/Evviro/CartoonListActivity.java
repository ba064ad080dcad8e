/*
 * Shows a paged list of short films under two tabs: one backed by the cartoon listing endpoint and
 * one by the law-movie listing endpoint. Each page is fetched on a new background thread by a
 * Runnable. The Runnable posts the raw response, or the "500" marker, in a Message to a matching
 * Handler that parses the JSON, appends rows to listData and refreshes the shared adapter. The
 * click, scroll and handler code all share currentTypt, pageIndex, pageCount, listData and
 * loadingDialog. The Runnables read pageIndex only when they run, so it must be set before the
 * thread starts.
 */
package cn.Evviro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.Evviro.Data.UserInfoManager;
import cn.Evviro.Data.YouthRightPreventListInfo;
import cn.Evviro.Lib.ClickProxy;
import cn.Evviro.Lib.GlobalData;
import cn.Evviro.Lib.HttpPostEvviro;
import cn.Evviro.Lib.LogFile;
import cn.Evviro.UI.LoadingDialog;

import com.baidu.mobstat.StatService;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述:微电影列表
 */
public class CartoonListActivity extends Activity {

	//微电影
    private final int CUSTOMER_INTERFACE_FLAG = 0;
    //法律微电影
    private final int SERVER_INTERFACE_FLAG = 1;
    String cartoonId;

    //用于传递数据的application
    EvviroApplication vzyApp = null;
    //存储用户信息
    UserInfoManager userInfo = new UserInfoManager();
    //返回
    LinearLayout backLL = null;
    /**
     * Stays null until the first parsed response calls updateListView, so any code that notifies
     * it must check for null first, as TabListener does.
     */
    MyListAdapter adapter = null;
    //进度圈
    LoadingDialog loadingDialog = null;
    //列表的数据
    List<YouthRightPreventListInfo> listData = new ArrayList<YouthRightPreventListInfo>();

    //当前的页码
    int pageIndex = 1;
    //每页的数据量
    int recordNumber = 10;
    //总页数
    int pageCount = 0;
    /**
     * True until the first response that reaches the JSON parsing step. That response builds the
     * adapter, and every later response only refreshes it.
     */
    boolean requestFlag = true;
    //当前列表类型：微电影或法律微电影
    int currentTypt = CUSTOMER_INTERFACE_FLAG;

    //按钮
    LinearLayout linearLayout_customer;
    LinearLayout linearLayout_server;
    //文字
    private TextView textview_customer;
    private TextView textview_server;
    //指示线
    private View view_customer;
    private View view_server;
    //列表
    ListView listView_orderList;
    /**
     * These two track scrolling. scrollFlag is set by the scroll listener, and neither value is
     * used to decide when to load more.
     */
    private int lastVisibleItemPosition = 0;
    private boolean scrollFlag = false;// 标记是否滑动

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before setContentView, or requestWindowFeature
        // throws.
        super.onCreate(savedInstanceState);
        // 去除标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 设置布局
        setContentView(R.layout.activity_cartoon_list);

        // The application object must be a EvviroApplication, or this cast throws.
        vzyApp = (EvviroApplication) getApplicationContext();

        //设置控件
        setView();

        // 设置监听
        setListener();

        //请求对应接口数据
        loadingDialog = new LoadingDialog(this, "正在加载，请稍候...", R.drawable.ic_dialog_loading);
        // The dialog is dismissed by whichever handler receives the matching response, including
        // failures, because both Runnables always send a message.
        loadingDialog.show();
        // The first load always uses the cartoon endpoint, since currentTypt starts at
        // CUSTOMER_INTERFACE_FLAG and pageIndex at 1.
        new Thread(requesListCartoon).start();
    }

    /**
     * 函数介绍：控件初始化
     */
    private void setView() {
        // 按钮
        linearLayout_customer = (LinearLayout) findViewById(R.id.linearLayout_customer);
        // Both tab buttons share one TabListener class, told apart by the flag passed to it.
        linearLayout_server = (LinearLayout) findViewById(R.id.linearLayout_server);

        // 文字
        textview_customer = (TextView) findViewById(R.id.textview_customer);
        textview_server = (TextView) findViewById(R.id.textview_server);

        //指示线
        view_customer = findViewById(R.id.view_customer);
        view_server = findViewById(R.id.view_server);

        //设置按钮的监听
        linearLayout_customer.setOnClickListener(new TabListener(CUSTOMER_INTERFACE_FLAG));
        linearLayout_server.setOnClickListener(new TabListener(SERVER_INTERFACE_FLAG));

        // The back button and list are looked up here because setListener, which runs next,
        // attaches listeners to them.
        backLL = (LinearLayout) findViewById(R.id.LinearLayout_back_cartoon);
        listView_orderList = (ListView) findViewById(R.id.listView_order);
    }

    private void setListener() {
        // The finish call is wrapped in ClickProxy rather than set directly as the listener.
        backLL.setOnClickListener(new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	CartoonListActivity.this.finish();
            }
        }));
        
        //条目的监听
        listView_orderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //设置跳转意图
                if(currentTypt==CUSTOMER_INTERFACE_FLAG){
	                Intent intent=new Intent(getApplicationContext(),
	                        CartoonDetailActivity.class);
	                Bundle bundle = new Bundle();
	                // The position indexes listData directly, so the list must have no header
	                // rows, or positions would be offset.
	                bundle.putString("cartoonId", listData.get(position).getId());
	                intent.putExtras(bundle);
	                //启动跳转
	                startActivity(intent);
                }else{
                	Intent intent=new Intent(getApplicationContext(),
                            MovieDetailActivity.class);
                Bundle bundle = new Bundle();
                // Law-movie rows pass their id under "movieId" instead of "cartoonId".
                bundle.putString("movieId", listData.get(position).getId());
                intent.putExtras(bundle);
                //启动跳转
                startActivity(intent);
                }
            }
        });

        //为列表添加滑动到底部加载更多数据事件
        listView_orderList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // More data is requested only when scrolling stops, not during onScroll, so each
                // stop at the bottom triggers at most one request.
                switch (scrollState) {
                    // 当不滚动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // 判断是否滚动到底部
                        boolean flag = isListViewReachBottomEdge(absListView);

                        if (flag) {
                            // Example: with pageCount 3 and pageIndex 2, the index becomes 3 and
                            // page 3 is fetched. At pageIndex 3 the user gets the "no more" toast.
                            // Before the first response, pageCount is 0, so nothing is fetched.
                            if (pageIndex < pageCount) {
                                // The index is raised before the thread starts because the
                                // Runnable builds its URL from it. A failed request steps it back
                                // in the handler.
                                pageIndex = pageIndex + 1;

                                //请求对应接口数据
                                loadingDialog = new LoadingDialog(CartoonListActivity.this, "正在加载，请稍候...", R.drawable.ic_dialog_loading);
                                loadingDialog.show();
                                // The endpoint is chosen from currentTypt, so a scroll on the
                                // law-movie tab fetches the next law-movie page.
                                if(currentTypt == CUSTOMER_INTERFACE_FLAG) {
                                    new Thread(requesListCartoon).start();
                                }else{
                                    new Thread(requesListLawMovie).start();
                                }
                            } else {
                                Toast.makeText(CartoonListActivity.this, "没有更多了", Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    // 当开始滑动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        scrollFlag = true;
                        break;
                    // 当惯性滑动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        scrollFlag = true;
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    //判断ListView是否滑动到底部
    public boolean isListViewReachBottomEdge(AbsListView listView) {
        boolean result = false;
        //ListView列表中所显示的最后一个条目的索引 等于 整个列表所有条目的数量-1
        if (listView.getCount() > 0 && listView.getLastVisiblePosition() == (listView.getCount() - 1)) {
            //获得底部的条目
            View bottomChildView = listView.getChildAt(listView.getLastVisiblePosition() - listView.getFirstVisiblePosition());
            //获得底部条目显示出的总高度
            int bottomHeight = bottomChildView.getBottom();
            int listViewHeight = listView.getHeight();
            //如果底部的高度 小于等于 整个ListView的高度
            if (listViewHeight >= bottomHeight) {
                result = true;
            } else {
                result = false;
            }
        } else {
            //反之为false
            result = false;
        }

        return result;
    }

    /**
     * 函数介绍：更新listview
     */
    private void updateListView() {
        // Hands listData itself to the adapter, so later additions to listData show up after
        // notifyDataSetChanged without another setAdapter.
        adapter = new MyListAdapter(this, listData);
        listView_orderList.setAdapter(adapter);
    }

    //微影片
    Runnable requesListCartoon = new Runnable() {
        @Override
        public void run() {
            // The Runnable runs on a plain thread and reads pageIndex and recordNumber when it
            // starts, so the page it fetches is whatever pageIndex holds at that moment.
            String server_url = GlobalData.getConfig().getServerURL();
            // type=1 and the paging values travel in the query string, and getLoginTypeStr is
            // appended to it as returned.
            String urlStr = server_url + "ListCartoonByPageNumber?type=1&pageIndex=" +
                    pageIndex +
                    "&recordNumber=" +
                    recordNumber +
                    vzyApp.getLoginTypeStr();

            Message msg = new Message();
            Bundle data = new Bundle();

            try {
                HttpPostEvviro request = new HttpPostEvviro(urlStr, getApplicationContext());
                // 生成post的请求参数
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // The form body is built from an empty list, so every request parameter is in the
                // URL.
                request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

                DefaultHttpClient httpClient = new DefaultHttpClient();
                // Connect and read timeouts are each 10 seconds. A timeout surfaces as an
                // IOException and becomes the "500" marker.
                httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
                httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);

                HttpResponse response = httpClient.execute(request);

                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    // gb2312 is the fallback charset, used when the response does not declare its
                    // own.
                    String resContent = EntityUtils.toString(response.getEntity(), "gb2312");
                    data.putString("requesListCartoon", resContent);
                } else {
                    // "500" is a sentinel for any non-200 status, not only HTTP 500. The handler
                    // recognises it, logs it and steps a next-page number back.
                    data.putString("requesListCartoon", "500");
                }
            } catch (MalformedURLException e) {
                // MalformedURLException is caught before IOException and puts no value in the
                // bundle, so the handler receives null. It then only dismisses the dialog.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                data.putString("requesListCartoon", "500");
            }

            // The message is sent on every path, success or failure, so the loading dialog is
            // always dismissed.
            msg.setData(data);
            //想办法刷新UI
            handler_requesListCartoon.sendMessage(msg);
        }
    };

    /**
     * A Handler built without a Looper binds to the thread that constructs it. Field initializers
     * run while the activity is built on the main thread, so handleMessage can touch views.
     */
    Handler handler_requesListCartoon = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            //获得服务器返回的信息
            String rst = msg.getData().getString("requesListCartoon");
            // A response that arrives after the user switched to the other tab is dropped. This
            // keeps cartoon rows out of the law-movie list. The dialog is left to the newer
            // request.
            if (currentTypt != CUSTOMER_INTERFACE_FLAG) {
                return;
            }
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            if (rst != null && rst.length() != 0) {
                if (rst.equals("500")) {
                    LogFile.v("network", "服务请求失败！");
                    // Undoes the increment made before a next-page request, so scrolling to the
                    // bottom again retries the same page. Page 1 is never lowered.
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                } else {
                    //解析得到的json字符串
                    try {
                        JSONObject jsonObj = new JSONObject(rst);
                        if (jsonObj.has("isListCartoonByPageNumber")) {
                            // Items are read only when this flag is true. The total and pageCount
                            // below are updated whatever its value.
                            boolean isBySessionToken = jsonObj.getBoolean("isListCartoonByPageNumber");

                            //获得总数据量并计算总页数
                            if (jsonObj.has("cartoonTotalNum")) {
                                int totalNum = jsonObj.getInt("cartoonTotalNum");
                                // Ceiling division. Example: 25 items at 10 per page gives 25/10 =
                                // 2, plus 1 for the remainder of 5, so 3 pages. Exactly 30 gives 3
                                // with no extra page.
                                pageCount = totalNum / recordNumber;
                                if (totalNum % recordNumber != 0) {
                                    pageCount++;
                                }
                            }

                            if (isBySessionToken) {
                                if (jsonObj.has("cartoonList")) {
                                    JSONArray objarr = jsonObj.getJSONArray("cartoonList");

                                    // Each field is copied only when present, so a row keeps the
                                    // info object's defaults for missing keys.
                                    for (int i = 0; i < objarr.length(); i++) {
                                        JSONObject obj = objarr.getJSONObject(i);
                                        YouthRightPreventListInfo info = new YouthRightPreventListInfo();

                                        if (obj.has("id")) {
                                            info.setId(obj.getString("id"));
                                        }
                                        if (obj.has("title")) {
                                            info.setSummary(obj.getString("title"));
                                        }
                                        if (obj.has("content")) {
                                            info.setNewsContent(obj.getString("content"));
                                        }
                                        if (obj.has("releaseTime")) {
                                            String time = obj.getString("releaseTime");
                                            // Only the first 10 characters of a longer timestamp
                                            // are shown. A shorter value is kept whole.
                                            info.setNewsTime(time.length() > 10 ? time.substring(0, 10) : time);
                                        }
                                        if(obj.has("photos") && obj.getJSONArray("photos").length() > 0){
                                            // Only the first photo's photoUrl is used. An empty
                                            // photos array leaves the row without a photo.
                                            info.setPhotoUrl(((JSONObject) obj.getJSONArray("photos").get(0)).getString("photoUrl"));
                                        }

                                        // Rows are appended, not replaced, so listData accumulates
                                        // every page fetched since the last tab switch.
                                        listData.add(info);
                                    }
                                } else {
                                    // Shown when the success flag is true but the response has no
                                    // cartoonList array.
                                    Toast.makeText(CartoonListActivity.this, "没有更多了", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        // When the flag is false, the adapter is pointed back at listData
                        // before the refresh. This is the same list it already holds.
                        if (requestFlag) {
                            requestFlag = false;
                            updateListView();
                        } else {
                            // Later pages reuse the existing adapter and list, so the scroll
                            // position is kept instead of jumping back to the top.
                            adapter.setListData(listData);
                            adapter.notifyDataSetChanged();
                        }
                    } catch (JSONException ex) {
                        // A malformed response is only logged. The rows added before the parse
                        // error stay in listData, and pageIndex is not stepped back.
                        LogFile.v(ex);
                    }
                }
            }
        }
    };

    //法律微电影
    Runnable requesListLawMovie = new Runnable() {
        @Override
        public void run() {
            // Mirrors the cartoon Runnable, except that it calls the law-movie endpoint with
            // movieType=3 and uses the "requesListLawMovie" bundle key.
            String server_url = GlobalData.getConfig().getServerURL();
            String urlStr = server_url + "ListLawMovieByPageNumber?movieType=3&pageIndex=" +
                    pageIndex +
                    "&recordNumber=" +
                    recordNumber +
                    vzyApp.getLoginTypeStr();

            Message msg = new Message();
            Bundle data = new Bundle();

            try {
                HttpPostEvviro request = new HttpPostEvviro(urlStr, getApplicationContext());
                // 生成post的请求参数
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

                DefaultHttpClient httpClient = new DefaultHttpClient();
                httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
                httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);

                HttpResponse response = httpClient.execute(request);

                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    String resContent = EntityUtils.toString(response.getEntity(), "gb2312");
                    data.putString("requesListLawMovie", resContent);
                } else {
                    // Any status other than 200 is reported as the "500" marker, which the
                    // law-movie handler checks for.
                    data.putString("requesListLawMovie", "500");
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // Network failures and timeouts end here and take the same marker path as a
                // non-200 status.
                data.putString("requesListLawMovie", "500");
            }

            msg.setData(data);
            //想办法刷新UI
            handler_requesListLawMovie.sendMessage(msg);
        }
    };

    Handler handler_requesListLawMovie = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            //获得服务器返回的信息
            String rst = msg.getData().getString("requesListLawMovie");
            // Drops responses that come in while the cartoon tab is active, the mirror of the
            // check in the cartoon handler.
            if (currentTypt != SERVER_INTERFACE_FLAG) {
                return;
            }
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            if (rst != null && rst.length() != 0) {
                if (rst.equals("500")) {
                    LogFile.v("network", "服务请求失败！");
                    // Undoes the page increment so the failed page can be requested again. Page 1
                    // stays unchanged.
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                } else {
                    //解析得到的json字符串
                    try {
                        JSONObject jsonObj = new JSONObject(rst);
                        // Law-movie responses use their own keys: the flag, total, list and item
                        // fields are named differently, but they fill the same info fields as
                        // cartoon items.
                        if (jsonObj.has("isListLawMovieByPageNumber")) {
                            boolean isBySessionToken = jsonObj.getBoolean("isListLawMovieByPageNumber");

                            //获得总数据量并计算总页数
                            if (jsonObj.has("lawMovieTotalNum")) {
                                int totalNum = jsonObj.getInt("lawMovieTotalNum");
                                // Same ceiling division as the cartoon handler. For example, 41
                                // items give 4 full pages plus 1 partial page, so 5.
                                pageCount = totalNum / recordNumber;
                                if (totalNum % recordNumber != 0) {
                                    pageCount++;
                                }
                            }

                            if (isBySessionToken) {
                                if (jsonObj.has("lawMovieList")) {
                                    JSONArray objarr = jsonObj.getJSONArray("lawMovieList");

                                    for (int i = 0; i < objarr.length(); i++) {
                                        JSONObject obj = objarr.getJSONObject(i);
                                        YouthRightPreventListInfo info = new YouthRightPreventListInfo();

                                        if (obj.has("id")) {
                                            info.setId(obj.getString("id"));
                                        }
                                        // movieName fills the title slot, explains fills the
                                        // content slot and updateTime fills the time slot of the
                                        // shared row layout.
                                        if (obj.has("movieName")) {
                                            info.setSummary(obj.getString("movieName"));
                                        }
                                        if (obj.has("explains")) {
                                            info.setNewsContent(obj.getString("explains"));
                                        }
                                        if (obj.has("updateTime")) {
                                            String time = obj.getString("updateTime");
                                            info.setNewsTime(time.length() > 10 ? time.substring(0, 10) : time);
                                        }
                                        // Only the first entry of photoUrls supplies the image. An
                                        // empty or absent array leaves the row without a photo
                                        // URL.
                                        if(obj.has("photoUrls") && obj.getJSONArray("photoUrls").length() > 0){
                                            info.setPhotoUrl(((JSONObject) obj.getJSONArray("photoUrls").get(0)).getString("photoUrl"));
                                        }

                                        listData.add(info);
                                    }
                                } else {
                                    // Shown when the law-movie success flag is true but
                                    // lawMovieList is absent.
                                    Toast.makeText(CartoonListActivity.this, "没有更多了", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        // Whichever tab answers first creates the adapter, and both tabs then
                        // share it, because it always wraps the same listData.
                        if (requestFlag) {
                            requestFlag = false;
                            updateListView();
                        } else {
                            adapter.setListData(listData);
                            adapter.notifyDataSetChanged();
                        }
                    } catch (JSONException ex) {
                        LogFile.v(ex);
                    }
                }
            }
        }
    };

    public class TabListener implements View.OnClickListener {
        /**
         * Holds the tab flag given to the constructor, which decides the endpoint, colors and
         * indicator line on each click.
         */
        private int index = 0;

        public TabListener(int i) {
            index = i;
        }

        @Override
        @SuppressLint("ResourceAsColor")
        public void onClick(View v) {
            // A new dialog replaces the field on every click, and the handler that receives the
            // response dismisses whichever dialog the field holds then.
            loadingDialog = new LoadingDialog(CartoonListActivity.this, "正在加载，请稍候...", R.drawable.ic_dialog_loading);
            loadingDialog.show();
            //找到数据以最开始那页数据为准
            pageIndex = 1;
            // The list is cleared and the adapter notified before the new fetch, so the old tab's
            // rows vanish at once instead of mixing with the new ones.
            listData.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            if (index == CUSTOMER_INTERFACE_FLAG) {
                // currentTypt is set before the thread starts, so the handler's tab check accepts
                // this response and rejects any still-pending one from the other tab.
                currentTypt = CUSTOMER_INTERFACE_FLAG;
                new Thread(requesListCartoon).start();

                textview_customer.setTextColor(getResources().getColor(R.color.green));
                textview_server.setTextColor(getResources().getColor(R.color.black));

                // The visible indicator line and the green text mark the active tab. The other tab
                // gets black text and a hidden line.
                view_customer.setVisibility(View.VISIBLE);
                view_server.setVisibility(View.INVISIBLE);

            } else {
                currentTypt = SERVER_INTERFACE_FLAG;
                new Thread(requesListLawMovie).start();

                textview_server.setTextColor(getResources().getColor(R.color.green));
                textview_customer.setTextColor(getResources().getColor(R.color.black));

                view_customer.setVisibility(View.INVISIBLE);
                view_server.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 适配器
     */
    public class MyListAdapter extends BaseAdapter {
        /**
         * The constructor replaces this initial list with the caller's list, so the adapter shares
         * the activity's listData.
         */
        private List<YouthRightPreventListInfo> list = new ArrayList<YouthRightPreventListInfo>();
        /**
         * Stored through its getter and setter only. No list code reads it.
         */
        private String searchContent = null;
        private Context context;

        public MyListAdapter(Context ctx, List<YouthRightPreventListInfo> list) {
            this.context = ctx;
            this.list = list;
        }

        public String getSearchContent() {
            return searchContent;
        }

        public void setSearchContent(String searchContent) {
            this.searchContent = searchContent;
        }

        /**
         * Replaces the list reference without notifying. Callers must call notifyDataSetChanged
         * afterwards, as both handlers do.
         */
        public void setListData(List<YouthRightPreventListInfo> listData) {
            this.list = listData;
        }

        @Override
        public int getCount() {
            // A null list reports no rows rather than throwing.
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position, so the id passed to item clicks carries no item
            // identity. The click handler reads listData instead.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            MyViewHolder viewHolder = null;
            // A new row view is inflated only when there is no recycled one. Its child views are
            // cached in a holder stored as the view's tag, so recycled rows skip findViewById.
            if (convertView == null) {
                viewHolder = new MyViewHolder();
                // Inflating with a null parent means the row's root layout parameters from the XML
                // are not applied.
                convertView = LayoutInflater.from(this.context).inflate(R.layout.list_item_law_know_ledge, null);

                viewHolder.imageView_bac = (ImageView) convertView.findViewById(R.id.imageView_bac);
                viewHolder.textView_title = (TextView) convertView.findViewById(R.id.textView_title);
                viewHolder.textView_content = (TextView) convertView.findViewById(R.id.textView_content);
                viewHolder.textView_newsTime = (TextView) convertView.findViewById(R.id.textView_newsTime);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (MyViewHolder) convertView.getTag();
            }

            YouthRightPreventListInfo info = list.get(position);

            viewHolder.textView_title.setText(info.getSummary());
            viewHolder.textView_content.setText(info.getNewsContent());
            viewHolder.textView_newsTime.setText(info.getNewsTime());
            Resources resources = context.getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            float density = dm.density; // 屏幕密度（像素比例：0.75/1.0/1.5/2.0）
            // The image size is recomputed on every call from the current display metrics, so it
            // follows the screen width at bind time.
            int screenWidth = (int) (dm.widthPixels); // 屏幕宽（像素，如：480px）

            //得到布局
            int viewWidth = (screenWidth / 10) * 4;
            int viewHeight = (viewWidth / 3) * 2;

            //重新设置布局
            android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(viewWidth, viewHeight);
            // These are LinearLayout parameters, so the image's parent in the row layout must be a
            // LinearLayout.
            viewHolder.imageView_bac.setLayoutParams(params);

            String imgUrl = info.getPhotoUrl();
            // Picasso is called only when the stored URL differs from the empty string. fit and
            // centerCrop scale the image to the fixed view size and crop the excess.
            if(!"".equals(imgUrl)) {
                Picasso.with(CartoonListActivity.this).load(imgUrl).fit().centerCrop()
                        .into(viewHolder.imageView_bac);
            }
            return convertView;
        }
    }

    /**
     * Static, so it holds no reference to the activity. It keeps one row's views for reuse through
     * the view tag.
     */
    public static class MyViewHolder {
        ImageView imageView_bac;
        TextView textView_content;
        TextView textView_newsTime;
        TextView textView_title;
    }

    // 页面统计
    @Override
    protected void onPause() {
        super.onPause();
        // The page name must match the one passed to onPageStart in onResume, so the statistics
        // service can pair the start and end of each visit.
        StatService.onPageEnd(this, "微电影列表页面");
    }

    // 页面统计
    @Override
    protected void onResume() {
        super.onResume();
        // Called on every resume, including the return from a detail screen, so each visit is
        // recorded separately.
        StatService.onPageStart(this, "微电影列表页面");
    }
}
