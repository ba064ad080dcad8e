/*
 * Fetches law-knowledge items page by page from the server and appends them to one shared list
 * shown in a ListView. A Runnable posts a form request on a new thread and hands the raw response
 * to a main-thread Handler. The Handler parses the JSON, derives pageCount from the total and
 * fills listData. It creates the adapter on the first parsed response and refreshes it after that.
 * An idle scroll at the bottom advances pageIndex and starts the next fetch, and failures step
 * pageIndex back so the same page is fetched again.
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.Evviro.Data.UserInfoManager;
import cn.Evviro.Data.YouthRightPreventListInfo;
import cn.Evviro.Lib.ClickProxy;
import cn.Evviro.Lib.GlobalData;
import cn.Evviro.Lib.HttpPostEvviro;
import cn.Evviro.Lib.LogFile;
import cn.Evviro.UI.LoadingDialog;

import com.baidu.mobstat.StatService;
import com.squareup.picasso.Picasso;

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

/**
 * Paged list of law-knowledge items. Pages are fetched on a worker thread and parsed on the main
 * thread, and rows are appended to listData. Tapping a row opens the detail screen.
 */
public class LawKnowledgeListActivity extends Activity {
	EvviroApplication vzyApp = null;
	UserInfoManager userInfo = new UserInfoManager();

	LinearLayout backLL = null;
	ListView listView_orderList;
	String cartoonId;
	MyListAdapter adapter = null;
	LoadingDialog loadingDialog = null;

	List<YouthRightPreventListInfo> listData = new ArrayList<YouthRightPreventListInfo>();

	/**
	 * One-based page number, read by the worker thread when it builds the request URL.
	 */
	int pageIndex = 1;
	/**
	 * Page size, used both in the request and in the pageCount calculation.
	 */
	int recordNumber = 10;
	/**
	 * Stays 0 until a response carries lawKnowledgeTotalNum. Until then, reaching the bottom only
	 * shows the "no more" toast.
	 */
	int pageCount = 0;
	/**
	 * True until the first response has been parsed. That response creates the adapter, and later
	 * ones only notify it.
	 */
	boolean requestFlag = true;

	private int lastVisibleItemPosition = 0;

