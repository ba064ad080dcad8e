/*
 * Sends an exchange code the user types and reports the result. The submit button stores the code
 * in authCode, shows a loading dialog and starts requestExchangeCode on a new thread. That worker
 * posts the server reply, or "500", to handler under the key "requestCaseInfoUrl". The handler
 * dismisses the dialog and, depending on the reply's flag, opens a fixed success notice or shows a
 * toast.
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
import cn.Evviro.Lib.GlobalData;
import cn.Evviro.Lib.HttpPostEvviro;
import cn.Evviro.Lib.LogFile;
import cn.Evviro.UI.LoadingDialog;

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

public class ExchangeCodeActivity extends Activity
{
	EvviroApplication vzyApp = null;
	LoadingDialog loadingDialog = null;
	LinearLayout backLL = null;
	TextView submitTextView = null;
	EditText exchangeCodeEditText = null;
	
	String arbitrationId = "", authCode = "";
	
	Runnable requestExchangeCode = new Runnable()
	{
		@Override
		public void run()
		{
			String server_url = GlobalData.getConfig().getServerURL();
			// Only authCode is passed through Uri.encode, so spaces or symbols in the typed code
			// cannot break the query. The other values are appended as they are.
			String url = server_url + "GetAuthCodeInfoByCode?" + "arbitrationId=" + arbitrationId + "&authCode=" + Uri.encode(authCode)
						+ "&sessionToken=" + new UserInfoManager().getSessionToken()
						+ vzyApp.getLoginTypeStr();
			Message msg = new Message();
			Bundle data = new Bundle();
			try
			{
				HttpPostEvviro request = new HttpPostEvviro(url, getApplicationContext());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				DefaultHttpClient httpClient = new DefaultHttpClient();
				// Both the connect timeout and the read timeout are 10000 ms. A timeout becomes an
				// IOException and is reported as "500".
				httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
				HttpResponse response = httpClient.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				{
					String resContent = EntityUtils.toString(response.getEntity(), "gb2312");
					data.putString("requestCaseInfoUrl", resContent);
				}
				else
				{
					// Any non-200 status is collapsed into the same "500" marker.
					data.putString("requestCaseInfoUrl", "500");
				}
			}
			catch (MalformedURLException e)
			{
				// MalformedURLException is caught before IOException and puts no key. The handler
				// then gets null and only dismisses the dialog.
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				data.putString("requestCaseInfoUrl", "500");
			}
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};
	
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			Bundle data = msg.getData();
			String val = data.getString("requestCaseInfoUrl");
			if (loadingDialog != null)
			{
				loadingDialog.dismiss();
			}
			if (val != null && val.length() != 0)
			{
				// Transport failures are only logged. The user sees the dialog close with no
				// message.
				if (val.equals("500"))
				{
					LogFile.v("network", "服务请求失败！");
				}
				else
				{
					try
					{
						JSONObject jsonObj = new JSONObject(val);
						if (jsonObj.has("isGetAuthCodeInfoByCode"))
						{
							boolean isGetAuthCodeInfoByCode = jsonObj.getBoolean("isGetAuthCodeInfoByCode");
							if (isGetAuthCodeInfoByCode)
							{
								showNotice();
							}
							else
							{
								// On a false flag the server's own "message" text is shown. If
								// that field is absent, getString throws and the JSONException is
								// only logged.
								Toast.makeText(getApplicationContext(), jsonObj.getString("message"), 
										Toast.LENGTH_SHORT).show();
							}
						}
						else
						{
							// A reply without the flag is treated as a busy server.
							Toast.makeText(getApplicationContext(), "服务器正忙！", 
									Toast.LENGTH_SHORT).show();
						}
					}
					catch (JSONException ex)
					{
						LogFile.v(ex);
					}
				}
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange_code);
		
		vzyApp = (EvviroApplication) getApplicationContext();
		
		// 返回
		backLL = (LinearLayout) findViewById(R.id.LinearLayout_back_exchange_code);
		backLL.setOnClickListener(new ClickProxy(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		}));
		
		exchangeCodeEditText = (EditText) findViewById(R.id.editText_exchange_code);
		submitTextView = (TextView) findViewById(R.id.textView_submit);
		submitTextView.setOnClickListener(new ClickProxy(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The code is trimmed but not checked for emptiness, so an empty code is still
				// sent.
				authCode = exchangeCodeEditText.getText().toString().trim();
				loadingDialog = new LoadingDialog(ExchangeCodeActivity.this, "正在提交，请稍候...", R.drawable.ic_dialog_loading);
				loadingDialog.show();
				new Thread(requestExchangeCode).start();
			}
		}));
	}
	
	public void showNotice()
	{
		// The notice text is fixed and does not come from the reply. The confirm callback has an
		// empty body, so the activity stays open afterwards.
		NoticeDialog.show(ExchangeCodeActivity.this, "兑换成功，您的超级会员有效期为7天，请注意在有效期内使用优惠权限。", "确定", new MyDialog.OnConfirmListener()
		{
			@Override
			public void onConfirmClick()
			{
			}
		});
	}
}
