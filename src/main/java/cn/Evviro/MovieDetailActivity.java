/*
 * Shows one movie's details and comments, lets a signed-in user post a comment, and plays the
 * movie once the server grants access. Each server call is a Runnable started on a new thread. It
 * POSTs an empty form to a URL whose parameters are all in the query string and hands the reply
 * body to a paired Handler inside a Bundle. The Handlers are created with the activity, so their
 * JSON parsing and every view update run on the main thread. onCreate starts the user-info, detail
 * and comment requests. The play button starts an access chain: a session-token lookup, then a
 * device-ID lookup, then either playback or the purchase dialog.
 */
package cn.Evviro;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.Evviro.Data.UserInfoManager;
import cn.Evviro.Lib.ClickProxy;
import cn.Evviro.Lib.GlobalData;
import cn.Evviro.Lib.HttpPostEvviro;
import cn.Evviro.Lib.KeyWordUtil;
import cn.Evviro.Lib.LogFile;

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

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each request writes "500" into its Bundle on a non-200 status or an IOException, and writes
 * nothing on MalformedURLException. Each handler therefore treats a null or empty string as no
 * reply, "500" as a logged failure, and anything else as JSON.
 */
public class MovieDetailActivity extends Activity {

	/**
	 * Assigned only in playfunction, so it stays null until a playback URL has been obtained.
	 */
	VideoView mVideoView;
	ScrollView scrollView;
	/**
	 * A new controller is created on each playfunction call and anchored to the video view only
	 * once the player reports it is prepared.
	 */
	MediaController controller;
	EvviroApplication vzyApp = null;
	/**
	 * Every request Runnable except requestUserInfo reads the session token from this object.
	 * moviePurchase replaces it with a new instance before checking whether the user is logged in.
	 */
	UserInfoManager userInfo = new UserInfoManager();
	ListView commentsListView = null;
	/**
	 * Filled by handlerComment on the main thread and handed to a new adapter by updateComment.
	 */
	private ArrayList<ItemComment> listComments = null;
	TextView movieNameTextView = null;
	TextView movieExplainTextView = null;
	TextView directorTextView = null;
	TextView actorTextView = null;
	TextView producedPartyTextView = null;
	TextView loginORcommentTextView = null;
	LinearLayout moviePhotoLL = null;
	ImageView gifImgView = null;
	ImageView moviePhotoImgView = null;
	ImageView moviePlayImgView = null;
	EditText commentEditText = null;
	/**
	 * Comes from the "movieId" extra and is concatenated into every request URL as it is; if the
	 * extra is absent, string concatenation puts the text "null" into those URLs.
	 */
	String id = "";
	/**
	 * Playback URL set by handlerMovieUrl or handlerMovieUrlByDeviceId; playfunction refuses to
	 * play while it is empty.
	 */
	String path = "";
	/**
	 * Captured on the main thread before requestAddComment starts, so the worker thread reads this
	 * snapshot rather than the EditText.
	 */
	String strComment = "";
	ItemCommentAdapter adapter = null;
	/**
	 * Set by handlerUserInfo and read by moviePurchase; it stays 0 when no user-info reply has
	 * been parsed.
	 */
	int evviroCoinCount; // 微豆
	/**
	 * Returned by the scroll view's touch listener; onConfigurationChanged sets it to true in
	 * landscape and false in portrait.
	 */
	boolean isScroll = false;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Vitamio.isInitialized(getApplicationContext());
		setContentView(R.layout.activity_movie_detail);
		// Keeps the soft keyboard from opening on entry even though the comment EditText is on
		// screen.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		vzyApp = (EvviroApplication) getApplicationContext();
		id = this.getIntent().getStringExtra("movieId");
		moviePhotoLL = (LinearLayout) findViewById(R.id.LinearLayout_movie_photo);
		moviePhotoImgView = (ImageView) findViewById(R.id.imgView_movie_photo);

