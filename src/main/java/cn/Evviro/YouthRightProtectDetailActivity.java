/*
 * Shows one youth rights protection item in a WebView. onCreate reads the "id" extra from the
 * launching intent and appends it, plus the application's login-type string, to a server page URL
 * that already carries the session token. It then loads that URL with JavaScript enabled and a
 * tagged user agent. The back button finishes the activity, and onResume and onPause bracket the
 * visit with StatService page start and end calls.
 */
package cn.Evviro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import cn.Evviro.Data.UserInfoManager;
import cn.Evviro.Lib.ClickProxy;
import cn.Evviro.Lib.GlobalData;

import com.baidu.mobstat.StatService;

public class YouthRightProtectDetailActivity extends Activity {
    EvviroApplication vzyApp = null;
    /**返回**/
    LinearLayout backLL = null;
    WebView youthRightProtectWebView;
    UserInfoManager userInfo = new UserInfoManager();
    String server_url = GlobalData.getConfig().getServerURL();	
    /**
     * Field initializers run when the activity is constructed, before onCreate, so the session
     * token is read once per instance.
     */
    String url = server_url+"mobile/youth_protectionDetail_mobile.html?sessionToken="+userInfo.getSessionToken();
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must be called before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youth_protect_detail);
        vzyApp = (EvviroApplication)getApplicationContext();
        Bundle bundle = new Bundle();
        Intent intent=this.getIntent();
        bundle =intent.getExtras();
        // The list screen stores the tapped item's id under this key, and it becomes the id query
        // parameter below.
        String id = bundle.getString("id");
        
        /**返回**/
        backLL = (LinearLayout)findViewById(R.id.LinearLayout_back_youth_protect_detail);
        backLL.setOnClickListener(new ClickProxy(new OnClickListener(){
            @Override
            public void onClick(View v) {
            	YouthRightProtectDetailActivity.this.finish();
            }
        }));
     
        youthRightProtectWebView = (WebView)findViewById(R.id.webView_youth_protect_detail);
        String ua = youthRightProtectWebView.getSettings().getUserAgentString();
        // Inserts a tag in front of every "Android" in the default user agent, so the server page
        // can see the tag in requests from this WebView.
        ua = ua.replace("Android", "VZONEYOUTH Android");
        youthRightProtectWebView.getSettings().setUserAgentString(ua);
        youthRightProtectWebView.getSettings().setJavaScriptEnabled(true);
        // The result has the form server +
        // mobile/youth_protectionDetail_mobile.html?sessionToken=T&id=ID, followed directly by
        // whatever getLoginTypeStr returns; no separator is added before that suffix.
        url += "&id="+id+vzyApp.getLoginTypeStr() ;
        youthRightProtectWebView.loadUrl(url);

        // Installed after loadUrl is called; links clicked inside the page are loaded into this
        // same WebView.
        youthRightProtectWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }
    
	@Override
	protected void onPause()
	{
		super.onPause();
		StatService.onPageEnd(this,"青少年维权保护详情页面");
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		StatService.onPageStart(this,"青少年维权保护详情页面");
	}
}
