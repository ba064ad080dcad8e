/*
 * Shows a web page handed in through the launching Intent inside a WebView and lets the user share
 * that page to WeChat. onCreate reads url, title and description from the extras, clears cookies,
 * adjusts WebView settings and loads the page; those three fields later fill the share message
 * built by itemsOnClick or showPicOrVideoDialog. Only when the page URL is on the configured
 * server host does page script get a JSInterface object, whose methods open other activities. The
 * loading dialog shown at start is passed to MyTools.dismissLater when a page finishes, and
 * StatService page timing runs from onResume to onPause.
 */
package cn.Evviro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.Evviro.Data.UserInfoManager;
import cn.Evviro.Lib.GlobalData;
import cn.Evviro.Lib.MyTools;
import cn.Evviro.Lib.ClickProxy;
import cn.Evviro.UI.LoadingDialog;

import com.baidu.mobstat.StatService;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class MobileDetailActivity extends Activity {

	/*
	 * 初始化微信平台对象
	 */
	private IWXAPI mWxApi;

	/**
	 * Created in onCreate and destroyed in both onBackPressed and onDestroy.
	 */
	WebView mainWebView;
	/**
	 * Read by JSInterface.register to decide whether registration should open.
	 */
	UserInfoManager userInfo = new UserInfoManager();

	LoadingDialog loadingDialog = null;
	LinearLayout backLL = null;
	EvviroApplication vzyApp = null;

	/**
	 * Read once at construction; used both to pick links opened outside and to decide whether the
	 * JS bridge is added.
	 */
	String server_url = GlobalData.getConfig().getServerURL();
	/**
	 * Filled from the Intent extras in onCreate and reused as link, title and description of every
	 * share message.
	 */
	String webUrl = "";
	String title = "";
	String description = "";

	/**
	 * Replaced on each share click, so itemsOnClick dismisses only the most recently shown popup.
	 */
	PopupWindowShareVZY shareWindow = null;

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mobile_event);

		loadingDialog = new LoadingDialog(this, "正在加载，请稍候...",
				R.drawable.ic_dialog_loading);
		loadingDialog.show();

		vzyApp = (EvviroApplication) getApplicationContext();

		// 返回按钮
		backLL = (LinearLayout) findViewById(R.id.LinearLayout_back_special_event_activity);
		backLL.setOnClickListener(new ClickProxy(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}));

		// 初始化微信平台
		mWxApi = WXAPIFactory
				.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		// Registers the app id with the SDK before any sendReq call on mWxApi.
		mWxApi.registerApp("YOUR_WECHAT_APP_ID");

		// 分享
		LinearLayout shareLL = (LinearLayout) findViewById(R.id.LinearLayout_share_special_event_activity);
		// The share row and its image button open the same popup, anchored to the share row at the
		// bottom centre.
		shareLL.setOnClickListener(new ClickProxy(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the application-wide WeChat login flag before the share popup opens.
				vzyApp.setNeedWeiXinLogin(false);

				shareWindow = new PopupWindowShareVZY(MobileDetailActivity.this, itemsOnClick);
				shareWindow.showAtLocation((View) findViewById(R.id.LinearLayout_share_special_event_activity), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		}));

		ImageButton imageBtn = (ImageButton) findViewById(R.id.imgBtn_share_special_event_activity);
		imageBtn.setOnClickListener(new ClickProxy(new OnClickListener() {
			@Override
			public void onClick(View v) {
				vzyApp.setNeedWeiXinLogin(false);

				shareWindow = new PopupWindowShareVZY(MobileDetailActivity.this, itemsOnClick);
				shareWindow.showAtLocation((View) findViewById(R.id.LinearLayout_share_special_event_activity), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		}));

		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// Requires the Intent to carry extras; the three strings may still be null if their keys
		// are absent.
		webUrl = bundle.getString("url");
		title = bundle.getString("title");
		description = bundle.getString("description");

		mainWebView = (WebView) findViewById(R.id.webView_special_event_activity);

		mainWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links that MyTools.openedOutside handles are consumed by returning true; any
				// other link is loaded in this same WebView.
				if (MyTools.openedOutside(MobileDetailActivity.this, url, server_url)) {
					return true;
				}
				view.loadUrl(url);
				return super.shouldOverrideUrlLoading(view, url);
			}

			// 页面加载完成后调用的方法
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				// Called on every finished page, including later in-page navigations, not only the
				// first load.
				MyTools.dismissLater(loadingDialog, view);

			}
		});

		String ua = mainWebView.getSettings().getUserAgentString();
		// Inserts a marker before the word Android in the user agent, e.g. "Linux; Android 10"
		// becomes "Linux; VZONEYOUTH Android 10", which the server can read from each request.
		mainWebView.getSettings().setUserAgentString(ua.replace("Android", "VZONEYOUTH Android"));

		// The setter exists only from API 17, so older devices skip it; the call lets media play
		// without a tap.
		if (Build.VERSION.SDK_INT >= 17) {
			mainWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
		}

		// The sync manager must exist before getInstance is used; all cookies are removed so the
		// page opens without earlier session cookies.
		CookieSyncManager.createInstance(this.getApplicationContext());
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		CookieSyncManager.getInstance().sync();

		mainWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

		mainWebView.getSettings().setJavaScriptEnabled(true);
		mainWebView.getSettings().setSupportZoom(true);

		mainWebView.loadUrl(webUrl);

		// Only the server's own event pages may call the app.
		if (MyTools.onServerHost(webUrl, server_url)) {
			// Page script reaches these methods through the global name Android, e.g.
			// Android.movieList().
			mainWebView.addJavascriptInterface(new JSInterface(), "Android");
		}
	}

	/*
	 * 分享弹窗中各分享按钮的监听器
	 */
    private OnClickListener  itemsOnClick = new OnClickListener(){ 
        // Closes the popup, builds a webpage message with the face_white thumbnail, then sends it
        // to timeline or chat depending on the clicked view id; any other id only closes the
        // popup.
        public void onClick(View v) {        
            //取消弹窗 
            if (shareWindow != null){
            	shareWindow.dismiss(); 
			}
            
            
            /*
                         * 初始化分享的消息内容 
                         */
    		WXWebpageObject webpage = new WXWebpageObject();
    		webpage.webpageUrl = webUrl;
    		final WXMediaMessage msg = new WXMediaMessage(webpage);

    		msg.title = title;
    		msg.description = description;
    		// 缩略图
    		Bitmap shareBmp = BitmapFactory.decodeResource(
    				MobileDetailActivity.this.getResources(),
    				R.drawable.face_white);
    		msg.setThumbImage(shareBmp);

    		/*
                         * 消息发送前奏工作 
                         */
    		final SendMessageToWX.Req req = new SendMessageToWX.Req();
    		// Gives the request a tag such as "webpage" followed by the current milliseconds.
    		req.transaction = buildTransaction("webpage");
    		req.message = msg;
            
            switch (v.getId()) {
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

	// 后退或返回键
	@Override
	public void onBackPressed() {
		// The WebView is destroyed before finish, then onDestroy calls destroy on it again.
		mainWebView.destroy();
		finish();
	}

	// 退出调用
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mainWebView.destroy();
	}

	class JSInterface {

		// 跳转到注册页面
		@JavascriptInterface
		public void register() {

			// Registration opens only when the stored session token equals the empty string; any
			// other token makes the call do nothing.
			if ("".equals(userInfo.getSessionToken())) {
				Intent intent = new Intent(getApplicationContext(),
						RegisterActivity_Platform.class);
				startActivityForResult(intent, 0);
			}
		}

		// 视频列表
		@JavascriptInterface
		public void movieList() {

			Intent intent = new Intent(getApplicationContext(),
					MovieActivity.class);
			startActivity(intent);
		}

		// 动漫列表
		@JavascriptInterface
		public void cartoonList() {

			Intent intent = new Intent(getApplicationContext(),
					CartoonActivity.class);
			startActivity(intent);
		}

		// 课件列表
		@JavascriptInterface
		public void coursewareList() {
			Intent intent = new Intent(getApplicationContext(),
					CoursewareResourcesActivity.class);
			startActivity(intent);
		}

		// 法律知识列表
		@JavascriptInterface
		public void lawKnowledgeList() {
			Intent intent = new Intent(getApplicationContext(),
					LawKnowledgeActivity.class);
			startActivity(intent);
		}

		// 绘本列表
		@JavascriptInterface
		public void PictureBookList() {
			Intent intent = new Intent(getApplicationContext(),
					PictureBookActivity.class);
			startActivity(intent);
		}

		// 走进分类立法
		@JavascriptInterface
		public void LetsGoLawsOfDivisionList() {
			Intent intent = new Intent(getApplicationContext(),
					LetsGoLawsOfDivisionActivity.class);
			startActivity(intent);
		}

		// 法律故事列表
		@JavascriptInterface
		public void LawStoryList() {
			Intent intent = new Intent(getApplicationContext(),
					LawStoryActivity.class);
			startActivity(intent);
		}

		// 视频详情
		@JavascriptInterface
		public void MovieDetail(String movieId) {

			// The "" literal comes first, so the comparison cannot throw on null; a null or empty
			// id shows a parameter error toast instead.
			if (!"".equals(movieId) && movieId != null) {
				Intent intent = new Intent(getApplicationContext(),
						MovieDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("movieId", movieId);
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				Toast.makeText(MobileDetailActivity.this, "参数错误",
						Toast.LENGTH_LONG).show();
			}

		}

	}

	// 微信分享对话框
	void showPicOrVideoDialog() {

		// Item indexes are 0 timeline, 1 chat, 2 cancel, matching the which checks below.
		String[] items = { "分享到朋友圈", "发送给朋友", "取消" };
		AlertDialog.Builder builder = new AlertDialog.Builder(
				MobileDetailActivity.this)
				.setTitle("微信分享")
				.setItems(items, new DialogInterface.OnClickListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Index 2 is cancel, so nothing is built or sent.
						if (which == 2)
							return;

						// 1、检查是否安装了微信客户端
						if (mWxApi.isWXAppInstalled()) {
							String text = "微信分享测试";

							WXTextObject textObj = new WXTextObject();
							textObj.text = text;

							WXWebpageObject webpage = new WXWebpageObject();
							webpage.webpageUrl = webUrl;
							WXMediaMessage msg = new WXMediaMessage(webpage);

							msg.title = title;
							msg.description = description;
							// 缩略图，绘制在白色背景上
							Bitmap shareBmp = BitmapFactory.decodeResource(
									MobileDetailActivity.this.getResources(),
									R.drawable.face_white);

							// Redrawn on white so transparent parts of the icon do not stay
							// transparent in the thumbnail.
							Bitmap bitmap = drawableBitmapOnWhiteBg(MobileDetailActivity.this.getApplicationContext(), shareBmp);

							msg.setThumbImage(bitmap);

							SendMessageToWX.Req req = new SendMessageToWX.Req();
							req.transaction = buildTransaction("webpage");
							req.message = msg;

							// which can only be 0 or 1 here, so scene is always set before
							// sendReq.
							if (which == 0) {
								req.scene = SendMessageToWX.Req.WXSceneTimeline;
							} else if (which == 1) {
								req.scene = SendMessageToWX.Req.WXSceneSession;
							}

							mWxApi.sendReq(req);
						} else {
							Toast.makeText(MobileDetailActivity.this,
									"您还未安装微信客户端！", Toast.LENGTH_SHORT)
									.show();
						}

					}
				});

		builder.show();

	}

	/**
	 * Returns a new 200x200 ARGB_8888 bitmap filled white with the source drawn at its top-left
	 * corner; transparent source pixels show white, and pixels past 200 are cut off, e.g. a
	 * 300x150 source keeps its left 200 columns.
	 */
	public static Bitmap drawableBitmapOnWhiteBg(Context context,Bitmap bitmap) {

		Bitmap newBitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
	    Canvas cv = new Canvas(newBitmap);
	    cv.drawColor(context.getResources().getColor(android.R.color.white));// 设置背景颜色
	    Paint newPaint = new Paint();
	    cv.drawBitmap(bitmap, 0, 0, newPaint);

	    return newBitmap;
	}

	// 分享到微信
	public void wechatShare() {
		// Only opens the share dialog; sending happens in that dialog's click handler.
		showPicOrVideoDialog();
	}

	/**
	 * 构造一个用于请求的唯一标识
	 */
	private String buildTransaction(final String type) {
		// Appends the current milliseconds to type, e.g. "webpage" at 123456 ms gives
		// "webpage123456"; a null type gives just the digits.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	// 百度统计
	@Override
	protected void onPause() {
		super.onPause();

		// Ends timing under the same page name that onResume passes to onPageStart, so the two
		// calls pair up.
		StatService.onPageEnd(this, "专题活动详情页面");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Starts timing each time the activity comes to the front, including after returning from
		// a launched activity.
		StatService.onPageStart(this, "专题活动详情页面");
	}

}
