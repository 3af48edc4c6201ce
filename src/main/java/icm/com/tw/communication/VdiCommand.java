/*
 * Builds the byte frames sent to the device: fixed frames kept as static arrays, and frames
 * assembled at run time from ID lists or from the stored settings. Each assembled frame starts
 * with a two-byte big-endian length that counts every byte after it, then a command byte and a
 * body, and ends with the low eight bits of the sum of all earlier bytes. The getInfoDataCmd and
 * getFreezeDataCmd overloads differ only in the command byte and in taking an int array or a list.
 * getWriteRefMemoryCmd takes its body from SettingTable.getSettingValue(). None of the methods
 * keep state between calls.
 */
package icm.com.tw.communication;

import icm.com.tw.util.sqlite.values.SettingValue;
import icm.com.tw.vcusb.fragment.truck.SettingTable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class VdiCommand {
	public static byte[] InitBaudrate115200 = {0, (byte) 0xC2, 1, 0, 8, 1, 0, 0};
	public static byte[] InitCmd = {0, 0x05, 0x10, 1, (byte) 0xAA, 0x55, 0x15};

	//Initialization Commands
	public static byte[] GetAllLvIDCmd = {0, 0x04, 0x23, 0, (byte)0xFF, 0x26};

	public static byte[] GetAllLvValCmd = {0, 0x04, 0x2A, 0, (byte) 0xFF, 0x2D};

	//0x01 Activate horn
	public static byte[] actHornOnCmd = {0, 0x04, 0x30, 1, 0x01, 0x36};
	//0x01 Deactivate horn
	public static byte[] actHornOffCmd = {0, 0x04, 0x30, 1, 0x00, 0x35};
	//0x02 Activate left indicator
	public static byte[] actLeftIndicatorOnCmd = {0, 0x04, 0x30, 2, 0x01, 0x37};
	//0x02 Deactivate left indicator
	public static byte[] actLeftIndicatorOffCmd = {0, 0x04, 0x30, 2, 0x00, 0x36};
	//0x03 Activate right indicator
	public static byte[] actRightIndicatorOnCmd = {0, 0x04, 0x30, 3, 0x01, 0x38};
	//0x03 Deactivate right indicator
	public static byte[] actRightIndicatorOffCmd = {0, 0x04, 0x30, 3, 0x00, 0x37};
	//0x04 Activate room lamp
	public static byte[] actRoomLampOnCmd = {0, 0x04, 0x30, 0x04, 0x01, 0x39};
	//0x04 Deactivate room lamp
	public static byte[] actRoomLampOffCmd = {0, 0x04, 0x30, 0x04, 0x00, 0x38};

	// Frame: 2-byte length, command byte, 2-byte ids, checksum of all bytes
	public static byte[] getInfoDataCmd(int[] ids) {
		// Returns null when ids is null. The ByteBuffer serves only to get a zero-filled array;
		// its byte order has no effect, because every byte is written by hand with shifts, high
		// byte first.
		byte[] output = null;
		if (ids != null) {
			// The frame is two length bytes, the command byte, two bytes per ID and the checksum,
			// so an empty array gives the four-byte frame 00 02 09 0B.
			int bufferLength = (ids.length * 2) + 1 + 2 + 1;
			output = ByteBuffer.allocate(bufferLength).order(ByteOrder.BIG_ENDIAN).array();

			// The length field counts the command byte, the ID bytes and the checksum, which is
			// bufferLength minus the two length bytes.
			int cmdFormatLength = ids.length * 2 + 1 + 1;
			output[0] = (byte) ((cmdFormatLength >> 8) & 0xFF);
			output[1] = (byte) (cmdFormatLength & 0xFF);
			output[2] = 0x09;
			// Byte additions wrap, so the checksum is the sum of all bytes modulo 256; for IDs
			// {0x0102, 0x0304} the frame is 00 06 09 01 02 03 04 19, since 6+9+1+2+3+4 = 25 =
			// 0x19.
			byte checkSum = (byte) (output[0] + output[1] + output[2]);
			int index = 3;
			for(int i = 0; i < ids.length; i++) {
				// Only the low 16 bits of each ID are sent, high byte first, so an ID of 0x12345
				// goes out as 23 45.
				output[index] = (byte) ((ids[i] >> 8) & 0xFF);
				checkSum += output[index];
				output[index + 1] = (byte) (ids[i] & 0xFF);
				checkSum += output[index + 1];
				index += 2;
			}
			// After the loop index is 3 + 2 × count, which is bufferLength - 1, the one slot left
			// for the checksum.
			output[index] = checkSum;
		}
		return output;
	}

	/**
	 * Gives the same bytes as the array overload for the same IDs, taken in list order; a null
	 * element throws NullPointerException when it is unboxed.
	 */
	public static byte[] getInfoDataCmd(ArrayList<Integer> ids) {
		byte[] output = null;
		if (ids != null) {
			int bufferLength = (ids.size() * 2) + 1 + 2 + 1;
			output = ByteBuffer.allocate(bufferLength).order(ByteOrder.BIG_ENDIAN).array();

			int cmdFormatLength = ids.size() * 2 + 1 + 1;
			output[0] = (byte) ((cmdFormatLength >> 8) & 0xFF);
			output[1] = (byte) (cmdFormatLength & 0xFF);
			output[2] = 0x09;
			byte checkSum = (byte) (output[0] + output[1] + output[2]);
			int index = 3;
			for(Integer item : ids) {
				int id = item;
				output[index] = (byte) ((id >> 8) & 0xFF);
				checkSum += output[index];
				output[index + 1] = (byte) (id & 0xFF);
				checkSum += output[index + 1];
				index += 2;
			}
			output[index] = checkSum;
		}
		return output;
	}

	/**
	 * Same frame layout as getInfoDataCmd with command byte 0x02 instead of 0x09; null input gives
	 * null and an empty array gives 00 02 02 04.
	 */
	public static byte[] getFreezeDataCmd(int[] ids) {
		byte[] output = null;
		if (ids != null) {
			int bufferLength = (ids.length * 2) + 1 + 2 + 1;
			output = ByteBuffer.allocate(bufferLength).order(ByteOrder.BIG_ENDIAN).array();

			int cmdFormatLength = ids.length * 2 + 1 + 1;
			output[0] = (byte) ((cmdFormatLength >> 8) & 0xFF);
			output[1] = (byte) (cmdFormatLength & 0xFF);
			output[2] = 0x02;
			byte checkSum = (byte) (output[0] + output[1] + output[2]);
			int index = 3;
			for(int i = 0; i < ids.length; i++) {
				output[index] = (byte) ((ids[i] >> 8) & 0xFF);
				checkSum += output[index];
				output[index + 1] = (byte) (ids[i] & 0xFF);
				checkSum += output[index + 1];
				index += 2;
			}
			output[index] = checkSum;
		}
		return output;
	}

	/**
	 * List form of getFreezeDataCmd(int[]), giving identical bytes for the same IDs in the same
	 * order; a null element throws NullPointerException on unboxing.
	 */
	public static byte[] getFreezeDataCmd(ArrayList<Integer> ids) {
		byte[] output = null;
		if (ids != null) {
			int bufferLength = (ids.size() * 2) + 1 + 2 + 1;
			output = ByteBuffer.allocate(bufferLength).order(ByteOrder.BIG_ENDIAN).array();

			int cmdFormatLength = ids.size() * 2 + 1 + 1;
			output[0] = (byte) ((cmdFormatLength >> 8) & 0xFF);
			output[1] = (byte) (cmdFormatLength & 0xFF);
			output[2] = 0x02;
			byte checkSum = (byte)(output[0] + output[1] + output[2]);
			int index = 3;
			for(Integer item : ids) {
				int id = item;
				output[index] = (byte) ((id >> 8) & 0xFF);
				checkSum += output[index];
				output[index + 1] = (byte) (id & 0xFF);
				checkSum += output[index + 1];
				index += 2;
			}
			output[index] = checkSum;
		}
		return output;
	}

	public static final byte[] readReferenceMemoryCmd = { 0x00, 0x04, 0x22, 0x00, (byte) 0xFF, 0x25 };

	public static final byte[] eraseMemoryCmd = { 0x00, 0x05, 0x31, 0x01, (byte) 0xFF, 0x00, 0x36 };

	public static final byte[] exitCmd = { 0x00, 0x02, (byte)0x82, (byte)0x84 };

	/**
	 * Returns null when there are no settings. Otherwise it writes thirteen fields in a fixed
	 * order, each a one-byte tag from 0x01 to 0x0D followed by a four-byte big-endian float or
	 * int. Every content string must parse, since Float.valueOf and Integer.valueOf throw
	 * NumberFormatException on text they cannot read.
	 */
	public static byte[] getWriteRefMemoryCmd() {
		byte[] output = null;
		SettingValue setting = SettingTable.getSettingValue();
		if (setting != null) {
			// 0x43 = 67 counts the bytes after the length field: the command byte, 13 fields of 5
			// bytes each, and the checksum. Adding the two length bytes gives a 69-byte buffer.
			short size = 0x43;
			output = ByteBuffer.allocate(size+2).order(ByteOrder.BIG_ENDIAN).array();
			output[0] = (byte) ((size >> 8) & 0xFF);
			output[1] = (byte) (size & 0xFF);
			output[2] = 0x3B;
			int index = 3;

			output[index++] = 0x01; //VG
			Float vgValue = Float.valueOf(setting.getContent("VG"));
			// ByteBuffer writes big-endian by default, so the float goes out as its IEEE 754 bits,
			// high byte first; 1.5 becomes 3F C0 00 00.
			byte[] vgbytes = ByteBuffer.allocate(4).putFloat(vgValue).array();
			System.arraycopy(vgbytes, 0, output, index, vgbytes.length);
			index += vgbytes.length;

			output[index++] = 0x02; //VC
			int vcValue = Integer.valueOf(setting.getContent("VC"));
			// -1 is sent unscaled and any other value is multiplied by 1000, so "5" is sent as
			// 5000. The int product wraps silently for inputs above about 2.1 million.
			if (vcValue != -1) {
				vcValue = vcValue * 1000;
			}
			byte[] vcbytes = ByteBuffer.allocate(4).putInt(vcValue).array();
			System.arraycopy(vcbytes, 0, output, index, vcbytes.length);
			index += vcbytes.length;

			output[index++] = 0x03; // NG1
			float temp = Float.valueOf(setting.getContent("NG1"));
			// Multiplying by 2500 and dividing by 100 in float scales by 25, so "4" is sent as the
			// float 100.0.
			temp = temp * 2500 / 100;
			byte[] ng1bytes = ByteBuffer.allocate(4).putFloat(temp).array();
			System.arraycopy(ng1bytes, 0, output, index, ng1bytes.length);
			index += ng1bytes.length;

			output[index++] = 0x04; // NG2
			temp = Float.valueOf(setting.getContent("NG2"));
			temp = temp * 2500 / 100;
			byte[] ng2bytes = ByteBuffer.allocate(4).putFloat(temp).array();
			System.arraycopy(ng2bytes, 0, output, index, ng2bytes.length);
			index += ng2bytes.length;

			output[index++] = 0x05; // VA
			Float vaValue = Float.valueOf(setting.getContent("VA"));
			byte[] vabytes = ByteBuffer.allocate(4).putFloat(vaValue).array();
			System.arraycopy(vabytes, 0, output, index, vabytes.length);
			index += vabytes.length;

			output[index++] = 0x06; // NC
			int ncValue = Integer.valueOf(setting.getContent("NC"));
			// Same rule as VC: -1 is kept and other values are multiplied by 1000.
			if (ncValue != -1) {
				ncValue = ncValue * 1000;
			}
			byte[] ncbytes = ByteBuffer.allocate(4).putInt(ncValue).array();
			System.arraycopy(ncbytes, 0, output, index, ncbytes.length);
			index += ncbytes.length;

			output[index++] = 0x07; // AG
			Float agValue = Float.valueOf(setting.getContent("AG"));
			byte[] agbytes = ByteBuffer.allocate(4).putFloat(agValue).array();
			System.arraycopy(agbytes, 0, output, index, agbytes.length);
			index += agbytes.length;

			output[index++] = 0x08; // IC
			int icValue = Integer.valueOf(setting.getContent("IC"));
			if (icValue != -1) {
				// Same -1 rule as VC, with a factor of 60000, so "2" is sent as 120000.
				icValue = icValue * 60000;
			}
			byte[] icbytes = ByteBuffer.allocate(4).putInt(icValue).array();
			System.arraycopy(icbytes, 0, output, index, icbytes.length);
			index += icbytes.length;

			output[index++] = 0x09; // BZ
			int bzValue = Integer.valueOf(setting.getContent("BZ"));
			byte[] bzbytes = ByteBuffer.allocate(4).putInt(bzValue).array();
			System.arraycopy(bzbytes, 0, output, index, bzbytes.length);
			index += bzbytes.length;

			output[index++] = 0x0A; // BZC
			int bzcValue = Integer.valueOf(setting.getContent("BZC"));
			// Every BZC value is multiplied by 60000, with no value kept as it is; "3" is sent as
			// 180000.
			bzcValue = bzcValue * 60000;
			byte[] bzcbytes = ByteBuffer.allocate(4).putInt(bzcValue).array();
			System.arraycopy(bzcbytes, 0, output, index, bzcbytes.length);
			index += bzcbytes.length;

			output[index++] = 0x0B; // Kf3
			Float kf3Value = Float.valueOf(setting.getContent("Kf3"));
			byte[] kf3bytes = ByteBuffer.allocate(4).putFloat(kf3Value).array();
			System.arraycopy(kf3bytes, 0, output, index, kf3bytes.length);
			index += kf3bytes.length;

			output[index++] = 0x0C; // CO2
			int co2Value = Integer.valueOf(setting.getContent("CO2"));
			byte[] co2bytes = ByteBuffer.allocate(4).putInt(co2Value).array();
			System.arraycopy(co2bytes, 0, output, index, co2bytes.length);
			index += co2bytes.length;

			output[index++] = 0x0D; // VID
			int  vidValue = Integer.valueOf(setting.getContent("VID"));
			byte[] vidbytes = ByteBuffer.allocate(4).putInt(vidValue).array();
			System.arraycopy(vidbytes, 0, output, index, vidbytes.length);
			index += vidbytes.length;

			// The sum runs over the whole buffer while the last byte is still zero, so it equals
			// the sum of bytes 0 to 67 modulo 256.
			byte checkSum = 0;
			for (int i = 0; i < output.length; i++) {
				checkSum += output[i];
			}
			// index is 68 here, so the checksum goes right after the thirteenth field.
			output[output.length - 1] = checkSum;
		}
		return output;
	}
}
