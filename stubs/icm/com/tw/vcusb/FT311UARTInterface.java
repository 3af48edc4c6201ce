package icm.com.tw.vcusb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the FT311 USB accessory UART and the vehicle data box behind it, which can't be
 * had here. It answers each frame from its public state and keeps every frame it received.
 * Frames: [len hi][len lo][type][payload][checksum = low byte of the sum of all earlier bytes].
 */
public class FT311UARTInterface {

	/** LV id -> value, in the box's id order. 6 and 7 (indicators) at 1 are "off" for a car. */
	public static final Map<Integer, Float> lvValues = Collections.synchronizedMap(new LinkedHashMap<Integer, Float>());
	public static final Map<Integer, Float> infoValues = Collections.synchronizedMap(new HashMap<Integer, Float>());
	public static final Map<Integer, Float> freezeValues = Collections.synchronizedMap(new HashMap<Integer, Float>());
	public static volatile boolean ignitionOn = true;
	/** Whether the box answers at all; one that is off or unplugged sends nothing back. */
	public static volatile boolean answering = true;
	/** Whether the box has had its init frame; until then it answers 00 02 FF 01. */
	public static volatile boolean initialized = false;
	public static final List<byte[]> received = Collections.synchronizedList(new ArrayList<byte[]>());

	private static final ArrayDeque<Byte> pending = new ArrayDeque<Byte>();

	static {
		reset();
	}

	/** The box as it is at power-on: all values 0, the indicators off, no frames received. */
	public static synchronized void reset() {
		lvValues.clear();
		for (int id : new int[] { 1, 2, 3, 4, 5, 6, 7, 9, 12, 13, 14, 15 }) {
			lvValues.put(id, id == 6 || id == 7 ? 1f : 0f);
		}
		infoValues.clear();
		freezeValues.clear();
		ignitionOn = true;
		answering = true;
		initialized = false;
		received.clear();
		pending.clear();
	}

	public FT311UARTInterface(Context context, SharedPreferences preferences, AlertDialog warningDialog) {
	}

	public int SendData(int numBytes, byte[] buffer) {
		byte[] request = Arrays.copyOf(buffer, numBytes);
		received.add(request);
		byte[] reply = answering ? reply(request) : new byte[0];
		synchronized (FT311UARTInterface.class) {
			for (byte b : reply) {
				pending.add(b);
			}
		}
		return 0;
	}

	public int ReadData(int numBytes, byte[] buffer, int[] actualNumBytes) {
		synchronized (FT311UARTInterface.class) {
			int n = 0;
			while (n < numBytes && !pending.isEmpty()) {
				buffer[n++] = pending.poll();
			}
			actualNumBytes[0] = n;
		}
		return 0;
	}

	public boolean hasUsbPermission() {
		return true;
	}

	public void ResumeAccessory() {
	}

	public void DestroyAccessory(boolean bConfiged) {
	}

	public int getPipeErrorCount() {
		return 0;
	}

	private static byte[] reply(byte[] request) {
		int type = request[2] & 0xFF;
		if (type == 0x10) {
			initialized = true;
			return frame(0x50, new byte[0]);
		}
		if (!initialized) {
			return frame(0xFF, new byte[0]);
		}
		switch (type) {
		case 0x23: {
			ByteBuffer ids = ByteBuffer.allocate(lvValues.size() * 2);
			synchronized (lvValues) {
				for (int id : lvValues.keySet()) {
					ids.putShort((short) id);
				}
			}
			return frame(0x63, ids.array());
		}
		case 0x2A: {
			if (!ignitionOn) {
				return frame(0x6A, new byte[0]);
			}
			ByteBuffer values = ByteBuffer.allocate(lvValues.size() * 4);
			synchronized (lvValues) {
				for (float value : lvValues.values()) {
					values.putFloat(value);
				}
			}
			return frame(0x6A, values.array());
		}
		case 0x09:
			return frame(0x49, valuesAsked(request, infoValues));
		case 0x02:
			return frame(0x42, valuesAsked(request, freezeValues));
		case 0x31:
			freezeValues.clear();
			return frame(0x71, new byte[0]);
		default:
			return frame(type + 0x40, new byte[0]);
		}
	}

	/** A float for each two-byte id between the type and the checksum; 0 for an unknown id. */
	private static byte[] valuesAsked(byte[] request, Map<Integer, Float> source) {
		int count = (request.length - 4) / 2;
		ByteBuffer values = ByteBuffer.allocate(count * 4);
		for (int i = 0; i < count; i++) {
			int id = ((request[3 + i * 2] & 0xFF) << 8) | (request[4 + i * 2] & 0xFF);
			Float value = source.get(id);
			values.putFloat(value == null ? 0f : value);
		}
		return values.array();
	}

	private static byte[] frame(int type, byte[] payload) {
		int length = payload.length + 2;
		byte[] frame = new byte[length + 2];
		frame[0] = (byte) (length >> 8);
		frame[1] = (byte) length;
		frame[2] = (byte) type;
		System.arraycopy(payload, 0, frame, 3, payload.length);
		int sum = 0;
		for (int i = 0; i < frame.length - 1; i++) {
			sum += frame[i];
		}
		frame[frame.length - 1] = (byte) sum;
		return frame;
	}
}
