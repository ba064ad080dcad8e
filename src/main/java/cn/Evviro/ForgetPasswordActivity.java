/*
 * Runs the forgot-password screen, where the user asks for an SMS verification code and then sets
 * a new password. Button clicks check the input on the UI thread and start background threads that
 * post to the server. Each thread reports back by sending a Bundle to the shared handler, under a
 * key that tells it which reply it is. The handler then updates the screen, starts the 60-second
 * countdown after a code is sent, and opens the login screen after a successful reset. The input
 * strings are fields because the worker threads read them after the click handlers set them.
 */
package cn.Evviro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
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

/**
 * 忘记密码页面
 * 
 */
public class ForgetPasswordActivity extends Activity {
    /**
     * Application object, used to append the login-type suffix to every request URL.
     */
    EvviroApplication        vzyApp              = null;
    /**
     * Supplies the user type for both requests and stores the session token returned by a
     * successful reset.
     */
    UserInfoManager         userInfo            = new UserInfoManager();
    /**
     * Created only when a reset is submitted; the handler dismisses it on any message while it is
     * non-null.
     */
    LoadingDialog           loadingDialog       = null;
    LinearLayout            backLL              = null;
    TextView                ensureTextView      = null;
    EditText                phoneEdit           = null;
    EditText                verificationEdit    = null;
    EditText                newPasswordEdit     = null;
    EditText                ensurePasswordEdit  = null;
    TextView                verificationCodeTextView = null;
    
    // 用户输入信息
    String                  strPhone            = "";
    /**
     * These trimmed copies are written on the UI thread and read by the request threads, so the
     * strings sent are the ones captured at click time.
     */
    String                  strVerification     = "";
    String                  strNewPassword      = "";
    String                  strEnsurePassword   = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before setContentView adds the content, or the
        // platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);

        // The cast holds only when the manifest's application class is EvviroApplication; any
        // other class throws ClassCastException here.
        vzyApp    = (EvviroApplication)getApplicationContext();
        
