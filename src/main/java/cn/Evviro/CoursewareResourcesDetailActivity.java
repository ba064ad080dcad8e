/*
 * Shows one courseware item's details and lets the user open its file, buy it, collect it or step
 * to the previous and next item. The launching intent carries either a full CoursewareResources
 * object or only an id. onCreate fills the views from what it has, then starts worker threads that
 * POST to the configured server for item details, download rights, collect state and the
 * neighboring items. Each Runnable puts the reply, or the marker "500" on failure, into a Message
 * for its own Handler; that Handler runs on the main thread, parses the JSON and updates views and
 * shared fields. Those fields (price, fileUrl, isHaveCoursewareRight, collectState, the neighbors)
 * are written by the handlers and read later by the click listeners.
 */
package cn.Evviro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.Evviro.Data.UserInfoManager;
import cn.Evviro.Lib.ClickProxy;
import cn.Evviro.Lib.GlobalData;
import cn.Evviro.Lib.HttpPostEvviro;
import cn.Evviro.Lib.LogFile;
import cn.Evviro.Lib.PicTools;
import cn.Evviro.Lib.MyTools;
import cn.Evviro.UI.LoadingDialog;

import com.baidu.mobstat.StatService;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.net.MalformedURLException;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnPageChangeListener only to move the highlighted dot in group when the photo pager
 * changes page; the other two callbacks are left empty.
 */
public class CoursewareResourcesDetailActivity extends Activity implements ViewPager.OnPageChangeListener {
	
	/**
	 * Reads the stored login, where an empty session token means nobody is logged in. It is
	 * recreated in onResume and on each collect click, so a login made elsewhere is picked up.
	 */
	UserInfoManager userInfo = new UserInfoManager();
	EvviroApplication vzyApp = null;
	LoadingDialog loadingDialog = null;
	/**
	 * Set only when the caller passed a full object; null when the activity was opened by id.
	 */
	CoursewareResources courseware = null;
	/**
	 * Built by handlerCourseware from the GetCoursewareById reply; the purchase screen gets it
	 * when courseware is null.
	 */
	CoursewareResources coursewareNew = null;
	/**
	 * Next and previous items from the neighbor request, handed to a fresh instance of this
	 * activity by the next and previous labels.
	 */
	CoursewareResources surCourseware = null;
	CoursewareResources preCourseware = null;
	LinearLayout previousLL = null;
	LinearLayout nextLL = null;
	LinearLayout backLL = null;
	LinearLayout collectLL = null;
	ImageView coursewareTypeImgView = null;
	ImageView coursewarePicImgView = null;
	ImageView collectStateImgView = null;
	TextView coursewareNameTextView = null;
	TextView authorTextView = null;
	TextView courswareExplainTextView = null;
	TextView collectCountTextView = null;
	TextView feedbackTextView = null;
	TextView previousTextView = null;
	TextView nextTextView = null;
	TextView downloadTextView = null;
	String coursewareName = "";
	String fileType = "";
	String author = "";
	String courswareExplain = "";
	String fileUrl = "";
	String imgUrl = "";
	/**
	 * Price after discount, e.g. price 20 with discount 0.8 gives 16.0. It stays 0.0 until the
	 * details reply arrives when the activity was opened by id.
	 */
	Double price = 0.0;
	Bitmap bm = null;
	int collectCount = 0;
	/**
	 * Sent with every request; taken from the intent object or the "id" extra, and Bundle.getInt
	 * gives 0 when that extra is missing.
	 */
	int coursewareId = 0;
	int amount = 0;
	boolean collectState = false;
	/**
	 * Gates building the dots and photo pages in handlerCourseware. The collect click clears it
	 * because that path refetches details, and a second pass would append another set of dots to
	 * group.
	 */
	boolean dotsState = true;
	/**
	 * Set by the two rights handlers; decides whether the download label opens fileUrl or the
	 * purchase screen.
	 */
	boolean isHaveCoursewareRight = false;
	List<Photo> photos = null;
	WebView coursewarePicWebView = null;
	String server_url = GlobalData.getConfig().getServerURL();
	
