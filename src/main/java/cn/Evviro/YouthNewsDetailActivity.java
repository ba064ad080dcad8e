/*
 * Shows one news item's detail page in a WebView, with JavaScript on and a modified user agent.
 * The page URL is built from the configured server URL, the "newsId" extra passed by the list
 * screen and the app's login type string. Both URL fields are set when the activity is
 * constructed, and onCreate() appends the id and login string before loading.
 */
package cn.Evviro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import cn.Evviro.Lib.ClickProxy;
import cn.Evviro.Lib.GlobalData;

import com.baidu.mobstat.StatService;

/*
 * 资讯动态详情页面
 * 
 */
public class YouthNewsDetailActivity extends Activity
{
	WebView newsDetail_contentView;
    EvviroApplication vzyApp = null;
	LinearLayout backLL = null;
	
	 @SuppressWarnings("deprecation")
	 String server_url = GlobalData.getConfig().getServerURL();	 
     String url = server_url+"mobile/newsDetail_mobile.html?id=";

    @SuppressLint("SetJavaScriptEnabled")
    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_youth_news_detail);
		
        vzyApp = (EvviroApplication) getApplicationContext();
		// If the extra is missing, string concatenation puts the text "null" into the URL.
		String id =getIntent().getStringExtra("newsId");	
		
		backLL=(LinearLayout)findViewById(R.id.LinearLayout_back_youth_news_detail);
  		backLL.setOnClickListener(new ClickProxy(new OnClickListener()
  		{
            public void onClick(View v)
            {
                finish();
            }
        }));
     
  		newsDetail_contentView = (WebView) findViewById(R.id.newsDetail_content);
  		 String ua = newsDetail_contentView.getSettings().getUserAgentString();
  		// String.replace adds the prefix before every "Android" in the default agent string.
  		newsDetail_contentView.getSettings().setUserAgentString(ua.replace("Android", "VZONEYOUTH Android"));
  		 newsDetail_contentView.getSettings().setJavaScriptEnabled(true);     
       newsDetail_contentView.setWebViewClient(new WebViewClient(){  
            // Links load in this same WebView, and returning true keeps the system from handling
            // them. The layout settings are applied only here, so they take effect from the first
            // followed link onward, not for the first page.
            public boolean shouldOverrideUrlLoading(WebView view, String url)  
            {  
                view.loadUrl(url);
                view.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                view.getSettings().setLoadWithOverviewMode(true);   //自适应屏幕大小
                return true;  
            }  
        });
        
       url = url+id+vzyApp.getLoginTypeStr();
       newsDetail_contentView.loadUrl(url);
	}
	
	  @Override
      protected void onPause()
      {
          super.onPause();
          StatService.onPageEnd(YouthNewsDetailActivity.this, "资讯动态详情页面");
      }

      @Override
      protected void onResume()
      {
          super.onResume();
          // Uses the same page name as onPause() so the start and end pair up.
          StatService.onPageStart(YouthNewsDetailActivity.this, "资讯动态详情页面");
      }
}
