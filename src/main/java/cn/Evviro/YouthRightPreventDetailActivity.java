/*
 * Shows one youth delinquency prevention article in a WebView. The page address is built from the
 * configured server URL, the user's session token, the "id" extra sent by the list screen and the
 * application's login type string. The WebView's user agent is tagged and JavaScript is turned on
 * before the page loads. Links opened from the page stay inside the same view. onResume and
 * onPause report page start and end to Baidu statistics.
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

import cn.Evviro.Data.UserInfoManager;
import cn.Evviro.Lib.ClickProxy;
import cn.Evviro.Lib.GlobalData;

import com.baidu.mobstat.StatService;

public class YouthRightPreventDetailActivity extends Activity {
	
	UserInfoManager userInfo = new UserInfoManager();
	EvviroApplication vzyApp = null;
	LinearLayout backLL = null;
	
	WebView youthRightPreventWebView;
	
	String server_url = GlobalData.getConfig().getServerURL();
	/**
	 * Field initializers run in declaration order, so userInfo already exists here; the token is
	 * read when the activity object is created, not in onCreate.
	 */
	String url = server_url + "mobile/preventionYouthDelinquencyDetail_mobile.html" + "?sessionToken=" +userInfo.getSessionToken(); 
	
    @SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
    	
        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youth_prevent_detail);
        
        vzyApp = (EvviroApplication) getApplicationContext();
        
        Bundle bundle = new Bundle();
        // Expects the "id" extra placed by the list screen; an intent with no extras throws here.
        String id = getIntent().getExtras().getString("id");
        
        backLL = (LinearLayout) findViewById(R.id.LinearLayout_back_youth_prevent_detail);
        backLL.setOnClickListener( new ClickProxy( new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        }));
        
        youthRightPreventWebView = (WebView) findViewById(R.id.webView_youth_prevent_detail);
        //设置请求User-Agent
        String ua = youthRightPreventWebView.getSettings().getUserAgentString();
		// Puts "VZONEYOUTH " before every "Android" in the default user agent, giving the page a
		// marker it can detect.
		youthRightPreventWebView.getSettings().setUserAgentString(ua.replace("Android", "VZONEYOUTH Android"));
		
		youthRightPreventWebView.getSettings().setJavaScriptEnabled(true);
        
        // For example, token abc and id 7 give ...detail_mobile.html?sessionToken=abc&id=7,
        // followed by whatever getLoginTypeStr returns.
        url += "&id=" + id + vzyApp.getLoginTypeStr();
        
		youthRightPreventWebView.loadUrl(url);
		
		youthRightPreventWebView.setWebViewClient(new WebViewClient() {  
			  
		    @Override  
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {  
		    	  
		        // Loads the clicked link in this same WebView instead of handing it to another
		        // app.
		        view.loadUrl(url);
		  
		        return super.shouldOverrideUrlLoading(view, url);  
		    }  
		});
    }
    
    //统计代码
    @Override
    protected void onPause() {
    	super.onPause();
    	// Uses the same page name as onResume so each start is paired with its end.
    	StatService.onPageEnd(this, "预防青少年犯罪详情页面");
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	StatService.onPageStart(this, "预防青少年犯罪详情页面");
    }
}
