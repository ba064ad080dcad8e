/*
 * Shows a learning-mode web page for one test paper in a WebView and lets that page close the
 * screen from script. onCreate builds the page URL from the configured server address, the user's
 * session token, the test paper id passed in the launching intent and the application's login-type
 * suffix, then loads it with JavaScript enabled. JSInterface is exposed to the page as the
 * "Android" object, and onResume and onPause bracket each visit as a page for Baidu Mobile Stats.
 */
package cn.Evviro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageButton;

import cn.Evviro.Data.UserInfoManager;
import cn.Evviro.Lib.GlobalData;

import com.baidu.mobstat.StatService;

/**
 * 学习模式
 */
public class LearningModeActivity extends Activity {
    WebView learningMode_contentView;   //加载学习模式的view
    UserInfoManager userInfo = new UserInfoManager();
    EvviroApplication vzyApp = null;
    ImageButton backLL = null;
    String server_url = GlobalData.getConfig().getServerURL();
    /**
     * Only a prefix here; onCreate appends the token, id and login-type suffix once.
     */
    String url = server_url + "mobile/learning_mobile.html?sessionToken=";
    int testPaperId = 0;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learning_mode);
        vzyApp = (EvviroApplication) getApplicationContext();
        Bundle bd = new Bundle();
        // The launching intent must carry extras; getInt yields 0 when the "testPaperId" key is
        // absent.
        testPaperId = getIntent().getExtras().getInt("testPaperId");

        learningMode_contentView = (WebView) findViewById(R.id.webView_learning_mode);      //获取webview

        String ua = learningMode_contentView.getSettings().getUserAgentString();
        // Inserts the marker before every "Android" in the default user agent, e.g. "Linux;
        // Android 10;" becomes "Linux; VZONEYOUTH Android 10;".
        learningMode_contentView.getSettings().setUserAgentString(ua.replace("Android", "VZONEYOUTH Android"));
        learningMode_contentView.getSettings().setJavaScriptEnabled(true);              // 设置JavaScriptEnabled
        url += userInfo.getSessionToken() + "&id=" + testPaperId + vzyApp.getLoginTypeStr();
        learningMode_contentView.loadUrl(url);
        learningMode_contentView.addJavascriptInterface(new JSInterface(), "Android");
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "学习模式页面");
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onPageStart(this, "学习模式页面");
    }

    class JSInterface {
        /**
         * Since API 17 only methods carrying this annotation can be called from the page's
         * JavaScript.
         */
        @JavascriptInterface
        public void back() {
            finish();
        }
    }
}
