/*
 * Lists online test papers from the server and lets the user filter them by grade. onCreate takes
 * an optional "grade" extra as the paper type, then starts requestTestPaper on a background
 * thread. It posts the query and hands the body to handler, which parses the JSON into list and
 * rebuilds the adapter on the main thread. Tapping the grade bar runs requestGrade the same way,
 * and handler_requestGrade opens a GradeDialog whose pick sets classType and reloads papers. Both
 * requests report failure with the string "500", and tapping a paper opens
 * OnlineStudyEntranceActivity with its id.
 */
package cn.Evviro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.Evviro.Lib.ClickProxy;
import cn.Evviro.Lib.GlobalData;
import cn.Evviro.Lib.HttpPostEvviro;
import cn.Evviro.Lib.LogFile;
import cn.Evviro.UI.GradeDialog;
import cn.Evviro.UI.GradeDialog.HolderView;
import cn.Evviro.UI.LoadingDialog;

import com.baidu.mobstat.StatService;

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

public class OnlineStudyActivity extends Activity {
	GradeDialog exceptionalDialog;
	EvviroApplication vzyApp = null;

	LoadingDialog loadingDialog = null;

	/**
	 * Grade picked most recently in the dialog, read from the tapped row's HolderView.
	 */
	Grade grade = null;

	ListView testPaperListView = null;

	private ArrayList<TestPaper> list = null;

	LinearLayout backLL = null;

	LinearLayout noListLL = null;
	LinearLayout ListLL = null;
	
	LinearLayout gradeChooseLL = null;

	ImageView arrowImg = null;

	TextView gradeTextView = null;
	/**
	 * Paper type sent as paperType; 0 means no filter and leaves the parameter off the query.
	 */
	int classType = 0;

	private List<Grade> listGrade = new ArrayList<Grade>();

	/**
	 * Id of the selected grade, handed to each new GradeDialog; -1 until the user picks one.
	 */
	private int currentGrade = -1;

	/**
	 * Handles a pick in the grade dialog: it records the id for the next dialog, closes this one
	 * and turns the arrow back down, then uses the row's Grade to relabel the bar and reload
	 * papers filtered by that grade.
	 */
	OnItemClickListener itemClickListenerGrade = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			currentGrade = listGrade.get(position).getId();
			if (exceptionalDialog != null) {
				exceptionalDialog.dismiss();
				arrowImg.setBackgroundResource(R.drawable.arrow_down);
			}
			// The row view's tag must be a HolderView; any other tag type throws on the cast, and
			// a null tag throws on holder.grade.
			HolderView holder = (HolderView) view.getTag();// 取得ListView列表Item的控件的句柄

			grade = holder.grade;

