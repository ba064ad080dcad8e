/*
 * Builds a screen of legal-video listings: a horizontal strip and four grids of entries, each
 * filled from its own server request. onCreate binds views and click handlers, shows a loading
 * dialog and starts five background threads. Each thread POSTs to a listing URL and hands the raw
 * response text, or the marker "500", to its own Handler on the main thread. Each handler bumps
 * the shared requestNum, dismisses the dialog once five replies have arrived, parses the JSON into
 * LetsGoLawsListInfo entries appended to that section's list, and rebinds a fresh MyListAdapter
 * over that list. Taps open a detail screen by id, and each section's "more" link opens a list
 * keyed by the same programmeType number its request used.
 */
package cn.Evviro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.Evviro.Data.LetsGoLawsListInfo;
import cn.Evviro.Data.UserInfoManager;
import cn.Evviro.Lib.ClickProxy;
import cn.Evviro.Lib.GlobalData;
import cn.Evviro.Lib.HttpPostEvviro;
import cn.Evviro.Lib.LogFile;
import cn.Evviro.MyDialog.OnCancleListener;
import cn.Evviro.MyDialog.OnConfirmListener;
import cn.Evviro.UI.HorizontalListView;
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
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LetsGoLawsListActivity extends Activity {
	/**
	 * View references filled by setView; they stay null until then, and setView only works after
	 * setContentView because findViewById searches the inflated layout.
	 */
	ScrollView scrollView;
	LinearLayout linearLayout_back;
	HorizontalListView horizontalListView;
	ImageView imageView_bac;
	LinearLayout linearLayout_top;
	TextView textView_homeHasLawOfDadMore;
	GridView listView_homeHasLawOfDad;
	TextView textView_legalStoriesInLiteratureMore;
	GridView listView_legalStoriesInLiterature;
	TextView textView_OMGMore;
	GridView listView_OMG;
	TextView textView_legalistTheoryMore;
	GridView listView_legalistTheory;
	ImageView imageView_toTheTop;
	TextView textView_upload;
	LoadingDialog loadingDialog;

	/**
	 * Replaced by a new instance on every upload tap, just before the session token is checked.
	 */
	UserInfoManager userInfo = new UserInfoManager();
	/**
	 * Each stays null until its section's handler runs, and is then replaced by a new adapter
	 * rather than refreshed.
	 */
	MyListAdapter horizontalListView_adapter = null;
	MyListAdapter homeHasLawOfDad_adapter = null;
	MyListAdapter legalStoriesInLiterature_adapter = null;
	MyListAdapter OMG_adapter = null;
	MyListAdapter legalistTheory_adapter = null;
	/**
	 * Backing lists for the five sections. The adapters hold these same list objects, and the
	 * click handlers index into them by tap position, so list order must match display order.
	 * Entries are only appended, once per reply.
	 */
	List<LetsGoLawsListInfo> horizontalListView_infoListData = new ArrayList<LetsGoLawsListInfo>();
	List<LetsGoLawsListInfo> homeHasLawOfDad_infoListData = new ArrayList<LetsGoLawsListInfo>();
	List<LetsGoLawsListInfo> legalStoriesInLiterature_infoListData = new ArrayList<LetsGoLawsListInfo>();
	List<LetsGoLawsListInfo> OMG_infoListData = new ArrayList<LetsGoLawsListInfo>();
	List<LetsGoLawsListInfo> legalistTheory_infoListData = new ArrayList<LetsGoLawsListInfo>();
	/**
	 * Count of handled replies, shared by all five handlers. They all run on the main thread, so
	 * the increments never interleave; reaching 5 ends the loading phase.
	 */
	int requestNum = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; requesting a window feature after content has been
		// added throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_lets_go_laws_list);

		// setView has to run first because setListener dereferences the views it looks up.
		setView();
		setListener();

		// Posted so the sizing runs after the view is attached and laid out; read directly in
		// onCreate, getMeasuredWidth would still be 0.
		linearLayout_top.post(new Runnable() {

			@Override
			public void run() {
				// The image's width is the basis for both heights. A measured width of 1080 px
				// gives the image 1080/10*8 = 864 px and the top block 1080/3*2 = 720 px; division
				// happens first, so 1085 px gives 108*8 = 864 and 361*2 = 722.
				int imageHeight = imageView_bac.getMeasuredWidth();

				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						imageHeight / 10 * 8);
				// A negative margin in pixels pulls whatever follows up by 16 px, so it overlaps
				// the image's lower edge.
				lp.bottomMargin = -16;

				imageView_bac.setLayoutParams(lp);

				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, imageHeight / 3
								* 2);

				linearLayout_top.setLayoutParams(llp);
			}
		});

		// Shown before the threads start so it covers the whole load; whichever handler brings
		// requestNum to 5 dismisses it.
		loadingDialog = new LoadingDialog(this, "正在加载...",
				R.drawable.ic_dialog_loading);
		loadingDialog.show();

		// The five requests run concurrently and may finish in any order; each section fills
		// independently when its own reply arrives, and the counter, not the order, decides when
		// loading ends.
		new Thread(requestListProgrammeLLSInfo).start();
		new Thread(request1).start();
		new Thread(request2).start();
		new Thread(request3).start();
		new Thread(request4).start();
	};

	private void setView() {

		scrollView = (ScrollView) findViewById(R.id.scrollView);
		linearLayout_back = (LinearLayout) findViewById(R.id.linearLayout_back);
		horizontalListView = (HorizontalListView) findViewById(R.id.horizontalListView);
		imageView_bac = (ImageView) findViewById(R.id.imageView_bac);
		linearLayout_top = (LinearLayout) findViewById(R.id.linearLayout_top);
		textView_homeHasLawOfDadMore = (TextView) findViewById(R.id.textView_homeHasLawOfDadMore);
		listView_homeHasLawOfDad = (GridView) findViewById(R.id.listView_homeHasLawOfDad);
		textView_legalStoriesInLiteratureMore = (TextView) findViewById(R.id.textView_legalStoriesInLiteratureMore);
		listView_legalStoriesInLiterature = (GridView) findViewById(R.id.listView_legalStoriesInLiterature);
		textView_OMGMore = (TextView) findViewById(R.id.textView_OMGMore);
		listView_OMG = (GridView) findViewById(R.id.listView_OMG);
		textView_legalistTheoryMore = (TextView) findViewById(R.id.textView_legalistTheoryMore);
		listView_legalistTheory = (GridView) findViewById(R.id.listView_legalistTheory);
		imageView_toTheTop = (ImageView) findViewById(R.id.imageView_toTheTop);
		textView_upload = (TextView) findViewById(R.id.textView_upload);

	}

	private void setListener() {

		linearLayout_back.setOnClickListener(new ClickProxy(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Ends the activity, which leads to onDestroy clearing the handlers'
						// queued messages.
						finish();
					}
				}));

		horizontalListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the tapped position and maps straight into
				// horizontalListView_infoListData, the list behind the strip's adapter. Strip
				// entries open the play-details screen, while grid entries go through columnVideo.
				Intent intent = new Intent(getApplicationContext(),
						LetsGoLawsVideoPlayDetailsActivity.class);
				intent.putExtra("id", horizontalListView_infoListData.get(arg2)
						.getId());
				startActivity(intent);
			}
		});

		listView_homeHasLawOfDad.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Same position-to-list mapping for the first grid; a grid has no items to tap
				// until its adapter is set, so the index always exists in the list.
				columnVideo(homeHasLawOfDad_infoListData.get(arg2).getId());
			}
		});

		listView_legalStoriesInLiterature
				.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						columnVideo(legalStoriesInLiterature_infoListData
								.get(arg2).getId());

					}
				});

		listView_OMG.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				columnVideo(OMG_infoListData.get(arg2).getId());
			}
		});

		listView_legalistTheory.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				columnVideo(legalistTheory_infoListData.get(arg2).getId());
			}
		});

		// The number is a programmeType: 1 to 4 match the programmeType query values of request1
		// to request4, so each "more" link continues the section shown above it, with the heading
		// passed as the title.
		textView_homeHasLawOfDadMore.setOnClickListener(new ClickProxy(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						columnVideoMore(1, "家有律爸");
					}
				}));

		textView_legalStoriesInLiteratureMore
				.setOnClickListener(new ClickProxy(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						columnVideoMore(2, "文学中的法律故事");
					}
				}));

		textView_OMGMore.setOnClickListener(new ClickProxy(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						columnVideoMore(3, "OMG,你可长点心");
					}
				}));

		textView_legalistTheoryMore.setOnClickListener(new ClickProxy(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						columnVideoMore(4, "法家说法");
					}
				}));

		textView_upload.setOnClickListener(new ClickProxy(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						userInfo = new UserInfoManager();
						// An empty session token counts as not logged in: the dialog offers the
						// login screen on confirm and does nothing on cancel. With a token, the
						// upload screen opens directly.
						if (userInfo.getSessionToken().equals("")) {
							MyDialog.show(LetsGoLawsListActivity.this,
									"您尚未登录，是否去登录？", "取消", "确认",
									new OnConfirmListener() {

										@Override
										public void onConfirmClick() {
											Intent intent = new Intent(
													getApplicationContext(),
													LoginActivity_Platform.class);
											startActivity(intent);
										}
									}, new OnCancleListener() {

										@Override
										public void onCancleClick() {
										}
									});
						} else {
							Intent intent = new Intent(getApplicationContext(),
									UploadVideoActivity.class);
							startActivity(intent);
						}
					}
				}));

		imageView_toTheTop.setOnClickListener(new ClickProxy(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// FOCUS_UP scrolls to the top of the content and moves focus to the first
						// focusable view there.
						scrollView.fullScroll(ScrollView.FOCUS_UP);
					}
				}));

	}

	/**
	 * Opens the column-video details for one grid entry, using the same "id" extra key the strip
	 * uses for its own details screen.
	 */
	public void columnVideo(String id) {
		Intent intent = new Intent(getApplicationContext(),
				ColumnVideoDetailsActivity.class);
		intent.putExtra("id", id);
		startActivity(intent);
	}

	/**
	 * Shared by the four "more" links; programmeType is stored as an int extra, so the receiving
	 * screen has to read it with an int getter.
	 */
	public void columnVideoMore(int item, String title) {
		Intent intent = new Intent(getApplicationContext(),
				LetsGoLawsListMoreActivity.class);
		intent.putExtra("programmeType", item);
		intent.putExtra("title", title);
		startActivity(intent);
	}

	/**
	 * Serves both the strip and the grids. A true flag selects the grid item layout, and false
	 * selects the strip layout sized from the screen. It keeps a reference to the caller's list,
	 * not a copy, so entries appended to that list are what it shows.
	 */
	public class MyListAdapter extends BaseAdapter {
		private List<LetsGoLawsListInfo> list = new ArrayList<LetsGoLawsListInfo>();
		private Context context;
		boolean recommendRadioFlag = true;
		int itemWidth = 0;

		public MyListAdapter(Context context,
				List<LetsGoLawsListInfo> listInfo, boolean flag, int width) {
			this.context = context;
			this.list = listInfo;
			this.recommendRadioFlag = flag;
			this.itemWidth = width;
		}

		/**
		 * Only the list reference changes; no views are refreshed here.
		 */
		public void setListData(List<LetsGoLawsListInfo> listInfo) {
			this.list = listInfo;
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so the view shows no rows instead of throwing.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids follow list order and are not tied to
			// entries.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			MyViewHolder myViewHolder = null;

			// convertView is null only when no recycled row is available. A new row is then
			// inflated and its two child lookups are cached in a MyViewHolder attached with
			// setTag, so recycled rows skip findViewById.
			if (convertView == null) {
				myViewHolder = new MyViewHolder();
				if (recommendRadioFlag) {
					// Inflating with a null parent drops the layout root's own layout params, so
					// the container applies its defaults for grid rows.
					convertView = LayoutInflater.from(context).inflate(
							R.layout.list_item_lets_go_laws, null);

					myViewHolder.imageView_moviePhoto = (ImageView) convertView
							.findViewById(R.id.imageView_moviePhoto);
					myViewHolder.textView_movieName = (TextView) convertView
							.findViewById(R.id.textView_movieName);
				} else {
					convertView = LayoutInflater.from(context).inflate(
							R.layout.list_item_lets_go_laws_two, null);

					Resources resources = context.getResources();
					DisplayMetrics dm = resources.getDisplayMetrics();
					float density = dm.density;
					int gridWith = dm.widthPixels;
					// Strip items are sized from the screen, not the parent. On a 1080 px wide
					// screen the width is 1080/10*8 = 864 px and the height is 864/5*3 = 516 px,
					// roughly a 5:3 box.
					int width = gridWith / 10 * 8;// 设置图片的相对于屏幕的宽
					int height = width / 5 * 3;// 设置图片的相对于屏幕的高

					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							width, height);
					// Gives the row an explicit size, since the null-parent inflate left it
					// without layout params.
					convertView.setLayoutParams(params);

					myViewHolder.imageView_moviePhoto = (ImageView) convertView
							.findViewById(R.id.imageView_moviePhoto);
					myViewHolder.textView_movieName = (TextView) convertView
							.findViewById(R.id.textView_movieName);
				}
				convertView.setTag(myViewHolder);
			} else {
				myViewHolder = (MyViewHolder) convertView.getTag();
			}

			// Binding runs for new and recycled rows alike, so the title is always reset to the
			// entry at this position.
			LetsGoLawsListInfo info = list.get(position);
			myViewHolder.textView_movieName.setText(info.getTitle());
			String photoUrl = info.getPhotoNameUrl();
			// The image load is skipped only for an empty-string URL. fit().centerCrop() scales to
			// the ImageView's bounds and crops the overflow, with a gray placeholder while loading
			// and a fallback drawable on failure. Picasso cancels an earlier load aimed at the
			// same ImageView when a recycled row is rebound.
			if (!"".equals(photoUrl)) {
				Picasso.with(context).load(photoUrl).fit().centerCrop()
						.placeholder(R.color.back_gray)
						.error(R.drawable.face_white_1)
						.into(myViewHolder.imageView_moviePhoto);
			}

			return convertView;
		}
	}

	/**
	 * Holds a row's two child views so getView can rebind without searching the hierarchy again.
	 */
	public class MyViewHolder {
		ImageView imageView_moviePhoto;
		TextView textView_movieName;

	}

	/**
	 * Runs on a worker thread and fetches the first page of 10 strip entries. The form body is
	 * empty, and every parameter rides in the query string.
	 */
	Runnable requestListProgrammeLLSInfo = new Runnable() {

		@Override
		public void run() {
			// The server base URL is read when the thread runs, not when the activity is built.
			String server_url = GlobalData.getConfig().getServerURL();
			String urlStr = server_url
					+ "ListProgrammeLLSInfoByPage?pageIndex=1&recordNumber=10&loginType=2";

			Message msg = new Message();
			Bundle data = new Bundle();
			try {

				HttpPostEvviro request = new HttpPostEvviro(urlStr,
						getApplicationContext());

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

				// A new client for each request, with 10-second connect and read timeouts; a
				// timeout surfaces as an IOException and becomes "500".
				DefaultHttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 10000);
				HttpResponse response = httpClient.execute(request);

				// Every status other than 200 collapses into the same "500" marker, so the handler
				// sees one kind of failure whatever the code was.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// gb2312 is only the fallback charset; EntityUtils uses the charset from the
					// response's Content-Type when it names one.
					String resContent = EntityUtils.toString(
							response.getEntity(), "gb2312");

					data.putString("requestListProgrammeLLSInfo", resContent);
				} else {
					data.putString("requestListProgrammeLLSInfo", "500");
				}

			} catch (MalformedURLException e) {
				// MalformedURLException is a subclass of IOException and is caught first. This
				// path leaves the bundle empty, so the handler gets null, parses nothing, and
				// still counts the reply.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				data.putString("requestListProgrammeLLSInfo", "500");
			}

			// Reached after every caught failure too, so each completed run posts exactly one
			// message and requestNum still advances.
			msg.setData(data);
			handler_requestListProgrammeLLSInfo.sendMessage(msg);

		}
	};

	/**
	 * Created in a field initializer while the activity is constructed on the main thread, so it
	 * is bound to the main looper and handleMessage can touch views and the section lists.
	 */
	Handler handler_requestListProgrammeLLSInfo = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			String rst = msg.getData().getString("requestListProgrammeLLSInfo");
			// The counter advances before the reply is checked, so failures and empty replies
			// count toward the five like successes do. The && short-circuits: once onDestroy has
			// nulled loadingDialog, the counter stops changing.
			if (loadingDialog != null && (++requestNum) >= 5) {
				loadingDialog.dismiss();
				scrollView.fullScroll(ScrollView.FOCUS_UP);
			}

			// A null or empty reply parses nothing and rebuilds no adapter.
			if (rst == null || rst.length() == 0) {
			} else if (rst.equals("500")) {
				LogFile.v("network", "服务请求失败！");
			} else {
				try {
					JSONObject jsonObj = new JSONObject(rst);

					// Entries are read only when the flag key is present and true. A missing flag
					// leaves it false, so nothing is added, though the adapter is still rebuilt
					// below.
					boolean isBySessionToken = false;
					if (jsonObj.has("isListProgrammeLLSInfoByPage")) {
						isBySessionToken = jsonObj
								.getBoolean("isListProgrammeLLSInfoByPage");

						if (jsonObj.has("programmeLLSInfoTotalNumber")) {
							// The total is read but not stored; getInt still throws JSONException
							// for a non-numeric value, which abandons the whole reply.
							jsonObj.getInt("programmeLLSInfoTotalNumber");
						}
					}

					if (isBySessionToken) {
						if (jsonObj.has("programmeLLSInfoList")) {
							JSONArray objarr = jsonObj
									.getJSONArray("programmeLLSInfoList");
							for (int i = 0; i < objarr.length(); i++) {
								JSONObject obj = objarr.getJSONObject(i);

								LetsGoLawsListInfo info = new LetsGoLawsListInfo();
								// Each field is optional, and a missing key leaves that property
								// unset. getString turns non-string JSON values into text.
								if (obj.has("id")) {
									info.setId(obj.getString("id"));
								}

								if (obj.has("title")) {
									info.setTitle(obj.getString("title"));
								}

								if (obj.has("photoNameUrl")) {
									info.setPhotoNameUrl(obj
											.getString("photoNameUrl"));
								}

								// Appended to the list the strip's adapter will wrap. This request
								// runs once per activity, so the list holds at most one page.
								horizontalListView_infoListData.add(info);
							}
						} else {
							// Reached only when the flag is true but the list key is absent.
							Toast.makeText(LetsGoLawsListActivity.this, "没有更多了",
									Toast.LENGTH_SHORT).show();
						}
					}
					// Rebuilds the strip even when nothing was added. A JSONException anywhere
					// above skips this call, leaving the strip without an adapter.
					updateHorizontalListView();
				} catch (JSONException e) {
					LogFile.v(e);
				}
			}
		}

	};

	/**
	 * Same flow as the strip request, but for the first grid: page 1 of 4 entries with
	 * programmeType=1, with the reply under bundle key "request1" going to handler_request1.
	 * request2 to request4 differ only in programmeType, bundle key and target handler.
	 */
	Runnable request1 = new Runnable() {

		@Override
		public void run() {
			String server_url = GlobalData.getConfig().getServerURL();
			String urlStr = server_url
					+ "ListProgrammePlatfromVideoInfoByPage?pageIndex=1&recordNumber=4&programmeType=1&loginType=2";

			Message msg = new Message();
			Bundle data = new Bundle();
			try {

				HttpPostEvviro request = new HttpPostEvviro(urlStr,
						getApplicationContext());

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

				DefaultHttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 10000);
				HttpResponse response = httpClient.execute(request);

				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String resContent = EntityUtils.toString(
							response.getEntity(), "gb2312");

					data.putString("request1", resContent);
				} else {
					data.putString("request1", "500");
				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				data.putString("request1", "500");
			}

			msg.setData(data);
			handler_request1.sendMessage(msg);

		}
	};

	/**
	 * Parses the video-list reply format, whose flag, total and list keys differ from the strip's.
	 * It fills homeHasLawOfDad_infoListData and rebuilds the first grid's adapter, with the same
	 * counting and failure handling as the strip handler.
	 */
	Handler handler_request1 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			String rst = msg.getData().getString("request1");
			// Whichever of the five handlers runs fifth dismisses the dialog and scrolls back to
			// the top.
			if (loadingDialog != null && (++requestNum) >= 5) {
				loadingDialog.dismiss();
				scrollView.fullScroll(ScrollView.FOCUS_UP);
			}

			if (rst == null || rst.length() == 0) {
			} else if (rst.equals("500")) {
				LogFile.v("network", "服务请求失败！");
			} else {
				try {
					JSONObject jsonObj = new JSONObject(rst);

					boolean isBySessionToken = false;
					if (jsonObj.has("isListProgrammePlatfromVideoInfoByPage")) {
						isBySessionToken = jsonObj
								.getBoolean("isListProgrammePlatfromVideoInfoByPage");

						if (jsonObj.has("programmePlatfromVideoInfoTotalNum")) {
							jsonObj.getInt("programmePlatfromVideoInfoTotalNum");
						}
					}

					if (isBySessionToken) {
						if (jsonObj.has("programmePlatfromVideoInfoList")) {
							JSONArray objarr = jsonObj
									.getJSONArray("programmePlatfromVideoInfoList");
							for (int i = 0; i < objarr.length(); i++) {
								JSONObject obj = objarr.getJSONObject(i);

								LetsGoLawsListInfo info = new LetsGoLawsListInfo();
								if (obj.has("id")) {
									info.setId(obj.getString("id"));
								}

								if (obj.has("title")) {
									info.setTitle(obj.getString("title"));
								}

								if (obj.has("photoNameUrl")) {
									info.setPhotoNameUrl(obj
											.getString("photoNameUrl"));
								}

								homeHasLawOfDad_infoListData.add(info);
							}
						} else {
							Toast.makeText(LetsGoLawsListActivity.this, "没有更多了",
									Toast.LENGTH_SHORT).show();
						}
					}

					// Rebuilt even when the flag was false; skipped only when parsing threw.
					updateHomeHasLawOfDadListView();
				} catch (JSONException e) {
					LogFile.v(e);
				}
			}
		}

	};

	/**
	 * Fetches grid section 2 (programmeType=2) and replies to handler_request2 under key
	 * "request2".
	 */
	Runnable request2 = new Runnable() {

		@Override
		public void run() {
			String server_url = GlobalData.getConfig().getServerURL();
			String urlStr = server_url
					+ "ListProgrammePlatfromVideoInfoByPage?pageIndex=1&recordNumber=4&programmeType=2&loginType=2";

			Message msg = new Message();
			Bundle data = new Bundle();
			try {

				HttpPostEvviro request = new HttpPostEvviro(urlStr,
						getApplicationContext());

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

				DefaultHttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 10000);
				HttpResponse response = httpClient.execute(request);

				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String resContent = EntityUtils.toString(
							response.getEntity(), "gb2312");

					data.putString("request2", resContent);
				} else {
					data.putString("request2", "500");
				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				data.putString("request2", "500");
			}

			msg.setData(data);
			handler_request2.sendMessage(msg);

		}
	};

	/**
	 * Fills legalStoriesInLiterature_infoListData from the video-list format and rebinds the
	 * second grid.
	 */
	Handler handler_request2 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			String rst = msg.getData().getString("request2");
			if (loadingDialog != null && (++requestNum) >= 5) {
				loadingDialog.dismiss();
				scrollView.fullScroll(ScrollView.FOCUS_UP);
			}

			if (rst == null || rst.length() == 0) {
			} else if (rst.equals("500")) {
				LogFile.v("network", "服务请求失败！");
			} else {
				try {
					JSONObject jsonObj = new JSONObject(rst);

					boolean isBySessionToken = false;
					if (jsonObj.has("isListProgrammePlatfromVideoInfoByPage")) {
						isBySessionToken = jsonObj
								.getBoolean("isListProgrammePlatfromVideoInfoByPage");

						if (jsonObj.has("programmePlatfromVideoInfoTotalNum")) {
							jsonObj.getInt("programmePlatfromVideoInfoTotalNum");
						}
					}

					if (isBySessionToken) {
						if (jsonObj.has("programmePlatfromVideoInfoList")) {
							JSONArray objarr = jsonObj
									.getJSONArray("programmePlatfromVideoInfoList");
							for (int i = 0; i < objarr.length(); i++) {
								JSONObject obj = objarr.getJSONObject(i);

								LetsGoLawsListInfo info = new LetsGoLawsListInfo();
								if (obj.has("id")) {
									info.setId(obj.getString("id"));
								}

								if (obj.has("title")) {
									info.setTitle(obj.getString("title"));
								}

								if (obj.has("photoNameUrl")) {
									info.setPhotoNameUrl(obj
											.getString("photoNameUrl"));
								}

								legalStoriesInLiterature_infoListData
										.add(info);
							}
						} else {
							Toast.makeText(LetsGoLawsListActivity.this, "没有更多了",
									Toast.LENGTH_SHORT).show();
						}
					}

					updateLegalStoriesInLiteratureListView();
				} catch (JSONException e) {
					LogFile.v(e);
				}
			}
		}

	};

	/**
	 * Fetches grid section 3 (programmeType=3) and replies to handler_request3 under key
	 * "request3".
	 */
	Runnable request3 = new Runnable() {

		@Override
		public void run() {
			String server_url = GlobalData.getConfig().getServerURL();
			String urlStr = server_url
					+ "ListProgrammePlatfromVideoInfoByPage?pageIndex=1&recordNumber=4&programmeType=3&loginType=2";

			Message msg = new Message();
			Bundle data = new Bundle();
			try {

				HttpPostEvviro request = new HttpPostEvviro(urlStr,
						getApplicationContext());

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

				DefaultHttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 10000);
				HttpResponse response = httpClient.execute(request);

				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String resContent = EntityUtils.toString(
							response.getEntity(), "gb2312");

					data.putString("request3", resContent);
				} else {
					data.putString("request3", "500");
				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				data.putString("request3", "500");
			}

			msg.setData(data);
			handler_request3.sendMessage(msg);

		}
	};

	/**
	 * Fills OMG_infoListData and rebinds the third grid, counting toward the same five-reply
	 * threshold.
	 */
	Handler handler_request3 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			String rst = msg.getData().getString("request3");
			if (loadingDialog != null && (++requestNum) >= 5) {
				loadingDialog.dismiss();
				scrollView.fullScroll(ScrollView.FOCUS_UP);
			}

			if (rst == null || rst.length() == 0) {
			} else if (rst.equals("500")) {
				LogFile.v("network", "服务请求失败！");
			} else {
				try {
					JSONObject jsonObj = new JSONObject(rst);

					boolean isBySessionToken = false;
					if (jsonObj.has("isListProgrammePlatfromVideoInfoByPage")) {
						isBySessionToken = jsonObj
								.getBoolean("isListProgrammePlatfromVideoInfoByPage");

						if (jsonObj.has("programmePlatfromVideoInfoTotalNum")) {
							jsonObj.getInt("programmePlatfromVideoInfoTotalNum");
						}
					}

					if (isBySessionToken) {
						if (jsonObj.has("programmePlatfromVideoInfoList")) {
							JSONArray objarr = jsonObj
									.getJSONArray("programmePlatfromVideoInfoList");
							for (int i = 0; i < objarr.length(); i++) {
								JSONObject obj = objarr.getJSONObject(i);

								LetsGoLawsListInfo info = new LetsGoLawsListInfo();
								if (obj.has("id")) {
									info.setId(obj.getString("id"));
								}

								if (obj.has("title")) {
									info.setTitle(obj.getString("title"));
								}

								if (obj.has("photoNameUrl")) {
									info.setPhotoNameUrl(obj
											.getString("photoNameUrl"));
								}

								OMG_infoListData.add(info);
							}
						} else {
							Toast.makeText(LetsGoLawsListActivity.this, "没有更多了",
									Toast.LENGTH_SHORT).show();
						}
					}
					updateOMGListView();
				} catch (JSONException e) {
					LogFile.v(e);
				}
			}
		}

	};

	/**
	 * Fetches grid section 4 (programmeType=4) and replies to handler_request4 under key
	 * "request4".
	 */
	Runnable request4 = new Runnable() {

		@Override
		public void run() {
			String server_url = GlobalData.getConfig().getServerURL();
			String urlStr = server_url
					+ "ListProgrammePlatfromVideoInfoByPage?pageIndex=1&recordNumber=4&programmeType=4&loginType=2";

			Message msg = new Message();
			Bundle data = new Bundle();
			try {

				HttpPostEvviro request = new HttpPostEvviro(urlStr,
						getApplicationContext());

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

				DefaultHttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 10000);
				HttpResponse response = httpClient.execute(request);

				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String resContent = EntityUtils.toString(
							response.getEntity(), "gb2312");

					data.putString("request4", resContent);
				} else {
					data.putString("request4", "500");
				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				data.putString("request4", "500");
			}

			msg.setData(data);
			handler_request4.sendMessage(msg);

		}
	};

	/**
	 * Fills legalistTheory_infoListData and rebinds the fourth grid; same null, "500" and
	 * JSON-error paths as the other handlers.
	 */
	Handler handler_request4 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			String rst = msg.getData().getString("request4");
			if (loadingDialog != null && (++requestNum) >= 5) {
				loadingDialog.dismiss();
				scrollView.fullScroll(ScrollView.FOCUS_UP);
			}

			if (rst == null || rst.length() == 0) {
			} else if (rst.equals("500")) {
				LogFile.v("network", "服务请求失败！");
			} else {
				try {
					JSONObject jsonObj = new JSONObject(rst);

					boolean isBySessionToken = false;
					if (jsonObj.has("isListProgrammePlatfromVideoInfoByPage")) {
						isBySessionToken = jsonObj
								.getBoolean("isListProgrammePlatfromVideoInfoByPage");

						if (jsonObj.has("programmePlatfromVideoInfoTotalNum")) {
							jsonObj.getInt("programmePlatfromVideoInfoTotalNum");
						}
					}

					if (isBySessionToken) {
						if (jsonObj.has("programmePlatfromVideoInfoList")) {
							JSONArray objarr = jsonObj
									.getJSONArray("programmePlatfromVideoInfoList");
							for (int i = 0; i < objarr.length(); i++) {
								JSONObject obj = objarr.getJSONObject(i);

								LetsGoLawsListInfo info = new LetsGoLawsListInfo();
								if (obj.has("id")) {
									info.setId(obj.getString("id"));
								}

								if (obj.has("title")) {
									info.setTitle(obj.getString("title"));
								}

								if (obj.has("photoNameUrl")) {
									info.setPhotoNameUrl(obj
											.getString("photoNameUrl"));
								}

								legalistTheory_infoListData.add(info);
							}
						} else {
							Toast.makeText(LetsGoLawsListActivity.this, "没有更多了",
									Toast.LENGTH_SHORT).show();
						}
					}

					updateLegalistTheoryListView();
				} catch (JSONException e) {
					LogFile.v(e);
				}
			}
		}

	};

	/**
	 * A new adapter is set each time; setAdapter resets the grid, which then reads the list's
	 * current contents.
	 */
	private void updateHomeHasLawOfDadListView() {
		homeHasLawOfDad_adapter = new MyListAdapter(this,
				homeHasLawOfDad_infoListData, true, 0);
		listView_homeHasLawOfDad.setAdapter(homeHasLawOfDad_adapter);
	}

	private void updateLegalStoriesInLiteratureListView() {
		legalStoriesInLiterature_adapter = new MyListAdapter(this,
				legalStoriesInLiterature_infoListData, true, 0);
		listView_legalStoriesInLiterature
				.setAdapter(legalStoriesInLiterature_adapter);
	}

	private void updateOMGListView() {
		OMG_adapter = new MyListAdapter(this, OMG_infoListData, true, 0);
		listView_OMG.setAdapter(OMG_adapter);
	}

	private void updateLegalistTheoryListView() {
		legalistTheory_adapter = new MyListAdapter(this,
				legalistTheory_infoListData, true, 0);
		listView_legalistTheory.setAdapter(legalistTheory_adapter);
	}

	/**
	 * Derives an item width from the parent. For a 1080 px parent with 20 px left padding and a 10
	 * px divider: 1080 - (20 + 20) = 1040, then 1040/10*9 = 936. A null parent leaves 0; a parent
	 * not yet laid out reports width 0, giving (0 - 40)/10*9 = -36.
	 */
	private void updateHorizontalListView() {
		ViewGroup mViewGroup = (ViewGroup) horizontalListView.getParent();
		int itemWidth = 0;
		if (mViewGroup != null) {
			int viewWidth = mViewGroup.getWidth();
			int left = horizontalListView.getPaddingLeft();// 控件左边距
			int dimensions = horizontalListView.getDividerWidth() * 2;// 图片间的间距
			int windowsMiddleWidth = viewWidth - (left + dimensions);
			itemWidth = windowsMiddleWidth / 10 * 9;
		}

		// The false flag makes the adapter use the screen-sized strip layout.
		horizontalListView_adapter = new MyListAdapter(this,
				horizontalListView_infoListData, false, itemWidth);
		horizontalListView.setAdapter(horizontalListView_adapter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Uses the same label as onPageStart in onResume, so both calls refer to the same page.
		StatService.onPageEnd(this, "出发吧律令师页面");

	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "出发吧律令师页面");

	}

	@Override
	protected void onDestroy() {
		// removeCallbacksAndMessages(null) drops every queued message for each handler, so replies
		// already waiting in the queue are not parsed into a destroyed activity.
		handler_requestListProgrammeLLSInfo.removeCallbacksAndMessages(null);
		handler_request1.removeCallbacksAndMessages(null);
		handler_request2.removeCallbacksAndMessages(null);
		handler_request3.removeCallbacksAndMessages(null);
		handler_request4.removeCallbacksAndMessages(null);
		// Cleared so responses arriving after destroy no longer touch the dialog.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		super.onDestroy();
	}

}
