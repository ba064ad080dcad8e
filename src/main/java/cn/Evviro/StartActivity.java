/*
 * Shows the start-up web page full screen and closes only when that page calls finishStartActivity
 * through the JavaScript bridge. The WebView is set up in onCreate. It is torn down in onDestroy,
 * which stops loading, removes child views, destroys it and clears the field.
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

@SuppressLint("SetJavaScriptEnabled")
public class StartActivity extends Activity {

	WebView startWebView;

	UserInfoManager userInfo = new UserInfoManager();

	ImageButton backLL = null;

	String server_url = GlobalData.getConfig().getServerURL();

	String url = server_url + "mobile/startUp.html?loginType=2";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_start);

		startWebView = (WebView) this.findViewById(R.id.webView_start);

		// Marks requests from this WebView with the VZONEYOUTH prefix before the page loads.
		String ua = startWebView.getSettings().getUserAgentString();
		startWebView.getSettings().setUserAgentString(
				ua.replace("Android", "VZONEYOUTH Android"));
		startWebView.getSettings().setJavaScriptEnabled(true);
		startWebView.loadUrl(url);

		// lets the page close this activity via Android.finishStartActivity()
		startWebView.addJavascriptInterface(new JSInterface(), "Android");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is emptied before destroy, and the field is nulled afterwards, so nothing
		// may use startWebView after onDestroy.
		startWebView.stopLoading();
		startWebView.removeAllViews();
		startWebView.destroy();
		startWebView = null;
	}

	class JSInterface {
		@JavascriptInterface
		public void finishStartActivity() {
			// Called on the bridge's background thread, not the UI thread.
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "启动页");
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "启动页");
	}
}
