/*
 * Checks CommUsbModule against the FT311UARTInterface double. When the box does not answer,
 * exchanges end with no frame once clock time passes. A later exchange reads the same reply as an
 * earlier one.
 */
package icm.com.tw.communication;

import icm.com.tw.vcusb.FT311UARTInterface;
import icm.com.tw.vcusb.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CommUsbModuleTest {

	private CommUsbModule module;

	@Before
	public void setUp() {
		// Static state on the interface and MainActivity carries over between tests, so it is
		// reset here.
		FT311UARTInterface.reset();
		MainActivity.isAppPause = false;
		module = new CommUsbModule(RuntimeEnvironment.getApplication(), null, null);
		module.sendAndReadData(VdiCommand.InitCmd, true);
	}

	/** Runs an exchange on its own thread and moves the clock on until it ends. */
	private static <T> T whileTimePasses(Callable<T> exchange) throws Exception {
		ExecutorService executor = Executors.newSingleThreadExecutor();
		try {
			Future<T> result = executor.submit(exchange);
			// Robolectric's SystemClock moves only when advanced. This loop moves it in 50 ms
			// steps, at most 100 of them (5 s), and sleeps 10 ms of real time so the exchange
			// thread can run. get() then allows one more second.
			for (int i = 0; i < 100 && !result.isDone(); i++) {
				ShadowSystemClock.advanceBy(Duration.ofMillis(50));
				Thread.sleep(10);
			}
			return result.get(1, TimeUnit.SECONDS);
		} finally {
			executor.shutdownNow();
		}
	}

	@Test
	public void aSilentBoxGivesNoFrame() throws Exception {
		FT311UARTInterface.answering = false;
		// The boolean overload returns a length, and a silent box gives 0. The int overload
		// returns false.
		assertEquals(0, (int) whileTimePasses(() -> module.sendAndReadData(VdiCommand.GetAllLvValCmd, true)));
		assertFalse(whileTimePasses(() -> module.sendAndReadData(VdiCommand.GetAllLvValCmd, 1)));
	}

	@Test
	public void eachRoundReadsItsOwnReply() {
		// The reply is copied, because the next exchange reuses the module's buffer.
		byte[] reply = Arrays.copyOf(module.getBuffer(), module.sendAndReadData(VdiCommand.GetAllLvValCmd, true));
		assertTrue(module.sendAndReadData(VdiCommand.GetAllLvValCmd, 8));
		assertArrayEquals(reply, Arrays.copyOf(module.getBuffer(), reply.length));
	}
}
