/*
 * Shows a paged list of column videos for one programme type, fetching ten records per page on a
 * background thread and appending more when the user scrolls to the bottom. onCreate and the
 * scroll listener each show a loading dialog and start the requestListProgrammePlatfromVideoInfo
 * runnable, which posts the raw response, or "500" on a non-200 status or IO error, to the
 * handler. On the main thread the handler dismisses the dialog, recomputes pageCount, appends
 * parsed items to listData and either creates the adapter or refreshes it. pageIndex, pageCount,
 * listData and requestFlag are shared by these steps, and tapping a row opens
 * ColumnVideoDetailsActivity with that item's id.
 */
package cn.Evviro;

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

import cn.Evviro.Data.LetsGoLawsListInfo;
import cn.Evviro.Data.UserInfoManager;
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

import org.apache.http.HttpStatus;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 栏目视频列表更多
 */
public class LetsGoLawsListMoreActivity extends Activity {
    EvviroApplication vzyApp = null;
    UserInfoManager userInfo = new UserInfoManager();
    LinearLayout backLL = null;
    ListView listView_orderList;
    MyListAdapter adapter = null;
    LoadingDialog loadingDialog = null;
    List<LetsGoLawsListInfo> listData = new ArrayList<LetsGoLawsListInfo>();
    /**
     * 1-based number of the page last requested; it is raised before a scroll-triggered request
     * and lowered again if that request fails.
     */
    int pageIndex = 1;
    int recordNumber = 10;
    /**
     * Total pages known from the last response; stays 0 until a response carries the total.
     */
    int pageCount = 0;
    /**
     * True until the first parsed response creates the adapter; later responses only refresh it.
     */
    boolean requestFlag = true;
    String cartoonId;
    int programmeType = 0;
    TextView textView_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView or the window feature request is rejected.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_lets_go_laws_list_more);
        vzyApp = (EvviroApplication) getApplicationContext();
        Intent intent = getIntent();
        programmeType = intent.getIntExtra("programmeType", 0);
        setView();
        // setView has to run first, because the listeners are attached to the views it looks up.
        setListener();
        textView_title.setText(getIntent().getStringExtra("title"));

        loadingDialog = new LoadingDialog(LetsGoLawsListMoreActivity.this, "正在加载，请稍候...", R.drawable.ic_dialog_loading);
        loadingDialog.show();
        // The first request fetches page 1; the dialog shown above is dismissed by the handler
        // whatever the outcome.
        new Thread(requestListProgrammePlatfromVideoInfo).start();
    }

    /**
     * 获取视频列表信息
     */
    Runnable requestListProgrammePlatfromVideoInfo = new Runnable() {
        @Override
        public void run() {
            // The URL is built on every run so it picks up the current pageIndex, e.g. pageIndex 2
            // and programmeType 3 give "...pageIndex=2&recordNumber=10&programmeType=3" plus the
            // login-type suffix.
            String server_url = GlobalData.getConfig().getServerURL();
            String urlStr = server_url + "ListProgrammePlatfromVideoInfoByPage?loginType=2&pageIndex=" + pageIndex
                    + "&recordNumber=" + recordNumber
                    + "&programmeType=" + programmeType
                    + vzyApp.getLoginTypeStr();
            Message msg = new Message();
            Bundle data = new Bundle();
            try {
                HttpPostEvviro request = new HttpPostEvviro(urlStr, getApplicationContext());
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // The form body is empty; every parameter travels in the query string.
                request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
                DefaultHttpClient httpClient = new DefaultHttpClient();
                // Both the connect and the read timeout are 10 seconds, so a stalled server ends
                // in the IOException branch.
                httpClient.getParams().setParameter(
                        HttpConnectionParams.CONNECTION_TIMEOUT, 10000);//设置连接超时
                httpClient.getParams().setParameter(
                        HttpConnectionParams.SO_TIMEOUT, 10000);//设置下载超时
                HttpResponse response = httpClient.execute(request);
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    // The body is decoded as gb2312 rather than the charset the response declares.
                    String resContent = EntityUtils.toString(response.getEntity(), "gb2312");
                    data.putString("requestListProgrammePlatfromVideoInfo", resContent);
                }
                else {
                    // "500" is the sentinel the handler treats as failure for any status other
                    // than 200.
                    data.putString("requestListProgrammePlatfromVideoInfo", "500");
                }
            }
            catch (MalformedURLException e) {
                // This subclass of IOException is caught first and leaves the bundle empty, so the
                // handler receives null and only dismisses the dialog.
                e.printStackTrace();

            }
            catch (IOException e) {
                e.printStackTrace();
                data.putString("requestListProgrammePlatfromVideoInfo", "500");
            }
            msg.setData(data);

            // The handler was created with the activity on the main thread, so handleMessage runs
            // there and may touch views.
            handler_requestListProgrammePlatfromVideoInfo.sendMessage(msg);
        }
    };

    Handler handler_requestListProgrammePlatfromVideoInfo = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String rst = msg.getData().getString("requestListProgrammePlatfromVideoInfo");
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            // A null or empty result, as after a malformed URL, changes nothing beyond dismissing
            // the dialog.
            if (rst == null || rst.length() == 0) {
            }
            else if (rst.equals("500")) {
                LogFile.v("network", "服务请求失败！");
                // Undoes the increment made by the scroll listener so the next bottom scroll asks
                // for the same page again; page 1 is never lowered.
                if (pageIndex > 1) {
                    pageIndex--;
                }
            }
            else {
                try {
                    JSONObject jsonObj = new JSONObject(rst);
                    if (jsonObj.has("isListProgrammePlatfromVideoInfoByPage")) {
                        boolean isBySessionToken = jsonObj.getBoolean("isListProgrammePlatfromVideoInfoByPage");
                        if (jsonObj.has("programmePlatfromVideoInfoTotalNum")) {
                            int totalNum = jsonObj.getInt("programmePlatfromVideoInfoTotalNum");
                            // Ceiling division: 25 records at 10 per page give 2 with remainder 5,
                            // so pageCount becomes 3; a total of 0 gives 0.
                            pageCount = totalNum / recordNumber;
                            if (totalNum % recordNumber != 0) {
                                pageCount++;
                            }
                        }
                        // pageCount is updated even when this flag is false, but items are read
                        // only when it is true.
                        if (isBySessionToken) {
                            if (jsonObj.has("programmePlatfromVideoInfoList")) {
                                JSONArray objarr = jsonObj.getJSONArray("programmePlatfromVideoInfoList");
                                for (int i = 0; i < objarr.length(); i++) {
                                    JSONObject obj = objarr.getJSONObject(i);
                                    LetsGoLawsListInfo info = new LetsGoLawsListInfo();
                                    if (obj.has("id")) {
                                        info.setId(obj.getString("id"));
                                    }
                                    if (obj.has("title")) {
                                        info.setTitle(obj.getString("title"));
                                    }
                                    if (obj.has("photoNameUrl")) {
                                        info.setPhotoNameUrl(obj.getString("photoNameUrl"));
                                    }
                                    if (obj.has("updateTime")) {
                                        String time = obj.getString("updateTime");
                                        // Keeps only the first ten characters, e.g. a 19-character
                                        // timestamp is cut to its date part; shorter strings are
                                        // kept whole.
                                        if (time.length() >= 10) {
                                            time = time.substring(0, 10);
                                        }
                                        info.setUpdateTime(time);
                                    }
                                    // Items accumulate across pages, so page 2 appends after page
                                    // 1; keys missing from an entry leave that field unset.
                                    listData.add(info);
                                }
                            }
                            else {
                                // Shown when the response has the flag set but no list key.
                                Toast.makeText(LetsGoLawsListMoreActivity.this, "没有更多了", Toast.LENGTH_SHORT).show();

                            }
                        }
                    }

                    // Runs whenever the JSON parses, even if the expected keys are missing, so an
                    // empty adapter can be installed.
                    if (requestFlag) {
                        requestFlag = false;
                        updateListView();
                    }
                    else {
                        // listData is the same list the adapter already holds, so this call only
                        // repeats the reference before the refresh.
                        adapter.setListData(listData);
                        adapter.notifyDataSetChanged();
                    }
                }
                catch (JSONException ex) {
                    // Items appended before the failing entry stay in listData but the view is not
                    // refreshed.
                    LogFile.v(ex);
                }
            }

        }
    };


    private void setView() {
        backLL = (LinearLayout) findViewById(R.id.LinearLayout_back_cartoon);
        listView_orderList = (ListView) findViewById(R.id.listView_order);
        textView_title = (TextView) findViewById(R.id.textView_title);
    }

    private void setListener() {
        backLL.setOnClickListener(new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }));

        listView_orderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                Intent intent = new Intent(getApplicationContext(), ColumnVideoDetailsActivity.class);
                // The position indexes listData directly; this holds because the adapter
                // shows that same list and the ListView has no header rows.
                intent.putExtra("id", listData.get(position).getId());
                startActivity(intent);
            }
        });

        listView_orderList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:

                        // The bottom is checked only when scrolling stops, so one fling triggers
                        // at most one request.
                        boolean flag = isListViewReachBottomEdge(absListView);
                        if (flag) {
                            // Requests only while pages remain, e.g. with pageCount 3 the scroll
                            // at pageIndex 3 shows the toast instead.
                            if (pageIndex < pageCount) {
                                pageIndex++;
                                // A new dialog is created for each page; the handler dismisses
                                // whichever one the field holds.
                                loadingDialog = new LoadingDialog(LetsGoLawsListMoreActivity.this, "正在加载，请稍候...", R.drawable.ic_dialog_loading);
                                loadingDialog.show();
                                new Thread(requestListProgrammePlatfromVideoInfo).start();
                            }
                            else {
                                Toast.makeText(LetsGoLawsListMoreActivity.this, "没有更多了", Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        // 正在滚动
                        scrollFlag = true;
                        break;
                    case SCROLL_STATE_FLING:
                        // 手指抛动时
                        scrollFlag = true;
                        break;

                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
    }

    private boolean scrollFlag = false;// 标记是否滑动
    private int lastVisibleItemPosition = 0;// 标记上次滑动位置

    //监听listview发生滚动，是否到达底部
    public boolean isListViewReachBottomEdge(final AbsListView listView) {
        boolean result = false;
        // True only when the last adapter position is visible and its row's bottom lies inside the
        // list's height, i.e. fully shown; for an empty list getChildAt receives -1 and returns
        // null, giving false.
        if (listView.getLastVisiblePosition() == (listView.getCount() - 1)) {
            // getChildAt indexes visible children, so the absolute position is offset by the first
            // visible position.
            final View bottomChildView = listView.getChildAt(listView.getLastVisiblePosition() - listView.getFirstVisiblePosition());
            result = (bottomChildView != null && listView.getHeight() >= bottomChildView.getBottom());
        }
        return result;
    }

    /**
     * 更新
     */
    private void updateListView() {
        // The adapter keeps the same listData reference, so later appends appear after
        // notifyDataSetChanged without copying.
        adapter = new MyListAdapter(this, listData);
        listView_orderList.setAdapter(adapter);
    }

    /**
     * 列表适配器
     */
    public class MyListAdapter extends BaseAdapter {
        private List<LetsGoLawsListInfo> list = new ArrayList<LetsGoLawsListInfo>();
        private Context context;
        private String searchContent = null;


        public MyListAdapter(Context context, List<LetsGoLawsListInfo> list) {
            this.context = context;
            this.list = list;
        }

        public String getSearchContent() {
            return searchContent;
        }

        public void setSearchContent(String searchContent) {
            this.searchContent = searchContent;
        }

        public void setListData(List<LetsGoLawsListInfo> listData) {
            this.list = listData;
        }

        @Override
        public int getCount() {
            // A null list is shown as empty rather than failing.
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id because items have no numeric id here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            MyViewHolder viewHolder = null;
            // Rows are inflated once and then recycled; the holder caches child views to avoid
            // repeated lookups.
            if (convertView == null) {
                viewHolder = new MyViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item_lets_go_laws_more, null);
                viewHolder.imageView_bac = (ImageView) convertView.findViewById(R.id.imageView_bac);
                viewHolder.textView_title = (TextView) convertView.findViewById(R.id.textView_title);
                viewHolder.textView_newsTime = (TextView) convertView.findViewById(R.id.textView_newsTime);
                convertView.setTag(viewHolder);
            }
            else {
                viewHolder = (MyViewHolder) convertView.getTag();
            }
            LetsGoLawsListInfo info = list.get(position);
            viewHolder.textView_title.setText(info.getTitle());

            viewHolder.textView_newsTime.setText(info.getUpdateTime());

            Resources resources = context.getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            float density = dm.density;
            int screenWidth = dm.widthPixels;
            // Width is 40% of the screen in pixels, divided before multiplying, with a 3:2 ratio,
            // e.g. 1080 px gives 108*4 = 432 wide and 144*2 = 288 high.
            int viewWidth = screenWidth / 10 * 4;
            int viewHeight = (viewWidth / 3) * 2;
            LinearLayout.LayoutParams params = null;
            params = new LinearLayout.LayoutParams(viewWidth, viewHeight);
            viewHolder.imageView_bac.setLayoutParams(params);
            String imgUrl = info.getPhotoNameUrl();
            // Rows with an empty image URL keep whatever image the layout or recycled row already
            // shows.
            if (!"".equals(imgUrl)) {
                Picasso.with(LetsGoLawsListMoreActivity.this).load(imgUrl).fit().centerCrop().into(viewHolder.imageView_bac);
            }
            return convertView;
        }
    }

    /**
     * 控件实体类
     */
    public static class MyViewHolder {
        /**
         * Cached child views of one row, stored as the row's tag.
         */
        ImageView imageView_bac;
        TextView textView_title;
        TextView textView_newsTime;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Uses the same page name as onResume so the stats service pairs the start and end of each
        // visit.
        StatService.onPageEnd(this, "出发吧律令师   栏目视频更多列表页面");
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onPageStart(this, "出发吧律令师   栏目视频更多列表页面");
    }
}
