/*
 * Application object holding process-wide state: the Baidu LocationClient and its listener, the
 * last location fix, cached area and hot-keyword beans, screen size, and a main-thread Handler for
 * toasts. The listener stores each non-null fix and passes its address to logMsg, which writes
 * into whatever TextView an activity placed in mTv. getBDLoaction reads the stored fix while
 * requesting a new one.
 */
package com.valrato.meishi;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.view.Display;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.valrato.meishi.bean.AreaListBean;
import com.valrato.meishi.bean.KeyWordBean;

import java.io.File;

public class MeiShiBaseApp extends Application {
	public static Context mContext;
	private static Handler handler;
	private BDLocation location;
	
	public static AreaListBean mAreaListBean; //全局地区变量
	public static KeyWordBean mHotKeyWordBean; // 全局热门搜索词
	public boolean sdEnable = true;
	
	//判断屏幕分辨率
	public static int mScreenWidth;
	public static int mScreenHeight;
	
	private String mData;
	public TextView mTv;
	
	public LocationClient mLocationClient = null;
	public MyLocationListenner myListener = new MyLocationListenner();
	
	@Override
	public void onCreate() {
		// 百度定位
		mLocationClient = new LocationClient(getApplicationContext());//声明LocationClient类
		mLocationClient.registerLocationListener(myListener);			 //注册监听函数
		setLocationOption();
		
		super.onCreate();
	
		mContext = getBaseContext();
		Constant.BASE_CACHE = getFilesDir().getParent() + "/";
		// Created in onCreate on the main thread, so showToast posts its toast to the UI thread
		// from whatever thread calls it.
		handler = new Handler();
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
	    Display display = wm.getDefaultDisplay();
	    // Width is the shorter side and height the longer one in either orientation: a 1280×720
	    // landscape display gives width 720 and height 1280.
	    boolean portrait = display.getWidth() < display.getHeight();
	    mScreenWidth = portrait ? display.getWidth() : display.getHeight();
	    mScreenHeight = portrait ? display.getHeight() : display.getWidth();
	    
		mkDirs(this);
		
	}
	
	private void setLocationOption(){
		LocationClientOption option = new LocationClientOption();
		option.setCoorType("bd09ll");			// 设置坐标类型
		option.disableCache(false);				// 启用缓存定位
		option.setAddrType("all");				// 返回地址信息
		option.setScanSpan(15);					// 设置发起定位请求的间隔时间
		mLocationClient.setLocOption(option);
	}
	
	public static void showToast(final int resId) {
		handler.post(new Runnable() {
			public void run() {
				Toast.makeText(MeiShiBaseApp.mContext, resId, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}
	
	public static void showToast(final String text) {
		// Null or empty text is ignored instead of showing an empty toast.
		if(text==null||text.equalsIgnoreCase("")){
			return;
		}
		handler.post(new Runnable() {
			public void run() {
				Toast.makeText(MeiShiBaseApp.mContext, text, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}
	
	/**
	 * 生成文件夹
	 * 
	 */
	public static void mkDirs(MeiShiBaseApp app) {
		// mkdir creates one level only, so DIR is made before DATA_CACHE; nothing is created when
		// sdEnable is false.
		if (app.sdEnable) { // 有SD卡
			File dir = new File(Constant.DIR);
			if (!dir.isDirectory()) {
				dir.mkdir();
			}
			dir = new File(Constant.DATA_CACHE);
			if (!dir.isDirectory()) {
				dir.mkdir();
			}
		}
	}
	
	public void logMsg(String str) {	// 定位后的返回方法
        try {
            mData = str;
            // Called from the location listener: with no registered label nothing is shown, and a
            // null or empty address shows the network message.
            if ( mTv != null ){
            	if(str!=null && !str.equals("")){
            		mTv.setText(str);
            	}else{
            		mTv.setText("网络异常，请检查网络设置");
            	}
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }
	
	public BDLocation getBDLoaction(){
		// The returned fix is the last one stored, null until the listener has received one; this
		// request's result arrives later through MyLocationListenner.
		mLocationClient.requestLocation(); // 定位
		return location;
	}
	
	/**
	 * 实现实位回调监听
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Null results are dropped, so the previous fix stays available.
			if (location == null) {
				return;
			}
			
			MeiShiBaseApp.this.location = location;
			logMsg(location.getAddrStr());
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
			if (poiLocation == null) {
				return;
			}
			
			MeiShiBaseApp.this.location = poiLocation;
			logMsg(poiLocation.getAddrStr());
		}
		
		
	}
}
