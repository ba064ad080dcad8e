package cn.Evviro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cn.Evviro.Data.UserInfoManager;
import cn.Evviro.Lib.ClickProxy;
import cn.Evviro.Lib.DialogTools;
import cn.Evviro.Lib.GlobalData;
import cn.Evviro.Lib.HttpPostEvviro;
import cn.Evviro.Lib.LogFile;
import cn.Evviro.Lib.MyTools;
import cn.Evviro.UI.LoadingDialog;

import com.baidu.mobstat.IIgnoreAutoTrace;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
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

/**
 * 我的页面
 */

public class MyPageActivity extends Activity implements IIgnoreAutoTrace{	
	

	public static final int PLAY_TYPE_PHOTO_CAPTURE = 0;
	public static final int PLAY_TYPE_PHOTO_LIBRARY = 10;
	
		
	EvviroApplication vzyApp = null;
	LoadingDialog loadingDialog=null;
	ImageView myMessagesImgView = null;
	LinearLayout myMessagesLL = null;    //我的信息    
	LinearLayout personalInformationLL = null; //个人信息
	LinearLayout myCollectionsLL = null;   //我的收集
	LinearLayout myOrderLL = null;  //我的订单按钮
	LinearLayout myUploadLL = null;    //我的上传
	LinearLayout exchangeCodeLL = null;   //兑换码按钮
	LinearLayout moreSettingLL = null;   //更多设置
	 
	TextView levelTextView = null;   //当前等级
	TextView rechargeTextView = null;  //充值 
	TextView phoneTextView = null;   //用户手机
	TextView vzcoinTextView = null;  //用户云币  
	CircleImageView iconImageView = null; //用户图标
	
	boolean isBackFromLogin = false;
	
	private  File mFile = null;
	private  Uri mUri = null;
	
	ImageLoader imageLoader = ImageLoader.getInstance();
	
	File compress_file = null;
	
	Bitmap bm = null;
	String server_url = GlobalData.getConfig().getServerURL();
	
	String picUrl="";
	String URL = "";
	String userType = null;
	String userId = null;
	
	private final String imageCropedCachePath = Environment.getExternalStorageDirectory() + "/cache_evviro.jpg";
	private final Uri imageCropedCacheUri = Uri.parse("file://" + imageCropedCachePath);
	
