/*
 * A Table named "SettingTable"; the constructor sets only the name.
 */
package icm.com.tw.util.sqlite.tables;

public class SettingTable extends Table {

	public SettingTable() {
		TABLE_NAME = "SettingTable";
	}
}
