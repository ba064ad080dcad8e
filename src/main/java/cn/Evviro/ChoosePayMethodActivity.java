/*
 * Lets the user pick how to pay one order, then starts that payment. onCreate stores the "orderId"
 * extra in the application object, hides vzcoinLL and lineLL, and wires the rows. select records
 * the choice in payMethod and redraws the tick images. pay opens PayActivity for PAY_WECHAT; for
 * PAY_UNIONPAY it shows a loading dialog and runs requestEncodeMessage on a new thread, whose
 * reply reaches handlerEncodeMessage on the main thread, which opens UnionPayActivity with the
 * returned encodeMessage. The subclass reuses the views, orderId, payMethod, userInfo and
 * loadingDialog fields.
 */
package cn.Evviro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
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
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择支付方式页面 (guest orders): WeChat or bank for the "orderId" extra.
 * ChoosePayMethodIsLoginActivity adds 微豆 for logged-in orders.
 */
public class ChoosePayMethodActivity extends Activity {
	/**
	 * Values held in payMethod; select and pay only test them for equality, so the gap at 2 has no
	 * effect.
	 */
	static final int PAY_VZCOIN = 0;
	static final int PAY_WECHAT = 1;
	static final int PAY_UNIONPAY = 3;

	EvviroApplication vzyApp = null;
	/**
	 * Rebuilt on every onResume; each request runnable reads the session token from whichever
	 * instance is current when it runs.
	 */
	UserInfoManager userInfo = new UserInfoManager();
	LoadingDialog loadingDialog = null;
	LinearLayout backLL = null;
	LinearLayout vzcoinLL = null;
	LinearLayout lineLL = null;
	LinearLayout wechatLL = null;
	LinearLayout unionpayLL = null;
	LinearLayout rulesLL = null;
	TextView ensureTextView = null;

	/**
	 * Stays "" until onCreate reads the extra; the background runnables read it while building
	 * their URLs.
	 */
	String orderId = "";
	/**
	 * Defaults to WeChat, matching the select(PAY_WECHAT) call in onCreate, so pressing confirm
	 * with no tap pays by WeChat.
	 */
	int payMethod = PAY_WECHAT;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content, so this call stays
		// ahead of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_pay_method);

		vzyApp = (EvviroApplication) getApplicationContext();
		// PayActivity and WXPayEntryActivity read the order from the application
		orderId = getIntent().getExtras().getString("orderId");
		vzyApp.setOrderId(orderId);

