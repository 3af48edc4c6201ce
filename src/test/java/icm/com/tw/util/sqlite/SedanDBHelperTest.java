/*
 * Runs the SQLite helper against a fresh "test.db". The tests insert settings and user rows, read
 * them back through the helper's query methods, check how ids are formatted and the user table's
 * column map, and reopen the file at a higher schema version. Some user rows are written through a
 * UserValue, others through the four-argument addUserValue.
 */
package icm.com.tw.util.sqlite;

import android.database.Cursor;
import android.database.DatabaseUtils;

import icm.com.tw.util.sqlite.tables.UserTable;
import icm.com.tw.util.sqlite.values.SettingValue;
import icm.com.tw.util.sqlite.values.UserValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SedanDBHelperTest {

	/**
	 * JUnit builds a new instance for each test, so every test gets its own helper at schema
	 * version 1.
	 */
	private final SedanDBHelper helper = new SedanDBHelper(RuntimeEnvironment.getApplication(), "test.db", null, 1);

	@Test
	public void settingsRowIsStoredWithTheMd5OfItsValues() {
		// The settings id for 1 is written with the twelve values, and "7" goes in as the VID
		// column.
		helper.addSettingTableValue(helper.getSettingTableIdFormatStr(1), 85, 5, 65, 80, 50, 2, 90, 5, false, 10, 1.0,
				true, "7");
		Cursor cursor = helper.query("select setting_table_id, VID, MD5 from SettingTable");
		cursor.moveToFirst();
		assertEquals("S_00000001", cursor.getString(0));
		assertEquals("7", cursor.getString(1));
		// The stored MD5 is the hash of the twelve values joined with commas in argument order,
		// with booleans written as false/true and the double as 1.0.
		assertEquals(new SettingValue().getMD5String("85,5,65,80,50,2,90,5,false,10,1.0,true"), cursor.getString(2));

		// The default settings hash their twelve values, without the id, VID and MD5.
		SettingValue defaults = new SettingValue().getDefaultValue();
		// The default row formats its values differently (0, 1.000, 1), and its MD5 hashes that
		// text.
		assertEquals(defaults.getMD5String("85,5,65,80,50,2,90,5,0,10,1.000,1"), defaults.getContent("MD5"));
	}

	@Test
	public void userRowNeedsItsResultReference() {
		UserValue user = new UserValue();
		user.setContent("user_id", helper.getUserIdFormatStr(1));
		user.setContent("user_name", "Alice");
		user.setContent("vehicle_number", "7");
		user.setContent("created_date", helper.getDate());
		helper.addUserValue(user);
		// A user with no result_table_ref is not stored, so the table stays empty.
		assertEquals(0, DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), "UserTable"));

		user.setContent("result_table_ref", helper.getResultTableIdFormatStr(42));
		// The same value, now with the reference, is stored as a row.
		helper.addUserValue(user);
		Cursor cursor = helper.query(new UserTable().TABLE_NAME, "user_name", new String[] { "Alice" });
		cursor.moveToFirst();
		assertEquals("U_00000001", cursor.getString(cursor.getColumnIndex("user_id")));
		assertEquals("R_00000042", cursor.getString(cursor.getColumnIndex("result_table_ref")));
	}

	@Test
	public void queryReadsAnyTableFromItsFirstRow() {
		// Stores a user through the four-argument overload, passing a settings id as the last
		// argument.
		helper.addUserValue(helper.getUserIdFormatStr(1), "Bob", "7", helper.getSettingTableIdFormatStr(1));
		Cursor users = helper.query(new UserTable().TABLE_NAME, "user_name", new String[] { "Bob" });
		assertTrue(users.moveToNext());
		assertEquals("7", users.getString(users.getColumnIndex("vehicle_number")));

		helper.addSettingTableValue(helper.getSettingTableIdFormatStr(1), 85, 5, 65, 80, 50, 2, 90, 5, false, 10, 1.0,
				true, "7");
		Cursor settings = helper.query("SettingTable", "VID", new String[] { "7" });
		assertTrue(settings.moveToNext());
		assertEquals("S_00000001", settings.getString(settings.getColumnIndex("setting_table_id")));
	}

	@Test
	public void upgradeBuildsTheUserTableAgain() {
		// Creates the file at version 1 and closes it, so that opening it at version 2 runs the
		// upgrade path.
		helper.getWritableDatabase();
		helper.close();
		SedanDBHelper upgraded = new SedanDBHelper(RuntimeEnvironment.getApplication(), "test.db", null, 2);
		upgraded.addUserValue(upgraded.getUserIdFormatStr(1), "Bob", "7", null);
		// Even with a null last argument, a user row is stored in the rebuilt table.
		assertEquals(1, DatabaseUtils.queryNumEntries(upgraded.getReadableDatabase(), "UserTable"));
	}

	@Test
	public void idFormatsPadToEightDigits() {
		// Padding gives at least eight digits, and a nine-digit number is kept whole.
		assertEquals("U_123456789", helper.getUserIdFormatStr(123456789));
		// A null prefix gives an empty string.
		assertEquals("", helper.getFormatStr(null, 1));
	}

	@Test
	public void userTableMapsItsColumnsToPositions() {
		UserTable table = new UserTable();
		assertEquals(0, (int) table.getMapping().get("user_id"));
		// result_table_ref sits at position 6 of the column map.
		assertEquals(6, (int) table.getMapping().get("result_table_ref"));
		assertEquals("UserTable", table.TABLE_NAME);
	}
}
