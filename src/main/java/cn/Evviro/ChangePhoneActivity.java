/*
 * Changes the user's phone number in two server steps: first request a verification code for the
 * new number, then submit the number together with that code. Three runnables do the background
 * work: requestCode asks for the code, requestChangePhone submits the change, and updateCode runs
 * a countdown. All three report to one handler, each under its own Bundle key, and the handler
 * uses that key to tell which one replied. A confirmed code send starts a 60-second countdown that
 * disables the get-code button. A successful change opens LoginActivity_Platform and closes this
 * screen.
 */
package cn.Evviro;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.Evviro.Data.UserInfoManager;
import cn.Evviro.Lib.ClickProxy;
import cn.Evviro.Lib.EnvInfo;
import cn.Evviro.Lib.GlobalData;
import cn.Evviro.Lib.HttpPostEvviro;
import cn.Evviro.Lib.LogFile;
import cn.Evviro.Lib.MyTools;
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
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePhoneActivity extends Activity{
	EvviroApplication vzyApp = null;
	/**
	 * Supplies the user id and user type to both server requests.
	 */
	UserInfoManager userInfo = new UserInfoManager();
	LoadingDialog loadingDialog = null;
	LinearLayout backLL = null;
	TextView ensureTextView = null;
	TextView verificationCodeTextView = null;
	EditText newPhoneEdit = null;
	EditText verificationEdit = null;

	/**
	 * Set by the click listeners before the worker threads that read them are started.
	 */
	String strNewPhone = "";
	String strVerification = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏(一定要在setContentView之前
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_phone);

		vzyApp = (EvviroApplication) getApplicationContext();
		
		//back
		backLL = (LinearLayout) this.findViewById(R.id.LinearLayout_back_change_phone);

		backLL.setOnClickListener(new ClickProxy(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ChangePhoneActivity.this.finish();
			}
		}));
		
		// Looked up once here; both listeners read these same views.
		newPhoneEdit = (EditText) this.findViewById(R.id.editText_newphone);
		verificationEdit = (EditText) this.findViewById(R.id.editText_verification);
		//获取验证码
 		verificationCodeTextView = (TextView)this.findViewById(R.id.TextView_getcode_changePhone);
		verificationCodeTextView.setOnClickListener(new ClickProxy(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The number is read fresh on each tap. The change request later uses the number
				// read at confirm time, which may differ from the one the code was sent to.
				strNewPhone = newPhoneEdit.getText().toString().trim();				
				//验证手机号码的格式
		        boolean judge = MyTools.isMobileNO(strNewPhone);
		        // The empty check below is reached only after isMobileNO has accepted the value.
		        if(!judge)
		        {
		        	Toast.makeText(ChangePhoneActivity.this, "手机号格式错误！", Toast.LENGTH_SHORT).show();
		    		return;
		        } 
		         if (strNewPhone.trim().equals("")) {
		    		Toast.makeText(ChangePhoneActivity.this, "请输入手机号码！", Toast.LENGTH_SHORT).show();
		    	} else {
		    		// No loading dialog is shown for the code request.
		    		new Thread(requestCode).start();
		    	}
				
			}
		}));

		
		//确认
		ensureTextView = (TextView) this.findViewById(R.id.textView_change_phone_ensure);
		ensureTextView.setOnClickListener(new ClickProxy(new OnClickListener() {
			@Override
			public void onClick(View view) {
				strNewPhone = newPhoneEdit.getText().toString().trim();				
				//验证手机号码的格式
		        boolean judge = MyTools.isMobileNO(strNewPhone);
		        if(!judge){
		        	Toast.makeText(ChangePhoneActivity.this, "手机号格式错误！", Toast.LENGTH_SHORT).show();
		    		return;
		        } 
		        
		        // The code field is read only after the phone number passes its format check.
		        strVerification = verificationEdit.getText().toString().trim();
	         
		         if (strNewPhone.trim().equals("")) {
		    		Toast.makeText(ChangePhoneActivity.this, "手机号码不能为空！", Toast.LENGTH_SHORT).show();
		    	} else if (strVerification.trim().equals("")) { 
		    		Toast.makeText(ChangePhoneActivity.this, "验证码不能为空！", Toast.LENGTH_SHORT).show();
		    	}
		        else if(!EnvInfo.isNetworkAvailable(getApplicationContext())){
		        	//无可用网络
		    	    Toast.makeText(ChangePhoneActivity.this, "无可用网络，请检查网络设置。", Toast.LENGTH_SHORT).show();
		        }
		        else {
		        	  //加载动画的文字与图片
		        	  String loadingMsg = "正在修改，请稍候...";
		        	  int loadingImg = R.drawable.ic_dialog_loading;
		        	  loadingDialog = new LoadingDialog(ChangePhoneActivity.this, loadingMsg, loadingImg);
		        	  //启动加载动画
		        	  loadingDialog.show();
		        	  new Thread(requestChangePhone).start();      
		        }
			}
		}));
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "修改手机号页面");		
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "修改手机号页面");
		
	}

	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			// The three workers each put exactly one key. The keys are tried in the order
			// requestChangePhone, requestCode, updateCode. If none is present, val stays null,
			// requestCode stays 1 and nothing is shown.
			String val = data.getString("requestChangePhone");
			// This local variable shadows the requestCode Runnable field inside this method. Its
			// values are 1 for a change reply, 2 for a code reply and 3 for a countdown tick.
			int requestCode = 1;
			//移除loadingDialog对话框
			if(loadingDialog != null)
			{
		   	    // This also runs on every countdown tick, once per second.
		   	    loadingDialog.dismiss();//关闭动画效果
			}
		    if(val == null) {
		    	val = data.getString("requestCode");
		    	if(val != null)
		      	{
		    		requestCode =2;
		    	}
		    	else{
		    	    val = data.getString("updateCode");
		    	    if(val != null)
			        {
		    		  requestCode =3;
			        }
		    	}
		    }
		      if ((val == null) || (val.length() == 0)) {
		      	  //do nothing
		      	}else if(val.equals("500")){
		      		LogFile.v("network", "服务请求失败！");
		      	}
                else {
                	if(requestCode == 1)
                	{
	                	  /*
	  		  			   * definition json:
	  		  			   * boolean isSuccess;//修改手机号成功？
	  		  			   */
                		 JSONObject jsonObj = null;
  				  try {
  					  jsonObj = new JSONObject(val);
  					  // A reply without isSuccess is ignored.
  					  if(jsonObj.has("isSuccess")){
  						  boolean change = jsonObj.getBoolean("isSuccess");
  						  if(change)
  						  {
  						     Toast.makeText(ChangePhoneActivity.this, "修改成功！", Toast.LENGTH_SHORT).show();
  						     // A successful change sends the user to the login screen and removes
  						     // this one from the stack.
  						     Intent intent = new Intent(getApplicationContext(), LoginActivity_Platform.class);
  						     startActivity(intent);
  						     ChangePhoneActivity.this.finish();
  						  }
  						  else
  						  {
  							Toast.makeText(ChangePhoneActivity.this, "手机号码更改失败，请重试!", Toast.LENGTH_SHORT).show();
  						  }
  						  
                	  }
  				  } catch (JSONException ex) {
  					  LogFile.v(ex);
  				  }
                }
                	else if(requestCode == 2){
  					   JSONObject jsonObj = null;
  					   try {
  						   jsonObj = new JSONObject(val);
  						   // Only a reply whose isGetVerificationCode is true starts the
  						   // countdown. A false reply with a message shows the server text
  						   // verbatim.
  						   if(jsonObj.has("isGetVerificationCode")){
  							  boolean isGetVerificationCode = jsonObj.getBoolean("isGetVerificationCode");
  							  if(isGetVerificationCode)
  							  {
			   		        	  //获取验证码
			   		        	  Toast.makeText(ChangePhoneActivity.this, "验证码已发送！", Toast.LENGTH_SHORT).show(); 
			   		        	  //启动倒计时
			   		        	  new Thread(updateCode).start();
			   		           }
  							   else{
			   		        	  if(jsonObj.has("message")){
			   		                  String message = jsonObj.getString("message");
			   		                  Toast.makeText(ChangePhoneActivity.this, message, Toast.LENGTH_SHORT).show();
			   		                  }
  							   }
  						   }   				
  					   } catch (JSONException ex) {
  						   LogFile.v(ex);
  					   }
                   }

                	//发送验证码后的60秒后可以再次获取的计时反馈
                	else if(requestCode == 3){
                         
                		// "0" restores the button. Any other value is the countdown label, shown
                		// on a gray, disabled button.
                		if(val.equals("0"))
                		{
                			verificationCodeTextView.setEnabled(true);
                	        verificationCodeTextView.setText("获取验证码");
                	        verificationCodeTextView.setBackgroundResource(R.drawable.getcode_normal);
                		}
                		else
                		{
                			verificationCodeTextView.setEnabled(false);
                	        verificationCodeTextView.setText(val);
                	        verificationCodeTextView.setBackgroundResource(R.drawable.getcode_gray);

                		}
                   }
                }
		}
    };

    Runnable requestChangePhone = new Runnable(){
        @Override
		public void run() {
        	String server_url = GlobalData.getConfig().getServerURL();
        	// Only the verification code goes through Uri.encode. The phone number has already
        	// passed isMobileNO, and the login-type string is appended as returned.
        	String urlStr = server_url+"UpdatePhone?id="+userInfo.getUserId()+"&userType="+userInfo.getUserType()+"&newPhone="+strNewPhone
        			+vzyApp.getLoginTypeStr()+"&verificationCode="+Uri.encode(strVerification);

			Message msg = new Message();
			Bundle data = new Bundle();
			try {
				HttpPostEvviro request = new HttpPostEvviro(urlStr, getApplicationContext());//得到httppost对象
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				request.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
				DefaultHttpClient httpClient = new DefaultHttpClient(); 
				httpClient.getParams().setParameter("http.connection.timeout", 10000);
				httpClient.getParams().setParameter("http.socket.timeout", 10000);
				HttpResponse response = httpClient.execute(request);
				if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
						// The body is decoded as gb2312 to match the other requests in this
						// activity.
						String resContent = EntityUtils.toString(response.getEntity(),"gb2312");//编码要与服务器一致
						data.putString("requestChangePhone", resContent);
		        }
				else{
						data.putString("requestChangePhone", "500");

				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// An IOException is reported as "500" so the dialog closes.
				data.putString("requestChangePhone", "500");
			}

			  msg.setData(data);
			  handler.sendMessage(msg);
			
		}
    };
    
    Runnable requestCode = new Runnable(){
        @Override
		public void run() {
        	String server_url = GlobalData.getConfig().getServerURL();
        	String urlStr = server_url+"GetPhoneUpdateVerificationCode?id="+userInfo.getUserId()
        		+"&telephone="+strNewPhone+"&userType="+userInfo.getUserType()+vzyApp.getLoginTypeStr();

			Message msg = new Message();
			Bundle data = new Bundle();
			try {
				HttpPostEvviro request = new HttpPostEvviro(urlStr, getApplicationContext());//得到httppost对象
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				request.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
				DefaultHttpClient httpClient = new DefaultHttpClient(); 
				httpClient.getParams().setParameter("http.connection.timeout", 10000);
				httpClient.getParams().setParameter("http.socket.timeout", 10000);
				HttpResponse response = httpClient.execute(request);
				if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
						String resContent = EntityUtils.toString(response.getEntity(),"gb2312");//编码要与服务器一致
						data.putString("requestCode", resContent);
		        }
				else{
						data.putString("requestCode", "500");
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				// Here an IOException leaves the bundle empty, so the handler finds no key and
				// shows nothing.
				e.printStackTrace();
			}
			     
	   		      msg.setData(data);
	   		      handler.sendMessage(msg);
			
		}
    };
    
    //60秒以后，可重新获取验证码
    Runnable updateCode = new Runnable(){
        @Override
		public void run() {
        	// The loop counts from 60 down to 0 inclusive, so it sends 61 messages, each after a
        	// one-second sleep. The first, about 1 s in, shows 60 seconds; the last, about 61 s
        	// in, carries "0" and re-enables the button.
        	for(int i=60; i>=0; --i){
        	Message msg = new Message();
			Bundle data = new Bundle();
        	try {
    			Thread.sleep(1000);
    		} catch (InterruptedException e) {
    			// An interrupted sleep is only printed, and the countdown continues.
    			e.printStackTrace();
    		}
        	if(i==0)
        	   data.putString("updateCode", "0");
        	else
        	   data.putString("updateCode", i+"秒后重试");
        	
        	msg.setData(data);
  		    // Each tick is a fresh Message, because a Message that has been sent cannot be reused.
  		    handler.sendMessage(msg);
        } 
			
		}
    };    
}
