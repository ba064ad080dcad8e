/*
 * Loads the server's recommendation list for the current session into a WebView and lets the page
 * open movie details through a script bridge. The address joins the configured server URL, the
 * session token read when the activity object is built, and the login type string added in
 * onCreate. Links that MyTools.openedOutside reports as handled are not loaded in the view.
 */
package cn.Evviro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import cn.Evviro.Data.UserInfoManager;
import cn.Evviro.Lib.MyTools;
import cn.Evviro.Lib.ClickProxy;
import cn.Evviro.Lib.GlobalData;

import com.baidu.mobstat.StatService;

public class MoreRecommendActivity extends Activity{
	
	WebView recommendWebView;
	
	EvviroApplication vzyApp = null;
	UserInfoManager userInfo = new UserInfoManager();
	LinearLayout backLL = null;
	
	String server_url = GlobalData.getConfig().getServerURL();
	/**
	 * Field initializers run at construction, before onCreate, so the token is read then: a server
	 * URL S and token T give S + "mobile/listMovieRecommend2.html?sessionToken=" + T.
	 */
	String url = server_url+"mobile/listMovieRecommend2.html?sessionToken="+userInfo.getSessionToken();
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_recommend);
		
		vzyApp = (EvviroApplication) getApplicationContext();
		
		backLL = (LinearLayout) findViewById(R.id.LinearLayout_back_more_recommend);
		backLL.setOnClickListener(new ClickProxy(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}));
		
		recommendWebView = (WebView) findViewById(R.id.webView_more_recommend);
		
		String ua = recommendWebView.getSettings().getUserAgentString();
		recommendWebView.getSettings().setUserAgentString(ua.replace("Android", "VZONEYOUTH Android"));

		recommendWebView.getSettings().setJavaScriptEnabled(true);
		
		recommendWebView.setWebViewClient(new WebViewClient(){
			@Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		        // Returning true tells the WebView not to load this URL itself.
		        if (MyTools.openedOutside(MoreRecommendActivity.this, url, server_url)) {
		        	return true;
		        }
		        view.loadUrl(url);
		        return super.shouldOverrideUrlLoading(view, url);
		    }
	
		});
		
		// Appended as-is, directly after the token value, with no separator added here.
		url += vzyApp.getLoginTypeStr();
		
		recommendWebView.loadUrl(url);
		recommendWebView.addJavascriptInterface(new JSInterface(), "Android");
	}
	
	class JSInterface{
		@JavascriptInterface
		public void viewRecommendDetail(String recommendId) {

			// recommendId goes through unchecked as the movieId extra, so an empty or null id
			// still opens MovieDetailActivity.
			Intent intent = new Intent(getApplicationContext(), MovieDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("movieId", recommendId);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "推荐更多页面");
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "推荐更多页面");
	}

}
