/*
 * Shows the message centre screen. On creation it starts three background threads that fetch the
 * newest system message, the newest order message and the unread order-message count. Each thread
 * posts the raw response text through its own Handler back to the main thread, where the JSON is
 * parsed and the matching views are updated. The settings button opens a popup whose mark-all-read
 * item asks for confirmation, then sends the mark-all-read request behind a loading dialog. Every
 * request URL uses the same vzyApp login-type suffix, and every handler closes the one shared
 * loadingDialog.
 */
package cn.Evviro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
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

public class MessageActivity extends Activity implements OnClickListener
{
	/**
	 * Every request runnable reads this to append the login-type suffix, so it is assigned in
	 * onCreate before any thread is started.
	 */
	EvviroApplication vzyApp = null;
	/**
	 * Supplies the session token for the order-message, unread-count and mark-all-read URLs; the
	 * system-message URL does not use it.
	 */
	UserInfoManager userInfo = new UserInfoManager();
	/**
	 * Created only in the mark-all-read confirm callback, so it stays null until then and earlier
	 * handlers skip the dismiss. Because every handler dismisses it, the dialog closes on
	 * whichever response arrives first, not only on the mark-all-read reply.
	 */
	LoadingDialog loadingDialog = null;
	
	/**
	 * Built lazily on the first settings tap and reused for later taps, so the focus listener is
	 * attached once.
	 */
	PopupWindowMessage popupWindow = null;
	LinearLayout settingLL = null;
	LinearLayout systemMessageLL = null;
	LinearLayout myFeedbackLL = null;
	LinearLayout helpLL = null;
	LinearLayout orderMessageLL = null;
	LinearLayout backLL = null;
	
	/**
	 * In this class the system-message icon is only looked up; the order-message icon is swapped
	 * by the unread-count handler.
	 */
	ImageView systemMessageImgView = null;
	ImageView orderMessageImgView = null;
	/**
	 * These text views show the name of the newest message of each kind, filled in by the two list
	 * handlers.
	 */
	TextView systemMessageNewTextView = null;
	TextView orderMessageNewTextView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before setContentView, otherwise it
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		// This must run before the threads below start, because their runnables dereference
		// vzyApp.
		vzyApp = (EvviroApplication)getApplicationContext();

