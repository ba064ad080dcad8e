/*
 * Shows one programme video: a cover image, a play button, an embedded web page and a Vitamio
 * video view. onCreate and every onResume start a worker thread running
 * requestGetProgrammePlatfromVideoInfoById, which posts the server's reply to
 * handler_requestGetProgrammePlatfromVideoInfoById on the main thread. The handler fills the URL
 * and price fields, loads the cover and calls showWebView. The play button then uses those fields
 * to play, ask for login or offer a purchase. The page can call JSInterface.switchVideo to change
 * videoId and repeat the fetch.
 */
package cn.Evviro;

import android.annotation.SuppressLint;
import android.app.Activity;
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

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class ProgrammeMovieDetailActivity extends Activity {

	EvviroApplication vzyApp = null;

	UserInfoManager userInfo = new UserInfoManager();

	LinearLayout moviePhotoLL = null;
	ImageView gifImgView = null;
	ImageView moviePhotoImgView = null;
	ImageView moviePlayImgView = null;
	VideoView mVideoView;
	MediaController controller;
	String path = "";

	ItemCommentAdapter adapter = null;

	/**
	 * Static, so every instance shares it; it is written by onCreate from the "id" extra and by
	 * switchVideo from page script, and read by the fetch thread, the page URL and the purchase
	 * intent.
	 */
	static String videoId = "";

	String videoFileNameUrl = "";
	String mobileFullVideoFileNameUrl = "";
	String phonePlayUrl = "";
	String photoNameUrl = "";
	/**
	 * Stays -1 until the handler reads "isFree"; while it is -1 the play button matches neither
	 * branch and does nothing.
	 */
	int isFree = -1;

	WebView letsGoWebView = null;

	String server_url = GlobalData.getConfig().getServerURL();
	String url = "";

	int programmeType = -1;
	Boolean isFirstFlag = true;
	
	LoadingDialog loadingDialog = null;
	
	ScrollView scrollView;
	/**
	 * Set by onConfigurationChanged and returned by the scroll view's touch listener, so true
	 * consumes touches and blocks scrolling.
	 */
	boolean isScroll = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Vitamio.isInitialized(getApplicationContext());
		setContentView(R.layout.activity_programme__movie_detail);
		
		loadingDialog = new LoadingDialog(this, "正在加载，请稍候...",
				R.drawable.ic_dialog_loading);
		// The dialog stays up until the fetch fails or, on success, until the page finishes
		// loading and MyTools.dismissLater is called.
		loadingDialog.show();

		videoId = this.getIntent().getStringExtra("id");

		// 软键盘隐藏
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		vzyApp = (EvviroApplication) getApplicationContext();

		scrollView = (ScrollView)findViewById(R.id.scrollView);
		scrollView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return isScroll;
			}
		});
		
		moviePhotoLL = (LinearLayout) findViewById(R.id.LinearLayout_weike_photo);
		moviePhotoImgView = (ImageView) findViewById(R.id.imgView_weike_photo);

		mVideoView = (VideoView) findViewById(R.id.surface_view);

		gifImgView = (ImageView) findViewById(R.id.imgView_loading);

		Glide.with(this).load(R.drawable.loading).into(gifImgView);

		moviePlayImgView = (ImageView) findViewById(R.id.imgView_weike_play);
		// Free videos (isFree 0) play at once. Paid ones (isFree 1) need a non-empty session token
		// and a non-empty mobileFullVideoFileNameUrl; otherwise a login or purchase dialog is
		// shown.
		moviePlayImgView.setOnClickListener(new ClickProxy(
				new OnClickListener() {

					@Override
					public void onClick(View view) {
						// 免费视频
						if (isFree == 0) {
							path = mobileFullVideoFileNameUrl;
							moviePlayImgView.setVisibility(View.GONE);
							gifImgView.setVisibility(View.GONE);
							moviePhotoLL.setVisibility(View.GONE);
							playfunction();
						} else if (isFree == 1) {// 收费视频
							// Rebuilt before reading the token, so a login made since the last
							// resume is seen.
							userInfo = new UserInfoManager();
							if (userInfo.getSessionToken().equals("")) { // 用户未登陆

								MyDialog.show(
										ProgrammeMovieDetailActivity.this,
										"您尚未登录，是否去登录？", "取消", "确认",
										new OnConfirmListener() {

											@Override
											public void onConfirmClick() {
												Intent intent = new Intent(
														getApplicationContext(),
														LoginActivity_Platform.class);
												startActivity(intent);
											}
										}, new OnCancleListener() {

											@Override
											public void onCancleClick() {

											}
										});

							} else {
								// A non-empty URL counts as playable; an empty one leads to the
								// purchase dialog, which passes videoId as "movieId".
								if (!"".equals(mobileFullVideoFileNameUrl)) {
									path = mobileFullVideoFileNameUrl;
									moviePlayImgView.setVisibility(View.GONE);
									gifImgView.setVisibility(View.INVISIBLE);
									moviePhotoLL.setVisibility(View.GONE);
									playfunction();

								} else {
									// 未购买此电影
									MyDialog.show(
											ProgrammeMovieDetailActivity.this,
											"此电影资源非免费，是否购买？", "取消", "确定",
											new OnConfirmListener() {

												@Override
												public void onConfirmClick() {
													Intent intent = new Intent(
															getApplicationContext(),
															ProgrammeMovieDetailMoviePurchaseActivity.class);
													Bundle bundle = new Bundle();
													bundle.putString("movieId",
															videoId);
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
					}
				}));

		// 获取播放地址
		java.lang.Thread logo = new java.lang.Thread(
				requestGetProgrammePlatfromVideoInfoById);
		logo.start();

	}


	/***
	 * 显示web页面
	 */
	@SuppressLint("SetJavaScriptEnabled") private void showWebView() {

		// The id is URI-encoded and programmeType is the value set by the latest handler run, or
		// -1 if the reply lacked it.
		url = server_url + "mobile/activity/letsGo_lls/video.html?"
				+ "loginType=2" + "&itemId=" + Uri.encode(videoId) + "&programmeType="
				+ programmeType;

		letsGoWebView = (WebView) findViewById(R.id.webView_letsGoLawsOfDivision);

		String ua = letsGoWebView.getSettings().getUserAgentString();
		letsGoWebView.getSettings().setUserAgentString(
				ua.replace("Android", "VZONEYOUTH Android"));
		letsGoWebView.getSettings().setJavaScriptEnabled(true);
		letsGoWebView.setOnTouchListener(new OnTouchListener() {// 监听web滑动事件

					private float startx;
					private float starty;
					private float offsetx;
					private float offsety;

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							// Claims the gesture at touch-down, so the enclosing scroll view does
							// not take it before the direction is known.
							v.getParent().requestDisallowInterceptTouchEvent(
									true);
							startx = event.getX();
							starty = event.getY();
							break;
						case MotionEvent.ACTION_MOVE:
							offsetx = Math.abs(event.getX() - startx);
							offsety = Math.abs(event.getY() - starty);
							// A mostly horizontal drag stays with the WebView and a vertical one
							// goes back to the parent to scroll; for example dx 30 and dy 10 keeps
							// it in the WebView.
							if (offsetx > offsety) {
								v.getParent()
										.requestDisallowInterceptTouchEvent(
												true);
							} else {
								v.getParent()
										.requestDisallowInterceptTouchEvent(
												false);
							}
							break;
						}
						// Returning false lets the WebView still process every touch itself.
						return false;
					}
				});
		letsGoWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// When MyTools.openedOutside reports true the link is treated as handled and not
				// loaded here; other links load in this view.
				if (MyTools.openedOutside(ProgrammeMovieDetailActivity.this, url, server_url)) {
					return true;
				}
				view.loadUrl(url);
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				MyTools.dismissLater(loadingDialog, view);
			}
		});

		letsGoWebView.loadUrl(url);

		// Exposes JSInterface to page script as the object "Android".
		letsGoWebView.addJavascriptInterface(new JSInterface(), "Android"); // js
		// 交互

	}

	/***
	 * 供网页调用的js接口
	 * 
	 */
	class JSInterface {
		@JavascriptInterface
		public void switchVideo(String id) { // 播放新的视频
			// Runs on a WebView binder thread, not the main thread; the fetch it starts reports
			// back through the same handler, which reloads the page and stops playback.
			videoId = id;

			java.lang.Thread thread = new java.lang.Thread(
					requestGetProgrammePlatfromVideoInfoById);
			thread.start();
		}

	}

	/***
	 * 得到视频信息
	 */
	Runnable requestGetProgrammePlatfromVideoInfoById = new Runnable() {
		@Override
		public void run() {
			String server_url = GlobalData.getConfig().getServerURL();
			// The parameters travel in the query string; the posted form body is empty.
			String urlStr = server_url
					+ "GetProgrammePlatfromVideoInfoById?loginType=2"
					+ "&sessionToken=" + userInfo.getSessionToken() + "&id="
					+ Uri.encode(videoId);
			Message msg = new Message();
			Bundle data = new Bundle();
			try {
				HttpPostEvviro request = new HttpPostEvviro(urlStr,
						getApplicationContext());
				// 设置编码方式
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				DefaultHttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter("http.connection.timeout",
						10000);
				httpClient.getParams()
						.setParameter("http.socket.timeout", 10000);
				// Connect and read timeouts are both 10 seconds. The body is decoded as gb2312,
				// and any non-200 status becomes the marker "500".
				HttpResponse response = httpClient.execute(request);
				// 判断响应状态码是否为200
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// 获得响应信息
					String resContent = EntityUtils.toString(
							response.getEntity(), "gb2312");

					data.putString("requestGetProgrammePlatfromVideoInfoById",
							resContent);
				} else {
					data.putString("requestGetProgrammePlatfromVideoInfoById",
							"500");
				}
			} catch (MalformedURLException e) {
				// No value is stored here, so the handler gets null and only dismisses the dialog.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				data.putString("requestGetProgrammePlatfromVideoInfoById", "500");
			}

			msg.setData(data);
			// Hands the result to the main thread, since only it may touch the views.
			handler_requestGetProgrammePlatfromVideoInfoById
					.sendMessage(msg);
		}
	};

	/***
	 * 处理视频信息
	 */
	Handler handler_requestGetProgrammePlatfromVideoInfoById = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			String val = data
					.getString("requestGetProgrammePlatfromVideoInfoById");
			boolean shown = false;

			// Null means a malformed URL in the worker; the dialog is closed and the fields are
			// left as they were.
			if (val == null || val.length() == 0) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				return;
			}

			if (val != null && !val.equals("500")) {
				try {
					JSONObject jsonObj = new JSONObject(val);

					if (jsonObj.has("isGetProgrammePlatfromVideoInfoById")) {

						boolean isGetProgrammePlatfromVideoInfoById = jsonObj
								.getBoolean("isGetProgrammePlatfromVideoInfoById");

						if (isGetProgrammePlatfromVideoInfoById) {
							if (jsonObj.has("programmePlatfromVideoInfo")) {
								JSONObject obj = jsonObj
										.getJSONObject("programmePlatfromVideoInfo");

								// Cleared first so values from a previously shown video cannot
								// survive a reply that omits a key.
								videoFileNameUrl = "";
								mobileFullVideoFileNameUrl = "";
								photoNameUrl = "";
								isFree = -1;

								if (obj.has("videoFileNameUrl")) {
									videoFileNameUrl = obj
											.getString("videoFileNameUrl");
								}

								if (obj.has("mobileVideonFileNameUrl")) {
									mobileFullVideoFileNameUrl = obj
											.getString("mobileVideonFileNameUrl");
								}

								if (obj.has("phonePlayUrl")) {
									phonePlayUrl = obj.getString("phonePlayUrl");
									if (!"".equals(phonePlayUrl)) {
										// A non-empty phonePlayUrl replaces
										// mobileVideonFileNameUrl as the URL the play button uses.
										mobileFullVideoFileNameUrl = phonePlayUrl;
									}
								}

								if (obj.has("photoNameUrl")) {
									photoNameUrl = obj.getString("photoNameUrl");
									// The cover URL is escaped by encodeUrl, then scaled to fill
									// the image view and cropped from its centre.
									Picasso.with(getApplicationContext())
											.load(encodeUrl(photoNameUrl))
									        .fit()	
									        .centerCrop()
											.into(moviePhotoImgView);
								}

								if (obj.has("isFree")) {
									isFree = obj.getInt("isFree");
								}

								if (obj.has("programmeType")) {
									programmeType = obj.getInt("programmeType");
								}

								// shown is set so the final check leaves the dialog for
								// onPageFinished to close.
								showWebView();
								shown = true;
								moviePlayImgView.setVisibility(View.VISIBLE);
								moviePhotoLL.setVisibility(View.VISIBLE);
								// Stops any current playback and shows the cover and play button
								// again, so a switched or refreshed video starts from its cover.
								mVideoView.stopPlayback();
								mVideoView.setVisibility(View.GONE);
							}
						} else {
							// 获取视频信息失败
							LogFile.v("programmeLLSInfo",
									jsonObj.getString("message"));
						}
					}
				} catch (JSONException e) {
					LogFile.v(e);
				}
			} else {
				LogFile.v("network", "服务请求失败！");
			}
			// Every path that did not reach showWebView closes the dialog here.
			if (!shown && loadingDialog != null) {
				loadingDialog.dismiss();
			}

		};
	};

	/***
	 * 编码url
	 * 
	 * @param url
	 * @return
	 */
	public String encodeUrl(String url) {
		return Uri.encode(url, "-![.:/,%?&=]");
	}

	@SuppressWarnings("deprecation")
	void playfunction() {

		mVideoView.setVisibility(View.VISIBLE);
		// An empty path shows a toast and leaves the video view visible but without a source.
		if("".equals(path)){
			Toast.makeText(this,"未获取到微课信息！",Toast.LENGTH_LONG).show();
		}else{
			// path is reassigned from mobileFullVideoFileNameUrl on each tap before this call, so
			// it is encoded only once per play.
			path = encodeUrl(path); 
			mVideoView.setVideoPath(path);
			controller = new MediaController(this);

			mVideoView.setMediaController(controller);

			mVideoView.requestFocus();

			mVideoView
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

						@Override
						public void onPrepared(MediaPlayer mediaPlayer) {
							gifImgView.setVisibility(View.GONE);
							// Hides the loading animation only when the stream is ready, fixes the
							// speed at normal and anchors the controls to the video view.
							mediaPlayer.setPlaybackSpeed(1.0f);
							controller.setAnchorView(mVideoView);
						}

					});
			
		}
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int orientation = getResources().getConfiguration().orientation;
		// Landscape blocks scrolling of the outer scroll view and portrait restores it.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 当屏幕处于横向时 处理的代码写在这里
			isScroll = true;
		}else if(orientation == Configuration.ORIENTATION_PORTRAIT){
			// 当屏幕处于竖向时 处理的代码写在这里
			isScroll = false;
		}
	}

	@Override
	protected void onResume() {
		// The page-start call pairs with the page-end call in onPause, which uses the same label.
		com.baidu.mobstat.StatService.onPageStart(this, "出发吧律令师播放页面");
		userInfo = new UserInfoManager();
		vzyApp = (EvviroApplication) getApplicationContext();
		super.onResume();
		
		// 获取播放地址
		java.lang.Thread logo = new java.lang.Thread(
				requestGetProgrammePlatfromVideoInfoById);
		// Refetches on every resume with the current token, so isFree and the play URL reflect the
		// current login state.
		logo.start();
	}


	@Override
	protected void onPause() {
		super.onPause();
		com.baidu.mobstat.StatService.onPageEnd(this, "出发吧律令师播放页面");
	}

}
