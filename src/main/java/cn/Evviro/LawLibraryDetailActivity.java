/*
 * Shows one law-library entry by loading a server page into a JavaScript-enabled WebView, with the
 * entry id passed in through the launching intent. The page address gets the user's session token
 * when the activity object is built, and the id and login-type suffix in onCreate. Links on the
 * server's own host stay in the WebView, and any other link is handed to an outside app.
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import cn.Evviro.Data.UserInfoManager;
import cn.Evviro.Lib.ClickProxy;
import cn.Evviro.Lib.GlobalData;

import com.baidu.mobstat.StatService;

public class LawLibraryDetailActivity extends Activity {
	WebView lawLibrary_contentView;
	UserInfoManager userInfo = new UserInfoManager();
	EvviroApplication vzyApp = null;
	LinearLayout backLL = null;
	String server_url = GlobalData.getConfig().getServerURL();
	/**
	 * The session token is read when the activity object is constructed, before onCreate runs.
	 */
	String  url = server_url + "mobile/learningMaterialsLibrary_mobile.html?loginType=2&sessionToken=" + userInfo.getSessionToken();
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds the content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_law_library);
		
		vzyApp = (EvviroApplication) getApplicationContext();// 获取全局变量
		Bundle bundle = new Bundle();
		bundle = getIntent().getExtras();
		// The id comes from the "lawLibraryId" extra that the list screen puts in the intent.
		String id = bundle.getString("lawLibraryId");
		backLL = (LinearLayout) findViewById(R.id.LinearLayout_back_law_library);
		backLL.setOnClickListener(new ClickProxy(new View.OnClickListener() {
			public void onClick(View v) {
				LawLibraryDetailActivity.this.finish();
			}
		}));
		lawLibrary_contentView = (WebView)findViewById(R.id.webView_law_library);
		String ua = lawLibrary_contentView.getSettings().getUserAgentString();
		// String.replace changes each occurrence of "Android" in the default agent, so every
		// request from this view carries the prefix.
		lawLibrary_contentView.getSettings().setUserAgentString(ua.replace("Android","VZONEYOUTH Android"));
		lawLibrary_contentView.getSettings().setJavaScriptEnabled(true);	
	
		url += "&id=" + id + vzyApp.getLoginTypeStr();
		lawLibrary_contentView.loadUrl(url);
		lawLibrary_contentView.setWebViewClient(new WebViewClient()
		{
	        // A link on the server host is loaded here; for any other link the method returns true
	        // so the WebView does not load it.
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	            if (isServerUrl(url)) {
	                view.loadUrl(url);
	                return super.shouldOverrideUrlLoading(view,url);
	            }
	            // When no app can handle the link, the exception is printed and the tap does
	            // nothing.
	            try {
	                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	            } catch (ActivityNotFoundException e) {
	                e.printStackTrace();
	            }
	            return true;
	        }   
		});
	}
	
	/**
	 * True only when the link's host equals the configured server host, ignoring case, and its
	 * scheme is http or https. If the server URL has no host, every link counts as outside, and an
	 * ftp link on the same host is outside too.
	 */
	private boolean isServerUrl(String link) {
		Uri target = Uri.parse(link);
		String serverHost = Uri.parse(server_url).getHost();
		String scheme = target.getScheme();
		return serverHost != null && serverHost.equalsIgnoreCase(target.getHost())
				&& ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with onPageStart in onResume so the statistics service can time each visit to this
		// page.
		StatService.onPageEnd(this, "法律库详情页面");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "法律库详情页面");
	}
}
