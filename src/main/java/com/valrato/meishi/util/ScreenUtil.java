/*
 * Converts dip to whole pixels by screen density, rounding to nearest.
 */
package com.valrato.meishi.util;

import android.content.Context;

public class ScreenUtil {

	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
}
