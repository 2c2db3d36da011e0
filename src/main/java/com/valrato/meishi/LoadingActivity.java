/*
 * Shows the splash layout, posts device info once per install on a background thread, and starts a
 * MeishiThread for hot keywords when MeiShiBaseApp has none cached. Results come back to mHandler,
 * which stores them in MeiShiBaseApp's static fields and then calls isSuccess. A delayed runnable
 * on the same handler opens MainActivity after one second.
 */
package com.valrato.meishi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.valrato.meishi.bean.AreaListBean;
import com.valrato.meishi.bean.KeyWordBean;
import com.valrato.meishi.thread.MeishiThread;
import com.valrato.meishi.util.MachineInfoUtils;

public class LoadingActivity extends Activity{
	
	private static final String HOT_KEYWORD_URL="http://api.app.example/shop/get_keyword.php?pid=YOUR_PID";
	MeishiThread mAreaThread = null,mHotKeyWordThread=null;
	/**
	 * The two what codes, 20 and 5, must differ so handleMessage can tell which thread replied.
	 */
	static final int HANDLER_AREA_THREAD_RESULT = 5 << 2,HANDLER_HOT_KEYWORD_THREAD_RESULT = 5;
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLER_AREA_THREAD_RESULT:
				// Clearing the field marks that request as finished; a null bean leaves any
				// earlier cached value in place.
				mAreaThread = null;
				AreaListBean listBean = (AreaListBean) msg.obj;
				if (listBean != null) {
					MeiShiBaseApp.mAreaListBean = listBean;
				}
				break;
			case HANDLER_HOT_KEYWORD_THREAD_RESULT:
				mHotKeyWordThread=null;
				KeyWordBean keyWordBean=(KeyWordBean)msg.obj;
				if(keyWordBean != null){
					MeiShiBaseApp.mHotKeyWordBean=keyWordBean;
				}
				break;
			}
			isSuccess();	// 判断是否加载完成
			
		}
	};
	
	private SharedPreferences sp;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = getSharedPreferences("install_info", MODE_PRIVATE);
		if (!sp.contains("install")) {
			new Thread(new Runnable() {
				public void run() {
					MachineInfoUtils.registerMinfo(getApplicationContext());
					// The flag is written only after registerMinfo returns, so if it throws,
					// nothing is saved and the next launch tries again.
					sp.edit().putBoolean("install", true).commit();
				}
			}).start(); // 开线程，提交机器信息
		}
		setContentView(R.layout.loading_activity);
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				Intent intent=new Intent(LoadingActivity.this,MainActivity.class);
				startActivity(intent);
				finish();
			}
		},1000); // 停留1秒
		if(MeiShiBaseApp.mHotKeyWordBean == null){
			mHotKeyWordThread = new MeishiThread(KeyWordBean.class,
					HOT_KEYWORD_URL, mHandler,HANDLER_HOT_KEYWORD_THREAD_RESULT);
			mHotKeyWordThread.start();
		}
	}

	private void isSuccess() { // 判断是否成功加载
		boolean areaSuecess = false, hotKeyWordSuccess=false;

		if (MeiShiBaseApp.mAreaListBean != null) {
			areaSuecess = true;
		}
		if(MeiShiBaseApp.mHotKeyWordBean != null){
			hotKeyWordSuccess = true;
		}
		
		// Both beans must be present; with keywords loaded but no area list, this returns without
		// navigating.
		if (areaSuecess && hotKeyWordSuccess) {
			Intent intent=new Intent(this,MainActivity.class);
			startActivity(intent);
			finish();
		}

	}
}
