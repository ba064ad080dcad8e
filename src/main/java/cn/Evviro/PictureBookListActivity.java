/*
 * Shows a paged list of picture books fetched from the server and opens a detail screen when an
 * item is tapped. onCreate, and each scroll that comes to rest at the bottom, starts
 * requestListPictureBookTemp on a worker thread. That thread posts the raw response, or the marker
 * "500", to handler_requestListPictureBookTemp on the main thread. The handler parses it, appends
 * entries to listData and rebinds the ListView through updateListView. The scroll listener
 * advances pageIndex before each request, and the handler recomputes pageCount from the reported
 * total and lowers pageIndex again on failure.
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

import cn.Evviro.Data.PictureBookListInfo;
import cn.Evviro.Data.UserInfoManager;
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
 * 在线绘本列表页面
 */
public class PictureBookListActivity extends Activity {
	/**
	 * Set in onCreate from the application context; the request runnable reads its login-type
	 * suffix, so it must be assigned before the first thread starts.
	 */
	EvviroApplication vzyApp = null;
	UserInfoManager userInfo = new UserInfoManager();

	LinearLayout backLL = null;
	ListView listView_orderList;
	MyListAdapter adapter = null;
	LoadingDialog loadingDialog = null;

	/**
	 * Shared by reference with every adapter built by updateListView; the handler only appends to
	 * it, so earlier pages stay in the list.
	 */
	List<PictureBookListInfo> listData = new ArrayList<PictureBookListInfo>();

	/**
	 * One-based page number sent to the server; raised by the scroll listener before a request and
	 * lowered again by the handler when the request fails, never below 1.
	 */
	int pageIndex = 1;
	int recordNumber = 10;
	/**
	 * Zero until a response carries a total; while it is zero, pageIndex 1 is not below it, so a
	 * bottom scroll shows the no-more toast instead of loading.
	 */
	int pageCount = 0;
	String pictureBookId;
	private int lastVisibleItemPosition = 0;
	private boolean scrollFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
		setContentView(R.layout.activity_picture_book_list);

		vzyApp = (EvviroApplication) getApplicationContext();

		setView();
		setListener();

