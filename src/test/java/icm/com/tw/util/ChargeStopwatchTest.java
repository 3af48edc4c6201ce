/*
 * Checks the two clocks of the charge and idle stopwatches by moving Robolectric's system clock
 * forward and then letting the main looper run. Each test starts, pauses and resumes a stopwatch,
 * then reads its lap time, total time and share.
 */
package icm.com.tw.util;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Both stopwatches: a lap that pauses and a total that runs from the first start to stop. */
@RunWith(RobolectricTestRunner.class)
public class ChargeStopwatchTest {

	/**
	 * Moves the shadow clock first and then runs four main-looper tasks, so any work that is now
	 * due happens at the new time.
	 */
	private static void pass(long millis) {
		ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
		for (int i = 0; i < 4; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
	}

	@Test
	public void chargeLapPausesWhileTheTotalRuns() {
		ChargeStopwatch watch = new ChargeStopwatch();
		watch.start();
		pass(1000);
		watch.pause();
		pass(500);
		// The 500 ms spent paused is not added to the lap.
		assertEquals(1000, watch.getTimeMillisecs());
		watch.start();
		pass(250);
		assertEquals(1250, watch.getTimeMillisecs());
		// The total keeps the paused time: 1000 + 500 + 250 = 1750 ms.
		assertEquals(1750, watch.getTotalTimeMillisecs());
		// 1250 of 1750 ms is about 71.4%, so the share comes out as a whole 71.
		assertEquals(71.0, watch.getPercent(), 0);
		assertEquals("00:00:01.250", watch.getTimeStrWithMillisecs());

		watch.reset();
		pass(100);
		assertEquals(0, watch.getTimeMillisecs());
		// Reset clears only the lap, so the total goes on to 1750 + 100 = 1850 ms.
		assertEquals(1850, watch.getTotalTimeMillisecs());
	}

	@Test
	public void idleLapPausesWhileTheTotalRuns() {
		IdleStopwatch watch = new IdleStopwatch();
		watch.start();
		pass(3000);
		watch.pause();
		pass(1000);
		watch.resume();
		pass(725000);
		// Lap 3000 + 725000 ms = 728 s = 12:08; the total adds the paused second, giving 12:09.
		assertEquals("00:12:08", watch.getTimeStr());
		assertEquals("00:12:09", watch.getTotalTimeStr());
		watch.stop();
		pass(1000);
		assertEquals("00:12:09", watch.getTotalTimeStr());
	}

	@Test
	public void idleShareCountsEachSecondOnce() {
		IdleStopwatch watch = new IdleStopwatch();
		watch.start();
		pass(59000);
		watch.pause();
		pass(2000);
		// 59 of 61 seconds is about 96.7%, and the expected 96.0 shows the share is cut down to a
		// whole percent, not rounded.
		assertEquals(96.0, watch.getPercent(), 0);
	}
}
