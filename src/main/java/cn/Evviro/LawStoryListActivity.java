/*
 * Shows a paged, searchable list of law stories and opens the detail screen for a tapped row. A
 * background Runnable posts to the server with the current page index, page size and URL-encoded
 * search text, then hands the response body, or the text "500" on failure, to a Handler on the
 * main thread. The Handler works out the page count, appends parsed rows to listData, and either
 * creates the adapter on the first response or refreshes it after that. Submitting a search resets
 * to page 1 and clears the rows. Stopping a scroll at the bottom asks for the next page while
 * pageIndex is below pageCount.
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
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 法律故事列表
public class LawStoryListActivity extends Activity {
	
	EvviroApplication vzyApp = null;
	
	UserInfoManager userInfo = new UserInfoManager();
	
	// 页面返回按钮布局
	LinearLayout backLL = null;

	// adapter
	MyListAdapter adapter = null;
	
	// 创建一个等待界面
	LoadingDialog loadingDialog = null;
	
	// 列表数据存储
	List<YouthRightPreventListInfo> listData = new ArrayList<YouthRightPreventListInfo>();
	
	ListView listView_orderList;
	
	String cartoonId;
	
	int pageIndex 		= 1;	// 当前页序号
	int recordNumber	= 10;	// 请求的记录数
	int pageCount 		= 0;	// 总页数
	/**
	 * Cleared by the Handler after its first parsed response, which is when the adapter gets
	 * created.
	 */
	boolean requestFlag = true;	// 是否是第一次获取数据
	String searchText 	= "";
	
	private int lastVisibleItemPosition = 0;
	
	private boolean scrollFlag = false;
	
	SearchView searchView;
	
	TextView textView_title;
	
	/**
	 * 创建页面
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature has to come before setContentView, which would otherwise make the
		// call throw.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_law_story_list);
		
		vzyApp = (EvviroApplication)getApplicationContext();
		
		// 设置UI
		setView();
		
		// 设置监听
		setListener();
		
		// 设置获取焦点
		textView_title.setFocusable(true);
		// The title takes focus so that the search box does not start out focused.
		textView_title.setFocusableInTouchMode(true);
		textView_title.requestFocus();
		
		loadingDialog = new LoadingDialog(LawStoryListActivity.this, "正在加载，请稍候...", R.drawable.ic_dialog_loading);
		// 显示对话框
		loadingDialog.show();
		
		// 获取列表信息
		new Thread(requestListLawStory).start();
	}
	
	/**
	 * 设置UI变量
	 */
	private void setView(){
		
		backLL 				= (LinearLayout)findViewById(R.id.LinearLayout_back_cartoon);
		
		listView_orderList 	= (ListView)findViewById(R.id.listView_order);
		
		searchView 			= (SearchView)findViewById(R.id.searchView);
		
		textView_title 		= (TextView)findViewById(R.id.textView_title);
	}
	
	/**
	 * 设置监听
	 */
	private void setListener(){
		
		// 获取绑定
		InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// Hides any soft keyboard that is open for the window holding the search box.
		imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
		
		if(searchView != null){
        	try 
        	{           
        		// Reflection reads SearchView's private "mSearchPlate" view and clears its
        		// background. If the field is missing or unreadable, the exception is printed and
        		// the default look stays.
        		Field ownField = searchView.getClass().getDeclaredField("mSearchPlate");
        		ownField.setAccessible(true);        
        		View mView = (View)ownField.get(searchView);
        		mView.setBackgroundResource(0);
        	} catch (Exception e){
        		e.printStackTrace();     
        	}  
        }
		
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener(){

			// 提交按钮点击事件触发
			@Override
			public boolean onQueryTextSubmit(String arg0) 
			{
				// The query is trimmed; a query that is all spaces searches with an empty title.
				searchText = arg0.toString().trim();
				
				// Page and rows are reset before the fetch, so the new results replace the old
				// ones instead of being appended to them.
				pageIndex = 1;
				listData.clear();
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
				
				loadingDialog = new LoadingDialog(LawStoryListActivity.this, "正在加载，请稍候...", R.drawable.ic_dialog_loading);
				// 显示对话框
				loadingDialog.show();
				
				new Thread(requestListLawStory).start();
				
				// Returning false lets the SearchView also run its default submit handling.
				return false;
			}

			// 输入的文本变化时触发
			@Override
			public boolean onQueryTextChange(String arg0) {
			
				return false;
			}
		});
		
		backLL.setOnClickListener(new ClickProxy(new View.OnClickListener(){

			@Override
			public void onClick(View v) {			
				finish();
			}
		}));
		
		listView_orderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent = new Intent (getApplicationContext(),LawStoryDetailActivity.class);
				
				Bundle bundle = new Bundle();
				// The position indexes listData directly, which matches only while the
				// list shows exactly those rows and nothing else.
				bundle.putString("lawStoryId", listData.get(position).getId());
				intent.putExtras(bundle);
				
				startActivity(intent);
			}
		});
		
		// 线性布局的滚动事件
		listView_orderList.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void onScrollStateChanged(AbsListView absListView,
					int scrollState) {
				
				switch (scrollState) {  
	            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:  
	            	
	                // The bottom is checked only when scrolling stops, so one stop at the bottom
	                // asks for at most one page.
	                boolean flag = isListViewReachBottomEdge(absListView);
	                if(flag){
	                	// With 25 stories and 10 per page, pageCount is 3: stops at the bottom
	                	// load pages 2 and 3, then show the no-more toast.
	                	if(pageIndex < pageCount){
	                		pageIndex++; 
	                		
	                		loadingDialog = new LoadingDialog(LawStoryListActivity.this, "正在加载，请稍候...", R.drawable.ic_dialog_loading);
	                		
	                		loadingDialog.show();

	                		// The shared runnable reads the current pageIndex and searchText fields.
	                		new Thread(requestListLawStory).start();
	                		
	                	}else{
	                		Toast.makeText(LawStoryListActivity.this,"没有更多了", Toast.LENGTH_SHORT).show();
	                	}
	                }
	                break;  
	            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
	            	scrollFlag = true; 
	                break;  
	            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:  
	            	scrollFlag = true; 
	                break;
	            default:  
	                break;  
	            }  
			}
		});
	}
	
    public boolean isListViewReachBottomEdge(final AbsListView listView) {  
        boolean result = false;  
        // True only when the last item is visible and its bottom edge lies within the list. For
        // example, with 10 items, first visible 5 and last visible 9, the child at index 4 is
        // checked.
        if (listView.getLastVisiblePosition() == (listView.getCount() - 1)) {  
          View bottomChildView = listView.getChildAt(listView.getLastVisiblePosition() - listView.getFirstVisiblePosition());  
          result = (bottomChildView != null && listView.getHeight() >= bottomChildView.getBottom());  
       }  
       return result;  
    }  
    
    /**
     * 更新列表数据
     */
    private void updateListView(){
    	// The adapter keeps a reference to listData itself, so rows added later appear after a
    	// notify.
    	adapter = new MyListAdapter(LawStoryListActivity.this, listData);
        
        listView_orderList.setAdapter(adapter);
    }

    /*
     * 处理列表请求的返回结果
     */
    Handler handler_requestListLawStory = new Handler(){
    	
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		
    		String rst = msg.getData().getString("requestListLawStory");
    		
    		if(loadingDialog != null){
    			// The loading dialog is dismissed before the result is checked, so it closes
    			// whatever the outcome.
    			loadingDialog.dismiss();
    		}
    		// The value is null when the Runnable stored nothing in the bundle; the page index is
    		// then left as it is.
    		if(rst == null || rst.length() == 0){
    			return;
    		}
    		
    		if(rst.equals("500")){
    			LogFile.v("network","服务请求失败！");
    			// Undoes the increment made by the scroll listener so the same page is asked for
    			// again next time; page 1 is never lowered.
    			if(pageIndex > 1){
    				pageIndex--;
    			}
    		}else{
    			try{    				
    				JSONObject jsonObj = new JSONObject(rst);
    				
    				boolean isBySessionToken = false;
    				
    				// Nothing is parsed unless this flag key is present, and rows are added only
    				// when its value is true.
    				if(jsonObj.has("isListLawStoryByPageNumber")){
    					isBySessionToken = Boolean.valueOf(jsonObj.getBoolean("isListLawStoryByPageNumber"));
    					
    					if(jsonObj.has("lawStoryTotalNum")){
    						
    						int totalNum = jsonObj.getInt("lawStoryTotalNum");
    						// 获得总页数
    						pageCount = totalNum / recordNumber;
    						
    						if(totalNum % recordNumber !=0){
    							pageCount++;
    						}
    					}
    					
    					if(isBySessionToken){
    						if(jsonObj.has("lawStoryList")){
    							
    							JSONArray objarr = jsonObj.getJSONArray("lawStoryList");
    							
    							for(int i= 0; i < objarr.length(); i++){
    								JSONObject obj = objarr.getJSONObject(i);
    								
    								YouthRightPreventListInfo info = new YouthRightPreventListInfo();
    								
    								if(obj.has("id")){
    									info.setId(obj.getString("id"));
    								}
    								
    								if(obj.has("title")){
    									info.setSummary(obj.getString("title"));
    								}
    								
    								if(obj.has("content")){
    									info.setNewsContent(obj.getString("content"));
    								}
    								
    								if(obj.has("releaseTime")){
    									String updateTime = obj.getString("releaseTime");
    									
    									// Keeps only the first 10 characters, so a 19-character
    									// timestamp is cut down to its date part.
    									if(updateTime.length() > 10){
    										updateTime = updateTime.substring(0, 10);
    									}
    									
    									info.setNewsTime(updateTime);
    								}
    								
    								// Only the first photo's "photoUrl" is used. If photoUrls is
    								// not an array, a JSONException ends parsing of the rest of
    								// the response.
    								if(obj.has("photoUrls") && obj.getJSONArray("photoUrls").length() > 0){
    									JSONArray objArr2 = obj.getJSONArray("photoUrls");
    									
    									JSONObject obj2 = (JSONObject)objArr2.get(0);
    									
    									info.setPhotoUrl(obj2.getString("photoUrl"));
    								}
    								
    								// Rows are appended, so each page follows the pages already
    								// loaded.
    								listData.add(info);
    							}
    							
    						}else {
    							Toast.makeText(LawStoryListActivity.this, "没有更多了", Toast.LENGTH_SHORT).show();
    						}
    					}
    				}

    				// Reached only for a non-"500" response. The first such response creates and
    				// sets the adapter; later ones reuse it.
    				if(requestFlag){
        				requestFlag = false;
        				
        				updateListView();
        			}else {
        				// listData is passed again so the adapter keeps pointing at the activity's
        				// list before being told to redraw.
        				adapter.setListData(listData);
            			
            			adapter.notifyDataSetChanged();
    				}
    			}catch(JSONException ex){
    				LogFile.v(ex);
    			}
    		}
    	};
    };
    
    Runnable requestListLawStory = new Runnable(){
    	
    	@Override
		public void run() {
    		
    		String server_url = GlobalData.getConfig().getServerURL();
    		
    		// 搜索关键字需编码后放入URL
    		String encodedSearchText = searchText;
    		try {
    			// Encodes the query as UTF-8 form text, for example "a b" becomes "a+b". If
    			// encoding fails, the raw text is used.
    			encodedSearchText = URLEncoder.encode(searchText, "UTF-8");
    		} catch (UnsupportedEncodingException e) {
    			e.printStackTrace();
    		}
    		
    		// 请求查询信息的服务
    		String 	urlStr = server_url + "ListLawStoryByPageNumber" + "?pageIndex=" + pageIndex + "&recordNumber=" + recordNumber
    				+ "&title="+ encodedSearchText + vzyApp.getLoginTypeStr();
    		
    		Message msg = new Message();
    		Bundle data = new Bundle();
			
    		try {
    			// 创建请求
    			HttpPostEvviro   request = new HttpPostEvviro(urlStr, getApplicationContext());
    	    	
    			List<NameValuePair> params = new ArrayList<NameValuePair>();
    	        
   				request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
   				
   				DefaultHttpClient httpClient = new DefaultHttpClient();
   				
   	        	// 连接超时
   				httpClient.getParams().setParameter("http.connection.timeout", 10000);
   	        	// 读取超时
   	        	httpClient.getParams().setParameter("http.socket.timeout", 10000);
   	        	
   	        	HttpResponse response = httpClient.execute(request);
   				
   				// 获取返回状态码
   	   			if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
   	   				
   	   				// The body is decoded as gb2312 whatever charset the response declares.
   	   				String resContent = EntityUtils.toString(response.getEntity(), "gb2312");

   	   				data.putString("requestListLawStory", resContent);
   	   			}else{
   	   				// A status other than 200 is reported with the same "500" marker as a network
   	   				// failure.
   	   				data.putString("requestListLawStory", "500");
   	   			}
    			
    		} catch (MalformedURLException e) {
    			e.printStackTrace();
    		}  catch (IOException e) {
    			e.printStackTrace();
    			data.putString("requestListLawStory", "500");
    		}
    		msg.setData(data);
        	
        	// 向Handler发送消息
    		handler_requestListLawStory.sendMessage(msg);
		}
    	
    };
    
    /**
     * Draws each story as a row with a picture, title, content and date taken from the shared
     * list.
     */
    public class MyListAdapter extends BaseAdapter {

    	private List<YouthRightPreventListInfo> list = new ArrayList<YouthRightPreventListInfo>();
    	
		private String searchContent = null;
		
		private Context context;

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

		public int getCount() {
			// A null list counts as empty.
			return list == null ? 0 : list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			// The row id is its position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			final MyViewHolder viewHolder;
			
			// A row view is inflated only when none is recycled; its child views are cached in a
			// holder stored as the view's tag.
			if (convertView == null) {
				viewHolder = new MyViewHolder();

				convertView = LayoutInflater.from(this.context).inflate(R.layout.list_item_law_story, null);
				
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
			
			Resources resources = this.context.getResources();
			
			DisplayMetrics dm = resources.getDisplayMetrics();
			
	        float density = dm.density; // 屏幕密度（0.75 / 1.0 / 1.5）
	        
	        int screenWidth 	= dm.widthPixels;
	        
	        // Integer math makes the picture 40% of the screen width and two-thirds as tall. For
	        // example, 1080 px gives 432 by 288, and 1000 px gives 400 by 266.
	        int viewWidth 		= (screenWidth / 10 ) * 4;
	        int viewHeight 		= (viewWidth / 3) * 2;
	        
 			// 根据屏幕宽度设置宽度比例
        	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(viewWidth, viewHeight);

        	viewHolder.imageView_bac.setLayoutParams(params);
        	
    		String imgUrl = info.getPhotoUrl();
    		
    		// An empty URL skips the Picasso load. Otherwise the image is fitted and
    		// center-cropped into the sized view.
    		if(!"".equals(imgUrl)){
    			Picasso.with(LawStoryListActivity.this)
    				.load(imgUrl)
    				.fit().centerCrop()
    				.into(viewHolder.imageView_bac);
    		}
        	
			return convertView; 
		}

	}
    
    // 控件
	public static class MyViewHolder {

		ImageView imageView_bac;
		
		TextView textView_title;

		TextView textView_content;
		
		TextView textView_newsTime;
	}

	
	@Override
	protected void onPause() {
		super.onPause();
		// Closes the statistics page span that onResume opens under the same page name.
		StatService.onPageEnd(this, "法律故事列表页面");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "法律故事列表页面");
	}
}