			if (grade != null) { // 设置TextView显示内容
				classType = grade.getId();
				gradeTextView.setText(grade.getExplains());

				loadingDialog = new LoadingDialog(OnlineStudyActivity.this,
						"正在获取信息...", R.drawable.ic_dialog_loading);
				loadingDialog.show();
				new Thread(requestTestPaper).start();
			}
			exceptionalDialog = null;

		}
	};

	/**
	 * Runs off the main thread: posts an empty form to ListGrade with 10000 ms connect and read
	 * timeouts and passes the body, decoded as gb2312, under the key "requestGrade". A non-200
	 * status or an IOException sends "500"; a MalformedURLException sends an empty bundle, which
	 * the handler reads as null and ignores.
	 */
	Runnable requestGrade = new Runnable() {// 子线程请求的设置

		@Override
		public void run() {
			String server_url = GlobalData.getConfig().getServerURL();
			String urlStr = server_url + "ListGrade";

			String rst = "";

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
					rst = EntityUtils.toString(response.getEntity(), "gb2312");
					data.putString("requestGrade", rst);
				} else {
					rst = "500";
					data.putString("requestGrade", rst);
				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				rst = "500";
				data.putString("requestGrade", rst);

			}

			msg.setData(data);
			handler_requestGrade.sendMessage(msg);

		}
	};

	/**
	 * Created while the activity is constructed on the main thread, so its messages are handled
	 * there and may touch views.
	 */
	Handler handler_requestGrade = new Handler() {// 主线程负责UI绘制

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			String rst = msg.getData().getString("requestGrade");

			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}

			if (rst == null || rst.length() == 0) {
				return;
			}
			if (rst.equals("500")) {
				LogFile.v("network", "服务请求失败！");
				return;
			}
			// Cleared before parsing, so each response replaces the old grades; a JSONException
			// partway through leaves only the grades read so far and no dialog.
			if (listGrade != null) {
				listGrade.clear();
			}
			try {
				JSONObject jsonObj = new JSONObject(rst);

				if (jsonObj.has("isListGrade")) {
					boolean isListGrade = jsonObj.getBoolean("isListGrade");
					if (isListGrade) {
						if (jsonObj.has("gradeNum")) {
							int gradeNum = jsonObj.getInt("gradeNum");
							if (gradeNum > 0) {
								if (jsonObj.has("gradeList")) {
									JSONArray jsonArr = jsonObj
											.getJSONArray("gradeList");
									for (int i = 0; i < jsonArr.length(); i++) {
										JSONObject obj = (JSONObject) jsonArr
												.opt(i);
										Grade grade = new Grade();

										grade.setClassTypeId(obj
												.getInt("classTypeId"));
										grade.setExplains(obj
												.getString("explains"));

										grade.setId(obj.getInt("id"));
										
										listGrade.add(grade);
									}

								}
							}
						}
					}
				}
					// The dialog opens after any complete parse, even when isListGrade is false or
					// gradeNum is 0, and then shows an empty list.
					exceptionalDialog = new GradeDialog(
							OnlineStudyActivity.this, listGrade,
							itemClickListenerGrade, currentGrade);
					exceptionalDialog.show();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	Runnable requestTestPaper = new Runnable() {// 子线程请求的设置

		@Override
		public void run() {
			String server_url = GlobalData.getConfig().getServerURL();
			// Example: with classType 3 the request is base +
			// "ListTestPaperByPageNumber?pageIndex=1&recordNumber=30" + login-type string +
			// "&paperType=3", which asks for the first 30 papers of type 3.
			String urlStr = server_url
					+ "ListTestPaperByPageNumber?pageIndex=1&recordNumber=30";

			urlStr += vzyApp.getLoginTypeStr();

			if (classType != 0) {
				urlStr += "&paperType=" + classType;
			}

			String rst = "";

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
					rst = EntityUtils.toString(response.getEntity(), "gb2312");
					data.putString("value", rst);
				} else {
					rst = "500";
					data.putString("value", rst);
				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				rst = "500";
				data.putString("value", rst);

			}

			msg.setData(data);
			handler.sendMessage(msg);

		}
	};

	/**
	 * Turns the paper response into list rows, with the same null and "500" rules as
	 * handler_requestGrade.
	 */
	Handler handler = new Handler() {// 主线程负责UI绘制

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			String rst = msg.getData().getString("value");

			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}

			if (rst == null || rst.length() == 0) {
				return;
			}
			if (rst.equals("500")) {
				LogFile.v("network", "服务请求失败！");
				return;
			}
			try {
				// Emptied first, so the rows shown come only from this response.
				list.clear();
				JSONObject jsonObj = new JSONObject(rst);

				if (jsonObj.has("isListTestPaper")) {
					boolean isListTestPaper = jsonObj
							.getBoolean("isListTestPaper");
					if (isListTestPaper) {
						if (jsonObj.has("testPaperNum")) {
							int testPaperNum = jsonObj.getInt("testPaperNum");
							// A count of 0 swaps in the empty-state layout; any other count shows
							// the list and fills it from testPaperList, whose length is not
							// checked against the count.
							if (testPaperNum == 0) {
								noListLL.setVisibility(View.VISIBLE);
								ListLL.setVisibility(View.GONE);
							}
							else{
								noListLL.setVisibility(View.GONE);
								ListLL.setVisibility(View.VISIBLE);
								if (jsonObj.has("testPaperList")) {
									JSONArray jsonArr = jsonObj
											.getJSONArray("testPaperList");
									for (int i = 0; i < jsonArr.length(); i++) {
										JSONObject obj = (JSONObject) jsonArr
												.opt(i);
										TestPaper testpaper = new TestPaper();

										testpaper.setAmount(obj.getInt("amount"));
										testpaper.setCollectCount(obj
												.getInt("collectCount"));
										testpaper.setContent(obj
												.getString("content"));
										testpaper.setExplains(obj
												.getString("explains"));
										testpaper.setId(obj.getInt("id"));
										testpaper.setPageNumber(obj
												.getInt("pageNumber"));
										testpaper.setPaperType(obj
												.getInt("paperType"));

										list.add(testpaper);
									}

								}
							}
						}
					}
				} else {
					// A reply without isListTestPaper returns before updateData, so the list view
					// keeps its old adapter even though list was already cleared.
					Toast.makeText(getApplicationContext(), "服务器正忙！",
							Toast.LENGTH_SHORT).show();
					return;
				}

			} catch (JSONException ex) {
				// A parse error is only logged; updateData still runs with the papers read before
				// it.
				LogFile.v(ex);
			}
			updateData();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_online_study);

		vzyApp = (EvviroApplication) getApplicationContext();

		Bundle bundle = new Bundle();

		bundle = getIntent().getExtras();

		backLL = (LinearLayout) findViewById(R.id.LinearLayout_back_online_study);
		backLL.setOnClickListener(new ClickProxy(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		}));

		ListLL = (LinearLayout) findViewById(R.id.LinearLayout_listView);
		noListLL = (LinearLayout) findViewById(R.id.LinearLayout_noListView);
		testPaperListView = (ListView) findViewById(R.id.listview_online_study);
		testPaperListView.setOnItemClickListener(itemClickListener);

		list = new ArrayList<TestPaper>();
		
		arrowImg = (ImageView) findViewById(R.id.imgView_arrow);
		gradeTextView = (TextView) findViewById(R.id.textView_grade);
		
		gradeChooseLL = (LinearLayout)findViewById(R.id.LinearLayout_online_study_grade);
		
		gradeChooseLL.setOnClickListener(new ClickProxy(new OnClickListener(){

			@Override
			public void onClick(View v) {

				// The arrow points up while grades are fetched and the dialog is open; the pick
				// listener turns it back down.
				arrowImg.setBackgroundResource(R.drawable.arrow_up);

				
				// 加载loading对话框，并加载查询线程
				loadingDialog = new LoadingDialog(OnlineStudyActivity.this,
						"正在查询，请稍候...", R.drawable.ic_dialog_loading);
				loadingDialog.show();
				new Thread(requestGrade).start();
				
				
			}
			
		}));
		
		// Extra values 1 to 8 map to fixed grade labels; any other value keeps the layout's label
		// but is still sent as the filter. Both branches show the loading dialog and start the
		// same request, and without extras classType stays 0.
		if (bundle != null) {
			classType = bundle.getInt("grade");
			if (classType == 1) {
				gradeTextView.setText("一年级上");
			} else if (classType == 2) {
				gradeTextView.setText("一年级下");
			} else if (classType == 3) {
				gradeTextView.setText("二年级上");
			} else if (classType == 4) {
				gradeTextView.setText("二年级下");
			} else if (classType == 5) {
				gradeTextView.setText("七年级上");
			} else if (classType == 6) {
				gradeTextView.setText("七年级下");
			} else if (classType == 7) {
				gradeTextView.setText("八年级上");
			} else if (classType == 8) {
				gradeTextView.setText("八年级下");
			}
			loadingDialog = new LoadingDialog(this, "正在获取信息...",
					R.drawable.ic_dialog_loading);
			loadingDialog.show();
			new Thread(requestTestPaper).start();
		} else {
			loadingDialog = new LoadingDialog(this, "正在获取信息...",
					R.drawable.ic_dialog_loading);
			loadingDialog.show();
			new Thread(requestTestPaper).start();
		}
	}

	/**
	 * Each call builds a new adapter over list and sets it on the view rather than refreshing the
	 * old one.
	 */
	public void updateData() {

		TestPaperAdapter adapter = new TestPaperAdapter(this,
				R.layout.list_item_testpaper, list);

		testPaperListView.setAdapter(adapter);

	}

	OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// position indexes list directly, which matches only while the adapter shows list in
			// the same order.
			TestPaper data = list.get(position);
			Intent intent = new Intent(OnlineStudyActivity.this,
					OnlineStudyEntranceActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("testPaperId", data.getId());

			intent.putExtras(bundle);
			startActivity(intent);
		}
	};

	/**
	 * onPageEnd here and onPageStart in onResume use the same page name, so Baidu statistics pairs
	 * the two calls.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(OnlineStudyActivity.this, "在线学习列表页面");
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(OnlineStudyActivity.this, "在线学习列表页面");
	}

}
