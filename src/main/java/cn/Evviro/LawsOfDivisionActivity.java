/*
 * Shows one item's web page in a WebView and lets that page call back into the activity. onCreate
 * builds the page address from the server address, the session token and the "id" extra, then
 * loads it. The page calls showLawWindow through the "Android" bridge, which stores the id in the
 * shared Id field and starts a background request. The request's result travels in a Bundle to a
 * main-thread Handler, which parses the JSON, keeps videoFileNameUrl and opens a two-button dialog
 * whose cancel button tells the page to play that video.
 */
package cn.Evviro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import cn.Evviro.Data.UserInfoManager;
import cn.Evviro.Lib.MyTools;
import cn.Evviro.Lib.ClickProxy;
import cn.Evviro.Lib.GlobalData;
import cn.Evviro.Lib.HttpPostEvviro;
import cn.Evviro.Lib.LogFile;

import com.baidu.mobstat.StatService;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LawsOfDivisionActivity extends Activity {

	EvviroApplication vzyApp = null;
	UserInfoManager userInfo = new UserInfoManager();
	LinearLayout backLL = null;

	WebView lawOfDivisionWebView = null;

	String server_url = GlobalData.getConfig().getServerURL();
	String url = "";
	String Id = "";
	String videoFileNameUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_laws_of_division);

		Intent intent = this.getIntent();

		// Still incomplete here: the login type string is appended just before loading, e.g. id
		// "42" ends in ...&itemId=42 followed by getLoginTypeStr().
		url = server_url + "mobile/activity/letsGo_lls/video_lls.html?loginType=2"
				+ "&sessionToken="
				+ userInfo.getSessionToken()
				+ "&itemId="
				+ intent.getStringExtra("id");

		vzyApp = (EvviroApplication) getApplicationContext();

		backLL = (LinearLayout) findViewById(R.id.LinearLayout_back_letsgo);
		backLL.setOnClickListener(new ClickProxy(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		}));

		lawOfDivisionWebView = (WebView) findViewById(R.id.webView_lawOfDivision);
		// The extra prefix on "Android" lets the page see it runs inside the app.
		String ua = lawOfDivisionWebView.getSettings().getUserAgentString();
		lawOfDivisionWebView.getSettings().setUserAgentString(
				ua.replace("Android", "VZONEYOUTH Android"));
		lawOfDivisionWebView.getSettings().setJavaScriptEnabled(true);

		WebViewClient webViewClient = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (MyTools.openedOutside(LawsOfDivisionActivity.this, url, server_url)) {
					return true;
				}
				view.loadUrl(url);
				return super.shouldOverrideUrlLoading(view, url);
			}
		};

		lawOfDivisionWebView.setWebViewClient(webViewClient);
		url += vzyApp.getLoginTypeStr();
		lawOfDivisionWebView.loadUrl(url);
		// Page scripts reach this object as window.Android; its methods run on a WebView
		// background thread, not the UI thread.
		lawOfDivisionWebView.addJavascriptInterface(new JSInterface(),
				"Android");
	}

	class JSInterface {

		@JavascriptInterface
		public void showLawWindow(String id) {
			Id = id;
			// The network call is moved to its own thread; the answer arrives through
			// handler_requestGetProgrammeLLSInfoById.
			new Thread(requestGetProgrammeLLSInfoById).start();
		}
	}

	/**
	 * Reads Id as set by the latest showLawWindow call and always sends exactly one message: the
	 * body, "500" on a non-200 status or I/O error, or an empty Bundle.
	 */
	Runnable requestGetProgrammeLLSInfoById = new Runnable() {

		@Override
		public void run() {
			String server_url = GlobalData.getConfig().getServerURL();

			final String urlStr = server_url
					+ "GetProgrammeLLSInfoById?loginType=2&id=" + Id;

			Message msg = new Message();
			Bundle data = new Bundle();
			try {
				HttpPostEvviro request = new HttpPostEvviro(urlStr,
						getApplicationContext());

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// The form body is empty; the id travels only in the query string.
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

				HttpClient httpClient = new DefaultHttpClient();
				// Connect and read waits are both capped at 10000 ms, so a silent server ends in
				// the IOException branch.
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 10000);

				HttpResponse response = httpClient.execute(request);

				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// The body is decoded as gb2312 whatever the response headers say.
					String str = EntityUtils.toString(response.getEntity(),
							"gb2312");
					data.putString("requestGetProgrammeLLSInfoById", str);
				} else {
					// connection failed
					data.putString("requestGetProgrammeLLSInfoById", "500");
				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				data.putString("requestGetProgrammeLLSInfoById", "500");
			}
			msg.setData(data);
			handler_requestGetProgrammeLLSInfoById.sendMessage(msg);
		}
	};

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage may touch the
	 * dialog and WebView.
	 */
	Handler handler_requestGetProgrammeLLSInfoById = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			String val = data.getString("requestGetProgrammeLLSInfoById");

			// A missing or empty value is ignored, and "500" is only logged.
			if (val != null && val.length() != 0) {
				if (val.equals("500")) {
					LogFile.v("network", "服务请求失败！");
				} else {
					try {
						// 使用JsonObject解析数据
						JSONObject jsonObj = new JSONObject(val);
						if (jsonObj == null) {
							LogFile.v("服务器正忙！");
						} else {
							if (jsonObj
									.has("isGetProgrammeLLSInfoById")) {
								boolean isGetProgrammeLLSInfoById = jsonObj
										.getBoolean("isGetProgrammeLLSInfoById");
								// The dialog opens on success even without videoFileNameUrl,
								// reusing the previous value, initially empty.
								if (isGetProgrammeLLSInfoById) {
									if (jsonObj.has("programmeLLSInfo")) {
										JSONObject obj = jsonObj
												.getJSONObject("programmeLLSInfo");

										if (obj
												.has("videoFileNameUrl")) {
											videoFileNameUrl = obj
													.getString("videoFileNameUrl");
										}
									}
									showDialog();
								} else {
									// If "message" is absent, getString throws and the catch logs
									// it.
									LogFile.v("programmeLLSInfo", jsonObj.getString("message"));
								}
							}
						}
					} catch (JSONException ex) {
						LogFile.v(ex);
					}
				}
			}
		}
	};

	/**
	 * Only the cancel button acts; the confirm handler is empty.
	 */
	public void showDialog() {
		MyDialog.show(
				LawsOfDivisionActivity.this,
				"您好，该视频分两部分，前半部分免费，后半部分收费，请点击查看",
				"切割版", "完整版", new MyDialog.OnConfirmListener() {

					@Override
					public void onConfirmClick() {

					}
				}, new MyDialog.OnCancleListener() {

					@Override
					public void onCancleClick() {
						lawOfDivisionWebView.loadUrl("javascript:videoPlay("
								+ toJsStringLiteral(videoFileNameUrl) + ")");
					}
				});
	}

	private static String toJsStringLiteral(String value) {
		StringBuilder sb = new StringBuilder("'");
		for (char c : value.toCharArray()) {
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
					|| (c >= '0' && c <= '9')) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.append("'").toString();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with onPageStart in onResume under the same page name for page timing.
		StatService.onPageEnd(this,"律令师页面");
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this,"律令师页面");
	}
}
