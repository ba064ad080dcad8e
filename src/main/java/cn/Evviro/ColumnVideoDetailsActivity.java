/*
 * Shows one column video: its details are fetched by id and shown as a poster with a play button,
 * and a grid below offers four randomly picked videos that can be opened in place. Three
 * background Runnables each POST to a server endpoint with 10-second timeouts, decode the body as
 * gb2312 and send it to a matching Handler under a request-specific key, using the string "500"
 * for a non-200 status or an I/O error. Each Handler runs on the UI thread, parses the JSON into
 * the activity's fields (video URLs, isFree, coin count, list data) and updates the views. The
 * play button reads those fields to start Vitamio playback, ask for login, or offer the purchase
 * screen. onCreate starts the detail, list and user-info requests 300 ms apart, and onResume
 * fetches the detail again.
 */
package cn.Evviro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.Evviro.Data.LetsGoLawsListInfo;
import cn.Evviro.Data.UserInfoManager;
import cn.Evviro.Lib.ClickProxy;
import cn.Evviro.Lib.GlobalData;
import cn.Evviro.Lib.HttpPostEvviro;
import cn.Evviro.Lib.KeyWordUtil;
import cn.Evviro.Lib.LogFile;
import cn.Evviro.UI.LoadingDialog;

import com.baidu.mobstat.StatService;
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
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 出发吧律令师栏目视频播放详情页面
 *
 */
public class ColumnVideoDetailsActivity extends Activity {
	// 播放器
	VideoView mVideoView;

	// 个人数据
	EvviroApplication vzyApp = null;
	/**
	 * Replaced in onResume and in the paid branch of the play click, so the session token used by
	 * the detail request and the login check is re-read from a fresh manager.
	 */
	UserInfoManager userInfo = new UserInfoManager();
	
	// 微课海报
	LinearLayout moviePhotoLL = null;
	ImageView gifImgView = null;
	ImageView moviePhotoImgView = null;
	ImageView moviePlayImgView = null;
	TextView textView_change = null;
	TextView textView_title = null;

	// 微课信息
	static String videoId = ""; // 微课ID
	/**
	 * Playback URL handed to playfunction; the play click fills it from
	 * mobileFullVideoFileNameUrl, and playfunction overwrites it with its encoded form.
	 */
	String path = "";
	ItemCommentAdapter adapter = null;
	String videoFileNameUrl = ""; // 微课视频路径
	/**
	 * The URL actually played; the detail handler overwrites it with phonePlayUrl whenever that
	 * value is non-empty.
	 */
	String mobileFullVideoFileNameUrl = "";// 移动播放路径
	String phonePlayUrl = "";// 第三方播放路径

	String photoNameUrl = "";// 微课图片
	/**
	 * Stays -1 until a detail response sets it; with -1 the play click matches neither branch and
	 * does nothing.
	 */
	int isFree = -1;// 是否免费 0、是 1、否

	// 微豆个数
	int evviroCoinCount;

	// 接口地址
	String server_url = GlobalData.getConfig().getServerURL();
	String url = "";

	int programmeType = -1;

	Boolean isFirstFlag = true;// 是否是第一次加载

	/**
	 * Dismissed only by the list handler, so a dialog shown in onCreate or on a grid click stays
	 * up until the random list response arrives.
	 */
	LoadingDialog loadingDialog = null;

	// 正下方列表
	MyListAdapter myAdapter = null;
	/**
	 * The same list object is passed to MyListAdapter, so clearing and refilling it in the list
	 * handler changes what the grid shows.
	 */
	List<LetsGoLawsListInfo> infoListData = new ArrayList<LetsGoLawsListInfo>();
	/**
	 * Decides whether the list handler builds the adapter or only refreshes it; it is cleared only
	 * after a parsed response, so a "500" first reply leaves the grid without an adapter.
	 */
	Boolean isFirstRequest = true; // 首次请求数据
	/**
	 * Returned by the ScrollView touch listener: true consumes touches so the page does not scroll
	 * (set in landscape), false lets it scroll.
	 */
	boolean isScroll = false;
	GridView gridView;
	ScrollView scrollView;
	/**
	 * Created anew for each playfunction call and anchored to the video view once the player is
	 * prepared.
	 */
	MediaController controller;

