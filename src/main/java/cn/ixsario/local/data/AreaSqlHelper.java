/*
 * Reads area rows from the shared SQLite database as a two-level tree. Rows with pid 0 are
 * returned as provinces, and the other rows name their parent through pid. A single lazily created
 * instance serves the whole process.
 */
package cn.ixsario.local.data;

import android.content.Context;
import android.database.Cursor;

import cn.ixsario.model.Area;

import java.util.ArrayList;
import java.util.List;

public class AreaSqlHelper extends BaseSqlHelper {

	private static AreaSqlHelper instance;


	protected AreaSqlHelper(Context context) {
		super(context);
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance; the context passed to
	 * later calls is ignored.
	 */
	public static synchronized AreaSqlHelper getInstance(Context context) {
		if (instance == null) {
			instance = new AreaSqlHelper(context);
		}
		return instance;
	}

	/**
	 * Top-level areas are the rows whose parent id is 0.
	 */
	public List<Area> getProvinces() {
		return getCities(0);
	}

	public List<Area> getCities(int provinceId) {
		List<Area> cities = new ArrayList<Area>();
		db = dbHelper.getWritableDatabase();

		// Selects all columns with no ordering, so the list comes back in whatever order SQLite
		// returns the rows.
		Cursor c = db.query("area", null, "pid = " + provinceId, null, null,
				null, null);
		try {
			while (c.moveToNext()) {

				Area city = new Area();
				city.setId(c.getInt(c.getColumnIndex("id")));
				city.setParentId(c.getInt(c.getColumnIndex("pid")));
				city.setName(c.getString(c.getColumnIndex("name")));

				cities.add(city);
			}
			return cities;
		} finally {
			// Runs even if mapping a row throws, so the cursor is never left open.
			c.close();
		}
	}
}
