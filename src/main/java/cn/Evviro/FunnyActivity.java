/*
 * Builds a home screen of four sections (recommended movies, movies, cartoons and picture books),
 * each a GridView filled from a server list endpoint. onCreate shows a loading dialog, wires the
 * item and "more" clicks, then starts one background thread per section. Each Runnable posts to
 * its endpoint and hands the raw response body, or the marker "500", to a Handler running on the
 * main thread. Each Handler counts the response in requestNum, parses the JSON into that section's
 * list and rebuilds the grid's adapter. onResume requests three of the four sections again.
 */
package cn.Evviro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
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

import org.apache.http.HttpStatus;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FunnyActivity extends Activity{
	/**
	 * Application object, read by every request thread for getLoginTypeStr(), which is appended to
	 * each endpoint URL.
	 */
	EvviroApplication vzyApp =	null;
	UserInfoManager userInfo =	new UserInfoManager();	
	/**
	 * Created and shown in onCreate, then dismissed by whichever handler brings requestNum to
	 * four.
	 */
	LoadingDialog	loadingDialog=	null;
	/**
	 * Counts handled responses across all four handlers, starts at zero and is never reset. It
	 * counts every response, including empty or failed ones and those from the requests that
	 * onResume starts. After the fourth, each later response calls dismiss and fullScroll again.
	 */
	int requestNum;
	
	GridView recommendedGridView =	null;
	GridView movieGridView =	null;
	GridView cartoonGridView =	null;
	GridView pictureBookGridView = null;
	ScrollView scrollView;
	
	TextView moreRecommendTextView =	null;
	TextView moreMovieTextView =	null;
	TextView moreCartoonTextView =	null;
	TextView moreGameTextView =	null;
	LinearLayout linearLayoutPictureBook =	null;
	/**
	 * Written only by the handlers on the main thread, where they are cleared and refilled. The
	 * item click listeners map a grid position straight to an index in the matching list.
	 */
	private ArrayList<Movie> recommendedList =	null;
	private ArrayList<Movie> movieList =	null;
	private ArrayList<Cartoon> cartoonList = null;
	private ArrayList<PictureBook> pictureBookList = null;
	
	/**
	 * Opens the detail screen for the clicked recommended movie, passing its id as a string extra
	 * under "movieId".
	 */
	AdapterView.OnItemClickListener itemClickListenerRecommended = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Movie recommendedMovie = recommendedList.get(position);
			// Concatenating with "" turns the int id into a string, so an id of 27 becomes "27".
			String recommendedMovieId = "" + recommendedMovie.getId();
	    	Intent intent = new Intent(getApplicationContext(), MovieDetailActivity.class);
	    	Bundle bundle = new Bundle(); 
	    	bundle.putString("movieId", recommendedMovieId);
	    	intent.putExtras(bundle);
	    	startActivity(intent);
		}
	};
	/**
	 * Same as the recommended listener, but it indexes movieList, so both movie grids lead to the
	 * same detail screen.
	 */
	AdapterView.OnItemClickListener itemClickListenerMovie = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Movie movie =	movieList.get(position);
			String movieId = ""+movie.getId();
			
	    	Intent intent = new Intent(getApplicationContext(), MovieDetailActivity.class);
	    	Bundle bundle = new Bundle(); 
	    	bundle.putString("movieId", movieId);
	    	intent.putExtras(bundle);
	    	startActivity(intent);
		}
		
	};
	/**
	 * Opens the cartoon detail screen with the id under "cartoonId".
	 */
	AdapterView.OnItemClickListener itemClickListenerCartoon = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Cartoon cartoon =	cartoonList.get(position);
			String cartoonId = "" + cartoon.getId();
			
	    	Intent intent = new Intent(getApplicationContext(), CartoonDetailActivity.class);
	    	Bundle bundle = new Bundle(); 
	    	bundle.putString("cartoonId", cartoonId);
	    	intent.putExtras(bundle);
	    	startActivity(intent);
		}
		
	};
	/**
	 * Opens the picture book detail screen with the id under "pictureBookId".
	 */
	AdapterView.OnItemClickListener itemClickListenerPictureBook = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			PictureBook pictureBook =	pictureBookList.get(position);
			String pictureBookId = ""+pictureBook.getId();
			
	    	Intent intent = new Intent(getApplicationContext(), PictureBookDetailActivity.class);
	    	Bundle bundle = new Bundle(); 
	    	bundle.putString("pictureBookId", pictureBookId);
	    	intent.putExtras(bundle);
	    	startActivity(intent);
			
		}
		
	};
	
    @Override
    @SuppressLint("SetJavaScriptEnabled") public void onCreate(Bundle savedInstanceState)
    {
    	// requestWindowFeature must run before setContentView or Android throws; here it comes
    	// even before super.onCreate.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_funny);
        
        // The dialog stays up until four responses have been handled; see requestNum.
        loadingDialog= new LoadingDialog(this,"正在加载，请稍候...",R.drawable.ic_dialog_loading);
        loadingDialog.show();
        // The cast throws ClassCastException unless the application object is an
        // EvviroApplication.
        vzyApp	=	(EvviroApplication)getApplicationContext();
        scrollView = (ScrollView)findViewById(R.id.scrollView);
        recommendedGridView = (GridView)findViewById(R.id.gridview_recommended);
        recommendedGridView.setOnItemClickListener(itemClickListenerRecommended);
        
        movieGridView =	(GridView)findViewById(R.id.gridview_movie);
        movieGridView.setOnItemClickListener(itemClickListenerMovie);
        
        cartoonGridView = (GridView)findViewById(R.id.gridview_cartoon);
        cartoonGridView.setOnItemClickListener(itemClickListenerCartoon);
        
        pictureBookGridView = (GridView)findViewById(R.id.gridview_picture_book);
        pictureBookGridView.setOnItemClickListener(itemClickListenerPictureBook);
        
        linearLayoutPictureBook = (LinearLayout)findViewById(R.id.linearLayout_picture_book);
        
        moreRecommendTextView = (TextView)findViewById(R.id.textView_more_recommend);
        // Both the recommended and the movie "more" links open the same new-list screen. Every
        // "more" listener here is wrapped in ClickProxy.
        moreRecommendTextView.setOnClickListener(new ClickProxy(new OnClickListener(){

			@Override
			public void onClick(View v) {
		    	Intent intent = new Intent(getApplicationContext(), MovieNewListActivity.class);
		    	startActivity(intent);
			}
        	
        }));
        
        moreGameTextView = (TextView)findViewById(R.id.textView_more_game);
        // The game section has no list screen; its "more" link only shows the coming-soon notice.
        moreGameTextView.setOnClickListener(new ClickProxy(new OnClickListener(){

			@Override
			public void onClick(View v) {
            	showNotice();
			}
        	
        }));
        
        moreMovieTextView = (TextView)findViewById(R.id.textView_more_movie);
        moreMovieTextView.setOnClickListener(new ClickProxy(new OnClickListener(){

			@Override
			public void onClick(View v) {
		    	Intent intent = new Intent(getApplicationContext(), MovieNewListActivity.class);
		    	startActivity(intent);
			}
        	
        }));
        
        // Kept as a local, since nothing else in the class refers to it.
        TextView morePictureBookTextView = (TextView)findViewById(R.id.textView_more_picture_book);
        morePictureBookTextView.setOnClickListener(new ClickProxy(new OnClickListener(){

			@Override
			public void onClick(View v) {
		    	Intent intent = new Intent(getApplicationContext(), PictureBookListActivity.class);
		    	startActivity(intent);
			}
        	
        }));
        
        moreCartoonTextView = (TextView)findViewById(R.id.textView_more_cartoon);
        moreCartoonTextView.setOnClickListener(new ClickProxy(new OnClickListener(){

			@Override
			public void onClick(View v) {
		    	Intent intent = new Intent(getApplicationContext(), CartoonListActivity.class);
		    	startActivity(intent);
			}
        	
        }));
        
        // The lists must exist before the threads start, because each handler clears and fills its
        // list.
        recommendedList = new ArrayList<Movie>();
        movieList =	new ArrayList<Movie>();
        cartoonList = new ArrayList<Cartoon>();
        pictureBookList = new ArrayList<PictureBook>();
		
		// Each fetch runs on its own thread, because a network call on the main thread would block
		// the UI and newer Android rejects it. The 300 ms sleeps run on the main thread, so
		// onCreate blocks for about 900 ms while the requests start staggered. Responses can still
		// arrive in any order.
		new Thread(requestRecommended).start();
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		new Thread(requestMovie).start();
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		new Thread(requestCartoon).start();
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Picture books are fetched only here; onResume does not request them again.
		new Thread(requestPictureBook).start();
    }
    
    //小弹窗提示
    public void showNotice() {
    	NoticeDialog.show(this, 
    			"即将上线，敬请期待！", 
    			"确定", new MyDialog.OnConfirmListener() {
    				@Override
    				public void onConfirmClick() {
    				}
    			});
    }

    
    /**
     * Each update builds a fresh adapter over the current list and sets it, rather than notifying
     * an existing adapter. All four updates use the list_item_movie layout, and they are called
     * only from the handlers on the main thread.
     */
    public void updateRecommended(){
    	MovieAdapter adapterRecommended =	new MovieAdapter(this,R.layout.list_item_movie,recommendedList);
    	recommendedGridView.setAdapter(adapterRecommended);
    }
    public void updateMovie(){
    	MovieAdapter adapterMovie =	new MovieAdapter(this,R.layout.list_item_movie,movieList);
    	movieGridView.setAdapter(adapterMovie);
    }
    public void updateCartoon() {
    	CartoonAdapter adapterCartoon =	new CartoonAdapter(this,R.layout.list_item_movie,cartoonList);
    	cartoonGridView.setAdapter(adapterCartoon);
    }
    public void updatePictureBook() {
    	PictureBookAdapter adapterPictureBook =	new PictureBookAdapter(this,R.layout.list_item_movie,pictureBookList);
    	pictureBookGridView.setAdapter(adapterPictureBook);
    }
    
    /**
     * Runs on a worker thread. It posts an empty UTF-8 form to the recommended endpoint, asking
     * for four items of movieType 4, and sends the body to handlerRecommended under the key
     * "requestRecommended".
     */
    Runnable requestRecommended =	new Runnable(){

		@Override
		public void run() {
	    	String serverUrl =	GlobalData.getConfig().getServerURL();
	    	String urlStr =	serverUrl + "ListLawMovieRecommendedByNumber?movieType=4&number=4" + vzyApp.getLoginTypeStr();
	    	
			Message	msg	=	new Message();
			Bundle data	=	new	Bundle();
	    	
	    	try {
				HttpPostEvviro request =	new	HttpPostEvviro(urlStr, getApplicationContext());			
				// The parameter list stays empty; all arguments travel in the URL query string.
				List<NameValuePair>	params = new ArrayList <NameValuePair>();
				
				request.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
				
				DefaultHttpClient httpClient =new DefaultHttpClient();
				// Connect and read timeouts are 10000 ms each. A stalled server therefore ends in
				// an IOException and the "500" marker after roughly 10 s per phase.
				httpClient.getParams().setParameter("http.connection.timeout", 10000);
				httpClient.getParams().setParameter("http.socket.timeout", 10000);
				
				HttpResponse response	= httpClient.execute(request);
				
				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)	{
					// GB2312 is the fallback charset, used only when the response entity names
					// none.
					String	resContent	=	EntityUtils.toString(response.getEntity(),"gb2312");
					data.putString("requestRecommended",	resContent);			
				}else{
					// Any status other than 200, such as 404 or 503, is reported with the same
					// "500" marker that the handler treats as a failure.
					data.putString("requestRecommended",	"500");	
				}			
			} catch (MalformedURLException e) {
				e.printStackTrace();	
			}catch (IOException e) {
				e.printStackTrace();				
				data.putString("requestRecommended",	"500");	
			}
			
			msg.setData(data);
			// The message is queued on the looper that handlerRecommended was bound to, so parsing
			// and the adapter update run there, not on this worker thread.
			handlerRecommended.sendMessage(msg);
			
		}  	
    };
    
	/**
	 * Created during field initialization while the activity is constructed on the main thread, so
	 * this no-argument Handler binds to the main looper.
	 */
	Handler	handlerRecommended = new Handler(){
		@Override
		public	void	handleMessage(Message	msg){
			super.handleMessage(msg);
			Bundle data	=	msg.getData();
			String	rst	=	data.getString("requestRecommended");
	    	
			if(loadingDialog != null) {
				// The count goes up before the empty and failure checks, so a failed or empty
				// response still counts toward the four that close the dialog.
				if (++requestNum >= 4) {
					loadingDialog.dismiss();
					scrollView.fullScroll(ScrollView.FOCUS_UP);
				}
			}
			// An empty or absent body, as left by the MalformedURLException path, returns here and
			// leaves the grid as it was.
			if(rst ==	null || rst.length() ==	0){
				return;
			}
			
			// On failure only a log entry is written; the list and grid keep the items from the
			// previous fetch.
			if(rst.equals("500"))	{
				LogFile.v("network",	"服务请求失败！");
			}
			else{
				try	{
					// Cleared before parsing. If a field is missing, the loop stops and the grid
					// shows only the items parsed before it. A missing flag key returns below with
					// the list empty and the grid updated to match.
					recommendedList.clear();
					
					JSONObject jsonObj = new JSONObject(rst);				
					if(jsonObj ==	null){
						LogFile.v("服务器正忙！");
						return;
					}
					else{
						if(!jsonObj.has("isListLawMovieRecommendedByNumber")) {
							updateRecommended();
							Toast.makeText(getApplicationContext(), "服务器正忙！", Toast.LENGTH_SHORT).show();
							return;							
						}
						boolean isListLawMovieRecommendedByNumber =	jsonObj.getBoolean("isListLawMovieRecommendedByNumber");					
						
						// The count only gates parsing, because the loop walks the whole array. A
						// count of 2 with four array entries still adds four movies, and a count
						// of 0 adds none. A false flag or a missing count key leaves the list
						// empty, and updateRecommended below shows it empty.
						if(isListLawMovieRecommendedByNumber && jsonObj.has("movieNum")){				
							int movieNum = jsonObj.getInt("movieNum");
							
							if(movieNum > 0 && jsonObj.has("movieList")){								
								JSONArray	jsonArr	=	jsonObj.getJSONArray("movieList");
								
								for(int	i=0;i<jsonArr.length();i++){
									// opt returns the element without a type check, and the cast
									// expects each array entry to be a JSON object.
									JSONObject	obj	=	(JSONObject)jsonArr.opt(i);
									Movie movie	=new Movie();
									
									movie.setActor(obj.getString("actor"));
									movie.setAmount(obj.getInt("amount"));
									movie.setDirector(obj.getString("director"));
									movie.setDiscount(obj.getDouble("discount"));							
									movie.setExplains(obj.getString("explains"));							
									movie.setFileName(obj.getString("fileName"));
									movie.setFileUrl(obj.getString("fileUrl"));
									movie.setFormulaProducer(obj.getString("formulaProducer"));
									movie.setId(obj.getInt("id"));
									movie.setIsFree(obj.getInt("isFree"));
									movie.setMovieName(obj.getString("movieName"));
									movie.setMovieType(obj.getInt("movieType"));
									movie.setPageNumber(obj.getInt("pageNumber"));
									movie.setPhotoName(obj.getString("photoName"));							
									movie.setPrice(obj.getDouble("price"));
									movie.setTotalClick(obj.getInt("totalClick"));
									
									List<Photo>	photoList =	new	ArrayList<Photo>();
									
									// photoUrls is optional; without it the movie gets an empty
									// photo list rather than null.
									if(obj.has("photoUrls")){									
										JSONArray	jsonArrPhoto =	obj.getJSONArray("photoUrls");
										
										for(int j=0;j<jsonArrPhoto.length();j++){
											JSONObject	photoJson =	(JSONObject)jsonArrPhoto.opt(j);								
											Photo photo	=	new	Photo();
											
											photo.setPhotoName(photoJson.getString("photoName"));
											photo.setPhotoUrl(photoJson.getString("photoUrl"));					
											photoList.add(photo);					
										}							
									}
									movie.setPhotoUrls(photoList);
									
									recommendedList.add(movie);					
								}
							}				
						}
					}
				}
				catch (JSONException e) {
					LogFile.v(e);
				}
				
				// Reached after success and after a JSONException alike, so the grid always
				// matches the list as parsed so far.
				updateRecommended();
				
			}
			
		}		
	};
	
	/**
	 * Same flow as requestRecommended, but against the movie list endpoint, still four items of
	 * movieType 4, and the body goes under "requestMovie".
	 */
	Runnable requestMovie =	new	Runnable(){

		@Override
		public void run() {
	    	String serverUrl =	GlobalData.getConfig().getServerURL();

	    	String urlStr =	serverUrl + "ListLawMovieByNumber?number=4&movieType=4"+ vzyApp.getLoginTypeStr();
	    	
			Message	msg	=	new Message();
			Bundle data	=	new	Bundle();
	    	
	    	try {
				HttpPostEvviro request =	new	HttpPostEvviro(urlStr,getApplicationContext());			
				List<NameValuePair>	params = new ArrayList <NameValuePair>();
				
				request.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
				
				DefaultHttpClient httpClient =new DefaultHttpClient();
				httpClient.getParams().setParameter("http.connection.timeout", 10000);
				httpClient.getParams().setParameter("http.socket.timeout", 10000);

				HttpResponse response	= httpClient.execute(request);
				
				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)	{
					String	resContent	=	EntityUtils.toString(response.getEntity(), "gb2312");
					data.putString("requestMovie",	resContent);			
				}else{
					data.putString("requestMovie",	"500");	
				}			
			} catch (MalformedURLException e) {
				e.printStackTrace();	
			}catch (IOException e) {
				e.printStackTrace();				
				data.putString("requestMovie",	"500");	
			}
			
			msg.setData(data);
			handlerMovie.sendMessage(msg);
			
		}  	
    };
    
	/**
	 * Counts and parses like handlerRecommended, but this endpoint reports under
	 * isListLawMovieByNumber, lawMovieNum and lawMovieList.
	 */
	Handler	handlerMovie = new Handler(){
		@Override
		public	void	handleMessage(Message	msg){
			super.handleMessage(msg);
			Bundle data	=	msg.getData();
			String	rst	=	data.getString("requestMovie");
	    	
			if(loadingDialog != null) {
				if(++requestNum >= 4) {
					loadingDialog.dismiss();
					scrollView.fullScroll(ScrollView.FOCUS_UP);
				}
			}
			if(rst ==	null || rst.length() ==	0){
				return;
			}
			
			if(rst.equals("500"))	{
				LogFile.v("network",	"服务请求失败！");
			}
			else{
				try	{
					// Cleared before parsing. A missing flag key or a false flag leaves the grid
					// empty, and a JSON error leaves only the movies parsed before it.
					movieList.clear();
					
					JSONObject jsonObj = new JSONObject(rst);				
					if(!jsonObj.has("isListLawMovieByNumber")) {
						updateMovie();
						Toast.makeText(getApplicationContext(), "服务器正忙！", Toast.LENGTH_SHORT).show();
						return;
					}
					else{
						boolean isListLawMovieByNumber =	jsonObj.getBoolean("isListLawMovieByNumber");					
						// As with the recommended list, lawMovieNum only needs to be positive; the
						// array length decides how many movies are added.
						if(isListLawMovieByNumber && jsonObj.has("lawMovieNum")){				
							int movieNum = jsonObj.getInt("lawMovieNum");
							
							if(movieNum > 0 && jsonObj.has("lawMovieList")){								
								JSONArray	jsonArr	=	jsonObj.getJSONArray("lawMovieList");
								
								for(int	i=0;i<jsonArr.length();i++){
									JSONObject	obj	=	(JSONObject)jsonArr.opt(i);
									Movie movie	=new Movie();
									
									movie.setActor(obj.getString("actor"));
									movie.setAmount(obj.getInt("amount"));
									movie.setDirector(obj.getString("director"));
									movie.setDiscount(obj.getDouble("discount"));							
									movie.setExplains(obj.getString("explains"));							
									movie.setFileName(obj.getString("fileName"));
									movie.setFileUrl(obj.getString("fileUrl"));
									movie.setFormulaProducer(obj.getString("formulaProducer"));
									movie.setId(obj.getInt("id"));
									movie.setIsFree(obj.getInt("isFree"));
									movie.setMovieName(obj.getString("movieName"));
									movie.setMovieType(obj.getInt("movieType"));
									movie.setPageNumber(obj.getInt("pageNumber"));
									movie.setPhotoName(obj.getString("photoName"));							
									movie.setPrice(obj.getDouble("price"));
									movie.setTotalClick(obj.getInt("totalClick"));	
									
									List<Photo>	photoList =	new	ArrayList<Photo>();	
									if(obj.has("photoUrls")){									
										JSONArray	jsonArrPhoto =	obj.getJSONArray("photoUrls");
										
										for(int j=0;j<jsonArrPhoto.length();j++){
											JSONObject	photoJson =	(JSONObject)jsonArrPhoto.opt(j);								
											Photo photo	=	new	Photo();
											
											photo.setPhotoName(photoJson.getString("photoName"));
											photo.setPhotoUrl(photoJson.getString("photoUrl"));					
											photoList.add(photo);					
										}							
									}
									movie.setPhotoUrls(photoList);
									
									movieList.add(movie);
								}
							}				
						}
					}
				}
				catch (JSONException e) {
					LogFile.v(e);
				}
				updateMovie();
			}
		}
	};
	
	/**
	 * Fetches the first page of four picture books and passes the body to handlerPictureBook under
	 * "requestPictureBook".
	 */
	Runnable requestPictureBook = new Runnable() {
		@Override
		public void run() {
	    	String serverUrl =	GlobalData.getConfig().getServerURL();
	    	String urlStr = serverUrl + "ListPictureBookTempByPage?pageIndex=1&recordNumber=4" + vzyApp.getLoginTypeStr();
			Message	msg	=	new Message();
			Bundle data	=	new	Bundle();
	    	try 
	    	{
				HttpPostEvviro request =	new	HttpPostEvviro(urlStr,getApplicationContext());			
				List<NameValuePair>	params = new ArrayList <NameValuePair>();
				
				request.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
				
				DefaultHttpClient httpClient =new DefaultHttpClient();
				httpClient.getParams().setParameter("http.connection.timeout", 10000);
				httpClient.getParams().setParameter("http.socket.timeout", 10000);

				HttpResponse response	= httpClient.execute(request);
				
				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)	{
					String	resContent	=	EntityUtils.toString(response.getEntity(), "gb2312");
					data.putString("requestPictureBook",	resContent);			
				}else{
					data.putString("requestPictureBook",	"500");	
				}			
			} catch (MalformedURLException e) {
				e.printStackTrace();	
			}catch (IOException e) {
				e.printStackTrace();				
				data.putString("requestPictureBook",	"500");	
			}
			msg.setData(data);
			handlerPictureBook.sendMessage(msg);			
		}  	
	};
	/**
	 * Parses each picture book into name, remark, id, isFree and an image URL only, with no photo
	 * list.
	 */
	Handler	handlerPictureBook = new Handler(){
		@Override
		public	void	handleMessage(Message	msg){
			super.handleMessage(msg);
			Bundle data	=	msg.getData();
			String	rst	=	data.getString("requestPictureBook");
	    	
			if(loadingDialog != null) {
				if(++requestNum >= 4) {
					loadingDialog.dismiss();
					scrollView.fullScroll(ScrollView.FOCUS_UP);
				}
			}
			if(rst ==	null || rst.length() ==	0){
				return;
			}			
			if(rst.equals("500"))	{
				LogFile.v("network",	"服务请求失败！");
			}
			else{
				try	{
					pictureBookList.clear();					
					JSONObject jsonObj = new JSONObject(rst);				
					// A body that parses but lacks the flag key leaves the grid empty and shows a
					// server-busy toast.
					if(!jsonObj.has("isListPictureBookTempByPage")) {
						updatePictureBook();
						Toast.makeText(getApplicationContext(), "服务器正忙！", Toast.LENGTH_SHORT).show();
						return;
					}
					boolean isListPictureBookTempByPage =	jsonObj.getBoolean("isListPictureBookTempByPage");				
					if(isListPictureBookTempByPage && jsonObj.has("pictureBookTempNum")){				
						int pictureBookNum = jsonObj.getInt("pictureBookTempNum");
						
						// pictureBookTempNum must be positive and pictureBookTempList present
						// before any item is read.
						if(pictureBookNum > 0 && jsonObj.has("pictureBookTempList")){								
							JSONArray	jsonArr	=	jsonObj.getJSONArray("pictureBookTempList");
							
							for(int	i=0;i<jsonArr.length();i++){
								JSONObject	obj	=	(JSONObject)jsonArr.opt(i);
								PictureBook pictureBook	= new PictureBook();
								
								pictureBook.setName(obj.getString("name"));
								pictureBook.setRemark(obj.getString("remark"));						
								pictureBook.setId(obj.getInt("id"));
								pictureBook.setIsFree(obj.getInt("isFree"));
								// The image address comes from the photoNameUrl key, unlike the
								// photoUrl key used in movie and cartoon photo entries.
								pictureBook.setPhotoUrl(obj.getString("photoNameUrl"));
								
								pictureBookList.add(pictureBook);									
							}
						}				
					}
				}
				catch (JSONException e) {
					// A JSONException ends parsing, and updatePictureBook below still shows the
					// books added before it.
					LogFile.v(e);
				}
				updatePictureBook();
			}
		}
	};
	
	/**
	 * Fetches page 1 with four cartoons of type 2 and passes the body to handlerCartoon under
	 * "requestCartoon".
	 */
	Runnable requestCartoon = new Runnable() {
		@Override
		public void run() {
	    	String serverUrl =	GlobalData.getConfig().getServerURL();
	    	String urlStr =	serverUrl + "ListCartoonByPageNumber?pageIndex=1&recordNumber=4&type=2" + vzyApp.getLoginTypeStr();
			Message	msg	=	new Message();
			Bundle data	=	new	Bundle();
	    	try 
	    	{
				HttpPostEvviro request =	new	HttpPostEvviro(urlStr, getApplicationContext());			
				List<NameValuePair>	params = new ArrayList <NameValuePair>();
				
				request.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
				
				DefaultHttpClient httpClient =new DefaultHttpClient();
				httpClient.getParams().setParameter("http.connection.timeout", 10000);
				httpClient.getParams().setParameter("http.socket.timeout", 10000);

				HttpResponse response	= httpClient.execute(request);
				
				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)	{
					String	resContent	=	EntityUtils.toString(response.getEntity(), "gb2312");
					data.putString("requestCartoon",	resContent);			
				}else{
					data.putString("requestCartoon",	"500");	
				}			
			} catch (MalformedURLException e) {
				e.printStackTrace();	
			}catch (IOException e) {
				e.printStackTrace();				
				data.putString("requestCartoon",	"500");	
			}
			msg.setData(data);
			handlerCartoon.sendMessage(msg);			
		}  	
	};
	/**
	 * Same flow as the other handlers, with the keys isListCartoonByPageNumber, cartoonNum and
	 * cartoonList.
	 */
	Handler	handlerCartoon = new Handler(){
		@Override
		public	void	handleMessage(Message	msg){
			super.handleMessage(msg);
			Bundle data	=	msg.getData();
			String	rst	=	data.getString("requestCartoon");
	    	
			if(loadingDialog != null) {
				if(++requestNum >= 4) {
					loadingDialog.dismiss();
					scrollView.fullScroll(ScrollView.FOCUS_UP);
				}
			}
			// As in the other handlers, this response has already been counted before this early
			// return.
			if(rst ==	null || rst.length() ==	0)	return;			
			
			if(rst.equals("500"))	{
				LogFile.v("network",	"服务请求失败！");
			}
			else{
				try	{
					cartoonList.clear();
					
					JSONObject jsonObj = new JSONObject(rst);				
					if(!jsonObj.has("isListCartoonByPageNumber")) 
					{
						updateCartoon();
						Toast.makeText(getApplicationContext(), "服务器正忙！", Toast.LENGTH_SHORT).show();
						return;
					}
					
					boolean isListCartoonByPageNumber =	jsonObj.getBoolean("isListCartoonByPageNumber");					
					if(isListCartoonByPageNumber && jsonObj.has("cartoonNum")){				
						int cartoonNum = jsonObj.getInt("cartoonNum");
						if(cartoonNum > 0 && jsonObj.has("cartoonList")) {						
							JSONArray	jsonArr	= jsonObj.getJSONArray("cartoonList");
							for(int	i=0;i<jsonArr.length();i++) {
								JSONObject	obj	=	(JSONObject)jsonArr.opt(i);
								Cartoon cartoon	= new Cartoon();
								
								cartoon.setAmount(obj.getInt("amount"));
								cartoon.setAuthor(obj.getString("author"));
								cartoon.setClickCount(obj.getInt("clickCount"));
								cartoon.setCollectCount(obj.getInt("collectCount"));
						
								cartoon.setContent(obj.getString("content"));							
								cartoon.setDiscount(obj.getDouble("discount"));
								cartoon.setId(obj.getInt("id"));
		
								cartoon.setIsFree(obj.getInt("isFree"));						
								cartoon.setPageNumber(obj.getInt("pageNumber"));
								cartoon.setPhotoName(obj.getString("photoName"));
							
								cartoon.setPrice(obj.getDouble("price"));
								cartoon.setReleaseTime(obj.getString("releaseTime"));
								cartoon.setTitle(obj.getString("title"));
								List<Photo>	photoList =	new	ArrayList<Photo>();
								
								// Cartoon images come under "photos", not "photoUrls" as for
								// movies. A missing key leaves an empty photo list.
								if(obj.has("photos")) {
									JSONArray	jsonArrPhoto =	obj.getJSONArray("photos");
									for(int j=0;j<jsonArrPhoto.length();j++){
										JSONObject	photoJson =	(JSONObject)jsonArrPhoto.opt(j);								
										Photo photo	=	new	Photo();									
										photo.setPhotoName(photoJson.getString("photoName"));
										photo.setPhotoUrl(photoJson.getString("photoUrl"));					
										photoList.add(photo);									
									}
								}
								
								cartoon.setPhotos(photoList);
								cartoonList.add(cartoon);								
							}
						}
					}
				}
				catch (JSONException e) {
					LogFile.v(e);
				}
				
				updateCartoon();
			}
		}
	};
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "趣看");
	}

	@Override
	protected void onResume() {
		// This also runs on first start, right after onCreate, so these three sections are
		// requested twice at launch and without the 300 ms gaps. Each response clears and refills
		// its list, so the last successful one decides what the grid shows. These responses also
		// raise requestNum, so any four responses close the dialog.
		new Thread(requestRecommended).start();
		new Thread(requestMovie).start();
		new Thread(requestCartoon).start();
		super.onResume();
		StatService.onPageStart(this, "趣看");
	}
	@Override
	public void onBackPressed() {
		MyDialog.show(this, "确定退出该应用吗?",
				"取消",
				"退出", 
				new MyDialog.OnConfirmListener() {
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

}
