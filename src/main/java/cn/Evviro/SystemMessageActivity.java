/*
 * Shows the user's system notification messages fetched from the server, and lets the user open
 * one, mark all as read, or clear all. Each server call is a Runnable started on a new thread. It
 * sends an HTTP POST with an empty form body and passes the response text, or "500" on a non-200
 * status or I/O error, to a Handler. The Handler is created during activity construction, so it
 * runs on the main thread, where it dismisses loadingDialog and parses JSON. The list field is
 * filled by handlerSystemMessage and indexed by the item click listener; onResume,
 * onActivityResult and a successful mark-all-read all reload it.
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

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 通知消息页面
 */
public class SystemMessageActivity extends Activity implements android.view.View.OnClickListener{
	
	/**
	 * Its adapter is replaced by a new one on every updateData call rather than being notified of
	 * changes.
	 */
	ListView systemMessageListView = null; //通知消息列表
	
	/**
	 * Created lazily on the first menu tap and reused afterwards.
	 */
	PopupWindowSystemMessage popupWindow = null;//菜单弹出窗
	
	/**
	 * Rows shown in the list view; handlerSystemMessage clears and refills it, and
	 * itemClickListener indexes it by the clicked position.
	 */
	private ArrayList<MessageData> list = null; //消息列表
	
	EvviroApplication vzyApp = null; //全局变量类
	
	/**
	 * Supplies the session token used in the mark-all-read and clear-all request URLs.
	 */
	UserInfoManager userInfo = new UserInfoManager();//用户信息
	
	/**
	 * One dialog field is shared by all requests: each new request replaces it, and every handler
	 * dismisses whichever dialog is current.
	 */
	LoadingDialog loadingDialog = null; //加载提示框
	
	/**
	 * These two panels are toggled by the server's messageNum: zero shows the empty panel,
	 * anything else shows the list panel.
	 */
	LinearLayout noListLL = null; // 没有消息记录
	LinearLayout ListLL = null; //有消息记录
	
	LinearLayout settingLL = null;//菜单按钮
	
	
	LinearLayout backLL = null; //返回
	
