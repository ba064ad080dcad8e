/*
 * Plays one video item and shows a related list page below it. A background thread fetches the
 * item's details and posts the reply to a main-thread handler. The handler stores the video and
 * preview URLs and the isFree mode, shows the preview with a play button, and then loads the list
 * page in a WebView. Tapping play picks a URL from isFree, login state and dialog choices and
 * hands it to the Vitamio VideoView, while script in the list page can call playVideo to switch
 * videoId and repeat the fetch.
 */
package cn.Evviro;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.Evviro.Data.UserInfoManager;
import cn.Evviro.Lib.MyTools;
import cn.Evviro.Lib.ClickProxy;
import cn.Evviro.Lib.GlobalData;
import cn.Evviro.Lib.HttpPostEvviro;
import cn.Evviro.Lib.LogFile;
import cn.Evviro.MyDialog.OnCancleListener;
import cn.Evviro.MyDialog.OnConfirmListener;
import cn.Evviro.UI.LoadingDialog;

import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.MediaPlayer.OnPreparedListener;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.io.IOException;
import java.net.MalformedURLException;
import java.sql.Date;
import java.text.SimpleDateFormat;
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

public class VideoPlayDetailsActivity extends Activity {

	MediaController controller;
	VideoView mVideoView;
	ScrollView scrollView;
	// 项目应用程序
	EvviroApplication vzyApp = null;
	// 用户信息
	UserInfoManager userInfo = new UserInfoManager();

	/**
	 * Static, so the current id is shared by all instances of this activity; set from the
	 * launching intent's id extra and replaced when the page calls playVideo.
	 */
	static String videoId = "";

	// 视频预览图片
	LinearLayout moviePhotoLL= null;
	ImageView gifImgView = null;
	ImageView moviePhotoImgView = null;
	// 视频播放图片
	ImageView moviePlayImgView = null;
	// 视频播放地址
	String path = "";

	// 评论listView适配器
	ItemCommentAdapter adapter = null;

	// 视频播放地址
	String videoFileNameUrl = "";

	// 移动完整视频播放地址
	String mobileFullVideoFileNameUrl = "";

	// 视频预览图片地址
	String photoNameUrl = "";
	// 是否收费 0 完整 1 有免费有完整
	int isFree = -1;
	// 视频列表 webView
	WebView webView_videoPlayDetails = null;
	// 服务器
	String server_url = GlobalData.getConfig().getServerURL();
	/**
	 * Holds the list page address last built by showWebView; empty until the first successful
	 * details reply.
	 */
	String url = "";

	// 微课标题
	TextView textView_movie_title = null;
	LoadingDialog loadingDialog = null;

	/**
	 * True in landscape; the ScrollView's touch listener returns it, so in landscape every touch
	 * is consumed and the page cannot be scrolled.
	 */
	boolean isScroll = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 视频工具包初始化
		Vitamio.isInitialized(getApplicationContext());
		setContentView(R.layout.activity_video_play_details);
		loadingDialog = new LoadingDialog(VideoPlayDetailsActivity.this,
				"正在加载，请稍候...", R.drawable.ic_dialog_loading);
		loadingDialog.show();
		// If the intent has no id extra this is null, and string concatenation then puts the text
		// null into the request URLs.
		videoId = getIntent().getStringExtra("id");
		
