/*
 * Holds program-wide static flags that other classes read and write through the class itself, with
 * one shared lock object.
 */
package icm.com.tw.communication;

public class MonitorStates {
	/**
	 * DataUnpacker holds this lock while it sets isIgOff.
	 */
	public final static Object LOCKER = new Object();

	public static boolean hasGotSettingValue = false;
	public static boolean hasWriteRefMemoryRequest = false;
	public static boolean hasEraseMemoryRequest = false;
	public static boolean hasFreezeDataRequest = false;
	public static boolean hasInfoDataRequest = false;
	public static boolean started = false;

	public static boolean isIgOff = false;
	public static boolean isVssWarning = false;
	public static boolean isRpmWarning = false;
	public static boolean isAccelWarning = false;
	public static boolean isIdleWarning = false;
	
	public static boolean isBuzzerOn = false;
	public static boolean isBuzzerEnable = false;
	
	public static boolean isSaveOkInIgOff = false;
	
	public static boolean isResume = false;
}
