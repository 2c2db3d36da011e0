/*
 * Draws a dial drawable stretched over the whole view, then a pointer drawable rotated about the
 * view's centre by the last angle given to setRotate. Each new angle triggers a redraw. Both
 * drawables are rebounded to the current size on every draw.
 */
package com.valrato.meishi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.valrato.meishi.R;

/**
 * Compass dial with a pointer turned by setRotate, in degrees clockwise from the top.
 */
public class CompassView extends View {
	private final Drawable compass;
	private final Drawable pointer;
	private double rotate;

	public CompassView(Context context, AttributeSet attrs) {
		super(context, attrs);
		compass = context.getResources().getDrawable(R.drawable.compass);
		pointer = context.getResources().getDrawable(R.drawable.compass_pointer);
	}

	public void setRotate(double rotate) {
		this.rotate = rotate;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		compass.setBounds(0, 0, getWidth(), getHeight());
		compass.draw(canvas);
		// Saving and restoring around the rotation confines it to the pointer, so the dial on the
		// next frame is drawn upright.
		canvas.save();
		canvas.rotate((float) rotate, getWidth() / 2f, getHeight() / 2f);
		pointer.setBounds(0, 0, getWidth(), getHeight());
		pointer.draw(canvas);
		canvas.restore();
	}
}
