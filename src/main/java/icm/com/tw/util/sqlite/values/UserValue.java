package icm.com.tw.util.sqlite.values;

/**
 * A row of "UserTable"; _id is left to the database.
 */
public class UserValue extends Value {

	/**
	 * This order follows the CREATE statement, with android_sn first, unlike UserTable's headers.
	 */
	private static final String[] headers = { "android_sn", "user_id", "user_name", "vehicle_number",
		"created_date", "setting_table_ref", "result_table_ref" };

	private final String mTableName = "UserTable";

	public UserValue() {
		tableName = mTableName;
		mHeaders = headers;
		init();
	}
}
