/*
 * Fetches signed payment parameters for the current order from the server and hands them to the
 * WeChat SDK to open payment. onCreate registers the SDK handle, reads the order id from the
 * application object and at once starts requestWXPaymentInfo on a new thread. That thread passes
 * the raw reply, or "500" on failure, to handler_WX on the main thread, which builds a PayReq from
 * the reply and sends it through api.
 */
package cn.Evviro;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.Evviro.Data.UserInfoManager;
import cn.Evviro.Lib.GlobalData;
import cn.Evviro.Lib.HttpPostEvviro;
import cn.Evviro.Lib.LogFile;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends Activity {
	/**
	 * Created and registered in onCreate before the request thread starts, because handler_WX
	 * sends the PayReq through it.
	 */
	private IWXAPI api;  
	
	UserInfoManager userInfo = new UserInfoManager();
	
	String orderId = "";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay);
        
        api = WXAPIFactory.createWXAPI(this, null);
		api.registerApp("WX_APP_ID_PLACEHOLDER");
		
		EvviroApplication vzyApp = (EvviroApplication)getApplicationContext();
		// Read before the thread starts so the query carries this order's id.
		orderId = vzyApp.getOrderId();
        
        Button appayBtn = (Button) findViewById(R.id.appay_btn);
	    new Thread(requestWXPaymentInfo).start();
        appayBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				 
			}
        });
        Button checkPayBtn = (Button) findViewById(R.id.check_pay_btn);
        checkPayBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Compares the installed app's reported support level with a fixed minimum and
				// shows the resulting true or false as a toast.
				boolean isPaySupported = api.getWXAppSupportAPI() >= 0x22000001;
				
				
			
				Toast.makeText(PayActivity.this, String.valueOf(isPaySupported), Toast.LENGTH_SHORT).show();
			}
		});
    }
    
    Runnable requestWXPaymentInfo = new Runnable() {
		@Override
		public void run() {
			String server_url = GlobalData.getConfig().getServerURL();			
			// The order id and session token travel in the query string; the posted form body is
			// empty.
			String url = server_url + "GetWeiXinPayInfo?orderId=" + orderId + "&sessionToken=" + userInfo.getSessionToken() ;
			
			Message msg = new Message();
			Bundle data = new Bundle();
			try{		
				HttpPostEvviro request = new HttpPostEvviro(url, getApplicationContext());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				
				DefaultHttpClient httpClient = new DefaultHttpClient();
				// Connect and read timeouts are 10000 ms each; a timeout reaches the IOException
				// branch and becomes "500".
				httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
				HttpResponse response = httpClient.execute(request);
				
			 	if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
			 		// Non-200 statuses map to the "500" marker; a MalformedURLException leaves the
			 		// key unset, and handler_WX then returns at once.
			 		String resContent =EntityUtils.toString(response.getEntity(),"gb2312");
			 		data.putString("requestWXPaymentInfo", resContent);
			 	}
			 	else
			 		data.putString("requestWXPaymentInfo", "500");			 	
			}catch (MalformedURLException e) {
			   e.printStackTrace();			
			}			
			catch (IOException e) {
			   e. printStackTrace();
			   data.putString("requestWXPaymentInfo", "500");
			}
			msg.setData(data);
			handler_WX.sendMessage(msg);		
		}
	};
	
	/**
	 * Created with the activity on the main thread, so toasts and the SDK call run there.
	 */
	Handler handler_WX = new Handler(){
		public void handleMessage(Message msg){	
		
		super.handleMessage(msg);			
		String val = msg.getData().getString("requestWXPaymentInfo");			
		
		if((val == null)||(val.length() == 0))
	 		return;
		
		if(val.equals("500")){
			LogFile.v("network", "服务请求失败！");
			
			return ;
		}
		
		try {
			JSONObject jsonObj = new JSONObject(val);
			
			// With isGetWeiXinPayInfo absent nothing happens, false shows a failure toast, and
			// true builds and sends the request.
			if (jsonObj.has("isGetWeiXinPayInfo"))
			{
				boolean isGetOrderInfo =  jsonObj.getBoolean("isGetWeiXinPayInfo");
				if(isGetOrderInfo)
				{
					// Any field missing from payInfo throws JSONException before sendReq, so no
					// payment opens and the error is only logged.
					JSONObject json = jsonObj.getJSONObject("payInfo");
					
					PayReq req = new PayReq();
					req.appId			= json.getString("appid");
					req.partnerId		= json.getString("partnerId");
					req.prepayId		= json.getString("prepayId");
					req.nonceStr		= json.getString("nonce_str");
					req.timeStamp		= json.getString("timeStamp");
					// packageValue and extData are fixed literals, not read from payInfo.
					req.packageValue	= "Sign=WXPay";
					req.sign			= json.getString("sign");
					req.extData			= "app data"; // optional
					Toast.makeText(PayActivity.this, "正在打开微信……", Toast.LENGTH_SHORT).show();
					// 在支付之前，如果应用没有注册到微信，应该先调用IWXAPI.registerApp将应用注册到微信
					api.sendReq(req);	
				} else {
					Toast.makeText(getApplicationContext(), "获取订单信息失败！", Toast.LENGTH_SHORT).show();
				}
			}
		} catch (JSONException e) {				
			LogFile.v(e);
		}				
		}
	};
}
