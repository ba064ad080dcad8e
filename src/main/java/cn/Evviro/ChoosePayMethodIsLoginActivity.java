/*
 * Adds full payment in 微豆 to the guest payment page. After the parent's onCreate it shows the 微豆
 * row and makes it selectable. Choosing it chains three steps: requestUserInfo fetches the balance
 * and the order on one thread, handlerUserInfo compares the balance with the coins the order
 * needs, and when the balance suffices requestEvviroCoinDealRecord posts the deduction, whose
 * reply handlerVZcoin reports. evviroCoinCount carries the amount from the comparison to the
 * deduction request, and every other method falls back to the parent's pay.
 */
package cn.Evviro;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import cn.Evviro.Lib.ClickProxy;
import cn.Evviro.Lib.GlobalData;
import cn.Evviro.Lib.HttpPostEvviro;
import cn.Evviro.Lib.LogFile;
import cn.Evviro.Lib.MyTools;
import cn.Evviro.UI.LoadingDialog;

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
 * 选择支付方式页面 for logged-in orders: also offers 微豆, paying the order through
 * AddEvviroCoinDealRecord when the user's balance covers what it still owes.
 */
public class ChoosePayMethodIsLoginActivity extends ChoosePayMethodActivity {
	/**
	 * Holds the fetched balance first, then the amount to deduct. It is written on the main thread
	 * before the deduction thread starts, so that thread reads the final value.
	 */
	int evviroCoinCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run first: the parent finds the views and hides the 微豆 row, which the next lines
		// make visible again.
		super.onCreate(savedInstanceState);
		vzcoinLL.setVisibility(View.VISIBLE);
		lineLL.setVisibility(View.VISIBLE);
		vzcoinLL.setOnClickListener(new ClickProxy(new OnClickListener() {
			@Override
			public void onClick(View v) {
				select(PAY_VZCOIN);
			}
		}));
	}

	@Override
	void pay() {
		if (payMethod == PAY_VZCOIN) {
			loadingDialog = new LoadingDialog(this, "正在支付，请稍候...", R.drawable.ic_dialog_loading);
			loadingDialog.show();
			// The dialog stays open across both requests; every exit from handlerUserInfo either
			// dismisses it or starts the thread whose handler does.
			new Thread(requestUserInfo).start();
		} else {
			super.pay();
		}
	}

	// 微豆余额与订单待付金额
	Runnable requestUserInfo = new Runnable() {
		public void run() {
			String server_url = GlobalData.getConfig().getServerURL();
			String urlStr = server_url + "GetUserInfoBySessionToken?sessionToken=" + userInfo.getSessionToken()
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
				// The order is fetched only after the user lookup returned 200, reusing the same
				// client and the same empty form.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String resContent = EntityUtils.toString(response.getEntity(), "gb2312");
					data.putString("requestUserInfo", resContent);
					request = new HttpPostEvviro(server_url + "GetOrderInfoByOrderId?orderId=" + orderId + "&sessionToken="
							+ userInfo.getSessionToken() + vzyApp.getLoginTypeStr(), getApplicationContext());
					request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
					// This reply is stored whatever its status code. If this second call throws,
					// requestUserInfo is overwritten with "500" even though the first call
					// succeeded.
					data.putString("requestOrderInfo", EntityUtils.toString(httpClient.execute(request).getEntity(), "gb2312"));
				} else {
					data.putString("requestUserInfo", "500");
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				data.putString("requestUserInfo", "500");
			}
			msg.setData(data);
			handlerUserInfo.sendMessage(msg);
		}
	};

	Handler handlerUserInfo = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String val = msg.getData().getString("requestUserInfo");
			// No reply or the failure marker: close the dialog, log, and stop without a toast.
			if (val == null || val.length() == 0 || val.equals("500")) {
				loadingDialog.dismiss();
				LogFile.v("network", "服务请求失败！");
				return;
			}
			try {
				JSONObject jsonObj = new JSONObject(val);
				// A missing order reply defaults to "{}", which has no orderInfo and so leads to
				// the 服务器正忙 toast below.
				JSONObject orderObj = new JSONObject(msg.getData().getString("requestOrderInfo", "{}"));
				if (!jsonObj.has("isGetUserInfoBySessionToken") || !orderObj.has("orderInfo")) {
					loadingDialog.dismiss();
					Toast.makeText(ChoosePayMethodIsLoginActivity.this, "服务器正忙！", Toast.LENGTH_SHORT).show();
					return;
				}
				// Reset so that a balance from an earlier attempt is never reused.
				evviroCoinCount = 0;
				// If the lookup failed or carries no userInfo, the balance counts as 0, which only
				// passes for an order that needs 0 coins.
				if (jsonObj.getBoolean("isGetUserInfoBySessionToken") && jsonObj.has("userInfo")) {
					JSONObject obj = (JSONObject) jsonObj.getJSONArray("userInfo").opt(0);
					if (obj.has("evviroCoinCount")) {
						evviroCoinCount = obj.getInt("evviroCoinCount");
					}
				}
				JSONObject order = (JSONObject) orderObj.getJSONArray("orderInfo").opt(0);
				// coins converts yuan at 10 per yuan and rounds up: an actualPayment of 12.35
				// needs ceil(123.5 - 0.001) = 124 coins.
				int needed = MyTools.coins(order.getDouble("actualPayment"));
				if (evviroCoinCount >= needed) {
					// Only the needed amount is deducted, not the whole balance: with 150 coins
					// and 124 needed, 124 is sent.
					evviroCoinCount = needed;
					new Thread(requestEvviroCoinDealRecord).start();
				} else {
					loadingDialog.dismiss();
					Toast.makeText(ChoosePayMethodIsLoginActivity.this, "微豆不足！", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException ex) {
				// Malformed JSON closes the dialog and is logged, with no toast.
				loadingDialog.dismiss();
				LogFile.v(ex);
			}
		}
	};

	// 微豆抵扣记录
	Runnable requestEvviroCoinDealRecord = new Runnable() {
		public void run() {
			String server_url = GlobalData.getConfig().getServerURL();
			// The URL carries the amount capped in handlerUserInfo, not the full balance.
			String urlStr = server_url + "AddEvviroCoinDealRecord?orderId=" + orderId
					+ "&sessionToken=" + userInfo.getSessionToken()
					+ "&evviroCoinCount=" + evviroCoinCount + vzyApp.getLoginTypeStr();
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
					data.putString("requestEvviroCoinDealRecord", resContent);
				} else {
					data.putString("requestEvviroCoinDealRecord", "500");
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				data.putString("requestEvviroCoinDealRecord", "500");
			}
			msg.setData(data);
			handlerVZcoin.sendMessage(msg);
		}
	};

	Handler handlerVZcoin = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String val = msg.getData().getString("requestEvviroCoinDealRecord");
			// Closed first, so the dialog never outlives this last step.
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			if (val == null || val.length() == 0) {
			} else if (val.equals("500")) {
				LogFile.v("network", "服务请求失败！");
			} else {
				try {
					JSONObject jsonObj = new JSONObject(val);
					if (!jsonObj.has("isAddEvviroCoinDealRecord")) {
						Toast.makeText(ChoosePayMethodIsLoginActivity.this, "服务器正忙！", Toast.LENGTH_SHORT).show();
					} else if (jsonObj.getBoolean("isAddEvviroCoinDealRecord")) {
						Toast.makeText(ChoosePayMethodIsLoginActivity.this, "微豆抵扣成功！", Toast.LENGTH_SHORT).show();
						// The page finishes only on success; after a failure it stays open so
						// another method can be chosen.
						finish();
					} else {
						Toast.makeText(ChoosePayMethodIsLoginActivity.this, "微豆抵扣失败！", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException ex) {
					LogFile.v(ex);
				}
			}
		}
	};
}
