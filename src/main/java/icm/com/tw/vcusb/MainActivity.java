/*
 * Hosts the app's pages and runs a background loop that exchanges frames with the VDI box over
 * USB. onCreate builds the database helper, the fragments, the USB module and the unpacker, shows
 * the logo page and starts the thread. Each commLoopPass first inits the box until its live-value
 * IDs are read. It then serves the erase, info, freeze and write requests taken from MonitorStates
 * and sends the horn, indicator and room-lamp commands that the static setters queued. It also
 * polls live values while the dashboard is attached and saves one trip when ignition goes off.
 * onPause and onResume gate the loop through isAppPause, and onDestroy stops and joins the thread
 * before sending the exit frame.
 */
package icm.com.tw.vcusb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import icm.com.tw.communication.CommUsbModule;
import icm.com.tw.communication.DataUnpacker;
import icm.com.tw.communication.MonitorStates;
import icm.com.tw.communication.VdiCommand;
import icm.com.tw.util.sqlite.SedanDBHelper;
import icm.com.tw.util.sqlite.values.UserValue;
import icm.com.tw.vctruckusb.R;
import icm.com.tw.vcusb.fragment.sedan.MainviewFragment_4th;
import icm.com.tw.vcusb.fragment.sedan.ResultsFragment_4th;
import icm.com.tw.vcusb.fragment.truck.LogoFragment;
import icm.com.tw.vcusb.fragment.truck.MainviewFragment;
import icm.com.tw.vcusb.fragment.truck.SettingTable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Holds the pages and runs the comm loop: one background thread that talks to the VDI box.
 */
public class MainActivity extends Activity {

	public enum PageName {
		Logo, Setting, MAINVIEW_FRAGMENT_4TH, RESULTS_FRAGMENT_4TH, VIEWER_FRAGMENT_4TH
	}

	/**
	 * Starts at Logo to match the page onCreate shows first; LoginDialogFragment moves it to
	 * MAINVIEW_FRAGMENT_4TH.
	 */
	public static PageName CurrentPage = PageName.Logo;
	public static final String CURRENT_LANGUAGE = Locale.getDefault().getLanguage();
	/**
	 * Volatile because the comm thread reads it while onPause and onResume write it on the UI
	 * thread.
	 */
	public static volatile boolean isAppPause = false;
	/**
	 * onCreate clears this so a new activity inits the box again. DataUnpacker also clears it on
	 * an unknown-device reply, and the next pass then resends InitCmd.
	 */
	public static volatile boolean isAlreadyInit = false;
	public static MainActivity activity;

	public static SettingTable settingTableFragment;
	public static MainviewFragment_4th mainviewFragment_4th;
	public static ResultsFragment_4th resultsFragment_4th;
	public static MainviewFragment mainview_fragment;

	/**
	 * Built in onCreate; until then getDBHelper() returns null.
	 */
	private static SedanDBHelper dbHelper;
	/**
	 * The loop unpacks live values while holding this lock, so code that takes getLocker() never
	 * sees a frame half unpacked.
	 */
	private static final Object locker = new Object();
	/**
	 * The loop holds this lock while it reads and clears the horn and button flags; the static
	 * setters do not take it themselves.
	 */
	private static final Object actHornActiveLocker = new Object();

	/**
	 * One-shot request. The pass that sees it sends horn-on and sets isHornOffPending, so the next
	 * pass sends horn-off.
	 */
	private static boolean isHornAct = false;
	private static boolean isHornOffPending = false;
	/**
	 * false means a command for this output is owed; the loop sends it and sets the flag back to
	 * true.
	 */
	private static boolean isLeftIndicatorCloseOK = true;
	private static boolean isRightIndicatorCloseOK = true;
	private static boolean isRoomLampCloseOK = true;
	private static boolean isLeftIndicatorAct = false;
	private static boolean isRightIndicatorAct = false;
	private static boolean isLeftIndicatorButtonOn = false;
	private static boolean isRightIndicatorButtonOn = false;
	private static boolean canUsingIndicatorFlag = true;
	/**
	 * While true, no room-lamp command is sent even when one is owed.
	 */
	private static boolean btnRoomLampNullStatus = true;
	private static boolean btnRoomLampIsChecked = false;
	private static boolean btnLeftIndicatorIsChecked = false;
	private static boolean btnRightIndicatorIsChecked = false;
	/** The dashboard has published its button states since the last tap. */
	private static volatile boolean isButtonStateNew = false;

