/*
 * Settings screen that links to the password, phone, feedback and about pages and logs the account
 * out. Logout runs as a chain: the quit text opens a confirmation dialog, and confirming starts
 * requestQuit on a new thread and shows a loading dialog. requestQuit posts the server reply in a
 * Bundle under "value" to handler, which runs on the thread that built the activity. handler
 * dismisses the loading dialog, and on a JSON reply with isUserQuit true it clears the stored
 * login data, returns result "quit" to the caller and finishes. Leaving by the back row or the
 * back key returns result "back" instead, and both use result code 0.
 */
package cn.Evviro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.Evviro.Data.UserInfoManager;
import cn.Evviro.Lib.ClickProxy;
import cn.Evviro.Lib.GlobalData;
import cn.Evviro.Lib.HttpPostEvviro;
import cn.Evviro.Lib.LogFile;
import cn.Evviro.UI.LoadingDialog;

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

//更多设置
public class MoreSettingActivity extends Activity implements OnChangedListener {
	/**
	 * Supplies the session token that requestQuit reads when it builds the logout URL.
	 */
	UserInfoManager userInfo = new UserInfoManager();

	TextView quitTextView = null;

	LinearLayout backLL = null;
	LinearLayout changePwdLL = null;
	LinearLayout changePhoneLL = null;
	LinearLayout opinionFeedBackLL = null;
	LinearLayout aboutVZY = null;
	SlipButton notificationBtn = null;
	
	/**
	 * Set in onCreate; requestQuit and handler both use it, so neither may run before onCreate.
	 */
	EvviroApplication vzyApp = null;
	/**
	 * Created only when logout is confirmed and null until then, which is why handler tests it
	 * before dismissing.
	 */
	LoadingDialog loadingDialog = null;
	
