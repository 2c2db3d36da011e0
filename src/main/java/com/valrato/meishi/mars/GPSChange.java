/*
 * Converts a coordinate's GPS position to its Mars position by adding an offset looked up for the
 * one-decimal cell it lies in.
 */
package com.valrato.meishi.mars;

import android.content.Context;

import com.valrato.meishi.CoordDB;

public class GPSChange {

		public  void completeMars(Context ctx,Coord coord,CoordDB db){
			double xGPS = coord.getGpsX();
			double yGPS = coord.getGpsY();
			// Truncate to one decimal place to look up the stored offset
			String tmp = String.valueOf(xGPS);
			// The digits are cut, not rounded: 116.3974 becomes "116.3", which gives 116.3f.
			float lng = Float.parseFloat(tmp.substring(0,tmp.indexOf(".")+2));
			tmp = String.valueOf(yGPS);
			float lat = Float.parseFloat(tmp.substring(0,tmp.indexOf(".")+2));
			MarsParams params = db.getOffsetXY(ctx, lng, lat);
				double xMars = xGPS +params.x;
				double yMars = yGPS + params.y;
				coord.setMarsX(xMars);
				coord.setMarsY(yMars);
		}
}