		backLL = (LinearLayout) findViewById(R.id.LinearLayout_choose_pay_method);
		// The back row only finishes the page; no result is set for the caller.
		backLL.setOnClickListener(new ClickProxy(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}));

		vzcoinLL = (LinearLayout) findViewById(R.id.linearLayout_pay_vzcoin);
		lineLL = (LinearLayout) findViewById(R.id.LinearLayout_line);
		// The 微豆 row and lineLL start hidden here; ChoosePayMethodIsLoginActivity shows them again
		// after this onCreate returns.
		vzcoinLL.setVisibility(View.GONE);
		lineLL.setVisibility(View.GONE);

		wechatLL = (LinearLayout) findViewById(R.id.linearLayout_pay_wechat);
		wechatLL.setOnClickListener(new ClickProxy(new OnClickListener() {
			@Override
			public void onClick(View v) {
				select(PAY_WECHAT);
			}
		}));
		unionpayLL = (LinearLayout) findViewById(R.id.linearLayout_pay_unionpay);
		unionpayLL.setOnClickListener(new ClickProxy(new OnClickListener() {
			@Override
			public void onClick(View v) {
				select(PAY_UNIONPAY);
			}
		}));
		// Draws the first tick so the images agree with payMethod before any tap.
		select(PAY_WECHAT);

		rulesLL = (LinearLayout) findViewById(R.id.LinearLayout_rules);
		rulesLL.setOnClickListener(new ClickProxy(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), RechargeRulesActivity.class);
				// Request code 0 is never checked: onActivityResult reacts to result code 3 alone.
				startActivityForResult(intent, 0);
			}
		}));

		ensureTextView = (TextView) findViewById(R.id.textView_pay_ensure);
		ensureTextView.setOnClickListener(new ClickProxy(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pay();
			}
		}));
	}

	/**
	 * Marks the chosen row pay_method_yes, the others pay_method_no.
	 */
	void select(int method) {
		// All three images are reset on every call, so exactly one is ticked; the 微豆 image is
		// updated even while its row is hidden.
		payMethod = method;
		((ImageView) findViewById(R.id.imgView_pay_method_vzcoin)).setImageResource(method == PAY_VZCOIN ? R.drawable.pay_method_yes : R.drawable.pay_method_no);
		((ImageView) findViewById(R.id.imgView_pay_method_wechat)).setImageResource(method == PAY_WECHAT ? R.drawable.pay_method_yes : R.drawable.pay_method_no);
		((ImageView) findViewById(R.id.imgView_pay_method_unionpay)).setImageResource(method == PAY_UNIONPAY ? R.drawable.pay_method_yes : R.drawable.pay_method_no);
	}

	/**
	 * Any other payMethod, such as PAY_VZCOIN here, does nothing; the subclass overrides this
	 * method to handle it.
	 */
	void pay() {
		if (payMethod == PAY_WECHAT) {
			Intent intent = new Intent(getApplicationContext(), PayActivity.class);
			startActivity(intent);
		} else if (payMethod == PAY_UNIONPAY) {
			// Kept in a field so the handler can dismiss it when the reply comes back.
			loadingDialog = new LoadingDialog(this, "正在加载，请稍候...", R.drawable.ic_dialog_loading);
			loadingDialog.show();
			// The HTTP call runs on its own thread, since Android does not allow network access on
			// the main thread.
			new Thread(requestEncodeMessage).start();
		}
	}

	/**
	 * RechargeRulesActivity answers (3, "recharge") after the user logged in there to recharge.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result code, or a null intent, leaves the page as it is.
		if (resultCode == 3 && data != null) {
			String result = data.getStringExtra("result");
			if (result != null && result.equals("recharge")) {
				Intent intent = new Intent(getApplicationContext(), RechargeActivity.class);
				startActivity(intent);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Start and end use the same page name so the statistics service can pair them into one
		// visit.
		StatService.onPageEnd(this, "选择支付方式页面");
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "选择支付方式页面");
		userInfo = new UserInfoManager();
	}

	// 银联支付报文
	Runnable requestEncodeMessage = new Runnable() {
		public void run() {
			String server_url = GlobalData.getConfig().getServerURL();
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String deviceId = telephonyManager.getDeviceId();
			// Every parameter travels in the query string; the login-type text is appended
			// directly after the device id.
			String urlStr = server_url + "GetCMBCEncodeMessage?orderId=" + orderId
					+ "&sessionToken=" + userInfo.getSessionToken()
					+ "&deviceId=" + deviceId + vzyApp.getLoginTypeStr();
			// Message and bundle are built before the try so the handler is always sent a message,
			// even after an exception.
			Message msg = new Message();
			Bundle data = new Bundle();
			try {
				HttpPostEvviro request = new HttpPostEvviro(urlStr, getApplicationContext());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// The posted form is empty; only the URL carries data.
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				DefaultHttpClient httpClient = new DefaultHttpClient();
				// 10000 ms to connect and 10000 ms between reads; a timeout surfaces as an
				// IOException and so ends up as "500".
				httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
				HttpResponse response = httpClient.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// The reply body is decoded as gb2312.
					String resContent = EntityUtils.toString(response.getEntity(), "gb2312");
					data.putString("requestEncodeMessage", resContent);
				} else {
					// "500" marks any status other than 200, so a 404 reply also arrives as "500".
					data.putString("requestEncodeMessage", "500");
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				data.putString("requestEncodeMessage", "500");
			}
			msg.setData(data);
			handlerEncodeMessage.sendMessage(msg);
		}
	};

	/**
	 * Created during construction on the main thread, so it is bound to that thread's looper and
	 * handleMessage may touch the dialog and show toasts.
	 */
	Handler handlerEncodeMessage = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String val = msg.getData().getString("requestEncodeMessage");
			// The dialog is closed before any branch, so it closes on every outcome, silent ones
			// included.
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			if (val == null || val.length() == 0) {
			} else if (val.equals("500")) {
				LogFile.v("network", "服务请求失败！");
			} else {
				try {
					JSONObject jsonObj = new JSONObject(val);
					// A reply without the flag key gets the 服务器正忙 toast; a false flag gets the
					// 获取支付信息失败 toast.
					if (!jsonObj.has("isGetCMBCEncodeMessage")) {
						Toast.makeText(ChoosePayMethodActivity.this, "服务器正忙！", Toast.LENGTH_SHORT).show();
					} else if (jsonObj.getBoolean("isGetCMBCEncodeMessage")) {
						Intent intent = new Intent(getApplicationContext(), UnionPayActivity.class);
						Bundle bundle = new Bundle();
						// getString throws JSONException when encodeMessage is missing; the catch
						// below only logs it, so nothing opens and no toast is shown.
						bundle.putString("encodeMessage", jsonObj.getString("encodeMessage"));
						intent.putExtras(bundle);
						startActivity(intent);
					} else {
						Toast.makeText(ChoosePayMethodActivity.this, "获取支付信息失败！", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException ex) {
					LogFile.v(ex);
				}
			}
		}
	};
}
