/*
 * Shows one lecture video's details and plays it once the server confirms access. onCreate reads
 * the movie id, then fetches the details on a worker thread. Tapping the play image asks for the
 * file URL using the session token. If that request is not granted, a second request is made with
 * the phone's device id. Each network Runnable posts its result to a matching Handler on the UI
 * thread, and only the handlers touch views. An access grant leads to playfunction, and a refusal
 * leads to the purchase dialog. The id, path and isScroll fields are shared between these steps.
 */
package cn.Evviro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.Evviro.Data.UserInfoManager;
import cn.Evviro.Lib.ClickProxy;
import cn.Evviro.Lib.GlobalData;
import cn.Evviro.Lib.HttpPostEvviro;
import cn.Evviro.Lib.LogFile;
import cn.Evviro.MyDialog.OnCancleListener;
import cn.Evviro.MyDialog.OnConfirmListener;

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
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//微课详情界面，显示微课信息。并可播放微课
public class WeikeDetailActivity extends Activity {
	/**
	 * Cast from the application context in onCreate; supplies the login-type suffix appended to
	 * every request URL.
	 */
	EvviroApplication vzyApp=null; 
	/**
	 * Source of the session token sent by requestMovieUrl.
	 */
	UserInfoManager userInfo=new UserInfoManager();
	TextView directorTextView=null;
	TextView actorTextView=null;
	LinearLayout moviePhotoLL=null;
	ImageView gifImgView=null;
	ImageView moviePhotoImgView=null;
	ImageView moviePlayImgView=null;
	ScrollView scrollView;
	VideoView mVideoView;
	/**
	 * Movie id taken from the "movieId" intent extra; it is embedded in all three request URLs and
	 * forwarded to the purchase screen.
	 */
	String id = "";
	/**
	 * Video file URL from a granted access response; playfunction treats the empty default as "no
	 * video".
	 */
	String path = "";
	String strComment = "";
	ItemCommentAdapter adapter = null;
	MediaController controller;
	/**
	 * Returned by the scroll view's touch listener, so true consumes touches and stops scrolling;
	 * onConfigurationChanged sets it true only in landscape.
	 */
	boolean isScroll = false;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// 去除title
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 检查vitamio初始化状态
		Vitamio.isInitialized(getApplicationContext());
		setContentView(R.layout.activity_weike_detail);
		// 隐藏软键盘
		getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		vzyApp=(EvviroApplication) getApplicationContext();
		
		Intent mIntent=this.getIntent();
		id=mIntent.getStringExtra("movieId");

