/*
 * Shows a paged list of movies under two tabs. Each page is fetched over HTTP on a background
 * thread, and the raw response goes to a Handler on the main thread. The Runnable reads the shared
 * fields pageIndex, recordNumber and movieType when it builds its URL, so every caller sets those
 * fields before starting a thread. The Handler parses the JSON, recomputes pageCount, appends
 * items to listData and refreshes the adapter. onCreate requests the first page, an idle scroll at
 * the bottom asks for the next page while pages remain, and a tab click restarts at page 1 with an
 * emptied list.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
 * Paged list of micro-movies under two tabs. Each page is fetched on a background thread and
 * appended to listData, which the adapter shares by reference.
 */
public class MovieNewListActivity extends Activity {
    String cartoonId;
    private TextView textview_customer, textview_server;
    private View view_customer, view_server;
    LinearLayout linearLayout_customer,linearLayout_server;
    /**
     * Tab indexes passed to TabListener: index 0 selects movieType "1", and any other index
     * selects "4".
     */
    private final int CUSTOMER_INTERFACE_FLAG = 0;
    private final int SERVER_INTERFACE_FLAG = 1;
    EvviroApplication vzyApp = null;
    UserInfoManager userInfo = new UserInfoManager();
    LinearLayout backLL = null;
	ListView listView_orderList;
	MyListAdapter adapter = null;
	LoadingDialog loadingDialog = null;
	/**
	 * Holds every page loaded so far for the current tab. The handler appends to it on the main
	 * thread, a tab click clears it, and the adapter reads this same list object.
	 */
	List<YouthRightPreventListInfo> listData = new ArrayList<YouthRightPreventListInfo>();

