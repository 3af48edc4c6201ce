package icm.com.tw.util.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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

/*
 * class type : Databasehelper 
 * content : 
 * 1. create database 
 * 2. create table 
 * 3. insert table 
 * 4. update table 
 * 5. delete table 
 * 6. query table 
 * 
 * content values contain all of columns data 
 * sample : put(ColumnName , ColumnDataVal)     
 */

public class TruckDBHelper extends DBHelper {
	// database setting 
	private static final String ClassName = "SqliteExample";
	// database name 
	static final private String _DBName          = "VcTruck.db" ;
	// database version 
	static final private int    _DBVersion       = 1 ;
	// check data store dir 
	static private final String dirName          = "VcTruck" ;  
	static private String dbStoreDir             = null ;
	// database cursor 
	private Cursor cursor           = null ;
	private Context mContext        = null ;
	/**
	 * SimpleDateFormat is not thread-safe, so this helper's date methods should not be used from
	 * several threads at once.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
	private Date date               = null ;
	//** 資料表 **//
	private UserTable           userTable           = new UserTable() ;
	private SettingTable        settingTable        = new SettingTable() ;
	private TruckResultTable      resultTable          = new TruckResultTable() ;
    // database open ini 
	public TruckDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		mContext = context ;
		// The directory is prepared in the constructor, before any database open that could need
		// it.
		initDirs() ;
	}
	
	// inicialize
	@Override
	protected void initDirs(){
		createStoreDirPath() ;
	}
	// create storage path
	@Override
	protected void createStoreDirPath(){	
		// The database directory is public external storage plus VcTruck/DB, for example
		// /sdcard/VcTruck/DB. It is recreated on every construction if it is missing.
		dbStoreDir = Environment.getExternalStorageDirectory() + File.separator + dirName + File.separator + "DB" ;
		File file = new File(dbStoreDir);  
		if (!file.exists()) {
			// The result of mkdirs is ignored, so a failure here only shows up when the database
			// is opened.
			file.mkdirs() ;
		}else{
			file.setExecutable(true);
		}
	}

	// add one accounts data (temp. example)
	@Override
	public void add(String Title , String Content , String Kind) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues() ;
        values.put( "_TITLE" , Title );
        values.put( "_CONTENT" , Content ) ;
        values.put( "_KIND" , Kind );
        db.insert( userTable.TABLE_NAME , null , values );
	}
	/***** User資料表 Start *****/

	/**
	 * Add user table value
	 *
	 * @param user_id,user_name,vehicle_number,setting_table_ref
	 */

	@Override
	public void addUserValue(String user_id, String user_name, String vehicle_number, String setting_table_ref) {
		SQLiteDatabase db = getWritableDatabase();
		if ( db != null )
        {
			// get date 
			date = new Date();
			// get value 
			ContentValues values = new ContentValues() ;
			// init values data 
			values.put("user_id", user_id);
			values.put("user_name", user_name);
			values.put("vehicle_number", vehicle_number);
			// created_date uses the same yyyy-MM-dd HH:mm:ss text as getDate.
			values.put("created_date", dateFormat.format(date));
			values.put("setting_table_ref", setting_table_ref);
			// result_table_ref is NOT NULL; a user with no result yet has none.
			values.put("result_table_ref", "");
			// insert table 
			db.insert(userTable.TABLE_NAME, null, values);
		}
	}

    /**
     * Add user table value
     *
     * @param userVal
     *            user table value
     */

    @Override
    public void addUserValue(UserValue userVal) {
        SQLiteDatabase db = getWritableDatabase();
        // Nothing is inserted when the value is null, and no error is reported.
        if ( db != null && userVal != null )
        {
            // get value
            ContentValues values = new ContentValues() ;
            // init values data
            for(int i=0;i<userVal.length;i++)
            {
                // Headers and contents are paired by key, and length sets how many headers are
                // used.
                String key = userVal.getHeaders()[i];
                values.put(key, userVal.getContent(key) );
            }
            // insert table
            db.insert(userTable.TABLE_NAME, null, values);
        }
    }

	// delete table
	 private void delTest(String fieldColName , String fieldVal) {
	 	SQLiteDatabase db = getWritableDatabase();
		// The column name and the value are joined straight into the SQL, so a text value has to
		// carry its own quotes.
		db.delete( userTable.TABLE_NAME , fieldColName +"="+fieldVal , null );
	    }
	
	//Delete the specified data in the user table
	private boolean delUserTableValue(String whereClause)
	{
		boolean isOpOk = false ;
		try{
			SQLiteDatabase db = getWritableDatabase();
			// The whereClause is passed as raw SQL. A null clause deletes every row.
			db.delete( userTable.TABLE_NAME , whereClause , null );
			isOpOk = true ;
		}catch(Exception ex)
		{
			isOpOk = false ;
			ex.printStackTrace();
		}
		return isOpOk ;
	}
	
	// update table 
	private void updateTest() {
		// SQL statement in the conditional statement 
		String whereClause = "_id = 1"; 
		
		// Values to store data 
		ContentValues values = new ContentValues() ;
 	
		// Updated data values
		values.put(userTable.HEADER[0] , "\ufffd\u9ce5 \ufffd@\ufffd\ufffd" );
		values.put(userTable.HEADER[1] , "12-345" );
		values.put(userTable.HEADER[2] , dateFormat.format(new Date()) );
		values.put(userTable.HEADER[3] , "ST_00000001" );
		
		// update table shell 
		SQLiteDatabase db = getWritableDatabase();
		db.update(userTable.TABLE_NAME, values, whereClause, null);
	    }
	
	//Update table data
	private boolean updateUserTableValue(String whereClause , TruckUserTableValue userTableValue)
	{
		// Values to store data 
		ContentValues values = new ContentValues() ;
		String[] tableValues = userTableValue.getValueArray() ;
		// Updated data values
		for(int i=0;i<tableValues.length;i++){
			// The value array is matched to the user headers by position, so its length and order
			// must follow userTable.HEADER.
			values.put(userTable.HEADER[i] , tableValues[i] );
		}
		boolean isOpOk = false ;
		try
		{
			SQLiteDatabase db = getWritableDatabase();
			db.update(userTable.TABLE_NAME, values, whereClause, null);
			isOpOk = true ;
		}catch(Exception ex)
		{
			isOpOk = false ;
		}
		return isOpOk ;
	}
	
	// build table : user table 
	@Override
	protected boolean buildUserTable(SQLiteDatabase db) {
		boolean isOpOk = false ;
		if ( db != null )
        {
			String createTableSql = "" ;
			try{
				createTableSql = "CREATE TABLE IF NOT EXISTS UserTable(" +
						" _id INTEGER PRIMARY KEY AUTOINCREMENT,"+
						" android_sn varchar(255) ,"+
						" user_id varchar(10) NOT NULL," +
						" user_name varchar(255) NOT NULL," +
						" vehicle_number varchar(16) NOT NULL," +
						" created_date DATETIME NOT NULL," +
						" setting_table_ref varchar(10)," +
						" result_table_ref varchar(10) NOT NULL);" ;
				db.execSQL(createTableSql);
				isOpOk = true ;
			}catch(Exception ex )
			{
				isOpOk = false ;
				ex.printStackTrace();

			}
        }
        return isOpOk ;
	}

    /***** User資料表 End *****/ 
	
	
	/***** Setting表格 Start *****/ 
	
 	/**
	 * Build setting table
	 * @param db
	 * @return boolean type
	 */
	
	@Override
	protected boolean buildSettingTable(SQLiteDatabase db) {
		boolean isOpOk = false ;
		if ( db != null )
        {
			String createTableSql = "" ;
			try{
                createTableSql = "CREATE TABLE IF NOT EXISTS SettingTable( _id INTEGER PRIMARY KEY AUTOINCREMENT," +
						" setting_table_id\tvarchar(10)," +
						"VG\tINTEGER," +
						"VC\tINTEGER," +
						"NG1 INTEGER," +
						"NG2 INTEGER," +
						"VA INTEGER," +
						"NC INTEGER," +
						"AG\tINTEGER," +
						"IC\tINTEGER," +
						"BZ\tBoolean," +
						"BZC INTEGER," +
						"Kf3 REAL," +
						"CO2 Boolean," +
						"VID varchar(16)," +
						"MD5 varchar(32));" ;

				db.execSQL(createTableSql);
				isOpOk = true ;
			}catch(Exception ex )
			{
				isOpOk = false ;
				ex.printStackTrace();

			}
        }
        return isOpOk ;
	}
	
	/**
	 * Add setting table value
	 *
	 * @param setting_table_id,VG,VC,NG1,NG2,VA,NC,AG,IC,BZ,BZC,Kf3,CO2,VID
	 *            setting_table_id -- S_00000001 ~ S_99999999
	 */
	// 加值 : 設定表
	@Override
	public boolean addSettingTableValue(String setting_table_id, Integer VG, Integer VC, Integer NG1, Integer NG2, Integer VA, Integer NC, Integer AG, Integer IC, Boolean BZ, Integer BZC, Double Kf3, Boolean CO2, String VID) {
		boolean isOpOk = false ;
		SQLiteDatabase db = getWritableDatabase();
		if ( db != null )
        {
			// get date 
			date = new Date();
			// get value 
			ContentValues values = new ContentValues() ;
			// Calculate md5 code 
			String md5SrcData = "" ;
			// The hash covers only the twelve numeric and flag settings, in this fixed order and
			// comma-joined. setting_table_id and VID are left out, so two rows that differ only in
			// those get the same MD5. A null argument is written into the text as "null".
			md5SrcData += VG + "," ;
			md5SrcData += VC + "," ;
			md5SrcData += NG1 + "," ;
			md5SrcData += NG2 + "," ;
			md5SrcData += VA + "," ;
			md5SrcData += NC + "," ;
			md5SrcData += AG + "," ;
			md5SrcData += IC + "," ;
			md5SrcData += BZ + "," ;
			md5SrcData += BZC + "," ;
			md5SrcData += Kf3 + "," ;
			md5SrcData += CO2 ;


			// Changing the order, the separator or the set of fields above changes every stored
			// hash, so rows written earlier will no longer match a recomputed value.
			String md5Code = getMD5String(md5SrcData);
			// init values data 
			values.put("setting_table_id",setting_table_id);
			values.put("VG",VG);
			values.put("VC",VC);
			values.put("NG1",NG1);
			values.put("NG2",NG2);
			values.put("VA",VA);
			values.put("NC",NC);
			values.put("AG",AG);
			values.put("IC",IC);
			values.put("BZ",BZ);
			values.put("BZC",BZC);
			values.put("Kf3",Kf3);
			values.put("CO2",CO2);
			values.put("VID",VID);
			values.put("MD5",md5Code);
			// insert table 
			db.insert(settingTable.TABLE_NAME, null, values);
			// This reports true even if the insert fails, because the result of insert is not
			// checked.
			isOpOk = true ;
		}
		return isOpOk ;
	}
	
	// 取出設定表之整列資料 
    /**
	 * Get the entire row data of the first row, comma separated
	 * @param cursor
	 * @return String
	 */
	
	@Override
	public String getSettingTableValue(Cursor cursor)
	{
		String settingVal = "" ;
		// Only the first row is read. An empty cursor yields the empty string.
		if ( cursor.getCount() >= 1 )  // If there is a value, take the actual value
        {
        	cursor.moveToFirst();
        	int colCount = cursor.getColumnCount() ;
        	for(int i=0 ;i<colCount;i++)
        	{
        		// getString returns null for SQL NULL, and the concatenation turns that into the
        		// text "null".
        		settingVal += cursor.getString(i) ;
        		// Values are separated by commas, with none after the last one.
        		if(i<colCount-1)
        		{
        			settingVal += "," ;
        		}
        	}
        }	
		return settingVal ;
	}
	
	// Calculate md5 code 
    @Override
    protected String getMD5String(String text)
	{
		try 
        {  
            // The digest is 16 bytes, so the hex string is 32 characters, which fits the MD5
            // varchar(32) column.
            MessageDigest md = MessageDigest.getInstance("MD5"); 
            // getBytes() uses the platform default charset. That does not matter for this input,
            // which is only digits, signs, dots, commas and true/false/null.
            byte[] textByteArray = md.digest(text.getBytes());
      
            StringBuffer sb = new StringBuffer();  
            for (byte b : textByteArray) {  
                // Masking with 0xff and padding to two digits gives a byte such as 0x0a as "0a",
                // so the output is always 32 characters.
                sb.append(String.format("%02x", b & 0xff));  
            }
            return sb.toString();
        }
        catch(NoSuchAlgorithmException e)
        {  
            e.printStackTrace();  
        }
		// This fixed marker is returned in place of a hash when MD5 is unavailable, and it is
		// stored as such.
		return "ERROR_MD5" ;
	}
	
    
    /***** Setting表格 End *****/   

    // build result table 
	@Override
	protected boolean buildResultTable(SQLiteDatabase db) {
		boolean isOpOk = false ;
		if(db != null)
		{
			String createTableSql = "";
			try{
                createTableSql = "CREATE TABLE IF NOT EXISTS ResultTable( _id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"result_table_id, "+ "VG\tINTEGER," + "VC\tINTEGER," +
						"NG1_1\tINTEGER," + "NG1_2\tINTEGER," + "NG2_1\tINTEGER,"+ "NG2_2\tINTEGER,"+"VA\tINTEGER," + "NC\tINTEGER," +
						"AG\tINTEGER," + "IC\tINTEGER," + "BZ\tBoolean," + "Kf3\tINTEGER," + "CO2\tBoolean,"+ "BZC\tINTEGER,"+
						"IF\tINTEGER," + "UN\tINTEGER," + "CY\tINTEGER," + "NE\tINTEGER," + "RQi\tREAL," + "a\tREAL," +
						"b\tREAL," + "Qmax\tREAL," + "Kf2\tREAL,"+ "Ver\tvarchar(16)," + "created_date\tvarchar(255)," + 
						"VID varchar(16), result_start_time\tvarchar(255), result_end_time\tvarchar(255), result_total_time\tvarchar(255), result_distance\tREAL, result_fuel_consumption\tREAL, result_fuel_rate\tREAL, result_accel_off_rate\tREAL, result_idle_time\tvarchar(255), result_co2\tINTEGER, "+
						"total_vehicle_warning_times\tINTEGER, total_accel_warning_times\tINTEGER, total_rpm_warning_times\tINTEGER, total_idle_warning_times\tINTEGER,"+
						"avg_vehicle_warning_times\tREAL,avg_accel_warning_times\tREAL,avg_rpm_warning_times\tREAL,avg_idle_warning_times\tREAL);" ;

				db.execSQL(createTableSql);
				isOpOk =  true ;
			}catch (Exception ex )
			{
				isOpOk = false ;
				ex.printStackTrace();
			}

		}
		return isOpOk ;
	}
	
	//************************* 以下為共用funcs *************************//
	
	// get all cursor data from result  
	@Override
	public String getAllCursorDataString(Cursor cursor) {
		// if no any data in this table , all = blank 
		String result = "" ;
		
		// Each row becomes one line of values separated by spaces. An empty result stays empty.
		int dataCount = cursor.getCount();
		if (dataCount == 0) {
			return result ;
		}
		// getting data ...
		if (cursor.moveToFirst()) {
			do {
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					result += cursor.getString(i) + " ";
				}
				result += "\n" ;
			} while (cursor.moveToNext());
		}
		return result ;
	}

	// query table 
	@Override
	public Cursor query(String tableName , String selectedColName , String[] values) {
		Cursor c = null ;
		SQLiteDatabase db = getReadableDatabase();
		if ( db != null)
        {
			// 查詢全部欄位內容 
			c = db.query( tableName, null, selectedColName + " = ? " , values, null, null , selectedColName);
			// Building the log string walks the whole cursor, so the cursor is moved back before
			// its first row.
			String result = getAllCursorDataString( c ) ;
			Log.d( ClassName , result ) ;
			c.moveToPosition(-1);
			// Only the most recent cursor is kept for closeCursor. An earlier one is replaced
			// without being closed.
			cursor = c ; 
		}
		return c ;
	}
	
	// Inquire special statements
	@Override
	public Cursor query(String querySqlStr) {
		SQLiteDatabase db = getReadableDatabase();
		if ( db != null)
        {
			// take data 
			Cursor c = db.rawQuery( querySqlStr, null );
			return c ;
		}
		return null ;
	}
	// close  cursor 
	@Override
	public void closeCursor()
	{
		if(cursor != null )
        {
			cursor.close();
		}
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Creating Table 
		buildUserTable(db) ;
		// Each build method catches its own exception, so one failing table does not stop the
		// others from being created.
		buildSettingTable(db);
		buildResultTable(db);
	}
	
	@Override
	public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade only drops the user table and builds it again.
		String SQL = "DROP TABLE " + userTable.TABLE_NAME;
		db.execSQL(SQL);
		buildUserTable(db);
	}
	
	// userid formated function 
	@Override
	public String getUserIdFormatStr(Integer userId)
	{
		String formatedStr = "" ;
		try
		{
			// On any failure this falls back to the all-zero id, so callers always get a non-empty
			// string.
			formatedStr = getFormatStr( "U", userId ) ;
			
		}catch(Exception ex)
		{
			formatedStr = "U_" + "00000000" ;
			ex.printStackTrace();
		}
		return formatedStr ;
	}
	
	// setting table id formated function 
	@Override
	public String getSettingTableIdFormatStr(Integer setting_table_id)
	{
		String formatedStr = "" ;
		try
		{
			formatedStr = getFormatStr( "S", setting_table_id ) ;
			
		}catch(Exception ex)
		{
			formatedStr = "S_" + "00000000" ;
			ex.printStackTrace();
		}
		return formatedStr ;
	}
	
	// result table id formated function 
	@Override
	public String getResultTableIdFormatStr(Integer setting_table_id)
	{
		String formatedStr = "" ;
		try
		{
			formatedStr = getFormatStr( "R", setting_table_id ) ;
		}
		catch(Exception ex)
		{
			formatedStr = "R_" + "00000000" ;
			ex.printStackTrace();
		}
		return formatedStr ;
	}
	// getFormatStr formated function 
	@Override
	String getFormatStr(String headerStr , Integer id) {
		String formatedStr = "" ;
		try{
			if(headerStr == null){
				// A null prefix gives an empty string, not "null_...".
				return formatedStr ;
			}
			
			// The id is zero-padded to eight digits, so "S" with 42 gives "S_00000042". Ids above
			// 99999999 simply get longer. A null id makes format throw, and the catch returns the
			// empty string.
			formatedStr = headerStr + "_" + String.format("%08d",id) ;
			
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return formatedStr ;
	}

    @Override
    public <T extends Value> void addValue(T t){
		SQLiteDatabase db = getWritableDatabase();
		if ( db != null && t != null )
		{
			// get value
			ContentValues values = new ContentValues() ;
			// init values data
			for(int i=0;i<t.length;i++)
			{
				// Each value type names its own target table through tableName, so one method
				// serves all tables.
				String key = t.getHeaders()[i];
				values.put(key, t.getContent(key) );
			}
			// insert table
			db.insert(t.tableName, null, values);
		}
    }

	@Override
	public String getDate(){
		return dateFormat.format( new Date() ) ;
	}
}
