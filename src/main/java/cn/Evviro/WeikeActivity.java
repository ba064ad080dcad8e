/*
 * Shows the server's list page in a WebView, requested with the current session token and login
 * type. Links to the server's own host and port load in place, and all other links go to an
 * external viewer through ACTION_VIEW. Page script can call viewMovieDetail through the "Android"
 * bridge to open WeikeDetailActivity with a movie id.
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

public class WeikeActivity extends Activity {
	EvviroApplication vzyApp = null;
	UserInfoManager userInfo = new UserInfoManager();
	LinearLayout backLL = null;
	WebView movieWebView = null;
	String server_url = GlobalData.getConfig().getServerURL();
	/**
	 * Built when the activity object is constructed, using the token current at that moment.
	 * onCreate later appends the login type, giving for example
	 * "...listWeike.html?sessionToken=T&loginType=2".
	 */
	String url = server_url + "mobile/listWeike.html?sessionToken="+userInfo.getSessionToken();
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weike);
		// This cast requires the manifest to name EvviroApplication as the application class.
		vzyApp =  (EvviroApplication)getApplicationContext();
		backLL = (LinearLayout) findViewById(R.id.LinearLayout_back_weike);
		backLL.setOnClickListener(new ClickProxy(new View.OnClickListener(){			
			@Override
			public void onClick(View v) {
				WeikeActivity.this.finish();
			}
		}));
		movieWebView = (WebView) findViewById(R.id.webView_weike);
		String ua = movieWebView.getSettings().getUserAgentString();  
		movieWebView.getSettings().setUserAgentString(ua.replace("Android", "VZONEYOUTH Android"));
		movieWebView.getSettings().setJavaScriptEnabled(true);//支持js js调用java
		movieWebView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only same-server links stay inside the WebView.
				if (isServerUrl(url)) {
					view.loadUrl(url);
					return super.shouldOverrideUrlLoading(view, url);
				}
				// Any other URL is offered to external apps. If none can handle it, the exception
				// is logged and the method still returns true, so the WebView does not load that
				// URL either.
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				return true;
			}
		});
		url=url+vzyApp.getLoginTypeStr();
		movieWebView.loadUrl(url);
		
		//调用js传入的参数
		movieWebView.addJavascriptInterface(new JSInterface(), "Android");
	}
	
	private boolean isServerUrl(String target) {
		if (target == null || server_url == null) {
			return false;
		}
		Uri base = Uri.parse(server_url);
		Uri uri = Uri.parse(target);
		String scheme = uri.getScheme();
		return base.getHost() != null
				&& ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
				&& base.getHost().equalsIgnoreCase(uri.getHost())
				&& base.getPort() == uri.getPort();
	}
	
	class JSInterface{
		@JavascriptInterface
		public void viewMovieDetail(String movieId){
			Intent intent = new Intent(WeikeActivity.this.getApplicationContext(),WeikeDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("movieId", movieId);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// Uses the same label as onResume so StatService pairs the start and end of the page
		// visit.
		StatService.onPageEnd(this,"微课页面");
	}
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this,"微课页面");
	}

}
