package com.valrato.meishi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/**
 * First-run help picture: extra "type" 1 shows the home screen's, 2 the detail screen's. A tap
 * closes it.
 */
public class SketchActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sketch_activity);
		ImageView img = (ImageView) findViewById(R.id.img);
		img.setImageResource(getIntent().getIntExtra("type", 1) == 2 ? R.drawable.sketch_detail
				: R.drawable.sketch_main);
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
