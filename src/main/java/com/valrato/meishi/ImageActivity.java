package com.valrato.meishi;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.valrato.meishi.util.ImageLoader;

import java.util.ArrayList;

/**
 * Pages through a list of images. The "imageUrls" extra is a "|"-separated list, and "imagePos" is
 * the start index. The left and right views step the index and reload through ImageLoader, and
 * horizontal flings trigger those same clicks. A missing bitmap shows the no_pic placeholder.
 */
public class ImageActivity extends BaseActivity {
	private ImageView left;
	private ImageView right;
	private ImageView imageView;
	private String imageUrls = "";
	private String[] urls = null;
	private int imagePos;
	private ArrayList<String> imageUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.image_activity);
		imageUrls = getIntent().getStringExtra("imageUrls");
		// Defaults to the field's initial value of 0 when the extra is absent.
		imagePos = getIntent().getIntExtra("imagePos", imagePos);
		// The pipe is escaped because split takes a regex. For example, "a|b|c" with imagePos 1
		// first shows b.
		urls = imageUrls.split("\\|");
		
		imageView = (ImageView) findViewById(R.id.imageView);
		Bitmap bm = ImageLoader.getInstance().loadBitmapByUrl(urls[imagePos]);
		final GestureDetector gdt = new GestureDetector(new GestureListener());
		imageView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true claims the touch stream, so the detector sees the whole gesture,
				// including fling.
				gdt.onTouchEvent(event);
				return true;
			}
		});
		setImageViewSrc(bm);

		left = (ImageView) findViewById(R.id.left);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// At the first image the click does nothing.
				if (urls.length > 1 && imagePos != 0) {
					--imagePos;
					Bitmap bm = ImageLoader.getInstance().loadBitmapByUrl(urls[imagePos]);
					setImageViewSrc(bm);
				}
			}
		});
		right = (ImageView) findViewById(R.id.right);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int size = urls.length;
				if (size > 1 && imagePos != size - 1) {
					++imagePos;
					Bitmap bm = ImageLoader.getInstance().loadBitmapByUrl(urls[imagePos]);
					setImageViewSrc(bm);
				} else
					Toast.makeText(getApplicationContext(), "最后一张图片", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void setImageViewSrc(Bitmap bm) {
		if (bm != null)
			imageView.setImageBitmap(bm);
		else {
			imageView.setImageBitmap(null);
			imageView.setBackgroundResource(R.drawable.no_pic);
		}
	}
	
	 private static final int SWIPE_MIN_DISTANCE = 60;
	 private static final int SWIPE_THRESHOLD_VELOCITY = 100;
	 
	 // Horizontal swipes page through the images
	 private class GestureListener extends GestureDetector.SimpleOnGestureListener{
		 @Override
		 public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			 // A finger moving more than 60 px left at over 100 px/s shows the next image, and the
			 // mirror movement shows the previous one.
			 if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					right.performClick();
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
	
					left.performClick();
				}
	
				// Vertical flings are detected but take no action.
				if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
	
				} else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
	
				}
	
				return false;
		 }
	 }
	@Override
	public String getPageId() {
		// Positive, so opening this screen sends a page-visit report with id 123.
		return "123";
	}
	
}
