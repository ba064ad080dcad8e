/*
 * Collects GPS fixes from the platform LocationManager and, on request, reduces the recent ones to
 * one longitude/latitude pair. initGps checks the GPS setting, showing a dialog that leads to
 * location settings when it is off, then registers the location and satellite-status listeners.
 * Accepted fixes are buffered in arrayLat and arrayLng. getGpsInfo either computes at once from
 * the buffer or sets isWaitGps, so that the next accepted fix triggers computeGps. computeGps
 * picks, per axis, the sample nearest the average, stores the result in loc, lng and lat, clears
 * the buffers and notifies the GPSInterface callback.
 */
package cn.Evviro.Lib;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;

public class MyGps {	
	/**
	 * Accuracy ceiling in meters, the unit of Location.getAccuracy(); fixes reporting a larger
	 * radius are ignored.
	 */
	private float oldA = 1000f;
	private ArrayList<Double> arrayLat = null;
	private ArrayList<Double> arrayLng = null;
	/**
	 * Number of newest samples computeGps uses. getGpsInfo sets it to 5, and the location listener
	 * replaces it with the whole buffer size.
	 */
	private int getGPScount = 3;
	DecimalFormat df = null;
	private int count = 0;
	/**
	 * Set by getGpsInfo when the buffer is too small or stale, and cleared by computeGps.
	 * isStartUpdate blocks new samples while computeGps rewrites and clears the buffers.
	 */
	private boolean isWaitGps = false;
	private boolean isStartUpdate = false;
	private long oldTime = 0;
	private double lat = 0;
	private double lng = 0;
	/**
	 * Bytes of "lng\tlat" from the last computation; null until then and again after initGps.
	 */
	private byte[] loc = null;
	
