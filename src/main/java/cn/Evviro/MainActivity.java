/*
 * Builds the home tab. Each entry view opens its screen, and the special-event views open theirs
 * for a result. requestNews runs on a worker thread and posts the reply, or "500", under
 * "requestNews" to handlerNews on the UI thread. handlerNews fills listNews and calls updateNews
 * to bind the adapter and size the list inside the ScrollView. listNews is created before the
 * thread starts and is only changed on the UI thread. A "mine" result from a child screen switches
 * the parent tab host to tab 3.
 */
package cn.Evviro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.Toast;

import cn.Evviro.Lib.ClickProxy;
import cn.Evviro.Lib.GlobalData;
import cn.Evviro.Lib.HttpPostEvviro;
import cn.Evviro.Lib.LogFile;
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

/**
 * 首页 (tab 0 of MainTabHostActivity): entries to the learning screens and the first news items.
 */
public class MainActivity extends Activity {
	EvviroApplication vzyApp = null;
	LoadingDialog loadingDialog = null;
	ScrollView scrollView = null;
	ListView newsListView = null;
	/**
	 * Backs both the adapter and the item click handler, so a clicked position indexes straight
	 * into this list.
	 */
	private ArrayList<YouthNews> listNews = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		vzyApp = (EvviroApplication) getApplicationContext();
		scrollView = (ScrollView) findViewById(R.id.ScrollView_main);

		// setEntry wires a plain startActivity; none of these screens returns a result here.
		setEntry(R.id.onlineStudy_btn, OnlineStudyActivity.class);
		setEntry(R.id.microfilm_btn, MovieNewActivity.class);
		setEntry(R.id.lawComics_btn, CartoonActivity.class);
		setEntry(R.id.youthRights_btn, YouthRightsActivity.class);
		setEntry(R.id.onlinePictureBooks_btn, PictureBookActivity.class);
		setEntry(R.id.letsgoLawsOfDivision_btn, LetsGoLawsListActivity.class);
		setEntry(R.id.LinearLayout_law_story, LawStoryActivity.class);
		setEntry(R.id.LinearLayout_law_library, LawLibraryActivity.class);
		setEntry(R.id.LinearLayout_law_knowledge, LawKnowledgeActivity.class);
		setEntry(R.id.LinearLayout_courseware_resources, CoursewareResourcesActivity.class);
		setEntry(R.id.LinearLayout_Weike, WeikeListActivity.class);
		setEntry(R.id.LinearLayout_read_recommended, ReadRecommendedActivity.class);
		setEntry(R.id.textView_more_news, YouthNewsActivity.class);

