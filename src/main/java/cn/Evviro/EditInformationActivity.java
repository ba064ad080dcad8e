/*
 * Lets the user view and edit their email, street address and nickname against the server.
 * onCreate shows a loading dialog and starts requestUserInfo on a new thread. That worker posts
 * the reply, or "500", to handler under the key "requestUserInfo", and the handler fills the three
 * edit boxes. The save button validates the input and starts requestUpdateUserInfo, whose reply
 * comes back under "requestUpdateUserInfo"; on success the activity closes. strEmail, strAddress
 * and strNickName are shared between the click handler on the UI thread and the update worker
 * thread.
 */
package cn.Evviro;

import android.app.Activity;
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
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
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

public class EditInformationActivity extends Activity
{
	UserInfoManager userInfo = new UserInfoManager();
	LoadingDialog loadingDialog = null;
	EvviroApplication vzyApp = null;
	LinearLayout backLL = null;
	TextView saveTxt = null;
	EditText emailEditText = null, addressEditText = null, nickNameEditText = null;
	
	String strEmail = "", strAddress = "", strNickName = "";
	/**
	 * Only the handler changes this. It becomes 2 when a message carries the update key, and a
	 * message with neither key leaves the previous value in place.
	 */
	int requestNum = 1;// 默认为请求用户信息
	
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			Bundle data = msg.getData();
			// The handler tells the two replies apart only by which bundle key is present. The
			// user-info key is checked first, so it wins if both were ever set.
			String val = data.getString("requestUserInfo");
			if (EditInformationActivity.this.loadingDialog != null)
			{
				// The dialog is dismissed before any parsing, so it closes even when the reply is
				// missing, "500" or malformed JSON.
				EditInformationActivity.this.loadingDialog.dismiss();
			}
			if (val != null)
			{
				requestNum = 1;
			}
			else
			{
				val = data.getString("requestUpdateUserInfo");
				if (val != null)
				{
					requestNum = 2;
				}
			}
			// A null val means neither key was set, which happens after a MalformedURLException in
			// a worker. An empty val also lands here. In both cases nothing more happens after the
			// dismissal.
			if (val != null && val.length() != 0)
			{
				// "500" is the marker the workers write for a non-200 status or an IOException,
				// whatever the real status was. It is only logged and the user sees no message.
				if (val.equals("500"))
				{
					LogFile.v("network", "服务请求失败！");
				}
				else
				{
					if (requestNum == 1)
					{// 刷新用户信息
						try
						{
							JSONObject jsonObj = new JSONObject(val);
							// A reply without this flag is ignored silently. Only an explicit
							// false shows the busy toast.
							if (jsonObj.has("isGetUserInfoBySessionToken"))
							{
								boolean isGetUserInfoBySessionToken = jsonObj.getBoolean("isGetUserInfoBySessionToken");
								if (isGetUserInfoBySessionToken)
								{
									if (jsonObj.has("userInfo"))
									{
										// Only the first element of the userInfo array is read.
										// Each of the three fields is copied only if present, so
										// an absent field leaves whatever the box already held.
										JSONObject obj = (JSONObject) jsonObj.getJSONArray("userInfo").opt(0);
										Customer person = new Customer();
										if (obj.has("email"))
										{
											person.setEmail(obj.getString("email"));
											emailEditText.setText(person.getEmail());
										}
										if (obj.has("address"))
										{
											person.setAddress(obj.getString("address"));
											addressEditText.setText(person.getAddress());
										}
										if (obj.has("nickName"))
										{
											nickNameEditText.setText(obj.getString("nickName"));
										}
									}
								}
								else
								{
									Toast.makeText(EditInformationActivity.this, "服务器正忙！", Toast.LENGTH_SHORT).show();
								}
							}
						}
						catch (JSONException ex)
						{
							LogFile.v(ex);
						}
					}
					else if (requestNum == 2)
					{// 更新用户信息
						try
						{
							JSONObject jsonObj = new JSONObject(val);
							if (jsonObj.has("isUpdateUser"))
							{
								boolean isUpdateUser = jsonObj.getBoolean("isUpdateUser");
								if (isUpdateUser)
								{
									Toast.makeText(EditInformationActivity.this, "用户资料更新成功！", Toast.LENGTH_SHORT).show();
									// The activity closes only on a true flag. On false the user
									// stays on the page with their edits intact and can retry.
									EditInformationActivity.this.finish();
								}
								else
								{
									Toast.makeText(EditInformationActivity.this, "用户资料更新失败！", Toast.LENGTH_SHORT).show();
								}
							}
						}
						catch (JSONException ex)
						{
							LogFile.v(ex);
						}
					}
				}
			}
		}
	};
	
	Runnable requestUpdateUserInfo = new Runnable()
	{
		@Override
		public void run()
		{
			try
			{
				// This reassigns the shared fields with encoded text, for example "a b@c" becomes
				// "a+b%40c". Each save click re-reads the boxes, so the encoding is not applied
				// twice.
				strAddress = URLEncoder.encode(strAddress, "UTF-8");
				strEmail = URLEncoder.encode(strEmail, "UTF-8");
				strNickName = URLEncoder.encode(strNickName, "UTF-8");
			}
			catch (UnsupportedEncodingException e1)
			{
				e1.printStackTrace();
			}
			String server_url = GlobalData.getConfig().getServerURL();
			// All values travel in the query string. The POST body set below is built from an
			// empty parameter list.
			String urlStr = server_url + "UpdateUserInfo?sessionToken=" + userInfo.getSessionToken() 
								+ "&email=" + strEmail + "&address=" + strAddress + "&nickName=" + strNickName
								+ vzyApp.getLoginTypeStr();
			Message msg = new Message();
			Bundle data = new Bundle();
			try
			{
				HttpPostEvviro request = new HttpPostEvviro(urlStr, getApplicationContext());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				DefaultHttpClient httpClient = new DefaultHttpClient();
				// Both the connect timeout and the socket read timeout are 10000 ms. A timeout
				// surfaces as an IOException and is reported as "500".
				httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
				HttpResponse response = httpClient.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				{
					// The reply body is decoded as gb2312, not as the UTF-8 used for the request
					// entity.
					String resContent = EntityUtils.toString(response.getEntity(), "gb2312");
					data.putString("requestUpdateUserInfo", resContent);
				}
				else
				{
					data.putString("requestUpdateUserInfo", "500");
				}
			}
			catch (MalformedURLException e)
			{
				// MalformedURLException is a subclass of IOException and is caught first. On this
				// path no key is put, so the handler receives an empty bundle.
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				data.putString("requestUpdateUserInfo", "500");
			}
			msg.setData(data);
			// The handler was created with the activity on the main thread, so handleMessage, and
			// with it every widget update, runs on the UI thread, not on this worker.
			handler.sendMessage(msg);
		}
	};
	
	Runnable requestUserInfo = new Runnable()
	{
		@Override
		public void run()
		{
			String server_url = GlobalData.getConfig().getServerURL();
			// This request differs from the update only in its endpoint, its single session-token
			// parameter and its bundle key. Transport, timeouts and error mapping are the same.
			String urlStr = server_url + "GetUserInfoBySessionToken?" + "sessionToken=" + userInfo.getSessionToken()
						+ vzyApp.getLoginTypeStr();
			Message msg = new Message();
			Bundle data = new Bundle();
			try
			{
				HttpPostEvviro request = new HttpPostEvviro(urlStr, getApplicationContext());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				DefaultHttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
				HttpResponse response = httpClient.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				{
					String resContent = EntityUtils.toString(response.getEntity(), "gb2312");
					data.putString("requestUserInfo", resContent);
				}
				else
				{
					data.putString("requestUserInfo", "500");
				}
			}
			catch (MalformedURLException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				data.putString("requestUserInfo", "500");
			}
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// This must run before any content view is set, which is why it precedes setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_information);
		
		// This cast requires the manifest's application class to be EvviroApplication. The workers
		// later call getLoginTypeStr on it.
		vzyApp = (EvviroApplication) getApplicationContext();
		
		backLL = (LinearLayout) findViewById(R.id.LinearLayout_back_edit_information);
		backLL.setOnClickListener(new ClickProxy(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		}));
		
		emailEditText = (EditText) findViewById(R.id.editText_email);
		addressEditText = (EditText) findViewById(R.id.editText_address);
		nickNameEditText = (EditText) findViewById(R.id.editText_nickName);
		saveTxt = (TextView) findViewById(R.id.imgBtn_save_information);
		saveTxt.setOnClickListener(new ClickProxy(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				strEmail = emailEditText.getText().toString().trim();
				strAddress = addressEditText.getText().toString().trim();
				strNickName = nickNameEditText.getText().toString().trim();
				
				// The checks stop at the first failure, in this order: email format, empty email,
				// empty address, then network. The nickname is never checked and may be empty.
				boolean judge = MyTools.isEmail(strEmail);
				if (!judge)
				{
					Toast.makeText(EditInformationActivity.this, "邮箱格式不正确！", Toast.LENGTH_SHORT).show();
				}
				else if (strEmail.trim().equals(""))
				{
					Toast.makeText(EditInformationActivity.this, "邮箱地址不能为空！", Toast.LENGTH_SHORT).show();
				}
				else if (strAddress.trim().equals(""))
				{
					Toast.makeText(EditInformationActivity.this, "街道地址不能为空！", Toast.LENGTH_SHORT).show();
				}
				else if (!EnvInfo.isNetworkAvailable(EditInformationActivity.this.getApplicationContext()))
				{
					Toast.makeText(EditInformationActivity.this, "无可用网络，请检查网络设置。", Toast.LENGTH_SHORT).show();
				}
				else
				{
					// The dialog is stored in the field so the handler can dismiss it when the
					// update reply arrives.
					loadingDialog = new LoadingDialog(EditInformationActivity.this, "正在提交，请稍候...", R.drawable.ic_dialog_loading);
					loadingDialog.show();
					new Thread(requestUpdateUserInfo).start();
				}
			}
		}));
		
		// 刷新用户信息
		loadingDialog = new LoadingDialog(this, "正在获取用户信息，请稍候...", R.drawable.ic_dialog_loading);
		loadingDialog.show();
		// The fetch runs on every onCreate, so a recreated activity refetches and overwrites the
		// boxes.
		new Thread(requestUserInfo).start();
		
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Page end here pairs with page start in onResume under the same page name, so each
		// visible period is timed.
		StatService.onPageEnd(this, "个人信息编辑页面");
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		StatService.onPageStart(this, "个人信息编辑页面");
	}
}
