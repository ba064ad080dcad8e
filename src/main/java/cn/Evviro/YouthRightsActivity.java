/*
 * Shows a youth-rights screen made of a WebView page and two three-item lists, one for rights
 * protection and one for crime prevention, each fetched from the server on its own worker thread.
 * onCreate shows a loading dialog, wires the views, loads the WebView, then starts the protection
 * request, waits 300 ms, and starts the prevention request. Each Runnable POSTs to its endpoint
 * and sends the body, or the marker "500", in a Bundle to its Handler. Each Handler parses the
 * JSON into its list field and rebinds the ListView through an update method. The two Handlers
 * share requestNum to dismiss the dialog once both replies arrive.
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
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.Evviro.Data.UserInfoManager;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YouthRightsActivity extends Activity {
	UserInfoManager userInfo = new UserInfoManager();
	/**
	 * Assigned in onCreate before either worker thread starts; both Runnables read it to append
	 * the login-type suffix to their URLs.
	 */
	EvviroApplication vzyApp = null;
	LoadingDialog loadingDialog = null;
	ScrollView	scrollView = null;
	/**
	 * Incremented once by each Handler message, whatever its content; the loading dialog is
	 * dismissed when it reaches 2.
	 */
	int requestNum;
	LinearLayout backLL = null;
	TextView moreProtectionTextView = null;
	TextView morePreventionTextView = null;
	
	ListView youthProtectionListView = null;
	ListView youthCrimePreventionListView = null;
	/**
	 * Filled by handlerYouthProtect and bound as-is by updateYouthProtect, so a ListView position
	 * indexes this list directly.
	 */
	private ArrayList<YouthRightProtect> listYouthProtection = null;
	/**
	 * Filled by handlerYouthPrevent and bound by updateYouthPrevent; itemClickListenerPrevent
	 * indexes it by position.
	 */
	private ArrayList<YouthRightPrevent> listYouthCrimePrevention = null;
	
	//取得当前应用程序的服务器根目录URL
	String server_url = GlobalData.getConfig().getServerURL();
	
	//取青年维权专家团网页内容目录URL
	String url = server_url + "mobile/carousel.html?loginType=2";
	/**
	 * Loads the page built in url from the server root with loginType=2 appended.
	 */
	WebView expertGroupWebView;
	
	// 打开当前项
	AdapterView.OnItemClickListener itemClickListenerProtect = new AdapterView.OnItemClickListener() {
		// position=你点击的是第几个
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position is valid only because the adapter was built over this same list instance,
			// so both share one order.
			YouthRightProtect item = listYouthProtection.get(position); 	// 取得当前项
			// The int id becomes a String, and the detail activity receives it as the "id" string
			// extra.
			String protectId = (item.getId()) + "";    // 取得当前新闻ID
			Intent intent = new Intent(getApplicationContext(), YouthRightProtectDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("id", protectId);
			intent.putExtras(bundle);
			YouthRightsActivity.this.startActivity(intent);
		}
	};
	
	/**
	 * Mirrors itemClickListenerProtect for the prevention list and opens the prevention detail
	 * screen.
	 */
	AdapterView.OnItemClickListener itemClickListenerPrevent = new AdapterView.OnItemClickListener() {
		// position=你点击的是第几个
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			YouthRightPrevent item = listYouthCrimePrevention.get(position); 	// 取得当前项
			String preventId = (item.getId()) + "";    // 取得当前新闻ID
			Intent intent = new Intent(getApplicationContext(), YouthRightPreventDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("id", preventId);
			intent.putExtras(bundle);
			YouthRightsActivity.this.startActivity(intent);
		}

	};
	
	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before setContentView, so this call
		// must stay ahead of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_youth_rights);
		
		loadingDialog = new LoadingDialog(this, "正在加载，请稍候...", R.drawable.ic_dialog_loading);
		// Shown before any request starts; only the Handlers dismiss it, after both replies have
		// been counted.
		loadingDialog.show();
		
		vzyApp = (EvviroApplication)getApplicationContext();
		scrollView = (ScrollView)findViewById(R.id.scrollView);
		
		// 后退
		backLL = (LinearLayout) findViewById(R.id.LinearLayout_back_youth_rights);
		backLL.setOnClickListener(new ClickProxy(new View.OnClickListener(){
			public void onClick(View v) {
				YouthRightsActivity.this.finish();
			}
			
		}));
		
		// 打开权益保护列表页面
		moreProtectionTextView = (TextView) findViewById(R.id.textView_more_protection);
		moreProtectionTextView.setOnClickListener(new ClickProxy(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),YouthRightProtectListActivity.class);
				YouthRightsActivity.this.startActivity(intent);
			}
		}));
		
		// 打开犯罪预防列表页面
		morePreventionTextView = (TextView) findViewById(R.id.textView_more_prevention);
		morePreventionTextView.setOnClickListener(new ClickProxy(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),YouthRightPreventListActivity.class);
				YouthRightsActivity.this.startActivity(intent);
			}
		}));
		
		// 权益保护列表
		youthProtectionListView = (ListView) findViewById(R.id.listview_youth_protection);
		youthProtectionListView.setOnItemClickListener(itemClickListenerProtect);
		
		// 犯罪预防列表
		youthCrimePreventionListView = (ListView) findViewById(R.id.listview_youth_crime_prevention);
		youthCrimePreventionListView.setOnItemClickListener(itemClickListenerPrevent);
		
		listYouthProtection = new ArrayList<YouthRightProtect>();
		listYouthCrimePrevention = new ArrayList<YouthRightPrevent>();
		
		// 取青年维权专家团网页内容
		expertGroupWebView = (WebView) findViewById(R.id.webView_expert_group);
		// 设置UserAgent
		String ua = expertGroupWebView.getSettings().getUserAgentString();    
		// String.replace rewrites every occurrence, so "Linux; Android 10" becomes "Linux;
		// VZONEYOUTH Android 10" and the server can detect the app.
		expertGroupWebView.getSettings().setUserAgentString(ua.replace("Android", "VZONEYOUTH Android"));
		
		// 启用JavaScript
		expertGroupWebView.getSettings().setJavaScriptEnabled(true);
		
		// JavaScript is enabled just before, so scripts on the loaded page can run.
		expertGroupWebView.loadUrl(url); 
		
		// 请求权益保护分页列表
		new Thread(requestYouthProtect).start();
		// The main thread sleeps for 300 ms between the two thread starts, so the prevention
		// request begins about 300 ms after the protection request and the UI is blocked for that
		// time.
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		// 请求犯罪预防分页列表
		new Thread(requestYouthPrevent).start();	
		}
	
	// 请求权益保护列表
	Runnable requestYouthProtect = new Runnable(){
		// Runs on a worker thread, so it only builds a Bundle and leaves all view work to
		// handlerYouthProtect.
		public void run() {
			//取得当前应用程序的服务器根目录URL
			String server_url = GlobalData.getConfig().getServerURL();
			
			// 附加登录类型参数
			String urlStr = server_url + "ListYouthRightProtectByPageNumber?isRelease=1&category=1&pageIndex=1&recordNumber=3" + vzyApp.getLoginTypeStr();
			
			// The Bundle is filled inside the try and sent after it, so the Handler receives a
			// message on every path, even when no key was set.
			Message msg= new Message();
			Bundle data = new Bundle();
			
			try {
				// 生成请求
				HttpPostEvviro request = new HttpPostEvviro(urlStr, getApplicationContext());
				
				// POST参数
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// The form body is an empty UTF-8 parameter list; every query value travels in the
				// URL.
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				
				// 发送请求并等待响应
				HttpClient httpClient = new DefaultHttpClient();
				
				// 设置请求网络连接时间和网络连接后数据传输时间  
				httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10 * 1000);
				// 10 * 1000 = 10000 ms for connecting and 10000 ms of socket inactivity; a timeout
				// surfaces as an IOException.
				httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10 * 1000);
				// Blocks this worker thread until the server responds or a timeout fires.
				HttpResponse response = httpClient.execute(request);
				
				// 若状态码为200 ok
				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// 取出响应字符串
					String resContent =  EntityUtils.toString(response.getEntity(), "gb2312");
					
					// EntityUtils uses the charset declared by the response and falls back to
					// gb2312 only when none is declared.
					data.putString("requestYouthProtect", resContent);
				} else{
					// 返回错误值
					data.putString("requestYouthProtect", "500");
				}
			} catch (MalformedURLException e) {
				// MalformedURLException extends IOException, so it must be caught first; this path
				// sets no key, and the Handler sees null.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// Any other I/O failure maps to "500", the same marker used for a non-200 status.
				data.putString("requestYouthProtect", "500");
			}

			// 向消息处理器发送消息
			msg.setData(data);
			// The Handler was created on the thread that constructed the activity, so
			// handleMessage runs there and may touch views.
			handlerYouthProtect.sendMessage(msg);
		}
	};
	
 	/**
 	 * Turns the worker thread's reply into list items and rebinds the protection ListView.
 	 */
 	Handler handlerYouthProtect =new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			Bundle data = msg.getData();
			// 取出返回的消息
			String rst = data.getString("requestYouthProtect");
			
			// 判断两块信息都请求完成后，去掉loading框
			if(loadingDialog != null && ++requestNum >= 2){
				// The count rises before rst is checked, so failed or empty replies also count;
				// e.g. protection arrives first (1, dialog stays), prevention second (2, dismiss).
				loadingDialog.dismiss();
				// Scrolls back to the top once both replies have arrived, after the dialog is
				// gone.
				scrollView.fullScroll(ScrollView.FOCUS_UP);
			}
			
			// Null comes from the MalformedURLException path; the current list and adapter are
			// left untouched.
			if(rst == null || rst.length() == 0) {
				return;
			}else{
				// On "500" the error is only logged, with no toast, and the list keeps its
				// previous content.
				if(rst.equals("500")){
					LogFile.v("network", "服务请求失败！");
				}else{
					try {
						// 清空列表信息
						listYouthProtection.clear();
						// The list is cleared before parsing, so each reply replaces, rather than
						// appends to, the earlier items.
						JSONObject jsonObj = new JSONObject(rst);
						// A missing flag binds the cleared list to the ListView and returns.
						if(!jsonObj.has("isListYouthRightProtectByPageNumber")){
							// 弹出提示
							Toast.makeText(getApplicationContext(), "服务器正忙！", Toast.LENGTH_SHORT).show();
							updateYouthProtect();
							return;
						}
						
						// 返回信息
						boolean isListYouthRightProtectByPageNumber = jsonObj.getBoolean("isListYouthRightProtectByPageNumber");
						
						// 成功取得分页列表
						if(isListYouthRightProtectByPageNumber && jsonObj.has("youthRightProtectNum")){
							// 取得返回记录条数
							int youthRightProtectNum = jsonObj.getInt("youthRightProtectNum");
							// Items are built only when the flag is true, the count is present and
							// above zero, and the array exists; otherwise the cleared list is
							// shown empty. The loop runs over the array length, not the count.
							if(youthRightProtectNum > 0 && jsonObj.has("youthRightProtectList")) {
								// 生成列表
								JSONArray jsonArr = jsonObj.getJSONArray("youthRightProtectList");
								for(int i = 0 ; i <jsonArr.length(); i ++) {
									JSONObject obj = (JSONObject)jsonArr.opt(i);
									
									// 列表项
									YouthRightProtect protect = new YouthRightProtect();
									// Each get call throws JSONException when a key is missing;
									// items added before that stay in the list and are still
									// displayed.
									protect.setAmount(obj.getInt("amount"));
									protect.setAuthor(obj.getString("author"));	
									protect.setCategory(obj.getInt("category"));
									protect.setClicks(obj.getInt("clicks"));
									protect.setId(obj.getInt("id"));
									protect.setIsRelease(obj.getInt("isRelease"));		
									protect.setLaterPage(obj.getString("laterPage"));
									protect.setNewsContent(obj.getString("newsContent"));		
									protect.setNewsSource(obj.getString("newsSource"));
									protect.setNewsTime(obj.getString("newsTime"));
									protect.setNewsTitle(obj.getString("newsTitle"));		
									protect.setPageNumber(obj.getInt("pageNumber"));
									protect.setPhotoName(obj.getString("photoName"));
									protect.setPreviousPage(obj.getString("previousPage"));		
									protect.setSubmissionTime(obj.getString("submissionTime"));
									protect.setSummary(obj.getString("summary"));
									
									// 图片列表
									List<Photo> photoList = new ArrayList<Photo>();
									// photoUrl is optional; without it the item gets an empty
									// photo list rather than null.
									if(obj.has("photoUrl")){
										JSONArray jsonArrPhoto =obj.getJSONArray("photoUrl");
										for(int j = 0 ; j < jsonArrPhoto.length() ; j ++) {
											JSONObject photoJson =(JSONObject)jsonArrPhoto.opt(j);
											Photo photo = new Photo();
											photo.setPhotoName(photoJson.getString("photoName"));
											photo.setPhotoUrl(photoJson.getString("photoUrl"));
											photoList.add(photo);
										}
									}
									protect.setPhotoUrl(photoList);
									
									// 列表生成
									listYouthProtection.add(protect);
								}
							}
						}
					} catch (JSONException e) {
						// After logging, control falls through to updateYouthProtect, so whatever
						// was parsed so far is bound.
						LogFile.v(e);
					}

					// 画面显示
					updateYouthProtect();
				}
			}
		};
	};
	
	// 请求犯罪预防分页列表
	Runnable requestYouthPrevent = new Runnable(){
		// Same flow as requestYouthProtect but against the prevention endpoint, using the
		// "requestYouthPrevent" Bundle key.
		public void run() {
			//取得当前应用程序的服务器根目录URL
			String server_url = GlobalData.getConfig().getServerURL();
			
			// 附加登录类型参数
			String urlStr = server_url + "ListYouthRightPreventByPageNumber?isRelease=1&category=1&pageIndex=1&recordNumber=3" + vzyApp.getLoginTypeStr();

			// As in the protection Runnable, a message is always sent, carrying either a body,
			// "500", or no key at all.
			Message msg= new Message();
			Bundle data = new Bundle();
			
			try {
				// 生成请求
				HttpPostEvviro request = new HttpPostEvviro(urlStr, getApplicationContext());
				
				// POST参数
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				
				// 发送请求并等待响应
				HttpClient httpClient = new DefaultHttpClient();
				
				// 设置请求网络连接时间和网络连接后数据传输时间  
				httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10 * 1000);
				httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10 * 1000);
				// Shares the 10000 ms connect and read timeouts set above; a timeout becomes "500"
				// below.
				HttpResponse response = httpClient.execute(request);
		
				
				// 若状态码为200 ok
				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// 取出响应字符串
					String resContent =  EntityUtils.toString(response.getEntity(), "gb2312");
					
					// The Bundle key must match the one handlerYouthPrevent reads, or every reply
					// would look like null.
					data.putString("requestYouthPrevent", resContent);
				} else{
					// 返回错误值
					data.putString("requestYouthPrevent", "500");
				}
			} catch (MalformedURLException e) {
				// As in the protection Runnable, this path leaves the key unset, and the Handler
				// returns early after counting.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				data.putString("requestYouthPrevent", "500");
			}

			// 向消息处理器发送消息
			msg.setData(data);
			// Delivered to the thread that created handlerYouthPrevent, the same thread that runs
			// handlerYouthProtect, so requestNum is only ever touched from one thread.
			handlerYouthPrevent.sendMessage(msg);
		}
	};
	
 	/**
 	 * Parses prevention replies in the same way as handlerYouthProtect, writing into
 	 * listYouthCrimePrevention.
 	 */
 	Handler handlerYouthPrevent =new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			Bundle data = msg.getData();
			// 取出返回的消息
			String rst = data.getString("requestYouthPrevent");
			
			// 判断两块信息都请求完成后，去掉loading框
			if(loadingDialog != null && ++requestNum >= 2) {
				loadingDialog.dismiss();
				scrollView.fullScroll(ScrollView.FOCUS_UP);
			}
			
			if(rst == null || rst.length() == 0) {
				return;
			}else{
				if(rst.equals("500")){
					// Unlike the protection Handler, this one also shows a toast for the "500"
					// marker.
					Toast.makeText(getApplicationContext(), "服务请求失败！", Toast.LENGTH_SHORT).show();
					LogFile.v("network", "服务请求失败！");
				}else{
					try {
						// 清空列表信息
						listYouthCrimePrevention.clear();
						JSONObject jsonObj = new JSONObject(rst);
						// A missing flag shows a toast and binds the just-cleared, empty list.
						if(!jsonObj.has("isListYouthRightPreventByPageNumber")){
							// 弹出提示
							Toast.makeText(getApplicationContext(), "服务器正忙！", Toast.LENGTH_SHORT).show();
							updateYouthPrevent();
							return;
						}
						
						// 返回信息
						boolean isListYouthRightPreventByPageNumber = jsonObj.getBoolean("isListYouthRightPreventByPageNumber");
						
						// 成功取得分页列表
						if(isListYouthRightPreventByPageNumber && jsonObj.has("youthRightPreventNum")){
							// 取得返回记录条数
							int youthRightPreventNum = jsonObj.getInt("youthRightPreventNum");
							// The same conditions as the protection path apply: a true flag, a
							// positive count and an array that is present.
							if(youthRightPreventNum > 0 && jsonObj.has("youthRightPreventList")) {
								// 生成列表
								JSONArray jsonArr = jsonObj.getJSONArray("youthRightPreventList");
								for(int i = 0 ; i <jsonArr.length(); i ++) {
									JSONObject obj = (JSONObject)jsonArr.opt(i);
									
									// 列表项
									YouthRightPrevent prevent = new YouthRightPrevent();
									// Any missing key throws JSONException, ending the loop and
									// keeping the items parsed so far.
									prevent.setAmount(obj.getInt("amount"));
									prevent.setAuthor(obj.getString("author"));	
									prevent.setCategory(obj.getInt("category"));
									prevent.setClicks(obj.getInt("clicks"));
									prevent.setId(obj.getInt("id"));
									prevent.setIsRelease(obj.getInt("isRelease"));		
									prevent.setLaterPage(obj.getString("laterPage"));
									prevent.setNewsContent(obj.getString("newsContent"));		
									prevent.setNewsSource(obj.getString("newsSource"));
									prevent.setNewsTime(obj.getString("newsTime"));
									prevent.setNewsTitle(obj.getString("newsTitle"));		
									prevent.setPageNumber(obj.getInt("pageNumber"));
									prevent.setPhotoName(obj.getString("photoName"));
									prevent.setPreviousPage(obj.getString("previousPage"));		
									prevent.setSubmissionTime(obj.getString("submissionTime"));
									prevent.setSummary(obj.getString("summary"));
									
									// 图片列表
									List<Photo> photoList = new ArrayList<Photo>();
									// Without photoUrl, the item gets an empty photo list.
									if(obj.has("photoUrl")){
										JSONArray jsonArrPhoto =obj.getJSONArray("photoUrl");
										for(int j = 0 ; j < jsonArrPhoto.length() ; j ++) {
											JSONObject photoJson =(JSONObject)jsonArrPhoto.opt(j);
											Photo photo = new Photo();
											photo.setPhotoName(photoJson.getString("photoName"));
											photo.setPhotoUrl(photoJson.getString("photoUrl"));
											photoList.add(photo);
										}
									}
									prevent.setPhotoUrl(photoList);
									
									// 列表生成
									listYouthCrimePrevention.add(prevent);
								}
							}
						}
					} catch (JSONException e) {
						// Falls through to updateYouthPrevent after logging, binding the partial
						// list.
						LogFile.v(e);
					}

					// 画面显示
					updateYouthPrevent();
				}
			}
		};
	};
	
	// 显示权益保护列表内容
	public void updateYouthProtect() {
		// A new adapter is created on every call over the same list field, so ListView positions
		// keep matching listYouthProtection.
		YouthRightProtectAdapter adapter = new YouthRightProtectAdapter(this, R.layout.list_item_learning_materials, listYouthProtection);
		youthProtectionListView.setAdapter(adapter);
	}
	
	// 显示犯罪预防列表内容
	public void updateYouthPrevent() {
		// Uses the same row layout as the protection list, over listYouthCrimePrevention.
		YouthRightPreventAdapter adapter = new YouthRightPreventAdapter(this, R.layout.list_item_learning_materials, listYouthCrimePrevention);
		youthCrimePreventionListView.setAdapter(adapter);
	}
	
	// 百度统计
	@Override
	protected void onPause() {
		super.onPause();
		// Must use the same page name as onResume so the start and end events pair up.
		StatService.onPageEnd(this, "青少年维权列表页面");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Records the page start on each resume, paired with onPageEnd in onPause.
		StatService.onPageStart(this, "青少年维权列表页面");
	}
}
