package com.valrato.meishi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.valrato.meishi.util.MachineInfoUtils;
import com.valrato.meishi.widget.MyProgressDialog;

/**
 * Base class for every screen. onCreate asks the subclass for its page id and reports a visit on a
 * background thread when that id is positive. It owns the shared progress dialog, which onDestroy
 * dismisses.
 */
public abstract class BaseActivity extends Activity implements MachineActionIFC {
	
	public MyProgressDialog mProgress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs before the subclass's onCreate body continues, so getPageId must not depend on
		// fields that the subclass sets in onCreate.
		String pageId = getPageId();
		visitServer(pageId);
	}
	
	public void openGPSSettings() {
	    try{
	    	// The intent opens the security settings screen. Any failure to start it is only
	    	// printed.
	    	Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
	    	startActivityForResult(intent,0);
	    }catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void visitServer(final String pageId) {
		// Integer.parseInt throws for a non-numeric id. For example, "11" starts the report
		// thread, while "-1" and "0" do not.
		final int page = Integer.parseInt(pageId);
		if (page > 0) {
						
			new Thread() {
				@Override
				public void run() {
					MachineInfoUtils.statPageInfo(getApplicationContext(), pageId);
				}
			}.start();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mProgress != null)
			mProgress.dismiss();
	}

	@Override
	public abstract String getPageId();

}
