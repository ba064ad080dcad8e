/*
 * Shows a paged, searchable list of items of movie type 2 loaded from the server, and opens a
 * detail screen for a tapped row. Each load runs requestListLawMovie on a new thread. It builds
 * the request from pageIndex, recordNumber, searchText and the session token, then posts the raw
 * reply or the "500" marker to handler_requestListLawMovie. The handler runs on the UI thread,
 * parses the JSON, appends rows to listData and updates pageCount. It creates the adapter on the
 * first parsed reply and only notifies it after that. Submitting a search resets paging, and
 * scrolling to the bottom while idle requests the next page.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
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
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微课列表
 */
public class WeikeListActivity extends Activity {

	/**
	 * Assigned in onCreate and read by each request for the login-type suffix appended to the URL.
	 */
	EvviroApplication vzyApp = null;
	UserInfoManager userInfo = new UserInfoManager();
	
	LinearLayout backLL = null;
	ListView listView_orderList = null;
	TextView textView_title = null;
	MyListAdapter adapter = null;
	
	SearchView searchView;
	
	
	LoadingDialog loadingDialog = null;
	
	/**
	 * listData is the same list object the adapter displays, so rows appended by the handler
	 * appear after notifyDataSetChanged.
	 */
	List<YouthRightPreventListInfo> listData = new ArrayList<YouthRightPreventListInfo>();
	/**
	 * pageIndex is the 1-based page to request, recordNumber is the page size, and pageCount is
	 * the total page count. pageCount stays 0 until a reply carries a total, so scrolling to the
	 * bottom before then only shows the no-more toast.
	 */
	int pageIndex = 1, recordNumber = 10, pageCount = 0;
	boolean requestFlag = true; //首次加载时为true，用以创建适配器
	/**
	 * Sent URL-encoded as the title parameter; an empty string requests the list without a search
	 * term.
	 */
	String searchText = "";
	
