/*
 * Lets a user confirm the purchase of one movie, then creates the order and sends them on to
 * payment. Each Runnable makes a blocking HTTP POST on its own thread and passes the body, or
 * "500", in a Bundle to a matching Handler, which parses the JSON on the main thread. For a
 * logged-in user the calls are chained: user info supplies the coin balance, then the movie
 * request works out the price and how many coins are deducted. On submit, AddOrder runs first,
 * then an optional coin-deduction record, then the payment screen. An anonymous user gets only the
 * movie request, and submit goes through a device-id order. The chained calls share their results
 * through fields: evviroCoinCount, vzcoinMovie, isEnough and orderId. Each field must be written
 * by an earlier handler before a later runnable reads it.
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgrammeMovieDetailMoviePurchaseActivity extends Activity {

	/**
	 * Shared by onCreate, the submit listener and the order and movie runnables; an empty session
	 * token from it is what every branch treats as logged out.
	 */
	UserInfoManager userInfo = new UserInfoManager();
	
	// 定义对象
	EvviroApplication vzyApp = null;
	
	/**
	 * Created only when submit is tapped, so it stays null before then; every handler checks for
	 * null and dismisses whatever dialog is current.
	 */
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
	 * Undiscounted price from the movie response; it stays 0 when the response has no "price".
	 */
	double unitPrice = 0;
	/**
	 * What remains to pay after coins: 0 when the balance covers the whole cost.
	 */
	double actualPay = 0;
	/**
	 * Price after discount, and the amount the coin deduction is taken from.
	 */
	double price = 0;
	/**
	 * Set by the order handlers and read later by requestEvviroCoinDealRecord's URL and the
	 * payment intents.
	 */
	String orderId = "";
	/**
	 * Empty when shown in onCreate; handlerMovie later writes "1" straight to the view, which
	 * matches tradeAmount=1 in the order URLs.
	 */
	String orderQuantity = "";

	
	int evviroCoinCount = 0;//用户持有微豆数
	/**
	 * Starts as the full coin cost of the discounted price; handlerMovie caps it at the user's
	 * balance before it is sent as the deduction.
	 */
	int vzcoinMovie = 0;//电影使用微豆数
	
	/**
	 * Decides in handlerVZcoin whether the purchase ends with the coin deduction or goes on to the
	 * payment page.
	 */
	boolean isEnough = false;//true微豆足够抵扣 false微豆不足抵扣
	
	String movieId = "";
	TextView textView_movie_title = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because Android rejects window features once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_programme__movie_detail_movie_purchase);
		
		// 获取上一个activity传过来的值
		Intent intent = this.getIntent();
		// The starting intent must carry a "movieId" extra; getExtras() returns null when there
		// are no extras at all, and this line would then throw.
		movieId = intent.getExtras().getString("movieId");
		
		// 组装程序值
		vzyApp = (EvviroApplication) this.getApplicationContext();
		
		backLL = (LinearLayout) findViewById(R.id.LinearLayout_back);
		backLL.setOnClickListener(new ClickProxy(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ProgrammeMovieDetailMoviePurchaseActivity.this.finish();
				
			}
		}));
		

		
		//是否登录
		loginLL = (LinearLayout) findViewById(R.id.LinearLayout_isLogin);
		telephoneLL = (LinearLayout) findViewById(R.id.LinearLayout_telephone);
		lineLL = (ImageView) findViewById(R.id.imgView_line);
		
	
		vzcoinLeftTextView = (TextView) findViewById(R.id.textView_vzcoin_left);
		vzcoinDeductTextView = (TextView) findViewById(R.id.textView_vzcoin_deduct);
		
		textView_movie_title = (TextView) findViewById(R.id.textView_video_name);
		
			
		// A logged-out user has no coin balance, so the login, telephone and divider rows are
		// hidden and no user-info request is made.
		if(userInfo.getSessionToken().equals("")){
			loginLL.setVisibility(View.GONE);
			telephoneLL.setVisibility(View.GONE);
			lineLL.setVisibility(View.GONE);
			
		}else{
			// The reply can't be handled until onCreate returns, because the handler runs on this
			// main thread; so the views looked up further down are ready by then.
			new Thread(requestUserInfo).start();

			loginLL.setVisibility(View.VISIBLE);
		}
		
		
		
		// 组装对象
		submitEnsureTextView = (TextView) findViewById(R.id.textView_submit_ensure);
		submitEnsureTextView.setOnClickListener(new ClickProxy(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {				
				// The dialog stays up until the first handler reply, which dismisses it.
				loadingDialog = new LoadingDialog(ProgrammeMovieDetailMoviePurchaseActivity.this, "正在跳转到付款页面，请稍候...", R.drawable.ic_dialog_loading);
				loadingDialog.show();
				// The session token is checked again at tap time, so the order endpoint follows
				// the login state at the moment of submitting.
				if(!userInfo.getSessionToken().equals("")){//已登录
					new Thread(requestOrderSubmitIsLogin).start();
				}else{//未登录
					new Thread(requestOrderSubmit).start();//获取数据
				}
			}
		}));
		
		movieNameTextView = (TextView) findViewById(R.id.textView_video_name);
		unitPriceTextView = (TextView) findViewById(R.id.textView_unit_price);
		actualPaymentTextView = (TextView) findViewById(R.id.textView_actual_payment);
		accountNumberTextView = (TextView) findViewById(R.id.textView_account_number);	
	
		
		// Used both as the displayed account and as contactNumber in the AddOrder request.
		accountNumber = userInfo.getAcountName();
		accountNumberTextView.setText(accountNumber);
		
		orderQuantityTextView = (TextView) findViewById(R.id.textView_order_quantity);
		orderQuantityTextView.setText(orderQuantity);

		
	
				/*   获取系统当前时间的方法  */
				long time = System.currentTimeMillis();
				// java.sql.Date is used only as a java.util.Date here; the format shows today's
				// date as e.g. 2024-03-05.
				Date date = new Date(time);		
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				
				purchaseTimeTextView = (TextView) findViewById(R.id.textView_purchase_time);
				purchaseTimeTextView.setText(dateFormat.format(date));	
				
				//获取电影详情
				// For a logged-in user handlerUserInfo requests it once the coin count is known.
				if(userInfo.getSessionToken().equals("")){
					new Thread(requestGetProgrammePlatfromVideoInfoById).start();
				}
		
	}
		
	//获取登录用户信息
	Runnable requestUserInfo = new Runnable() {				
		@Override
		public void run() {
			UserInfoManager userInfo = new UserInfoManager();
			// Uses its own UserInfoManager for the token and appends whatever
			// vzyApp.getLoginTypeStr() returns without a separator.
			String server_url = GlobalData.getConfig().getServerURL() + "GetUserInfoBySessionToken?sessionToken="+userInfo.getSessionToken()+vzyApp.getLoginTypeStr();
			// 接口返回值 为用户信息，用Bundle接收			
			Message msg = new Message();			
			Bundle data = new Bundle();
			try {		

				HttpPostEvviro request = new HttpPostEvviro(server_url, getApplicationContext());
				List<NameValuePair> params = new ArrayList<NameValuePair>();					
				// The form body is empty; every parameter travels in the URL query string.
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));  
				DefaultHttpClient httpClient = new DefaultHttpClient();								
				// 请求超时
				httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				// 读取超时
				httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
				HttpResponse response = httpClient.execute(request);

				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// The body is decoded as gb2312, and all the handlers below parse that string
					// as JSON.
					String resContent = EntityUtils.toString(response.getEntity(),"gb2312");
					data.putString("requestUserInfo", resContent);
					
				} else {					
					// "500" is the marker for any non-200 status, and each handler tests for it by
					// string comparison.
					data.putString("requestUserInfo", "500");
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {				
				e.printStackTrace();	
				// Only this runnable also turns an I/O failure into "500"; the others leave the
				// key unset, so their handlers get null and quietly do nothing.
				data.putString("requestUserInfo", "500");			
			}
			msg.setData(data);
			// Handlers created as fields are bound to the main looper, because the activity is
			// built on the main thread; so handleMessage runs on the UI thread.
			handlerUserInfo.sendMessage(msg);
		}		
	};

		// 得到接口返回值，用户信息
		Handler handlerUserInfo = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String val = msg.getData().getString("requestUserInfo");		
			if (loadingDialog != null) {
				loadingDialog.dismiss();			
			}
			if (val == null || val.length() == 0) {
	
	        } else   {            
		        	if (val.equals("500")) {
						LogFile.v("network" , "服务请求失败！");
	
		    		} else {
					JSONObject jsonObj;
					try {
						jsonObj = new JSONObject(val);						
							if (jsonObj.has("isGetUserInfoBySessionToken")) {
								boolean isGetUserInfoBySessionToken = jsonObj.getBoolean("isGetUserInfoBySessionToken");
								if (isGetUserInfoBySessionToken) {
									//先用session去请求了返回一个用户信息
									if (jsonObj.has("userInfo")) {									
										JSONArray userInfo = jsonObj.getJSONArray("userInfo");
										// Reads only the first user entry; evviroCoinCount keeps
										// its default 0 when the flag is false or the field is
										// missing.
										JSONObject obj = (JSONObject) userInfo.opt(0);
										if (obj.has("evviroCoinCount")) {
											evviroCoinCount = obj.getInt("evviroCoinCount");
										}
									}
								}
							}else{									
								// The toast appears only when the flag key is missing; a false
								// flag passes silently.
								Toast.makeText( ProgrammeMovieDetailMoviePurchaseActivity.this, "服务器正忙！", Toast.LENGTH_SHORT).show();	
							}
						
						} catch (JSONException e) {
							LogFile.v( e);
							
						}	
					}
        		}
			// Runs on every outcome, including failure, so the price block is still filled in,
			// with a balance of 0 if the user info didn't arrive.
			new Thread(requestGetProgrammePlatfromVideoInfoById).start();
			}		
		};
			
		//获取登录订单提交信息
		Runnable requestOrderSubmitIsLogin = new Runnable() {				
			@Override
			public void run() {
				// Runs on a worker thread and reads accountNumber and movieId, which onCreate set
				// before any tap was possible.
				String server_url = GlobalData.getConfig().getServerURL() + "AddOrder?sessionToken="+userInfo.getSessionToken()
						+"&contactNumber="+accountNumber
						+"&tradeAmount=1"
						+"&goodsType=8&goodsId="+movieId+vzyApp.getLoginTypeStr();
				Message msg = new Message();			
				Bundle data = new Bundle();
				try {
					HttpPostEvviro request = new HttpPostEvviro(server_url, getApplicationContext());
					List<NameValuePair> params = new ArrayList<NameValuePair>();					
					request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));  
					DefaultHttpClient httpClient = new DefaultHttpClient();								
					// 请求超时
					httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
					// 读取超时
					httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
					HttpResponse response = httpClient.execute(request);							

					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String resContent = EntityUtils.toString(response.getEntity(),"gb2312");				
						data.putString("requestOrderSubmitIsLogin", resContent);					
					} else {					
						data.putString("requestOrderSubmitIsLogin", "500");
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {				
					e.printStackTrace();				
				}
				msg.setData(data);
				handlerOrderIsLogin.sendMessage(msg);
				
			}		
		};
	
	
		// 得到接口返回值
					Handler handlerOrderIsLogin = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							String val = msg.getData().getString("requestOrderSubmitIsLogin");							
							if (loadingDialog != null) {
								loadingDialog.dismiss();			
							}
							if (val == null || val.length() == 0) {
					
					        } else   {            
						        	if (val.equals("500")) {
										LogFile.v("network" , "服务请求失败！");
					
						    		} else {
										JSONObject jsonObj;
										try {
											jsonObj = new JSONObject(val);
											
												if (jsonObj.has("isAddOrder")) {
													boolean isAddOrder = jsonObj.getBoolean("isAddOrder");
													if (isAddOrder) {
														orderId = jsonObj.getString("orderId");
														// Any positive balance leads to a deduction record,
														// even a partial one; the payment page is reached
														// afterwards through handlerVZcoin.
														if(evviroCoinCount>0){//有微豆	
															new Thread(requestEvviroCoinDealRecord).start();

														}else{
															//跳转支付界面	
															Intent intent = new Intent(ProgrammeMovieDetailMoviePurchaseActivity.this, ChoosePayMethodIsLoginActivity.class);
															Bundle bundle = new Bundle();
															bundle.putString("orderId", orderId);
															
															intent.putExtras(bundle);
															startActivity(intent);
															finish();
														}
														
													} else {																
														Toast.makeText( ProgrammeMovieDetailMoviePurchaseActivity.this, "订单提交失败！", Toast.LENGTH_SHORT).show();
														
					
													}	
					
												}
											
											} catch (JSONException e) {
												LogFile.v( e);
												
											}	
										}
					        		}
								}		
							};
		
		
			//获取电影详情							
		Runnable requestGetProgrammePlatfromVideoInfoById = new Runnable() {				
					@Override
					public void run() {
						// The lookup sends goodsType=7, while both order requests send goodsType=8
						// for the same movieId.
						String server_url = GlobalData.getConfig().getServerURL() + "GetProgrammePlatfromVideoInfoById?id="+movieId+"&goodsType=7"+"&sessionToken="+userInfo.getSessionToken()+vzyApp.getLoginTypeStr();
						// 接口返回值 为电影信息，用Bundle接收			
						Message msg = new Message();			
						Bundle data = new Bundle();
						try {		

							HttpPostEvviro request = new HttpPostEvviro(server_url, getApplicationContext());
							List<NameValuePair> params = new ArrayList<NameValuePair>();					
							request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));  
							DefaultHttpClient httpClient = new DefaultHttpClient();								
							// 请求超时
							httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
							// 读取超时
							httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
							HttpResponse response = httpClient.execute(request);

							if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
								String resContent = EntityUtils.toString(response.getEntity(),"gb2312");
								data.putString("requestGetProgrammePlatfromVideoInfoById", resContent);
								
							} else {					
								data.putString("requestGetProgrammePlatfromVideoInfoById", "500");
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

			// 得到接口返回值，电影信息
				Handler handlerMovie = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							String val = msg.getData().getString("requestGetProgrammePlatfromVideoInfoById");		
							if (loadingDialog != null) {
								loadingDialog.dismiss();			
							}
							if (val == null || val.length() == 0) {
					
					        } else   {            
						        	if (val.equals("500")) {
										LogFile.v("network" , "服务请求失败！");
					
						    		} else {
										JSONObject jsonObj;
										try {
											jsonObj = new JSONObject(val);						
												if (jsonObj.has("isGetProgrammePlatfromVideoInfoById")) {
													boolean isGetProgrammePlatfromVideoInfoById = jsonObj.getBoolean("isGetProgrammePlatfromVideoInfoById");
													if (isGetProgrammePlatfromVideoInfoById) {
														if (jsonObj.has("programmePlatfromVideoInfo")) {									
															JSONObject programmePlatfromVideoInfo = jsonObj.getJSONObject("programmePlatfromVideoInfo");
															if (programmePlatfromVideoInfo.has("title")) {
																movieNameTextView.setText(programmePlatfromVideoInfo.getString("title"));
															}
															if (programmePlatfromVideoInfo.has("price")) {
																unitPrice = programmePlatfromVideoInfo.getDouble("price");
																price = unitPrice;
																// The coin cost comes from MyTools.coins on the
																// undiscounted price; it is worked out again at 440
																// if a discount is present.
																vzcoinMovie = MyTools.coins(price);
																unitPriceTextView.setText(String.format("%.2f", unitPrice));
															}
															if (programmePlatfromVideoInfo.has("discount")) {
																Double discount = programmePlatfromVideoInfo.getDouble("discount");
																// The discount is a multiplier on unitPrice, e.g.
																// 10.00 × 0.8 gives 8.00, which replaces the unit
																// price shown at 433.
																price = unitPrice * discount;
																unitPriceTextView.setText(String.format("%.2f", price));
																actualPaymentTextView.setText(String.format("%.2f", price));
																vzcoinMovie = MyTools.coins(price);
																
															}
															
														orderQuantityTextView.setText("1");
													
															// True for any non-negative balance, so this block
															// also runs for anonymous users with the default 0
															// coins.
															if (evviroCoinCount >= 0) {
																vzcoinLeftTextView.setText(evviroCoinCount+"");
																// Example: price 8.00, cost 80 coins, balance 30;
																// the deduction is capped to 30 and 8.00 - 30/10.0
																// gives 5.00 to pay, since each coin counts as one
																// tenth of the price unit here.
																if(evviroCoinCount<vzcoinMovie){
																	isEnough = false;
																	vzcoinMovie = evviroCoinCount;
																	actualPay =price - (vzcoinMovie/10.0);
																}else{
																	// The balance covers the whole cost, so vzcoinMovie
																	// keeps its full value and nothing remains to pay.
																	isEnough = true;
																	actualPay = 0;
																}
																

																String actualPayment =String.format("%.2f", actualPay);															
																// Shows the capped deduction, which is the same
																// number the deduction request will send.
																vzcoinDeductTextView.setText(vzcoinMovie+"");
																actualPaymentTextView.setText(actualPayment);
															}
														}
														
													} else {	
														
														Toast.makeText( ProgrammeMovieDetailMoviePurchaseActivity.this, "未获取到电影信息！", Toast.LENGTH_SHORT).show();
														
					
													}	
					
												}
											
											} catch (JSONException e) {
												LogFile.v( e);
												
											}	
										}
					        		}
								}		
							};
			
			//微豆抵扣记录请求的线程
			Runnable requestEvviroCoinDealRecord = new Runnable() {				
													@Override
													public void run() {
														// evviroCoinCount in the URL is vzcoinMovie as last
														// set by handlerMovie, and it stays 0 if the movie
														// info never arrived.
														String server_url = GlobalData.getConfig().getServerURL() + "AddEvviroCoinDealRecord?orderId="+orderId												
																			+"&sessionToken="+userInfo.getSessionToken()
																			+"&evviroCoinCount="+vzcoinMovie+vzyApp.getLoginTypeStr();
																			
														Message msg = new Message();			
														Bundle data = new Bundle();
														try {
															HttpPostEvviro request = new HttpPostEvviro(server_url, getApplicationContext());
															List<NameValuePair> params = new ArrayList<NameValuePair>();
															
															request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));  
															DefaultHttpClient httpClient = new DefaultHttpClient();
			
															// 请求超时
															httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
															// 读取超时
															httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
															HttpResponse response = httpClient.execute(request);							
			
															if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
																String resContent = EntityUtils.toString(response.getEntity(),"gb2312");
																
																data.putString("requestEvviroCoinDealRecord", resContent);
																
															} else {
																
																data.putString("requestEvviroCoinDealRecord", "500");
															}
														} catch (MalformedURLException e) {
															e.printStackTrace();
														} catch (IOException e) {				
															e.printStackTrace();				
														}
														msg.setData(data);
														handlerVZcoin.sendMessage(msg);
													}		
												};
			
			
			// 得到接口返回值
				Handler handlerVZcoin = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						String val = msg.getData().getString("requestEvviroCoinDealRecord");							
						if (loadingDialog != null) {
							loadingDialog.dismiss();			
						}
						if (val == null || val.length() == 0) {
			
				        } else   {            
					        	if (val.equals("500")) {
									LogFile.v("network" , "服务请求失败！");
					
					    		} else {
									JSONObject jsonObj;
									try {
										jsonObj = new JSONObject(val);
										
											if (jsonObj.has("isAddEvviroCoinDealRecord")) {
												boolean isAddEvviroCoinDealRecord = jsonObj.getBoolean("isAddEvviroCoinDealRecord");
												if (isAddEvviroCoinDealRecord) {
													// When coins paid the whole price there is nothing
													// left to pay, so the screen just closes after the
													// toast.
													if (isEnough) {
														Toast.makeText(ProgrammeMovieDetailMoviePurchaseActivity.this, "微豆抵扣成功！", Toast.LENGTH_SHORT).show();	
														finish();
													} else {
														Intent intent = new Intent(ProgrammeMovieDetailMoviePurchaseActivity.this, ChoosePayMethodIsLoginActivity.class);
														Bundle bundle = new Bundle();
														bundle.putString("orderId", orderId);
														
														intent.putExtras(bundle);
														startActivity(intent);
														finish();
														
													}
													
												} else {		
													// The order from AddOrder already exists, and the
													// user stays on this screen.
													Toast.makeText(ProgrammeMovieDetailMoviePurchaseActivity.this, "微豆抵扣失败！", Toast.LENGTH_SHORT).show();														
				
												}	
				
											}
										
										} catch (JSONException e) {
											LogFile.v( e);
											
										}	
									}
				        		}
							}		
						};								
			
			
			//提交请求的接口
			Runnable requestOrderSubmit = new Runnable() {				
				@Override
				public void run() {
					TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
					// Identifies the anonymous buyer by the phone's device id, which Android
					// returns only when the app holds phone-state permission.
					String deviceId = tm.getDeviceId();
					String server_url = GlobalData.getConfig().getServerURL() + "AddOrderByDeviceId?deviceId="+ deviceId
							+"&deviceType=1&tradeAmount=1&goodsType=8&goodsId="+movieId+vzyApp.getLoginTypeStr();
					Message msg = new Message();			
					Bundle data = new Bundle();
					try {
						HttpPostEvviro request = new HttpPostEvviro(server_url, getApplicationContext());
						List<NameValuePair> params = new ArrayList<NameValuePair>();					
						request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));  
						DefaultHttpClient httpClient = new DefaultHttpClient();								
						// 请求超时
						httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
						// 读取超时
						httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
						HttpResponse response = httpClient.execute(request);							

						if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							String resContent = EntityUtils.toString(response.getEntity(),"gb2312");
							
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
		
		
			// 得到接口返回值
						Handler handlerOrderSubmit = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								String val = msg.getData().getString("requestOrderSubmit");							
								if (loadingDialog != null) {
									loadingDialog.dismiss();			
								}
								if (val == null || val.length() == 0) {
						
						        } else   {            
							        	if (val.equals("500")) {
											LogFile.v("network" , "服务请求失败！");
							
							    		} else {
							        		if (val.length() != 0) {
							        			JSONObject jsonObj;
												try {
													jsonObj = new JSONObject(val);
													  // A missing flag or a JSON error leaves the screen
													  // as it is, with no message.
													  if (jsonObj.has("isAddOrderByDeviceId")){																	
														  boolean isAddOrderByDeviceId =  jsonObj.getBoolean("isAddOrderByDeviceId");
												        if(isAddOrderByDeviceId){ 
												        	orderId = jsonObj.getString("orderId");
												        	
												        	//跳转支付界面	
												        	Intent intent = new Intent(ProgrammeMovieDetailMoviePurchaseActivity.this, ChoosePayMethodActivity.class);
															Bundle bundle = new Bundle();
															bundle.putString("orderId", orderId);
																
															intent.putExtras(bundle);
															startActivity(intent);
															finish();
												        }else{
												        	Toast.makeText(ProgrammeMovieDetailMoviePurchaseActivity.this, "提交订单失败！", Toast.LENGTH_SHORT).show();	
												        } 
														  
													  }

													} catch (JSONException e) {
														LogFile.v(e);
													}
											          
										        	
								        	  }												
												
												
												
							        		}
									}		
								}
								};
	
}
