/*
 * Downloads one or more images in order on a background thread and posts an empty message with a
 * fixed what code after each download.
 */
package com.valrato.meishi.thread;

import android.os.Handler;

import com.valrato.meishi.util.WebResourceUtils;

public class ImagesThread extends Thread{
	private String[] mImagesUrl;
	private Handler mHandler;
	public volatile boolean isCancel = false;
	private boolean singleImage = false;
	private int mWhat;
	public ImagesThread(Handler handler ,String img,int what){
		this.mHandler = handler;
		// In single-image mode any nonzero result code sends a message; in list mode only code 1
		// does.
		this.mImagesUrl = new String[]{img};
		this.singleImage = true;
		this.mWhat = what;
	}
	public ImagesThread(Handler handler ,String[] imgs,int what){
		this.mHandler = handler;
		this.mImagesUrl = imgs;
		this.mWhat = what;
	}
	@Override
	public void run() {
		super.run();
		if(mImagesUrl!=null){
			int len = mImagesUrl.length;
			for(int i=0;i<len;){
				// Checked before each download, so a cancel stops the next URL but not the
				// download already running.
				if(isCancel){
					break;
				}
				int code = WebResourceUtils.downloadObj(mImagesUrl[i]);
				if(singleImage){
					if(code!=0)
						mHandler.sendEmptyMessage(mWhat);
				}else{
					if(code==1)
						mHandler.sendEmptyMessage(mWhat);
				}
				i++;
			}
		}
	}
	
	

}
