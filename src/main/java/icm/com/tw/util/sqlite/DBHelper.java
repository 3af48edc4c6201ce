/*
 * Stores users, settings and results in an Android SQLite database. SQLiteOpenHelper calls
 * onCreate to build all three tables when the database is first opened, and calls onUpgrade when
 * the version rises. The insert, update, delete and query methods get the database themselves and
 * work through ContentValues or SQL text. A setting row stores an MD5 of its joined values, made
 * by getMD5String before the insert. The column query keeps its cursor in a field so that
 * closeCursor can release it. The ID helpers build prefixed, zero-padded keys such as U_00000042,
 * and the constructor also prepares a folder on external storage.
 */
package icm.com.tw.util.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import icm.com.tw.util.sqlite.tables.SettingTable;
import icm.com.tw.util.sqlite.tables.TruckResultTable;
import icm.com.tw.util.sqlite.tables.TruckUserTableValue;
import icm.com.tw.util.sqlite.tables.UserTable;
import icm.com.tw.util.sqlite.values.UserValue;
import icm.com.tw.util.sqlite.values.Value;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Abstract, so a subclass supplies the database name and version, which this constructor passes
 * unchanged to SQLiteOpenHelper.
 */
public abstract class DBHelper extends SQLiteOpenHelper {
	/**
	 * Holds the cursor last returned by the column query, so that closeCursor can close it later.
	 */
	private Cursor cursor = null;
	private Context mContext = null;
	private static final int 	   _DBVersion = 1; // 資料庫版本
	private static final String	   _DBName	 = "Hino.db"; // 資料庫名稱
	private static final String    ClassName =  "SqliteExample";
	// Folder 設定
	private static final String    dirName        = "HinoDB";	
	/**
	 * Static, so every instance shares the path that createStoreDirPath sets, and each new helper
	 * sets it again.
	 */
	private static String dbStoreDir              = null;		
	/**
	 * Formats timestamps as year-month-day hour:minute:second on a 24-hour clock. SimpleDateFormat
	 * keeps internal state, so one helper's formatter should not be used from several threads at
	 * once.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Set to the current time when addUserValue and addSettingTableValue build a row.
	 */
	private Date date = null;
	/**
	 * These descriptors supply TABLE_NAME and HEADER, which decide the table and columns that
	 * inserts and updates write to.
	 */
	private UserTable               userTable;
	private SettingTable            settingTable;
	private TruckResultTable        resultTable;
	
