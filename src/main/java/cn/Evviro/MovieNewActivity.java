/*
 * Movie list screen that loads the server's listMovie_new page into the activity_movie layout,
 * with no loading dialog or statistics calls. URL building, link routing and the window.Android
 * bridge work as in MovieActivity. Server-host links stay in the WebView, other links open in
 * outside apps, and viewMovieDetail opens MovieDetailActivity.
 */
package cn.Evviro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import cn.Evviro.Data.UserInfoManager;
import cn.Evviro.Lib.ClickProxy;
import cn.Evviro.Lib.GlobalData;

public class MovieNewActivity extends Activity {
	EvviroApplication vzyApp = null;
	UserInfoManager userInfo = new UserInfoManager();

	LinearLayout backLL = null;
	WebView movieWebView = null;

	// 跳转到电影列表连接
	String server_url = GlobalData.getConfig().getServerURL();
	/**
	 * The session token is read when the object is constructed; the login-type text is appended in
	 * onCreate before the only load.
	 */
	String url = server_url + "mobile/listMovie_new.html?sessionToken=" + userInfo.getSessionToken();

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_movie);

		vzyApp = (EvviroApplication) getApplicationContext();

		backLL = (LinearLayout) findViewById(R.id.LinearLayout_back_movie);
		backLL.setOnClickListener(new ClickProxy(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}));

		movieWebView = (WebView) findViewById(R.id.webView_movie);

		// 为客户端设置userAngent，方便进行前后台区分
		String ua = movieWebView.getSettings().getUserAgentString();
		// Adds a marker before each "Android" in the user agent so the server can recognise the
		// app.
		movieWebView.getSettings().setUserAgentString(ua.replace("Android", "VZONEYOUTH Android"));
		movieWebView.getSettings().setJavaScriptEnabled(true);
		movieWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// URLs with the same scheme and host load here; anything else goes to ACTION_VIEW,
				// a missing app is ignored, and returning true keeps the WebView from loading the
				// link.
				if (isServerUrl(url)) {
					view.loadUrl(url);
					return super.shouldOverrideUrlLoading(view, url);
				}
				try {
					MovieNewActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
				}
				return true;
			}
		});

		url += vzyApp.getLoginTypeStr();
		movieWebView.loadUrl(url);

		movieWebView.addJavascriptInterface(new JSInterface(), "Android");
	}

	// 仅服务器页面在本WebView中打开
	private boolean isServerUrl(String target) {
		// Matches scheme and host without regard to case and ignores port and path; a server URL
		// lacking either one makes every link external.
		Uri base = Uri.parse(server_url);
		Uri uri = Uri.parse(target);
		return base.getScheme() != null && base.getScheme().equalsIgnoreCase(uri.getScheme())
				&& base.getHost() != null && base.getHost().equalsIgnoreCase(uri.getHost());
	}

	// JS 接口，提供JS调用的方法。
	class JSInterface {

		@JavascriptInterface
		public void viewMovieDetail(String movieId) {
			Intent intent = new Intent(MovieNewActivity.this.getApplicationContext(), MovieDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("movieId", movieId);
			intent.putExtras(bundle);
			MovieNewActivity.this.startActivity(intent);
		}
	}
}
