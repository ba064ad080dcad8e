/*
 * Hosts the app's four bottom tabs, each backed by its own activity, and runs start-up network
 * checks on background threads. onCreate opens the database, builds the tabs and starts the
 * install-statistics request. On later launches it also starts the version check and then the
 * notice request; on the first launch it opens the start guide instead. Each worker Runnable posts
 * the response body to a matching Handler, which parses it as JSON on the UI thread. The handlers
 * can then show the update or notice dialog, start the city request, or install a downloaded
 * package. Fields such as apkUrl, vzyapp and strNotice carry values between worker threads and
 * handlers.
 */
package cn.Evviro;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.Toast;

import cn.Evviro.DB.SQLHelper;
import cn.Evviro.Data.UserInfoManager;
import cn.Evviro.Lib.DialogTools;
import cn.Evviro.Lib.EnvInfo;
import cn.Evviro.Lib.GlobalData;
import cn.Evviro.Lib.HttpPostEvviro;
import cn.Evviro.Lib.LogFile;
import cn.Evviro.UI.TabItem;

import com.baidu.mobstat.StatService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <分页选项卡容器> MainTabHostActivity 包括 四个选项卡：[首页] [课堂] [趣看] [我的]
 */
public class MainTabHostActivity extends ActivityGroup{
	/**
	 * The tab titles are also the tab tags passed to newTabSpec, so tabClick gets one of these
	 * strings back and matches on it.
	 */
	final String tabMain = "首页";
	final String tabStudy = "课堂";
	final String tabFunny = "趣看";
	final String tabMine = "我的";

	/**
	 * Assigned only in initCtrl; tabClick and onActivityResult use it afterwards.
	 */
	private TabHost mTabHost = null;

	EvviroApplication vzyApp = null;
	/**
	 * Read by requestAppInstallStatistics for the session token; onCreate and tabClick make their
	 * own local instances instead.
	 */
	UserInfoManager userInfo = new UserInfoManager();
	TelephonyManager telephonyManager = null;
	/**
	 * Downloaded package, written by networkTask on a worker thread and read by handlerUpdate once
	 * that thread's message arrives.
	 */
	File vzyapp = null;
	TabItem tiMain = null;
	TabItem tiStudy = null;
	TabItem tiFunny = null;
	TabItem tiMine = null;
	/**
	 * Set by handlerUpdate from the server's appUrl before updateDialog runs, then read by
	 * networkTask as the download address.
	 */
	String apkUrl = "";
	/**
	 * Filled in onCreate before the statistics thread starts, because that thread puts it into the
	 * request URL.
	 */
	String deviceId = "";
	String phoneName = "";
	/**
	 * Content of the first notice; handlerNotice sets it just before showNotice reads it.
	 */
	String strNotice = "";

