/*
 * Shows the server's movie list page in a WebView and turns the page's viewMovieDetail calls into
 * starts of MovieDetailActivity with the chosen id. Links on the server's own scheme and host stay
 * in the WebView, and other links go to an outside app. A loading dialog shown in onCreate is
 * closed when a page finishes loading, and onResume and onPause report the page to StatService.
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
import cn.Evviro.UI.LoadingDialog;

import com.baidu.mobstat.StatService;

public class MovieActivity extends Activity {
	EvviroApplication vzyApp = null;
	UserInfoManager userInfo = new UserInfoManager();
	LoadingDialog loadingDialog = null;

	LinearLayout backLL = null;
	WebView movieWebView = null;

	// 跳转到电影列表连接
	String server_url = GlobalData.getConfig().getServerURL();
	/**
	 * Built when the object is constructed, so it uses the session token stored at that moment;
	 * onCreate later appends the login-type text before loading.
	 */
	String url = server_url + "mobile/listMovie2.html?sessionToken=" + userInfo.getSessionToken();

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_movie);

		loadingDialog = new LoadingDialog(this, "正在加载，请稍候...", R.drawable.ic_dialog_loading);
		loadingDialog.show();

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
		// Inserts a marker before every "Android" in the default user agent so the server can tell
		// the app's WebView from a browser.
		movieWebView.getSettings().setUserAgentString(ua.replace("Android", "VZONEYOUTH Android"));
		movieWebView.getSettings().setJavaScriptEnabled(true);
		movieWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Server pages load in this view and the return value comes from the default
				// client. Other URLs go to ACTION_VIEW, a missing handler is ignored, and
				// returning true stops the WebView from loading them itself.
				if (isServerUrl(url)) {
					view.loadUrl(url);
					return super.shouldOverrideUrlLoading(view, url);
				}
				try {
					MovieActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
				}
				return true;
			}

			// 网页加载完成
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Runs for every page that finishes, including pages followed inside the view, so
				// dismiss can be called more than once.
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
			}
		});

		url += vzyApp.getLoginTypeStr();
		movieWebView.loadUrl(url);

		// Page scripts reach JSInterface as window.Android.
		movieWebView.addJavascriptInterface(new JSInterface(), "Android");
	}

	// 仅服务器页面在本WebView中打开
	private boolean isServerUrl(String target) {
		Uri base = Uri.parse(server_url);
		Uri uri = Uri.parse(target);
		return base.getScheme() != null && base.getScheme().equalsIgnoreCase(uri.getScheme())
				&& base.getHost() != null && base.getHost().equalsIgnoreCase(uri.getHost());
	}

	// JS 接口，提供JS调用的方法。
	class JSInterface {

		@JavascriptInterface
		public void viewMovieDetail(String movieId) {
			Intent intent = new Intent(MovieActivity.this.getApplicationContext(), MovieDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("movieId", movieId);
			intent.putExtras(bundle);
			MovieActivity.this.startActivity(intent);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "微电影列表页面");
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "微电影列表页面");
	}

}
