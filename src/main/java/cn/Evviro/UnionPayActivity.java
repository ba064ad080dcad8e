/*
 * Opens a payment page in a WebView. The encodeMessage extra from the launching Intent is appended
 * to a fixed payment path on the configured server, and the result is loaded with JavaScript
 * enabled and a keyboard helper attached. The page can call Android.closeActivity() to end the
 * activity. Any SSL error cancels the load instead of continuing it.
 */
package cn.Evviro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.Evviro.Lib.GlobalData;
import cn.com.dorreto.util.KeyBoardInit;
import cn.com.jallatec.utils.WebViewUtil;

/**
 * 用户支付页面
 */
public class UnionPayActivity extends Activity {
	WebView webView = null;/** 显示用户支付页面视图组件 **/
	
	EvviroApplication vzyApp = null;/** 全局变量 **/
	String server_url = GlobalData.getConfig().getServerURL();
	/**
	 * Field initializers run when the activity object is built, before onCreate, so the server URL
	 * is read from GlobalData at that point.
	 */
	String url = server_url + "mobile/CMBC_pay_mobile.html?encodeMessage=";
	String encodeMessage = "";/** 上个页面传入的编码信息 **/
	
	private KeyBoardInit keyBoardInit = null;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);//设定界面布局
		vzyApp = (EvviroApplication) getApplicationContext();
		Intent intent = getIntent();//得到之前的页面传过来的intent对象
		// The launcher must supply extras; getExtras() returns null for an Intent without them,
		// and this line would then throw.
		encodeMessage = intent.getExtras().getString("encodeMessage");
		webView = (WebView) findViewById(R.id.webView_content);//使用findViewById()方法寻找组件
		keyBoardInit = KeyBoardInit.getInstance();//开启第3方支付 键盘输入--(招行)
		keyBoardInit.initThirtyPartMethord(this, webView);//第3方支付 --- (招行)
		
		WebViewUtil.getInstance().initWebView(this,webView);
		String ua = webView.getSettings().getUserAgentString();
    	// Each "Android" in the default user agent becomes "VZONEYOUTH Android"; for example
    	// "Mozilla/5.0 (Linux; Android 9)" becomes "Mozilla/5.0 (Linux; VZONEYOUTH Android 9)".
    	webView.getSettings().setUserAgentString(ua.replace("Android", "VZONEYOUTH Android"));
		webView.getSettings().setJavaScriptEnabled(true);//设置WebView属性
		// The message is appended as it was received, with no URL encoding.
		url= url + encodeMessage;//得到url链接内容
		webView.loadUrl(url);//加载webView对应的url地址
		webView.addJavascriptInterface(new JSInterface(),"Android");
		WebViewClient mWebviewclient = new WebViewClient(){  
            @Override  
            public void onReceivedSslError(WebView view,  
                    SslErrorHandler handler, SslError error) {  
                // cancel() stops the page load on any certificate problem rather than going on
                // with it.
                handler.cancel();  
            }  
        };  
        webView.setWebViewClient(mWebviewclient);
	}
	
	//支付完成后返回时的JS
	class JSInterface{
		@JavascriptInterface
		public void closeActivity() { 
			// Called from page script under the name registered as "Android".
			finish();
		}
	}
}
