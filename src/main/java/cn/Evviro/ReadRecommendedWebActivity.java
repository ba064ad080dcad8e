/*
 * Shows a server-hosted page in a WebView behind a loading dialog. The page address is built from
 * the configured server URL in field initialisers, before onCreate runs. onCreate changes the user
 * agent, enables JavaScript and installs a WebViewClient. That client keeps link navigation inside
 * the same view and hands the dialog to MyTools.dismissLater whenever a page finishes.
 */
package cn.Evviro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import cn.Evviro.Lib.MyTools;
import cn.Evviro.Lib.ClickProxy;
import cn.Evviro.Lib.GlobalData;
import cn.Evviro.UI.LoadingDialog;

import com.baidu.mobstat.StatService;

public class ReadRecommendedWebActivity extends Activity{
   WebView  readRecommendWebView ;
   LinearLayout backLL = null;
   LoadingDialog loadingDialog = null;
   /**
    * GlobalData's config must already be available when the activity is instantiated, since it is
    * read here rather than in onCreate.
    */
   String server_url= GlobalData.getConfig().getServerURL();
   String url= server_url+"mobile/lawEducation_supple_mobile.html";

@SuppressLint("SetJavaScriptEnabled")
@Override
public void onCreate(Bundle savedInstanceState){
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_read_recommended_web);
	
	loadingDialog = new LoadingDialog(
			this, "正在加载，请稍候...",
			R.drawable.ic_dialog_loading);
	loadingDialog.show();
	
	backLL = (LinearLayout) findViewById(R.id.LinearLayout_back_read_recommended_web);
	backLL.setOnClickListener(new ClickProxy(new View.OnClickListener() {
	@Override
	public void onClick(View v) {
		ReadRecommendedWebActivity.this.finish();
	}
	}));

	readRecommendWebView=(WebView)findViewById(R.id.webView_read_recommended);
	String ua=readRecommendWebView.getSettings().getUserAgentString();
	// Puts an extra token in front of every occurrence of Android in the default user agent, so
	// "Linux; Android 10" gains the token between the semicolon and Android.
	readRecommendWebView.getSettings().setUserAgentString(ua.replace("Android","VZONEYOUTH Android"));
	readRecommendWebView.getSettings().setJavaScriptEnabled(true);
	readRecommendWebView.setWebViewClient(new WebViewClient(){
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
		 // The URL is loaded in this same view. The super call returns false, which also tells the
		 // WebView to handle it, so followed links never leave the activity.
		 view.loadUrl(url);
		 return super.shouldOverrideUrlLoading(view, url);
		}
		 @Override
	     public void onPageFinished( WebView view,  String url)  
	     {  
	            
	            super.onPageFinished(view, url);
	            // onPageFinished fires again for each page the user navigates to, so this call can
	            // repeat after the dialog has already been dismissed.
	            MyTools.dismissLater(loadingDialog, view);
	     } 
	  });
	readRecommendWebView.loadUrl(url);
}

@Override 
protected void onPause() {
	super.onPause();
	// Reports the same page name string as ReadRecommendedActivity's StatService calls.
	StatService.onPageEnd(this, "阅读推荐页面");
}

@Override 
protected void onResume() {
	super.onResume();
	StatService.onPageStart(this, "阅读推荐页面");
}
}
