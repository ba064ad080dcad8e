/*
 * Shows the user agreement page from the configured server in a WebView, keeping a loading dialog
 * up until a page finishes and closing the screen when the back row is tapped. Page start and end
 * are reported to StatService from onResume and onPause.
 */
package cn.Evviro;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import cn.Evviro.Lib.ClickProxy;
import cn.Evviro.Lib.GlobalData;
import cn.Evviro.UI.LoadingDialog;

import com.baidu.mobstat.StatService;

public class UserProtocolActivity extends Activity {
	
	// 返回
	LinearLayout backLL = null;
	String server_url = GlobalData.getConfig().getServerURL();
	/**
	 * Built at construction by plain concatenation, so protocol.html is appended straight after
	 * whatever the server URL ends with.
	 */
	String url = server_url + "protocol.html";
	
	//协议详细内容
	WebView protocol_contentView;

	LoadingDialog loadingDialog = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before setContentView, or Android throws when the
		// feature is added after content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_protocol);
		
		loadingDialog = new LoadingDialog(UserProtocolActivity.this,
				"正在请求数据，请稍候...", R.drawable.ic_dialog_loading);
		loadingDialog.show();
		
		backLL = (LinearLayout) findViewById(R.id.LinearLayout_back_user_protocol);
		backLL.setOnClickListener(new ClickProxy(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UserProtocolActivity.this.finish();
			}
		}));
		
		// 详细内容初始化
		protocol_contentView = (WebView) findViewById(R.id.webView_protocol_content);
		// 加入 VZONEYOUTH Android
		String ua1 = protocol_contentView.getSettings().getUserAgentString();
		// Every occurrence of Android in the default user agent gets the extra marker in front, so
		// requests from this page carry it.
		protocol_contentView.getSettings().setUserAgentString(
				ua1.replace("Android", "VZONEYOUTH Android"));
		protocol_contentView.getSettings().setJavaScriptEnabled(true);
		protocol_contentView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return super.shouldOverrideUrlLoading(view, url);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Runs after each finished page, so later navigations inside the WebView call
				// dismiss again on the same dialog.
				if(loadingDialog!=null)loadingDialog.dismiss();
			}
		});
		protocol_contentView.loadUrl(url);
		
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(UserProtocolActivity.this, "用户协议页面");
	}
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(UserProtocolActivity.this, "用户协议页面");
	}
}
