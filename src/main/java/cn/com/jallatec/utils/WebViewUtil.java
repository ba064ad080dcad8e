/*
 * Keeps one lazily created instance whose initWebView switches JavaScript on in the given
 * WebView's settings; call it before a page loads if that page's scripts must run.
 */
package cn.com.jallatec.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.webkit.WebView;

/**
 * Settings shared by the payment WebViews.
 */
public class WebViewUtil {

	private static WebViewUtil instance;

	public static WebViewUtil getInstance() {
		if (instance == null) {
			instance = new WebViewUtil();
		}
		return instance;
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void initWebView(Activity activity, WebView webView) {
		webView.getSettings().setJavaScriptEnabled(true);
	}
}
