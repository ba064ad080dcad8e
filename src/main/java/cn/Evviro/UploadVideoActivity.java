/*
 * Lets a user pick a video, upload it, then publish it under a title. Tapping the image opens the
 * system picker. onActivityResult turns the result into a File, rejects anything over 100 MB and
 * posts it as multipart to the document server. A successful upload stores the server's file name
 * in strVideoName. Submit requires a title, that stored name and the agreement flag, then runs a
 * background request registering name and title. Its reply goes through a Message to a main-thread
 * Handler, which opens MyUploadActivity on success. radioFlag gates both picking and submitting.
 */
package cn.Evviro;

import android.app.Activity;
import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.Evviro.Data.UserInfoManager;
import cn.Evviro.Lib.DialogTools;
import cn.Evviro.Lib.GlobalData;
import cn.Evviro.Lib.HttpPostEvviro;
import cn.Evviro.Lib.LogFile;
import cn.Evviro.Lib.MyTools;
import cn.Evviro.UI.LoadingDialog;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadVideoActivity extends Activity {
	/**
	 * Request code used to launch the picker and to recognise its reply in onActivityResult.
	 */
	final static int PICK_VIDEO = 4874;
	
	EvviroApplication vzyApp = null;/** 应用程序全局变量 **/
	LoadingDialog loadingDialog = null;/** 自定义 提示进度框 **/
	
	LinearLayout LinearLayout_back = null;/** 返回按钮 **/
	LinearLayout linearLayout_submit = null;/** 提交按钮 **/
	EditText editText_videoTitle = null;/** 视频标题 **/
	ImageView imageView_video = null;/** 上传视频 **/
	RadioButton radiobutton_AgreedTo = null;/** 同意协议 **/
	TextView textView_agreement = null;/** 点击进入上传协议页面 **/
	TextView  textView_hint = null;/** 提示 **/
	
	/**
	 * Starts true, so the agreement button is taken to be checked when the screen opens.
	 */
	boolean radioFlag = true;/** true:表示同意上传协议  false:表示不同意上传协议 **/
	String strVideoTitle = "";/** 视频标题 **/
	/**
	 * Left empty until an upload succeeds; submit refuses to send while it is empty.
	 */
	String strVideoName = "";/** 视频名称 **/
	String videoPath = "";/** 视频路径 **/
	
	String URL = "";
	private File mFile = null;/** 视频文件 **/
	private Uri mUri = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);//设置无标题
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_video);
		vzyApp = (EvviroApplication) getApplicationContext();
		LinearLayout_back = (LinearLayout)findViewById(R.id.LinearLayout_back);
		linearLayout_submit = (LinearLayout)findViewById(R.id.linearLayout_submit);
		editText_videoTitle = (EditText)findViewById(R.id.editText_videoTitle);
		imageView_video = (ImageView)findViewById(R.id.imageView_video);
		radiobutton_AgreedTo = (RadioButton)findViewById(R.id.radiobutton_AgreedTo);
		textView_agreement = (TextView)findViewById(R.id.textView_agreement);
		textView_hint=(TextView)findViewById(R.id.textView_hint);
		
		LinearLayout_back.setOnClickListener(new View.OnClickListener(){//返回

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		linearLayout_submit.setOnClickListener(new View.OnClickListener(){//提交

			@Override
			public void onClick(View v) {
				strVideoTitle = editText_videoTitle.getText().toString().trim();//视频标题
				// Checks run in order title, uploaded file, agreement, so only the first missing
				// item is reported.
				if("".equals(strVideoTitle)){
					Toast.makeText(UploadVideoActivity.this,"请填写视频标题！",Toast.LENGTH_LONG).show();
				}else if("".equals(strVideoName)){
					Toast.makeText(UploadVideoActivity.this,"请选择需要上传的视频！",Toast.LENGTH_LONG).show();
				}else if(radioFlag == false){
					Toast.makeText(UploadVideoActivity.this,"请同意上传协议！",Toast.LENGTH_LONG).show();
				}else{
					// The request runs off the main thread; the dialog shown next is dismissed by
					// the handler when the reply arrives.
					new Thread(requestAddProgrammeVideoInfo).start();
					loadingDialog = new LoadingDialog(UploadVideoActivity.this, "正在发布视频，请稍候...", R.drawable.ic_dialog_loading);
					loadingDialog.show();
				}
			}
		});
		
		imageView_video.setOnClickListener(new View.OnClickListener(){//点击上传视频

			@Override
			public void onClick(View v) {
				if(radioFlag == false){
					Toast.makeText(UploadVideoActivity.this,"请先同意上传协议！",Toast.LENGTH_LONG).show();
				}else{
					Intent intent = new Intent(Intent.ACTION_PICK);  
		            intent.setType("video/*");  
		            startActivityForResult(intent, PICK_VIDEO);  
				}
			}
		});
		
		radiobutton_AgreedTo.setOnClickListener(new View.OnClickListener(){//点击同意所在协议

			@Override
			public void onClick(View v) {
				// A click cannot uncheck a RadioButton by itself, so when the flag is true the
				// button is unchecked here; a click while false checks it and the flag follows.
				if(radioFlag == true){
					radiobutton_AgreedTo.setChecked(false);
					radioFlag = false;
				}else{
					radioFlag = true;
				}
			}
		});
		
		textView_agreement.setOnClickListener(new View.OnClickListener(){//点击进入上传协议页面

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(),UploadServiceAgreementActivity.class));
			}
			
		});
	}
	
	
	Runnable requestAddProgrammeVideoInfo = new Runnable() {
		@Override
		public void run() {
			UserInfoManager userInfo = new UserInfoManager();//得到存取用户信息对象
			String server_url = GlobalData.getConfig().getServerURL();
			String title = strVideoTitle;
			try {
				// If encoding fails, the raw title is used; the file name and session token are
				// not encoded.
				title = URLEncoder.encode(strVideoTitle, "UTF-8");//标题作为URL参数需编码
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// With token T, file name N and title "a b", the URL is server_url +
			// "AddProgrammeVideoInfo?sessionToken=T&videoFileName=N&title=a+b" followed by the
			// login type string.
			String urlStr = server_url + "AddProgrammeVideoInfo?sessionToken="+userInfo.getSessionToken()+"&videoFileName="+strVideoName+"&title="+title+vzyApp.getLoginTypeStr();//得到String型的网址
			Message msg = new Message();
			Bundle data = new Bundle();
			try {
				HttpPostEvviro request = new HttpPostEvviro(urlStr,getApplicationContext());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// The form body is empty; every value travels in the query string.
				request.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
				DefaultHttpClient httpClient = new DefaultHttpClient();
				// Both limits are 10000 ms, so a silent server fails the request after about ten
				// seconds.
				httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,10000);//设置连接超时和 Socket 超时
				httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,10000);
				HttpResponse response = httpClient.execute(request);//封装对象，并执行请求
				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){//200:请求成功
					// The reply body is decoded as gb2312 before being handed to the handler.
					String resContent = EntityUtils.toString(response.getEntity(),"gb2312");//得到要返回值的字符串
					data.putString("requestAddProgrammeVideoInfo", resContent);
				}else{
					// "500" is an agreed failure marker for any non-200 status, not the status
					// itself.
					data.putString("requestAddProgrammeVideoInfo", "500");
				}
			} catch (MalformedURLException e) {
				// MalformedURLException is caught before IOException, so this path leaves the key
				// unset and the handler receives null and only closes the dialog.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				data.putString("requestAddProgrammeVideoInfo", "500");
			}
			msg.setData(data);
			// The Handler was created on the thread that built the activity, so handleMessage runs
			// on the main thread and may touch views.
			handler_requestAddProgrammeVideoInfo.sendMessage(msg);//发送信息
		}
	};
	
	Handler handler_requestAddProgrammeVideoInfo = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String val = msg.getData().getString("requestAddProgrammeVideoInfo");
			//请求结束，关闭提示框
			if(loadingDialog != null){
				loadingDialog.dismiss();
			}
			// A null or empty value means no reply was stored; nothing is shown then.
			if(val != null && val.length() != 0){
				if(val.equals("500")){
					LogFile.v("network","服务请求失败！");
				}else{
					try {
						JSONObject jsonObj = new JSONObject(val);
						if(jsonObj.has("isAddProgrammeVideoInfo")){
							boolean isAddProgrammeVideoInfo = jsonObj.getBoolean("isAddProgrammeVideoInfo");
							// A false value leaves the screen as it is with no message; only a
							// missing key gives the busy notice.
							if(isAddProgrammeVideoInfo == true){
								startActivity(new Intent(getApplicationContext(),MyUploadActivity.class));
								finish();
								Toast.makeText(UploadVideoActivity.this,"发表成功",Toast.LENGTH_LONG).show();
							}
						}else{
							Toast.makeText(UploadVideoActivity.this,"服务器正忙！",Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						LogFile.v(e);
					}
				}
			}
		}
	};
	
	/**
	 * Returns a frame chosen by MediaMetadataRetriever, or null if the source cannot be read; the
	 * retriever is released in every case.
	 */
	public Bitmap getVideoThumbnail(String filePath) { //创建视频缩略图
	    Bitmap bitmap = null;
	    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
	    try {
	        retriever.setDataSource(filePath);
	        bitmap = retriever.getFrameAtTime();
	    }
	    catch(IllegalArgumentException e) {
	        e.printStackTrace();
	    }
	    catch(RuntimeException e) {
	        e.printStackTrace();
	    }
	    finally {
	        try {
	            retriever.release();
	        }
	        catch(Exception e) {
	            e.printStackTrace();
	        }
	    }
	    return bitmap;
	}
	
	
	
	/**
	 * Looks up the file path of a content URI through MediaStore's DATA column; returns "" when no
	 * cursor or no row comes back.
	 */
	private String  getRealPathFromURI(Uri contentUri)   
	{   
	    String  res  =  "" ;   
	    String[] proj =  { MediaStore.Images.Media.DATA };   
	    CursorLoader loader  =   new  CursorLoader( this , contentUri, proj,  null ,  null , null);   
	    // loadInBackground is called directly, so the query runs on the calling thread.
	    Cursor cursor  =  loader.loadInBackground();   
	    
	    if (cursor  !=  null ) {   
	        int column_index  =  cursor   
	    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);   
	        if (cursor.moveToFirst())
	        	res  =  cursor.getString(column_index);   
	    }   
	    
	    return  res;   
	}
	
	/**
	 * A content URI is resolved through MyTools; any other scheme uses the URI's path. mFile is
	 * set whenever mUri is non-null, which is what the return value reports.
	 */
	boolean getResultFile(){
		mFile = null;
		 if(mUri!=null){
			 if(mUri.getScheme().equals("content"))
				 mFile = new File(MyTools.getRealPathFromURI(mUri, this));
			 else
				 mFile = new File(mUri.getPath());
		 }
		 return mFile != null;
	}
	/**
	 * 上传视频到服务器
	 * @param file
	 * @throws Exception
	 */
	private void uploadPic(File file) throws Exception{
		// The dialog opens before the checks, so each branch below must dismiss it: the
		// missing-file branch at once, the upload branch in its callbacks.
		DialogTools.showProcessDialog(this);
		DialogTools.setMessage("正在上传，请稍后...");
		
		// Checks the field mFile, which the only caller passes in as file; a missing file has
		// length 0 and lands in the else branch.
		if(mFile.exists() && mFile.length() > 0)
		{
	    	UserInfoManager userInfo = new UserInfoManager();//获得用户登陆信息
	    	AsyncHttpClient client = new AsyncHttpClient();//初始化请求对象
	        RequestParams params = new RequestParams();//请求参数
	        //当前模块的pathType
	        params.put("pathType",6);
	        params.put("file", file);
	        String server_document_url = GlobalData.getConfig().getServerDocumentURL();
			URL = server_document_url + "UploadYouthLawEducationFile";
			client.post(URL, params,new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
					DialogTools.dismissProcessDialog();
					// The body is decoded with the platform default charset.
					String reUrl = new String(responseBody);
					JSONObject obj;
					try {
						obj = new JSONObject(reUrl);
						if(obj.has("isUpload")){
			    			Boolean isUpload = obj.getBoolean("isUpload");
			    			if(isUpload){
			    				textView_hint.setVisibility(View.VISIBLE);
			    				Toast.makeText(getApplicationContext(),"上传视频成功",Toast.LENGTH_SHORT).show();
			    				// Storing the returned name is what lets the submit button
			    				// proceed.
			    				strVideoName = obj.getString("youthLawEducationFileName");
			    			}
		    			}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error)
				{
					// strVideoName is left unchanged, so the user must pick and upload again
					// before submitting.
					DialogTools.dismissProcessDialog();
					Toast.makeText(getApplicationContext(),"上传失败,请重试",Toast.LENGTH_SHORT).show();
				}
			});
		}else{
			DialogTools.dismissProcessDialog();
			Toast.makeText(this, "文件不存在", Toast.LENGTH_SHORT).show();
		}
	}
	
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        super.onActivityResult(requestCode, resultCode, data);  
        // A cancelled pick returns a result other than RESULT_OK and is ignored.
        if (requestCode == PICK_VIDEO && resultCode == RESULT_OK) { 
            mUri = data.getData();
            if(mUri.toString().contains("content://"))
            	mUri = Uri.parse("file://"+getRealPathFromURI(mUri));
            getResultFile();   
            // 100*1024*1024 is 104,857,600 bytes; a larger file is rejected before any upload
            // starts.
            if(mFile.length()>100*1024*1024)
            	Toast.makeText(this, "视频大小不能大于100兆，请重新上传！", Toast.LENGTH_LONG).show();
            else if(mFile!=null)
				try {
					uploadPic(mFile);
					// The upload parameters already hold the file, so clearing the field does not
					// affect the request in flight.
					mFile = null;
				} catch (Exception e) {}
        }  
    }  

	/**
	 * 百度统计start(统计访问)
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Reports the end of the page visit under the same name used in onResume.
		StatService.onPageEnd(this, "视频上传页面");//获得访问页面(baidu统计访问)
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reports the start of the page visit each time the screen comes to the front.
		StatService.onPageStart(this, "视频上传页面");//获得访问页面(baidu统计访问)
	}
}
