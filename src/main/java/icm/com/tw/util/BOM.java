/*
 * Holds the byte order mark sequences defined by Unicode for UTF-8 and for both byte orders of
 * UTF-16 and UTF-32.
 */
package icm.com.tw.util;

public class BOM {
	public static final byte[] UTF8 = {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF};
	public static final byte[] UTF16BE = {(byte) 0xFE, (byte) 0xFF};
	public static final byte[] UTF16LE = {(byte) 0xFF, (byte) 0xFE};
	public static final byte[] UTF32BE = {0x00, 0x00, (byte) 0xFE, (byte) 0xFF};
	public static final byte[] UTF32LE = {(byte) 0xFF, (byte) 0xFE, 0x00, 0x00};
}
