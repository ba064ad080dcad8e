/*
 * Fetches the first 20 records of a paged server list and shows them in a ListView. onCreate shows
 * a loading dialog and starts a worker thread running requestTextBookSupplementary. That runnable
 * posts the request and passes the raw response text, or the marker string "500", to handler in a
 * Bundle. handler runs on the main thread, dismisses the dialog, parses the JSON into the list
 * field and calls updateData, which binds a fresh ReadRecommendedAdapter. The list field is
 * touched only on the main thread; the worker never reads it.
 */
package cn.Evviro;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadRecommendedActivity extends Activity{
	EvviroApplication vzyApp = null;
	LoadingDialog loadingDialog = null;
	ListView teachingMaterialsListView = null;
	/**
	 * Cleared and refilled on each parsed response, then copied by the adapter in updateData.
	 */
	private ArrayList<ReadRecommended> list = null;
	LinearLayout backLL = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		// requestWindowFeature must come before setContentView, because Android throws once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_read_recommended);
		
		
		  // vzyApp is read on the worker thread to build the request URL, so it must be set before
		  // the thread starts at the end of onCreate.
		  vzyApp = (EvviroApplication)getApplicationContext();
		
		  backLL = (LinearLayout) findViewById(R.id.LinearLayout_back_read_recommended);
		  backLL.setOnClickListener(new ClickProxy(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ReadRecommendedActivity.this.finish();
			}
		  }));
		
		teachingMaterialsListView = (ListView) findViewById(R.id.listview_read_recommended);
		list = new ArrayList<ReadRecommended>();
		
		// Dismissed in handler when the worker's message arrives, whether the request succeeded or
		// not.
		loadingDialog = new LoadingDialog(
				this, "正在获取教辅教材信息...",
				R.drawable.ic_dialog_loading);
		loadingDialog.show();
		// Network I/O stays off the main thread, and the result comes back through handler.
		new Thread(requestTextBookSupplementary).start();
	
	}
	Runnable	requestTextBookSupplementary = new Runnable(){
		@Override
		public void run() {
			String server_url= GlobalData.getConfig().getServerURL();
			// The login type string is appended directly after recordNumber=20, with no separator
			// added here.
			String urlStr=server_url+"ListTextbookSupplementaryByPageNumber?pageIndex=1&recordNumber=20"+vzyApp.getLoginTypeStr();
			Message msg = new Message();
			Bundle data = new Bundle();
			try {
				HttpPostEvviro httpRequest = new HttpPostEvviro(urlStr,getApplicationContext());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// 添加页面编码
				HttpEntity httpentity = new UrlEncodedFormEntity(params, "UTF-8");
				// The form body is empty, so every parameter travels in the query string.
				httpRequest.setEntity(httpentity);
				DefaultHttpClient httpclient = new DefaultHttpClient();
				HttpParams httpParameters = httpclient.getParams();
				// Both limits are 10000 ms, one for connecting and one for socket inactivity.
				// Hitting either raises an IOException, which the catch below turns into "500".
				HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
				HttpConnectionParams.setSoTimeout(httpParameters, 10000);
				// 取得HttpClient对象
				HttpClient httpClient = (HttpClient) httpclient;
				// 请求 HttpClient
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				// 请求成功
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// gb2312 is only the fallback used when the response names no charset of its
					// own.
					String resContent = EntityUtils.toString(
							httpResponse.getEntity(), "gb2312");
					data.putString("requestTextBookSupplementary", resContent);
				} else {
					// A non-200 status gets the same "500" marker as an I/O failure, so handler
					// cannot tell them apart.
					data.putString("requestTextBookSupplementary", "500");
				}
			} catch (MalformedURLException e) {
				// MalformedURLException is a subclass of IOException and is caught first. This
				// branch stores no key, so handler reads null and only dismisses the dialog.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				data.putString("requestTextBookSupplementary", "500");
			}
			msg.setData(data);
			// Sent on every path that leaves run normally, including failures, which is what
			// guarantees the loading dialog is dismissed.
			handler.sendMessage(msg);
		}};
		/**
		 * Created during field initialisation on the main thread, so it is bound to the main
		 * looper and handleMessage may safely touch views and list.
		 */
		Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				String rst = msg.getData().getString("requestTextBookSupplementary");
				if(loadingDialog != null){
					loadingDialog.dismiss();
				}
				// A null or empty result skips all parsing, and the ListView gets no adapter.
				if(rst!= null&&rst.length()!= 0)
					if(rst.equals("500")){
						// A failed request is only logged: no toast is shown and updateData is not
						// called.
						LogFile.v("network", "服务请求失败！");
					}
					else{
						try {
							list.clear();
							JSONObject jsonObj = new JSONObject(rst);
							// A body without the status flag shows a toast and returns before
							// updateData. The list view therefore keeps any previous adapter, even
							// though list was just cleared.
							if(!jsonObj.has("isListTextbookSupplementaryByPageNumber")){
								Toast.makeText(ReadRecommendedActivity.this.getApplicationContext(), 
	    		               			"服务器正忙！", Toast.LENGTH_SHORT).show();
								return;
							}
							boolean isListTextbookSupplementaryByPageNumber = jsonObj
									.getBoolean("isListTextbookSupplementaryByPageNumber");
							// A false flag, a count of zero or less, or a missing array leaves
							// list empty, and updateData then shows an empty ListView.
							if(isListTextbookSupplementaryByPageNumber){
								if(jsonObj.has("textbookSupplementaryNum")){
									int textbookSupplementaryNum = jsonObj.getInt("textbookSupplementaryNum");
									if(textbookSupplementaryNum>0){
										if(jsonObj.has("textbookSupplementaryList")){
										    JSONArray jsonArr = jsonObj.getJSONArray("textbookSupplementaryList");
											// Every field except photoUrl is required, and a
											// missing one throws JSONException, which ends the
											// loop. Items added before that point stay: with five
											// items where the third lacks author, two rows are
											// shown.
											for (int i=0; i<jsonArr.length(); i++){
												JSONObject obj = (JSONObject) jsonArr.opt(i);
												ReadRecommended teachingMaterials= new ReadRecommended();
												teachingMaterials.setAmount(obj.getInt("amount"));
												teachingMaterials.setAuthor(obj.getString("author"));
												teachingMaterials.setCollectCount(obj.getInt("collectCount"));
												teachingMaterials.setDiscount(obj.getDouble("discount"));
												teachingMaterials.setFileName(obj.getString("fileName"));
												teachingMaterials.setFileType(obj.getString("fileType"));
												teachingMaterials.setFileUrl(obj.getString("fileUrl"));
												teachingMaterials.setId(obj.getInt("id"));
												teachingMaterials.setPageNumber(obj.getInt("pageNumber"));
												teachingMaterials.setPhotoName(obj.getString("photoName"));
												if(obj.has("photoUrl")){
													teachingMaterials.setPhotoUrl(obj.getString("photoUrl"));
												}else{
													// The empty string is the marker the adapter checks
													// to show the placeholder image instead of loading a
													// URL.
													teachingMaterials.setPhotoUrl("");
												}
												teachingMaterials.setPress(obj.getString("press"));
												teachingMaterials.setPrice(obj.getDouble("price"));
												teachingMaterials.setSupplementaryExplain(obj.getString("supplementaryExplain"));
												teachingMaterials.setSupplementaryName(obj.getString("supplementaryName"));
												teachingMaterials.setUploadTime(obj.getString("uploadTime"));
												list.add(teachingMaterials);
											}
										}
									}
								}
							}
						} catch (JSONException e1) {
							LogFile.v(e1);
						}
						// Runs after a complete parse and also after one cut short by
						// JSONException.
						updateData();
					}
				}
		};
/**
 * A new adapter is built on every call. It draws its rows from its own copy of list, so the later
 * list.clear() in handler does not alter rows already on screen.
 */
public void updateData(){
	//将list集合中的数据交给adapter适配器显示
		ReadRecommendedAdapter adapter = new ReadRecommendedAdapter(this, R.layout.list_item_read_recommended,list);
		teachingMaterialsListView.setAdapter(adapter);
}
/**
 * onPageEnd here and onPageStart in onResume must use the same page name string to form a pair.
 */
@Override 
protected void onPause() {
	super.onPause();
	StatService.onPageEnd(this, "阅读推荐页面");
}

@Override 
protected void onResume() {
	super.onResume();
	StatService.onPageStart(this, "阅读推荐页面");
}
}
