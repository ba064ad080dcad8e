/*
 * Shows a payment page in a WebView, whose address is the configured server URL plus an encoded
 * message passed in the launching intent. The base class's setContentView drives setup: findView
 * binds the views and configures the WebView, initData sets the title text, and initAction
 * attaches the click listener, so onCreate can load the URL right after that call. Tapping the
 * entry button loads the typed address and hides the entry row, the back and home views finish the
 * activity, and the back key walks WebView history first.
 */
package cn.com.jallatec.activities;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;

import cn.Evviro.Lib.GlobalData;
import cn.Evviro.R;
import cn.com.dorreto.util.KeyBoardInit;
import cn.com.jallatec.fatherContext.FatherOfAllActivity;
import cn.com.jallatec.utils.WebViewUtil;

public class WebViewActivity extends FatherOfAllActivity {

	private WebView my_webView;//网页控件
	private EditText wangzhi;
	private Button webok;
    String server_url = GlobalData.getConfig().getServerURL();
    /**
     * Field initializers run at construction, so the base uses the server address configured at
     * that moment; onCreate appends the message, e.g. message "abc" gives a path ending in
     * "?encodeMessage=abc".
     */
    String url = server_url + "mobile/CMBC_pay_mobile.html?encodeMessage=";
    String encodeMessage = "";
    
    private KeyBoardInit keyBoardInit = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.webviewactivity_layout);		

		Intent intent = getIntent();
		// The launching intent must carry extras holding an "encodeMessage" string, since
		// getExtras returns null when there are none.
		encodeMessage = intent.getExtras().getString("encodeMessage");
		url =url+encodeMessage;
		my_webView.loadUrl(this.url);
		
		WebViewClient mWebviewclient = new WebViewClient(){

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Reject pages whose certificate fails validation
				super.onReceivedSslError(view, handler, error);
			}			
		};
		my_webView.setWebViewClient(mWebviewclient);
	}

	@Override
	protected void findView() {
		
		my_webView = (WebView) findViewById(R.id.webView);
		wangzhi=(EditText) findViewById(R.id.wangzhi);
		webok=(Button) findViewById(R.id.webok);
		keyBoardInit = KeyBoardInit.getInstance();
		keyBoardInit.initThirtyPartMethord(this, my_webView);
		WebViewUtil.getInstance().initWebView(this, my_webView);
	}

	@Override
	protected void initData() {
		titleStr="\u04b3";
	}

	@Override
	protected void initAction() {
		
		webok.setOnClickListener(this);
	}

	@Override
	protected void click(View v) {

		
		switch (v.getId()) {
		case R.id.webok:
			String myurl=wangzhi.getText().toString();
			my_webView.loadUrl(myurl);
			wangzhi.setVisibility(View.GONE);
			webok.setVisibility(View.GONE);
			break;
		case R.id.fanhui:
		case R.id.zhuye:
			finish();
			break;
		
		}		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// Back consumes one history step while the WebView has one; otherwise the default key
		// handling decides.
		if((keyCode ==KeyEvent.KEYCODE_BACK) && my_webView.canGoBack()){
			my_webView.goBack();
			flag=true;
		}else {
			flag=super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
}
