/*
 * Receives WeChat payment results through the SDK, opens a success or failure screen, and after a
 * success asks the server on a background thread whether the order is finished. onCreate and
 * onNewIntent both pass the launching intent to the SDK, which calls back onResp. On success the
 * Runnable's HTTP result travels in a Message to the Handler on the main thread, which finishes
 * the activity and shows a toast when the result is the "500" marker. Page statistics bracket the
 * visible period through onResume and onPause.
 */
package cn.Evviro.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import cn.Evviro.Data.UserInfoManager;
import cn.Evviro.Lib.GlobalData;
import cn.Evviro.Lib.HttpPostEvviro;
import cn.Evviro.PayFailureActivity;
import cn.Evviro.PaySuccessActivity;
import cn.Evviro.R;
import cn.Evviro.EvviroApplication;

import com.baidu.mobstat.StatService;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
    private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

    /**
     * Assigned in onCreate before handleIntent runs, so it is set by the time the Runnable reads
     * the order id and login-type suffix from it.
     */
    EvviroApplication vzyApp = null;
    /**
     * Its session token decides which check endpoint the Runnable calls.
     */
    UserInfoManager userInfo= new UserInfoManager();
    
    private IWXAPI api = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        this.setContentView(R.layout.pay_result);
        
        vzyApp = (EvviroApplication)getApplicationContext();
        
    	// handleIntent passes the SDK data carried by the intent to this class's onReq or onResp.
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
    	api.handleIntent(getIntent(), this);
    }
    
    @Override
	protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
		// setIntent keeps getIntent() returning the newest intent when this instance is reused;
		// the new intent is then dispatched the same way as in onCreate.
		setIntent(intent);
		api.handleIntent(intent, this);
	}
    
	/**
	 * Requests from WeChat are ignored; only responses are acted on.
	 */
	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
	public void onResp(BaseResp resp) {
        Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);

        // 5: 微信支付结果
        if (resp.getType() == 5) {
        	// Only errCode 0 counts as success; any other code opens the failure screen and
        	// finishes this activity at once.
        	if(resp.errCode==0){
        		Intent intent = new Intent(getApplicationContext(), PaySuccessActivity.class);
    			startActivity(intent);
    			// On success the activity stays open until the Handler finishes it once the server
    			// check returns.
    			new Thread(requestCheckWeiXinPayAPPIsFinished).start();
        	}else{
        		Intent intent = new Intent(getApplicationContext(), PayFailureActivity.class);
    			startActivity(intent);
    			finish();
        	}
        	
        }
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "微信支付入口页面");
	}

    @Override
    protected void onResume() {
       super.onResume();
       StatService.onPageStart(this, "微信支付入口页面");
    } 

	/**
	 * Runs off the main thread: builds the check URL, posts an empty form, and stores either the
	 * response body or "500" in a Bundle under "requestOrderPayed".
	 */
	Runnable requestCheckWeiXinPayAPPIsFinished = new Runnable() {
		public void run() {
			final String server_url = GlobalData.getConfig().getServerURL();

			String uri;
			// An empty session token means no logged-in session, so the device id identifies the
			// payer instead, with deviceType fixed at 1; both URLs end with the login-type suffix
			// from the application.
			if (userInfo.getSessionToken().equals("")) {
				TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
				String deviceId = telephonyManager.getDeviceId();
				uri = server_url + "CheckWeiXinPayAPPIsFinishedByDeviceId?deviceId=" + deviceId + "&deviceType=1" + "&orderId=" + vzyApp.getOrderId() +vzyApp.getLoginTypeStr();
			} else {
				uri = server_url + "CheckWeiXinPayAPPIsFinished?orderId=" + vzyApp.getOrderId() + "&sessionToken=" + userInfo.getSessionToken() +vzyApp.getLoginTypeStr();
			}
			
			// 声明一个Message对象，封装信息 
			Message msg = new Message(); 
			// 声明一个Bundle对象，用于存数据 
			Bundle data = new Bundle();
			
			try {
				HttpPostEvviro httpPost = new HttpPostEvviro(uri, getApplicationContext());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// The parameter list is empty, so all data travels in the query string and the
				// form body is empty.
				httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpClient httpClient = new DefaultHttpClient();
				// Both connect and socket-read timeouts are 10000 ms.
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 10000);
				HttpResponse response = httpClient.execute(httpPost);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity entity = response.getEntity();
					// The body is decoded as gb2312 and passed on unchanged, so any body other
					// than "500" raises no message in the Handler.
					String resContent = EntityUtils.toString(entity, "gb2312");
					data.putString("requestOrderPayed", resContent);
				} else {
					// A non-200 status maps to the same "500" marker as an I/O failure.
					data.putString("requestOrderPayed", "500");
				}
				
			} catch (MalformedURLException e) {
				// 处理异常
				e.printStackTrace();
			} catch (IOException e) {
				// 处理异常
				e.printStackTrace();
				data.putString("requestOrderPayed", "500");
			} 
			// 把数据填入Message中
			msg.setData(data);
			// 发送Mesage通知UI线程更新UI组件
			handler.sendMessage(msg);
		}
	};
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch the UI.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// 获取Message中的数据
			Bundle data = msg.getData();
			
			String val = data.getString("requestOrderPayed");
			
			// The activity finishes whatever the result; the toast uses the application context so
			// it can still show afterwards.
			WXPayEntryActivity.this.finish();
			
			if (val.equals("500")) {
				// 提示用户服务连接失败
				Toast.makeText(getApplicationContext(),"服务请求失败！", Toast.LENGTH_SHORT).show();
			}
			
		}
	};

}
