/*
 * Shows a server-hosted activity page in a WebView and lets page scripts call back into the app.
 * onCreate builds the page URL from the configured server address, the stored session token and
 * the application's login-type string. Its WebViewClient keeps same-server links inside the view
 * and sends other links out through an ACTION_VIEW intent. onResume re-reads the token and reloads
 * the page, so a login made on another screen takes effect on return. The JSInterface object,
 * exposed to scripts as Android, checks the token before upload or purchase and starts the
 * matching screens.
 */
package cn.Evviro;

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
import cn.Evviro.Lib.LogFile;
import cn.Evviro.UI.LoadingDialog;

public class LetsGoLawsOfDivisionActivity extends Activity {
	/**
	 * Read from the application context in onCreate and again in onResume; it supplies the
	 * login-type suffix appended to the URL.
	 */
	EvviroApplication vzyApp = null;
	/**
	 * Created at construction, so the url field below uses the token present at that moment;
	 * onResume and the JS methods make fresh instances to read the current token.
	 */
	UserInfoManager userInfo = new UserInfoManager();
	LoadingDialog loadingDialog = null;
	// 返回按钮的LiearLayout
	LinearLayout backLL = null;
	
	WebView letsGoWebView = null;
	
	//服务器地址
	String server_url = GlobalData.getConfig().getServerURL();
	//页面访问URL地址
	String url = server_url + "mobile/activity/letsGo_lls/index.html?loginType=2&sessionToken="+ userInfo.getSessionToken();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, otherwise Android throws when the feature is requested.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lets_go_laws_of_division);

		loadingDialog = new LoadingDialog(this, "正在加载，请稍候...",
				R.drawable.ic_dialog_loading);
		loadingDialog.show();
		
		vzyApp = (EvviroApplication) getApplicationContext();
		
		// 关联界面上的LinearLayout-返回
		backLL = (LinearLayout) findViewById(R.id.LinearLayout_back_letsgo);
		// 注册事件
		backLL.setOnClickListener(new ClickProxy(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}));
		// 找到WebView
		letsGoWebView = (WebView) findViewById(R.id.webView_letsGoLawsOfDivision);
		// 拿到User Agent浏览器类型
		String ua = letsGoWebView.getSettings().getUserAgentString();
		// String.replace changes every occurrence of Android in the default agent string, so each
		// request carries the VZONEYOUTH marker next to the platform name.
		letsGoWebView.getSettings().setUserAgentString(
				ua.replace("Android", "VZONEYOUTH Android"));

		letsGoWebView.getSettings().setJavaScriptEnabled(true);
		// 网页加载完成后取消加载窗口
		letsGoWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A link matching the server's scheme, host and port stays in this view; anything
				// else goes to another app, and returning true stops the WebView from loading it
				// itself.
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
				// Runs for each finished page, including in-site navigations, so dismissLater can
				// receive the same dialog more than once.
				MyTools.dismissLater(loadingDialog, view);
				
			}
		});
		
		// The base url already holds loginType=2 and the token, so the suffix lands after them;
		// url always contains '?', so the log call below keeps only the part before the query.
		url += vzyApp.getLoginTypeStr();//确定登录方式
		// 只记录不含参数的地址，避免sessionToken写入日志
		LogFile.v("url", url.substring(0, url.indexOf('?')));
		//加载页面
		letsGoWebView.loadUrl(url);
		//添加JS接口
		letsGoWebView.addJavascriptInterface(new JSInterface(), "Android");
	}
	
	/**
	 * Scheme and host are compared case-insensitively and the port exactly; Uri.getPort returns -1
	 * when no port is written, so a link with an explicit default port does not match a server
	 * address without one. A null target, or a server address lacking a scheme or host, counts as
	 * foreign.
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
	
	@Override
	protected void onResume() {
		// onResume also runs right after onCreate, so on first start the page is requested a
		// second time; each run reads the token anew, picking up a login made in
		// LoginActivity_Platform.
		userInfo = new UserInfoManager();
		
		vzyApp = (EvviroApplication) getApplicationContext();
				
		//页面访问URL地址
		url = server_url + "mobile/activity/letsGo_lls/index.html?sessionToken=" + userInfo.getSessionToken() + vzyApp.getLoginTypeStr();
		
		letsGoWebView.loadUrl(url);
		
		super.onResume();
	}
	
	/**
	 * These methods run on the WebView's JavaScript bridge thread, not the UI thread; each one
	 * either shows a dialog or starts a new screen.
	 */
	class JSInterface {
		private boolean isSuccess = false;
		private boolean isError = false;
		String id = "";
		
		//上传视频方法
		@JavascriptInterface
		public void uploadVideo() {
			// An empty token means no login, so the user is offered the login screen and cancel
			// does nothing.
			userInfo = new UserInfoManager();
			if (userInfo.getSessionToken().equals("")) {
				MyDialog.show(LetsGoLawsOfDivisionActivity.this,
						"您尚未登录，是否去登录？", "取消", "确认",
						new MyDialog.OnConfirmListener() {
							@Override
							public void onConfirmClick() {
								Intent intent = new Intent(
										getApplicationContext(),
										LoginActivity_Platform.class);
								startActivity(intent);
							}
						}, new MyDialog.OnCancleListener() {
							@Override
							public void onCancleClick() {

							}
						});
			} else {// 上传视频
				Intent intent = new Intent(getApplicationContext(),UploadVideoActivity.class);
				startActivity(intent);
			}
		}
		

		// 弹出框判断是否跳到购买页面
		@JavascriptInterface
		public void showWindow(final String movieId) {
			// Kept in the field id, which the purchase confirm handler reads when tapped and
			// passes on as the movieId extra.
			id = movieId;
			userInfo = new UserInfoManager();
			if (userInfo.getSessionToken().equals("")) {
				MyDialog.show(LetsGoLawsOfDivisionActivity.this,
						"您尚未登录，是否去登录？", "取消", "确认",
						new MyDialog.OnConfirmListener() {
							@Override
							public void onConfirmClick() {
								Intent intent = new Intent(
										getApplicationContext(),
										LoginActivity_Platform.class);
								startActivity(intent);
							}
						}, new MyDialog.OnCancleListener() {
							@Override
							public void onCancleClick() {

							}
						});
			} else {
				MyDialog.show(LetsGoLawsOfDivisionActivity.this,
						"此电影资源非免费，是否购买？", "取消", "确定",
						new MyDialog.OnConfirmListener() {
							@Override
							public void onConfirmClick() {
								// 跳转購買界面
								Intent intent = new Intent(
										getApplicationContext(),
										LetsGoLawsOfDivisionMoviePurchaseActivity.class);
								//传值movieId
								Bundle bundle = new Bundle();
								bundle.putString("movieId", id);
								intent.putExtras(bundle);
								
								startActivity(intent);

							}
						}, new MyDialog.OnCancleListener() {
							@Override
							public void onCancleClick() {

							}
						});
			}
		}

		// 电影列表播放视频方法
		@JavascriptInterface
		public void playVideo(String id) {

			// The id string from the page is passed unchanged as the id extra.
			Intent intent = new Intent(getApplicationContext(),VideoPlayDetailsActivity.class);
			
			intent.putExtra("id", id);
			startActivity(intent);
		}
		
		//跳转到节目详情页面
		@JavascriptInterface
		public void columnVideo(String id){
			Intent intent = new Intent(getApplicationContext(),ProgrammeMovieDetailActivity.class);
			intent.putExtra("id",id);
			startActivity(intent);
		}
		
	}
	
}
