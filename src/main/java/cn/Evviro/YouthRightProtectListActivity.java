/*
 * Shows a paged list of youth rights protection items and opens the detail screen for a tapped
 * item. onCreate shows a loading dialog and runs requestListYouthRightProtect on a new thread.
 * That thread posts either the raw response or a "500" marker to
 * handler_requestListYouthRightProtect, which runs on the main thread, parses the JSON, appends
 * entries to listData and refreshes the ListView. When scrolling stops at the bottom, pageIndex is
 * increased and the same request runs again, until pageIndex reaches pageCount. pageIndex,
 * pageCount, listData and loadingDialog are shared by the scroll listener, the request thread and
 * the handler.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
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

import org.apache.http.HttpStatus;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YouthRightProtectListActivity extends Activity {
    EvviroApplication vzyApp = null;
    UserInfoManager userInfo = new UserInfoManager();
    
    /**
     * Created by the first parsed response through updateListView; later responses reuse it
     * through setListData and notifyDataSetChanged.
     */
    MyListAdapter adapter = null;
	/**加载中**/
	LoadingDialog loadingDialog = null;
	
	/**
	 * Accumulates the items of every loaded page in order. The handler only appends to it, and the
	 * adapter displays this same list.
	 */
	List<YouthRightPreventListInfo> listData = new ArrayList<YouthRightPreventListInfo>();
    /**页面索引**/
    int pageIndex = 1;
    /**单页显示记录数**/
    int recordNumber = 10;
    /**总页数**/
    int pageCount = 0;
    /**请求标志**/
    boolean requestFlag = true;
    private int lastVisibleItemPosition = 0;
    private boolean scrollFlag = false;
    
    
    String cartoonId;
    
    /**控件**/
    /**返回**/
    LinearLayout backLL = null;
    ListView listView_orderList;
    


    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Called after super.onCreate but before setContentView, which is the order the platform
		// requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_youth_right_protect_list);
        vzyApp = (EvviroApplication)getApplicationContext();
        setView();
        setListener();
        
        loadingDialog = new LoadingDialog(this,"正在加载，请稍候...", R.drawable.ic_dialog_loading);
        loadingDialog.show();
        // The request runs off the main thread because the platform rejects network calls there;
        // its result comes back through the handler.
        new Thread(requestListYouthRightProtect).start();
    }
    
	private void setView()
	{
        /**返回**/
        backLL = (LinearLayout)findViewById(R.id.LinearLayout_back_cartoon);
        
        /**列表**/
        listView_orderList = (ListView)findViewById(R.id.listView_order);
	}
	
	private void setListener()
	{
        /**返回**/
        backLL.setOnClickListener(new ClickProxy(new OnClickListener(){
            @Override
            public void onClick(View v) {
            	YouthRightProtectListActivity.this.finish();
            }
        }));
        
        listView_orderList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                    long arg3) {
            	// Re-created on each tap so the current session token is read. An empty token
            	// shows the login prompt instead of opening the detail screen.
            	userInfo = new UserInfoManager();
        		if (!"".equals(userInfo.getSessionToken())){
	                Intent intent = new Intent(getApplicationContext(), YouthRightProtectDetailActivity.class);
	                Bundle bundle = new Bundle();
	                // position indexes listData directly, which matches the rows because the
	                // adapter holds that same list.
	                bundle.putString("id", listData.get(position).getId());
	                intent.putExtras(bundle);
					startActivity(intent);
        		} else {
        			showDialog();
        		}
            }
        });
        
        listView_orderList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // The bottom is checked only when scrolling comes to rest, so each stop at the
                    // bottom starts at most one page request.
                    boolean flag = isListViewReachBottomEdge(absListView);
                    if(flag){
                        // With 25 items and 10 per page, pageCount is 3, so at pageIndex 3 only
                        // the toast shows. Before the first response pageCount is 0, so no further
                        // page loads.
                        if(!(pageIndex < pageCount)){
                            Toast.makeText(YouthRightProtectListActivity.this,"没有更多了",Toast.LENGTH_SHORT).show();
                            break;
                        }
                        // Incremented before the thread starts so the request URL uses the next
                        // page; the handler decrements it again if the request fails.
                        pageIndex++;
                        // A new dialog replaces the field each time, and the handler dismisses
                        // whichever dialog the field holds when the result arrives.
                        loadingDialog = new LoadingDialog(YouthRightProtectListActivity.this,"正在加载，请稍候...",R.drawable.ic_dialog_loading);
                		loadingDialog.show();
                		new Thread(requestListYouthRightProtect).start();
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

            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
            	
            }
        });
	}
	
	
	
    /**
     * Both buttons finish this activity; confirming first starts the login screen.
     */
    public void showDialog() {
        MyDialog.show(YouthRightProtectListActivity.this, "您尚未登录，是否去登录?","取消", "登录",
                new MyDialog.OnConfirmListener() {
                    public void onConfirmClick() {
            			Intent intent = new Intent(getApplicationContext(), LoginActivity_Platform.class);
            			startActivity(intent);
						YouthRightProtectListActivity.this.finish();
                    }
                }, new MyDialog.OnCancleListener() {
                    public void onCancleClick() {
                    	YouthRightProtectListActivity.this.finish();
                    }
                });
    }

    /** 判断列表最后一项是否完整显示在底部 **/
    public boolean isListViewReachBottomEdge(AbsListView listView) {
        boolean result = false;
        // The last adapter position must be on screen, and its child view must end within the list
        // height. The child index is relative to the first visible row: with first visible 5 and
        // last visible 9 of 10 items, the child index is 4.
        if (listView.getLastVisiblePosition() == (listView.getCount() - 1)) {
            final View bottomChildView = listView.getChildAt(listView.getLastVisiblePosition()
                            - listView.getFirstVisiblePosition());
            result = (bottomChildView != null && listView.getHeight() >= bottomChildView.getBottom());
        }
        return result;
    }
    
    
    /**
     * Keeps a reference to the list it is given, not a copy, so items appended to listData show up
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

        public void setListData(List<YouthRightPreventListInfo> listData){
        	list = listData;
        }
        
        @Override
        public int getCount() {
            // A null list is treated as having no rows.
            return null == list ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public View getView(int position,View convertView, ViewGroup viewGroup) {
            MyViewHolder viewHolder=null;
            // New rows are inflated and their child views are looked up once and stored in the
            // tag; recycled rows read the holder back from the tag.
            if(convertView==null){
                viewHolder = new MyViewHolder();
                convertView=LayoutInflater.from(context).inflate(R.layout.list_item_youth_right_protect, null);
                viewHolder.imageView_bac = (ImageView)convertView.findViewById(R.id.imageView_bac);
                viewHolder.textView_title = (TextView)convertView.findViewById(R.id.textView_title);
                viewHolder.textView_content = (TextView)convertView.findViewById(R.id.textView_content);
                viewHolder.textView_newsTime = (TextView)convertView.findViewById(R.id.textView_newsTime);
                
                convertView.setTag(viewHolder);
            }else{
                viewHolder=(MyViewHolder)convertView.getTag();
            }
            YouthRightPreventListInfo info = list.get(position);
            viewHolder.textView_title.setText(info.getSummary());
            viewHolder.textView_content.setText(info.getNewsContent());
            viewHolder.textView_newsTime.setText(info.getNewsTime());
			Resources resources = context.getResources();
			DisplayMetrics dm = resources.getDisplayMetrics();
			float density = dm.density;
			int screenWidth = dm.widthPixels;
			// The image is 40% of the screen width with a 3:2 shape, using integer division. A
			// 1080 px wide screen gives 1080/10*4 = 432 by 432/3*2 = 288.
			int viewWidth = screenWidth/10*4;
			int viewHeight = viewWidth/3*2;
			LayoutParams params = new LayoutParams(
					viewWidth,
					viewHeight);
			viewHolder.imageView_bac.setLayoutParams(params);
			String imgUrl = info.getPhotoUrl();
			// Only non-empty URLs are passed to Picasso, which fits and center-crops the image
			// into the view sized above.
			if(!"".equals(imgUrl)){
		        Picasso.with(YouthRightProtectListActivity.this)
		        .load(imgUrl)
		        .fit().centerCrop()
		        .into(viewHolder.imageView_bac);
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
    /** 更新list view **/
    private void updateListView() {
        // Sets a new adapter on the list; the handler calls this only for the first parsed
        // response, which requestFlag tracks.
        adapter = new MyListAdapter(this,listData);
        listView_orderList.setAdapter(adapter);
    }
    
    /** 发送服务请求线程 **/
    Runnable requestListYouthRightProtect = new Runnable() {
        public void run() {
        	String url = "";
        	String server_url = GlobalData.getConfig().getServerURL();
        	// Fixed loginType, isRelease and category values, then the current page and page size,
        	// then the login-type suffix appended without its own separator.
        	url = server_url+"ListYouthRightProtectByPageNumber?"+"loginType=2&isRelease=1&category=1&pageIndex="+pageIndex+"&recordNumber="+recordNumber+vzyApp.getLoginTypeStr() ;
            Message msg = new Message();
            Bundle data = new Bundle();
            try {
            	HttpPostEvviro pRequest = new HttpPostEvviro(url,getApplicationContext());
                List<NameValuePair> pairList = new ArrayList<NameValuePair>();
                // The form body is empty; every parameter travels in the query string.
                UrlEncodedFormEntity urlEntity = new UrlEncodedFormEntity(pairList, "UTF-8");
                pRequest.setEntity(urlEntity);
                DefaultHttpClient pHttpClient = new DefaultHttpClient();
                // Connect and read timeouts of 10000 ms each. A timeout surfaces as an IOException
                // and is reported as "500".
                pHttpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
                pHttpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);

                HttpResponse pHttpResponse = pHttpClient.execute(pRequest);

                if (pHttpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    // The response body is decoded as GB2312.
                    String strResult = EntityUtils.toString(pHttpResponse.getEntity(), "gb2312");
                    data.putString("requestListYouthRightProtect", strResult);
                } else {
                    // A status other than 200 is reported with the same "500" marker as a network
                    // failure.
                    data.putString("requestListYouthRightProtect", "500");
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                data.putString("requestListYouthRightProtect", "500");
            }
            msg.setData(data);
            // sendMessage delivers the bundle to the handler's thread. That is the main thread,
            // because the handler is created when the activity is constructed.
            handler_requestListYouthRightProtect.sendMessage(msg);
        }
    };
    
    /** 网络服务信息处理 **/
    Handler handler_requestListYouthRightProtect = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String rst = msg.getData().getString("requestListYouthRightProtect");
			// The dialog is dismissed before the result is checked, so an empty result still
			// closes it.
			if(loadingDialog!=null){
				loadingDialog.dismiss();
			}
            if (null == rst || 0 == rst.length()) {
                return;
            }
            if (rst.equals("500")) {
                LogFile.v("network", "服务请求失败！");
                // Undoes the scroll listener's increment so the next stop at the bottom retries
                // the same page. Page 1 is never decremented.
                if(pageIndex > 1){
                	pageIndex--;
                }
            }else{
                try {
                    JSONObject jsonObj = new JSONObject(rst);
                    if(jsonObj.has("isListYouthRightProtectByPageNumber")){
                        boolean isBySessionToken = jsonObj.getBoolean("isListYouthRightProtectByPageNumber");
                        if(jsonObj.has("youthRightProtectTotalNum")){
                            int totalNum = jsonObj.getInt("youthRightProtectTotalNum");
                            // Ceiling division: 25 items at 10 per page give 2 with remainder 5,
                            // so 3 pages; 20 items give exactly 2.
                            pageCount = totalNum /recordNumber;
                            if(0 != (totalNum % recordNumber)){
                            	pageCount = pageCount+1;
                            }	
                        }
                        // The total count above is read whatever this flag holds, but entries are
                        // added only when it is true.
                        if(isBySessionToken){
                            if(jsonObj.has("youthRightProtectList")){
                                JSONArray objarr=jsonObj.getJSONArray("youthRightProtectList");
                                for(int i = 0; i < objarr.length(); i++) {
                                    JSONObject obj = objarr.getJSONObject(i);
                                    YouthRightPreventListInfo info = new YouthRightPreventListInfo();
                                    if(obj.has("id")) {
                                        info.setId(obj.getString("id"));
                                    }
                                    if(obj.has("newsTitle")) {
                                        info.setSummary(obj.getString("newsTitle"));
                                    }
                                    if(obj.has("newsContent")) {
                                        info.setNewsContent(obj.getString("newsContent"));
                                    }
                                    if(obj.has("newsTime")) {
                                    	String updateTime = obj.getString("newsTime");
                                    	// Keeps at most the first ten characters; shorter values
                                    	// are stored unchanged.
                                    	if(updateTime.length()>10){
                                    		updateTime = updateTime.substring(0, 10);
                                    	}
                                        info.setNewsTime(updateTime);
                                    }
                                    if(obj.has("photoUrl")) {
                                        // Takes the "photoUrl" field of the first element in the
                                        // photo array. An empty array leaves the photo unset.
                                        JSONArray photoArr = obj.getJSONArray("photoUrl");
                                        if(photoArr.length() > 0) {
                                            info.setPhotoUrl(((JSONObject) photoArr.get(0)).getString("photoUrl"));
                                        }
                                    }
                                    listData.add(info);
                                }
                            } else {
                                Toast.makeText(YouthRightProtectListActivity.this,"没有更多了",Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
        			// This runs after any successful parse, even one that added nothing, so the
        			// first such response always installs the adapter.
        			if(requestFlag){
        				requestFlag=false;
        				updateListView();
        			}else{
        				adapter.setListData(listData);
        				adapter.notifyDataSetChanged();
        			}
                } catch (JSONException e) {
                    // A parse error is only logged; listData and the adapter stay as they were.
                    LogFile.v(e);
                }
            }
        }
    };

	@Override
	protected void onPause()
	{
		super.onPause();
		// Pairs with onPageStart in onResume so StatService records the time this screen is
		// visible.
		StatService.onPageEnd(this,"青少年权益保护页面");
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		StatService.onPageStart(this,"青少年权益保护页面");
	}
}
