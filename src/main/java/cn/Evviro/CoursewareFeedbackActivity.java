/*
 * Collects courseware feedback text from the user and submits it to the server's
 * AddOpinionFeedback service on a background thread. The submit click first checks that the input
 * is not empty and that a network is available. It then shows a loading dialog and starts the
 * submitCoursewareFeedback runnable. The runnable builds the request URL from the session token,
 * the encoded text and opinion type 7, and executes it with 10-second timeouts. It passes the
 * response body, or "500" on a non-OK status or I/O error, to the handler in a Message bundle. The
 * handler runs on the main thread, dismisses the dialog and shows a toast chosen from the JSON
 * reply.
 */
package cn.Evviro;

import android.app.Activity;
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
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CoursewareFeedbackActivity extends Activity {

	UserInfoManager userInfo = new UserInfoManager();
	LoadingDialog loadingDialog = null;
	EvviroApplication vzyApp=null;
	LinearLayout backLL=null;
	TextView submitTextView = null;
	EditText coursewareFeedbackEditText = null;
	/**
	 * Shared between the click listener and the worker thread; the runnable replaces it with its
	 * URL-encoded form before building the URL.
	 */
	String coursewareFeedback = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because window features cannot be requested once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_courseware_feedback);

		vzyApp=(EvviroApplication)this.getApplicationContext();
		
		backLL=(LinearLayout)this.findViewById(R.id.LinearLayout_courseware_feedback);
		backLL.setOnClickListener(new ClickProxy(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				finish();
			}
		}));
		this.coursewareFeedbackEditText = (EditText) this
				.findViewById(R.id.editText_courseware_feedback);
		this.submitTextView = (TextView) this
				.findViewById(R.id.textView_courseware_feedback_submit);
		this.submitTextView.setOnClickListener(new ClickProxy(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				coursewareFeedback = coursewareFeedbackEditText.getText().toString().trim();

				if (coursewareFeedback == null
						|| coursewareFeedback.trim().equals("")) {
					Toast.makeText(CoursewareFeedbackActivity.this,
							"请输入反馈意见！", Toast.LENGTH_SHORT).show();
				} else {
					// 判断可用网络
					if (EnvInfo.isNetworkAvailable(getApplicationContext()))
					{
						// 显示请等待浮层
						loadingDialog = new LoadingDialog(
								CoursewareFeedbackActivity.this, "正在提交，请稍候...",
								R.drawable.ic_dialog_loading);
						loadingDialog.show();

						// The network call stays off the main thread, and its result reaches the
						// UI only through the handler.
						new Thread(submitCoursewareFeedback).start();
					} else {
						Toast.makeText(CoursewareFeedbackActivity.this,
								"无可用网络，请检查网络设置。", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}));
	}

	Runnable submitCoursewareFeedback = new Runnable() {
		@Override
		public void run() {
			try {
				// Encoding makes spaces and symbols legal inside the query string; for example "a
				// b" becomes "a+b".
				coursewareFeedback = URLEncoder.encode(coursewareFeedback,
						"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			String server_url = GlobalData.getConfig().getServerURL();
			// The feedback travels in the query string, while the form entity below is built from
			// an empty parameter list.
			final String urlstr = server_url + "AddOpinionFeedback?sessionToken="
					+ userInfo.getSessionToken() + "&opinionContent="
					+ coursewareFeedback + "&opinionType=7"+vzyApp.getLoginTypeStr();
			Message msg = new Message();
			Bundle data = new Bundle();
			try {
				HttpPostEvviro request =	new HttpPostEvviro(urlstr,getApplicationContext());

				List<NameValuePair> params = new ArrayList<NameValuePair>();

				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

				HttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 10000);
				HttpResponse response = httpClient.execute(request);

				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

					// The body is decoded as gb2312 whatever charset the response declares.
					String resContent = EntityUtils.toString(
							response.getEntity(), "gb2312");

					data.putString("submitCoursewareFeedback", resContent);

				} else {
					data.putString("submitCoursewareFeedback", "500");
				}

			} catch (MalformedURLException e) {
				// On this path no key is put, so the handler receives null and only dismisses the
				// dialog.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				data.putString("submitCoursewareFeedback", "500");
			}
			msg.setData(data);
			// sendMessage queues the message to the handler's thread, where touching views is
			// allowed.
			handler.sendMessage(msg);
		}
	};

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String val = msg.getData().getString("submitCoursewareFeedback");

			// 取消请等待浮层
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}

			// A null or empty value skips every toast; only the dialog is dismissed.
			if (val != null && val.length() != 0) {
				if (val.equals("500")) {
					// "500" marks a failed request, which is only logged, so the user sees no
					// toast and the typed text remains.
					LogFile.v("network", "服务请求失败！");
				} else {
					JSONObject jsonObj;
					try {
						// JSON: {"isAddOpinionFeedback":true}
						jsonObj = new JSONObject(val);
						// A missing key or a false value shows the failure toast and keeps the text.
						if(jsonObj.has("isAddOpinionFeedback"))
						{
							boolean isAddOpinionFeedback = jsonObj
									.getBoolean("isAddOpinionFeedback");
							if(isAddOpinionFeedback)
							{
								Toast.makeText(getApplicationContext(),
										"意见反馈提交成功！", Toast.LENGTH_SHORT).show();
								//清空意见反馈输入框内容
								coursewareFeedbackEditText.setText("");
							}
							else
							{
								Toast.makeText(getApplicationContext(),
										"意见反馈提交失败，请重试！", Toast.LENGTH_SHORT).show();
							}
						}
						else
						{
							Toast.makeText(getApplicationContext(),
									"意见反馈提交失败，请重试！", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						// A reply that is not valid JSON is only logged, and no toast is shown.
						LogFile.v(e);
					}
				}
			}
		}
	};
	
	
}
