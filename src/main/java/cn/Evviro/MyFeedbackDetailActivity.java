/*
 * Shows one feedback entry and the replies to it. onCreate takes the MyFeedback passed as the
 * "data" extra and fills the content and date views. It then starts requestOpinionReply on a
 * worker thread and shows a loading dialog. The worker posts the raw response, or "500" on a
 * non-200 status or I/O error, to handler under the key "requestOpinionReply". handler dismisses
 * the dialog, parses the JSON into list and calls updateData to bind it to the ListView.
 */
package cn.Evviro;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFeedbackDetailActivity extends Activity {

	EvviroApplication vzyApp = null;
	UserInfoManager userInfo = new UserInfoManager();
	LoadingDialog loadingDialog = null;
	MyFeedback feedback = null;
	
	ListView replyListView = null;
	private ArrayList<OpinionReply> list = null;
	
	TextView opinionContentTextView = null;
	TextView opinionCommitTimeTextView = null;
	
	LinearLayout backLL = null;
	
	String opinionCommitTime = "";
	String opinionContent = "";
	Integer opinionFeedBackId = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_feedback_detail);
		
		vzyApp = (EvviroApplication)this.getApplicationContext();
		
		feedback = (MyFeedback)this.getIntent().getSerializableExtra("data");
		// Without the extra the defaults stay, so the views show empty text and the request is
		// still sent with feedback id 0.
		if(feedback != null){
			opinionFeedBackId = feedback.getId();
			// Keeps the first ten characters of the commit time, so a value beginning with a
			// yyyy-MM-dd date shows only that date; the string must be at least ten characters
			// long.
			opinionCommitTime = feedback.getCommitTime().substring(0, 10);
			opinionContent = feedback.getOpinionContent();
		}
		
		list = new ArrayList<OpinionReply>();
		replyListView = (ListView) this.findViewById(R.id.listview_opinion_reply);
		backLL = (LinearLayout) this.findViewById(R.id.LinearLayout_back_my_feedback_detail);
		backLL.setOnClickListener(new ClickProxy(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyFeedbackDetailActivity.this.finish();
			}
		}));
		
		opinionContentTextView = (TextView)findViewById(R.id.textView_opinion_content);
		opinionContentTextView.setText(opinionContent);
		opinionCommitTimeTextView = (TextView)findViewById(R.id.textView_commit_time);
		opinionCommitTimeTextView.setText(opinionCommitTime);
		
		// The thread starts before loadingDialog is assigned, but handler runs on this same main
		// thread, so its message cannot be handled until onCreate returns and the dialog exists.
		new Thread(requestOpinionReply).start();
		loadingDialog = new LoadingDialog(this, "正在获取回复消息...", R.drawable.ic_dialog_loading);
		loadingDialog.show();
	}
	
	/**
	 * Built during construction on the main thread, so this no-argument Handler uses the main
	 * looper and may touch views.
	 */
	Handler handler = new Handler(){
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String rst = msg.getData().getString("requestOpinionReply");
			
			if(loadingDialog != null) loadingDialog.dismiss();
			// Null means the worker caught MalformedURLException and stored nothing, so only the
			// dialog is dismissed.
			if(rst == null || rst.length()  == 0){
				
			}else if(rst.equals("500")){
				LogFile.v("network","服务请求失败！");
			}else{
				try {
					// Cleared first so each response replaces earlier replies instead of appending
					// to them.
					list.clear();
					JSONObject jsonObj = new JSONObject(rst);
					if(!jsonObj.has("isListOpinionReplyBySessionToken")){
						Toast.makeText(getApplicationContext(), "服务器正忙！", Toast.LENGTH_SHORT).show();
						return;
					}
					boolean isListOpinionReplyBySessionToken = jsonObj.getBoolean("isListOpinionReplyBySessionToken");
					// When the flag is false or opinionReplyNum is absent, control falls through
					// to updateData with the list empty.
					if(isListOpinionReplyBySessionToken){
						if(jsonObj.has("opinionReplyNum")){
							int opinionReplyNum = jsonObj.getInt("opinionReplyNum");
							if(opinionReplyNum > 0){
								if(jsonObj.has("opinionReplyList")){
									JSONArray jsonArr = jsonObj.getJSONArray("opinionReplyList");
									for(int i=0; i<jsonArr.length(); i++){
										JSONObject obj = (JSONObject) jsonArr.opt(i);
										OpinionReply reply = new OpinionReply();
										reply.setCommitTime(obj.getString("commitTime"));
										reply.setContent(obj.getString("content"));
										reply.setId(obj.getInt("id"));
										reply.setOpinionId(obj.getInt("opinionId"));
										reply.setUserId(obj.getInt("userId"));
										reply.setUserType(obj.getInt("userType"));
										list.add(reply);
									}
								}
							}else{
								// A count of zero or less returns before updateData, so the
								// ListView keeps whatever adapter it already had.
								Toast.makeText(getApplicationContext(), "暂无回复！", Toast.LENGTH_SHORT).show();
								return;
							}
						}
					}
				} catch (JSONException e) {
					// A parse error part-way leaves the replies read so far in list, and
					// updateData still binds them.
					LogFile.v(e);
				}
				updateData();
			}
		}
	};
	
	Runnable requestOpinionReply = new Runnable() {
		@Override
		public void run() {
			String server_url  = GlobalData.getConfig().getServerURL();
			// The query carries the session token, the feedback id and the login-type suffix,
			// while the posted form body is empty.
			String urlStr = server_url + "ListOpinionReplyBySessionToken?sessionToken="
						  + userInfo.getSessionToken() + "&opinionFeedBackId=" + opinionFeedBackId + vzyApp.getLoginTypeStr();
			Message msg = new Message();
			Bundle data = new Bundle();
			try {
				HttpPostEvviro request = new HttpPostEvviro(urlStr, getApplicationContext());
				List<NameValuePair> params= new ArrayList<NameValuePair>();
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				HttpClient httpClient = new DefaultHttpClient(); 
				httpClient.getParams().setParameter("http.connection.timeout",10000);
				httpClient.getParams().setParameter("http.socket.timeout",10000);
				HttpResponse response = httpClient.execute(request);
				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
					// The body is decoded as gb2312 whatever charset the response declares.
					String resContent = EntityUtils.toString(response.getEntity(),"gb2312");
					data.putString("requestOpinionReply", resContent);
				}else{
					data.putString("requestOpinionReply", "500");
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				data.putString("requestOpinionReply", "500");
			} 
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};
	
	public void updateData(){
		// A new adapter is built over the shared list on every call.
		OpinionReplyAdapter adapter = new OpinionReplyAdapter(this,R.layout.list_item_opinion_reply,list);
		replyListView.setAdapter(adapter);
	}
	
	
}