	/**
	 * No database is opened here. SQLiteOpenHelper opens it on the first getWritableDatabase or
	 * getReadableDatabase call, and that call is when onCreate or onUpgrade runs.
	 */
	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.userTable    = new UserTable();
		this.settingTable = new SettingTable();
		this.resultTable  = new TruckResultTable();
		this.mContext     = context;
		// initDirs can be overridden. An override runs before the subclass constructor body, so it
		// cannot rely on subclass fields being set yet.
		initDirs();
	}
	//===========================================================	
	//===========================================================	
	protected void initDirs() {
	   createStoreDirPath(); // 建立資料彙路徑
	}
	//===========================================================	
	//===========================================================	
	protected void createStoreDirPath() {
		 // Gives the path <external storage>/HinoDB/DB.
		 dbStoreDir = Environment.getExternalStorageDirectory() 
				                + File.separator 
				                + dirName
				                + File.separator 
				                + "DB";
		 File f = new File(dbStoreDir);
		 // mkdirs also creates the missing HinoDB parent folder.
		 if(!f.exists()) {
			 f.mkdirs();
		 } else {
			 // An existing folder is marked executable so that it can be entered.
			 f.setExecutable(true);
		 }
	}
	//===========================================================	
	//===========================================================	
	public void add (String Title, String Content, String Kind) {
		
			SQLiteDatabase db = getWritableDatabase(); 
			ContentValues values = new ContentValues();
			values.put("_TITLE", Title);
			values.put("_CONTENT", Content);
			values.put("_KIND", Kind);
			
			db.insert(userTable.TABLE_NAME, null, values);         
		 
	}
	//===========================================================	
	//===========================================================	
	public void addUserValue(String user_id, String user_name, String vehicle_number, String setting_table_ref) {
		SQLiteDatabase db = getWritableDatabase();
		if(db!=null ) {
			// created_date is stamped here instead of being passed in, so it records when the row
			// was inserted.
			date = new Date();
			ContentValues values = new ContentValues();
			values.put("user_id", user_id);
			values.put("user_name", user_name);
			values.put("vehicle_number", vehicle_number);
			values.put("created_date", dateFormat.format(date));
			values.put("setting_table_ref", setting_table_ref);
			// UserTable declares result_table_ref NOT NULL; a user with no result yet has none.
			values.put("result_table_ref", "");
			db.insert(userTable.TABLE_NAME, null, values);
		}
	}
	//===========================================================	
	//===========================================================	
	public void addUserValue(UserValue userVal) {
		// Builds the row from the value object's own header list and looks up each header by name
		// through getContent.
		SQLiteDatabase db = getWritableDatabase();
		if(db!=null && userVal != null) {
			ContentValues values = new ContentValues();
			// length sets how many headers are copied. It must not exceed getHeaders().length, or
			// the loop throws.
			for(int i=0; i<userVal.length; i++) {
				String key = userVal.getHeaders()[i];
				values.put(key, userVal.getContent(key));
			}
			db.insert(userTable.TABLE_NAME, null, values);
		}
	}
	//===========================================================
	//===========================================================
	private void delTest(String fieldColName, String fieldVal) {
			// fieldVal is joined into the WHERE text without quotes, so a text value must carry
			// its own. For example, user_id and 'U_00000001' give user_id='U_00000001'.
			SQLiteDatabase db = getWritableDatabase();
			db.delete(userTable.TABLE_NAME,fieldColName+"="+ fieldVal, null);
	}
	//===========================================================
	//===========================================================
	private boolean delUserTableValue(String whereClause) {
			// Returns true once delete runs without throwing, even if no row matched.
			boolean isOpOk = false;
			try {
				SQLiteDatabase db = getWritableDatabase();
				// A null whereClause deletes every row in the user table.
				db.delete(userTable.TABLE_NAME, whereClause, null);	
				isOpOk = true;
			} catch (Exception ex) {
				ex.printStackTrace();
				isOpOk = false;
			}
		return isOpOk;
	}

	//===========================================================
	//===========================================================
	private void updateTest(){
			// Overwrites the first four HEADER columns of the row whose _id is 1 with fixed
			// values.
			String whereClause = "_id = 1";
			ContentValues values = new ContentValues();
			values.put(userTable.HEADER[0],"\ufffd\u9ce5 \ufffd@\ufffd\ufffd");
		    values.put(userTable.HEADER[1],"12-345");
		    values.put(userTable.HEADER[2],dateFormat.format(new Date()));
		    values.put(userTable.HEADER[3],"ST_00000001");
		    SQLiteDatabase db = getWritableDatabase();
		    db.update(userTable.TABLE_NAME, values, whereClause, null);
	}
	//===========================================================
	//===========================================================
	private boolean updateUserTableValue(String whereClause, TruckUserTableValue userTableValue){
			// Values are matched to userTable.HEADER by position. getValueArray must list them in
			// HEADER order and hold no more entries than HEADER, or the loop throws.
			ContentValues values = new ContentValues();
		    String [] tableValues = userTableValue.getValueArray();
		    for(int i=0; i<tableValues.length; i++){
		       values.put(userTable.HEADER[i], tableValues[i]);
		    }
		    boolean isOpOk = false;
		    // An update error is caught here and shows up only as a false return.
		    try {
		    	SQLiteDatabase db = getWritableDatabase();
		        db.update(userTable.TABLE_NAME, values, whereClause, null);
		        isOpOk = true;
		    } catch (Exception ex) {
		    	
		    }
		    return isOpOk;
	}	
	//===========================================================
	//===========================================================
	protected boolean buildUserTable(SQLiteDatabase db){
			 boolean isOpOk = false;
			 // Besides _id, only android_sn and setting_table_ref may be null. Every insert must
			 // supply the other columns, or SQLite rejects the row.
			 String SQL_CREATE_UserTable = 
					"CREATE TABLE IF NOT EXISTS UserTable( "
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "android_sn varchar(255) , "
					+ "user_id varchar(10) NOT NULL, "                        // Table ID
					+ "user_name varchar(255) NOT NULL, "
					+ "vehicle_number varchar(16) NOT NULL, "
					+ "created_date DATETIME NOT NULL, "
					+ "setting_table_ref varchar(10), "
					+ "result_table_ref varchar(10) NOT NULL"
					+ ");";
			 // Returns false when db is null or execSQL throws. IF NOT EXISTS lets a second call
			 // pass without error.
			 if(db != null) {
				 try{
					 db.execSQL(SQL_CREATE_UserTable);
					 isOpOk = true;
				 } catch (Exception ex){
					 ex.printStackTrace();
				 }
			 }
			 return isOpOk;
	}
	//===========================================================
	//===========================================================
	protected boolean buildSettingTable(SQLiteDatabase db){
			 boolean isOpOk = false;
			 // Column types named Boolean get NUMERIC affinity in SQLite, and varchar gets TEXT.
			 // The order VG through CO2 matches the string that addSettingTableValue hashes.
			 String setting_table = 
					"CREATE TABLE IF NOT EXISTS SettingTable( "
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "setting_table_id	varchar(10)," // S_00000000
					+ "VG	INTEGER,"
					+ "VC	INTEGER,"
					+ "NG1 INTEGER,"
					+ "NG2 INTEGER,"
					+ "VA INTEGER,"
					+ "NC INTEGER,"
					+ "AG	INTEGER,"
					+ "IC	INTEGER,"
					+ "BZ	Boolean,"
					+ "BZC INTEGER,"
					+ "Kf3 REAL,"
					+ "CO2 Boolean,"
					+ "VID varchar(16),"
					+ "MD5 varchar(32)"
					+ ");";
			 if(db != null) {
				 try{
					 db.execSQL(setting_table);
					 isOpOk = true;
				 } catch (Exception ex){
					 ex.printStackTrace();
				 }
			 }
			 return isOpOk;
	}
	//===========================================================
	//===========================================================
	public boolean addSettingTableValue(String setting_table_id,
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
			                            String VID
			                            ){
		boolean isOpOk = false;
		String MD5 = null;
		SQLiteDatabase db = getWritableDatabase();
		if(db == null) {
			isOpOk = false;
		} else {
			date = new Date();
			ContentValues values = new ContentValues(); // VG, VC, NG1, NG2, VA, NC, AG, IC, BZ, BZC, Kf3, CO2, VID;
			// The twelve settings are joined by commas, leaving out setting_table_id and VID. Two
			// rows with equal settings therefore share an MD5 whatever their IDs. A null value
			// becomes the text null, so VG of 1 with all the others null gives 1,null,...,null.
			String result = "";
			result += VG + ",";
			result += VC + ",";
			result += NG1 + ",";
			result += NG2 + ",";
			result += VA + ",";
			result += NC + ",";
			result += AG + ",";
			result += IC + ",";
			result += BZ + ",";
			result += BZC + ",";
			result += Kf3 + ",";
			result += CO2;
			MD5    = getMD5String(result);  // 設定值字串的 MD5
			values.put("setting_table_id", setting_table_id);
			values.put("VG", VG);
			values.put("VC", VC);
			values.put("NG1",NG1);
			values.put("NG2",NG2);
			values.put("VA", VA);
			values.put("NC", NC);
			values.put("AG", AG);
			values.put("IC", IC);
			// When the row is written, SQLite stores a Boolean as 1 or 0.
			values.put("BZ", BZ);
			values.put("BZC",BZC);
			values.put("Kf3",Kf3);
			values.put("CO2",CO2);
			values.put("VID",VID);
			values.put("MD5",MD5);
			db.insert(settingTable.TABLE_NAME, null, values);
			isOpOk = true;
		}
		return isOpOk;
	}
	//===========================================================
	//===========================================================
	public String getSettingTableValue(Cursor cursor) {
		// Returns an empty string when the cursor has no rows. A NULL column comes back from
		// getString as null and is appended as the text null.
		String settingVal = "";
		int colCount = 0;
		// The first row's values joined by commas, so three columns give "a,b,c".
		if(cursor.getCount() >=1) {
			// moveToFirst resets the position, so any earlier reading of the cursor does not
			// change the result.
			cursor.moveToFirst();
			colCount = cursor.getColumnCount();
			for(int i=0; i<colCount; i++) {				
				settingVal += cursor.getString(i);
				// No comma follows the last column.
				if(i< colCount-1) {
					settingVal += ",";
				}
			}
		} else {
			return settingVal;
		}
		
		return settingVal;
	}
	//===========================================================
	//===========================================================
	protected String getMD5String(String text) {
		try {
			// Each byte becomes two lowercase hex digits, so the 16-byte digest gives 32
			// characters and fits the MD5 varchar(32) column.
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] textByteArray = md.digest(text.getBytes());
			StringBuffer sb = new StringBuffer();
			for (byte b : textByteArray) {
			    // b & 0xff maps a signed byte into 0–255, so byte -1 becomes 255 and prints as ff.
			    sb.append(String.format("%02x", b & 0xff));
			}
			String md5Str = sb.toString();
			return md5Str ;		
		} catch (NoSuchAlgorithmException ex) {
			ex.printStackTrace();
		}
		// ERROR_MD5 is returned only when MessageDigest has no MD5 algorithm.
		return "ERROR_MD5";
	}
	//===========================================================
	//===========================================================
	protected boolean buildResultTable(SQLiteDatabase db){
			 boolean isOpOk = false;
			 // result_table_id has no declared type, so SQLite gives it no affinity and stores
			 // each value as given.
			 String SQL_Create_result_table = 
					"CREATE TABLE IF NOT EXISTS ResultTable( "
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "result_table_id, "
					+ "VG	INTEGER,"
					+ "VC	INTEGER,"
					+ "NG1_1	INTEGER,"
					+ "NG1_2	INTEGER,"
					+ "NG2_1	INTEGER,"
					+ "NG2_2	INTEGER,"
					+ "VA	INTEGER,"
					+ "NC	INTEGER,"
					+ "AG	INTEGER,"
					+ "IC	INTEGER,"
					+ "BZ	Boolean,"
					+ "Kf3	INTEGER,"
					+ "CO2	Boolean,"
					+ "BZC	INTEGER,"
					+ "IF	INTEGER,"
					+ "UN	INTEGER,"
					+ "CY	INTEGER,"
					+ "NE	INTEGER,"
					+ "RQi	REAL,"
					+ "a	REAL,"
					+ "b	REAL,"
					+ "Qmax	REAL,"
					+ "Kf2	REAL,"
					+ "Ver	varchar(16),"
					+ "created_date	varchar(255),"
					+ "VID varchar(16), "
					+ "result_start_time	varchar(255), "   // 行車紀錄開始時間
					+ "result_end_time	varchar(255), "       // 行車記錄結束時間
					+ "result_total_time	varchar(255), "   // 行車時間
					+ "result_distance	REAL, "                  // 行車里程數
					+ "result_fuel_consumption	REAL, "       // 油耗
					+ "result_fuel_rate	REAL, "                   // 節油率
					+ "result_accel_off_rate	REAL, "           // 柔加速率
					+ "result_idle_time	varchar(255), "           // 怠速時間
					+ "result_co2	INTEGER, "                    // co2
					+ "total_vehicle_warning_times	INTEGER, "    // 超車速次數
					+ "total_accel_warning_times	INTEGER, "    // 急加次數
					+ "total_rpm_warning_times	INTEGER, "        // 超轉速次數
					+ "total_idle_warning_times	INTEGER,"        // 怠速時間過長
					+ "avg_vehicle_warning_times	REAL,"        // 超車速次數
					+ "avg_accel_warning_times	REAL,"        // 急加次數   
					+ "avg_rpm_warning_times	REAL,"        // 超轉速次數 
					+ "avg_idle_warning_times	REAL"         // 怠速時間過長
					+ ");";
			 
			 // As in the other build methods, this returns false if db is null or execSQL throws.
			 if(db != null) {
				 try {					 
					 db.execSQL(SQL_Create_result_table);
					 isOpOk = true;
				 } catch (Exception ex) {
					 ex.printStackTrace();
				 }
			 }
			 return isOpOk;
	}
	//===========================================================
	//===========================================================
	public String getAllCursorDataString(Cursor cursor){
		// Each column value is followed by a space and each row by a newline. Two rows (1, a) and
		// (2, b) give "1 a \n2 b \n". The cursor is left past its last row.
		String result = "";
		int dataCount = cursor.getCount();
		if(dataCount == 0) {
			result = "";
		} else if(cursor.moveToFirst()){
			do {
				for(int i =0; i< cursor.getColumnCount(); i++) {
					result += cursor.getString(i)+" ";
				}
				result += "\n";
			} while (cursor.moveToNext());
		}
		return result;
	}
	//===========================================================
	// 搜尋指定欄位、關鍵字
	//===========================================================
	public Cursor query(String tableName, String selectedColName, String[] values) {
	   // Rows are sorted by the searched column. values fills the single ? placeholder, so it
	   // should hold exactly one element.
	   Cursor c      = null;
	   SQLiteDatabase db = getReadableDatabase();
	   if(db != null){		   
		   // Every column of the queried table is selected.
		   c = db.query(tableName, null, selectedColName+" = ? ", values, null, null, selectedColName);	
		   // Logging walks every row, so the cursor is moved back before its first row.
		   String result = getAllCursorDataString(c);
		   Log.d(ClassName, result);
		   c.moveToPosition(-1);
		   // The caller gets this same cursor. Closing it through closeCursor also closes the
		   // caller's copy, and the next column query replaces it.
		   this.cursor   = c;
	   }
	   
	   return c;
	 }
	//===========================================================
	//===========================================================
	public Cursor query(String querySqlStr) {
		   // This cursor is not stored in the field, so the caller must close it, because
		   // closeCursor does not.
		   SQLiteDatabase db = getReadableDatabase();
		   if(db == null){		   
			   return null;
		   } else {
			   Cursor c = db.rawQuery(querySqlStr, null);
			   return c;
		   }		
	 }
	//===========================================================
	//===========================================================
	public void closeCursor() {
	   if(this.cursor != null) this.cursor.close();
	}
	//===========================================================
	//===========================================================
	@Override
	public void onCreate(SQLiteDatabase db) {
			 // None of the three tables references another, so the order in which they are built
			 // does not matter.
			 buildUserTable(db);
			 buildSettingTable(db);
			 buildResultTable(db);
	}
	//===========================================================
	//===========================================================	 
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Only the user table is dropped and built again. The setting and result tables are
			// kept through a version change.
			String SQL = "DROP TABLE " + userTable.TABLE_NAME;
			// DROP TABLE without IF EXISTS throws when the user table is missing, and that stops
			// the upgrade. Every existing user row is lost here.
			db.execSQL(SQL);
			buildUserTable(db);
	}
	
	//===========================================================
	//===========================================================	
	public String getUserIdFormatStr(Integer userId){
		// For example, 42 gives U_00000042.
		String formatedStr = "";
		try{
			formatedStr = getFormatStr("U", userId);
		}catch(Exception ex){
			ex.printStackTrace();
			formatedStr = "U_00000000";
		}
		return formatedStr;
	}
	//===========================================================
	//===========================================================	
	public String getSettingTableIdFormatStr(Integer setting_table_id){
		// For example, 7 gives S_00000007, and the catch falls back to S_00000000.
		String formatedStr = "";
		try{
			formatedStr = getFormatStr("S", setting_table_id);
		}catch(Exception ex){
			ex.printStackTrace();
			formatedStr = "S_00000000";
		}
		return formatedStr;
	}
	//===========================================================
	//===========================================================	
	public String getResultTableIdFormatStr(Integer setting_table_id){
		String formatedStr = "";
		try{
			// Uses the R prefix, so 3 gives R_00000003.
			formatedStr = getFormatStr("R", setting_table_id);
		}catch(Exception ex){
			ex.printStackTrace();
			formatedStr = "R_00000000";
		}
		return formatedStr;
	}
	//===========================================================
	//===========================================================	
	String getFormatStr(String headerStr, Integer id){
		try{
			String formatedStr = "";
			// A null prefix gives an empty string, not a key.
			if(headerStr == null){ return formatedStr; }
			// %08d pads to at least eight digits. So 42 becomes 00000042, and 123456789 keeps all
			// nine digits, giving X_123456789.
			formatedStr = headerStr+ "_"+ String.format("%08d", id);
			return  formatedStr;
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return "";
	}
	
	//===========================================================
	//===========================================================	
	public <T extends Value> void addValue(T t){
		// The target table comes from the value object's tableName, so this one method can insert
		// into any table a Value describes.
		SQLiteDatabase db = getWritableDatabase();
		if(db!=null && t!= null) {
			ContentValues values = new ContentValues();
			for(int i=0; i<t.length; i++) {
				String key = t.getHeaders()[i];
				values.put(key, t.getContent(key));
			}
			db.insert(t.tableName, null, values);
		}
	}
	//===========================================================
	//===========================================================	
	public String getDate(){
		// Uses the same format as created_date in addUserValue, so callers can stamp other rows
		// the same way.
		return dateFormat.format( new Date() );
	}
}
