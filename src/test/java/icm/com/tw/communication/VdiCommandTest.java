/*
 * Checks the frames that VdiCommand builds. Fixed frames pass both validChecksum overloads, and
 * info and freeze frames carry 2-byte IDs with their sum. The write frame scales each setting from
 * the shared setting value, and createFormattedCommand adds the length, the checksum and an end
 * byte.
 */
package icm.com.tw.communication;

import icm.com.tw.vcusb.CommandFactory;
import icm.com.tw.vcusb.fragment.truck.SettingTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VdiCommandTest {

	@Test
	public void fixedFramesCarryTheirChecksum() {
		for (byte[] frame : new byte[][] { VdiCommand.InitCmd, VdiCommand.GetAllLvIDCmd, VdiCommand.GetAllLvValCmd,
				VdiCommand.actHornOnCmd, VdiCommand.actHornOffCmd, VdiCommand.actLeftIndicatorOnCmd,
				VdiCommand.actLeftIndicatorOffCmd, VdiCommand.actRightIndicatorOnCmd, VdiCommand.actRightIndicatorOffCmd,
				VdiCommand.actRoomLampOnCmd, VdiCommand.actRoomLampOffCmd, VdiCommand.readReferenceMemoryCmd,
				VdiCommand.eraseMemoryCmd, VdiCommand.exitCmd }) {
			assertTrue(Arrays.toString(frame), CommandFactory.validChecksum(frame));
			// The two-argument form checks the first length bytes.
			assertTrue(CommandFactory.validChecksum(frame, frame.length));
		}
		byte[] broken = VdiCommand.InitCmd.clone();
		// Changing one byte makes the sum disagree with the stored checksum.
		broken[3] = 2;
		assertFalse(CommandFactory.validChecksum(broken));
		assertFalse(CommandFactory.validChecksum(broken, broken.length));
	}

	@Test
	public void infoAndFreezeFramesListTheIds() {
		byte[] info = VdiCommand.getInfoDataCmd(new int[] { 3900, 3901, 3902 });
		// 3900 = 0x0F3C. The length 8 counts six ID bytes plus the type and checksum bytes, and
		// 0xF5 = 245 is the sum of the nine earlier bytes.
		assertArrayEquals(new byte[] { 0, 8, 0x09, 0x0F, 0x3C, 0x0F, 0x3D, 0x0F, 0x3E, (byte) 0xF5 }, info);
		assertArrayEquals(info, VdiCommand.getInfoDataCmd(new ArrayList<>(Arrays.asList(3900, 3901, 3902))));

		byte[] freeze = VdiCommand.getFreezeDataCmd(new int[] { 3100, 3101 });
		// 3100 = 0x0C1C, and the checksum 0x59 = 89 = 0 + 6 + 2 + 12 + 28 + 12 + 29.
		assertArrayEquals(new byte[] { 0, 6, 0x02, 0x0C, 0x1C, 0x0C, 0x1D, 0x59 }, freeze);
		assertArrayEquals(freeze, VdiCommand.getFreezeDataCmd(new ArrayList<>(Arrays.asList(3100, 3101))));
		// A null ID array gives a null frame.
		assertEquals(null, VdiCommand.getInfoDataCmd((int[]) null));
	}

	@Test
	public void writeFrameScalesTheSettings() {
		// getDefaultValue() resets the shared value that getSettingValue() returns, so this test
		// starts from the defaults with only VID and NC changed.
		SettingTable.getSettingValue().getDefaultValue().setContent("VID", "7");
		SettingTable.getSettingValue().setContent("NC", "-1");
		byte[] frame = VdiCommand.getWriteRefMemoryCmd();

		// 69 bytes = 4 + 13 values × 5 bytes. A value starts every 5 bytes from offset 4, so the
		// last starts at 64.
		assertEquals(69, frame.length);
		assertEquals(0x3B, frame[2]);
		ByteBuffer values = ByteBuffer.wrap(frame);
		assertEquals(85f, values.getFloat(4), 0);        // VG
		assertEquals(5000, values.getInt(9));            // VC x 1000
		assertEquals(65 * 25f, values.getFloat(14), 0);  // NG1 x 25
		assertEquals(-1, values.getInt(29));             // NC -1 passes through
		assertEquals(5 * 60000, values.getInt(39));      // IC x 60000
		assertEquals(10 * 60000, values.getInt(49));     // BZC x 60000
		assertEquals(1f, values.getFloat(54), 0);        // Kf3
		assertEquals(7, values.getInt(64));              // VID
		assertTrue(CommandFactory.validChecksum(frame));
	}

	@Test(expected = NumberFormatException.class)
	public void writeFrameNeedsAVehicleId() {
		// After a reset to the defaults, the write frame throws NumberFormatException, because the
		// default VID does not parse as a number.
		SettingTable.getSettingValue().getDefaultValue();
		VdiCommand.getWriteRefMemoryCmd();
	}

	@Test
	public void formattedCommandIsLengthCommandChecksumEnd() {
		byte[] frame = new CommandFactory().createFormattedCommand(new byte[] { 0x10, 1, 2 });
		// The length 5 is three command bytes plus the checksum and the end byte. The checksum is
		// 0x18 = 0 + 5 + 0x10 + 1 + 2.
		assertArrayEquals(new byte[] { 0, 5, 0x10, 1, 2, 0x18, 0 }, frame);
	}
}
