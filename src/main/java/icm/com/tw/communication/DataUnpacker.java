/*
 * Decodes reply frames from the device into value maps keyed by numeric item IDs. A frame holds a
 * 2-byte big-endian length at indices 0 and 1, a type byte at index 2, a payload from index 3 and
 * a checksum in its last byte. unpackDatas picks the decoder by type byte. The init methods and
 * getLvItem fill ordered ID lists whose positions map payload slots to IDs, so they must run
 * before the matching unpack call. The value maps are static, so every instance writes to and
 * returns the same maps.
 */
package icm.com.tw.communication;

import android.annotation.SuppressLint;
import android.util.Log;

import icm.com.tw.vcusb.CommandFactory;
import icm.com.tw.vcusb.MainActivity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class DataUnpacker {

	private final String CLASSNAME = "VC_USB_TRUCK";

	/**
	 * Per-instance ID lists: position i names the ID for the i-th 4-byte slot of the matching
	 * frame type.
	 */
	private ArrayList<Integer> vdiFreezeItems;
	private ArrayList<Integer> vdiInfoItems;
	private ArrayList<HashMap<Integer, String>> vdiTextDatas;

	/**
	 * Static, so every DataUnpacker shares these values.
	 */
	private static HashMap<Integer, Integer> vdiFreezeDatas = new HashMap<Integer, Integer>();
	private static HashMap<Integer, Float> vdiInfoDatas = new HashMap<Integer, Float>();
	private static HashMap<Integer, Integer> vdiDatas = new HashMap<Integer, Integer>();

	private ArrayList<Integer> vdiLvItems;
	List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();

	public DataUnpacker() {
		vdiFreezeItems = new ArrayList<Integer>();
		vdiInfoItems = new ArrayList<Integer>();
		vdiTextDatas = new ArrayList<HashMap<Integer, String>>();
		vdiLvItems = new ArrayList<Integer>();
	}

	@SuppressLint("NewApi")
	public synchronized boolean unpackDatas(byte[] tmpBuffer, int recvLength) {
		boolean unpackOK = false;
		// Fewer than 4 bytes cannot hold the two length bytes, the type byte and the checksum.
		if (recvLength < 4) {
			unpackOK = false;
		} else {
			if (tmpBuffer[2] == (byte) 0x42) { // 'B'
				// unpack freeze info
				unpackOK = unpackFreezeDatas(tmpBuffer, recvLength);
			} else if (tmpBuffer[2] == (byte) 0x49) { // 'I'
				// unpack info data
				unpackOK = unpackInfoDatas(tmpBuffer, recvLength);
			} else if (tmpBuffer[2] == (byte) 0x6a) { // 'j'
				// unpack vdi data
				unpackOK = unpackVdiDatas(tmpBuffer, recvLength);
			} else if (tmpBuffer[2] == (byte) 0xff) {
				// device needs to be initialized again
				MainActivity.isAlreadyInit = false;
				// The 0xFF type is accepted with no checksum check and only clears
				// MainActivity.isAlreadyInit; any other unknown type byte returns false.
				unpackOK = true;
			}
		}
		return unpackOK;
	}

	public void initFreezeItems() {
		vdiFreezeItems.clear();
		vdiFreezeItems.add(3100);
		vdiFreezeItems.add(3101);
		vdiFreezeItems.add(3102);
		vdiFreezeItems.add(3103);

		// Seeds each ID with 0 so the map has an entry before any frame arrives.
		for (Integer ID : vdiFreezeItems) {
			vdiFreezeDatas.put(ID, 0);
		}
	}

	@SuppressLint("NewApi")
	public synchronized boolean unpackFreezeDatas(byte[] tmpBuffer,
			int recvLength) {
		boolean unpackOK = false;
		if (recvLength < 4) { // ERROR
			unpackOK = false;
		} else if (tmpBuffer[2] != (byte) 0x42 && tmpBuffer[2] != (byte) 0xff) { // 'B' 0x42
			unpackOK = false;
		} else {
			try {
				if (validChecksum(tmpBuffer, recvLength)) {
					int currentIndex = 3;
					int offset = 4;
					byte[] freezeData = null;
					int itemIndex = 0;
					int ID;
					// Stops before the last byte, the checksum. Example: recvLength 20 reads
					// floats at 3, 7, 11 and 15 and stops at 19.
					while (currentIndex < recvLength - 1) {
						freezeData = Arrays.copyOfRange(tmpBuffer,
								currentIndex, currentIndex + offset);
						float freezeValToFloat = ByteBuffer.wrap(freezeData)
								.order(ByteOrder.BIG_ENDIAN).getFloat();

						// More slots than listed IDs makes get throw; the catch returns false, but
						// slots already stored keep their new values. Without initFreezeItems the
						// list is empty and the first get fails.
						ID = vdiFreezeItems.get(itemIndex);

						// The float is truncated toward zero: 12.7 is stored as 12.
						vdiFreezeDatas.put(ID, (int) freezeValToFloat);

						currentIndex += offset;
						itemIndex ++;
					}
					unpackOK = true;
				}
			} catch (Exception ex) {
				unpackOK = false;
			}
		}
		return unpackOK;
	}

	public void initInfoItems() {
		vdiInfoItems.clear();
		vdiInfoItems.add(3900);
		vdiInfoItems.add(3901);
		vdiInfoItems.add(3902);

		for (Integer ID : vdiInfoItems) {
			vdiInfoDatas.put(ID, 0.0f);
		}
	}

	@SuppressLint("NewApi")
	public synchronized boolean unpackInfoDatas(byte[] tmpBuffer, int recvLength) {
		boolean unpackOK = false;
		if (recvLength < 4) { // ERROR
			unpackOK = false;
		} else if (tmpBuffer[2] != (byte) 0x49 && tmpBuffer[2] != (byte) 0xff) { // 'I' 0x49
			unpackOK = false;
		} else {
			try {
				if (validChecksum(tmpBuffer, recvLength)) {
					int currentIndex = 3;
					int offset = 4;
					byte[] infoBuffer = null;
					int itemIndex = 0;
					float currentVal;
					int ID;

					while (currentIndex < recvLength - 1) {
						infoBuffer = Arrays.copyOfRange(tmpBuffer,
								currentIndex, currentIndex + offset);
						currentVal = ByteBuffer.wrap(infoBuffer)
								.order(ByteOrder.BIG_ENDIAN).getFloat();

						ID = vdiInfoItems.get(itemIndex);

						// Info values keep the full float, unlike freeze values.
						vdiInfoDatas.put(ID, currentVal);

						currentIndex += offset;
						itemIndex ++;
					}
					unpackOK = true;
				}
			} catch (Exception ex) {
				unpackOK = false;
			}
		}
		return unpackOK;
	}

	/**
	 * The LV ID list is read as unsigned 2-byte values from index 3. A valid frame replaces the
	 * previous list and the display list data; an invalid one leaves both as they were. The
	 * position of each ID in the list sets which float slot it takes in later data frames.
	 */
	public synchronized int getLvItem(byte[] tmpBuffer, int recvLength) {
		int rateItems = 0;

		int currentIndex = 3;
		if (validChecksum(tmpBuffer, recvLength)) {
			int recvItemValue = 0;
			vdiLvItems.clear();
			data.clear();

			// Example: recvLength 8 reads IDs at indices 3 and 5, stops at the checksum at 7, and
			// returns 2.
			while (currentIndex < recvLength - 1) {
				HashMap<String, String> map = new HashMap<String, String>();

				recvItemValue = ((tmpBuffer[currentIndex] & 0xFF) << 8)
						+ (tmpBuffer[currentIndex + 1] & 0xFF);
				vdiLvItems.add(recvItemValue);

				map.put("item", recvItemValue + "");
				data.add(map);

				// Each listed ID starts at 0 in the shared map until a data frame fills it.
				vdiDatas.put(recvItemValue, 0);

				currentIndex += 2;
				rateItems++;
			}

		}
		return rateItems;
	}

	@SuppressLint("NewApi")
	public synchronized boolean unpackVdiDatas(byte[] tmpBuffer, int recvLength) {
		boolean unpackOK = false;
		if (recvLength < 4) { // ERROR
			unpackOK = false;
		} else if (tmpBuffer[2] != (byte) 0x6a && tmpBuffer[2] != (byte) 0xff) { // 'j' 0x6a
			unpackOK = false;
		} else {
			// Subtracts the two length bytes, the type byte and the checksum. Example: recvLength
			// 12 gives 2 floats.
			int itemCount = (recvLength - 4) / 4;

			int dataLength = ((tmpBuffer[0] & 0xFF) << 8) + (tmpBuffer[1] & 0xFF);
			// The length field counts every byte after itself, so a length of 10 requires
			// recvLength 12.
			if (dataLength + 2 != recvLength) { // ERROR
				unpackOK = false;
			} else {
				if (validChecksum(tmpBuffer, recvLength)) {
					// The exact frame 00 02 6A 6C carries no floats and only sets isIgOff.
					if (tmpBuffer[0] == (byte) 0x0 && tmpBuffer[1] == (byte) 0x2
							&& tmpBuffer[2] == (byte) 0x6a
							&& tmpBuffer[3] == (byte) 0x6c) {
						// The flag is written under the shared MonitorStates lock.
						synchronized (MonitorStates.LOCKER) {
							MonitorStates.isIgOff = true;
						}
						unpackOK = true;
					} else {
						// The frame 00 02 FF 01 clears the init flag and falls through; with
						// recvLength 4, itemCount is 0, so it returns true and stores nothing.
						if (tmpBuffer[0] == (byte) 0x0
								&& tmpBuffer[1] == (byte) 0x2
								&& tmpBuffer[2] == (byte) 0xff
								&& tmpBuffer[3] == (byte) 0x01) {

							MainActivity.isAlreadyInit = false;
						}
						byte[] sliceData = null;
						int currentIndex = 3;
						int offset = 4;
						for (int j = 0; j < itemCount; j++) {
							sliceData = null;
							try {
								sliceData = Arrays.copyOfRange(tmpBuffer,
										currentIndex, currentIndex + offset);
								
								float sliceDataToFloat = ByteBuffer.wrap(sliceData).order(ByteOrder.BIG_ENDIAN).getFloat();
								int recvItemValue = (int) sliceDataToFloat;
								// Slot j takes its ID from the j-th getLvItem entry; with fewer
								// IDs than slots, get throws and the method returns false, keeping
								// values already written.
								int lvId = vdiLvItems.get(j);
								vdiDatas.put(lvId, recvItemValue);
								if(lvId == 4 && recvItemValue == 0){
									Log.d(CLASSNAME, "ID = " + lvId +" , val = " + recvItemValue);
								}
								
								currentIndex += offset;
							} catch (Exception ex) {
								return unpackOK;
							}
						}
						unpackOK = true;
					}
				}else{
					unpackOK = false;
				}
			}
		}
		return unpackOK;
	}

	/**
	 * Compares the low byte of CommandFactory.computeChecksum over every byte but the last with
	 * the last byte; an index error during that comparison yields false.
	 */
	public boolean validChecksum(byte[] tmpBuffer, int recvLength) {
		boolean checksumOK = false;
		int computeCheckSum = CommandFactory.computeChecksum(tmpBuffer,
				recvLength - 1);
		try {
			if ((byte) computeCheckSum == tmpBuffer[recvLength - 1]) {
				checksumOK = true;
			} else {
				checksumOK = false;
			}
		} catch (Exception ex) {

		}
		return checksumOK;
	}

	/**
	 * Getters return the static maps themselves, so callers see later updates.
	 */
	public HashMap<Integer, Float> getVdiInfoDatas() {
		return vdiInfoDatas;
	}

	public HashMap<Integer, Integer> getVdiFreezeDatas() {
		return vdiFreezeDatas;
	}

	public HashMap<Integer, Integer> getVdiLvDatas() {
		return vdiDatas;
	}
}
