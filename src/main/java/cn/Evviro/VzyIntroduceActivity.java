/*
 * Shows the server's company introduction page in a WebView. A loading dialog stays up until a
 * page finishes, and a back row closes the activity. StatService page start and end calls bracket
 * resume and pause.
 */
package cn.Evviro;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import cn.Evviro.Lib.ClickProxy;
import cn.Evviro.Lib.GlobalData;
import cn.Evviro.UI.LoadingDialog;

import com.baidu.mobstat.StatService;

public class VzyIntroduceActivity extends Activity {
	WebView vzyIntroduceWebView;
	LinearLayout backLL = null;
	LoadingDialog loadingDialog = null;
	String server_url = GlobalData.getConfig().getServerURL();
	/**
	 * Both fields are set during construction, before onCreate. The page name is concatenated
	 * directly, so the configured server URL must end with its own separator.
	 */
	String url = server_url +"company.html";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vzy_introduce);
		
		loadingDialog = new LoadingDialog(this,"正在请求数据，请稍候...",R.drawable.ic_dialog_loading);
		loadingDialog.show();
		
		backLL = (LinearLayout) findViewById(R.id.LinearLayout_back_vzy_introduce);
		backLL.setOnClickListener(new ClickProxy(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				VzyIntroduceActivity.this.finish();
			}
		}));  
		
		vzyIntroduceWebView = (WebView)findViewById(R.id.webView_vzy_introduce);

		String ua = vzyIntroduceWebView.getSettings().getUserAgentString();  
		// String.replace changes every occurrence of "Android" in the default user agent, not just
		// the first.
		vzyIntroduceWebView.getSettings().setUserAgentString(ua.replace("Android", "VZONEYOUTH Android"));
		
		
		vzyIntroduceWebView.getSettings().setJavaScriptEnabled(true);
		vzyIntroduceWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return super.shouldOverrideUrlLoading(view, url);
			}
			@Override
			public void onPageFinished(WebView view, String url){
				super.onPageFinished(view, url);
				if(loadingDialog != null){
					loadingDialog.dismiss();
				}
			}
		});
		vzyIntroduceWebView.loadUrl(url);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Uses the same label as onResume so StatService can pair the start and end of the page
		// visit.
		StatService.onPageEnd(this,"微正法育介绍");
	}
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this,"微正法育介绍");
	}
}
