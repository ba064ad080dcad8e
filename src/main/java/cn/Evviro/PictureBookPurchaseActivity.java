/*
 * Runs the purchase page for one picture book whose id arrives in the intent extra
 * "pictureBookId". On start it fetches the book's price and discount, and if a session token
 * exists it then fetches the coin balance to work out how many coins to deduct and what is left to
 * pay. Each server call runs on a new thread and hands its reply to a Handler in a Bundle under
 * its own key, with "500" meaning a failed request. Submitting posts an order by session token or
 * by device id, and a logged-in order may add a coin deduction record before going to a pay-method
 * page. The shared fields price, vzcoinPictureBook, evviroCoinCount, isEnough and orderId carry
 * state between these steps, so their order matters.
 */
package cn.Evviro;

import android.app.Activity;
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

public class PictureBookPurchaseActivity extends Activity {
	
	

	UserInfoManager userInfo = new UserInfoManager();
	EvviroApplication vzyApp = null;
	
    LoadingDialog loadingDialog = null;

	TextView pictureBookNameTextView = null;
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
	
	String pictureBookName = "";
	String accountNumber = "";
	String purchaseTime = "";
	/**
	 * unitPrice is the list price from the server, and price is the amount after any discount.
	 */
	double unitPrice = 0.0;
	/**
	 * Amount still owed after coins, shown with two decimals; it is set only in handlerUserInfo.
	 */
	double actualPay = 0.0;
	double price = 0.0;
	
	String id = "";
	
	String orderId = "";
	String orderQuantity = "";
	
	/**
	 * Coin balance from GetUserInfoBySessionToken; it stays 0 if that request never succeeds,
	 * which later sends a logged-in order straight to payment.
	 */
	int evviroCoinCount = 0;
	/**
	 * Coins to deduct for this book: first MyTools.coins(price), then capped at the balance when
	 * the balance is smaller.
	 */
	int vzcoinPictureBook = 0;
	
