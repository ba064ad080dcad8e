/*
 * Shows the youth rights protection page from the configured server in a WebView. The page address
 * is fixed and carries no session token or parameters. The user agent is tagged and JavaScript is
 * enabled before loading, and links opened from the page stay in the same view. onResume and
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

import cn.Evviro.Lib.ClickProxy;
import cn.Evviro.Lib.GlobalData;

import com.baidu.mobstat.StatService;

public class YouthRightProtectActivity extends Activity {
	
	WebView youthProtectionWebView;
	LinearLayout backLL = null;
	
	String server_url = GlobalData.getConfig().getServerURL();
	/**
	 * Built when the activity object is created; the address is the same for every visit.
	 */
	String url = server_url + "mobile/youth_protection_mobile.html";
	
    @SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
    	
        // Must be called before setContentView, or Android rejects the window feature.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youth_protection);
        
        backLL = (LinearLayout) findViewById(R.id.LinearLayout_back_youth_protection);
        backLL.setOnClickListener( new ClickProxy( new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        }));
        
        youthProtectionWebView = (WebView) findViewById(R.id.webView_youth_protection);
        
        //设置请求User-Agent
        String ua = youthProtectionWebView.getSettings().getUserAgentString();
		// Puts "VZONEYOUTH " before each "Android" in the default user agent, so the page can
		// detect it.
		youthProtectionWebView.getSettings().setUserAgentString(ua.replace("Android", "VZONEYOUTH Android"));
		
		youthProtectionWebView.getSettings().setJavaScriptEnabled(true);
		
		// The client is set before loadUrl, so links followed from the first page are already
		// handled by this view.
		youthProtectionWebView.setWebViewClient(new WebViewClient() {  
			  
		    @Override  
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {  
		    	  
		        // Loads the clicked link in this WebView instead of opening another app.
		        view.loadUrl(url);
		  
		        return super.shouldOverrideUrlLoading(view, url);  
		    }  
		});
        
		youthProtectionWebView.loadUrl(url);
    }
    
    //统计代码
    @Override
    protected void onPause() {
    	super.onPause();
    	// Uses the same page name as onResume so the statistics pair start and end.
    	StatService.onPageEnd(this, "青少年权益保护页面");
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	StatService.onPageStart(this, "青少年权益保护页面");
    }
}
