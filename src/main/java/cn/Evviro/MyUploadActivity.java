/*
 * Shows the user's uploads as a server page in a WebView, with a loading dialog over the screen
 * until a page finishes loading. The URL carries the session token plus the application's
 * login-type suffix. Links the shared helper does not open outside stay in this WebView. Page
 * start and end are reported to Baidu statistics from onResume and onPause.
 */
package cn.Evviro;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.Evviro.Data.UserInfoManager;
import cn.Evviro.Lib.MyTools;
import cn.Evviro.Lib.GlobalData;
import cn.Evviro.UI.LoadingDialog;

import com.baidu.mobstat.StatService;

public class MyUploadActivity extends Activity{

	EvviroApplication vzyApp = null;
	UserInfoManager userInfo = new UserInfoManager();
	
	LoadingDialog loadingDialog = null;
	
	WebView myUploadWebView = null;
	
	String server_url = GlobalData.getConfig().getServerURL();
	/**
	 * Field initializers run in declaration order, so userInfo and server_url already exist when
	 * this line reads them; onCreate later appends the login-type string.
	 */
	String url = server_url + "mobile/myVideo.html?sessionToken=" + userInfo.getSessionToken();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_upload);
		// Throws ClassCastException unless the application object is a EvviroApplication.
		vzyApp = (EvviroApplication)getApplicationContext();

		loadingDialog = new LoadingDialog(this,
				"正在请求数据，请稍候...", R.drawable.ic_dialog_loading);
		loadingDialog.show();
		
		myUploadWebView = (WebView) findViewById(R.id.webView_myUpload);
		String ua = myUploadWebView.getSettings().getUserAgentString(); 
		myUploadWebView.getSettings().setUserAgentString(ua.replace("Android", "VZONEYOUTH Android")); //添加UA
		myUploadWebView.getSettings().setJavaScriptEnabled(true); // 可用JS
		
		myUploadWebView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// When the helper returns true the link is handled outside, and returning true
				// stops this WebView from loading it.
				if (MyTools.openedOutside(MyUploadActivity.this, url, server_url)) {
					return true;
				}
				view.loadUrl(url);
				return super.shouldOverrideUrlLoading(view, url);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The dialog is dismissed on the first finished page; later finished pages find it
				// already dismissed.
				if(loadingDialog != null)
				{
					loadingDialog.dismiss();
				}
			}
		});

		url += vzyApp.getLoginTypeStr();
		
		myUploadWebView.loadUrl(url);
		// Registers JSInterface as the global script object "Android", so page script closes this
		// screen with Android.back().
		myUploadWebView.addJavascriptInterface(new JSInterface(), "Android");
	}
	class JSInterface{	
        /*
         * JS调用android的方法*/
        @JavascriptInterface
        public void back() { //供JS调用的方法
        	finish();
        }
    }
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(MyUploadActivity.this, "我的上传页面");
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(MyUploadActivity.this, "我的上传页面");
	}
}
