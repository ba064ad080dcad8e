/*
 * Shows one law-knowledge item in a WebView, for the id passed in the "lawKnowledgeId" extra.
 * onCreate builds the page URL from the server base, the session token, the id and the login-type
 * string, and loads it. onResume rebuilds and reloads the URL on every return to the screen. Links
 * to the server's own host stay in this WebView, and other links go to an external viewer. Page
 * scripts can call loginDialog through the "Android" bridge, which offers to open the login
 * screen.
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

public class LawKnowledgeDetailActivity extends Activity {
	WebView lawKnowledge_contentView;
	UserInfoManager userInfo = new UserInfoManager();
	EvviroApplication vzyApp = null;
	
	LinearLayout backLL = null;
	/**
	 * Server base URL. It is used as the prefix of the page URL and as the reference host in
	 * isServerPage.
	 */
	String server_url = GlobalData.getConfig().getServerURL();
	
	/**
	 * Built when the field is initialised. onCreate then appends the item id and the login-type
	 * suffix, and onResume rebuilds it with the current session token.
	 */
	String url = server_url+"mobile/learningMaterialsNous_mobile.html?loginType=2&sessionToken="+userInfo.getSessionToken();
	@SuppressLint("SetJavaScriptEnabled") @Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_law_knowledge);
		// The application object supplies the login-type string that is appended to every page
		// URL.
		vzyApp = (EvviroApplication) getApplicationContext();
		
		Bundle bundle=new Bundle();
		bundle=getIntent().getExtras();
		// The list screen puts this id into the intent when a row is tapped.
		String id=bundle.getString("lawKnowledgeId");
		
		backLL = (LinearLayout) findViewById(R.id.LinearLayout_back_law_knowledge);
		
		backLL.setOnClickListener(new ClickProxy(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}));

		lawKnowledge_contentView = (WebView) findViewById(R.id.webView_law_knowledge);

		String ua = lawKnowledge_contentView.getSettings().getUserAgentString();
		// String.replace inserts the app marker before every "Android" in the default user agent,
		// not only the first one.
		lawKnowledge_contentView.getSettings().setUserAgentString(ua.replace("Android", "VZONEYOUTH Android"));
		lawKnowledge_contentView.getSettings().setJavaScriptEnabled(true);
		
		// The result has the form base + "mobile/...html?loginType=2&sessionToken=T&id=ID"
		// followed by the login-type string.
		url = url+"&id="+id+vzyApp.getLoginTypeStr();
		lawKnowledge_contentView.loadUrl(url);
		lawKnowledge_contentView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 本站页面使用自己的WebView组件来响应Url加载事件，其他页面交由默认浏览器加载
				if (isServerPage(url)) {
					view.loadUrl(url);
					// On this branch the page has already been loaded into this WebView, and the
					// framework's default result is returned.
					return super.shouldOverrideUrlLoading(view, url);
				}
				try {
					// Hosts outside the server go to whatever app handles ACTION_VIEW. If there is
					// none, the exception is only logged and nothing opens.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				return true;
			}

		});
		// 注册供页面脚本调用的接口
		lawKnowledge_contentView.addJavascriptInterface(new JSInterface(), "Android");
	}

	/**
	 * Compares only URL hosts, ignoring case. A null target, or a URL with no host part, returns
	 * false and is sent outside.
	 */
	private boolean isServerPage(String target) {
		if (target == null) {
			return false;
		}
		String host = Uri.parse(target).getHost();
		String serverHost = Uri.parse(server_url).getHost();
		return host != null && serverHost != null && host.equalsIgnoreCase(serverHost);
	}

	class JSInterface {

		@JavascriptInterface
		public void loginDialog() {
			showDialog();
		}
	}

	public void showDialog() {
		// Confirming opens the platform login screen. Cancelling does nothing and leaves this page
		// as it is.
		MyDialog.show(LawKnowledgeDetailActivity.this, "您尚未登录，是否去登录?", "取消", "登录", new MyDialog.OnConfirmListener() {

			@Override
			public void onConfirmClick() {
				Intent intent = new Intent(getApplicationContext(), LoginActivity_Platform.class);
				startActivity(intent);
			}
		}, new MyDialog.OnCancleListener() {

			@Override
			public void onCancleClick() {

			}
		});

	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Ends the StatService page timing started in onResume. The label must match the one used
		// there.
		StatService.onPageEnd(this, "法律常识详情");// 统计报表
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "法律常识详情");// 统计报表
		// Onresume runs after onCreate too, and after returning from the login screen. A fresh
		// UserInfoManager picks up the current token, so the reloaded page reflects a login made
		// meanwhile.
		userInfo = new UserInfoManager();
		url = server_url + "mobile/learningMaterialsNous_mobile.html?loginType=2&sessionToken=" + userInfo.getSessionToken()
				+ "&id=" + getIntent().getExtras().getString("lawKnowledgeId") + vzyApp.getLoginTypeStr();
		lawKnowledge_contentView.loadUrl(url);
	}
}
