/*
 * Shows a paged list of youth delinquency prevention items and opens the detail screen when a
 * signed-in user taps one. onCreate shows a loading dialog and runs requestListYouthRightPrevent
 * on a new thread. That runnable posts the raw response, or a "500" marker, to
 * handler_requestListYouthRightPrevent, which handles it on the main thread. The handler dismisses
 * the dialog, works out pageCount, appends the parsed items to listData, and then either creates
 * the adapter or refreshes it. When the list comes to rest at its bottom edge, pageIndex is raised
 * and the same runnable fetches the next page. After a failure, pageIndex is lowered again so the
 * same page can be requested later.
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
import android.widget.AbsListView.OnScrollListener;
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
 * Paged list of prevention items. Pages are fetched on a worker thread and appended to
 * listData, which the adapter displays.
 */
public class YouthRightPreventListActivity extends Activity {

	/**
	 * Set in onCreate and read by the worker thread to append the login type string to the
	 * request.
	 */
	EvviroApplication vzyApp = null;
	
	/**
	 * Replaced on each item click, so the session token is read from a fresh instance at that
	 * time.
	 */
	UserInfoManager userInfo = new UserInfoManager();
	LinearLayout backLL = null;
    
    /**
     * Null until the first parsed response reaches the handler, which then creates it through
     * updateListView.
     */
    MyListAdapter adapter = null;
    /**
     * A new dialog is made for each page request; the handler dismisses whichever one is current.
     */
    LoadingDialog loadingDialog = null;
    /**
     * Grows as each page arrives and never shrinks; the adapter holds this same list object.
     */
    List<YouthRightPreventListInfo> listData = new ArrayList<YouthRightPreventListInfo>();
    
    ListView listView_orderList;
    
    /**
     * 1-based number of the page being requested. It is raised before a fetch starts and lowered
     * when that fetch fails.
     */
    int pageIndex = 1;
    /**
     * Also the divisor used to turn the server's total into pageCount.
     */
    int recordNumber = 10;//一页显示10个
    /**
     * Stays 0 until a response carries a total; while it is 0, reaching the bottom only shows the
     * "no more" toast.
     */
    int pageCount = 0;
    
    /**
     * True until the first parsed response; it picks between creating the adapter and refreshing
     * it.
     */
    boolean requestFlag = true;
    String cartoonId;  
    private int lastVisibleItemPosition = 0;
    private boolean scrollFlag = false;

  	@Override
  	protected void onCreate(Bundle savedInstanceState) {
  		super.onCreate(savedInstanceState);
  		
  	    // Comes before setContentView, as Android requires for window features.
  	    requestWindowFeature(Window.FEATURE_NO_TITLE);
  	    setContentView(R.layout.activity_youth_right_prevent_list);
  	    
  	    vzyApp = (EvviroApplication) getApplicationContext();

	    // Views must be looked up before setListener attaches listeners to them.
	    setView();
	    setListener();
	    
		loadingDialog = new LoadingDialog(YouthRightPreventListActivity.this,  "正在加载，请稍候...", R.drawable.ic_dialog_loading);
		loadingDialog.show();
		// Fetches page 1 off the main thread; the handler dismisses the dialog shown just above.
		new Thread(requestListYouthRightPrevent).start();
  	}
  	
  	private void setView() {
  		backLL = (LinearLayout)findViewById(R.id.LinearLayout_back_cartoon);
  		listView_orderList = (ListView) findViewById(R.id.listView_order);
  	}

  	private void setListener() {
  		backLL.setOnClickListener( new ClickProxy( new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        }));
  		