    private int lastVisibleItemPosition = 0 ;
    private boolean scrollFlag = false;  // 标记是否滑动
	String cartoonId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); //一定要在setContentView之前
		setContentView(R.layout.activity_weike_list);
		
		//初始化应用级的资源
		vzyApp = (EvviroApplication) getApplicationContext();
		
		// setView must run first, because setListener attaches listeners to the views it looks up.
		setView();
		setListener();
		// Focus moves onto the title so the search field does not hold focus when the screen
		// opens.
		textView_title.setFocusable(true);
		textView_title.setFocusableInTouchMode(true);
		textView_title.requestFocus();
		loadingDialog = new LoadingDialog(WeikeListActivity.this, "正在加载，请稍候...", R.drawable.ic_dialog_loading);
		loadingDialog.show();
		// The handler dismisses this dialog when the reply, failure marker or empty result
		// arrives.
		new Thread(requestListLawMovie).start();
	}

	private void setView()
	{
		backLL = (LinearLayout) findViewById(R.id.LinearLayout_back_cartoon);
		listView_orderList = (ListView) findViewById(R.id.listView_order);
		searchView = (SearchView) findViewById(R.id.searchView);
		textView_title = (TextView) findViewById(R.id.textView_title);
	}
	
	/**
	 * 设置监听器
	 */
	private void setListener(){
		
		//0、 隐藏键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
		//1、取消searchview的背景
		if (searchView != null) {   
            try { //--拿到字节码  
                // getDeclaredField only sees fields declared on the exact runtime class. If
                // mSearchPlate is not found there, the catch prints the error and the background
                // stays unchanged.
                Class<?> argClass = searchView.getClass();  
                //--指定某个私有属性
                Field ownField = argClass.getDeclaredField("mSearchPlate");  
                //--暴力反射,只有暴力反射才能拿到私有属性
                ownField.setAccessible(true);  
                View mView = (View) ownField.get(searchView);  
                //--设置背景
                mView.setBackgroundResource(0);
            } catch (Exception e) {  
                e.printStackTrace();  
            }  
        }  
		
		//2、给SearchView添加监听器
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			
			@Override
			public boolean onQueryTextSubmit(String arg0) {
				// A new search restarts at page 1 and empties listData first, so its results
				// replace the old rows instead of following them. Before the first reply the
				// adapter is still null, so the notify is skipped.
				searchText = arg0.toString().trim();
				pageIndex = 1;
				listData.clear();
				if(adapter != null)
					adapter.notifyDataSetChanged();
				loadingDialog = new LoadingDialog(WeikeListActivity.this, "正在加载，请稍候...", R.drawable.ic_dialog_loading);
				loadingDialog.show();
				new Thread(requestListLawMovie).start();
				// Returning false leaves the SearchView's default submit handling in place.
				return false;
			}
			
			@Override
			public boolean onQueryTextChange(String arg0) {
				
				return false;
			}
		});
		
		//3、返回按钮监听
		backLL.setOnClickListener(new ClickProxy(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		}));
		
		listView_orderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent = new Intent(getApplicationContext(), WeikeDetailActivity.class);
		        Bundle bundle = new Bundle();
		        // position indexes listData directly because the adapter shows that same
		        // list.
		        bundle.putString("movieId",  listData.get(position).getId()); 
		        intent.putExtras(bundle);
		        startActivity(intent);
			}
		});
		
		listView_orderList.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				
				//首先判断是否采用惯性滑动并且存在跟多数据
	            switch(scrollState){
	            case SCROLL_STATE_FLING:
	                scrollFlag = true;
	                break;
	            case SCROLL_STATE_IDLE:
	                //判断是否滑动到底部
	                boolean flag = isListViewReachBottomEdge(absListView);
	                if(flag){
	                	if(pageIndex < pageCount)
	                	{
	                		// The page number is raised before the request, and the handler lowers
	                		// it again if the request fails.
	                		pageIndex++;
	                		loadingDialog = new LoadingDialog(WeikeListActivity.this, "正在加载，请稍候...", R.drawable.ic_dialog_loading);
							loadingDialog.show();
	                		new Thread(requestListLawMovie).start();
	                	}
	                	else
	                		Toast.makeText(WeikeListActivity.this, "没有更多了", Toast.LENGTH_SHORT).show();
	                }
	                break;
	            case SCROLL_STATE_TOUCH_SCROLL:
	                scrollFlag = true;
	                break;
	            }

			}
			
			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
			}
		});
	}
	
	/**
	 * 判断是否到达ListView的底部
	 * @param listView
	 * @return
	 */
	public boolean isListViewReachBottomEdge(final AbsListView listView) {
		boolean result = false;
	    // Both conditions must hold: the last visible position is the last adapter index, and that
	    // row's bottom lies within the list height. getChildAt takes an index relative to the
	    // first visible row; with rows 5 to 9 visible out of 10, it reads child 4.
	    if (listView.getLastVisiblePosition() == listView.getCount() - 1) {
	        final View bottomChildView = listView.getChildAt(listView.getLastVisiblePosition() -listView.getFirstVisiblePosition());
	        // 列表为空时没有可见的子视图
	        result = bottomChildView != null && (listView.getHeight() >= bottomChildView.getBottom());
	    }
	    return result;
	}
	
	
	/**
	 * 根据得到的数据手动更新listview
	 */
	private void updateListView(){
			// Reached only once, through requestFlag; later loads reuse this adapter.
			adapter = new MyListAdapter(this, listData);
			listView_orderList.setAdapter(adapter);
	}
	
	/**
	 * 对查询参数进行URL编码
	 */
	private static String encodeQueryValue(String value) {
		// UTF-8 is a charset every Java platform must support, so the fallback returning the raw
		// value is not expected to run.
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
	
	/**
	 * The adapter keeps a reference to the list it is given, not a copy.
	 */
	public class MyListAdapter extends BaseAdapter {
		private List<YouthRightPreventListInfo> list = new ArrayList<YouthRightPreventListInfo>();
		private Context context;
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
		public void setListData(List<YouthRightPreventListInfo> listData){
			this.list = listData;
		}
		@Override
		public int getCount() {
			// A null list shows zero rows instead of throwing.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup viewGroup) {
			MyViewHolder viewHolder = null;
			// A new row is inflated only when there is no recycled view; otherwise the holder
			// stored in the tag supplies the child views.
			if (convertView == null) {
				viewHolder = new MyViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.list_item_weike, null);
				viewHolder.imageView_bac = (ImageView) convertView.findViewById(R.id.imageView_bac);
				viewHolder.textView_title = (TextView) convertView.findViewById(R.id.textView_title);
				viewHolder.textView_content = (TextView) convertView.findViewById(R.id.textView_content);
				viewHolder.textView_newsTime = (TextView) convertView.findViewById(R.id.textView_newsTime);
				
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (MyViewHolder) convertView.getTag();
			}
			
			final YouthRightPreventListInfo info = list.get(position);
			viewHolder.textView_title.setText(info.getSummary());
			viewHolder.textView_content.setText(info.getNewsContent());
			viewHolder.textView_newsTime.setText(info.getNewsTime());
			
            Resources resources = context.getResources(); // 获得res资源对象
            DisplayMetrics dm = resources.getDisplayMetrics(); // 获得屏幕参数
            float density = dm.density; // 屏幕密度（像素比例：0.75/1.0/1.5/2.0）
            int screenWidth = dm.widthPixels; // 屏幕宽度（像素）
            // The image is 40% of the screen width, and its height is two thirds of that width.
            // With integer division, a 1080 px screen gives 108*4 = 432 wide and 144*2 = 288 high.
            int viewWidth = screenWidth / 10 * 4;
            int viewHeight = viewWidth / 3 * 2;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(viewWidth, viewHeight);
            viewHolder.imageView_bac.setLayoutParams(params);
			String imgUrl = info.getPhotoUrl();
			// The image is loaded only when the URL is not the empty string. fit().centerCrop()
			// scales it to the 432x288 bounds and crops the overflow.
			if (!"".equals(imgUrl)) {
				Picasso.with(WeikeListActivity.this).load(imgUrl).fit().centerCrop().into(viewHolder.imageView_bac);
			}
		
			return convertView;
		}
	}
	
    public static class MyViewHolder {
		ImageView imageView_bac;
		TextView textView_title;
		TextView textView_content;
		TextView textView_newsTime;
	}
    
	Runnable requestListLawMovie = new Runnable() {

		@Override
		public void run() {
			String server_url = GlobalData.getConfig().getServerURL();
			// All parameters travel in the query string, and the posted form entity is empty.
			String urlStr = server_url + "ListLawMovieByPageNumber?movieType=2&pageIndex="+pageIndex
						    +"&recordNumber="+recordNumber+"&sessionToken="+userInfo.getSessionToken()+"&title="
						    +encodeQueryValue(searchText)+vzyApp.getLoginTypeStr();
			// The message is sent on every path, including failures, so the loading dialog is
			// always dismissed.
			Message msg = new Message();
			Bundle data = new Bundle();	
			try {
				HttpPostEvviro request = new HttpPostEvviro(urlStr, getApplicationContext());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpClient httpClient = new DefaultHttpClient();
				// Connect and read timeouts are 10 000 ms each.
				httpClient.getParams().setParameter(
						"http.connection.timeout", 10000);
				httpClient.getParams().setParameter(
						"http.socket.timeout", 10000);
				HttpResponse response = httpClient.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// The reply body is decoded as gb2312.
					String resContent = EntityUtils.toString(response.getEntity(), "gb2312");
					data.putString("requestListLawMovie", resContent);
				} else {
					// "500" is an in-app marker for any non-200 status or IO failure, not the real
					// status code. The handler logs it and steps a next-page number back.
					data.putString("requestListLawMovie", "500");
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				data.putString("requestListLawMovie", "500");
			}
			msg.setData(data);
			handler_requestListLawMovie.sendMessage(msg);
		}
	};
	
	/**
	 * The handler is created while the activity is constructed on the main thread, so
	 * handleMessage runs on the UI thread, where views and listData can be changed.
	 */
	Handler handler_requestListLawMovie = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String rst = msg.getData().getString("requestListLawMovie");
			if(loadingDialog != null)
				loadingDialog.dismiss();
			// A null or empty result changes nothing besides dismissing the dialog.
			if(rst != null && rst.length() != 0)
			{
				if (rst.equals("500")) {
					LogFile.v("network", "服务请求失败！");
					// Undoes the increment made by the scroll listener but never goes below page
					// 1.
					if (pageIndex > 1) {
						pageIndex--;
					}
				}
				else
				{
					try {
						JSONObject jsonObj = new JSONObject(rst);
						if(jsonObj.has("isListLawMovieByPageNumber"))
						{
							// This flag decides whether rows are parsed, but the total is read
							// even when it is false.
							boolean isBySessionToken = jsonObj.getBoolean("isListLawMovieByPageNumber");
							if(jsonObj.has("lawMovieTotalNum"))
							{
								int totalNum = jsonObj.getInt("lawMovieTotalNum");
								// This is ceiling division: 25/10 gives 2, and the remainder 5
								// raises it to 3.
								pageCount = totalNum / recordNumber;
								if(totalNum % recordNumber != 0)
									pageCount++;
							}
							if(isBySessionToken)
							{
								if(jsonObj.has("lawMovieList"))
								{
									JSONArray objarr = jsonObj.getJSONArray("lawMovieList");
									for(int i = 0; i < objarr.length(); i++)
									{
										JSONObject obj = objarr.getJSONObject(i);
										YouthRightPreventListInfo info = new YouthRightPreventListInfo();
										// Each field is optional, and a missing key leaves that
										// property at the value the new object starts with.
										if(obj.has("id"))
											info.setId(obj.getString("id"));
										if(obj.has("movieName"))
											info.setSummary(obj.getString("movieName"));
										if(obj.has("explains"))
											info.setNewsContent(obj.getString("explains"));
										if(obj.has("updateTime"))
										{
											String updateTime = obj.getString("updateTime");
											// Keeps only the first ten characters of a longer
											// timestamp.
											if(updateTime.length() > 10)
												updateTime = updateTime.substring(0, 10);
											info.setNewsTime(updateTime);
										}
										if(obj.has("photoUrls") && obj.getJSONArray("photoUrls").length() > 0)
										{
											// Only the first entry of photoUrls is used. An empty
											// array leaves the photo URL unset.
											info.setPhotoUrl(((JSONObject) obj.getJSONArray("photoUrls").get(0)).getString("photoUrl"));
										}
										// Rows accumulate across pages. Only a new search empties
										// the list beforehand.
										listData.add(info);
									}
								}
								else
									Toast.makeText(WeikeListActivity.this, "没有更多了", Toast.LENGTH_SHORT).show();
							}
						}
						
							
						// The adapter is created only on the first parsed response and stays null
						// until then. Later pages and searches reuse it, because it is backed by
						// the same listData list that the loop above appends to.
						if(requestFlag) //如果是刚进入的话
						{
							requestFlag = false;
							updateListView();
						}
						else //如果是加载更多或搜索返回的
						{
							// This passes the same listData reference again; notifyDataSetChanged
							// is what refreshes the rows.
							adapter.setListData(listData);
							adapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						// Rows appended before the parse error stay in listData.
						LogFile.v(e);
					}
				}
			}
		}
	};
    @Override
    protected void onPause() {
    	 super.onPause();    	 
    	 // Paired with onPageStart in onResume under the same page name, so the statistics service
    	 // can measure time on this screen.
    	 StatService.onPageEnd(this, "微课页面");
    }
 
    @Override
    protected void onResume() {
    	 super.onResume();
    	 StatService.onPageStart(this, "微课页面");
    }
}