		backLL = (LinearLayout)findViewById(R.id.LinearLayout_back_message);
		backLL.setOnClickListener(new ClickProxy(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MessageActivity.this.finish();
			}
		}));

		settingLL = (LinearLayout)findViewById(R.id.LinearLayout_setting);
		settingLL.setOnClickListener(new ClickProxy(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupMenu();
			}
		}));

		helpLL = (LinearLayout)findViewById(R.id.linearLayout_help_message);
		helpLL.setOnClickListener(new ClickProxy(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent_Help = new Intent(getApplicationContext(), HelpActivity.class);
				startActivity(intent_Help);
			}
		}));
		
		systemMessageLL = (LinearLayout)findViewById(R.id.linearLayout_system_message);
		systemMessageLL.setOnClickListener(new ClickProxy(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent_SystemMessage = new Intent(getApplicationContext(),  SystemMessageActivity.class);
				startActivity(intent_SystemMessage);
			}
		}));
		
		orderMessageLL = (LinearLayout)findViewById(R.id.linearLayout_order_message);
		orderMessageLL.setOnClickListener(new ClickProxy(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent_OrderMessage = new Intent(getApplicationContext(),  OrderMessageActivity.class);
				startActivity(intent_OrderMessage);
			}
		}));
		
		myFeedbackLL = (LinearLayout)findViewById(R.id.linearLayout_my_feedback);
		myFeedbackLL.setOnClickListener(new ClickProxy(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent_MyFeedback = new Intent(getApplicationContext(),  MyFeedbackActivity.class);
				startActivity(intent_MyFeedback);
			}
		}));
		
		systemMessageImgView = (ImageView)findViewById(R.id.imgView_system_message);
		orderMessageImgView = (ImageView)findViewById(R.id.imgView_order_message);
		systemMessageNewTextView = (TextView)findViewById(R.id.textView_system_message_new);
		orderMessageNewTextView = (TextView)findViewById(R.id.textView_order_message_new);
		
		// The three requests run in parallel, so their replies may arrive in any order; each
		// handler updates only its own views. onResume also starts requestUnreadOrderMessageNum,
		// so on first display the unread count is fetched twice.
		new Thread(requestSystemMessage).start();
		new Thread(requestOrderMessage).start();
		new Thread(requestUnreadOrderMessageNum).start();
	}

	/**
	  * 描述：显示菜单.
	  */
	private void showPopupMenu() {
		if (popupWindow == null) {
			// The activity is passed both as context and as the second argument; its own onClick
			// handles the popup's mark-all-read item id.
			popupWindow = new PopupWindowMessage(this, this, 260, 180);
			//设置焦点改变事件
			popupWindow.getContentView().setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus) {
						popupWindow.dismiss();
					}
				}
			});
		}

		// Focusable is set before showing so the content can gain focus, which the dismiss-on-blur
		// listener depends on; update() applies the state to a window that is already showing.
		popupWindow.setFocusable(true);
		popupWindow.showAsDropDown(settingLL);
		popupWindow.update();
	}

	/**
	 * Asks the user to confirm marking everything read. Confirm starts the request thread and then
	 * shows the loading dialog; cancel does nothing.
	 */
	public void setReadAllDialog()
	{
		MyDialog.show(MessageActivity.this, "确定全部设为已读？", "取消", "确定", new MyDialog.OnConfirmListener() {

			@Override
			public void onConfirmClick() {
				// The thread starts before the dialog is created, but the reply handler runs on
				// the main thread only after this callback returns, so show() always comes before
				// dismiss().
				new Thread(requestSetAllMessageRead).start();
				
				loadingDialog = new LoadingDialog(MessageActivity.this, "正在全部设为已读，请稍等...", R.drawable.ic_dialog_loading);
				loadingDialog.show();
			}
		}, new MyDialog.OnCancleListener() {

			@Override
			public void onCancleClick() {
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        // The popup is dismissed first so the confirmation dialog is not shown underneath it.
        case R.id.linearLayout_popupmenu_settingRead:
            popupWindow.dismiss();
            setReadAllDialog();
            break;
		default:
			break;
		}
	}
	
	/**
	 * Created on the main thread with the default constructor, so it is bound to the main looper
	 * and may touch views. The newest message name is shown only if
	 * isListSystemMessageByPageNumber is true, messageNum is at least 0 and messageList has a
	 * first element. A missing flag key shows a busy toast; a false flag or a negative count
	 * changes nothing.
	 */
	Handler handlerSystemMessage = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			// Null when the runnable hit MalformedURLException, because nothing was stored under
			// the key; the checks below then skip all work.
			String rst = msg.getData().getString("requestSystemMessage");
			if(loadingDialog != null)
			{
				loadingDialog.dismiss();
			}
			
			if(rst != null && rst.length() != 0)
			{
				// "500" is the sentinel the runnable stores for any non-200 status or IOException.
				// For example, a 404 reply becomes "500" and is only logged here.
				if(rst.equals("500"))
				{
					LogFile.v("network", "服务请求失败！");
				}
				else
				{
					try {
						JSONObject jsonObj = new JSONObject(rst);
						
						//判断当前返回的JSON对象中，是否包含“isListSystemMessageByPageNumber”标签
						if (jsonObj.has("isListSystemMessageByPageNumber")) {
							boolean isListSystemMessageByPageNumber = jsonObj
									.getBoolean("isListSystemMessageByPageNumber");
							if (isListSystemMessageByPageNumber) {
								if (jsonObj.has("messageNum")) {
									int messageNum = jsonObj.getInt("messageNum");

									if(messageNum >= 0)
									{
										if (jsonObj.has("messageList")) {
											// opt(0) returns null for an empty array, which the
											// null check below handles. If messageList is not an
											// array, getJSONArray throws and the catch only logs.
											JSONObject obj = (JSONObject) jsonObj.getJSONArray("messageList").opt(0);
											
											//消息列表为空时没有可显示的消息
											if (obj != null) {
												// Every field is required: one missing key throws
												// JSONException before setText, so the text view
												// keeps its old value. Only the name is displayed.
												MessageData systemMessage=new MessageData();
												systemMessage.setId(obj.getInt("id"));
												systemMessage.setMessageContent(obj.getString("messageContent"));
												systemMessage.setMessageName(obj.getString("messageName"));
												systemMessage.setMessageTime(obj.getString("messageTime"));
												systemMessage.setMessageType(obj.getInt("messageType"));
												systemMessage.setReadOrNot(obj.getInt("readOrNot"));
												systemMessage.setUserId(obj.getInt("userId"));
												systemMessage.setUserType(obj.getInt("userType"));

												systemMessageNewTextView.setText(systemMessage.getMessageName());
											}
										}
									}
								}
							}
						}
						//否则，提示服务器正忙
						else {
							Toast.makeText(getApplicationContext(), "服务器正忙！", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException ex) {
						LogFile.v(ex);
					}
				}
			}
			
		}
	};
	
	/**
	 * Runs on a worker thread. It builds the URL, posts an empty UTF-8 form body with 10 s connect
	 * and read timeouts, and decodes a 200 body as gb2312. The result goes to handlerSystemMessage
	 * under the key requestSystemMessage.
	 */
	Runnable requestSystemMessage = new Runnable()
	{
		public void run()
		{
			String urlStr = GlobalData.getConfig().getServerURL();			
			// Result is server URL + "ListSystemMessageByPageNumber?pageIndex=1&recordNumber=10" +
			// login-type suffix, requesting the first page of ten. All parameters travel in the
			// query string.
			urlStr += "ListSystemMessageByPageNumber?pageIndex=1&recordNumber=10"+vzyApp.getLoginTypeStr();	

			// The message is sent even after a failure, so the handler always runs and the empty
			// or "500" bundle tells it what happened.
			Message msg = new Message();
			Bundle data = new Bundle();

			try {
				HttpPostEvviro request = new HttpPostEvviro(urlStr,getApplicationContext());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				HttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 10000);

				HttpResponse response = httpClient.execute(request);

				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String resContent = EntityUtils.toString(
							response.getEntity(), "gb2312");

					data.putString("requestSystemMessage",resContent);
				} else {
					data.putString("requestSystemMessage",
							String.valueOf(HttpStatus.SC_INTERNAL_SERVER_ERROR));
				}
			} catch (MalformedURLException e) {
				// No bundle entry is written here, so the handler reads null and does nothing.
				e.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
				data.putString("requestSystemMessage",
						String.valueOf(HttpStatus.SC_INTERNAL_SERVER_ERROR));
			}

			msg.setData(data);
			handlerSystemMessage.sendMessage(msg);
		}
	};

	/**
	 * Same parse chain as handlerSystemMessage, but it checks the isListMessageByMessageType flag
	 * and fills orderMessageNewTextView.
	 */
	Handler handlerOrderMessage = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			String rst = msg.getData().getString("requestOrderMessage");
			if(loadingDialog != null)
			{
				loadingDialog.dismiss();
			}
			
			if(rst != null && rst.length() != 0)
			{
				if(rst.equals("500"))
				{
					LogFile.v("network", "服务请求失败！");
				}
				else
				{
					try {
						JSONObject jsonObj = new JSONObject(rst);
						
						//判断当前返回的JSON对象中，是否包含“isListMessageByMessageType”标签
						if (jsonObj.has("isListMessageByMessageType")) {
							boolean isListMessageByMessageType = jsonObj.getBoolean("isListMessageByMessageType");
							if (isListMessageByMessageType) {
								if (jsonObj.has("messageNum")) {
									int messageNum = jsonObj.getInt("messageNum");

									if(messageNum >= 0)
									{
										if (jsonObj.has("messageList")) {
											JSONObject obj = (JSONObject) jsonObj.getJSONArray("messageList").opt(0);
											
											//消息列表为空时没有可显示的消息
											if (obj != null) {
												MessageData orderMessage=new MessageData();
												orderMessage.setId(obj.getInt("id"));
												orderMessage.setMessageContent(obj.getString("messageContent"));
												orderMessage.setMessageName(obj.getString("messageName"));
												orderMessage.setMessageTime(obj.getString("messageTime"));
												orderMessage.setMessageType(obj.getInt("messageType"));
												orderMessage.setReadOrNot(obj.getInt("readOrNot"));
												orderMessage.setUserId(obj.getInt("userId"));
												orderMessage.setUserType(obj.getInt("userType"));

												orderMessageNewTextView.setText(orderMessage.getMessageName());
											}
											
										}
									}
								}
							}
						}
						//否则，提示服务器正忙
						else {
							Toast.makeText(getApplicationContext(), "服务器正忙！", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException ex) {
						LogFile.v(ex);
					}
				}
			}
			
		}
	};
	
	Runnable requestOrderMessage = new Runnable()
	{
		public void run()
		{
			String urlStr = GlobalData.getConfig().getServerURL();			
			// messageType=2 selects order messages here; the same value is used by the
			// unread-count request.
			urlStr += "ListMessageByMessageType?messageType=2" + "&sessionToken="
					+ userInfo.getSessionToken()+vzyApp.getLoginTypeStr();	

			Message msg = new Message();
			Bundle data = new Bundle();

			try {
				HttpPostEvviro request = new HttpPostEvviro(urlStr,getApplicationContext());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				HttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 10000);

				HttpResponse response = httpClient.execute(request);

				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String resContent = EntityUtils.toString(
							response.getEntity(), "gb2312");
					
					data.putString("requestOrderMessage",resContent);
				} else {
					data.putString("requestOrderMessage",
							String.valueOf(HttpStatus.SC_INTERNAL_SERVER_ERROR));
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
				data.putString("requestOrderMessage",
						String.valueOf(HttpStatus.SC_INTERNAL_SERVER_ERROR));
			}

			msg.setData(data);
			handlerOrderMessage.sendMessage(msg);
		}
	};
	
	/**
	 * Worker-thread request that marks all of the session's messages read. It uses the same empty
	 * POST body, timeouts, gb2312 decoding and "500" sentinel as the list requests.
	 */
	Runnable requestSetAllMessageRead = new Runnable()
	{
		public void run()
		{
			String urlStr = GlobalData.getConfig().getServerURL();
			
			urlStr += "SetAllMessageReadBySessionToken"+"?sessionToken="+userInfo.getSessionToken()+vzyApp.getLoginTypeStr();
			
	    	Message msg = new Message();
	    	Bundle data = new Bundle();
	    	
	    	try {
	    		HttpPostEvviro request = new HttpPostEvviro(urlStr,getApplicationContext());
	    		List <NameValuePair> params = new ArrayList<NameValuePair>();
	    		request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
	    		HttpClient httpClient = new DefaultHttpClient();
	    		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
	    		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000); 

	    		HttpResponse response = httpClient.execute(request);
	    		
	    		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
	    			String resContent = EntityUtils.toString(response.getEntity(), "gb2312");
	    			data.putString("requestSetAllMessageRead", resContent);
	    		} else {
	    			data.putString("requestSetAllMessageRead", String.valueOf(HttpStatus.SC_INTERNAL_SERVER_ERROR));
	    		} 
	    	} catch (MalformedURLException e) {
	    		e.printStackTrace();
	    	} catch (IOException e1) {
	    		e1.printStackTrace();
	                	data.putString("requestSetAllMessageRead", String.valueOf(HttpStatus.SC_INTERNAL_SERVER_ERROR));
	    	} 
	    	
	    	msg.setData(data);
			// Handled on the main thread, where the shared loading dialog is dismissed.
			handlerSetAllMessageRead.sendMessage(msg);
		}
	};
	
	/**
	 * Shows a success or failure toast only when isSetMessageState is present. A missing key, an
	 * empty reply or the "500" sentinel shows nothing beyond closing the loading dialog. The
	 * newest-message views and the unread icon are not refreshed here.
	 */
	Handler handlerSetAllMessageRead = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String val = msg.getData().getString("requestSetAllMessageRead");
			if(loadingDialog != null)
			{
				loadingDialog.dismiss();
			}
			
			// String.valueOf(HttpStatus.SC_INTERNAL_SERVER_ERROR) is the same "500" text the other
			// handlers compare against literally.
			if(val != null && val.length() != 0
					&& !val.equals(String.valueOf(HttpStatus.SC_INTERNAL_SERVER_ERROR)))
			{
				try {
					JSONObject jsonObj = new JSONObject(val);

					if (jsonObj.has("isSetMessageState")) {
						boolean isSetMessageState = jsonObj.getBoolean("isSetMessageState");
						if (isSetMessageState) {
							Toast.makeText(MessageActivity.this, "全部消息设置已读！", Toast.LENGTH_SHORT).show();
						}
						else {
							Toast.makeText(MessageActivity.this, "操作失败！", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException ex) {
					LogFile.v(ex);
				}
			}
		}
	};
	
	/**
	 * Fetches the count of unread order messages (messageType=2) for the session token. The reply
	 * goes to handlerUnreadOrderMessageNum, which swaps the order icon.
	 */
	Runnable requestUnreadOrderMessageNum = new Runnable()
	{
		public void run()
		{
			String urlStr = GlobalData.getConfig().getServerURL();

			urlStr += "GetUnreadMessageNumByMessageType";		
			urlStr += "?sessionToken="+userInfo.getSessionToken()+"&messageType=2"+vzyApp.getLoginTypeStr();

	    	Message msg = new Message();
	    	Bundle data = new Bundle();
	    	
	    	try {
	    		HttpPostEvviro request = new HttpPostEvviro(urlStr,getApplicationContext());
	    		List <NameValuePair> params = new ArrayList<NameValuePair>();
	    		request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
	    		HttpClient httpClient = new DefaultHttpClient();
	    		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
	    		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000); 

	    		HttpResponse response = httpClient.execute(request);
	    		
	    		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
	    			String resContent = EntityUtils.toString(response.getEntity(), "gb2312");

	    			data.putString("requestUnreadOrderMessageNum", resContent);
	    		} else {
	    			data.putString("requestUnreadOrderMessageNum", 
	    					String.valueOf(HttpStatus.SC_INTERNAL_SERVER_ERROR));
	    		}
	    	} catch (MalformedURLException e) {
	    		e.printStackTrace();
	    	} catch (IOException e1) {
	    		e1.printStackTrace();
	                	data.putString("requestUnreadOrderMessageNum", 
	                			String.valueOf(HttpStatus.SC_INTERNAL_SERVER_ERROR));
	    	} 
	    	msg.setData(data);
			handlerUnreadOrderMessageNum.sendMessage(msg);
		}
	};

	/**
	 * Runs on the main thread. It chooses the order-message icon from messageNum when
	 * isGetUnreadMessageNumByMessageType is true; a missing flag shows a busy toast.
	 */
	Handler handlerUnreadOrderMessageNum = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			String val = msg.getData().getString("requestUnreadOrderMessageNum");
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}

			if (val != null && val.length() != 0) {
				if (val.equals("500")) {
					LogFile.v("network", "服务请求失败！");
				} else {
					try {
						JSONObject jsonObj = new JSONObject(val);

						//如果指定的返回项不存在，则提示服务器正忙
						if (jsonObj.has("isGetUnreadMessageNumByMessageType")) {
							boolean isRegister = jsonObj.getBoolean("isGetUnreadMessageNumByMessageType");
							if (isRegister) {
								if (jsonObj.has("messageNum")) {
									int messageNum = jsonObj.getInt("messageNum");
									// For example, messageNum 3 selects message_order1 and
									// messageNum 0 selects message_order. A negative count also
									// falls to the plain icon.
									if(messageNum>0){//如果有未读消息，则显示未读消息图标
										orderMessageImgView.setImageResource(R.drawable.message_order1);
									}else{//如果没有未读消息，则显示普通图标
										orderMessageImgView.setImageResource(R.drawable.message_order);
									}
								}
							}
						}
						//否则，提示服务器正忙
						else {
							Toast.makeText(MessageActivity.this, "服务器正忙！", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException ex) {
						LogFile.v(ex);
					}
				}
			}
		}
	};
	
	/**
	 * 当页面暂停时，结束该页面流量统计
	 */
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "我的消息列表页面");
	}

	/**
	 * 当页面重新开始时，重新开始流量统计
	 */
	@Override
	protected void onResume() {
		StatService.onPageStart(this, "我的消息列表页面");
		
		// The refresh runs on every resume, so the icon reflects messages read in the screens
		// opened from here.
		new Thread(requestUnreadOrderMessageNum).start();
		try {
			// This pauses the main thread for 500 ms before super.onResume. The reply handler
			// shares that thread, so it can run only after onResume returns.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		super.onResume();
	}
	
	
}
