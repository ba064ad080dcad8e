/*
 * Shows the signed-in user's order messages (messageType=2) and lets the user mark all of them
 * read, clear all of them, or open one. Each server call is a Runnable started on a new thread; it
 * posts to the server, stores the body or "500" in a Bundle, and sends it to a paired Handler.
 * That Handler runs on the main thread, dismisses loadingDialog and parses the JSON. The list
 * handler refills list and calls updateData to rebind the ListView, and loadingDialog, list and
 * messageId are shared between the UI thread and these worker threads.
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderMessageActivity extends Activity implements View.OnClickListener{
	
	ListView orderMessageListView = null;
	PopupWindowSystemMessage popupWindow = null;
	/**
	 * Backing data for the ListView; it is created in onCreate, cleared and refilled by
	 * handlerOrderMessage, and read by position in the item click listener.
	 */
	private ArrayList<MessageData> list = null;
	EvviroApplication vzyApp = null;
	UserInfoManager userInfo = new UserInfoManager();
	/**
	 * Holds the dialog shown most recently; each action replaces it, and every handler dismisses
	 * whichever dialog it currently holds.
	 */
	LoadingDialog loadingDialog = null;
	LinearLayout noListLL = null;
	LinearLayout ListLL = null;
	LinearLayout settingLL = null;
	LinearLayout backLL = null;
	/**
	 * Set on the UI thread before requestSetMessageState starts, and read inside that thread to
	 * build its URL.
	 */
	int messageId = 0;
	
	/**
	 * Asks the server to mark every order message read for this session. A non-200 reply or an I/O
	 * error is reported as "500"; a MalformedURLException stores nothing, so the handler sees null
	 * and only dismisses the dialog.
	 */
	Runnable requestSetAllMessageRead = new Runnable(){

		@Override
		public void run() {
			String server_url = GlobalData.getConfig().getServerURL();
			// For example, with session token abc the query becomes
			// ?sessionToken=abc&messageType=2 followed by whatever getLoginTypeStr returns.
			String url = server_url + "SetAllMessageReadBySessionToken?sessionToken=" + userInfo.getSessionToken() + "&messageType=2" + vzyApp.getLoginTypeStr();
			
			Message msg = new Message();
            Bundle data = new Bundle();
            try {
				HttpPostEvviro request = new HttpPostEvviro(url, getApplicationContext());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
		        // The form body is empty; all parameters travel in the query string.
		        request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				DefaultHttpClient httpClient = new DefaultHttpClient();
				// Connect and read timeouts are each 10000 ms, so a stalled server surfaces as an
				// IOException after about 10 seconds.
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 10000);
				HttpResponse response = httpClient.execute(request);

				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
					// The body is decoded as gb2312 whatever charset the response declares.
					String resContent = EntityUtils.toString(response.getEntity(),"gb2312");
					data.putString("requestSetAllMessageRead", resContent);
				} else {
					data.putString("requestSetAllMessageRead", "500");
				}
				
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				data.putString("requestSetAllMessageRead", "500");
			}
            msg.setData(data);
            // Sending through the Handler moves the result back to the main thread, where views
            // may be touched.
            handlerSetAllRead.sendMessage(msg);
		}
		
	};
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there. A
	 * true isSetMessageState shows a new loading dialog and reloads the list, false shows a
	 * failure toast, and a missing flag shows nothing.
	 */
	Handler handlerSetAllRead = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String val = msg.getData().getString("requestSetAllMessageRead");
			if(loadingDialog != null){
				loadingDialog.dismiss();
			}
			if(val != null && val.length() != 0){
				// The "500" marker covers both a non-200 status and an I/O failure; it is only
				// logged, and the user sees no message.
				if(val.equals("500")){
					LogFile.v("network", "服务请求失败！");
				} else {
					try {
						JSONObject jsonObj = new JSONObject(val);
						
						if(jsonObj.has("isSetMessageState")){
							boolean isSetMessageState = jsonObj.getBoolean("isSetMessageState");
							if(isSetMessageState){
								Toast.makeText(OrderMessageActivity.this, "订单消息设置已读成功！", Toast.LENGTH_SHORT).show();
								// The new LoadingDialog replaces the field, and
								// handlerOrderMessage dismisses it when the reload arrives.
								loadingDialog = new LoadingDialog(OrderMessageActivity.this, "正在更新订单消息...，请稍等...", R.drawable.ic_dialog_loading);
								loadingDialog.show();
								new Thread(requestOrderMessage).start();
							} else {
								Toast.makeText(OrderMessageActivity.this, "操作失败！", Toast.LENGTH_SHORT).show();
							}
						}
						
					} catch (JSONException e) {
						LogFile.v(e);
					}
				}
			}
		}
		
	};
	
	/**
	 * Rebuilds list from a ListMessageByMessageType reply. The list is cleared before parsing, so
	 * a JSON error midway leaves only the items added so far, and updateData still rebinds them. A
	 * messageNum of 0 shows the empty layout; otherwise each messageList entry becomes a
	 * MessageData, and a missing field throws JSONException and ends the loop.
	 */
	Handler handlerOrderMessage = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			String rst = msg.getData().getString("value");
			
			if(loadingDialog != null){
				loadingDialog.dismiss();
			}
			
			// A null or empty value, as after a MalformedURLException, skips all parsing and
			// leaves the list as it was.
			if(rst != null && rst.length() != 0){
				if(rst.equals("500")){
					LogFile.v("network", "服务请求失败！");
				} else {
					try {
						list.clear();
						JSONObject jsonObj = new JSONObject(rst);
						// Without this flag the method shows the emptied list and returns.
						if(!jsonObj.has("isListMessageByMessageType")){
							Toast.makeText(getApplicationContext(), "服务器正忙！", Toast.LENGTH_SHORT).show();
							updateData();
							return;
						}
						boolean isListMessageByMessageType = jsonObj.getBoolean("isListMessageByMessageType");
						// When the flag is false, no visibility changes and the list stays empty.
						if(isListMessageByMessageType){
							if(jsonObj.has("messageNum")){
								int messageNum = jsonObj.getInt("messageNum");
								if(messageNum == 0){
									noListLL.setVisibility(View.VISIBLE);
									ListLL.setVisibility(View.GONE);
								} else {
									noListLL.setVisibility(View.GONE);
									ListLL.setVisibility(View.VISIBLE);
									if(jsonObj.has("messageList")){
										JSONArray jsonArr = jsonObj.getJSONArray("messageList");
										for (int i = 0; i < jsonArr.length(); i++) {
											// Each entry is cast to JSONObject, so every element
											// of messageList must be an object.
											JSONObject obj = (JSONObject) jsonArr.opt(i);
											MessageData orderMessage = new MessageData();
											
											orderMessage.setId(obj.getInt("id"));
											orderMessage.setMessageContent(obj.getString("messageContent"));
											orderMessage.setMessageName(obj.getString("messageName"));
											orderMessage.setMessageTime(obj.getString("messageTime"));
											orderMessage.setMessageType(obj.getInt("messageType"));
											orderMessage.setReadOrNot(obj.getInt("readOrNot"));
											orderMessage.setUserId(obj.getInt("userId"));
											orderMessage.setUserType(obj.getInt("userType"));
											list.add(orderMessage);
										}
									}
								}
							}
						}
					} catch (JSONException e) {
						LogFile.v(e);
					}
					
					updateData();
				}
			}
			
		}
		
	};
	
	/**
	 * Fetches the order message list for the session token; the request has the same shape as the
	 * other runnables, with the result stored under the key "value".
	 */
	Runnable requestOrderMessage = new Runnable(){

		@Override
		public void run() {
			String server_url = GlobalData.getConfig().getServerURL();
			String urlStr = server_url + "ListMessageByMessageType?messageType=2&sessionToken=" + userInfo.getSessionToken() + vzyApp.getLoginTypeStr();
			
			Message msg = new Message();
            Bundle data = new Bundle();
            try {
				HttpPostEvviro request = new HttpPostEvviro(urlStr, getApplicationContext());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
		        request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				DefaultHttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 10000);
				HttpResponse response = httpClient.execute(request);

				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
					String resContent = EntityUtils.toString(response.getEntity(),"gb2312");
					data.putString("value", resContent);
				} else {
					data.putString("value", "500");
				}
				
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				data.putString("value", "500");
			}
            
            msg.setData(data);
            handlerOrderMessage.sendMessage(msg);
		}
		
	};
	
	/**
	 * Reports one message as read using the shared messageId; unlike the other calls, its URL
	 * carries no session token.
	 */
	Runnable requestSetMessageState = new Runnable() {
		
		@Override
		public void run() {
			
			String server_url = GlobalData.getConfig().getServerURL();
			String urlStr = server_url + "SetMessageState?messageId=" + messageId + vzyApp.getLoginTypeStr();
			
			Message msg = new Message();
            Bundle data = new Bundle();
            
            try {
				HttpPostEvviro request = new HttpPostEvviro(urlStr, getApplicationContext());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
		        request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				DefaultHttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 10000);
				HttpResponse response = httpClient.execute(request);

				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
					String resContent = EntityUtils.toString(response.getEntity(),"gb2312");
					data.putString("requestSetMessageState", resContent);
				} else {
					data.putString("requestSetMessageState", "500");
				}
				
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				data.putString("requestSetMessageState", "500");
			}
            
            msg.setData(data);
            handlerMessageState.sendMessage(msg);
		}
	};
	
	/**
	 * Only a missing isSetMessageState flag gives feedback, as a busy toast; the flag's value
	 * changes nothing on screen. No dialog is shown for this request, so the dismiss acts on
	 * whatever loadingDialog holds at that moment.
	 */
	Handler handlerMessageState = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			String rst = msg.getData().getString("requestSetMessageState");
			
			if(loadingDialog != null){	
				loadingDialog.dismiss();
			}
			
			if(rst != null && rst.length() != 0){
				if(rst.equals("500")){
					LogFile.v("network", "服务请求失败！");
				} else {
					try {
						JSONObject jsonObj = new JSONObject(rst);
						
						if(jsonObj.has("isSetMessageState")){
							jsonObj.getBoolean("isSetMessageState");
						} else {
							Toast.makeText(getApplicationContext(), "服务器正忙！", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						LogFile.v(e);
					}
				}
			}
		}
		
	};
	
