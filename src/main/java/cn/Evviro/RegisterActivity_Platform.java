/*
 * Registration screen with phone, password and SMS code fields, a get-code button and a register
 * button. Each network call runs a Runnable on a new Thread that reads the shared strPhone,
 * strPassword and strVerification fields and posts one Message whose Bundle key names the request.
 * handler, created on the main thread, tells replies apart by that key and updates the views. A
 * successful code request starts updateCode, which posts a countdown tick every second. A
 * successful registration opens registerDialog.
 */
package cn.Evviro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
 * 注册页面
 * After registering, "我的" returns "result"="mine"; "登录" opens the login screen, which
 * answers this screen's caller.
 */
public class RegisterActivity_Platform extends Activity {
	EvviroApplication vzyApp = null;
	LoadingDialog loadingDialog = null;
	LinearLayout backLL = null;
	EditText phoneEdit = null;
	EditText passwordEdit = null;
	EditText verificationEdit = null;
	TextView verificationCodeTextView = null;
	TextView registerTextView = null;
	TextView userProtocolTextView = null;

	String strPhone = "";
	String strPassword = "";
	String strVerification = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		// The cast holds only if the application class is EvviroApplication; otherwise it throws
		// ClassCastException.
		vzyApp = (EvviroApplication) getApplicationContext();

