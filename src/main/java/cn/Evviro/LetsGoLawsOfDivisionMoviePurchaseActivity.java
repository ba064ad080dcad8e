/*
 * Shows a one-movie purchase page, fills it from server replies and submits an order, spending the
 * user's coins first when a session token exists. Each network call is a Runnable started on a new
 * thread. It puts the reply text, or the marker "500" on a non-200 status, into a Message for a
 * paired Handler that updates views on the main thread. For a logged-in user the chain is user
 * info, then movie info (which sets vzcoinMovie, actualPay and isEnough), then on submit an order,
 * a coin deduction, and finally closing or opening the logged-in payment screen. A guest loads
 * movie info at once and orders by device id, with no coin steps.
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
import cn.Evviro.Lib.MyTools;
import cn.Evviro.UI.LoadingDialog;

import com.baidu.mobstat.StatService;

import java.io.IOException;
import java.net.MalformedURLException;
import java.sql.Date;
import java.text.SimpleDateFormat;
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

public class LetsGoLawsOfDivisionMoviePurchaseActivity extends Activity {

	/**
	 * Read for the session token and account name. An empty token marks a guest and selects which
	 * request chain runs, both in onCreate and again at submit time.
	 */
	UserInfoManager userInfo = new UserInfoManager();
	EvviroApplication vzyApp = null;
	LoadingDialog loadingDialog = null;
	TextView movieNameTextView = null;
	TextView accountNumberTextView = null;
	TextView orderQuantityTextView = null;
	TextView purchaseTimeTextView = null;
	TextView unitPriceTextView = null;
	TextView actualPaymentTextView = null;
	TextView submitEnsureTextView = null;

	TextView vzcoinLeftTextView = null;
	TextView vzcoinDeductTextView = null;

	LinearLayout backLL = null;
	LinearLayout loginLL = null;
	LinearLayout telephoneLL = null;
	ImageView lineLL = null;

	String movieName = "";
	String accountNumber = "";
	String purchaseTime = "";

	/**
	 * unitPrice is the listed price. price is unitPrice times the discount when one is sent, else
	 * equal to unitPrice. actualPay is what remains after coins, each coin counting as 0.10.
	 */
	double unitPrice = 0;
	double actualPay = 0;
	double price = 0;
	/**
	 * Set from the AddOrder or AddOrderByDeviceId reply, then passed both to the coin deduction
	 * request and to the payment screen.
	 */
	String orderId = "";

	/**
	 * Empty at start, so the quantity view shows nothing until handlerMovie writes 1.
	 */
	String orderQuantity = "";
	/**
	 * Coin balance. It stays 0 for guests or when the user info reply fails or lacks the field,
	 * and 0 makes the logged-in submit path skip the deduction.
	 */
	int evviroCoinCount = 0;
	/**
	 * Coins to deduct: first the coin cost of price, then clamped to the balance in handlerMovie.
	 * It is sent as evviroCoinCount to AddEvviroCoinDealRecord.
	 */
	int vzcoinMovie = 0;
	/**
	 * True only when the balance covered the full coin cost. After a successful deduction it
	 * decides between closing the page and opening payment.
	 */
	boolean isEnough = false;
	/**
	 * Used as goodsId in both order requests and as id in the movie info request.
	 */
	String movieId = "";

	/**
	 * Wires the views, shows the account name and today's date, and starts the first request
	 * suited to the login state.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lets_go_laws_of_division_movie_purchase);

		Intent intent = getIntent();
		// getExtras() returns null for an intent without extras, so whoever starts this activity
		// must supply movieId.
		movieId = intent.getExtras().getString("movieId");

		vzyApp = (EvviroApplication) getApplicationContext();
		backLL = (LinearLayout) findViewById(R.id.LinearLayout_back_movie_purchase);
		// The back row only closes the page; no order or request is made.
		backLL.setOnClickListener(new ClickProxy(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		}));

		loginLL = (LinearLayout) findViewById(R.id.LinearLayout_isLogin);
		telephoneLL = (LinearLayout) findViewById(R.id.LinearLayout_telephone);
		lineLL = (ImageView) findViewById(R.id.imgView_line);
		vzcoinLeftTextView = (TextView) findViewById(R.id.textView_vzcoin_left);
		vzcoinDeductTextView = (TextView) findViewById(R.id.textView_vzcoin_deduct);

		// An empty session token means a guest. The login, phone and divider rows are hidden and
		// no balance is fetched, so evviroCoinCount stays 0.
		if (userInfo.getSessionToken().equals("")) {
			loginLL.setVisibility(View.GONE);
			telephoneLL.setVisibility(View.GONE);
			lineLL.setVisibility(View.GONE);
		} else {
			// The reply goes to handlerUserInfo, which then starts the movie info request.
			new Thread(requestUserInfo).start();
			loginLL.setVisibility(View.VISIBLE);
		}

		submitEnsureTextView = (TextView) findViewById(R.id.textView_submit_ensure);
		submitEnsureTextView.setOnClickListener(new ClickProxy(
				new OnClickListener() {
					public void onClick(View v) {
						// The token is checked again at click time: a guest posts
						// AddOrderByDeviceId, a logged-in user posts AddOrder. The request thread
						// is started before the dialog is shown, and the matching handler
						// dismisses it.
						if (userInfo.getSessionToken().equals("")) {
							new Thread(requestOrderSubmit).start();
						} else {
							new Thread(requestOrderSubmitIsLogin).start();
						}
						// Kept in a field so any handler can dismiss it; every handler checks it
						// for null first because it only exists after a submit click.
						loadingDialog = new LoadingDialog(
								LetsGoLawsOfDivisionMoviePurchaseActivity.this,
								"正在提交，请稍候...",
								R.drawable.ic_dialog_loading);
						loadingDialog.show();
					}
				}));

		movieNameTextView = (TextView) findViewById(R.id.textView_video_name);

		unitPriceTextView = (TextView) findViewById(R.id.textView_unit_price);

		actualPaymentTextView = (TextView) findViewById(R.id.textView_actual_payment);

		accountNumberTextView = (TextView) findViewById(R.id.textView_account_number);
		accountNumber = userInfo.getAcountName();
		accountNumberTextView.setText(accountNumber);

		orderQuantityTextView = (TextView) findViewById(R.id.textView_order_quantity);
		orderQuantityTextView.setText(orderQuantity);

		// java.sql.Date extends java.util.Date, so SimpleDateFormat formats it as usual, giving
		// the device's local date at page creation as yyyy-MM-dd.
		long time = System.currentTimeMillis();
		Date date = new Date(time);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

		purchaseTimeTextView = (TextView) findViewById(R.id.textView_purchase_time);
		purchaseTimeTextView.setText(dateFormat.format(date));

		// handlerMovie reads evviroCoinCount, and only handlerUserInfo sets it. For a logged-in
		// user the movie info is therefore requested once the user info reply has been handled.
		if (userInfo.getSessionToken().equals("")) {
			new Thread(requestGetProgrammePlatfromVideoInfo).start();
		}

	}

	/**
	 * Fetches the logged-in user's details. The token and vzyApp's login type suffix go in the
	 * URL, and the POST body is an empty form.
	 */
	Runnable requestUserInfo = new Runnable() {
		public void run() {

			// This local UserInfoManager shadows the field; its token is the one placed in the
			// URL.
			UserInfoManager userInfo = new UserInfoManager();

			String server_url = GlobalData.getConfig().getServerURL();
			String urlStr = server_url
					+ "GetUserInfoBySessionToken?sessionToken="
					+ userInfo.getSessionToken()
					+ vzyApp.getLoginTypeStr();
			Message msg = new Message();
			Bundle data = new Bundle();

			try {
				HttpPostEvviro request = new HttpPostEvviro(urlStr,
						getApplicationContext());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				DefaultHttpClient httpClient = new DefaultHttpClient();
				// Connect and read timeouts are both 10000 ms, so an unreachable server ends in an
				// IOException rather than blocking the thread indefinitely.
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 10000);
				HttpResponse response = httpClient.execute(request);

				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// GB2312 is used only when the response declares no charset; a declared
					// charset takes precedence.
					String resContent = EntityUtils.toString(
							response.getEntity(), "gb2312");
					data.putString("requestUserInfo", resContent);
				} else {
					// Any non-200 status becomes "500", which the handler logs instead of parsing.
					data.putString("requestUserInfo", "500");
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// An IO failure also sends "500"; either way the movie request follows.
				data.putString("requestUserInfo", "500");
			}

			msg.setData(data);
			handlerUserInfo.sendMessage(msg);

		}
	};

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views. Only the first entry of the userInfo array is read, and only
	 * evviroCoinCount is kept.
	 */
	Handler handlerUserInfo = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String val = msg.getData().getString("requestUserInfo");
			if (loadingDialog != null)
				loadingDialog.dismiss();
			if (val != null && val.length() != 0) {
				if (val.equals("500"))
					LogFile.v("network", "服务请求失败！");
				else {
					try {
						JSONObject jsonObj = new JSONObject(val);
						if (jsonObj.has("isGetUserInfoBySessionToken")) {
							boolean isGetUserInfoBySessionToken = jsonObj
									.getBoolean("isGetUserInfoBySessionToken");
							if (isGetUserInfoBySessionToken) {
								if (jsonObj.has("userInfo")) {

									JSONObject obj = (JSONObject) jsonObj
											.getJSONArray("userInfo").opt(0);

									if (obj.has("evviroCoinCount")) {
										evviroCoinCount = obj
												.getInt("evviroCoinCount");
									}
								}
							}
						} else
							Toast.makeText(
									LetsGoLawsOfDivisionMoviePurchaseActivity.this,
									"服务器正忙！", Toast.LENGTH_SHORT).show();
					} catch (JSONException ex) {
						LogFile.v(ex);
					}

				}
			}
			// Reached after every reply handled here, success or not, so movie info always loads,
			// with evviroCoinCount holding the fetched balance or 0.
			new Thread(requestGetProgrammePlatfromVideoInfo).start();

		}
	};

	/**
	 * Creates an order for one item (tradeAmount=1) of goodsType 8 for movieId, sending the
	 * account name as contactNumber.
	 */
	Runnable requestOrderSubmitIsLogin = new Runnable() {
		public void run() {
			String server_url = GlobalData.getConfig().getServerURL();
			String urlStr = server_url + "AddOrder?sessionToken="
					+ userInfo.getSessionToken() + "&contactNumber="
					+ accountNumber + "&tradeAmount=1"
					+ "&goodsType=8&goodsId=" + movieId
					+ vzyApp.getLoginTypeStr();

			Message msg = new Message();
			Bundle data = new Bundle();

			try {
				HttpPostEvviro request = new HttpPostEvviro(urlStr,
						getApplicationContext());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				DefaultHttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 10000);
				HttpResponse response = httpClient.execute(request);

				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String resContent = EntityUtils.toString(
							response.getEntity(), "gb2312");
					data.putString("requestOrderSubmitIsLogin", resContent);
				} else {
					data.putString("requestOrderSubmitIsLogin", "500");
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				// An IOException leaves the bundle empty, so the handler reads null, only
				// dismisses the dialog, and the user stays on this page.
				e.printStackTrace();
			}
			msg.setData(data);
			handlerOrderIsLogin.sendMessage(msg);
		}
	};
	Handler handlerOrderIsLogin = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String val = msg.getData().getString("requestOrderSubmitIsLogin");
			if (loadingDialog != null)
				loadingDialog.dismiss();
			if (val != null && val.length() != 0) {
				if (val.equals("500"))
					LogFile.v("network", "服务请求失败！");
				else {

					try {
						JSONObject jsonObj = new JSONObject(val);
						if (jsonObj.has("isAddOrder")) {
							boolean isAddOrder = jsonObj
									.getBoolean("isAddOrder");
							if (isAddOrder) {

								// Stored before branching because both the deduction request and
								// the payment screen need it.
								orderId = jsonObj.getString("orderId");

								// With no coins the deduction is skipped and payment opens for the
								// full price; with any coins the payment decision waits for the
								// deduction reply in handlerVZcoin.
								if (evviroCoinCount > 0) {
									new Thread(requestEvviroCoinDealRecord)
											.start();
								} else {

									Intent intent = new Intent(
											LetsGoLawsOfDivisionMoviePurchaseActivity.this,
											ChoosePayMethodIsLoginActivity.class);
									Bundle bundle = new Bundle();
									bundle.putString("orderId", orderId);
									intent.putExtras(bundle);
									startActivity(intent);
									// Closing here keeps Back from returning to an already
									// submitted order page.
									finish();

								}

							} else {
								Toast.makeText(
										LetsGoLawsOfDivisionMoviePurchaseActivity.this,
										"订单提交失败！", Toast.LENGTH_SHORT).show();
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
	 * Loads the movie's title, price and discount by id with goodsType 7. The session token is
	 * sent as well, empty for a guest.
	 */
	Runnable requestGetProgrammePlatfromVideoInfo = new Runnable() {
		public void run() {
			String server_url = GlobalData.getConfig().getServerURL();
			String urlStr = server_url + "GetProgrammePlatfromVideoInfoById?id="
					+ movieId + "&goodsType=7" +

					"&sessionToken=" + userInfo.getSessionToken()
					+ vzyApp.getLoginTypeStr();
			Message msg = new Message();
			Bundle data = new Bundle();

			try {
				HttpPostEvviro request = new HttpPostEvviro(urlStr,
						getApplicationContext());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				DefaultHttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 10000);
				HttpResponse response = httpClient.execute(request);

				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String resContent = EntityUtils.toString(
							response.getEntity(), "gb2312");
					data.putString("requestGetProgrammePlatfromVideoInfo",
							resContent);
				} else {
					data.putString("requestGetProgrammePlatfromVideoInfo",
							"500");
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			msg.setData(data);
			handlerMovie.sendMessage(msg);
		}
	};
	/**
	 * Fills the title and prices, then splits the price between coins and payment. That split is
	 * what the later deduction and payment steps use.
	 */
	Handler handlerMovie = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String val = msg.getData().getString(
					"requestGetProgrammePlatfromVideoInfo");
			if (loadingDialog != null)
				loadingDialog.dismiss();
			if (val != null && val.length() != 0) {
				if (val.equals("500"))
					LogFile.v("network", "服务请求失败！");
				else {
					try {
						JSONObject jsonObj = new JSONObject(val);
						if (jsonObj
								.has("isGetProgrammePlatfromVideoInfoById")) {
							boolean isGetProgrammePlatfromVideoInfoById = jsonObj
									.getBoolean("isGetProgrammePlatfromVideoInfoById");
							if (isGetProgrammePlatfromVideoInfoById) {
								if (jsonObj
										.has("programmePlatfromVideoInfo")) {
									JSONObject obj = jsonObj
											.getJSONObject("programmePlatfromVideoInfo");

									if (obj.has("title")) {
										movieNameTextView.setText(obj
												.getString("title"));
									}
									// Without a discount, price stays equal to unitPrice and
									// vzcoinMovie is the coin cost of the full price.
									if (obj.has("price")) {
										unitPrice = obj.getDouble("price");
										price = unitPrice;
										vzcoinMovie = MyTools.coins(price);
										unitPriceTextView
												.setText(String
														.format("%.2f",
																unitPrice));
									}
									// A discount replaces the shown unit price with the discounted
									// one: price 20.00 at discount 0.8 shows 16.00 in both views.
									// The actual payment text set here is overwritten below
									// whenever the balance is not negative.
									if (obj.has("discount")) {
										Double discount = obj
												.getDouble("discount");
										price = unitPrice * discount;
										unitPriceTextView
												.setText(String.format("%.2f",
														price));
										actualPaymentTextView.setText(String
												.format("%.2f", price));
										// Coins are counted at 10 per unit of the discounted
										// price, rounded up to a whole coin. A price of 10.00 at
										// discount 0.5 gives 5.00, i.e. 50 coins; a price of 8.57
										// gives 86 coins, not 85.
										vzcoinMovie = MyTools.coins(price);

									}

									orderQuantityTextView.setText("1");

									// For a guest the balance is 0, so with a nonzero price it
									// shows 0 left, 0 deducted, and an actual payment equal to
									// price.
									if (evviroCoinCount >= 0) {
										vzcoinLeftTextView
												.setText(evviroCoinCount + "");
										// When the balance is short, vzcoinMovie is clamped to the
										// balance, so the deduction request never asks for more
										// than the evviroCoinCount seen here. For example, 30 coins
										// against a 50-coin charge deducts 30, worth 3.00.
										// isEnough records which case applied and later decides
										// whether payment is still needed.
										if (evviroCoinCount < vzcoinMovie) {
											isEnough = false;
											vzcoinMovie = evviroCoinCount;
											// With a balance of 45 coins and a price of 8.00, the
											// payment is 8.00 - 45/10 = 3.50.
											actualPay = price
													- (double) vzcoinMovie / 10;

										} else {
											isEnough = true;
											actualPay = 0;
										}

										// Two-decimal formatting also hides floating point
										// remainders from the subtraction.
										String actualPayment = String.format(
												"%.2f", actualPay);

										vzcoinDeductTextView
												.setText(vzcoinMovie + "");
										actualPaymentTextView
												.setText(actualPayment);

									}

								}
							} else
								Toast.makeText(
										LetsGoLawsOfDivisionMoviePurchaseActivity.this,
										"未获取到电影信息！", Toast.LENGTH_SHORT)
										.show();
						}
					} catch (JSONException ex) {
						LogFile.v(ex);
					}

				}
			}
		}
	};

	/**
	 * Deducts vzcoinMovie coins against orderId. Both fields are read when the thread runs, so it
	 * must start after the order reply set orderId and after handlerMovie set vzcoinMovie.
	 */
	Runnable requestEvviroCoinDealRecord = new Runnable() {

		public void run() {
			String server_url = GlobalData.getConfig().getServerURL();
			String urlStr = server_url + "AddEvviroCoinDealRecord?orderId="
					+ orderId + "&sessionToken=" + userInfo.getSessionToken()

					+ "&evviroCoinCount=" + vzcoinMovie

					+ vzyApp.getLoginTypeStr();

			Message msg = new Message();
			Bundle data = new Bundle();

			try {
				HttpPostEvviro request = new HttpPostEvviro(urlStr,
						getApplicationContext());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				DefaultHttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 10000);
				HttpResponse response = httpClient.execute(request);

				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String resContent = EntityUtils.toString(
							response.getEntity(), "gb2312");
					data.putString("requestEvviroCoinDealRecord", resContent);
				} else {
					data.putString("requestEvviroCoinDealRecord", "500");
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				// An IOException sends no value, so the handler does nothing beyond dismissing the
				// dialog and the page stays open.
				e.printStackTrace();
			}
			msg.setData(data);
			handlerVZcoin.sendMessage(msg);
		}
	};

	/**
	 * Ends the logged-in purchase once coins are recorded, either closing the page or forwarding
	 * the order for payment.
	 */
	Handler handlerVZcoin = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String val = msg.getData().getString("requestEvviroCoinDealRecord");
			if (loadingDialog != null)
				loadingDialog.dismiss();
			if (val != null && val.length() != 0) {
				if (val.equals("500"))
					LogFile.v("network", "服务请求失败！");
				else {

					try {
						JSONObject jsonObj = new JSONObject(val);
						if (jsonObj.has("isAddEvviroCoinDealRecord")) {
							boolean isAddEvviroCoinDealRecord = jsonObj
									.getBoolean("isAddEvviroCoinDealRecord");
							if (isAddEvviroCoinDealRecord) {

								// Coins covered the whole price, so no payment screen is opened
								// and the page just closes after a toast.
								if (isEnough) {
									Toast.makeText(
											LetsGoLawsOfDivisionMoviePurchaseActivity.this,
											"微豆抵扣成功！", Toast.LENGTH_SHORT)
											.show();
									finish();

								} else {

									// Coins covered only part, so the payment screen opens with
									// the same orderId for the rest.
									Intent intent = new Intent(
											LetsGoLawsOfDivisionMoviePurchaseActivity.this,
											ChoosePayMethodIsLoginActivity.class);
									Bundle bundle = new Bundle();
									bundle.putString("orderId", orderId);
									intent.putExtras(bundle);
									startActivity(intent);
									finish();

								}

							} else {
								// A refused deduction leaves the user on this page with the order
								// already created.
								Toast.makeText(
										LetsGoLawsOfDivisionMoviePurchaseActivity.this,
										"微豆抵扣失败！", Toast.LENGTH_SHORT).show();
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
	 * Guest order keyed by the device id instead of a session token, with deviceType=1 and the
	 * same goods fields as the logged-in order.
	 */
	Runnable requestOrderSubmit = new Runnable() {
		public void run() {

			String server_url = GlobalData.getConfig().getServerURL();
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			// getDeviceId needs the READ_PHONE_STATE permission and may return null, which string
			// concatenation turns into the text "null" in the URL.
			String deviceId = telephonyManager.getDeviceId();
			String urlStr = server_url + "AddOrderByDeviceId?deviceId="
					+ deviceId + "&deviceType=1" + "&tradeAmount=1"
					+ "&goodsType=8&goodsId=" + movieId
					+ vzyApp.getLoginTypeStr();

			Message msg = new Message();
			Bundle data = new Bundle();

			try {
				HttpPostEvviro request = new HttpPostEvviro(urlStr,
						getApplicationContext());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				DefaultHttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 10000);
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
				e.printStackTrace();
			}
			msg.setData(data);
			handlerOrderSubmit.sendMessage(msg);

		}
	};

	/**
	 * Guests go to ChoosePayMethodActivity rather than the logged-in variant, and no coins are
	 * involved.
	 */
	Handler handlerOrderSubmit = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String val = msg.getData().getString("requestOrderSubmit");
			if (loadingDialog != null)
				loadingDialog.dismiss();
			if (val != null && val.length() != 0) {
				if (val.equals("500"))
					LogFile.v("network", "服务请求失败！");
				else {
					try {
						JSONObject jsonObj = new JSONObject(val);
						if (jsonObj.has("isAddOrderByDeviceId")) {

							boolean isAddOrderByDeviceId = jsonObj
									.getBoolean("isAddOrderByDeviceId");
							if (isAddOrderByDeviceId) {

								// The order id is the only data handed to the payment screen.
								orderId = jsonObj.getString("orderId");

								Intent intent = new Intent(
										LetsGoLawsOfDivisionMoviePurchaseActivity.this,
										ChoosePayMethodActivity.class);
								Bundle bundle = new Bundle();

								bundle.putString("orderId", orderId);

								intent.putExtras(bundle);
								startActivity(intent);
								finish();

							} else {
								Toast.makeText(
										LetsGoLawsOfDivisionMoviePurchaseActivity.this,
										"提交订单失败！", Toast.LENGTH_SHORT).show();
							}
						}
					} catch (JSONException ex) {
						LogFile.v(ex);
					}

				}
			}
		}
	};

	protected void onPause() {
		super.onPause();
		// Paired with onPageStart in onResume under the same page name, so the time between them
		// is reported as one page visit.
		StatService.onPageEnd(this,"出发吧律令师购买页面");
	}

	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this,"出发吧律令师购买页面");
	}
}
