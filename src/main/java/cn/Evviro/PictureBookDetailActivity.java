/*
 * Shows one picture book's detail page in a WebView and bridges the page's JavaScript to native
 * screens. onCreate configures the WebView, reads the book id from the intent and starts a
 * background request, and onResume loads the page with the session token and id. The request
 * result travels back as a Bundle string to handlerPictureBook, which sets the screen orientation
 * from the reply and reloads the page. Through the object exposed as Android, the page can ask for
 * purchase, login, a different book or closing.
 */
package cn.Evviro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.Evviro.Data.UserInfoManager;
import cn.Evviro.Lib.GlobalData;
import cn.Evviro.Lib.HttpPostEvviro;
import cn.Evviro.Lib.LogFile;
import cn.Evviro.UI.LoadingDialog;

import com.baidu.mobstat.StatService;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PictureBookDetailActivity extends Activity {
	EvviroApplication vzyApp = null;
	// 用户
	UserInfoManager userInfo = new UserInfoManager();
	LinearLayout backLL = null;
	// 服务器URL
	String server_url = GlobalData.getConfig().getServerURL();
	/**
	 * Page address, rebuilt with the id and session parameters once the book details arrive.
	 */
	String url = new StringBuilder(String.valueOf(server_url))
			.append("mobile/pictureBook_detail2.html?id=").toString();
	/**
	 * Book id used in every request and page address; it is empty until onCreate reads the intent
	 * extra, and is replaced when the page calls showPictureBook.
	 */
	String id = "";
	LoadingDialog loadingDialog = null;

	WebView pictureBookWebView;

	// 设置activity
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_picture_book_detail);

		vzyApp = (EvviroApplication) getApplicationContext();
		pictureBookWebView = (WebView) findViewById(R.id.webView_cartoon_detail);

		// 设置浏览器唯一标识
		WebSettings webSettings = pictureBookWebView.getSettings();
		String ua = webSettings.getUserAgentString();
		// Replaces the word Android in the default user agent with a prefixed marker, so the
		// served pages can tell this app's WebView apart from a plain browser.
		webSettings.setUserAgentString(ua.replace("Android",
				"VZONEYOUTH Android"));

		// 设置多媒体播放禁用手势，支持自动播放
		if (Build.VERSION.SDK_INT >= 17) {
			pictureBookWebView.getSettings()
					.setMediaPlaybackRequiresUserGesture(false);
		}

		pictureBookWebView.getSettings().setJavaScriptEnabled(true);
		// 参数控制url 控制内容在本web view中显示。重写此方法表明点击网页里面指向服务器的链接还是在当前的webview里
		// 跳转，其他站点的链接交给系统浏览器打开
		pictureBookWebView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links with the server's own scheme, host and port load in this WebView; any
				// other link is handed to an external viewer, and true is returned so the WebView
				// does not load it itself.
				if (isServerUrl(url)) {
					view.loadUrl(url);
					return super.shouldOverrideUrlLoading(view, url);
				}
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				return true;
			}
		});

		// 取得intent携带的绘本ID
		id = this.getIntent().getStringExtra("pictureBookId");
		// 取得绘本信息
		new Thread(requestPictureBook).start();

		// JS调用Android方法
		pictureBookWebView.addJavascriptInterface(new JSInterface(), "Android");
	}

	/**
	 * Compares target with server_url by scheme and host, ignoring case, and by port exactly. A
	 * URI without an explicit port reports -1, so a base without one never matches a target that
	 * names its port. Null inputs, or a base lacking a scheme or host, give false.
	 */
	private boolean isServerUrl(String target) {
		if (target == null || server_url == null) {
			return false;
		}
		Uri base = Uri.parse(server_url);
		Uri uri = Uri.parse(target);
		return base.getScheme() != null && base.getHost() != null
				&& base.getScheme().equalsIgnoreCase(uri.getScheme())
				&& base.getHost().equalsIgnoreCase(uri.getHost())
				&& base.getPort() == uri.getPort();
	}

	class JSInterface {

		@JavascriptInterface
		public void pictureBookPurchase(final String pictureBookId) {
			// Confirming opens the purchase screen with the id passed from the page while this
			// screen stays open; cancelling finishes this activity.
			MyDialog.show(PictureBookDetailActivity.this, "此绘本资源非免费，是否购买？",
					"取消", "确定", new MyDialog.OnConfirmListener() {
						@Override
						public void onConfirmClick() {
							Intent intent = new Intent(
									getApplicationContext(),
									PictureBookPurchaseActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("pictureBookId", pictureBookId);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}, new MyDialog.OnCancleListener() {
						@Override
						public void onCancleClick() {
							PictureBookDetailActivity.this.finish();
						}

					});
		}

		// 显示绘本信息
		@JavascriptInterface
		public void showPictureBook(String pictureBookId) {
			// Replaces the id read by requestPictureBook before starting a new fetch, so the
			// reply's handler builds the page address for this book.
			id = pictureBookId;
			// 抓取绘本信息
			new Thread(requestPictureBook).start();

		}

		// 显示对话框
		@JavascriptInterface
		public void loginDialog() {
			showDialog();
		}

		// 关闭当前窗口
		@JavascriptInterface
		public void closeDialog() {
			PictureBookDetailActivity.this.finish();
		}
	}

	// 取得指定pictureBookTempById
	Runnable requestPictureBook = new Runnable() {
		// Runs off the UI thread, fetches the book record and always posts exactly one message.
		// Its bundle holds the body on HTTP 200, the marker 500 on any other status, or nothing
		// when an IO error (including a malformed URL) occurs.
		public void run() {

			String server_url = GlobalData.getConfig().getServerURL();
			String urlStr = new StringBuilder(String.valueOf(server_url)).append(
					"GetPictureBookTempById?").append("id=").append(id)
					.append("&").append("sessionToken=")
					.append(userInfo.getSessionToken())
					.append(vzyApp.getLoginTypeStr()).toString();

			// 向服务器端发送命令
			Message msg = new Message();
			Bundle data = new Bundle();

			try {
				// 建立HTTP Post联机
				HttpPostEvviro request = new HttpPostEvviro(urlStr,
						getApplicationContext());
				// 参数构造
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// The form body is empty; all parameters travel in the query string built above.
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				DefaultHttpClient httpClient = new DefaultHttpClient();
				// 请求超时
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				// 读取超时
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 10000);
				HttpResponse response = httpClient.execute(request);
				// 判断是否请求成功
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// 获得响应信息
					String resContent = EntityUtils.toString(
							response.getEntity(), "gb2312");
					data.putString("requestPictureBook", resContent);

				} else {
					data.putString("requestPictureBook", "500");
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			msg.setData(data);
			// 发送消息 修改UI线程中的组件
			handlerPictureBook.sendMessage(msg);
		}
	};

	// 绘本信息response
	Handler handlerPictureBook = new Handler() {

		// Created while the activity is constructed on the main thread, so messages are handled
		// there and may touch views. A missing or empty value from an IO failure is ignored, 500
		// is only logged, and anything else is parsed as JSON.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String val;
			val = msg.getData().getString("requestPictureBook");

			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}

			if (val == null || val.length() == 0) {
				// do nothing
			} else if (val.equals("500")) {
				LogFile.v("network", "服务请求失败！");
			} else {
				try {
					JSONObject jsonObj = new JSONObject(val);
					if (jsonObj.has("isGetPictureBookTempById")) {
						boolean isGetPictureBookTempById = jsonObj
								.getBoolean("isGetPictureBookTempById");
						if (isGetPictureBookTempById) {

							// When imageDirection is absent, url keeps its previous value, which
							// is the field's initial address without an id until a reply has
							// rebuilt it.
							if (jsonObj.has("pictureBookTemp")) {
								JSONObject obj = jsonObj
										.getJSONObject("pictureBookTemp");
								if (obj.has("imageDirection")) {
									// Value 0 locks landscape and any other value locks portrait;
									// both branches rebuild url identically from id, token and
									// login type.
									int direction = obj.getInt("imageDirection");
									// 0-横屏，1-竖屏
									if (direction == 0) {
										setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
										// 重新构成url
										url = new StringBuilder(server_url + "mobile/pictureBook_detail2.html?id=").append(id)
												.append("&").append("sessionToken=")
												.append(userInfo.getSessionToken())
												.append(vzyApp.getLoginTypeStr()).toString();
									}
									else{
										setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
										url = new StringBuilder(server_url + "mobile/pictureBook_detail2.html?id=").append(id)
												.append("&").append("sessionToken=")
												.append(userInfo.getSessionToken())
												.append(vzyApp.getLoginTypeStr()).toString();
										
									}
								}

								// 取新的URL
								pictureBookWebView.loadUrl(url);
							}
						}
						else {
							// Shown only when the server reports the flag as false; a reply that
							// lacks the flag does nothing.
							Toast.makeText(PictureBookDetailActivity.this,
									"未获取到绘本信息！", Toast.LENGTH_SHORT).show();
						}
					}

				} catch (JSONException ex) {
					// Malformed JSON or a field of the wrong type is logged, and the page stays as
					// it was.
					LogFile.v(ex);
				}
			}
		}

	};

	/**
	 * Offers login: confirming opens the login screen and finishes this one, and cancelling only
	 * finishes this one.
	 */
	public void showDialog() {

		MyDialog.show(PictureBookDetailActivity.this, "您尚未登录，是否去登录?",
				"取消", "登录", new MyDialog.OnConfirmListener() {
					@Override
					public void onConfirmClick() {
						Intent intent = new Intent(getApplicationContext(),
								LoginActivity_Platform.class);
						startActivity(intent);
						PictureBookDetailActivity.this.finish();
					}
				}, new MyDialog.OnCancleListener() {
					@Override
					public void onCancleClick() {
						PictureBookDetailActivity.this.finish();
					}

				});

	}

	// 重写返回键消息
	public void onBackPressed() {
		this.pictureBookWebView.destroy();
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the WebView once the activity is torn down; on the back-key path onBackPressed
		// has already called destroy once.
		pictureBookWebView.destroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "在线绘本详情页面");
	}

	@Override
	protected void onResume() {
		StatService.onPageStart(this, "在线绘本详情页面");
		// 重新取得用户信息
		userInfo = new UserInfoManager();

		// 加载在线绘本详情页面
		String url = new StringBuilder(String.valueOf(server_url)).append(
				"mobile/pictureBook_detail2.html?sessionToken=").toString();
		// The parameters end up as sessionToken, then the login type text, then id, in that order.
		url = new StringBuilder(url).append(userInfo.getSessionToken())
				.toString();
		url = new StringBuilder(url).append(vzyApp.getLoginTypeStr())
				.toString();
		// 加上绘本ID参数
		url = new StringBuilder(url).append("&id=").append(id).toString();
		// Runs on every resume, including right after onCreate, so the page loads before the book
		// reply arrives and is loaded again when handlerPictureBook processes a successful reply.
		pictureBookWebView.loadUrl(url);

		super.onResume();
	}
}
