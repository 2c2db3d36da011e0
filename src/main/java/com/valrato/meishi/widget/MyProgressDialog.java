package com.valrato.meishi.widget;

import android.app.Dialog;
import android.content.Context;

import com.valrato.meishi.R;

/**
 * Loading dialog shown while a request runs. Back cancels it, which calls the cancel listener so
 * the caller can flag its thread.
 */
public class MyProgressDialog extends Dialog {

	public MyProgressDialog(Context context) {
		super(context, R.style.dialogProgress);
		setContentView(R.layout.progress_dialog);
	}
}