        backLL    = (LinearLayout)findViewById(R.id.LinearLayout_back_forget_password);
        backLL.setOnClickListener((new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        })));
        
        phoneEdit           = (EditText)findViewById(R.id.editText_forgetPassword_mobilephone);
        verificationEdit    = (EditText)findViewById(R.id.editText_forgetPassword_verification);
        newPasswordEdit     = (EditText)findViewById(R.id.editText_forgetPassword_newpassword);
        ensurePasswordEdit  = (EditText)findViewById(R.id.editText_forgetPassword_ensurepassword);
        verificationCodeTextView = (TextView)findViewById(R.id.TextView_getcode_forgetPwd);
        
        verificationCodeTextView.setOnClickListener((new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                strPhone = phoneEdit.getText().toString().trim();
                // The format check runs before the empty check, so an empty field gets whichever
                // message isMobileNO gives for "".
                boolean judge = MyTools.isMobileNO(strPhone);
                if (!judge) {
                    Toast.makeText(ForgetPasswordActivity.this, "手机号格式错误！",Toast.LENGTH_SHORT).show();
                } else if (strPhone.trim().equals("")) {
                    Toast.makeText(ForgetPasswordActivity.this, "请输入手机号码！",Toast.LENGTH_SHORT).show();
                } else {
                    // Disabled before the thread starts so repeated taps cannot send several code
                    // requests; the handler re-enables it on failure or when the countdown ends.
                    verificationCodeTextView.setEnabled(false);
                    new Thread(requestCode).start();
                }
            }
        })));
        
        ensureTextView = (TextView)findViewById(R.id.textView_reset_password_ensure);
        ensureTextView.setOnClickListener((new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All four fields are re-read on each tap, so edits made after an earlier attempt
                // are used.
                strPhone            = phoneEdit.getText().toString().trim();
                strVerification     = verificationEdit.getText().toString().trim();
                strNewPassword      = newPasswordEdit.getText().toString().trim();
                strEnsurePassword   = ensurePasswordEdit.getText().toString().trim();
                if (strPhone.trim().equals("")) {
                    Toast.makeText(ForgetPasswordActivity.this, "请输入手机号！",Toast.LENGTH_SHORT).show();
                } else if (strVerification.trim().equals("")) {
                    Toast.makeText(ForgetPasswordActivity.this, "请输入验证码！",Toast.LENGTH_SHORT).show();
                } else if (strNewPassword.trim().equals("")) { 
                    Toast.makeText(ForgetPasswordActivity.this, "请输入新密码！",Toast.LENGTH_SHORT).show();
                } else if (strEnsurePassword.trim().equals("")) {
                    Toast.makeText(ForgetPasswordActivity.this, "请再次输入新密码！",Toast.LENGTH_SHORT).show();
                } else if (!strEnsurePassword.equals(strNewPassword)) {
                    Toast.makeText(ForgetPasswordActivity.this, "两次密码输入不一致！",Toast.LENGTH_SHORT).show();
                } else if (false == EnvInfo.isNetworkAvailable(getApplicationContext())) {
                    Toast.makeText(ForgetPasswordActivity.this, "无可用网络，请检查网络设置。", Toast.LENGTH_SHORT).show();
                } else {
                    // Shown just before the thread starts; a reset reply, or a "500" failure,
                    // dismisses it in the handler.
                    loadingDialog = new LoadingDialog(ForgetPasswordActivity.this, "正在重置，请稍候...", R.drawable.ic_dialog_loading);
                    loadingDialog.show();
                    new Thread(requestResetPassword).start();
                }
            }
        })));
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "忘记密码页面");
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onPageStart(this, "忘记密码页面");    
    }
    
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity (the main
     * thread), so handleMessage can touch views even when a worker thread sent the message.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            String val = data.getString("requestResetPassword");
            // 1 means a reset reply, 2 a code-request reply and 3 a countdown tick, chosen by
            // which key the Bundle holds. If several keys were present, requestResetPassword would
            // win, then requestCode, then updateCode.
            int isSucessReset=1;
            
            // This also runs on every countdown tick; after the first dismissal it just dismisses
            // the same dialog again.
            if(loadingDialog != null){
                loadingDialog.dismiss();
            }

            if (null == val) {
                val = data.getString("requestCode");    //获取验证码
                if (null != val) {
                    isSucessReset = 2;
                } else {
                    val = data.getString("updateCode");
                    if(null != val){
                        isSucessReset = 3;
                    }
                }
            }
            // A Bundle with no known key, or an empty string, leaves the screen unchanged; this
            // happens, for example, when a worker hits MalformedURLException and sends an empty
            // Bundle.
            if ((null != val) && (0 != val.length())) {
                // "500" is the workers' marker for a non-200 status or an IOException, not the
                // server's body. Only a failed code request re-enables its button.
                if (val.equals("500")) {
                    LogFile.v("network", "服务请求失败！");
                    if (isSucessReset == 2) {
                        verificationCodeTextView.setEnabled(true);
                    }
                } else if (isSucessReset == 1) {
                    try {
                        JSONObject jsonObj   = new JSONObject(val);
                        // A reply without isResetPwd, or one that is not JSON, shows nothing: the
                        // JSONException is only logged.
                        if(jsonObj.has("isResetPwd")){
                            boolean isResetPwd = jsonObj.getBoolean("isResetPwd");
                            if(isResetPwd){
                                Toast.makeText(ForgetPasswordActivity.this, "修改成功！", Toast.LENGTH_SHORT).show();
                                // The new token is stored before the login screen opens; finish()
                                // removes this screen from the back stack.
                                if(jsonObj.has("sessionToken")){
                                    userInfo.setSessionToken(jsonObj.getString("sessionToken"));
                                }
                                
                                Intent intent = new Intent(getApplicationContext(),LoginActivity_Platform.class);
                                startActivity(intent);
                                finish();
                            }else{
                                Toast.makeText(ForgetPasswordActivity.this, "修改失败，请重试!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException ex) {
                        LogFile.v(ex);
                    }
                }else if(isSucessReset == 2){    //验证码
                    try {
                        JSONObject jsonObj   = new JSONObject(val);
                        // On success the button stays disabled and the countdown takes over; on
                        // failure it is re-enabled and the server's message, if any, is shown.
                        if(jsonObj.has("isGetVerificationCode")){
                            boolean isGetVerificationCode = jsonObj.getBoolean("isGetVerificationCode");
                            if(isGetVerificationCode){
                                Toast.makeText(ForgetPasswordActivity.this, "验证码已发送！", Toast.LENGTH_SHORT).show();
                                new Thread(updateCode).start();
                            }else{
                                verificationCodeTextView.setEnabled(true);
                                if(jsonObj.has("message")){
                                    String message = jsonObj.getString("message");
                                    Toast.makeText(ForgetPasswordActivity.this, message, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    } catch (JSONException ex) {
                        LogFile.v(ex);
                    }
                }else if(isSucessReset == 3){       //验证码更新
                    // "0" is the last tick, which restores the button; every other tick shows text
                    // such as "59秒后重试" and keeps the button disabled and grey.
                    if(val.equals("0")){
                        verificationCodeTextView.setEnabled(true);
                        verificationCodeTextView.setText("获取验证码");
                        verificationCodeTextView.setBackgroundResource(R.drawable.getcode_normal);
                    }else{
                        verificationCodeTextView.setEnabled(false);
                        verificationCodeTextView.setText(val);
                        verificationCodeTextView.setBackgroundResource(R.drawable.getcode_gray);
                    }
                }
            }
        }
    };
    
    /**
     * Runs off the UI thread. The result, or "500", is always sent under "requestResetPassword",
     * so the handler treats it as case 1.
     */
    Runnable requestResetPassword=new Runnable() {
        @Override
        public void run() {
            String server_url=GlobalData.getConfig().getServerURL();
            // Every parameter travels in the query string; user input is URL-encoded, and the
            // userType value and login-type suffix are added as returned. An empty form entity is
            // sent as the POST body.
            String urlStr=server_url
                    +"ResetPwd?userType=" + userInfo.getUserType()
                    +"&mobilePhone=" + encodeParam(strPhone)  
                    +"&newPwd=" + encodeParam(strNewPassword) 
                    +"&reNewPwd=" + encodeParam(strEnsurePassword) 
                    +"&verificationCode=" + encodeParam(strVerification) 
                    + vzyApp.getLoginTypeStr();
            Message msg = new Message();
            Bundle data = new Bundle();
            try {
                HttpPostEvviro request = new HttpPostEvviro(urlStr,getApplicationContext());
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
                DefaultHttpClient httpClient = new DefaultHttpClient();
                // Both connecting and waiting for data time out after 10000 ms; a timeout raises
                // an IOException and becomes "500".
                httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,10000);
                httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
                HttpResponse response = httpClient.execute(request);
                if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                    // Response bodies are decoded as GB2312, not as UTF-8 like the request
                    // parameters.
                    String resContent = EntityUtils.toString(response.getEntity(), "gb2312");
                    data.putString("requestResetPassword", resContent);
                } else {
                    data.putString("requestResetPassword", "500");
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                data.putString("requestResetPassword", "500");
            }
            // The message is sent on every path, so the handler always gets to dismiss the loading
            // dialog.
            msg.setData(data);
            handler.sendMessage(msg);
        }
    };

    /**
     * Same request pattern as the reset thread, but for the verification code. The reply goes
     * under "requestCode", and the handler re-enables the button on "500" or on a false
     * isGetVerificationCode.
     */
    Runnable requestCode = new Runnable() {
        @Override
        public void run() {
            String server_url=GlobalData.getConfig().getServerURL();
            String urlStr=server_url
                    + "GetPwdUpdateVerificationCode?telephone=" + encodeParam(strPhone) 
                    +"&userType=" + userInfo.getUserType()
                    + vzyApp.getLoginTypeStr();
            Message msg = new Message();
            Bundle data = new Bundle();
            try {
                HttpPostEvviro request = new HttpPostEvviro(urlStr,getApplicationContext());
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
                DefaultHttpClient httpClient = new DefaultHttpClient();
                httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,10000);
                httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
    
                HttpResponse response = httpClient.execute(request);
                if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                    String resContent = EntityUtils.toString(response.getEntity(),"gb2312");
                    data.putString("requestCode", resContent);
                } else {
                    data.putString("requestCode", "500");
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                data.putString("requestCode", "500");
            }
            msg.setData(data);
            handler.sendMessage(msg);
        }
    };

    /**
     * UTF-8 form encoding for query values, for example "+86 138" becomes "%2B86+138". UTF-8
     * support is required of every Java platform, so the IllegalStateException path is not
     * reached.
     */
    static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, HTTP.UTF_8);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Counts down from 60 to 0, which gives 61 ticks. Each tick sleeps first and then posts, so
     * "60秒后重试" appears about one second after the code is sent, and "0" arrives about 61 seconds
     * in.
     */
    Runnable updateCode = new Runnable() {
        @Override
        public void run() {
            int i=60;
            for(;i>=0;i--){
                Message msg=new Message();
                Bundle data=new Bundle();
                try {  
                     // An interrupt only cuts the current wait short; the loop still goes on and
                     // posts every remaining tick.
                     Thread.sleep(1000); 
                    } catch (InterruptedException e) {
                      e.printStackTrace();
                    }
                if(i==0){
                    data.putString("updateCode","0");
                }else{
                    data.putString("updateCode",i+"秒后重试");
                }
                msg.setData(data);
                handler.sendMessage(msg);
            }
        }
    };
}
