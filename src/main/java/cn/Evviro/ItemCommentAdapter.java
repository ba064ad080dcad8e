/*
 * Binds comments into list rows and handles the like button on each row. A tap on the like icon
 * checks the session token and, with none, offers a login dialog. Otherwise it stores the tapped
 * row in shared fields and starts a thread that runs requestLike or requestDislike, depending on
 * the row's flag. Each runnable posts its reply to a Handler. On success the Handler flips the
 * row's flag, redraws the list, queues the comment id in refreshIds and starts requestCommentInfo.
 * That thread fetches the comment again, and its handler copies the fresh like count into the
 * cached rows with that id.
 */
package cn.Evviro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.Evviro.Data.UserInfoManager;
import cn.Evviro.Lib.ClickProxy;
import cn.Evviro.Lib.GlobalData;
import cn.Evviro.Lib.HttpPostEvviro;
import cn.Evviro.Lib.LogFile;
import cn.Evviro.UI.LoadingDialog;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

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

public class ItemCommentAdapter extends ArrayAdapter<ItemComment> {
	
	/**
	 * Private copy filled by the constructor; getCount, getView and the handlers all use this copy
	 * rather than the list handed to super, so ArrayAdapter's own add or remove does not change
	 * what is shown.
	 */
	private final ArrayList<ItemComment> list;
	private ListView listview;
	UserInfoManager userInfo = new UserInfoManager();
	LoadingDialog loadingDialog = null;
	/**
	 * Shared by every getView call; each call assigns it before use, so it only ever describes the
	 * row being bound.
	 */
	ViewHolder holder = null;
	
	/**
	 * These fields hold the row most recently tapped. A like or dislike request reads the id and
	 * the row when it starts, and its reply carries the row back in arg1.
	 */
	int likeState = 0;		//点赞状态 1：已赞  0：未赞
	int commentId = 0;
	int likeNum = 0;
	int tag = 0;
	// The ids of the comments to fetch again, one taken by each requestCommentInfo thread.
	LinkedBlockingQueue<Integer> refreshIds = new LinkedBlockingQueue<Integer>();
	
	Context m_context;
	
	/**
	 * Copies each element of objectList one by one, so later changes to objectList are not seen
	 * here. An empty objectList gives an empty adapter; a null one throws NullPointerException in
	 * size().
	 */
	public ItemCommentAdapter( Context context, int textViewResourceId,ArrayList<ItemComment> objectList){
		super(context, textViewResourceId, objectList);
		m_context = context;
		list = new ArrayList<ItemComment>();
		if(list!=objectList){
			for(int i=0;i<objectList.size();i++){
				list.add(objectList.get(i));
			}
		}
	}

	@Override
	public int getCount() {
		return list==null ? 0 : list.size();
	}

	@Override
	public ItemComment getItem(int position) {
		ItemComment data=new ItemComment();
		if(list!=null){
		   data=list.get(position);
		}
		return data;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so a row's id changes when rows before it are added or
		// removed.
		return position;
	}
	
