package icm.com.tw.vcusb;

import android.database.Cursor;
import android.widget.TextView;

import icm.com.tw.communication.MonitorStates;
import icm.com.tw.communication.VdiCommand;
import icm.com.tw.vctruckusb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ResultsTest extends AppRun {

	private static String text(int id) {
		return ((TextView) MainActivity.resultsFragment_4th.getView().findViewById(id)).getText().toString();
	}

	@Test
	public void nextPageShowsTheTripAndIgnitionOffStoresIt() throws Exception {
		login("7", "Alice");
		// The values are loaded only after the erase frame, so that the erase cannot clear them.
		waitForFrame(VdiCommand.eraseMemoryCmd, 0);
		float[] freeze = { 3, 1, 0, 2 };
		for (int i = 0; i < 4; i++) {
			// Ids 3100 to 3103 hold, in order, the burst, agitated, engine-stall and
			// abnormal-acceleration counts: 3, 1, 0 and 2.
			FT311UARTInterface.freezeValues.put(3100 + i, freeze[i]);
		}
		FT311UARTInterface.infoValues.put(3900, 12.38f);
		FT311UARTInterface.infoValues.put(3901, 1.5f);
		FT311UARTInterface.infoValues.put(3902, 6.2f);
		// A real second goes by, so the trip lasts at least one second.
		Thread.sleep(1000);

		dashboard(R.id.btnNextPage).performClick();
		waitFor(() -> text(R.id.tvBurst).equals("3"), 5000);
		assertEquals(MainActivity.PageName.RESULTS_FRAGMENT_4TH, MainActivity.CurrentPage);
		assertEquals("1 0 2", text(R.id.tvAgitated) + " " + text(R.id.tvEngineStall) + " " + text(R.id.tvAccelAbnormal));
		assertEquals("12.38 1.50 6.20", text(R.id.tvDistance) + " " + text(R.id.tvConsumption) + " " + text(R.id.tvAverageConsumption));
		assertEquals("Alice 7", text(R.id.tvDriverName) + " " + text(R.id.tvVID));
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
		// The duration shown must match end minus start within one second, to allow for rounding
		// at the second boundary.
		long seconds = (format.parse(text(R.id.tvEndTime)).getTime() - format.parse(text(R.id.tvStartTime)).getTime()) / 1000;
		long total = Long.parseLong(text(R.id.tvTotalHour)) * 3600 + Long.parseLong(text(R.id.tvTotalMinute)) * 60
				+ Long.parseLong(text(R.id.tvTotalSeconds));
		assertTrue(total >= 1 && Math.abs(seconds - total) <= 1);

		MainActivity.resultsFragment_4th.getView().findViewById(R.id.btnBack).performClick();
		waitFor(() -> MainActivity.mainviewFragment_4th.isVisible(), 5000);

		FT311UARTInterface.ignitionOn = false;
		// Waits for the save flag, then for two more polls, to show the link goes on after the
		// save.
		waitFor(() -> MonitorStates.isSaveOkInIgOff, 5000);
		int from = waitForFrame(VdiCommand.GetAllLvValCmd, received().size());
		waitForFrame(VdiCommand.GetAllLvValCmd, from + 1);

		Cursor user = MainActivity.getDBHelper().query("select user_name, vehicle_number, result_table_ref from UserTable");
		assertEquals(1, user.getCount());
		user.moveToFirst();
		// The first result gets R_00000001, and the user row points to it.
		assertEquals("Alice 7 R_00000001", user.getString(0) + " " + user.getString(1) + " " + user.getString(2));
		Cursor result = MainActivity.getDBHelper().query("select result_table_id, result_distance, result_fuel_consumption,"
				+ " burst_speedup_count, burst_brake_count, engine_stall_count, accel_abnormal_count, VID from ResultTable");
		assertEquals(1, result.getCount());
		result.moveToFirst();
		assertEquals("R_00000001", result.getString(0));
		assertEquals(12.38, result.getDouble(1), 0.001);
		assertEquals(1.5, result.getDouble(2), 0.001);
		assertEquals("3 1 0 2 7", result.getInt(3) + " " + result.getInt(4) + " " + result.getInt(5) + " "
				+ result.getInt(6) + " " + result.getString(7));
	}
}
