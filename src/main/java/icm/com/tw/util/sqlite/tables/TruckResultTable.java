/*
 * A Table named "ResultTable", the same name SedanResultTable sets.
 */
package icm.com.tw.util.sqlite.tables;

public class TruckResultTable extends Table {

	public TruckResultTable() {
		TABLE_NAME = "ResultTable";
	}
}