	// 列表滚动中时置为true
	private boolean scrollFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_law_knowledge_list);
		vzyApp = (EvviroApplication) getApplicationContext();

		setView();

		setListener();

		loadingDialog = new LoadingDialog(this, "正在加载，请稍候...", R.drawable.ic_dialog_loading);
		// The Handler dismisses this dialog when the response arrives, whether it succeeded or
		// failed.
		loadingDialog.show();
		new Thread(requestListLawKnowledge).start();
	}

	// 界面控件相关设置
	private void setView() {
		backLL = (LinearLayout) findViewById(R.id.LinearLayout_back_cartoon);

		listView_orderList = (ListView) findViewById(R.id.listView_order);
	}

	private void setListener() {
		backLL.setOnClickListener(new ClickProxy(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}));

		listView_orderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getApplicationContext(), LawKnowledgeDetailActivity.class);
				Bundle bundle = new Bundle();
				// position indexes listData directly because the adapter holds that same
				// list object.
				bundle.putString("lawKnowledgeId", listData.get(position).getId());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		listView_orderList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				switch (scrollState) {
				// 当不滚动时
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// 判断滚动到底部
					boolean flag = isListViewReachBottomEdge(absListView);
					if (flag) {
						// 还有下一页时加载下一页
						if (pageIndex < pageCount) {
							pageIndex++;
							// A new dialog replaces the field, so the Handler dismisses the most
							// recently shown one.
							loadingDialog = new LoadingDialog(LawKnowledgeListActivity.this, "正在加载，请稍候...", R.drawable.ic_dialog_loading);
							loadingDialog.show();
							new Thread(requestListLawKnowledge).start();
						} else {
							Toast.makeText(LawKnowledgeListActivity.this, "没有更多了", Toast.LENGTH_SHORT).show();
						}
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					// 用户触摸滚动时
					scrollFlag = true;
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					// 滚动做出了抛的动作
					scrollFlag = true;
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * 判断ListView是否滚动到底部
	 */
	public boolean isListViewReachBottomEdge(final AbsListView listView) {
		boolean result = false;
		// On an empty list both sides are -1, and getChildAt(-1) returns null, so the result is
		// false.
		if (listView.getLastVisiblePosition() == (listView.getCount() - 1)) {
			final View bottomChildView = listView.getChildAt(listView.getLastVisiblePosition() - listView.getFirstVisiblePosition());
			// The last row must be fully inside the list. If its bottom is still below the list's
			// height, the list has not yet reached the bottom.
			result = (bottomChildView != null && listView.getHeight() >= bottomChildView.getBottom());
		}
		return result;
	}

	private void updateListView() {
		// The adapter wraps listData itself, so rows added later appear after notifyDataSetChanged
		// without building a new adapter.
		adapter = new MyListAdapter(LawKnowledgeListActivity.this, listData);
		listView_orderList.setAdapter(adapter);
	}

	// 请求脚本对象
	Runnable requestListLawKnowledge = new Runnable() {
		@Override
		public void run() {
			String server_url = GlobalData.getConfig().getServerURL();
			// pageIndex is read here on the worker thread, after the scroll listener has already
			// incremented it.
			String urlStr = server_url + "ListLawKnowledgeByPageNumber?loginType=2&pageIndex=" + pageIndex + "&recordNumber=" + recordNumber + vzyApp.getLoginTypeStr();
			Message msg = new Message();
			Bundle data = new Bundle();
			try {
				HttpPostEvviro request = new HttpPostEvviro(urlStr, getApplicationContext());

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// The POST body is an empty form. All parameters travel in the query string.
				request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

				HttpClient httpClient = new DefaultHttpClient();// 创建实例
				// 设置请求和传输超时时间
				httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
				HttpResponse response = httpClient.execute(request);

				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// The body is decoded as GB2312 before being passed on as text.
					String resContent = EntityUtils.toString(response.getEntity(), "gb2312");
					data.putString("requestListLawKnowledge", resContent);
				} else {
					// "500" is a marker for any non-200 status or IO failure; the handler logs
					// it and steps a next-page number back.
					data.putString("requestListLawKnowledge", "500");
				}
			} catch (MalformedURLException e) {
				// A malformed URL leaves the bundle without the key. The Handler then sees null,
				// and only closes the dialog.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				data.putString("requestListLawKnowledge", "500");
			}
			msg.setData(data);
			// The Handler was created on the main thread, so parsing and all UI updates happen
			// there.
			handler_requestListLawKnowledge.sendMessage(msg);
		}
	};

	// 信息返回
	Handler handler_requestListLawKnowledge = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String rst = msg.getData().getString("requestListLawKnowledge");
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			// A missing or empty result changes nothing except closing the dialog.
			if (rst != null && rst.length() != 0) {
				if (rst.equals("500")) {
					LogFile.v("network", "服务请求失败！");
					// Example: a failed fetch of page 2 sets pageIndex back to 1, so the next
					// bottom scroll asks for page 2 again. Page 1 is never decremented.
					if (pageIndex > 1) {
						pageIndex--;
					}
				} else {
					try {
						JSONObject jsonObj = new JSONObject(rst);
						if (jsonObj.has("isListLawKnowledgeByPageNumber")) {
							boolean isBySessionToken = jsonObj.getBoolean("isListLawKnowledgeByPageNumber");

							if (jsonObj.has("lawKnowledgeTotalNum")) {
								int totalNum = jsonObj.getInt("lawKnowledgeTotalNum");
								// pageCount is the total divided by the page size, rounded up. For
								// example, 25 / 10 = 2 with remainder 5, so pageCount is 3, and 20
								// gives exactly 2.
								pageCount = totalNum / recordNumber;
								if (totalNum % recordNumber != 0) {
									pageCount++;
								}
							}
							// Items are read only when the server's flag is true. The adapter step
							// below still runs either way.
							if (isBySessionToken) {
								if (jsonObj.has("lawKnowledgeList")) {
									JSONArray objarr = jsonObj.getJSONArray("lawKnowledgeList");
									for (int i = 0; i < objarr.length(); i++) {
										JSONObject obj = objarr.getJSONObject(i);
										YouthRightPreventListInfo info = new YouthRightPreventListInfo();
										if (obj.has("id")) {
											info.setId(obj.getString("id"));
										}
										if (obj.has("title")) {
											info.setSummary(obj.getString("title"));
										}
										if (obj.has("content")) {
											info.setNewsContent(obj.getString("content"));
										}
										if (obj.has("releaseTime")) {
											String updateTime = obj.getString("releaseTime");
											// Keeps only the first ten characters of the release
											// time. Shorter values are kept whole.
											if (updateTime.length() > 10) {
												updateTime = updateTime.substring(0, 10);
											}
											info.setNewsTime(updateTime);
										}
										if (obj.has("photoUrls") && obj.getJSONArray("photoUrls").length() > 0) {
											// Only the first photo's URL is stored, and items with
											// an empty or missing photoUrls array keep no URL.
											info.setPhotoUrl(((JSONObject) obj.getJSONArray("photoUrls").get(0)).getString("photoUrl"));
										}
										listData.add(info);
									}
								} else {
									Toast.makeText(LawKnowledgeListActivity.this, "没有更多了", Toast.LENGTH_SHORT).show();
								}
							}
						}
						// Runs after any response that parses as JSON, even one without items, so
						// the adapter exists from the first such response on.
						if (requestFlag) {
							requestFlag = false;
							updateListView();
						} else {
							adapter.setListData(listData);
							adapter.notifyDataSetChanged();
						}
					} catch (JSONException ex) {

						LogFile.v(ex);
					}
				}
			}
		}
	};

	// 数据显示适配器
	public class MyListAdapter extends BaseAdapter {
		private List<YouthRightPreventListInfo> list = new ArrayList<YouthRightPreventListInfo>();
		private String searchContent = null;
		private Context context;

		public MyListAdapter(Context context, List<YouthRightPreventListInfo> list) {
			this.context = context;
			// Stores the caller's list reference, not a copy, so the activity's later adds to
			// listData show up here.
			this.list = list;
		}

		public String getSearchContent() {
			return searchContent;
		}

		public void setSearchContent(String searchContent) {
			this.searchContent = searchContent;
		}

		public void setListData(List<YouthRightPreventListInfo> listData) {
			this.list = listData;
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			MyViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new MyViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.list_item_law_know_ledge, null);
				viewHolder.imageView_bac = (ImageView) convertView.findViewById(R.id.imageView_bac);
				viewHolder.textView_title = (TextView) convertView.findViewById(R.id.textView_title);
				viewHolder.textView_content = (TextView) convertView.findViewById(R.id.textView_content);
				viewHolder.textView_newsTime = (TextView) convertView.findViewById(R.id.textView_newsTime);
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (MyViewHolder) convertView.getTag();
			}

			// Summary holds the server's "title" field, which is why it fills the title view.
			YouthRightPreventListInfo info = list.get(position);
			viewHolder.textView_title.setText(info.getSummary());
			viewHolder.textView_content.setText(info.getNewsContent());
			viewHolder.textView_newsTime.setText(info.getNewsTime());
			// 获取资源类
			Resources resources = context.getResources();
			DisplayMetrics dm = resources.getDisplayMetrics();

			// 密度 1.5 2.0 3.0
			float density = dm.density;
			int viewWidth = 0;
			int screenWidth = dm.widthPixels;
			// Image size uses integer steps. For a 1080-pixel-wide screen: 1080/10*4 = 432 wide,
			// then 432/3*2 = 288 high, a 3:2 box.
			viewWidth = (screenWidth / 10) * 4;
			int viewHeight = (viewWidth / 3) * 2;
			LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(viewWidth, viewHeight);
			viewHolder.imageView_bac.setLayoutParams(param2); // 设置布局里面的对象的大小

			String imgUrl = info.getPhotoUrl();

			// Loading is skipped only when the stored URL equals the empty string. Otherwise
			// Picasso fits and center-crops into the row's image view.
			if (!"".equals(imgUrl)) {
				Picasso.with(LawKnowledgeListActivity.this).load(imgUrl).fit().centerCrop().into(viewHolder.imageView_bac);
			}

			return convertView;
		}
	}

	/**
	 * Holds the four row views, looked up once when a row is inflated and then reused through the
	 * view tag.
	 */
	public static class MyViewHolder {
		ImageView imageView_bac;
		TextView textView_title;
		TextView textView_content;
		TextView textView_newsTime;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Ends the page timing started in onResume under the same label.
		StatService.onPageEnd(this, "法律常识列表页面");// 统计报表
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "法律常识列表页面");// 统计报表
	}
}