	/**
	 * True when the balance covers the whole price, so a successful deduction ends the purchase
	 * with no payment page.
	 */
	boolean isEnough = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_book_purchase);
		
		vzyApp = (EvviroApplication) this.getApplicationContext();
		id = this.getIntent().getStringExtra("pictureBookId");
		
		backLL = (LinearLayout) findViewById(R.id.LinearLayout_back_cartoon_purchase);
		backLL.setOnClickListener(new ClickProxy(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}));
		
		loginLL = (LinearLayout) findViewById(R.id.LinearLayout_isLogin);
		telephoneLL = (LinearLayout) findViewById(R.id.LinearLayout_telephone);
		lineLL = (ImageView) findViewById(R.id.imgView_line);
		
		vzcoinLeftTextView = (TextView) findViewById(R.id.textView_vzcoin_left);
		vzcoinDeductTextView = (TextView) findViewById(R.id.textView_vzcoin_deduct);

		// With no session token the login-only rows are hidden, since no balance or coin deduction
		// applies to a guest.
		if (userInfo.getSessionToken().equals("")) {
			loginLL.setVisibility(View.GONE);
			telephoneLL.setVisibility(View.GONE);
			lineLL.setVisibility(View.GONE);
		} else {
			loginLL.setVisibility(View.VISIBLE);
		}
		
		submitEnsureTextView = (TextView) findViewById(R.id.textView_submit_ensure);
		submitEnsureTextView.setOnClickListener(new ClickProxy(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new dialog is made on each tap; whichever order handler runs next dismisses
				// it.
				loadingDialog = new LoadingDialog(PictureBookPurchaseActivity.this, "正在提交，请稍候...", R.drawable.ic_dialog_loading);
		        loadingDialog.show();

				// The same empty-token test as onCreate picks the guest order by device id or the
				// logged-in order by token.
				if (userInfo.getSessionToken().equals("")) {
					new Thread(requestOrderSubmit).start();
				} else {
					new Thread(requestOrderSubmitIsLogin).start();
				}
			}
		}));
		
		pictureBookNameTextView = (TextView) findViewById(R.id.textView_picture_book_name);
		actualPaymentTextView = (TextView) findViewById(R.id.textView_actual_payment);
		unitPriceTextView = (TextView) findViewById(R.id.textView_unit_price);
		accountNumberTextView = (TextView) findViewById(R.id.textView_account_number);
		accountNumber = userInfo.getAcountName();
		accountNumberTextView.setText(accountNumber);
		orderQuantityTextView = (TextView) findViewById(R.id.textView_order_quantity);
		
		
		long time = System.currentTimeMillis();
		// java.sql.Date is a java.util.Date, so SimpleDateFormat formats it as today's date, e.g.
		// "2024-03-05" style.
		final Date date = new Date(time);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		purchaseTimeTextView = (TextView) findViewById(R.id.textView_purchase_time);
		purchaseTimeTextView.setText(dateFormat.format(date));
		
		// Starts the load chain: book details first, and only then the balance, so
		// vzcoinPictureBook is already set when handlerUserInfo compares it.
		new Thread(requestPictureBook).start();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The page name must match the one in onResume so the statistics service pairs start and
		// end.
		StatService.onPageEnd(this, "在线绘本购买页面");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "在线绘本购买页面");
	}
	
	Runnable requestUserInfo = new Runnable() {
		@Override
		public void run() {
			// This local instance shadows the field; the token read below comes from it.
			UserInfoManager userInfo = new UserInfoManager();

			String server_url = GlobalData.getConfig().getServerURL();
			// All arguments go in the query string; the POST body below is an empty form, and
			// getLoginTypeStr is appended last.
			String urlStr = server_url + "GetUserInfoBySessionToken?sessionToken="+userInfo.getSessionToken()+vzyApp.getLoginTypeStr();
			
			Message msg  = new Message();
			Bundle data = new Bundle();
			
			try {
				HttpPostEvviro request = new HttpPostEvviro(urlStr, getApplicationContext());
				List<NameValuePair> params = new ArrayList<NameValuePair>();			
				request.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
			
				DefaultHttpClient httpClient = new DefaultHttpClient();			
				// Both connect and read timeouts are 10 seconds; a timeout lands in the
				// IOException branch.
				httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
				
				HttpResponse response = httpClient.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// The reply body is decoded as gb2312, as in every request in this class.
					String resContent = EntityUtils.toString(response.getEntity(), "gb2312"); 
					data.putString("requestUserInfo", resContent);	
				}else{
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
	
	/**
	 * Created with no Looper during field initialization, so it is bound to the thread that builds
	 * the activity, and handleMessage may update views.
	 */
	Handler handlerUserInfo = new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			String val = msg.getData().getString("requestUserInfo");
			if(loadingDialog != null){
				loadingDialog.dismiss();
			}
			if(val != null && val.length()!=0){
				
				if (val.equals("500")) {
					LogFile.v("network", "服务请求失败！");
				}else{
					try {
						JSONObject jsonObj = new JSONObject(val);
						if (jsonObj.has("isGetUserInfoBySessionToken")) {
							boolean isGetUserInfoBySessionToken = jsonObj.getBoolean("isGetUserInfoBySessionToken");
							if(isGetUserInfoBySessionToken){
								if(jsonObj.has("userInfo")) {
									// Only the first element of the userInfo array is read.
									JSONObject obj = (JSONObject) jsonObj.getJSONArray("userInfo").opt(0);
									if(obj.has("evviroCoinCount")) {
										evviroCoinCount = obj.getInt("evviroCoinCount");
										
										// A negative balance is ignored, leaving the coin and
										// payment views as handlerPictureBook set them.
										if(evviroCoinCount>=0) {
											vzcoinLeftTextView.setText(""+evviroCoinCount);
											
											// Example: price 5.0, vzcoinPictureBook 50, balance 30
											// gives 30 < 50, so 30 coins are used and actualPay =
											// 5.0 - 30/10 = 2.0, shown "2.00".
											if(evviroCoinCount<vzcoinPictureBook) {
												isEnough=false;
												vzcoinPictureBook = evviroCoinCount;
												actualPay = price - (double)vzcoinPictureBook/10f;
											}else {
												// Balance covers the coins, so vzcoinPictureBook
												// stays unchanged and nothing is left to pay.
												isEnough=true;
												actualPay = 0f;
											}
											
											String actualPayment = String.format("%.2f", actualPay);
											
											vzcoinDeductTextView.setText(""+vzcoinPictureBook);
											actualPaymentTextView.setText(actualPayment);
										}
									}								
								}
							}
						}else{										
							// The busy toast shows only when the success flag is missing; a false
							// flag shows nothing.
							Toast.makeText(PictureBookPurchaseActivity.this, "服务器正忙！", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						LogFile.v(e);
					}
				}
		
			}
		}
	};

	Runnable requestOrderSubmitIsLogin = new Runnable() {
		@Override
		public void run() {

			String server_url = GlobalData.getConfig().getServerURL();
			// contactNumber carries the account name; tradeAmount=1 and goodsType=9 are fixed for
			// this page.
			String urlStr = server_url + "AddOrder?sessionToken="+userInfo.getSessionToken()+"&contactNumber="+accountNumber+"&tradeAmount=1"+"&goodsType=9&goodsId="+id+vzyApp.getLoginTypeStr();
			
			Message msg  = new Message();
			Bundle data = new Bundle();
			
			try {
				HttpPostEvviro request = new HttpPostEvviro(urlStr, getApplicationContext());
				List<NameValuePair> params = new ArrayList<NameValuePair>();			
				request.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
			
				DefaultHttpClient httpClient = new DefaultHttpClient();			
				httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
				
				HttpResponse response = httpClient.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String resContent = EntityUtils.toString(response.getEntity(), "gb2312"); 
					data.putString("requestOrderSubmitIsLogin", resContent);	
				}else{
					data.putString("requestOrderSubmitIsLogin", "500");	
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				// Unlike requestUserInfo, an I/O failure here stores no "500", so the handler sees
				// null and does nothing after dismissing the dialog.
				e.printStackTrace();
			}	
			msg.setData(data);
			handlerOrderIsLogin.sendMessage(msg);
		}
	};
		
	Handler handlerOrderIsLogin = new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			String val = msg.getData().getString("requestOrderSubmitIsLogin");
			if(loadingDialog!=null){
				loadingDialog.dismiss();
			}
			if(val != null && val.length()!=0){
				
				if (val.equals("500")) {
					LogFile.v("network", "服务请求失败！");
				}else{
					try {
						JSONObject jsonObj = new JSONObject(val);
						if (jsonObj.has("isAddOrder")) {
							boolean isAddOrder = jsonObj.getBoolean("isAddOrder");
							if(isAddOrder){
								// orderId must be stored before starting
								// requestEvviroCoinDealRecord, which puts it in its URL.
								orderId = jsonObj.getString("orderId");
								
								// Any positive balance triggers a coin deduction first; with none
								// the order goes straight to the logged-in pay-method page.
								if(evviroCoinCount>0) {
									new Thread(requestEvviroCoinDealRecord).start();
								}else {
									Intent intent = new Intent(PictureBookPurchaseActivity.this, ChoosePayMethodIsLoginActivity.class);
									Bundle bundle = new Bundle();
									bundle.putString("orderId", orderId);
									intent.putExtras(bundle);
									startActivity(intent);
									// Finishing removes this page so going back from the payment
									// page skips it.
									finish();
								}
							}else{
								Toast.makeText(PictureBookPurchaseActivity.this, "订单提交失败！", Toast.LENGTH_SHORT).show();	
							}
						}
					} catch (JSONException e) {
						LogFile.v(e);
					}
				}
			}
		}
	};
	
	Runnable requestPictureBook = new Runnable() {
		@Override
		public void run() {

			String server_url = GlobalData.getConfig().getServerURL();
			String urlStr = server_url + "GetPictureBookTempById?id="+id+"&sessionToken="+userInfo.getSessionToken()+vzyApp.getLoginTypeStr();
			
			// The logged URL leaves out the session token and login type.
			LogFile.v("requestPictureBook:", server_url + "GetPictureBookTempById?id="+id);
			
			Message msg  = new Message();
			Bundle data = new Bundle();
			
			try {
				HttpPostEvviro request = new HttpPostEvviro(urlStr, getApplicationContext());
				List<NameValuePair> params = new ArrayList<NameValuePair>();			
				request.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
			
				DefaultHttpClient httpClient = new DefaultHttpClient();			
				httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
				
				HttpResponse response = httpClient.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String resContent = EntityUtils.toString(response.getEntity(), "gb2312"); 
					data.putString("requestPictureBook", resContent);	
				}else{
					data.putString("requestPictureBook", "500");	
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}	
			msg.setData(data);
			handlerPictureBook.sendMessage(msg);
		}
	};
	
	Handler handlerPictureBook = new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			String val = msg.getData().getString("requestPictureBook");
			if(loadingDialog!=null){
				loadingDialog.dismiss();
			}
			if(val != null && val.length()!=0){
				
				if (val.equals("500")) {
					LogFile.v("network", "服务请求失败！");
				}else{
					try {
						JSONObject jsonObj = new JSONObject(val);
						if (jsonObj.has("isGetPictureBookTempById")) {
							boolean isGetPictureBookTempById = jsonObj.getBoolean("isGetPictureBookTempById");
							if(isGetPictureBookTempById){
								if(jsonObj.has("pictureBookTemp")) {
									JSONObject obj = jsonObj.getJSONObject("pictureBookTemp");
									if(obj.has("name")) pictureBookNameTextView.setText(obj.getString("name"));
									// Sets list price, working price and coin count together, so a
									// book without a discount still has vzcoinPictureBook set.
									if(obj.has("price")) {unitPrice = obj.getDouble("price");price = unitPrice;vzcoinPictureBook = MyTools.coins(price);unitPriceTextView.setText(String.format("%.2f", unitPrice));}
									if(obj.has("discount")) {
										Double discount = obj.getDouble("discount");
										
										// Example: unitPrice 10.00, discount 0.8 gives price 8.00,
										// shown as both unit price and actual payment, with coins
										// recomputed from 8.0.
										price = unitPrice*discount;
										unitPriceTextView.setText(String.format("%.2f", price));
										actualPaymentTextView.setText(String.format("%.2f", price));
										
										vzcoinPictureBook = MyTools.coins(price);
									}
									// Quantity is always shown as 1, matching tradeAmount=1 in the
									// order requests.
									orderQuantityTextView.setText("1");
									
								}
								// The balance is fetched only for a logged-in user and only after
								// book details succeed, so the comparison in handlerUserInfo uses
								// the final price.
								if (!userInfo.getSessionToken().equals("")) new Thread(requestUserInfo).start();
							}else{
								Toast.makeText(PictureBookPurchaseActivity.this, "未获取到绘本信息！", Toast.LENGTH_SHORT).show();
							}
						}
					} catch (JSONException e) {
						LogFile.v(e);
					}
				}
		
			}
		}
	};
	
	Runnable requestEvviroCoinDealRecord = new Runnable() {
		@Override
		public void run() {
			
			String server_url = GlobalData.getConfig().getServerURL();
			// Sends the possibly capped vzcoinPictureBook for the order just created; it depends
			// on orderId from handlerOrderIsLogin.
			String urlStr = server_url + "AddEvviroCoinDealRecord?orderId="+orderId+"&sessionToken="+userInfo.getSessionToken()+"&evviroCoinCount="+vzcoinPictureBook+vzyApp.getLoginTypeStr();
			
			
			Message msg  = new Message();
			Bundle data = new Bundle();
			
			try {
				HttpPostEvviro request = new HttpPostEvviro(urlStr, getApplicationContext());
				List<NameValuePair> params = new ArrayList<NameValuePair>();			
				request.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
			
				DefaultHttpClient httpClient = new DefaultHttpClient();			
				httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
				
				HttpResponse response = httpClient.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String resContent = EntityUtils.toString(response.getEntity(), "gb2312"); 
					data.putString("requestEvviroCoinDealRecord", resContent);	
				}else{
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
	
	Handler handlerVZcoin = new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			String val = msg.getData().getString("requestEvviroCoinDealRecord");
			if(loadingDialog!=null){
				loadingDialog.dismiss();
			}
			if(val != null && val.length()!=0){
				
				if (val.equals("500")) {
					LogFile.v("network", "服务请求失败！");
				}else{
					try {
						JSONObject jsonObj = new JSONObject(val);
						if (jsonObj.has("isAddEvviroCoinDealRecord")) {
							boolean isAddEvviroCoinDealRecord = jsonObj.getBoolean("isAddEvviroCoinDealRecord");
							if(isAddEvviroCoinDealRecord){
								// When coins covered everything the purchase ends here; otherwise
								// the remaining actualPay is settled on the pay-method page.
								if(isEnough) {
									Toast.makeText(PictureBookPurchaseActivity.this, "微豆抵扣成功！", Toast.LENGTH_SHORT).show();
									finish();
								}else {
									Intent intent = new Intent(PictureBookPurchaseActivity.this, ChoosePayMethodIsLoginActivity.class);
									Bundle bundle = new Bundle();
									bundle.putString("orderId", orderId);
									intent.putExtras(bundle);
									startActivity(intent);
									finish();
								}
							}else{
								// A failed deduction keeps the user on this page with the order
								// already created.
								Toast.makeText(PictureBookPurchaseActivity.this, "微豆抵扣失败！", Toast.LENGTH_SHORT).show();	
							}
						}
					} catch (JSONException e) {
						LogFile.v(e);
					}
				}			
			}
		}
	};
	
	//未登录时按设备号提交订单
	Runnable requestOrderSubmit = new Runnable() {
		@Override
		public void run() {
			
			String server_url = GlobalData.getConfig().getServerURL();
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			// The device id stands in for the account, so the order can be placed without a
			// session token.
			String deviceId = telephonyManager.getDeviceId();
			// deviceType=1 is sent with the same fixed quantity and goods type as the logged-in
			// order.
			String urlStr = server_url + "AddOrderByDeviceId?deviceId="+deviceId+"&deviceType=1&tradeAmount=1&goodsType=9&goodsId="+id+vzyApp.getLoginTypeStr();
			
			
			Message msg  = new Message();
			Bundle data = new Bundle();
			
			try {
				HttpPostEvviro request = new HttpPostEvviro(urlStr, getApplicationContext());
				List<NameValuePair> params = new ArrayList<NameValuePair>();			
				request.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
			
				DefaultHttpClient httpClient = new DefaultHttpClient();			
				httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
				
				HttpResponse response = httpClient.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String resContent = EntityUtils.toString(response.getEntity(), "gb2312"); 
					data.putString("requestOrderSubmit", resContent);	
				}else{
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

		
	Handler handlerOrderSubmit = new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			String val = msg.getData().getString("requestOrderSubmit");
			if(loadingDialog!=null){
				loadingDialog.dismiss();
			}
			if(val != null && val.length()!=0){
				
				if (val.equals("500")) {
					LogFile.v("network", "服务请求失败！");
				}else{
					try {
						JSONObject jsonObj = new JSONObject(val);
						if (jsonObj.has("isAddOrderByDeviceId")) {
							boolean isAddOrderByDeviceId = jsonObj.getBoolean("isAddOrderByDeviceId");
							if(isAddOrderByDeviceId){
								orderId = jsonObj.getString("orderId");

								// Guest orders skip the coin step and open
								// ChoosePayMethodActivity, not the logged-in variant.
								Intent intent = new Intent(PictureBookPurchaseActivity.this, ChoosePayMethodActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("orderId", orderId);
								intent.putExtras(bundle);
								startActivity(intent);
								finish();

							}else{
								Toast.makeText(PictureBookPurchaseActivity.this, "提交订单失败！", Toast.LENGTH_SHORT).show();	
							}
						}
					} catch (JSONException e) {
						LogFile.v(e);
					}
				}
			}
		}
	};


}
