/*
 * Drives the purchase screen for one movie: it loads the movie's price, works out how many coins a
 * logged-in user can put towards it, submits the order and then opens a payment screen. Each
 * server call runs as a Runnable on a new thread, stores the response text or the sentinel "500"
 * in a Bundle and posts it to a paired Handler. That Handler updates the views on the main thread
 * and may start the next Runnable in the chain. The chains are movie info, then user info when
 * logged in; and on submit, either a guest order by device id, or a logged-in order optionally
 * followed by a coin deduction record. The fields are shared between the two sides: handlers write
 * price, vzcoinMovie, evviroCoinCount, isEnough and orderId, and later Runnables read them.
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
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MoviePurchaseActivity 功能：视频购买 工作：请求服务器数据，显示视频信息，并跳转至选择支付方式界面（记录用户信息以及视频信息）
 */
public class MoviePurchaseActivity extends Activity {

	/**
	 * Holds the login state for the whole screen; an empty session token means not logged in, and
	 * every branch between the guest and logged-in flows tests this.
	 */
	UserInfoManager userInfo = new UserInfoManager();
	/**
	 * Supplies getLoginTypeStr(), which is appended to the end of every request URL.
	 */
	EvviroApplication vzyApp = null;
	// Loading等待框架
	LoadingDialog loadingDialog = null;

	// 购买视频
	TextView movieNameTextView = null; // 视频名称
	/**
	 * Shows the stored account name, which is also sent as contactNumber when a logged-in order is
	 * placed.
	 */
	TextView accountNumberTextView = null; // 账户号码
	TextView orderQuantityTextView = null; // 订单数量
	TextView purchaseTimeTextView = null; // 购买时间
	TextView unitPriceTextView = null; // 单价
	TextView actualPaymentTextView = null; // 实际支付
	TextView submitEnsureTextView = null; // 确认提交
	TextView vzcoinLeftTextView = null;
	TextView vzcoinDeductTextView = null;
	// 共通
	LinearLayout backLL = null; // 返回按钮

	/**
	 * Shown only when logged in; it holds the coin balance and deduction views that
	 * handlerUserInfo fills.
	 */
	LinearLayout loginLL = null; // 登录后可抵扣微豆显示的布局
	LinearLayout telephoneLL = null; // 输入手机号码显示的布局
	ImageView lineLL = null;

	String movieName = "";
	String accountNumber = "";
	String purchaseTime = "";
	/**
	 * Undiscounted price from the server; it is kept apart from price so that a discount is always
	 * applied to the original value.
	 */
	double unitPrice = 0.0;
	/**
	 * Amount left to pay after coins; it is set only in handlerUserInfo, so it stays 0.0 for
	 * guests.
	 */
	double actualPay = 0.0;
	/**
	 * Price after any discount; it is the base for both the coin amount and actualPay.
	 */
	double price = 0.0;
	String id = ""; // 视频ID
	String orderId = ""; // 订单ID
	String orderQuantity = "";

	/**
	 * The user's coin balance from the server; it stays 0 until user info arrives, and
	 * handlerOrderIsLogin reads it to decide whether to record a deduction.
	 */
	int evviroCoinCount = 0;
	/**
	 * Coins to deduct for this movie; it starts as the full amount for the price and is lowered to
	 * the balance when the balance is smaller.
	 */
	int vzcoinMovie = 0;

	/**
	 * True only when the balance covers the whole coin amount; handlerVZcoin then closes the
	 * screen instead of opening a payment method.
	 */
	boolean isEnough = false;

