/*
 * Shows the special-event list as a server-hosted web page and routes the page's JavaScript calls
 * to native screens. onCreate shows a loading dialog, tags the user agent, loads the list URL and
 * registers JSInterface under the name Android. The page then calls viewDetail or viewActivity,
 * which start child activities for result. Whatever a child returns, onActivityResult finishes
 * this activity, passing a "mine" result upward with result code 1. isServerUrl decides whether
 * the user's session token may be attached to a detail URL.
 */
package cn.Evviro;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import cn.Evviro.Lib.MyTools;
import cn.Evviro.Lib.ClickProxy;
import cn.Evviro.Lib.GlobalData;
import cn.Evviro.UI.LoadingDialog;

import com.baidu.mobstat.StatService;

@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
public class SpecialEventActivity extends Activity {

	EvviroApplication vzyApp = null;

	UserInfoManager userInfo = new UserInfoManager();

	LinearLayout backLL = null;

	WebView specialEventWebView = null;

	// Read once when the activity is constructed; url below and isServerUrl both depend on it, and
	// url appends its relative path directly with no separator added.
	String server_url = GlobalData.getConfig().getServerURL();

	String url = server_url + "mobile/activity_moblie.html?loginType=2";

	LoadingDialog loadingDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because window features cannot be requested once content
		// is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_special_event);

		loadingDialog = new LoadingDialog(this,
				"正在加载，请稍候...",
				R.drawable.ic_dialog_loading);
		loadingDialog.show();

		vzyApp = (EvviroApplication) this.getApplicationContext();
		backLL = (LinearLayout) this
				.findViewById(R.id.LinearLayout_back_special_event);
		backLL.setOnClickListener(new ClickProxy(new OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
				
			}}));

		specialEventWebView = (WebView) this
				.findViewById(R.id.webView_special_event);
		// Every occurrence of "Android" in the default user agent gets the VZONEYOUTH prefix, so
		// requests from this WebView carry that marker.
		String ua = specialEventWebView.getSettings().getUserAgentString();
		specialEventWebView.getSettings().setUserAgentString(
				ua.replace("Android", "VZONEYOUTH Android"));
		specialEventWebView.getSettings().setJavaScriptEnabled(true);

		specialEventWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links followed inside the page are loaded in this same WebView.
				view.loadUrl(url);
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Runs on every page finish, including later navigations, not only the first load.
				MyTools.dismissLater(loadingDialog, view);
			}
		});
		specialEventWebView.loadUrl(url);
		specialEventWebView.addJavascriptInterface(new JSInterface(), "Android");
	}

	// Any return from a child ends this list too. No data means the child closed without a result,
	// so nothing is passed on. Request code 1 comes from viewDetail, and only a "mine" result is
	// forwarded, as result code 1 with the same extra. Results from viewActivity (code 0) match no
	// case and just finish.
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data == null) {
			finish();
			return;
		}
		switch (requestCode) {
		case 1:
			String result = data.getStringExtra("result");
			if (result != null) {
				if (result.equals("mine")) {
					Intent intent2 = new Intent();
					intent2.putExtra("result", "mine");
					setResult(1, intent2);
				}
			}
			break;
		}
		finish();
	}

	// Its methods are exposed to the page's JavaScript as Android, and the WebView calls them on a
	// background thread rather than the UI thread.
	public class JSInterface {

		@JavascriptInterface
		public void viewDetail(String webName, String name) {
			Intent intent = new Intent(SpecialEventActivity.this
					.getApplicationContext(), SpecialEventDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("webName", webName);
			bundle.putString("name", name);
			intent.putExtras(bundle);
			SpecialEventActivity.this.startActivityForResult(intent, 1);
		}

		@JavascriptInterface
		public void viewActivity(String webUrl, String title, String description) {

			Intent intent = new Intent(SpecialEventActivity.this
					.getApplicationContext(), MobileDetailActivity.class);
			Bundle bundle = new Bundle();
			userInfo = new UserInfoManager();
			String sessionToken = userInfo.getSessionToken();
			// The token is appended only when the target shares the server's scheme, host and
			// port, so pages on other hosts receive just loginType=2.
			String webDetailUrl = webUrl + "?loginType=2";
			if (isServerUrl(webUrl)) {
				webDetailUrl = webDetailUrl + "&sessionToken=" + sessionToken;
			}
			bundle.putString("url", webDetailUrl);
			bundle.putString("title", title);
			bundle.putString("description", description);
			intent.putExtras(bundle);
			SpecialEventActivity.this.startActivityForResult(intent, 0);

		}
	}

	// Returns true only when scheme and host match case-insensitively and ports are equal; a null
	// target or null server URL gives false, and paths are ignored. Uri.getPort returns -1 when no
	// port is written, so a target that spells out :443 against a server URL with no port compares
	// -1 with 443 and is treated as foreign.
	private boolean isServerUrl(String target) {
		if (target == null || server_url == null) {
			return false;
		}
		Uri base = Uri.parse(server_url);
		Uri uri = Uri.parse(target);
		return base.getScheme() != null
				&& base.getScheme().equalsIgnoreCase(uri.getScheme())
				&& base.getHost() != null
				&& base.getHost().equalsIgnoreCase(uri.getHost())
				&& base.getPort() == uri.getPort();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Uses the same label as onResume so the two Baidu Mobile Stats calls pair up as one page
		// visit.
		StatService.onPageEnd(this, "专题活动列表页面");
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "专题活动列表页面");
	}
}
