/*
 * Shows a pop-up list of grades loaded from the server and forwards item clicks to a listener
 * supplied by the caller. The constructor inflates the layout, starts requestGrade on a worker
 * thread and shows a loading dialog. The worker posts the response, or the marker "500", to
 * handler, which parses the grades into listGrade and binds them through updateGrade. Lifting a
 * finger above the content area dismisses the window.
 */
package cn.Evviro;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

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
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopupWindowGrade extends PopupWindow {
	private View mMenuView;
	ListView gradeListView = null;
	
	/**
	 * Kept only when a non-null application is passed; otherwise it stays null.
	 */
	EvviroApplication vzyAppGrade = null;
	LoadingDialog loadingDialog = null;
	Activity parentActivity = null;

	/**
	 * Cleared and refilled by the handler on each non-failed response, then handed to the adapter.
	 */
	private ArrayList<Grade> listGrade = null;

	public PopupWindowGrade(Activity context, AdapterView.OnItemClickListener itemsOnClick,EvviroApplication vzyApp) {
		super(context);
		if (vzyApp != null) {
			vzyAppGrade = vzyApp;
		}

		parentActivity = context;
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popupwindow_grade, null);
		gradeListView = (ListView) mMenuView.findViewById(R.id.listview_grade);
		// Clicks are handled entirely by the caller's listener; this class only fills the list.
		gradeListView.setOnItemClickListener(itemsOnClick);// 添加监听事件

		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// The touch position is compared with the top of pop_layout; an ACTION_UP above
				// that top dismisses the pop-up. Returning true consumes every touch on the root
				// view.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}				
				return true;
			}
		});
		
		// requestGrade and handler are field initializers, so they already exist when the thread
		// starts below; they run right after super(context).
		listGrade = new ArrayList<Grade>();
		
		// 加载服务端数据，请求年级信息
		new Thread(requestGrade).start();

		// handler is bound to the thread running this constructor, so its message cannot be
		// handled before the constructor returns, and loadingDialog is already set when it is
		// dismissed.
		loadingDialog = new LoadingDialog(parentActivity, "正在查询，请稍候...",
				R.drawable.ic_dialog_loading);
		loadingDialog.show();
		
	}
	
	// 请求年级信息
	Runnable requestGrade = new Runnable() {
		@Override
		public void run() {
			String server_url = GlobalData.getConfig().getServerURL();
			// The request carries no parameters: an empty form body is posted to ListGrade.
			String url = server_url + "ListGrade";
			Message msg = new Message();
			Bundle data = new Bundle();
			HttpResponse response;
			try {
				final HttpPostEvviro request = new HttpPostEvviro(url,
						parentActivity.getApplicationContext());

				// 设置请求参数
				List<NameValuePair> params = new ArrayList<NameValuePair>();

				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

				DefaultHttpClient httpClient = new DefaultHttpClient();

				// 设置连接超时和 Socket 超时
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 10000);

				response = httpClient.execute(request);

				// Any status other than 200 becomes the marker "500".
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String resContent = EntityUtils.toString(response.getEntity(),
							"gb2312");
					data.putString("requestGrade", resContent);// 服务器返回的请求结果
					}
					else {
						data.putString("requestGrade", "500");// 请求失败
					}
				} catch (MalformedURLException e) {
					// A malformed URL leaves the bundle empty, so the handler only closes the
					// dialog.
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					data.putString("requestGrade", "500");// 请求失败
				}
			msg.setData(data);
			handler.sendMessage(msg); // 将请求结果交给主线程处理
		}
	};

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String rst = msg.getData().getString("requestGrade");
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			// An empty or missing result only closes the dialog; "500" is logged and listGrade is
			// left unchanged.
			if ((rst != null) && (rst.length() != 0)) {
				if (rst.equals("500")) {
					LogFile.v("network", "服务请求失败！");
				} else {
					// 清空列表中所有数据
					listGrade.clear();
					// listGrade was cleared just before parsing, so a response whose flag is
					// false, whose gradeNum is 0 or which lacks gradeList binds an empty list.
					try {
						JSONObject jsonObj = new JSONObject(rst);
						if (jsonObj.has("isListGrade")) {
							boolean isListGrade = jsonObj.getBoolean("isListGrade");
							if (isListGrade) {// 服务处理请求正确
								if (jsonObj.has("gradeNum")) {
									int gradeNum = jsonObj.getInt("gradeNum");
									if (gradeNum > 0) {
										if (jsonObj.has("gradeList")) {
											JSONArray jsonArr = jsonObj
													.getJSONArray("gradeList");
											for (int i = 0; i < jsonArr.length(); i++) {// 循环将年级信息存进列表中
												// Each entry must have classTypeId, explains and id;
												// a missing one throws JSONException, which skips
												// updateGrade and leaves the grades parsed so far
												// undisplayed.
												JSONObject obj = (JSONObject) jsonArr.opt(i);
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
						// 根据获取的数据更新列表
						updateGrade();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	/** 
	* 为适配器adapter绑定数据并显示 
	*/ 
	public void updateGrade() {
		// 实现列表的显示
		GradeAdapter adapterClient = new GradeAdapter(
				parentActivity,
				R.layout.list_item_grade, listGrade);
		// 将adapter添加到listview中显示
		gradeListView.setAdapter(adapterClient);
	}

}
