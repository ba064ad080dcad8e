/*
 * Shows the signed-in user's saved items. onCreate shows a loading dialog and starts a background
 * POST that asks the server how many collect records the session has. The main-thread handler then
 * reads the JSON reply. When the total is above zero, it loads the server's collection page into a
 * JavaScript-enabled WebView and exposes JSInterface to it, so taps in the page open native detail
 * screens. When the total is zero, it shows the empty-list panel instead. The page URL field is
 * built when the object is constructed and completed in onCreate, before the handler uses it.
 */
package cn.Evviro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.Evviro.Data.UserInfoManager;
import cn.Evviro.Lib.MyTools;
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

import org.apache.http.HttpStatus;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectionsActivity extends Activity {

	EvviroApplication vzyApp = null;// vzoneapp 全局参数
	UserInfoManager userInfo = new UserInfoManager();// 用户信息管理

	LoadingDialog loadingDialog = null;// 获取数据弹出窗口

	LinearLayout backLL = null;// 返回
	LinearLayout ListLL = null;// 列表
	LinearLayout noListLL = null;// 无列表
	
	WebView myCollectionsWebView =null;// 我的收藏列表
	/**
	 * Read once when the activity object is built. The WebViewClient compares each navigation
	 * against this base to decide where the link opens.
	 */
	String server_url=GlobalData.getConfig().getServerURL();
	/**
	 * The session token is taken at construction. The login-type suffix is appended later in
	 * onCreate, because vzyApp is only assigned there. The handler loads this final value once the
	 * record count is known.
	 */
	String url =server_url+"mobile/collectionList_mobile.html?sessionToken="
			+ userInfo.getSessionToken();
						
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content, so this call comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_collections);
		loadingDialog = new LoadingDialog(this, "正在请求数据，请稍候...",
				R.drawable.ic_dialog_loading);
		loadingDialog.show();

		// Must be assigned before the worker thread starts, because requestCollections calls
		// vzyApp.getLoginTypeStr() on that thread.
		vzyApp = (EvviroApplication) getApplicationContext();

		ListLL = (LinearLayout) findViewById(R.id.LinearLayout_ListView);
		noListLL = (LinearLayout) findViewById(R.id.LinearLayout_noListView);

		backLL = (LinearLayout) findViewById(R.id.LinearLayout_back_my_collections);
		backLL.setOnClickListener(new ClickProxy(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}));

		myCollectionsWebView=(WebView)findViewById(R.id.webView_my_collections);
		
		 //添加加标示
		WebSettings ws = myCollectionsWebView.getSettings();  
         // String.replace changes every occurrence, so "Mozilla/5.0 (Linux; Android 4.4; ...)"
         // becomes "Mozilla/5.0 (Linux; VZONEYOUTH Android 4.4; ...)". An agent string without
         // "Android" is left as it is.
         String ua =ws.getUserAgentString(); 
        ws.setUserAgentString(ua.replace("Android", "VZONEYOUTH Android"));  
         
        myCollectionsWebView.getSettings().setJavaScriptEnabled(true);
        // Keeps links to this server inside this WebView; others go to an external browser.
        myCollectionsWebView.setWebViewClient(new WebViewClient(){
        	 @Override
	         public boolean shouldOverrideUrlLoading(WebView view, String url) {
        		 // openedOutside decides from the target URL and the server base whether the link
        		 // was handed elsewhere. When it returns true, the WebView is told the load is
        		 // handled and does nothing more.
        		 if (MyTools.openedOutside(MyCollectionsActivity.this, url, server_url)) {
        		 	return true;
        		 }
        		 // For the remaining links, the page is loaded here explicitly before falling
        		 // through to the default return value.
        		 view.loadUrl(url);//使用当前webview 处理跳转
        		return super.shouldOverrideUrlLoading(view, url); 
        	 }
        });
      
       // The suffix is appended directly after the token with no separator, the same way the
       // worker builds its request URL.
       url+=vzyApp.getLoginTypeStr();
       
		// 访问服务器
		new Thread(requestCollections).start();
	}

	/**
	 * Runs on a plain background thread and posts to ListCollectRecordBySessionToken for the first
	 * page of up to 30 records. It hands the outcome to handler under the key "value": the
	 * response body on HTTP 200, or the string "500" on any other status or an I/O failure.
	 */
	Runnable requestCollections = new Runnable() {
		@Override
		public void run() {
		 // These locals shadow the fields. This url is the data request, not the page URL the
		 // handler later loads.
		 String server_url=GlobalData.getConfig().getServerURL();
		 
			String url = server_url + "ListCollectRecordBySessionToken?pageIndex=1&recordNumber=30"
					+ "&sessionToken=" + userInfo.getSessionToken()
					+ vzyApp.getLoginTypeStr();
			Message msg = new Message();
			Bundle data = new Bundle();
			try {
				HttpPostEvviro request = new HttpPostEvviro(url,getApplicationContext());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// All parameters travel in the query string, so the POST body is an empty form
				// encoded as UTF-8.
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				HttpClient httpClient = new DefaultHttpClient();
				// Both limits are 10000 ms, so an unreachable or silent server ends in an
				// IOException after about ten seconds instead of holding the thread.
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);// 请求超时
				httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
						10000);// 读取超时
				HttpResponse response = httpClient.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// The body is decoded as GB2312 regardless of the charset the response
					// declares.
					String resContent = EntityUtils.toString(
							response.getEntity(), "gb2312");
					data.putString("value", resContent);
				} else {
					data.putString("value", "500");
				}
			} catch (MalformedURLException e) {
				// MalformedURLException is a subclass of IOException, so it has to be caught
				// first. On this path no value is stored, and the handler only closes the dialog.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				data.putString("value", "500");
			}
			msg.setData(data);
			// sendMessage queues the result onto the main thread, where handler was created.
			handler.sendMessage(msg);
		}
	};

	/**
	 * Created during activity construction on the main thread, so handleMessage runs there and may
	 * touch views. A null or empty reply only closes the dialog, and "500" is only logged. A reply
	 * without the flag key shows a busy toast. A true flag with collectRecordTotalNum of 0 or less
	 * shows the empty panel, and a positive total loads the page.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String rst = msg.getData().getString("value");
			if (loadingDialog != null)
				loadingDialog.dismiss();
			if (rst == null || rst.length() == 0) {

			} else if (rst.equals("500")) {
				LogFile.v("network", "服务请求失败！");
			} else {
				try {
					JSONObject jsonObj = new JSONObject(rst);
					if (jsonObj.has("isListCollectRecordBySessionToken")) {
						boolean isListCollectRecordBySessionToken = jsonObj
								.getBoolean("isListCollectRecordBySessionToken");
						// A false flag or a missing total leaves the screen as it is, with the
						// dialog already dismissed.
						if (isListCollectRecordBySessionToken) {
							if (jsonObj.has("collectRecordTotalNum")) {
								int collectRecordTotalNum = jsonObj
										.getInt("collectRecordTotalNum");
								if (collectRecordTotalNum <= 0) {// 没有数据
									noListLL.setVisibility(View.VISIBLE);
								} else {
									noListLL.setVisibility(View.GONE);
									//加载收藏列表页面
								    myCollectionsWebView.loadUrl(url);
								    // Registers JSInterface under the name "Android", so page
								    // scripts call, for example, Android.viewMovie(id). These
								    // methods are invoked on a WebView thread, not the main
								    // thread.
								    myCollectionsWebView.addJavascriptInterface(new JSInterface(), "Android");
								}
							}
						}
					} else {
						Toast.makeText(getApplicationContext(), "服务器正忙！",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException ex) {
					LogFile.v(ex);
				}
			}

		}
	};
	
     /**
      * Bridge methods the collection page calls. Each builds an explicit Intent to one detail
      * screen and passes the item id in a Bundle under a screen-specific key. viewCourseware is
      * the only one taking an int id. viewPictureBook and viewNewPictureBook open the same screen
      * with the same key.
      */
     class JSInterface{
		
	   @JavascriptInterface
		public void viewCourseware(int id){
	 	 Intent intent =new Intent(MyCollectionsActivity.this,CoursewareResourcesDetailActivity.class);
		  Bundle bundle=new Bundle();
		 bundle.putInt("id", id);
	  	intent.putExtras(bundle);   
		MyCollectionsActivity.this.startActivity(intent);
		}
		
	    @JavascriptInterface
		public void viewMovie(String movieId){
		  	Intent intent =new Intent(MyCollectionsActivity.this,MovieDetailActivity.class);
       		Bundle bundle=new Bundle();
			bundle.putString("movieId", movieId);
	 	    intent.putExtras(bundle);   
		    MyCollectionsActivity.this.startActivity(intent);
		 }
	    
	    @JavascriptInterface
	    public void viewCartoon(String cartoonId){
	   	     Intent intent =new Intent(MyCollectionsActivity.this,CartoonDetailActivity.class);
	   	     Bundle bundle=new Bundle();
    	     bundle.putString("cartoonId", cartoonId);
    	     intent.putExtras(bundle);   
    	     MyCollectionsActivity.this.startActivity(intent);
	     }
	    
	    @JavascriptInterface
		public void viewNews(String id){
	 	    Intent intent =new Intent(MyCollectionsActivity.this,YouthNewsDetailActivity.class);
	 	     Bundle bundle=new Bundle();
   			bundle.putString("newsId",id);
   			intent.putExtras(bundle);   
           MyCollectionsActivity.this.startActivity(intent);
		 }
	    
	    @JavascriptInterface
	    
	    public void viewLawKnowledge(String id){
	   	     Intent intent =new Intent(MyCollectionsActivity.this,LawKnowledgeDetailActivity.class);
	   	     Bundle bundle=new Bundle();
			 bundle.putString("lawKnowledgeId",id);
			 intent.putExtras(bundle);   
             MyCollectionsActivity.this.startActivity(intent);
		  }
	    
	    @JavascriptInterface
	    public void viewLawStory(String id){
	  	      Intent intent =new Intent(MyCollectionsActivity.this,LawStoryDetailActivity.class);
	  	      Bundle bundle=new Bundle();
              bundle.putString("lawStoryId",id);
              intent.putExtras(bundle);   
              MyCollectionsActivity.this.startActivity(intent);
		  }
	    
		@JavascriptInterface
		public void viewPictureBook(String id){
		  	Intent intent =new Intent(MyCollectionsActivity.this,PictureBookDetailActivity.class);
		  	Bundle bundle=new Bundle();
		  	bundle.putString("pictureBookId",id);
		  	intent.putExtras(bundle);   
    		MyCollectionsActivity.this.startActivity(intent);
		  }
		
	    @JavascriptInterface
	    public void viewNewPictureBook(String id){
	    	Intent intent =new Intent(MyCollectionsActivity.this,PictureBookDetailActivity.class);
	    	Bundle bundle=new Bundle();
	    	bundle.putString("pictureBookId",id);
	    	intent.putExtras(bundle);   
	    	MyCollectionsActivity.this.startActivity(intent);
	    	}
	    
	    @JavascriptInterface
		public void isEmpty(){
	    	// Lets the page force a reload: it starts a fresh instance of this activity, which
	    	// repeats the count request, and finishes the current one.
	    	Intent intent=new Intent(MyCollectionsActivity.this,MyCollectionsActivity.class);	
	    	MyCollectionsActivity.this.startActivity(intent);
	    	finish();
	    }
	  }

	@Override
	protected void onPause() {
		super.onPause();
		// The same page name is passed in onResume, so the statistics service can pair the start
		// and end of each visit.
		StatService.onPageEnd(this, "我的收藏页面");
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "我的收藏页面");
	}
}