	public String encodeUrl(String url){   
        return Uri.encode(url, "-![.:/,%?&=]");   
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(listview == null){
			listview = (ListView) parent;
		}
		
		// Inflates only when there is no recycled view; a recycled view already carries its
		// ViewHolder as its tag.
		if(convertView == null){
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_comment,null);
			
			holder = new ViewHolder();
			holder.avatorImgView = (CircleImageView)convertView.findViewById(R.id.imageView_avatar);
			holder.nicknameTextView = (TextView)convertView.findViewById(R.id.textView_nickname);
			holder.timeTextView = (TextView)convertView.findViewById(R.id.textView_time);
			holder.commentContentTextView = (TextView)convertView.findViewById(R.id.textView_comment_content);
			holder.likeImgView = (ImageView)convertView.findViewById(R.id.imgView_like);
			holder.totalfavorTextView = (TextView)convertView.findViewById(R.id.textView_totalfavor);
			holder.likeImgView.setTag(position);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		ItemComment comment = list.get(position);
		//获得当前评论点赞状态 0：未赞  1：已赞
		likeState = comment.getIsFavorFlag();
		if(likeState==1){
			holder.likeImgView.setImageResource(R.drawable.liked_comment);
		}else{
			holder.likeImgView.setImageResource(R.drawable.like_comment);
		}
		holder.nicknameTextView.setText(comment.getNickName());
		holder.timeTextView.setText(comment.getUpdateTime());
		holder.commentContentTextView.setText(comment.getCommentContent());
		likeNum=comment.getTotalFaver();
		// Appending "" turns the count into text; setText with a bare int would look up a string
		// resource instead.
		holder.totalfavorTextView.setText(likeNum + "");
		// Set on every bind, because a recycled view still carries the position of the row it
		// showed before, and the click reads this tag to find its row.
		holder.likeImgView.setTag(position);
		
		// 显示评论者的头像
		Picasso.with(getContext()).cancelRequest(holder.avatorImgView);
		if(comment.getPhotoUrl().equals("")){
			holder.avatorImgView.setImageResource(R.drawable.no_photo);
		}else{
			String imageUrl = comment.getPhotoUrl();
			String encodedUrl =encodeUrl(imageUrl);
			Picasso.with(getContext())
			   .load(encodedUrl)
			   .fit()
			   .into(holder.avatorImgView);
		}
		holder.likeImgView.setOnClickListener(new ClickProxy(new View.OnClickListener() {	
			//喜欢图标点击响应事件
			@Override
			public void onClick(View view) 
			{
				// requestLike and requestDislike read the session token from this same field when
				// their thread runs.
				userInfo = new UserInfoManager();
				if(userInfo.getSessionToken().equals("")){
					MyDialog.show((Activity) m_context, "您尚未登录，是否去登录?", "取消", "登录", new MyDialog.OnConfirmListener() {
						
						@Override
						public void onConfirmClick() {
							Intent intent = new Intent(m_context, LoginActivity_Platform.class);
							m_context.startActivity(intent);
						}
					}, new MyDialog.OnCancleListener() {
						
						@Override
						public void onCancleClick() {
						}
					});
				}else {
					String like = String.format("%d", view.getTag());
					// Worked case: a tap on row 3 whose flag is 1 sets tag to 3 and commentId to
					// that row's id, then starts requestDislike, whose reply carries 3 in arg1.
					tag = (Integer) view.getTag();
					ItemComment comment = list.get(tag);
					//获得当前评论item的Id
					commentId = comment.getId();
					//当前评论点赞状态  0：未赞  1：已赞
					likeState = comment.getIsFavorFlag();
					if(likeState==1){
						new Thread(requestDislike).start();	//取消点赞
					}else{
						new Thread(requestLike).start();	//开始点赞
					}
				}
			}
		}));
		return convertView;
	}
	
