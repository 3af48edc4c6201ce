/*
 * Covers the start of the app. The splash moves from logo1 to logo2 and then to the settings page
 * with its default values. Destroying the activity during the splash must leave no thread
 * crashing. Start must send the settings write frame, with the VG and VID values at fixed offsets,
 * only when a VID is given. The driver dialog must offer stored names that match a typed prefix.
 */
package icm.com.tw.vcusb;

import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;

import icm.com.tw.communication.VdiCommand;
import icm.com.tw.util.sqlite.values.UserValue;
import icm.com.tw.vctruckusb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsLoginTest extends AppRun {

	@Test
	public void splashLeadsToTheSettingsWithTheirDefaults() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		waitFor(() -> activity.findViewById(R.id.logo_image) != null, 2000);
		ImageView logo = activity.findViewById(R.id.logo_image);
		assertEquals(R.drawable.logo1, resId(logo.getBackground()));
		// The second logo shows while the page is still Logo.
		waitFor(() -> resId(logo.getBackground()) == R.drawable.logo2, 5000);
		assertEquals(MainActivity.PageName.Logo, MainActivity.CurrentPage);
		waitFor(() -> MainActivity.settingTableFragment.isVisible(), 5000);

		assertEquals(MainActivity.PageName.Setting, MainActivity.CurrentPage);
		// Pairs of tag and expected text; the VID starts empty.
		String[] expected = { "VG", "85", "VC", "5", "NG1", "65", "Kf3", "1.000", "CO2", "1", "VID", "" };
		for (int i = 0; i < expected.length; i += 2) {
			EditText field = MainActivity.settingTableFragment.getView().findViewWithTag(expected[i]);
			assertEquals(expected[i], expected[i + 1], field.getText().toString());
		}
	}

	@Test
	public void leavingDuringTheSplashEndsIt() throws InterruptedException {
		List<Throwable> crashes = new CopyOnWriteArrayList<>();
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		// Failures on background threads do not reach JUnit, so they are collected here.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			controller = Robolectric.buildActivity(MainActivity.class).setup();
			activity = controller.get();
			controller.pause().stop().destroy();
			// Waits 3.5 real seconds, so that work the splash started has time to run after the
			// activity is destroyed.
			Thread.sleep(3500);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
		// Comparing with an empty list prints any crashes in the failure message.
		assertEquals(new ArrayList<Throwable>(), new ArrayList<>(crashes));
	}

	@Test
	public void startWritesTheSettingsAndTheDriverLogsIn() {
		startApp();
		for (String name : new String[] { "Alice", "Alan", "Bob" }) {
			UserValue user = new UserValue();
			user.setContent("user_id", "U_00000001");
			user.setContent("user_name", name);
			user.setContent("vehicle_number", "7");
			user.setContent("created_date", "2026-12-01 08:00:00");
			user.setContent("result_table_ref", "R_00000001");
			MainActivity.getDBHelper().addUserValue(user);
		}
		setting("VID", "7");
		setting("VG", "90");
		clickStart();

		List<byte[]> writes = new ArrayList<>();
		waitFor(() -> {
			for (byte[] frame : received()) {
				// Frames whose third byte is 0x3B are settings writes.
				if (frame[2] == 0x3B) writes.add(frame);
			}
			return !writes.isEmpty();
		}, 5000);
		// ByteBuffer reads big-endian: the VG float is at offset 4 and the VID int is at offset
		// 64.
		assertEquals(90f, ByteBuffer.wrap(writes.get(0)).getFloat(4), 0);
		assertEquals(7, ByteBuffer.wrap(writes.get(0)).getInt(64));

		AutoCompleteTextView name = ShadowDialog.getLatestDialog().findViewById(R.id.actvDriverName);
		name.setText("Al");
		ListAdapter offered = name.getAdapter();
		// Only the two names that begin with "Al" are offered, in the order they were stored.
		assertEquals(2, offered.getCount());
		assertEquals("Alice", offered.getItem(0));
		assertEquals("Alan", offered.getItem(1));
		name.setText("Alice");
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
		waitFor(() -> MainActivity.mainviewFragment_4th.isVisible(), 5000);
		assertEquals(MainActivity.PageName.MAINVIEW_FRAGMENT_4TH, MainActivity.CurrentPage);
		assertEquals("Alice", driver());
	}

	@Test
	public void settingsWithoutVehicleIdWriteNothing() {
		// Logs in with an empty VID.
		login("", "Alice");
		int polled = waitForFrame(VdiCommand.GetAllLvValCmd, 0);
		waitForFrame(VdiCommand.GetAllLvValCmd, polled + 1);
		// After two polls, no frame may be a settings write.
		for (byte[] frame : received()) {
			assertTrue(frame[2] != 0x3B);
		}
	}
}
