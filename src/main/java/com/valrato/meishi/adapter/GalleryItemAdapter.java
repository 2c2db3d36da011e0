/*
 * Backs a gallery of image URLs. setImage swaps in the array, and getView builds a new framed
 * ImageView for each position, sized 150 by 118 dp through ScreenUtil and filled from the shared
 * ImageLoader.
 */
package com.valrato.meishi.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.valrato.meishi.util.ImageLoader;
import com.valrato.meishi.util.ScreenUtil;

public class GalleryItemAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Starts empty, so getCount returns 0 before setImage is called. setImage does not notify
	 * observers, so callers refresh the view themselves.
	 */
	private String[] mImage=new String[]{};

	public GalleryItemAdapter(Context c) {
		mContext = c;
	}

	public int getCount() {
		return mImage.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}
	public void setImage(final String[] _imgs){
		mImage=_imgs;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image = new ImageView(mContext);
		Bitmap bm = ImageLoader.getInstance().loadBitmapByUrl(mImage[position]);
		image.setImageBitmap(bm);
		image.setLayoutParams(new Gallery.LayoutParams(ScreenUtil.dip2px(mContext, 150), ScreenUtil.dip2px(mContext, 118)));
		image.setBackgroundResource(android.R.drawable.picture_frame);
		return image;
	}
}