		// The dialog is shown before the thread starts; the handler dismisses it on every message
		// it receives, whatever the result.
		loadingDialog = new LoadingDialog(PictureBookListActivity.this,
				"正在加载，请稍候...", R.drawable.ic_dialog_loading);
		loadingDialog.show();
		new Thread(requestListPictureBookTemp).start();
	}

	private void setView() {
		backLL = (LinearLayout) findViewById(R.id.LinearLayout_back_cartoon);
		listView_orderList = (ListView) findViewById(R.id.listView_order);
	}

	/**
	 * 设置监听器
	 */
	private void setListener() {
		// 返回
		backLL.setOnClickListener(new ClickProxy(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}));
		// 绘本列表点击事件
		listView_orderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// A new manager is made on each click so the token check reads the current login
				// state; an empty token leads to the login prompt instead of the detail screen.
				userInfo = new UserInfoManager();
				if (!"".equals(userInfo.getSessionToken())) {
					// 跳转到绘本详情页面
					 Intent intent = new
					 Intent(getApplicationContext(),PictureBookDetailActivity.class);
					 Bundle bundle=new Bundle();
					 // The position indexes listData directly. This works because the
					 // adapter holds this same list instance rather than a copy.
					 bundle.putString("pictureBookId",listData.get(position).getId());
					 intent.putExtras(bundle);
					 startActivity(intent);
				} else {
					showDialog();
				}

			}
		});
		// 上拉加载更多
		listView_orderList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView,
					int scrollState) {
				switch (scrollState) {

				// 静止或非滚动状态
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
					// Only a scroll that comes to rest with the last row fully in view can trigger
					// paging; the touch and fling states just set scrollFlag.
					boolean flag = isListViewReachBottomEdge(absListView);

					if (flag) {
						// Example: with 25 books and 10 per page, pageCount is 3, so pages 2 and 3
						// load on later bottom scrolls and the next one shows the toast. The index
						// is raised before the thread starts because the runnable reads pageIndex
						// when it builds the URL.
						if (pageIndex < pageCount) {
							// 加载更多功能的代码
							pageIndex++;
							loadingDialog = new LoadingDialog(PictureBookListActivity.this,
									"正在加载，请稍候...", R.drawable.ic_dialog_loading);
							loadingDialog.show();
							new Thread(requestListPictureBookTemp).start();
						} else {
							Toast.makeText(PictureBookListActivity.this,
									"没有更多了", Toast.LENGTH_SHORT).show();
						}
					}
				}
					break;

				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: {
					scrollFlag = true;
				}
					break;

				case AbsListView.OnScrollListener.SCROLL_STATE_FLING: {
					scrollFlag = true;
				}
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

			}
		});
	}

	/**
	 * 提示对话框展示
	 */
	public void showDialog() {
		// Both buttons finish this activity: confirming opens the login screen first, while
		// cancelling just closes the list.
		MyDialog.show(this, "您尚未登录，是否去登录?",
				"取消", "登录", new MyDialog.OnConfirmListener() {
					@Override
					public void onConfirmClick() {
						Intent intent = new Intent(getApplicationContext(),
								LoginActivity_Platform.class);
						startActivity(intent);
						finish();
					}
				}, new MyDialog.OnCancleListener() {
					@Override
					public void onCancleClick() {
						finish();
					}
				});
	}

	// 请求模板数据
	Runnable requestListPictureBookTemp = new Runnable() {
		@Override
		public void run() {
			String server_url = GlobalData.getConfig().getServerURL();
			// The URL carries the page index and page size plus the application's login-type
			// suffix; pageIndex is read here, on the worker thread, at the moment the request is
			// built.
			String urlStr = server_url + "ListPictureBookTempByPage?loginType=2&pageIndex=" + pageIndex+"&recordNumber="+recordNumber
					+vzyApp.getLoginTypeStr();
			Message msg = new Message();
			Bundle data = new Bundle();
			HttpResponse response;
			try {
				HttpPostEvviro request = new HttpPostEvviro(urlStr,getApplicationContext());

				// 设置请求参数
				List<NameValuePair> params = new ArrayList<NameValuePair>();

				// The body is an empty form, so every parameter travels in the query string.
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

				DefaultHttpClient httpClient = new DefaultHttpClient();

				// 设置连接超时和 Socket 超时
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 10000);

				response = httpClient.execute(request);

				// Any non-200 status is reported as the marker "500", which the handler treats as
				// a failed request whatever the actual code was.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String resContent = EntityUtils.toString(response.getEntity(),
							"gb2312");
					data.putString("requestListPictureBookTemp", resContent);// 服务器返回的请求结果
				} else {
					data.putString("requestListPictureBookTemp", "500");// 请求失败
				}
			} catch (MalformedURLException e) {
				// This branch puts nothing in the bundle, so the handler receives a null result
				// and only closes the loading dialog.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				data.putString("requestListPictureBookTemp", "500");// 请求失败
			}
			msg.setData(data);
			handler_requestListPictureBookTemp.sendMessage(msg); // 将请求结果交给主线程处理
		}
	};

	/**
	 * Created during activity construction on the main thread, so handleMessage runs there and may
	 * touch the views and listData.
	 */
	Handler handler_requestListPictureBookTemp = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String rst = msg.getData().getString("requestListPictureBookTemp");
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			if ((rst != null) && (rst.length() != 0)) {
				if (rst.equals("500")) {
					LogFile.v("network", "服务请求失败！");
					// Undoes the increment made by the scroll listener, so the same page is
					// requested again on the next bottom scroll.
					if (pageIndex > 1) {
						pageIndex--;
					}
				} else {
					try {
						JSONObject jsonObj = new JSONObject(rst);
						if (jsonObj.has("isListPictureBookTempByPage")) {
							boolean isBySessionToken = jsonObj
									.getBoolean("isListPictureBookTempByPage");
							// 获取总记录数
							if (jsonObj.has("pictureBookTempTotalNum")) {
								int totalNum = jsonObj.getInt("pictureBookTempTotalNum");
								// Ceiling division: a total of 25 with 10 per page gives 25 / 10 =
								// 2, plus one for the remainder 5, so pageCount is 3; a total of
								// 20 gives exactly 2.
								pageCount = totalNum / recordNumber;
								if (totalNum % recordNumber != 0) {
									pageCount++;
								}
							}
							// Entries are added only when the flag is true; a total, if present,
							// updates pageCount either way.
							if (isBySessionToken) {
								if (jsonObj.has("pictureBookTempList")) {
									JSONArray objarr = jsonObj
											.getJSONArray("pictureBookTempList");
									for (int i = 0; i < objarr.length(); i++) {
										JSONObject obj = objarr.getJSONObject(i);
										// Fields absent from an entry are not set, so that info
										// keeps whatever PictureBookListInfo holds by default.
										PictureBookListInfo info = new PictureBookListInfo();
										// 设置id
										if (obj.has("id")) {
											info.setId(obj
													.getString("id"));
										}
										// 设置名称
										if (obj.has("name")) {
											info.setName(obj
													.getString("name"));
										}
										// 设置作者
										if (obj.has("author")) {
											info.setAuthor(obj
													.getString("author"));
										}
										// 设置主题
										if (obj.has("remark")) {
											info.setRemark(obj
													.getString("remark"));
										}
										// 设置封面图地址
										if (obj.has("photoNameUrl")) {
											info.setPhotoNameUrl(obj
													.getString("photoNameUrl"));
										}
										// New items are appended, so listData accumulates
										// every page loaded so far.
										listData.add(info);
									}
								}else{
									// A successful response without a list array is treated as the
									// end of the data.
									Toast.makeText(PictureBookListActivity.this,
											"没有更多了", Toast.LENGTH_SHORT).show();
								}
							}
						}
						// Rebinding happens even when the flag is false or nothing was added, so
						// the list is redrawn from listData as it stands.
						updateListView();
					} catch (JSONException ex) {
						LogFile.v(ex);
						// On malformed JSON, entries parsed before the error stay in listData and
						// are shown.
						updateListView();
					}
				}
			}
		}
	};


	/**
	 * 判断是否滑动到底部
	 * 
	 * @param listView
	 * @return
	 */
	public boolean isListViewReachBottomEdge(final AbsListView listView) {
		boolean result = false;
		// getLastVisiblePosition is an adapter position, so this matches only when the final item
		// of the whole list is on screen.
		if (listView.getLastVisiblePosition() == (listView.getCount() - 1)) {
			// getChildAt takes an index among the visible children, hence the subtraction; with
			// positions 12 to 19 visible, the last row is child 7. If no child is found, the
			// result stays false.
			final View bottomChildView = listView.getChildAt(listView
					.getLastVisiblePosition()
					- listView.getFirstVisiblePosition());
			// The row must also end within the list's height, so a partly clipped last row does
			// not count as reaching the bottom.
			if (bottomChildView != null && listView.getHeight() >= bottomChildView.getBottom()) {
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}

	// 设置列表数据
	private void updateListView() {
		// Each update builds a new adapter around the same listData instance, so the adapter sees
		// every page appended so far.
		adapter = new MyListAdapter(PictureBookListActivity.this,
				listData);
		listView_orderList.setAdapter(adapter);
	}

	// 绘本列表数据显示
	public class MyListAdapter extends BaseAdapter {

		private Context context;
		/**
		 * The empty default is replaced by the list passed to the constructor, which the adapter
		 * holds by reference.
		 */
		private List<PictureBookListInfo> list = new ArrayList<PictureBookListInfo>();
		private String searchContent = null;

		public MyListAdapter(Context context, List<PictureBookListInfo> list) {
			this.context = context;
			this.list = list;
		}

		public String getSearchContent() {
			return searchContent;
		}

		public void setSearchContent(String searchContent) {
			this.searchContent = searchContent;
		}

		public void setListData(List<PictureBookListInfo> listData) {
			this.list = listData;
		}

		// 数据条数
		@Override
		public int getCount() {
			// A null list, which setListData can install, counts as zero rows.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions.
			return position;
		}

		// 列表排版
		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			MyViewHolder viewHolder = null;

			// A new row inflates the layout and caches its child views in the tag; a recycled row
			// takes the cached views back from the tag.
			if (convertView == null) {
				viewHolder = new MyViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.list_item_picture_book, null);
				viewHolder.imageView_bac = (ImageView) convertView
						.findViewById(R.id.imageView_bac);
				viewHolder.textView_title = (TextView) convertView
						.findViewById(R.id.textView_title);
				viewHolder.textView_theme = (TextView) convertView
						.findViewById(R.id.textView_theme);
				viewHolder.textView_author = (TextView) convertView
						.findViewById(R.id.textView_author);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (MyViewHolder) convertView.getTag();
			}

			PictureBookListInfo info = list.get(position);

			viewHolder.textView_title.setText(info.getName());// 绘本名称
			viewHolder.textView_theme.setText("主题："+info.getRemark());// 主题
			viewHolder.textView_author.setText("作者："+info.getAuthor());// 作者
			
			Resources resources = context.getResources();
			DisplayMetrics dm = resources.getDisplayMetrics();
			float density = dm.density;
			int screenWidth = dm.widthPixels;
			// The cover is 40% of the screen width, with integer division first: 1080 px gives
			// 1080 / 10 = 108, times 4 = 432. The height keeps a 16:9 ratio: 432 / 16 = 27, times
			// 9 = 243.
			int viewWidth = (int) (screenWidth / 10 * 4);
			int viewHeight = viewWidth / 16 * 9;
			android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					viewWidth, viewHeight);
			viewHolder.imageView_bac.setLayoutParams(params);
			
			// 展示封面图片
			String imgUrl = info.getPhotoNameUrl();
			// When the URL is empty no load is started and the image view is left as it is.
			if (!"".equals(imgUrl)) {
				Picasso.with(PictureBookListActivity.this)
						.load(imgUrl).fit()
						.centerCrop().into(viewHolder.imageView_bac);
			}

			return convertView;
		}

	}

	/**
	 * Holds a row's four views in the row's tag so that getView can reach them without repeated
	 * lookups.
	 */
	public static class MyViewHolder {
		ImageView imageView_bac;// 封面
		TextView textView_title; // 标题
		TextView textView_theme; // 主题
		TextView textView_author; // 作者
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Page timing for the statistics service is ended here and started in onResume under the
		// same page label.
		StatService.onPageEnd(PictureBookListActivity.this, "在线绘本页面");
	}

	@Override
	protected void onResume() {
		StatService.onPageStart(PictureBookListActivity.this, "在线绘本页面");
		super.onResume();
	}

}
