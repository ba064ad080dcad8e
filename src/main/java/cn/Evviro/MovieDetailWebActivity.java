/*
 * Plays one movie by loading the server's mobile video page for the id passed as the "movieId"
 * extra. The query also carries the session token, device type 1, the phone's device id and the
 * login-type text. The WebView keeps server links, sends other links to outside apps, and lets the
 * page's moviePurchase call offer a purchase dialog. The lifecycle hooks talk to the page by
 * running JavaScript: onPause pauses the first video element, a configuration change calls demoX
 * or demoY by orientation, and onResume reloads the page with a fresh token.
 */
package cn.Evviro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.content.res.Configuration;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.Evviro.Data.UserInfoManager;
import cn.Evviro.Lib.GlobalData;

//以本地Web方式实现电影观看
public class MovieDetailWebActivity extends Activity {
	EvviroApplication vzyApp = null;
	UserInfoManager userInfo = new UserInfoManager();

	WebView movieWebView = null;

	// 跳转到电影详情列表连接
	String server_url = GlobalData.getConfig().getServerURL();
	String url = server_url + "mobile/video_mobile.html?id=";
	/**
	 * Null if the starting intent lacks "movieId", which then appears in the URL as the text
	 * "null".
	 */
	String id = "";

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_movie_detail_web);

		vzyApp = (EvviroApplication) getApplicationContext();

		Intent intent = getIntent();
		id = intent.getStringExtra("movieId");

		movieWebView = (WebView) findViewById(R.id.webView_movie_detail);

		// 为客户端设置userAngent，方便进行前后台区分
		String ua = movieWebView.getSettings().getUserAgentString();
		movieWebView.getSettings().setUserAgentString(ua.replace("Android", "VZONEYOUTH Android"));
		movieWebView.getSettings().setJavaScriptEnabled(true);
		movieWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (isServerUrl(url)) {
					view.loadUrl(url);
					return super.shouldOverrideUrlLoading(view, url);
				}
				try {
					MovieDetailWebActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
				}
				return true;
			}
		});

		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		String deviceId = telephonyManager.getDeviceId();

		// onResume rewrites the value after the first "sessionToken=", so the id must not contain
		// that text; id 42 and token abc give
		// "...video_mobile.html?id=42&sessionToken=abc&deviceType=1&deviceId=...".
		url += id + "&sessionToken=" + userInfo.getSessionToken() + "&deviceType=1&deviceId=" + deviceId;
		url += vzyApp.getLoginTypeStr();
		movieWebView.loadUrl(url);

		movieWebView.addJavascriptInterface(new JSInterface(), "Android");
	}

	// 仅服务器页面在本WebView中打开
	private boolean isServerUrl(String target) {
		Uri base = Uri.parse(server_url);
		Uri uri = Uri.parse(target);
		return base.getScheme() != null && base.getScheme().equalsIgnoreCase(uri.getScheme())
				&& base.getHost() != null && base.getHost().equalsIgnoreCase(uri.getHost());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Each function must be defined by the loaded page; orientations other than landscape
			// and portrait send nothing.
			movieWebView.loadUrl("javascript:demoX()");
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			movieWebView.loadUrl("javascript:demoY()");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Pauses only the first video element; if the page has none, the script fails inside the
		// page without affecting the activity.
		String js = "(function(){ var video = document.getElementsByTagName('video')[0]; video.pause(); })()";
		movieWebView.loadUrl("javascript: " + js);
	}

	@Override
	protected void onResume() {
		// Also runs right after onCreate, so the page is loaded again on first start. Every return
		// from the background restarts the page, with the current session token.
		userInfo = new UserInfoManager();
		// The pattern stops at the next '&', so "id=42&sessionToken=old&deviceType=1" becomes
		// "id=42&sessionToken=new&deviceType=1" and the rest of the URL stays unchanged.
		url = url.replaceFirst("sessionToken=[^&]*", "sessionToken=" + userInfo.getSessionToken());
		movieWebView.loadUrl(url);
		super.onResume();
	}

	// JS 接口，提供JS调用的方法。
	class JSInterface {

		@JavascriptInterface
		public void moviePurchase(final String movieId) {
			MyDialog.show(MovieDetailWebActivity.this, "此电影资源非免费，是否购买？", "取消", "确定",
					new MyDialog.OnConfirmListener() {
						@Override
						public void onConfirmClick() {
							Intent intent = new Intent(MovieDetailWebActivity.this.getApplicationContext(), MoviePurchaseActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("movieId", movieId);
							intent.putExtras(bundle);
							MovieDetailWebActivity.this.startActivity(intent);
						}
					}, new MyDialog.OnCancleListener() {
						@Override
						public void onCancleClick() {
							MovieDetailWebActivity.this.finish();
						}
					});
		}
	}
}
