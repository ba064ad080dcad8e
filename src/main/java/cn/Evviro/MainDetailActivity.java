/*
 * Opens one of three server-hosted topic pages in a WebView, chosen by the number extra of the
 * starting intent, and exposes navigation calls to page scripts. Links to the configured server
 * load in place while other links go to an outside app, and the loading dialog is passed to
 * MyTools.dismissLater when a page finishes. The register call starts the registration screen with
 * request code 0. onActivityResult then forwards a mine result upward and closes this screen.
 * onResume and onPause report page start and end to Baidu statistics under one page name.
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
import cn.Evviro.Lib.MyTools;
import cn.Evviro.Lib.ClickProxy;
import cn.Evviro.Lib.GlobalData;
import cn.Evviro.UI.LoadingDialog;

import com.baidu.mobstat.StatService;

public class MainDetailActivity extends Activity {

	WebView mainWebView;
	
	UserInfoManager userInfo = new UserInfoManager();
	
	LoadingDialog loadingDialog = null;
	// 返回按钮的LiearLayout
	LinearLayout backLL = null;
	// 获取服务器地址
	String server_url = GlobalData.getConfig().getServerURL();
	/**
	 * Shared prefix for all three pages; onCreate appends the page file name and the loginType
	 * query.
	 */
	String url = server_url + "mobile/";
	String webName = "";

	/**
	 * Values 1 and 2 select their own pages; any other value selects the third.
	 */
	int number = 0;
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_special_event_detail);

		loadingDialog = new LoadingDialog(this, "正在加载，请稍候...", R.drawable.ic_dialog_loading);// 加载等待窗口
		loadingDialog.show();
		
		// 关联界面上的LinearLayout-返回
		backLL = (LinearLayout) findViewById(R.id.LinearLayout_back_special_event_detail);
		// 注册事件
		backLL.setOnClickListener(new ClickProxy(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}));
		//通过intent去拿值number
		Intent intent = getIntent();
		// getExtras must not be null here; a missing number key yields 0, which falls to the else
		// branch and loads the bullying-prevention page.
		number = intent.getExtras().getInt("number");
		
		// 找到WebView
		mainWebView = (WebView) findViewById(R.id.webView_special_event_detail);
		
		// 拿到User Agent浏览器类型
		String ua = mainWebView.getSettings().getUserAgentString();
		mainWebView.getSettings().setUserAgentString(ua.replace("Android", "VZONEYOUTH Android"));
		
		//判断需要向服务器拿到的页面地址
		if(number==1){
			webName = "lawRulesEducationPlatform_mobile.html";
		}else if(number==2){
			webName = "youth_Registration_activities_Mobile_HTML.html";
		}else{
			webName = "youth_Preventbullying_activities_Mobile_HTML.html";
		}
		
		// Example: number 2 gives server_url +
		// mobile/youth_Registration_activities_Mobile_HTML.html?loginType=2.
		url += webName + "?loginType=2";
		mainWebView.getSettings().setJavaScriptEnabled(true);
		mainWebView.loadUrl(url);
		mainWebView.addJavascriptInterface(new JSInterface(), "Android");
		// 页面内跳转在当前WebView中加载，加载完成后取消加载窗口
		mainWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only links matching the server's scheme, host and port stay here; others go out
				// via ACTION_VIEW, and returning true keeps the WebView from loading them.
				if (!isServerUrl(url)) {
					// 非本站页面交给系统浏览器打开
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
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
	}
	
	/**
	 * Null, or a differing scheme, host or port (-1 when none is written), makes the link foreign.
	 */
	private boolean isServerUrl(String target) {
		if (target == null) {
			return false;
		}
		Uri base = Uri.parse(server_url);
		Uri uri = Uri.parse(target);
		return base.getScheme() != null && base.getScheme().equalsIgnoreCase(uri.getScheme())
				&& base.getHost() != null && base.getHost().equalsIgnoreCase(uri.getHost())
				&& base.getPort() == uri.getPort();
	}
	
	// 提示用户已登录
	void Dialog() {
		// Shown by register when a session token already exists.
		NoticeDialog.show(this, "您已登录！", "确定", new MyDialog.OnConfirmListener() {
			@Override
			public void onConfirmClick() {
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 跳转回到专题详情页面
		if (data != null)
			if (requestCode == 0) {
				String result = data.getStringExtra("result");
				if (result != null && result.equals("mine")) {
					Intent intent = new Intent();
					intent.putExtra("result", "mine");// 表示返回我的
					this.setResult(1, intent);
				}
			}
		finish();
	}
	//Baidu统计
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with onPageStart in onResume under the same name, so each visit is closed in the
		// statistics.
		StatService.onPageEnd(this, "专题详情页面");
	}
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "专题详情页面");
	}
	class JSInterface {
		//跳转到注册页面
		@JavascriptInterface
		public void register() {
			// An empty token means not logged in; request code 0 ties the registration result to
			// onActivityResult.
			if ("".equals(userInfo.getSessionToken())) {
				// 跳转到注册界面
				Intent intent = new Intent(getApplicationContext(),
						RegisterActivity_Platform.class);
				startActivityForResult(intent, 0);
			} else {
				Dialog();	
			}
		}
		//跳转到电影列表页面
		@JavascriptInterface
		public void movieList() {
			// The three list calls start their screens without any login check.
			Intent intent = new Intent(getApplicationContext(),MovieActivity.class);
			startActivity(intent);
		}
		//跳转到卡通列表页面
		@JavascriptInterface
		public void cartoonList(){
			Intent intent = new Intent(getApplicationContext(),CartoonActivity.class);
			startActivity(intent);
		}
		//跳转到课件列表页面
		@JavascriptInterface
		public void coursewareList(){
			Intent intent = new Intent(getApplicationContext(),CoursewareResourcesActivity.class);
			startActivity(intent);
		}
	}

}
