package icm.com.tw.vcusb;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import icm.com.tw.communication.VdiCommand;
import icm.com.tw.vctruckusb.R;
import icm.com.tw.vcusb.ui.sedan.TPSGaugeView_4th;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest extends AppRun {

	@Test
	public void dashboardShowsTheBoxValues() throws Exception {
		FT311UARTInterface.lvValues.put(1, 40f);
		FT311UARTInterface.lvValues.put(2, 30f);
		FT311UARTInterface.lvValues.put(3, 1f);
		FT311UARTInterface.lvValues.put(4, 1f);
		FT311UARTInterface.lvValues.put(6, 0f);
		FT311UARTInterface.infoValues.put(3900, 12.38f);
		login("7", "Alice");

		TextView speed = dashboard(R.id.tvSpeed);
		TextView trip = dashboard(R.id.tvTrip);
		// The trip value 12.38 appears as "12.3", so it is cut to one decimal, not rounded.
		waitFor(() -> speed.getText().toString().equals("42") && trip.getText().toString().equals("12.3"), 5000);
		// targetValue is private, so it is read through reflection.
		Field gauge = TPSGaugeView_4th.class.getDeclaredField("targetValue");
		gauge.setAccessible(true);
		assertEquals(30f, gauge.getFloat(dashboard(R.id.gauge_view)), 0);
		assertEquals(R.drawable.sedan_4th_brakeon, resId(dashboard(R.id.btnBrake).getBackground()));
		assertEquals(R.drawable.sedan_4th_pon, resId(dashboard(R.id.btnPark).getBackground()));

		View left = dashboard(R.id.tgbtnLeftIndicator);
		Set<Integer> shown = new HashSet<>();
		// The indicator counts as blinking once both the green-on image and the off image have
		// been seen.
		waitFor(() -> {
			// about as fast as the wall clock, so the comm loop's updates come 100 ms apart
			ShadowSystemClock.advanceBy(Duration.ofMillis(10));
			shown.add(resId(left.getBackground()));
			return shown.contains(R.drawable.sedan_4th_leftongreen) && shown.contains(R.drawable.sedan_4th_leftoff);
		}, 5000);
		assertTrue(!left.isEnabled());
	}

	@Test
	public void hornIndicatorAndRoomLampSendTheirFrames() {
		login("7", "Alice");
		// Frames are searched only from the first poll onward.
		int from = waitForFrame(VdiCommand.GetAllLvValCmd, 0);
		dashboard(R.id.imgHornArea).performClick();
		int on = waitForFrame(VdiCommand.actHornOnCmd, from);
		// The horn-off frame must come after the horn-on frame.
		waitForFrame(VdiCommand.actHornOffCmd, on + 1);

		View right = dashboard(R.id.tgbtnRightIndicator);
		right.performClick();
		pump();
		// The red-on image shows as soon as the looper has run, before the frame is looked for.
		assertEquals(R.drawable.sedan_4th_rightonred, resId(right.getBackground()));
		on = waitForFrame(VdiCommand.actRightIndicatorOnCmd, from);
		right.performClick();
		waitForFrame(VdiCommand.actRightIndicatorOffCmd, on + 1);

		dashboard(R.id.tgbtnRoomLamp).performClick();
		waitForFrame(VdiCommand.actRoomLampOnCmd, from);
		// A single click sends only the lamp-on frame.
		assertEquals(-1, indexOf(VdiCommand.actRoomLampOffCmd, from));
	}

	@Test
	public void exitAsksThenEndsWithTheExitFrame() {
		login("7", "Alice");
		dashboard(R.id.btnExit).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		pump();
		assertTrue(activity.isFinishing());
		controller.pause().stop().destroy();
		// The exit frame must be the very last frame received.
		assertEquals(received().size() - 1, indexOf(VdiCommand.exitCmd, 0));
	}
}
