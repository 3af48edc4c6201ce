/*
 * A Table named "ResultTable", the same name TruckResultTable sets.
 */
package icm.com.tw.util.sqlite.tables;

public class SedanResultTable extends Table {

	public SedanResultTable() {
		TABLE_NAME = "ResultTable";
	}
}
