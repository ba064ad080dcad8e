/*
 * Shows the law-library web page in a WebView. onCreate builds the URL once from the server base,
 * the session token and the login-type string, and loads it. A WebViewClient keeps links to the
 * server host inside this WebView and sends other hosts to an external viewer. onPause and
 * onResume only report page timing, so the page is not reloaded when the screen returns.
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

public class LawLibraryActivity extends Activity {
	WebView lawLibrary_contentView;
	UserInfoManager userInfo = new UserInfoManager();
	EvviroApplication vzyApp = null;

	LinearLayout backLL = null;
	String server_url = GlobalData.getConfig().getServerURL();

	/**
	 * Ends with an empty "sessionToken=" value. onCreate appends the token and the login-type
	 * string right after it.
	 */
	String url = server_url + "mobile/listLawLibrary_mobile.html?sessionToken=";

	@SuppressLint("SetJavaScriptEnabled") @Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_law_library);
		vzyApp = (EvviroApplication) getApplicationContext();

		backLL = (LinearLayout) findViewById(R.id.LinearLayout_back_law_library);

		backLL.setOnClickListener(new ClickProxy(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}));

		lawLibrary_contentView = (WebView) findViewById(R.id.webView_law_library);

		String ua = lawLibrary_contentView.getSettings().getUserAgentString();
		// Every "Android" in the default user agent gets the app marker put in front of it.
		lawLibrary_contentView.getSettings().setUserAgentString(ua.replace("Android", "VZONEYOUTH Android"));
		lawLibrary_contentView.getSettings().setJavaScriptEnabled(true);

		// The token is read once, from the UserInfoManager created with the activity.
		url = url + userInfo.getSessionToken() + vzyApp.getLoginTypeStr();
		lawLibrary_contentView.loadUrl(url);
		lawLibrary_contentView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 本站页面使用自己的WebView组件来响应Url加载事件，其他页面交由默认浏览器加载
				if (isServerPage(url)) {
					view.loadUrl(url);
					// The server-host page has already been loaded here, and the default result is
					// returned.
					return super.shouldOverrideUrlLoading(view, url);
				}
				try {
					// Other hosts go to an external ACTION_VIEW handler. If none exists, the error
					// is only logged.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				return true;
			}

		});
	}

	/**
	 * Matches hosts ignoring case. A null target, or a URL without a host, counts as external.
	 */
	private boolean isServerPage(String target) {
		if (target == null) {
			return false;
		}
		String host = Uri.parse(target).getHost();
		String serverHost = Uri.parse(server_url).getHost();
		return host != null && serverHost != null && host.equalsIgnoreCase(serverHost);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "法律库列表页面");// 统计报表
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts the page timing that onPause ends, under the same label.
		StatService.onPageStart(this, "法律库列表页面");// 统计报表
	}
}
