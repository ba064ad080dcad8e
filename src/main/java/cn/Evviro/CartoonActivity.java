/*
 * Shows the cartoon list as a server page in a WebView, with the session token and login suffix in
 * the URL. Links pass through MyTools.openedOutside and otherwise load in the same view. The page
 * calls back through a JavaScript bridge named Android to open a cartoon or video detail screen
 * with the given id. Every resume rebuilds the URL with a fresh session token and reloads the
 * page, so the page reflects the current login.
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

public class CartoonActivity extends Activity {

	EvviroApplication vzyApp = null;
	UserInfoManager userInfo = new UserInfoManager();
	LoadingDialog loadingDialog = null;
	
	LinearLayout backLL = null;
	WebView cartoonWebView = null;
	
	String server_url = GlobalData.getConfig().getServerURL();						
	/**
	 * Field initializers run in declaration order, so userInfo already exists when this URL reads
	 * its session token.
	 */
	String url = server_url + "mobile/listCartoon2.html?sessionToken=" + userInfo.getSessionToken(); 
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cartoon);
		
		// Closed by onPageFinished once the page has loaded.
		loadingDialog = new LoadingDialog(this, "正在加载，请稍候...", R.drawable.ic_dialog_loading);
		loadingDialog.show();
		
		vzyApp = (EvviroApplication)getApplicationContext();
		
		backLL = (LinearLayout)findViewById(R.id.LinearLayout_back_cartoon);
		backLL.setOnClickListener(new ClickProxy(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();				
			}			
		}));
		
		cartoonWebView = (WebView)findViewById(R.id.webView_cartoon);
		
		String ua = cartoonWebView.getSettings().getUserAgentString();
        // Every occurrence of Android in the agent string gains a prefix, e.g. "Linux; Android 9"
        // becomes "Linux; VZONEYOUTH Android 9".
        cartoonWebView.getSettings().setUserAgentString(ua.replace("Android", "VZONEYOUTH Android"));
        
		cartoonWebView.getSettings().setJavaScriptEnabled(true);//网页支持JS
		cartoonWebView.setWebViewClient(new WebViewClient(){
			 public boolean shouldOverrideUrlLoading(WebView view,String url)//控制当点击本站页面内的链接时，依然在自己的WebView中展示页面，其他链接用外部浏览器打开
             {  
                 // Links that openedOutside handles are consumed here; all others reload this same
                 // view.
                 if (MyTools.openedOutside(CartoonActivity.this, url, server_url)) {
                 	return true;
                 }
                 view.loadUrl(url);  
                   
                 return super.shouldOverrideUrlLoading(view, url);   
             }  
			 @Override
			 public void onPageFinished(WebView view, String url) {			
				super.onPageFinished(view, url);				
				
				if (loadingDialog != null){
					loadingDialog.dismiss();
				}
			}
		});
		
		url += vzyApp.getLoginTypeStr();
		cartoonWebView.loadUrl(url); 		
		
		// Page scripts reach JSInterface under the name Android.
		cartoonWebView.addJavascriptInterface(new JSInterface(), "Android");
	}
	
	class JSInterface { 
       
        @JavascriptInterface
        public void viewCartoonDetail(String cartoonId) {
           Intent intent = new Intent(getApplicationContext(), CartoonDetailActivity.class);
			Bundle bundle = new Bundle();	
			bundle.putString("cartoonId", cartoonId);
			intent.putExtras(bundle);
			startActivity(intent);	
        }
        
        @JavascriptInterface
        public void cartoonVideoDetail(String movieId) {
           Intent intent = new Intent(getApplicationContext(), MovieDetailActivity.class);
			Bundle bundle = new Bundle();	
			bundle.putString("movieId", movieId);
			intent.putExtras(bundle);
			startActivity(intent);	
        }
	}
	@Override
    protected void onPause() {
        super.onPause();  
        
        StatService.onPageEnd(this, "法制漫画列表页面");
    }
	@Override
    protected void onResume() {
      
        StatService.onPageStart(this, "法制漫画列表页面");   
        
        userInfo = new UserInfoManager();
        // Rebuilt from server_url rather than appended to, so the login suffix added in onCreate
        // is not doubled. onResume also follows onCreate, so on first start this load replaces the
        // one issued there.
        url = server_url + "mobile/listCartoon2.html?sessionToken=" + userInfo.getSessionToken() + vzyApp.getLoginTypeStr();
        cartoonWebView.loadUrl(url);
        
        super.onResume();     
    }
}
