/*
 * Shows one order message passed in through the intent and lets the user delete it on the server.
 * onCreate copies the message fields into plain fields and then into the views. The delete button
 * opens a confirm dialog; confirming sets the activity result, shows a loading dialog and runs
 * requestDelete on a new thread. That thread hands the server's reply, or the marker "500", to
 * handlerDelete on the main thread, which closes the dialog and finishes the page once the server
 * confirms the deletion.
 */
package cn.Evviro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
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

public class OrderMessageDetailActivity extends Activity{

	UserInfoManager userInfo = new UserInfoManager();
	EvviroApplication vzyApp = null;
	LoadingDialog loadingDialog = null;
	
	/**
	 * Null when the intent carries no "data" extra; the display strings then stay empty and
	 * messageId stays 0, which is the id the delete request would send.
	 */
	MessageData message = null;  // 传递过来的数据实体类
	
	TextView messageNameTextView = null;     // 消息主题
	TextView messageTimeTextView = null;     // 消息创建时间
	TextView messageContentTextView = null;  // 消息内容
	TextView deleteTextView = null;          // 删除消息
	LinearLayout backLL = null;
	
	String messageName = "";
	String messageTime = "";
	String messageContent = "";
	Integer messageId = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState){		
		// Must come before setContentView, since Android rejects window feature requests once the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_message_detail);
		
		vzyApp = (EvviroApplication)getApplicationContext();
		
		message = (MessageData)getIntent().getSerializableExtra("data");
		if(message != null) {
			messageId = message.getId();
			messageName = message.getMessageName();
			messageTime = message.getMessageTime();
			messageContent = message.getMessageContent();
		}
		
		// 返回直接退出本页面
		backLL = (LinearLayout)findViewById(R.id.LinearLayout_back_order_message_detail);
		backLL.setOnClickListener(new ClickProxy(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				finish();
			}
		}));
		
		// 消息主题
		messageNameTextView = (TextView)findViewById(R.id.txt_message_name);
		messageNameTextView.setText(messageName);
		
		// 消息创建时间
		messageTimeTextView = (TextView)findViewById(R.id.txt_message_time);
		messageTimeTextView.setText(messageTime);
		
		// 消息内容
		messageContentTextView = (TextView)findViewById(R.id.txt_message_content);
		messageContentTextView.setText(messageContent);
		
		// 删除此消息
		deleteTextView = (TextView)findViewById(R.id.textView_delete_message);
		deleteTextView.setOnClickListener(new ClickProxy(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				deleteDialog();
			}
		}));
	}
	
	/**
	 * Confirming sets RESULT_OK with result "deleteOrderMessage" before the request runs, so the
	 * caller receives that result whenever this page later closes, whatever the server replies.
	 */
	public void deleteDialog() {
		MyDialog.show(this, "确定删除该消息吗?", "取消", "确定", 		
				new MyDialog.OnConfirmListener() {
					@Override
					public void onConfirmClick() {
						Intent intent = new Intent();
						intent.putExtra("result", "deleteOrderMessage");
						setResult(RESULT_OK, intent);
						
						// Kept in a field so handlerDelete can dismiss it when the reply arrives.
						loadingDialog = new LoadingDialog(OrderMessageDetailActivity.this, "正在删除，请稍候...", R.drawable.ic_dialog_loading);
						loadingDialog.show();
						new Thread(requestDelete).start();
					}
				}, 
				new MyDialog.OnCancleListener() {		
					@Override
					public void onCancleClick() {		
					}
				});
	}
	
	// 删除此消息
	Runnable requestDelete = new Runnable() {
		
		@Override
		public void run() {
			String server_url = GlobalData.getConfig().getServerURL();
			// The message id and session token go in the query string, the login-type suffix is
			// appended directly after the token, and the posted form body is empty.
			String urlStr = server_url + "DeleteMessageById?messageId=" + messageId 
					+ "&sessionToken=" + userInfo.getSessionToken() + vzyApp.getLoginTypeStr();
		
			Message msg = new Message();
			Bundle data = new Bundle();
			try{		
				HttpPostEvviro request = new HttpPostEvviro(urlStr, getApplicationContext());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				
				DefaultHttpClient httpClient = new DefaultHttpClient();
				// Connect and read timeouts are 10000 ms each; a timeout surfaces as an
				// IOException and becomes "500".
				httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
				HttpResponse response = httpClient.execute(request);     

			 	if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
			 		// The body is decoded as gb2312 whatever charset the response declares.
			 		String resContent = EntityUtils.toString(response.getEntity(),"gb2312");
			 		data.putString("requestDelete", resContent);
			 	} else {
			 		data.putString("requestDelete", "500");
			 	}
			}catch (MalformedURLException e) {
			   // A malformed URL leaves the bundle without a requestDelete entry, so the handler
			   // only dismisses the dialog.
			   e.printStackTrace();			
			}			
			catch (IOException e) {
			   e. printStackTrace();	
			   data.putString("requestDelete", "500");
			}		
			msg.setData(data);
			handlerDelete.sendMessage(msg);
		}
	};
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch dialogs, toasts and finish().
	 */
	Handler handlerDelete = new Handler(){
		public void handleMessage(Message msg){	
			
			super.handleMessage(msg);
			
			String val = msg.getData().getString("requestDelete");	
			
			// Dismissed before any of the early returns, so every reply, including failures,
			// closes the loading dialog.
			if(loadingDialog != null) {
				loadingDialog.dismiss();
			}
			
			if((val == null)||(val.length() == 0))
		 		return;
			
			// The marker stands for a non-200 status or an IO error; it is only logged, so the
			// user sees nothing.
			if(val.equals("500")){
				LogFile.v("network", "服务请求失败！");
				return ;
			}
			try {
				JSONObject jsonObj = new JSONObject(val);
				// isDeleteMessage true shows success and closes the page, false does nothing, and
				// a reply without the key shows the failure toast.
				if (jsonObj.has("isDeleteMessage")) {
					boolean isDeleteMessage =  jsonObj.getBoolean("isDeleteMessage");
					if(isDeleteMessage) {
						Toast.makeText(getApplicationContext(), "消息删除成功！", Toast.LENGTH_SHORT).show();
						finish();
					}
				} else {
					Toast.makeText(getApplicationContext(), "消息删除失败，请重试！", Toast.LENGTH_SHORT).show();
				}			
			} catch (JSONException e) {	
				// A reply that is not valid JSON is only logged.
				LogFile.v(e);			
			}	
		}
	};
}
