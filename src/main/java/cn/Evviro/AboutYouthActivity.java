/*
 * Runs the about screen: version name, links to the introduction and user agreement screens, a
 * hotline dialog, WeChat sharing and an in-app update. Tapping the version row runs requestVersion
 * on a new thread, which posts the server reply, or the sentinel "500", through sendVersionResult
 * to the main-thread handler. The handler reports failure, offers the update or says the app is
 * current. Confirming the update runs networkTask, which stores the APK in vzyapp and posts a
 * marker that sends the handler to its install branch. Installing opens only for an archive with
 * this app's package name and signatures.
 */
package cn.Evviro;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.Evviro.Data.UserInfoManager;
import cn.Evviro.Lib.ClickProxy;
import cn.Evviro.Lib.DialogTools;
import cn.Evviro.Lib.EnvInfo;
import cn.Evviro.Lib.GlobalData;
import cn.Evviro.Lib.HttpPostEvviro;
import cn.Evviro.Lib.LogFile;
import cn.Evviro.UI.LoadingDialog;

import com.baidu.mobstat.StatService;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/* 关于微正法宣App版本、服务协议等信息 */
public class AboutYouthActivity extends Activity {
	UserInfoManager userInfo = new UserInfoManager();
	/**
	 * Application object; it supplies the login-type suffix that is appended to server URLs.
	 */
	EvviroApplication vzyApp = null;
	LoadingDialog loadingDialog = null;
	/**
	 * Downloaded APK. networkTask writes it on a worker thread before posting its message, and the
	 * handler's install branch reads it; it is null until a download has run.
	 */
	File vzyapp = null;
	
	PopupWindowShareVZY shareWindow = null;
	private IWXAPI mWxApi;
	
	LinearLayout introduceLL = null;
	LinearLayout veisionLL = null;
	LinearLayout backLL = null;
	TextView versionTextView = null;
	TextView protocolTextView = null;
	TextView phoneTextView = null;
	ImageButton shareBtn = null;
	
	/**
	 * Taken from the appUrl field of an update reply; networkTask reads it, and the handler sets
	 * it before updateDialog can start that thread.
	 */
	String apkUrl = "";
	/**
	 * Stays empty if the package lookup fails, so the version row shows no text.
	 */
	String appInfo = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Must come before setContentView, or the platform rejects the feature request with an
		// exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_youth);

		vzyApp = (EvviroApplication)getApplicationContext();
		
