/*
 * Lists the user's submitted feedback. onCreate starts a background POST for the session's
 * feedback, and the main-thread handler parses the JSON into MyFeedback objects in list. It then
 * rebuilds the ListView adapter from that list. A zero count swaps in the empty panel, and tapping
 * a row sends that MyFeedback to the detail screen. list is shared by the handler and the click
 * listener; row positions line up with it because the adapter copies it in order.
 */
package cn.Evviro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.Evviro.Data.UserInfoManager;
import cn.Evviro.Lib.ClickProxy;
import cn.Evviro.Lib.GlobalData;
import cn.Evviro.Lib.HttpPostEvviro;
import cn.Evviro.Lib.LogFile;
import cn.Evviro.UI.LoadingDialog;

import com.baidu.mobstat.StatService;

import java.io.IOException;
import java.net.MalformedURLException;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFeedbackActivity extends Activity {

	ListView feedbackListView = null;// 列表视图

	private ArrayList<MyFeedback> list = null;// 数据

	EvviroApplication vzyApp = null;// vzoneapp 全局参数
	UserInfoManager userInfo = new UserInfoManager();// 用户信息管理

	LoadingDialog loadingDialog = null;// 获取数据弹出窗口

	LinearLayout noListLL = null;// 无列表
	LinearLayout ListLL = null;// 列表
	LinearLayout backLL = null;// 返回

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_feedback);

		vzyApp = (EvviroApplication) getApplicationContext();

		feedbackListView = (ListView) findViewById(R.id.listview_my_feedback);
		// The listener reads positions from list, so it relies on the adapter holding the same
		// items in the same order.
		feedbackListView.setOnItemClickListener(itemClickListener); // 列表点击事件

		ListLL = (LinearLayout) findViewById(R.id.LinearLayout_listView);
		noListLL = (LinearLayout) findViewById(R.id.LinearLayout_noListView);

		list = new ArrayList<MyFeedback>();

		backLL = (LinearLayout) findViewById(R.id.LinearLayout_back_my_feedback);
		backLL.setOnClickListener(new ClickProxy(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}));

		// 访问服务器
		new Thread(requestMyFeedback).start();
		// The dialog is created after the thread starts. The reply is only handled on the main
		// thread after onCreate returns, so loadingDialog is already set by then.
		loadingDialog = new LoadingDialog(this, "正在获取反馈消息，请稍后...",
				R.drawable.ic_dialog_loading);
		loadingDialog.show();
	}

	// 线程在后台请求 我的意见反馈列表数据
	Runnable requestMyFeedback = new Runnable() {
		// Results go to the handler under the key "requestMyFeedback": the body on HTTP 200, or
		// "500" on another status or an I/O failure. If the URL is malformed nothing is stored,
		// and the handler treats that like an empty reply.
		@Override
		public void run() {
			String server_url = GlobalData.getConfig().getServerURL();
			 
			String url = server_url
					+ "ListOpinionFeedbackBySessionToken?"
					+ "sessionToken=" + userInfo.getSessionToken()
					+ vzyApp.getLoginTypeStr();
			Message msg = new Message();
			Bundle data = new Bundle();
			try {
				HttpPostEvviro request = new HttpPostEvviro(url,getApplicationContext());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// All parameters are in the query string, so the POST carries an empty UTF-8 form
				// body.
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				HttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);// 请求超时
				httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
						10000);// 读取超时
				HttpResponse response = httpClient.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// The body is decoded as GB2312 regardless of the charset the response
					// declares.
					String resContent = EntityUtils.toString(
							response.getEntity(), "gb2312");
					data.putString("requestMyFeedback", resContent);
				} else {
					data.putString("requestMyFeedback", "500");
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				data.putString("requestMyFeedback", "500");
			}
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};

	// 处理请求返回的 我的意见反馈列表数据
	Handler handler = new Handler() {

		// Runs on the main thread, because the handler was created while the activity was being
		// built there.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String rst = msg.getData().getString("requestMyFeedback");
			if (loadingDialog != null)
				loadingDialog.dismiss();
			if (rst == null || rst.length() == 0) {

			} else if (rst.equals("500")) {
				LogFile.v("network", "服务请求失败！");
			} else {
				try {
					// Cleared first so a reply never appends to earlier items. With a busy reply,
					// the now-empty list is still pushed to the view.
					list.clear();
					JSONObject jsonObj = new JSONObject(rst);
					if (!jsonObj.has("isListOpinionFeedbackBySessionToken")) {
						Toast.makeText(getApplicationContext(), "服务器正忙！",
								Toast.LENGTH_SHORT).show();
						updateData();
						return;
					}
					boolean isListOpinionFeedbackBySessionToken = jsonObj
							.getBoolean("isListOpinionFeedbackBySessionToken");
					// A false flag or a missing count leaves list empty. updateData then shows an
					// empty ListView without the no-list panel.
					if (isListOpinionFeedbackBySessionToken && jsonObj.has("opinionFeedbackNum")) {
						int opinionFeedbackNum = jsonObj.getInt("opinionFeedbackNum");
						if (opinionFeedbackNum == 0) {
							noListLL.setVisibility(View.VISIBLE);
							ListLL.setVisibility(View.GONE);
						} else {
							noListLL.setVisibility(View.GONE);
							ListLL.setVisibility(View.VISIBLE);
							if (jsonObj.has("opinionFeedbackList")) {
								JSONArray jsonArr = jsonObj
										.getJSONArray("opinionFeedbackList");
								// Each element must carry all six fields. A missing one throws
								// JSONException, and the items added before it stay in list.
								for (int i = 0; i < jsonArr.length(); i++) {
									JSONObject obj = (JSONObject) jsonArr.opt(i);
									// 创建一个MyFeedback对象，并赋值
									MyFeedback feedback = new MyFeedback();
									feedback.setCommitTime(obj
											.getString("commitTime"));
									feedback.setId(obj.getInt("id"));
									feedback.setOpinionContent(obj
											.getString("opinionContent"));
									feedback.setOpinionType(obj
											.getInt("opinionType"));
									feedback.setUserId(obj.getInt("userId"));
									feedback.setUserType(obj.getInt("userType"));
									list.add(feedback);
								}
							}
						}
					}
				} catch (JSONException ex) {
					LogFile.v(ex);
				}
				// Runs after both success and JSONException, so whatever was parsed before a
				// failure is still shown.
				updateData();
			}
		}
	};

	// listView 点击监听器
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// position indexes list directly. The item goes into the Bundle through
			// putSerializable, which only accepts a Serializable type.
			MyFeedback data = list.get(position);
			Intent intent = new Intent(MyFeedbackActivity.this,
					MyFeedbackDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", data);
			intent.putExtras(bundle);
			MyFeedbackActivity.this.startActivity(intent);
		}
	};

	// 刷新列表数据
	public void updateData() {
		// 设置适配器
		MyFeedbackAdapter adapter = new MyFeedbackAdapter(this,
				R.layout.list_item_my_feedback, list);
		// A new adapter is built on each refresh because it copies list when constructed. Changing
		// list alone would not update the rows.
		feedbackListView.setAdapter(adapter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "我的意见反馈页面");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "我的意见反馈页面");
	}
	

}
