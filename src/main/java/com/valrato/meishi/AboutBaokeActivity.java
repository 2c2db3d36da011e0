/*
 * Shows a static about page: it fills the shared about layout's title, loads a bundled HTML file
 * into the WebView and closes when the back button is pressed.
 */
package com.valrato.meishi;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

public class AboutBaokeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		
		((TextView)findViewById(R.id.title)).setText(R.string.text_about_bk);
		
		WebView webView = (WebView) findViewById(R.id.webView1);
		// Transparent, so the layout background shows through the page.
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.loadUrl("file:///android_asset/about_bk.html");
		
		findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public String getPageId() {
		// The value is not positive, so BaseActivity.visitServer starts no statistics thread for
		// this screen.
		return "-1";
	}
	
}
