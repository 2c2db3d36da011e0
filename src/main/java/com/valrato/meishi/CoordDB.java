package com.valrato.meishi;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valrato.meishi.mars.MarsParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * Gives access to a coordinate offset database built from assets. The constructor records the
 * database path, copies the data on first run by joining every asset whose name contains "offset",
 * and opens the database. selectXY and getOffsetXY each reopen the connection and query the
 * GPSCHANGE and OFFSET_NEW tables, and close releases it.
 */
public class CoordDB{
	public SQLiteDatabase db=null;
	/**
	 * Static, and set by the constructor, which initDB relies on. Calling initDB before any
	 * CoordDB exists leaves it null.
	 */
	private static String DATABASE_PATH = null;
	private static final String OFFSET_DATABASE_NAME = "offset";
	
	public CoordDB(Context context){
		DATABASE_PATH = context.getDatabasePath(OFFSET_DATABASE_NAME).getPath();
		initDB(context);
		openOrCreateMarsDatabase(context);
	}
	
	public boolean openOrCreateMarsDatabase(Context context) {
		boolean bSuccess = false;
		try {
			db = context.openOrCreateDatabase(OFFSET_DATABASE_NAME,
					Context.MODE_PRIVATE, null);
			bSuccess = true;
		} catch (Exception e) {
			// Only logs; the method then returns false.
			if (db != null)
				Log.i("meishi", "dbversion:" + db.getVersion());
		}
		return bSuccess;
	}
	
	/**
	 * 拷贝离线数据到手机
	 */
	public static boolean initDB(Context context) {
		boolean bSuccess = true;

		File file = new File(DATABASE_PATH);

		// The copy happens only when the file is missing, so an existing database is never
		// refreshed.
		if (!file.exists()) {
			try {
				File pFile = file.getParentFile();
				pFile.mkdirs();
				file.createNewFile();
				String[] partFileList = context.getAssets().list("");
				// Every asset at the top level is passed, and mergeFile selects those whose name
				// contains "offset".
				mergeFile(context, partFileList, DATABASE_PATH);
				// mergeFile deletes a file it could not complete.
				bSuccess = file.exists();
			} catch (IOException e) {
				bSuccess = false;
				e.printStackTrace();
			}
		}
		return bSuccess;
	}

	//读取sqlite生成文件
	public static void mergeFile(Context context, String[] partFileList,
			String des) {
		try {
			OutputStream ostream = new FileOutputStream(des);
			InputStream istream;
			int fileCount = partFileList.length;
			byte[] buffer = new byte[8 * 1024];
			for (int i = 0; i < fileCount; ++i) {
				// Matching parts are appended in the order list() returns them. For example,
				// offset1 and offset2 are written one after the other into a single file.
				if (partFileList[i].indexOf(OFFSET_DATABASE_NAME) >= 0) {
					istream = context.getAssets().open(partFileList[i]);
					while (true) {
						int length = istream.read(buffer);
						if (length == -1)
							break;
						ostream.write(buffer, 0, length);
					}
					ostream.flush();
					istream.close();
				}
			}
			ostream.close();
		} catch (Exception e) {
			e.printStackTrace();
			// A partial copy is removed, so the next start copies it again.
			new File(des).delete();
		}
	}
	
	public HashMap<Integer, MarsParams> selectXY(Context ctx, int markerIDleft, int markerIDtop, int markerIDright, int markerIDbottom){
    	HashMap<Integer, MarsParams> hm = new HashMap<Integer, MarsParams>();
    	
    	// Each call closes and reopens the shared connection, so a cursor from a previous call
    	// must not still be in use.
    	if(db != null)
    		db.close(); 
    	db = ctx.openOrCreateDatabase(OFFSET_DATABASE_NAME, Context.MODE_PRIVATE, null);	
		Cursor c = null;
		try {
				StringBuilder sb = new StringBuilder();
				sb.append("(");
				sb.append(markerIDleft).append(",");
				sb.append(markerIDtop).append(",");
				sb.append(markerIDright).append(",");
				sb.append(markerIDbottom);
				sb.append(")");
				// The four ids are inlined as integers. For example, 10, 11, 12 and 13 give "WHERE
				// ID IN(10,11,12,13)". Rows are keyed by ID, so duplicate ids yield one map entry.
				c = db.rawQuery("SELECT ID,X,Y FROM GPSCHANGE WHERE ID IN" + sb.toString(), null);
				c.moveToFirst();
				int count = c.getCount();
				for(int i = 0;i < count;i++){
					MarsParams mp = new MarsParams();
					mp.id = c.getInt(0);
					mp.x = c.getFloat(1);
					mp.y = c.getFloat(2);
					hm.put(mp.id, mp);
					c.moveToNext();
				}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				try {
					c.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
		
		return hm;
    }
	
	public MarsParams getOffsetXY(Context ctx, float lng, float lat) {
    	MarsParams mp = new MarsParams();

    	if(db != null)
    		db.close();
    	db = ctx.openOrCreateDatabase(OFFSET_DATABASE_NAME, Context.MODE_PRIVATE, null);	
		Cursor c = null;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("lng=").append(lng);
			sb.append(" and ");
			sb.append("lat=").append(lat);
			// Exact float match. For example, 116.4f and 39.9f give "lng=116.4 and lat=39.9", so a
			// point not stored exactly matches no row.
			c = db.rawQuery("SELECT OFFSETLNG,OFFSETLAT FROM OFFSET_NEW WHERE " + sb.toString(), null);
			c.moveToFirst();
			int count = c.getCount();
			// With no matching row, mp is returned as constructed.
			if(count > 0){
				mp.x = Float.parseFloat(c.getString(0));
				mp.y = Float.parseFloat(c.getString(1));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				try {
					c.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
		
		return mp;
    }
	
	public void close(){
		if (db != null) {
			db.close();
		}
	}
}
