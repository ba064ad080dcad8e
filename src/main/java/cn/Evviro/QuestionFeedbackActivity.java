/*
 * Lets the user send a text opinion to the server's AddOpinionFeedback endpoint. A click on submit
 * checks for non-blank text and an available network. It then shows a loading dialog and starts
 * submitQuestionFeedback on a worker thread. The worker puts the encoded text in the query string,
 * posts it, and passes the body, or "500", to handler under the key "submitQuestionFeedback". The
 * handler closes the dialog and reports the outcome in a toast. The field questionFeedback is
 * shared by the click listener and the worker: the click writes the trimmed text and the worker
 * replaces it with its URL-encoded form.
 */
package cn.Evviro;

import android.annotation.SuppressLint;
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
import cn.Evviro.UI.LoadingDialog;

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
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionFeedbackActivity extends Activity {

	UserInfoManager userInfo = new UserInfoManager();	
	LoadingDialog loadingDialog = null;
	EvviroApplication vzyApp = null;
	
	/**
	 * Tapping this layout closes the screen.
	 */
	LinearLayout backLL = null;
	TextView submitTextView = null;
	EditText questionFeedbackEditText = null;
	String questionFeedback = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_feedback);
		
		vzyApp = (EvviroApplication) getApplicationContext();
		
		backLL = (LinearLayout) findViewById(R.id.LinearLayout_back_question_feedback);
		backLL.setOnClickListener(new ClickProxy(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		}));
		
		
		questionFeedbackEditText = (EditText) this.findViewById(R.id.editText_question_feedback);
		submitTextView = (TextView)this.findViewById(R.id.textView_question_feedback_submit);
		submitTextView.setOnClickListener(new ClickProxy(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// Read afresh on every click, so text encoded by an earlier submit is never
				// encoded twice.
				questionFeedback = questionFeedbackEditText.getText().toString().trim();
				
				if (questionFeedback == null || questionFeedback.trim().equals("")) {
					Toast.makeText(QuestionFeedbackActivity.this, "请输入反馈意见！", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// With no network only a toast is shown; no dialog or thread is started.
				boolean isNetAvailable = EnvInfo.isNetworkAvailable(getApplicationContext());
				if (!isNetAvailable) {
					Toast.makeText(QuestionFeedbackActivity.this, "无可用网络，请检查网络设置。",
							Toast.LENGTH_SHORT).show();
					
				} else {
					loadingDialog = new LoadingDialog(QuestionFeedbackActivity.this, "正在提交，请稍候...",
							R.drawable.ic_dialog_loading);
					loadingDialog.show();
					
					Thread thread = new Thread(submitQuestionFeedback);
					thread.start();
				}
				
			}
			
		}));
		
	}
	
	Runnable submitQuestionFeedback = new Runnable() {
		public void run() {
			try {
				// Percent-encodes the text for the query string; for example "a b" becomes "a+b".
				questionFeedback = URLEncoder.encode(questionFeedback, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String server_url = GlobalData.getConfig().getServerURL();
			// opinionType is fixed at 6, and the string from getLoginTypeStr is appended to the
			// end of the query unchanged.
			String urlStr = server_url                          
					+ "AddOpinionFeedback?"
					+ "sessionToken=" + userInfo.getSessionToken()
					+ "&opinionContent=" + questionFeedback
					+ "&opinionType=6"
					+ vzyApp.getLoginTypeStr();
			Message msg = new Message();
			Bundle data = new Bundle();
			try {
				HttpPostEvviro request = new HttpPostEvviro(urlStr,
						getApplicationContext());
				// 设置编码方式
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				DefaultHttpClient httpClient = new DefaultHttpClient();
				// Connect and read timeouts are both 10 seconds.
				httpClient.getParams().setParameter("http.connection.timeout", 10000);
				httpClient.getParams().setParameter("http.socket.timeout", 10000);
				// The form body is empty, because all parameters go in the URL; a 200 reply body
				// is decoded as gb2312.
				HttpResponse response = httpClient.execute(request);
				// 判断响应状态码是否为200
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// 获得响应信息
					String resContent = EntityUtils.toString(
							response.getEntity(), "gb2312");

					data.putString("submitQuestionFeedback", resContent);
				} else {
					data.putString("submitQuestionFeedback", "500");
				}
			} catch (MalformedURLException e) {
				// No value is stored here, so the handler receives null and only closes the
				// dialog.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				data.putString("submitQuestionFeedback", "500");
			}

			msg.setData(data);
			// handler was created on the main thread during construction, so handleMessage runs
			// there and may show toasts.
			handler.sendMessage(msg);
		}
	};
	
	@SuppressLint("HandlerLeak") Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			String val = data.getString("submitQuestionFeedback");
			
			// Closed before any parsing, so it is dismissed whatever the reply holds.
			if (loadingDialog != null) {
				loadingDialog.dismiss();	
			}
			
			// Null comes from a malformed URL in the worker and is dropped silently.
			if (val == null || val.length() == 0) {
				return;
			}
			if (val.equals("500")) {
				// A network failure or non-200 status is only logged; the user sees no message.
				LogFile.v("network", "服务请求失败！");
			} else {
				try {
					JSONObject jsonObj = new JSONObject(val);
					// The typed text is cleared only when "isAddOpinionFeedback" is true. A false
					// value or a missing key shows the retry toast and keeps the text for another
					// attempt.
					if (jsonObj.has("isAddOpinionFeedback")) {
						boolean isAddOpinionFeedback = jsonObj.getBoolean("isAddOpinionFeedback");
						if (isAddOpinionFeedback) {
							Toast.makeText(getApplicationContext(), "意见反馈提交成功！", Toast.LENGTH_SHORT).show();
							questionFeedbackEditText.setText("");
						} else {
							Toast.makeText(getApplicationContext(), "意见反馈提交失败，请重试！", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getApplicationContext(), "意见反馈提交失败，请重试！", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// A reply that is not valid JSON is only logged, with no toast.
					LogFile.v(e);
				}
			}

		}
	};
	
}
