/*
 * Shows the law knowledge list as a web page from the configured server in a WebView, with the
 * session token and login type appended to its URL. The page can open the login prompt by calling
 * loginDialog on the JavaScript object "Android". Links it follows load in the same WebView unless
 * MyTools.openedOutside returns true. onResume and onPause mark the start and end of the page for
 * statistics.
 */
package cn.Evviro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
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

import com.baidu.mobstat.StatService;

public class LawKnowledgeActivity extends Activity {
	
	WebView lawKnowledge_contentView;
	
	UserInfoManager userInfo = new UserInfoManager();
	
	EvviroApplication vzyApp = null;
	
	LinearLayout backLL = null;		//页面的返回按钮
	
	/**
	 * Field initializers run when the activity is constructed, so the server URL is read once; url
	 * is completed in onCreate by appending the token and getLoginTypeStr().
	 */
	String server_url = GlobalData.getConfig().getServerURL();
	String url = server_url + "mobile/listLawKnowledge_mobile.html?sessionToken=";
	
	@SuppressLint("SetJavaScriptEnabled") 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before content is set, so this precedes
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_law_knowledge);
		
		// Throws ClassCastException unless the application object is an EvviroApplication.
		vzyApp = (EvviroApplication) getApplicationContext();
		
		backLL = (LinearLayout)this.findViewById(R.id.LinearLayout_back_law_knowledge);
		backLL.setOnClickListener(new ClickProxy(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LawKnowledgeActivity.this.finish();
			}
		}));
		
		lawKnowledge_contentView = (WebView)this.findViewById(R.id.webView_law_knowledge);		//显示法律常识列表
		
		//在WebView的默认userAgent中添加"VZONEYOUTH Android"字符串 
		String ua = lawKnowledge_contentView.getSettings().getUserAgentString();
		lawKnowledge_contentView.getSettings().setUserAgentString(ua.replace("Android", "VZONEYOUTH Android"));
		
		// Settings are applied before loadUrl, so the first request already uses the changed user
		// agent and can run scripts.
		lawKnowledge_contentView.getSettings().setJavaScriptEnabled(true); 
		url =  url+userInfo.getSessionToken()+vzyApp.getLoginTypeStr();		
		
		lawKnowledge_contentView.loadUrl(url);
		lawKnowledge_contentView.setWebViewClient(new WebViewClient() {
	        @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	            // Keeps navigation to this server inside this WebView; the super call returns false.
	            if (MyTools.openedOutside(LawKnowledgeActivity.this, url, server_url)) {
	            	return true;
	            }
	            view.loadUrl(url);
	            return super.shouldOverrideUrlLoading(view, url);
	        }
	    });
		// Page scripts see this object as "Android"; only methods marked @JavascriptInterface can
		// be called from them.
		lawKnowledge_contentView.addJavascriptInterface(new JSInterface(), "Android");
	}
	
	class JSInterface {
	        @JavascriptInterface   
	        public  void   loginDialog  ()   {  
	             showDialog();  
	        }   
	}  
	
	
	
	/**
	 * 弹出登录提示对话框
	 */
	public void showDialog(){        
		// Confirming opens LoginActivity_Platform; cancelling does nothing.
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
	
	 /**
	  * The page name must match the one in onResume, so the statistics pair each start with its
	  * end.
	  */
	 @Override
	protected void onPause() {
	    super.onPause();
	    //统计代码，记录页面结束时间
	    StatService.onPageEnd(this, "法律常识列表页面"); 
	}
	 
    @Override
    protected void onResume() {
        super.onResume();
        //页面开始统计
        StatService.onPageStart(this, "法律常识列表页面"); 
    }
    
}
