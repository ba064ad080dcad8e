/*
 * Loads the first page of one of three server lists (law stories, law knowledge, law library) into
 * a single ListView and opens a detail screen for a tapped row. Each tab click, and onCreate for
 * the first tab, shows a loading dialog and starts a Runnable on a new thread that POSTs to the
 * server. The Runnable puts the raw reply, or "500", into a Bundle and sends it to its Handler,
 * which dismisses the dialog, parses the JSON into that tab's list and rebuilds the adapter. The
 * update methods record in shownType which list is on screen, and the item click listener reads it
 * so a row position is matched against the displayed list.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.Evviro.Data.UserInfoManager;
import cn.Evviro.Lib.ClickProxy;
import cn.Evviro.Lib.GlobalData;
import cn.Evviro.Lib.HttpPostEvviro;
import cn.Evviro.Lib.LogFile;
import cn.Evviro.UI.LoadingDialog;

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
 * The three lists are filled only on the main thread by the Handlers, while the Runnables on
 * worker threads only build requests and send messages.
 */
public class LearningMaterialsActivity extends Activity {

	/**
	 * Application object cast from the application context; each request URL ends with its
	 * getLoginTypeStr() value.
	 */
	EvviroApplication vzyApp = null;

	UserInfoManager userInfo = new UserInfoManager();
	LoadingDialog loadingDialog = null;
	ListView learningMaterialsListView = null;
	/**
	 * Backing lists for the three adapters, created once in onCreate and then cleared and refilled
	 * in place by the matching Handler.
	 */
	private ArrayList<LawStory> listLawStory = null;
	private ArrayList<LawKnowledge> listLawKnowledge = null;
	private ArrayList<LawLibrary> listLawLibrary = null;
	/**
	 * Tab labels: the selected tab's text turns green and the other two turn black.
	 */
	TextView lawStoryTextView = null;
	TextView lawKnowledgeTextView = null;
	TextView lawLibraryTextView = null;
	/**
	 * Underline views under the tabs; exactly one is VISIBLE at a time, matching the selected tab.
	 */
	TextView lineLawStoryTextView = null;
	TextView lineLawKnowledgeTextView = null;
	TextView lineLawLibraryTextView = null;
	LinearLayout backLL = null;
	/**
	 * Index of the selected tab: 0 law story, 1 law knowledge, 2 law library.
	 */
	int type = 0;
	/**
	 * Index of the tab whose list the list view currently shows, using the same values as type.
	 * The item click listener picks its list by this value.
	 */
	int shownType = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// requestWindowFeature must run before setContentView, or Android throws because the
		// window content already exists.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_learning_materials);
		vzyApp = (EvviroApplication) getApplicationContext();

