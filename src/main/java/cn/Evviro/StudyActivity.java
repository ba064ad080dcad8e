/*
 * Builds the study screen: grade panels and links that open other activities, plus three short
 * lists of law stories, law knowledge and law library entries fetched from the server. onCreate
 * wires the views and starts one background thread per list, plus one for the user's
 * collected-question count when a session token is present. Each Runnable sends its request, puts
 * the body or the marker "500" into a Bundle and messages its Handler. The Handler runs on the
 * main thread, parses the JSON into the matching ArrayList and rebuilds that ListView's adapter.
 * The three list handlers share requestNum to close the loading dialog once all have answered.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.Evviro.Data.UserInfoManager;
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

public class StudyActivity extends Activity {
	/**
	 * Replaced by a new UserInfoManager in onCreate and again in every onResume; its session token
	 * decides whether the collected-questions request runs, and it is also sent in that request's
	 * query string.
	 */
	UserInfoManager userInfo = null;
	EvviroApplication vzyApp = null;
	/**
	 * Shown at the start of onCreate and dismissed either by the collected-questions reply or by
	 * the third list reply; it is never set back to null, so the null checks in the handlers pass
	 * once onCreate has run.
	 */
	LoadingDialog loadingDialog = null;
	ScrollView scrollView;
	/**
	 * Number of list replies handled so far, starting at 0 and raised only by the story, knowledge
	 * and library handlers; reaching 3 means each list request has answered, whether with data,
	 * the "500" marker or nothing. Example: replies handled as library, story, knowledge give 1,
	 * 2, 3, and the dialog closes on the knowledge reply.
	 */
	int requestNum;
	// 我的题库
	LinearLayout myQuestionBankLL = null;
	/**
	 * Each grade panel sends the grade value written in its own click handler, which follows the
	 * order the panels are wired in rather than the digit in the field name: grade1LL to grade3LL
	 * send 1 to 3, grade7LL sends 4, grade4LL to grade6LL send 5 to 7, and grade8LL sends 8.
	 */
	LinearLayout grade1LL = null;
	LinearLayout grade2LL = null;
	LinearLayout grade7LL = null;
	LinearLayout grade3LL = null;
	LinearLayout grade4LL = null;
	LinearLayout grade5LL = null;
	LinearLayout grade6LL = null;
	LinearLayout grade8LL = null;
	/**
	 * Shows the collected-question count from the server; its text is written only when that count
	 * is above zero.
	 */
	TextView collectedQuestionsTextView = null;
	TextView moreLawKnowledgeTextView = null;
	TextView moreLawStoryTextView = null;
	TextView moreLawLibraryTextView = null;

	ListView lawStoryListView = null;
	ListView lawKnowledgeListView = null;
	ListView lawLibraryListView = null;
	ImageView questionBankImgView = null;
	private ArrayList<TestPaper> listTestpaper = null;
	/**
	 * These lists are created empty in onCreate before the list requests start, filled only by
	 * their handlers on the main thread, and passed to each new adapter, so a row's position in
	 * its ListView is its index here.
	 */
	private ArrayList<LawStory> listLawStory = null;
	private ArrayList<LawKnowledge> listLawKnowledge = null;
	private ArrayList<LawLibrary> listLawLibrary = null;

	AdapterView.OnItemClickListener itemClickListenerTestPaper = new AdapterView.OnItemClickListener() // 列表项点击监听器
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			TestPaper data = (TestPaper) (listTestpaper.get(position));
			Intent intent = new Intent(StudyActivity.this, OnlineStudyEntranceActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("testPaperId", data.getId());
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};

	/**
	 * Looks up the tapped row by position in listLawStory, the list the current adapter was built
	 * from, and passes the story's integer id to the detail activity as a string under
	 * "lawStoryId".
	 */
	AdapterView.OnItemClickListener itemClickListenerLawStory = new AdapterView.OnItemClickListener() // 列表项点击监听器
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			LawStory story = listLawStory.get(position);
			String lawStoryId = story.getId() + "";
			Intent intent = new Intent(StudyActivity.this, LawStoryDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("lawStoryId", lawStoryId);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};

	/**
	 * Same lookup as the story listener; the id is converted to a string and sent under
	 * "lawKnowledgeId" to LawKnowledgeDetailActivity.
	 */
	AdapterView.OnItemClickListener itemClickListenerLawKnowledge = new AdapterView.OnItemClickListener() // 列表项点击监听器
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			LawKnowledge knowledge = listLawKnowledge.get(position);
			String lawKnowledgeId = knowledge.getId() + "";
			Intent intent = new Intent(StudyActivity.this, LawKnowledgeDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("lawKnowledgeId", lawKnowledgeId);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};

	/**
	 * Same lookup again, sending the id as a string under "lawLibraryId" to
	 * LawLibraryDetailActivity.
	 */
	AdapterView.OnItemClickListener itemClickListenerLawLibrary = new AdapterView.OnItemClickListener() // 列表项点击监听器
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			LawLibrary library = listLawLibrary.get(position);
			String lawLibraryId = library.getId() + "";
			Intent intent = new Intent(StudyActivity.this, LawLibraryDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("lawLibraryId", lawLibraryId);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Has to come before setContentView, because Android only accepts window feature requests
		// before content is added; it removes the title bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_study);

		// The dialog is shown before any request starts so it covers the whole loading period; a
		// handler closes it later.
		loadingDialog = new LoadingDialog(this, "正在加载，请稍候...", R.drawable.ic_dialog_loading);
		loadingDialog.show();
		vzyApp = (EvviroApplication) this.getApplicationContext();
		userInfo = new UserInfoManager();
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		questionBankImgView = (ImageView) findViewById(R.id.imageView_question_bank);
		myQuestionBankLL = (LinearLayout) findViewById(R.id.LinearLayout_my_question_bank);
		// Opens MyQuestionBankActivity with no extras; this panel is hidden when the session token
		// is empty, and otherwise the collected-questions handler decides whether it shows.
		myQuestionBankLL.setOnClickListener(new ClickProxy(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(StudyActivity.this, MyQuestionBankActivity.class);
				startActivity(intent);
			}
		}));
		// Each grade panel opens OnlineStudyActivity with an int "grade" extra written as a
		// literal in its own handler, so the eight panels send 1 to 8 with no value repeated.
		grade1LL = (LinearLayout) findViewById(R.id.LinearLayout_grade1);
		grade1LL.setOnClickListener(new ClickProxy(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(StudyActivity.this, OnlineStudyActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("grade", 1);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}));
		grade2LL = (LinearLayout) findViewById(R.id.LinearLayout_grade2);
		grade2LL.setOnClickListener(new ClickProxy(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(StudyActivity.this, OnlineStudyActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("grade", 2);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}));
		grade3LL = (LinearLayout) findViewById(R.id.LinearLayout_grade3);
		grade3LL.setOnClickListener(new ClickProxy(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(StudyActivity.this, OnlineStudyActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("grade", 3);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}));
		grade7LL = (LinearLayout) findViewById(R.id.LinearLayout_grade7);
		grade7LL.setOnClickListener(new ClickProxy(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(StudyActivity.this, OnlineStudyActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("grade", 4);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}));
		grade4LL = (LinearLayout) findViewById(R.id.LinearLayout_grade4);
		grade4LL.setOnClickListener(new ClickProxy(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(StudyActivity.this, OnlineStudyActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("grade", 5);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}));
		grade5LL = (LinearLayout) findViewById(R.id.LinearLayout_grade5);
		grade5LL.setOnClickListener(new ClickProxy(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(StudyActivity.this, OnlineStudyActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("grade", 6);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}));
		grade6LL = (LinearLayout) findViewById(R.id.LinearLayout_grade6);
		grade6LL.setOnClickListener(new ClickProxy(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(StudyActivity.this, OnlineStudyActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("grade", 7);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}));
		grade8LL = (LinearLayout) findViewById(R.id.LinearLayout_grade8);
		grade8LL.setOnClickListener(new ClickProxy(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(StudyActivity.this, OnlineStudyActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("grade", 8);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}));
		// Only looked up here; its text is set later by handlerCollectedQuestions.
		collectedQuestionsTextView = (TextView) findViewById(R.id.textView_collected_questions);
		moreLawKnowledgeTextView = (TextView) findViewById(R.id.textView_more_law_knowledge);
		// The three "more" links open the full list activities with no extras, unlike the list
		// rows, which pass an id.
		moreLawKnowledgeTextView.setOnClickListener(new ClickProxy(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(StudyActivity.this, LawKnowledgeListActivity.class);
				startActivity(intent);
			}
		}));

		moreLawStoryTextView = (TextView) findViewById(R.id.textView_more_law_story);
		moreLawStoryTextView.setOnClickListener(new ClickProxy(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(StudyActivity.this, LawStoryListActivity.class);
				startActivity(intent);
			}
		}));
		moreLawLibraryTextView = (TextView) findViewById(R.id.textView_more_law_library);
		moreLawLibraryTextView.setOnClickListener(new ClickProxy(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(StudyActivity.this, LawLibraryListActivity.class);
				startActivity(intent);
			}
		}));

		// With an empty session token the panel is hidden and no request is sent; otherwise
		// visibility is left to the handler. equals is called on the token, so getSessionToken is
		// expected to return a non-null string.
		if (!userInfo.getSessionToken().equals("")) {
			new Thread(requestcollectedQuestions).start();
		} else {
			myQuestionBankLL.setVisibility(View.GONE);
		}

		lawStoryListView = (ListView) findViewById(R.id.listview_law_story);
		lawStoryListView.setOnItemClickListener(itemClickListenerLawStory);
		lawKnowledgeListView = (ListView) findViewById(R.id.listview_law_knowledge);
		lawKnowledgeListView.setOnItemClickListener(itemClickListenerLawKnowledge);
		lawLibraryListView = (ListView) findViewById(R.id.listview_law_library);
		lawLibraryListView.setOnItemClickListener(itemClickListenerLawLibrary);
		// The lists are created before the threads below start, because the handlers clear and
		// fill them when replies arrive.
		listTestpaper = new ArrayList<TestPaper>();
		listLawStory = new ArrayList<LawStory>();
		listLawKnowledge = new ArrayList<LawKnowledge>();
		listLawLibrary = new ArrayList<LawLibrary>();
		// The two 300 ms sleeps run on the main thread, delaying the end of onCreate by about 600
		// ms and starting the requests in the order story, knowledge, library; the replies can
		// still be handled in any order.
		new Thread(requestLawStory).start();
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		new Thread(requestLawKnowledge).start();
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		new Thread(requestLawLibrary).start();
	}

	// 题库
	Runnable requestcollectedQuestions = new Runnable() {
		public void run() {
			// Runs on a background thread. The query string is built by concatenation, with the
			// session token and vzyApp.getLoginTypeStr() appended as they are, and the request is
			// sent through HttpPostEvviro with an empty UTF-8 form entity.
			String server_url = GlobalData.getConfig().getServerURL();
			String urlStr = server_url + "ListTestQuestionByUserId?" + "sessionToken=" + userInfo.getSessionToken() + vzyApp.getLoginTypeStr();
			Message msg = new Message();
			Bundle data = new Bundle();

			try {
				HttpPostEvviro request = new HttpPostEvviro(urlStr, getApplicationContext());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
				request.setEntity(entity);
				HttpClient httpClient = new DefaultHttpClient();
				// 请求超时
				httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				// 读取超时
				httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
				// Both timeouts are 10000 ms, one for connecting and one for waiting on data, so
				// an unreachable server makes execute throw into the IOException branch instead of
				// blocking this thread indefinitely.
				HttpResponse response = httpClient.execute(request);
				// Only status 200 keeps the body, decoded as gb2312; any other status becomes the
				// string "500", which the handler treats as a failure marker rather than a real
				// status. Example: a 404 reaches the handler as "500".
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String resContent = EntityUtils.toString(response.getEntity(), "gb2312");
					data.putString("requestcollectedQuestions", resContent);
				} else {
					data.putString("requestcollectedQuestions", "500");
				}

			} catch (MalformedURLException e) {
				// MalformedURLException is a subclass of IOException and is caught first, so on
				// this path no key is put and the handler reads null and skips parsing.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				data.putString("requestcollectedQuestions", "500");
			}
			// The message is sent on both the success path and the caught-exception paths, so the
			// handler runs once for each request that does not throw anything else.
			msg.setData(data);
			handlerCollectedQuestions.sendMessage(msg);
		}
	};

	/**
	 * Created by the no-argument Handler constructor while the activity object is being built on
	 * the main thread, so it is bound to the main Looper and handleMessage can update views.
	 */
	Handler handlerCollectedQuestions = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			String rst = data.getString("requestcollectedQuestions");
			// This handler closes the dialog on its own reply without touching requestNum, so when
			// a token exists the dialog can close before the lists have arrived.
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			// A null rst, from the MalformedURLException path, or an empty body leaves the screen
			// unchanged; "500" is only logged.
			if (rst != null && rst.length() != 0) {
				if (rst.equals("500")) {
					LogFile.v("network", "服务请求失败！");
				} else {
					try {
						JSONObject jsonObj = new JSONObject(rst);
						if (jsonObj == null) {
							LogFile.v("服务器正忙！");
						} else {
							if (!jsonObj.has("isListTestQuestionByUserId")) {
								Toast.makeText(getApplicationContext(), "服务器正忙！", Toast.LENGTH_SHORT).show();
							} else {
								// getBoolean and getInt throw JSONException on wrong types, which
								// is caught and logged below. Example:
								// {"isListTestQuestionByUserId":true,"testQuestionNum":5} shows
								// the panel with text 5; a count of 0 hides it; a false flag or a
								// missing count changes nothing.
								boolean isListTestQuestionByUserId = jsonObj.getBoolean("isListTestQuestionByUserId");
								if (isListTestQuestionByUserId) {
									if (jsonObj.has("testQuestionNum")) {
										int testQuestionNum = jsonObj.getInt("testQuestionNum");
										if (testQuestionNum > 0) {
											myQuestionBankLL.setVisibility(View.VISIBLE);
											collectedQuestionsTextView.setText(testQuestionNum + "");
										} else {
											myQuestionBankLL.setVisibility(View.GONE);
										}
									}
								}
							}

						}
					} catch (JSONException e) {
						LogFile.v(e);
					}
				}
			}
		}
	};

	// 法律故事
	Runnable requestLawStory = new Runnable() {
		public void run() {
			String server_url = GlobalData.getConfig().getServerURL();
			// Requests pageIndex=1 with recordNumber=3; apart from the endpoint and Bundle key,
			// this Runnable matches the other two list requests, including the timeouts and the
			// "500" marker.
			String urlStr = server_url + "ListLawStoryByPageNumber?pageIndex=1&recordNumber=3" + vzyApp.getLoginTypeStr();
			Message msg = new Message();
			Bundle data = new Bundle();

			try {
				HttpPostEvviro request = new HttpPostEvviro(urlStr, getApplicationContext());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
				request.setEntity(entity);
				HttpClient httpClient = new DefaultHttpClient();
				// 请求超时
				httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				// 读取超时
				httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
				HttpResponse response = httpClient.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String resContent = EntityUtils.toString(response.getEntity(), "gb2312");
					data.putString("requestLawStory", resContent);
				} else {
					data.putString("requestLawStory", "500");
				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				data.putString("requestLawStory", "500");
			}
			msg.setData(data);
			// Sent even after a failure, because handlerLawStory has to run for this request to
			// count toward requestNum.
			handlerLawStory.sendMessage(msg);
		}
	};

	Handler handlerLawStory = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			String rst = data.getString("requestLawStory");
			if (loadingDialog != null) {
				// Counted before the reply is checked, so a failed or empty reply still counts
				// toward the three needed; once the count reaches 3 the ScrollView is also
				// returned to its top.
				requestNum++;
				if (requestNum >= 3) {
					loadingDialog.dismiss();
					scrollView.fullScroll(ScrollView.FOCUS_UP);
				}
			}
			if (rst != null && rst.length() != 0) {
				if (rst.equals("500")) {
					LogFile.v("network", "服务请求失败！");
				} else {
					try {
						// Clearing first makes each reply replace the list rather than append to
						// it; if parsing fails partway, the stories added before the failing item
						// remain.
						listLawStory.clear();
						JSONObject jsonObj = new JSONObject(rst);
						// When the flag key is missing the user sees a toast and the emptied list
						// is handed to a new adapter; the return skips the update call after the
						// try.
						if (!jsonObj.has("isListLawStoryByPageNumber")) {
							Toast.makeText(getApplicationContext(), "服务器正忙！", Toast.LENGTH_SHORT).show();
							updateLawStory();
							return;
						}
						boolean isListLawStoryByPageNumber = jsonObj.getBoolean("isListLawStoryByPageNumber");
						if (isListLawStoryByPageNumber) {
							if (jsonObj.has("lawStoryNum")) {
								int lawStoryNum = jsonObj.getInt("lawStoryNum");
								// The count only gates parsing; the loop runs over
								// jsonArr.length(), not lawStoryNum. Example: lawStoryNum 3 with a
								// two-item array adds two stories, and lawStoryNum 0 adds none
								// even if the array has items.
								if (lawStoryNum > 0) {
									if (jsonObj.has("lawStoryList")) {
										JSONArray jsonArr = jsonObj.getJSONArray("lawStoryList");
										for (int i = 0; i < jsonArr.length(); i++) {
											JSONObject obj = (JSONObject) jsonArr.opt(i);
											LawStory lawStory = new LawStory();
											// Each getInt or getString throws JSONException when
											// its key is missing, ending the whole loop and
											// jumping to the catch; photoUrls is the only optional
											// field of a story.
											lawStory.setAmount(obj.getInt("amount"));
											lawStory.setAuthor(obj.getString("author"));
											lawStory.setClickCount(obj.getInt("clickCount"));
											lawStory.setCollectCount(obj.getInt("collectCount"));
											lawStory.setContent(obj.getString("content"));
											lawStory.setId(obj.getInt("id"));
											lawStory.setPageNumber(obj.getInt("pageNumber"));
											lawStory.setReleaseTime(obj.getString("releaseTime"));
											lawStory.setTitle(obj.getString("title"));
											// A story without photoUrls gets an empty list rather
											// than null.
											List<Photo> photoList = new ArrayList<Photo>();
											if (obj.has("photoUrls")) {
												JSONArray jsonArrPhoto = obj.getJSONArray("photoUrls");
												JSONObject photoJson;
												Photo photo;
												for (int j = 0; j < jsonArrPhoto.length(); j++) {
													photoJson = (JSONObject) jsonArrPhoto.opt(j);
													photo = new Photo();
													photo.setPhotoName(photoJson.getString("photoName"));
													photo.setPhotoUrl(photoJson.getString("photoUrl"));
													photoList.add(photo);
												}

											}
											lawStory.setPhotoUrls(photoList);
											listLawStory.add(lawStory);
										}
									}
								}
							}
						}

					} catch (JSONException e) {
						LogFile.v(e);
					}

					// Reached after the try, so the adapter is rebuilt on success, on a false flag
					// and after a JSONException, in each case from whatever listLawStory holds at
					// that point.
					updateLawStory();
				}
			}
		}
	};

	// 法律法规知识
	Runnable requestLawKnowledge = new Runnable() {
		public void run() {
			String server_url = GlobalData.getConfig().getServerURL();
			// Same request shape as the story request, sent to ListLawKnowledgeByPageNumber and
			// reported under "requestLawKnowledge".
			String urlStr = server_url + "ListLawKnowledgeByPageNumber?pageIndex=1&recordNumber=3" + vzyApp.getLoginTypeStr();
			Message msg = new Message();
			Bundle data = new Bundle();

			try {
				HttpPostEvviro request = new HttpPostEvviro(urlStr, getApplicationContext());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
				request.setEntity(entity);
				HttpClient httpClient = new DefaultHttpClient();
				// 请求超时
				httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				// 读取超时
				httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
				HttpResponse response = httpClient.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String resContent = EntityUtils.toString(response.getEntity(), "gb2312");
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
			msg.setData(data);
			handlerLawKnowledge.sendMessage(msg);
		}
	};

	Handler handlerLawKnowledge = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			String rst = data.getString("requestLawKnowledge");
			if (loadingDialog != null) {
				// Shares requestNum with the story and library handlers; whichever of the three is
				// handled third closes the dialog.
				requestNum++;
				if (requestNum >= 3) {
					loadingDialog.dismiss();
					scrollView.fullScroll(ScrollView.FOCUS_UP);
				}
			}
			if (rst != null && rst.length() != 0) {
				if (rst.equals("500")) {
					LogFile.v("network", "服务请求失败！");
				} else {
					try {
						// Unlike the story handler, the adapter is rebuilt only when the flag is
						// missing, or is true and parsing finished without an exception. Otherwise
						// the view keeps its old adapter while the backing list has already been
						// cleared.
						listLawKnowledge.clear();
						JSONObject jsonObj = new JSONObject(rst);
						if (!jsonObj.has("isListLawKnowledgeByPageNumber")) {
							Toast.makeText(getApplicationContext(), "服务器正忙！", Toast.LENGTH_SHORT).show();
							updateLawKnowledge();
						} else {
							boolean isListLawKnowledgeByPageNumber = jsonObj.getBoolean("isListLawKnowledgeByPageNumber");
							if (isListLawKnowledgeByPageNumber) {
								if (jsonObj.has("lawKnowledgeNum")) {
									int lawKnowledgeNum = jsonObj.getInt("lawKnowledgeNum");
									if (lawKnowledgeNum > 0) {
										if (jsonObj.has("lawKnowledgeList")) {
											JSONArray jsonArr = jsonObj.getJSONArray("lawKnowledgeList");
											for (int i = 0; i < jsonArr.length(); i++) {
												JSONObject obj = (JSONObject) jsonArr.opt(i);
												LawKnowledge lawKnowledge = new LawKnowledge();
												lawKnowledge.setAmount(obj.getInt("amount"));
												lawKnowledge.setAuthor(obj.getString("author"));
												lawKnowledge.setClickCount(obj.getInt("clickCount"));
												lawKnowledge.setCollectCount(obj.getInt("collectCount"));
												lawKnowledge.setContent(obj.getString("content"));
												lawKnowledge.setId(obj.getInt("id"));
												lawKnowledge.setPageNumber(obj.getInt("pageNumber"));
												// Unlike stories, knowledge items need a top-level
												// photoName as well as the optional photoUrls array;
												// a missing photoName ends parsing through
												// JSONException.
												lawKnowledge.setPhotoName(obj.getString("photoName"));
												lawKnowledge.setReleaseTime(obj.getString("releaseTime"));
												lawKnowledge.setTitle(obj.getString("title"));
												List<Photo> photoList = new ArrayList<Photo>();
												if (obj.has("photoUrls")) {
													JSONArray jsonArrPhoto = obj.getJSONArray("photoUrls");
													JSONObject photoJson;
													Photo photo;
													for (int j = 0; j < jsonArrPhoto.length(); j++) {
														photoJson = (JSONObject) jsonArrPhoto.opt(j);
														photo = new Photo();
														photo.setPhotoName(photoJson.getString("photoName"));
														photo.setPhotoUrl(photoJson.getString("photoUrl"));
														photoList.add(photo);
													}

												}
												lawKnowledge.setPhotoUrls(photoList);
												listLawKnowledge.add(lawKnowledge);
											}
										}

									}
								}
								updateLawKnowledge();
							}
						}
					} catch (JSONException e) {
						LogFile.v(e);
					}

				}
			}
		}
	};

	// 法律法规库
	Runnable requestLawLibrary = new Runnable() {
		public void run() {
			String server_url = GlobalData.getConfig().getServerURL();
			// Same request shape again, sent to ListLawLibraryByPageNumber and reported under
			// "requestLawLibrary".
			String urlStr = server_url + "ListLawLibraryByPageNumber?pageIndex=1&recordNumber=3" + vzyApp.getLoginTypeStr();
			Message msg = new Message();
			Bundle data = new Bundle();
			try {
				HttpPostEvviro request = new HttpPostEvviro(urlStr, getApplicationContext());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
				request.setEntity(entity);
				HttpClient httpClient = new DefaultHttpClient();
				// 请求超时
				httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				// 读取超时
				httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
				HttpResponse response = httpClient.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String resContent = EntityUtils.toString(response.getEntity(), "gb2312");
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
			handlerLawLibrary.sendMessage(msg);
		}
	};

	Handler handlerLawLibrary = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			String rst = data.getString("requestLawLibrary");
			if (loadingDialog != null) {
				requestNum++;
				if (requestNum >= 3) {
					loadingDialog.dismiss();
					scrollView.fullScroll(ScrollView.FOCUS_UP);
				}
			}
			if (rst != null && rst.length() != 0) {
				if (rst.equals("500")) {
					LogFile.v("network", "服务请求失败！");
				} else {
					try {
						// Follows the knowledge handler's flow: a missing flag rebuilds the
						// adapter from the emptied list, while a false flag or a JSONException
						// leaves the previous adapter attached.
						listLawLibrary.clear();
						JSONObject jsonObj = new JSONObject(rst);
						if (!jsonObj.has("isListLawLibraryByPageNumber")) {
							Toast.makeText(getApplicationContext(), "服务器正忙！", Toast.LENGTH_SHORT).show();
							updateLawLibrary();
						} else {
							boolean isListLawLibraryByPageNumber = jsonObj.getBoolean("isListLawLibraryByPageNumber");
							if (isListLawLibraryByPageNumber) {
								if (jsonObj.has("lawLibraryNum")) {
									int lawLibraryNum = jsonObj.getInt("lawLibraryNum");
									if (lawLibraryNum > 0) {
										if (jsonObj.has("lawLibraryList")) {
											JSONArray jsonArr = jsonObj.getJSONArray("lawLibraryList");
											for (int i = 0; i < jsonArr.length(); i++) {
												JSONObject obj = (JSONObject) jsonArr.opt(i);
												LawLibrary lawLibrary = new LawLibrary();
												lawLibrary.setAmount(obj.getInt("amount"));
												lawLibrary.setAuthor(obj.getString("author"));
												lawLibrary.setClickCount(obj.getInt("clickCount"));
												lawLibrary.setCollectCount(obj.getInt("collectCount"));
												lawLibrary.setContent(obj.getString("content"));
												lawLibrary.setId(obj.getInt("id"));
												lawLibrary.setPageNumber(obj.getInt("pageNumber"));
												// Library items, like knowledge items, need
												// photoName in addition to the fields stories use.
												lawLibrary.setPhotoName(obj.getString("photoName"));
												lawLibrary.setReleaseTime(obj.getString("releaseTime"));
												lawLibrary.setTitle(obj.getString("title"));
												List<Photo> photoList = new ArrayList<Photo>();
												if (obj.has("photoUrls")) {
													JSONArray jsonArrPhoto = obj.getJSONArray("photoUrls");
													JSONObject photoJson;
													Photo photo;
													for (int j = 0; j < jsonArrPhoto.length(); j++) {
														photoJson = (JSONObject) jsonArrPhoto.opt(j);
														photo = new Photo();
														photo.setPhotoName(photoJson.getString("photoName"));
														photo.setPhotoUrl(photoJson.getString("photoUrl"));
														photoList.add(photo);
													}

												}
												lawLibrary.setPhotoUrls(photoList);
												listLawLibrary.add(lawLibrary);
											}
										}
									}
								}
								updateLawLibrary();
							}
						}

					} catch (JSONException e) {
						LogFile.v(e);
					}

				}
			}
		}
	};

	/**
	 * Builds a new adapter on each call, using the shared list_item_learning_materials row layout
	 * and listLawStory itself; it touches a view, so it is called only from the handlers on the
	 * main thread.
	 */
	public void updateLawStory() {
		LawStoryAdapter adapter = new LawStoryAdapter(StudyActivity.this, R.layout.list_item_learning_materials, listLawStory);
		lawStoryListView.setAdapter(adapter);
	}

	/**
	 * Same as updateLawStory, for the knowledge list and listLawKnowledge.
	 */
	public void updateLawKnowledge() {
		LawKnowledgeAdapter adapter = new LawKnowledgeAdapter(StudyActivity.this, R.layout.list_item_learning_materials, listLawKnowledge);
		lawKnowledgeListView.setAdapter(adapter);
	}

	/**
	 * Same as updateLawStory, for the library list and listLawLibrary.
	 */
	public void updateLawLibrary() {
		LawLibraryAdapter adapter = new LawLibraryAdapter(StudyActivity.this, R.layout.list_item_learning_materials, listLawLibrary);
		lawLibraryListView.setAdapter(adapter);
	}
	
	@Override
	public void onBackPressed() {
		// Back asks for confirmation instead of finishing the activity; confirming calls
		// System.exit(0), which ends the whole process, and cancelling leaves the screen as it is.
		MyDialog.show(this, "确定退出该应用吗?", "取消", "退出", new MyDialog.OnConfirmListener() {
			@Override
			public void onConfirmClick() {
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
		// Paired with onPageStart in onResume under the same page name, so StatService gets
		// matching start and end calls for each visit.
		StatService.onPageEnd(this, "课堂页面");
	}
	
	@Override
	protected void onResume() {
		// onResume also runs right after onCreate, so on first start with a session token the
		// collected-questions request is sent twice; each later return to this screen refreshes
		// the count, using a new UserInfoManager for the token check.
		userInfo = new UserInfoManager();
		if (!userInfo.getSessionToken().equals("")) {
			new Thread(requestcollectedQuestions).start();
		} else {
			// myQuestionBankLL is set in onCreate, which runs before the first onResume, so it is
			// not null here.
			myQuestionBankLL.setVisibility(View.GONE);
		}
		StatService.onPageStart(this, "课堂页面");
		super.onResume();
	}
}
