/*
 * Keeps user, setting and result rows in a local SQLite database, built on the DBHelper base
 * class. The constructor works out a folder under external storage and creates it. onCreate builds
 * the three tables, and onUpgrade rebuilds only UserTable. Insert and update helpers turn argument
 * lists or Value objects into ContentValues keyed by column name, and setting rows also get an MD5
 * checksum of their values. The column-filter query logs its rows and keeps the cursor for
 * closeCursor, while id strings take a letter prefix plus an eight-digit zero-padded number.
 */
package icm.com.tw.util.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import icm.com.tw.util.sqlite.tables.SedanResultTable;
import icm.com.tw.util.sqlite.tables.SettingTable;
import icm.com.tw.util.sqlite.tables.TruckUserTableValue;
import icm.com.tw.util.sqlite.tables.UserTable;
import icm.com.tw.util.sqlite.values.UserValue;
import icm.com.tw.util.sqlite.values.Value;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SedanDBHelper extends DBHelper {
	private static final String _DBName = "VcCorolla.db";
	private static final int _DBVersion = 1;
	
	private static final String ClassName = "SqliteExample";
	
	/**
	 * Holds only the cursor from the latest column-filter query, so closeCursor can close it;
	 * cursors from the raw SQL query are not stored here.
	 */
	private Cursor cursor = null;
	
	private Context mContext = null;
	
	/**
	 * Shared by created_date stamps and getDate, so both produce the same year-month-day and
	 * 24-hour time text.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Overwritten by each insert that stamps a time.
	 */
	private Date date = null;
	
	private UserTable userTable = new UserTable();
	private SettingTable settingTable = new SettingTable();
	private SedanResultTable resultTable = new SedanResultTable();
	
	private static final String dirName = "VcCorolla";
	/**
	 * Static, so every instance shares the path set by createStoreDirPath.
	 */
	private static String dbStoreDir = null;
	
	public SedanDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		mContext = context;
		
		// Runs when the helper is constructed, before any database is opened.
		initDirs();
	}
	
	@Override
	protected void initDirs() {
		createStoreDirPath();
	}
	
	@Override
	protected void createStoreDirPath() {
		
		// Builds the path from the external storage root, then the dirName folder, then a DB
		// folder.
		dbStoreDir = Environment.getExternalStorageDirectory()+ File.separator+dirName
				+File.separator+"DB";
		
		File dir = new File(dbStoreDir);
		
		if(!dir.exists()) {
			// mkdirs also creates the missing parent folder.
			dir.mkdirs();
		} else {
			// A folder that already exists only gets its execute permission set.
			dir.setExecutable(true);
		}
	}
	
	
	@Override
	public void add(String Title, String Content, String Kind) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		
		values.put("_TITLE", Title);
		values.put("_CONTENT", Content);
		values.put("_KIND", Kind);
		
		// The result of the insert is not checked.
		db.insert(userTable.TABLE_NAME, null, values);		
	}
	
	@Override
	public void addUserValue(String user_id, String user_name, 
			String vehicle_number, String setting_table_ref) {
		SQLiteDatabase db = getWritableDatabase();
		
		if(db==null) {
			return;
		}
		
		// Taken once per call, so created_date holds the time of this insert.
		date = new Date();
		
		ContentValues values = new ContentValues();
		
		values.put("user_id",user_id);
		values.put("user_name", user_name);
		values.put("vehicle_number",vehicle_number);
		values.put("created_date", dateFormat.format(date));
		values.put("setting_table_ref",setting_table_ref);
		// result_table_ref is NOT NULL; a user with no result yet has none.
		values.put("result_table_ref", "");
		
		db.insert(userTable.TABLE_NAME, null, values);	
	}
	
	@Override
	public void addUserValue(UserValue userVal) {
		SQLiteDatabase db = getWritableDatabase();
		
		if(db==null || userVal == null) {
			return;
		}			
		
		ContentValues values = new ContentValues();
		
		
		// Copies each header with its content; the loop runs to userVal.length, so getHeaders must
		// have at least that many entries.
		for(int i=0; i<userVal.length; i++) {
			String key = userVal.getHeaders()[i];
			values.put(key, userVal.getContent(key));
		}
		
		db.insert(userTable.TABLE_NAME, null, values);	
	}
	
	
	private void delTest(String fieldColName, String fieldVal) {
		SQLiteDatabase db = getWritableDatabase();
		
		// fieldVal is bound as a parameter, not joined into the SQL, and every matching row is
		// deleted.
		db.delete(userTable.TABLE_NAME, fieldColName+"=?", new String[] { fieldVal });
	}
	
	
	/**
	 * whereClause is raw SQL with no bind arguments, and SQLiteDatabase.delete removes all rows
	 * when it is null. Returns true whenever no exception is thrown, even if no row matched.
	 */
	private boolean delUserTableValue(String whereClause) {
		SQLiteDatabase db = null;
		boolean isOpOk = false;
		try {
			db = getWritableDatabase();
			
			db.delete(userTable.TABLE_NAME,whereClause, null);
			isOpOk = true;
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
		
		return isOpOk;
	}
	
	/**
	 * Writes fixed values into the first four HEADER columns of the row whose _id is 1.
	 */
	private void updateTest() {
		
		String whereClause = "_id = 1";
		
		ContentValues values = new ContentValues();
		
		values.put(userTable.HEADER[0], "\ufffd\u9ce5 \ufffd@\ufffd\ufffd");
		values.put(userTable.HEADER[1], "12-345");
		values.put(userTable.HEADER[2], dateFormat.format(new Date()));
		values.put(userTable.HEADER[3], "ST_00000001");
		SQLiteDatabase db = getWritableDatabase();
		
		db.update(userTable.TABLE_NAME, values, whereClause, null);
	}
	
	
	/**
	 * Value i goes to column HEADER[i], so the array order must match HEADER and be no longer than
	 * it. An exception during update is swallowed and gives false.
	 */
	private boolean updateUserTableValue(String whereClause, TruckUserTableValue userTableValue) {
		
		ContentValues values = new ContentValues();
		SQLiteDatabase db = null;
		
		
		String[] tableValues = userTableValue.getValueArray();
		
		
		for(int i=0; i<tableValues.length; i++) {
			
			values.put(userTable.HEADER[i], tableValues[i]);
		}
		
		boolean isOpOk = false;
		try {
			db = getWritableDatabase();
			
			db.update(userTable.TABLE_NAME, values, whereClause, null);
			isOpOk = true;
		} catch(Exception ex) {
			
		}
		
		
		return isOpOk;
	}
	
	@Override
	protected boolean buildUserTable(SQLiteDatabase db){
		// Returns true only if execSQL completed; IF NOT EXISTS makes a repeat call do nothing.
		boolean isOpOk = false;
		if(db==null){
			return isOpOk;
		}
			
		String builder = "";
		builder += "CREATE TABLE IF NOT EXISTS ";
		builder += "UserTable(";
		builder += " _id";
		builder += " INTEGER PRIMARY KEY AUTOINCREMENT, android_sn varchar(255) , ";
		// user_id, user_name, vehicle_number, created_date and result_table_ref are NOT NULL, so
		// every insert must supply them.
		builder += "user_id varchar(10) NOT NULL, user_name varchar(255) NOT NULL, vehicle_number varchar(16) NOT NULL, "
				+ "created_date DATETIME NOT NULL, setting_table_ref varchar(10), result_table_ref varchar(10) NOT NULL";
		builder += ");";
		
		try {
			db.execSQL(builder);
			isOpOk = true;
		} catch(Exception xc) {
			xc.printStackTrace();
			
		} 
		
		return isOpOk;

	}
	
	@Override
	protected boolean buildSettingTable(SQLiteDatabase db){
		boolean isOpOk = false;
		if(db==null){
			return isOpOk;
		}
		String builder= "";
		builder += "CREATE TABLE IF NOT EXISTS ";
		builder += "SettingTable"+"( _id INTEGER PRIMARY KEY AUTOINCREMENT, ";
		// The tabs between names and types act as whitespace in SQLite, which also accepts Boolean
		// and varchar as type names.
		builder += "setting_table_id\tvarchar(10),VG\tINTEGER,VC\tINTEGER,NG1 INTEGER,NG2 INTEGER,VA INTEGER,NC INTEGER,AG\tINTEGER,IC\tINTEGER,"
				+ "BZ\tBoolean,BZC INTEGER,Kf3 REAL,CO2 Boolean,VID varchar(16),MD5 varchar(32)";
		builder += ");";
		
		try {
			db.execSQL(builder);
			isOpOk = true;
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return isOpOk;
	}
	
	@Override
	public boolean addSettingTableValue(
			String setting_table_id,
			Integer VG,
			Integer VC,
			Integer NG1,
			Integer NG2,
			Integer VA,
			Integer NC,
			Integer AG,
			Integer IC,
			Boolean BZ,
			Integer BZC,
			Double Kf3,
			Boolean CO2,
			String VID){
		// Returns false only when no writable database is obtained.
		SQLiteDatabase db = getWritableDatabase();
		
		if(db==null) {
			return false;
		}
		
		date = new Date();
		
		ContentValues values = new ContentValues();
		
		values.put("setting_table_id",setting_table_id);
		values.put("VG", VG);
		values.put("VC", VC);
		values.put("NG1", NG1);
		values.put("NG2", NG2);
		values.put("VA", VA);
		values.put("NC", NC);
		values.put("AG", AG);
		values.put("IC", IC);
		values.put("BZ", BZ);
		values.put("BZC", BZC);
		values.put("Kf3", Kf3);
		values.put("CO2", CO2);
		values.put("VID", VID);
		// checksum over the setting values (without id and VID)
		String checkStr="";
		// For example VG=1 … IC=8, BZ=true, BZC=9, Kf3=0.5, CO2=false gives
		// "1,2,3,4,5,6,7,8,true,9,0.5,false"; a null argument adds the text "null".
		checkStr+=VG+",";
		checkStr+=VC+",";
		checkStr+=NG1+",";
		checkStr+=NG2+",";
		checkStr+=VA+",";
		checkStr+=NC+",";
		checkStr+=AG+",";
		checkStr+=IC+",";
		checkStr+=BZ+",";
		checkStr+=BZC+",";
		checkStr+=Kf3+",";
		checkStr+=CO2;
		String MD5 = getMD5String(checkStr);
		values.put("MD5", MD5);
		
		db.insert(settingTable.TABLE_NAME, null, values);	
		return true;
	}
	
	@Override
	public String getSettingTableValue(Cursor c) {
		String settingVal = "";
		// Only the first row is read, and a null column is joined as the text "null".
		int dataCount = c.getCount();
		if(dataCount<1) {
			return settingVal;
		}
		
		c.moveToFirst();
		int colCount = c.getColumnCount();
		// Joins the column values with commas, so a cursor with 3 columns yields "a,b,c".
		for (int i=0; i<colCount; i++){
			settingVal+=c.getString(i);
			if(i<colCount-1){
				settingVal+=",";
			}
	    }
		
		return settingVal;
	    
	}
	
	
	
	@Override
	protected String getMD5String(String text){
		try {
		    MessageDigest md = MessageDigest.getInstance("MD5");
		    byte[] array = md.digest(text.getBytes());
		    StringBuffer sb = new StringBuffer();
		    for (int i = 0; i < array.length; ++i) {
		        // The mask turns a signed byte such as -1 into 255, so it prints as "ff".
		        sb.append(String.format("%02x", array[i] & 0xFF));
		    }
		    return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "ERROR_MD5";
	}
	
	
	@Override
	protected boolean buildResultTable(SQLiteDatabase db){
		boolean isOpOk = false;
		if(db==null){
			return isOpOk;
		}
			
		String builder = "";
		builder += "CREATE TABLE IF NOT EXISTS ";
		
		builder += "ResultTable"+"(";
		builder += " _id";
		builder += " INTEGER PRIMARY KEY AUTOINCREMENT,";
		// result_table_id has no declared type, so SQLite stores whatever type it is given.
		builder += "result_table_id,"
				+" IF\tINTEGER,UN\tINTEGER,Ver\tvarchar(16),created_date\tvarchar(255),VID varchar(16)," 
				+ " result_start_time\tvarchar(255),"
				+" result_end_time\tvarchar(255),"
				+" result_total_time\tvarchar(255),"
				+" result_distance\tREAL,"
				+" result_fuel_consumption\tREAL,"
				+" result_fuel_rate\tREAL,"
				+" result_accel_off_rate\tREAL," 
				+ " result_idle_time\tvarchar(255),"
				+" result_co2\tINTEGER,"
				+" total_vehicle_warning_times\tINTEGER," 
				+ " total_accel_warning_times\tINTEGER,"
				+ " total_rpm_warning_times\tINTEGER," 
				+ " total_idle_warning_times\tINTEGER,"
				+"avg_vehicle_warning_times\tREAL,avg_accel_warning_times\tREAL,avg_rpm_warning_times\tREAL,avg_idle_warning_times\tREAL,"
				+"chg_percent REAL,"
				+" eco_percent REAL,"
				+" nml_percent REAL,"
				+" pwr_percent REAL,"
				+" burst_speedup_count INTEGER,"
				+" burst_brake_count INTEGER,"
				+" engine_stall_count INTEGER,"
				+" accel_abnormal_count INTEGER,"
				+" rpm_abnormal_count INTEGER";
		builder += " );";
		
		try {
			db.execSQL(builder);
			isOpOk = true;
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
		
		return isOpOk;

	}
	
	@Override
	public String getAllCursorDataString(Cursor c) {
		String result = ""; 
		
		int dataCount = c.getCount();
		if(dataCount==0) {
			return result;
		}
		
		if(c.moveToFirst()){
			do{
				for(int j=0; j<c.getColumnCount(); j++){
					result += c.getString(j) + " ";
				}
				result += "\n";
			} while(c.moveToNext());
		}

		return result;
	}
	
	@Override
	public Cursor query(String userTableName, String selectedColName, String[] selectedString) {
		Cursor c = null;
		SQLiteDatabase db = getReadableDatabase();
		if(db== null) {
			return c;
		}
		
		// One bind value in selectedString fills the "?", and the rows are ordered by the same
		// column.
		c = db.query(userTableName, null, selectedColName+" = ? ", 
				selectedString, null, null, selectedColName);
		
		// This walks the cursor through every row to build the log text, then moves it back
		// before the first row.
		String result = getAllCursorDataString(c);
		
		Log.d("SqliteExample", result);
		// Moving to -1 lets the caller's first moveToNext land on the first row.
		c.moveToPosition(-1);
		
		// The previous stored cursor is replaced by this one.
		cursor = c;
		return c;
	}
	
	
	@Override
	public Cursor query(String querySqlStr) {
		
		SQLiteDatabase db = getReadableDatabase();
		if(db== null) {
			return null;
		}
		
		return db.rawQuery(querySqlStr, null);
	}
	
	@Override
	public void closeCursor() {
		// Only the cursor kept by the column-filter query is closed.
		if(cursor!=null) {
			cursor.close();
		}
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		buildUserTable(db);
		
		buildSettingTable(db);
		buildResultTable(db);
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only UserTable is dropped and built again here. SettingTable and ResultTable are kept
		// across version changes.
		String SQL = "DROP TABLE " + userTable.TABLE_NAME;	
		// All existing user rows are lost in this step.
		db.execSQL(SQL);
		buildUserTable(db);
	}
	
	@Override
	public String getUserIdFormatStr(Integer userId) {
		String formatedStr = "";
		try {
			formatedStr = getFormatStr("U",userId);
		} catch(Exception ex) {
			ex.printStackTrace();
			formatedStr = "U_00000000";
		}
		return formatedStr;
	}
	
	@Override
	public String getSettingTableIdFormatStr(Integer setting_table_id) {
		String formatedStr = "";
		try {
			formatedStr = getFormatStr("S",setting_table_id);
		} catch(Exception ex) {
			ex.printStackTrace();
			formatedStr = "S_00000000";
		}
		return formatedStr;
	}
	
	@Override
	public String getResultTableIdFormatStr(Integer setting_table_id) {
		String formatedStr = "";
		try {
			formatedStr = getFormatStr("R",setting_table_id);
		} catch(Exception ex) {
			ex.printStackTrace();
			formatedStr = "R_00000000";
		}
		return formatedStr;
	}
	
	@Override
	String getFormatStr(String headerStr, Integer id) {
		String s = "";
		try {
			s = (headerStr==null)?"":
				headerStr+"_"	+ String.format("%08d", id);
		} catch(Exception ex) {
			ex.printStackTrace();
			s = "";
		}
		return s;
	}
	
	@Override
	public <T extends Value> void addValue(T t) {
		SQLiteDatabase db = getWritableDatabase();
		
		if(db==null || t == null) {
			return;
		}			
		
		ContentValues values = new ContentValues();
		
		
		for(int i=0; i<t.length; i++) {
			String key = t.getHeaders()[i];
			values.put(key, t.getContent(key));
		}
		
		db.insert(t.tableName, null, values);	
	}
	
	/**
	 * whereClause is raw SQL with no bind arguments, and a null clause updates every row in the
	 * table.
	 */
	public <T extends Value> void updateValue(T t, String whereClause) {
		
		SQLiteDatabase db = getWritableDatabase();
		
		if(db==null || t == null) {
			return;
		}			
		
		ContentValues values = new ContentValues();
		
		
		for(int i=0; i<t.length; i++) {
			String key = t.getHeaders()[i];
			values.put(key, t.getContent(key));
		}
		
		db.update(t.tableName, values, whereClause, null);	
	}
	
	@Override
	public String getDate() {
		
		return dateFormat.format(new Date());
		
	}

}