	private CommUsbModule commUsbModule;
	private DataUnpacker dataUnpacker;
	private Thread commThread;
	/**
	 * Volatile so the comm thread sees the false written by onDestroy.
	 */
	private volatile boolean isCommRunning = false;
	/**
	 * saveTrip measures the trip from here; it is reset at construction and on each erase.
	 */
	private Date tripStartTime = new Date();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		isAlreadyInit = false;
		setContentView(R.layout.main_activity);

		dbHelper = new SedanDBHelper(this, "VcCorolla.db", null, 1); // SedanDBHelper's _DBName
		settingTableFragment = new SettingTable();
		mainviewFragment_4th = new MainviewFragment_4th();
		resultsFragment_4th = new ResultsFragment_4th();
		mainview_fragment = new MainviewFragment();

		commUsbModule = new CommUsbModule(this, getSharedPreferences("UARTLBPref", MODE_PRIVATE),
				new AlertDialog.Builder(this).setMessage("USB accessory error").create());
		dataUnpacker = new DataUnpacker();
		// Both item sets must be ready before freeze or info frames are unpacked; DataUnpackerTest
		// prepares them the same way.
		dataUnpacker.initFreezeItems();
		dataUnpacker.initInfoItems();

		getFragmentManager().beginTransaction().add(R.id.framelayout, new LogoFragment(), "LOGO_FRAGMENT").commit();

