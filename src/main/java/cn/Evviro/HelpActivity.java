/*
 * Shows the help page in an embedded WebView with JavaScript on, under a back bar that closes the
 * screen. The page URL includes the current session token as a query parameter, and the WebView's
 * user agent gets an extra marker inserted before "Android". Page start and end are reported to
 * the statistics service in onResume and onPause.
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

/**
 * 帮助页面
 * 
 */
public class HelpActivity extends Activity {
    UserInfoManager   userInfo      = new UserInfoManager();
    LinearLayout      backLL        = null;
    WebView           helpWebView   = null;
    /**
     * Both URL fields are built when the activity object is created, before onCreate, so the URL
     * uses the session token held at that moment; a token changed later is not picked up while
     * this screen lives.
     */
    String            server_url    = GlobalData.getConfig().getServerURL();
    String            url           = server_url + "mobile/YOUTHRaiders.html?sessionToken=" + userInfo.getSessionToken();
    
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        
        //绑定返回按钮
        backLL    = (LinearLayout)findViewById(R.id.LinearLayout_back_help);
        backLL.setOnClickListener((new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        })));
        
        //绑定WebView
        helpWebView = (WebView)findViewById(R.id.webView_help);
        String ua = helpWebView.getSettings().getUserAgentString(); 
        // Every "Android" in the default user agent gets the marker in front of it, which lets the
        // page tell requests from this app apart.
        helpWebView.getSettings().setUserAgentString(ua.replace("Android", "VZONEYOUTH Android"));
        helpWebView.getSettings().setJavaScriptEnabled(true);
        helpWebView.loadUrl(url);
        helpWebView.setWebViewClient(new WebViewClient(){
            @Override  
            public boolean shouldOverrideUrlLoading(WebView view, String url) {    
                // Links are loaded into this same WebView, so navigation stays inside the help
                // screen instead of going to an outside browser.
                view.loadUrl(url);    
                return super.shouldOverrideUrlLoading(view, url); 
            }
        });
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Ends the page period that onResume started, so every visit is paired even when the
        // screen goes to the background.
        StatService.onPageEnd(this, "帮助页面");
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onPageStart(this, "帮助页面");    
    }
}