		// 横屏时拦截触摸，禁止滚动
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		// Returning true from onTouch swallows the event before ScrollView handles it, which
		// freezes scrolling in landscape while the video fills the screen.
		scrollView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return isScroll;
			}
		});
		
		moviePhotoLL=(LinearLayout) findViewById(R.id.LinearLayout_weike_photo);
		moviePhotoImgView=(ImageView) findViewById(R.id.imgView_weike_photo);
		gifImgView = (ImageView) findViewById(R.id.imgView_loading);
        // Glide animates the loading GIF; the handlers hide it later once access is granted and
        // the player is prepared.
        Glide.with(this).load(R.drawable.loading).into(gifImgView);
		moviePlayImgView=(ImageView) findViewById(R.id.imgView_weike_play);
		moviePlayImgView.setOnClickListener(new ClickProxy(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// The network call must run off the UI thread; its result comes back through
				// handlerMovieUrl.
				new Thread(requestMovieUrl).start();								
			}
		}));
		directorTextView=(TextView)findViewById(R.id.textView_director);
		actorTextView=(TextView)findViewById(R.id.textView_actor);
		// Details load right away on a worker thread, independent of any play tap.
		new Thread(requestMovieById).start();
	}
	
	Runnable requestMovieById  = new Runnable() {
		@Override
		public void run() {	
			String server_url = GlobalData.getConfig().getServerURL();
			// Query parameters are concatenated directly into the URL; the POST body is an empty
			// form.
			String urlStr = server_url + "GetLawMovieById?lawMovieId="+id+vzyApp.getLoginTypeStr();
					
			HttpResponse response;
			HttpClient httpClient;
			String resContent;
			Message msg = new Message();
			Bundle data = new Bundle();
			try {
				HttpPostEvviro request = new HttpPostEvviro(urlStr,getApplicationContext());
				List<NameValuePair> params=new ArrayList<NameValuePair>();
				request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				httpClient = new DefaultHttpClient();
				// Both the connect and read timeouts are 10000 ms, so a stalled server makes the
				// request fail with an IOException after about ten seconds.
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 10000);
		
				response = httpClient.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				{
					// 通信成功
					resContent=EntityUtils.toString(response.getEntity(),"gb2312");
					data.putString("requestMovieById",resContent);
				}
				else
					data.putString("requestMovieById","500"); // 通信失败
			} catch (MalformedURLException e) {
				// MalformedURLException is caught before the broader IOException; here nothing is
				// stored in the bundle, so the handler reads null and returns silently.
				e.printStackTrace();

			} catch (IOException e) {
				e.printStackTrace();
				// The string "500" is the failure marker that handlerMovie checks for; it is not
				// the real HTTP status.
				data.putString("requestMovieById","500"); // 通信失败
			}
			msg.setData(data);
			// The Handler was created on the main thread along with the activity, so handleMessage
			// runs there and can update views.
			handlerMovie.sendMessage(msg);
		}
	} ;
	Handler handlerMovie = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			String rst = data.getString("requestMovieById"); // 服务器返回的结果
			// Null (malformed URL) and empty results are ignored without any message to the user.
			if (rst == null)
			{
				return;
			}
			if(rst.length()==0)
			{
				return;
				
			}
			if (rst.equals("500"))
			{
				LogFile.v("network","服务请求失败！");
				return;
			}
			try {
				JSONObject jsonObj=new JSONObject(rst);
				// A reply without the success flag counts as a server error and shows a toast; a
				// flag that is false is ignored silently.
				if(jsonObj.has("isGetLawMovieById"))
				{
					
					boolean isGetLawMovieById=jsonObj.getBoolean("isGetLawMovieById");
					if(isGetLawMovieById)
					{
						if(jsonObj.has("lawMovieInfo"))
						{
							JSONArray jsonArr=jsonObj.getJSONArray("lawMovieInfo");
							for(int i=0;i<jsonArr.length();i++)
							{
								// opt(0) is read on every pass, so every iteration fills the views
								// from the first element of lawMovieInfo.
								JSONObject obj=(JSONObject) jsonArr.opt(0);
								Movie movie=new Movie();
								movie.setActor(obj.getString("formulaProducer")); 
								// The actor label shows formulaProducer and the director label
								// shows movieName, so the screen reads these server fields under
								// those labels.
								actorTextView.setText(movie.getActor());
								movie.setAmount(obj.getInt("amount"));
								movie.setDirector(obj.getString("movieName"));
								directorTextView.setText(movie.getDirector());
								movie.setDiscount(obj.getDouble("discount"));
								movie.setExplains(obj.getString("explains"));
								movie.setFileName(obj.getString("fileName"));
								movie.setFileUrl(obj.getString("fileUrl"));
								movie.setFormulaProducer(obj.getString("formulaProducer"));								
								movie.setId(obj.getInt("id"));
								movie.setIsFree(obj.getInt("isFree"));
								movie.setMovieName(obj.getString("movieName"));
								movie.setMovieType(obj.getInt("movieType"));
								movie.setPageNumber(obj.getInt("pageNumber"));
								movie.setPhotoName(obj.getString("photoName"));								
								movie.setPrice(obj.getDouble("price"));
								movie.setTotalClick(obj.getInt("totalClick"));
								List<Photo> photoList=new ArrayList<Photo>();
								if(obj.has("photoUrls"))
								{
									JSONArray jsonArrPhoto=obj.getJSONArray("photoUrls");
									for(int j=0;j<jsonArrPhoto.length();j++)
									{
										JSONObject photoJson=(JSONObject) jsonArrPhoto.opt(j);
										Photo photo=new Photo();
										photo.setPhotoName(photoJson.getString("photoName"));
										photo.setPhotoUrl(photoJson.getString("photoUrl"));
										// Every photo URL is loaded into the same ImageView, and
										// Picasso replaces an earlier request on the same target,
										// so the last photo in photoUrls is the one shown.
										Picasso.with(getApplicationContext()).load(encodeUrl(photo.getPhotoUrl())).fit().centerCrop().into(moviePhotoImgView);
										photoList.add(photo);
									}
								}
								movie.setPhotoUrls(photoList);
							}
						}
					}
				}
				else
					Toast.makeText(getApplicationContext(),"服务器正忙！", Toast.LENGTH_SHORT).show();
			}
			catch(JSONException ex)
			{
				LogFile.v(ex);
			}
		}
	};
	
	/**
	 * Asks whether the logged-in user may play this movie; it stores its result under the
	 * "requestMovieById" key, which handlerMovieUrl reads back.
	 */
	Runnable requestMovieUrl  = new Runnable() {
		@Override
		public void run() {	
			String server_url = GlobalData.getConfig().getServerURL();
			String urlStr = server_url + "GetLawMovieFileUrlBySessionToken?lawMovieId="+id+"&sessionToken="+userInfo.getSessionToken()+vzyApp.getLoginTypeStr();
			HttpResponse response;
			HttpClient httpClient;
			String resContent;
			Message msg = new Message();
			Bundle data = new Bundle();
			try {
				HttpPostEvviro request = new HttpPostEvviro(urlStr,getApplicationContext());
				List<NameValuePair> params=new ArrayList<NameValuePair>();
				request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 10000);
		
				response = httpClient.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				{
					// 通信成功
					resContent=EntityUtils.toString(response.getEntity(),"gb2312");
					data.putString("requestMovieById",resContent);
				}
				else
					data.putString("requestMovieById","500"); // 通信失败
			} catch (MalformedURLException e) {
				e.printStackTrace();

			} catch (IOException e) {
				e.printStackTrace();
				data.putString("requestMovieById","500"); // 通信失败
			}
			msg.setData(data);
			handlerMovieUrl.sendMessage(msg);
		}
	} ;
	
	public String encodeUrl(String url){

        return Uri.encode( url, "-![.:/,%?&=]" );

    }
	
	Handler handlerMovieUrl = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			Bundle data = msg.getData();
			String rst = data.getString("requestMovieById"); // 服务器返回的结果
			if (rst == null)
			{
				return;
			}
			if(rst.length()==0)
			{
				return;
				
			}
			if (rst.equals("500"))
			{
				LogFile.v("network","服务请求失败！");
				return;
			}
			try {
				JSONObject jsonObj=new JSONObject(rst);
				// Three outcomes: a granted request with rights plays the video, a granted request
				// without rights opens the purchase dialog, and a false flag falls back to the
				// device-id request.
				if(jsonObj.has("isGetLawMovieFileUrlBySessionToken"))
				{
					boolean isGetLawMovieFileUrlBySessionToken=jsonObj.getBoolean("isGetLawMovieFileUrlBySessionToken");
					if(isGetLawMovieFileUrlBySessionToken)
					{
						if(jsonObj.has("isHaveRight"))
						{
							boolean isHaveRight=jsonObj.getBoolean("isHaveRight");
							if(isHaveRight)
							{
								moviePlayImgView.setVisibility(View.GONE);
								// INVISIBLE keeps the spinner's layout space; onPrepared later
								// sets it to GONE.
								gifImgView.setVisibility(View.INVISIBLE);
								if(jsonObj.has("fileUrl"))
								{
									path=jsonObj.getString("fileUrl");
									 moviePhotoLL.setVisibility(View.GONE);
									 playfunction();
								}
							}
							else
								moviePurchase();
						}
					}
					else 
					{
						// A false flag triggers the device-id check, which can still grant access
						// without a valid session token.
						new Thread(requestMovieUrlByDeviceId).start();	
					}
				}
				else
					Toast.makeText(getApplicationContext(),"服务器正忙！", Toast.LENGTH_SHORT).show();
			}
			catch(JSONException ex)
			{
				LogFile.v(ex);
			}
		}
	};

	
	Runnable requestMovieUrlByDeviceId  = new Runnable() {
		@Override
		public void run() {	
			String server_url = GlobalData.getConfig().getServerURL();
			// getDeviceId needs the READ_PHONE_STATE permission; the value goes into the URL as
			// deviceId.
			TelephonyManager telephonyManager = (TelephonyManager) WeikeDetailActivity.this  
			        .getSystemService(Context.TELEPHONY_SERVICE);  
			String deviceId = telephonyManager.getDeviceId();
			String urlStr = server_url + "GetLawMovieFileUrlByDeviceId?lawMovieId="+id+"&deviceType=1&deviceId="+deviceId+vzyApp.getLoginTypeStr();
			HttpResponse response;
			HttpClient httpClient;
			String resContent;
			Message msg = new Message();
			Bundle data = new Bundle();
			try {
				HttpPostEvviro request = new HttpPostEvviro(urlStr,getApplicationContext());
				List<NameValuePair> params=new ArrayList<NameValuePair>();
				request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 10000);
		
				response = httpClient.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				{
					// 通信成功
					resContent=EntityUtils.toString(response.getEntity(),"gb2312");
					data.putString("requestMovieUrlByDeviceId",resContent);
				}
				else
					data.putString("requestMovieUrlByDeviceId","500"); // 通信失败
			} catch (MalformedURLException e) {
				e.printStackTrace();

			} catch (IOException e) {
				e.printStackTrace();
				data.putString("requestMovieUrlByDeviceId","500"); // 通信失败
			}
			msg.setData(data);
			handlerMovieUrlByDeviceId.sendMessage(msg);
		}
	} ;
	
	/**
	 * Same outcomes as handlerMovieUrl, except that a false success flag ends the flow with no
	 * further fallback and no message.
	 */
	Handler handlerMovieUrlByDeviceId = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			String rst = data.getString("requestMovieUrlByDeviceId"); // 服务器返回的结果
			if (rst == null)
			{
				return;
			}
			if(rst.length()==0)
			{
				return;
				
			}
			if (rst.equals("500"))
			{
				LogFile.v("network","服务请求失败！");
				return;
			}
			try {
				JSONObject jsonObj=new JSONObject(rst);
				if(jsonObj.has("isGetLawMovieFileUrlByDeviceId"))
				{
					boolean isGetLawMovieFileUrlByDeviceId=jsonObj.getBoolean("isGetLawMovieFileUrlByDeviceId");
					if(isGetLawMovieFileUrlByDeviceId)
					{
						if(jsonObj.has("isHaveRight"))
						{
							boolean isHaveRight=jsonObj.getBoolean("isHaveRight");
							if(isHaveRight)
							{
								moviePlayImgView.setVisibility(View.GONE);
								gifImgView.setVisibility(View.INVISIBLE);
								if(jsonObj.has("fileUrl"))
								{
									path=jsonObj.getString("fileUrl");
									 moviePhotoLL.setVisibility(View.GONE);
									 playfunction();
								}
							}
							else
								moviePurchase();
						}
					}
				}
				else
					Toast.makeText(getApplicationContext(),"服务器正忙！", Toast.LENGTH_SHORT).show();
			}
			catch(JSONException ex)
			{
				LogFile.v(ex);
			}
		}
	};
		
	/**
	 * The video view is made visible before path is checked, so an empty path leaves an empty
	 * player on screen alongside the toast.
	 */
	void playfunction() {
		mVideoView = (VideoView) findViewById(R.id.surface_view);
		mVideoView.setVisibility(View.VISIBLE);
		if ("".equals(path)) {
			Toast.makeText(WeikeDetailActivity.this,
					"未获取到微课信息！", Toast.LENGTH_LONG).show();
			return;
		}
		mVideoView.setVideoPath(path);
		controller = new MediaController(this);
		mVideoView.setMediaController(controller);
		mVideoView.requestFocus();
		// The controller is anchored only after preparation so it attaches to a video view that
		// already has content; the loading GIF is removed at that point too.
		mVideoView.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				gifImgView.setVisibility(View.GONE);
				mediaPlayer.setPlaybackSpeed(1.0f);
				controller.setAnchorView(mVideoView);
			}
		});
	}
	
	public void moviePurchase(){
		// Confirm opens the purchase screen and leaves this activity running underneath; cancel
		// finishes this activity.
		MyDialog.show(WeikeDetailActivity.this, "此电影资源非免费，是否购买？", "取消" ,"确定",new OnConfirmListener() {			
			@Override
			public void onConfirmClick() {
				Intent intent=new Intent(getApplicationContext(), MoviePurchaseActivity.class);
				Bundle bundle=new Bundle();
				// Uses the same "movieId" key that onCreate reads, so the purchase screen gets the
				// id the same way this one does.
				bundle.putString("movieId", id);
				intent.putExtras(bundle);
				startActivity(intent);
						
			}}, new OnCancleListener() {
			
			@Override
			public void onCancleClick() {
				WeikeDetailActivity.this.finish();
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The orientation is read from the resources after super has updated them; orientations
		// other than landscape and portrait leave isScroll unchanged.
		int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isScroll = true;
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			isScroll = false;
		}
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	    // Paired with onPageStart in onResume under the same page name so StatService can measure
	    // time spent on the page.
	    StatService.onPageEnd(this, "微课详情页面");
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // The page name must match the one passed to onPageEnd for the start and end events to
	    // pair up.
	    StatService.onPageStart(this, "微课详情页面");
	}
	
}
