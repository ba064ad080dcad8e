/*
 * Holds process-wide user and session state in plain fields: login flags, login type, region ids,
 * order id, phone, nickname, address and an education object. Activities reach that state by
 * casting the application context. onCreate runs GlobalData.appInit before any activity exists,
 * keeps the application context, registers this object for activity lifecycle callbacks and
 * configures StatService reporting. getLoginTypeStr and getCustomerSessionToke build query-string
 * fragments that callers append to server URLs. setPhone stores the phone both here and through
 * UserInfoManager.
 */
package cn.Evviro;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.Evviro.Data.UserInfoManager;
import cn.Evviro.Lib.GlobalData;

import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;

public class EvviroApplication  extends Application implements Application.ActivityLifecycleCallbacks{
	
	private Context mContext = null;
	public MainTabHostActivity mainTabHostActivity = null;
	private String nickName = "";
	private String phone = "";
	private String addresss = "";
	private String orderId = "";
	private boolean isNeedWeiXinLogin = true;
	/**
	 * Defaults to 2, and getLoginTypeStr sends this value unchanged in its query fragment.
	 */
	private int loginType = 2;
	/**
	 * The three region ids also default to 2 until a setter overwrites them.
	 */
	private int provinceId = 2;
	private int cityId = 2;
	private int  countyId = 2;
	Education education = null; 
	private boolean isNeedForceUpdate = false;
	boolean isTrackUpload = false;
	private boolean isLogin = false;
	private boolean isWXLogin = false;//是否走了微信登陆的流程
	private boolean isAddInstall = false;
	
	
	private TrackHandler mHandler;
	
	public String getOrderId() {
		return orderId;
	}
	
	
	public boolean isNeedWeiXinLogin() {
		return isNeedWeiXinLogin;
	}


	public void setNeedWeiXinLogin(boolean isNeedWeiXinLogin) {
		this.isNeedWeiXinLogin = isNeedWeiXinLogin;
	}


	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	
	public String getAddresss() {
		return addresss;
	}

	public void setAddresss(String addresss) {
		this.addresss = addresss;
	}
	public int getProvinceId() {
		return provinceId;
	}


	public void setProvinceId(int provinceId) {
		this.provinceId = provinceId;
	}


	public int getCityId() {
		return cityId;
	}


	public void setCityId(int cityId) {
		this.cityId = cityId;
	}


	public int getCountyId() {
		return countyId;
	}


	public void setCountyId(int countyId) {
		this.countyId = countyId;
	}
	/**
	 * With the default this returns "&loginType=2". The leading ampersand means it must follow a
	 * URL that already has a query, as WeikeActivity appends it after "?sessionToken=...".
	 */
	public String getLoginTypeStr(){
		return "&loginType="+loginType;
	}
	public void setLoginTypeStr(String loginTypeStr){
	}
	public int getLoginType() {
		return loginType;
	}


	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}
	public Education getEducation() {
		return education;
	}

	public void setEducation(Education education) {
		this.education = education;
	}
	
	public boolean getInstallState() {
		return this.isAddInstall;
	}
	
	public void setInstallState(boolean installState) {
		this.isAddInstall = installState;
	}

	public Context getmContext() {
		return mContext;
	}
	public boolean getForceUpdate(){
		return this.isNeedForceUpdate;
	}
	public void setForceUpdate(boolean needForce){
		this.isNeedForceUpdate = needForce;
	}
	
	public boolean getLoginState(){
		return this.isLogin;
	}
	
	public void setLoginState(boolean loginState){
		this.isLogin = loginState;
	}
	
	public boolean isWXLogin() {
		return isWXLogin;
	}


	public void setWXLogin(boolean isWXLogin) {
		this.isWXLogin = isWXLogin;
	}


	public boolean GetTrackUploadState(){
		return this.isTrackUpload;
	}
	
	public void SetTrackUploadState(boolean state){
		this.isTrackUpload = state;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
		// The phone also goes to a new UserInfoManager. getPhone still returns only this field.
		UserInfoManager userInfo = new UserInfoManager();
		userInfo.setPhone(phone);
	}
	public String getnickName() {
		return nickName;
	}

	public void setnickName(String nickName) {
		this.nickName = nickName;
	}
	
	public Handler getmHandler(){
		return this.mHandler;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Runs before any activity is created, so field initializers such as those calling
		// GlobalData.getConfig() in the activities see initialized data.
		GlobalData.appInit(this);
		this.mContext = this.getApplicationContext();
		
		// This object receives every activity's lifecycle events, but the callback bodies below
		// are empty.
		registerActivityLifecycleCallbacks(this);
		
		//手动开启统计
		StatService.setDebugOn(true);
		// Turns on automatic page tracing, sends logs on a timed interval of 1 with no sender
		// delay, and sets the session timeout to 3.
		StatService.autoTrace(this,true,false);
		StatService.setSendLogStrategy(this, SendStrategyEnum.SET_TIME_INTERVAL, 1, false);
		StatService.setSessionTimeOut(3);	
		StatService.setLogSenderDelayed(0);
	}
	/**
	 * Wraps the URL-encoded session token from UserInfoManager as "sessionToken=<token>", with no
	 * leading separator. For example, the token "a b" yields "sessionToken=a+b". If encoding
	 * throws, token stays empty and the result is "sessionToken=".
	 */
	public String getCustomerSessionToke(){
		String strToke = "";
		UserInfoManager userInfo = new UserInfoManager();
		String token = "";
		try {
			token = URLEncoder.encode(userInfo.getSessionToken(),"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			
		}
		strToke="sessionToken="+token;	
		return strToke;
	}
	
	@Override
	public void onTerminate() {
		// 程序终止的时候执行
		GlobalData.appClose();
		super.onTerminate();
	}

	@Override
	public void onLowMemory() {
		// 低内存的时候执行
		super.onLowMemory();
	}

	@Override
	public void onTrimMemory(int level) {
		// 程序在内存清理的时候执行
		super.onTrimMemory(level);
	}


	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		
	}


	@Override
	public void onActivityDestroyed(Activity activity) {
		
	}


	@Override
	public void onActivityPaused(Activity activity) {
		
	}


	@Override
	public void onActivityResumed(Activity activity) {
		
	}


	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		
	}


	@Override
	public void onActivityStarted(Activity activity) {
		
	}


	@Override
	public void onActivityStopped(Activity activity) {
		
	}


	/**
	 * Shows msg.obj, cast to String, as a short toast using the application's context. The
	 * application is held through a WeakReference, and handleMessage dereferences it without a
	 * null check.
	 */
	static class TrackHandler extends Handler{
		WeakReference<EvviroApplication> trackApp;
		TrackHandler(EvviroApplication trackApplication){
			trackApp = new WeakReference<EvviroApplication>(trackApplication);
		}
		@Override
		public void handleMessage(Message msg) {
			 Toast.makeText(trackApp.get().mContext, (String)msg.obj, Toast.LENGTH_SHORT)  .show();

		}
		
	}
	

}
