/*
 * Shows one video's detail page. On start it fetches that item's detail record, a 12-item list of
 * other items and the current user's coin balance. Each fetch runs on its own worker thread and
 * hands the raw response body to a matching Handler on the UI thread. The detail handler fills
 * shared fields (play URLs, poster, isFree) and resets the screen to poster plus play button; the
 * play button then reads those fields to play at once, offer a two-choice dialog, ask for login or
 * offer a purchase. Tapping a grid item replaces the static videoId and re-runs the detail
 * request, so the same fields serve each selected video.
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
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
import cn.Evviro.MyDialog.OnCancleListener;
import cn.Evviro.MyDialog.OnConfirmListener;
import cn.Evviro.UI.LoadingDialog;
import cn.Evviro.UI.MyGridView;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LetsGoLawsVideoPlayDetailsActivity extends Activity {

	// 视频相关
	static String videoId = "";// 视频ID
	/**
	 * Cast from the application context in onCreate and again in onResume; requestUserInfo reads
	 * the login-type suffix from it.
	 */
	EvviroApplication vzyApp = null;
	/**
	 * Replaced in onResume and in the login check, so each later read of the session token comes
	 * from a new manager rather than the one built with the activity.
	 */
	UserInfoManager userInfo = new UserInfoManager();

	ImageView moviePhotoImgView = null; // 电影图片显示
	ImageView moviePlayImgView = null; // 电影播放按钮

	/**
	 * Copied from one of the two URL fields just before playing, then rewritten by playfunction to
	 * its encoded form.
	 */
	String path = ""; // 播放地址
	ItemCommentAdapter adapter = null;

	// 当前电影的地址
	String videoFileNameUrl = "";
	/**
	 * Besides holding a play URL, an empty value here is what makes the play button show the
	 * two-choice dialog for paid items.
	 */
	String mobileFullVideoFileNameUrl = "";

	String photoNameUrl = ""; // 电影图片的地址

	/**
	 * Stays -1 until a detail response sets it; with -1, or any value other than 0 or 1, the play
	 * button does nothing.
	 */
	int isFree = -1; // 是否是免费影片 0:是 1：非
	String server_url = GlobalData.getConfig().getServerURL();
	String url = "";

	// 播放的组件
	VideoView mVideoView;
	MediaController controller;

	TextView textView_movie_title = null; // 电影的标题
	LinearLayout moviePhotoLL = null;

	// 界面载入等待画面
	LoadingDialog loadingDialog = null;

	/**
	 * Rebuilt by each updateListView call.
	 */
	MyListAdapter myAdapter = null;

	/**
	 * Filled by the list handler and never cleared here; it is handed to the adapter by reference
	 * and indexed by the grid's click position.
	 */
	List<LetsGoLawsListInfo> infoListData = new ArrayList<LetsGoLawsListInfo>();

	MyGridView gridView;

	// 播放GIF资源
	ImageView gifImgView = null;

	// 页面滚动视图
	ScrollView scrollView;

	/**
	 * Returned from the scroll view's touch listener: true consumes the touch so the ScrollView
	 * never scrolls, false lets it scroll normally.
	 */
	boolean isScroll = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why this comes first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Vitamio's initialization check runs before the layout holding its VideoView is inflated;
		// its return value is not used.
		Vitamio.isInitialized(getApplicationContext());
		setContentView(R.layout.activity_lets_go_laws_video_play_details);

		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		loadingDialog = new LoadingDialog(LetsGoLawsVideoPlayDetailsActivity.this,
				"正在加载，请稍候...", R.drawable.ic_dialog_loading);
		// Dismissed by whichever of the detail or list handler runs first; the other handler's
		// dismiss then finds it already closed.
		loadingDialog.show();

		Intent intent = this.getIntent();
		// If the intent has no "id" extra this is null, and string concatenation puts the text
		// "null" into the detail URL.
		videoId = intent.getStringExtra("id");

		// 横屏时拦截触摸事件，禁止滚动
		scrollView = (ScrollView) this.findViewById(R.id.scrollView);
		scrollView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Returns the landscape flag set in onConfigurationChanged.
				return isScroll;
			}
		});

		vzyApp = (EvviroApplication) this.getApplicationContext();
		moviePhotoLL = (LinearLayout) this
				.findViewById(R.id.LinearLayout_weike_photo);
		moviePhotoImgView = (ImageView) this
				.findViewById(R.id.imgView_weike_photo);

		mVideoView = (VideoView) this.findViewById(R.id.surface_view);

		textView_movie_title = (TextView) this
				.findViewById(R.id.textView_movie_title);

		gifImgView = (ImageView) this.findViewById(R.id.imgView_loading);
		Glide.with(this).load(R.drawable.loading).into(gifImgView);

		// 点击电影显示按钮，电影播放
		moviePlayImgView = (ImageView) this
				.findViewById(R.id.imgView_weike_play);
		// The listener is passed through ClickProxy before it is set on the play button.
		moviePlayImgView
				.setOnClickListener(new ClickProxy(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// Free item: plays the full mobile URL. Paid item with a full URL: plays
						// it directly. Paid item without one: shows the dialog below.
						if (isFree == 0) {
							path = mobileFullVideoFileNameUrl;
							moviePlayImgView.setVisibility(View.GONE);
							gifImgView.setVisibility(View.GONE);
							moviePhotoLL.setVisibility(View.GONE);
							playfunction();
						} else if (isFree == 1) { // 收费视频
							if ("".equals(mobileFullVideoFileNameUrl)) {
								// 收费
								MyVideoDialog
										.show(LetsGoLawsVideoPlayDetailsActivity.this,
												"您好，该视频分两部分，前半部分收费，后半部分免费，请点击查看",
												"完整版", "免费版",
												new OnConfirmListener() {
													@Override
													public void onConfirmClick() {
														// "完整版" plays videoFileNameUrl, the only URL this
														// handler uses outside the mobile field.
														path = videoFileNameUrl;
														moviePlayImgView
																.setVisibility(View.GONE);
														gifImgView
																.setVisibility(View.INVISIBLE);
														moviePhotoLL
																.setVisibility(View.GONE);
														playfunction();
													}
												}, new OnCancleListener() {
													@Override
													public void onCancleClick() {
														// A new manager is built so the session token is
														// read at click time rather than when the activity
														// started.
														userInfo = new UserInfoManager();
														// An empty token means no one is logged in, so the
														// user is offered the login screen instead of
														// playback or purchase.
														if (userInfo
																.getSessionToken()
																.equals("")) {
															MyDialog.show(
																	LetsGoLawsVideoPlayDetailsActivity.this,
																	"您尚未登录，是否去登录？",
																	"取消",
																	"确认",
																	new OnConfirmListener() {

																		@Override
																		public void onConfirmClick() {
																			// 跳转到登录页面
																			Intent intent = new Intent(
																					getApplicationContext(),
																					LoginActivity_Platform.class);
																			startActivity(intent);

																		}
																	},
																	new OnCancleListener() {
																		@Override
																		public void onCancleClick() {

																		}
																	});
														} else {
															// Checked again because a detail reload, such as the
															// one onResume starts after returning from login,
															// may have filled the full URL since the dialog
															// opened.
															if (!""
																	.equals(mobileFullVideoFileNameUrl)) {
																path = mobileFullVideoFileNameUrl;
																moviePlayImgView
																		.setVisibility(View.GONE);
																gifImgView
																		.setVisibility(View.INVISIBLE);
																moviePhotoLL
																		.setVisibility(View.GONE);
																playfunction();

															} else {

																String message = "此电影资源非免费，是否购买？";
																// evviroCoinCount stays 0 until the user-info
																// response sets it, so the deduction line appears
																// only after that arrives.
																if (evviroCoinCount > 0) {

																	message += "\n" + "您当前有"
																			+ evviroCoinCount
																			+ "(微豆)可进行抵扣！";
																}

																// Must match the text placed in message: with 5
																// coins the message contains "您当前有5(微豆)可进行抵扣！" and
																// the keyword is "5(微豆)". With 0 coins the message
																// has no such text, so the keyword matches nothing.
																String keywork = evviroCoinCount
																		+ "(微豆)";

																// message is never empty here, so the branch always
																// runs and number is always built from message,
																// keyword, colour and the value 17.
																SpannableString number = null;
																if (message != null
																		&& message
																				.length() > 0)
																	number = KeyWordUtil.matcherSearchTitle(
																			17,
																			Color.parseColor("#8fc320"),
																			message
																					+ "",
																			keywork);

																MyDialogTwo
																		.show(LetsGoLawsVideoPlayDetailsActivity.this,
																				number,
																				"取消",
																				"确定",
																				new OnConfirmListener() {
																					@Override
																					public void onConfirmClick() {
																						// 跳转到收费界面
																						Intent intent = new Intent(
																								getApplicationContext(),
																								VideoPlayDetailsMoviePurchaseActivity.class);
																						// The purchase screen receives the current videoId
																						// under the key "movieId".
																						Bundle bundle = new Bundle();

																						bundle.putString(
																								"movieId",
																								videoId);

																						intent.putExtras(bundle);
																						startActivity(intent);
																					}
																				},
																				new OnCancleListener() {
																					@Override
																					public void onCancleClick() {
																					}
																				});

															}
														}
													}
												});
							} else {
								// Paid item that already has a full mobile URL: played at once,
								// with no dialog.
								path = mobileFullVideoFileNameUrl;
								moviePlayImgView.setVisibility(View.GONE);
								gifImgView.setVisibility(View.INVISIBLE);
								moviePhotoLL.setVisibility(View.GONE);
								playfunction();
							}
						}
					}
				}));

		// 电影列表
		gridView = (MyGridView) this.findViewById(R.id.gridView);

		// 请求界面是播放数据
		new Thread(requestGetProgrammeLLSInfoById).start();

		try {
			// Each sleep blocks the UI thread for 300 ms, so the three requests start about 300 ms
			// apart and onCreate returns roughly 600 ms later.
			Thread.sleep(300);// 延迟300毫秒执行
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// 请求电影列表数据
		new Thread(requestListProgrammeLLSInfo).start();

		try {
			Thread.sleep(300);// 延迟300毫秒执行
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// 请求用户账户信息
		new Thread(requestUserInfo).start();

	}
	
	// 对地址中的特殊字符进行编码，保留URL分隔符
	public String encodeUrl(String url) {
		return Uri.encode(url, "-![.:/,%?&=]");
	}

	/**
	 * 播放视频
	 */
	void playfunction() {
		// Encoding happens on each call, so path is set from a raw URL field before each
		// playfunction call.
		path = encodeUrl(path);
		mVideoView.setVisibility(View.VISIBLE);

		// With an empty path the video view is made visible but nothing is loaded or started.
		if (!"".equals(path)) {

			mVideoView.setVideoPath(path);
			controller = new MediaController(this);
			// A new MediaController is created for each play request.
			mVideoView.setMediaController(controller);
			mVideoView.requestFocus();

			mVideoView.setOnPreparedListener(new OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mediaPlayer) {

					// The loading GIF stays visible (or invisible but in place) until the player
					// is prepared; it is removed only here.
					gifImgView.setVisibility(View.GONE);
					mediaPlayer.setPlaybackSpeed(1.0f);

					// 对播放进行按钮控制
					controller.setAnchorView(mVideoView);
				}
			});
		}
	}

	// 视频详情的数据内容
	Runnable requestGetProgrammeLLSInfoById = new Runnable() {
		@Override
		public void run() {
			String server_url = GlobalData.getConfig().getServerURL();
			// All parameters travel in the query string: the session token read at request time
			// and the current static videoId.
			String urlStr = server_url
					+ "GetProgrammeLLSInfoById?loginType=2&sessionToken="
					+ userInfo.getSessionToken() + "&id=" + videoId;

			Message msg = new Message();
			Bundle data = new Bundle();
			try {
				HttpPostEvviro request = new HttpPostEvviro(urlStr,
						getApplicationContext());
				List<NameValuePair> params = new ArrayList<NameValuePair>();

				// The POST body is an empty form; the server gets everything from the URL.
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				// A new client per request, with 10-second connect and read timeouts, so a stalled
				// server yields an IOException that becomes "500".
				HttpClient httpClient = new DefaultHttpClient();
				// 请求超时
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				// 读取超时
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 10000);

				HttpResponse response = httpClient.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// The body is decoded as GB2312 before it is stored.
					String resContent = EntityUtils.toString(
							response.getEntity(), "gb2312");
					data.putString("requestGetProgrammeLLSInfoById",
							resContent);
				} else {
					// "500" is a sentinel for any non-200 status, not the real code; the handler
					// only logs it.
					data.putString("requestGetProgrammeLLSInfoById", "500");
				}
			} catch (MalformedURLException e) {
				// MalformedURLException is caught first and stores no key, so the handler receives
				// null and skips all parsing.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				data.putString("requestGetProgrammeLLSInfoById", "500");
			}
			msg.setData(data);
			// The handler was created on the UI thread during construction, so handleMessage runs
			// there and may touch views.
			handler_requestGetProgrammeLLSInfoById.sendMessage(msg);
		}
	};

	// 得到服务器返回的数据
	Handler handler_requestGetProgrammeLLSInfoById = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String val = msg.getData().getString("requestGetProgrammeLLSInfoById");

			// Scrolls the page back to the top on every detail response, including reloads from a
			// grid tap or onResume.
			scrollView.fullScroll(View.FOCUS_UP);

			// 关闭等待画面
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			// Null (no key stored) and empty bodies are ignored without logging.
			if (val == null || val.length() == 0) {

			} else {
				if (val == null || val.equals("500")) {
					LogFile.v("network", "服务请求失败！");
				} else {
					try {
						JSONObject jsonObj = new JSONObject(val);
						// A body without the success flag, or with an invalid JSON body, leaves
						// the previous video's fields and views unchanged.
						if (jsonObj.has("isGetProgrammeLLSInfoById")) {
							boolean isGetProgrammeLLSInfoById = jsonObj
									.getBoolean("isGetProgrammeLLSInfoById");
							if (isGetProgrammeLLSInfoById) {
								if (jsonObj.has("programmeLLSInfo")) {
									JSONObject obj = jsonObj
											.getJSONObject("programmeLLSInfo");
									// 请求视频地址，设置显示
									// 全部清空后，在赋值，不然视频地址会遗留到下次进来
									videoFileNameUrl = "";
									mobileFullVideoFileNameUrl = "";
									photoNameUrl = "";
									// Reset with the URLs so a record without "isFree" leaves the
									// play button inert rather than using the previous video's
									// rule.
									isFree = -1;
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
										if (photoNameUrl != null
												&& !"".equals(photoNameUrl)) {
											// The poster URL goes through encodeUrl before Picasso
											// loads it, and is fitted and centre-cropped to the
											// image view.
											Picasso.with(
													getApplicationContext())
													.load(encodeUrl(photoNameUrl))
													.fit()
													.centerCrop()
													.into(moviePhotoImgView);
										} else {
											LogFile.v("exception-photoNameUrl",
													"预览图为空！");
										}

									}
									if (obj.has("isFree")) {
										isFree = obj.getInt("isFree");
									}
									if (obj.has("title")) {
										textView_movie_title.setText(obj
												.getString("title"));
									}
									// Returns the screen to poster plus play button and stops any
									// video still playing, so a newly selected item never keeps
									// the old stream running.
									moviePlayImgView.setVisibility(View.VISIBLE);
									moviePhotoLL.setVisibility(View.VISIBLE);
									mVideoView.stopPlayback();
									mVideoView.setVisibility(View.GONE);
								}
							} else {
								// When the success flag is false, the server's message is only
								// logged; the screen is left as it was.
								LogFile.v("programmeLLSInfo",
										jsonObj.getString("message"));
							}
						}
					} catch (JSONException ex) {
						LogFile.v(ex);
					}
				}
			}
		}
	};

	// 电影列表内容
	Runnable requestListProgrammeLLSInfo = new Runnable() {
		@Override
		public void run() {
			String server_url = GlobalData.getConfig().getServerURL();
			// Always requests page 1 with 12 records; no other page is fetched here.
			String urlStr = server_url
					+ "ListProgrammeLLSInfoByPage?pageIndex=1&recordNumber=12&loginType=2";
			Message msg = new Message();
			Bundle data = new Bundle();
			try {
				HttpPostEvviro request = new HttpPostEvviro(urlStr,
						getApplicationContext());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				HttpClient httpClient = new DefaultHttpClient();
				// 请求超时
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				// 读取超时
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 10000);
				HttpResponse response = httpClient.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String resContent = EntityUtils.toString(
							response.getEntity(), "gb2312");
					// Same sentinel and decoding rules as the detail request.
					data.putString("requestListProgrammeLLSInfo", resContent);
				} else {
					data.putString("requestListProgrammeLLSInfo", "500");
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				data.putString("requestListProgrammeLLSInfo", "500");
			}
			msg.setData(data);
			handler_requestListProgrammeLLSInfo.sendMessage(msg);
		}
	};

	// 得到服务器返回的数据
	Handler handler_requestListProgrammeLLSInfo = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			String rst = msg.getData().getString("requestListProgrammeLLSInfo");

			// 关闭等待画面
			if (loadingDialog != null) {
				// Also closes the loading dialog, so whichever of the two responses arrives first
				// hides it.
				loadingDialog.dismiss();
			}
			if (rst == null || rst.length() == 0) {

			} else {
				if (rst.equals("500")) {
					LogFile.v("network", "服务请求失败！");
				} else {
					try {
						JSONObject jsonObj = new JSONObject(rst);
						if (jsonObj.has("isListProgrammeLLSInfoByPage")) {
							boolean isBySessionToken = jsonObj
									.getBoolean("isListProgrammeLLSInfoByPage");
							if (jsonObj.has("programmeLLSInfoTotalNumber")) {
								jsonObj.getInt("programmeLLSInfoTotalNumber");
							}
							// Only a true flag adds items; a missing list with a true flag shows
							// the "no more" toast.
							if (isBySessionToken) {
								if (jsonObj.has("programmeLLSInfoList")) {
									JSONArray objarr = jsonObj
											.getJSONArray("programmeLLSInfoList");
									// Items are appended, so a second list response would place
									// duplicates after the first twelve.
									for (int i = 0; i < objarr.length(); i++) {
										JSONObject obj = objarr
												.getJSONObject(i);
										LetsGoLawsListInfo info = new LetsGoLawsListInfo();
										if (obj.has("id")) {
											// Any field absent from an item stays as the new
											// LetsGoLawsListInfo holds it by default.
											info.setId(obj.getString("id"));
										}
										if (obj.has("title")) {
											info.setTitle(obj
													.getString("title"));
										}
										if (obj.has("photoNameUrl")) {
											info.setPhotoNameUrl(obj
													.getString("photoNameUrl"));
										}

										infoListData.add(info);
									}
								} else {// 没有更多
									Toast.makeText(
											LetsGoLawsVideoPlayDetailsActivity.this,
											"没有更多了", Toast.LENGTH_SHORT)
											.show();
								}
							}
						}
						// Runs whenever the body parses with or without the flag, rebuilding the
						// adapter from whatever infoListData holds.
						updateListView();

					} catch (JSONException ex) {
						LogFile.v(ex);
					}
				}
			}
		}
	};

	// 获取当前用户的信息
	Runnable requestUserInfo = new Runnable() {
		@Override
		public void run() {
			// A local manager, separate from the field, supplies the session token for this
			// request.
			UserInfoManager userInfo = new UserInfoManager();
			String server_url = GlobalData.getConfig().getServerURL();
			// The login-type string is appended directly after the token, so it carries its own
			// separator.
			String urlStr = server_url
					+ "GetUserInfoBySessionToken?sessionToken="
					+ userInfo.getSessionToken()
					+ vzyApp.getLoginTypeStr();

			Message msg = new Message();
			Bundle data = new Bundle();
			try {
				HttpPostEvviro request = new HttpPostEvviro(urlStr,
						getApplicationContext());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				HttpClient httpClient = new DefaultHttpClient();
				// 请求超时
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				// 读取超时
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 10000);
				HttpResponse response = httpClient.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String resContent = EntityUtils.toString(
							response.getEntity(), "gb2312");
					// A non-200 status is sent as "500" and only logged; evviroCoinCount then
					// keeps its previous value.
					data.putString("requestUserInfo", resContent);
				} else {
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
	/**
	 * Set only by handlerUserInfo; until then it is 0, so the purchase dialog omits the coin line.
	 */
	int evviroCoinCount;
	Handler handlerUserInfo = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String val = msg.getData().getString("requestUserInfo");
			if (val == null || val.length() == 0) {
			} else {
				if (val == null || val.equals("500")) {
					LogFile.v("network", "服务请求失败！");
				} else {
					try {
						JSONObject jsonObj = new JSONObject(val);
						if (jsonObj.has("isGetUserInfoBySessionToken")) {
							boolean isGetUserInfoBySessionToken = jsonObj
									.getBoolean("isGetUserInfoBySessionToken");
							if (isGetUserInfoBySessionToken) {
								if (jsonObj.has("userInfo")) {
									// Only the first element of the "userInfo" array is read.
									JSONObject obj = (JSONObject) jsonObj
											.getJSONArray("userInfo")
											.opt(0);
									if (obj.has("evviroCoinCount")) {
										evviroCoinCount = obj
												.getInt("evviroCoinCount");
									}
								}
							}
						} else {
							// The toast appears only when the success flag is absent; a false flag
							// is silently ignored.
							Toast.makeText(
									LetsGoLawsVideoPlayDetailsActivity.this,
									"服务器正忙！", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException ex) {
						LogFile.v(ex);
					}
				}
			}
		}
	};

	// 适配器
	public class MyListAdapter extends BaseAdapter {
		/**
		 * Replaced in the constructor with the caller's list, so the adapter reads infoListData
		 * itself rather than a copy.
		 */
		private List<LetsGoLawsListInfo> list = new ArrayList<LetsGoLawsListInfo>();
		/**
		 * Stored but not read by any method of this adapter.
		 */
		int itemWidth = 0;
		private Context context;

		public MyListAdapter(Context context, List<LetsGoLawsListInfo> list,
				int itemWidth) {
			this.context = context;
			this.list = list;
			this.itemWidth = itemWidth;
		}

		public void setListData(List<LetsGoLawsListInfo> listData) {
			this.list = listData;
		}

		@Override
		public int getCount() {
			// A null list yields an empty grid rather than an exception.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			MyViewHolder viewHolder = null;
			// Views are inflated once and reused; the holder saved in the tag avoids repeated
			// findViewById calls.
			if (null == convertView) {
				viewHolder = new MyViewHolder();
				convertView = LayoutInflater
						.from(context)
						.inflate(
								R.layout.list_item_lets_go_laws_video_play_details,
								null);
				viewHolder.textView_movieName = (TextView) convertView
						.findViewById(R.id.textView_movieName);

				viewHolder.imageView_moviePhoto = (ImageView) convertView
						.findViewById(R.id.imageView_moviePhoto);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (MyViewHolder) convertView.getTag();
			}
			LetsGoLawsListInfo info = list.get(position);

			viewHolder.textView_movieName.setText(info.getTitle());

			String photoUrl = info.getPhotoNameUrl();
			// An empty photo URL skips the load; unlike the detail poster, non-empty URLs are
			// loaded without encodeUrl.
			if (!"".equals(photoUrl)) {
				Picasso.with(context).load(photoUrl).fit().centerCrop()
						.placeholder(R.drawable.face_white_1)
						.error(R.drawable.face_white_1)
						.into(viewHolder.imageView_moviePhoto);
			}
			return convertView;
		}
	}

	// 为一个列表定义一个控件类
	public class MyViewHolder {

		TextView textView_movieName; // 电影名称
		ImageView imageView_moviePhoto; // 电影的示意图

	}

	// 更新电影列表
	private void updateListView() {
		// A new adapter and click listener are created on each call, always over the same
		// infoListData.
		myAdapter = new MyListAdapter(LetsGoLawsVideoPlayDetailsActivity.this,
				infoListData, 0); // 播放的数据
		gridView.setAdapter(myAdapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position,
					long arg3) {

				// A fresh loading dialog replaces the field; the detail handler dismisses this one
				// when the response arrives.
				loadingDialog = new LoadingDialog(LetsGoLawsVideoPlayDetailsActivity.this,
						"正在刷新，请稍候...", R.drawable.ic_dialog_loading);
				loadingDialog.show();

				// Changing the static videoId is what makes the detail request fetch the tapped
				// item.
				videoId = infoListData.get(position).getId();

				new Thread(requestGetProgrammeLLSInfoById).start();

			}
		});

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The orientation is read from the current resources; an undefined orientation leaves
		// isScroll unchanged.
		int orientation = getResources().getConfiguration().orientation;

		// Landscape blocks scrolling by making the touch listener consume events; portrait
		// restores it.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
			isScroll = true;
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) { // 竖屏
			isScroll = false;
		}
	}

	@Override
	protected void onResume() {
		// Starts the statistics page timer under the same name that onPause ends.
		StatService.onPageStart(this, "视频播放详情页面");

		// Scrolls to the top each time the page returns.
		scrollView.fullScroll(View.FOCUS_UP);

		// Refreshing the manager and application reference before re-requesting lets a token
		// obtained on the login screen be used. The detail request also runs after onCreate, so it
		// is made twice at launch.
		userInfo = new UserInfoManager();
		vzyApp = (EvviroApplication) this.getApplicationContext();

		// 请求界面是播放数据
		new Thread(requestGetProgrammeLLSInfoById).start();
		
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Ends the statistics page timer begun in onResume.
		StatService.onPageEnd(this, "视频播放详情页面");
	}

}
