package icm.com.tw.vcusb;

import android.widget.TextView;

import icm.com.tw.communication.MonitorStates;
import icm.com.tw.communication.VdiCommand;
import icm.com.tw.vctruckusb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DeviceLinkTest extends AppRun {

	@Test
	public void boxIsInitialisedThenPolled() {
		login("7", "Alice");
		assertArrayEquals(VdiCommand.InitCmd, received().get(0));
		assertArrayEquals(VdiCommand.GetAllLvIDCmd, received().get(1));
		// Three polls in a row, each one searched for after the one before, show that polling
		// repeats.
		int polled = waitForFrame(VdiCommand.GetAllLvValCmd, 2);
		polled = waitForFrame(VdiCommand.GetAllLvValCmd, polled + 1);
		waitForFrame(VdiCommand.GetAllLvValCmd, polled + 1);

		int forgotten = received().size();
		FT311UARTInterface.initialized = false;
		int init = waitForFrame(VdiCommand.InitCmd, forgotten);
		assertArrayEquals(VdiCommand.GetAllLvIDCmd, received().get(init + 1));
		waitForFrame(VdiCommand.GetAllLvValCmd, init + 2);
	}

	@Test
	public void infoRequestReadsTheTrip() {
		login("7", "Alice");
		byte[] infoFrame = VdiCommand.getInfoDataCmd(new int[] { 3900, 3901, 3902 });
		int from = waitForFrame(VdiCommand.GetAllLvValCmd, 0);
		FT311UARTInterface.infoValues.put(3900, 45.67f);
		// The request flag is set under the same lock the app uses.
		synchronized (MonitorStates.LOCKER) {
			MonitorStates.hasInfoDataRequest = true;
		}
		int asked = waitForFrame(infoFrame, from);
		TextView trip = dashboard(R.id.tvTrip);
		// 45.67 is shown cut to one decimal.
		waitFor(() -> trip.getText().toString().equals("45.6"), 5000);
		// A single request sends the info frame only once.
		assertEquals(-1, indexOf(infoFrame, asked + 1));
	}
}
