/*
 * Fetches JSON from a URL on a background thread and parses it by calling, through reflection, the
 * static parse method of the given class. It caches the parsed object under the URL's hash and
 * posts it to the handler with the given what code. If the fetch returns null, the cached object
 * is read instead. isCancel is checked after the fetch and again before sending.
 */
package com.valrato.meishi.thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.valrato.meishi.BaseActivity;
import com.valrato.meishi.util.FileCacheUtils;
import com.valrato.meishi.util.WebResourceUtils;

import java.lang.reflect.Method;

public class MeishiThread extends Thread {
	/**
	 * 线程取消时的消息
	 */
	public static final int THREAD_CANCEL_RESULT = 404; 
	/**
	 * Each constructor replaces this value with its url argument.
	 */
	String url = "http://api.example/do/mobile_test.php?PID=";
	public boolean ignorCache; //是否忽略缓存
	public volatile boolean isCancel = false;
	int what = -1;
	Class<?> c;
	BDLocation loc;
	private BaseActivity bActivity;
	Handler mHandler;
	public MeishiThread(Class<?> c, BDLocation loc, String url, Handler handler,int what) {
		this.url = url;
		this.c = c;
		this.loc = loc;
		mHandler = handler;
		this.what = what;
	}
	public MeishiThread(Class<?> c,BaseActivity b, String url, Handler handler,int what) {
		this.url = url;
		this.c = c;
		this.bActivity =b;
		mHandler = handler;
		this.what = what;
	}
	public MeishiThread(Class<?> c, String url, Handler handler,int what) {
		this.url = url;
		this.c = c;
		mHandler = handler;
		this.what = what;
	}
	@Override
	public void run() {
		Looper.prepare();
		// A "zb=%s" placeholder after index 0 is filled with "lng,lat" when a location is set, for
		// example "116.39,39.9"; otherwise it is filled with ",".
		if(loc!=null&&url.lastIndexOf("zb=%s")>0)
		{
			url = String.format(url, loc.getLongitude() + "," + loc.getLatitude());
		}else if(url.lastIndexOf("zb=%s")>0){
			url = String.format(url,",");
		}
		String result = WebResourceUtils.getJsonData(url);
		if(isCancel){
			return;
		}
		Object obj;
		if (result!=null) {
			try {
				obj = invokeStaticMethod(c, new Object[] { result});
				// The key is the hash of the formatted URL, so each distinct location gets its own
				// cache entry.
				FileCacheUtils.fileCache(String.valueOf(url.hashCode()), obj);
			} catch (Exception e) {
				e.printStackTrace();
				// A parse failure sends null and does not fall back to the cache.
				obj = null;
			}
		}else {
			// Fall back to the cached result when the request fails
			obj = FileCacheUtils.readObj(String.valueOf(url.hashCode()));
		}
		Message msg = new Message();
		msg.what = this.what;
		try{
		msg.obj = obj;
		}catch(Exception e){
			e.printStackTrace();
		}
		// Checked again, because a cancel can come while the result is parsed and cached.
		if (mHandler != null && !isCancel) {
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Calls the static method "parse" + simple class name taking the JSON string.
	 */
	public Object invokeStaticMethod(Class<?> c, Object[] args) throws Exception {
		// For RestaurantListBean this finds parseRestaurantListBean(String); the receiver passed
		// to invoke is ignored for a static method.
		final Method method = c.getMethod(PARSE + c.getSimpleName(), String.class);

		return method.invoke(c, args);
	}

	static String PARSE = "parse";
}
