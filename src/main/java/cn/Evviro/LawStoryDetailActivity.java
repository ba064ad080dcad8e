/*
 * Shows one law story as a web page, whose address is built from the server address, the stored
 * session token, the story id passed in the intent extras and the login type suffix. onCreate
 * wires the back button, tags the user agent, turns on JavaScript, loads the page and installs a
 * client that keeps links on the server's scheme and host inside the WebView and hands every other
 * link to an outside activity. The page can call a script object named Android to ask for a login
 * prompt, whose confirm button opens the login screen. onResume rebuilds the address and reloads
 * it, so coming back from the login screen loads the page with the new token.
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

public class LawStoryDetailActivity extends Activity {
	
	UserInfoManager userInfo = new UserInfoManager();
	
	EvviroApplication vzyApp = null;
	
	LinearLayout backLL = null;
	
	WebView lawStory_contentView; 
	
	/**
	 * Field initialisers run when the activity is constructed, before onCreate. The server address
	 * is read once here; the user info is read again each time onResume rebuilds the address.
	 */
	String server_url = GlobalData.getConfig().getServerURL();
	
	// 请求查询信息的服务
	String 	url = server_url + "mobile/learningMaterialsStory_mobile.html?sessionToken=" + userInfo.getSessionToken();
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_law_story);
		
		vzyApp = (EvviroApplication)getApplicationContext();
		
		Bundle bundle = new Bundle();
		Intent intent = getIntent();
		bundle = intent.getExtras();
		
		// The id comes from the "lawStoryId" extra that the list screen puts in the intent;
		// onResume reads the same extra again.
		String id = bundle.getString("lawStoryId");
		
		backLL = (LinearLayout)findViewById(R.id.LinearLayout_back_law_story);
		
		backLL.setOnClickListener(new ClickProxy(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		}));
		
		lawStory_contentView = (WebView)findViewById(R.id.webView_law_story);
		
		String ua = lawStory_contentView.getSettings().getUserAgentString();
		// Every "Android" in the default user agent gets the app tag in front of it, so the server
		// can tell the request comes from this app.
		lawStory_contentView.getSettings().setUserAgentString(ua.replace("Android", "VZONEYOUTH Android"));
		
		lawStory_contentView.getSettings().setJavaScriptEnabled(true); 
		
		// This extends the url field itself with the id and login type; onResume rebuilds it with
		// the current session token before reloading.
		url = url + "&id=" + id + vzyApp.getLoginTypeStr();
		
		lawStory_contentView.loadUrl(url);
		// 如果不设置WebViewClient，请求会跳转系统浏览器
		lawStory_contentView.setWebViewClient(new WebViewClient(){

			// 当某个连接被点击时触发这个方法
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (isServerUrl(url)) {
					// 使用当前WebView处理跳转
					view.loadUrl(url);
					// true表示由应用程序处理，false由系统调用浏览器处理
					return super.shouldOverrideUrlLoading(view, url);
				}
				// 其他站点的链接交给系统浏览器打开
				try {
					// A link that no installed app can open is dropped rather than crashing the
					// activity. Returning true keeps the WebView from loading it.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				return true;
			}
			
		});
		// 设置和js交互的桥梁
		lawStory_contentView.addJavascriptInterface(new JSInterface(), "Android");
		
	}
	
	// 判断链接是否属于本应用的服务器
	private boolean isServerUrl(String target) {
		if (target == null) {
			return false;
		}
		Uri base = Uri.parse(server_url);
		Uri uri = Uri.parse(target);
		// The base host and scheme are checked for null first; a link with no host gives null,
		// which equalsIgnoreCase treats as not equal.
		return base.getHost() != null && base.getScheme() != null
				&& base.getHost().equalsIgnoreCase(uri.getHost())
				&& base.getScheme().equalsIgnoreCase(uri.getScheme());
	}
	
	class JSInterface {
		@JavascriptInterface
		public void loginDialog() {
			showDialog();
		}
	}
	
	public void showDialog() {
		// The confirm button opens the login screen; the cancel button only closes the dialog.
		MyDialog.show(this, "您尚未登录，是否去登录?", "取消", "登录", new MyDialog.OnConfirmListener() {
					@Override
					public void onConfirmClick() {
						Intent intent = new Intent(getApplicationContext(),LoginActivity_Platform.class);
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
		// Closes the statistics page span that onResume opens under the same page name.
		StatService.onPageEnd(this, "法律故事详情页面");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A fresh UserInfoManager is made so the token is read again, picking up a login done
		// while this screen was hidden.
		userInfo = new UserInfoManager();
		url = server_url + "mobile/learningMaterialsStory_mobile.html?sessionToken=" + userInfo.getSessionToken()
				+ "&id=" + getIntent().getExtras().getString("lawStoryId") + vzyApp.getLoginTypeStr();
		lawStory_contentView.loadUrl(url);
		StatService.onPageStart(this, "法律故事详情页面");
	}
}
