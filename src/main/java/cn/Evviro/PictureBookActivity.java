/*
 * Shows the online picture book list as a server web page inside a WebView and opens native detail
 * pages from it. The page URL carries the session token and the login-type suffix. It is built at
 * construction, loaded in onCreate, and rebuilt from a new UserInfoManager and reloaded on every
 * onResume. Links to other hosts leave the app through ACTION_VIEW, and page script calls
 * JSInterface, exposed as "Android", to open PictureBookDetailActivity.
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

/**
 * 在线绘本
 */
public class PictureBookActivity extends Activity {

	EvviroApplication vzyApp = null;
	UserInfoManager userInfo = new UserInfoManager();
	
	LinearLayout backLL = null;
	WebView pictureBookWebView = null;
	
	/**
	 * Field initialisers run at construction, before onCreate, so url holds the token available at
	 * that moment and still lacks the login-type suffix.
	 */
	String server_url = GlobalData.getConfig().getServerURL();
	String url = server_url + "mobile/listPictureBook2.html?sessionToken=" + userInfo.getSessionToken();
	
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle savedInstanceState){		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_book);
		
		vzyApp = (EvviroApplication)getApplicationContext();
			
		backLL = (LinearLayout)findViewById(R.id.LinearLayout_back_cartoon);
		backLL.setOnClickListener(new ClickProxy(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				finish();
			}
		}));
		
		pictureBookWebView = (WebView)findViewById(R.id.webView_cartoon);
		String ua = pictureBookWebView.getSettings().getUserAgentString();
		// String.replace inserts the prefix before each "Android" in the default user agent and
		// leaves the rest unchanged.
		pictureBookWebView.getSettings().setUserAgentString(ua.replace("Android", "VZONEYOUTH Android"));
		pictureBookWebView.getSettings().setJavaScriptEnabled(true);
		pictureBookWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links whose host differs from the server's go to an external app; if no app can
				// handle them, the exception is only printed, and returning true keeps the WebView
				// from loading them.
				if (!isServerHost(url)) {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
					return true;
				}
				// Same-host links are loaded explicitly in this WebView.
				view.loadUrl(url);
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		
		url = url + vzyApp.getLoginTypeStr();
		pictureBookWebView.loadUrl(url);
		pictureBookWebView.addJavascriptInterface(new JSInterface(), "Android");  // 提供js访问接口	
	}
	
	private boolean isServerHost(String target) {
		// A null target or server URL counts as foreign; a relative or scheme-less string parses
		// with a null host and is foreign too, while the host comparison ignores case.
		if (target == null || server_url == null) {
			return false;
		}
		String host = Uri.parse(target).getHost();
		String serverHost = Uri.parse(server_url).getHost();
		return host != null && host.equalsIgnoreCase(serverHost);
	}
	
	// js访问接口
	class JSInterface{
		/*
		 * 浏览绘本详情
		 */
		@JavascriptInterface
		public void viewPictureBookDetail(String pictureBookId){			 
			// Called from page JavaScript; opens the detail page with the book id under the
			// pictureBookId extra.
			Intent intent = new Intent(getApplicationContext(), PictureBookDetailActivity.class);
			Bundle bundle = new Bundle();  
			bundle.putString("pictureBookId", pictureBookId);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "在线绘本页面");
	}

	@Override
	protected void onResume() {
		StatService.onPageStart(this, "在线绘本页面");
		// Rebuilds the URL from a new UserInfoManager and reloads it; because onResume follows
		// onCreate, the first start loads the page both there and here.
		userInfo = new UserInfoManager();
		url = server_url + "mobile/listPictureBook2.html?sessionToken=" + userInfo.getSessionToken();
		url = url + vzyApp.getLoginTypeStr();
		pictureBookWebView.loadUrl(url);
		super.onResume();
	}
}
