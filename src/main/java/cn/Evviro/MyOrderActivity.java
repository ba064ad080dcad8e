/*
 * Shows the user's orders in a WebView that loads the server's order page, and sends order actions
 * from that page back to the server. requestOrders asks the server for the order count on a worker
 * thread. handler then either shows an empty-list placeholder, or loads the page and exposes
 * JSInterface to its script as "Android". Page script calls cancelOrder or deleteOrder, which
 * store the order id in a field and open a confirm dialog. On confirm, requestCancle or
 * requestDelete posts the request, and handlerCancle or handlerDelete show the outcome and reload
 * the page.
 */
package cn.Evviro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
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
import cn.Evviro.Lib.ClickProxy;
import cn.Evviro.Lib.GlobalData;
import cn.Evviro.Lib.HttpPostEvviro;
import cn.Evviro.Lib.LogFile;
import cn.Evviro.UI.LoadingDialog;

import com.baidu.mobstat.IIgnoreAutoTrace;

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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderActivity extends Activity implements IIgnoreAutoTrace{

	EvviroApplication vzyApp = null;
	UserInfoManager userInfo = new UserInfoManager();
	LoadingDialog loadingDialog = null;
	
	LinearLayout backLL = null;
	LinearLayout noListLL = null;
	WebView myOrderWebView = null;
	
	/**
	 * Both are computed when the activity object is constructed, so url holds the session token of
	 * that moment. onCreate later appends the login-type suffix, and the handlers reload this full
	 * address.
	 */
	String server_url  = GlobalData.getConfig().getServerURL();
	String url = server_url + "mobile/myorder2.html?sessionToken="+userInfo.getSessionToken();
	/**
	 * Set by JSInterface just before the matching dialog opens, then read by the request thread
	 * when it builds its query; only the latest id for each action is kept.
	 */
	String cancelOrderId = "";
	String deleteOrderId = "";
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order);
		// Shown at once and dismissed by whichever handler answers first.
		loadingDialog = new LoadingDialog(this, "正在请求数据，请稍候...", R.drawable.ic_dialog_loading);
		loadingDialog.show();
		
		vzyApp = (EvviroApplication)this.getApplicationContext();
		noListLL = (LinearLayout) this.findViewById(R.id.LinearLayout_noListView);
		
		backLL = (LinearLayout) this.findViewById(R.id.LinearLayout_back_my_order);
		backLL.setOnClickListener(new ClickProxy(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyOrderActivity.this.finish();
			}
		}));
		
		myOrderWebView = (WebView) findViewById(R.id.webView_order);
		
		WebSettings settings = myOrderWebView.getSettings();
		String ua = settings.getUserAgentString();
		// String.replace changes every occurrence, so each "Android" in the default user agent
		// gets the marker in front of it.
		settings.setUserAgentString(ua.replace("Android", "VZONEYOUTH Android"));
		myOrderWebView.getSettings().setJavaScriptEnabled(true);
		myOrderWebView.setWebViewClient(new WebViewClient() {
        	@Override
        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
        		// Links on the configured server's scheme and host stay in this WebView; any other
        		// link is handed to another app.
        		if(isServerUrl(url)){
        			view.loadUrl(url);
        			return super.shouldOverrideUrlLoading(view, url);
        		}
        		try {
        			// ACTION_VIEW lets the system choose an app for the link; if none can handle
        			// it, the exception is only logged.
        			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        		} catch (ActivityNotFoundException e) {
        			LogFile.v(e);
        		}
        		// Returning true keeps the WebView from navigating to the external link itself.
        		return true;
        	}
        });
		
		// Safe to append after starting nothing yet, since every handler that reloads url runs on
		// the main thread after onCreate returns.
		url = url + vzyApp.getLoginTypeStr();
		new Thread(requestOrders).start();
	}
	
	
	@Override
	protected void onResume() {
		// onResume also runs right after onCreate, so first display starts two order requests;
		// each later return to this screen refetches the count.
		new Thread(requestOrders).start();	
		super.onResume();
	}
	
	/**
	 * Compares scheme and host case-insensitively and ignores port and path. With a server on http
	 * and host H, a link using https and host H gives false, while HTTP with host h gives true. A
	 * null link, a null server URL, or a link with no host or scheme gives false.
	 */
	private boolean isServerUrl(String link) {
		if(link == null || server_url == null) return false;
		Uri target = Uri.parse(link);
		Uri base = Uri.parse(server_url);
		String host = target.getHost();
		String scheme = target.getScheme();
		return host != null && host.equalsIgnoreCase(base.getHost())
				&& scheme != null && scheme.equalsIgnoreCase(base.getScheme());
	}
	
	/**
	 * The request thread reads cancelOrderId, which JSInterface.cancelOrder sets just before this
	 * call, rather than this parameter.
	 */
	public void cancleDialog(String orderId){
		MyDialog.show(this, "确定取消订单吗?", "取消", "确定", 
			 new MyDialog.OnConfirmListener() {
				@Override
				public void onConfirmClick() {
					// The dialog is assigned after the thread starts, but handlerCancle runs on
					// the main thread and only after this callback returns.
					new Thread(requestCancle).start();
					loadingDialog = new LoadingDialog(MyOrderActivity.this, "正在取消订单，请稍候...", R.drawable.ic_dialog_loading);
					loadingDialog.show();
				}
			}, 
			new MyDialog.OnCancleListener() {
				@Override
				public void onCancleClick() {
					
				}
			});
	}
	
	public void deleteDialog(String orderId){
		MyDialog.show(this, "确定删除订单吗?", "取消", "确定", 
			 new MyDialog.OnConfirmListener() {
				@Override
				public void onConfirmClick() {
					// Same sequence as cancelling: the thread reads deleteOrderId, and
					// handlerDelete dismisses this dialog.
					new Thread(requestDelete).start();
					loadingDialog = new LoadingDialog(MyOrderActivity.this, "正在删除订单，请稍候...", R.drawable.ic_dialog_loading);
					loadingDialog.show();
				}
			}, 
			new MyDialog.OnCancleListener() {
				@Override
				public void onCancleClick() {
					
				}
			});
	}
	
	Runnable requestCancle = new Runnable(){
		@Override
		public void run() {
			String server_url  = GlobalData.getConfig().getServerURL();
			// The query carries the order id, the session token and the login-type suffix; this
			// local url hides the field only inside the runnable.
			String url = server_url + "CancelOrderBySessionToken?orderId="+cancelOrderId+"&sessionToken=" + userInfo.getSessionToken()+vzyApp.getLoginTypeStr();
			Message msg = new Message();
			Bundle data = new Bundle();
			try {
				HttpPostEvviro request = new HttpPostEvviro(url, getApplicationContext());
				List<NameValuePair> params= new ArrayList<NameValuePair>();
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				HttpClient httpClient = new DefaultHttpClient(); 
				httpClient.getParams().setParameter("http.connection.timeout", 10000);
				httpClient.getParams().setParameter("http.socket.timeout", 10000);
				HttpResponse response = httpClient.execute(request);
				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
					String resContent = EntityUtils.toString(response.getEntity(),"gb2312");
					data.putString("requestCancle", resContent);
				}else{
					data.putString("requestCancle", "500");
				}
			} catch (MalformedURLException e) {
				// No value is stored here, so handlerCancle receives null and only dismisses the
				// dialog.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				data.putString("requestCancle", "500");
			} 
			msg.setData(data);
			handlerCancle.sendMessage(msg);	
		}
	};
	
	Handler handlerCancle = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The key must match the one requestCancle stores under.
			String val = msg.getData().getString("requestCancle");
			if(loadingDialog != null) loadingDialog.dismiss();
			if(val == null || val.length() == 0){
				
			}else if(val.equals("500")){
				LogFile.v("network","服务请求失败！");
			}else{
				try {
					JSONObject jsonObj = new JSONObject(val);
					if(jsonObj.has("isCancelOrderBySessionToken")){
						boolean isCancelOrderBySessionToken = jsonObj.getBoolean("isCancelOrderBySessionToken");
						if(isCancelOrderBySessionToken){
							Toast.makeText(getApplicationContext(), "取消订单成功！", Toast.LENGTH_SHORT).show();
							// Here url is the activity field, the full order page address, so a
							// successful cancel reloads the order list page.
							myOrderWebView.loadUrl(url);
						}else{
							Toast.makeText(getApplicationContext(), "取消订单失败！", Toast.LENGTH_SHORT).show();
						}
					}else{
						// A response without the flag key is treated as the server being busy.
						Toast.makeText(getApplicationContext(), "服务器正忙！", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					LogFile.v(e);
				}
			}
		}
	};
	
	Runnable requestDelete = new Runnable(){
		@Override
		public void run() {
			String server_url  = GlobalData.getConfig().getServerURL();
			String url = server_url + "DeleteOrderBySessionToken?orderId="+deleteOrderId+"&sessionToken=" + userInfo.getSessionToken()+vzyApp.getLoginTypeStr();
			Message msg = new Message();
			Bundle data = new Bundle();
			try {
				HttpPostEvviro request = new HttpPostEvviro(url, getApplicationContext());
				List<NameValuePair> params= new ArrayList<NameValuePair>();
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				HttpClient httpClient = new DefaultHttpClient(); 
				httpClient.getParams().setParameter("http.connection.timeout", 10000);
				httpClient.getParams().setParameter("http.socket.timeout", 10000);
				HttpResponse response = httpClient.execute(request);
				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
					String resContent = EntityUtils.toString(response.getEntity(),"gb2312");
					data.putString("requestDelete", resContent);
				}else{
					data.putString("requestDelete", "500");
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				data.putString("requestDelete", "500");
			} 
			msg.setData(data);
			handlerDelete.sendMessage(msg);	
		}
	};
	
	Handler handlerDelete = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String val = msg.getData().getString("requestDelete");
			if(loadingDialog != null) loadingDialog.dismiss();
			if(val == null || val.length() == 0){
				
			}else if(val.equals("500")){
				LogFile.v("network","服务请求失败！");
			}else{
				try {
					JSONObject jsonObj = new JSONObject(val);
					if(jsonObj.has("isDeleteOrderBySessionToken")){
						boolean isDeleteOrderBySessionToken = jsonObj.getBoolean("isDeleteOrderBySessionToken");
						if(isDeleteOrderBySessionToken){
							Toast.makeText(getApplicationContext(), "删除订单成功！", Toast.LENGTH_SHORT).show();
							// Reloads the page even after the last order is deleted; the empty
							// placeholder only changes once requestOrders runs again.
							myOrderWebView.loadUrl(url);
						}else{
							Toast.makeText(getApplicationContext(), "删除订单失败！", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(getApplicationContext(), "服务器正忙！", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					LogFile.v(e);
				}
			}
		}
	};
	
	class JSInterface{
		@JavascriptInterface
		public void viewDetail(String id, int state){	
			Intent intent = new Intent(MyOrderActivity.this, MyOrderDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("orderId", id);
			bundle.putInt("paymentState", state);
			intent.putExtras(bundle);
			startActivity(intent);
		}
		@JavascriptInterface
		public void pay(String orderId){	
			Intent intent = new Intent(MyOrderActivity.this, MyOrderDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("orderId", orderId);
			intent.putExtras(bundle);
			startActivity(intent);
		}
		@JavascriptInterface
		public void cancelOrder(String id){
			// Stored before the dialog opens, because requestCancle reads the field and not the
			// dialog's argument.
			cancelOrderId = id;
			cancleDialog(cancelOrderId);
		}
		@JavascriptInterface
		public void deleteOrder(String id){
			// Stored for requestDelete, which reads this field when it builds its query.
			deleteOrderId = id;
			deleteDialog(deleteOrderId);
		}
		@JavascriptInterface
		public void viewMovieDetail(String id){	
			Intent it = new Intent(getApplicationContext(), MovieDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("movieId", id);
			it.putExtras(bundle);
			startActivity(it);
		}
	}
	
	Runnable requestOrders = new Runnable(){
		@Override
		public void run() {
			String server_url  = GlobalData.getConfig().getServerURL();
			// Asks for page 1 with up to 30 records, but handler reads only orderTotalNum; the
			// list itself comes from the web page.
			String urlStr = server_url + "ListOrderInfoBySessionToken?pageIndex=1&recordNumber=30&sessionToken="
						  + userInfo.getSessionToken() + vzyApp.getLoginTypeStr();
			Message msg = new Message();
			Bundle data = new Bundle();
			try {
				HttpPostEvviro request = new HttpPostEvviro(urlStr, getApplicationContext());
				List<NameValuePair> params= new ArrayList<NameValuePair>();
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				HttpClient httpClient = new DefaultHttpClient(); 
				httpClient.getParams().setParameter("http.connection.timeout",10000);
				httpClient.getParams().setParameter("http.socket.timeout",10000);
				HttpResponse response = httpClient.execute(request);
				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
					String resContent = EntityUtils.toString(response.getEntity(),"gb2312");
					data.putString("value", resContent);
				}else{
					data.putString("value", "500");
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				data.putString("value", "500");
			} 
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};
	
	Handler handler = new Handler(){
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String rst = msg.getData().getString("value");
			
			// Dismisses the dialog from onCreate; the same call also runs for each onResume
			// request.
			if(loadingDialog != null) loadingDialog.dismiss();
			if(rst == null || rst.length()  == 0){
				
			}else if(rst.equals("500")){
				LogFile.v("network","服务请求失败！");
			}else{
				try {
					JSONObject jsonObj = new JSONObject(rst);
					if(jsonObj.has("isListOrderInfoBySessionToken")){
						boolean isListOrderInfoBySessionToken = jsonObj.getBoolean("isListOrderInfoBySessionToken");
						// A false flag or a missing count leaves the placeholder and the WebView
						// as they were.
						if(isListOrderInfoBySessionToken){
							if(jsonObj.has("orderTotalNum")){
								int orderTotalNum = jsonObj.getInt("orderTotalNum");
								// A zero or negative count shows the placeholder, and the WebView
								// is neither cleared nor reloaded.
								if(orderTotalNum <= 0){
									noListLL.setVisibility(View.VISIBLE);
								}else{
									noListLL.setVisibility(View.GONE);
									myOrderWebView.loadUrl(url);
									// Registered on each refresh that finds orders, under the name
									// the page script calls.
									myOrderWebView.addJavascriptInterface(new JSInterface(), "Android");
								}
							}
						}
					}else{
						Toast.makeText(getApplicationContext(), "服务器正忙！", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					LogFile.v(e);
				}
			}
		}
	};
}
