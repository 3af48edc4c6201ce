package icm.com.tw.vcusb;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import icm.com.tw.communication.MonitorStates;
import icm.com.tw.vctruckusb.R;
import icm.com.tw.vcusb.fragment.sedan.ResultsFragment_4th;
import icm.com.tw.vcusb.fragment.truck.SettingTable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app against the device stand-in and drives it as a user would.
 */
public abstract class AppRun {

	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	@Before
	public void resetBox() {
		FT311UARTInterface.reset();
		// These flags are static and are set under MonitorStates.LOCKER, so they are cleared under
		// the same lock; otherwise one test's requests would carry over into the next.
		synchronized (MonitorStates.LOCKER) {
			MonitorStates.hasWriteRefMemoryRequest = false;
			MonitorStates.hasEraseMemoryRequest = false;
			MonitorStates.hasInfoDataRequest = false;
			MonitorStates.hasFreezeDataRequest = false;
			MonitorStates.isIgOff = false;
			MonitorStates.isSaveOkInIgOff = false;
		}
		// The returned defaults are discarded.
		SettingTable.getSettingValue().getDefaultValue();
		MainActivity.setCanUsingIndicatorFlag(true);
	}

	@After
	public void stopApp() {
		// Tests that never start the app leave controller null. Tests that have already destroyed
		// the activity are skipped, because destroying it twice would fail.
		if (controller != null && !activity.isDestroyed()) {
			controller.pause().stop().destroy();
		}
	}

	/** Starts the app and waits past the splash to the settings page. */
	protected void startApp() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		waitFor(() -> MainActivity.settingTableFragment.isVisible(), 10000);
	}

	/** Settings page, Start, then the driver dialog: ends on the dashboard. */
	protected void login(String vid, String driver) {
		// Needs the settings page to be showing, which startApp waits for.
		startApp();
		setting("VID", vid);
		clickStart();
		ShadowDialog.getLatestDialog().<EditText>findViewById(R.id.actvDriverName).setText(driver);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
		waitFor(() -> MainActivity.mainviewFragment_4th.isVisible(), 5000);
	}

	/**
	 * Settings fields are found by their view tag, such as "VID" or "VG".
	 */
	protected void setting(String name, String value) {
		((EditText) MainActivity.settingTableFragment.getView().findViewWithTag(name)).setText(value);
	}

	protected void clickStart() {
		MainActivity.settingTableFragment.getView().findViewById(R.id.btnStart).performClick();
		pump();
	}

	protected <T extends View> T dashboard(int id) {
		return MainActivity.mainviewFragment_4th.getView().findViewById(id);
	}

	/** Runs what is due on the main looper; a task that reposts itself can't hold it. */
	protected static void pump() {
		// The cap of 200 tasks stops a task that keeps posting itself from looping forever.
		for (int i = 0; i < 200 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
	}

	/**
	 * The deadline uses the real clock, not the shadow clock. Each turn runs the looper, checks
	 * the condition, fails once the time is up, and sleeps 10 ms so that background threads can
	 * make progress.
	 */
	protected static void waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			pump();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits until the box has received frame, and returns the position it was received at. */
	protected static int waitForFrame(byte[] frame, int from) {
		// A lambda can only capture effectively final locals, so the found position is returned
		// through a one-element array.
		int[] at = { -1 };
		waitFor(() -> (at[0] = indexOf(frame, from)) >= 0, 5000);
		return at[0];
	}

	/**
	 * Returns the first position at or after from whose frame has equal contents, or -1 if there
	 * is none; a from at or past the end also gives -1.
	 */
	protected static int indexOf(byte[] frame, int from) {
		List<byte[]> received = received();
		for (int i = from; i < received.size(); i++) {
			if (Arrays.equals(received.get(i), frame)) {
				return i;
			}
		}
		return -1;
	}

	protected static List<byte[]> received() {
		// Copies the list while holding its lock, so the caller loops over a snapshot while other
		// threads keep appending.
		synchronized (FT311UARTInterface.received) {
			return new ArrayList<>(FT311UARTInterface.received);
		}
	}

	protected static int resId(Drawable drawable) {
		// A null drawable maps to 0.
		return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
	}

	protected static String driver() {
		return ResultsFragment_4th.getDriverName();
	}
}