		try {
			appInfo = EnvInfo.getVersionName(this);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		
		introduceLL = (LinearLayout)findViewById(R.id.LinearLayout_introduce);
		introduceLL.setOnClickListener(new ClickProxy(new OnClickListener(){
			@Override
			public void onClick(View v){
				//--启动微正法宣介绍Activity
				Intent intent = new Intent(getApplicationContext(),
						VzyIntroduceActivity.class);
				startActivity(intent);		
			}
		}));
		
		veisionLL = (LinearLayout)findViewById(R.id.LinearLayout_version);
		veisionLL.setOnClickListener(new ClickProxy(new OnClickListener(){
			@Override
			public void onClick(View v){
				// The dialog is closed only by the handler, so every path in requestVersion has to
				// end in sendVersionResult or the dialog stays up.
				loadingDialog = new LoadingDialog(AboutYouthActivity.this, "正在查询新版本，请稍后...", R.drawable.ic_dialog_loading);
				loadingDialog.show();
				// Network calls are made off the main thread, because Android forbids them there.
				new Thread(requestVersion).start();
			}
		}));
		
		versionTextView = (TextView)findViewById(R.id.textView_version);
		versionTextView.setText(appInfo);
		
		protocolTextView = (TextView) findViewById(R.id.textView_protocol);
		//--登陆账号简单协议
		protocolTextView.setOnClickListener(new ClickProxy(new OnClickListener(){
			@Override
			public void onClick(View v){
				//--启动Activity
				Intent intent = new Intent(getApplicationContext(),
						UserProtocolActivity.class);
				startActivity(intent);
			}
		}));
		
		phoneTextView = (TextView)findViewById(R.id.textView_VZY_phone);
		//--微正法宣电话
		phoneTextView.setOnClickListener(new ClickProxy(new OnClickListener(){
			@Override
			public void onClick(View v){
				phoneDialog();				
			}
		}));
		
		//--分享
		mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		mWxApi.registerApp("YOUR_WECHAT_APP_ID");
		shareBtn = (ImageButton)findViewById(R.id.imgBtn_share);
		shareBtn.setOnClickListener(new ClickProxy(new OnClickListener(){
			@Override
			public void onClick(View v){
				shareWindow = new PopupWindowShareVZY(AboutYouthActivity.this, itemsOnClick);
				shareWindow.showAtLocation(shareBtn, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		}));
		
		//--Button返回
		backLL = (LinearLayout)findViewById(R.id.LinearLayout_back_about_vzy);
		backLL.setOnClickListener(new ClickProxy(new OnClickListener(){
			@Override
			public void onClick(View v){
				finish();
			}
		}));
	}
	
	/**
	 * Worker half of the version check: it sends the installed version name and the login suffix
	 * to AppVersionUpdate and hands the reply text to the handler. A failed lookup leaves version
	 * null, which concatenation writes into the query as the text null.
	 */
	Runnable requestVersion = new Runnable() {
		@Override
		public void run() {
			String version = null;
			try {
				version = EnvInfo.getVersionName(getApplicationContext());
			} catch (NameNotFoundException e1) {
				e1.printStackTrace();
			}	
			
			String server_url = GlobalData.getConfig().getServerURL();
			String urlStr =  server_url + "AppVersionUpdate?version=" + version + vzyApp.getLoginTypeStr();
			
			try {
				HttpPostEvviro request = new HttpPostEvviro(urlStr, getApplicationContext());	
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse response = httpClient.execute(request);
				
				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					
					// The reply is decoded as gb2312 unless the response declares its own charset.
					String resContent = EntityUtils.toString(response.getEntity(),"gb2312");
					sendVersionResult(resContent);
				} else {
					// Non-200 statuses and exceptions all become "500", so the handler shows a
					// single failure message for every one of them.
					sendVersionResult("500");
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				sendVersionResult("500");
			} catch (IOException e) {
				e.printStackTrace();
				sendVersionResult("500");
			}
		}
  };
  
  private void sendVersionResult(String value) {
	  Message msg = new Message();
	  Bundle data = new Bundle();
	  data.putString("value", value);
	  msg.setData(data);
	  handler.sendMessage(msg);
  }
  
  /**
   * Built while the activity is constructed on the main thread, so it binds to the main looper and
   * may touch dialogs. It dispatches on content: "500" is failure, text containing isNeedUpdate is
   * a version reply, and anything else is treated as a finished download.
   */
  Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			Bundle data = msg.getData();
			
			String rst = data.getString("value");	
			if (loadingDialog != null){
				loadingDialog.dismiss();
			}
			if (rst == null || rst.length() == 0) {
				return;
			}	
			
			if(rst.equals("500")){
				LogFile.v("network", "服务请求失败！");	
				Toast.makeText(AboutYouthActivity.this, "服务请求失败！", Toast.LENGTH_SHORT).show();
			}
			else if(rst.contains("isNeedUpdate") == true){
				try {
					JSONObject jsonObj = new JSONObject(rst);
					if (jsonObj != null && jsonObj.has("isNeedUpdate") == true) {
						boolean update = jsonObj.getBoolean("isNeedUpdate");
						if (update == true){
							if(jsonObj.has("appUrl")){
								apkUrl = jsonObj.getString("appUrl");
								updateDialog();
							}
						}
						else{
							newVersionDialog();
						}
					}
					
				} catch (JSONException e) {
					LogFile.v(e);
				}								
			}
			else{							
				// Reached by networkTask's marker and by any reply that is neither "500" nor
				// mentions isNeedUpdate. In the second case vzyapp is still null, the check
				// returns false, and only the process dialog closes.
				DialogTools.dismissProcessDialog();
				if (hasInstalledSignature(vzyapp)) {
					openFile(vzyapp);
				}
			}		
		}
  };
  
  /**
   * vzyapp is assigned before the message is posted, so the handler sees the file. The marker text
   * only has to be non-empty and match neither of the other branches.
   */
  Runnable networkTask = new Runnable(){
		@Override
		public void run() {
			Message msg = new Message();	
			Bundle data = new Bundle();
			data.putString("value", "请求结果");			
			vzyapp = downLoadFile(apkUrl);																						
			msg.setData(data);
			
			handler.sendMessage(msg);	
		}
	};

	/**
	 * Confirming opens a process dialog, which the handler's install branch closes, and then
	 * starts the download.
	 */
	public void updateDialog()
	{
		MyDialog.show(AboutYouthActivity.this, "检测到新版本，确定更新吗?", "取消", "确定",
				new MyDialog.OnConfirmListener() {
					@Override
					public void onConfirmClick() {						
						DialogTools.showProcessDialogEx(AboutYouthActivity.this,
								"正在下载中，请稍候！");						
						new Thread(networkTask).start();
					}
				}, new MyDialog.OnCancleListener() {
		
					@Override
					public void onCancleClick() {					
					
					}
				});
	}
	
