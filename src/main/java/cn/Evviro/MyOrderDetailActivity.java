/*
 * Shows one order's details and lets the user delete it or pay it, partly with coins. onCreate
 * reads the order id and a payment state from the intent extras, starts the order-info request and
 * wires the click handlers. Each of the four request Runnables runs on its own thread, posts an
 * empty form to a URL whose query string carries the parameters, and hands the gb2312-decoded
 * body, or the sentinel "500", to a paired Handler in a Bundle under the Runnable's own key. The
 * Handlers run on the main thread, dismiss the shared loadingDialog and update the views and
 * payment fields. The order-info handler may start the user-info request, whose result sets the
 * coin deduction that the pay button later sends.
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

import com.baidu.mobstat.IIgnoreAutoTrace;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderDetailActivity extends Activity implements IIgnoreAutoTrace{
	/**
	 * Supplies the session token for the order-info, delete and coin-deal URLs; requestUserInfo
	 * builds its own instance instead.
	 */
	UserInfoManager userInfo = new UserInfoManager();
	EvviroApplication vzyApp =null;
	LoadingDialog loadingDialog = null;
	LinearLayout deleteOrderLL=null;
	LinearLayout payOrderLL=null;
	LinearLayout actualPayLL=null;
	LinearLayout unpayLL=null;
	TextView orderNameTextView = null;
	TextView orderTimeTextView = null;
	TextView orderNumberTextView = null;
	TextView orderQuantityTextView = null;
	TextView orderAmountTextView = null;
	TextView paymentStateTextView = null;
	TextView actualPaymentTextView = null;	
	TextView needPaymentTextView = null;
	TextView payTextView = null;
	TextView vzcoinLeftTextView = null;
	TextView vzcoinDeductTextView = null;
	
	
	ImageView itemTypeImgView = null;
	
	
	LinearLayout backLL = null;
	
	/**
	 * Order id from the intent extras, concatenated into the order-info, delete and coin-deal URLs
	 * and passed on to the payment-method screen.
	 */
	String id = "";
	/**
	 * Starts as the intent's value and is replaced by the server's paymentState when the order
	 * response has one; the handler treats 1 as unpaid and 2 as paid.
	 */
	int paymentState = 0;
	/**
	 * Coin balance from the user-info response; only values of zero or more are used.
	 */
	int evviroCoinCount = 0;
	/**
	 * Coins to spend on this order, sent by the pay button; stays 0 unless the user-info handler
	 * has computed it.
	 */
	int vzcoinDeduct = 0;
	/**
	 * Holds the order's totalPayment, not a per-item price; it is shown as the order amount and
	 * compared with actualPayment.
	 */
	double unitPrice = 0;
	/**
	 * Amount left to pay after the coin deduction, shown as the amount due once coins are known.
	 */
	double actualPay = 0;
	/**
	 * Amount from the order response, shown as both the amount due and the amount paid until coins
	 * are applied.
	 */
	double actualPayment = 0;
	/**
	 * True when the coin balance covers the whole amount; decides what happens after a successful
	 * coin deal.
	 */
	boolean isEnough = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before setContentView, so this call has
		// to come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order_detail);
		vzyApp =(EvviroApplication)getApplicationContext();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Requires the launching intent to carry extras; getExtras returning null would throw
		// here.
		id = bundle.getString("orderId");	
		paymentState = bundle.getInt("paymentState");
		
		// The thread starts before the views are looked up; this works because its Handler runs on
		// the main thread and cannot process the reply until onCreate has returned and every field
		// is assigned.
		new Thread(requestOrderInfo).start();
		loadingDialog =  new LoadingDialog(this,"正在获取订单信息",R.drawable.ic_dialog_loading);	
		loadingDialog.show();	
		
		vzcoinLeftTextView = (TextView)findViewById(R.id.textView_vzcoin_left);
		vzcoinDeductTextView = (TextView)findViewById(R.id.textView_vzcoin_deduct);
		
		backLL = (LinearLayout)findViewById(R.id.LinearLayout_back_my_order_detail);
		backLL.setOnClickListener(new ClickProxy(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();				
			}
		}));
		
		payOrderLL = (LinearLayout)findViewById(R.id.linearLayout_pay_order);
		
		actualPayLL = (LinearLayout)findViewById(R.id.LinearLayout_actual_payment);
		
		unpayLL = (LinearLayout)findViewById(R.id.LinearLayout_unpay);
		
		deleteOrderLL = (LinearLayout)findViewById(R.id.linearLayout_delete_order);
		deleteOrderLL.setOnClickListener(new ClickProxy(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				deleteDialog();
						
			}
		}));
		
		payTextView = (TextView)findViewById(R.id.textView_pay);
		payTextView.setOnClickListener(new ClickProxy(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sends whatever vzcoinDeduct holds at click time, which is 0 if the user-info
				// reply has not arrived or was never requested.
				new Thread(requestEvviroCoinDealRecord).start();
			}
		}));
		
		itemTypeImgView = (ImageView)findViewById(R.id.imgView_courseware_resources_type);
		orderNameTextView = (TextView)findViewById(R.id.textView_courseware_resources_name);
		orderTimeTextView = (TextView)findViewById(R.id.textView_order_time);
		orderNumberTextView = (TextView)findViewById(R.id.textView_order_number);
		orderQuantityTextView = (TextView)findViewById(R.id.textView_order_quantity);
		orderAmountTextView = (TextView)findViewById(R.id.textView_order_amount);
		paymentStateTextView = (TextView)findViewById(R.id.textView_order_detail_payment_state);
		actualPaymentTextView = (TextView)findViewById(R.id.textView_actual_payment);
		needPaymentTextView =(TextView)findViewById(R.id.textView_need_payment);
	}
	
	Runnable requestOrderInfo = new Runnable(){

		@Override
		public void run() {
			String server_url = GlobalData.getConfig().getServerURL();
			// All request data travels in the query string; the login-type suffix from the
			// application is appended last.
			String url = server_url + "GetOrderInfoByOrderId?orderId="+ id +"&sessionToken=" + userInfo.getSessionToken()+vzyApp.getLoginTypeStr();										

			HttpPostEvviro request = null;
			Message msg = new Message();
			Bundle data = new Bundle();
			try {
				request = new HttpPostEvviro(url,MyOrderDetailActivity.this.getApplicationContext());								
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// The form body is always empty.
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				HttpClient httpClient = new DefaultHttpClient();

				// Connection and socket timeouts are each 10,000 ms, so a stalled server ends in
				// an IOException after about ten seconds.
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 10000);
						HttpResponse response = httpClient.execute(request);
				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// The body is decoded as gb2312 whatever the response headers declare.
					String resContent = EntityUtils.toString(response.getEntity(), "gb2312");			
					
					data.putString("requestOrderInfo", resContent);
					}
					else{
						// Any status other than 200 is reported with the same "500" sentinel as a
						// network failure, so the handler cannot tell them apart.
						data.putString("requestOrderInfo", "500");
					}
			
			     
				
			} catch (MalformedURLException e) {
				// MalformedURLException is a subclass of IOException and must be caught first; it
				// stores no value, so the handler sees null and returns after dismissing the
				// dialog.
				e.printStackTrace();
				
			} catch (IOException e) {
				e.printStackTrace();
				
				data.putString("requestOrderInfo", "500");
			}
			
			msg.setData(data);		 	
		 	// Delivers the Bundle to the main thread, where the views may be touched.
		 	handler.sendMessage(msg);
			
		}
		
	};
	
	 /**
	  * Created while the activity is constructed on the main thread, so it is bound to the main
	  * looper.
	  */
	 Handler handler = new Handler() {

			public void handleMessage(Message msg) {

				super.handleMessage(msg);

				String val = msg.getData().getString("requestOrderInfo");
				// The dialog is dismissed before any check, so it closes on every outcome,
				// including empty or failed replies.
				if(loadingDialog != null)
					loadingDialog.dismiss();
				if(val==null||val.length()==0)
					return;
				else{
					if(val.equals("500"))
					{
			      		LogFile.v("network","服务请求失败！");
					}
					else{
						
				    	JSONObject jsonObj;
				    	
						try {
							
							jsonObj = new JSONObject(val);
							if(jsonObj.has("isGetOrderInfo"))//json中是否有源数据
							{
								boolean isGetOrderInfo = jsonObj.getBoolean("isGetOrderInfo");
								if(isGetOrderInfo){
									if(jsonObj.has("orderInfo"))//json中是否有源数据
									{
										JSONArray jsonArr = jsonObj.getJSONArray("orderInfo");
										// Every element rewrites the same views and fields, so
										// with several orders the last one wins; an empty array
										// leaves the views as laid out.
										for(int i=0;i<jsonArr.length();i++){
											JSONObject obj =(JSONObject)jsonArr.opt(i);
											
											
											MyOrder order = new MyOrder();
											order.setActualPayment(obj.getDouble("actualPayment"));
											order.setAlipayTransactionNumber(obj.getString("alipayTransactionNumber"));
											order.setAmount(obj.getInt("amount"));
											order.setContactNumber(obj.getString("contactNumber"));
											order.setCreationTime(obj.getString("creationTime"));
											order.setDeadline(obj.getString("deadline"));
											order.setExpirationTime(obj.getString("expirationTime"));
											order.setId(obj.getInt("id"));
											order.setItemId(obj.getInt("itemId"));
											order.setItemType(obj.getInt("itemType"));
											order.setOrderNumber(obj.getString("orderNumber"));
											order.setOrderState(obj.getInt("orderState"));
											order.setPageNumber(obj.getInt("pageNumber"));
											order.setPayment(obj.getDouble("payment"));
											order.setPaymentMethod(obj.getInt("paymentMethod"));
											// Records the intent's state, because paymentState is
											// only reassigned from the server further down.
											order.setPaymentState(paymentState);
											order.setPaymentTime(obj.getString("paymentTime"));
											order.setPlatformType(obj.getInt("platformType"));
											order.setPurchaser(obj.getString("purchaser"));
											order.setStartTime(obj.getString("startTime"));
											order.setSubmitterPhone(obj.getString("submitterPhone"));
											order.setSubmitterPortraitUrl(obj.getString("submitterPortraitUrl"));
											order.setTaskState(obj.getInt("taskState"));
											order.setTotalPayment(obj.getDouble("totalPayment"));											
											order.setTradeAmount(obj.getInt("tradeAmount"));
											order.setTradeName(obj.getString("tradeName"));
											order.setTradePhotoUrl(obj.getString("tradePhotoUrl"));
											order.setUnitPrice(obj.getDouble("unitPrice"));
											order.setWeChatNumber(obj.getString("weChatNumber"));
											
											orderNameTextView.setText(order.getTradeName());
											// Assumes creationTime has at least 16 characters; a
											// shorter string throws
											// StringIndexOutOfBoundsException, which the
											// JSONException catch does not handle.
											orderTimeTextView.setText(order.getCreationTime().substring(0,16));
											orderNumberTextView.setText(order.getOrderNumber());
											orderQuantityTextView.setText(order.getTradeAmount().toString());
											// The total set here is compared with actualPayment
											// below to choose the unpaid label.
											unitPrice = order.getTotalPayment();
											orderAmountTextView.setText(String.format("%.2f", unitPrice ));
											actualPayment = order.getActualPayment();
											needPaymentTextView.setText(String.format("%.2f", actualPayment ));
											actualPaymentTextView.setText(String.format("%.2f", actualPayment ));
										
											
											// Picks the icon by item type; types 7 and 8 reuse the
											// type 2 icon, and any other type keeps the layout's
											// image.
											int itemType = obj.getInt("itemType");
											if(itemType==1)
												itemTypeImgView.setImageResource(R.drawable.order_courseware);
											else if(itemType==2)
												itemTypeImgView.setImageResource(R.drawable.order_movie);
											else if(itemType==3)
												itemTypeImgView.setImageResource(R.drawable.order_cartoon);
											else if(itemType==4){
												itemTypeImgView.setImageResource(R.drawable.order_vzcoin);
												// For type 4 an empty tradeName is replaced by a
												// fixed label so the name row is not blank.
												if(obj.getString("tradeName").equals(""))
													orderNameTextView.setText("微豆充值");
											}
											else if(itemType==5){
												itemTypeImgView.setImageResource(R.drawable.huiben);
											}
											else if(itemType==7){
												itemTypeImgView.setImageResource(R.drawable.order_movie);
											}
											else if(itemType==8){
												itemTypeImgView.setImageResource(R.drawable.order_movie);
											}
											// Without a paymentState key the pay, delete and
											// amount sections keep their layout visibility.
											if(obj.has("paymentState")){
												paymentState = obj.getInt("paymentState");
												
												if(paymentState == 1)// 未支付
												{
													payOrderLL.setVisibility(View.VISIBLE);
													deleteOrderLL.setVisibility(View.GONE);
													// Exact double comparison: equal amounts, such as
													// 20.00 and 20.00, pick the first label; any
													// difference, such as 20.00 and 12.50, picks the
													// second.
													if(actualPayment==unitPrice)
														paymentStateTextView.setText("未支付");
													else
														paymentStateTextView.setText("未支付完成");
													actualPayLL.setVisibility(View.GONE);
													// Only item types below 4 show the coin section and
													// fetch the balance; for other types vzcoinDeduct
													// stays 0 and isEnough stays false.
													if(itemType<4){
														unpayLL.setVisibility(View.VISIBLE);
														// Started only after actualPayment is set above,
														// because the user-info handler computes the
														// deduction from it.
														new Thread(requestUserInfo).start();														
													}
													else
														unpayLL.setVisibility(View.GONE);
													
												}
												else if(paymentState == 2)// 已支付
												{
													payOrderLL.setVisibility(View.GONE);
													deleteOrderLL.setVisibility(View.VISIBLE);
													paymentStateTextView.setText("已支付");
													actualPayLL.setVisibility(View.VISIBLE);
													unpayLL.setVisibility(View.GONE);
												}
											}							
											
										}
										
									}									
								}
								else
									Toast.makeText(getApplicationContext(), "获取订单信息失败！",Toast.LENGTH_SHORT).show();
							}
							else
								Toast.makeText(getApplicationContext(), "服务器正忙！",Toast.LENGTH_SHORT).show();																		
							
						} catch (JSONException e) {
							// A missing key in any element throws and ends the loop, leaving views
							// filled only up to that point.
							LogFile.v(e);
						}
	
					}					  	
				}
				
			}

		};	
		
		Runnable requestDeleteOrder = new Runnable(){

			@Override
			public void run() {
				String server_url = GlobalData.getConfig().getServerURL();
				// The order id and session token alone identify the order to delete.
				String url = server_url + "DeleteOrderBySessionToken?orderId="+ id +"&sessionToken=" + userInfo.getSessionToken()+vzyApp.getLoginTypeStr();										

				HttpPostEvviro request = null;
				Message msg = new Message();
				Bundle data = new Bundle();
				try {
					request = new HttpPostEvviro(url,MyOrderDetailActivity.this.getApplicationContext());								
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
					HttpClient httpClient = new DefaultHttpClient();

					httpClient.getParams().setParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
					httpClient.getParams().setParameter(
							CoreConnectionPNames.SO_TIMEOUT, 10000);
							HttpResponse response = httpClient.execute(request);
					if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String resContent = EntityUtils.toString(response.getEntity(), "gb2312");			
						
						data.putString("requestDeleteOrder", resContent);
						}
						else{
							data.putString("requestDeleteOrder", "500");
						}
				
				     
					
				} catch (MalformedURLException e) {
					e.printStackTrace();
					
				} catch (IOException e) {
					e.printStackTrace();
					
					data.putString("requestDeleteOrder", "500");
				}
				
				msg.setData(data);		 	
			 	handlerDelete.sendMessage(msg);
				
			}
			
		};
		
		 /**
		  * Handles the delete reply; the loadingDialog it dismisses is the one deleteDialog
		  * created.
		  */
		 Handler handlerDelete = new Handler() {

				public void handleMessage(Message msg) {

					super.handleMessage(msg);

					String val = msg.getData().getString("requestDeleteOrder");
					if(loadingDialog != null)
						loadingDialog.dismiss();
					if(val==null||val.length()==0)
						return;
					else{
						if(val.equals("500"))
						{
				      		LogFile.v("network","服务请求失败！");
						}
						else{
							
					    	JSONObject jsonObj;
					    	
							try {
								
								jsonObj = new JSONObject(val);
								if(jsonObj.has("isDeleteOrderBySessionToken"))//json中是否有源数据
								{
									boolean isDeleteOrderBySessionToken = jsonObj.getBoolean("isDeleteOrderBySessionToken");
									// On success the activity closes, returning to the previous
									// screen.
									if(isDeleteOrderBySessionToken){
										Toast.makeText(getApplicationContext(), "删除订单成功！",Toast.LENGTH_SHORT).show();

										finish();
									}
									else
										Toast.makeText(getApplicationContext(), "删除订单失败！",Toast.LENGTH_SHORT).show();
								}
								else
									Toast.makeText(getApplicationContext(), "服务器正忙！",Toast.LENGTH_SHORT).show();																		
								
							} catch (JSONException e) {
								LogFile.v(e);
							}
				      				     
		
						}					  	
					}
					
				}

			};
			
		Runnable requestUserInfo = new Runnable(){

					@Override
					public void run() {
						// This local instance shadows the field of the same type for the session
						// token.
						UserInfoManager userInfo = new UserInfoManager();
						String server_url = GlobalData.getConfig().getServerURL();
						String urlStr = server_url + "GetUserInfoBySessionToken?sessionToken=" + userInfo.getSessionToken() +vzyApp.getLoginTypeStr();														

						
						HttpPostEvviro request = null;
						Message msg = new Message();
						Bundle data = new Bundle();
						try {
							request = new HttpPostEvviro(urlStr,MyOrderDetailActivity.this.getApplicationContext());								
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
							HttpClient httpClient = new DefaultHttpClient();

							httpClient.getParams().setParameter(
									CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
							httpClient.getParams().setParameter(
									CoreConnectionPNames.SO_TIMEOUT, 10000);
									HttpResponse response = httpClient.execute(request);
							if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
								String resContent = EntityUtils.toString(response.getEntity(), "gb2312");			
								
								data.putString("requestUserInfo", resContent);
								}
								else{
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

						public void handleMessage(Message msg) {

							super.handleMessage(msg);

							String val = msg.getData().getString("requestUserInfo");
							if(loadingDialog != null)
								loadingDialog.dismiss();
							if(val==null||val.length()==0)
								return;
							else{
								if(val.equals("500"))
								{
						      		LogFile.v("network","服务请求失败！");
								}
								else{
									
							    	JSONObject jsonObj;
							    	
									try {
										
										jsonObj = new JSONObject(val);
										if(jsonObj.has("isGetUserInfoBySessionToken"))//json中是否有源数据
										{
											boolean isGetUserInfoBySessionToken = jsonObj.getBoolean("isGetUserInfoBySessionToken");
											if(isGetUserInfoBySessionToken)
											{
												if(jsonObj.has("userInfo"))//json中是否有源数据
												{
													JSONArray jsonArr = jsonObj.getJSONArray("userInfo");
													// Only the first element is read, so the array must
													// hold at least one object; opt(0) gives null on an
													// empty array.
													JSONObject obj =(JSONObject)jsonArr.opt(0);
													if(obj.has("evviroCoinCount")){
														evviroCoinCount = obj.getInt("evviroCoinCount");
														// A negative balance skips the calculation and
														// leaves the due amount and deduction unchanged.
														if(evviroCoinCount>=0){
															vzcoinLeftTextView.setText(""+evviroCoinCount);
															// The division by 10.0 means ten coins per currency
															// unit: with a balance of 30 below
															// MyTools.coins(5.00), all 30 coins are deducted and
															// 5.00 minus 3.00 leaves 2.00 due.
															if(evviroCoinCount<MyTools.coins(actualPayment))
															{
																isEnough = false;
																vzcoinDeduct = evviroCoinCount;
																actualPay = actualPayment - vzcoinDeduct/10.0 ;									
															}
															else
															{
																isEnough = true;
																// When the balance covers the order, exactly the
																// coins needed are deducted and nothing remains to
																// pay.
																vzcoinDeduct = MyTools.coins(actualPayment);
																actualPay = 0 ;	
															}
															vzcoinDeductTextView.setText(vzcoinDeduct+"");
															needPaymentTextView.setText(String.format("%.2f", actualPay ));
														}
													}
												}
											}
											
										}
										else
											Toast.makeText(MyOrderDetailActivity.this, "服务器正忙！",Toast.LENGTH_SHORT).show();																		
										
									} catch (JSONException e) {
										LogFile.v(e);
									}
						      				     
			
								}					  	
							}
							
						}

					};
					
		Runnable requestEvviroCoinDealRecord = new Runnable(){
			
						@Override
						public void run() {

							String server_url = GlobalData.getConfig().getServerURL();
							// Sends the computed deduction as evviroCoinCount along with the order
							// id and session token.
							String urlStr = server_url + "AddEvviroCoinDealRecord?orderId="+ id +"&sessionToken=" + userInfo.getSessionToken()+"&evviroCoinCount=" + vzcoinDeduct +vzyApp.getLoginTypeStr();														

							
							HttpPostEvviro request = null;
							Message msg = new Message();
							Bundle data = new Bundle();
							try {
								request = new HttpPostEvviro(urlStr,MyOrderDetailActivity.this.getApplicationContext());								
								List<NameValuePair> params = new ArrayList<NameValuePair>();
								request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
								HttpClient httpClient = new DefaultHttpClient();

								httpClient.getParams().setParameter(
										CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
								httpClient.getParams().setParameter(
										CoreConnectionPNames.SO_TIMEOUT, 10000);
										HttpResponse response = httpClient.execute(request);
								if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
									String resContent = EntityUtils.toString(response.getEntity(), "gb2312");			
									
									data.putString("requestEvviroCoinDealRecord", resContent);
									}
									else{
										data.putString("requestEvviroCoinDealRecord", "500");
									}
							
							     
								
							} catch (MalformedURLException e) {
								e.printStackTrace();
								
							} catch (IOException e) {
								// Unlike the other requests, an IOException here stores nothing,
								// so the handler only dismisses the dialog and returns without a
								// message.
								e.printStackTrace();
								
								
							}
							
							msg.setData(data);		 	
						 	handlerVZcoin.sendMessage(msg);
							
						}
									
									};		
						
			/**
			 * Handles the coin-deal reply; the pay click shows no dialog of its own, so any
			 * dismissal applies to the last dialog created.
			 */
			Handler handlerVZcoin = new Handler() {							
						
						public void handleMessage(Message msg) {
																					
							super.handleMessage(msg);
							
							String val = msg.getData().getString("requestEvviroCoinDealRecord");
							if(loadingDialog != null)
								loadingDialog.dismiss();
							if(val==null||val.length()==0)
							return;
							else{
							if(val.equals("500"))
							{
							LogFile.v("network","服务请求失败！");
							}
							else{
																
							   	JSONObject jsonObj;										   	
								try {										
									jsonObj = new JSONObject(val);
									if(jsonObj.has("isAddEvviroCoinDealRecord"))//json中是否有源数据
									{
									boolean isAddEvviroCoinDealRecord = jsonObj.getBoolean("isAddEvviroCoinDealRecord");
									if(isAddEvviroCoinDealRecord)
									{
										// With coins covering everything the order is done;
										// otherwise the remainder is paid on
										// ChoosePayMethodIsLoginActivity, which receives the order
										// id.
										if(isEnough){												
											Toast.makeText(MyOrderDetailActivity.this, "微豆抵扣成功！", Toast.LENGTH_SHORT).show();
											finish();
										}
										else{
											Intent intent = new Intent(MyOrderDetailActivity.this, ChoosePayMethodIsLoginActivity.class);
											Bundle bundle = new Bundle();
											bundle.putString("orderId",id); 										
											intent.putExtras(bundle); 												
											startActivity(intent);
											finish();
										}
									}
									else															
									{
										// On failure the activity stays open so the user can try
										// again.
										Toast.makeText(MyOrderDetailActivity.this, "微豆抵扣失败！", Toast.LENGTH_SHORT).show();												
									}																								
								}								
								} catch (JSONException e) {
								LogFile.v(e);												
									}													
									}										
								}
							}
						};
		
	/**
	 * Asks for confirmation; cancelling does nothing, and confirming starts the delete request.
	 */
	public void deleteDialog(){
		MyDialog.show(this, "确定删除该订单吗?", "取消", "确定",new MyDialog.OnConfirmListener() {
			
			@Override
			public void onConfirmClick() {
				// The thread starts before the new dialog is shown, which works because
				// handlerDelete runs on the main thread only after this callback returns.
				new Thread(requestDeleteOrder).start();
				// Replaces the shared loadingDialog reference, so handlerDelete dismisses this
				// dialog and not the order-info one.
				loadingDialog =  new LoadingDialog(MyOrderDetailActivity.this,"正在删除订单，请稍候...",R.drawable.ic_dialog_loading);	
				loadingDialog.show();				
			}
		}, new MyDialog.OnCancleListener() {
			
			@Override
			public void onCancleClick() {
			}
		});
	}
}