	/**
	 * 
	 * 
	 * 重写创建函数
	 * 
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before setContentView, or the platform throws, so
		// this comes first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		// 加载界面布局
		setContentView(R.layout.activity_movie_purchase);

		vzyApp = (EvviroApplication) this.getApplicationContext();
		// Movie id from the launching intent; it is used in every request URL, and if the extra is
		// absent, concatenation writes the text null there.
		id = this.getIntent().getStringExtra("movieId");

		// 返回按钮
		backLL = (LinearLayout) findViewById(R.id.LinearLayout_back_movie_purchase);
		backLL.setOnClickListener(new ClickProxy(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back always starts MovieActivity explicitly rather than relying on the back
				// stack.
				Intent intent = new Intent(getApplicationContext(),
						MovieActivity.class);
				startActivity(intent);
				finish();
			}
		}));

		loginLL = (LinearLayout) findViewById(R.id.LinearLayout_isLogin);
		telephoneLL = (LinearLayout) findViewById(R.id.LinearLayout_telephone);
		lineLL = (ImageView) findViewById(R.id.imgView_line);
		vzcoinLeftTextView = (TextView) findViewById(R.id.textView_vzcoin_left);
		vzcoinDeductTextView = (TextView) findViewById(R.id.textView_vzcoin_deduct);

		// 判断是否已经登录，如果已经登录则显示抵扣微豆的布局（微豆个数在获取价格后请求）
		if (userInfo.getSessionToken().equals("")) {
			// 未登录隐藏抵扣微豆布局
			loginLL.setVisibility(View.GONE);
			// For guests the telephone row and divider are hidden as well; the logged-in branch
			// leaves their visibility as the layout sets it.
			telephoneLL.setVisibility(View.GONE);
			lineLL.setVisibility(View.GONE);
		} else {
			// 登录显示抵扣微豆布局
			loginLL.setVisibility(View.VISIBLE);
		}

		// 提交订单
		submitEnsureTextView = (TextView) findViewById(R.id.textView_submit_ensure);
		submitEnsureTextView.setOnClickListener(new ClickProxy(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// 显示请等待
						loadingDialog = new LoadingDialog(
								MoviePurchaseActivity.this, "正在提交，请稍后...",
								R.drawable.ic_dialog_loading);
						loadingDialog.show();

						// The login state is read again at click time, so the flow chosen matches
						// the current token, not the one seen in onCreate.
						if (userInfo.getSessionToken().equals("")) {
							// 未登录
							// 发送消息线程
							new Thread(requestOrderSubmit).start();
						} else {
							// 已登录
							// 发送消息线程
							new Thread(requestOrderSubmitIsLogin).start();
						}
					}
				}));

		// 获取视频列表信息
		movieNameTextView = (TextView) findViewById(R.id.textView_video_name); // 视频名称
		unitPriceTextView = (TextView) findViewById(R.id.textView_unit_price); // 单价
		actualPaymentTextView = (TextView) findViewById(R.id.textView_actual_payment); // 实际支付
		accountNumberTextView = (TextView) findViewById(R.id.textView_account_number); // 账户号码（手机号码）
		// 获取本地存储信息中的电话号码
		accountNumber = userInfo.getAcountName();
		accountNumberTextView.setText(accountNumber); // 账户号码
		orderQuantityTextView = (TextView) findViewById(R.id.textView_order_quantity); // 订单数量
		// Still empty at this point; handlerMovie sets it to 1 once movie data arrives.
		orderQuantityTextView.setText(orderQuantity);
		// 获取当前时间
		long time = System.currentTimeMillis();
		Date date = new Date(time);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		purchaseTimeTextView = (TextView) findViewById(R.id.textView_purchase_time); // 购买时间
		// The purchase date shown is the device's local date when the screen opens, formatted as
		// year-month-day; the server's order time is not shown.
		purchaseTimeTextView.setText(dateFormat.format(date));

		// 发送消息线程
		new Thread(requestMovie).start();
	}

	// 请求用户信息线程
	Runnable requestUserInfo = new Runnable() {

		public void run() {
			// A fresh local instance shadows the field; only its session token is used, to build
			// the query.
			UserInfoManager userInfo = new UserInfoManager();
			String server_url = GlobalData.getConfig().getServerURL();
			// All parameters travel in the URL query; the form entity built from the empty list at
			// the next step gives an empty POST body.
			String urlStr = server_url + "GetUserInfoBySessionToken?"
					+ "sessionToken=" + userInfo.getSessionToken()
					+ vzyApp.getLoginTypeStr();

			Message msg = new Message();
			Bundle data = new Bundle();
			try {
				HttpRequestBase request = new HttpPostEvviro(urlStr,
						getApplicationContext());

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				((HttpPostEvviro) request).setEntity(new UrlEncodedFormEntity(
						params, HTTP.UTF_8));

				HttpClient httpClient = new DefaultHttpClient();
				// Both the connection timeout and the socket read timeout are 10000 ms, so a
				// silent server fails this thread after about ten seconds per phase.
				httpClient.getParams().setParameter(
						HttpConnectionParams.CONNECTION_TIMEOUT, 10000);
				httpClient.getParams().setParameter(
						HttpConnectionParams.SO_TIMEOUT, 10000);

				// 请求httpClient，取得HttpResponse
				HttpResponse response = httpClient.execute(request);

				// 请求成功
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// 获取返回结果
					String resContent = EntityUtils.toString(
							response.getEntity(), "gb2312");
					// The body is decoded as GB2312 and passed through as raw text; JSON parsing
					// waits for the handler on the main thread.
					data.putString("requestUserInfo", resContent);
				} else {
					// Any status other than 200 collapses into the same "500" sentinel, which the
					// handler only logs.
					data.putString("requestUserInfo", "500");
				}

			} catch (MalformedURLException e) {
				// 捕获URL异常
				e.printStackTrace();
			} catch (IOException e) {
				// 捕获异常
				e.printStackTrace();
				// Only this Runnable maps an IOException to "500"; in the other Runnables the key
				// is left unset, the handler reads null and does nothing but dismiss the dialog.
				data.putString("requestUserInfo", "500");
			}
			msg.setData(data);
			// The Handler was created with the activity on the main thread, so handleMessage runs
			// there and may touch views.
			handlerUserInfo.sendMessage(msg);
		}
	};

	// 请求个人用户中心信息
	Handler handlerUserInfo = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String val = msg.getData().getString("requestUserInfo");
			// loadingDialog is null until the first submit click, so the loads started from
			// onCreate have no dialog; this check avoids a NullPointerException in that case.
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			if (val != null) {
				// 获取远程数据
				if (val.length() != 0) {
					// 返回数据
					if (val.equals("500")) {
						// 请求错误
						LogFile.v("network", "服务请求失败！");
					} else {
						// 返回数据
						try {
							// 返回字符串，构建JSONObject
							JSONObject jsonObj = new JSONObject(val);
							if (jsonObj.has("isGetUserInfoBySessionToken")) {
								boolean isGetUserInfoBySessionToken = jsonObj
										.getBoolean("isGetUserInfoBySessionToken");
								if (isGetUserInfoBySessionToken) {
									if (jsonObj.has("userInfo")) {
										JSONArray jsonArr = jsonObj
												.getJSONArray("userInfo");
										// Only the first element of userInfo is used; an empty
										// array makes opt(0) return null and the has() call that
										// follows throws a NullPointerException.
										JSONObject obj = (JSONObject) jsonArr
												.opt(0);
										if (obj.has("evviroCoinCount")) {
											evviroCoinCount = obj
													.getInt("evviroCoinCount");
											if (evviroCoinCount >= 0) {
												vzcoinLeftTextView
														.setText(evviroCoinCount
																+ "");
												// Example: with balance 30 and vzcoinMovie 50, the
												// deduction drops to 30 and actualPay is price minus
												// 3.0, so a price of 5.00 leaves 2.00 to pay.
												if (evviroCoinCount < vzcoinMovie) {
													// 微豆不足
													isEnough = false;
													vzcoinMovie = evviroCoinCount;
													// The formula values each coin at one tenth of a
													// currency unit.
													actualPay = price
															- vzcoinMovie / 10.0;
												} else {
													// 微豆足够
													isEnough = true;
													// When the balance is at least vzcoinMovie,
													// vzcoinMovie stays unchanged and nothing is left to
													// pay.
													actualPay = 0.0;
												}
												String actualPayment = String
														.format("%.2f",
																actualPay);
												vzcoinDeductTextView
														.setText(vzcoinMovie
																+ "");
												actualPaymentTextView
														.setText(actualPayment);
											}
										}
									}
								}
							} else {
								// The toast appears only when the flag key is missing; a present
								// but false flag leaves the screen unchanged without a message.
								Toast.makeText(MoviePurchaseActivity.this,
										"服务器正忙！", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException ex) {
							LogFile.v(ex);
						}
					}
				}
			}
		}
	};

	// 提交订单线程（已登录）
	Runnable requestOrderSubmitIsLogin = new Runnable() {

		public void run() {
			String server_url = GlobalData.getConfig().getServerURL();
			// The quantity is fixed at tradeAmount=1 and goodsType is always 2; accountNumber
			// comes from the stored account name read in onCreate.
			String urlStr = server_url + "AddOrder?" + "sessionToken="
					+ userInfo.getSessionToken() + "&contactNumber="
					+ accountNumber + "&tradeAmount=1" + "&goodsType=2&"
					+ "goodsId=" + id + vzyApp.getLoginTypeStr();

			Message msg = new Message();
			Bundle data = new Bundle();
			try {
				HttpRequestBase request = new HttpPostEvviro(urlStr,
						getApplicationContext());

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				((HttpPostEvviro) request).setEntity(new UrlEncodedFormEntity(
						params, HTTP.UTF_8));

				HttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(
						HttpConnectionParams.CONNECTION_TIMEOUT, 10000);
				httpClient.getParams().setParameter(
						HttpConnectionParams.SO_TIMEOUT, 10000);

				// 请求httpClient，取得HttpResponse
				HttpResponse response = httpClient.execute(request);

				// 请求成功
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// 获取返回结果
					String resContent = EntityUtils.toString(
							response.getEntity(), "gb2312");
					data.putString("requestOrderSubmitIsLogin", resContent);
				} else {
					data.putString("requestOrderSubmitIsLogin", "500");
				}

			} catch (MalformedURLException e) {
				// 捕获URL异常
				e.printStackTrace();
			} catch (IOException e) {
				// 捕获异常
				e.printStackTrace();
			}
			msg.setData(data);
			handlerOrderIsLogin.sendMessage(msg);
		}
	};

	// 提交订单请求（已登录）
	Handler handlerOrderIsLogin = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			String val = msg.getData().getString("requestOrderSubmitIsLogin");
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			if (val != null) {
				// 获取远程数据
				if (val.length() != 0) {
					// 返回数据
					if (val.equals("500")) {
						// 请求错误
						LogFile.v("network", "服务请求失败！");
					} else {
						// 返回数据
						try {
							// 返回字符串，构建JSONObject
							JSONObject jsonObj = new JSONObject(val);
							if (jsonObj.has("isAddOrder")) {
								boolean isAddOrder = jsonObj
										.getBoolean("isAddOrder");
								if (isAddOrder) {
									// orderId is stored before the coin thread starts, because
									// requestEvviroCoinDealRecord reads it from the field.
									orderId = jsonObj.getString("orderId");
									// evviroCoinCount is still 0 if the user submits before user
									// info returns or has no coins; the coin step is then skipped
									// and the full price goes to payment.
									if (evviroCoinCount > 0) {
										new Thread(requestEvviroCoinDealRecord)
												.start();
									} else {
										// 数据传输
										Intent intent = new Intent(
												MoviePurchaseActivity.this,
												ChoosePayMethodIsLoginActivity.class);
										Bundle bundle = new Bundle();
										bundle.putString("orderId", orderId);
										intent.putExtras(bundle);
										startActivity(intent);
										finish();
									}
								} else {
									// A false isAddOrder shows a toast; a missing key is ignored
									// without a message.
									Toast.makeText(MoviePurchaseActivity.this,
											"订单提交失败！", Toast.LENGTH_SHORT)
											.show();
								}
							}
						} catch (JSONException ex) {
							LogFile.v(ex);
						}
					}
				}
			}
		}
	};

	// 发送请求视频信息线程
	Runnable requestMovie = new Runnable() {

		public void run() {
			String server_url = GlobalData.getConfig().getServerURL();
			// Runs once from onCreate for both guests and logged-in users; its handler starts the
			// user info request, so these two calls always run in order.
			String urlStr = server_url + "GetLawMovieById?" + "lawMovieId="
					+ id + vzyApp.getLoginTypeStr();

			Message msg = new Message();
			Bundle data = new Bundle();
			try {
				HttpRequestBase request = new HttpPostEvviro(urlStr,
						getApplicationContext());

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				((HttpPostEvviro) request).setEntity(new UrlEncodedFormEntity(
						params, HTTP.UTF_8));

				HttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(
						HttpConnectionParams.CONNECTION_TIMEOUT, 10000);
				httpClient.getParams().setParameter(
						HttpConnectionParams.SO_TIMEOUT, 10000);

				// 请求httpClient，取得HttpResponse
				HttpResponse response = httpClient.execute(request);

				// 请求成功
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// 获取返回结果
					String resContent = EntityUtils.toString(
							response.getEntity(), "gb2312");
					data.putString("requestMovie", resContent);
				} else {
					data.putString("requestMovie", "500");
				}

			} catch (MalformedURLException e) {
				// 捕获URL异常
				e.printStackTrace();
			} catch (IOException e) {
				// 捕获异常
				e.printStackTrace();
			}
			msg.setData(data);
			handlerMovie.sendMessage(msg);
		}
	};

	// 请求视频信息
	Handler handlerMovie = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String val = msg.getData().getString("requestMovie");
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			if (val != null) {
				// 获取远程数据
				if (val.length() != 0) {
					// 返回数据
					if (val.equals("500")) {
						// 请求错误
						LogFile.v("network", "服务请求失败！");
					} else {
						// 返回数据
						try {
							// 返回字符串，构建JSONObject
							JSONObject jsonObj = new JSONObject(val);
							if (jsonObj.has("isGetLawMovieById")) {

								boolean isGetLawMovieById = jsonObj
										.getBoolean("isGetLawMovieById");
								if (isGetLawMovieById) {
									// 已获取数据
									if (jsonObj.has("lawMovieInfo")) {
										JSONArray jsonArr = jsonObj
												.getJSONArray("lawMovieInfo");
										// Every pass reads index 0, so several entries give the
										// same result as the first one alone; an empty array
										// leaves the prices at zero and the quantity empty.
										for (int i = 0; i < jsonArr.length(); i++) { // 只获取一条数据
											JSONObject obj = (JSONObject) jsonArr
													.opt(0);
											if (obj.has("movieName")) {
												movieNameTextView.setText(obj
														.getString("movieName"));
											}
											if (obj.has("price")) {
												unitPrice = obj
														.getDouble("price");
												// price is reset to the base price so that a later
												// discount multiplies unitPrice and not an already
												// discounted value.
												price = unitPrice;
												vzcoinMovie = MyTools.coins(price);
												unitPriceTextView
														.setText(String
																.format("%.2f",
																		unitPrice));
											}
											if (obj.has("discount")) {
												Double discount = obj
														.getDouble("discount");
												// Example: price 10.0 with discount 0.8 gives 8.00
												// in both the unit price and actual payment views.
												price = unitPrice * discount;
												unitPriceTextView
														.setText(String
																.format("%.2f",
																		price));
												// Without a discount key, actual payment is not set
												// here; for logged-in users handlerUserInfo fills it
												// later.
												actualPaymentTextView
														.setText(String
																.format("%.2f",
																		price));
												// Recomputed from the discounted price, so the coin
												// amount follows the price actually charged.
												vzcoinMovie = MyTools.coins(price);
											}
											orderQuantityTextView.setText("1");
										}
									}
									// User info is requested only after price and vzcoinMovie are
									// set, because handlerUserInfo compares the balance against
									// vzcoinMovie.
									if (!userInfo.getSessionToken().equals("")) {
										new Thread(requestUserInfo).start();
									}

								} else {
									// 未获取到数据，错误提示
									Toast.makeText(MoviePurchaseActivity.this,
											"未获取到电影信息！", Toast.LENGTH_SHORT)
											.show();
								}
							}
						} catch (JSONException ex) {
							LogFile.v(ex);
						}
					}
				}
			}
		}
	};

	// 微豆抵扣记录请求线程
	Runnable requestEvviroCoinDealRecord = new Runnable() {
		public void run() {
			String server_url = GlobalData.getConfig().getServerURL();
			// Sends the coin count that may have been capped to the balance in handlerUserInfo,
			// tied to the orderId just returned.
			String urlStr = server_url + "AddEvviroCoinDealRecord?"
					+ "orderId=" + orderId + "&sessionToken="
					+ userInfo.getSessionToken() + "&evviroCoinCount="
					+ vzcoinMovie + vzyApp.getLoginTypeStr();
			Message msg = new Message();
			Bundle data = new Bundle();
			try {
				HttpRequestBase request = new HttpPostEvviro(urlStr,
						getApplicationContext());

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				((HttpPostEvviro) request).setEntity(new UrlEncodedFormEntity(
						params, HTTP.UTF_8));

				HttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(
						HttpConnectionParams.CONNECTION_TIMEOUT, 10000);
				httpClient.getParams().setParameter(
						HttpConnectionParams.SO_TIMEOUT, 10000);

				// 请求httpClient，取得HttpResponse
				HttpResponse response = httpClient.execute(request);

				// 请求成功
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// 获取返回结果
					String resContent = EntityUtils.toString(
							response.getEntity(), "gb2312");
					data.putString("requestEvviroCoinDealRecord", resContent);
				} else {
					data.putString("requestEvviroCoinDealRecord", "500");
				}

			} catch (MalformedURLException e) {
				// 捕获URL异常
				e.printStackTrace();
			} catch (IOException e) {
				// 捕获异常
				e.printStackTrace();
			}
			msg.setData(data);
			handlerVZcoin.sendMessage(msg);
		}

	};

	// 微豆抵扣结果处理
	Handler handlerVZcoin = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String val = msg.getData().getString("requestEvviroCoinDealRecord");
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			if (val != null) {
				// 获取远程数据
				if (val.length() != 0) {
					// 返回数据
					if (val.equals("500")) {
						// 请求错误
						LogFile.v("network", "服务请求失败！");
					} else {
						// 返回数据
						try {
							// 返回字符串，构建JSONObject
							JSONObject jsonObj = new JSONObject(val);
							if (jsonObj.has("isAddEvviroCoinDealRecord")) {
								boolean isAddEvviroCoinDealRecord = jsonObj
										.getBoolean("isAddEvviroCoinDealRecord");
								if (isAddEvviroCoinDealRecord) {
									// With enough coins the order is fully covered, so the screen
									// just closes with no payment method step.
									if (isEnough) {
										Toast.makeText(MoviePurchaseActivity.this,
												"微豆抵扣成功！",
												Toast.LENGTH_SHORT).show();
										finish();
									} else {
										// A partial deduction still leaves an amount due, so the
										// same payment screen is opened as for an order paid with
										// no coins.
										Intent intent = new Intent(MoviePurchaseActivity.this,
												ChoosePayMethodIsLoginActivity.class);
										Bundle bundle = new Bundle();
										bundle.putString("orderId", orderId);
										intent.putExtras(bundle);
										startActivity(intent);
										finish();
									}
								} else {
									// The order already exists at this point; a failed deduction
									// only shows a toast and the user stays on this screen.
									Toast.makeText(MoviePurchaseActivity.this,
											"微豆抵扣失败！",
											Toast.LENGTH_SHORT).show();
								}
							}
						} catch (JSONException ex) {
							LogFile.v(ex);
						}
					}
				}
			}
		}
	};

	// 发送提交订单请求线程
	Runnable requestOrderSubmit = new Runnable() {

		public void run() {
			String server_url = GlobalData.getConfig().getServerURL();
			// Guests are identified by the telephony device id in place of a session token.
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String deviceId = telephonyManager.getDeviceId();
			// deviceType=1, tradeAmount=1 and goodsType=2 are fixed literals here; no coin
			// deduction or contact number is sent for guests.
			String urlStr = server_url + "AddOrderByDeviceId?" + "deviceId="
					+ deviceId + "&deviceType=1&" + "tradeAmount=1&"
					+ "goodsType=2&" + "goodsId=" + id + vzyApp.getLoginTypeStr();

			Message msg = new Message();
			Bundle data = new Bundle();
			try {
				HttpRequestBase request = new HttpPostEvviro(urlStr,
						getApplicationContext());

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				((HttpPostEvviro) request).setEntity(new UrlEncodedFormEntity(
						params, HTTP.UTF_8));

				HttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(
						HttpConnectionParams.CONNECTION_TIMEOUT, 10000);
				httpClient.getParams().setParameter(
						HttpConnectionParams.SO_TIMEOUT, 10000);

				// 请求httpClient，取得HttpResponse
				HttpResponse response = httpClient.execute(request);

				// 请求成功
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// 获取返回结果
					String resContent = EntityUtils.toString(
							response.getEntity(), "gb2312");
					data.putString("requestOrderSubmit", resContent);
				} else {
					data.putString("requestOrderSubmit", "500");
				}

			} catch (MalformedURLException e) {
				// 捕获URL异常
				e.printStackTrace();
			} catch (IOException e) {
				// 捕获异常
				e.printStackTrace();
			}

			msg.setData(data);
			handlerOrderSubmit.sendMessage(msg);
		}
	};

	// 提交订单请求
	Handler handlerOrderSubmit = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			String val = msg.getData().getString("requestOrderSubmit");
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			if (val != null) {
				// 获取远程数据
				if (val.length() != 0) {
					// 返回数据
					if (val.length() != 0) {
						if (val.equals("500")) {
							// 请求错误
							LogFile.v("network", "服务请求失败！");
						} else {
							// 返回数据
							try {
								// 返回字符串，构建JSONObject
								JSONObject jsonObj = new JSONObject(val);
								// A missing isAddOrderByDeviceId key gives no message; only an
								// explicit false shows the failure toast.
								if (jsonObj.has("isAddOrderByDeviceId")) {
									boolean isAddOrderByDeviceId = jsonObj
											.getBoolean("isAddOrderByDeviceId");
									if (isAddOrderByDeviceId) {
										// 添加成功
										orderId = jsonObj.getString("orderId");
										// 页面跳转
										Intent intent = new Intent(
												MoviePurchaseActivity.this,
												ChoosePayMethodActivity.class);
										Bundle bundle = new Bundle();
										// 数据传输
										bundle.putString("orderId", orderId);
										intent.putExtras(bundle);
										startActivity(intent);
										finish();
									} else {
										// 订单提交失败
										Toast.makeText(
												MoviePurchaseActivity.this,
												"提交订单失败！", Toast.LENGTH_SHORT)
												.show();
									}
								}
							} catch (JSONException ex) {
								LogFile.v(ex);
							}
						}
					}
				}
			}
		}
	};

	@Override
	protected void onPause() {
		// onPageEnd in onPause and onPageStart in onResume bracket the visible time of this page
		// under one page name, so both calls must use the same string.
		super.onPause();
		// 百度统计SDK
		StatService.onPageEnd(this, "视频购买页面");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 百度统计SDK
		StatService.onPageStart(this, "视频购买页面");
	}
}
