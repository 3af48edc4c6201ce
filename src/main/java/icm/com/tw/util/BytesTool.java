package icm.com.tw.util;

public class BytesTool {

	/**
	 * The first length bytes as upper-case hex, two digits a byte.
	 */
	public static String bytesToHex(byte[] bytes, int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			// The & 0xFF stops negative bytes from sign-extending, so -1 prints FF.
			sb.append(String.format("%02X", bytes[i] & 0xFF));
		}
		return sb.toString();
	}
}
