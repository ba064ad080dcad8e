/*
 * Shows a purchase summary for one courseware item handed over by the previous screen, and submits
 * an order for it to the server. onCreate fills the price views and, when a session token exists,
 * starts a background request for the user's coin balance. handlerUserInfo then caps the coin
 * deduction at that balance and recomputes the amount to pay. The submit button starts one of two
 * worker Runnables, chosen by login state, and each posts its raw response string in a Bundle to a
 * matching Handler on the main thread. For a logged-in user with a positive balance, a created
 * order is followed by a coin-deduction request. The fields orderId, vzcoinCourseware,
 * evviroCoinCount and isEnough carry results from one step to the next.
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoursewarePurchaseActivity extends Activity 
{
	/**
	 * Read for the session token and account name; an empty token selects the anonymous flow
	 * everywhere in this class.
	 */
	UserInfoManager userInfo = new UserInfoManager();
	/**
	 * Assigned in onCreate and read by every worker Runnable for getLoginTypeStr, so no request
	 * may start before onCreate has run.
	 */
	EvviroApplication vzyApp = null;
	/**
	 * A new dialog is created on each submit click, and every response handler dismisses whichever
	 * dialog is stored here.
	 */
	LoadingDialog loadingDialog = null;
	
	/**
	 * Deserialized from the launching Intent; if it is null, id stays 0, the name stays empty and
	 * unitPrice stays 0.
	 */
	CoursewareResources courseware = null;
	
	TextView videoNameTextView = null; 		//课程标题
	TextView accountNumberTextView = null;	//邮箱
	TextView orderQuantityTextView = null;	//数量
	TextView purchaseTimeTextView = null;	//购买时间
	TextView unitPriceTextView = null;		//单价
	TextView actualPaymentTextView = null;	//实际支付
	TextView submitEnsureTextView = null;	//提交订单
	TextView vzcoinLeftTextView = null;		//微豆剩余
	TextView vzcoinDeductTextView = null;	//微豆抵扣
	
	LinearLayout backLL = null;
	LinearLayout loginLL = null;			//登录后才显示剩余微豆和抵扣微豆数(布局)
	LinearLayout telephoneLL = null;		//输入手机号布局
	ImageView lineLL = null;				//分隔线
	
	String coursewareName = "";	
	String accountNumber = "";
	String purchaseTime = "";
	/**
	 * Set by handlerOrderIsLogin before requestEvviroCoinDealRecord reads it, so the coin request
	 * must always follow a successful order.
	 */
	String orderId = "";
	
	/**
	 * Holds price multiplied by discount; for example, a price of 20 with a discount of 0.6 gives
	 * 12.0. It is both displayed and sent as totalPayment.
	 */
	double unitPrice = 0;
	/**
	 * Recomputed only in handlerUserInfo; it stays 0 until a balance arrives and is used only for
	 * display.
	 */
	double actualPay = 0;
	
	int id = 0;
	/**
	 * Only displayed; the order requests send tradeAmount=1 directly.
	 */
	int orderQuantity = 1;
	int evviroCoinCount = 0;		//用户拥有的微豆数
	/**
	 * Starts as MyTools.coins(unitPrice) and may be lowered to the user's balance in
	 * handlerUserInfo. The coin-deduction request sends its value at that moment.
	 */
	int vzcoinCourseware = 0;	//一个课程抵消的微豆数
	
	/**
	 * True only when the balance covers vzcoinCourseware in full. handlerVZcoin then finishes
	 * without opening the payment screen.
	 */
	boolean isEnough = false;
		
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// Must come before setContentView, because a window feature cannot be requested after
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_courseware_purchase);
		vzyApp = (EvviroApplication)getApplicationContext();
		accountNumber = userInfo.getAcountName();
		
		//获取上一个Activity传来的课程
		Intent intent = this.getIntent();		
		// The previous screen must put a Serializable extra under "courseware"; getExtras() is
		// dereferenced without a check.
		courseware = (CoursewareResources)intent.getExtras().getSerializable("courseware");
		
		if(courseware != null)
		{
			id = courseware.getId();
			coursewareName = courseware.getCourswareName();
			// The discount is a multiplier applied to the list price, not an amount subtracted
			// from it.
			unitPrice = courseware.getPrice() * courseware.getDiscount();
			
			// The %d conversion only accepts an integral argument, so MyTools.coins must return an
			// integer type. The string is then parsed back into an int.
			String data = String.format("%d", MyTools.coins(unitPrice));
			vzcoinCourseware = Integer.parseInt(data);
		}			
		
		//返回
		backLL = (LinearLayout)findViewById(R.id.LinearLayout_back_courseware_purchase);
		backLL.setOnClickListener(new ClickProxy(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		}));
		
		loginLL = (LinearLayout)findViewById(R.id.LinearLayout_isLogin);
		telephoneLL = (LinearLayout)findViewById(R.id.LinearLayout_telephone);
		
		lineLL = (ImageView)findViewById(R.id.imgView_line);
		
		vzcoinLeftTextView = (TextView)findViewById(R.id.textView_vzcoin_left);
		vzcoinDeductTextView = (TextView)findViewById(R.id.textView_vzcoin_deduct);
		
		//根据登录信息，控制是否显示
		if(userInfo.getSessionToken().equals(""))
		{
			loginLL.setVisibility(View.GONE);
			telephoneLL.setVisibility(View.GONE);
			lineLL.setVisibility(View.GONE);
			
		}else
		{
			//根据sessionToken获取用户信息(微豆)
			new Thread(requestUserInfo).start();
			
			// Only the coin rows become visible here; the phone input and the divider keep their
			// layout-defined visibility.
			loginLL.setVisibility(View.VISIBLE);
		}
		
		//提交订单
		submitEnsureTextView = (TextView)findViewById(R.id.textView_submit_ensure);
		// Each click creates a new dialog and starts a fresh thread. Which Runnable runs is
		// decided by the token at click time, not at onCreate.
		submitEnsureTextView.setOnClickListener(new ClickProxy(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				//提交进度条
				loadingDialog = new LoadingDialog(CoursewarePurchaseActivity.this, "正在提交，请稍候...", R.drawable.ic_dialog_loading);
				loadingDialog.show();
				
				//根据是否登录调用不同的方法
				if(userInfo.getSessionToken().equals(""))
				{
					//未登录时
					new Thread(requestOrderSubmit).start();
				}else
				{
					//已登录时
					new Thread(requestOrderSubmitIsLogin).start();
				}
			}
		}));
		
		//课程标题或课程名称
		videoNameTextView = (TextView)findViewById(R.id.textView_courseware_name);
		videoNameTextView.setText(coursewareName);
		
		//邮箱
		accountNumberTextView = (TextView)findViewById(R.id.textView_account_number);
		accountNumberTextView.setText(accountNumber);
		
		//数量
		orderQuantityTextView = (TextView)findViewById(R.id.textView_order_quantity);
		// The int is concatenated into a String so that setText does not treat it as a string
		// resource id.
		orderQuantityTextView.setText(""+orderQuantity);
		
		//购买时间
		long time = System.currentTimeMillis();
		Date date = new Date(time);
		// Only the device's current date is shown; nothing from this value is sent to the server.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		purchaseTimeTextView = (TextView)findViewById(R.id.textView_purchase_time);
		purchaseTimeTextView.setText(dateFormat.format(date));
		
		//单价
		unitPriceTextView = (TextView)findViewById(R.id.textView_unit_price);
		unitPriceTextView.setText(String.format("%.2f", unitPrice));
		
		//实际支付
		actualPaymentTextView = (TextView)findViewById(R.id.textView_actual_payment);
		// Starts out equal to the unit price, and is replaced by handlerUserInfo once a coin
		// balance is known.
		actualPaymentTextView.setText(String.format("%.2f", unitPrice));//%.2f为保留两位小数
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		// Paired with onPageStart in onResume; both calls must use the same page label for the
		// analytics session to match.
		StatService.onPageEnd(this, "课程购买页面");
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		StatService.onPageStart(this, "课程购买页面");
	}
	
	/**
	 * Runs on a worker thread because network I/O is not allowed on the main thread. The result
	 * always goes back through handlerUserInfo, never by touching views directly.
	 */
	Runnable requestUserInfo = new Runnable() 
	{   
        @Override   
        public void run() 
        {   
        	UserInfoManager userInfo = new UserInfoManager();
        	String server_url = GlobalData.getConfig().getServerURL();

            HttpPostEvviro request = null;   
            // Every argument travels in the query string, and the suffix from getLoginTypeStr is
            // appended after the token.
            String urlStr = server_url + "GetUserInfoBySessionToken?sessionToken=" + userInfo.getSessionToken() + vzyApp.getLoginTypeStr();   //初始化网络连接
            Message msg = new Message();
            Bundle data = new  Bundle();
            try 
 	        {
                request=new HttpPostEvviro(urlStr, getApplicationContext());
                List<NameValuePair> params=new ArrayList<NameValuePair>();
                // The form body is an empty parameter list, so the POST carries no fields beyond
                // the URL.
                request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
                DefaultHttpClient httpClient=new DefaultHttpClient();
                // Both timeouts are in milliseconds, so a stalled server fails after about ten
                // seconds with an IOException.
                httpClient.getParams().setParameter("http.connection.timeout",10000);   //额外设置的连接超时时间  
                httpClient.getParams().setParameter("http.socket.timeout",10000);   //额外设置的socket超时时间 
                HttpResponse response=httpClient.execute(request);
                if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK)
                {
                	// The body is always decoded as gb2312, whatever charset the response
                	// declares.
                	String resContent = EntityUtils.toString(response.getEntity(),"gb2312");
                	data.putString("requestUserInfo", resContent);
                }else
                {
                	// Any non-200 status becomes the sentinel "500", so the handler logs it
                	// instead of trying to parse it as JSON.
                	data.putString("requestUserInfo", "500");
                }  
            } catch (MalformedURLException e) 
            {
                // The compiler requires this subclass of IOException to be caught first. No value
                // is stored here, so the handler receives null and returns quietly.
                e.printStackTrace();
            } catch (IOException e) 
            {
                e.printStackTrace();
                data.putString("requestUserInfo", "500");
            }
            msg.setData(data);
            // The Handler was created on the main thread with that thread's Looper, so
            // handleMessage runs where views may be updated.
            handlerUserInfo.sendMessage(msg);
        }
    };
    
    /**
     * Parses the balance response and recomputes the deduction. Only a JSON object with
     * isGetUserInfoBySessionToken true and a userInfo array changes any view.
     */
    Handler handlerUserInfo = new Handler()
	{
        public void handleMessage(Message msg) 
        {
            super.handleMessage(msg);
                       
            //取得子线程传过来的值
            String val = msg.getData().getString("requestUserInfo");
            
          //关闭进度条
        	if(loadingDialog != null)
            {
            	// This can also close the dialog opened by a submit click if that click happened
            	// while the balance request was still running.
            	loadingDialog.dismiss();
            }
            
             //服务请求失败
            if(val == null || val.length() == 0)
            {
            	return;
            }     
            
            //服务请求失败
        	if(val.equals("500"))
        	{
        		LogFile.v("network", "服务请求失败！");
        	}
            else
            {
            	try 
        		{
            		//转化为JSONObject对象
        			JSONObject jsonObj = new JSONObject(val);    	
         
        			//存在标志
        			if(jsonObj.has("isGetUserInfoBySessionToken"))
        			{
        				boolean isGetUserInfoBySessionToken = jsonObj.getBoolean("isGetUserInfoBySessionToken");
        				
        				if(isGetUserInfoBySessionToken)
        				{
        					if(jsonObj.has("userInfo"))
        					{
        						JSONArray userInfoArray = jsonObj.getJSONArray("userInfo");
        						// Only the first element of the userInfo array is read.
        						JSONObject obj = (JSONObject)userInfoArray.opt(0);
        						
        						if(obj.has("evviroCoinCount"))
        						{
        							// Negative counts fail the check below and leave every coin
        							// view and price unchanged.
        							evviroCoinCount = obj.getInt("evviroCoinCount");
        							
        							//evviroCoinCount>=0
        							if(evviroCoinCount >= 0)
        							{
        								//显示剩余微豆
        								vzcoinLeftTextView.setText(""+evviroCoinCount);
        								
        								// When the balance falls short, the deduction is capped at
        								// the balance. Example: unitPrice 12.00, balance 30 and
        								// needed 50 give deduction 30, and actualPay = 12 −
        								// 30/10.0 = 9.00.
        								if(evviroCoinCount < vzcoinCourseware)
        								{
        									isEnough = false;
        									
        									//显示抵扣微豆
        									vzcoinCourseware = evviroCoinCount;
        									
        									//计算实际支付
        									actualPay = unitPrice - (vzcoinCourseware/10.0);
        								}else
        								{
        									// The balance covers the full coin cost, so nothing
        									// remains to pay, and vzcoinCourseware keeps its full
        									// value.
        									isEnough = true;
        									actualPay = 0;
        								}
        								
        								String actualPayment = String.format("%.2f", actualPay);
        								vzcoinDeductTextView.setText(vzcoinCourseware+"");
                    					actualPaymentTextView.setText(actualPayment);
        								
        							}
        						}
        					}
        				}        				
        			}
        			else
        			{
        				// A toast appears only when the flag key is missing; a false flag is
        				// ignored silently.
        				Toast.makeText(CoursewarePurchaseActivity.this, "服务器正忙！", Toast.LENGTH_SHORT).show();;
        			}           			
        			
        		} catch (JSONException ex) 
        		{
        			LogFile.v(ex);
        		}
            }
        }
	};
	
	//用户是登录状态
	Runnable requestOrderSubmitIsLogin = new Runnable() 
	{   
        @Override   
        public void run() 
        {   
        	String server_url = GlobalData.getConfig().getServerURL();

            HttpPostEvviro request = null;   
            // totalPayment is the discounted unitPrice, not the coin-adjusted actualPay. A double
            // such as 12.0 is appended as "12.0".
            String urlStr = server_url + "AddOrder?sessionToken=" + userInfo.getSessionToken() + "&contactNumber=" + 
            				accountNumber + "&totalPayment=" + unitPrice + "&tradeAmount=1" +
            				"&goodsType=1&goodsId=" + id + vzyApp.getLoginTypeStr();   //初始化网络连接
            Message msg = new Message();
            Bundle data = new  Bundle();
            try 
 	        {
                request=new HttpPostEvviro(urlStr, getApplicationContext());
                List<NameValuePair> params=new ArrayList<NameValuePair>();
                request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
                DefaultHttpClient httpClient=new DefaultHttpClient();
                httpClient.getParams().setParameter("http.connection.timeout",10000);   //额外设置的连接超时时间  
                httpClient.getParams().setParameter("http.socket.timeout",10000);   //额外设置的socket超时时间 
                HttpResponse response=httpClient.execute(request);
                if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK)
                {
                	String resContent = EntityUtils.toString(response.getEntity(),"gb2312");
                	data.putString("requestOrderSubmit", resContent);
                }else
                {
                	data.putString("requestOrderSubmit", "500");
                }  
            } catch (MalformedURLException e) 
            {
                e.printStackTrace();
            } catch (IOException e) 
            {
                // Unlike requestUserInfo, an IOException here stores no sentinel. The handler then
                // sees null and only dismisses the dialog.
                e.printStackTrace();
            }
            msg.setData(data);
            handlerOrderIsLogin.sendMessage(msg);
        }
    };
    
    /**
     * On success it either chains the coin-deduction request or goes straight to the logged-in
     * payment screen, passing the new orderId.
     */
    Handler handlerOrderIsLogin = new Handler()
	{
        public void handleMessage(Message msg) 
        {
            super.handleMessage(msg);
                       
            //取得子线程传过来的值
            String val = msg.getData().getString("requestOrderSubmit");
            
          //关闭进度条
        	if(loadingDialog != null)
            {
            	loadingDialog.dismiss();
            }
            
             //服务请求失败
            if(val == null || val.length() == 0)
            {
            	return;
            }     
            
            //服务请求失败
        	if(val.equals("500"))
        	{
        		LogFile.v("network", "服务请求失败！");
        	}
            else
            {
            	try 
        		{
            		//转化为JSONObject对象
        			JSONObject jsonObj = new JSONObject(val);    	
         
        			//存在标志
        			if(jsonObj.has("isAddOrder"))
        			{
        				boolean isAddOrder = jsonObj.getBoolean("isAddOrder");
        				
        				if(isAddOrder)
        				{
    						// orderId is kept in the field for requestEvviroCoinDealRecord. The
    						// coin branch below depends on evviroCoinCount, which stays 0 if
    						// submit was tapped before handlerUserInfo ran; in that case the user
    						// goes straight to payment.
    						orderId = jsonObj.getString("orderId");
    						
    						//有微豆抵扣
    						if(evviroCoinCount > 0)
    						{
    							//使用微豆抵消到课程上
	        					new Thread(requestEvviroCoinDealRecord).start();
    						}else
    						{
    							// Without a coin balance, the whole unitPrice is left to the
    							// payment screen, which receives only the orderId.
    							Intent intent = new Intent(CoursewarePurchaseActivity.this, ChoosePayMethodIsLoginActivity.class);
	        			        Bundle bundle = new Bundle();
	        			        bundle.putString("orderId", orderId);
	        			        intent.putExtras(bundle);
	        			        startActivity(intent);
	        			        
	        			        //关闭当前
	        			        finish();
    						}	        					
        				}
        				else
        				{
        					// Shown only for an explicit false flag; a response without isAddOrder
        					// does nothing.
        					Toast.makeText(CoursewarePurchaseActivity.this, "提交订单失败！", Toast.LENGTH_SHORT).show();;
        				}          				
        			}
        			
        		} catch (JSONException ex) 
        		{
        			LogFile.v(ex);
        		}
            }
        }
	};
	
	/**
	 * Records the coin deduction against the order just created, using the possibly capped
	 * vzcoinCourseware from handlerUserInfo.
	 */
	Runnable requestEvviroCoinDealRecord = new Runnable() 
	{   
        @Override   
        public void run() 
        {   
        	String server_url = GlobalData.getConfig().getServerURL();

            HttpPostEvviro request = null;   
            // Reads orderId and vzcoinCourseware from fields, so it must start only after
            // handlerOrderIsLogin has set orderId.
            String urlStr = server_url + "AddEvviroCoinDealRecord?orderId=" + orderId + "&sessionToken=" +
            				userInfo.getSessionToken() + "&evviroCoinCount=" + vzcoinCourseware + vzyApp.getLoginTypeStr();   //初始化网络连接
            Message msg = new Message();
            Bundle data = new  Bundle();
            try 
 	        {
                request=new HttpPostEvviro(urlStr, getApplicationContext());
                List<NameValuePair> params=new ArrayList<NameValuePair>();
                request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
                DefaultHttpClient httpClient=new DefaultHttpClient();
                httpClient.getParams().setParameter("http.connection.timeout",10000);   //额外设置的连接超时时间  
                httpClient.getParams().setParameter("http.socket.timeout",10000);   //额外设置的socket超时时间 
                HttpResponse response=httpClient.execute(request);
                if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK)
                {
                	String resContent = EntityUtils.toString(response.getEntity(),"gb2312");
                	data.putString("requestEvviroCoinDealRecord", resContent);
                }else
                {
                	data.putString("requestEvviroCoinDealRecord", "500");
                }  
            } catch (MalformedURLException e) 
            {
                e.printStackTrace();
            } catch (IOException e) 
            {
                e.printStackTrace();
            }
            msg.setData(data);
            // The reply always goes to handlerVZcoin, even when nothing was stored after an
            // exception.
            handlerVZcoin.sendMessage(msg);
        }
    };
    
    /**
     * Decides the last step after coins are applied: finish outright or continue to payment.
     */
    Handler handlerVZcoin = new Handler()
	{
        public void handleMessage(Message msg) 
        {
            super.handleMessage(msg);
                       
            //取得子线程传过来的值
            String val = msg.getData().getString("requestEvviroCoinDealRecord");
            
          //关闭进度条
        	if(loadingDialog != null)
            {
            	loadingDialog.dismiss();
            }
            
             //服务请求失败
            if(val == null || val.length() == 0)
            {
            	return;
            }     
            
            //服务请求失败
        	if(val.equals("500"))
        	{
        		LogFile.v("network", "服务请求失败！");
        	}
            else
            {
            	try 
        		{
            		//转化为JSONObject对象
        			JSONObject jsonObj = new JSONObject(val);    	
         
        			//存在标志
        			if(jsonObj.has("isAddEvviroCoinDealRecord"))
        			{
        				boolean isAddEvviroCoinDealRecord = jsonObj.getBoolean("isAddEvviroCoinDealRecord");
        				
        				if(isAddEvviroCoinDealRecord)
        				{
	        					// isEnough was fixed by handlerUserInfo. When true, coins paid the
	        					// whole price, so the activity finishes with a success toast and
	        					// no payment screen.
	        					if(isEnough)
	        					{
	        						Toast.makeText(CoursewarePurchaseActivity.this, "微豆抵扣成功！", Toast.LENGTH_SHORT).show();
	        						finish();
	        					}else
	        					{
	        						// A partial deduction leaves a balance due, so the payment
	        						// screen opens for the same orderId.
	        						Intent intent = new Intent(CoursewarePurchaseActivity.this, ChoosePayMethodIsLoginActivity.class);
		        			        Bundle bundle = new Bundle();
		        			        bundle.putString("orderId", orderId);
		        			        intent.putExtras(bundle);
		        			        startActivity(intent);
		        			        
		        			        //关闭当前
		        			        finish();
	        					}	        								
        				}
        				else
        				{
        					// Shown only when the server returns the flag as false; a missing flag
        					// or a parse error only logs or does nothing.
        					Toast.makeText(CoursewarePurchaseActivity.this, "微豆抵扣失败！", Toast.LENGTH_SHORT).show();;
        				}          				
        			}
        			
        		} catch (JSONException ex) 
        		{
        			LogFile.v(ex);
        		}
            }
        }
	};
    
    //未登录时
	Runnable requestOrderSubmit = new Runnable() 
	{   
        @Override   
        public void run() 
        {   
        	String server_url = GlobalData.getConfig().getServerURL();
        	
        	// getDeviceId is called on this worker thread and needs the phone-state permission at
        	// runtime.
        	TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = telephonyManager.getDeviceId();   //获取设备id

            HttpPostEvviro request = null;   
            // The request sends no contact number and no price, only the device id, the goods id
            // and fixed amount fields.
            String urlStr = server_url + "AddOrderByDeviceId?deviceId=" + deviceId + "&deviceType=1&tradeAmount=1" +
            				"&goodsType=1&goodsId=" + id + vzyApp.getLoginTypeStr();   //初始化网络连接
            Message msg = new Message();
            Bundle data = new  Bundle();
            try 
 	        {
                request=new HttpPostEvviro(urlStr, getApplicationContext());
                List<NameValuePair> params=new ArrayList<NameValuePair>();
                request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
                DefaultHttpClient httpClient=new DefaultHttpClient();
                httpClient.getParams().setParameter("http.connection.timeout",10000);   //额外设置的连接超时时间  
                httpClient.getParams().setParameter("http.socket.timeout",10000);   //额外设置的socket超时时间 
                HttpResponse response=httpClient.execute(request);
                if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK)
                {
                	String resContent = EntityUtils.toString(response.getEntity(),"gb2312");
                	data.putString("requestOrderSubmit", resContent);
                }else
                {
                	data.putString("requestOrderSubmit", "500");
                }  
            } catch (MalformedURLException e) 
            {
                e.printStackTrace();
            } catch (IOException e) 
            {
                e.printStackTrace();
            }
            msg.setData(data);
            // The reply reuses the "requestOrderSubmit" key but is handled by a separate Handler
            // from the logged-in flow.
            handlerOrderSubmit.sendMessage(msg);
        }
    };
    
    /**
     * The anonymous flow never applies coins; a created order always leads to
     * ChoosePayMethodActivity rather than the logged-in variant.
     */
    Handler handlerOrderSubmit = new Handler()
	{
        public void handleMessage(Message msg) 
        {
            super.handleMessage(msg);
                       
            //取得子线程传过来的值
            String val = msg.getData().getString("requestOrderSubmit");
            
          //关闭进度条
        	if(loadingDialog != null)
            {
            	loadingDialog.dismiss();
            }
            
             //服务请求失败
            if(val == null || val.length() == 0)
            {
            	return;
            }     
            
            //服务请求失败
        	if(val.equals("500"))
        	{
        		LogFile.v("network", "服务请求失败！");
        	}
            else
            {
            	try 
        		{
            		//转化为JSONObject对象
        			JSONObject jsonObj = new JSONObject(val);    	
         
        			//存在标志
        			if(jsonObj.has("isAddOrderByDeviceId"))
        			{
        				boolean isAddOrderByDeviceId = jsonObj.getBoolean("isAddOrderByDeviceId");
        				
        				if(isAddOrderByDeviceId)
        				{
        					// getString throws JSONException when orderId is missing; the
        					// exception is only logged, and the activity stays open.
        					orderId = jsonObj.getString("orderId");
        					
        					//进入选取支付方式页面
        					Intent intent = new Intent(CoursewarePurchaseActivity.this, ChoosePayMethodActivity.class);
        			        Bundle bundle = new Bundle();
        			        bundle.putString("orderId", orderId);
        			        intent.putExtras(bundle);
        			        startActivity(intent);
        			        
        			        //关闭当前
        			        finish();
        				}
        				else
        				{
        					// Shown only when isAddOrderByDeviceId is present and false.
        					Toast.makeText(CoursewarePurchaseActivity.this, "提交订单失败！", Toast.LENGTH_SHORT).show();;
        				}          				
        			}
        			
        		} catch (JSONException ex) 
        		{
        			LogFile.v(ex);
        		}
            }
        }
	};
}