/**
 * Deletes all order messages for the session; the result goes to handlerDeleteMessage under the
 * key requestDeleteMessage.
 */
Runnable requestDeleteMessage = new Runnable(){

		
		@Override
		public void run() {
			String server_url = GlobalData.getConfig().getServerURL();
			String url = server_url + "DeleteMessageBySessionToken?sessionToken=" + userInfo.getSessionToken() + "&messageType=2" + vzyApp.getLoginTypeStr();
			
			Message msg = new Message();
            Bundle data = new Bundle();
            try {
				HttpPostEvviro request = new HttpPostEvviro(url, getApplicationContext());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
		        request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				DefaultHttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 10000);
				HttpResponse response = httpClient.execute(request);

				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
					String resContent = EntityUtils.toString(response.getEntity(),"gb2312");
					data.putString("requestDeleteMessage", resContent);
				} else {
					data.putString("requestDeleteMessage", "500");
				}
				
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				data.putString("requestDeleteMessage", "500");
			}
            msg.setData(data);
            handlerDeleteMessage.sendMessage(msg);
		}
		
	};
	
	/**
	 * A true isDeleteMessageBSessionToken empties list, rebinds it and shows the empty layout;
	 * false shows nothing, and a missing flag shows a busy toast.
	 */
	Handler handlerDeleteMessage = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			String val = msg.getData().getString("requestDeleteMessage");
			
			if(loadingDialog != null){
				loadingDialog.dismiss();
			}
			if(val != null && val.length() != 0){
				if(val.equals("500")){
					LogFile.v("network", "服务请求失败！");
				} else {
					try {
						JSONObject jsonObj = new JSONObject(val);
						
						if(jsonObj.has("isDeleteMessageBSessionToken")){
							boolean isDeleteMessageBSessionToken = jsonObj.getBoolean("isDeleteMessageBSessionToken");
							if(isDeleteMessageBSessionToken){
								Toast.makeText(OrderMessageActivity.this, "订单消息清空成功！", Toast.LENGTH_SHORT).show();
								list.clear();
								updateData();
								noListLL.setVisibility(View.VISIBLE);
							}
							
						} else {
							Toast.makeText(OrderMessageActivity.this, "服务器正忙！", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						LogFile.v(e);
					}
				}
			}
		}
		
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// This call must come before setContentView, because window features cannot be requested
		// once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_message);
		
		// The cast requires the application class to be EvviroApplication.
		vzyApp = (EvviroApplication) getApplicationContext();
		orderMessageListView = (ListView) findViewById(R.id.listview_order_message);
		orderMessageListView.setOnItemClickListener(itemClickListener);
		ListLL = (LinearLayout) findViewById(R.id.LinearLayout_listView);
		noListLL = (LinearLayout) findViewById(R.id.LinearLayout_noListView);
		list = new ArrayList<MessageData>();
		
		backLL = (LinearLayout) findViewById(R.id.LinearLayout_back_order_message);
		backLL.setOnClickListener(new ClickProxy(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				finish();
			}
			
		}));
		
		settingLL = (LinearLayout) findViewById(R.id.LinearLayout_setting);
		settingLL.setOnClickListener(new ClickProxy(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				showPopupMenu();
			}
			
		}));
		
		// The first load starts here, and handlerOrderMessage dismisses this dialog when the reply
		// arrives.
		loadingDialog = new LoadingDialog(OrderMessageActivity.this, "正在获取订单消息，请稍等...", R.drawable.ic_dialog_loading);
		loadingDialog.show();
		new Thread(requestOrderMessage).start();
	}

	/**
	 * Builds the popup once and reuses it afterwards. Passing this as the listener routes the
	 * popup's item clicks to onClick, and losing focus dismisses the popup.
	 */
	private void showPopupMenu()
    {
        if (popupWindow == null) 
        {
            popupWindow = new PopupWindowSystemMessage(OrderMessageActivity.this, this, 260, 300);
            popupWindow.getContentView().setOnFocusChangeListener(new View.OnFocusChangeListener()
            {
                @Override
                public void onFocusChange(View v, boolean hasFocus) 
                {
                    if (!hasFocus) 
                    {
                        popupWindow.dismiss();
                    }
                }                });
        }
        // Making the popup focusable before showing it lets it take focus; it is anchored below
        // the settings row.
        popupWindow.setFocusable(true);
        popupWindow.showAsDropDown(settingLL);
        popupWindow.update();
    }
    
	@Override
	public void onClick(View v) {
		// Dispatches the popup's two menu rows: the popup is dismissed first, then a confirmation
		// dialog asks before any request is sent.
		switch (v.getId())
        {
            case R.id.linearLayout_popupmenu_settingRead:
            	popupWindow.dismiss();
                setReadAllDialog();
            	break;
            case R.id.linearLayout_popupmenu_deleteAll:
                popupWindow.dismiss();
                deleteAllMessageDialog();
            	break;     
        }
	}
	
	/**
	 * On confirm, it shows a loading dialog and starts requestDeleteMessage; cancel does nothing.
	 */
	public void deleteAllMessageDialog()
    {
		MyDialog.show(this, "确定清空所有消息？", "取消", "确定",
			new MyDialog.OnConfirmListener()
		    {
		        public void onConfirmClick()
		        {
		        	loadingDialog = new LoadingDialog(OrderMessageActivity.this, "正在更新订单消息，请稍等...", R.drawable.ic_dialog_loading);
					loadingDialog.show();
					new Thread(requestDeleteMessage).start();
		        }
		    },
		    new MyDialog.OnCancleListener()
		    {
		        public void onCancleClick()
		        {
		        }
		    }
	);
    }
	
	/**
	 * On confirm, it starts requestSetAllMessageRead, whose success triggers a fresh list load.
	 */
	public void setReadAllDialog()
    {
        MyDialog.show(this, "确定全部设为已读？", "取消", "确定",
            new MyDialog.OnConfirmListener()
            {
                public void onConfirmClick()
                {
                	loadingDialog = new LoadingDialog(OrderMessageActivity.this, "正在全部设为已读，请稍等...", R.drawable.ic_dialog_loading);
					loadingDialog.show();
					new Thread(requestSetAllMessageRead).start();
                }
            },
            new MyDialog.OnCancleListener()
            {
                public void onCancleClick()
                {
                }
            }
    );
    }
	
	/**
	 * Rebinds by creating a new adapter over the shared list instead of notifying an existing one,
	 * so it must be called on the main thread after list changes.
	 */
	public void updateData(){
		MessageDataAdapter adapter = new MessageDataAdapter(this, R.layout.list_item_system_message, list);
		orderMessageListView.setAdapter(adapter);
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			// position indexes list directly, which relies on the adapter showing items in list
			// order.
			MessageData data = list.get(position);
			// Only messages whose readOrNot is 1 trigger the background SetMessageState call; the
			// detail screen opens either way.
			if(data.getReadOrNot() == 1){
				messageId = data.getId();
				new Thread(requestSetMessageState).start();
			}
			
			Intent intent = new Intent(OrderMessageActivity.this, OrderMessageDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", data);
			intent.putExtras(bundle);
			// The detail screen's result comes back in onActivityResult.
			startActivityForResult(intent, 0);
			
		}
		
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode and resultCode are ignored; only a "result" extra equal to
		// deleteOrderMessage reloads the list from the server.
		if(data != null){
			String result = data.getStringExtra("result");
			if(result != null && result.equals("deleteOrderMessage")){
				loadingDialog = new LoadingDialog(OrderMessageActivity.this, "正在获取订单消息，请稍等...", R.drawable.ic_dialog_loading);
				loadingDialog.show();
				new Thread(requestOrderMessage).start();
			}
		}
	}
	

}