		// 隐藏软键盘
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);		
		
		vzyApp = (EvviroApplication) getApplicationContext();
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		scrollView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return isScroll;
			}
		});
		// 微课预览图
		moviePhotoLL = (LinearLayout) findViewById(R.id.LinearLayout_weike_photo);
		moviePhotoImgView = (ImageView) findViewById(R.id.imgView_weike_photo);
		// 视频
		mVideoView = (VideoView) findViewById(R.id.surface_view);
		
		textView_movie_title = (TextView) findViewById(R.id.textView_movie_title);
		// 缓冲动画
		gifImgView = (ImageView) findViewById(R.id.imgView_loading);
		Glide.with(this).load(R.drawable.loading).into(gifImgView);
		// 播放按钮
		moviePlayImgView = (ImageView) findViewById(R.id.imgView_weike_play);
		moviePlayImgView.setOnClickListener(new ClickProxy(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				// isFree stays -1 until details arrive, and any value other than 0 or 1 makes the
				// tap do nothing. With 0 the mobile full URL plays at once; with 1 and a non-empty
				// mobile full URL it also plays at once, otherwise a two-choice dialog decides.
				if(isFree==0){
					path = mobileFullVideoFileNameUrl;
					moviePlayImgView.setVisibility(View.GONE);
					gifImgView.setVisibility(View.GONE);
					moviePhotoLL.setVisibility(View.GONE);
					playfunction();
				}else if(isFree==1){
					if("".equals(mobileFullVideoFileNameUrl)){
						MyVideoDialog.show(VideoPlayDetailsActivity.this,
								"您好，该视频分两部分，前半部分收费，后半部分免费，请点击查看",
								"完整版", "免费版", new OnConfirmListener() {

									@Override
									public void onConfirmClick() {
										// The confirm choice plays videoFileNameUrl rather than
										// the mobile full URL.
										path = videoFileNameUrl;
										moviePlayImgView.setVisibility(View.GONE);
										gifImgView.setVisibility(View.INVISIBLE);
										moviePhotoLL.setVisibility(View.GONE);
										playfunction();
									}
								}, new OnCancleListener() {

									@Override
									public void onCancleClick() {					
										//读取user信息
										userInfo = new UserInfoManager();
										//用户未登录
										if(userInfo.getSessionToken().equals("")){
											MyDialog.show(
													VideoPlayDetailsActivity.this,
													"您尚未登录，是否去登录？",
													"取消",
													"确认",
													new OnConfirmListener() {

														@Override
														public void onConfirmClick() {
															Intent intent = new Intent(getApplicationContext(),LoginActivity_Platform.class);
															startActivity(intent);
															
														}
													}, new OnCancleListener() {

														@Override
														public void onCancleClick() {
														}
													});
										}else{
											// The mobile full URL is checked again here; if it is
											// still empty the user is offered the purchase screen,
											// which gets this videoId as movieId.
											if(!"".equals(mobileFullVideoFileNameUrl)){
												path = mobileFullVideoFileNameUrl;
												moviePlayImgView.setVisibility(View.GONE);
												gifImgView.setVisibility(View.INVISIBLE);
												moviePhotoLL.setVisibility(View.GONE);
												playfunction();
											}else{
												MyDialog.show(
														VideoPlayDetailsActivity.this,
														"此电影资源非免费，是否购买？",
														"取消",
														"确定",
														new OnConfirmListener() {

															@Override
															public void onConfirmClick() {
																//进入购买页面
																Intent intent = new Intent(getApplicationContext(),VideoPlayDetailsMoviePurchaseActivity.class);
																Bundle bundle = new Bundle();
																bundle.putString("movieId", videoId);
																intent.putExtras(bundle);
																startActivity(intent);
															}
														}, new OnCancleListener() {

															@Override
															public void onCancleClick() {
															}
														});
												
											}
										}
									}
									});
						
					}else{
						path = mobileFullVideoFileNameUrl;
						moviePlayImgView.setVisibility(View.GONE);
						gifImgView.setVisibility(View.INVISIBLE);
						moviePhotoLL.setVisibility(View.GONE);
						playfunction();
					}
				}
			}
		}));
		// The details request runs off the main thread; its reply reaches
		// handler_requestGetProgrammeLLSInfoById, which also builds the WebView.
		new Thread(requestGetProgrammeLLSInfoById).start();
	}

	/**
	 * Called from the details handler after each successful reply, so every call looks up the
	 * WebView again, replaces its client and touch listener, and reloads the list for the current
	 * videoId.
	 */
	private void showWebView() {
		webView_videoPlayDetails = (WebView) findViewById(R.id.webView_videoPlayDetails);

		// 修改 webView userAgent
		String ua = webView_videoPlayDetails.getSettings().getUserAgentString();
		webView_videoPlayDetails.getSettings().setUserAgentString(
				ua.replace("Android", "VZONEYOUTH Android"));

		webView_videoPlayDetails.getSettings().setJavaScriptEnabled(true);
		//触摸 页面div  处理
		webView_videoPlayDetails.setOnTouchListener(new OnTouchListener() {

			private float startx;
			private float starty;
			private float offsetx;
			private float offsety;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
                // Splits gestures between the WebView and the outer ScrollView: a mostly
                // horizontal move, e.g. dx 30 and dy 10, stays with the WebView, while a mostly
                // vertical one lets the ScrollView take over. Returning false keeps the WebView's
                // own handling.
                switch(event.getAction()){
                case MotionEvent.ACTION_DOWN:
                	//让父类不拦截
                	v.getParent().requestDisallowInterceptTouchEvent(true);
                	startx = event.getX();
                	starty = event.getY();
                	break;
                case MotionEvent.ACTION_MOVE:
                	//计算的偏移量
                			offsetx = Math.abs(event.getX()-startx);
                			 offsety = Math.abs(event.getY() - starty);
                		if(offsetx>offsety){
                			v.getParent().requestDisallowInterceptTouchEvent(true);
                		}else{
                			v.getParent()
        					.requestDisallowInterceptTouchEvent(false);//允许父类拦截
                		}
                	
                	break;
                	default:
                		break;
                }
				return false;
			}
		});
	
		
		
		
		
		webView_videoPlayDetails.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links under the server URL stay in this WebView; anything else goes to an
				// ACTION_VIEW intent, and returning true stops the WebView loading it. With no app
				// to open the link the exception is only printed.
				if (url != null && url.startsWith(server_url)) {
					view.loadUrl(url);
					return super.shouldOverrideUrlLoading(view, url);
				}
				// 站外链接交给系统浏览器打开
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				return true;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The loading dialog is handed to MyTools.dismissLater instead of being dismissed
				// here.
				MyTools.dismissLater(loadingDialog, view);
			}
			
		
		});
		
		// The timestamp changes each second, so repeated loads of the same item request a
		// different URL.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd- HH:mm:ss");
        Date curDate =  new Date(System.currentTimeMillis());//获取当前时间
        url = server_url+ "mobile/activity/letsGo_lls/video_lls_list.html?loginType=2&itemId="
				+ videoId+"&timeStamp="+sdf.format(curDate);
		LogFile.v("url",url);
		webView_videoPlayDetails.loadUrl(url);

		// The page reaches JSInterface under the name Android, e.g. Android.playVideo(id).
		webView_videoPlayDetails.addJavascriptInterface(new JSInterface(),
				"Android");
	}

	

	public String encodeUrl(String url) {
		// Characters in the second argument are kept and everything else is percent-escaped, so a
		// b.mp4 becomes a%20b.mp4, while an existing %20 survives because % is allowed.
		return Uri.encode(url, "-![.:/,%?&=]");
	}

	// 播放
	void playfunction() {
		// Encoding happens before the empty check, and an empty path stays empty; the VideoView is
		// made visible in either case.
		path = encodeUrl(path);
		mVideoView.setVisibility(View.VISIBLE);
		if ("".equals(path)) {
			Toast.makeText(VideoPlayDetailsActivity.this, "未获取到微课信息！",
					Toast.LENGTH_LONG).show();
		} else {

			mVideoView.setVideoPath(path);
			controller = new MediaController(VideoPlayDetailsActivity.this);
			mVideoView.setMediaController(controller);

			mVideoView.requestFocus();
			// Once the stream is prepared the buffering animation is hidden, speed is set to
			// normal and the controller is anchored to the video.
			mVideoView.setOnPreparedListener(new OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mediaPlayer) {
					gifImgView.setVisibility(View.GONE);
					mediaPlayer.setPlaybackSpeed(1.0f);
					controller.setAnchorView(mVideoView);
				}
			});
		}
	}

	// 请求节目信息
	Runnable requestGetProgrammeLLSInfoById = new Runnable() {

		@Override
		public void run() {
			// The query carries loginType 2, the current session token and videoId; the form body
			// is an empty UTF-8 entity.
			String server_url = GlobalData.getConfig().getServerURL();
			String urlStr = server_url
					+ "GetProgrammeLLSInfoById?loginType=2&sessionToken="
					+ userInfo.getSessionToken() + "&id=" + videoId;

			Message msg = new Message();
			Bundle data = new Bundle();

			try {
				HttpPostEvviro request = new HttpPostEvviro(urlStr,getApplicationContext());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				// 发送请求
				DefaultHttpClient httpClient = new DefaultHttpClient();
				// 请求超时
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10 * 1000);
				// 读取超时
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 10 * 1000);
				// Connect and read each time out after 10 seconds, and the resulting IOException
				// is treated like a non-200 reply.
				HttpResponse httpResponse = httpClient.execute(request);
				// 请求成功
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// 获取返回数据
					String resContent = EntityUtils.toString(
							httpResponse.getEntity(), "gb2312");
					// The body is decoded as gb2312; a failed status or IOException stores the
					// marker 500 instead.
					data.putString("requestGetProgrammeLLSInfoById", resContent);
				} else {
					data.putString("requestGetProgrammeLLSInfoById", "500");
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				data.putString("requestGetProgrammeLLSInfoById", "500");
			}
			msg.setData(data);
			// The handler was created with the activity on the main thread, so the reply is
			// processed and the views touched there, not on this worker thread.
			handler_requestGetProgrammeLLSInfoById.sendMessage(msg);
		}
	};

	Handler handler_requestGetProgrammeLLSInfoById = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String val = msg.getData().getString(
					"requestGetProgrammeLLSInfoById");
			// Missing or empty data, as left when a MalformedURLException is caught, returns here
			// with nothing changed.
			if (val == null || val.length() == 0)
				return;
			if (val.equals("500")) {
				LogFile.v("network", "服务请求失败！");
				if(loadingDialog!=null)loadingDialog.dismiss();
			} else {
				try {
					// 获取json 对象
					JSONObject jsonObj = new JSONObject(val);
					// 判断是否存在属性
					if (jsonObj.has("isGetProgrammeLLSInfoById")) {
						boolean isGetProgrammeLLSInfoById = jsonObj
								.getBoolean("isGetProgrammeLLSInfoById");
						if (isGetProgrammeLLSInfoById) {
							if (jsonObj.has("programmeLLSInfo")) {
								JSONObject obj = jsonObj
										.getJSONObject("programmeLLSInfo");
								// Fields are reset before reading so keys missing from this reply
								// don't keep values from an earlier video; isFree goes back to -1,
								// which disables the play branches.
								videoFileNameUrl = "";
								photoNameUrl = "";
								isFree = -1;
								mobileFullVideoFileNameUrl = "";

								if (obj.has("videoFileNameUrl")) {
									videoFileNameUrl = obj
											.getString("videoFileNameUrl");
								}

								if (obj.has("mobileFullVideoFileNameUrl")) {
									mobileFullVideoFileNameUrl = obj
											.getString("mobileFullVideoFileNameUrl");
								}

								if (obj.has("photoNameUrl")) {
									photoNameUrl = obj
											.getString("photoNameUrl");
									if(null != photoNameUrl && !"".equals(photoNameUrl)){
										// 显示预览图片
										Picasso.with(
												getApplicationContext())
												.load(encodeUrl(photoNameUrl))
												.fit().centerCrop()
												.into(moviePhotoImgView);
									}else{
										LogFile.v("exception-photoNameUrl","预览图为空！");
									}
									
								}

								if (obj.has("isFree")) {
									isFree = obj.getInt("isFree");
								}
								if (obj.has("title")) {
									textView_movie_title.setText(obj
											.getString("title"));
								}

								// The preview and play button come back and any current playback
								// stops, so switching videos through playVideo returns to the
								// preview state.
								moviePlayImgView.setVisibility(View.VISIBLE);
								moviePhotoLL.setVisibility(View.VISIBLE);

								mVideoView.stopPlayback();
								mVideoView.setVisibility(View.GONE);

								showWebView();
								
							}
						} else {
							if(loadingDialog!=null)loadingDialog.dismiss();
							LogFile.v("programmeLLSInfo",
									jsonObj.getString("message"));
							
						}
					}
				} catch (JSONException e) {
					LogFile.v(e);
				}
			}
		}
	};

	
	//js调用，用来修改视频地址
	class JSInterface {

		@JavascriptInterface
		public void playVideo(String id) {
			// Runs on a WebView thread, not the main thread; it only updates the static id and
			// starts a new fetch, leaving UI work to the handler.
			VideoPlayDetailsActivity.videoId = id;
			new Thread(requestGetProgrammeLLSInfoById).start();

		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int orientation = getResources().getConfiguration().orientation;
		// Only landscape and portrait change isScroll; other orientation values keep the previous
		// setting.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isScroll = true;
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			isScroll = false;
		}
	}
	@Override
	protected void onResume() {
		StatService.onPageStart(this, "视频播放详情页面");
		// User info is reloaded and the details fetched again on every resume, so returning from
		// login or purchase refreshes the URLs and isFree.
		userInfo = new UserInfoManager();
		vzyApp = (EvviroApplication) getApplicationContext();
		new Thread(requestGetProgrammeLLSInfoById).start();
		super.onResume();
	}

	

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "视频播放详情页面");
	}

	
}
