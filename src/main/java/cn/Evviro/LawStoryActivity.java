/*
 * Opens the law-story list as a server page in a JavaScript-enabled WebView and exposes a bridge
 * object that page script can call. The session token and login-type suffix are added to the
 * address in onCreate. Links on the server host stay in the view, and other links go to an outside
 * app. When the page calls the bridge's login method, a dialog offers to open the login screen.
 */
package cn.Evviro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import cn.Evviro.Data.UserInfoManager;
import cn.Evviro.Lib.ClickProxy;
import cn.Evviro.Lib.GlobalData;

import com.baidu.mobstat.StatService;

public class LawStoryActivity extends Activity {
	WebView lawStory_contentView;
	UserInfoManager userInfo = new UserInfoManager();
	EvviroApplication vzyApp = null;
	LinearLayout backLL = null;
	String server_url = GlobalData.getConfig().getServerURL();
	/**
	 * Ends with "sessionToken=", so onCreate must append the token before the address is loaded.
	 */
	String url = server_url + "mobile/listLawStory_mobile.html?sessionToken="; 
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_law_story);
		
		vzyApp = (EvviroApplication) getApplicationContext();// 获取全局变量
		backLL = (LinearLayout) findViewById(R.id.LinearLayout_back_law_story);
		backLL.setOnClickListener(new ClickProxy(new View.OnClickListener() {
			public void onClick(View v) {
				LawStoryActivity.this.finish();
			}
		}));
		lawStory_contentView = (WebView)findViewById(R.id.webView_law_story);
		String ua = lawStory_contentView.getSettings().getUserAgentString();
		// Each "Android" in the default user agent gets the prefix, so every request from this
		// view carries it.
		lawStory_contentView.getSettings().setUserAgentString(ua.replace("Android","VZONEYOUTH Android"));
		lawStory_contentView.getSettings().setJavaScriptEnabled(true);	
	
		url += userInfo.getSessionToken() + vzyApp.getLoginTypeStr();
		lawStory_contentView.loadUrl(url);
		lawStory_contentView.setWebViewClient(new WebViewClient()
		{
	        // Same link rule as the detail screen: the server host stays inside, anything else
	        // goes to an external app or is dropped if none can take it.
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	            if (isServerUrl(url)) {
	                view.loadUrl(url);
	                return super.shouldOverrideUrlLoading(view,url);
	            }
	            try {
	                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	            } catch (ActivityNotFoundException e) {
	                e.printStackTrace();
	            }
	            return true;
	        }   
		});
		// Page script reaches the bridge under the global name "Android", for example by calling
		// Android.loginDialog().
		lawStory_contentView.addJavascriptInterface(new JSInterface(), "Android");//添加js监听 这样html就能调用客户端
	}
	
	/**
	 * True only when the host matches the server host, ignoring case, and the scheme is http or
	 * https. If the server URL has no host, the result is always false.
	 */
	private boolean isServerUrl(String link) {
		Uri target = Uri.parse(link);
		String serverHost = Uri.parse(server_url).getHost();
		String scheme = target.getScheme();
		return serverHost != null && serverHost.equalsIgnoreCase(target.getHost())
				&& ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
	}
	
	/**
	 * Confirming opens LoginActivity_Platform; cancelling does nothing.
	 */
	public void showDialog() {
		  MyDialog.show(this, "您尚未登录，是否去登录?", "取消", "登录",  
			  new MyDialog.OnConfirmListener() {  
		  		public void onConfirmClick() {
			        Intent intent = new Intent(getApplicationContext(), LoginActivity_Platform.class);
			    	startActivity(intent);
		  		}
		  }, new MyDialog.OnCancleListener() {  
			  	public void onCancleClick() { 
		  		}
		  });
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "法律故事列表页面");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "法律故事列表页面");
	}
	
	//JSInterface是与js交互的桥梁
	class JSInterface {
		 @JavascriptInterface
		 public void loginDialog() {
			  showDialog();
		 }
	}
}
