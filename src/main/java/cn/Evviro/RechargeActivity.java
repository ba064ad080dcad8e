/*
 * Android screen for buying coins with a live balance preview. A WebView shows a recharge page,
 * and the page reports the chosen coin amount and price back through a JavaScript bridge. A
 * background thread fetches the current coin balance, and a main-thread Handler parses the JSON
 * and shows it. On confirmation, a second thread posts an order, and its Handler opens the
 * payment-method screen with the returned order id. The balance, chosen coins and price sit in
 * fields shared between the bridge, the dialog and the order request.
 */
package cn.Evviro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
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

import org.apache.http.HttpStatus;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeActivity extends Activity {

	/**
	 * Supplies the account name shown on screen and the session token sent with the order.
	 */
	UserInfoManager userInfo = new UserInfoManager();
	EvviroApplication vzyApp = null;
	
	LoadingDialog loadingDialog = null;
 
	TextView vzcoinTextView = null;
	TextView accountNumberTextView = null;
	TextView paymentTextView = null;
	TextView ensurePayTextView = null;
	WebView paymentWebView = null;
	
	LinearLayout backLL = null;

 
	String accountNumber = "";
	/**
	 * Sent unchanged as the tradeAmount query value of every order.
	 */
	String tradeAmount = "1";
	String goodsId = "1";

	String server_url = GlobalData.getConfig().getServerURL();

	
	/**
	 * Recharge page loaded into the WebView; the page drives updatePayment through the bridge.
	 */
	String url = server_url + "mobile/rechargeAmount.html?loginType=2";
	
	/**
	 * Balance from the server; updatePayment adds the chosen coins to it to get totalcoin, which
	 * the confirmation dialog shows.
	 */
	int evviroCoinCount = 0;
	int totalcoin = 0;
	/**
	 * Chosen coin count from the page, sent as goodsId in the order URL.
	 */
	int coinAmount = 0;
	double totalPayment = 0;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, since the window features are fixed once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		
		vzyApp = (EvviroApplication) getApplicationContext();
		
		backLL = (LinearLayout) findViewById(R.id.LinearLayout_back_recharge);
		backLL.setOnClickListener(new ClickProxy(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    finish();
			}
		}));
		//控件加载
		vzcoinTextView = (TextView) findViewById(R.id.textView_vzcoin);
		
		paymentTextView = (TextView) findViewById(R.id.textView_payment);
		
		accountNumberTextView = (TextView) findViewById(R.id.textView_account_number);
		accountNumber = userInfo.getAcountName();    //获取账号名
		accountNumberTextView.setText(accountNumber);
		
		// 加载充值页面
		paymentWebView = (WebView) findViewById(R.id.webView_payment);
		
		 String ua = paymentWebView.getSettings().getUserAgentString();
		 // Puts a fixed app token before every "Android" in the default user agent, so the
		 // server-side page can tell it is inside this app.
		 paymentWebView.getSettings().setUserAgentString(ua.replace("Android", "VZONEYOUTH Android"));
		 
		//开启JavaScript支持
		paymentWebView.getSettings().setJavaScriptEnabled(true);		
		paymentWebView.loadUrl(url);
		//webView对象添加接口类
		paymentWebView.addJavascriptInterface(new JSInterface(), "Android");
		
		
		// Stays up until handlerUserInfo runs, whatever the request outcome.
		loadingDialog = new LoadingDialog(RechargeActivity.this,
				"正在获取微豆信息，请稍候...",
				R.drawable.ic_dialog_loading);
		loadingDialog.show();
		new Thread(requestUserInfo).start();
		
		ensurePayTextView = (TextView) findViewById(R.id.textView_pay_ensure);
		ensurePayTextView.setOnClickListener(new ClickProxy(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ensureDialog();
			}
		}));
	}
	
	public void ensureDialog() {
		// totalcoin stays 0 until the page first calls updatePayment, so confirming earlier shows
		// a zero total.
		MyDialog.show(RechargeActivity.this, "您的账户充值后余额为"+totalcoin+"微豆，确认充值？",
				"取消",
				"确认", new MyDialog.OnConfirmListener() {
					@Override
					public void onConfirmClick() {
						//提交充值请求
						loadingDialog = new LoadingDialog(RechargeActivity.this,
								"正在提交，请稍候...",
								R.drawable.ic_dialog_loading);
						loadingDialog.show();
						// The field now holds this new dialog, so handlerOrder dismisses this one
						// rather than the first.
						new Thread(requestOrderSubmit).start();
					}
		}, new MyDialog.OnCancleListener() {
			
			@Override
			public void onCancleClick() {
			}
		});
	}
	//获取用户微豆数量
	Runnable requestUserInfo = new Runnable() {
		public void run() {
			UserInfoManager userInfo = new UserInfoManager();
			String server_url = GlobalData.getConfig().getServerURL();
			
			// The login-type string is appended directly after the token, with no separator added
			// here.
			String urlStr = server_url + "GetUserInfoBySessionToken?sessionToken="
					+ userInfo.getSessionToken() + RechargeActivity.this.vzyApp.getLoginTypeStr();
			Message msg = new Message();
			Bundle data = new Bundle();

			try {
				// The form body is empty; everything the server needs travels in the query string.
				HttpPostEvviro request = new HttpPostEvviro(urlStr,
						getApplicationContext());

				//params
				List<NameValuePair> params = new ArrayList<NameValuePair>(); 
		
				//url param
				request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				// A new client per request, with 10-second connect and read timeouts.
				DefaultHttpClient httpClient = new DefaultHttpClient();
				//超时设置
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 10000);

				// get response state
				HttpResponse response = httpClient.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					
					// The response body is decoded as GB2312.
					String resContent = EntityUtils.toString(
							response.getEntity(), "gb2312");
					data.putString("requestUserInfo", resContent);

				} else {
					// A non-200 status is passed on as the string "500", which the handler treats
					// as a failed request.
					data.putString("requestUserInfo", "500");
				}
			} catch (MalformedURLException e) {
				// Caught before IOException, and no key is stored here, so the handler gets null
				// and only dismisses the dialog.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				data.putString("requestUserInfo", "500");
			}

			msg.setData(data);
			// Sent to a Handler built with the activity on the main thread, so views can be
			// changed there.
			handlerUserInfo.sendMessage(msg);
		}
	};
	
	// 获取用户信息后的消息处理机制
	Handler handlerUserInfo = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String val = msg.getData().getString("requestUserInfo");
			if(loadingDialog!=null) {
				loadingDialog.dismiss();
			}
			// A null or empty result ends handling silently, with only the dialog dismissed.
			if(val!=null&&val.length()!=0){
				if (val != null && !val.equals("500")) {
					try {
						JSONObject jsonObj = new JSONObject(val);
						if (jsonObj.has("isGetUserInfoBySessionToken")) {
							boolean isGetUserInfoBySessionToken = jsonObj
									.getBoolean("isGetUserInfoBySessionToken");
							if (isGetUserInfoBySessionToken) {

								if (jsonObj.has("userInfo")) {
									// Only the first element of the userInfo array is read.
									JSONObject obj = (JSONObject) (jsonObj
											.getJSONArray("userInfo").opt(0));
									if (obj.has("evviroCoinCount")) {
										evviroCoinCount = obj.getInt("evviroCoinCount");
										// The balance is shown as plain integer text.
										vzcoinTextView.setText(evviroCoinCount+"");
									}
								}

							} else {
								// 失败的提示
								Toast.makeText(RechargeActivity.this, "服务器正忙！",
										Toast.LENGTH_SHORT).show();
							}
						}
					} catch (JSONException ex) {
						// On bad JSON the balance text keeps its previous value.
						LogFile.v(ex);
					}
				} else {
					LogFile.v("network", "服务请求失败！");
				}
			}
		}
	};
	
	//提交生成充值信息
	Handler handlerOrder = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String val = msg.getData().getString("requestOrderSubmit");
			if(loadingDialog!=null) {
				loadingDialog.dismiss();
			}
			
			if(val!=null&&val.length()!=0){
				if (val != null && !val.equals("500")) {
					try {
						JSONObject jsonObj = new JSONObject(val);
						// If isAddOrder is missing, nothing is shown to the user.
						if (jsonObj.has("isAddOrder")) {
							boolean isAddOrder = jsonObj.getBoolean("isAddOrder");
							if (isAddOrder) {
								String orderId = jsonObj.getString("orderId");
								// On success the order id is handed on under "orderId", and finish
								// removes this screen so Back skips it.
								Intent intent = new Intent(RechargeActivity.this,ChoosePayMethodIsLoginActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("orderId", orderId);
								intent.putExtras(bundle);
								startActivity(intent);
								finish();
							} else {
								Toast.makeText(RechargeActivity.this, "提交订单失败！",
										Toast.LENGTH_SHORT).show();
							}
						}
					} catch (JSONException ex) {
						LogFile.v(ex);
					}
				} else {
					LogFile.v("network", "服务请求失败！");
				}
			}
			
		}
	};
	
	// 提交订单
	Runnable requestOrderSubmit = new Runnable() {
		public void run() {	
			String server_url = GlobalData.getConfig().getServerURL();
			// With price 6 and 60 coins chosen, the query carries totalPayment=6.0 and goodsId=60,
			// because the double concatenates with one decimal; goodsType is fixed at 4.
			String urlStr = server_url + "AddOrder?sessionToken="+ userInfo.getSessionToken() 
					+ "&contactNumber="+ accountNumber
					+ "&totalPayment="+ totalPayment
					+ "&tradeAmount="+ tradeAmount  
					+ "&goodsType=4&"+ "goodsId=" + coinAmount
					+ vzyApp.getLoginTypeStr();

			Message msg = new Message();
			Bundle data = new Bundle();
			try {
				HttpPostEvviro request = new HttpPostEvviro(urlStr,
						getApplicationContext());

				// params
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// url param
				request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				DefaultHttpClient httpClient = new DefaultHttpClient();
				// 超时设置
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 10000);

				// get response state
				HttpResponse response = httpClient.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String resContent = EntityUtils.toString(
							response.getEntity(), "gb2312");

					data.putString("requestOrderSubmit", resContent);
				} else {
					data.putString("requestOrderSubmit", "500");
				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				// Unlike the balance request, an IOException stores no "500", so handlerOrder gets
				// null and only dismisses the dialog.
				e.printStackTrace();
			}

			msg.setData(data);
			handlerOrder.sendMessage(msg);
		}
	};
	
	/** 
     * 
     * 定义JavaScript调用的接口
     * 
     *
     */  
    class JSInterface{  
        /** 
         *  更新支付金额和充值后的微豆总数
         * @param vzcoin 微豆数量
         * @param price 价格
         */  
        @JavascriptInterface  
        public void  updatePayment(int vzcoin, double price){  
        	// Example: a balance of 120 and a page report of (60, 6.0) give totalcoin 180,
        	// coinAmount 60 and a payment text of "6.00".
        	totalPayment = price;
        	totalcoin = evviroCoinCount + vzcoin;
        	coinAmount = vzcoin;
        	// The page calls this on its own thread; the view is changed on the UI thread.
        	runOnUiThread(new Runnable() {
        		public void run() {
        			// Always shows the price with two decimals.
        			paymentTextView.setText(String.format("%.2f", totalPayment));
        		}
        	});
        }  
    }
    
	@Override
	protected void onPause() {
		super.onPause();
		// Ends the statistics page span that onResume opens, using the same page name so the two
		// calls pair up.
		StatService.onPageEnd(this, "充值页面");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts timing this screen each time it becomes visible.
		StatService.onPageStart(this, "充值页面");
	}
}
