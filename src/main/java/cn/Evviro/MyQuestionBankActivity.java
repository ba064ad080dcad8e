/*
 * Shows the user's question bank as a server page in a full-screen WebView, passing the stored
 * session token as a query parameter. onCreate wires the back bar to finish the activity, then
 * tags the user agent and enables JavaScript before loading the page. onResume and onPause report
 * the page to Baidu statistics under one shared name.
 */
package cn.Evviro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;

import cn.Evviro.Data.UserInfoManager;
import cn.Evviro.Lib.ClickProxy;
import cn.Evviro.Lib.GlobalData;

import com.baidu.mobstat.StatService;

public class MyQuestionBankActivity extends Activity{
	WebView myQuestionBank_contentView;
	UserInfoManager userInfo = new UserInfoManager();
	LinearLayout backLL = null;

	String server_url = GlobalData.getConfig().getServerURL();
	/**
	 * Built at construction from the configured server base; onCreate appends the session token,
	 * so the loaded address is base + "mobile/bank_mobile.html?sessionToken=" + token.
	 */
	String url = server_url + "mobile/bank_mobile.html?sessionToken=";
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_my_questionbank);
	
		backLL = (LinearLayout) findViewById(R.id.LinearLayout_back_my_questionbank);
		backLL.setOnClickListener(new ClickProxy(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		}));
		myQuestionBank_contentView = (WebView) findViewById(R.id.webView_my_questionbank);
		String ua = myQuestionBank_contentView.getSettings().getUserAgentString(); 
		// Every occurrence of "Android" in the default agent string gets the prefix, so the agent
		// the server sees carries that marker.
		myQuestionBank_contentView.getSettings().setUserAgentString(ua.replace("Android", "VZONEYOUTH Android")); //添加UA
		myQuestionBank_contentView.getSettings().setJavaScriptEnabled(true); // 可用JS
		
		url += userInfo.getSessionToken();
		myQuestionBank_contentView.loadUrl(url);	
	}		

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(MyQuestionBankActivity.this, "我的题库页面");
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(MyQuestionBankActivity.this, "我的题库页面");
	}

	
}
