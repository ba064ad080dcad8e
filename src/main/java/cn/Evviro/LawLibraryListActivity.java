/*
 * Lists law-library entries ten at a time. A worker thread posts to the server and passes the raw
 * reply, or the marker "500" on failure, to a main-thread Handler through a Message. The Handler
 * parses the JSON, works out the page count, appends entries to listData and then either attaches
 * the adapter or refreshes it. Scrolling to the bottom and stopping raises pageIndex and starts
 * the same Runnable again. A tap opens the detail screen with the entry's id.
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

/**
 * Shows law-library entries page by page. Each page is fetched on a worker thread and appended to
 * listData, and scrolling to the bottom requests the next page.
 */
public class LawLibraryListActivity extends Activity{
	EvviroApplication vzyApp = null;
	UserInfoManager userInfo = new UserInfoManager();
	LinearLayout backLL = null;
	ListView listView_orderList;
	MyListAdapter adapter = null;
	LoadingDialog loadingDialog = null;
	List<YouthRightPreventListInfo> listData = new ArrayList<YouthRightPreventListInfo>();
	/**
	 * One-based page number sent to the server; it is raised before each extra request and lowered
	 * again if that request fails.
	 */
	int pageIndex = 1;
	/**
	 * Page size, used both in the request and to work out pageCount.
	 */
	int recordNumber = 10;
	/**
	 * Stays 0 until a reply carries a total, so until then any bottom scroll shows the "no more"
	 * toast.
	 */
	int pageCount = 0;
	String cartoonId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_law_library_list);
		
		vzyApp = (EvviroApplication) getApplicationContext();
		// Views must be found before setListener attaches listeners to them.
		setView();
		setListener();
		//初始化进度条
		loadingDialog = new LoadingDialog(this, "正在加载，请稍候...", R.drawable.ic_dialog_loading);
		loadingDialog.show();
		//从服务器分页获取法律库列表
		new Thread(requestListLawLibrary).start();
	}
	
	private void setView()
	{
		backLL = (LinearLayout) findViewById(R.id.LinearLayout_back_cartoon);
		listView_orderList = (ListView) findViewById(R.id.listView_order);
	}
	
	private void setListener()
	{
		backLL.setOnClickListener(new ClickProxy(new View.OnClickListener() {
			public void onClick(View v) {
				//返回点击事件实现
				LawLibraryListActivity.this.finish();
			}
		}));
		
		//条目点击事件
		listView_orderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("deprecation")
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Intent intent = new Intent(getApplicationContext(), LawLibraryDetailActivity.class);
				Bundle bundle = new Bundle();
				// position indexes listData directly, because the adapter shows this same
				// list.
				bundle.putString("lawLibraryId", listData.get(position).getId());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		listView_orderList.setOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				// These are the AbsListView scroll states: 2 is fling, 1 is touch scroll and 0 is
				// idle. Only idle checks for the bottom.
				switch (scrollState) {
				case 2:
					scrollFlag = true;
					break;
				case 1:
					scrollFlag = true;
					break;
				case 0:
					boolean flag = isListViewReachBottomEdge(absListView);
					if (flag) {
						// Example: a total of 25 gives pageCount 3, so pages 2 and 3 load on later
						// bottom scrolls, and at page 3 the toast shows.
						if(pageIndex < pageCount)
						{
							// Raised before the thread starts, because the Runnable reads
							// pageIndex when it builds the URL.
							pageIndex++;
							loadingDialog = new LoadingDialog(LawLibraryListActivity.this, "正在加载，请稍候...", R.drawable.ic_dialog_loading);
							loadingDialog.show();
							new Thread(requestListLawLibrary).start();
						}else{
							Toast.makeText(LawLibraryListActivity.this, "没有更多了", Toast.LENGTH_SHORT).show();
						}
					}
					break;
				}
			}
			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
				
			}
		});
	}
	
	private int lastVisibleItemPosition = 0;// 标记上次滚动位置
    private boolean scrollFlag = false;// 标记是否滑动
 
    /**
     * True only when the last adapter position is on screen and its child view's bottom lies
     * within the list's height. If no child view is found at that index, the result stays false.
     */
    public boolean isListViewReachBottomEdge(final AbsListView listView) {
        boolean result = false;
        if (listView.getLastVisiblePosition() == (listView.getCount() - 1)) {
            final View bottomChildView = listView.getChildAt(listView.getLastVisiblePosition()
                    - listView.getFirstVisiblePosition()); 
            if(bottomChildView != null && listView.getHeight() >= bottomChildView.getBottom()){
            	result = true;
            }else{
            	result = false;
            }
        }
        return result;
    }
    
	/**
	 * True until the first parsed reply. That reply creates and attaches the adapter; later ones
	 * only refresh it.
	 */
	boolean requestFlag = true;
	private void updateListView()
	{
		// The adapter holds listData itself, so later appends show up after notifyDataSetChanged.
		adapter = new MyListAdapter(LawLibraryListActivity.this, listData);
		listView_orderList.setAdapter(adapter);
	}	
	
	//分页获取法律库列表
	Runnable requestListLawLibrary = new Runnable(){
    	// Runs off the main thread and sends exactly one Message to the handler. The
    	// "requestListLawLibrary" key holds the reply body, "500", or nothing at all.
    	public void run() {
			String server_url = GlobalData.getConfig().getServerURL();
			String urlStr = server_url + "ListLawLibraryByPageNumber?loginType=2" + "&pageIndex=" + pageIndex
					+ "&recordNumber=" + recordNumber + vzyApp.getLoginTypeStr();
			
			String resContent = null;
			Message msg = new Message();
			Bundle data = new Bundle();
			try {
				HttpPostEvviro request = new HttpPostEvviro(urlStr, getApplicationContext());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// The form body is empty; every parameter travels in the query string.
				request.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
				HttpClient client = new DefaultHttpClient();
				// Both timeouts are 10000 ms: one for connecting, one for waiting on data.
				client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);//10秒连接超时
				client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);//10秒请求超时
				HttpResponse httpResponse = client.execute(request);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// The reply body is decoded as gb2312.
					resContent = EntityUtils.toString(httpResponse.getEntity(),
							"gb2312");
					data.putString("requestListLawLibrary", resContent);
				}else{
					//服务器接口处异常
					data.putString("requestListLawLibrary", "500");
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				//服务器接口处异常
				data.putString("requestListLawLibrary", "500");
			}	
			msg.setData(data);
			handler_requestListLawLibrary.sendMessage(msg);
		}
    };
    
    /**
     * A Handler built with no arguments binds to the thread that creates it, here the activity's
     * main thread, so UI work in handleMessage is done there.
     */
    Handler handler_requestListLawLibrary = new Handler() {
    	@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String rst = msg.getData().getString("requestListLawLibrary");
			// The dialog is dismissed before the reply is checked, so it closes whether the
			// request succeeded or failed.
			if(loadingDialog != null)
			{
				loadingDialog.dismiss();
			}
			if (rst == null || rst.length() == 0) {
			} else {
				if (rst.equals("500")) {
					LogFile.v("network", "服务请求失败！");
					// Going back one page means the next bottom scroll asks for the same page
					// again; page 1 is never lowered.
					if (pageIndex > 1) {
						pageIndex--;
					}
				} else {
					try {
						JSONObject jsonObj;
						jsonObj = new JSONObject(rst);
						boolean isBySessionToken = false;
						// When this key is missing, nothing is parsed, but the adapter step below
						// still runs.
						if (jsonObj.has("isListLawLibraryByPageNumber")) {
							isBySessionToken = jsonObj
									.getBoolean("isListLawLibraryByPageNumber");
							if(jsonObj.has("lawLibraryTotalNum"))
							{
								int totalNum = jsonObj.getInt("lawLibraryTotalNum");
								// Rounds up: 25 / 10 is 2, the remainder 5 is not 0, so pageCount
								// becomes 3.
								pageCount = totalNum / recordNumber;
								if(totalNum % recordNumber != 0)
								{
									pageCount++;
								}
							}
							if (isBySessionToken) {
								if (jsonObj.has("lawLibraryList")) {
									JSONArray objarr = jsonObj.getJSONArray("lawLibraryList");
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
											String updateTime = obj.getString("releaseTime");
											// Keeps at most the first ten characters of the
											// release time.
											if(updateTime.length() > 10)
											{
												updateTime = updateTime.substring(0, 10);
											}
											info.setNewsTime(updateTime);
										}
										// Each photo element must be an object with a "photoUrl"
										// field.
										if (obj.has("photoUrls") && obj.getJSONArray("photoUrls").length() > 0) {
											JSONArray photoArr =  obj.getJSONArray("photoUrls");
											// Only the first photo URL is kept. An empty photoUrls
											// array leaves the photo unset.
											info.setPhotoUrl((((JSONObject)photoArr.get(0)).getString("photoUrl")));
										}
										
										// Entries are appended, so listData grows page by page and
										// list positions match across pages.
										listData.add(info); 
									}
								}else{
									// Shown when the flag is true but the reply has no
									// "lawLibraryList" array.
									Toast.makeText(LawLibraryListActivity.this, "没有更多了", Toast.LENGTH_SHORT).show();
								}
							}
						}
						if (requestFlag) {
							requestFlag = false;
							updateListView();
						} else {
							adapter.setListData(listData);
							adapter.notifyDataSetChanged();
						}

					} catch (JSONException e) {
						LogFile.v(e);
					}
				}
			}
		}
    };
    //用于显示列表项的适配器
	public class MyListAdapter extends BaseAdapter {
		private Context context;
		private List<YouthRightPreventListInfo> list = new ArrayList<YouthRightPreventListInfo>();
		private String searchContent = null;

		public MyListAdapter(Context context, List<YouthRightPreventListInfo> list) {
			this.context = context;
			this.list = list;
		}
		
		public String getSearchContent() {
			return searchContent;
		}

		public void setSearchContent(String searchContent) {
			this.searchContent = searchContent;
		}

		public void setListData(List<YouthRightPreventListInfo> listData) {
			this.list = listData;
		}

		@Override
		public int getCount() {
			// A null list is shown as empty.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		@SuppressWarnings("deprecation")
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			MyViewHolder viewHolder;
			// A new row is inflated only when there is no recycled view; a recycled row reuses the
			// holder stored in its tag.
			if (convertView == null) {
				viewHolder = new MyViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.list_item_law_library, null);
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
			float density = dm.density;
			int screenWidth = dm.widthPixels;
			// Integer math: a 1080-pixel-wide screen gives 1080 / 10 * 4 = 432, and then 432 / 3 *
			// 2 = 288.
			int viewWidth = screenWidth / 10 * 4;
			int viewHeight = viewWidth / 3 * 2 ;
			LinearLayout.LayoutParams imgViewLayout = new LinearLayout.LayoutParams(viewWidth, viewHeight);
			return convertView;
		}	

	}
    /**
     * Caches a row's three text views so getView avoids repeated findViewById calls.
     */
    public static class MyViewHolder {
    	TextView textView_title;
    	TextView textView_content;
    	TextView textView_newsTime;
	}
    
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with onPageStart in onResume to time the visit in the statistics service.
		StatService.onPageEnd(this, "法律库列表页面");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "法律库列表页面");
	}
}
