/*
 * Builds reply frames by hand and feeds them to DataUnpacker. It checks that live values follow
 * the ID order set by an ID frame, and that frames with a wrong length, checksum or item count are
 * refused. It also covers the ignition-off and unknown-device replies, and checks that freeze
 * counts are truncated to whole numbers while info values stay floats.
 */
package icm.com.tw.communication;

import icm.com.tw.vcusb.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataUnpackerTest {

	private final DataUnpacker unpacker = new DataUnpacker();

	/** A reply frame: length, type, payload and the low byte of the sum of all earlier bytes. */
	static byte[] frame(int type, byte[] payload) {
		ByteBuffer frame = ByteBuffer.allocate(payload.length + 4);
		// The length field counts the payload plus the type byte and the checksum. For example, 6
		// ID bytes give a length of 8.
		frame.putShort((short) (payload.length + 2)).put((byte) type).put(payload);
		byte sum = 0;
		// The loop stops one byte short of the end, which leaves room for the checksum.
		for (int i = 0; i < frame.capacity() - 1; i++) {
			sum += frame.get(i);
		}
		return frame.put(sum).array();
	}

	static byte[] floats(float... values) {
		ByteBuffer buffer = ByteBuffer.allocate(values.length * 4);
		for (float value : values) {
			buffer.putFloat(value);
		}
		return buffer.array();
	}

	@Before
	public void setUp() {
		unpacker.initFreezeItems();
		unpacker.initInfoItems();
		// isIgOff is static and one test sets it, so it is cleared before each test.
		MonitorStates.isIgOff = false;
	}

	@Test
	public void lvValuesFollowTheIdOrder() {
		// Each ID is a 2-byte pair, so these six bytes give IDs 1, 2 and 6.
		byte[] ids = frame(0x63, new byte[] { 0, 1, 0, 2, 0, 6 });
		assertEquals(3, unpacker.getLvItem(ids, ids.length));

		byte[] values = frame(0x6A, floats(40.7f, 30f, 0f));
		assertTrue(unpacker.unpackDatas(values, values.length));
		// 40.7 is truncated to 40.
		assertEquals(40, (int) unpacker.getVdiLvDatas().get(1));
		assertEquals(30, (int) unpacker.getVdiLvDatas().get(2));
		assertEquals(0, (int) unpacker.getVdiLvDatas().get(6));

		// A frame with four values for three IDs is refused.
		byte[] tooMany = frame(0x6A, floats(1, 2, 3, 4));
		assertFalse(unpacker.unpackDatas(tooMany, tooMany.length));

		// A new ID frame replaces the previous IDs; 0x90 is read as ID 144, not sign-extended.
		byte[] highId = frame(0x63, new byte[] { 0, (byte) 0x90 });
		assertEquals(1, unpacker.getLvItem(highId, highId.length));
		byte[] highValue = frame(0x6A, floats(7f));
		assertTrue(unpacker.unpackDatas(highValue, highValue.length));
		assertEquals(7, (int) unpacker.getVdiLvDatas().get(0x90));
	}

	@Test
	public void lvFramesOfTheWrongLengthOrSumAreRefused() {
		byte[] ids = frame(0x63, new byte[] { 0, 1 });
		unpacker.getLvItem(ids, ids.length);
		byte[] values = frame(0x6A, floats(55f));

		// A length one byte longer than the frame is refused.
		assertFalse(unpacker.unpackDatas(values, values.length + 1));
		values[values.length - 1]++;
		assertFalse(unpacker.unpackDatas(values, values.length));
		// Refused frames leave the value at the 0 it held after the ID frame.
		assertEquals(0, (int) unpacker.getVdiLvDatas().get(1));

		byte[] wrongIds = ids.clone();
		wrongIds[wrongIds.length - 1]++;
		// A bad checksum on an ID frame gives 0 IDs.
		assertEquals(0, unpacker.getLvItem(wrongIds, wrongIds.length));
	}

	@Test
	public void ignitionOffFrameRaisesTheFlag() {
		// The checksum is 0x6C, since 2 + 0x6A = 0x6C; an empty frame of type 0x6A sets isIgOff.
		byte[] off = { 0, 2, 0x6A, 0x6C };
		assertTrue(unpacker.unpackDatas(off, off.length));
		assertTrue(MonitorStates.isIgOff);
	}

	@Test
	public void unknownDeviceReplyAsksForInitAgain() {
		MainActivity.isAlreadyInit = true;
		// The checksum is 1, the low byte of 2 + 0xFF = 257.
		byte[] reply = { 0, 2, (byte) 0xFF, 1 };
		assertTrue(unpacker.unpackDatas(reply, reply.length));
		assertFalse(MainActivity.isAlreadyInit);

		byte[] ack = { 0, 2, 0x50, 0x52 };
		// This reply is valid, yet unpackDatas still returns false for it.
		assertFalse(unpacker.unpackDatas(ack, ack.length));
	}

	@Test
	public void freezeCountsAreTruncatedAndInfoKeptAsFloats() {
		byte[] freeze = frame(0x42, floats(3.9f, 1f, 0f, 2f));
		assertTrue(unpacker.unpackDatas(freeze, freeze.length));
		// 3.9 is truncated to 3.
		assertEquals(3, (int) unpacker.getVdiFreezeDatas().get(3100));
		assertEquals(2, (int) unpacker.getVdiFreezeDatas().get(3103));

		byte[] info = frame(0x49, floats(12.38f, 1.5f, 6.2f));
		assertTrue(unpacker.unpackDatas(info, info.length));
		assertEquals(12.38f, unpacker.getVdiInfoDatas().get(3900), 0);
		assertEquals(6.2f, unpacker.getVdiInfoDatas().get(3902), 0);

		byte[] tooMany = frame(0x49, floats(1, 2, 3, 4));
		assertFalse(unpacker.unpackDatas(tooMany, tooMany.length));
		// Changing the checksum byte makes the sum fail, and the frame is refused.
		info[info.length - 1]++;
		assertFalse(unpacker.unpackDatas(info, info.length));
	}
}
