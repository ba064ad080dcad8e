/*
 * Shows a purchase summary for one movie and submits an order for it, taking one of two paths
 * depending on whether UserInfoManager holds a session token. Each server call is a Runnable on a
 * new thread that sends a POST with an empty form body, decodes the reply as gb2312, and passes
 * the text in a Bundle to a paired Handler on the main thread, which parses the JSON and updates
 * views or fields. When logged in, the user-info reply sets the coin balance and then starts the
 * movie lookup, whose reply works out the coin deduction. Submitting then adds the order and, if
 * the balance is positive, records the deduction before payment. When logged out, the movie lookup
 * starts at once and submitting orders by device ID. The fields evviroCoinCount, vzcoinMovie,
 * isEnough, price and orderId carry state from one step to the next.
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

import org.apache.http.HttpStatus;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoPlayDetailsMoviePurchaseActivity extends Activity {
	
	/**
	 * Supplies the session token and account name; a token equal to the empty string is treated as
	 * logged out everywhere on this screen.
	 */
	UserInfoManager userInfo = new UserInfoManager();
	/**
	 * Set in onCreate from the application context; every request appends its getLoginTypeStr()
	 * suffix to the URL, so no runnable may start before onCreate assigns it.
	 */
	EvviroApplication vzyApp = null;
	/**
	 * A new dialog is created on each submit tap. Every handler dismisses it if it exists, so a
	 * user-info or movie reply arriving after a tap can close it too.
	 */
	LoadingDialog loadingDialog = null;
	
	TextView movieNameTextView = null;					//电影名称
	TextView accountNumberTextView = null;				//电话号码
	TextView orderQuantityTextView = null;				//购买数量
	TextView purchaseTimeTextView = null;				//购买时间
	TextView unitPriceTextView = null;					//电影单价
	TextView actualPaymentTextView = null;				//实际支付
	TextView submitEnsureTextView = null;				//提交订单
	TextView vzcoinLeftTextView = null;					//剩余微豆
	TextView vzcoinDeductTextView = null;				//抵扣微豆
	LinearLayout backLL = null;						//返回按钮
	LinearLayout loginLL = null;						//用户已登录布局（包括抵扣微豆及剩余微豆）
	LinearLayout telephoneLL = null;					//电话抵扣下方跟条线之上布局
	
	ImageView lineLL = null;							//抵扣微豆下方跟条线布局
	String movieName = "";
	String accountNumber = ""; 
	String purchaseTime = "";
	/**
	 * Undiscounted price from the movie reply; the price view shows it until a discount key
	 * replaces the displayed value.
	 */
	double unitPrice = 0.00;
	
	/**
	 * Amount left after coins, computed in handlerMovie; it is only displayed and never sent to
	 * the server.
	 */
	double actualPay = 0.00;
	 
	double price = 0.00;						//后台获取电影单价*discount
	String orderId = "";							//订单id
	/**
	 * Empty at creation, so the quantity view stays blank until handlerMovie sets it to 1.
	 */
	String orderQuantity = "";						//购买数量
	int evviroCoinCount = 0;							//拥有微豆数量
	/**
	 * Stays 0 until the movie reply arrives, so a submit tapped before then records a deduction of
	 * 0 coins.
	 */
	int vzcoinMovie = 0;							//抵扣微豆
	double actualPayment = 0.00;						//实际支付
	/**
	 * Read by handlerVZcoin; stays false until handlerMovie finds that the balance covers the full
	 * coin value.
	 */
	boolean isEnough = false;						//微豆是否足够抵扣
	String movieId = "";								//电影Id
	
	TextView textView_movie_title = null;				//电影标题
	
	/*
	 * 获取用户信息（微豆）
	 */
	Runnable requestUserInfo = new Runnable(){					
		// Runs on a worker thread started from onCreate. A 200 reply stores the body under
		// requestUserInfo, and another status or an IOException stores "500". A
		// MalformedURLException is caught first and stores nothing, so the handler then gets null.
		public void run() {  
			// A fresh UserInfoManager is built here instead of using the field; only its session
			// token is read.
			UserInfoManager userInfo = new UserInfoManager();
			String server_url = GlobalData.getConfig().getServerURL();
			String urlStr = server_url + "GetUserInfoBySessionToken?sessionToken=" + userInfo.getSessionToken() + vzyApp.getLoginTypeStr();
			Message msg = new Message();
			Bundle data = new Bundle();
			String resContent = "";
			try {
	            HttpPostEvviro request = new HttpPostEvviro(urlStr, getApplicationContext());
	            List<NameValuePair> params = new ArrayList<NameValuePair>();
	            // The entity comes from an empty list, so the POST carries no form fields and
	            // every parameter travels in the query string above.
	            request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8)); 
	            
	            //请求超时
	            DefaultHttpClient httpClient = new DefaultHttpClient();
	            // Connect and read timeouts are both 10000 ms, so a stalled server fails after
	            // about ten seconds at either stage and lands in the IOException branch.
	            httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
	            httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
	            
	            //请求httpRequest  
	            HttpResponse httpResponse = httpClient.execute(request);     
	            //请求成功    
	            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)  
	            {  
		            //获取相应的信息  
	                resContent = EntityUtils.toString(httpResponse.getEntity(),"gb2312");
					// The body read just above is decoded as gb2312 whatever charset the response
					// declares, and it is stored unparsed for the handler.
					data.putString("requestUserInfo", resContent);  
	            }else{  
	                //如果访问不成功，则统一定为500  
	                resContent = "500";  
					// Any status other than 200 becomes the string "500", which every handler here
					// treats as a network failure and only logs.
					data.putString("requestUserInfo", resContent);  
	            }
	        } catch (MalformedURLException e) {  
	        	e.printStackTrace();
	        } catch (IOException e) { 		        	
	        	e.printStackTrace();
	            //如果访问不成功，则统一定为500  
	            resContent = "500";  
				data.putString("requestUserInfo", resContent);  
	        }  	
			msg.setData(data);			
			// sendMessage queues the reply for the Handler's thread, so all parsing and view
			// updates happen on the main thread.
			handlerUserInfo.sendMessage(msg);
		}
	};
	
	/**
	 * Built during field initialization without a Looper argument, so it binds to the thread
	 * constructing the activity, which is the main thread.
	 */
	Handler handlerUserInfo = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String val = msg.getData().getString("requestUserInfo");
			// The movie lookup starts before the reply is checked, so it runs even when this call
			// failed; evviroCoinCount then stays 0 and handlerMovie computes the deduction from
			// that.
			new Thread(requestGetProgrammeLLSInfoById).start();
			if(loadingDialog != null){
				loadingDialog.dismiss();
			}
			
			// Null means the worker caught an exception that stored nothing; the lookup above has
			// already been started.
			if(val == null || val.length() == 0){
				return;
			}

			if(val.equals("500")){                      		
			    LogFile.v("network", "服务请求失败！");                      	
			}else{                      	
				//获取用户信息成功，否则显示服务器忙
				try {
					JSONObject jsonObj = new JSONObject(val);
					if(jsonObj.has("isGetUserInfoBySessionToken")){
						boolean isGetUserInfoBySessionToken = jsonObj.getBoolean("isGetUserInfoBySessionToken");
						if(isGetUserInfoBySessionToken){ 
							if(jsonObj.has("userInfo")){
								JSONArray usersArray = jsonObj.getJSONArray("userInfo");
								// Only the first element of the userInfo array is read.
								JSONObject obj = (JSONObject)usersArray.opt(0);
								if(obj.has("evviroCoinCount")){
									evviroCoinCount = obj.getInt("evviroCoinCount");
								}
							}
						}
					}
					else{
						// The toast appears only when the success key is missing; a false flag
						// leaves the balance at 0 without any message.
						Toast.makeText(VideoPlayDetailsMoviePurchaseActivity.this, "服务器正忙！", Toast.LENGTH_SHORT).show();
					}
                } 
				catch (JSONException ex) {
					LogFile.v(ex);
				}
			}
		}
	};
	
	
	/*
	 * 订单提交（用户已登录）
	 */
	Runnable requestOrderSubmitIsLogin = new Runnable(){					
		// Started by the submit button when a session token exists. The URL fixes tradeAmount at 1
		// and goodsType at 7 and sends the account name as contactNumber. An exception stores
		// nothing, so handlerOrderIsLogin returns early after closing the dialog.
		public void run() {  
			String server_url = GlobalData.getConfig().getServerURL();
			String urlStr = server_url + "AddOrder?sessionToken=" + userInfo.getSessionToken() + 
						 	 "&contactNumber=" + accountNumber + "&tradeAmount=" + 1 + "&goodsType=7&goodsId=" + movieId +
						 	 vzyApp.getLoginTypeStr();
			Message msg = new Message();
			Bundle data = new Bundle();
			String resContent = "";
			try {
	            HttpPostEvviro request = new HttpPostEvviro(urlStr, getApplicationContext());
	            List<NameValuePair> params = new ArrayList<NameValuePair>();
	            request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8)); 
	            
	            //请求超时
	            DefaultHttpClient httpClient = new DefaultHttpClient();
	            httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
	            httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
	            
	            //请求httpRequest  
	            HttpResponse httpResponse = httpClient.execute(request);     
	            //请求成功    
	            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)  
	            {  
		            //获取相应的信息  
	                resContent = EntityUtils.toString(httpResponse.getEntity(),"gb2312");
					data.putString("requestOrderSubmitIsLogin", resContent);  
	            }else{  
	                //如果访问不成功，则统一定为500  
	                resContent = "500";  
					data.putString("requestOrderSubmitIsLogin", resContent);  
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
	
	Handler handlerOrderIsLogin = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String val = msg.getData().getString("requestOrderSubmitIsLogin");
			if(loadingDialog != null){
				loadingDialog.dismiss();
			}
			
			if(val == null || val.length() == 0){
				return;
			}

			if(val.equals("500")){                      		
			    LogFile.v("network", "服务请求失败！");                      	
			}else{                      	
				//提交订单成功，否则显示订单提交失败
				try {
					JSONObject jsonObj = new JSONObject(val);
					if(jsonObj.has("isAddOrder")){
						boolean isAddOrder = jsonObj.getBoolean("isAddOrder");
						if(isAddOrder){
							orderId = jsonObj.getString("orderId");		
							// With a positive balance, navigation waits until the deduction is
							// recorded, and handlerVZcoin picks the next screen. orderId must be
							// assigned before this thread starts because its URL reads it.
							if(evviroCoinCount > 0){
								new Thread(requestEvviroCoinDealRecord).start();								
							}
							else{
								// A zero balance skips the deduction and opens the logged-in
								// payment screen with the new orderId; finish removes this screen
								// from the back stack.
								Intent intent = new Intent(VideoPlayDetailsMoviePurchaseActivity.this,ChoosePayMethodIsLoginActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("orderId", orderId);
								intent.putExtras(bundle);
								startActivity(intent);
								finish();
							}
						}
						else{
							// If the isAddOrder key is missing entirely, no message is shown and
							// the user stays here.
							Toast.makeText(VideoPlayDetailsMoviePurchaseActivity.this, "订单提交失败！", Toast.LENGTH_SHORT).show();
						}
					}
                } 
				catch (JSONException ex) {
					LogFile.v(ex);
				}
			}
		}
	};
	
	
	/*
	 * 获取电影信息，显示在界面上
	 */
	Runnable requestGetProgrammeLLSInfoById = new Runnable(){					
		// Asks for the details of movieId with goodsType 7. It is started either by
		// handlerUserInfo or, with no session token, by onCreate, and the token is sent even when
		// it is empty.
		public void run() {  
			String server_url = GlobalData.getConfig().getServerURL();
			String urlStr = server_url + "GetProgrammeLLSInfoById?id=" + movieId + 
							"&goodsType=" + 7 +"&sessionToken=" + userInfo.getSessionToken() + vzyApp.getLoginTypeStr();
			Message msg = new Message();
			Bundle bundle = new Bundle();
			String result = "";
			try {
	            HttpPostEvviro request = new HttpPostEvviro(urlStr, getApplicationContext());
	            List<NameValuePair> params = new ArrayList<NameValuePair>();
	            request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8)); 
	            
	            //请求超时
	            DefaultHttpClient httpClient = new DefaultHttpClient();
	            httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
	            httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
	            
	            //请求httpRequest  
	            HttpResponse httpResponse = httpClient.execute(request);     
	            //请求成功    
	            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)  
	            {  
		            //获取相应的信息  
	                result = EntityUtils.toString(httpResponse.getEntity(),"gb2312");
					bundle.putString("requestGetProgrammeLLSInfoById", result);  
	            }else{  
	                //如果访问不成功，则统一定为500  
	                result = "500";  
					bundle.putString("requestGetProgrammeLLSInfoById", result); 
	            }
	        } catch (MalformedURLException e) {  
	        	e.printStackTrace();
	        } catch (IOException e) { 		        	
	        	e.printStackTrace();
	        }  	
			msg.setData(bundle);			
			handlerMovie.sendMessage(msg);
		}
	};
	
	Handler handlerMovie = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String val = msg.getData().getString("requestGetProgrammeLLSInfoById");
			if(loadingDialog != null){
				loadingDialog.dismiss();
			}
			if(val == null || val.length() == 0){
				return;
			}

			if(val.equals("500")){                      		
			    LogFile.v("network", "服务请求失败！");                      	
			}else{                      	
				//获取电影信息成功，否则显示未获取到电影信息
				try {
					JSONObject jsonObj = new JSONObject(val);
					if(jsonObj.has("isGetProgrammeLLSInfoById")){
						boolean isGetProgrammeLLSInfoById = jsonObj.getBoolean("isGetProgrammeLLSInfoById");
						if(isGetProgrammeLLSInfoById){ 
							if(jsonObj.has("programmeLLSInfo")){
								// programmeLLSInfo is read as a single object, unlike the userInfo
								// array in the user-info reply.
								JSONObject obj = jsonObj.getJSONObject("programmeLLSInfo");
								if(obj.has("title")){
									movieNameTextView.setText(obj.getString("title"));
								}
								if(obj.has("price")){
									 unitPrice = obj.getDouble("price");
									 price = unitPrice;
									 vzcoinMovie = MyTools.coins(price);
									 unitPriceTextView.setText(String.format("%.2f", unitPrice));
								}
								if(obj.has("discount")){
									Double discount = obj.getDouble("discount");
									price = unitPrice * discount;
									unitPriceTextView.setText(String.format("%.2f", price));
									actualPaymentTextView.setText(String.format("%.2f", price));
									// Coins are counted at ten per currency unit, rounded up to a
									// whole coin. For example, unitPrice 5.00 with discount 0.8 gives
									// price 4.00 and vzcoinMovie 40. If there is no discount key,
									// price and vzcoinMovie keep the undiscounted values set above,
									// and the branch below sets isEnough.
									vzcoinMovie = MyTools.coins(price);
								}
								
								// evviroCoinCount is 0 when logged out, so this branch runs then
								// too. Example: price 4.00 worth 40 coins with a balance of 25
								// gives isEnough false, vzcoinMovie 25 and actualPay 4.00 - 2.5 =
								// 1.50. A balance of 50 gives isEnough true and actualPay 0.00.
								if(evviroCoinCount >= 0){
									vzcoinLeftTextView.setText("" + evviroCoinCount);						//显示拥有微豆数量
									// This sets isEnough, which later decides whether
									// handlerVZcoin closes the screen or opens the payment screen.
									// It also caps vzcoinMovie, which is the amount sent to
									// AddEvviroCoinDealRecord.
									if(evviroCoinCount < vzcoinMovie){
										isEnough = false;
										vzcoinMovie = evviroCoinCount;																			//抵扣微豆数量 
										// Each coin takes 0.1 off the price, and the remainder is
										// what the payment screen will have to cover.
										actualPay = price - ((double)vzcoinMovie / 10);
									}
									else{
										isEnough = true;
										// The count is recomputed from price rather than taken
										// from the balance, so a surplus balance deducts only the
										// movie's coin value.
										vzcoinMovie = MyTools.coins(price);
										actualPay = 0.00;
									}
									String actualPayment = String.format("%.2f", actualPay);
									vzcoinDeductTextView.setText(vzcoinMovie + "");		//显示抵扣微豆数量
									actualPaymentTextView.setText(actualPayment);											//微豆抵扣结束显示实际付款
								}
								// Quantity always shows 1, matching the tradeAmount hard-coded
								// into both order requests.
								orderQuantityTextView.setText("1");
							}
						}
						else{
							// Shown only when the success flag is false; a missing flag key leaves
							// the views unchanged without a message.
							Toast.makeText(VideoPlayDetailsMoviePurchaseActivity.this, "未获取到电影信息！", Toast.LENGTH_SHORT).show();
						}
					}
                } 
				catch (JSONException ex) {
					LogFile.v(ex);
				}
			}
		}
	};
	
	
	/* 
	 * 微豆抵扣
	 */
	Runnable requestEvviroCoinDealRecord = new Runnable(){					
		// Started only by handlerOrderIsLogin after an order succeeds with a positive balance. It
		// sends orderId and vzcoinMovie as they are when the thread runs.
		public void run() { 
			String server_url = GlobalData.getConfig().getServerURL();
			String urlStr = server_url + "AddEvviroCoinDealRecord?orderId=" + orderId + "&sessionToken=" + userInfo.getSessionToken()+ 
							"&evviroCoinCount=" + vzcoinMovie + vzyApp.getLoginTypeStr();
			Message msg = new Message();
			Bundle bundle = new Bundle();
			String result = "";
			try {
	            HttpPostEvviro request = new HttpPostEvviro(urlStr, getApplicationContext());
	            List<NameValuePair> params = new ArrayList<NameValuePair>();
	            request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8)); 
	            
	            //请求超时
	            DefaultHttpClient httpClient = new DefaultHttpClient();
	            httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
	            httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
	            
	            //请求httpRequest  
	            HttpResponse httpResponse = httpClient.execute(request);     
	            //请求成功    
	            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)  
	            {  
		            //获取相应的信息  
	                result = EntityUtils.toString(httpResponse.getEntity(),"gb2312");
	                bundle.putString("requestEvviroCoinDealRecord", result);   
	            }else{  
	                //如果访问不成功，则统一定为500  
	                result = "500";  
	            	bundle.putString("requestEvviroCoinDealRecord", result);  
	            }
	        } catch (MalformedURLException e) {  
	        	e.printStackTrace();
	        } catch (IOException e) { 		        	
	        	e.printStackTrace();
	        }  	
			msg.setData(bundle);			
			handlerVZcoin.sendMessage(msg);
		}
	};
	
	Handler handlerVZcoin = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String val = msg.getData().getString("requestEvviroCoinDealRecord");
			if(loadingDialog != null){
				loadingDialog.dismiss();
			}
			
			if(val == null || val.length() == 0){
				return;
			}

			if(val.equals("500")){                      		
			    LogFile.v("network", "服务请求失败！");                      	
			}else{                      	
				//获取请求抵扣微豆接口状态，否则显示微豆抵扣失败
				try {
					JSONObject jsonObj = new JSONObject(val);
					if(jsonObj.has("isAddEvviroCoinDealRecord")){
						boolean isAddEvviroCoinDealRecord = jsonObj.getBoolean("isAddEvviroCoinDealRecord");
						if(isAddEvviroCoinDealRecord){ 
							//微豆足够抵扣时不启动支付界面
							if(isEnough){
								Toast.makeText(VideoPlayDetailsMoviePurchaseActivity.this, "微豆抵扣成功！", Toast.LENGTH_SHORT).show();
								//关闭当前界面
								finish();
							}
							else{
								Intent intent = new Intent(VideoPlayDetailsMoviePurchaseActivity.this,ChoosePayMethodIsLoginActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("orderId", orderId);
								intent.putExtras(bundle);
								startActivity(intent);
								finish();
							}
						}
						else{
							// On a false flag the screen stays open and no payment screen is
							// started.
							Toast.makeText(VideoPlayDetailsMoviePurchaseActivity.this, "微豆抵扣失败！", Toast.LENGTH_SHORT).show();
						}
					}
                } 
				catch (JSONException ex) {
					LogFile.v(ex);
				}
			}
		}
	};
	
	
	
	/*
	 * 订单提交（用户未登录）
	 */
	Runnable requestOrderSubmit = new Runnable(){					
		// Started by the submit button when there is no session token. The order is keyed by the
		// device ID from TelephonyManager instead of a session, with deviceType, tradeAmount and
		// goodsType fixed at 1, 1 and 7.
		public void run() {  
			String server_url = GlobalData.getConfig().getServerURL();
			//获取设备的唯一标识:DeviceID
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String deviceId = telephonyManager.getDeviceId();
			final int deviceType = 1;			//设备类型
			final int tradeAmount = 1;			//购买数量
			final int goodsType = 7;			//商品种类
			
			String urlStr = server_url + "AddOrderByDeviceId?deviceId=" + deviceId + "&deviceType=" + deviceType + 
							"&tradeAmount=" + tradeAmount + "&goodsType=" + goodsType + "&goodsId=" + movieId + 
							vzyApp.getLoginTypeStr();
			Message msg = new Message();
			Bundle data = new Bundle();
			String resContent = "";
			try {
	            HttpPostEvviro request = new HttpPostEvviro(urlStr, getApplicationContext());
	            List<NameValuePair> params = new ArrayList<NameValuePair>();
	            request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8)); 
	            
	            //请求超时
	            DefaultHttpClient httpClient = new DefaultHttpClient();
	            httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
	            httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
	            
	            //请求httpRequest  
	            HttpResponse httpResponse = httpClient.execute(request);     
	            //请求成功    
	            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)  
	            {  
		            //获取相应的信息  
	                resContent = EntityUtils.toString(httpResponse.getEntity(),"gb2312");
					data.putString("requestOrderSubmit", resContent);  
	            }else{  
	                //如果访问不成功，则统一定为500  
	                resContent = "500";  
					data.putString("requestOrderSubmit", resContent);  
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
	
	Handler handlerOrderSubmit = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String val = msg.getData().getString("requestOrderSubmit");
			if(loadingDialog != null){
				loadingDialog.dismiss();
			}
			
			if(val == null || val.length() == 0){
				return;
			}

			if(val.equals("500")){                      		
			    LogFile.v("network", "服务请求失败！");                      	
			}else{                      	
				//提交订单成功，否则显示提交订单失败
				try {
					JSONObject jsonObj = new JSONObject(val);
					if(jsonObj.has("isAddOrderByDeviceId")){
						boolean isAddOrderByDeviceId = jsonObj.getBoolean("isAddOrderByDeviceId");
						if(isAddOrderByDeviceId){ 
							// Logged-out orders skip the coin deduction entirely and open
							// ChoosePayMethodActivity rather than the logged-in payment screen.
							orderId = jsonObj.getString("orderId");				//订单Id
							//跳转到支付方式选择界面
							Intent intent = new Intent(VideoPlayDetailsMoviePurchaseActivity.this, ChoosePayMethodActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("orderId", orderId);
							intent.putExtras(bundle);
							startActivity(intent);
							finish();
						}
						else{
							Toast.makeText(VideoPlayDetailsMoviePurchaseActivity.this, "提交订单失败！", Toast.LENGTH_SHORT).show();
						}
					}
                } 
				catch (JSONException ex) {
					LogFile.v(ex);
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, so it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);					//去除应用程序标题
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_play_details_movie_purchase);
		Intent intent = getIntent();
		// The launching intent must carry extras with a movieId; getExtras returns null when there
		// are none, and this line would then throw.
		movieId = intent.getExtras().getString("movieId");
		vzyApp = (EvviroApplication)getApplicationContext();
		
		//返回上一级显示界面
		backLL = (LinearLayout)findViewById(R.id.LinearLayout_back);
		// The back layout closes the screen without submitting anything.
		backLL.setOnClickListener(new ClickProxy(new OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
		}));
		loginLL = (LinearLayout)findViewById(R.id.LinearLayout_isLogin);
		telephoneLL = (LinearLayout)findViewById(R.id.LinearLayout_telephone);
		lineLL = (ImageView)findViewById(R.id.imgView_line);
		vzcoinLeftTextView = (TextView)findViewById(R.id.textView_vzcoin_left);
		vzcoinDeductTextView = (TextView)findViewById(R.id.textView_vzcoin_deduct);
		textView_movie_title = (TextView)findViewById(R.id.textView_video_name);
		// An empty session token means not logged in. The coin layouts are hidden, no user info is
		// requested, and evviroCoinCount stays 0.
		if(userInfo.getSessionToken().equals("")){
			loginLL.setVisibility(View.GONE);
			telephoneLL.setVisibility(View.GONE);
			lineLL.setVisibility(View.GONE);
		}
		else{
			// The thread starts before the views below are looked up, but its reply is only
			// handled on the main thread after onCreate returns, so those views exist by then.
			new Thread(requestUserInfo).start();
			loginLL.setVisibility(View.VISIBLE);
		}
		
		//跳转支付方式选择界面
		submitEnsureTextView = (TextView) findViewById(R.id.textView_submit_ensure);
		submitEnsureTextView.setOnClickListener(new ClickProxy(new OnClickListener()
		{
			public void onClick(View v)
			{
				// The token is checked again at tap time to choose the logged-out or logged-in
				// order request.
				if(userInfo.getSessionToken().equals("")){
					new Thread(requestOrderSubmit).start();
				}
				else{
					new Thread(requestOrderSubmitIsLogin).start();
				}
				// Each tap replaces the dialog reference, and a handler later dismisses whichever
				// dialog was created last.
				loadingDialog = new LoadingDialog(VideoPlayDetailsMoviePurchaseActivity.this, "正在提交，请稍候...", R.drawable.ic_dialog_loading);
				loadingDialog.show();			
			}	
		}));
		
		movieNameTextView = (TextView)findViewById(R.id.textView_video_name);
		unitPriceTextView = (TextView)findViewById(R.id.textView_unit_price);
		actualPaymentTextView = (TextView)findViewById(R.id.textView_actual_payment);
		accountNumberTextView = (TextView)findViewById(R.id.textView_account_number);
		//获取电话号码
		
		accountNumber = userInfo.getAcountName();
		// The account name also serves as the contactNumber sent with logged-in orders.
		accountNumberTextView.setText(accountNumber);
		orderQuantityTextView = (TextView)findViewById(R.id.textView_order_quantity);
		orderQuantityTextView.setText(orderQuantity);
		
		//根据系统时间获取日期
		long time = System.currentTimeMillis();
		Date date = new Date(time);
		// The date shown is the device's current date in year-month-day form; it is only displayed
		// and never sent.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		purchaseTimeTextView = (TextView)findViewById(R.id.textView_purchase_time);
		purchaseTimeTextView.setText(dateFormat.format(date));
		
		// handlerMovie computes the coin deduction from whatever evviroCoinCount holds when the
		// movie reply arrives. Without a session token the movie lookup starts here. Otherwise
		// handlerUserInfo starts it, so it can use the evviroCoinCount set by the user-info reply.
		if(userInfo.getSessionToken().equals("")){
			new Thread(requestGetProgrammeLLSInfoById).start();
		}

	}
	@Override
	protected void onPause() {
		super.onPause();
	    // The page end here and the page start in onResume use the same page name, so each visit
	    // is reported to StatService as a matched pair.
	    StatService.onPageEnd(this, "视频购买详情页面");
	}
	@Override
	protected void onResume() {
		super.onResume();
	    StatService.onPageStart(this, "视频购买详情页面");
	    
	}

}
