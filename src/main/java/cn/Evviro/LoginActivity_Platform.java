/*
 * Runs the login screen. The login button checks phone and password, shows a loading dialog and
 * starts requestLogin on a worker thread. That runnable posts the server reply to handler on the
 * main thread, in a Bundle under "requestLogin", or "500" on a non-200 status or I/O error.
 * handler closes the dialog and parses the JSON. On success it stores the session through
 * saveUserInfo and calls loginDone, which returns a result to the caller or opens the tab host.
 * The click writes strPhone and strPassword before the thread starts, and the worker reads them.
 */
package cn.Evviro;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.Evviro.Data.UserInfoManager;
import cn.Evviro.Lib.ClickProxy;
import cn.Evviro.Lib.EnvInfo;
import cn.Evviro.Lib.GlobalData;
import cn.Evviro.Lib.HttpPostEvviro;
import cn.Evviro.Lib.LogFile;
import cn.Evviro.Lib.MyTools;
import cn.Evviro.UI.LoadingDialog;

import com.baidu.mobstat.StatService;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面
 * Result "result": "login" to RechargeRulesActivity, "mine" to the tab host (its request 1 and
 * MyPageActivity's request 0 both come through the host), "quit" on back without login.
 */
public class LoginActivity_Platform extends Activity {
	EvviroApplication vzyApp = null;
	LoadingDialog loadingDialog = null;
	EditText phoneEdit = null;
	EditText passwordEdit = null;
	TextView loginTextView = null;
	TextView registerTextView = null;
	TextView forgetPasswordTextView = null;

	/**
	 * The trimmed inputs captured at click time; the worker builds the URL from these rather than
	 * from the edit fields.
	 */
	String strPhone = "";
	String strPassword = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		vzyApp = (EvviroApplication) getApplicationContext();

		phoneEdit = (EditText) findViewById(R.id.editText_mobilePhone);
		passwordEdit = (EditText) findViewById(R.id.editText_password);

		loginTextView = (TextView) findViewById(R.id.textView_login);
		loginTextView.setOnClickListener(new ClickProxy(new OnClickListener() {
			@Override
			public void onClick(View view) {
				strPhone = phoneEdit.getText().toString().trim();
				strPassword = passwordEdit.getText().toString().trim();
				// The checks run in order and the first failure shows a toast and stops, so only
				// fully valid input reaches the network; for example, a well-formed phone with an
				// empty password shows 请输入密码 and starts nothing.
				if (strPhone.equals("")) {
					Toast.makeText(LoginActivity_Platform.this, "请输入手机号！", Toast.LENGTH_SHORT).show();
				} else if (!MyTools.isMobileNO(strPhone)) {
					Toast.makeText(LoginActivity_Platform.this, "手机号格式错误！", Toast.LENGTH_SHORT).show();
				} else if (strPassword.equals("")) {
					Toast.makeText(LoginActivity_Platform.this, "请输入密码！", Toast.LENGTH_SHORT).show();
				} else if (!EnvInfo.isNetworkAvailable(getApplicationContext())) {
					Toast.makeText(LoginActivity_Platform.this, "无可用网络，请检查网络设置。", Toast.LENGTH_SHORT).show();
				} else {
					// Each attempt creates a new dialog; handler dismisses whichever one this
					// field holds when the reply arrives.
					loadingDialog = new LoadingDialog(LoginActivity_Platform.this, "正在登录，请稍候...", R.drawable.ic_dialog_loading);
					loadingDialog.show();
					new Thread(requestLogin).start();
				}
			}
		}));

		registerTextView = (TextView) findViewById(R.id.textView_register);
		registerTextView.setOnClickListener(new ClickProxy(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getApplicationContext(), RegisterActivity_Platform.class);
				// Started for a result so that a registration ending in "mine" comes back through
				// onActivityResult and completes the login here.
				startActivityForResult(intent, 0);
			}
		}));

		forgetPasswordTextView = (TextView) findViewById(R.id.textView_forgetPassword);
		forgetPasswordTextView.setOnClickListener(new ClickProxy(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getApplicationContext(), ForgetPasswordActivity.class);
				startActivity(intent);
			}
		}));
	}

	/**
	 * Stores the session of a UserLogin or UserRegister reply.
	 */
	static void saveUserInfo(EvviroApplication vzyApp, JSONObject jsonObj) throws JSONException {
		// setLoginState(true) runs only after all five keys are read, so a reply missing any of
		// them throws before the login flag is set.
		UserInfoManager userInfo = new UserInfoManager();
		userInfo.setPhone(jsonObj.getString("phone"));
		userInfo.setSessionToken(jsonObj.getString("sessionToken"));
		userInfo.setUserId(jsonObj.getString("userId"));
		userInfo.setUserType(jsonObj.getString("userType"));
		userInfo.setAcountName(jsonObj.getString("acountName"));
		vzyApp.setLoginState(true);
	}

	/**
	 * Hands the login on to whoever opened this screen, then closes it.
	 */
	void loginDone() {
		// getCallingActivity is non-null only when this screen was started for a result; the
		// "result" extra then tells that caller what to do next.
		ComponentName caller = getCallingActivity();
		if (caller != null) {
			Intent intent = new Intent();
			// Only RechargeRulesActivity receives "login"; every other caller, including the tab
			// host, receives "mine".
			if (caller.getClassName().equals(RechargeRulesActivity.class.getName())) {
				intent.putExtra("result", "login");
			} else {
				intent.putExtra("result", "mine");
			}
			setResult(RESULT_OK, intent);
		} else if (isTaskRoot()) {
			// 从启动页进入
			Intent intent = new Intent(getApplicationContext(), MainTabHostActivity.class);
			// Reached with no caller while this is the first activity of its task, so the tab host
			// must be started or finishing would leave nothing on screen.
			startActivity(intent);
		}
		// Runs on every branch, so this screen never stays open after a completed login.
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 注册后选择"我的"
		if (data != null) {
			// Request and result codes are ignored; only a "mine" extra finishes this screen as a
			// login, and any other result leaves the user here.
			String result = data.getStringExtra("result");
			if (result != null && result.equals("mine")) {
				loginDone();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back always reports RESULT_CANCELED with "quit", so callers can tell a dismissed login
		// from a completed one.
		Intent intent = new Intent();
		intent.putExtra("result", "quit");
		setResult(RESULT_CANCELED, intent);
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with onPageStart in onResume so the analytics page time covers only the period
		// this screen is in front.
		StatService.onPageEnd(this, "登录页面");
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "登录页面");
	}

	/**
	 * Created on the main thread when the activity is built, so handleMessage runs where toasts
	 * and the dialog may be touched.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The value is null when the worker caught MalformedURLException and stored nothing;
			// that case and an empty body only close the dialog.
			String val = msg.getData().getString("requestLogin");
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			if (val == null || val.length() == 0) {
			} else if (val.equals("500")) {
				// A network failure is only logged; the user sees the dialog close with no toast.
				LogFile.v("network", "服务请求失败！");
			} else {
				try {
					JSONObject jsonObj = new JSONObject(val);
					// A reply without isUserLogin is treated as a busy server; a false value shows
					// the server's message when one is present, else a generic failure.
					if (!jsonObj.has("isUserLogin")) {
						Toast.makeText(LoginActivity_Platform.this, "服务器正忙！", Toast.LENGTH_SHORT).show();
					} else if (jsonObj.getBoolean("isUserLogin")) {
						saveUserInfo(vzyApp, jsonObj);
						Toast.makeText(LoginActivity_Platform.this, "登录成功！", Toast.LENGTH_SHORT).show();
						loginDone();
					} else if (jsonObj.has("message")) {
						Toast.makeText(LoginActivity_Platform.this, jsonObj.getString("message"), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(LoginActivity_Platform.this, "登录失败！", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException ex) {
					// Malformed JSON, or a success reply missing a session field, is only logged,
					// so the screen stays open with no message.
					LogFile.v(ex);
				}
			}
		}
	};

	Runnable requestLogin = new Runnable() {
		@Override
		public void run() {
			String server_url = GlobalData.getConfig().getServerURL();
			// The phone and password travel as query parameters escaped by
			// ForgetPasswordActivity.encodeParam, with the getLoginTypeStr text appended directly
			// after them.
			String urlStr = server_url + "UserLogin?phone=" + ForgetPasswordActivity.encodeParam(strPhone)
					+ "&password=" + ForgetPasswordActivity.encodeParam(strPassword) + vzyApp.getLoginTypeStr();
			Message msg = new Message();
			Bundle data = new Bundle();
			try {
				HttpPostEvviro request = new HttpPostEvviro(urlStr, getApplicationContext());
				// The form body comes from an empty list, so every value the server gets is in the
				// URL.
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				DefaultHttpClient httpClient = new DefaultHttpClient();
				// Connect and read timeouts are both 10000 ms, so a stalled server ends in an
				// IOException and "500" rather than a dialog that never closes.
				httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
				HttpResponse response = httpClient.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// The body is always decoded as gb2312, whatever charset the response
					// declares.
					String resContent = EntityUtils.toString(response.getEntity(), "gb2312");
					data.putString("requestLogin", resContent);
				} else {
					data.putString("requestLogin", "500");
				}
			} catch (MalformedURLException e) {
				// This branch puts no value, so handler receives null and only dismisses the
				// dialog.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				data.putString("requestLogin", "500");
			}
			msg.setData(data);
			// Sent on every path, so the loading dialog is always dismissed.
			handler.sendMessage(msg);
		}
	};
}
