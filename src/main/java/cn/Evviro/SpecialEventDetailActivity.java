/*
 * Shows one special event's web page, whose address is built from the webName extra, and lets that
 * page open native screens. onCreate reads webName and name from the launching intent, loads
 * server_url + "mobile/" + webName + "?loginType=2" and registers JSInterface as Android.
 * Navigations that MyTools.openedOutside claims stop there, and all others load in place. register
 * starts RegisterActivity_Platform for result when no session token is stored. Any returned result
 * finishes this screen, forwarding "mine" as result code 1.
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
import cn.Evviro.UI.LoadingDialog;

import com.baidu.mobstat.StatService;

@SuppressLint("SetJavaScriptEnabled")
public class SpecialEventDetailActivity extends Activity {

	WebView specialEventWebView;

	UserInfoManager userInfo = new UserInfoManager();

	LoadingDialog loadingDialog = null;

	LinearLayout backLL = null;

	String server_url = GlobalData.getConfig().getServerURL();

	String url = server_url + "mobile/";

	String webName = "";

	String name = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_special_event_detail);

		loadingDialog = new LoadingDialog(this,
				"正在加载，请稍候...",
				R.drawable.ic_dialog_loading);
		loadingDialog.show();

		backLL = (LinearLayout) this
				.findViewById(R.id.LinearLayout_back_special_event_detail);
		backLL.setOnClickListener(new ClickProxy(new OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
				
			}}));
		
		// Expects the extras that SpecialEventActivity.viewDetail puts in; getExtras returns null
		// when an intent carries none.
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		webName = bundle.getString("webName");
		name = bundle.getString("name");

		specialEventWebView = (WebView) this
				.findViewById(R.id.webView_special_event_detail);

		specialEventWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A true result tells the WebView the URL is handled, so nothing loads here;
				// otherwise the URL is loaded in this WebView.
				if (MyTools.openedOutside(SpecialEventDetailActivity.this, url, server_url)) {
					return true;
				}
				view.loadUrl(url);
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				MyTools.dismissLater(loadingDialog, view);
			}
		});
		String ua = specialEventWebView.getSettings().getUserAgentString();
		specialEventWebView.getSettings().setUserAgentString(
				ua.replace("Android", "VZONEYOUTH Android"));
		// Example: webName "a.html" gives server_url + "mobile/a.html?loginType=2".
		url = url + webName + "?loginType=2";

		specialEventWebView.getSettings().setJavaScriptEnabled(true);
		specialEventWebView.loadUrl(url);
		specialEventWebView.addJavascriptInterface(new JSInterface(), "Android");
	}

	/**
	 * Exposed to the page as Android. Unlike the list screen's interface, these methods take no
	 * data from the page; each one just starts a native screen.
	 */
	class JSInterface {
		@JavascriptInterface
		public void register() {
			// An empty token is treated as logged out. The registration screen is started with
			// request code 0, which is the case onActivityResult handles, and a logged-in user
			// only sees a notice.
			if ("".equals(userInfo.getSessionToken())) {
				Intent intent = new Intent(SpecialEventDetailActivity.this
						.getApplicationContext(),
						RegisterActivity_Platform.class);
				startActivityForResult(intent, 0);
			} else {
				Dialog();
			}
		}

		@JavascriptInterface
		public void movieList() {
			Intent intent = new Intent(SpecialEventDetailActivity.this
					.getApplicationContext(), MovieActivity.class);
			// Started without a result, so returning from the movie, cartoon or courseware lists
			// leaves this page open.
			startActivity(intent);
		}

		@JavascriptInterface
		public void cartoonList() {
			Intent intent = new Intent(SpecialEventDetailActivity.this
					.getApplicationContext(), CartoonActivity.class);
			startActivity(intent);
		}

		@JavascriptInterface
		public void coursewareList() {
			Intent intent = new Intent(SpecialEventDetailActivity.this
					.getApplicationContext(), CoursewareResourcesActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Shows the already-logged-in notice; the confirm listener has no action of its own.
	 */
	void Dialog() {
		NoticeDialog.show(SpecialEventDetailActivity.this, "您已登录！", "确定",
				new MyDialog.OnConfirmListener() {
					@Override
					public void onConfirmClick() {
					}
				});
	}

	/**
	 * Same flow as SpecialEventActivity's, but the handled request code is 0 from register.
	 * Returning here always ends this screen, and SpecialEventActivity's own onActivityResult then
	 * finishes the list as well.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data == null) {
			finish();
			return;
		}
		switch (requestCode) {
		case 0:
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

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "专题活动详情页面");
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "专题活动详情页面");
	}
}