  public void newVersionDialog() {		
		
		MyDialog.show(AboutYouthActivity.this, "目前版本已是最新！",
				"取消", "确定", new MyDialog.OnConfirmListener() {
					@Override
					public void onConfirmClick() {					
					 
					}
				}, new MyDialog.OnCancleListener() {
					public void onCancleClick() {	
					}
				});
	}
  
  /**
   * Accepts the file only if it parses as an archive, names this app's package and carries
   * signatures equal, in order, to the installed ones. A missing, empty or partial download fails
   * the parse and returns false.
   */
  private boolean hasInstalledSignature(File file) {
	    if (file == null || !file.exists()) {
	        return false;
	    }
	    PackageManager pm = getPackageManager();
	    PackageInfo archiveInfo = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
	    if (archiveInfo == null || archiveInfo.signatures == null
	            || !getPackageName().equals(archiveInfo.packageName)) {
	        return false;
	    }
	    try {
	        PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
	        return installedInfo.signatures != null
	                && Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
	    } catch (NameNotFoundException e) {
	        return false;
	    }
	}
  
  private void openFile(File file) {
	    Intent intent = new Intent();
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    intent.setAction(android.content.Intent.ACTION_VIEW);
	   
	    intent.setDataAndType(Uri.fromFile(file),
	    "application/vnd.android.package-archive");
	    startActivity(intent);
	}
  
  /**
   * Writes to a fixed path on external storage in 256-byte chunks, replacing any earlier download.
   * The File is returned whatever happened, and hasInstalledSignature later filters out a failed
   * download.
   */
  protected File downLoadFile(String httpUrl) {
	 
	File tmpFile = new File("/sdcard/update");
	if(!tmpFile.exists()) {
		tmpFile.mkdir();
	}
	final File file = new File("/sdcard/update/Evviro.apk");
	try {
		URL url = new URL(httpUrl);
		try
		{
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(file);
			byte[] buf = new byte[256];
			conn.connect();
			double count = 0;
			if (conn.getResponseCode() >= 400) {
				Toast.makeText(AboutYouthActivity.this, "连接超时", Toast.LENGTH_SHORT)
						.show();
			} else {
			  // count is not changed in the loop, so the loop ends when read reports end of stream
			  // or when the stream is null.
			  while (count <= 100) {							 								
			    if (is != null) {
			      int numRead = is.read(buf);
			      if (numRead <= 0) {
				    break;
				  }			
				  else {
					fos.write(buf, 0, numRead);
				  }							  
				} 
				else {
				    break;
				}							  							  
			   }														 														 										
			}
			conn.disconnect();
			fos.close();
			is.close();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	} catch (MalformedURLException e) {
		e.printStackTrace();
	}
		return file;				 
	}
  
  /**
   * Confirming dials at once through ACTION_CALL, which needs the CALL_PHONE permission.
   */
  public void phoneDialog() {		
	  
		MyDialog.show(AboutYouthActivity.this, "400-000-0000",
				"取消", "拨打", new MyDialog.OnConfirmListener() {
					@Override
					public void onConfirmClick() {						
						Intent intent=new Intent("android.intent.action.CALL", Uri.parse("tel:400-000-0000"));  
		                startActivity(intent);    	
					}
				}, new MyDialog.OnCancleListener() {
					public void onCancleClick() {	
					}
				});
	}
	
	///////////////分享/////////////////
	private OnClickListener  itemsOnClick = new OnClickListener(){
		@Override
		public void onClick(View v) {
			// Handles taps inside the share popup: it closes the popup, then shares a link to the
			// server's company.html page titled with the app label.
			if(null != shareWindow){
				shareWindow.dismiss();
			}			
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = GlobalData.getConfig().getServerURL() + "company.html";
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = getApplicationInfo().loadLabel(getPackageManager()).toString();
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The timestamp keeps each request's transaction tag distinct.
			req.transaction = "webpage" + System.currentTimeMillis();
			req.message = msg;
			// The tapped view chooses between the Moments timeline and a single chat; any other id
			// sends nothing.
			switch(v.getId()){ 
			case R.id.imgView_friendcircle:
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
				mWxApi.sendReq(req);
				break;
			case R.id.imgView_wechat:
				req.scene = SendMessageToWX.Req.WXSceneSession;
				mWxApi.sendReq(req);
				break;
			default:
			break;    
			}      
		}      
	};
	
	@Override
    protected void onPause() {
        super.onPause();  
        
        // The label must match the one in onResume so the analytics start and end calls pair up.
        StatService.onPageEnd(this, "关于微正法宣页面");
    }
    @Override
    protected void onResume() {
        super.onResume();   
        
        StatService.onPageStart(this, "关于微正法宣页面");
    }
    
}