		isCommRunning = true;
		commThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The catch sits inside the loop, so an exception ends only that pass. There is no
				// delay after a failure, so a fault that repeats is retried at once.
				while (isCommRunning) {
					try {
						commLoopPass();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		});
		commThread.start();
	}

	private void commLoopPass() throws InterruptedException {
		// While paused, the loop wakes every 100 ms and does not talk to the box.
		if (isAppPause) {
			Thread.sleep(100);
			return;
		}
		if (!isAlreadyInit) {
			// getLvItem returns how many IDs the reply holds. A silent box gives length 0 and a
			// bad checksum gives 0 items, and either way the pass waits 100 ms and retries.
			commUsbModule.sendAndReadData(VdiCommand.InitCmd, true);
			int length = commUsbModule.sendAndReadData(VdiCommand.GetAllLvIDCmd, true);
			if (dataUnpacker.getLvItem(commUsbModule.getBuffer(), length) > 0) {
				isAlreadyInit = true;
			} else {
				Thread.sleep(100);
				return;
			}
		}

		boolean erase, write, info, freeze;
		// Copying and clearing under MonitorStates.LOCKER serves each request once. A request set
		// after the copy survives for the next pass.
		synchronized (MonitorStates.LOCKER) {
			erase = MonitorStates.hasEraseMemoryRequest;
			write = MonitorStates.hasWriteRefMemoryRequest;
			info = MonitorStates.hasInfoDataRequest;
			freeze = MonitorStates.hasFreezeDataRequest;
			MonitorStates.hasEraseMemoryRequest = false;
			MonitorStates.hasWriteRefMemoryRequest = false;
			MonitorStates.hasInfoDataRequest = false;
			MonitorStates.hasFreezeDataRequest = false;
		}
		if (erase) {
			commUsbModule.sendAndReadData(VdiCommand.eraseMemoryCmd, true);
			// An erase restarts the trip clock used by the results page and by saveTrip.
			tripStartTime = new Date();
		}
		if (info) {
			readInfoData();
		}
		if (freeze) {
			// Freeze is read before info, so the results page gets both sets from this pass.
			readFreezeData();
			readInfoData();
			final Date endTime = new Date();
			// showTrip touches views, so it runs on the UI thread; endTime is fixed here on the
			// comm thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					resultsFragment_4th.showTrip(tripStartTime, endTime, dataUnpacker.getVdiFreezeDatas(),
							dataUnpacker.getVdiInfoDatas());
				}
			});
		}
		// Last, so a setting that can't be sent costs only its own request.
		if (write) {
			// The frame is built from the shared setting values at send time. If VID is not a
			// number, getWriteRefMemoryCmd throws NumberFormatException and the rest of this pass
			// is skipped. The flag is already cleared, so the write waits for another Start.
			commUsbModule.sendAndReadData(VdiCommand.getWriteRefMemoryCmd(), true);
		}

		synchronized (actHornActiveLocker) {
			// Horn-off is checked before horn-on. A pass therefore turns off the previous pass's
			// horn before it may sound a new one.
			if (isHornOffPending) {
				commUsbModule.sendAndReadData(VdiCommand.actHornOffCmd, true);
				isHornOffPending = false;
			}
			if (isHornAct) {
				commUsbModule.sendAndReadData(VdiCommand.actHornOnCmd, true);
				isHornAct = false;
				isHornOffPending = true;
			}
			// Only setBtnRightIndicatorIsChecked sets this flag, and the three CloseOK setters
			// clear it. A caller must therefore set the CloseOK flags before the checked states
			// and call the right-indicator setter last.
			if (isButtonStateNew) {
				if (!isLeftIndicatorCloseOK) {
					// The checked state picks the frame: true sends the on command, false the off
					// command.
					commUsbModule.sendAndReadData(btnLeftIndicatorIsChecked
							? VdiCommand.actLeftIndicatorOnCmd : VdiCommand.actLeftIndicatorOffCmd, true);
					isLeftIndicatorCloseOK = true;
				}
				if (!isRightIndicatorCloseOK) {
					commUsbModule.sendAndReadData(btnRightIndicatorIsChecked
							? VdiCommand.actRightIndicatorOnCmd : VdiCommand.actRightIndicatorOffCmd, true);
					isRightIndicatorCloseOK = true;
				}
				if (!isRoomLampCloseOK && !btnRoomLampNullStatus) {
					commUsbModule.sendAndReadData(btnRoomLampIsChecked
							? VdiCommand.actRoomLampOnCmd : VdiCommand.actRoomLampOffCmd, true);
					isRoomLampCloseOK = true;
				}
			}
		}

		// Live values are polled only while the dashboard is attached; otherwise the 100 ms sleep
		// paces the loop.
		if (mainviewFragment_4th.isAdded()) {
			int length = commUsbModule.sendAndReadData(VdiCommand.GetAllLvValCmd, true);
			synchronized (locker) {
				dataUnpacker.unpackDatas(commUsbModule.getBuffer(), length);
			}
			// Runs on the comm thread, outside locker.
			mainviewFragment_4th.UpdateTimerValue(dataUnpacker.getVdiLvDatas(), dataUnpacker.getVdiInfoDatas());
		} else {
			Thread.sleep(100);
		}

		// isSaveOkInIgOff is set once the trip is saved, so one ignition-off leads to one save
		// until something clears that flag.
		if (MonitorStates.isIgOff && !MonitorStates.isSaveOkInIgOff) {
			readFreezeData();
			readInfoData();
			saveTrip(new Date());
			MonitorStates.isSaveOkInIgOff = true;
		}
	}

	private void readInfoData() {
		// saveTrip stores 3900 and 3901 from this reply.
		int length = commUsbModule.sendAndReadData(VdiCommand.getInfoDataCmd(new int[] {3900, 3901, 3902}), true);
		dataUnpacker.unpackDatas(commUsbModule.getBuffer(), length);
	}

	private void readFreezeData() {
		// saveTrip stores all four of these freeze values as its counts.
		int length = commUsbModule.sendAndReadData(VdiCommand.getFreezeDataCmd(new int[] {3100, 3101, 3102, 3103}), true);
		dataUnpacker.unpackDatas(commUsbModule.getBuffer(), length);
	}

	/**
	 * Stores the current trip: a UserTable row for the driver and a ResultTable row with the
	 * values read from the box.
	 */
	private void saveTrip(Date endTime) {
		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// For example, 4 stored results give n = 5, and both the user id and the result id are
		// built from that number.
		int n = (int) DatabaseUtils.queryNumEntries(db, "ResultTable") + 1;
		String resultTableId = dbHelper.getResultTableIdFormatStr(n);
		String vid = SettingTable.getSettingValue().getContent("VID");
		String createdDate = dbHelper.getDate();

		UserValue userValue = new UserValue();
		userValue.setContent("user_id", dbHelper.getUserIdFormatStr(n));
		userValue.setContent("user_name", ResultsFragment_4th.getDriverName());
		userValue.setContent("vehicle_number", vid);
		userValue.setContent("created_date", createdDate);
		userValue.setContent("setting_table_ref", SettingTable.getSettingValue().getContent("setting_table_id"));
		userValue.setContent("result_table_ref", resultTableId);
		// The user row refers to resultTableId before the ResultTable row itself is inserted.
		dbHelper.addUserValue(userValue);

		// Example: a 3,725,000 ms trip gives 3725 s, formatted as 01:02:05 (3725 / 3600 = 1, 125 /
		// 60 = 2, 5 left).
		long totalSeconds = (endTime.getTime() - tripStartTime.getTime()) / 1000;
		ContentValues values = new ContentValues();
		values.put("result_table_id", resultTableId);
		values.put("created_date", createdDate);
		values.put("VID", vid);
		values.put("result_start_time", timeFormat.format(tripStartTime));
		values.put("result_end_time", timeFormat.format(endTime));
		values.put("result_total_time", String.format("%02d:%02d:%02d", totalSeconds / 3600, (totalSeconds % 3600) / 60, totalSeconds % 60));
		values.put("result_distance", dataUnpacker.getVdiInfoDatas().get(3900));
		values.put("result_fuel_consumption", dataUnpacker.getVdiInfoDatas().get(3901));
		values.put("burst_speedup_count", dataUnpacker.getVdiFreezeDatas().get(3100));
		values.put("burst_brake_count", dataUnpacker.getVdiFreezeDatas().get(3101));
		values.put("engine_stall_count", dataUnpacker.getVdiFreezeDatas().get(3102));
		values.put("accel_abnormal_count", dataUnpacker.getVdiFreezeDatas().get(3103));
		db.insert("ResultTable", null, values);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing the flag lets the next loop pass talk to the box again.
		isAppPause = false;
		commUsbModule.ResumeAccessory();
	}

	@Override
	protected void onPause() {
		// The flag is set before super.onPause, so the loop stops exchanging as early as possible.
		isAppPause = true;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The loop is stopped and joined first, so no pass is mid-exchange when the exit frame
		// goes out. join waits for the current pass to end.
		isCommRunning = false;
		try {
			commThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		commUsbModule.sendAndReadData(VdiCommand.exitCmd, true);
		commUsbModule.DestroyAccessory(true);
		super.onDestroy();
	}

	public static SedanDBHelper getDBHelper() {
		return dbHelper;
	}

	public static Object getLocker() {
		return locker;
	}

	public static Object getActHornActiveLocker() {
		return actHornActiveLocker;
	}

	public static MainActivity getInstance() {
		return activity;
	}

	/**
	 * Sends straight from the caller's thread, outside the comm loop and its lock.
	 */
	public void CloseLeftIndicatorAct() {
		commUsbModule.sendAndReadData(VdiCommand.actLeftIndicatorOffCmd, true);
	}

	public void CloseRightIndicatorAct() {
		commUsbModule.sendAndReadData(VdiCommand.actRightIndicatorOffCmd, true);
	}

	/**
	 * The next loop pass consumes this value and then clears it.
	 */
	public static void setIsHornAct(boolean b) {
		isHornAct = b;
	}

	/**
	 * This also withdraws the published button states; see isButtonStateNew.
	 */
	public static void setIsLeftIndicatorCloseOK(boolean b) {
		isLeftIndicatorCloseOK = b;
		isButtonStateNew = false;
	}

	public static void setIsRightIndicatorCloseOK(boolean b) {
		isRightIndicatorCloseOK = b;
		isButtonStateNew = false;
	}

	public static void setRoomLampCloseOK(boolean b) {
		isRoomLampCloseOK = b;
		isButtonStateNew = false;
	}

	public static void setIsLeftIndicatorAct(boolean b) {
		isLeftIndicatorAct = b;
	}

	public static void setIsRightIndicatorAct(boolean b) {
		isRightIndicatorAct = b;
	}

	public static void setIsLeftIndicatorButtonOn(boolean b) {
		isLeftIndicatorButtonOn = b;
	}

	public static void setIsRightIndicatorButtonOn(boolean b) {
		isRightIndicatorButtonOn = b;
	}

	public static boolean getCanUsingIndicatorFlag() {
		return canUsingIndicatorFlag;
	}

	public static void setCanUsingIndicatorFlag(boolean b) {
		canUsingIndicatorFlag = b;
	}

	public static void setBtnRoomLampNullStatus(boolean b) {
		btnRoomLampNullStatus = b;
	}

	public static void setBtnRoomLampIsChecked(boolean b) {
		btnRoomLampIsChecked = b;
	}

	public static void setBtnLeftIndicatorIsChecked(boolean b) {
		btnLeftIndicatorIsChecked = b;
	}

	public static void setBtnRightIndicatorIsChecked(boolean b) {
		// This is the only setter that marks the button states as new, so the loop acts on them
		// only after this call.
		btnRightIndicatorIsChecked = b;
		isButtonStateNew = true;
	}
}
