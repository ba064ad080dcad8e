/*
 * Shows the newest activity messages in a list, with five category tabs across the top. Each
 * onResume shows a loading dialog and starts the requestMessageNew runnable on a new thread. The
 * runnable posts to the server and hands the response text, or "500" on a non-200 status or I/O
 * error, to handlerMessageNew in a Bundle under the key "requestMessageNew". The handler runs on
 * the main thread, dismisses the dialog, parses the JSON into the shared list and calls
 * updateData, which builds a fresh adapter over it. Tab clicks only restyle the tabs through
 * initialize and start no request.
 */
package cn.Evviro;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.Evviro.Data.UserInfoManager;
import cn.Evviro.Lib.ClickProxy;
import cn.Evviro.Lib.GlobalData;
import cn.Evviro.Lib.HttpPostEvviro;
import cn.Evviro.Lib.LogFile;
import cn.Evviro.UI.LoadingDialog;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageNewActivity extends Activity{
	ListView messageListView = null;
	/**
	 * Filled by handlerMessageNew on the main thread; the adapter copies it when built, so later
	 * clears do not change rows already on screen.
	 */
	private ArrayList<MessageNew> list = null;
	
	EvviroApplication vzyApp = null;
	UserInfoManager userInfo = new UserInfoManager();
	LoadingDialog loadingDialog = null;
	
	LinearLayout noListLL = null;
	LinearLayout ListLL = null;
	LinearLayout backLL = null;
	
	TextView logisticsTextView = null;
	TextView noticeTextView = null;
	TextView favorableTextView = null;
	TextView interactiveTextView = null;
	TextView subscriptionTextView = null;
	TextView lineLogisticsTextView = null;
	TextView lineNoticeTextView = null;
	TextView lineFavorableTextView = null;
	TextView lineInteractiveTextView = null;
	TextView lineSubscriptionTextView = null;
	int messageId = 0;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	// Must run before setContentView, because requesting a window feature after content is set
    	// throws.
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_new);
        
        vzyApp = (EvviroApplication) getApplicationContext();
        
        messageListView = (ListView) findViewById(R.id.listview_message);
        ListLL = (LinearLayout) findViewById(R.id.LinearLayout_listView);
        noListLL = (LinearLayout) findViewById(R.id.LinearLayout_noListView);
        
        list = new ArrayList<MessageNew>();
        
        backLL = (LinearLayout) findViewById(R.id.LinearLayout_back_message);
        backLL.setOnClickListener(new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	MessageNewActivity.this.finish();
            }
        }));
        
        logisticsTextView = (TextView) findViewById(R.id.textView_logistics);//物流信息
        noticeTextView = (TextView) findViewById(R.id.textView_notice);//通知公告
        favorableTextView = (TextView) findViewById(R.id.textView_favorable);//优惠信息
        interactiveTextView = (TextView) findViewById(R.id.textView_interactive);//互动留言
        subscriptionTextView = (TextView) findViewById(R.id.textView_subscription);//订阅公众号
        
        lineLogisticsTextView = (TextView) findViewById(R.id.line_logistics);
        lineNoticeTextView = (TextView) findViewById(R.id.line_notice);
        lineFavorableTextView = (TextView) findViewById(R.id.line_favorable);
        lineInteractiveTextView = (TextView) findViewById(R.id.line_interactive);
        lineSubscriptionTextView = (TextView) findViewById(R.id.line_subscription);
        
        // Each tab handler first resets all five tabs through initialize, then colors its own text
        // green and shows its underline, so after any click exactly one tab looks selected.
        logisticsTextView.setOnClickListener(new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	initialize();
            	logisticsTextView.setTextColor(getResources().getColor(R.color.green));
            	lineLogisticsTextView.setVisibility(View.VISIBLE);
            }
        }));
        noticeTextView.setOnClickListener(new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	initialize();
            	noticeTextView.setTextColor(getResources().getColor(R.color.green));
            	lineNoticeTextView.setVisibility(View.VISIBLE);
            }
        }));
        favorableTextView.setOnClickListener(new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	initialize();
            	favorableTextView.setTextColor(getResources().getColor(R.color.green));
            	lineFavorableTextView.setVisibility(View.VISIBLE);
            }
        }));
        interactiveTextView.setOnClickListener(new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	initialize();
            	interactiveTextView.setTextColor(getResources().getColor(R.color.green));
            	lineInteractiveTextView.setVisibility(View.VISIBLE);
            }
        }));
        subscriptionTextView.setOnClickListener(new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	initialize();
            	subscriptionTextView.setTextColor(getResources().getColor(R.color.green));
            	lineSubscriptionTextView.setVisibility(View.VISIBLE);
            }
        }));
	}
	/**
	 * Returns every tab to the unselected look: black text, and underline views set to GONE, which
	 * also removes them from layout.
	 */
	void initialize(){
    	logisticsTextView.setTextColor(getResources().getColor(R.color.black_word));
    	noticeTextView.setTextColor(getResources().getColor(R.color.black_word));
    	favorableTextView.setTextColor(getResources().getColor(R.color.black_word));
    	interactiveTextView.setTextColor(getResources().getColor(R.color.black_word));
    	subscriptionTextView.setTextColor(getResources().getColor(R.color.black_word));
    	
    	lineLogisticsTextView.setVisibility(View.GONE);
    	lineNoticeTextView.setVisibility(View.GONE);
    	lineFavorableTextView.setVisibility(View.GONE);
    	lineInteractiveTextView.setVisibility(View.GONE);
    	lineSubscriptionTextView.setVisibility(View.GONE);
    }
	
	
	/**
	 * Builds a new adapter on each call instead of notifying an existing one; since the adapter
	 * copies list at construction, this must run after list is filled for the rows to appear.
	 */
	public void updateData(){
		MessageNewAdapter adapter = new MessageNewAdapter(this, R.layout.list_item_message_new, list);
	    messageListView.setAdapter(adapter);//把结果导入listview中 
	}
	
	@Override
	protected void onResume(){
		// Each resume shows a new dialog and starts another request thread. The handler dismisses
		// only the dialog most recently assigned to this field, so an earlier one is dismissed here.
		if(loadingDialog!=null){
			loadingDialog.dismiss();
		}
		loadingDialog = new LoadingDialog(this, "正在获取消息...", R.drawable.ic_dialog_loading);
		loadingDialog.show();
		new Thread(requestMessageNew).start();
		super.onResume();
	}
	
	/**
	 * Created as a field while the activity is built on the main thread, so it is bound to the
	 * main looper and handleMessage may change views.
	 */
	Handler handlerMessageNew = new Handler() {
	     @Override
	     public void handleMessage(Message msg) {
	         super.handleMessage(msg);
	         // Null when the runnable left the key unset, as after a MalformedURLException; then
	         // only the dialog is dismissed.
	         String rst = msg.getData().getString("requestMessageNew");
	         
	         if(loadingDialog!=null){
	        	 loadingDialog.dismiss();
	         }
	         if(rst == null || rst.length()==0){
	          // 表示网络错误
	         }
	         else{
	        	 // The runnable's marker for a non-200 status or an IOException; this branch
	        	 // leaves list and the adapter untouched, so the previous rows stay visible.
	        	 if(rst.equals("500")){
	        	 }
	        	 else{
	        		 try {
	        			 // Cleared before parsing; on the early return below updateData is
	        			 // skipped, so the adapter keeps showing its own copy of the old rows.
	        			 list.clear();
	        			 JSONObject jsonObj = new JSONObject(rst);
	        			 if(!jsonObj.has("isListActivityByPageNumber")){
		        			 Toast.makeText(getApplicationContext(), "服务器正忙！", Toast.LENGTH_SHORT).show();
		        			 return ;
		        		 }
	        			 boolean isListActivityByPageNumber = jsonObj.getBoolean("isListActivityByPageNumber");
	        			 // When the flag is false, or activityNum is absent, list stays empty and
	        			 // updateData shows no rows while both layouts keep their current
	        			 // visibility.
	        			 if(isListActivityByPageNumber){
	        				 if(jsonObj.has("activityNum")){
		        				 int activityNum = jsonObj.getInt("activityNum");
		        				 // activityNum alone picks the visible layout: 0 shows the
		        				 // empty-state layout, any other value shows the list, even if
		        				 // activityList is missing.
		        				 if(activityNum==0){
		        					 noListLL.setVisibility(View.VISIBLE);
		        					 ListLL.setVisibility(View.GONE);
		        				 }
		        				 else{
		        					 noListLL.setVisibility(View.GONE);
		        					 ListLL.setVisibility(View.VISIBLE);
		        					 if(jsonObj.has("activityList")){
		        						 JSONArray jsonArr = jsonObj.getJSONArray("activityList");
		        						 for(int i=0;i<jsonArr.length();++i){
		        							 // opt gives null for a non-object entry, and a
		        							 // missing key makes the getters throw JSONException;
		        							 // rows parsed before the failure stay in list and are
		        							 // still shown, because updateData runs after the
		        							 // catch.
		        							 JSONObject obj = (JSONObject) jsonArr.opt(i);
		        							 MessageNew systemMessage = new MessageNew();
		        							 systemMessage.setAmount(obj.getInt("amount"));
		        							 systemMessage.setContent(obj.getString("content"));
		        							 systemMessage.setId(obj.getInt("id"));
		        							 systemMessage.setPageNumber(obj.getInt("pageNumber"));
		        							 systemMessage.setPhotoName(obj.getString("photoName"));
		        							 systemMessage.setPhotoUrl(obj.getString("photoUrl"));
		        							 systemMessage.setTitle(obj.getString("title"));
		        							 systemMessage.setUpdateTime(obj.getString("updateTime"));
		        							 systemMessage.setViewCount(obj.getInt("viewCount"));
		        							 list.add(systemMessage);
		        						 }
		        					 }
		        				 }
	        			 	}
	        			 }
	        		 }catch (JSONException ex) {
	        			 LogFile.v(ex);
	        		 }
	        		 updateData();
	        	 }
	         }
	     }
	 };
	 
	 /**
	  * Runs on a worker thread because network calls are not allowed on the main thread; it ends
	  * by sending one message, so the handler can dismiss the dialog after a failure too.
	  */
	 Runnable requestMessageNew  = new Runnable() {
		    @Override
		    public void run() {
		    	String server_url = GlobalData.getConfig().getServerURL(); // 获得服务器ip地址
		    	// Asks for page 1 with 9 records; the login type string from the application is
		    	// appended unchanged.
		    	String urlStr = server_url+"ListActivityByPageNumber?" + "pageIndex=1&recordNumber=9" + vzyApp.getLoginTypeStr();  //获得需要登陆的服务器请求地址
		    	
		    	Message msg = new Message();
	    	    Bundle data = new Bundle();
		        try {
		        	HttpUriRequest request = null;   		
		        	request = new HttpPostEvviro(urlStr, getApplicationContext());
		        	//添加参数
		        	List<NameValuePair> params = new ArrayList<NameValuePair>();
		        	
		        	((HttpPostEvviro)request).setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
		        	
		        	HttpClient httpClient = new DefaultHttpClient();
		        	// Connect and read timeouts are 10000 ms each; a timeout surfaces as an
		        	// IOException and is reported as "500".
		        	HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000);
		        	HttpConnectionParams.setSoTimeout(httpClient.getParams(), 10000);
		        	HttpResponse httpResponse = httpClient.execute(request);

	        	    if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
	        	    	// gb2312 is the fallback charset, used only when the response's content
	        	    	// type names none.
	        	    	String resContent = EntityUtils.toString(httpResponse.getEntity(),"gb2312");
	        	    	data.putString("requestMessageNew", resContent);
	        	    }
	        	    else {
	        	    	data.putString("requestMessageNew", "500");
	        	    }
		        }
		        catch (MalformedURLException e) {
		          e.printStackTrace();
		        }
		        catch (IOException e) {
		          e.printStackTrace();
		          data.putString("requestMessageNew", "500");
		        }

		    	msg.setData(data);
			    handlerMessageNew.sendMessage(msg);
		    }
	 };
}
