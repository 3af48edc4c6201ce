package icm.com.tw.communication;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import icm.com.tw.util.BytesTool;
import icm.com.tw.util.Stopwatch;
import icm.com.tw.vcusb.FT311UARTInterface;
import icm.com.tw.vcusb.MainActivity;

/**
 * This class sends a command over the FT311 UART and collects the reply frame into a shared static
 * buffer. The UART interface and buffers are static, so a new instance replaces the interface for
 * every instance.
 */
public class CommUsbModule {

	private final String CLASSNAME = "VC_USB_TRUCK";

	private static FT311UARTInterface uartInterface = null;
	private static int targetCmdDefaultLength = 100;
	private static byte[] tmpBuffer = new byte[targetCmdDefaultLength];
	static byte[] readBuffer = new byte[targetCmdDefaultLength];
	int[] actualNumBytes = new int[1];

	private Stopwatch commTimer = new Stopwatch();
	
	private byte reqFlag = 0;
	private byte respFlag = 0;
	
	public CommUsbModule(Context context, SharedPreferences preferences, AlertDialog warningDialog) {
		uartInterface = new FT311UARTInterface(context, preferences, warningDialog);
	}
	
	public boolean hasPermission() {
		boolean isOK = false;
		if(uartInterface == null){
			
		}
		else{
			isOK = uartInterface.hasUsbPermission();
		}
		return isOK;
	}
	
	/**
	 * To close UART connection.
	 */
	public void DestroyAccessory(boolean bConfiged) {
		if (uartInterface != null) {
			uartInterface.DestroyAccessory(bConfiged);
		}
	}
	public void ResumeAccessory() {
		if(uartInterface != null){
			uartInterface.ResumeAccessory();
		}
	}
	public int getPipeErrorCount() {
		int nCount = 0;
		if(uartInterface == null){	
			nCount = 0;
		}
		else{
			nCount = uartInterface.getPipeErrorCount();
		}
		return nCount;
	}
	
