/*
 * Collects user feedback and sends it to the server. The five type labels form a single-choice
 * toggle held in five boolean flags. The confirm handler checks the opinion text, phone, email and
 * network, shows a loading dialog and starts a background thread. That thread URL-encodes the
 * values, sends them in the request's query string and passes the response body, or the marker
 * "500", through a Bundle to a Handler, which closes the dialog, parses the JSON reply and on
 * success clears the inputs. The click handler writes the opinion, telephone, email and
 * opinionType fields before starting the thread, which then reads them.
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

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class OpinionFeedbackActivity extends Activity {
	/**
	 * One instance per activity; the submit thread reads its session token when it builds the URL.
	 */
	UserInfoManager userInfo = new UserInfoManager();
	LoadingDialog loadingDialog = null;
	/**
	 * Set in onCreate; the submit thread appends its login type text to the URL.
	 */
	EvviroApplication vzyApp = null;
	LinearLayout backLL = null;// 返回按钮
	TextView feedbackType1 = null;// 意见反馈类型
	TextView feedbackType2 = null;
	TextView feedbackType3 = null;
	TextView feedbackType4 = null;
	TextView feedbackType5 = null;

	TextView ensureTextView = null;// 确认按钮
	EditText opinionEditText = null;
	EditText emailEditText = null;
	EditText telephoneEditText = null;
	
	//反馈意见数据
	String opinion = "", telephone = "", email = "";
	/**
	 * Stays 0 until a submit finds a selected type, and keeps its last value when a later submit
	 * finds none.
	 */
	int opinionType = 0;
	
	/**
	 * A false flag means that type is selected (painted pink). Clicking a type whose flag is true
	 * paints it pink and the others blue, clears its flag and sets the others. Clicking it again
	 * paints it blue and sets the flag.
	 */
	boolean isType1 = false;
	/**
	 * Only type 1 starts false, so type 1 counts as chosen before the user taps any label.
	 */
	boolean isType2 = true;
	boolean isType3 = true;
	boolean isType4 = true;
	boolean isType5 = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_opinion_feedback);
		vzyApp = (EvviroApplication) getApplicationContext();

		// 初始化控件
		// 初始化返回按钮
		backLL = (LinearLayout) findViewById(R.id.LinearLayout_back_opinion_feedback);
		backLL.setOnClickListener(new ClickProxy(new OnClickListener() {
			public void onClick(View arg0) {
				OpinionFeedbackActivity.this.finish();
			}
		}));

		opinionEditText = (EditText) findViewById(R.id.editText_opinion);
		emailEditText = (EditText) findViewById(R.id.editText_email);
		telephoneEditText = (EditText) findViewById(R.id.editText_telephone);

		// 初始化评论类型1
		feedbackType1 = (TextView) findViewById(R.id.feedback_type1);
		// The listener touches feedbackType2 to 5, which are assigned further down; that works
		// because clicks can only arrive after onCreate returns.
		feedbackType1.setOnClickListener(new ClickProxy(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example from the start state (1 false, the rest true): tapping type 1 takes the
				// else branch, which paints it blue and sets its flag. No type is then chosen, and
				// opinionType is left as it was. Tapping again paints it pink and clears the flag.
				if (isType1) {
					feedbackType1.setBackgroundResource(R.drawable.vzcoin_pink);
					feedbackType2.setBackgroundResource(R.drawable.vzcoin_blue);
					feedbackType3.setBackgroundResource(R.drawable.vzcoin_blue);
					feedbackType4.setBackgroundResource(R.drawable.vzcoin_blue);
					feedbackType5.setBackgroundResource(R.drawable.vzcoin_blue);
					isType1 = false;
					isType2 = isType3 = isType4 = isType5 = true;
				} else {
					feedbackType1.setBackgroundResource(R.drawable.vzcoin_blue);
					isType1 = true;
				}
			}
		}));

		// 初始化评论类型2
		feedbackType2 = (TextView) findViewById(R.id.feedback_type2);
		feedbackType2.setOnClickListener(new ClickProxy(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isType2) {
					feedbackType1.setBackgroundResource(R.drawable.vzcoin_blue);
					feedbackType2.setBackgroundResource(R.drawable.vzcoin_pink);
					feedbackType3.setBackgroundResource(R.drawable.vzcoin_blue);
					feedbackType4.setBackgroundResource(R.drawable.vzcoin_blue);
					feedbackType5.setBackgroundResource(R.drawable.vzcoin_blue);
					isType2 = false;
					isType1 = isType3 = isType4 = isType5 = true;
				} else {
					feedbackType2.setBackgroundResource(R.drawable.vzcoin_blue);
					isType2 = true;
				}
			}
		}));

		// 初始化评论类型3
		feedbackType3 = (TextView) findViewById(R.id.feedback_type3);
		feedbackType3.setOnClickListener(new ClickProxy(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isType3) {
					feedbackType1.setBackgroundResource(R.drawable.vzcoin_blue);
					feedbackType2.setBackgroundResource(R.drawable.vzcoin_blue);
					feedbackType3.setBackgroundResource(R.drawable.vzcoin_pink);
					feedbackType4.setBackgroundResource(R.drawable.vzcoin_blue);
					feedbackType5.setBackgroundResource(R.drawable.vzcoin_blue);
					isType3 = false;
					isType1 = isType2 = isType4 = isType5 = true;
				} else {
					feedbackType3.setBackgroundResource(R.drawable.vzcoin_blue);
					isType3 = true;
				}
			}
		}));

		// 初始化评论类型4
		feedbackType4 = (TextView) findViewById(R.id.feedback_type4);
		feedbackType4.setOnClickListener(new ClickProxy(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isType4) {
					feedbackType1.setBackgroundResource(R.drawable.vzcoin_blue);
					feedbackType2.setBackgroundResource(R.drawable.vzcoin_blue);
					feedbackType3.setBackgroundResource(R.drawable.vzcoin_blue);
					feedbackType4.setBackgroundResource(R.drawable.vzcoin_pink);
					feedbackType5.setBackgroundResource(R.drawable.vzcoin_blue);
					isType4 = false;
					isType1 = isType2 = isType3 = isType5 = true;
				} else {
					feedbackType4.setBackgroundResource(R.drawable.vzcoin_blue);
					isType4 = true;
				}
			}
		}));

		// 初始化评论类型5
		feedbackType5 = (TextView) findViewById(R.id.feedback_type5);
		feedbackType5.setOnClickListener(new ClickProxy(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isType5) {
					feedbackType1.setBackgroundResource(R.drawable.vzcoin_blue);
					feedbackType2.setBackgroundResource(R.drawable.vzcoin_blue);
					feedbackType3.setBackgroundResource(R.drawable.vzcoin_blue);
					feedbackType4.setBackgroundResource(R.drawable.vzcoin_blue);
					feedbackType5.setBackgroundResource(R.drawable.vzcoin_pink);
					isType5 = false;
					isType1 = isType2 = isType3 = isType4 = true;
				} else {
					feedbackType5.setBackgroundResource(R.drawable.vzcoin_blue);
					isType5 = true;
				}
			}
		}));

		// 初始化确认按钮
		ensureTextView = (TextView) findViewById(R.id.textView_opinion_feedback_ensure);
		ensureTextView.setOnClickListener(new ClickProxy(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed here, so the empty check below also rejects text made only of spaces.
				opinion = opinionEditText.getText().toString().trim();
				// Takes the number of the first type whose flag is false; if none is false,
				// opinionType keeps its previous value, which is 0 before any submit.
				if(!isType1){
					opinionType = 1;
				}else if(!isType2){
					opinionType = 2;
				}else if(!isType3){
					opinionType = 3;
				}
				else if(!isType4){
					opinionType = 4;
				}
				else if(!isType5){
					opinionType = 5;
				}
				
				// 判断里面的内容是否为空
				if (opinion != null && !opinion.trim().equals("")) {
					String strPhone = telephoneEditText.getText().toString().trim();
					boolean judgePhone = MyTools.isMobileNO(strPhone);
					// An empty phone field is allowed; only a filled-in number must pass
					// MyTools.isMobileNO. The email below follows the same rule with
					// MyTools.isEmail.
					if (strPhone.equals("") || judgePhone == true) {// 判断格式是否正确
						String strEmail = emailEditText.getText().toString().trim();
						boolean judgeEmail = MyTools.isEmail(strEmail);
						// 判断邮箱格式是否正确
						if (!strEmail.equals("") && !judgeEmail) {
							Toast.makeText(OpinionFeedbackActivity.this,
									"邮箱格式不正确！", Toast.LENGTH_SHORT)
									.show();
						} else {
							// Checked before the dialog is shown, so an offline tap costs only a
							// toast.
							if (!EnvInfo
									.isNetworkAvailable(getApplicationContext())) {
								Toast.makeText(OpinionFeedbackActivity.this,
										"无可用网络，请检查网络设置。",
										Toast.LENGTH_SHORT).show();
							} else {
								// 显示等待动画
								loadingDialog = new LoadingDialog(
										OpinionFeedbackActivity.this, "正在提交，请稍候...",
										R.drawable.ic_dialog_loading);
								// The Handler dismisses this dialog when the thread's message
								// arrives.
								loadingDialog.show();
								// Copied to the fields only after validation passes, because the
								// thread reads the fields rather than these locals.
								telephone = strPhone;
								email = strEmail;
								new Thread(submitOpinionFeedback).start();
							}
						}
					} else {
						Toast.makeText(OpinionFeedbackActivity.this, "手机号格式错误！",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(OpinionFeedbackActivity.this, "请输入反馈意见再提交！",
							Toast.LENGTH_SHORT).show();
				}
			}
		}));
	}

	// 向服务端发送提交反馈意见请求
	Runnable submitOpinionFeedback = new Runnable() {
		public void run() {
			try {
				// Each field is replaced by its encoded form. Every Java runtime supports UTF-8,
				// so the catch is not expected to run.
				opinion = URLEncoder.encode(opinion,"UTF-8");
				telephone = URLEncoder.encode(telephone, "UTF-8");
				email = URLEncoder.encode(email, "UTF-8");
			} catch (UnsupportedEncodingException e3) {
				e3.printStackTrace();
			}
			// The login type text from the application is appended directly after the email value,
			// with no separator between them.
			String server_url = GlobalData.getConfig().getServerURL();
			// All values travel in the query string.
			String urlStr = server_url + "AddOpinionFeedback?" + "sessionToken="// 构建url字符串
					+ userInfo.getSessionToken() + "&opinionContent="
					+ opinion + "&opinionType="
					+ opinionType + "&telephone=" + telephone + "&email=" + email + vzyApp.getLoginTypeStr();
			Message msg = new Message();
			Bundle data = new Bundle();

			try {
				HttpPostEvviro request = new HttpPostEvviro(urlStr,
						getApplicationContext());
				// The list stays empty, so the form body carries nothing and the server sees only
				// the query string.
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				HttpClient httpClient = new DefaultHttpClient();
				// Both timeouts are 10000 ms, one for connecting and one for waiting on data, so a
				// stalled server makes execute throw an IOException within that time.
				httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000); // 设置连接超时时间
				httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000); // 设置等待数据超时时间
				HttpResponse response = httpClient.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// The body is decoded as gb2312, whatever charset the response declares.
					String resContent = EntityUtils.toString(response
							.getEntity(), "gb2312");
					data.putString("submitOpinionFeedback", resContent);
				} else {
					// A status other than 200 gets the same "500" marker as a failed request, so
					// the Handler cannot tell the two apart.
					data.putString("submitOpinionFeedback", "500");
				}
			} catch (MalformedURLException e) {
				// MalformedURLException is caught before its parent IOException and puts no value
				// in the Bundle, so the Handler gets null and only closes the dialog.
				e.printStackTrace();
			} catch (IOException e) {// 请求失败
				e.printStackTrace();
				data.putString("submitOpinionFeedback", "500");
			}
			msg.setData(data);
			// sendMessage queues the message to the Handler's thread, where the views can be
			// touched.
			handler.sendMessage(msg);
		}
	};

	// 反馈信息的回调
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String val = msg.getData().getString("submitOpinionFeedback");
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			// An empty or missing value, as after a bad URL, skips everything except closing the
			// dialog.
			if (val != null && val.length() != 0) {
				// For "500" the user sees nothing; the failure goes only to the log.
				if (val.equals("500")) {
					LogFile.v("network", "服务请求失败！");
				} else {
					try {
						JSONObject jsonObj = new JSONObject(val);
						// A reply whose isAddOpinionFeedback is false shows nothing; a reply
						// without that key shows its message field instead.
						if(jsonObj.has("isAddOpinionFeedback")){
							boolean isAddOpinionFeedback = jsonObj.getBoolean("isAddOpinionFeedback");
							if(isAddOpinionFeedback){
								Toast.makeText(getApplicationContext(), "您的反馈已提交成功！",
										Toast.LENGTH_SHORT).show();
								// Clears all three inputs and paints all five labels blue; the
								// isType flags are not changed here.
								opinionEditText.setText("");
								emailEditText.setText("");
								telephoneEditText.setText("");
								feedbackType1.setBackgroundResource(R.drawable.vzcoin_blue);
								feedbackType2.setBackgroundResource(R.drawable.vzcoin_blue);
								feedbackType3.setBackgroundResource(R.drawable.vzcoin_blue);
								feedbackType4.setBackgroundResource(R.drawable.vzcoin_blue);
								feedbackType5.setBackgroundResource(R.drawable.vzcoin_blue);
							}
						}else{
							Toast.makeText(getApplicationContext(),
									jsonObj.getString("message"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) { // 抛出异常
						LogFile.v(e);
					}
				}
			}
		}
	};

	protected void onPause() {
		super.onPause();

		// The page name must match the one given to onPageStart in onResume.
		StatService.onPageEnd(OpinionFeedbackActivity.this, "意见反馈页面");

	}

	protected void onResume() {
		super.onResume();

		StatService.onPageStart(OpinionFeedbackActivity.this, "意见反馈页面");

	}
}
