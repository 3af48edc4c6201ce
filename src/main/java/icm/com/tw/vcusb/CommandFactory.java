/*
 * Builds length-prefixed command frames with an additive checksum and checks the checksums of
 * received byte arrays. Every check sums signed bytes and compares only the low eight bits of the
 * sum.
 */
package icm.com.tw.vcusb;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CommandFactory {
	
	public byte[] createFormattedCommand(byte[] cmd) {
		byte checkSum = 0;
		int payloadLength = cmd.length + 3 + 1;
		ByteBuffer sendVCUCommand = ByteBuffer.allocate(payloadLength).order(
				ByteOrder.BIG_ENDIAN);
		
		int length = cmd.length + 1 + 1; // +checksum+endbyte
		sendVCUCommand.putShort((short) length);
		
		sendVCUCommand.put(cmd);
		sendVCUCommand.put(checkSum); // 佔位
		
		// The checksum sums every byte, including the two length bytes, the zero placeholder and
		// the zero trailing byte. For cmd {1,2,3} the frame is 00 05 01 02 03 0B 00.
		byte[] byteCmd = sendVCUCommand.array();
		for (byte b : byteCmd) {
			checkSum += b;
		}
		byteCmd[cmd.length + 2] = checkSum;
		return byteCmd;
	}
	
	public static int computeChecksum(byte[] cmd) {
		int result = 0;
		try {
			if (cmd.length < 255) {
				for (int i = 0; i < cmd.length; i++) {
					result += cmd[i];
				}
			}
		} catch (Exception e) {
		}
		
		return result;
	}
	
	public static boolean validChecksum(byte[] cmd) {
		int checksum = computeChecksum(cmd, cmd.length - 1);
		boolean result = false;
		try {
			if ((byte) checksum == cmd[cmd.length - 1]) {
				result = true;
			} else {
				result = false;
			}
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * A count of 255 or more skips the loop and returns 0, and so does a count that runs past the
	 * end of the array.
	 */
	public static int computeChecksum(byte[] cmd, int getAllLength) {
		int result = 0;
		if (getAllLength < 255) {
			try {
				for (int i = 0; i < getAllLength; i++) {
					result += cmd[i];
				}
			} catch (Exception e) {
				return 0;
			}
		}
		return result;
	}
	
	public static boolean validChecksum(byte[] cmd, int getAllLength) {
		int checksum = computeChecksum(cmd, getAllLength - 1);
		boolean result = false;
		try {
			if ((byte) checksum == cmd[getAllLength - 1]) {
				result = true;
			} else {
				result = false;
			}
		} catch (Exception e) {
		}
		return result;
	}
	
}