	View.OnClickListener onAttachDelClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			showPicOrVideoDialog();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_page);
		
		vzyApp = (EvviroApplication) getApplicationContext();
		
		//用户图像
		iconImageView = (CircleImageView) findViewById(R.id.circleImageView_avatar);
		iconImageView.setOnClickListener(new ClickProxy(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				showPicOrVideoDialog();
			}}));
		
		vzcoinTextView = (TextView) findViewById(R.id.textView_vzcoin);
		levelTextView = (TextView) findViewById(R.id.textView_level);
		phoneTextView = (TextView) findViewById(R.id.textView_userphone);
		rechargeTextView = (TextView) findViewById(R.id.textView_recharge);
		rechargeTextView.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(), RechargeActivity.class);
				startActivity(intent);		
			}
		});
		//我的消息
		myMessagesImgView = (ImageView) findViewById(R.id.imgView_messages);
		myMessagesLL = (LinearLayout) findViewById(R.id.LinearLayout_my_messages);
		myMessagesLL.setOnClickListener(new ClickProxy(new View.OnClickListener() {		
			@Override
			public void onClick(View arg0) {
				
				Intent intent = new Intent(getApplicationContext(), MessageActivity.class);
				startActivity(intent);		
			}}));
		
		//个人资料
		personalInformationLL = (LinearLayout) findViewById(R.id.LinearLayout_personal_information);
		personalInformationLL.setOnClickListener(new ClickProxy(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				
				Intent intent = new Intent(getApplicationContext(), EditInformationActivity.class);
				startActivity(intent);
			}}));
			
		myOrderLL = (LinearLayout) findViewById(R.id.LinearLayout_my_order);
		myOrderLL.setOnClickListener(new ClickProxy(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), MyOrderActivity.class);
				startActivity(intent);
			}
		}));
		
		myUploadLL = (LinearLayout) findViewById(R.id.LinearLayout_my_upload);
		myUploadLL.setOnClickListener(new ClickProxy(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				
				Intent intent = new Intent(getApplicationContext(), MyUploadActivity.class);
				startActivity(intent);}}));
		
		myCollectionsLL = (LinearLayout) findViewById(R.id.LinearLayout_my_collections);
		myCollectionsLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				Intent intent = new Intent(getApplicationContext(), MyCollectionsActivity.class);
				startActivity(intent);
			}
		});
			
		exchangeCodeLL =  (LinearLayout) findViewById(R.id.LinearLayout_exchange_code);
		exchangeCodeLL.setOnClickListener(new ClickProxy(new OnClickListener(){
				
			@Override
			public void onClick(View arg0) {
				
				Intent intent = new Intent(getApplicationContext(), ExchangeCodeActivity.class);
				startActivity(intent);
			}}));
		
		//更多设置
		moreSettingLL = (LinearLayout) findViewById(R.id.LinearLayout_more_settings);
		moreSettingLL.setOnClickListener(new ClickProxy(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				
				Intent intent = new Intent(getApplicationContext(), MoreSettingActivity.class);
				startActivityForResult(intent, 0);
			}}));

	}
	
	void UpdateHeadPortrait() {
		new Thread(requestHeadPortrait).start(); 
	}
	
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			String val = data.getString("value");
			
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}

			if (val == null || val.length() == 0) {

			} else if (val.equals("500")) {
				LogFile.v("network", "服务请求失败！");			
			} else {
				try {			
					JSONObject jsonObj = new JSONObject(val);	
					if (jsonObj.has("isSuccess")){
						boolean isSuccess = jsonObj.getBoolean("isSuccess");
						if (isSuccess) {
							if (jsonObj.has("picUrl")) {
								picUrl = jsonObj.getString("picUrl");
								if(picUrl.equals(""))
									iconImageView.setImageResource(R.drawable.initial_avatar);
								else{
									String s2 = encodeUrl(picUrl);
									Picasso.with( MyPageActivity.this ).load(s2).fit().centerCrop().into(iconImageView);
								}		
							}	
							
						} 
					}					
				} catch (JSONException ex) {
					// 异常处理代码
					LogFile.v(ex);
				}
			}
		}
	};
	
	Runnable requestHeadPortrait = new Runnable() {

		@Override
		public void run() {
			UserInfoManager userInfo = new UserInfoManager() ;
			String server_url = GlobalData.getConfig().getServerURL();
			
			String url = server_url + "GetHeadPortraitUrl?sessionToken=" + userInfo.getSessionToken() + vzyApp.getLoginTypeStr();
			Message msg = new Message();
			Bundle data = new Bundle();
			String result = "";
			try {
				 
				result = "";
				HttpPostEvviro request = new HttpPostEvviro(url,
						getApplicationContext());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				DefaultHttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 10000);
				HttpResponse response = httpClient.execute(request);

				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String resContent = EntityUtils.toString(
							response.getEntity(), "gb2312");
					result = resContent.toString();

					data.putString("value", result);
					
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
			handler.sendMessage(msg);
		}
	};

	Runnable requestUserInfo = new Runnable() {
		@Override
		public void run() {
			UserInfoManager userInfo = new UserInfoManager() ;
			String server_url = GlobalData.getConfig().getServerURL();
			String urlStr = server_url + "GetUserInfoBySessionToken?sessionToken=" + userInfo.getSessionToken() + vzyApp.getLoginTypeStr();
			Message msg = new Message();
			Bundle data = new Bundle();
			String result = "";
			try {
				result = "";
				HttpPostEvviro request = new HttpPostEvviro(urlStr,
						getApplicationContext());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				DefaultHttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 10000);
				HttpResponse response = httpClient.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String resContent = EntityUtils.toString(
							response.getEntity(), "gb2312");
					result = resContent.toString();
					data.putString("requestUserInfo", result);
				}
				else {
					data.putString("requestUserInfo", "500");
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				data.putString("requestUserInfo", "500");
			}
			msg.setData(data);
			handlerUserInfo.sendMessage(msg);
		}
	};
	
	Handler handlerUserInfo = new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			Bundle data = msg.getData();
			String val = data.getString("requestUserInfo");
			
			if(loadingDialog!=null){
				loadingDialog.dismiss();
			}
			if (val == null || val.length() == 0) {
			} else if (val.equals("500")) {
				LogFile.v("network", "服务请求失败！");
			} else {	
				try {
					JSONObject jsonObj = new JSONObject(val);
					if(jsonObj==null){
						LogFile.v("服务器正忙！");
					}else{
						if (jsonObj.has("isGetUserInfoBySessionToken")) {
							boolean isGetUserInfoBySessionToken = jsonObj.getBoolean("isGetUserInfoBySessionToken");
							if (isGetUserInfoBySessionToken) {
								if (jsonObj.has("userInfo")) {
									JSONObject obj = (JSONObject) jsonObj.getJSONArray("userInfo").opt(0);
									if ( obj.has("evviroCoinCount") ){
										vzcoinTextView.setText(obj.getString("evviroCoinCount"));
									}
									
									if ( obj.has("grade") ){
										int level = obj.getInt("grade");									
										if (level == 2) {
											levelTextView.setText("学者");
										} else if (level == 3) {
											levelTextView.setText("学霸");
										} else if (level == 4) {
											levelTextView.setText("学圣");
										} else if (level == 5) {
											levelTextView.setText("学神");
										} else {
											levelTextView.setText("学民");
										}
									}
									
								}
							}
						}else{
							Toast.makeText(MyPageActivity.this, "服务器正忙！", Toast.LENGTH_SHORT).show();
						}
					}
				}catch (JSONException ex) {
					// 异常处理代码
					LogFile.v(ex);
				}
			}
		}
	};
	
	Runnable requestUnreadMessage = new Runnable() {
		@Override
		public void run() {
			UserInfoManager userInfo = new UserInfoManager() ;
			String server_url = GlobalData.getConfig().getServerURL();	
			String urlStr = server_url + "GetUnreadMessageNumByMessageType?sessionToken=" + userInfo.getSessionToken() + vzyApp.getLoginTypeStr();
			
			Message msg = new Message();
			Bundle data = new Bundle();
			String result = "";
			try {
				result = "";
				HttpPostEvviro request = new HttpPostEvviro(urlStr,
						getApplicationContext());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				DefaultHttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 10000);
				HttpResponse response = httpClient.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String resContent = EntityUtils.toString(
							response.getEntity(), "gb2312");
					result = resContent.toString();
					data.putString("requestUnreadMessage", result);
				}
				else {
					data.putString("requestUnreadMessage", "500");
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				data.putString("requestUnreadMessage", "500");
			}
			msg.setData(data);
			handlerUnreadMessage.sendMessage(msg);
		}
	};

	Handler handlerUnreadMessage = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			String val = data.getString("requestUnreadMessage");
			
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			if (val == null || val.length() == 0) {
			} else if (val.equals("500")) {
				LogFile.v("network", "服务请求失败！");		
			} else {
				try {
					JSONObject jsonObj = new JSONObject(val);
					if (jsonObj.has("isGetUnreadMessageNumByMessageType")) {
						boolean isGetUnreadMessageNumByMessageType = jsonObj.getBoolean("isGetUnreadMessageNumByMessageType");
						if (isGetUnreadMessageNumByMessageType) {
							if(jsonObj.has("messageNum")) {
								int messageNum= jsonObj.getInt("messageNum");
								if(messageNum>0){
									
									myMessagesImgView.setImageResource(R.drawable.mypage_messages_yes);
								}
								else{
									
									myMessagesImgView.setImageResource(R.drawable.mypage_messages_no);
								}
								 
							}
						}
					}else{
						Toast.makeText(getApplicationContext(), "服务器正忙！", Toast.LENGTH_SHORT).show();	
					}		
				} catch (JSONException ex) {
					// 异常处理代码
					LogFile.v(ex);
				}
			}
		}
	};
	
	/**
	 * 显示动作选择
	 */
	void showPicOrVideoDialog() {
		
		String [] items={"拍照","从相册选择"};
		AlertDialog.Builder builder =new AlertDialog.Builder(this)
		.setTitle("请选择")
		.setItems(items,new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				if(which==0)
					openImageCapture();
				else if(which==1)
					openImageLibrary();				
			}
		});	
		builder.show();
	}

	void openImageCapture() {
	  	
	    try {
	        String date = MyTools.getUniqueDateString();
	        mFile = new File(MyTools.getBasePath(),"upload_"+date+".jpg");
	        mUri = Uri.fromFile(mFile);
	        Intent intent =new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	        intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
	        startActivityForResult(intent,PLAY_TYPE_PHOTO_CAPTURE);
	        Toast.makeText(this,mUri.toString(),Toast.LENGTH_LONG).show();
	    }
	    catch (Exception e) {

         Log.v("拍照",e.getMessage());
	    }
	}
	
	void openImageLibrary() {

		Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, PLAY_TYPE_PHOTO_LIBRARY);
        
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if(data != null){			
			String result = data.getStringExtra("result");
			
			if(result != null && result.equals("quit")){
				TabHost tabHost = (TabHost)getParent().findViewById(R.id.view_tab_host);
				tabHost.setCurrentTab(0);
				return;
			}
			
			if(result != null && result.equals("0")){
				isBackFromLogin = true;
				return;
			}
			
			if(result != null && result.equals("back"))
				return;
		}
		
        switch (requestCode) {
        case PLAY_TYPE_PHOTO_CAPTURE:
            if (resultCode == RESULT_OK) {
            	
                getResultFile();
                
                if (mFile != null){
                	
                    try{  
                    	
    					uploadPic(mFile);
    					
    					mFile=null;
    				}  catch (Exception e) {
    					
    				}  
                }
                
            }else{
                Toast.makeText(this,"未打开任何图片",Toast.LENGTH_SHORT).show();
            }
            break;
        case PLAY_TYPE_PHOTO_LIBRARY:

            if (resultCode == RESULT_OK) {
            	
            	getContentResolver();
                mUri = data.getData();
             
                ImageUtil.cropImage(mUri, imageCropedCacheUri, 3, 1, 700, 200);
                
                if (mUri.toString().contains("content://"))
                	mUri = Uri.parse("file://" + getRealPathFromURI(mUri));
                
                getResultFile();
                
                if (mFile != null){
                	
                    try{  
                    	
    					uploadPic(mFile);
    					
    					mFile = null;
    				}  catch (Exception e) {
    					
    					
    				}  
                }           
            }else{
                Toast.makeText(this,"未打开任何图片",Toast.LENGTH_SHORT).show();
            }
            
            break;
        }
	}
    
    private void setImageViewSourse(String Url) {
    	try {
		    ImageView iv = new ImageView(this);
	 	    iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		    iv.setAdjustViewBounds(true);
		    iv.setMaxHeight(1000);
		    iv.setLayoutParams (iconImageView.getLayoutParams ());
	 	    
	 	    Bitmap bitmap = BitmapFactory.decodeStream (getContentResolver().openInputStream(mUri));
	 	    iv.setImageBitmap(bitmap);
	 	    iv.setTag(Url);
	 	  
	 	    iv.setOnClickListener(onAttachDelClick);
    	}
 	    catch(Exception e){
 	    	e.printStackTrace();
 	    }
 }
     
    
    private String getRealPathFromURI(Uri contentUri) {
    	
    	String[] proj = { MediaStore.Images.Media.DATA };
		CursorLoader loader = new CursorLoader(this, contentUri, proj, null,
				null, null);
		Cursor cursor = loader.loadInBackground();
		String result = "";
		
		if (cursor == null) {
			return result;
		} else {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			if (cursor.moveToFirst())
				result = cursor.getString(column_index);
		}
		
		return result;
	}
	
	boolean getResultFile() {
		 
	    mFile = null;
	    
	    if (mUri != null) {
	        if (mUri.getScheme().equals("content"))
	            mFile =new File(MyTools.getRealPathFromURI(mUri,this));
	        else
	            mFile =new File(mUri.getPath());
	    }
	    
	    if (mFile != null)
	    	return true;
	    else
	    	return false;
	}  
	
	/**
	 * 按高度约200像素缩小图片并另存为PNG
	 * @param file_data File 待压缩文件
	 *		
	 */
	void compressphoto(File file_data) {
		
		BitmapFactory.Options opts = new BitmapFactory.Options();

		opts.inJustDecodeBounds = true;
		
		Bitmap bt = BitmapFactory.decodeFile(file_data.getAbsolutePath(), opts);

		opts.inJustDecodeBounds = false;
		
		float h = 200f;
		
		int be = (int) (opts.outHeight / (float) h);

		if (be <= 0)
			be = 1;
		
		opts.inSampleSize = be;

		bt = BitmapFactory.decodeFile(file_data.getAbsolutePath(), opts);
	
		bt.getWidth();
		bt.getHeight();
				
		compress_file = new File(Environment.getExternalStorageDirectory().getPath() + "/" + "feng.png");

		try {
			FileOutputStream out = new FileOutputStream(compress_file);
			if (bt.compress(Bitmap.CompressFormat.PNG, 100, out)) {
				out.flush();
				out.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 上传图片
	 * @param file	待上传文件
	 * @throws Exception
	 */
	private void uploadPic(File file)  throws Exception {
		
		DialogTools.showProcessDialog(this);
		
		try{
		
		     if(mFile.exists()&&mFile.length()>0){
				 
		    	 UserInfoManager userInfo = new UserInfoManager();
		    	 AsyncHttpClient client = new AsyncHttpClient();
		    	 RequestParams params= new RequestParams();
		    	 params.put("sessionToken",userInfo.getSessionToken());			 	
			     
		    	 if(mFile.length()>500 * 1024){
		    		   
		    		    compressphoto(mFile);
						params.put("file", compress_file);

				 }else{
					 
						params.put("file", mFile);
				 }
				 
				 String server_document_url = GlobalData.getConfig().getServerDocumentURL();
				 URL = server_document_url + "UploadUserHeadPortrait";
				 
				 //上传图片
				 client.post(URL, params, new AsyncHttpResponseHandler() {
					
					@Override
					public void onSuccess(int arg0,Header[] arg1, byte[] arg2) {
						
						String reUrl = new String(arg2);	
						LogFile.v("reUrl", reUrl);
							
						reUrl = "";
				        setImageViewSourse(reUrl);
				        DialogTools.dismissProcessDialog();
				        Toast.makeText(getApplicationContext(),"上传图片成功", Toast.LENGTH_SHORT).show();
				        UpdateHeadPortrait();
				        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, mUri));	
					}
					
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,Throwable arg3) {
						
						DialogTools.dismissProcessDialog();
						Toast.makeText(getApplicationContext(),"上传失败,请重试",Toast.LENGTH_SHORT).show();					
					}
				});		         
		         
		    }
		    else{
		         
		    	Toast.makeText(this,"文件不存在",Toast.LENGTH_SHORT).show();
		    }
     }  catch (FileNotFoundException e) {
        	
	    	e.printStackTrace();
	    	Toast.makeText(getApplicationContext(),"上传文件不存在！",1000).show();		    	
     }  
   }
	
	public String encodeUrl(String url){ 

		return  Uri.encode(url, "-![.:/,%?&=]");
	}
	 
	public static class ImageUtil {

		public static Intent cropImage(Uri imageUri, Uri imageCropedCacheUri,
					int aspectX, int aspectY, int outputX, int outputY) {
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(imageUri, "image/*");
							
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", aspectX);// 裁剪框比例
				intent.putExtra("aspectY", aspectY);
				intent.putExtra("outputX", outputX);// 输出图片大小
				intent.putExtra("outputY", outputY);
				intent.putExtra("scale", false);//去黑边
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageCropedCacheUri);
				intent.putExtra("return-data", false);
				intent.putExtra("outputFormat",Bitmap.CompressFormat.JPEG.toString());
				intent.putExtra("noFaceDetection", true); // no face detection
				
				return intent;
		}
	}
	
	@Override
    public void onBackPressed() 
	{ 
		MyDialog.show(this,"确定退出该应用吗?","取消","退出",new MyDialog.OnConfirmListener() {
			@Override
			public void onConfirmClick(){
				System.exit(0);		
			}
		},new MyDialog.OnCancleListener(){
			@Override
			public void onCancleClick() {
				
			}});		
	}
	
	@Override
	protected void onResume() {
		
		UserInfoManager userInfo = new UserInfoManager() ;
		String phone = userInfo.getPhone();
		
		if (!phone.equals("")) {
			            
			UpdateHeadPortrait();
			
			new Thread(requestUnreadMessage).start();
			new Thread(requestUserInfo).start();
			
			phoneTextView.setText(userInfo.getPhone());
				           		
		} else {
			
			if (isBackFromLogin) {				
				Intent intent = new Intent(getApplicationContext(), LoginActivity_Platform.class);
				startActivityForResult(intent, 0);			
			}
			
			isBackFromLogin = false;
		}	
		
		super.onResume();
	}	
}
