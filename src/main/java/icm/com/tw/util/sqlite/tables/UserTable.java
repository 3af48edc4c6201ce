/*
 * Describes the SQLite UserTable: its CREATE statement, its name and the columns a row carries. It
 * also collects rows built from TruckUserTableValue objects into the inherited values list.
 */
package icm.com.tw.util.sqlite.tables;

public class UserTable extends Table {

	public static final String CREATE_TABLE_SQL_COMMAND 
		= "CREATE TABLE IF NOT EXISTS UserTable( "
		+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
		+ "android_sn varchar(255) , "
		+ "user_id varchar(10) NOT NULL, "
		+ "user_name varchar(255) NOT NULL, "
		+ "vehicle_number varchar(16) NOT NULL, "
		+ "created_date DATETIME NOT NULL, "
		+ "setting_table_ref varchar(10) NOT NULL, "
		+ "result_table_ref varchar(10) NOT NULL);";

	private static final String tableName = "UserTable";

	/**
	 * Column order for a row; _id is left out because SQLite fills it through AUTOINCREMENT.
	 */
	private static final String[] headers = { 
		"user_id", 
		"android_sn",
		"user_name", 
		"vehicle_number",
		"created_date", 
		"setting_table_ref", 
		"result_table_ref" };
	
	private TruckUserTableValue userTableValue = null;

	public UserTable() {

		// The name and column list are assigned before init() runs, and getMapping() is asked for
		// only after init().
		TABLE_NAME = tableName;
		HEADER = headers;
		init();

		userTableValue = new TruckUserTableValue();
		userTableValue.init(getMapping());
	}

	/**
	 * Appends the value's array as a new row; returns false instead of throwing if building or
	 * adding it fails.
	 */
	public boolean add(TruckUserTableValue userTableValue) {

		boolean b = false;

		try {
			values.add(userTableValue.getValueArray());
			b = true;
		} catch (Exception e) {
		}

		return b;
	}
}