	public synchronized int sendAndReadData(byte[] cmd, boolean commOK) {
		int loopTimes = 1;
		int targetCmdLength = targetCmdDefaultLength;
		boolean isAlreadGetTargetCmdLength = false;
		int totolaReadLength = 0;
		int currentIndex = 0;
		long costTime = 0;
		try {
		for (int i = 0; i < loopTimes; i++) {
			totolaReadLength = 0;
			costTime = 0;
			if(cmd.length >= 3){
				// Byte 2 of the command is kept so callers can match it against the response flag
				// in byte 2 of the reply.
				reqFlag = cmd[2];
			}
			if (uartInterface.SendData(cmd.length, cmd) == 0) {
				Log.d(CLASSNAME, "i = " + i + ", Send Datas : " + cmd.length + " bytes , " + BytesTool.bytesToHex(cmd, cmd.length));

				commTimer.reset();

				// The read loop also ends when the app pauses, so no partial frame is held across
				// a pause.
				while (!MainActivity.isAppPause){
					actualNumBytes[0] = 0;
					uartInterface.ReadData(readBuffer.length, readBuffer, actualNumBytes);
					if (actualNumBytes[0] > 0) {
						try {
							for (int j = 0; j < actualNumBytes[0]; j++) {
								tmpBuffer[currentIndex] = readBuffer[j];
								currentIndex++;
							}
						} catch (Exception ex) {
							// tmpBuffer is full
							return 0;
						}
						if (currentIndex >= 4 && !isAlreadGetTargetCmdLength) {
							respFlag = tmpBuffer[2];
							// Bytes 0 and 1 give the frame length as a big-endian count. Java
							// sign-extends them, so a high byte of 0x80 or above makes the value
							// negative. Example: 0x00,0x0A gives 10, so the loop waits for 12
							// bytes.
							targetCmdLength = (tmpBuffer[0] << 8) + tmpBuffer[1];
							isAlreadGetTargetCmdLength = true;
						}
						Log.d(CLASSNAME, "i = " + i + " , Recv Datas : " + actualNumBytes[0] + " bytes, " + BytesTool.bytesToHex(readBuffer,
								actualNumBytes[0]));
					}

					totolaReadLength += actualNumBytes[0];

					// This caps the bytes read per request at 255. It stops a bad length value
					// from keeping the loop reading forever.
					if (totolaReadLength > 255) {
						break;
					}

					// A complete frame is the length value plus the two length bytes. With
					// 0x00,0x0A that is 12 bytes in all.
					if (totolaReadLength >= targetCmdLength + 2) {
						Log.d(CLASSNAME, "i = " + i + ", Total Recv Datas : " + totolaReadLength + " bytes , " + BytesTool.bytesToHex(tmpBuffer, totolaReadLength));
						if(totolaReadLength > targetCmdLength + 2){
							Log.d(CLASSNAME, "OVER RECV LENGTH : " + totolaReadLength );
						}
						if (totolaReadLength > 0) {
							Log.d(CLASSNAME, "costTime : " + costTime + " ms");
							break;
						}
					}
					costTime = commTimer.getElapsedTime().getElapsedRealtimeMillis();
					// Reading gives up after roughly 100 ms without a complete frame. The length
					// returned may then be longer than what actually arrived.
					if (costTime > 100) {
						Log.d(CLASSNAME, "costTime : " + costTime + " ms");
						break;
					}
				}
			}
		}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// The return value is the expected frame size, not the number of bytes received. If no
		// length ever arrived, it is 102.
		return targetCmdLength + 2;
	}

	public boolean sendAndReadData(byte[] cmd, int loopTimes) {

		boolean sendAndReadDataOK = false;
		try {
			int targetCmdLength = targetCmdDefaultLength;
			boolean isAlreadGetTargetCmdLength = false;
			int totolaReadLength = 0;

			int currentIndex = 0;
			for (int i = 0; i < loopTimes; i++) {
				totolaReadLength = 0;
				if (uartInterface.SendData(cmd.length, cmd) == 0) {
					// This loop has no timeout or pause check. It waits until the whole frame has
					// arrived.
					while (true) {
						actualNumBytes[0] = 0;
						uartInterface.ReadData(readBuffer.length, readBuffer,
								actualNumBytes);
						if (actualNumBytes[0] > 0) {
							for (int j = 0; j < actualNumBytes[0]; j++) {
								tmpBuffer[currentIndex] = readBuffer[j];
								currentIndex++;
							}

							// Here the length is read after only two bytes, unlike the four-byte
							// check in the synchronized method.
							if (currentIndex >= 2
									&& !isAlreadGetTargetCmdLength) {
								targetCmdLength = (tmpBuffer[0] << 8)
										+ tmpBuffer[1];
								isAlreadGetTargetCmdLength = true;
							}

							Log.d(CLASSNAME, "i = " + i + " , Recv Datas : "
									+ BytesTool.bytesToHex(readBuffer,
											actualNumBytes[0]));
							System.out.println(CLASSNAME + "i = " + i
									+ " , Recv Datas : "
									+ BytesTool.bytesToHex(readBuffer,
											actualNumBytes[0]));
						}

						totolaReadLength += actualNumBytes[0];
						if (totolaReadLength >= targetCmdLength + 2) {
							Log.d(CLASSNAME, "i = " + i
									+ ", Total Recv Datas : "
									+ BytesTool.bytesToHex(tmpBuffer,
													totolaReadLength));
							break;
						}
					}
				}
			}
			sendAndReadDataOK = true;

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return sendAndReadDataOK;
	}

	/**
	 * This returns the shared static buffer itself. Its contents change with the next exchange.
	 */
	public byte[] getBuffer() {
		return tmpBuffer;
	}
	public byte getRequestFlag() {
		return reqFlag;
	}
	public byte getResponseFlag() {
		return respFlag;
	}
}