	/**
	 * The 1-based page the next request fetches. It is raised before a load-more request and
	 * lowered again by the handler if that request fails.
	 */
	int pageIndex = 1;
	/**
	 * Page size sent to the server, also used to turn the total record count into pageCount.
	 */
	int recordNumber = 10;
	/**
	 * Page total from the last parsed response. It stays 0 until one arrives, so no load-more
	 * request is made before then.
	 */
	int pageCount = 0;
	/**
	 * Stays true until the first response that parses without a JSONException; that response
	 * creates and attaches the adapter, and later ones only refresh it.
	 */
	boolean requestFlag = true;
	/**
	 * Starts at "1" to match the first tab, which setView leaves selected.
	 */
	String movieType = "1";
	private int lastVisibleItemPosition = 0;
	private boolean scrollFlag = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_movie_new_list);
		
		// The Runnable uses this application object to append the login-type suffix to every
		// request URL.
		vzyApp = (EvviroApplication) this.getApplicationContext();
		
		setView();
		
		// setListener attaches handlers to views that setView looks up, so it must run after
		// setView.
		setListener();
		
		// The handler dismisses this dialog when the response arrives, whatever the outcome, so
		// each request shows exactly one dialog.
		loadingDialog = new LoadingDialog(this, "正在加载，请稍候...",R.drawable.ic_dialog_loading);
		loadingDialog.show();
		
		new Thread(requestListLawMovie).start();
	}

	private void setView()
	{
		linearLayout_customer = (LinearLayout) findViewById(R.id.linearLayout_customer);
		linearLayout_server = (LinearLayout) findViewById(R.id.linearLayout_server);
		textview_customer = (TextView) findViewById(R.id.textview_customer);
		textview_server = (TextView) findViewById(R.id.textview_server);
		view_customer = findViewById(R.id.view_customer);
		view_server = findViewById(R.id.view_server);
		
		linearLayout_customer.setOnClickListener(new TabListener(CUSTOMER_INTERFACE_FLAG));
		linearLayout_server.setOnClickListener(new TabListener(SERVER_INTERFACE_FLAG));
		
        backLL = (LinearLayout) findViewById(R.id.LinearLayout_back_cartoon);
		
		listView_orderList = (ListView)findViewById(R.id.listView_order);
	}
	
	private void setListener(){
		backLL.setOnClickListener(new ClickProxy(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	finish();
            }
        }));
		
		listView_orderList.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long arg3) {
				Intent intent = new Intent(getApplicationContext(),MovieDetailActivity.class);
				Bundle bundle = new Bundle();
				// Position indexes listData directly, because the adapter shows that same
				// list in order.
				bundle.putString("movieId", listData.get(position).getId());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		listView_orderList.setOnScrollListener(new OnScrollListener(){
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
            }
			
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				switch (scrollState) {
                case OnScrollListener.SCROLL_STATE_IDLE:
                	// load the next page once the list has been scrolled to its end
                	boolean flag = isListViewReachBottomEdge(absListView); 
	                if(flag){
	                	// pageIndex is raised before the thread starts because the Runnable reads
	                	// it when building the URL. With 25 records and recordNumber 10, pageCount
	                	// is 3: the bottom is reached on pages 1 and 2 to load pages 2 and 3, and
	                	// the next bottom reach shows the toast instead.
	                	if(pageIndex < pageCount){
	                		pageIndex++;
		                	loadingDialog = new LoadingDialog(MovieNewListActivity.this, "正在加载，请稍候...",R.drawable.ic_dialog_loading);
							loadingDialog.show();
							
							Runnable requestListLawMovie = MovieNewListActivity.this.requestListLawMovie;
							new Thread(requestListLawMovie).start();
	                	}else{
	                		Toast.makeText(MovieNewListActivity.this, "没有更多了", Toast.LENGTH_SHORT).show();
	                	}
	                }
                  break;
                case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                	scrollFlag = true;
                    break;
                case OnScrollListener.SCROLL_STATE_FLING:
                	scrollFlag = true;
                    break;
                }
			}
		});
	}
	
	/**
	 * Returns true only when the adapter's last item is the last visible row and that row's bottom
	 * edge lies within the list's height, so a partly cut-off last row does not count.
	 */
	public boolean isListViewReachBottomEdge(final AbsListView listView) {
		boolean result = false;
		if (listView.getLastVisiblePosition() == (listView.getCount() - 1)) 
		{
			// getChildAt counts only on-screen children, so the adapter position is converted by
			// subtracting the first visible position.
			final View bottomChildView = listView.getChildAt(listView.getLastVisiblePosition()
					- listView.getFirstVisiblePosition());
			result = (bottomChildView != null && listView.getHeight() >= bottomChildView.getBottom());
		}
		return result;
	}
	
	/**
	 * Builds a new adapter over the shared listData. The handler calls this only for the first
	 * parsed response, guarded by requestFlag.
	 */
	private void updateListView(){
		adapter = new MyListAdapter(this, listData);
		listView_orderList.setAdapter(adapter);
	}
	
	/**
	 * Each tab layout gets its own instance, which carries the tab index that decides which
	 * movieType and highlight to apply.
	 */
	public class TabListener implements OnClickListener {
		private int index = 0;
		public TabListener(int i) {
			index = i;
		}
		@SuppressLint("ResourceAsColor") 
		public void onClick(View v) {
			// Sets the movie type for the next request, then colours the chosen tab's text green
			// and shows its underline view, while resetting the other tab.
			if (index == CUSTOMER_INTERFACE_FLAG) {
				movieType = "1";
				textview_customer.setTextColor(MovieNewListActivity.this.getResources().getColor(R.color.green));
				textview_server.setTextColor(MovieNewListActivity.this.getResources().getColor(R.color.black));
				view_customer.setVisibility(View.VISIBLE);
				view_server.setVisibility(View.INVISIBLE);
			} else {
				movieType = "4";
				textview_server.setTextColor(MovieNewListActivity.this.getResources().getColor(R.color.green));
				textview_customer.setTextColor(MovieNewListActivity.this.getResources().getColor(R.color.black));
				view_customer.setVisibility(View.INVISIBLE);
				view_server.setVisibility(View.VISIBLE);
			}
			
			loadingDialog = new LoadingDialog(MovieNewListActivity.this, "正在加载，请稍候...",R.drawable.ic_dialog_loading);
			loadingDialog.show();
			
			// Resetting to page 1 and clearing listData before the request means the handler's
			// append fills an empty list. notifyDataSetChanged drops the old rows from the screen
			// at once instead of waiting for the response.
			pageIndex = 1;
			listData.clear();
			if (adapter != null) { adapter.notifyDataSetChanged(); }
        	new Thread(requestListLawMovie).start();
		}
	}
	
	/**
	 * Runs on a worker thread. It performs the request for the current pageIndex and movieType,
	 * then passes the body, the "500" marker, or nothing at all to the handler under the key
	 * "requestListLawMovie".
	 */
	Runnable requestListLawMovie = new Runnable(){  
        @Override  
        public void run() {  
        	String serverUrl = GlobalData.getConfig().getServerURL();
            
            // Paging and type travel in the query string. The form entity below carries an empty
            // parameter list, so the POST body is empty.
            String urlStr = serverUrl +"ListLawMovieByPageNumber?pageIndex="+pageIndex+"&recordNumber="+recordNumber+"&movieType="+movieType+vzyApp.getLoginTypeStr();
            
            Message msg = new Message();
            Bundle data = new Bundle();
            try
            {
                HttpPostEvviro request = new HttpPostEvviro(urlStr, getApplicationContext());

                List<NameValuePair> params = new ArrayList<NameValuePair>();
                request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
                DefaultHttpClient httpClient = new DefaultHttpClient();
                // Both the connect timeout and the read timeout are 10 seconds; a timeout raises
                // an IOException, which is reported as "500".
                httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
                httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
                HttpResponse response = httpClient.execute(request);
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
                {
                    // The body is decoded as gb2312 rather than taken from the response headers.
                    String resContent = EntityUtils.toString(response.getEntity(), "gb2312");
                    data.putString("requestListLawMovie", resContent); 
                }
                else
                {
                	// A non-200 status uses the same "500" marker as an IOException, so the
                	// handler treats both cases alike.
                	data.putString("requestListLawMovie", "500");
                }
            } 
            catch (MalformedURLException e1)
            {
                e1.printStackTrace();
            }
            catch (IOException e1)
            {
                e1.printStackTrace();
                data.putString("requestListLawMovie", "500");
            }
            msg.setData(data);
            // The handler was created together with the activity on its main thread, so the
            // parsing and view updates in handleMessage run there.
            handler_requestListLawMovie.sendMessage(msg);
        }  
    };  
    
    Handler handler_requestListLawMovie = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            String rst = msg.getData().getString("requestListLawMovie");
            // The dialog is dismissed before any check, so it also closes when the result is null
            // or empty.
            if (loadingDialog != null) { loadingDialog.dismiss(); }
            if (rst == null || rst.length() == 0) { return; }
            else
            {
                if (rst.equals("500"))
                {
                    LogFile.v("network", "服务请求失败！");
                    // Undoes the load-more increment so the same page is requested on the next
                    // bottom reach; page 1 is never lowered.
                    if (pageIndex > 1)
                    {
                        pageIndex--;
                    }
                }
                else
                {
                    try
                    {
                        JSONObject jsonObj = new JSONObject(rst);
                        // If this key is missing, nothing is parsed or appended, but the adapter
                        // is still created or refreshed below.
                        if (jsonObj.has("isListLawMovieByPageNumber")){
                        	boolean isListLawMovie = jsonObj.getBoolean("isListLawMovieByPageNumber");
                        	if (jsonObj.has("lawMovieTotalNum")){
                        		int totalNum = jsonObj.getInt("lawMovieTotalNum");
                        		// Ceiling division: totalNum 25 with recordNumber 10 gives 2 plus
                        		// 1 for the remainder, so 3. A totalNum of 20 gives exactly 2, and
                        		// 0 gives 0, which blocks any load-more request.
                        		pageCount = totalNum / recordNumber;
                                if (totalNum%recordNumber != 0){
                                	pageCount = pageCount + 1;
                                }
                        	}
                        	// A false flag appends nothing, and no toast is shown.
                        	if(isListLawMovie){
                        		if(jsonObj.has("lawMovieList")){
                    				JSONArray lawMovieArray = jsonObj.getJSONArray("lawMovieList");
                    				for(int i = 0; i < lawMovieArray.length(); i++){
                    					JSONObject obj = (JSONObject) lawMovieArray.getJSONObject(i);
                    					YouthRightPreventListInfo item = new YouthRightPreventListInfo();
                    					// Each field is set only when its key is present; a
                    					// missing key leaves that property of the item at its
                    					// default.
                    					if(obj.has("id")){
                                			String id = obj.getString("id");
                                			item.setId(id);
                                		}
                                		if(obj.has("movieName")){
                                			String movieName = obj.getString("movieName");
                                			item.setSummary((movieName));
                                		}
                                		if(obj.has("explains")){
                                			String explains = obj.getString("explains");
                                			item.setNewsContent((explains));
                                		}
                                		if(obj.has("updateTime")){
                                			String updateTime = obj.getString("updateTime");
                                			// Keeps at most the first 10 characters, so a
                                			// 19-character timestamp is cut to its leading 10 and
                                			// a shorter value is kept whole.
                                			item.setNewsTime(updateTime.length() > 10 ? updateTime.substring(0, 10) : updateTime);
                                		}
                                		if(obj.has("photoUrls")){
                                			JSONArray photoUrls = obj.getJSONArray("photoUrls");
                                			// Takes the photoUrl of the first photo entry, or an
                                			// empty string when the array is empty; the adapter
                                			// skips loading an image for an empty URL.
                                			item.setPhotoUrl(photoUrls.length() > 0 ? ((JSONObject)photoUrls.get(0)).getString("photoUrl") : "");
                                		}
                                		listData.add(item);
                    				}
                        		}else{
                    				// Shown when the response reports success but has no
                    				// lawMovieList key.
                    				Toast.makeText(MovieNewListActivity.this, "没有更多了", Toast.LENGTH_SHORT).show();
                    			}
                        	}
                        }
                        if(requestFlag){
                        	requestFlag = false;
                        	updateListView();
                        }else{
                        	// listData is the same object the adapter already holds, so this call
                        	// keeps the reference and notifyDataSetChanged shows the newly
                        	// appended rows.
                        	adapter.setListData(listData);
                        	adapter.notifyDataSetChanged();
                        }
                    }
                    catch (JSONException ex)
                    {
                        LogFile.v(ex);
                    }
                }
            }
        }
    };
    
	/**
	 * Shares the caller's list rather than copying it, so changes to listData show up
	 * after notifyDataSetChanged.
	 */
	public class MyListAdapter extends BaseAdapter{
		/**
		 * The constructor replaces this initial list with the caller's list.
		 */
		private List<YouthRightPreventListInfo> list = new ArrayList<YouthRightPreventListInfo>();
		private Context context;
		private String searchContent = null;

		public MyListAdapter(Context _context, List<YouthRightPreventListInfo> _list){
			context = _context; list = _list;
		}

		public String getSearchContent() {
			return searchContent;
		}

		public void setSearchContent(String searchContent) {
			this.searchContent = searchContent;
		}
		
		public void setListData(List<YouthRightPreventListInfo> _list){
			this.list = _list;
		}
		
		public int getCount(){
			// A null list counts as empty, so the ListView draws no rows.
			return list == null? 0 : list.size();
		}
		
		public Object getItem(int position){
			return list.get(position);
		}
		
		public long getItemId(int position){
			// Row ids are simply positions; they change when the list is cleared and refilled.
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent)
		{
			MyViewHolder holder = null;  
	
			// A recycled row already carries its MyViewHolder as a tag, so the four child lookups
			// run only when a row is first inflated.
			if (convertView == null)  
			{  
				holder = new MyViewHolder();  
				convertView = LayoutInflater.from(context).inflate(cn.Evviro.R.layout.list_item_law_know_ledge, null);  
				holder.imageView_bac = (ImageView) convertView.findViewById(R.id.imageView_bac);
				holder.textView_title = (TextView) convertView.findViewById(R.id.textView_title);
				holder.textView_content = (TextView) convertView.findViewById(R.id.textView_content);
				holder.textView_newsTime = (TextView) convertView.findViewById(R.id.textView_newsTime);
				convertView.setTag(holder);  
			}else{  
				holder = (MyViewHolder) convertView.getTag();
			}
			
			YouthRightPreventListInfo lkInfo = list.get(position);
			holder.textView_title.setText(lkInfo.getSummary());
			holder.textView_content.setText(lkInfo.getNewsContent());
			holder.textView_newsTime.setText(lkInfo.getNewsTime());
			
			// image is 40% of the screen width with a 3:2 aspect ratio
			final Resources resources = context.getResources();  
            final DisplayMetrics dm = resources.getDisplayMetrics();  
            final float density = dm.density;
            int winwidth = dm.widthPixels;
            // Integer division happens before each multiplication. A width of 1080 gives 108 × 4 =
            // 432 and a height of 144 × 2 = 288, and a width of 1085 gives the same 432 × 288.
            int viewWidth = winwidth / 10 * 4;
            int viewHeight = viewWidth /3*2;
            android.widget.LinearLayout.LayoutParams layout = new android.widget.LinearLayout.LayoutParams(viewWidth, viewHeight);
            holder.imageView_bac.setLayoutParams(layout);
            String imgUrl = lkInfo.getPhotoUrl();
	  		if (!"".equals(imgUrl))
	  		{
	  			// fit() scales the image to the 432 × 288-style bounds set above, and centerCrop()
	  			// fills them without distortion.
	  			Picasso.with(MovieNewListActivity.this).load(imgUrl).fit().centerCrop().into(holder.imageView_bac);
	  		}
			return convertView;
		}
	}
	
	/**
	 * Caches a row's child views. getView stores it as the row's tag so that recycled rows skip
	 * findViewById.
	 */
	public static class MyViewHolder   
    {  
        ImageView imageView_bac;
        TextView textView_title;  
        TextView textView_content;  
        TextView textView_newsTime;  
    }
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with onPageStart in onResume under the same page name, so the Baidu statistics
		// service records each visible span of this screen.
		StatService.onPageEnd(MovieNewListActivity.this, "微电影列表页面");
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(MovieNewListActivity.this, "微电影列表页面");
	}
}