	private ViewPager viewPager;
	/**
	 * tips are the page dots in group and mImageViews the photo pages; each array has one entry
	 * per photo and is indexed by pager position modulo its length.
	 */
	private ImageView[] tips;
	private ImageView[] mImageViews;
	ViewGroup group;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Window features must be requested before setContentView installs the content.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_courseware_resources_detail);
        vzyApp = (EvviroApplication)getApplicationContext();
        Intent intent = getIntent();
		// Callers put either a serialized CoursewareResources under "courseware" or an int under
		// "id". With only the id, the text fields stay empty until the details reply fills them.
		Bundle bundle = intent.getExtras();
		courseware = (CoursewareResources)bundle.getSerializable("courseware");
		if(courseware != null){
			coursewareId = courseware.getId();
			amount = courseware.getAmount();
			coursewareName = courseware.getCourswareName();
			fileType = courseware.getFileType();
			author = courseware.getAuthor();
			price = courseware.getPrice() * courseware.getDiscount();
			courswareExplain = courseware.getCourswareExplain();
			collectCount = courseware.getCollectCount();
			photos = courseware.getPhotoUrls();
		}else{
			coursewareId = bundle.getInt("id");
		}
		
		viewPager = (ViewPager)findViewById(R.id.viewPager);
		viewPager.setOnPageChangeListener(this);
		group = (ViewGroup)findViewById(R.id.viewGroup);
		
		downloadTextView = (TextView)findViewById(R.id.textView_download_coursware);
		// With rights, the file URL goes to whatever app handles ACTION_VIEW for it, such as a
		// browser. Without rights, the item goes to the purchase screen, which gets the intent's
		// object in preference to the one parsed from the server.
		downloadTextView.setOnClickListener(new ClickProxy(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(isHaveCoursewareRight){
					Intent intent = new Intent();  
		            intent.setAction("android.intent.action.VIEW");  
		            Uri content_url = Uri.parse(fileUrl);   
		            intent.setData(content_url);  
		            startActivity(intent);
				}else{
					Intent intent = new Intent(CoursewareResourcesDetailActivity.this, CoursewarePurchaseActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("courseware", courseware != null ? courseware : coursewareNew);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		}));
		
		// Without a session token, rights are asked for by device id; otherwise by session token.
		// Both replies end in the same flag and label updates. onResume starts the same request
		// again, so on first display it runs twice.
		if(userInfo.getSessionToken().equals("")){
			new Thread(requestCoursewareUrlByDevice).start();
		}else{
			new Thread(requestCoursewareUrl).start();
		}
		
		
		collectLL = (LinearLayout)findViewById(R.id.LinearLayout_collect);
		collectLL.setOnClickListener(new ClickProxy(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Clearing dotsState here stops the details refresh that follows a successful
				// collect or uncollect from rebuilding the photo dots and pages.
				dotsState = false;
				// Re-read the login so a user who logged in after this screen opened can collect
				// without reopening it.
				userInfo = new UserInfoManager();
				if(userInfo.getSessionToken().equals("")){
					loginDialog();
				}else{
					// collectState comes from handlerCollectState and picks the action: a
					// collected item is uncollected, and vice versa.
					if(collectState){
						new Thread(requestDiscollectCourseware).start();
					}else{
						new Thread(requestCollectCourseware).start();
					}
				}
			}
		}));
		
		collectStateImgView = (ImageView)findViewById(R.id.textView_collect_state);
		
		coursewareTypeImgView = (ImageView)findViewById(R.id.imgView_courseware_resources_type);
		// Only DOC, PPT, PPTX and PDF have icons; any other type, including the empty string when
		// opened by id, keeps the layout's image. handlerCourseware repeats this choice once the
		// server's type is known.
		if(fileType.equals("DOC")){
			coursewareTypeImgView.setImageResource(R.drawable.courseware_detail_word);
		}else if(fileType.equals("PPT") || fileType.equals("PPTX")){
			coursewareTypeImgView.setImageResource(R.drawable.courseware_detail_ppt);
		}else if(fileType.equals("PDF")){
			coursewareTypeImgView.setImageResource(R.drawable.courseware_detail_pdf);
		}
		
		
		coursewareNameTextView = (TextView)findViewById(R.id.textView_courseware_resources_name);
		coursewareNameTextView.setText(coursewareName);
		
		authorTextView = (TextView)findViewById(R.id.textView_release_person);
		authorTextView.setText(author);
		
		courswareExplainTextView = (TextView)findViewById(R.id.textView_coursware_explain);
		courswareExplainTextView.setText(courswareExplain);

		collectCountTextView = (TextView)findViewById(R.id.textView_collect_count);
		// Appending to an empty string turns the count into text, since setText(int) would take
		// the number as a resource id.
		collectCountTextView.setText(collectCount + "");
		
		feedbackTextView = (TextView)findViewById(R.id.textView_courseware_feedback);
		feedbackTextView.setOnClickListener(new ClickProxy(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				startActivity(new Intent(CoursewareResourcesDetailActivity.this, CoursewareFeedbackActivity.class));
			}
		}));
		
		previousLL = (LinearLayout)findViewById(R.id.linearLayout_previous);
		nextLL = (LinearLayout)findViewById(R.id.linearLayout_next);
		
		previousTextView = (TextView)findViewById(R.id.textView_previous);
		// Starts a new instance of this screen for the neighbor and finishes this one, so stepping
		// through items does not pile up screens on the back stack.
		previousTextView.setOnClickListener(new ClickProxy(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CoursewareResourcesDetailActivity.this, CoursewareResourcesDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("courseware", preCourseware);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}
		}));
		
		nextTextView = (TextView)findViewById(R.id.textView_next);
		nextTextView.setOnClickListener(new ClickProxy(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CoursewareResourcesDetailActivity.this, CoursewareResourcesDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("courseware", surCourseware);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}
		}));
		
		
		
		backLL = (LinearLayout)findViewById(R.id.LinearLayout_back_courseware_resources_detail);
		backLL.setOnClickListener(new ClickProxy(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		}));
		// The collect state needs a session token, so logged-out users skip it and keep the
		// layout's icon.
		if(!userInfo.getSessionToken().equals("")){
			new Thread(requestCollectState).start();
		}
		// Details and neighbors need only the id and are fetched for everyone. These threads run
		// at once, and their handlers apply the replies in whatever order they arrive.
		new Thread(requestCoursewareInfo).start();
		new Thread(requestPreCoursewareAndSufCourseware).start();
		
    }
    
    public String encodeUrl(String url){
    	return Uri.encode(url, "-![.:/,%?&=]");
    }
    
    public void loginDialog(){
		// Confirming opens the login screen and cancel does nothing. Coming back from login runs
		// onResume, which re-reads the token and checks download rights again.
		MyDialog.show(CoursewareResourcesDetailActivity.this, "您尚未登录，是否去登录?", "取消", "登录",
				new MyDialog.OnConfirmListener() {
					public void onConfirmClick() {
						Intent intent = new Intent(getApplicationContext(), LoginActivity_Platform.class);
						startActivity(intent);
					}
				}, new MyDialog.OnCancleListener(){
					public void onCancleClick(){
					}
		});
	}
    
    
    /**
     * Marks only the dot at selectItems as focused and every other dot unfocused; callers pass an
     * index already reduced modulo the photo count.
     */
    private void setImageBackground(int selectItems){
        for(int i=0; i<tips.length; i++){
            if(i == selectItems){
                tips[i].setBackgroundResource(R.drawable.page_indicator_focused);
            }else{
                tips[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
            }
        }
    }
    
    /**
     * Pages over mImageViews as an endless ring: getCount reports Integer.MAX_VALUE and each
     * position maps to index position % length. It is set as adapter only when there is at least
     * one photo, since the modulo would divide by zero otherwise.
     */
    public class MyAdapter extends PagerAdapter{

    	@Override
    	public int getCount() {
    		return Integer.MAX_VALUE;
    	}

    	@Override
    	public boolean isViewFromObject(View view, Object object) {
    		return view == object;
    	}

    	/**
    	 * Pages are never removed, so each ImageView stays attached to the pager once added.
    	 */
    	@Override
    	public void destroyItem(View container, int position, Object object) {
    	}
    	
    	@Override
    	public Object instantiateItem(View container, int position) {
    		// With few photos, two live positions can map to the same ImageView, e.g. with 2
    		// photos, positions 200 and 202 both give index 0. ViewGroup throws when given a child
    		// that already has a parent; the catch leaves that view where it is and returns it.
    		try{
    			((ViewPager)container).addView(mImageViews[position % mImageViews.length], 0);
    		}catch (Exception e) {    	 
            }
    		return mImageViews[position % mImageViews.length];
    	}
    	
    }


	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}
	
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}
	
	@Override
	public void onPageSelected(int arg0) {
		// Uses the same modulo as the adapter, e.g. with 3 photos, position 301 lights dot 1.
		setImageBackground(arg0 % mImageViews.length);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Pairs with onPageStart in onResume under the same page name so the statistics service
		// can time the visit.
		StatService.onPageEnd(this, "课程资源详情页面");
	}
	
	@Override
	protected void onResume() {
		StatService.onPageStart(this, "课程资源详情页面");
		// Recreated so that a token obtained while paused, such as after the login dialog, is used
		// for the rights check.
		userInfo = new UserInfoManager();
		if(userInfo.getSessionToken().equals("")){
			new Thread(requestCoursewareUrlByDevice).start();
		}else{
			new Thread(requestCoursewareUrl).start();
		}
		super.onResume();
	}
	
	/**
	 * handleData downloads the bitmap at imgUrl into bm, and updateUI puts bm on
	 * coursewarePicImgView; updateUI depends on bm having been set by handleData.
	 */
	ProgressDialogHandle handle = new ProgressDialogHandle(this) {

		@Override
		public String initialContent() {
			return null;
		}

		@Override
		public void handleData() throws JSONException, IOException, Exception,
				NoClassDefFoundError {
			bm = PicTools.getBitMapFromUrl(imgUrl);
		}

		@Override
		public void updateUI() {
			coursewarePicImgView.setLayoutParams(coursewarePicImgView.getLayoutParams());
			coursewarePicImgView.setMaxHeight(1000);
			coursewarePicImgView.setImageBitmap(bm);
			// The tag records which URL the shown bitmap came from.
			coursewarePicImgView.setTag(imgUrl);
		}

	};
	
	/**
	 * Runs on a worker thread. It POSTs an empty form to GetCoursewareById, with the id and the
	 * login-type suffix in the query, and hands the reply to handlerCourseware. Started from
	 * onCreate and again after each successful collect or uncollect, so the collect count is
	 * refreshed.
	 */
	Runnable requestCoursewareInfo = new Runnable(){
		@Override
		public void run() {
			String server_url = GlobalData.getConfig().getServerURL();
			String urlStr = server_url + "GetCoursewareById?coursewareId=" + coursewareId + vzyApp.getLoginTypeStr();
			Message msg = new Message();
			Bundle data = new Bundle();
			try {
				HttpPostEvviro request = new HttpPostEvviro(urlStr, getApplicationContext());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				DefaultHttpClient httpClient = new DefaultHttpClient();
				// Ten-second limits for connecting and for each socket read. Passing either makes
				// execute throw an IOException, and the handler then gets "500".
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 10000);
				HttpResponse response = httpClient.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						// gb2312 is the charset used when the response declares none.
						String resContent = EntityUtils.toString(response.getEntity(), "gb2312");
						data.putString("requestCoursewareInfo", resContent);
				} else {
					// Any non-200 status is reported as the string "500", which the handler logs
					// and otherwise ignores.
					data.putString("requestCoursewareInfo", "500");
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				data.putString("requestCoursewareInfo", "500");
			}
			msg.setData(data);
			handlerCourseware.sendMessage(msg);
		}		
	};
	
	/**
	 * Created with the activity on the main thread, so its messages run there and may touch views.
	 * It parses the details reply: each entry in coursewareInfo replaces coursewareNew and
	 * refreshes the text views and type icon. On the first pass only, while dotsState holds, it
	 * also builds the dots and photo pages.
	 */
	Handler handlerCourseware = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			String rst = data.getString("requestCoursewareInfo");
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			// Null or empty means the worker stored nothing, and nothing is shown.
			if (rst == null || rst.length() == 0) {

			} else if (rst.equals("500")) {
				LogFile.v("network", "服务请求失败！");
			} else {
				JSONObject jsonObj;
				try {
					jsonObj = new JSONObject(rst);
					// A missing success key gives the busy-server toast; a present but false flag
					// is dropped without a message.
					if(jsonObj.has("isGetCoursewareById")){
						boolean isGetCoursewareById = jsonObj.getBoolean("isGetCoursewareById");
						if(isGetCoursewareById){
							if(jsonObj.has("coursewareInfo")){
								JSONArray jsonArr = jsonObj.getJSONArray("coursewareInfo");
								// If there are several entries, each one overwrites coursewareNew,
								// so the last one wins.
								for (int i = 0; i < jsonArr.length(); i++) {
									JSONObject obj = (JSONObject) jsonArr.opt(i);
									coursewareNew = new CoursewareResources();
									coursewareNew.setAmount(obj.getInt("amount"));
									coursewareNew.setAuthor(obj.getString("author"));
									coursewareNew.setCollectCount(obj.getInt("collectCount"));
									coursewareNew.setCourswareExplain(obj.getString("courswareExplain"));
									coursewareNew.setCourswareName(obj.getString("courswareName"));
									coursewareNew.setDiscount(obj.getDouble("discount"));
									coursewareNew.setFileName(obj.getString("fileName"));
									coursewareNew.setFileType(obj.getString("fileType"));
									coursewareNew.setFileUrl(obj.getString("fileUrl"));
									coursewareNew.setId(obj.getInt("id"));
									coursewareNew.setPageNumber(obj.getInt("pageNumber"));
									coursewareNew.setPhotoName(obj.getString("photoName"));
									coursewareNew.setPrice(obj.getDouble("price"));
									coursewareNew.setUploadTime(obj.getString("uploadTime"));
									
									List<Photo> photoList = new ArrayList<Photo>();
									// Missing photoUrls gives an empty list, which later produces
									// no dots and no adapter.
									if(obj.has("photoUrls")){
										JSONArray jsonArrPhoto = obj.getJSONArray("photoUrls");
										for (int j = 0; j < jsonArrPhoto.length(); j++) {
											JSONObject photoJson = (JSONObject) jsonArrPhoto.opt(j);
											Photo photo = new Photo();
											photo.setPhotoName(photoJson.getString("photoName"));
											photo.setPhotoUrl(photoJson.getString("photoUrl"));
											photoList.add(photo);
										}
									}
									coursewareNew.setPhotoUrls(photoList);
									
                                    fileType = coursewareNew.getFileType();
                                    if(fileType.equals("DOC")){
							              coursewareTypeImgView.setImageResource(R.drawable.courseware_detail_word);
							          }else if(fileType.equals("PPT") || fileType.equals("PPTX")){
							              coursewareTypeImgView.setImageResource(R.drawable.courseware_detail_ppt);
							          }else if(fileType.equals("PDF")){
							              coursewareTypeImgView.setImageResource(R.drawable.courseware_detail_pdf);
							          }
									
									coursewareNameTextView.setText(coursewareNew.getCourswareName());
									authorTextView.setText(coursewareNew.getAuthor());
									
									courswareExplainTextView.setText(coursewareNew.getCourswareExplain());
									
									// toString turns the count into text instead of passing a
									// number that setText would read as a resource id.
									collectCountTextView.setText(coursewareNew.getCollectCount().toString());
									// Opened by id only: the price comes with this reply.
									if(courseware == null){
										price = coursewareNew.getPrice() * coursewareNew.getDiscount();
										// The label is rewritten only if the rights reply has
										// already shown the purchase text; if that reply comes
										// later, it uses the price set here. A label showing the
										// download text is left alone.
										if(downloadTextView.getText().toString().startsWith("立即购买")){
											downloadTextView.setText("立即购买（" + MyTools.coins(price) + "微豆）");
										}
									}
									if(dotsState == true){
										// One dot per photo. The 15x15 params with 5-pixel side
										// margins passed to addView replace the 10x2 params set
										// just before.
										tips = new ImageView[photoList.size()];
										for(int ii=0; ii<tips.length; ii++){
											ImageView imageView = new ImageView(getApplicationContext());
											imageView.setLayoutParams(new ViewGroup.LayoutParams(10,2));
											tips[ii] = imageView;
											if(i == 0){
												tips[ii].setBackgroundResource(R.drawable.page_indicator_focused);
											}else{
												tips[ii].setBackgroundResource(R.drawable.page_indicator_unfocused);
											}
											LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(15,15);
											layoutParams.leftMargin = 5;
											layoutParams.rightMargin = 5;
											group.addView(imageView, layoutParams);
										}
										
										// Picasso loads each photo asynchronously into its page,
										// fitted to the view and center-cropped, after encodeUrl
										// has escaped the URL.
										mImageViews = new ImageView[photoList.size()];
										for(int ii=0; ii<mImageViews.length; ii++){
											ImageView imageView = new ImageView(getApplicationContext());
											mImageViews[ii] = imageView;
											Picasso.with(getApplicationContext()).load(encodeUrl(photoList.get(ii).getPhotoUrl())).fit().centerCrop().into(imageView);
										}
										
										if(mImageViews.length > 0){
											viewPager.setAdapter(new MyAdapter());
											// Starting at length*100 puts the first photo on
											// screen with room to swipe both ways, e.g. with 3
											// photos the pager starts at 300, and swiping back to
											// 299 shows photo 2.
											viewPager.setCurrentItem(mImageViews.length * 100);
										}
									}
									
								}
							}
						}
					}else{
						Toast.makeText(getApplicationContext(), "服务器正忙！", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					LogFile.v(e);
				}
			}
		}

	};
	
	/**
	 * Same POST pattern as the details request, but asks whether this device may download the
	 * item. The device is identified by the telephony device id with deviceType=1. Used when no
	 * user is logged in.
	 */
	Runnable requestCoursewareUrlByDevice = new Runnable(){
		@Override
		public void run() {
			String server_url = GlobalData.getConfig().getServerURL();
			
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String deviceId = tm.getDeviceId();
			
			String urlStr = server_url + "GetCoursewareFileUrlByDeviceId?deviceId=" + deviceId + "&deviceType=1&coursewareId=" + coursewareId + vzyApp.getLoginTypeStr();
			Message msg = new Message();
			Bundle data = new Bundle();
			try {
				HttpPostEvviro request = new HttpPostEvviro(urlStr, getApplicationContext());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				DefaultHttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 10000);
				HttpResponse response = httpClient.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String resContent = EntityUtils.toString(response.getEntity(), "gb2312");
						data.putString("requestCoursewareByDevice", resContent);
				} else {
					data.putString("requestCoursewareByDevice", "500");
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				data.putString("requestCoursewareByDevice", "500");
			}
			msg.setData(data);
			handlerCoursewareByDevice.sendMessage(msg);
		}		
	};
	
	/**
	 * On success with isHaveRight true, it stores fileUrl and switches the label to download. With
	 * false, it shows the purchase label at the current price. A reply without isHaveRight changes
	 * nothing.
	 */
	Handler handlerCoursewareByDevice = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String rst = msg.getData().getString("requestCoursewareByDevice");
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			if (rst == null || rst.length() == 0) {

			} else if (rst.equals("500")) {
				LogFile.v("network", "服务请求失败！");
			} else {
				JSONObject jsonObj;
				try {
					jsonObj = new JSONObject(rst);
					if(jsonObj.has("isGetCoursewareFileUrlByDeviceId")){
						boolean isGetCoursewareFileUrlByDeviceId = jsonObj.getBoolean("isGetCoursewareFileUrlByDeviceId");
						if(isGetCoursewareFileUrlByDeviceId){
							if(jsonObj.has("isHaveRight")){
								boolean isHaveRight = jsonObj.getBoolean("isHaveRight");
								if(isHaveRight){
									isHaveCoursewareRight = true;
									downloadTextView.setText("立即下载");
									// The download click opens this URL; until this runs it is the
									// empty string.
									fileUrl = jsonObj.getString("fileUrl");
								}else{
									isHaveCoursewareRight = false;
									// The label shows price times 10, rounded up to a whole coin,
									// e.g. price 1.5 shows 15 and price 1.99 shows 20.
									downloadTextView.setText("立即购买（" + MyTools.coins(price) + "微豆）");
								}
							}
						}
					}else{
						Toast.makeText(getApplicationContext(), "服务器正忙！", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					LogFile.v(e);
				}
			}
		}

	};
	
	/**
	 * Rights check for a logged-in user, keyed by session token. Its reply goes to
	 * handlerCoursewareIsPayed, which applies it the same way as the device variant.
	 */
	Runnable requestCoursewareUrl = new Runnable(){
		@Override
		public void run() {
			String server_url = GlobalData.getConfig().getServerURL();
			String urlStr = server_url + "GetCoursewareFileUrlBySessionToken?sessionToken=" + userInfo.getSessionToken() + "&coursewareId=" + coursewareId + vzyApp.getLoginTypeStr();
			Message msg = new Message();
			Bundle data = new Bundle();
			try {
				HttpPostEvviro request = new HttpPostEvviro(urlStr, getApplicationContext());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				DefaultHttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 10000);
				HttpResponse response = httpClient.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String resContent = EntityUtils.toString(response.getEntity(), "gb2312");
						data.putString("requestCoursewareUrl", resContent);
				} else {
					data.putString("requestCoursewareUrl", "500");
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				data.putString("requestCoursewareUrl", "500");
			}
			msg.setData(data);
			handlerCoursewareIsPayed.sendMessage(msg);
		}		
	};
	
	Handler handlerCoursewareIsPayed = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String rst = msg.getData().getString("requestCoursewareUrl");
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			if (rst == null || rst.length() == 0) {

			} else if (rst.equals("500")) {
				LogFile.v("network", "服务请求失败！");
			} else {
				JSONObject jsonObj;
				try {
					jsonObj = new JSONObject(rst);
					if(jsonObj.has("isGetCoursewareFileUrlBySessionToken")){
						boolean isGetCoursewareFileUrlBySessionToken = jsonObj.getBoolean("isGetCoursewareFileUrlBySessionToken");
						if(isGetCoursewareFileUrlBySessionToken){
							if(jsonObj.has("isHaveRight")){
								boolean isHaveRight = jsonObj.getBoolean("isHaveRight");
								if(isHaveRight){
									isHaveCoursewareRight = true;
									downloadTextView.setText("立即下载");
									fileUrl = jsonObj.getString("fileUrl");
								}else{
									isHaveCoursewareRight = false;
									// If this runs before handlerCourseware on an item opened by
									// id, price is still 0.0 here; handlerCourseware then rewrites
									// the label with the real price.
									downloadTextView.setText("立即购买（" + MyTools.coins(price) + "微豆）");
								}
							}
						}
					}else{
						Toast.makeText(getApplicationContext(), "服务器正忙！", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					LogFile.v(e);
				}
			}
		}

	};
	
	/**
	 * Asks whether the logged-in user has collected this item; started only when there is a
	 * session token.
	 */
	Runnable requestCollectState = new Runnable(){
		@Override
		public void run() {
			String server_url = GlobalData.getConfig().getServerURL();
			String urlStr = server_url + "GetCoursewareCollectionRecordBySessionToken?sessionToken=" + userInfo.getSessionToken() + "&coursewareId=" + coursewareId + vzyApp.getLoginTypeStr();
			Message msg = new Message();
			Bundle data = new Bundle();
			try {
				HttpPostEvviro request = new HttpPostEvviro(urlStr, getApplicationContext());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				DefaultHttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 10000);
				HttpResponse response = httpClient.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String resContent = EntityUtils.toString(response.getEntity(), "gb2312");
						data.putString("requestCollectState", resContent);
				} else {
					data.putString("requestCollectState", "500");
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				data.putString("requestCollectState", "500");
			}
			msg.setData(data);
			handlerCollectState.sendMessage(msg);
		}		
	};
	
	/**
	 * Sets collectState and the icon from isCollectCourseware, and the collect click reads that
	 * flag to choose collect or uncollect. Unlike the other handlers, a false success flag also
	 * shows the busy toast.
	 */
	Handler handlerCollectState = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String rst = msg.getData().getString("requestCollectState");
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			if (rst == null || rst.length() == 0) {

			} else if (rst.equals("500")) {
				LogFile.v("network", "服务请求失败！");
			} else {
				JSONObject jsonObj;
				try {
					jsonObj = new JSONObject(rst);
					if(jsonObj.has("isGetCoursewareCollectionRecordBySessionToken")){
						boolean isGetCoursewareCollectionRecordBySessionToken = jsonObj.getBoolean("isGetCoursewareCollectionRecordBySessionToken");
						if(isGetCoursewareCollectionRecordBySessionToken){
							if(jsonObj.has("isCollectCourseware")){
								boolean isCollectCourseware = jsonObj.getBoolean("isCollectCourseware");
								if(isCollectCourseware){
									collectState = true;
									collectStateImgView.setBackgroundResource(R.drawable.courseware_collect_yes);
								}else{
									collectState = false;
									collectStateImgView.setBackgroundResource(R.drawable.courseware_collect_no);
								}
							}
						}else{
							Toast.makeText(getApplicationContext(), "服务器正忙！", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(getApplicationContext(), "服务器正忙！", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					LogFile.v(e);
				}
			}
		}

	};
	
	/**
	 * Adds the item to the user's collection; the collect click triggers it when collectState is
	 * false.
	 */
	Runnable requestCollectCourseware = new Runnable(){
		@Override
		public void run() {
			String server_url = GlobalData.getConfig().getServerURL();
			String urlStr = server_url + "CollectCoursewareByCoursewareId?sessionToken=" + userInfo.getSessionToken() + "&coursewareId=" + coursewareId + vzyApp.getLoginTypeStr();
			Message msg = new Message();
			Bundle data = new Bundle();
			try {
				HttpPostEvviro request = new HttpPostEvviro(urlStr, getApplicationContext());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				DefaultHttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 10000);
				HttpResponse response = httpClient.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String resContent = EntityUtils.toString(response.getEntity(), "gb2312");
						data.putString("requestCollectCourseware", resContent);
				} else {
					data.putString("requestCollectCourseware", "500");
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				data.putString("requestCollectCourseware", "500");
			}
			msg.setData(data);
			handlerCollectCourseware.sendMessage(msg);
		}		
	};
	
	Handler handlerCollectCourseware = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String rst = msg.getData().getString("requestCollectCourseware");
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			if (rst == null || rst.length() == 0) {

			} else if (rst.equals("500")) {
				LogFile.v("network", "服务请求失败！");
			} else {
				JSONObject jsonObj;
				try {
					jsonObj = new JSONObject(rst);
					if(jsonObj.has("isCollectCoursewareByCoursewareId")){
						boolean isCollectCoursewareByCoursewareId = jsonObj.getBoolean("isCollectCoursewareByCoursewareId");
						if(isCollectCoursewareByCoursewareId){
							// After success, details are refetched so the shown collect count
							// comes from the server. dotsState was already cleared by the click,
							// so the photo pages are not rebuilt.
							collectState = true;
							collectStateImgView.setBackgroundResource(R.drawable.courseware_collect_yes);
							new Thread(requestCoursewareInfo).start();
						}else{
							Toast.makeText(getApplicationContext(), "操作失败！", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(getApplicationContext(), "服务器正忙！", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					LogFile.v(e);
				}
			}
		}

	};
	
	/**
	 * Removes the item from the user's collection; the collect click triggers it when collectState
	 * is true.
	 */
	Runnable requestDiscollectCourseware = new Runnable(){
		@Override
		public void run() {
			String server_url = GlobalData.getConfig().getServerURL();
			String urlStr = server_url + "DiscollectCoursewareByCoursewareId?sessionToken=" + userInfo.getSessionToken() + "&coursewareId=" + coursewareId + vzyApp.getLoginTypeStr();
			Message msg = new Message();
			Bundle data = new Bundle();
			try {
				HttpPostEvviro request = new HttpPostEvviro(urlStr, getApplicationContext());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				DefaultHttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 10000);
				HttpResponse response = httpClient.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String resContent = EntityUtils.toString(response.getEntity(), "gb2312");
						data.putString("requestDiscollectCourseware", resContent);
				} else {
					data.putString("requestDiscollectCourseware", "500");
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				data.putString("requestDiscollectCourseware", "500");
			}
			msg.setData(data);
			handlerDiscollectCourseware.sendMessage(msg);
		}		
	};
	
	Handler handlerDiscollectCourseware = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String rst = msg.getData().getString("requestDiscollectCourseware");
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			if (rst == null || rst.length() == 0) {

			} else if (rst.equals("500")) {
				LogFile.v("network", "服务请求失败！");
			} else {
				JSONObject jsonObj;
				try {
					jsonObj = new JSONObject(rst);
					if(jsonObj.has("isDiscollectCoursewareByCoursewareId")){
						boolean isDiscollectCoursewareByCoursewareId = jsonObj.getBoolean("isDiscollectCoursewareByCoursewareId");
						if(isDiscollectCoursewareByCoursewareId){
							collectState = false;
							collectStateImgView.setBackgroundResource(R.drawable.courseware_collect_no);
							// Same refresh as after collecting, so the count drops to the server's
							// value.
							new Thread(requestCoursewareInfo).start();
						}else{
							Toast.makeText(getApplicationContext(), "操作失败！", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(getApplicationContext(), "服务器正忙！", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					LogFile.v(e);
				}
			}
		}

	};
	
	/**
	 * Asks for the items before and after this one, and sends the reply to handler.
	 */
	Runnable requestPreCoursewareAndSufCourseware = new Runnable(){
		@Override
		public void run() {
			String server_url = GlobalData.getConfig().getServerURL();
			String urlStr = server_url + "GetPreCoursewareAndSufCourseware?coursewareId=" + coursewareId + vzyApp.getLoginTypeStr();
			Message msg = new Message();
			Bundle data = new Bundle();
			try {
				HttpPostEvviro request = new HttpPostEvviro(urlStr, getApplicationContext());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				DefaultHttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 10000);
				HttpResponse response = httpClient.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String resContent = EntityUtils.toString(response.getEntity(), "gb2312");
						data.putString("requestPreCoursewareAndSufCourseware", resContent);
				} else {
					data.putString("requestPreCoursewareAndSufCourseware", "500");
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				data.putString("requestPreCoursewareAndSufCourseware", "500");
			}
			msg.setData(data);
			handler.sendMessage(msg);
		}		
	};
	
	/**
	 * Fills preCourseware and surCourseware and their labels. A neighbor's link is shown only when
	 * its id is above 0. A missing sufCoursewareInfo hides the next link, while a missing
	 * preCoursewareInfo leaves the previous link as the layout has it.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String rst = msg.getData().getString("requestPreCoursewareAndSufCourseware");
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			if (rst == null || rst.length() == 0) {

			} else if (rst.equals("500")) {
				LogFile.v("network", "服务请求失败！");
			} else {
				JSONObject jsonObj;
				try {
					jsonObj = new JSONObject(rst);
					if(jsonObj.has("isGetPreCoursewareAndSufCourseware")){
						boolean isGetPreCoursewareAndSufCourseware = jsonObj.getBoolean("isGetPreCoursewareAndSufCourseware");
						if(isGetPreCoursewareAndSufCourseware){
							if(jsonObj.has("preCoursewareInfo")){
								JSONArray jsonArr = jsonObj.getJSONArray("preCoursewareInfo");
								for (int i = 0; i < jsonArr.length(); i++) {
									JSONObject obj = (JSONObject) jsonArr.opt(i);
									
									preCourseware = new CoursewareResources();
									preCourseware.setAmount(obj.getInt("amount"));
									preCourseware.setAuthor(obj.getString("author"));
									preCourseware.setCollectCount(obj.getInt("collectCount"));
									preCourseware.setCourswareExplain(obj.getString("courswareExplain"));					
									preCourseware.setCourswareName(obj.getString("courswareName"));
									preCourseware.setDiscount(obj.getDouble("discount"));
									preCourseware.setFileName(obj.getString("fileName"));
									preCourseware.setFileType(obj.getString("fileType"));
									preCourseware.setFileUrl(obj.getString("fileUrl"));
									preCourseware.setId(obj.getInt("id"));
									// An id of 0 or below marks that there is no previous item, so
									// the link is hidden.
									int id = obj.getInt("id");
									if(id > 0){
										previousLL.setVisibility(View.VISIBLE);
									}else{
										previousLL.setVisibility(View.GONE);
									}
									preCourseware.setPageNumber(obj.getInt("pageNumber"));
									preCourseware.setPhotoName(obj.getString("photoName"));
									preCourseware.setPrice(obj.getDouble("price"));
									preCourseware.setUploadTime(obj.getString("uploadTime"));
									
									List<Photo> photoList = new ArrayList<Photo>();
									if(obj.has("photoUrls")){
										JSONArray jsonArrPhoto = obj.getJSONArray("photoUrls");
										for (int j = 0; j < jsonArrPhoto.length(); j++) {
											JSONObject photoJson = (JSONObject) jsonArrPhoto.opt(j);
											Photo photo = new Photo();
											photo.setPhotoName(photoJson.getString("photoName"));
											photo.setPhotoUrl(photoJson.getString("photoUrl"));
											photoList.add(photo);
										}
									}
									preCourseware.setPhotoUrls(photoList);
									
									// The label shows the neighbor's name; tapping it opens that
									// item through preCourseware.
									previousTextView.setText(obj.getString("courswareName"));
								}
							}
							
							if(jsonObj.has("sufCoursewareInfo")){
								JSONArray jsonArr = jsonObj.getJSONArray("sufCoursewareInfo");
								for (int i = 0; i < jsonArr.length(); i++) {
									JSONObject obj = (JSONObject) jsonArr.opt(i);
									
									surCourseware = new CoursewareResources();
									surCourseware.setAmount(obj.getInt("amount"));
									surCourseware.setAuthor(obj.getString("author"));
									surCourseware.setCollectCount(obj.getInt("collectCount"));
									surCourseware.setCourswareExplain(obj.getString("courswareExplain"));					
									surCourseware.setCourswareName(obj.getString("courswareName"));
									surCourseware.setDiscount(obj.getDouble("discount"));
									surCourseware.setFileName(obj.getString("fileName"));
									surCourseware.setFileType(obj.getString("fileType"));
									surCourseware.setFileUrl(obj.getString("fileUrl"));
									surCourseware.setId(obj.getInt("id"));
									// Same rule as for the previous item: only an id above 0 shows
									// the next link.
									int id = obj.getInt("id");
									if(id > 0){
										nextLL.setVisibility(View.VISIBLE);
									}else{
										nextLL.setVisibility(View.GONE);
									}
									surCourseware.setPageNumber(obj.getInt("pageNumber"));
									surCourseware.setPhotoName(obj.getString("photoName"));
									surCourseware.setPrice(obj.getDouble("price"));
									surCourseware.setUploadTime(obj.getString("uploadTime"));
									
									List<Photo> photoList = new ArrayList<Photo>();
									if(obj.has("photoUrls")){
										JSONArray jsonArrPhoto = obj.getJSONArray("photoUrls");
										for (int j = 0; j < jsonArrPhoto.length(); j++) {
											JSONObject photoJson = (JSONObject) jsonArrPhoto.opt(j);
											Photo photo = new Photo();
											photo.setPhotoName(photoJson.getString("photoName"));
											photo.setPhotoUrl(photoJson.getString("photoUrl"));
											photoList.add(photo);
										}
									}
									surCourseware.setPhotoUrls(photoList);
									
									nextTextView.setText(obj.getString("courswareName"));
								}
							}else{
								nextLL.setVisibility(View.GONE);
							}
						}
					}else{
						Toast.makeText(getApplicationContext(), "服务器正忙！", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					LogFile.v(e);
				}
			}
		}

	};
	
}