		backLL = (LinearLayout) findViewById(R.id.LinearLayout_back_register);
		backLL.setOnClickListener(new ClickProxy(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		}));

		phoneEdit = (EditText) findViewById(R.id.editText_register_mobilephone);
		passwordEdit = (EditText) findViewById(R.id.editText_register_password);
		verificationEdit = (EditText) findViewById(R.id.editText_register_verification);

		verificationCodeTextView = (TextView) findViewById(R.id.textView_getcode_normal);
		verificationCodeTextView.setOnClickListener(new ClickProxy(new OnClickListener() {
			@Override
			public void onClick(View view) {
				strPhone = phoneEdit.getText().toString().trim();
				if (!MyTools.isMobileNO(strPhone)) {
					Toast.makeText(RegisterActivity_Platform.this, "手机号格式错误！", Toast.LENGTH_SHORT).show();
				} else {
					// Disabling before the thread starts stops repeated taps from sending parallel
					// requests; handler enables it again on failure or when the countdown reaches
					// 0.
					verificationCodeTextView.setEnabled(false);
					new Thread(requestCode).start();
				}
			}
		}));

		userProtocolTextView = (TextView) findViewById(R.id.textView_register_userProtocol);
		userProtocolTextView.setOnClickListener(new ClickProxy(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getApplicationContext(), UserProtocolActivity.class);
				startActivity(intent);
			}
		}));

		registerTextView = (TextView) findViewById(R.id.textView_register);
		registerTextView.setOnClickListener(new ClickProxy(new OnClickListener() {
			@Override
			public void onClick(View view) {
				strPhone = phoneEdit.getText().toString().trim();
				strPassword = passwordEdit.getText().toString().trim();
				strVerification = verificationEdit.getText().toString().trim();
				// Checks run in order and the first failure shows its toast and stops, so input
				// errors are reported even when offline.
				if (strPhone.equals("")) {
					Toast.makeText(RegisterActivity_Platform.this, "请输入手机号！", Toast.LENGTH_SHORT).show();
				} else if (!MyTools.isMobileNO(strPhone)) {
					Toast.makeText(RegisterActivity_Platform.this, "手机号格式错误！", Toast.LENGTH_SHORT).show();
				} else if (strPassword.equals("")) {
					Toast.makeText(RegisterActivity_Platform.this, "请输入密码！", Toast.LENGTH_SHORT).show();
				} else if (strVerification.equals("")) {
					Toast.makeText(RegisterActivity_Platform.this, "请输入验证码！", Toast.LENGTH_SHORT).show();
				} else if (!EnvInfo.isNetworkAvailable(getApplicationContext())) {
					Toast.makeText(RegisterActivity_Platform.this, "无可用网络，请检查网络设置。", Toast.LENGTH_SHORT).show();
				} else {
					loadingDialog = new LoadingDialog(RegisterActivity_Platform.this, "正在注册，请稍候...", R.drawable.ic_dialog_loading);
					loadingDialog.show();
					// The str fields are written just above, before Thread.start, so the worker
					// thread sees these values.
					new Thread(requestRegister).start();
				}
			}
		}));
	}

	/**
	 * register_dialog: 登录 or 我的.
	 */
	void registerDialog() {
		final Dialog dialog = new Dialog(this, R.style.LoadingDialog);
		dialog.setContentView(R.layout.register_dialog);
		// Not cancelable, so the user must pick one of the two buttons.
		dialog.setCancelable(false);
		dialog.findViewById(R.id.textView_login).setOnClickListener(new ClickProxy(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				Intent intent = new Intent(getApplicationContext(), LoginActivity_Platform.class);
				// finish() right after start removes this screen, so Back from login does not
				// return here.
				intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
				startActivity(intent);
				finish();
			}
		}));
		dialog.findViewById(R.id.textView_myPage).setOnClickListener(new ClickProxy(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				Intent intent = new Intent();
				intent.putExtra("result", "mine");
				setResult(RESULT_OK, intent);
				finish();
			}
		}));
		dialog.show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Same page name as in onResume, so the start and end events pair up.
		StatService.onPageEnd(this, "注册页面");
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "注册页面");
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			String val = data.getString("requestRegister");
			// This local shadows the requestCode Runnable inside this method; 1 means register, 2
			// the code request, 3 a countdown tick.
			int requestCode = 1;
			// Every message, countdown ticks included, reaches this dismiss.
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			if (val == null) {
				val = data.getString("requestCode");
				if (val != null) {
					requestCode = 2;
				} else {
					val = data.getString("updateCode");
					if (val != null) {
						requestCode = 3;
					}
				}
			}
			// A Bundle with none of the three keys leaves val null and the message is dropped; the
			// MalformedURLException branches in the workers send such a Bundle.
			if (val == null || val.length() == 0) {
			} else if (val.equals("500")) {
				LogFile.v("network", "服务请求失败！");
				if (requestCode == 2) {
					verificationCodeTextView.setEnabled(true);
				}
			} else if (requestCode == 1) {
				try {
					JSONObject jsonObj = new JSONObject(val);
					// The reply must carry isUserRegister; if it exists but is not a boolean,
					// getBoolean throws and the catch only logs it.
					if (!jsonObj.has("isUserRegister")) {
						Toast.makeText(RegisterActivity_Platform.this, "服务器正忙！", Toast.LENGTH_SHORT).show();
					} else if (jsonObj.getBoolean("isUserRegister")) {
						// User info is stored before the dialog opens, so either choice in
						// registerDialog finds it saved.
						LoginActivity_Platform.saveUserInfo(vzyApp, jsonObj);
						Toast.makeText(RegisterActivity_Platform.this, "注册成功！", Toast.LENGTH_SHORT).show();
						registerDialog();
					} else if (jsonObj.has("message")) {
						Toast.makeText(RegisterActivity_Platform.this, jsonObj.getString("message"), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(RegisterActivity_Platform.this, "注册失败！", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException ex) {
					LogFile.v(ex);
				}
			} else if (requestCode == 2) {	//验证码
				try {
					JSONObject jsonObj = new JSONObject(val);
					if (!jsonObj.has("isGetRegisterVerificationCode")) {
						verificationCodeTextView.setEnabled(true);
						Toast.makeText(RegisterActivity_Platform.this, "服务器正忙！", Toast.LENGTH_SHORT).show();
					} else if (jsonObj.getBoolean("isGetRegisterVerificationCode")) {
						Toast.makeText(RegisterActivity_Platform.this, "验证码已发送！", Toast.LENGTH_SHORT).show();
						// On success the button stays disabled and the countdown thread takes over
						// its text.
						new Thread(updateCode).start();
					} else {
						verificationCodeTextView.setEnabled(true);
						if (jsonObj.has("message")) {
							Toast.makeText(RegisterActivity_Platform.this, jsonObj.getString("message"), Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException ex) {
					LogFile.v(ex);
				}
			} else if (requestCode == 3) {	//验证码倒计时
				// "0" is the countdown's last tick and restores the original text and background.
				if (val.equals("0")) {
					verificationCodeTextView.setEnabled(true);
					verificationCodeTextView.setText("获取验证码");
					verificationCodeTextView.setBackgroundResource(R.drawable.getcode_normal);
				} else {
					verificationCodeTextView.setEnabled(false);
					verificationCodeTextView.setText(val);
					verificationCodeTextView.setBackgroundResource(R.drawable.getcode_gray);
				}
			}
		}
	};

	Runnable requestRegister = new Runnable() {
		@Override
		public void run() {
			String server_url = GlobalData.getConfig().getServerURL();
			// Values go in the query string, each passed through
			// ForgetPasswordActivity.encodeParam; getLoginTypeStr is appended as it is.
			String urlStr = server_url + "UserRegister?mobilePhone=" + ForgetPasswordActivity.encodeParam(strPhone)
					+ "&password=" + ForgetPasswordActivity.encodeParam(strPassword)
					+ "&verificationCode=" + ForgetPasswordActivity.encodeParam(strVerification)
					+ vzyApp.getLoginTypeStr();
			Message msg = new Message();
			Bundle data = new Bundle();
			try {
				HttpPostEvviro request = new HttpPostEvviro(urlStr, getApplicationContext());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// The form list is empty, so the POST body is empty and the query string carries
				// all the data.
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				DefaultHttpClient httpClient = new DefaultHttpClient();
				// 10000 ms, that is 10 s, for connecting and 10 s for waiting on data.
				httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
				HttpResponse response = httpClient.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// The reply body is decoded as GB2312.
					String resContent = EntityUtils.toString(response.getEntity(), "gb2312");
					data.putString("requestRegister", resContent);
				} else {
					data.putString("requestRegister", "500");
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// IOException includes connect and read timeouts, which also end up as "500".
				data.putString("requestRegister", "500");
			}
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};

	Runnable requestCode = new Runnable() {
		@Override
		public void run() {
			String server_url = GlobalData.getConfig().getServerURL();
			// Only the phone and the login type are sent for a code request.
			String urlStr = server_url + "GetRegisterVerificationCode?telephone=" + ForgetPasswordActivity.encodeParam(strPhone)
					+ vzyApp.getLoginTypeStr();
			Message msg = new Message();
			Bundle data = new Bundle();
			try {
				HttpPostEvviro request = new HttpPostEvviro(urlStr, getApplicationContext());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				DefaultHttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
				HttpResponse response = httpClient.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String resContent = EntityUtils.toString(response.getEntity(), "gb2312");
					data.putString("requestCode", resContent);
				} else {
					data.putString("requestCode", "500");
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				data.putString("requestCode", "500");
			}
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};

	//60秒以后，可重新获取验证码
	Runnable updateCode = new Runnable() {
		@Override
		public void run() {
			// 61 ticks, i from 60 down to 0, each sent after a 1 s sleep: "60秒后重试" arrives about 1
			// s in and "0" about 61 s in. An interrupt is printed and the loop goes on.
			for (int i = 60; i >= 0; i--) {
				Message msg = new Message();
				Bundle data = new Bundle();
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (i == 0) {
					data.putString("updateCode", "0");
				} else {
					data.putString("updateCode", i + "秒后重试");
				}
				msg.setData(data);
				handler.sendMessage(msg);
			}
		}
	};
}