		listView_orderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				userInfo = new UserInfoManager();
				// An empty token is treated as signed out and leads to the login prompt instead.
				if (!"".equals(userInfo.getSessionToken())) {
					Intent intent = new Intent(getApplicationContext(), YouthRightPreventDetailActivity.class);
					
	    			Bundle bundle = new Bundle();
	    			// Position indexes listData directly, because the adapter wraps that same list
	    			// and no header rows are added.
	    			bundle.putString("id", listData.get(position).getId());
	    			
	    			intent.putExtras(bundle);

	    			startActivity(intent); 
	    			
				} else {
					showDialog();
				}
			}
		});
		
		listView_orderList.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					// Checks for the bottom only when scrolling has stopped, so one fling causes
					// at most one request.
					boolean flag = isListViewReachBottomEdge(absListView);
					if (flag) {
						//当前页小于总页
						if(pageIndex<pageCount){
							// Raised before the thread starts, because the runnable reads
							// pageIndex when it builds its URL.
							pageIndex++;
							loadingDialog = new LoadingDialog(YouthRightPreventListActivity.this,  "正在加载，请稍候...", R.drawable.ic_dialog_loading);
							loadingDialog.show();
							new Thread(requestListYouthRightPrevent).start();
						}else{
							Toast.makeText(YouthRightPreventListActivity.this, "没有更多了",Toast.LENGTH_SHORT).show();
						}
					}
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					scrollFlag = true;
					break;
				case OnScrollListener.SCROLL_STATE_FLING:
					scrollFlag = true;
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});  
	}
	
    public void showDialog() {
		// Both buttons close this screen; confirming also opens the login screen first.
		MyDialog.show(YouthRightPreventListActivity.this, "您尚未登录，是否去登录?",
				"取消", "登录", new MyDialog.OnConfirmListener() {

					@Override
					public void onConfirmClick() {
						Intent intent = new Intent(getApplicationContext(), LoginActivity_Platform.class);
						startActivity(intent);
						finish();
					}
				}, new MyDialog.OnCancleListener() {

					@Override
					public void onCancleClick() {
						finish();
					}
				});
	}
  	
	/**
	 * True only when the last adapter item is on screen and its bottom edge fits inside the list's
	 * height.
	 */
	public boolean isListViewReachBottomEdge(final AbsListView listView) {
		boolean result = false;
		if (listView.getLastVisiblePosition() == (listView.getCount() - 1)) {
			// Converts the adapter position into a child index. For example, with first visible 5
			// and last visible 9 this reads child 4. For an empty list the index is -1, getChildAt
			// returns null, and the result is false.
			final View bottomChildView = listView.getChildAt(listView.getLastVisiblePosition() - listView.getFirstVisiblePosition());
			result = (bottomChildView != null && listView.getHeight() >= bottomChildView.getBottom());
		}
		return result;
	}
  	
	/**
	 * Binds a new adapter over listData; requestFlag makes the handler call this only once.
	 */
	private void updateListView() {
		adapter = new MyListAdapter(this, listData);
		listView_orderList.setAdapter(adapter);
    }
	
	/**
	 * Keeps a reference to the list it is given, not a copy. Items appended to listData appear
	 * after notifyDataSetChanged.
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

		/**
		 * The handler passes in the same listData, so the reference does not change.
		 */
		public void setListData(List<YouthRightPreventListInfo> listData) {
			this.list = listData;
		}

		@Override
		public int getCount() {
			// A null list counts as empty.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The item id is simply the row position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			MyViewHolder viewHolder = null;
			
			// Inflates the row layout only for new rows and caches its child views in the tag, so
			// recycled rows skip findViewById.
			if (convertView == null) {
				viewHolder = new MyViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.list_item_youth_right_prevent, null);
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
			float density = dm.density;
			int screenWidth = dm.widthPixels;
			// The image takes 40% of the screen width at a 3:2 ratio. For example, 1080 px wide
			// gives 108*4 = 432 by (432/3)*2 = 288.
			int viewWidth = (screenWidth / 10) * 4;
			int viewHeight = (viewWidth / 3) * 2;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(viewWidth, viewHeight);
			viewHolder.imageView_bac.setLayoutParams(params);
			
			
			String imgUrl = info.getPhotoUrl();
			// Starts a Picasso load only when the item has a non-empty photo URL.
			if (!"".equals(imgUrl)) {
				// fit and centerCrop scale the picture into the size set just above.
				Picasso.with(YouthRightPreventListActivity.this)
				.load(imgUrl)
				.fit()
				.centerCrop()
				.into(viewHolder.imageView_bac);
			}
			return convertView;
		}
	}
	
	//***********************************************内部类*************************************************
	public static class MyViewHolder {
		ImageView imageView_bac;
		TextView textView_title;
		TextView textView_content;
		TextView textView_newsTime;
	}
	
    /**
     * Runs on a worker thread. It requests the page named by pageIndex and hands the outcome to
     * the handler under the key "requestListYouthRightPrevent".
     */
    Runnable requestListYouthRightPrevent = new Runnable() {
		@Override
		public void run() {
			String server_url = GlobalData.getConfig().getServerURL();
	    	// For example, page 2 gives ...pageIndex=2&recordNumber=10, followed by the login type
	    	// string.
	    	String urlStr = server_url+"ListYouthRightPreventByPageNumber?loginType=2&isRelease=1&category=1"+"&pageIndex="+pageIndex+"&recordNumber="+recordNumber+vzyApp.getLoginTypeStr();
			Message msg = new Message();
			Bundle data = new Bundle();
			try {
				HttpPostEvviro request = new HttpPostEvviro(urlStr,getApplicationContext());
				
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				
				// The paging parameters travel in the URL, so the posted form body is empty.
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				DefaultHttpClient httpClient = new DefaultHttpClient();
				// Both the connect and the read timeout are 10 seconds; a timeout surfaces as an
				// IOException.
				httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);	
				
				HttpResponse response = httpClient.execute(request);
				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
					// The response body is decoded as gb2312.
					String resContent = EntityUtils.toString(response.getEntity(), "gb2312");	
					data.putString("requestListYouthRightPrevent", resContent);
				}else{
					// Any status other than 200 becomes the "500" marker the handler treats as
					// failure.
					data.putString("requestListYouthRightPrevent", "500");
				}
			} catch (MalformedURLException e ) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				data.putString("requestListYouthRightPrevent", "500");
			}
			msg.setData(data);
			// The handler was created on the main thread, so handleMessage runs there and can
			// safely touch the views.
			handler_requestListYouthRightPrevent.sendMessage(msg);
		}
	};
	    
	/**
	 * Created during activity construction on the main thread, so it is bound to the main looper.
	 */
	Handler handler_requestListYouthRightPrevent = new Handler() {  
		@Override  
		public void handleMessage(Message msg) {  
			super.handleMessage(msg);
			
			String rst = msg.getData().getString("requestListYouthRightPrevent");
			// The dialog is dismissed first, so it closes on every outcome, including early
			// returns.
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			
			if (rst == null || rst.length() == 0) {
				return;
			}
			
			if (rst.equals("500")) {
				LogFile.v("network", "服务请求失败！");
				// Lowers the page so the next bottom scroll asks for the same page again; page 1
				// is never lowered.
				if (pageIndex > 1) {
					pageIndex--;
				}
			} else {
				try {
				    JSONObject jsonObj = new JSONObject(rst);
				    if (jsonObj.has("isListYouthRightPreventByPageNumber")) {
				    	boolean isBySessionToken = jsonObj.getBoolean("isListYouthRightPreventByPageNumber");

				        if (jsonObj.has("youthRightPreventTotalNum")) {
					        int totalNum = jsonObj.getInt("youthRightPreventTotalNum");
					        // Rounds up. For example, 25 items give 2 plus 1 for the remainder, so
					        // 3 pages; 20 give 2, and 0 give 0.
					        pageCount = totalNum / recordNumber;
					        if (totalNum % recordNumber != 0) {
					        	pageCount++;
					        }
					    }
				    	
				    	// Items are read only when this flag is true, but the total count above is
				    	// read regardless.
				    	if (isBySessionToken) {
				    		if (jsonObj.has("youthRightPreventList")) {
					        	JSONArray objarr = jsonObj.getJSONArray("youthRightPreventList");
					        	for (int i = 0; i < objarr.length(); i++) {
					        		JSONObject obj = objarr.getJSONObject(i);
					        		YouthRightPreventListInfo info = new YouthRightPreventListInfo();
					        		if (obj.has("id")) {
					        			info.setId(obj.getString("id"));
					        		}
					        		if (obj.has("summary")) {
					        			info.setSummary(obj.getString("summary"));
					        		}
					        		if (obj.has("newsContent")) {
					        			info.setNewsContent(obj.getString("newsContent"));
					        		}
					        		if (obj.has("newsTime")) {
					        			String updateTime = obj.getString("newsTime");
					        			// Keeps only the first 10 characters of a longer
					        			// timestamp.
					        			if (updateTime.length() > 10) {
					        				updateTime = updateTime.substring(0, 10);
					        			}
					        			info.setNewsTime(updateTime);
					        		}
					        		
					        		// photoUrl is an array of objects that each carry their own
					        		// photoUrl key; only the first entry is used.
					        		if (obj.has("photoUrl") && obj.getJSONArray("photoUrl").length() > 0) {
					        			JSONObject photoObj = obj.getJSONArray("photoUrl").getJSONObject(0);
					        			info.setPhotoUrl(photoObj.getString("photoUrl"));
					        		}
					        		
					        		listData.add(info);
					        	}
					        } else {
					        	Toast.makeText(YouthRightPreventListActivity.this,"没有更多了",Toast.LENGTH_SHORT).show();
					        }
				        }
				    }
				    
				    // Runs after every parsed response, even one that added no items, so the
				    // adapter exists after the first reply.
				    if (requestFlag) {
				    	requestFlag = false;
				    	updateListView();
					} else {
						adapter.setListData(listData);
						adapter.notifyDataSetChanged();
					}
				    
				} catch (JSONException ex) {
					// Parse errors are only logged. Items appended before the error stay in
					// listData, but the adapter is not refreshed for them.
					LogFile.v(ex);
			    }
			} 
		}  
	};
	
    @Override
    protected void onPause() {
    	super.onPause();
    	// Uses the same page name as onResume so the statistics pair start and end.
    	StatService.onPageEnd(this, "预防青少年犯罪页面");
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	StatService.onPageStart(this, "预防青少年犯罪页面");
    }
}
