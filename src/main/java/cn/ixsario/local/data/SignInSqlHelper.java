/*
 * Caches sign-in records in the t_sign_in table and answers whether the logged-in user has a
 * status-1 sign-in dated today. One shared instance serves all callers, and each call reopens the
 * writable database through the db and dbHelper fields inherited from BaseSqlHelper.
 * getSignInList, deleteSignIn and isHaveSignIn read the user code from the App session on every
 * call, so they only touch rows of whoever is logged in at that moment. updateSignInCache replaces
 * that user's rows with a fresh list, while addOneSignIn appends one record.
 */
package cn.ixsario.local.data;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.jalvodor.model.BaseModel;
import cn.ixsario.App;
import cn.ixsario.model.SignInModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SignInSqlHelper extends BaseSqlHelper {

	private static SignInSqlHelper instance;
	
	private SignInSqlHelper(Context context) {
		super(context);
	}

	/**
	 * The context passed on the first call builds the instance; contexts passed later are ignored.
	 */
	public static synchronized SignInSqlHelper getInstance(Context context) {
		if (instance == null) {
			instance = new SignInSqlHelper(context);
		}
		return instance;
	}

	/**
	 * Deletes only the current user's rows, then inserts every list item as a separate insert with
	 * no surrounding transaction, so a failure part way leaves the old rows gone and only some new
	 * ones stored.
	 */
	public synchronized void updateSignInCache(List<BaseModel> signInDatas) {
		deleteSignIn();
		addSignIn(signInDatas);
	}

	private synchronized void addSignIn(List<BaseModel> signInDatas) {
		db = dbHelper.getWritableDatabase();
		for (BaseModel sociaxItem : signInDatas) {
			// Every item must be a SignInModel; any other BaseModel subtype throws
			// ClassCastException after the earlier items were already written.
			SignInModel signInModel = (SignInModel) sociaxItem;

			ContentValues map = new ContentValues();
			map.put(SqlHelper.SIGN_IN_STATUS,
					signInModel.getSignInStatus());
		
			map.put(SqlHelper.SIGN_IN_TIME,
					signInModel.getSignInTime());
			map.put(SqlHelper.SIGN_IN_USERCODE,
					signInModel.getSignInUserCode());
			map.put(SqlHelper.SIGN_IN_TIMESTAMP,
					signInModel.getSignInTimestamp());
			db.insert(SqlHelper.T_SIGN_IN, null, map);
		}
	}
	

	/**
	 * Appends without deleting anything, so adding the same record twice stores two rows.
	 */
	public synchronized void addOneSignIn(SignInModel signInModel) {
		db = dbHelper.getWritableDatabase();

		ContentValues map = new ContentValues();
		map.put(SqlHelper.SIGN_IN_STATUS, signInModel.getSignInStatus());
	
		map.put(SqlHelper.SIGN_IN_TIME, signInModel.getSignInTime());
		map.put(SqlHelper.SIGN_IN_USERCODE, signInModel.getSignInUserCode());
		map.put(SqlHelper.SIGN_IN_TIMESTAMP, signInModel.getSignInTimestamp());
		db.insert(SqlHelper.T_SIGN_IN, null, map);
	
	}

	public synchronized List<BaseModel> getSignInList() {
		List<BaseModel> signInDatas = null;
		String userCode = ((App) App.getAppContext()).getAppSession()
				.getCurrentUser().getUserCode();
		// An empty user code returns null rather than an empty list, so callers have to handle
		// null.
		if (userCode.length() == 0) {
			return signInDatas;
		}
		signInDatas = new ArrayList<BaseModel>();

		db = dbHelper.getWritableDatabase();
		// Rows come back newest first, ordered by SIGN_IN_TIMESTAMP.
		Cursor cursor = db.query(SqlHelper.T_SIGN_IN, null, SqlHelper.SIGN_IN_USERCODE + "=?",
				new String[] { userCode }, null, null, SqlHelper.SIGN_IN_TIMESTAMP + " DESC",
				null);
		try {
			while (cursor.moveToNext()) {
				SignInModel signInModel = new SignInModel();

				signInModel.setSignInStatus(cursor.getInt(cursor
						.getColumnIndex(SqlHelper.SIGN_IN_STATUS)));
				signInModel.setSignInTime(cursor.getString(cursor
						.getColumnIndex(SqlHelper.SIGN_IN_TIME)));
				signInModel.setSignInUserCode(cursor.getString(cursor
						.getColumnIndex(SqlHelper.SIGN_IN_USERCODE)));
				signInModel.setSignInTimestamp(cursor.getInt(cursor
						.getColumnIndex(SqlHelper.SIGN_IN_TIMESTAMP)));

				signInDatas.add(signInModel);
			}
		} finally {
			cursor.close();
		}
		return signInDatas;
	}

	/**
	 * Rows stored under other user codes stay in the table.
	 */
	public synchronized void deleteSignIn() {
		String userCode = ((App) App.getAppContext()).getAppSession()
				.getCurrentUser().getUserCode();
		db = dbHelper.getWritableDatabase();
		db.execSQL("delete from " + SqlHelper.T_SIGN_IN + " where " + SqlHelper.SIGN_IN_USERCODE
				+ " =?", new Object[] { userCode });
	}

	/**
	 * @return 是否签到
	 * @throws ParseException
	 * */
	@SuppressLint("SimpleDateFormat")
	public Boolean isHaveSignIn() throws ParseException {
		Boolean isSignIn = false;
		String userCode = ((App) App.getAppContext()).getAppSession()
				.getCurrentUser().getUserCode();
		if (userCode.length() == 0) {
			return isSignIn;
		}

		db = dbHelper.getWritableDatabase();
		// Only rows of the current user whose status column is 1 are scanned.
		Cursor cursor = db.query(SqlHelper.T_SIGN_IN, null, SqlHelper.SIGN_IN_USERCODE
				+ "=? and " + SqlHelper.SIGN_IN_STATUS + "=1", new String[] { userCode }, null,
				null, null);

		if (null == cursor)
			return isSignIn;

		// SimpleDateFormat treats a year field of any length other than two letters as the full
		// number, so a stored four-digit year is read as written.
		final String dateFormat = "yyy-MM-dd HH:mm:ss";
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		// Today's year, zero-based month and day of month come from the default time zone; each
		// parsed time is split the same way, so the zero-based months compare directly.
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);

		try {
			while (cursor.moveToNext()) {
				String signInTime = cursor.getString(cursor
						.getColumnIndex(SqlHelper.SIGN_IN_TIME));

				// A time that does not match the pattern throws ParseException out of the method,
				// and the finally block still closes the cursor.
				Date date = sdf.parse(signInTime);
				Calendar signCalendar = Calendar.getInstance();
				signCalendar.setTime(date);
				int nYear = signCalendar.get(Calendar.YEAR);
				int mMonth = signCalendar.get(Calendar.MONTH);
				int dDay = signCalendar.get(Calendar.DATE);
				// The first row dated today ends the scan; when no row matches, the initial false
				// is returned.
				if (year == nYear && month == mMonth && day == dDay) {
					isSignIn = true;
					break;
				}
			}
		} finally {
			cursor.close();
		}
		return isSignIn;
	}
}
