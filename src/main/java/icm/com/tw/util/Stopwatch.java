/*
 * Measures time from construction or the last reset() on SystemClock.elapsedRealtime, which keeps
 * counting through deep sleep and ignores wall-clock changes.
 */
package icm.com.tw.util;

import android.os.SystemClock;

/**
 * Measures the time since it was made or last reset, on SystemClock.elapsedRealtime.
 */
public class Stopwatch {

	private long startTime = SystemClock.elapsedRealtime();

	public void reset() {
		startTime = SystemClock.elapsedRealtime();
	}

	public ElapsedTime getElapsedTime() {
		// The result is a snapshot: later calls return new ElapsedTime objects, and reset() does
		// not change one already returned.
		return new ElapsedTime(SystemClock.elapsedRealtime() - startTime);
	}

	public static class ElapsedTime {
		private final long elapsedRealtimeMillis;

		ElapsedTime(long elapsedRealtimeMillis) {
			this.elapsedRealtimeMillis = elapsedRealtimeMillis;
		}

		public long getElapsedRealtimeMillis() {
			return elapsedRealtimeMillis;
		}
	}
}