	// gps支持情况
	private LocationManager mlocationManager;	
	private DialogInterface.OnClickListener dialogClick = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE: // 转到位置访问控制面板
				OpenGpsDriver(GlobalData.getContext());
				dialog.dismiss();
				break;
			}
		}

	};
	public static final int STATUS_INIT = 1;
	public static final int STATUS_LOCATE_SUCCESS = 2;
	public static final int STATUS_UPLOAD_SUCCESS = 3;
	/**
	 * Becomes STATUS_INIT after listener registration and STATUS_LOCATE_SUCCESS after computeGps.
	 * STATUS_UPLOAD_SUCCESS is reached only through setStatus.
	 */
	private int status;
	
	public MyGps() {
		count =0;
		arrayLat = new ArrayList<Double>();
		arrayLng = new ArrayList<Double>();
		df = new DecimalFormat(".000000");
	}
	
	public void clearData() {
		callback = null;
		arrayLat.clear();
		arrayLng.clear();
		
		// removeGPSListener also nulls mlocationManager, so needInit() returns true and initGps
		// registers the listeners again.
		removeGPSListener();
	}
	
	public boolean needInit() {
		return mlocationManager == null;
	}
	
	public boolean initGps(Context mContext, int openGpsMsgId) {
		lat = 0;
		lng = 0;
		loc = null;
		
		if(isGpsSupport(mContext, openGpsMsgId)){
			// An existing manager is reused as is, so the listeners are not added a second time.
			if (mlocationManager != null) {
				return true;
			}
			
			mlocationManager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);

			// With the GPS provider disabled, the manager is kept but no listener is added and
			// status is unchanged. The method still returns true and needInit() becomes false.
			if (mlocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {// 检测GPS是否开启
				addGPSListener();
				status = STATUS_INIT;
			}
			
			LogFile.v("initGps() success");
			return true;
		}
		
		return false;
	}
		
	// 检测GPS是否开启
	public boolean isGpsSupport(Context mContext, int openGpsMsgId){
		String str = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		LogFile.v(str);
		if (str != null) {
			str = str.trim();
		}
		// Fails when the allowed-providers string is missing, is at most one character after
		// trimming, or lacks "gps". The dialog's positive button reaches OpenGpsDriver through
		// dialogClick.
		if (str == null || str.length() <= 1
				|| !str.contains(LocationManager.GPS_PROVIDER)) {
			// 弹出对话框
			DialogTools.showDialog(mContext, 110, openGpsMsgId, dialogClick);
			return false;
		}
		
		return true;
	}
		
	public void OpenGpsDriver(Context mContext) {
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			mContext.startActivity(intent);// 打开GPS Activity
		} catch (ActivityNotFoundException ex) {
			// The location settings screen was not found, so we start the
			// standard Settings Activity.
			intent.setAction(Settings.ACTION_SETTINGS);
			try {
				mContext.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
				LogFile.v(e);
			}
		}
	}
	
	private LocationListener locationListener = new  LocationListener() {
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			
		}
		
		@Override
		public void onProviderEnabled(String provider) {
			
		}
		
		@Override
		public void onProviderDisabled(String provider) {
			
		}
		
		@Override
		public void onLocationChanged(Location location) {
			// Skips null fixes, fixes less accurate than oldA, and any fix arriving while
			// computeGps is running.
			if(location!=null && location.getAccuracy()<=oldA && !isStartUpdate){
				oldTime=System.currentTimeMillis();
				arrayLat.add(location.getLatitude());
				arrayLng.add(location.getLongitude());
				if(isWaitGps){
					// The window becomes the whole buffer, so a waiting request resolves on this
					// fix. That is one sample if the buffer was empty, and it also includes older
					// samples kept when the buffer was judged stale.
					getGPScount=arrayLat.size();
					computeGps();
				}
			}
		}
	};
	
	private final GpsStatus.Listener statusListener = new GpsStatus.Listener() {
		@Override
		public void onGpsStatusChanged(int event) {
			if (mlocationManager != null) {
				GpsStatus status = mlocationManager.getGpsStatus(null);
				updateGpsStatus(event, status);
			}
		}
	};
	
	public void addGPSListener() {
		mlocationManager.addGpsStatusListener(statusListener);
		// Updates are requested every 1000 ms with no minimum distance.
		mlocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener);
	}

	public void removeGPSListener() {
		if(mlocationManager!=null) {
			mlocationManager.removeGpsStatusListener(statusListener);
			mlocationManager.removeUpdates(locationListener);
			mlocationManager = null;
		}
	}
		
	/**
	 * 获取经纬度
	 */
	public void getGpsInfo(){
		getGPScount = 5;
		// With 4 buffered fixes, it waits. With 7 fixes, the newest 30 s old, it computes over the
		// newest 5. If the newest is over 60000 ms old, it waits however many samples there are.
		if(arrayLat == null || arrayLat.size()<getGPScount || System.currentTimeMillis()-oldTime>1000*60){
			isWaitGps = true;
		}else {
			computeGps();
		}
	}
	
	/**
	 * 获取经纬度状态
	 * @return true 获取成功  false 等待获取经纬度
	 */
	public boolean GpsIsOk(){
		// isWaitGps starts false, so this is also true before any getGpsInfo call.
		return !isWaitGps;
	}
	
	/**
	 * 经纬度数据
	 */
	private void computeGps(){
		isWaitGps = false;
		isStartUpdate = true;
		double latCount = 0;
		//取最近的getGPScount条数据求和
		for(int j=1;j<=getGPScount;j++){
			latCount +=arrayLat.get(arrayLat.size()-j);
		}
		//平均值
		latCount /=getGPScount;
		//得出最接近平均值的一条数据
		for(int j=getGPScount;j>1;j--){
			// Walking from the oldest sample in the window to the newest, a sample closer to the
			// mean than its successor overwrites that successor, which carries the closest value
			// into the last slot. For latitudes 1, 2, 6 the mean is 3, the 2 replaces the 6, and
			// finalAt is 2. Ties keep the newer value.
			if(Math.abs((arrayLat.get(arrayLat.size()-j))-latCount)<Math.abs((arrayLat.get(arrayLat.size()-j+1))-latCount)){
				arrayLat.set(arrayLat.size()-j+1, arrayLat.get(arrayLat.size()-j));
			}
		}
		double finalAt = arrayLat.get(arrayLat.size()-1);

		//取最近的getGPScount条数据求和
		latCount = 0;
		for(int j=1;j<=getGPScount;j++){
			latCount +=arrayLng.get(arrayLng.size()-j);
		}
		//平均值
		latCount /=getGPScount;
		//得出最接近平均值的一条数据
		for(int j=getGPScount;j>1;j--){
			// Longitude is chosen on its own, so the final pair may combine coordinates from two
			// different fixes.
			if(Math.abs((arrayLng.get(arrayLng.size()-j))-latCount)<Math.abs((arrayLng.get(arrayLng.size()-j+1))-latCount)){
				arrayLng.set(arrayLng.size()-j+1, arrayLng.get(arrayLng.size()-j));
			}
		}
		double finalNg = arrayLng.get(arrayLng.size()-1);
		//得到经纬度数据
		loc = (df.format(finalNg) + "\t" + df.format(finalAt)).getBytes();
		arrayLat.clear();
		arrayLng.clear();
		isStartUpdate = false;
		// The fields hold the rounded values parsed back from the formatted text, not the raw
		// samples.
		lng = Double.parseDouble(df.format(finalNg));
		lat = Double.parseDouble(df.format(finalAt));
		status = STATUS_LOCATE_SUCCESS;
		
		
		//打印计算结果
		LogFile.v("得到计算的GPS值:"+lng+" , "+lat + ", 计算数据量:"+getGPScount+",当前总数据量:" + arrayLat.size()+" ,15s的时候收到卫星数：" + count, "现场自助GPSlog");
		
		if(callback!=null)
			callback.positionSuccess(loc, lng, lat);
	}	
	
	private void updateGpsStatus( int event, GpsStatus status){
		if(status!=null ){
			if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
				// count holds the satellites listed in the latest SATELLITE_STATUS event, and the
				// loop stops once count exceeds getMaxSatellites(). computeGps only prints it.
				int maxSatellites = status.getMaxSatellites();
			    Iterator<GpsSatellite> it = status.getSatellites().iterator();
			    count = 0;
			    while (it.hasNext() && count <= maxSatellites) {
			    	GpsSatellite sc = it.next();
			    	count++;
				 }
			}
		}	
	}
	
	/**
	 * 获取纬度
	 * double
	 */
	public double getLat() {
		// Returns the newest raw buffered latitude, not the computed lat field. It is 0 after
		// computeGps clears the buffer, until another fix arrives.
		if (arrayLat != null && arrayLat.size() > 0) {
			return arrayLat.get(arrayLat.size() - 1);
		} else {
			return 0;
		}
	}

	/**
	 * 获取经度
	 */
	public double getLng() {
		// Like getLat, returns the newest raw longitude, or 0 while the buffer is empty.
		if (arrayLng != null && arrayLng.size() > 0) {
			return arrayLng.get(arrayLng.size() - 1);
		} else {
			return 0;
		}
	}

	public byte[] getLoc() {
		return loc;
	}

	public interface GPSInterface {
		void positionSuccess(byte[] loc, double lng, double lat);
	}

	private GPSInterface callback;

	public GPSInterface getCallback() {
		return callback;
	}

	public void setCallback(GPSInterface callback) {
		this.callback = callback;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	
}
