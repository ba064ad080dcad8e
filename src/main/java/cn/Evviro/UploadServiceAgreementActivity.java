/*
 * Shows the upload service agreement page in a WebView with JavaScript enabled. The URL is the
 * configured server's contract page with the current time of day as a timeStamp parameter,
 * followed by the application's login type string. Links are checked by MyTools.openedOutside
 * against the server URL, and only those it does not take are loaded in the WebView. The back
 * button and the page's Android.back() call both finish the activity. onResume and onPause report
 * page start and end to Baidu statistics under one page name.
 */
package cn.Evviro;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import cn.Evviro.Data.UserInfoManager;
import cn.Evviro.Lib.MyTools;
import cn.Evviro.Lib.GlobalData;

import com.baidu.mobstat.StatService;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UploadServiceAgreementActivity extends Activity {
	EvviroApplication vzyApp = null;
	UserInfoManager userInfo = new UserInfoManager();
	
	LinearLayout LinearLayout_back = null;/** 返回按钮 **/
	WebView webView_agreement = null;/** 显示协议 **/
	
	String server_url = GlobalData.getConfig().getServerURL();
	String url = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);//设置无标题
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_service_agreement);
		vzyApp = (EvviroApplication) getApplicationContext();
		
		// Only the time of day is formatted, so the same value comes back at the same second on
		// different days.
		SimpleDateFormat simpleDateFormat=new SimpleDateFormat("HH:mm:ss");

		Date date=new Date(System.currentTimeMillis());

		String time=simpleDateFormat.format(date);
		// At 14:05:09 this yields server_url + "contract.html?timeStamp=14:05:09", so two openings
		// a second apart request different URLs.
		url = server_url + "contract.html?timeStamp="+time;
	
		webView_agreement=(WebView)findViewById(R.id.webView_agreement);
		LinearLayout_back=(LinearLayout)findViewById(R.id.LinearLayout_back);
		LinearLayout_back.setOnClickListener(new View.OnClickListener(){//返回
			@Override
			public void onClick(View v) {
				finish();//回到上个界面
			}
		});
		String ua = webView_agreement.getSettings().getUserAgentString();
		webView_agreement.getSettings().setUserAgentString(ua.replace("Android", "VZONEYOUTH Android"));
		webView_agreement.getSettings().setJavaScriptEnabled(true);//设置WebUiew属性，运行执行js脚本
		webView_agreement.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links to this server open in this WebView, others in an outside browser.
				if (MyTools.openedOutside(UploadServiceAgreementActivity.this, url, server_url)) {
					return true;
				}
				view.loadUrl(url);
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		// The login type string goes directly after the time value with no separator added here.
		url = url + vzyApp.getLoginTypeStr();
		webView_agreement.loadUrl(url);//加载Url所对应的网页页面
		// Registers the object the page reaches as "Android", whose back() ends this screen.
		webView_agreement.addJavascriptInterface(new JSInterface(), "Android");
	}
	
	class JSInterface{
		@JavascriptInterface
		public void back() { 
			finish();//销毁此activity
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// The name must match the one passed to onPageStart for the start and end to pair up.
		StatService.onPageEnd(this, "上传服务协议页面");//获得访问页面(baidu统计访问)
	}
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "上传服务协议页面");//获得访问页面(baidu统计访问)
	}
}
