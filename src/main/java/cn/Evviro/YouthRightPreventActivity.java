/*
 * Shows one fixed server page in a WebView with JavaScript on and a user agent carrying an extra
 * prefix; the back bar finishes the activity. The page is reported to StatService as started in
 * onResume() and ended in onPause().
 */
package cn.Evviro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import cn.Evviro.Lib.ClickProxy;
import cn.Evviro.Lib.GlobalData;

import com.baidu.mobstat.StatService;

/*
 * 预防青少年犯罪
 * 
 */
public class YouthRightPreventActivity extends Activity
{
    WebView preventionWebView;
    LinearLayout backLL = null;
    @SuppressWarnings("deprecation")
    String server_url = GlobalData.getConfig().getServerURL();
    /**
     * Built in a field initializer, so it uses the server URL read when the activity is
     * constructed.
     */
    String url = server_url + "mobile/preventionYouthDelinquency_mobile.html";

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youth_prevention);

        backLL = (LinearLayout) findViewById(R.id.LinearLayout_back_youth_delinquency_prevention);
        backLL.setOnClickListener(new ClickProxy(new OnClickListener()
        {
            public void onClick(View v)
            {
                finish();
            }
        }));
        preventionWebView = (WebView) findViewById(R.id.webView_youth_delinquency_prevention);
        String ua = preventionWebView.getSettings().getUserAgentString();
        // String.replace puts the prefix before every "Android" in the default agent string.
        preventionWebView.getSettings().setUserAgentString(ua.replace("Android", "VZONEYOUTH Android"));
        preventionWebView.getSettings().setJavaScriptEnabled(true);
        preventionWebView.setWebViewClient(new WebViewClient()
        {
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Clicked links are loaded into this WebView, and then the base class's answer is
                // returned.
                view.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        preventionWebView.loadUrl(url);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Uses the same page name as onResume() so the start and end pair up.
        StatService.onPageEnd(YouthRightPreventActivity.this, "预防青少年犯罪详页面");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        StatService.onPageStart(YouthRightPreventActivity.this, "预防青少年犯罪详页面");
    }
}