	/**
	 * Written on the main thread by the item click, then read by requestSetMessageState on its
	 * worker thread when it builds the URL.
	 */
	int messageId = 0; //消息Id
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_message);
        vzyApp = (EvviroApplication)getApplicationContext();
        
        systemMessageListView = (ListView) findViewById(R.id.listview_system_message);
        
        // itemClickListener is a field initializer, so it is already assigned when onCreate runs.
        systemMessageListView.setOnItemClickListener(itemClickListener);
        
        ListLL = (LinearLayout) findViewById(R.id.LinearLayout_listView);
        noListLL = (LinearLayout) findViewById(R.id.LinearLayout_noListView);
        
        // Created here so it exists before onResume starts the first load whose handler fills it.
        list = new ArrayList<MessageData>();
        
        //返回按钮
        backLL = (LinearLayout) findViewById(R.id.LinearLayout_back_system_message);
		backLL.setOnClickListener(new ClickProxy(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		} ));
		
		//菜单弹出窗
		settingLL = (LinearLayout) findViewById(R.id.LinearLayout_setting);
		settingLL.setOnClickListener(new ClickProxy(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showPopupMenu();
			}
		} ));
        
        
    }
    
    
    /*
     * 设置用户菜单
     */
    private void showPopupMenu(){
    		// The popup and its focus listener are built once; if the popup's content view loses
    		// focus, the listener dismisses it.
    		if(popupWindow==null ){
    			// The activity implements OnClickListener, and onClick below switches on the ids
    			// of the popup menu rows.
    			popupWindow = new PopupWindowSystemMessage(this, SystemMessageActivity.this,260,300);
    			popupWindow.getContentView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
    				@Override
    				public void onFocusChange(View v, boolean hasFocus) {
	    					if(hasFocus==false){
	    						popupWindow.dismiss();
	    					}
    				}
    			});
    		}

        // Making the popup focusable before showing it lets it take focus, which the focus
        // listener relies on to dismiss it later.
        popupWindow.setFocusable(true);
        popupWindow.showAsDropDown(settingLL); 
        popupWindow.update();
	}

	/*
	 * 元素点击事件
	 * @see android.view.View.OnClickListener
	 */
	@Override
	public void onClick(View v) {
		// Only the two menu ids are handled. The popup is dismissed before its confirm dialog
		// opens.
		switch(v.getId()){
		// 全部已读
		case R.id.linearLayout_popupmenu_settingRead:
			{
				popupWindow.dismiss();
				setReadAllDialog();
			}break;
		// 清空消息
		case R.id.linearLayout_popupmenu_deleteAll:
			{
				popupWindow.dismiss();
				deleteAllMessageDialog();
			}break;
		}
	}
	
	/*
	 * 动作：删除所有消息
	 */
	public void deleteAllMessageDialog(){
		// On confirm, a loading dialog is shown and requestDeleteMessage starts; cancel does
		// nothing.
		MyDialog.show(this,
				"确定清空所有消息？", 
				"取消", 
				"确定", 
				new MyDialog.OnConfirmListener() {
					public void onConfirmClick() {
						loadingDialog = new LoadingDialog(SystemMessageActivity.this, "正在更新系统消息，请稍等...",R.drawable.ic_dialog_loading);
						loadingDialog.show();
						new Thread(requestDeleteMessage).start();
					}
				},new MyDialog.OnCancleListener(){
					public void onCancleClick() {
						
					}
				});
	}
	
	/*
	 * 动作：全部设置为已读
	 */
	public void setReadAllDialog(){
		// On confirm, a loading dialog is shown and requestSetAllMessageRead starts; cancel does
		// nothing.
		MyDialog.show(this,
				"确定全部设为已读？", 
				"取消", 
				"确定", 
				new MyDialog.OnConfirmListener() {
					public void onConfirmClick() {
						loadingDialog = new LoadingDialog(SystemMessageActivity.this, "正在全部设为已读，请稍等...",R.drawable.ic_dialog_loading);
						loadingDialog.show();
						new Thread(requestSetAllMessageRead).start();
					}
				},new MyDialog.OnCancleListener(){
					public void onCancleClick() {
						
					}
				});
	}

	/*
	* 消息列表项目点击
	*/
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){
		public void onItemClick(AdapterView<?> parent, View view, int position,
	                long id){
			
			// The position matches list because updateData builds the adapter over this same list.
			MessageData data = list.get(position);
			// Only messages whose readOrNot is 1 trigger a SetMessageState request. The detail
			// screen opens either way, without waiting for that request.
			if(data.getReadOrNot()==1){
				messageId = data.getId();
				new Thread(requestSetMessageState).start();
			}
			
			Intent intent = new Intent(SystemMessageActivity.this,SystemMessageDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", data);
			intent.putExtras(bundle);
			// Request code 0 is not checked; onActivityResult reacts only to the
			// "deleteSystemMessage" result extra.
			startActivityForResult(intent, 0);
		}
	};
	
	/*
	 * 服务请求：设置所有消息为已读
	 * 限制条件：该方法不能在主线程中执行，最好单建一个线程
	 * 启动方式：new Thread(requestSetAllMessageRead).start();
	 */
	Runnable requestSetAllMessageRead = new Runnable(){
		public void run(){
			String server_url = GlobalData.getConfig().getServerURL();
			// Parameters travel in the query string; the POST body itself is an empty form.
			String requestUrl = server_url + "SetAllMessageReadBySessionToken?sessionToken="+userInfo.getSessionToken()+"&messageType=1"+vzyApp.getLoginTypeStr(); //服务地址
			
			//服务请求消息
			Message msg = new Message(); 
			Bundle data = new Bundle();
			try { 
				//发起POST请求，提交数据到服务器
				HttpPostEvviro request = new HttpPostEvviro(requestUrl, SystemMessageActivity.this.getApplicationContext());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
				request.setEntity(entity);
				DefaultHttpClient httpClient = new DefaultHttpClient(); 
				// Both timeouts are 10000 ms; a timeout raises an IOException, so the handler
				// receives "500".
				httpClient.getParams().setParameter( 
				"http.connection.timeout", 10000); 
				httpClient.getParams().setParameter("http.socket.timeout", 10000); 
				HttpResponse response = httpClient.execute(request); 
				//请求成功
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// The body is decoded as gb2312 regardless of the response headers.
					String resContent = EntityUtils.toString(response.getEntity(), "gb2312");
					data.putString("requestSetAllMessageRead", resContent); 
				}
				else{
					data.putString("requestSetAllMessageRead", "500"); 
				}
			} catch (MalformedURLException e) { 
				e.printStackTrace(); 
			} catch (IOException e) { 
				e.printStackTrace();
				data.putString("requestSetAllMessageRead", "500"); 
			} 

			msg.setData(data);

			// Delivered to a handler bound to the main thread, so the UI is touched only there.
			handlerSetAllRead.sendMessage(msg); 
		}
	};
	
	Handler handlerSetAllRead = new Handler(){
		public void handleMessage(Message msg) { 
			super.handleMessage(msg);
			//服务请求返回信息
			String val = msg.getData().getString("requestSetAllMessageRead");
			// The dialog is dismissed first, whatever the outcome.
			if(loadingDialog != null){
				loadingDialog.dismiss();
			}
			
			//服务暂不可用
			if(val==null || val.length()==0){
				return;
			}
			
			// A "500" is only logged; the user sees no message.
			if(val.equals("500")){
				LogFile.v("network","服务请求失败！");
			}
			else{
				try{
					JSONObject jsonObj = new JSONObject(val);
					// If the key is missing, nothing is shown, unlike the other handlers, which
					// toast "server busy".
					if(jsonObj.has("isSetMessageState")){
						boolean isSetMessageState = jsonObj.getBoolean("isSetMessageState");
						if(isSetMessageState){
							Toast.makeText(SystemMessageActivity.this, "系统消息设置已读成功！", Toast.LENGTH_SHORT).show();
							// On success the list is reloaded; handlerSystemMessage dismisses this
							// new dialog.
							loadingDialog = new LoadingDialog(SystemMessageActivity.this, "正在更新系统消息...，请稍等...",R.drawable.ic_dialog_loading);
							loadingDialog.show();
							new Thread(requestSystemMessage).start();
						}
						else{
							Toast.makeText(SystemMessageActivity.this, "操作失败！", Toast.LENGTH_SHORT).show();
						}
					}
				}catch(JSONException ex){
					LogFile.v(ex);
				}
			}
		};
	};
	
	/*
	 * 服务请求回调：消息列表
	 */
	Handler handlerSystemMessage = new Handler() { 
	      public void handleMessage(Message msg) { 
	    	  super.handleMessage(msg);
	    	  
		    	  String rst = msg.getData().getString("requestSystemMessage");
		    	  if(loadingDialog != null){
		    		  loadingDialog.dismiss();
		    	  }
		    	  
		    	//服务不可用
	  			if(rst==null || rst.length()==0 || rst.equals("500")){
	  				return;
	  			}
	  				//解析处理
	  				try{
	  					// The list is cleared before parsing, so a JSON error leaves it empty and
	  					// the updateData call below then shows an empty list.
	  					list.clear(); 
	  					JSONObject jsonObj = new JSONObject(rst);
	  					if(jsonObj.has("isListSystemMessageByPageNumber")){
	  						boolean isListSystemMessageByPageNumber = jsonObj.getBoolean("isListSystemMessageByPageNumber");
	  						if(isListSystemMessageByPageNumber){
	  							// If the success flag is false or messageNum is absent, the list
	  							// stays empty and the panels keep their previous visibility, yet
	  							// updateData still runs.
	  							if(jsonObj.has("messageNum")){
	  								int messageNum = jsonObj.getInt("messageNum");
	  								if(messageNum==0){
	  									noListLL.setVisibility(View.VISIBLE);
	  									ListLL.setVisibility(View.GONE);
	  								}
	  								else{
	  									noListLL.setVisibility(View.GONE);
	  									ListLL.setVisibility(View.VISIBLE);
	  									
	  									// If messageNum is nonzero but messageList is missing, the
	  									// list panel shows with no rows.
	  									if(jsonObj.has("messageList")){
	  										JSONArray jsonArr = jsonObj.getJSONArray("messageList");
	  										for(int i=0;i<jsonArr.length();i++){
	  											// Each getInt/getString throws JSONException on a
	  											// missing field and abandons the loop; for example,
	  											// if the third item fails, the two rows already
	  											// added stay and are shown.
	  											JSONObject obj = (JSONObject)jsonArr.opt(i);
	  											MessageData systemMessage = new MessageData();
	  											systemMessage.setId(obj.getInt("id"));
	  											systemMessage.setMessageContent(obj.getString("messageContent"));
	  											systemMessage.setMessageName(obj.getString("messageName"));
	  											systemMessage.setMessageTime(obj.getString("messageTime"));
	  											systemMessage.setMessageType(obj.getInt("messageType"));
	  											systemMessage.setReadOrNot(obj.getInt("readOrNot"));
	  											systemMessage.setUserId(obj.getInt("userId"));
	  											systemMessage.setUserType(obj.getInt("userType"));
	  											list.add(systemMessage);
	  										}
	  									}
	  								}
	  							}
	  						}
	  					}
	  					else{
	  						//服务器异常
	  						Toast.makeText(getApplicationContext(), "服务器正忙！", Toast.LENGTH_SHORT).show();
	  						// The adapter is rebuilt over the cleared list before returning.
	  						updateData();
	  						return;
	  					}
	  				}catch(JSONException ex){
	  					//调试信息
	  					LogFile.v(ex);
	  				}
	  				// Reached after normal parsing and after a JSONException.
	  				updateData();
	      };
	};
	
	/*
	 * 方法：设置列表
	 */
	public void updateData(){
		// A new adapter over the shared list is built on each call.
		MessageDataAdapter adapter = new MessageDataAdapter(this,
                R.layout.list_item_system_message, list); 
		systemMessageListView.setAdapter(adapter);
	}
	
	/*
	 * 服务请求：消息列表
	 * 限制条件：该方法不能在主线程中执行，最好单建一个线程
	 * 启动方式：new Thread(requestSystemMessage).start();
	 */
	Runnable requestSystemMessage = new Runnable(){
		public void run(){
			String server_url = GlobalData.getConfig().getServerURL();
			// Always requests page 1 with 10 records; unlike the other two requests, this one puts
			// no session token in the URL.
			String urlStr = server_url + "ListSystemMessageByPageNumber?pageIndex=1&recordNumber=10"+vzyApp.getLoginTypeStr(); //服务地址
			//服务请求消息
			Message msg = new Message(); 
			Bundle data = new Bundle();
			try { 
				//发起POST请求，提交数据到服务器
				HttpPostEvviro request = new HttpPostEvviro(urlStr, SystemMessageActivity.this.getApplicationContext());
				List<NameValuePair> params = new ArrayList<NameValuePair>(); 
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
				request.setEntity(entity);
				DefaultHttpClient httpClient = new DefaultHttpClient(); 
				httpClient.getParams().setParameter( "http.connection.timeout", 10000); 
				httpClient.getParams().setParameter("http.socket.timeout", 10000); 
				HttpResponse response = httpClient.execute(request); 
				//请求成功
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String resContent = EntityUtils.toString(response.getEntity(), "gb2312");
					data.putString("requestSystemMessage", resContent); 
				}
				else{
					data.putString("requestSystemMessage", "500"); 
				}
				
			} catch (MalformedURLException e) { 
				e.printStackTrace(); 
			} catch (IOException e) { 
				e.printStackTrace();
				data.putString("requestSystemMessage", "500"); 
			} 

			msg.setData(data);

			handlerSystemMessage.sendMessage(msg); 
		}
	};
	
	/*
	 * 服务请求：设置消息状态
	 * 限制条件：该方法不能在主线程中执行，最好单建一个线程
	 * 启动方式：new Thread(requestSetMessageState).start();
	 */
	Runnable requestSetMessageState = new Runnable(){
		public void run(){
			String server_url = GlobalData.getConfig().getServerURL();
			// messageId is read when the thread runs, not when it was started.
			String urlStr = server_url + "SetMessageState?messageId="+messageId+vzyApp.getLoginTypeStr(); //服务地址
			//服务请求消息
			Message msg = new Message(); 
			Bundle data = new Bundle();
			try { 
				//发起POST请求，提交数据到服务器
				HttpPostEvviro request = new HttpPostEvviro(urlStr, SystemMessageActivity.this.getApplicationContext());
				List<NameValuePair> params = new ArrayList<NameValuePair>(); 
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
				request.setEntity(entity);
				DefaultHttpClient httpClient = new DefaultHttpClient(); 
				httpClient.getParams().setParameter( "http.connection.timeout", 10000); 
				httpClient.getParams().setParameter("http.socket.timeout", 10000); 
				HttpResponse response = httpClient.execute(request); 
				//请求成功
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String resContent = EntityUtils.toString(response.getEntity(), "gb2312");
					data.putString("requestSetMessageState", resContent); 
				}
				else{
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
	 * No loading dialog is shown for this request, but the shared dialog field is still dismissed
	 * here.
	 */
	Handler handlerMessageState = new Handler(){
	    public void handleMessage(Message msg) { 
	      super.handleMessage(msg);
	      //服务请求返回信息
	      String rst = msg.getData().getString("requestSetMessageState");
	      if(loadingDialog != null){
	    	  loadingDialog.dismiss();
	      }
	      
	      //服务不可用
		  if(rst==null || rst.length()==0){
			  return;
		  }
		  if(rst.equals("500")){
			  LogFile.v("network","服务请求失败！");
		  }
		  else{
			  //解析处理
			  try{
				  JSONObject jsonObj = new JSONObject(rst);
				  // Only a missing key gives feedback (a toast); a true or false value changes
				  // nothing on screen.
				  if(jsonObj.has("isSetMessageState")){
					  jsonObj.getBoolean("isSetMessageState");
				  }
				  else{
					  //服务器异常
				 	  Toast.makeText(getApplicationContext(), "服务器正忙！", Toast.LENGTH_SHORT).show();
					  return;
				  }
			  }catch(JSONException ex){
				  //调试信息
				  LogFile.v(ex);
			  }

		  }
	    };
	};

	/*
	 * 服务请求：清空消息列表
	 * 限制条件：该方法不能在主线程中执行，最好单建一个线程
	 * 启动方式：new Thread(requestDeleteMessage).start();
	 */
	Runnable requestDeleteMessage = new Runnable(){
		public void run(){
			
			String server_url = GlobalData.getConfig().getServerURL();
			// Built the same way as the mark-all-read URL, but for the delete operation.
			String requestUrl = server_url + "DeleteMessageBySessionToken?sessionToken="+userInfo.getSessionToken()+"&messageType=1"+vzyApp.getLoginTypeStr(); //服务地址
			
			//服务请求消息
			Message msg = new Message(); 
			Bundle data = new Bundle();
			try { 
				//发起POST请求，提交数据到服务器
				HttpPostEvviro request = new HttpPostEvviro(requestUrl,SystemMessageActivity.this.getApplicationContext());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
				request.setEntity(entity);
				DefaultHttpClient httpClient = new DefaultHttpClient(); 
				httpClient.getParams().setParameter( 
						"http.connection.timeout", 10000); 
				httpClient.getParams().setParameter("http.socket.timeout", 10000); 
				HttpResponse response = httpClient.execute(request); 
				//请求成功
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String resContent = EntityUtils.toString(response.getEntity(), "gb2312");
					data.putString("requestDeleteMessage", resContent); 
				}
				else{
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
	
	Handler handlerDeleteMessage = new Handler(){
		public void handleMessage(Message msg) { 
			super.handleMessage(msg);
			//服务请求返回信息
			String val = msg.getData().getString("requestDeleteMessage");
			if(loadingDialog != null){
				loadingDialog.dismiss();
			}
			
			//服务暂不可用
			if(val==null || val.length()==0){
				return;
			}
			
			if(val.equals("500")){
				LogFile.v("network","服务请求失败！");
			}
			else{
				try{
					JSONObject jsonObj = new JSONObject(val);
					if(jsonObj.has("isDeleteMessageBSessionToken")){
						boolean isDeleteMessageBSessionToken = jsonObj.getBoolean("isDeleteMessageBSessionToken");
						// On false, nothing is shown.
						if(isDeleteMessageBSessionToken){
							Toast.makeText(SystemMessageActivity.this, "系统消息清空成功！", Toast.LENGTH_SHORT).show();
							// Cleared locally without reloading from the server; only the empty
							// panel is made visible here.
							list.clear();
							updateData();
							noListLL.setVisibility(View.VISIBLE);
						}
					}
					else{
						//服务器异常
						Toast.makeText(SystemMessageActivity.this, "服务器正忙！", Toast.LENGTH_SHORT).show();
					}
				}catch(JSONException ex){
					LogFile.v(ex);
				}
			}
		};
	};
	
	/*
	 * 获取子窗口返回信息
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
		@Override
		protected void onActivityResult(int requestCode, int resultCode, 
		        Intent data) { 
			// data is null when the detail screen finishes without setting a result, as its back
			// button does, so no reload happens here.
			if(data!=null){
				String result = data.getStringExtra("result");
				if(result!=null && result.equals("deleteSystemMessage")){
					//更新系统消息
					loadingDialog = new LoadingDialog(this, "正在获取系统消息，请稍等...",R.drawable.ic_dialog_loading);
					loadingDialog.show();
					// onResume runs after this callback and starts a second reload; it first
					// dismisses this dialog before replacing it.
					new Thread(requestSystemMessage).start();
				}
			}
		}
	
	/*
	 * 注册百度数据分析
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with onPageStart in onResume under the same page name.
		StatService.onPageEnd(this, "系统消息页面");
	}
	
	/*
	 * 注册百度数据分析
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "系统消息页面");
		
		//刷新系统消息
		if(loadingDialog != null){
			loadingDialog.dismiss();
		}
		loadingDialog = new LoadingDialog(this, "正在获取系统消息，请稍等...",R.drawable.ic_dialog_loading);
		loadingDialog.show();
		// The list reloads on every resume, including the first one after onCreate.
		new Thread(requestSystemMessage).start();
	}

	

		
}