	/**
	 * Sends the like request with all arguments in the query string. A 200 reply stores the body
	 * under "requestLike"; any other status or an IOException stores "500" instead. Both connect
	 * and read time out after 10000 ms.
	 */
	Runnable requestLike = new Runnable() {
		
		@Override
		public void run() {
			String server_url = GlobalData.getConfig().getServerURL();
			
			String urlStr = server_url + "FavorItemCommentById?"
					+ "sessionToken=" + userInfo.getSessionToken()
					+ "&itemCommentId=" + commentId
					+ "&loginType=2";
			Message msg = new Message();
			// The row index travels in the message, so the handler updates the row that was tapped
			// even if tag changes before the reply comes back.
			msg.arg1 = tag;
			Bundle data = new Bundle();
			try {
				
				//得到HttpPost对象
				HttpPostEvviro request = new HttpPostEvviro(urlStr,m_context.getApplicationContext());

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// The empty parameter list makes an empty form body; the server gets its arguments
				// only from the URL.
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				//timeout
				HttpClient httpClient = new DefaultHttpClient();
				//请求超时
				httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				//读取超时
				httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);	//10 seconds
				
				HttpResponse response  = httpClient.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					//如果状态码为200就是正常
					//取出响应字符串
					String resContent = EntityUtils.toString(response.getEntity(),"gb2312");
					data.putString("requestLike", resContent);
				}else{
					data.putString("requestLike", "500");
				}
				
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				
				e.printStackTrace();
				data.putString("requestLike", "500");
			}
			msg.setData(data);
			// A Handler built without a Looper is bound to the thread that created it, so
			// handleMessage changes list and views on that thread and not on this worker thread.
			handlerLike.sendMessage(msg);
		}
	};
	
	@SuppressLint("HandlerLeak") 
	Handler handlerLike = new Handler() {

		// "500" marks a failed request and is only logged. Any other value is parsed as JSON, and
		// only a true isFavorItemCommentById sets the flag to 1, redraws the list and starts a
		// refresh. A missing key, a false value or invalid JSON leaves the row unchanged.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String val = msg.getData().getString("requestLike");
			if(loadingDialog!=null){
				loadingDialog.dismiss();
			}
			
			if(val!=null && val.length()!=0){
				if(val.equals("500")){
					LogFile.v("network", "服务请求失败！");
				}else{
					try {
						JSONObject jsonObj = new JSONObject(val);
						if(jsonObj.has("isFavorItemCommentById")){
							boolean isFavorItemCommentById = jsonObj.getBoolean("isFavorItemCommentById");
							if(isFavorItemCommentById){
								list.get(msg.arg1).setIsFavorFlag(1);
								
								//点赞之后更改喜欢图标为已赞状态
								notifyDataSetChanged();
								
								//获得评论最新状态，刷新点赞个数
								refreshIds.add(list.get(msg.arg1).getId());
								new Thread(requestCommentInfo).start();		
							}
						}
					} catch (JSONException ex) {
						LogFile.v(ex);
					}
					
				}
			}
		}
		
	};
	
	/**
	 * Mirrors requestLike against the DisFavorItemCommentById endpoint, with its reply stored
	 * under "requestDislike".
	 */
	Runnable requestDislike = new Runnable() {
		
		@Override
		public void run() {
			String server_url = GlobalData.getConfig().getServerURL();
			
			String urlStr = server_url + "DisFavorItemCommentById?"
					+ "sessionToken=" + userInfo.getSessionToken()
					+ "&itemCommentId=" + commentId
					+ "&loginType=2";
			Message msg = new Message();
			msg.arg1 = tag;
			Bundle data = new Bundle();
			try {
				
				//得到HttpPost对象
				HttpPostEvviro request = new HttpPostEvviro(urlStr,m_context.getApplicationContext());

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				//timeout
				HttpClient httpClient = new DefaultHttpClient();
				//请求超时
				httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				//读取超时
				httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);	//10 seconds
				
				HttpResponse response  = httpClient.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					//如果状态码为200就是正常
					//取出响应字符串
					String resContent = EntityUtils.toString(response.getEntity(),"gb2312");
					data.putString("requestDislike", resContent);
				}else{
					data.putString("requestDislike", "500");
				}
				
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				
				e.printStackTrace();
				data.putString("requestDislike", "500");
			}
			msg.setData(data);
			handlerDislike.sendMessage(msg);
		}
	};
	
	@SuppressLint("HandlerLeak") 
	Handler handlerDislike = new Handler() {

		// Mirrors handlerLike; only a true isDisFavorItemCommentById sets the flag back to 0 and
		// starts a refresh.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String val = msg.getData().getString("requestDislike");
			if(loadingDialog!=null){
				loadingDialog.dismiss();
			}
			
			if(val!=null && val.length()!=0){
				if(val.equals("500")){
					LogFile.v("network", "服务请求失败！");
				}else{
					try {
						JSONObject jsonObj = new JSONObject(val);
						if(jsonObj.has("isDisFavorItemCommentById")){
							boolean isDisFavorItemCommentById = jsonObj.getBoolean("isDisFavorItemCommentById");
							if(isDisFavorItemCommentById){
								list.get(msg.arg1).setIsFavorFlag(0);
								
								//取消点赞之后更改喜欢图标为未赞状态
								notifyDataSetChanged();
								
								//获得评论最新状态，刷新点赞个数
								refreshIds.add(list.get(msg.arg1).getId());
								new Thread(requestCommentInfo).start();		
							}
						}
					} catch (JSONException ex) {
						LogFile.v(ex);
					}
					
				}
			}
		}
		
	};
	
	//获得评论最新数据
	Runnable requestCommentInfo = new Runnable() {
		
		@Override
		public void run() {
			String server_url = GlobalData.getConfig().getServerURL();
			
			String urlStr = server_url + "GetItemCommentById?"
					+ "itemCommentId=" + refreshIds.poll()
					+ "&loginType=2";
			Message msg = new Message();
			Bundle data = new Bundle();
			//线程等待两秒钟再刷新页面
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			try {
				
				//得到HttpPost对象
				HttpPostEvviro request = new HttpPostEvviro(urlStr,m_context.getApplicationContext());

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				//timeout
				HttpClient httpClient = new DefaultHttpClient();
				//请求超时
				httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				//读取超时
				httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);	//10 seconds
				
				HttpResponse response  = httpClient.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					//如果状态码为200就是正常
					//取出响应字符串
					String resContent = EntityUtils.toString(response.getEntity(),"gb2312");
					data.putString("requestCommentInfo", resContent);
				}else{
					data.putString("requestCommentInfo", "500");
				}
				
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				
				e.printStackTrace();
				data.putString("requestCommentInfo", "500");
			}
			msg.setData(data);
			handlerCommentInfo.sendMessage(msg);
		}
	};
	
	@SuppressLint("HandlerLeak") 
	Handler handlerCommentInfo = new Handler() {

		// Unlike the like handlers, this one does not touch loadingDialog.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String val = msg.getData().getString("requestCommentInfo");
			
			if(val!=null && val.length()!=0){
				if(val.equals("500")){
					LogFile.v("network", "服务请求失败！");
				}else{
					try {
						JSONObject jsonObj = new JSONObject(val);
						
						//获取此项评论信息是否成功! 
						if(jsonObj.has("isGetItemCommentById")){
							boolean isGetItemCommentById = jsonObj.getBoolean("isGetItemCommentById");
							if(isGetItemCommentById){
								if(jsonObj.has("itemCommentInfo")){
									JSONArray jsonArr = jsonObj.getJSONArray("itemCommentInfo");
									for (int i=0; i < jsonArr.length(); i++) {
										// Every key read below must be present with a matching
										// type, or getInt or getString throws JSONException, which
										// skips the rest of the array.
										JSONObject obj = (JSONObject) jsonArr.opt(i);
										
										ItemComment comment = new ItemComment();
										comment.setAmount(obj.getInt("amount"));
										comment.setCommentContent(obj.getString("commentContent"));
										comment.setId(obj.getInt("id"));
										comment.setIsFavorFlag(obj.getInt("isFavorFlag"));
										comment.setItemId(obj.getInt("itemId"));
										comment.setItemType(obj.getInt("itemType"));
										comment.setNickName(obj.getString("nickName"));
										comment.setPageNumber(obj.getInt("pageNumber"));
										comment.setPhoto(obj.getString("photo"));
										comment.setPhotoUrl(obj.getString("photoUrl"));
										comment.setTelephone(obj.getString("telephone"));
										comment.setTotalFaver(obj.getInt("totalFaver"));
										comment.setUntilNow(obj.getString("untilNow"));
										comment.setUpdateTime(obj.getString("updateTime"));
										comment.setUserId(obj.getInt("userId"));
										comment.setUserType(obj.getInt("userType"));
										
										// The cached row of this comment takes the new count, which the
										// list then shows.
										for (ItemComment item : list) {
											// getId is compared with equals, so ids match by
											// value; every cached row with the same id gets the
											// count. Only totalFaver is copied, and the flag set
											// by the like handler stays as it is.
											if (item.getId().equals(comment.getId())) {
												item.setTotalFaver(comment.getTotalFaver());
											}
										}
										notifyDataSetChanged();
									}
								}
							}
						}
					} catch (JSONException ex) {
						LogFile.v(ex);
					}
					
				}
			}
		}
	};
	
	/**
	 * Caches the views of an inflated row, so rebinding that row needs no findViewById.
	 */
	class ViewHolder {
		CircleImageView avatorImgView = null;
		TextView timeTextView = null;
		TextView nicknameTextView = null;
		TextView commentContentTextView = null;
		ImageView likeImgView = null;
		TextView totalfavorTextView = null;
	}
}