		// 专题活动
		OnClickListener specialEventClick = new ClickProxy(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, SpecialEventActivity.class);
				startActivityForResult(intent, 0);
			}
		});
		// One listener serves both the button and the more link, so both open SpecialEventActivity
		// with request 0.
		findViewById(R.id.specialEvent_btn).setOnClickListener(specialEventClick);
		findViewById(R.id.textView_more_special_event).setOnClickListener(specialEventClick);
		// Each text opens MainDetailActivity with its own number, 1 to 3, in the "number" extra.
		setSpecialEvent(R.id.textView_special_event1, 1);
		setSpecialEvent(R.id.textView_special_event2, 2);
		setSpecialEvent(R.id.textView_special_event3, 3);

		// 资讯动态
		newsListView = (ListView) findViewById(R.id.listview_news);
		newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position maps directly to listNews, which holds because the adapter shows this
				// list in order.
				YouthNews news = listNews.get(position);
				Intent intent = new Intent(MainActivity.this, YouthNewsDetailActivity.class);
				Bundle bundle = new Bundle();
				// The id is sent as a string extra; for example, id 42 becomes "42".
				bundle.putString("newsId", news.getId() + "");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		// Created before the request starts, so handlerNews never finds it null.
		listNews = new ArrayList<YouthNews>();

		loadingDialog = new LoadingDialog(this, "正在加载，请稍候...", R.drawable.ic_dialog_loading);
		loadingDialog.show();
		new Thread(requestNews).start();
	}

	/**
	 * Starts from MainActivity.this, not the application context, so the new screen opens in this
	 * task without needing a new-task flag.
	 */
	void setEntry(int viewId, final Class<?> cls) {
		findViewById(viewId).setOnClickListener(new ClickProxy(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, cls);
				startActivity(intent);
			}
		}));
	}

	void setSpecialEvent(int viewId, final int number) {
		findViewById(viewId).setOnClickListener(new ClickProxy(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, MainDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("number", number);
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
			}
		}));
	}

	/**
	 * SpecialEventActivity and MainDetailActivity return (1, "mine") after a registration that
	 * chose 我的.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 is acted on; RESULT_OK (-1) or a cancel leaves the current tab.
		if (resultCode == 1 && data != null) {
			String result = data.getStringExtra("result");
			if (result != null && result.equals("mine")) {
				// getParent is the activity hosting this tab, so this lookup only works while the
				// screen runs embedded in that host.
				TabHost tabHost = (TabHost) getParent().findViewById(R.id.view_tab_host);
				tabHost.setCurrentTab(3);
			}
		}
	}

	Runnable requestNews = new Runnable() {
		public void run() {
			String server_url = GlobalData.getConfig().getServerURL();
			// Asks for page 1 with 5 records of newsType 1, so the home list shows at most five
			// items.
			String urlStr = server_url + "ListNewsByPageNumber?newsType=1&pageIndex=1&recordNumber=5" + vzyApp.getLoginTypeStr();
			Message msg = new Message();
			Bundle data = new Bundle();
			try {
				HttpPostEvviro request = new HttpPostEvviro(urlStr, getApplicationContext());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// The form body is empty; all request values are in the URL.
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				HttpClient httpClient = new DefaultHttpClient();
				// Both timeouts are 10000 ms, so a stalled server ends in "500" and the dialog
				// closes.
				httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
				HttpResponse response = httpClient.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String resContent = EntityUtils.toString(response.getEntity(), "gb2312");
					data.putString("requestNews", resContent);
				} else {
					data.putString("requestNews", "500");
				}
			} catch (MalformedURLException e) {
				// Nothing is stored here, so handlerNews gets null and only closes the dialog.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				data.putString("requestNews", "500");
			}
			msg.setData(data);
			handlerNews.sendMessage(msg);
		}
	};

	Handler handlerNews = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String rst = msg.getData().getString("requestNews");
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			// A null or empty value only closes the dialog, leaving the list as it was.
			if (rst == null || rst.length() == 0) {
			} else if (rst.equals("500")) {
				LogFile.v("network", "服务请求失败！");
			} else {
				try {
					// Cleared before parsing, so a reply that fails partway shows only the items
					// read before the error.
					listNews.clear();
					JSONObject jsonObj = new JSONObject(rst);
					if (!jsonObj.has("isListNewsByPageNumber")) {
						Toast.makeText(getApplicationContext(), "服务器正忙！", Toast.LENGTH_SHORT).show();
						// A reply without the flag still redraws, so the list just cleared is
						// shown empty.
						updateNews();
						return;
					}
					// A false flag or a missing newsList leaves the list empty.
					if (jsonObj.getBoolean("isListNewsByPageNumber") && jsonObj.has("newsList")) {
						JSONArray jsonArr = jsonObj.getJSONArray("newsList");
						for (int i = 0; i < jsonArr.length(); i++) {
							JSONObject obj = (JSONObject) jsonArr.opt(i);
							YouthNews news = new YouthNews();
							// Every key read with getInt or getString is required; a missing one
							// throws, ending the loop with the earlier items kept.
							news.setAmount(obj.getInt("amount"));
							news.setCategory(obj.getInt("category"));
							news.setClicks(obj.getInt("clicks"));
							news.setId(obj.getInt("id"));
							news.setLaterPage(obj.getString("laterPage"));
							news.setNewsContent(obj.getString("newsContent"));
							news.setNewsTime(obj.getString("newsTime"));
							news.setNewsTitle(obj.getString("newsTitle"));
							news.setPageNumber(obj.getInt("pageNumber"));
							news.setPhotoName(obj.getString("photoName"));
							news.setPreviousPage(obj.getString("previousPage"));
							news.setSubmissionTime(obj.getString("submissionTime"));
							List<Photo> photoList = new ArrayList<Photo>();
							// photoUrl is optional; without it the news item gets an empty photo
							// list rather than null.
							if (obj.has("photoUrl")) {
								JSONArray jsonArrPhoto = obj.getJSONArray("photoUrl");
								for (int j = 0; j < jsonArrPhoto.length(); j++) {
									JSONObject photoJson = (JSONObject) jsonArrPhoto.opt(j);
									Photo photo = new Photo();
									photo.setPhotoName(photoJson.getString("photoName"));
									photo.setPhotoUrl(photoJson.getString("photoUrl"));
									photoList.add(photo);
								}
							}
							news.setPhotoUrl(photoList);
							listNews.add(news);
						}
					}
				} catch (JSONException ex) {
					LogFile.v(ex);
				}
				// Runs after a full parse or a caught JSON error, so the list is rebound either
				// way.
				updateNews();
			}
		}
	};

	/**
	 * The list sits in the ScrollView, so its height is set to its rows, as YouthNewsActivity does.
	 */
	public void updateNews() {
		// A fresh adapter over the same list on every call.
		YouthNewsAdapter adapter = new YouthNewsAdapter(this, R.layout.list_item_youth_news, listNews);
		newsListView.setAdapter(adapter);
		ViewGroup.LayoutParams params = newsListView.getLayoutParams();
		// The height is the larger of the measured rows and 110 px per item; for example, three
		// items measuring 270 px together get 330 px.
		params.height = Math.max(Utility.getListViewHeightBasedOnChildren(newsListView), listNews.size() * 110);
		newsListView.setLayoutParams(params);
		// Returns the ScrollView to its top after the list height changes.
		scrollView.fullScroll(ScrollView.FOCUS_UP);
	}

	@Override
	public void onBackPressed() {
		MyDialog.show(this, "确定退出该应用吗?", "取消", "退出", new MyDialog.OnConfirmListener() {
			@Override
			public void onConfirmClick() {
				// Ends the whole process rather than only finishing this activity.
				System.exit(0);
			}
		}, new MyDialog.OnCancleListener() {
			@Override
			public void onCancleClick() {
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with onPageStart in onResume so the analytics time covers only the visible period.
		StatService.onPageEnd(this, "首页");
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "首页");
	}
}
