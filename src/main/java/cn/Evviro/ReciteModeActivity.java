/*
 * Shows a test paper page in a WebView for the testPaperId passed in the launching Intent, adding
 * the session token and login type to the page URL. The page's script reports results through
 * JSInterface.showToast, which opens OnlineStudyFinishedActivity with the counts and time. The
 * script can close the screen through back. onDestroy stops and destroys the WebView.
 */
package cn.Evviro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.Evviro.Data.UserInfoManager;
import cn.Evviro.Lib.GlobalData;

import com.baidu.mobstat.StatService;

public class ReciteModeActivity extends Activity {

	WebView reciteMode_contentView;
	
	UserInfoManager userInfo = new UserInfoManager();
	EvviroApplication vzyApp = null;

	String server_url = GlobalData.getConfig().getServerURL();

	/**
	 * The URL ends with an open sessionToken parameter; onCreate appends the token, then "&id="
	 * with the paper id, then the login type string.
	 */
	String url = server_url + "mobile/test_mobile.html?sessionToken=";
	int testPaperId = 0;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_learning_mode);
		
		vzyApp = (EvviroApplication) getApplicationContext();
		
		//获得传过来的试卷id值
		Bundle data = new Bundle();
		Intent intent = getIntent();
		data  = intent.getExtras();
		// getInt yields 0 when the key is absent from the extras.
		testPaperId = data.getInt("testPaperId");
		//加载背诵模式页面
		reciteMode_contentView = (WebView)findViewById(R.id.webView_learning_mode);
		
		String ua = reciteMode_contentView.getSettings().getUserAgentString();
		reciteMode_contentView.getSettings().setUserAgentString(ua.replace("Android", "VZONEYOUTH Android"));
		 
		//开启JavaScript支持
		reciteMode_contentView.getSettings().setJavaScriptEnabled(true);
		// For example, token "abc" and id 7 give
		// ".../mobile/test_mobile.html?sessionToken=abc&id=7" followed by the login type string.
		url = url + userInfo.getSessionToken() + "&id=" + testPaperId + vzyApp.getLoginTypeStr();
		reciteMode_contentView.loadUrl(url);
		//webView对象添加接口类
		reciteMode_contentView.addJavascriptInterface(new JSInterface(), "Android");
		
	}
	
	@Override
    protected void onDestroy(){
		super.onDestroy();
		// Loading is stopped and child views are removed before destroy(), and the field is then
		// cleared so nothing here refers to the destroyed WebView.
		reciteMode_contentView.stopLoading();
		reciteMode_contentView.removeAllViews();
		reciteMode_contentView.destroy();
		reciteMode_contentView = null;
	}
	/** 
     * 
     * 定义JavaScript调用的接口
     * 
     *
     */  
	class JSInterface{  
		  
        /** 
         *  在测试模式下，将结果传递给入口调用该方法的js
         * @param error 
         * @param right
         * @param time
         */  
        @JavascriptInterface  
        public void  showToast(String error, String right, String time){  
        	//将js页面计算的错误数量和正确数量等数据传递到下一个页面  
            Intent intent = new Intent(getApplicationContext(),
        			OnlineStudyFinishedActivity.class);
        	// error, right and time are passed on unchanged as strings under incorrect, correct
        	// and time, together with the paper id of the test just taken.
        	Bundle bundle = new Bundle();
        	bundle.putInt("testPaperId", testPaperId);
        	bundle.putString("incorrect", error);
        	bundle.putString("correct", right);
        	bundle.putString("time", time);
        	intent.putExtras(bundle);
            // This screen stays open behind the results screen; the page closes it by calling
            // back.
            startActivity(intent);  
        }  
          
        /** 
         * 利用js来进行界面返回
         */  
        @JavascriptInterface  
        public void back(){  
            finish();  
        }  
    }
	@Override
	protected void onPause() {
		super.onPause();
		// Page end and start are recorded on pause and resume under the same label.
		StatService.onPageEnd(this, "试卷测试模式页面");
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "试卷测试模式页面");
	}
}
