/*
 * Checks the offset lookup that turns a GPS position into its shifted position, using the offset
 * database that CoordDB places under the app's database path. One point with a stored offset must
 * move by that offset, and one point without a stored offset must stay exactly where it was. A
 * second test reads raw offset rows by key.
 */
package com.valrato.meishi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.valrato.meishi.mars.Coord;
import com.valrato.meishi.mars.GPSChange;
import com.valrato.meishi.mars.MarsParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class OffsetTest {

	@Test
	public void j22_gpsPointGetsTheOffsetStoredForItsTruncatedCell() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		CoordDB db = new CoordDB(ctx);
		// Building the CoordDB must already have put a database file named "offset" in place, so
		// the lookups below have data to read.
		File copy = ctx.getDatabasePath("offset");
		assertTrue(copy.isFile());

		Coord coord = new Coord(119.3987, 26.0789);
		new GPSChange().completeMars(ctx, coord, db);
		// The point 119.3987, 26.0789 is expected to move by +0.0048 in x and -0.0025 in y, which
		// are the offsets stored for it, within 1e-6.
		assertEquals(119.3987 + 0.0048, coord.getMarsX(), 1e-6);
		assertEquals(26.0789 - 0.0025, coord.getMarsY(), 1e-6);

		Coord outside = new Coord(100.25, 10.5);
		new GPSChange().completeMars(ctx, outside, db);
		// A point with no stored row keeps its coordinates exactly, so the tolerance is zero.
		assertEquals(100.25, outside.getMarsX(), 0);
		assertEquals(10.5, outside.getMarsY(), 0);
		db.close();
	}

	@Test
	public void j22_selectXyReturnsTheRowsThatExist() {
		Context ctx = RuntimeEnvironment.getApplication();
		HashMap<Integer, MarsParams> rows = new CoordDB(ctx).selectXY(ctx, 1, 2, 60, 999);
		// Four keys are asked for but only three rows come back, so a key with no row is left out
		// of the map rather than mapped to null.
		assertEquals(3, rows.size());
		assertEquals(0.0045, rows.get(1).x, 1e-6);
		assertEquals(-0.0027, rows.get(1).y, 1e-6);
		assertEquals(-0.0022, rows.get(60).y, 1e-6);
	}
}
