/*
 * Defines the app's SQLite schema as table and column name constants, creates every table on a
 * fresh database and migrates older ones step by step. The four-argument getInstance builds the
 * single shared helper; the no-argument getInstance and closeDb only work on that instance once it
 * exists. onCreate builds all tables, then loads area rows by executing an SQL file read from
 * assets through the stored context. onUpgrade enters a fall-through switch at the new version and
 * runs each older version's steps until it reaches the old one; the version 10 step also starts a
 * task that refetches contacts into the local cache.
 */
package cn.ixsario.local.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.ixsario.App;
import cn.ixsario.api.biz.WeiboBiz;
import cn.ixsario.api.biz.task.BizDataAsyncTask;
import cn.ixsario.model.OrgStructNode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class SqlHelper extends SQLiteOpenHelper {
	
	/**
	 * Kept so readAreaSql can open files from the app's assets.
	 */
	private Context context;
	private static SqlHelper instance;
	/**
	 * Holds the contact refresh task started by the version 10 upgrade step; each run of that step
	 * replaces it.
	 */
	private BizDataAsyncTask<List<OrgStructNode>> updateContactsTask;
	
	private SqlHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.context = context;
	}
	
	/**
	 * 获取单例SqlHelper。单例模式
	 */
	public static synchronized SqlHelper getInstance(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		if (instance == null) {
			instance = new SqlHelper(context, name, factory, version);
		}
		return instance;
	}
	/**
	 * Returns null until the four-argument getInstance has run.
	 */
	public static synchronized SqlHelper getInstance() {
		return instance;
	}
	
	/**
	 * Does nothing before the instance exists; the field is not cleared, so later getInstance
	 * calls return this same helper.
	 */
	public static synchronized void closeDb() {
		if (instance != null) {
			instance.close();
		}
	}
	
	/**
	 * Names shared by every create statement and by the SqlHelper classes that query these tables;
	 * many tables reuse the same column names, such as uid, user_name, org_id and my_id.
	 */
	public static final String T_AREA = "area";
	public static final String AREA_ID = "id";
	public static final String AREA_PARENT_ID = "pid";
	public static final String AREA_NAME = "name";
	
	public static final String T_USER = "t_user";
	
	public static final String PROVINCE = "province";
	public static final String CITY = "city";
	public static final String LOCATION = "location";
	public static final String USER_ID = "uid";
	public static final String PASSWORD = "password";
	public static final String MOBILE = "mobile";
	public static final String USER_NAME = "user_name";
	public static final String FACE = "face";
	public static final String EMAIL = "email";
	public static final String SEX = "sex";
	public static final String FANS_COUNT = "followers_count";
	public static final String FOLLOWED_COUNT = "followed_count";
	public static final String BIRTHDAY = "birthday";
	public static final String SIGNATURE = "signature";
	public static final String ORG_ID = "org_id";
	public static final String CATE_ID = "cate_id";
	public static final String USER_JSON = "user_json";
	
	public static final String T_FOLLOWED_USER = "t_followed_user";

	public static final String T_EMPLOYEE = "t_employee";
	public static final String USER_NAME_PY = "user_name_py";
	public static final String DEPT_NAME = "dept_name";
	public static final String DEPT_ID = "dept_id";
	public static final String MY_ID = "my_id";
	public static final String TYPE = "type";
	public static final String USER_TYPE = "usertype";
	public static final String EXTRA_ATTR = "extra_attr";
	public static final String USER_SHOWPHONE = "show_phone";
	
	
	public static final String T_STUDENT = "t_student";
	public static final String CARE_COUNT = "care_count";
	
	public static final String T_DEPT = "t_dept";
	public static final String PARENT_ID = "parent_id";

	public static final String T_GROUP_MEMBER = "t_group_member";
	public static final String GROUP_ID = "group_id";
	
	public static final String T_HOME_WEIBO = "t_home_weibo";
	public static final String WEIBO_ID = "weibo_id";
	public static final String COMMENT_COUNT = "comment_count";
	public static final String TRANSPOND_COUNT = "transpond_count";
	public static final String LIKE_COUNT = "like_count";
	public static final String NO_LIKE_COUNT = "no_like_count";
	public static final String HAS_LIKE = "has_like";
	public static final String WEIBO_JSON = "weibo_json";
	
	public static final String T_SIGN_IN = "t_sign_in";
	public static final String SIGN_IN_STATUS = "sign_in_status";
	public static final String SIGN_IN_TIME = "sign_in_time";
	public static final String SIGN_IN_USERCODE = "sign_in_usercode";
	public static final String SIGN_IN_TIMESTAMP = "sign_in_timestamp";
	public static final String T_SIGN_IN_CURR_MONTH = "t_sign_in_curr_month";
	public static final String CURR_MONTH = "curr_month";

	/**
	 * Each INFORMATION_, NOTICE_, HOMEWORK_ and ACTIVITY_ constant holds the same string as its
	 * generic counterpart, and the create methods below build these tables from the generic names.
	 */
	public static final String T_INFORMATION_WEIBO = "t_information_weibo";
	public static final String INFORMATION_WEIBO_JSON = "weibo_json";
	public static final String INFORMATION_WEIBO_ID = "weibo_id";
	public static final String INFORMATION_COMMENT_COUNT = "comment_count";
	public static final String INFORMATION_TRANSPOND_COUNT = "transpond_count";
	public static final String INFORMATION_LIKE_COUNT = "like_count";
	public static final String INFORMATION_HAS_LIKE = "has_like";
	public static final String INFORMATION_TYPE = "type";
	public static final String INFORMATION_CARE_COUNT = "care_count";
	public static final String INFORMATION_EXTRA_ATTR = "extra_attr";
	
	public static final String T_NOTICE_WEIBO = "t_notice_weibo";
	public static final String NOTICE_WEIBO_JSON = "weibo_json";
	public static final String NOTICE_WEIBO_ID = "weibo_id";
	public static final String NOTICE_COMMENT_COUNT = "comment_count";
	public static final String NOTICE_TRANSPOND_COUNT = "transpond_count";
	public static final String NOTICE_LIKE_COUNT = "like_count";
	public static final String NOTICE_HAS_LIKE = "has_like";
	public static final String NOTICE_TYPE = "type";
	public static final String NOTICE_CARE_COUNT = "care_count";
	public static final String NOTICE_EXTRA_ATTR = "extra_attr";
	
	public static final String T_HOMEWORK_WEIBO = "t_homework_weibo";
	public static final String HOMEWORK_WEIBO_JSON = "weibo_json";
	public static final String HOMEWORK_WEIBO_ID = "weibo_id";
	public static final String HOMEWORK_COMMENT_COUNT = "comment_count";
	public static final String HOMEWORK_TRANSPOND_COUNT = "transpond_count";
	public static final String HOMEWORK_LIKE_COUNT = "like_count";
	public static final String HOMEWORK_HAS_LIKE = "has_like";
	public static final String HOMEWORK_TYPE = "type";
	public static final String HOMEWORK_CARE_COUNT = "care_count";
	public static final String HOMEWORK_EXTRA_ATTR = "extra_attr";
	
	public static final String T_ACTIVITY_WEIBO = "t_activity_weibo";
	public static final String ACTIVITY_WEIBO_JSON = "weibo_json";
	public static final String ACTIVITY_WEIBO_ID = "weibo_id";
	public static final String ACTIVITY_COMMENT_COUNT = "comment_count";
	public static final String ACTIVITY_TRANSPOND_COUNT = "transpond_count";
	public static final String ACTIVITY_LIKE_COUNT = "like_count";
	public static final String ACTIVITY_HAS_LIKE = "has_like";
	public static final String ACTIVITY_TYPE = "type";
	public static final String ACTIVITY_CARE_COUNT = "care_count";
	public static final String ACTIVITY_EXTRA_ATTR = "extra_attr";
	
	public static final String T_PL_GROUP = "t_pl_group";
	public static final String PL_GROUP_ID = "pl_group_id";
	public static final String PL_GROUP_CACHE_ID = "pl_group_cache_id";
	public static final String PL_GROUP_TYPE = "pl_group_type";
	public static final String PL_GROUP_MEMBERS = "pl_group_members";
	public static final String MTIME = "mtime";
	public static final String PL_GROUP_JSON = "pl_group_json";
	public static final String PL_UNREAD_COUNT = "pl_unread_count";

	public static final String T_PL = "t_pl";
	public static final String PL_ID = "pl_id";
	public static final String PL_CACHE_ID = "pl_cache_id";
	public static final String PL_JSON = "pl_json";
	public static final String PL_TEMP_JSON = "pl_temp_json";
	public static final String PL_READ = "pl_read";
	public static final String PL_SEND_STATUS = "pl_send_status";

	/**
	 * SQLiteOpenHelper calls this only when the database file is new; every create uses "if not
	 * exists", so running one twice leaves the table as it is.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		createDeptTable(db);
		createEmployeeTable(db);
		createFollowedUserTable(db);
		createGroupUserTable(db);
		createHomeWeiboTable(db);
		createPLGroupTable(db);
		createPLTable(db);
		createUserTable(db);
		createAreaTable(db);
		createStudentTable(db);
		createSignInTable(db);
		createSignInCurrMonthTable(db);
		
		createInformationWeiboTable(db);
		createNoticeWeiboTable(db);
		createHomeworkWeiboTable(db);
		createActivityWeiboTable(db);
		// Runs last because it executes the asset's SQL against this database, after all tables,
		// including area, have been created.
		initArea(db);
		
	}

	private void createAreaTable(SQLiteDatabase db) {
		String createString = "create table if not exists " + T_AREA +" ( "+AREA_ID +" integer, " +AREA_PARENT_ID+" integer, " +AREA_NAME+" varchar" + ")";
		db.execSQL(createString);
	}
	
	private void initArea (SQLiteDatabase db) {
		// A missing or unreadable asset is swallowed, leaving the area table without rows; the
		// elapsed time is logged at error level either way.
		long start = System.currentTimeMillis();
		try {
			String fileName = "area.sql";
			String area = readAreaSql(fileName);
			insertAreaTable(db, area);
		} catch (IOException e) {
		}
		long end = System.currentTimeMillis();
		App.Logger.e("insert duration", (end - start)+"");
	}
	
	/**
	 * Executes area1.sql through area7.sql in order; the first IOException ends the loop, so files
	 * already executed stay applied and the rest are skipped.
	 */
	protected void initAreaTable(SQLiteDatabase db) {
		long start = System.currentTimeMillis();
		try {
			for (int i = 1; i < 8; i++) {
				String fileName = "area"+i+".sql";
				String area = readAreaSql (fileName);
				insertAreaTable(db, area);
			}
		} catch (IOException e) {
		}
		long end = System.currentTimeMillis();
		App.Logger.e("insert area sql file duration", (end - start)+"");
	}
	
	/**
	 * The whole file text goes to a single execSQL call; marking the transaction successful before
	 * endTransaction makes it commit instead of rolling back.
	 */
	private void insertAreaTable(SQLiteDatabase db, String area) {
		
		App.Logger.e("db is open", db.isOpen()+"");
		db.beginTransaction();
		db.execSQL(area);
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	/**
	 * Reads the asset fully into memory in 4096-byte chunks until read returns no more bytes, then
	 * decodes it with the platform default charset; the stream is closed even when reading throws.
	 */
	private String readAreaSql(String fileName) throws IOException {
		InputStream is = context.getAssets().open(fileName, Context.MODE_PRIVATE);
		try {
		    ByteArrayOutputStream result = new ByteArrayOutputStream();
		    byte[] buffer = new byte[4096];
		    int length;
		    while ((length = is.read(buffer)) > 0) {
		        result.write(buffer, 0, length);
		    }
			return new String(result.toByteArray()); 
		} finally {
			is.close();
		}
	}

	/**
	 * user_name is declared not null, so inserts without it fail.
	 */
	private void createUserTable(SQLiteDatabase db) {
		String createString = "create table if not exists " + T_USER + " ( " +
				USER_ID + " integer," +
				USER_NAME + " varchar not null," +
				PASSWORD + " varchar," +
				PROVINCE + " integer," +
				CITY + " integer," +
				LOCATION + " varchar," +
				FACE + " varchar," +
				MOBILE + " varchar," +
				SEX + " varchar," +
				FANS_COUNT + " integer ," +
				FOLLOWED_COUNT + " integer ," +
				BIRTHDAY + " integer ," +
				SIGNATURE + " text ," +
				ORG_ID + " integer," +
				CATE_ID + " integer," +
				USER_JSON + " text" + 
				")";
		db.execSQL(createString);
	}
	
	/**
	 * Adds show_phone to an existing t_employee; SQLite rejects the ALTER if the table already has
	 * that column, so onUpgrade runs it only for databases from version 7 on.
	 */
	private void updateEmployeeTable(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE " + " " + T_EMPLOYEE + " " + " ADD COLUMN " + USER_SHOWPHONE + " integer");
	}
	
	/**
	 * Drops a table named User, not t_user; several drop helpers below likewise target names that
	 * differ from the current constants, while the ones with t_ names remove current tables
	 * together with their cached rows.
	 */
	private void dropUserTable(SQLiteDatabase db) {
		final String USER_TABLE_NAME = "User";
		db.execSQL("drop table if exists " + USER_TABLE_NAME);
	}

	private void createFollowedUserTable(SQLiteDatabase db) {
		String createString = "create table if not exists " + T_FOLLOWED_USER + " (" +
				USER_ID + " integer," +
				USER_NAME + " text," +
				EMAIL + " text," +
				MOBILE + " text," +
				SEX + " integer," +
				FACE + " text," +
				USER_NAME_PY + " text," +
				DEPT_NAME + " text," +
				DEPT_ID + " integer," +
				ORG_ID + " integer," +
				MY_ID + " integer" +
				")";
		db.execSQL(createString);
	
	}
	private void dropFollowedUserTable(SQLiteDatabase db) {
		final String FOLLOWED_TABLE_NAME = "followed_user";
		db.execSQL("drop table if exists " + FOLLOWED_TABLE_NAME);
	}

	/**
	 * Includes show_phone from the start, so a fresh database matches one that went through
	 * updateEmployeeTable.
	 */
	private void createEmployeeTable(SQLiteDatabase db) {
		String createString = "create table if not exists " + T_EMPLOYEE + " (" +
				USER_ID + " integer," +
				USER_NAME + " text," +
				EMAIL + " text," +
				MOBILE + " text," +
				SEX + " integer," +
				USER_TYPE + " varchar," +
				FACE + " text," +
				USER_NAME_PY + " text," +
				DEPT_NAME + " text," +
				DEPT_ID + " integer," +
				ORG_ID + " integer," +
				MY_ID + " integer," +
				EXTRA_ATTR + " text,"+
				USER_SHOWPHONE + " integer" +
				")";
		db.execSQL(createString);
	}
	
	/**
	 * Same columns as t_employee except that care_count takes the place of show_phone.
	 */
	private void createStudentTable(SQLiteDatabase db) {
		String createString = "create table if not exists " + T_STUDENT + " (" +
				USER_ID + " integer," +
				USER_NAME + " text," +
				EMAIL + " text," +
				MOBILE + " text," +
				SEX + " integer," +
				USER_TYPE + " varchar," +
				FACE + " text," +
				USER_NAME_PY + " text," +
				DEPT_NAME + " text," +
				DEPT_ID + " integer," +
				ORG_ID + " integer," +
				MY_ID + " integer," +
				EXTRA_ATTR + " text,"+
				CARE_COUNT + " integer" +
				")";
		db.execSQL(createString);
	}
	
	private void dropEmployeeTable(SQLiteDatabase db) {
		final String EMP_TABLE_NAME = "user_emp";
		db.execSQL("drop table if exists " + EMP_TABLE_NAME);
	}

	private void createDeptTable(SQLiteDatabase db) {
		String createString = "create table if not exists " + T_DEPT + " (" +
				DEPT_ID + " integer," +
				DEPT_NAME + " text," +
				PARENT_ID + " integer," +
				ORG_ID + " integer," +
				MY_ID + " integer" +
				")";
		db.execSQL(createString);
	}
	
	private void dropDeptTable(SQLiteDatabase db) {
		final String DEPT_TABLE_NAME = "user_dept";
		db.execSQL("drop table if exists " + DEPT_TABLE_NAME);
	}
	
	private void createGroupUserTable(SQLiteDatabase db) {
		String createString = "create table if not exists " + T_GROUP_MEMBER + " ( " +
				USER_ID + " integer," +
				USER_NAME + " varchar not null," +
				USER_NAME_PY + " text," +
				FACE + " varchar," +
				EMAIL + " text," +
				MOBILE + " varchar," +
				SEX + " varchar," +
				GROUP_ID + " integer" +
				")";
		db.execSQL(createString);
	}
	
	private void dropGroupUserTable(SQLiteDatabase db) {
		final String GROUP_USER_TABLE_NAME = "GROUP_USER_TABLE";
		db.execSQL("drop table if exists " + GROUP_USER_TABLE_NAME);
	}

	/**
	 * The home feed table has no_like_count, which the information, notice and activity tables
	 * lack; the homework table has it too.
	 */
	private void createHomeWeiboTable(SQLiteDatabase db) {
		String createString = "create table if not exists " + T_HOME_WEIBO + " (" +
				WEIBO_ID + " integer," +
				USER_ID + " integer," +
				ORG_ID + " integer," +
				CATE_ID + " integer," +
				COMMENT_COUNT + " integer," +
				TRANSPOND_COUNT + " integer," +
				LIKE_COUNT + " integer," +
				NO_LIKE_COUNT + " integer," +
				HAS_LIKE + " integer," +
				WEIBO_JSON + " text," +
				MY_ID + " integer" +
				")";
		db.execSQL(createString);
	}
	
	/**
	 * Drops the current home feed table, so all cached home feed rows are lost; onUpgrade
	 * recreates it right after.
	 */
	private void dropHomeWeiboTable(SQLiteDatabase db) {
		final String HOME_WEIBO_TABLE_NAME = "t_home_weibo";
		db.execSQL("drop table if exists " + HOME_WEIBO_TABLE_NAME);
	}

	private void createInformationWeiboTable(SQLiteDatabase db) {
		String createString = "create table if not exists " + T_INFORMATION_WEIBO + " (" +
				WEIBO_ID + " integer," +
				USER_ID + " integer," +
				ORG_ID + " integer," +
				CATE_ID + " integer," +
				COMMENT_COUNT + " integer," +
				TRANSPOND_COUNT + " integer," +
				LIKE_COUNT + " integer," +
				HAS_LIKE + " integer," +
				WEIBO_JSON + " text," +
				MY_ID + " integer" +
				")";
		db.execSQL(createString);
	}
	
	private void dropInformationWeiboTable(SQLiteDatabase db) {
		final String INFORMATION_WEIBO_TABLE_NAME = "t_information_weibo";
		db.execSQL("drop table if exists " + INFORMATION_WEIBO_TABLE_NAME);
	}

	private void createNoticeWeiboTable(SQLiteDatabase db) {
		String createString = "create table if not exists " + T_NOTICE_WEIBO + " (" +
				WEIBO_ID + " integer," +
				USER_ID + " integer," +
				ORG_ID + " integer," +
				CATE_ID + " integer," +
				COMMENT_COUNT + " integer," +
				TRANSPOND_COUNT + " integer," +
				LIKE_COUNT + " integer," +
				HAS_LIKE + " integer," +
				WEIBO_JSON + " text," +
				MY_ID + " integer" +
				")";
		db.execSQL(createString);
	}
	
	private void dropNoticeWeiboTable(SQLiteDatabase db) {
		final String NOTICE_WEIBO_TABLE_NAME = "t_notice_weibo";
		db.execSQL("drop table if exists " + NOTICE_WEIBO_TABLE_NAME);
	}

	private void createHomeworkWeiboTable(SQLiteDatabase db) {
		String createString = "create table if not exists " + T_HOMEWORK_WEIBO + " (" +
				WEIBO_ID + " integer," +
				USER_ID + " integer," +
				ORG_ID + " integer," +
				CATE_ID + " integer," +
				COMMENT_COUNT + " integer," +
				TRANSPOND_COUNT + " integer," +
				LIKE_COUNT + " integer," +
				NO_LIKE_COUNT + " integer," +
				HAS_LIKE + " integer," +
				WEIBO_JSON + " text," +
				MY_ID + " integer" +
				")";
		db.execSQL(createString);
	}
	
	private void dropHomeworkWeiboTable(SQLiteDatabase db) {
		final String HOMEWORK_WEIBO_TABLE_NAME = "t_homework_weibo";
		db.execSQL("drop table if exists " + HOMEWORK_WEIBO_TABLE_NAME);
	}

	private void createActivityWeiboTable(SQLiteDatabase db) {
		String createString = "create table if not exists " + T_ACTIVITY_WEIBO + " (" +
				WEIBO_ID + " integer," +
				USER_ID + " integer," +
				ORG_ID + " integer," +
				CATE_ID + " integer," +
				COMMENT_COUNT + " integer," +
				TRANSPOND_COUNT + " integer," +
				LIKE_COUNT + " integer," +
				HAS_LIKE + " integer," +
				WEIBO_JSON + " text," +
				MY_ID + " integer" +
				")";
		db.execSQL(createString);
	}
	
	private void dropActivityWeiboTable(SQLiteDatabase db) {
		final String ACTIVITY_WEIBO_TABLE_NAME = "t_activity_weibo";
		db.execSQL("drop table if exists " + ACTIVITY_WEIBO_TABLE_NAME);
	}

	/**
	 * Time text and user code are both not null; SignInSqlHelper filters rows by the user code and
	 * parses the time text.
	 */
	private void createSignInTable(SQLiteDatabase db) {
		String createString = "create table if not exists " + T_SIGN_IN
				+ " ( " + SIGN_IN_STATUS + " integer," + SIGN_IN_TIME
				+ " varchar not null," + SIGN_IN_USERCODE + " varchar not null,"  
				 + SIGN_IN_TIMESTAMP + " integer" + ")";
		db.execSQL(createString);
	}
	

	private void dropSignInTable(SQLiteDatabase db) {
		final String SIGN_IN_TABLE_NAME = "t_sign_in";
		db.execSQL("drop table if exists " + SIGN_IN_TABLE_NAME);
	}
	
	/**
	 * Pairs curr_month with a user code; unlike t_sign_in it has no status or timestamp column.
	 */
	private void createSignInCurrMonthTable(SQLiteDatabase db) {
		String createString = "create table if not exists " + T_SIGN_IN_CURR_MONTH
				+ " ( " + CURR_MONTH + " integer," + SIGN_IN_USERCODE + " varchar not null)";
		db.execSQL(createString);
	}
	
	private void createPLGroupTable(SQLiteDatabase db) {
		String createString = "create table if not exists " + T_PL_GROUP + " (" +
				PL_GROUP_ID + " integer," +
				PL_GROUP_CACHE_ID + " integer," +
				PL_GROUP_TYPE + " integer," +
				PL_GROUP_MEMBERS + " text," +
				ORG_ID + " integer," +
				MTIME + " integer," +
				PL_UNREAD_COUNT + " integer," +
				PL_GROUP_JSON + " text," +
				MY_ID + " integer" +
				")";
		db.execSQL(createString);
	}
	
	private void dropPLGroupTable(SQLiteDatabase db) {
		final String PL_GROUP_TABLE_NAME = "t_pl_group";
		db.execSQL("drop table if exists " + PL_GROUP_TABLE_NAME);
	}

	/**
	 * Cache id, read flag and send status default to 0, so inserts that omit them store 0.
	 */
	private void createPLTable(SQLiteDatabase db) {
		String createString = "create table if not exists " + T_PL + " (" +
				PL_GROUP_ID + " integer," +
				PL_ID + " integer," +
				PL_CACHE_ID + " integer DEFAULT 0," +
				PL_JSON + " text," +
				PL_TEMP_JSON + " text," +
				PL_READ + " integer DEFAULT 0," +
				PL_SEND_STATUS + " integer DEFAULT 0," +
				MTIME + " integer," +
				MY_ID + " integer" +
				")";
		db.execSQL(createString);
	}
	
	private void dropPLTable(SQLiteDatabase db) {
		final String PL_TABLE_NAME = "t_pl";
		db.execSQL("drop table if exists " + PL_TABLE_NAME);
	}

	
	private void dropServingTable(SQLiteDatabase db) {
		final String SERVING_TABLE_NAME = "SERVING";
		db.execSQL("drop table if exists " + SERVING_TABLE_NAME);
	}
	
	private void dropGroupTable(SQLiteDatabase db) {
		final String GROUP_TABLE_NAME = "GROUP_TABLE";
		db.execSQL("drop table if exists " + GROUP_TABLE_NAME);
	}
	
	/**
	 * Entered at newVersion, it runs only steps for versions above oldVersion; a newVersion other
	 * than 11, 10, 9, 8, 7, 3 or 2 hits default and changes nothing.
	 */
	@Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each version falls through to the older upgrade steps until oldVersion is reached
		switch (newVersion) {
		// Example: upgrading from 8 to 11 runs case 11 (new feed tables, rebuilt home feed), then
		// case 10 (show_phone added since 8 >= 7, contacts refetched), then case 9 (student
		// table), and returns at the oldVersion == 8 check before case 8's sign-in tables.
		case 11:
			createInformationWeiboTable(db);
			createNoticeWeiboTable(db);
			createHomeworkWeiboTable(db);
			createActivityWeiboTable(db);
			// Create uses "if not exists", so dropping first is what gives an existing home feed
			// table the current columns; its cached rows are discarded.
			dropHomeWeiboTable(db);
			createHomeWeiboTable(db);
			if (oldVersion == 10) {
				return;
			}
		case 10:
			// Databases older than version 7 skip the ALTER; for them case 7 further down creates
			// t_employee with show_phone already included.
			if (oldVersion >= 7) {
				updateEmployeeTable(db);
			}
			// Starts the contact refresh defined in retrieveFollowedUsers; onUpgrade does not use
			// its result.
			retrieveFollowedUsers();
			if (oldVersion == 9) {
				return;
			}
		case 9:
			createStudentTable(db);
			if (oldVersion == 8) {
				return;
			}
		case 8:
			createSignInTable(db);
			createSignInCurrMonthTable(db);
			if (oldVersion == 7) {
				return;
			}
		case 7:
			// Drops tables under their differing names plus the current home feed, PL group and PL
			// tables; the creates that follow use "if not exists", so tables already present under
			// the current names keep their rows.
			dropUserTable(db);
			dropFollowedUserTable(db);
			dropEmployeeTable(db);
			dropDeptTable(db);
			dropGroupUserTable(db);
			dropHomeWeiboTable(db);
			dropServingTable(db);
			dropGroupTable(db);
			dropPLGroupTable(db);
			dropPLTable(db);
			
			createUserTable(db);
			createHomeWeiboTable(db);
			createGroupUserTable(db);
			createFollowedUserTable(db);
			createDeptTable(db);
			createEmployeeTable(db);
			createStudentTable(db);
			createPLGroupTable(db);
			createPLTable(db);		
			// Only version 3 stops here; versions 4 to 6 continue into cases 3 and 2, whose
			// creates find those tables already made above and leave them unchanged.
			if (oldVersion == 3) {
				return;
			}
		case 3:
			createGroupUserTable(db);
			if (oldVersion == 2) {
				return;
			}
		// An oldVersion of 1 reaches this case and ends at the break after its single step.
		case 2:
			createFollowedUserTable(db);
			break;
		default:
	    }
    }
	/**
	 * The task's doExecute reads the current user's id and default org id, fetches that org's
	 * contacts through WeiboBiz.retrieveContacts and passes them with the same ids to
	 * ContactSqlHelper.updateContactsCache, returning the fetched list.
	 */
	private void retrieveFollowedUsers() {
		updateContactsTask = new BizDataAsyncTask<List<OrgStructNode>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected List<OrgStructNode> doExecute()
					throws ZYException, BizFailure {
				int userId = App.getCurrentUser().getId();
				int orgId = App.getCurrentUser().getDefaultOrgId();
				ContactSqlHelper contactSqlHelper = ContactSqlHelper.getInstance(App.getAppContext());
				List<OrgStructNode> deptUsers = WeiboBiz.retrieveContacts(orgId);
				contactSqlHelper.updateContactsCache(deptUsers, userId, orgId);
				return deptUsers;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
			}

			@Override
			protected void onExecuteSucceeded(List<OrgStructNode> deptUsers) {
			}
		};
		updateContactsTask.execute();
	}

}
