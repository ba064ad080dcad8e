/*
 * Lets a signed-in user change their password. The confirm button reads three fields and checks
 * them in a fixed order. If every check passes and a network is available, it shows a loading
 * dialog and starts requestChangePassword on a new thread. That worker posts a URL built from the
 * stored user id, the session token and both passwords, then passes the reply body, or the marker
 * "500", to handler under the key "value". On the main thread, handler dismisses the dialog,
 * parses the JSON reply, stores any new session token on success and closes the screen.
 */
package cn.Evviro;

import android.app.Activity;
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
import cn.Evviro.UI.LoadingDialog;

import com.baidu.mobstat.StatService;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpStatus;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends Activity{

	/**
	 * Source of the user id and session token put into the request URL, and the store that
	 * receives a new session token after a successful change.
	 */
	UserInfoManager userInfo = new UserInfoManager();
	LinearLayout backLL = null;
	TextView ensureTextView = null;
	
	/**
	 * Written by the confirm listener on the UI thread and read by the worker thread, which is
	 * only started after all three are set.
	 */
	String strOldPassword = "";
	String strNewPassword = "";
	String strEnsurePassword = "";
	
    EditText editOldPassword = null;
    EditText editNewPassword = null;
    EditText editEnsurePassword = null;
    
	EvviroApplication vzyApp = null;

	/**
	 * A new dialog is created on each accepted submit; handler dismisses whichever one was created
	 * last.
	 */
	LoadingDialog loadingDialog = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏(一定要在setContentView之前
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		
		vzyApp = (EvviroApplication) getApplicationContext();
		//back
		backLL = (LinearLayout) this.findViewById(R.id.LinearLayout_back_change_password);

		backLL.setOnClickListener(new ClickProxy(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ChangePasswordActivity.this.finish();
			}
		}));
		
		//确认
		ensureTextView = (TextView) this.findViewById(R.id.textView_change_password_ensure);
		ensureTextView.setOnClickListener(new ClickProxy(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The views are looked up again on every tap and the values trimmed, so leading or
				// trailing spaces never reach the regex or the server.
				editOldPassword = (EditText) ChangePasswordActivity.this.findViewById(R.id.editText_oldpassword);
				strOldPassword = editOldPassword.getText().toString().trim();
				
				editNewPassword = (EditText) ChangePasswordActivity.this.findViewById(R.id.editText_newpassword);
				strNewPassword = editNewPassword.getText().toString().trim();
				
				editEnsurePassword = (EditText) ChangePasswordActivity.this.findViewById(R.id.editText_ensurepassword);
				strEnsurePassword = editEnsurePassword.getText().toString().trim();
				
		         // The checks stop at the first failure, so only one toast appears. For example,
		         // old "abc123" and new "abc123" fail the same-as-old check before the confirm
		         // field is looked at.
		         if (strOldPassword.trim().equals("")) {
		    		Toast.makeText(ChangePasswordActivity.this, "请输入旧密码！", Toast.LENGTH_SHORT).show();
		    	} else if (strNewPassword.trim().equals("")) {
		    		Toast.makeText(ChangePasswordActivity.this, "请输入新密码！", Toast.LENGTH_SHORT).show();
		    	} else if (strNewPassword.equals(strOldPassword)) {
		    		Toast.makeText(ChangePasswordActivity.this, "新密码与旧密码不能一样！", Toast.LENGTH_SHORT).show();
		    	} 
			      else if (strEnsurePassword.trim().equals("")) {
		    		Toast.makeText(ChangePasswordActivity.this, "请再次输入新密码！", Toast.LENGTH_SHORT).show();
		    	} else if (!strEnsurePassword.equals(strNewPassword)) {
		    		Toast.makeText(ChangePasswordActivity.this, "两次密码输入不一致！", Toast.LENGTH_SHORT).show();
		    	} else { 
			        //6-16位字母数字组合的密码
		    	    String passwordRegex = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,16}$";
		    	    // The two lookaheads reject values made only of digits or only of letters, and
		    	    // the class limits the value to 6–16 ASCII letters and digits. "abc123"
		    	    // passes, "123456" fails the first lookahead, "abc12" is too short and
		    	    // "abc_123" fails the class.
		    	    Pattern pattern=Pattern.compile(passwordRegex);
		    	    Matcher matcher=pattern.matcher(strNewPassword);
			    	if(!(matcher.matches()))
			    	{
			    		Toast.makeText(ChangePasswordActivity.this, "注意：密码格式为6-16位字母数字组合！", Toast.LENGTH_SHORT).show();
			    	}
			    	else if(!EnvInfo.isNetworkAvailable(ChangePasswordActivity.this.getApplicationContext()))
			    	{//无可用网络
			    	    Toast.makeText(ChangePasswordActivity.this, "无可用网络，请检查网络设置。", Toast.LENGTH_SHORT).show();
			    	}
			        else {
			        	  //加载动画的文字与图片
			        	  String loadingMsg = "正在提交...";
			        	  int loadingImg = R.drawable.ic_dialog_loading;
			        	  loadingDialog = new LoadingDialog(ChangePasswordActivity.this, loadingMsg, loadingImg);
			        	  //启动加载动画
			        	  loadingDialog.show();
			        	  // The network call runs off the main thread, and its result comes back
			        	  // only through handler.
			        	  new Thread(requestChangePassword).start();
			        }
		    	}      	
			}
		}));

	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "修改密码页面");
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "修改密码页面");
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs where
	 * toasts and finish() are allowed.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Holds the JSON body, or "500" for a non-200 status or an IOException, or null when
			// the worker stored nothing after a MalformedURLException.
			final String val = msg.getData().getString("value");
			
			//移除loadingDialog对话框
			if(loadingDialog != null)
			{
		   	    loadingDialog.dismiss();//关闭动画效果
			}
		     
	      	// With no value, the dialog is closed and the user sees no message.
	      	if ((val == null) || (val.length() == 0)) {
	      	  //do nothing
	      	}else if(val.equals("500")){
	      		// A failed request is only logged, and no toast is shown.
	      		LogFile.v("network", "服务请求失败！");
	      	}else{
				  /*
				   * definition json:
				   * boolean isUpdatePwd;
				   * String message;//isUpdatePwd为false时有效
				   * String sessionToken;
				   */
				  JSONObject jsonObj = null;
				  try {
					  jsonObj = new JSONObject(val);
					  // A reply without isUpdatePwd is ignored after the dialog closes.
					  if(jsonObj.has("isUpdatePwd")){
						  boolean isUpdatePwd = jsonObj.getBoolean("isUpdatePwd");
						  if(isUpdatePwd)
						  {
			        		 Toast.makeText(ChangePasswordActivity.this, "修改成功！", Toast.LENGTH_SHORT).show();
			        		 // The stored token is replaced only when the reply carries one.
			        		 if(jsonObj.has("sessionToken"))
							 {
								 userInfo.setSessionToken(jsonObj.getString("sessionToken"));//更新sessionToken
							 }
			        	     ChangePasswordActivity.this.finish();
						  }
						  else
						  {//修改失败
							  // A failure reply without a message shows nothing. Otherwise,
							  // substrings of the server text pick one of three toasts.
							  if(jsonObj.has("message"))
							  {
								  String message = jsonObj.getString("message");
				                  if(message.contains("用户不存在")){
				                	  Toast.makeText(ChangePasswordActivity.this, "用户不存在!", Toast.LENGTH_SHORT).show();
				                  }else if(message.contains("旧密码与账户不匹配")){
				                	  Toast.makeText(ChangePasswordActivity.this, "旧密码与账户不匹配!", Toast.LENGTH_SHORT).show();
				                  }
				                  else
				                  {
				                	  Toast.makeText(ChangePasswordActivity.this, "密码更改失败，请重试!", Toast.LENGTH_SHORT).show();
				                  }
							  } 

						  }
					 }
				  } catch (JSONException ex) {
					  // Unparsable replies are only logged.
					  LogFile.v(ex);
				  }
	      	}
		}
    };
    
    Runnable requestChangePassword = new Runnable(){
        @Override
		public void run() {
        	String server_url = GlobalData.getConfig().getServerURL();
        	// All data travels in the query string. The old password goes through Uri.encode. The
        	// new one is appended as is, which works because the regex has already limited it to
        	// letters and digits.
        	String urlStr = server_url+"UpdatePwd?id="+userInfo.getUserId()+"&oldPwd="+Uri.encode(strOldPassword)+"&newPwd="+strNewPassword+"&sessionToken="+userInfo.getSessionToken()+vzyApp.getLoginTypeStr();

			Message msg = new Message();
			Bundle data = new Bundle();
			try {
				HttpPostEvviro request = new HttpPostEvviro(urlStr, getApplicationContext());//得到httppost对象
				// The form body is empty; the entity only sets a UTF-8 form content type on the
				// post.
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				request.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
				DefaultHttpClient httpClient = new DefaultHttpClient(); 
				// Connect and read timeouts of 10000 ms each; a timeout surfaces as an IOException
				// and becomes "500".
				httpClient.getParams().setParameter("http.connection.timeout", 10000);
				httpClient.getParams().setParameter("http.socket.timeout", 10000);
				HttpResponse response = httpClient.execute(request);
				if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
						// The body is decoded as gb2312, not UTF-8.
						String resContent = EntityUtils.toString(response.getEntity(),"gb2312");//编码要与服务器一致
						data.putString("value", resContent);
		        }
				else{
						data.putString("value", "500");

				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				data.putString("value", "500");
			}

			  msg.setData(data);
			  // A message is sent even when data is empty, so the dialog is always dismissed.
			  handler.sendMessage(msg);
			
		}
    };

}
