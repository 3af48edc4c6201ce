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
	// A reply may reach the 255-byte cap, and the read that crosses it adds up to one more
	// readBuffer's worth.
	private static byte[] tmpBuffer = new byte[255 + targetCmdDefaultLength];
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
		if(uartInterface != null){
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
		if(uartInterface != null){
			nCount = uartInterface.getPipeErrorCount();
		}
		return nCount;
	}
	
	public synchronized int sendAndReadData(byte[] cmd, boolean commOK) {
		int loopTimes = 1;
		int targetCmdLength = targetCmdDefaultLength;
		boolean isAlreadyGetTargetCmdLength = false;
		int totalReadLength = 0;
		int currentIndex = 0;
		long costTime = 0;
		try {
		for (int i = 0; i < loopTimes; i++) {
			totalReadLength = 0;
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
						if (currentIndex >= 4 && !isAlreadyGetTargetCmdLength) {
							respFlag = tmpBuffer[2];
							// Bytes 0 and 1 give the frame length as an unsigned big-endian
							// count. Example: 0x00,0x0A gives 10, so the loop waits for 12
							// bytes.
							targetCmdLength = ((tmpBuffer[0] & 0xFF) << 8) + (tmpBuffer[1] & 0xFF);
							isAlreadyGetTargetCmdLength = true;
						}
						Log.d(CLASSNAME, "i = " + i + " , Recv Datas : " + actualNumBytes[0] + " bytes, " + BytesTool.bytesToHex(readBuffer,
								actualNumBytes[0]));
					}

					totalReadLength += actualNumBytes[0];

					// This caps the bytes read per request at 255. It stops a bad length value
					// from keeping the loop reading forever.
					if (totalReadLength > 255) {
						break;
					}

					// A complete frame is the length value plus the two length bytes. With
					// 0x00,0x0A that is 12 bytes in all.
					if (totalReadLength >= targetCmdLength + 2) {
						Log.d(CLASSNAME, "i = " + i + ", Total Recv Datas : " + totalReadLength + " bytes , " + BytesTool.bytesToHex(tmpBuffer, totalReadLength));
						if(totalReadLength > targetCmdLength + 2){
							Log.d(CLASSNAME, "OVER RECV LENGTH : " + totalReadLength );
						}
						if (totalReadLength > 0) {
							Log.d(CLASSNAME, "costTime : " + costTime + " ms");
							break;
						}
					}
					costTime = commTimer.getElapsedTime().getElapsedRealtimeMillis();
					// Reading gives up after roughly 100 ms without a complete frame. The length
					// returned is then what actually arrived.
					if (costTime > 100) {
						Log.d(CLASSNAME, "costTime : " + costTime + " ms");
						break;
					}
				}
			}
		}

		} catch (Exception ex) {
			ex.printStackTrace();
			totalReadLength = 0;
		}
		// The return value is the frame size when a whole frame arrived, else the number of bytes
		// received: 0 when nothing arrived or the exchange failed.
		return Math.min(totalReadLength, targetCmdLength + 2);
	}

	public boolean sendAndReadData(byte[] cmd, int loopTimes) {

		boolean sendAndReadDataOK = false;
		try {
			int targetCmdLength = targetCmdDefaultLength;
			boolean isAlreadyGetTargetCmdLength = false;
			int totalReadLength = 0;

			int currentIndex = 0;
			for (int i = 0; i < loopTimes; i++) {
				totalReadLength = 0;
				// Each round reads its own reply from the start of the buffer.
				currentIndex = 0;
				isAlreadyGetTargetCmdLength = false;
				sendAndReadDataOK = false;
				if (uartInterface.SendData(cmd.length, cmd) == 0) {
					commTimer.reset();
					// This loop has no pause check. It waits until the whole frame has arrived,
					// or gives up after roughly 100 ms without one.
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
									&& !isAlreadyGetTargetCmdLength) {
								targetCmdLength = ((tmpBuffer[0] & 0xFF) << 8)
										+ (tmpBuffer[1] & 0xFF);
								isAlreadyGetTargetCmdLength = true;
							}

							Log.d(CLASSNAME, "i = " + i + " , Recv Datas : "
									+ BytesTool.bytesToHex(readBuffer,
											actualNumBytes[0]));
							System.out.println(CLASSNAME + "i = " + i
									+ " , Recv Datas : "
									+ BytesTool.bytesToHex(readBuffer,
											actualNumBytes[0]));
						}

						totalReadLength += actualNumBytes[0];
						if (totalReadLength >= targetCmdLength + 2) {
							Log.d(CLASSNAME, "i = " + i
									+ ", Total Recv Datas : "
									+ BytesTool.bytesToHex(tmpBuffer,
													totalReadLength));
							sendAndReadDataOK = true;
							break;
						}
						if (commTimer.getElapsedTime().getElapsedRealtimeMillis() > 100) {
							break;
						}
					}
				}
			}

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