	/**
	 * 获取用户信息的线程
	 */
	Runnable requestUserInfo = new Runnable() {
		@Override
		public void run() {

			UserInfoManager userInfo = new UserInfoManager();
			String server_url = GlobalData.getConfig().getServerURL();
			// Builds the user-info URL from the stored session token followed by the login-type
			// string from the application object.
			String urlStr = server_url
					+ "GetUserInfoBySessionToken?sessionToken="
					+ userInfo.getSessionToken()
					+ vzyApp.getLoginTypeStr();

			// The message and bundle are sent in every case; a key left unset reaches the handler
			// as null.
			Message msg = new Message();
			Bundle data = new Bundle();

			try {
				HttpPostEvviro request = new HttpPostEvviro(urlStr,
						getApplicationContext());

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

				// A new client per request, with 10-second connect and read timeouts, so a stalled
				// server fails into the IOException branch.
				HttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 10000);

				HttpResponse response = httpClient.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String resContent = EntityUtils.toString(
							response.getEntity(), "gb2312");
					data.putString("requestUserInfo", resContent);
				} else {
					// Any non-200 status is reported with the same "500" marker as an I/O failure.
					data.putString("requestUserInfo", "500");
				}
			} catch (MalformedURLException e) {
				// A MalformedURLException leaves the bundle empty, so the handler gets null and
				// skips all processing.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				data.putString("requestUserInfo", "500");
			}
			msg.setData(data);
			handlerUserInfo.sendMessage(msg);
		}
	};

	/**
	 * Created during activity construction on the main thread, so handleMessage runs on the UI
	 * thread and may touch views and fields.
	 */
	Handler handlerUserInfo = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String val = msg.getData().getString("requestUserInfo");
			// Null (malformed URL) and empty results are ignored silently; "500" is only logged.
			if (val != null && val.length() != 0) {
				if (val.equals("500")) {
					LogFile.v("network", "服务请求失败！");
				} else {
					try {
						JSONObject jsonObj = new JSONObject(val);
						if (jsonObj.has("isGetUserInfoBySessionToken")) {
							boolean isGetUserInfoBySessionToken = jsonObj
									.getBoolean("isGetUserInfoBySessionToken");
							// A false flag is ignored without a message; only a response missing
							// the flag triggers the busy toast.
							if (isGetUserInfoBySessionToken) {
								if (jsonObj.has("userInfo")) {
									JSONArray objarr = jsonObj
											.getJSONArray("userInfo");
									// Reads the coin count from the first element of the userInfo
									// array; evviroCoinCount keeps its previous value, or 0, if
									// the field is absent.
									JSONObject obj = (JSONObject) objarr.opt(0);
									if (obj.has("evviroCoinCount")) {
										evviroCoinCount = obj
												.getInt("evviroCoinCount");
									}
								}
							}
						} else {
							Toast.makeText(ColumnVideoDetailsActivity.this,
									"服务器正忙！", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException ex) {
						LogFile.v(ex);
					}
				}
			}
		};
	};

	/**
	 * 点击切换的线程
	 */
	Runnable requestListProgrammePlatfromVideoInfo = new Runnable() {
		@Override
		public void run() {

			String server_url = GlobalData.getConfig().getServerURL();
			// Asks for four random videos with a fixed login type of 2; no session token is sent.
			String urlStr = server_url
					+ "ListProgrammePlatfromVideoInfoByRandNumber?randNumber=4&loginType=2";
			Message msg = new Message();
			Bundle data = new Bundle();

			try {
				HttpPostEvviro request = new HttpPostEvviro(urlStr,
						getApplicationContext());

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
					data.putString("requestListProgrammePlatfromVideoInfo", resContent);
				} else {
					data.putString("requestListProgrammePlatfromVideoInfo", "500");
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				data.putString("requestListProgrammePlatfromVideoInfo", "500");
			}
			msg.setData(data);
			handler_requestListProgrammePlatfromVideoInfo.sendMessage(msg);
		}
	};

	/**
	 * Fills the grid with the random videos and closes the loading dialog when any result arrives,
	 * including a failure.
	 */
	Handler handler_requestListProgrammePlatfromVideoInfo = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String rst = msg.getData().getString(
					"requestListProgrammePlatfromVideoInfo");
			if (loadingDialog != null)
				loadingDialog.dismiss();
			if (rst != null && rst.length() != 0) {
				if (rst.equals("500")) {
					LogFile.v("network", "服务请求失败！");
				} else {
					try {
						JSONObject jsonObj = new JSONObject(rst);
						if (jsonObj
								.has("isListProgrammePlatfromVideoInfoByRandNumber")) {
							boolean isBySessionToken = jsonObj
									.getBoolean("isListProgrammePlatfromVideoInfoByRandNumber");
							if (isBySessionToken) {
								if (jsonObj.has("programmePlatfromVideoInfoList")) {
									JSONArray objarr = jsonObj
											.getJSONArray("programmePlatfromVideoInfoList");
									// Cleared before refilling so each "change" click replaces the
									// four entries instead of appending, e.g. two clicks still
									// leave four items.
									infoListData.clear();
									for (int i = 0; i < objarr.length(); i++) {
										JSONObject obj = objarr.getJSONObject(i);
										LetsGoLawsListInfo info = new LetsGoLawsListInfo();
										// Each field is copied only when present, so a missing id,
										// title or photo URL stays at LetsGoLawsListInfo's
										// default.
										if (obj.has("id"))
											info.setId(obj.getString("id"));
										if (obj.has("title"))
											info.setTitle(obj.getString("title"));
										if (obj.has("photoNameUrl"))
											info.setPhotoNameUrl(obj
													.getString("photoNameUrl"));
										infoListData.add(info);
									}
								} else {
									// When the list key is missing the old entries stay in place
									// and are shown again below.
									Toast.makeText(
											ColumnVideoDetailsActivity.this,
											"没有更多了", Toast.LENGTH_SHORT).show();
								}
							}
						}
						// Runs for any parsed response, even one without the success flag, so the
						// first reply always creates the adapter and grid click listener.
						if (isFirstRequest) {
							isFirstRequest = false;
							updateListView();
						} else {
							// The adapter already holds infoListData, so this reassignment is a
							// no-op refresh and notifyDataSetChanged redraws the new entries.
							myAdapter.setListData(infoListData);
							myAdapter.notifyDataSetChanged();
						}
					} catch (JSONException ex) {
						LogFile.v(ex);
					}
				}
			}
		};
	};

	/**
	 * 微课的线程
	 */
	Runnable requestGetProgrammePlatfromVideoInfoById = new Runnable() {
		@Override
		public void run() {

			String server_url = GlobalData.getConfig().getServerURL();
			// Uses the static videoId, so the detail fetched is whichever id was set last: the
			// intent's id or the last grid item clicked.
			String urlStr = server_url
					+ "GetProgrammePlatfromVideoInfoById?loginType=2&sessionToken="
					+ userInfo.getSessionToken() + "&id=" + videoId;
			Message msg = new Message();
			Bundle data = new Bundle();

			try {
				HttpPostEvviro request = new HttpPostEvviro(urlStr,
						getApplicationContext());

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
					data.putString("requestGetProgrammePlatfromVideoInfoById", resContent);
				} else {
					data.putString("requestGetProgrammePlatfromVideoInfoById", "500");
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				data.putString("requestGetProgrammePlatfromVideoInfoById", "500");
			}
			msg.setData(data);
			handler_requestGetProgrammePlatfromVideoInfoById.sendMessage(msg);
		}
	};

	/**
	 * Loads one video's details into the fields read by the play click and resets the player to
	 * its poster state.
	 */
	Handler handler_requestGetProgrammePlatfromVideoInfoById = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String val = msg.getData().getString(
					"requestGetProgrammePlatfromVideoInfoById");
			
			// Scrolls to the top before parsing, so even a failed fetch returns the page to the
			// top.
			scrollView.fullScroll(ScrollView.FOCUS_UP);
			if (val != null && val.length() != 0) {
				if (val.equals("500")) {
					LogFile.v("network", "服务请求失败！");
				} else {
					try {
						JSONObject jsonObj = new JSONObject(val);
						if (jsonObj.has("isGetProgrammePlatfromVideoInfoById")) {
							boolean isGetProgrammePlatfromVideoInfoById = jsonObj
									.getBoolean("isGetProgrammePlatfromVideoInfoById");
							if (isGetProgrammePlatfromVideoInfoById) {
								if (jsonObj.has("programmePlatfromVideoInfo")) {
									JSONObject obj = jsonObj
											.getJSONObject("programmePlatfromVideoInfo");
									// Resets the URLs and isFree before reading the new video, so
									// a field missing from this response cannot carry over from
									// the previous one; phonePlayUrl is not reset but is only used
									// when present in the response.
									videoFileNameUrl = "";
									mobileFullVideoFileNameUrl = "";
									photoNameUrl = "";
									isFree = -1;// 是否免费 0、是 1、否
									if (obj.has("videoFileNameUrl")) {
										videoFileNameUrl = obj
												.getString("videoFileNameUrl"); // 微课视频路径
									}
									if (obj.has("mobileVideonFileNameUrl")) {
										mobileFullVideoFileNameUrl = obj
												.getString("mobileVideonFileNameUrl");// 移动播放路径

									}
									// A non-empty phonePlayUrl takes precedence over
									// mobileVideonFileNameUrl, e.g. values "a.mp4" and "b.m3u8"
									// leave "b.m3u8" as the playback URL.
									if (obj.has("phonePlayUrl")) {
										phonePlayUrl = obj
												.getString("phonePlayUrl");
										if (!"".equals(phonePlayUrl)) {
											mobileFullVideoFileNameUrl = phonePlayUrl;
										}
									}

									if (obj.has("photoNameUrl")) {
										photoNameUrl = obj
												.getString("photoNameUrl");// 微课图片
										// The poster URL is encoded with encodeUrl before Picasso
										// loads it, cropped to fill the image view.
										Picasso.with(getApplicationContext())
										.load(encodeUrl(photoNameUrl))
										.fit().centerCrop().into(moviePhotoImgView);
									}
									if (obj.has("isFree")) {
										isFree = obj.getInt("isFree");// 是否免费
									}
									if (obj.has("programmeType")) {
										programmeType = obj
												.getInt("programmeType");
									}
									if (obj.has("title")) {
										textView_title.setText(obj.getString("title"));
									}
									// Shows the poster and play button again and stops any current
									// playback, so switching videos never keeps the previous
									// stream running.
									moviePlayImgView.setVisibility(View.VISIBLE);
									moviePhotoLL.setVisibility(View.VISIBLE);
									mVideoView.stopPlayback();
									mVideoView.setVisibility(View.GONE);
								}
							} else {
								LogFile.v("programmeLLSInfo",
										jsonObj.getString("message"));
							}
						}
					} catch (JSONException ex) {
						LogFile.v(ex);
					}
				}
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window feature and Vitamio check must come before setContentView, which inflates the
		// VideoView.
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 设置窗口为无标题
		Vitamio.isInitialized(getApplicationContext());
		setContentView(R.layout.activity_column_video_details);

		loadingDialog = new LoadingDialog(this, "正在加载，请稍候...",
				R.drawable.ic_dialog_loading);
		loadingDialog.show();
		
		scrollView = (ScrollView)findViewById(R.id.scrollView);
		// Returns isScroll, so the scroll view consumes touches and does not scroll while it is
		// true.
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return isScroll;
			}
		});

		// The id comes from the launching intent and is stored in the static field read by the
		// detail request.
		videoId = getIntent().getStringExtra("id");
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		vzyApp = (EvviroApplication) getApplicationContext();

		moviePhotoLL = (LinearLayout) findViewById(R.id.LinearLayout_weike_photo);
		moviePhotoImgView = (ImageView) findViewById(R.id.imgView_weike_photo);
		mVideoView = (VideoView) findViewById(R.id.surface_view);
		gifImgView = (ImageView) findViewById(R.id.imgView_loading);
		Glide.with(this).load(R.drawable.loading).into(gifImgView);
		moviePlayImgView = (ImageView) findViewById(R.id.imgView_weike_play);
		// Play button logic: free videos play at once; paid ones require a session token, then
		// either play when a mobile URL was returned or offer the purchase screen when it is
		// empty.
		moviePlayImgView.setOnClickListener(new ClickProxy(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						if (isFree == 0) {
							path = mobileFullVideoFileNameUrl;
							moviePlayImgView.setVisibility(View.GONE);
							gifImgView.setVisibility(View.GONE);
							moviePhotoLL.setVisibility(View.GONE);
							playfunction();
						} else if (isFree == 1) {
							// A fresh UserInfoManager is read so a login completed after the page
							// opened is seen here.
							userInfo = new UserInfoManager();

							// 若没登入则提示去登入页面
							if (userInfo.getSessionToken().equals("")) {
								MyDialog.show(ColumnVideoDetailsActivity.this,
										"您尚未登录，是否去登录？", "取消", "确认",
										new MyDialog.OnConfirmListener() {

											@Override
											public void onConfirmClick() {
												Intent intent;
												intent = new Intent(
														getApplicationContext(),
														LoginActivity_Platform.class);
												startActivity(intent);
											}
										}, new MyDialog.OnCancleListener() {

											@Override
											public void onCancleClick() {

											}
										});
							} else {
								// An empty mobile URL on a paid video is treated as not yet
								// purchased and opens the purchase prompt with the static videoId
								// as movieId.
								if ("".equals(mobileFullVideoFileNameUrl)) {
									String message = "此电影资源非免费，是否购买？";
									// With evviroCoinCount 5 the message gains "\n您当前有5(微豆)可进行抵扣！"
									// and the keyword "5(微豆)" is passed to KeyWordUtil with size
									// 17 and colour #8fc320; with 0 the extra line is omitted but
									// the keyword is still "0(微豆)".
									if (evviroCoinCount > 0) {
										message += "\n您当前有" + evviroCoinCount
												+ "(微豆)可进行抵扣！";
									}
									String keywork = evviroCoinCount
											+ "(微豆)";
									SpannableString number = null;
									if (message != null && message.length() > 0) {
										number = KeyWordUtil
												.matcherSearchTitle(17, Color.parseColor("#8fc320"), message+"",
														keywork);
									}
									MyDialogTwo.show(
											ColumnVideoDetailsActivity.this,
											number, "取消", "确定",
											new MyDialog.OnConfirmListener() {

												@Override
												public void onConfirmClick() {
													Intent intent;
													intent = new Intent(
															getApplicationContext(),
															ProgrammeMovieDetailMoviePurchaseActivity.class);
													Bundle bundle = new Bundle();
													bundle.putString("movieId",
															videoId);
													intent.putExtras(bundle);
													startActivity(intent);
												}
											},
											new MyDialog.OnCancleListener() {

												@Override
												public void onCancleClick() {

												}
											});
								} else {
									// Paid video with a mobile URL: plays, but the loading
									// animation is only made invisible here and is removed in
									// onPrepared.
									path = mobileFullVideoFileNameUrl;
									moviePlayImgView.setVisibility(View.GONE);
									gifImgView.setVisibility(View.INVISIBLE);
									moviePhotoLL.setVisibility(View.GONE);
									playfunction();
								}
							}

						}
					}
				}));

		textView_title = (TextView) findViewById(R.id.textView_title);

		textView_change = (TextView) findViewById(R.id.textView_change);

		// Each click fetches a new random list; ClickProxy wraps the listener.
		textView_change.setOnClickListener(new ClickProxy(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						// 加载数据
						new Thread(requestListProgrammePlatfromVideoInfo).start();
					}
				}));

		gridView = (GridView) findViewById(R.id.gridView);
		// The detail, list and user-info requests are started 300 ms apart, and each sleep blocks
		// the UI thread for that time.
		new Thread(requestGetProgrammePlatfromVideoInfoById).start();
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		new Thread(requestListProgrammePlatfromVideoInfo).start();
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		new Thread(requestUserInfo).start();
	}

	public String encodeUrl(String url) {

		return Uri.encode(url, "-![.:/,%?&=]");
	}

	/**
	 * Shows the VideoView and starts playing path; an empty path only shows a toast and leaves the
	 * empty VideoView visible.
	 */
	void playfunction() {
		mVideoView.setVisibility(View.VISIBLE);
		if ("".equals(path)) {
			Toast.makeText(this, "未获取到微课信息！", Toast.LENGTH_LONG).show();
		} else {

			// Stores the encoded form back into path before handing it to the player.
			path = encodeUrl(path);
			mVideoView.setVideoPath(path);
			controller = new MediaController(this);
			mVideoView.setMediaController(controller);
			mVideoView.requestFocus();
			// Once the stream is prepared the loading animation is hidden, speed is set to 1.0 and
			// the controller is anchored to the video view.
			mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mediaPlayer) {
							gifImgView.setVisibility(View.GONE);
							mediaPlayer.setPlaybackSpeed(1.0f);
							controller.setAnchorView(mVideoView);
						}
					});
		}
	}


	/**
	 * Called once, on the first list response, to bind infoListData to the grid and set the click
	 * handler.
	 */
	private void updateListView() {
		myAdapter = new MyListAdapter(this, infoListData, 0);
		gridView.setAdapter(myAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// A new loading dialog replaces the field, to be dismissed by the list handler
				// after the follow-up list request returns.
				loadingDialog = new LoadingDialog(ColumnVideoDetailsActivity.this,
						"正在加载，请稍候...", R.drawable.ic_dialog_loading);
				loadingDialog.show();
				// The clicked position indexes infoListData directly, which is the list the
				// adapter shows.
				videoId = infoListData.get(arg2).getId();
				// 加载数据
				new Thread(requestGetProgrammePlatfromVideoInfoById).start();
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// After opening the clicked video, a new random list is also fetched 300 ms later.
				new Thread(requestListProgrammePlatfromVideoInfo).start();
			}
		});
	}

	/**
	 * Caches the two child views of a grid cell so recycled cells skip findViewById.
	 */
	public class MyViewHolder {
		ImageView imageView_moviePhoto;
		TextView textView_movieName;
	}

	/**
	 * Grid adapter over LetsGoLawsListInfo items, showing each title and poster.
	 */
	public class MyListAdapter extends BaseAdapter {
		private Context context;
		private List<LetsGoLawsListInfo> list = new ArrayList<LetsGoLawsListInfo>();
		int itemWidth = 0;

		public MyListAdapter(Context context, List<LetsGoLawsListInfo> list,
				int width) {
			this.context = context;
			// Keeps the caller's list reference rather than a copy, so the caller's changes show
			// up on the next notifyDataSetChanged.
			this.list = list;
			this.itemWidth = width;
		}

		public void setListData(List<LetsGoLawsListInfo> listData) {
			this.list = listData;
		}

		@Override
		public int getCount() {
			// A null list is treated as empty.
			return (null == list) ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			MyViewHolder viewHolder = null;

			// Inflates a new cell only when there is no recycled view; otherwise the holder is
			// taken from the view's tag.
			if (convertView == null) {
				viewHolder = new MyViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.list_item_column_video_details, null);
				viewHolder.imageView_moviePhoto = (ImageView) convertView
						.findViewById(R.id.imageView_moviePhoto);
				viewHolder.textView_movieName = (TextView) convertView
						.findViewById(R.id.textView_movieName);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (MyViewHolder) convertView.getTag();
			}

			LetsGoLawsListInfo info = list.get(position);
			viewHolder.textView_movieName.setText(info.getTitle());
			String photoUrl = info.getPhotoNameUrl();
			// Posters are loaded only for non-empty URLs, with face_white_1 shown while loading
			// and on error.
			if (!"".equals(photoUrl))
			{
				Picasso.with(context)
				.load(photoUrl)
				.fit()
				.centerCrop()
				.placeholder(R.drawable.face_white_1)
				.error(R.drawable.face_white_1)
				.into(viewHolder.imageView_moviePhoto);
			}
			return convertView;
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig); 
		// Reads the orientation from the resources rather than newConfig and turns page scrolling
		// off in landscape and on in portrait.
		int orientation = this.getResources().getConfiguration().orientation;   
        if(orientation == Configuration.ORIENTATION_LANDSCAPE){
        	isScroll = true;
        }else if(orientation == Configuration.ORIENTATION_PORTRAIT){
        	isScroll = false;
        }
	}

	@Override
	protected void onResume() {
		StatService.onPageStart(ColumnVideoDetailsActivity.this,
				"出发吧律令师栏目视频播放详情页面");
		// Refreshes the user manager and application reference on every resume, e.g. after
		// returning from login or purchase.
		userInfo = new UserInfoManager();
		vzyApp = (EvviroApplication) getApplicationContext();
		super.onResume();
		// Refetches the detail on every resume, so after onCreate the detail is requested twice
		// and a returning user sees updated URLs and isFree.
		new Thread(requestGetProgrammePlatfromVideoInfoById).start();
	}

	@Override
	protected void onPause() {
		// Ends the page statistics paired with onPageStart in onResume.
		super.onPause();
		StatService.onPageEnd(ColumnVideoDetailsActivity.this,
				"出发吧律令师栏目视频播放详情页面");
	}
}
