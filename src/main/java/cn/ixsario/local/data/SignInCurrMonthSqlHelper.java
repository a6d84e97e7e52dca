/*
 * Keeps, per user code, the month of a sign-in record in t_sign_in_curr_month so the app can tell
 * whether that record belongs to the current month. Months come from Calendar.MONTH, which counts
 * from 0 for January. Every method does nothing when the current user's code is empty, and
 * isCurrMonth returns -1 in that case. Only the month number is compared, so the year plays no
 * part.
 */
package cn.ixsario.local.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.ixsario.App;
import cn.ixsario.model.SignInCurrMonthModel;

import java.util.Calendar;

public class SignInCurrMonthSqlHelper extends BaseSqlHelper {
	
	private static SignInCurrMonthSqlHelper instance = null;
	
	private SignInCurrMonthSqlHelper(Context context) {
		super(context);
	}	
	
	public synchronized static SignInCurrMonthSqlHelper getInstance(Context context) {
		if(instance == null) {
			instance = new SignInCurrMonthSqlHelper(context);
		}
		return instance;
	}
	
	/**
	 * 插入一条数据
	 */
	public synchronized void addOneSignInCurrMonth(){
		// An empty user code skips the insert entirely.
		String strSignInUserCode = ((App)App.getAppContext()).getAppSession().getCurrentUser().getUserCode();
		if(strSignInUserCode.length() != 0){
			
			Calendar ca = Calendar.getInstance();
			////得到当前月
			int nCurrMonth = ca.get(Calendar.MONTH); 
			
			ContentValues cv = new ContentValues();
			cv.put("curr_month", nCurrMonth);
			cv.put("sign_in_usercode", strSignInUserCode);
			// Adds a new row each time it is called; it does not look for an existing row with the
			// same code.
			db.insert("t_sign_in_curr_month", null, cv);
		}
	}
	/**
	 * 修改某条数据
	 */
	public synchronized void updateSignInCurrMonth(){
		String strSignInUserCode = ((App)App.getAppContext()).getAppSession().getCurrentUser().getUserCode();
		if(strSignInUserCode.length() != 0){
			Calendar ca = Calendar.getInstance();
			////得到当前月
			int nCurrMonth = ca.get(Calendar.MONTH);
			
			db = dbHelper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("curr_month", nCurrMonth);
			// Every row holding this user code gets the current month.
			db.update("t_sign_in_curr_month", cv, "sign_in_usercode=?", new String[] { strSignInUserCode });
		}
	}

	/**
	 * 判断是否为同一个月,如为同一个月，返回：2，否则返回:1，不存在该对应数据或Cursor为空返回:0，
	 * 用户编号为空返回:-1
	 * @return
	 */
	public int isCurrMonth(){	
		String strSignInUserCode = ((App)App.getAppContext()).getAppSession().getCurrentUser().getUserCode();
		// -1 is returned before any query is run.
		if(strSignInUserCode.length() == 0){
			return -1;
		}
		db = dbHelper.getWritableDatabase();
		Cursor cursor = db.query("t_sign_in_curr_month", 
				null, "sign_in_usercode=?", 
				new String[] { strSignInUserCode }, null, null, 
				null);
		SignInCurrMonthModel model = null;
		// A null cursor and an empty result both lead to 0.
		if (cursor != null) {
			try {
				// Only the first matching row is used when the code appears more than once.
				if(cursor.moveToFirst()){
					model = new SignInCurrMonthModel();
					model.setCurrMonth(cursor.getInt(cursor.getColumnIndex("curr_month")));
					model.setSignInUserCode(cursor.getString(cursor.getColumnIndex("sign_in_usercode")));
				}
			} finally {
				cursor.close();		
			}
		}else{
			return 0;
		}
		if (model == null) {
			return 0;
		} else {
			//得到当前月
			int nCurrMonth = Calendar.getInstance().get(Calendar.MONTH);
			// For example, a stored 2 (March) when the current month is 3 (April) returns 1, and
			// the same month returns 2.
			if(model.getCurrMonth() != nCurrMonth){
				return 1;
			}else{
				return 2;
			}
		}
	}
}