		backLL = (LinearLayout) findViewById(R.id.LinearLayout_back_learning_materials);
		// Back area closes this screen and returns to the previous activity.
		backLL.setOnClickListener(new ClickProxy(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		}));

		learningMaterialsListView = (ListView) findViewById(R.id.listview_learning_materials);
		// The listener chooses which list to index by shownType, so it works no matter which
		// adapter is set later.
		learningMaterialsListView.setOnItemClickListener(itemClickListener);

		// Lists exist before any request starts, so a Handler can clear() them even if its reply
		// arrives early.
		listLawStory = new ArrayList<LawStory>();
		listLawKnowledge = new ArrayList<LawKnowledge>();
		listLawLibrary = new ArrayList<LawLibrary>();

		lawStoryTextView = (TextView) findViewById(R.id.textView_law_story);
		lawKnowledgeTextView = (TextView) findViewById(R.id.textView_law_knowledge);
		lawLibraryTextView = (TextView) findViewById(R.id.textView_law_library);
		lineLawStoryTextView = (TextView) findViewById(R.id.line_law_story);
		lineLawKnowledgeTextView = (TextView) findViewById(R.id.line_law_knowledge);
		lineLawLibraryTextView = (TextView) findViewById(R.id.line_law_library);

		lawStoryTextView.setOnClickListener(new ClickProxy(
				new OnClickListener() {
					public void onClick(View view) {
						// Each tab click restyles the tabs, then refetches page 1 of its list, so
						// a tap on the already selected tab reloads it.
						type = 0;
						lawStoryTextView.setTextColor(getResources().getColor(
								R.color.green));
						lawKnowledgeTextView.setTextColor(getResources()
								.getColor(R.color.black_word));
						lawLibraryTextView.setTextColor(getResources()
								.getColor(R.color.black_word));
						lineLawStoryTextView.setVisibility(View.VISIBLE);
						lineLawKnowledgeTextView.setVisibility(View.GONE);
						lineLawLibraryTextView.setVisibility(View.GONE);
						// 显示加载对话框
						loadingDialog = new LoadingDialog(
								LearningMaterialsActivity.this, "正在获取法律故事...",
								R.drawable.ic_dialog_loading);
						loadingDialog.show();
						// The network call runs on a new thread because Android forbids network
						// I/O on the main thread; the result comes back through handlerLawStory.
						new Thread(requestLawStory).start();
					}
				}));

		lawKnowledgeTextView.setOnClickListener(new ClickProxy(
				new OnClickListener() {
					public void onClick(View view) {
						type = 1;
						lawStoryTextView.setTextColor(getResources().getColor(
								R.color.black_word));
						lawKnowledgeTextView.setTextColor(getResources()
								.getColor(R.color.green));
						lawLibraryTextView.setTextColor(getResources()
								.getColor(R.color.black_word));
						lineLawStoryTextView.setVisibility(View.GONE);
						lineLawKnowledgeTextView.setVisibility(View.VISIBLE);
						lineLawLibraryTextView.setVisibility(View.GONE);
						// 显示加载对话框
						loadingDialog = new LoadingDialog(
								LearningMaterialsActivity.this, "正在获取法律常识...",
								R.drawable.ic_dialog_loading);
						loadingDialog.show();
						new Thread(requestLawKnowledge).start();
					}
				}));

		lawLibraryTextView
				.setOnClickListener(new ClickProxy(new OnClickListener() {
					public void onClick(View view) {
						type = 2;
						lawStoryTextView.setTextColor(getResources().getColor(
								R.color.black_word));
						lawKnowledgeTextView.setTextColor(getResources()
								.getColor(R.color.black_word));
						lawLibraryTextView.setTextColor(getResources()
								.getColor(R.color.green));
						lineLawStoryTextView.setVisibility(View.GONE);
						lineLawKnowledgeTextView.setVisibility(View.GONE);
						lineLawLibraryTextView.setVisibility(View.VISIBLE);
						// 显示加载对话框
						loadingDialog = new LoadingDialog(
								LearningMaterialsActivity.this, "正在获取法规库...",
								R.drawable.ic_dialog_loading);
						loadingDialog.show();
						new Thread(requestLawLibrary).start();
					}
				}));

		// The first tab is selected by default in the layout styling, so only its data is fetched
		// when the screen opens.
		loadingDialog = new LoadingDialog(LearningMaterialsActivity.this,
				"正在获取法律故事...", R.drawable.ic_dialog_loading);
		loadingDialog.show();
		new Thread(requestLawStory).start();

	}

	// 访问服务器线程
	Runnable requestLawStory = new Runnable() {
		// Runs on a worker thread; it never touches views and hands every outcome to
		// handlerLawStory under the key "requestLawStory".
		public void run() {
			String server_url = GlobalData.getConfig().getServerURL();
			// Paging is fixed in the query string: page 1 with 8 records. The login type string is
			// appended directly after "recordNumber=8", so it must begin with its own "&"
			// separator to form a valid parameter.
			String urlStr = (new StringBuilder(String.valueOf(server_url)))
					.append("ListLawStoryByPageNumber?")
					.append("pageIndex=1&recordNumber=8")
					.append(vzyApp.getLoginTypeStr()).toString();

			Message msg = new Message();
			Bundle data = new Bundle();
			try {
				HttpPostEvviro request = new HttpPostEvviro(urlStr,
						getApplicationContext());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// POST body is an empty form; all parameters travel in the URL.
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

				HttpClient httpClient = new DefaultHttpClient();
				// Both the connect and read timeouts are 10000 ms; a timeout surfaces as an
				// IOException and becomes the "500" marker below.
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 10000);

				HttpResponse response = httpClient.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// The body is decoded as gb2312 regardless of any charset the server declares.
					String resContent = EntityUtils.toString(
							response.getEntity(), "gb2312");
					data.putString("requestLawStory", resContent);
				} else {
					// Any status other than 200 is reported to the Handler as the string "500",
					// the same marker used for I/O failures.
					data.putString("requestLawStory", "500");
				}
			} catch (MalformedURLException e) {
				// MalformedURLException is a subclass of IOException, so it must be caught first;
				// here no key is put, the Handler reads null and only closes the dialog.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// Network errors and timeouts land here and are reported as "500".
				data.putString("requestLawStory", "500");
			}

			// The message is sent on every path, so the loading dialog is always dismissed, even
			// when nothing was stored.
			msg.setData(data);
			handlerLawStory.sendMessage(msg);
		}
	};

	// 解析和显示法律故事数据
	Handler handlerLawStory = new Handler() {
		// handlerLawStory was created with the no-argument Handler constructor while the activity
		// was constructed on the main thread, so this runs on the main thread and may touch views.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			Bundle data = msg.getData();
			String rst = data.getString("requestLawStory");

			// 关闭加载对话框
			if (loadingDialog != null)
				loadingDialog.dismiss();

			// Null (malformed URL) or an empty body leaves the list and adapter unchanged.
			if (rst == null || rst.length() == 0)
				return;

			// On "500" only a log entry is written; the previous list stays on screen and
			// shownType is not changed.
			if (rst.equals("500")) {
				LogFile.v("network", "服务请求失败！");
			} else {
				try {
					// The list is cleared before parsing, so a body that is not valid JSON throws
					// below and leaves an empty list displayed.
					listLawStory.clear();

					JSONObject jsonObj = new JSONObject(rst);

					// A reply without the status flag, for example "{}", shows a "server busy"
					// toast and displays the now empty list.
					if (!jsonObj.has("isListLawStoryByPageNumber")) {
						Toast.makeText(getApplicationContext(), "服务器正忙！",
								Toast.LENGTH_SHORT).show();
						updateLawStory();
						return;
					}
					boolean isListLawStoryByPageNumber = jsonObj
							.getBoolean("isListLawStoryByPageNumber");
					// Items are read only when the flag is true, "lawStoryNum" is present and
					// positive, and "lawStoryList" exists; a false flag or a count of 0 shows an
					// empty list.
					if (isListLawStoryByPageNumber == true
							&& jsonObj.has("lawStoryNum")) {
						int lawStoryNum = jsonObj.getInt("lawStoryNum");
						if (lawStoryNum > 0 && jsonObj.has("lawStoryList")) {
							JSONArray jsonArr = jsonObj
									.getJSONArray("lawStoryList");
							// The loop trusts the array length rather than lawStoryNum; each
							// element must be an object carrying every field read below, or a
							// JSONException ends parsing.
							for (int i = 0; i < jsonArr.length(); i++) {
								JSONObject obj = (JSONObject) jsonArr.opt(i);
								LawStory lawStory = new LawStory();
								lawStory.setAmount(obj.getInt("amount"));
								lawStory.setAuthor(obj.getString("author"));
								lawStory.setClickCount(obj.getInt("clickCount"));
								lawStory.setCollectCount(obj
										.getInt("collectCount"));
								lawStory.setContent(obj.getString("content"));
								lawStory.setId(obj.getInt("id"));
								lawStory.setPageNumber(obj.getInt("pageNumber"));
								lawStory.setReleaseTime(obj
										.getString("releaseTime"));
								lawStory.setTitle(obj.getString("title"));

								// "photoUrls" is optional; when absent the story gets an empty
								// photo list rather than null.
								List<Photo> photoList = new ArrayList<Photo>();
								if (obj.has("photoUrls")) {
									JSONArray jsonArrPhoto = obj
											.getJSONArray("photoUrls");
									for (int j = 0; j < jsonArrPhoto.length(); j++) {
										JSONObject photoJson = (JSONObject) jsonArrPhoto
												.opt(j);
										Photo photo = new Photo();
										photo.setPhotoName(photoJson
												.getString("photoName"));
										photo.setPhotoUrl(photoJson
												.getString("photoUrl"));
										photoList.add(photo);
									}
								}
								// Items are appended in server order, which becomes the row order
								// and the position used by the click listener.
								lawStory.setPhotoUrls(photoList);
								listLawStory.add(lawStory);
							}
						}

					}
				} catch (JSONException ex) {
					// On a parse error, items already added in earlier loop passes stay in the
					// list and are still shown.
					LogFile.v(ex);
				}
				// Reached both after full success and after a JSONException.
				updateLawStory();
			}
		}
	};

	// 访问服务器线程
	Runnable requestLawKnowledge = new Runnable() {
		// Same flow as requestLawStory, but for the knowledge endpoint, reporting to
		// handlerLawKnowledge under the key "requestLawKnowledge".
		public void run() {
			String server_url = GlobalData.getConfig().getServerURL();
			String urlStr = (new StringBuilder(String.valueOf(server_url)))
					.append("ListLawKnowledgeByPageNumber?")
					.append("pageIndex=1&recordNumber=8")
					.append(vzyApp.getLoginTypeStr()).toString();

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
				// Timeouts and failures are handled as in requestLawStory: "500" for non-200 or
				// I/O errors, no value for a malformed URL.
				HttpResponse response = httpClient.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String resContent = EntityUtils.toString(
							response.getEntity(), "gb2312");
					data.putString("requestLawKnowledge", resContent);
				} else {
					data.putString("requestLawKnowledge", "500");
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				data.putString("requestLawKnowledge", "500");
			}

			// Sent on every path so the dialog is always closed.
			msg.setData(data);
			handlerLawKnowledge.sendMessage(msg);
		}
	};

	// 解析和显示法律常识数据
	Handler handlerLawKnowledge = new Handler() {
		// Runs on the main thread; the rules match handlerLawStory, using the keys
		// isListLawKnowledgeByPageNumber, lawKnowledgeNum and lawKnowledgeList.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			Bundle data = msg.getData();
			String rst = data.getString("requestLawKnowledge");

			// 关闭加载对话框
			if (loadingDialog != null)
				loadingDialog.dismiss();

			if (rst == null || rst.length() == 0)
				return;

			if (rst.equals("500")) {
				LogFile.v("network", "服务请求失败！");
			} else {
				try {
					// Cleared first so that any reply other than null, empty or "500" replaces the
					// previous knowledge items.
					listLawKnowledge.clear();
					JSONObject jsonObj = new JSONObject(rst);
					if (!jsonObj.has("isListLawKnowledgeByPageNumber")) {
						Toast.makeText(getApplicationContext(), "服务器正忙！",
								Toast.LENGTH_SHORT).show();
						updateLawKnowledge();
						return;
					}

					boolean isListLawKnowledgeByPageNumber = jsonObj
							.getBoolean("isListLawKnowledgeByPageNumber");
					if (isListLawKnowledgeByPageNumber == true
							&& jsonObj.has("lawKnowledgeNum")) {
						int lawKnowledgeNum = jsonObj.getInt("lawKnowledgeNum");
						if (lawKnowledgeNum > 0
								&& jsonObj.has("lawKnowledgeList")) {
							JSONArray jsonArr = jsonObj
									.getJSONArray("lawKnowledgeList");
							for (int i = 0; i < jsonArr.length(); i++) {
								JSONObject obj = (JSONObject) jsonArr.opt(i);
								LawKnowledge lawKnowledge = new LawKnowledge();
								lawKnowledge.setAmount(obj.getInt("amount"));
								lawKnowledge.setAuthor(obj.getString("author"));
								lawKnowledge.setClickCount(obj
										.getInt("clickCount"));
								lawKnowledge.setCollectCount(obj
										.getInt("collectCount"));
								lawKnowledge
										.setContent(obj.getString("content"));
								lawKnowledge.setId(obj.getInt("id"));
								lawKnowledge.setPageNumber(obj
										.getInt("pageNumber"));
								// Unlike stories, each knowledge item must also carry a top-level
								// "photoName", or parsing stops at that item.
								lawKnowledge.setPhotoName(obj
										.getString("photoName"));
								lawKnowledge.setReleaseTime(obj
										.getString("releaseTime"));
								lawKnowledge.setTitle(obj.getString("title"));

								List<Photo> photoList = new ArrayList<Photo>();
								if (obj.has("photoUrls")) {
									JSONArray jsonArrPhoto = obj
											.getJSONArray("photoUrls");
									for (int j = 0; j < jsonArrPhoto.length(); j++) {
										JSONObject photoJson = (JSONObject) jsonArrPhoto
												.opt(j);
										Photo photo = new Photo();
										photo.setPhotoName(photoJson
												.getString("photoName"));
										photo.setPhotoUrl(photoJson
												.getString("photoUrl"));
										photoList.add(photo);
									}
								}
								// Photo objects need both "photoName" and "photoUrl"; a missing
								// one ends parsing with the earlier items kept.
								lawKnowledge.setPhotoUrls(photoList);
								listLawKnowledge.add(lawKnowledge);
							}
						}

					}
				} catch (JSONException ex) {
					LogFile.v(ex);
				}
				updateLawKnowledge();
			}
		}
	};

	// 访问服务器线程
	Runnable requestLawLibrary = new Runnable() {
		// Same flow as requestLawStory, but for the library endpoint, reporting to
		// handlerLawLibrary under "requestLawLibrary".
		public void run() {
			String server_url = GlobalData.getConfig().getServerURL();
			String urlStr = (new StringBuilder(String.valueOf(server_url)))
					.append("ListLawLibraryByPageNumber?")
					.append("pageIndex=1&recordNumber=8")
					.append(vzyApp.getLoginTypeStr()).toString();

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
					data.putString("requestLawLibrary", resContent);
				} else {
					data.putString("requestLawLibrary", "500");
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				data.putString("requestLawLibrary", "500");
			}

			msg.setData(data);
			// Sent on every path so the dialog is always closed.
			handlerLawLibrary.sendMessage(msg);
		}
	};

	// 解析和显示法规库数据
	Handler handlerLawLibrary = new Handler() {
		// Runs on the main thread; the rules match handlerLawStory, using the keys
		// isListLawLibraryByPageNumber, lawLibraryNum and lawLibraryList.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			Bundle data = msg.getData();
			String rst = data.getString("requestLawLibrary");

			// 关闭加载对话框
			if (loadingDialog != null)
				loadingDialog.dismiss();

			if (rst == null || rst.length() == 0)
				return;

			if (rst.equals("500")) {
				LogFile.v("network", "服务请求失败！");
			} else {
				try {
					// Cleared before parsing, so invalid JSON displays an empty library list.
					listLawLibrary.clear();
					JSONObject jsonObj = new JSONObject(rst);

					if (!jsonObj.has("isListLawLibraryByPageNumber")) {
						Toast.makeText(getApplicationContext(), "服务器正忙！",
								Toast.LENGTH_SHORT).show();
						updateLawLibrary();
						return;
					}
					boolean isListLawLibraryByPageNumber = jsonObj
							.getBoolean("isListLawLibraryByPageNumber");
					if (isListLawLibraryByPageNumber == true
							&& jsonObj.has("lawLibraryNum")) {
						int lawLibraryNum = jsonObj.getInt("lawLibraryNum");
						if (lawLibraryNum > 0
								&& jsonObj.has("lawLibraryList")) {
							JSONArray jsonArr = jsonObj
									.getJSONArray("lawLibraryList");
							for (int i = 0; i < jsonArr.length(); i++) {
								JSONObject obj = (JSONObject) jsonArr.opt(i);
								LawLibrary lawLibrary = new LawLibrary();
								lawLibrary.setAmount(obj.getInt("amount"));
								lawLibrary.setAuthor(obj.getString("author"));
								lawLibrary.setClickCount(obj
										.getInt("clickCount"));
								lawLibrary.setCollectCount(obj
										.getInt("collectCount"));
								lawLibrary.setContent(obj.getString("content"));
								lawLibrary.setId(obj.getInt("id"));
								lawLibrary.setPageNumber(obj
										.getInt("pageNumber"));
								// Each library item must carry a top-level "photoName" as well,
								// like knowledge items.
								lawLibrary.setPhotoName(obj
										.getString("photoName"));
								lawLibrary.setReleaseTime(obj
										.getString("releaseTime"));
								lawLibrary.setTitle(obj.getString("title"));

								List<Photo> photoList = new ArrayList<Photo>();
								if (obj.has("photoUrls")) {
									JSONArray jsonArrPhoto = obj
											.getJSONArray("photoUrls");
									for (int j = 0; j < jsonArrPhoto.length(); j++) {
										JSONObject photoJson = (JSONObject) jsonArrPhoto
												.opt(j);
										Photo photo = new Photo();
										photo.setPhotoName(photoJson
												.getString("photoName"));
										photo.setPhotoUrl(photoJson
												.getString("photoUrl"));
										photoList.add(photo);
									}
								}
								lawLibrary.setPhotoUrls(photoList);
								listLawLibrary.add(lawLibrary);
							}
						}

					}
				} catch (JSONException ex) {
					LogFile.v(ex);
				}
				updateLawLibrary();
			}
		}
	};

	/**
	 * Builds a new adapter over listLawStory on every call instead of notifying an existing one,
	 * then marks stories as the shown list.
	 */
	public void updateLawStory() {
		LawStoryAdapter adapter = new LawStoryAdapter(this,
				R.layout.list_item_learning_materials, listLawStory);
		learningMaterialsListView.setAdapter(adapter);
		// shownType is set only once a list is actually displayed, so after a failed request the
		// click listener keeps indexing the list that is still on screen.
		shownType = 0;
	}

	/**
	 * Same as updateLawStory for the knowledge list; it sets shownType to 1.
	 */
	public void updateLawKnowledge() {
		LawKnowledgeAdapter adapter = new LawKnowledgeAdapter(this,
				R.layout.list_item_learning_materials, listLawKnowledge);
		learningMaterialsListView.setAdapter(adapter);
		shownType = 1;
	}

	/**
	 * Same as updateLawStory for the library list; it sets shownType to 2.
	 */
	public void updateLawLibrary() {
		LawLibraryAdapter adapter = new LawLibraryAdapter(this,
				R.layout.list_item_learning_materials, listLawLibrary);
		learningMaterialsListView.setAdapter(adapter);
		shownType = 2;
	}

	/** 事件处理 */
	OnItemClickListener itemClickListener = new OnItemClickListener() {
		// Runs on the main thread for a tapped row, and passes that item's id to the matching
		// detail activity.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// position indexes the list currently shown. Any shownType other than 0 or 1 goes to
			// the library list.
			if (shownType==0) {
				LawStory data = listLawStory.get(position);
				int lawStoryId = data.getId();
				
				Intent intent = new Intent(LearningMaterialsActivity.this,
						LawStoryDetailActivity.class);
				Bundle bundle = new Bundle();
				// The id is sent as a decimal string, for example 42 becomes "42", under a key
				// specific to the detail screen.
				bundle.putString("lawStoryId", "" + lawStoryId);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			else if (shownType==1) {
				LawKnowledge data = listLawKnowledge.get(position);
				int lawKnowledgeId = data.getId();
				
				Intent intent = new Intent(LearningMaterialsActivity.this,
						LawKnowledgeDetailActivity.class);
				Bundle bundle = new Bundle();
				// The knowledge detail screen receives the id as a string under "lawKnowledgeId".
				bundle.putString("lawKnowledgeId", "" + lawKnowledgeId);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			else {
				LawLibrary data = listLawLibrary.get(position);
				int lawLibraryId = data.getId();
				
				Intent intent = new Intent(LearningMaterialsActivity.this,
						LawLibraryDetailActivity.class);
				Bundle bundle = new Bundle();
				// The library detail screen receives the id as a string under "lawLibraryId".
				bundle.putString("lawLibraryId", "" + lawLibraryId);
				intent.putExtras(bundle);
				startActivity(intent);
			}
				
		}
	};
}
