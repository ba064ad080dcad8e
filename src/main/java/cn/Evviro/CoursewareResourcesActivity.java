/*
 * Shows a list of courseware fetched from a server, optionally narrowed to one grade. Each resume,
 * and each grade choice, shows a loading dialog and starts a thread running requestCourseware.
 * That runnable hands the raw reply, or the marker "500", to handler, which parses the JSON on the
 * UI thread into the shared list and rebuilds the adapter through updateData. Tapping the grade
 * bar runs requestGrade the same way; handler_requestGrade fills listGrade and opens a GradeDialog
 * whose listener stores the chosen grade and refetches. Tapping a row sends that item to the
 * detail activity.
 */
package cn.Evviro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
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
import cn.Evviro.UI.LoadingDialog;

import com.baidu.mobstat.StatService;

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
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoursewareResourcesActivity extends Activity {

	EvviroApplication vzyApp = null;
	LoadingDialog loadingDialog = null;

	PopupWindowGrade gradeWindow = null;
	Grade grade = null;

	ListView coursewareListView = null;
	private ArrayList<CoursewareResources> list = null;

	LinearLayout backLL;
	LinearLayout noListLL;
	LinearLayout ListLL;
	LinearLayout gradeChooseLL;

	ImageView arrowImg;
	TextView gradeTextView;

	/**
	 * 0 means no coursewareType filter is added to the request; after a grade is chosen it holds
	 * that grade's id.
	 */
	int classType = 0;

	private List<Grade> listGrade = new ArrayList<Grade>();
	/**
	 * Stays -1 until a grade is chosen; it is passed to GradeDialog together with listGrade.
	 */
	private int currentGrade = -1;


	/**
	 * Given to GradeDialog; position indexes listGrade, so the dialog rows must keep the list's
	 * order.
	 */
	AdapterView.OnItemClickListener itemClickListenerGrade = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			//remember selected grade:
			currentGrade = listGrade.get(position).getId();
			//dismiss window:
			if (gradeWindow != null)
			{
				gradeWindow.dismiss();
			}
			arrowImg.setBackgroundResource(R.drawable.arrow_down);
			//set grade's text:
            GradeDialog.HolderView holder = (GradeDialog.HolderView) view.getTag();
			// The Grade is read from the row's HolderView tag, which GradeDialog sets; a null
			// grade leaves filter, label and list unchanged.
			grade = holder.grade;
			if (grade != null)
			{

				classType = grade.getId();
				gradeTextView.setText(grade.getExplains());

                // The field is replaced by each new dialog; whichever handler runs next dismisses
                // the current one.
                loadingDialog = new LoadingDialog(CoursewareResourcesActivity.this,
                        "正在获取课件信息...", R.drawable.ic_dialog_loading);
                loadingDialog.show();

                //get courseware info from server:
                new Thread(requestCourseware).start();
			}
		}
	};

	/**
	 * Runs on a worker thread, because Android throws NetworkOnMainThreadException for network
	 * calls on the main thread; the result returns through handler.
	 */
	Runnable requestCourseware = new Runnable() {
		@Override
		public void run() {
			//get Server address:
            String server_url = GlobalData.getConfig().getServerURL();
			// Always page 1 with at most 30 records; for example classType 5 appends
			// "&coursewareType=5" after the login suffix.
			String urlStr = server_url	+ "ListCoursewareByPageNumber?pageIndex=1&recordNumber=30" + vzyApp.getLoginTypeStr();

			if(classType != 0) {
				urlStr += "&coursewareType="+classType;
			}

            LogFile.v("requestCourseware:", urlStr);

			// Key "value" carries the body, or "500" for a non-200 status or an IOException; after
			// a MalformedURLException it stays unset, so handler only dismisses the dialog.
			Message msg = new Message();
			Bundle data = new Bundle();

			try {
				HttpPostEvviro request = new HttpPostEvviro(urlStr,
						getApplicationContext());

				List<NameValuePair> params = new ArrayList<NameValuePair>();

				request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpClient httpClient = new DefaultHttpClient();
				// Both connection and read timeouts are 10000 ms, so a dead server reports "500"
				// after about ten seconds per phase.
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 10000);

				HttpResponse response = httpClient.execute(request);

				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

					// The body is decoded as gb2312 whatever charset the response declares.
					String resContent = EntityUtils.toString(response.getEntity(),
							"gb2312");
					data.putString("value", resContent);

				} else // not 200
				{
					data.putString("value", "500");
				}
			}  catch (MalformedURLException e) {
				e.printStackTrace();
			}catch (IOException e) {
				e.printStackTrace();
				data.putString("value", "500");
			}

			msg.setData(data);

			handler.sendMessage(msg);
		}
	};

	/**
	 * Created when the activity is constructed on the main thread, so handleMessage runs there and
	 * may touch views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			String rst = data.getString("value");


			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			if (rst == null || rst.length() == 0)
			{
				return;
			}

			// A failed request is only logged; the list and the visible layout stay as they were.
			if (rst.equals("500"))
			{
				LogFile.v("network", "服务请求失败！");
			} else {

				// The list is cleared before parsing, so a JSONException part way leaves only the
				// items parsed before it, and updateData below still shows them.
				try {
					//update list:
					list.clear();

					JSONObject jsonObj = new JSONObject(rst);

					// Without this flag the method shows the emptied list and returns.
					if(!jsonObj.has("isListCoursewareByPageNumber"))
					{
						Toast.makeText(getApplicationContext(), "服务器正忙！",Toast.LENGTH_SHORT).show();
						updateData();
						return;
					}

					boolean isListCoursewareByPageNumber = jsonObj.getBoolean("isListCoursewareByPageNumber");
					// When the flag is false the list stays empty and the layout visibility is not
					// changed.
					if(isListCoursewareByPageNumber)
					{
						if(jsonObj.has("coursewareNum"))
						{
							int coursewareNum = jsonObj.getInt("coursewareNum");

							// coursewareNum only picks between the empty-state and list layouts;
							// the rows added come from the length of coursewareList.
							if(coursewareNum == 0)
							{
								noListLL.setVisibility(View.VISIBLE);
								ListLL.setVisibility(View.GONE);
							}else{
								noListLL.setVisibility(View.GONE);
								ListLL.setVisibility(View.VISIBLE);

								if(jsonObj.has("coursewareList"))
								{
									JSONArray jsonArr = jsonObj.getJSONArray("coursewareList");
									for (int i = 0; i < jsonArr.length(); i++) {

										// Each get call throws JSONException when its key is
										// missing, which ends the loop for all remaining items.
										JSONObject obj = (JSONObject) jsonArr.opt(i);

										CoursewareResources courseware = new CoursewareResources();

										courseware.setAmount(obj.getInt("amount"));
										courseware.setAuthor(obj.getString("author"));
										courseware.setCollectCount(obj.getInt("collectCount"));
										courseware.setCourswareExplain(obj.getString("courswareExplain"));
										courseware.setCourswareName(obj.getString("courswareName"));
										courseware.setDiscount(obj.getDouble("discount"));
										courseware.setFileName(obj.getString("fileName"));
										courseware.setFileType(obj.getString("fileType"));
										courseware.setFileUrl(obj.getString("fileUrl"));
										courseware.setId(obj.getInt("id"));
										courseware.setPageNumber(obj.getInt("pageNumber"));
										courseware.setPhotoName(obj.getString("photoName"));
										courseware.setPrice(obj.getDouble("price"));

										courseware.setUploadTime(obj.getString("uploadTime"));

										// Items without photoUrls get an empty list, which the
										// adapter checks before loading a preview.
										List<Photo> photoList = new ArrayList<Photo>();
										if(obj.has("photoUrls"))
										{
											JSONArray jsonArrPhoto = obj.getJSONArray("photoUrls");
											for(int j=0;j<jsonArrPhoto.length();j++)
											{
												JSONObject photoJson = (JSONObject) jsonArrPhoto.opt(j);

												Photo photo = new Photo();

												photo.setPhotoName(photoJson.getString("photoName"));
												photo.setPhotoUrl(photoJson.getString("photoUrl"));

												photoList.add(photo);
											}

										}
										courseware.setPhotoUrls(photoList);


										list.add(courseware);
									}

								}

							}
						}
					}

				}catch (JSONException ex) {
					// After logging, control still reaches updateData, so any items parsed so far
					// are shown.
					LogFile.v(ex);
				}

				//show list:
				updateData();

			}
		}
	};

	/**
	 * Same request pattern as requestCourseware, but posts to ListGrade and reports under key
	 * "requestGrade" to handler_requestGrade.
	 */
	Runnable requestGrade = new Runnable() {
		@Override
		public void run() {
			//get Server address:
            String server_url = GlobalData.getConfig().getServerURL();
			String urlStr =server_url+"ListGrade";

			Message msg = new Message();
			Bundle data = new Bundle();

			try {
				HttpPostEvviro request = new HttpPostEvviro(urlStr,
						getApplicationContext());

				List<NameValuePair> params = new ArrayList<NameValuePair>();

				request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 10000);

				HttpResponse response = httpClient.execute(request);

				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

					String resContent = EntityUtils.toString(response.getEntity(),
							"gb2312");
					data.putString("requestGrade", resContent);

				} else // not 200
				{
					data.putString("requestGrade", "500");
				}
			}  catch (MalformedURLException e) {
				e.printStackTrace();
			}catch (IOException e) {
				e.printStackTrace();
				data.putString("requestGrade", "500");
			}

			msg.setData(data);

			handler_requestGrade.sendMessage(msg);
		}
	};

	Handler handler_requestGrade = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			String rst = data.getString("requestGrade");


			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			if (rst == null || rst.length() == 0)
			{
				return;
			}

			if (rst.equals("500"))
			{
				LogFile.v("network", "服务请求失败！");
			} else {
				// Cleared on each successful reply so grades do not repeat across openings of the
				// dialog.
				if(listGrade != null)
				{
					listGrade.clear();
				}
				try {
					JSONObject jsonObj = new JSONObject(rst);
					if(jsonObj.has("isListGrade"))
					{
						boolean isListGrade = jsonObj.getBoolean("isListGrade");
						if(isListGrade)
						{
							if(jsonObj.has("gradeNum"))
							{
								int gradeNum = jsonObj.getInt("gradeNum");
								// With the flag false, gradeNum zero or keys missing, listGrade
								// stays empty and the dialog below still opens.
								if(gradeNum > 0)
								{
									if(jsonObj.has("gradeList"))
									{
										JSONArray jsonArr = jsonObj.getJSONArray("gradeList");
										for (int i = 0; i < jsonArr.length(); i++) {

											JSONObject obj = (JSONObject)jsonArr.opt(i);

											Grade grade = new Grade();

											grade.setClassTypeId(obj.getInt("classTypeId"));
											grade.setExplains(obj.getString("explains"));
											grade.setId(obj.getInt("id"));

											listGrade.add(grade);
										}
									}
								}

							}
						}
					}
					// Opened only when parsing succeeds; a JSONException skips the dialog and
					// prints the trace.
					GradeDialog exceptionalDialog = new GradeDialog(CoursewareResourcesActivity.this,listGrade,itemClickListenerGrade,currentGrade);
					exceptionalDialog.show();

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}

	};


	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Must come before setContentView, or Android throws on requesting a window feature.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		View view = LayoutInflater.from(this).inflate(R.layout.activity_courseware_resources, null);

		//set a view as contentView of this activity:
		setContentView(view);
		vzyApp = (EvviroApplication) getApplicationContext();

		backLL = (LinearLayout)findViewById(R.id.LinearLayout_back_courseware_resources);
		backLL.setOnClickListener(new ClickProxy(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}));

		ListLL = (LinearLayout)findViewById(R.id.LinearLayout_listView);
		noListLL = (LinearLayout)findViewById(R.id.LinearLayout_noListView);

		coursewareListView = (ListView)findViewById(R.id.listview_courseware_resources);
		// itemClickListener is a field initialiser, which runs before onCreate, so it is already
		// non-null here.
		coursewareListView.setOnItemClickListener(itemClickListener);

		// Created before onResume starts the first fetch; handler clears and fills this same list.
		list = new ArrayList<CoursewareResources>();

		arrowImg = (ImageView)findViewById(R.id.imgView_arrow);
		gradeTextView = (TextView)findViewById(R.id.textView_grade);

		gradeChooseLL = (LinearLayout)findViewById(R.id.LinearLayout_courseware_resources_grade);
		gradeChooseLL.setOnClickListener(new ClickProxy(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Arrow points up while the grade request runs; itemClickListenerGrade sets it
				// back down.
				arrowImg.setBackgroundResource(R.drawable.arrow_up);

                loadingDialog = new LoadingDialog(CoursewareResourcesActivity.this,
                        "正在查询，请稍候...", R.drawable.ic_dialog_loading);
                loadingDialog.show();

                //get grade info from server:
                new Thread(requestGrade).start();
			}
		}));

	}

	/**
	 * Builds a new adapter on each call; the adapter copies the list, so rows change only when
	 * this runs again.
	 */
	public void updateData() {

		//update adapter:
		CoursewareResourcesAdapter adapter = new CoursewareResourcesAdapter(this, R.layout.list_item_courseware_resources, list);
		coursewareListView.setAdapter(adapter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "课程资源页面");
	}

	@Override
	protected void onResume() {
		// Every resume, including the first, refetches with the current classType; the previous
		// dialog is dismissed first so no earlier one stays on screen.
		StatService.onPageStart(this, "课程资源页面");

		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		loadingDialog = new LoadingDialog(CoursewareResourcesActivity.this,
				"正在获取课件信息...", R.drawable.ic_dialog_loading);
		loadingDialog.show();

		//get courseware info from server:
		new Thread(requestCourseware).start();
		super.onResume();
	}

	/**
	 * position indexes the activity's list, which has the same order as the adapter's copy made by
	 * updateData.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			//get courseware resources:
			CoursewareResources data = list.get(position);

			Intent intent = new Intent(CoursewareResourcesActivity.this,CoursewareResourcesDetailActivity.class);

			//choose data:
			Bundle bundle = new Bundle();
			// putSerializable requires CoursewareResources to be Serializable; the detail activity
			// reads it under key "courseware".
			bundle.putSerializable("courseware", data);

			//put data:
			intent.putExtras(bundle);

			//forward to other activity:
			startActivity(intent);
		}
	};

}
