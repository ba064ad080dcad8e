/*
 * Shows one cartoon's detail page in a WebView for the id passed as the cartoonId extra. The query
 * carries the session token, device type 1, the device id and the login suffix. Links follow the
 * same rule as the list screen: in the view or through openedOutside. The page can call
 * cartoonPurchase through the Android bridge to offer buying the cartoon. Each resume swaps a
 * fresh session token into the existing URL and reloads the page.
 */
package cn.Evviro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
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

import com.baidu.mobstat.StatService;

public class CartoonDetailActivity extends Activity {
	
	WebView cartoonWebView;
	EvviroApplication vzyApp = null;
	UserInfoManager userInfo = new UserInfoManager();
	LinearLayout backLL = null;
	
	String server_url = GlobalData.getConfig().getServerURL();					
	/**
	 * onCreate appends the id and the rest of the query once; onResume only edits the token inside
	 * that URL.
	 */
	String url = server_url + "mobile/CartoonDetails_mobile.html?id="; 
	String id = "";	//法制漫画id
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cartoon_detail);

		vzyApp = (EvviroApplication)getApplicationContext();
		
		Intent intent = getIntent();
		id = intent.getStringExtra("cartoonId");
		
		backLL = (LinearLayout)findViewById(R.id.LinearLayout_back_cartoon_detail);
		backLL.setOnClickListener(new ClickProxy(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();				
			}			
		}));
		
		cartoonWebView = (WebView)findViewById(R.id.webView_cartoon_detail);
		
		String ua = cartoonWebView.getSettings().getUserAgentString();
        cartoonWebView.getSettings().setUserAgentString(ua.replace("Android", "VZONEYOUTH Android"));
        
		cartoonWebView.getSettings().setJavaScriptEnabled(true);//网页支持JS
		cartoonWebView.setWebViewClient(new WebViewClient(){
			 public boolean shouldOverrideUrlLoading(WebView view,String url)//控制当点击本站页面内的链接时，依然在自己的WebView中展示页面，其他链接用外部浏览器打开
             {  
                 if (MyTools.openedOutside(CartoonDetailActivity.this, url, server_url)) {
                     return true;
                 }
                 view.loadUrl(url);  
                   
                 return super.shouldOverrideUrlLoading(view, url);   
             }  
		});
		
		//获取设备id
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId needs the READ_PHONE_STATE permission.
		String deviceId = telephonyManager.getDeviceId();			
				
		// A missing extra leaves id null, and concatenation writes it into the URL as the text
		// null.
		url += id + "&sessionToken=" + userInfo.getSessionToken() + "&deviceType=1&deviceId=" + deviceId + vzyApp.getLoginTypeStr();		
		cartoonWebView.loadUrl(url); 
		
		cartoonWebView.addJavascriptInterface(new JSInterface(), "Android");
	}
	
	@Override
	public void onBackPressed(){
		finish();
	}
	
	@Override
	protected void onResume() {
		
		StatService.onPageStart(this, "漫画详情页面");   
		
		userInfo = new UserInfoManager();
		// Example: "…id=5&sessionToken=old&deviceType=1" becomes
		// "…id=5&sessionToken=new&deviceType=1"; the pattern stops at the next &, so the later
		// parameters are kept.
		url = url.replaceFirst("sessionToken=[^&]*", "sessionToken=" + userInfo.getSessionToken());
		cartoonWebView.loadUrl(url); 
		
		super.onResume();	  
    }
	 @Override
	    protected void onPause() {
	        super.onPause();  
	        
	        StatService.onPageEnd(this, "漫画详情页面");
	 }
	
	class JSInterface {   
        
        @JavascriptInterface
        public void cartoonPurchase(final String cartoonId) {
            MyDialog.show(CartoonDetailActivity.this, "此漫画资源非免费，是否购买？",
    				"取消", "确定", new MyDialog.OnConfirmListener() {
    					@Override
    					public void onConfirmClick() {
    						Intent intent = new Intent(getApplicationContext(), CartoonPurchaseActivity.class);
    						Bundle bundle = new Bundle();	
    						bundle.putString("cartoonId", cartoonId);
    						intent.putExtras(bundle);
    						startActivity(intent);	
    					}
    				}, new MyDialog.OnCancleListener() {
    					public void onCancleClick() {	
    						CartoonDetailActivity.this.finish();		
    					}
    				});         
        }
	}
	
}
