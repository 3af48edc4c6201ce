/*
 * Checks the trip history. Trips are stored directly in the user and result tables, and the test
 * checks that the trips list shows only the logged-in driver's trips. Picking a trip fills the
 * results page. The viewer's drop-down can switch to another trip, the screenshot button writes a
 * JPEG into the driver's folder, and Back returns to the results page.
 */
package icm.com.tw.vcusb;

import android.app.Dialog;
import android.content.ContentValues;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import icm.com.tw.util.sqlite.values.UserValue;
import icm.com.tw.vctruckusb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TripHistoryTest extends AppRun {

	private static void storeTrip(String driver, String ref, String start, String end, double distance) {
		UserValue user = new UserValue();
		// The user id reuses the reference's digits: "R_00000001" gives "U_00000001".
		user.setContent("user_id", "U_" + ref.substring(2));
		user.setContent("user_name", driver);
		user.setContent("vehicle_number", "7");
		user.setContent("created_date", "2026-12-01 " + start);
		user.setContent("result_table_ref", ref);
		MainActivity.getDBHelper().addUserValue(user);
		ContentValues result = new ContentValues();
		result.put("result_table_id", ref);
		result.put("created_date", "2026-12-01 " + start);
		result.put("result_start_time", start);
		result.put("result_end_time", end);
		result.put("result_distance", distance);
		result.put("burst_speedup_count", 4);
		// The result row is inserted straight into the table with only these columns, so the other
		// counts keep their defaults.
		MainActivity.getDBHelper().getWritableDatabase().insert("ResultTable", null, result);
	}

	private static ListView openTrips() {
		MainActivity.resultsFragment_4th.getView().findViewById(R.id.btnTrips).performClick();
		pump();
		// Looks up the list in the dialog that was opened last.
		return ShadowDialog.getLatestDialog().findViewById(R.id.listView);
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	@Test
	public void tripsAreListedAndShownAgain() {
		login("7", "Alice");
		dashboard(R.id.btnNextPage).performClick();
		waitFor(() -> MainActivity.resultsFragment_4th.isVisible(), 5000);
		// Logging in stores no trip, so the list starts empty.
		assertEquals(0, openTrips().getCount());
		ShadowDialog.getLatestDialog().dismiss();

		storeTrip("Alice", "R_00000001", "08:00:00", "09:30:15", 40.5);
		storeTrip("Alice", "R_00000002", "10:00:00", "10:20:00", 8.25);
		storeTrip("Bob", "R_00000003", "11:00:00", "11:05:00", 1);
		ListView trips = openTrips();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The third trip belongs to another driver, so only two are listed.
		assertEquals(2, trips.getCount());
		// Entries read driver, VID and created time, joined by " - " with two spaces on each side.
		assertEquals("Alice  -  7  -  2026-12-01 10:00:00", trips.getAdapter().getItem(1));
		trips.performItemClick(null, 1, 1);
		pump();
		assertFalse(dialog.isShowing());
		View results = MainActivity.resultsFragment_4th.getView();
		// 10:00:00 to 10:20:00 gives 0 h 20 min 0 s.
		assertEquals("0 20 0", text(results, R.id.tvTotalHour) + " " + text(results, R.id.tvTotalMinute) + " "
				+ text(results, R.id.tvTotalSeconds));
		// The agitated count was never stored, so it shows 0.
		assertEquals("8.25 4 0", text(results, R.id.tvDistance) + " " + text(results, R.id.tvBurst) + " "
				+ text(results, R.id.tvAgitated));

		results.findViewById(R.id.btnViewer).performClick();
		pump();
		assertEquals(MainActivity.PageName.VIEWER_FRAGMENT_4TH, MainActivity.CurrentPage);
		View viewer = activity.getFragmentManager().findFragmentByTag("VIEWER_FRAGMENT_4TH").getView();
		viewer.findViewById(R.id.btnDropDown).performClick();
		PopupWindow dropDown = shadowOf(activity.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) dropDown.getContentView();
		assertEquals(2, list.getCount());
		list.performItemClick(null, 0, 0);
		assertFalse(dropDown.isShowing());
		// 08:00:00 to 09:30:15 gives 1 h 30 min 15 s.
		assertEquals("1 30 15", text(viewer, R.id.tvTotalHour) + " " + text(viewer, R.id.tvTotalMinute) + " "
				+ text(viewer, R.id.tvTotalSeconds));
		assertEquals("Alice  -  7  -  2026-12-01 08:00:00", text(viewer, R.id.tvShow));

		viewer.findViewById(R.id.btnScreenShot).performClick();
		// The screenshot goes into a folder named after the driver, under Screenshots on external
		// storage.
		File[] shots = new File(Environment.getExternalStorageDirectory(), "Screenshots/Alice").listFiles();
		assertEquals(1, shots.length);
		assertTrue(shots[0].getName().endsWith(".jpg") && shots[0].length() > 0);

		viewer.findViewById(R.id.btnBack).performClick();
		waitFor(() -> MainActivity.resultsFragment_4th.isVisible(), 5000);
		assertEquals(MainActivity.PageName.RESULTS_FRAGMENT_4TH, MainActivity.CurrentPage);
	}
}