	/**
	 * The order matters here: the no-title feature must be requested before setContentView, and
	 * initCtrl must run after it, because initCtrl looks up the TabHost in that layout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		// Paired with SQLHelper.close in onDestroy.
		SQLHelper.Open();

		vzyApp = (EvviroApplication) this.getApplicationContext();

		// 去标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 选项卡
		setContentView(R.layout.activity_main_tab_host);

		// 获取设备号和手机名称
		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// Read on the UI thread before any worker thread starts, so requestAppInstallStatistics
		// sees the final values of deviceId and phoneName.
		deviceId = telephonyManager.getDeviceId();
		phoneName = android.os.Build.BRAND + " " + android.os.Build.MODEL;

		// 初始化控件
		initCtrl();

		//统计应用安装量
		new Thread(requestAppInstallStatistics).start();


		// 向VzoneApplication提供当前的MainTabHostActivity对象
		vzyApp = (EvviroApplication) getApplicationContext();
		// Lets other code reach this activity through the application object.
		vzyApp.mainTabHostActivity = this;

		// Local instance that shadows the userInfo field; it is used only for the first-start
		// flag.
		UserInfoManager userInfo = new UserInfoManager();

		// 判断是否首次启动，开启启动引导界面
		if (userInfo.getFirstStartFlag().equals("")){
			// An empty flag means this is the first launch. The guide screen opens, and no version
			// check or notice request runs this time.
			Intent intentStart = new Intent(MainTabHostActivity.this, StartActivity.class);
			startActivity(intentStart);

			// Written straight after starting the guide, so the next launch takes the else branch.
			userInfo.setFirstStartFlag("false");
		}else
		{
			//先检查应用版本号
			new Thread(requestVersion).start();

			//休眠0.5秒
			try {
				// Blocks the UI thread for 500 ms. This puts the notice request behind the version
				// request, so their dialogs tend to come in that order.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			//获取公告
			new Thread(requestNotice).start();

		}
	}
	
	//显示有关公告信息
	public void showNotice(){
		// Shows strNotice with a single confirm button whose listener does nothing, so confirming
		// only closes the dialog.
		NoticeDialog.show(this, strNotice,"确定", new MyDialog.OnConfirmListener() {
			@Override
			public void onConfirmClick() {
			}
		});
	}

	//更新APP版本号对话框
	public void updateDialog() {
		// Confirming shows a progress dialog and starts networkTask, which downloads from apkUrl.
		// Cancelling does nothing, so no download starts.
		MyDialog.show(MainTabHostActivity.this, "检测到新版本，确定更新吗?",
				"取消", "确定", new MyDialog.OnConfirmListener() {
					public void onConfirmClick() {
						DialogTools.showProcessDialogEx(MainTabHostActivity.this,
								"正在下载中，请稍候！");
						// The progress dialog shown above stays up until handlerUpdate dismisses
						// it, after the download thread reports back.
						new Thread(networkTask).start();
					}
				}, new MyDialog.OnCancleListener() {
					@Override
					public void onCancleClick() {
					}
				});
	}

	// 校验安装包与当前应用的包名和签名一致
	private boolean isSameSignedPackage(File file)
	{
		// Returns true only if the file exists, parses as a package, has the same package name as
		// this app and has signatures equal to this app's own.
		if (file == null || !file.exists()) {
			return false;
		}
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		// Returns false if the archive cannot be read, has no signatures, or declares another
		// package name.
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the two arrays element by element in order, so the signer
			// sets must match in length and order.
			return own.signatures != null && Arrays.equals(own.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	// 隐式启动apk文件(VzyApp)
	private void openFile(File file)
	{
		// Passes the file URI with the APK MIME type to ACTION_VIEW, so the system installer takes
		// over. NEW_TASK starts it as a task of its own.
		Intent intent = new Intent();
		// 执行动作
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * Created on the UI thread, so handleMessage runs there and can show dialogs. Both
	 * requestVersion and networkTask report through the "value" key.
	 */
	Handler handlerUpdate = new Handler() {
		public void handleMessage(Message msg){
			super.handleMessage(msg);

			String rst = msg.getData().getString("value");
			// Null or empty results are ignored. "500" is compared against the body text, not the
			// HTTP status.
			if (rst != null && rst.length() != 0) {
				if (rst.equals("500")) {
					LogFile.v("network", "服务请求失败！");
				} else {
					// A body containing isNeedUpdate is a version-check reply. Anything else is
					// taken as the signal that a download finished.
					if (rst.contains("isNeedUpdate")){
						try {
							JSONObject jsonObj = new JSONObject(rst);
							if (jsonObj.has("isNeedUpdate")) {
								boolean update = jsonObj.getBoolean("isNeedUpdate");
								if (update){
									// An update with no appUrl leaves apkUrl empty and shows no
									// dialog.
									if (jsonObj.has("appUrl")){
										apkUrl = jsonObj.getString("appUrl");
										updateDialog();
									}
								}
							}
						} catch (JSONException ex) {
							LogFile.v(ex);
						}
					}else
					{
						// The networkTask path: its placeholder value does not contain
						// isNeedUpdate, so it lands here and closes the download progress dialog.
						DialogTools.dismissProcessDialog();
						// The file is opened for install only after the package-name and signature
						// check passes; otherwise it is deleted and a toast is shown.
						if (isSameSignedPackage(vzyapp)) {
							openFile(vzyapp);
						} else {
							if (vzyapp != null) {
								vzyapp.delete();
							}
							Toast.makeText(MainTabHostActivity.this, "安装包校验失败！",
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		}
	};

	/**
	 * Handles the statistics reply. A true isAddAppInstallStatistics records the install state and
	 * chains the city request.
	 */
	Handler handlerInstall = new Handler() {
		public void handleMessage(Message msg){
			super.handleMessage(msg);

			String rst = msg.getData().getString("requestAppInstallStatistics");
			if (rst != null && rst.length() != 0) {
				if (rst.equals("500")) {
					LogFile.v("network", "服务请求失败！");
				} else {
					try {
						JSONObject jsonObj = new JSONObject(rst);
						if (jsonObj.equals(null))
							LogFile.v("服务器正忙！");
						else if (jsonObj.has("isAddAppInstallStatistics")) {
							boolean isAddAppInstallStatistics = jsonObj.getBoolean("isAddAppInstallStatistics");
							if (isAddAppInstallStatistics) {
								// requestCity starts only after this success, so the two requests
								// never run in parallel.
								vzyApp.setInstallState(true);
								//开始请求市名称
								new Thread(requestCity).start();
							}
						}
					} catch (JSONException ex) {
						LogFile.v(ex);
					}
				}
			}
		}
	};

	/**
	 * Handles the notice reply. A missing isListNoticeByPageNumber key shows a busy toast, while a
	 * false value shows nothing.
	 */
	Handler handlerNotice = new Handler() {
		public void handleMessage(Message msg){
			super.handleMessage(msg);

			String rst = msg.getData().getString("requestNotice");
			if (rst != null && rst.length() != 0) {
				if (rst.equals("500")) {
					LogFile.v("network", "服务请求失败！");
				} else {
					try {
						JSONObject jsonObj = new JSONObject(rst);
						if (jsonObj == null)
							LogFile.v("服务器正忙！");
						else if (jsonObj.has("isListNoticeByPageNumber")) {
							boolean isListNotice = jsonObj.getBoolean("isListNoticeByPageNumber");
							if (isListNotice){
								if (jsonObj.has("noticeNum")){
									int noticeNum = jsonObj.getInt("noticeNum");
									// A noticeNum of 0 or less means there is nothing to show.
									if (noticeNum > 0){
										if (jsonObj.has("noticeList")){
											JSONArray noticeArray = jsonObj.getJSONArray("noticeList");
											// Only the first notice is read, matching the
											// request's recordNumber=1.
											JSONObject obj = (JSONObject) noticeArray.opt(0);

											Notice notice = new Notice();
											notice.setContent(obj.getString("content"));
											notice.setEffective(obj.getInt("effective"));
											notice.setId(obj.getInt("id"));

											// Example: content "A" with effective 1 sets strNotice
											// to "A" and shows the dialog. With effective 0,
											// strNotice is still set but nothing is shown.
											int effective = obj.getInt("effective");
											strNotice = obj.getString("content");
											// 公告有效时显示
											if (effective == 1){
												showNotice();
											}

										}
									}
								}
							}
						} else {
							// 响应中无公告结果
							Toast.makeText(getApplicationContext(),"服务器正忙！", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException ex) {
						LogFile.v(ex);
					}
				}
			}
		}
	};

	/**
	 * Handles the city reply. On success it only logs the server's message field and changes
	 * nothing else.
	 */
	Handler handlerCity = new Handler() {
		public void handleMessage(Message msg){
			super.handleMessage(msg);

			String rst = msg.getData().getString("requestCity");
			if (rst != null && rst.length() != 0) {
				if (rst.equals("500")) {
					LogFile.v("network", "服务请求失败！");
				} else {
					try {
						JSONObject jsonObj = new JSONObject(rst);
						if (jsonObj == null)
							LogFile.v("服务器正忙！");
						else if (jsonObj.has("isGetClientCity")) {
							boolean isGetClientCity = jsonObj.getBoolean("isGetClientCity");
							if (isGetClientCity) {
								LogFile.v(jsonObj.getString("message"));
							}
						}
					} catch (JSONException ex) {
						LogFile.v(ex);
					}
				}
			}
		}
	};

	//工作线程(更新apk)
	Runnable networkTask = new Runnable() {
		@Override
		public void run() {
			Message msg = new Message();
			Bundle data = new Bundle();
			// Uses a fixed placeholder string instead of a server reply. handlerUpdate takes it
			// down the install branch, since the text lacks isNeedUpdate.
			data.putString("value", "请求结果");
			// Downloads synchronously on this worker thread. The message is sent only after
			// downLoadFile returns.
			vzyapp = downLoadFile(apkUrl);
			msg.setData(data);
			handlerUpdate.sendMessage(msg);
		}
	};

	// 工作线程(统计应用安装量)
	Runnable requestAppInstallStatistics = new Runnable() {
		@Override
		public void run() {
			try {
				// Rewrites the shared phoneName field with its URL-encoded form. For example, a
				// brand and model joined by a space become joined by "+".
				phoneName = URLEncoder.encode(phoneName,"UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			String strRequest = "";
			String server_url = GlobalData.getConfig().getServerURL();
			try {

				// All parameters go in the query string; the form entity below is empty.
				// getLoginTypeStr is appended as is, so it carries its own separator.
				strRequest = server_url
						+ "AddAppInstallStatistics?"
						+ "deviceId=" + deviceId
						+ "&phoneName=" +  phoneName
						+ "&deviceType=1"
						+ "&sessionToken=" + userInfo.getSessionToken()
						+ vzyApp.getLoginTypeStr();

				// 定义HttpRequestBase对象
				HttpPostEvviro uri = new HttpPostEvviro(strRequest,
						getApplicationContext());
				// 封装post方法的参数
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// 将参数编码后设置到httpPost中
				uri.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				// 实例化一个HttpClient引用
				HttpClient httpClient = new DefaultHttpClient();
				// 执行httpClient中的execute方法
				HttpResponse httpResponse = httpClient.execute(uri);
				// 判断返回值是否为期望值200
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// 获得返回数据
					String str = EntityUtils.toString(
							httpResponse.getEntity(), "gb2312");
					// 更新ui
					Message msg = new Message();
					Bundle data = new Bundle();
					// The body is decoded as gb2312 and passed under this key. Non-200 responses
					// send no message, so the handler never runs.
					data.putString("requestAppInstallStatistics", str);
					msg.setData(data);
					handlerInstall.sendMessage(msg);
				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};

	// 工作线程（请求当前更新APP版本）
	Runnable requestVersion = new Runnable() {
		@Override
		public void run() {
			// Stays null if the version name cannot be read, and then goes into the URL as the
			// text "null".
			String version = null;
			try {
				version = EnvInfo.getVersionName(MainTabHostActivity.this.getApplicationContext());
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
			}

			String server_url = GlobalData
					.getConfig().getServerURL();
			try {

				// The reply body goes to handlerUpdate under "value", where it is told apart from
				// the download signal by isNeedUpdate.
				String strRequest = server_url
						+ "AppVersionUpdate?version=" + version
						+ vzyApp.getLoginTypeStr();

				// 定义HttpRequestBase对象
				HttpPostEvviro uri = new HttpPostEvviro(strRequest,
						getApplicationContext());
				// 封装post方法的参数
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// 将参数编码后设置到httpPost中
				uri.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				// 实例化一个HttpClient引用
				HttpClient httpClient = new DefaultHttpClient();
				// 执行httpClient中的execute方法
				HttpResponse httpResponse = httpClient.execute(uri);
				// 判断返回值是否为期望值200
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// 获得返回数据
					String str = EntityUtils.toString(
							httpResponse.getEntity(), "gb2312");
					// 更新ui
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putString("value", str);
					msg.setData(data);
					handlerUpdate.sendMessage(msg);
				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};

	// 工作线程（请求最新公告）
	Runnable requestNotice = new Runnable() {
		@Override
		public void run() {
			String server_url = GlobalData
					.getConfig().getServerURL();
			try {

				// Asks for one effective notice from page 1; handlerNotice reads only the first
				// item.
				String strRequest = server_url
						+ "ListNoticeByPageNumber?effectiveState=1&recordNumber=1&pageIndex=1"
						+ vzyApp.getLoginTypeStr();

				// 定义HttpRequestBase对象
				HttpPostEvviro uri = new HttpPostEvviro(strRequest,
						getApplicationContext());
				// 封装post方法的参数
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// 将参数编码后设置到httpPost中
				uri.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				// 实例化一个HttpClient引用
				HttpClient httpClient = new DefaultHttpClient();
				// 执行httpClient中的execute方法
				HttpResponse httpResponse = httpClient.execute(uri);
				// 判断返回值是否为期望值200
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// 获得返回数据
					String str = EntityUtils.toString(
							httpResponse.getEntity(), "gb2312");
					// 更新ui
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putString("requestNotice", str);
					msg.setData(data);
					handlerNotice.sendMessage(msg);
				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};

	//工作线程（获取市名称）
	Runnable requestCity = new Runnable() {
		@Override
		public void run() {
			String server_url = GlobalData
					.getConfig().getServerURL();
			try {

				// Unlike the other requests, this URL has a fixed login type and no
				// getLoginTypeStr suffix.
				String strRequest = server_url
						+ "GetClientCity?loginType=2";

				// 定义HttpRequestBase对象
				HttpPostEvviro uri = new HttpPostEvviro(strRequest,
						getApplicationContext());
				// 封装post方法的参数
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// 将参数编码后设置到httpPost中
				uri.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				// 实例化一个HttpClient引用
				HttpClient httpClient = new DefaultHttpClient();
				// 执行httpClient中的execute方法
				HttpResponse httpResponse = httpClient.execute(uri);
				// 判断返回值是否为期望值200
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// 获得返回数据
					String str = EntityUtils.toString(
							httpResponse.getEntity(), "gb2312");
					// 更新ui
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putString("requestCity", str);
					msg.setData(data);
					handlerCity.sendMessage(msg);
				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * downLoadFile(系统以数据流形式下载APP文件)
	 */
	protected File downLoadFile(String httpUrl) {
		// 下载目录
		File tmpFile = new File("/sdcard/update");
		// Creates only the last directory level; a failure here shows up later when the output
		// stream is opened.
		if (!tmpFile.exists()) {
			tmpFile.mkdir();
		}
		// 下载后的文件名
		final File file = new File("/sdcard/update/Evviro.apk");
		URL url;
		try {
			url = new URL(httpUrl);
			try {
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				InputStream is = conn.getInputStream();
				FileOutputStream fos = new FileOutputStream(file);
				// Copies in 256-byte chunks.
				byte[] buf = new byte[256];

				conn.connect();

				double count = 0;
				// Failure statuses only show a toast, posted to the UI thread through
				// runOnUiThread; the file is still returned.
				if (conn.getResponseCode() >= 400)
				{
					// 可能在工作线程中调用，提示需在UI线程显示
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(MainTabHostActivity.this, "连接超时", Toast.LENGTH_SHORT).show();
						}
					});
				}
				else
				{
					// count is never changed, so the loop ends when read returns 0 or -1, or when
					// the stream is null.
					while (count <= 100)
					{
						if (is != null)
						{
							int numRead = is.read(buf);
							if (numRead <= 0)
							{
								break;
							}
							else
							{
								fos.write(buf, 0, numRead);
							}
						}
						else break;
					}
				}

				// These close calls are skipped if an IOException is thrown earlier in the block.
				conn.disconnect();
				fos.close();
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		// 无论下载是否成功都返回该文件对象
		return file;
	}

	/**
	 * Releases the database opened in onCreate and the log file.
	 */
	@Override
	protected void onDestroy() {
		SQLHelper.close();
		LogFile.close();
		super.onDestroy();
	}
      
	/**
	 * Request code 1 comes from the login screen that tabClick starts.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			if (requestCode == 1) {
				String result = data.getStringExtra("result");

				// 切换到我的页面
				if (result != null && result.equals("mine")) {
					// Index 3 is the fourth tab added in initCtrl, the tabMine tab.
					mTabHost.setCurrentTab(3);
				}
			}
		}
	}



	/**
	 * initCtrl(初始化控件)
	 */
	@SuppressLint("ResourceAsColor")
	void initCtrl() {
		// 设置底部选项卡
		tiMain = new TabItem(this);
		// Each indicator gets an on icon and an off icon. Only tiMain starts selected, matching
		// setCurrentTab(0) below.
		tiMain.setIcon(R.mipmap.ic_menu_home_on, R.mipmap.ic_menu_home_off);
		tiMain.setTitle(tabMain);
		tiMain.setSelected(true);

		tiStudy = new TabItem(this);
		tiStudy.setIcon(R.mipmap.ic_menu_study_on, R.mipmap.ic_menu_study_off);
		tiStudy.setTitle(tabStudy);
		tiStudy.setSelected(false);

		tiFunny = new TabItem(this);
		tiFunny.setIcon(R.mipmap.ic_menu_funny_on, R.mipmap.ic_menu_funny_off);
		tiFunny.setTitle(tabFunny);
		tiFunny.setSelected(false);

		tiMine = new TabItem(this);
		tiMine.setIcon(R.mipmap.ic_menu_mine_on, R.mipmap.ic_menu_mine_off);
		tiMine.setTitle(tabMine);
		tiMine.setSelected(false);

		// 获取选项卡对象
		mTabHost = (TabHost) findViewById(R.id.view_tab_host);
		// 设置TabHost
		mTabHost.setup(this.getLocalActivityManager());

		// 主界面标签
		TabHost.TabSpec tsMain = mTabHost.newTabSpec(tabMain);
		// mTabHost.setup is called with the local activity manager just above; it must run before
		// addTab, since each tab's content is an activity.
		tsMain.setIndicator(tiMain);
		tsMain.setContent(new Intent(this, MainActivity.class));
		mTabHost.addTab(tsMain);

		// 课堂界面标签
		TabHost.TabSpec tsStudy = mTabHost.newTabSpec(tabStudy);
		tsStudy.setIndicator(tiStudy);
		tsStudy.setContent(new Intent(this, StudyActivity.class));
		mTabHost.addTab(tsStudy);

		// 趣看界面标签
		TabHost.TabSpec tsFunny = mTabHost.newTabSpec(tabFunny);
		tsFunny.setIndicator(tiFunny);
		tsFunny.setContent(new Intent(this, FunnyActivity.class));
		mTabHost.addTab(tsFunny);

		// 我的界面标签
		TabHost.TabSpec tsMine = mTabHost.newTabSpec(tabMine);
		tsMine.setIndicator(tiMine);
		tsMine.setContent(new Intent(this, MyPageActivity.class));
		mTabHost.addTab(tsMine);

		// tab选项卡切换事件
		mTabHost.setOnTabChangedListener(tabClick);

		// 默认选项卡
		mTabHost.setCurrentTab(0);

		// 修改选项卡背景
		TabWidget tw = mTabHost.getTabWidget();
		// Set after all tabs are added, on the widget that holds their indicators.
		tw.setBackgroundColor(this.getResources().getColor(R.color.white));
	}
      
/**
 * tabClick(选项卡单击事件)
 */
TabHost.OnTabChangeListener tabClick = new TabHost.OnTabChangeListener() {
	// Runs on every tab change, including the setCurrentTab calls in initCtrl, onActivityResult
	// and the not-logged-in branch below.
	@Override
	public void onTabChanged(String tabString) 
	{
		EvviroApplication vzyapp = (EvviroApplication) getApplicationContext();
		// Matches with contains on the tag, which equals the tab's title string.
		if (tabString.contains(tabMain)) {
			tiMain.setSelected(true);
			tiStudy.setSelected(false);
			tiFunny.setSelected(false);
			tiMine.setSelected(false);
		} else if (tabString.contains(tabStudy)) {
			// When a forced update is pending, only a toast is shown. The tab content still
			// switches, but the indicator highlights stay as they were.
			if(vzyapp.getForceUpdate())
				Toast.makeText(MainTabHostActivity.this, "请尽快更新新版本！",
							Toast.LENGTH_SHORT).show();
			else {
				tiMain.setSelected(false);
				tiStudy.setSelected(true);
				tiFunny.setSelected(false);
				tiMine.setSelected(false);
			}
		} else if (tabString.contains(tabFunny)) {
			if(vzyapp.getForceUpdate())
				Toast.makeText(MainTabHostActivity.this, "请尽快更新新版本！",
							Toast.LENGTH_SHORT).show();
			else {
				tiMain.setSelected(false);
				tiStudy.setSelected(false);
				tiFunny.setSelected(true);
				tiMine.setSelected(false);
			}				
		} else if (tabString.contains(tabMine)) { 
			if(vzyapp.getForceUpdate())
				Toast.makeText(MainTabHostActivity.this, "请尽快更新新版本！",
							Toast.LENGTH_SHORT).show();
			else {
				tiMain.setSelected(false);
				tiStudy.setSelected(false);
				tiFunny.setSelected(false);
				tiMine.setSelected(true);

				// 处理未登录状态
				UserInfoManager userInfo = new UserInfoManager();
				// An empty stored phone means the user is not logged in. The app goes back to the
				// first tab and opens the login screen for a result.
				if (userInfo.getPhone().equals("")) {
					vzyapp.setLoginState(false);

					//将当前界面设为首页
					mTabHost.setCurrentTab(0);

					//显示登录界面
					Intent intent = new Intent(getApplicationContext(),
							LoginActivity_Platform.class);
					// The reply comes back in onActivityResult, and a result of "mine" switches to
					// this tab again.
					startActivityForResult(intent, 1);
				} else {
					// 设置登录状态
					vzyapp.setLoginState(true);
				}
			}				
		}
	}
};

@Override
protected void onPause() {
  super.onPause();
  // Ends the page-statistics record opened in onResume, under the same page label.
  StatService.onPageEnd(this,"底部菜单栏选项卡页面");
}

@Override
protected void onResume() {
  super.onResume();
  // Starts the page-statistics record; the label must match the one in onPause for the two calls
  // to pair up.
  StatService.onPageStart(this,"底部菜单栏选项卡页面");
}
}