		scrollView = (ScrollView) findViewById(R.id.scrollView);
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Returning true marks the touch as consumed before ScrollView sees it, so the
				// page cannot be scrolled while isScroll is true; false lets the ScrollView scroll
				// normally.
				return isScroll;
			}
		});

		// 加载动画
		gifImgView = (ImageView) findViewById(R.id.imgView_loading);
		Glide.with(this).load(R.drawable.loading).into(gifImgView);

		// 播放按钮
		moviePlayImgView = (ImageView) findViewById(R.id.imgView_movie_play);
		moviePlayImgView.setOnClickListener(new ClickProxy(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each click starts a fresh thread; what happens next is decided in
				// handlerMovieUrl.
				new Thread(requestMovieUrl).start();
			}
		}));

		commentsListView = (ListView) this.findViewById(R.id.listview_comments);
		listComments = new ArrayList<ItemComment>();

		commentEditText = (EditText) findViewById(R.id.editText_comment);
		movieNameTextView = (TextView) findViewById(R.id.textView_movie_name);
		movieExplainTextView = (TextView) findViewById(R.id.textView_movie_explain);
		directorTextView = (TextView) findViewById(R.id.textView_director);
		actorTextView = (TextView) findViewById(R.id.textView_actor);
		producedPartyTextView = (TextView) findViewById(R.id.textView_produced_party);
		loginORcommentTextView = (TextView) findViewById(R.id.textView_login_or_comment);

		loginORcommentTextView.setOnClickListener(new ClickProxy(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// An empty token opens the login screen. Otherwise the trimmed text is sent as a
				// comment, and no check is made here for an empty comment.
				if (MovieDetailActivity.this.userInfo.getSessionToken().equals("")) {
					Intent intent = new Intent(MovieDetailActivity.this
							.getApplicationContext(),
							LoginActivity_Platform.class);
					MovieDetailActivity.this.startActivity(intent);
				} else {
					strComment = commentEditText.getText().toString().trim();
					new Thread(requestAddComment).start();
				}
			}
		}));

		// User info is fetched only with a non-empty token, so for a guest evviroCoinCount stays
		// 0.
		if (userInfo.getSessionToken() != null
				&& !"".equals(userInfo.getSessionToken())) {
			new Thread(requestUserInfo).start();
		}
		try {
			// Blocks the main thread for 300 ms after the user-info request has started and before
			// the detail and comment requests start.
			Thread.sleep(300);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// The two requests run concurrently. Their handlers update separate views (detail texts
		// and photo versus the comment list), so the order in which replies arrive does not
		// matter.
		new Thread(requestMovieById).start();
		new Thread(requestComment).start();
	}

	// 请求评论列表
	Runnable requestComment = new Runnable() {
		@Override
		public void run() {
			String server_url = GlobalData.getConfig().getServerURL();
			// Asks for page 1 with recordNumber=10; the login-type string from the application is
			// appended after the other parameters.
			String urlStr = server_url + "ListItemCommentByItemIdAndItemType?"
					+ "pageIndex=1&recordNumber=10&goodsId=" + id
					+ "&goodsType=2&" + "sessionToken="
					+ userInfo.getSessionToken()
					+ vzyApp.getLoginTypeStr();
			Message msg = new Message();
			Bundle data = new Bundle();
			try {
				HttpPostEvviro request = new HttpPostEvviro(urlStr,
						getApplicationContext());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// The form body is empty; the server receives every parameter through the query
				// string.
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				DefaultHttpClient httpClient = new DefaultHttpClient();
				// The connection and read timeouts are both 10000 ms; hitting either one raises an
				// IOException, which becomes "500" below.
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 10000);
				HttpResponse response = httpClient.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// EntityUtils uses GB2312 only when the response declares no charset of its
					// own.
					String resContent = EntityUtils.toString(
							response.getEntity(), "gb2312");
					data.putString("requestComment", resContent);
				} else {
					data.putString("requestComment", "500");
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				data.putString("requestComment", "500");
			}
			msg.setData(data);
			// The handler was built on the main thread, so the message is processed on the UI
			// thread, where views may be touched.
			handlerComment.sendMessage(msg);
		}
	};

	Handler handlerComment = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			String rst = data.getString("requestComment");
			if (rst == null || rst.length() == 0) {
				return;
			} else if (rst.equals("500")) {
				LogFile.v("network", "服务请求失败！");
			} else {
				try {
					// The list is cleared before parsing. A JSONException part-way through keeps
					// the comments parsed before it, and updateComment still runs afterwards.
					listComments.clear();
					JSONObject jsonObj = new JSONObject(rst);
					if (jsonObj.has("isListItemCommentByItemIdAndItemType")) {
						boolean isListItemCommentByItemIdAndItemType = false;
						isListItemCommentByItemIdAndItemType = jsonObj
								.getBoolean("isListItemCommentByItemIdAndItemType");
						if (isListItemCommentByItemIdAndItemType) {
							if (jsonObj.has("itemCommentNum")) {
								int itemCommentNum = jsonObj
										.getInt("itemCommentNum");
								// A count of 0 or a missing list leaves the list empty, and
								// updateComment then shows no rows.
								if (itemCommentNum > 0) {
									if (jsonObj.has("itemCommentList")) {
										JSONArray jsonArr = jsonObj
												.getJSONArray("itemCommentList");
										for (int i = 0; i < jsonArr.length(); i++) {
											JSONObject obj = (JSONObject) jsonArr
													.opt(i);
											ItemComment comment = new ItemComment();

											// getInt and getString throw JSONException when a key
											// is missing, which ends the loop and keeps only the
											// earlier comments.
											comment.setAmount(obj
													.getInt("amount"));
											comment.setCommentContent(obj
													.getString("commentContent"));
											comment.setId(obj.getInt("id"));
											comment.setIsFavorFlag(obj
													.getInt("isFavorFlag"));
											comment.setItemId(obj
													.getInt("itemId"));
											comment.setItemType(obj
													.getInt("itemType"));
											comment.setNickName(obj
													.getString("nickName"));
											comment.setPageNumber(obj
													.getInt("pageNumber"));
											comment.setPhoto(obj
													.getString("photo"));
											comment.setPhotoUrl(obj
													.getString("photoUrl"));
											comment.setTelephone(obj
													.getString("telephone"));
											comment.setTotalFaver(obj
													.getInt("totalFaver"));
											comment.setUntilNow(obj
													.getString("untilNow"));
											comment.setUpdateTime(obj
													.getString("untilNow"));
											comment.setUserId(obj
													.getInt("userId"));
											comment.setUserType(obj
													.getInt("userType"));
											listComments.add(comment);
										}
									}
								}
							}
						}
					} else {
						// Returns before updateComment, so the ListView keeps its current adapter
						// and height.
						Toast.makeText(getApplicationContext(), "服务器正忙！",
								Toast.LENGTH_SHORT).show();
						return;
					}
				} catch (JSONException e) {
					LogFile.v(e);
				}
				// Reached after a success, after a false success flag, and after a JSONException.
				updateComment();
			}
		}
	};

	// 请求获取用户信息
	Runnable requestUserInfo = new Runnable() {

		@Override
		public void run() {
			// 获取会员信息的参数
			UserInfoManager userInfo = new UserInfoManager();
			String server_url = GlobalData.getConfig().getServerURL();
			String urlStr = server_url + "GetUserInfoBySessionToken?"
					+ "sessionToken=" + userInfo.getSessionToken()
					+ vzyApp.getLoginTypeStr();
			Message msg = new Message();
			Bundle data = new Bundle();
			try {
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

	// 设置用户信息的Handler
	Handler handlerUserInfo = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			String val = data.getString("requestUserInfo");
			if (val == null || val.length() == 0) {
				return;
			} else if (val.equals("500")) {
				LogFile.v("network", "服务请求失败！");
			} else {
				try {
					JSONObject jsonObj = new JSONObject(val);
					// Any reply lacking the success key shows the busy toast; a false flag is
					// ignored silently.
					if (jsonObj.has("isGetUserInfoBySessionToken")) {
						boolean isGetUserInfoBySessionToken = false;
						isGetUserInfoBySessionToken = jsonObj
								.getBoolean("isGetUserInfoBySessionToken");
						if (isGetUserInfoBySessionToken) {
							if (jsonObj.has("userInfo")) {
								// Only the first element of the userInfo array is read. If
								// evviroCoinCount is absent, the field keeps its earlier value,
								// which is 0 until a reply arrives.
								JSONObject obj = (JSONObject) jsonObj
										.getJSONArray("userInfo").opt(0);
								if (obj.has("evviroCoinCount")) {
									evviroCoinCount = obj
											.getInt("evviroCoinCount");
								}
							}
						}
					} else {
						Toast.makeText(MovieDetailActivity.this, "服务器正忙！",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					LogFile.v(e);
				}
			}
		}
	};

	// 请求电影的详细信息
	Runnable requestMovieById = new Runnable() {
		@Override
		public void run() {
			String server_url = GlobalData.getConfig().getServerURL();
			String urlStr = server_url + "GetLawMovieById?lawMovieId=" + id
					+ vzyApp.getLoginTypeStr();
			Message msg = new Message();
			Bundle data = new Bundle();
			try {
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
					data.putString("requestMovieById", resContent);
				} else {
					data.putString("requestMovieById", "500");
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				data.putString("requestMovieById", "500");
			}
			msg.setData(data);
			handlerMovie.sendMessage(msg);
		}
	};

	// 解析电影数据
	Handler handlerMovie = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			String rst = data.getString("requestMovieById");
			if (rst == null || rst.length() == 0) {
				return;
			} else if (rst.equals("500")) {
				LogFile.v("network", "服务请求失败！");
			} else {
				try {
					JSONObject jsonObj = new JSONObject(rst);
					// Only replies carrying the isGetLawMovieById key are parsed; any other JSON
					// shows the busy toast.
					if (jsonObj.has("isGetLawMovieById")) {
						boolean isGetLawMovieById = false;
						isGetLawMovieById = jsonObj
								.getBoolean("isGetLawMovieById");
						if (isGetLawMovieById) {
							if (jsonObj.has("lawMovieInfo")) {
								JSONArray jsonArr = jsonObj
										.getJSONArray("lawMovieInfo");
								// Every element writes to the same text views, so with several
								// entries the last one is what stays on screen.
								for (int i = 0; i < jsonArr.length(); i++) {
									JSONObject obj = (JSONObject) jsonArr
											.opt(i);
									// The Movie object only carries values to the views and does
									// not outlive this iteration.
									Movie movie = new Movie();
									movie.setActor(obj.getString("actor"));
									actorTextView.setText(movie.getActor());
									movie.setAmount(obj.getInt("amount"));
									movie.setDirector(obj.getString("director"));
									directorTextView
											.setText(movie.getDirector());
									// getDouble accepts numeric values and also numeric strings;
									// anything else throws and stops the parse.
									movie.setDiscount(obj.getDouble("discount"));
									movie.setExplains(obj.getString("explains"));
									movieExplainTextView.setText(movie
											.getExplains());
									movie.setFileName(obj.getString("fileName"));
									movie.setFileUrl(obj.getString("fileUrl"));
									movie.setFormulaProducer(obj
											.getString("formulaProducer"));
									producedPartyTextView.setText(movie
											.getFormulaProducer());
									movie.setId(obj.getInt("id"));
									movie.setIsFree(obj.getInt("isFree"));
									movie.setMovieName(obj
											.getString("movieName"));
									movieNameTextView.setText(movie
											.getMovieName());
									movie.setMovieType(obj.getInt("movieType"));
									movie.setPageNumber(obj
											.getInt("pageNumber"));
									movie.setPhotoName(obj
											.getString("photoName"));
									movie.setPrice(obj.getDouble("price"));
									movie.setTotalClick(obj
											.getInt("totalClick"));
									List<Photo> photoList = new ArrayList<Photo>();
									if (obj.has("photoUrls")) {
										JSONArray jsonArrPhoto = obj
												.getJSONArray("photoUrls");
										for (int j = 0; j < jsonArrPhoto
												.length(); j++) {
											JSONObject photoJson = (JSONObject) jsonArrPhoto
													.opt(j);
											Photo photo = new Photo();
											photo.setPhotoName(photoJson
													.getString("photoName"));
											photo.setPhotoUrl(photoJson
													.getString("photoUrl"));

											// Every photo is loaded into the same ImageView.
											// Picasso cancels an earlier pending request for the
											// same target, so normally the last URL in photoUrls
											// is displayed, scaled to fill the view and cropped
											// from the centre.
											Picasso
													.with(getApplicationContext())
													.load(
															encodeUrl(photo
																	.getPhotoUrl()))
													// 需要下载的网络图片路径
													.fit()
													// 重设大小
													.centerCrop()
													// 从中间裁剪
													.into(moviePhotoImgView);
											photoList.add(photo);
										}
									}
									movie.setPhotoUrls(photoList);
								}
							}
						}
					} else {
						Toast.makeText(getApplicationContext(), "服务器正忙！",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					LogFile.v(e);
				}
			}
		}
	};

	// 请求视频文件的地址
	Runnable requestMovieUrl = new Runnable() {
		@Override
		public void run() {
			String server_url = GlobalData.getConfig().getServerURL();
			// The session token may be empty here; the server's success flag decides whether the
			// device-ID fallback runs.
			String urlStr = server_url
					+ "GetLawMovieFileUrlBySessionToken?lawMovieId=" + id
					+ "&sessionToken=" + userInfo.getSessionToken()
					+ vzyApp.getLoginTypeStr();
			Message msg = new Message();
			Bundle data = new Bundle();
			try {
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
					// The reply is stored under the same key the detail request uses. It is sent
					// to handlerMovieUrl, which reads that key, so the two replies never meet in
					// one Bundle.
					data.putString("requestMovieById", resContent);
				} else {
					data.putString("requestMovieById", "500");
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				data.putString("requestMovieById", "500");
			}
			msg.setData(data);
			handlerMovieUrl.sendMessage(msg);
		}
	};

	Handler handlerMovieUrl = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			String rst = data.getString("requestMovieById");
			if (rst == null || rst.length() == 0) {
				return;
			} else if (rst.equals("500")) {
				LogFile.v("network", "服务请求失败！");
			} else {
				try {
					JSONObject jsonObj = new JSONObject(rst);
					if (jsonObj.has("isGetLawMovieFileUrlBySessionToken")) {
						boolean isGetLawMovieFileUrlBySessionToken = false;
						isGetLawMovieFileUrlBySessionToken = jsonObj
								.getBoolean("isGetLawMovieFileUrlBySessionToken");
						// A false success flag falls back to looking up access by device ID
						// instead of showing an error.
						if (isGetLawMovieFileUrlBySessionToken) {
							// If isHaveRight is missing, neither playback nor the purchase dialog
							// happens.
							if (jsonObj.has("isHaveRight")) {
								boolean isHaveRight = jsonObj
										.getBoolean("isHaveRight");
								if (isHaveRight) {
									// The loading image is only made invisible here, keeping its
									// space, and is removed from the layout in onPrepared.
									moviePlayImgView
											.setVisibility(View.GONE);
									gifImgView.setVisibility(View.INVISIBLE);
									if (jsonObj.has("fileUrl")) {
										path = jsonObj.getString("fileUrl");
										// The server URL goes through encodeUrl, so characters
										// such as spaces or non-ASCII file names are
										// percent-encoded before playback.
										path = encodeUrl(path);
										moviePhotoLL.setVisibility(View.GONE);
										playfunction();
									}
								} else {
									// When the server denies access, the login or purchase dialog
									// is shown instead of playback.
									moviePurchase();
								}
							}
						} else {
							new Thread(requestMovieUrlByDeviceId).start();
						}
					} else {
						Toast.makeText(getApplicationContext(), "服务器正忙！",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					LogFile.v(e);
				}
			}
		}
	};

	// 通过设备唯一识别码获取视频文件的地址
	Runnable requestMovieUrlByDeviceId = new Runnable() {
		@Override
		public void run() {
			String server_url = GlobalData.getConfig().getServerURL();

			TelephonyManager telephonyManager = (TelephonyManager) MovieDetailActivity.this
					.getSystemService(MovieDetailActivity.TELEPHONY_SERVICE);
			// The device identifier from TelephonyManager is sent with deviceType=1 in place of a
			// session token.
			String deviceId = telephonyManager.getDeviceId();

			String urlStr = server_url
					+ "GetLawMovieFileUrlByDeviceId?lawMovieId=" + id
					+ "&deviceType=1&deviceId=" + deviceId
					+ vzyApp.getLoginTypeStr();
			Message msg = new Message();
			Bundle data = new Bundle();
			try {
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
					data.putString("requestMovieUrlByDeviceId", resContent);
				} else {
					data.putString("requestMovieUrlByDeviceId", "500");
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				data.putString("requestMovieUrlByDeviceId", "500");
			}
			msg.setData(data);
			handlerMovieUrlByDeviceId.sendMessage(msg);
		}
	};

	Handler handlerMovieUrlByDeviceId = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			String rst = data.getString("requestMovieUrlByDeviceId");
			if (rst == null || rst.length() == 0) {
				return;
			} else if (rst.equals("500")) {
				LogFile.v("network", "服务请求失败！");
			} else {
				try {
					JSONObject jsonObj = new JSONObject(rst);
					if (jsonObj.has("isGetLawMovieFileUrlByDeviceId")) {
						boolean isGetLawMovieFileUrlByDeviceId = false;
						isGetLawMovieFileUrlByDeviceId = jsonObj
								.getBoolean("isGetLawMovieFileUrlByDeviceId");
						// A false flag here ends the chain: nothing is shown and nothing is
						// logged.
						if (isGetLawMovieFileUrlByDeviceId) {
							if (jsonObj.has("isHaveRight")) {
								boolean isHaveRight = jsonObj
										.getBoolean("isHaveRight");
								if (isHaveRight) {
									moviePlayImgView
											.setVisibility(View.GONE);
									gifImgView.setVisibility(View.INVISIBLE);
									if (jsonObj.has("fileUrl")) {
										// Unlike handlerMovieUrl, this path uses fileUrl exactly
										// as returned, without encodeUrl.
										path = jsonObj.getString("fileUrl");
										moviePhotoLL.setVisibility(View.GONE);
										playfunction();
									}
								} else {
									moviePurchase();
								}
							}
						}
					} else {
						Toast.makeText(getApplicationContext(), "服务器正忙！",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					LogFile.v(e);
				}
			}
		}
	};

	// 添加评论
	Runnable requestAddComment = new Runnable() {

		public void run() {
			String server_url = GlobalData.getConfig().getServerURL();
			// Only the comment text goes through Uri.encode. For example, "a b&c" becomes
			// "a%20b%26c", so its spaces and ampersands stay inside the content parameter.
			String urlStr = server_url + "AddItemComment?sessionToken="
					+ userInfo.getSessionToken() + "&content=" + Uri.encode(strComment)
					+ "&goodsType=2&goodsId=" + id + vzyApp.getLoginTypeStr();
			Message msg = new Message();
			Bundle data = new Bundle();
			try {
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
					data.putString("requestAddComment", resContent);
				} else {
					data.putString("requestAddComment", "500");
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				data.putString("requestAddComment", "500");
			}
			msg.setData(data);
			handlerAddComment.sendMessage(msg);
		}
	};

	Handler handlerAddComment = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			String rst = data.getString("requestAddComment");
			if (rst == null || rst.length() == 0) {
				return;
			} else if (rst.equals("500")) {
				LogFile.v("network", "服务请求失败！");
			} else {
				try {
					JSONObject jsonObj = new JSONObject(rst);
					if (jsonObj.has("isAddItemComment")) {
						boolean isAddItemComment = false;
						isAddItemComment = jsonObj
								.getBoolean("isAddItemComment");
						// On success the comment list is reloaded by a new request. The input is
						// cleared, and the server's text is toasted, only when the reply contains
						// "message".
						if (isAddItemComment) {
							// 刷新评论列表
							new Thread(requestComment).start();
							if (jsonObj.has("message")) {
								commentEditText.setText("");
								Toast.makeText(getApplicationContext(),
										jsonObj.getString("message"),
										Toast.LENGTH_SHORT).show();
							}
						}
					} else {
						Toast.makeText(getApplicationContext(), "服务器正忙！",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					LogFile.v(e);
				}
			}
		}
	};

	public void updateComment() {
		// A new adapter is built on every refresh, and the list height is then recomputed to fit
		// the rows inside the outer ScrollView.
		adapter = new ItemCommentAdapter(MovieDetailActivity.this,
				R.layout.list_item_comment, listComments);
		commentsListView.setAdapter(adapter);
		setListViewHeightBasedOnChildren(commentsListView);
	}

	/** 动态设置listView的高度,根据列表子项设置高度 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取listview的adapter
		ListAdapter listAdapter = listView.getAdapter();
		// Returns when no adapter has been set, leaving the height untouched.
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0; // 总高度
		// The rows are created through the adapter field rather than listAdapter; updateComment
		// sets both to the same object just before calling this method.
		for (int i = 0; i < listAdapter.getCount(); i++) {
			// 获取listview的每一个item
			View listItem = adapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural size. For
			// example, three rows of 80 px with a 2 px divider give 3 × (80 + 2) = 246 px, which
			// includes one divider more than actually lies between the rows.
			listItem.measure(0, 0);
			// 获取item的高度和
			totalHeight += listItem.getMeasuredHeight()
					+ listView.getDividerHeight();
		}
		// 获取listview的布局参数
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// 设置高度
		params.height = totalHeight;

		// Setting an explicit height makes the ListView show all its rows, so the outer ScrollView
		// scrolls them together with the rest of the page.
		listView.setLayoutParams(params);
	}

	public String encodeUrl(String url) {
		return Uri.encode(url,
				"-![.:/,%?&=]");
	}

	void playfunction() {
		mVideoView = (VideoView) findViewById(R.id.surface_view);
		mVideoView.setVisibility(View.VISIBLE);
		// The video view is made visible before this check, so an empty path still shows the empty
		// surface along with the toast.
		if ("".equals(path)) {
			Toast.makeText(this, "未获取到电影信息！", Toast.LENGTH_LONG).show();
		} else {
			mVideoView.setVideoPath(path);
			controller = new MediaController(this);
			mVideoView.setMediaController(controller);
			mVideoView.requestFocus();
			// 开始播放视频
			mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				/**
				 * 底层解码准备就绪，一帧视频被渲染
				 */
				@Override
				public void onPrepared(MediaPlayer mediaPlayer) {
					gifImgView.setVisibility(View.GONE);
					mediaPlayer.setPlaybackSpeed(1.0f);
					controller.setAnchorView(mVideoView);
				}
			});
		}
	}

	public void moviePurchase() {
		// 查看是否登录
		userInfo = new UserInfoManager();
		if (!userInfo.getSessionToken().equals("")) {

			String strr = "此电影资源非免费，是否购买？";
			// For example, with 5 coins a second line reporting 5 (微豆) available for deduction is
			// appended; with 0 no line is added.
			if (evviroCoinCount > 0) {
				strr = strr + "\n您当前有"
						+ evviroCoinCount
						+ "(微豆)可进行抵扣！";
			}
			// The keyword is built even when the count is 0, and in that case it does not appear
			// in the message text.
			String keywork = evviroCoinCount + "(微豆)";
			SpannableString sp = null;
			// strr is always a non-empty literal here, so sp is always set.
			if (strr != null && strr.length() > 0) {
				// Passes a size of 17 and the color #8fc320 along with the message and keyword to
				// KeyWordUtil.matcherSearchTitle.
				sp = KeyWordUtil.matcherSearchTitle(17, Color
						.parseColor("#8fc320"), strr + "", keywork);
			}

			MyDialogTwo.show(this, sp, "取消", "确定",
					new MyDialog.OnConfirmListener() {

						@Override
						public void onConfirmClick() {
							// Confirming opens the purchase screen with the same movieId extra
							// this screen received.
							Intent intent = new Intent(
									getApplicationContext(),
									MoviePurchaseActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("movieId", id);
							intent.putExtras(bundle);
							startActivity(intent);

						}
					}, new MyDialog.OnCancleListener() {

						@Override
						public void onCancleClick() {
							// Cancelling the purchase closes this screen entirely.
							finish();
						}
					});

		} else {
			// For a user who is not logged in, confirming opens the login screen, and cancelling
			// leaves the screen unchanged.
			MyDialog.show(this, "您尚未登录，是否去登录？", "取消", "确认",
					new MyDialog.OnConfirmListener() {

						@Override
						public void onConfirmClick() {
							Intent intent = new Intent(
									getApplicationContext(),
									LoginActivity_Platform.class);
							startActivity(intent);
						}
					}, new MyDialog.OnCancleListener() {

						@Override
						public void onCancleClick() {

						}
					});
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The orientation is read from the current resources rather than newConfig; any other
		// orientation value leaves isScroll unchanged.
		int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isScroll = true;
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			isScroll = false;
		}
	}

	protected void onPause() {
		super.onPause();
		// Ends the statistics page under the same name that onResume starts, so the two calls stay
		// paired.
		StatService.onPageEnd(this, "微电影详情页面");
	}

	protected void onResume() {
		// The page start is recorded before super.onResume runs.
		StatService.onPageStart(this, "微电影详情页面");
		super.onResume();
	}
}