	// 返回参数
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Holds either the raw reply body or the marker "500". It is absent when requestQuit
			// put nothing in the Bundle, and that case, like an empty body, only closes the
			// dialog.
			String val = msg.getData().getString("value");
			UserInfoManager userInfo = new UserInfoManager();

			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}

			if (val == null || val.length() == 0) {
				return;
			}

			// "500" is requestQuit's marker for a non-200 status or an IO failure, not a parsed
			// reply.
			if (val.equals("500")) {
				LogFile.v("network", "服务请求失败！");
			} else {
				try {
					JSONObject jsonObj = new JSONObject(val);
					// A reply without isUserQuit is ignored silently; a body that is not valid
					// JSON goes to the JSONException handler and is only logged.
					if (jsonObj.has("isUserQuit")) {
						boolean isUserQuit = jsonObj.getBoolean("isUserQuit");

						if (isUserQuit) {
							// Marks the app as logged out, then blanks the token, phone and user
							// type so that later requests carry no session.
							vzyApp.setLoginState(false);
							Toast.makeText(MoreSettingActivity.this, "退出成功！", Toast.LENGTH_SHORT).show();

							userInfo.setSessionToken("");
							userInfo.setPhone("");
							userInfo.setUserType("");

							Intent intent = new Intent();
							intent.putExtra("result", "quit");
							// Result code 0 with extra "result" = "quit" tells the starting
							// activity that the account was left, as opposed to "back".
							MoreSettingActivity.this.setResult(0, intent);
							finish();
						} else {
							Toast.makeText(MoreSettingActivity.this, "退出失败！", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException ex) {
					LogFile.v(ex);
				}
			}
		}
	};
	
	// 请求参数
	Runnable requestQuit = new Runnable() {
		// Runs on the worker thread started by quitDialog, so it must not touch views; it hands
		// its outcome to handler as a message.
		public void run() {
			String server_url = GlobalData.getConfig().getServerURL();
			String url = server_url + "UserQuit?sessionToken=" + userInfo.getSessionToken() + vzyApp.getLoginTypeStr();

			Message msg = new Message();
			Bundle data = new Bundle();

			try {
				HttpPostEvviro request = new HttpPostEvviro(url, MoreSettingActivity.this.getApplicationContext());
				// The parameter list is empty, so the POST body is an empty form and all data
				// travels in the URL.
				List<NameValuePair> params = new ArrayList<NameValuePair>();

				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

				HttpClient httpClient = new DefaultHttpClient();

				// 设置超时
				httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				// Connect and read each time out after 10000 ms, so an unreachable server ends in
				// an IOException and the "500" marker.
				httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);

				HttpResponse response = httpClient.execute(request);

				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// The reply body is decoded as gb2312, whatever charset the server declares.
					String resContent = EntityUtils.toString(response.getEntity(), "gb2312");
					data.putString("value", resContent);
				} else {
					data.putString("value", "500");
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				data.putString("value", "500");
			}
			msg.setData(data);
			// handler was created on the activity's thread, so handleMessage runs there even
			// though this send comes from the worker.
			handler.sendMessage(msg);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_setting);
		
		vzyApp = (EvviroApplication) getApplicationContext();

		backLL = (LinearLayout) findViewById(R.id.LinearLayout_back_more_setting);
		backLL.setOnClickListener(new ClickProxy(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("result", "back");
				MoreSettingActivity.this.setResult(0, intent);
				finish();
			}
		}));

		notificationBtn = (SlipButton) findViewById(R.id.slipBtn_notification);
		// The activity itself receives the switch's state changes through OnChanged.
		notificationBtn.SetOnChangedListener(this);
		
		changePwdLL = (LinearLayout) findViewById(R.id.LinearLayout_changePwd);
		changePwdLL.setOnClickListener(new ClickProxy(new OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(MoreSettingActivity.this.getApplicationContext(), ChangePasswordActivity.class);
				startActivity(intent);
			}
		}));

		changePhoneLL = (LinearLayout) findViewById(R.id.LinearLayout_changePhone);
		changePhoneLL.setOnClickListener(new ClickProxy(new OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(MoreSettingActivity.this.getApplicationContext(), ChangePhoneActivity.class);
				startActivity(intent);
			}
		}));
		
		opinionFeedBackLL = (LinearLayout) findViewById(R.id.LinearLayout_opinion_feedback);
		opinionFeedBackLL.setOnClickListener(new ClickProxy(new OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(MoreSettingActivity.this.getApplicationContext(), OpinionFeedbackActivity.class);
				startActivity(intent);
			}
		}));
		
		aboutVZY = (LinearLayout) findViewById(R.id.LinearLayout_aboutBZY);
		aboutVZY.setOnClickListener(new ClickProxy(new OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(MoreSettingActivity.this.getApplicationContext(), AboutYouthActivity.class);
				startActivity(intent);
			}
		}));

		quitTextView = (TextView) findViewById(R.id.textView_quit);
		quitTextView.setOnClickListener(new ClickProxy(new OnClickListener() {
			public void onClick(View view) {
				quitDialog();
			}
		}));
	}

	@Override
	public void OnChanged(boolean CheckState) {
	}
	
	// 退出系统
	public void quitDialog() {
		// Only the confirm path starts the logout request; cancel does nothing and leaves the
		// session as it is.
		MyDialog.show(this, "退出当前账号?", "取消", "退出", new MyDialog.OnConfirmListener() {
			@Override
			public void onConfirmClick() { // 点击确定
				// 发起请求
				new Thread(requestQuit).start();
				loadingDialog = new LoadingDialog(MoreSettingActivity.this, "正在退出...", R.drawable.ic_dialog_loading);
				loadingDialog.show();
			}
		}, new MyDialog.OnCancleListener() {
			@Override
			public void onCancleClick() { // 点击取消
			}
		});
	}

	// 监控back按键
	public void onBackPressed() {
		// Replaces the default back handling without calling super and sets the same "back" result
		// as the back row before finishing.
		Intent intent = new Intent();
		intent.putExtra("result", "back");
		setResult(0, intent);
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The page name must match the one passed to onPageStart in onResume so that StatService
		// can pair the start and the end.
		StatService.onPageEnd(this, "更多设置页面");
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "更多设置页面");
	}

}
