/*
 * Keeps one lazily made instance whose single call exposes a SysClientJsImpl, built on the
 * activity and WebView, to the page's scripts as SysClientJs. passMap is a static, app-wide table
 * of password fields keyed by string.
 */
package cn.com.dorreto.util;

import android.app.Activity;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

import cn.cmbc.passguard.PassGuardEdit;
import cn.com.dorreto.sys.SysClientJsImpl;

/**
 * Wires the bank's secure keyboard into a payment WebView.
 */
public class KeyBoardInit {

	/** Password fields by the page's id, for comparing two entries. */
	public static Map<String, PassGuardEdit> passMap = new HashMap<String, PassGuardEdit>();

	private static KeyBoardInit instance;

	public static KeyBoardInit getInstance() {
		if (instance == null) {
			instance = new KeyBoardInit();
		}
		return instance;
	}

	public void initThirtyPartMethord(Activity activity, WebView webView) {
		// The name the payment page uses for this bridge is not in the tree.
		webView.addJavascriptInterface(new SysClientJsImpl(activity, webView),
				"SysClientJs");
	}
}
