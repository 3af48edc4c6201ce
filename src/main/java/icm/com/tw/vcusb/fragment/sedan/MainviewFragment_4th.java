/*
 * Drives one dashboard page of a vehicle monitor. It inflates a layout chosen by tablet size,
 * loads lamp and indicator drawables, wires touch handlers, and repaints the page from vehicle
 * data maps pushed into UpdateTimerValue. That method posts its work to the UI thread and turns
 * speed, throttle, lamp and indicator keys into text, gauge targets and backgrounds, then copies
 * button states back into MainActivity statics. The turn indicators have two sources: vehicle data
 * blinks them green through timers checked on each update, and user taps blink them red through a
 * Handler runnable that reposts itself. The two sources coordinate through view tags ("OFF", "ON",
 * "USER"), MainActivity flags, and MonitorStates request flags set under their lock.
 */
package icm.com.tw.vcusb.fragment.sedan;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import icm.com.tw.communication.MonitorStates;
import icm.com.tw.util.ChargeStopwatch;
import icm.com.tw.util.Stopwatch;
import icm.com.tw.util.ui.GlowingText;
import icm.com.tw.vctruckusb.R;
import icm.com.tw.vcusb.AppAttributes;
import icm.com.tw.vcusb.MainActivity;
import icm.com.tw.vcusb.ui.sedan.MiniGaugeView_4th;
import icm.com.tw.vcusb.ui.sedan.TPSGaugeView_4th;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class MainviewFragment_4th extends Fragment {
	// for debug
	private final String ClassName = "VC_TRUCK_USB";
	
	/**
	 * Static, so these two blink timers are shared by every instance of this page and outlive a
	 * recreated fragment; the vehicle-data path resets them whenever the combined hazard blink
	 * takes over.
	 */
	private static Stopwatch indicatorLeftTimer = new Stopwatch();
	private static Stopwatch indicatorRightTimer = new Stopwatch();

	private final int LEFT_INDICATOR_FLASH = 2;
	private final int RIGHT_INDICATOR_FLASH = 3;
	private int previousIndicatorFlash = 0;

	private View view;

	private GlowingText glowText;

	private Button btnBrake;
	private Button btnPark;
	private Button btnNextPage;
	private Button btnHAC;
	private Button btnClutch;

	private Button btnHeadLight;
	private ToggleButton btnRoomLamp;
	private Button btnExit;

	private AlertDialog exitDialog = null;

	private Activity mActivity;
	private Context mContext;

	private TPSGaugeView_4th mTPSGaugeView;
	private MiniGaugeView_4th mMiniGaugeView;

	private TextView tvKmh;
	private TextView tvSpeed;
	private TextView tvTime;
	private TextView tvTrip;
	private Button btnSeatBelt;
	private ImageView imgHornArea;

	private final SimpleDateFormat sdfDate = new SimpleDateFormat("HH:mm");

	private Drawable drChargeOn;
	private Drawable drChargeOff;

	private Drawable drParkOn;
	private Drawable drParkOff;

	private Drawable drSeatOn;
	private Drawable drSeatOff;
	private Drawable drBrakeOn;
	private Drawable drBrakeOff;
	private Drawable drClutchOn;
	private Drawable drClutchOff;
	private Drawable drHighLampOn;
	private Drawable drHighLampOff;
	private Drawable drRoomLampOn;
	private Drawable drRoomLampOff;

	private Drawable drHillStartAssistControlOn;
	private Drawable drHillStartAssistControlOff;

	private float startGlowRadius = 10;
	private float startGlowRadius2 = 5;

	/**
	 * Raw level of a left or right indicator value that means lit. Trucks report 1 for on and
	 * sedans report 0 for on, so the two pairs mirror each other; settingIndicatorFlagAttr copies
	 * one pair into INDICATOR_ON and INDICATOR_OFF.
	 */
	private final int TRUCK_INDICATOR_ON = 1;
	private final int TRUCK_INDICATOR_OFF = 0;
	private final int SEDAN_INDICATOR_ON = 0;
	private final int SEDAN_INDICATOR_OFF = 1;

	private int INDICATOR_ON;
	private int INDICATOR_OFF;

	/**
	 * Half-period shared by both blink paths: a phase flips only when a check finds more than 333
	 * ms on its timer, so one on-plus-off cycle lasts at least about 666 ms.
	 */
	private final long blinkingTimeMilliSec = 333;

	private boolean LeftOn = false;
	private boolean RightOn = false;
	/**
	 * Set once vehicle data shows any indicator lit and cleared only when both sides read off, so
	 * the off-state cleanup in UpdateTimerValue runs once per episode instead of on every update.
	 */
	private boolean IndicatorOn = false;

	/**
	 * Current phase of each vehicle-driven blink; true means the green drawable is showing.
	 */
	private boolean bLeftFlashOn = false;
	private boolean bRightFlashOn = false;

	/**
	 * Phase of the combined hazard blink, which paints both toggles together.
	 */
	private boolean bAllFlashOn = false;

	private ToggleButton tgbtnLeftIndicator;
	private ToggleButton tgbtnRightIndicator;

	private Drawable drLeftIndicatorOff;
	private Drawable drLeftIndicatorGreen;
	private Drawable drLeftIndicatorOn;
	private Drawable drLeftIndicatorRed;

	private Drawable drRightIndicatorOff;
	private Drawable drRightIndicatorGreen;
	private Drawable drRightIndicatorOn;
	private Drawable drRightIndicatorRed;

	/**
	 * Times the combined hazard blink; it is reset whenever the sides blink separately, so a new
	 * hazard episode starts from a zero reading.
	 */
	private Stopwatch indicatorAllTimer = new Stopwatch();

	private float vssValue = 0;
	private String trip = "";

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment, and
	 * it runs the tap-driven flash runnables there.
	 */
	private Handler indicatorActHandler = new Handler();
	/**
	 * One stopwatch serves both tap-driven flashes, so starting or stopping either side resets the
	 * timing of the other.
	 */
	private ChargeStopwatch actIndicatorFlashTimer = new ChargeStopwatch();

	/**
	 * The Pressed flags record whether a tap-driven flash is running, which makes each tap
	 * alternate start and stop. The Flash flags hold the red/off phase and start true, so the
	 * first frame is red.
	 */
	private boolean isActLeftIndicatorPressed = false;
	private boolean isActLeftIndicatorFlash = true;

	private boolean isActRightIndicatorPressed = false;
	private boolean isActRightIndicatorFlash = true;

	/**
	 * Anonymous listeners pass this field to FragmentTransaction.hide, because inside them a bare
	 * this would refer to the listener, not the fragment.
	 */
	private MainviewFragment_4th instance;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		instance = this;
		// Sets both request flags together while holding MonitorStates.LOCKER, the same lock the
		// other writers in this class take.
		synchronized (MonitorStates.LOCKER) {
			MonitorStates.hasInfoDataRequest = true;
			MonitorStates.hasEraseMemoryRequest = true;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Order matters. initView inflates the layout and sets mContext, which initDrawable needs.
		// initComponent needs both the view and the drawables to set starting backgrounds, and
		// settingComponentEvent needs the views that initComponent found.
		initView(inflater, container);
		settingIndicatorFlagAttr();
		initDrawable();
		initComponent();
		settingComponentEvent();

		return view;
	}

	private void settingIndicatorFlagAttr() {
		// Example: on a truck a left value of 1 reads as on; on a sedan the same 1 reads as off
		// and 0 reads as on.
		if (AppAttributes.CAR_TYPE == AppAttributes.CarType.TRUCK) {
			// Initialize the values for computing indicators
			INDICATOR_ON = TRUCK_INDICATOR_ON;
			INDICATOR_OFF = TRUCK_INDICATOR_OFF;
		} else {
			// Initialize the values for computing indicators
			INDICATOR_ON = SEDAN_INDICATOR_ON;
			INDICATOR_OFF = SEDAN_INDICATOR_OFF;
		}
	}

	private void initView(LayoutInflater inflater, ViewGroup container) {
		mActivity = getActivity();
		mContext = getActivity();

		mTPSGaugeView = new TPSGaugeView_4th(mContext);
		mMiniGaugeView = new MiniGaugeView_4th(mContext);

		// Any tablet type other than the 1280x800 one falls back to the 1024x600 layout.
		if (AppAttributes.TABLET_TYPE == AppAttributes.TabletType.ASUS1280X800) {
			view = inflater.inflate(R.layout.sedan_4th_asus_1280_800_main_fragment, container,
					false);
		} else {
			view = inflater.inflate(R.layout.sedan_4th_asus_1024_600_main_fragment,
					container, false);
		}

	}

	/**
	 * Every background is loaded once so update ticks only swap references. Both charge drawables
	 * come from the same resource, so the charge key paints the same image whether on or off.
	 */
	private void initDrawable() {
		drRightIndicatorOff = ContextCompat.getDrawable(mContext, R.drawable.sedan_4th_rightoff);
		drRightIndicatorOn = ContextCompat.getDrawable(mContext, R.drawable.sedan_4th_righton);
		drRightIndicatorGreen = ContextCompat.getDrawable(mContext, R.drawable.sedan_4th_rightongreen);
		drRightIndicatorRed = ContextCompat.getDrawable(mContext, R.drawable.sedan_4th_rightonred);

		drLeftIndicatorOff = ContextCompat.getDrawable(mContext, R.drawable.sedan_4th_leftoff);
		drLeftIndicatorOn = ContextCompat.getDrawable(mContext, R.drawable.sedan_4th_lefton);
		drLeftIndicatorGreen = ContextCompat.getDrawable(mContext, R.drawable.sedan_4th_leftongreen);
		drLeftIndicatorRed = ContextCompat.getDrawable(mContext, R.drawable.sedan_4th_leftredon);

	    drParkOn = ContextCompat.getDrawable(mContext, R.drawable.sedan_4th_pon);
		drParkOff = ContextCompat.getDrawable(mContext, R.drawable.sedan_4th_poff);

		drBrakeOff = ContextCompat.getDrawable(mContext, R.drawable.sedan_4th_brakeoff);
		drBrakeOn = ContextCompat.getDrawable(mContext, R.drawable.sedan_4th_brakeon);

		drSeatOff = ContextCompat.getDrawable(mContext, R.drawable.sedan_4th_seatbeltoff);
		drSeatOn = ContextCompat.getDrawable(mContext, R.drawable.sedan_4th_seatbelton);

		drHighLampOff = ContextCompat.getDrawable(mContext, R.drawable.sedan_4th_highbeam_off);
		drHighLampOn = ContextCompat.getDrawable(mContext, R.drawable.sedan_4th_highbeam_on);

		drRoomLampOn = ContextCompat.getDrawable(mContext, R.drawable.sedan_4th_roomlamp_on);
		drRoomLampOff = ContextCompat.getDrawable(mContext, R.drawable.sedan_4th_roomlamp_off);

		drHillStartAssistControlOff = ContextCompat.getDrawable(mContext, R.drawable.sedan_4th_hac_off);
		drHillStartAssistControlOn = ContextCompat.getDrawable(mContext, R.drawable.sedan_4th_hac_on);

		drChargeOn = ContextCompat.getDrawable(mContext, R.drawable.empty);
		drChargeOff = ContextCompat.getDrawable(mContext, R.drawable.empty);

		drClutchOn = ContextCompat.getDrawable(mContext, R.drawable.clutchon);
		drClutchOff = ContextCompat.getDrawable(mContext, R.drawable.clutchoff);

	}

	private void initComponent() {

		if (view != null) {
			// These references from the inflated layout are the views UpdateTimerValue paints.
			mTPSGaugeView = (TPSGaugeView_4th) view.findViewById(R.id.gauge_view);
			mMiniGaugeView = (MiniGaugeView_4th) view.findViewById(R.id.minigauge_view);

			tvTrip = (TextView) view.findViewById(R.id.tvTrip);
			tvTrip.setTypeface(Typeface.createFromAsset(mActivity.getAssets(),
					"fonts/hemi.otf"));

			tvKmh = (TextView) view.findViewById(R.id.tvKmh);

			tvSpeed = (TextView) view.findViewById(R.id.tvSpeed);
			tvSpeed.setTypeface(Typeface.createFromAsset(mActivity.getAssets(),
					"fonts/hemi.otf"));

			tgbtnLeftIndicator = (ToggleButton) view
					.findViewById(R.id.tgbtnLeftIndicator);
			// The tag starts as "OFF". A tap sets "ON", and vehicle indicator data sets "USER";
			// UpdateTimerValue cancels a tap-driven flash only while the tag reads "ON". Empty on
			// and off texts leave only the background visible.
			tgbtnLeftIndicator.setTag("OFF");
			tgbtnLeftIndicator.setTextOff("");
			tgbtnLeftIndicator.setTextOn("");
			tgbtnLeftIndicator.setBackground(drLeftIndicatorOff);

			btnBrake = (Button) view.findViewById(R.id.btnBrake);
			btnPark = (Button) view.findViewById(R.id.btnPark);
			btnNextPage = (Button) view.findViewById(R.id.btnNextPage);
			btnHAC = (Button) view.findViewById(R.id.btnHac);
			btnClutch = (Button) view.findViewById(R.id.btnClutch);
			imgHornArea = (ImageView) view.findViewById(R.id.imgHornArea);

			tgbtnRightIndicator = (ToggleButton) view
					.findViewById(R.id.tgbtnRightIndicator);
			tgbtnRightIndicator.setTag("OFF");
			tgbtnRightIndicator.setTextOff("");
			tgbtnRightIndicator.setTextOn("");
			tgbtnRightIndicator.setBackground(drRightIndicatorOff);
			
			btnHeadLight = (Button) view.findViewById(R.id.btnHeadLight);
			btnRoomLamp = (ToggleButton) view.findViewById(R.id.tgbtnRoomLamp);
			
			btnExit = (Button) view.findViewById(R.id.btnExit);

		}

		// The hill-start button may be absent from a layout, so it is checked before use.
		if (btnHAC != null)
			btnHAC.setBackground(drHillStartAssistControlOff);

		// On trucks the toggles cannot be tapped, so only vehicle data changes them;
		// UpdateTimerValue re-enables them only for passenger cars.
		if (AppAttributes.CAR_TYPE == AppAttributes.CarType.TRUCK) {
			tgbtnLeftIndicator.setEnabled(false);
			tgbtnRightIndicator.setEnabled(false);
		}

		// Brake and park act as display-only lamps, so they are disabled.
		btnBrake.setBackground(drBrakeOff);
		btnBrake.setEnabled(false);
		btnPark.setEnabled(false);
		if (btnSeatBelt != null)
			btnSeatBelt.setEnabled(false);

		// Gives the speed, trip and unit texts a white glow, with radii 10, 5 and 5.
		glowText = new GlowingText(mActivity, mContext, tvSpeed,
				startGlowRadius, Color.WHITE);
		glowText = new GlowingText(mActivity, mContext, tvTrip,
				startGlowRadius2, Color.WHITE);
		glowText = new GlowingText(mActivity, mContext, tvKmh,
				5.0f, Color.WHITE);

	}

	private void settingComponentEvent() {

		btnNextPage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Asks for freeze data before switching pages. The shared results fragment is
				// added to the frame only on the first switch; after that it is shown while this
				// page is hidden, not removed, so this fragment stays alive and gets
				// onHiddenChanged when it returns.
				synchronized (MonitorStates.LOCKER) {
					MonitorStates.hasFreezeDataRequest = true;
				}
				FragmentManager fragmentManager = getActivity().getFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				if(!MainActivity.resultsFragment_4th.isAdded())
					fragmentTransaction.add(R.id.framelayout, MainActivity.resultsFragment_4th, "RESULTS_FRAGMENT_4TH");
				fragmentTransaction.show(MainActivity.resultsFragment_4th);
				fragmentTransaction.hide(instance);
				fragmentTransaction.commit();
				MainActivity.CurrentPage = MainActivity.PageName.RESULTS_FRAGMENT_4TH;
			}
		});

		imgHornArea.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sets the horn request under the horn lock, the same lock UpdateTimerValue holds
				// while it cancels tap-driven indicator flashes.
				synchronized (MainActivity.getActHornActiveLocker()) {
					MainActivity.setIsHornAct(true);
					Toast.makeText(mContext, "Horn is clicked",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		
		// set the event of Room Lamp button
		if (btnRoomLamp != null) {
			// A tap marks the room lamp as not closed in MainActivity. The checked listener swaps
			// the background separately, and UpdateTimerValue reports the checked state back on
			// each update.
			btnRoomLamp.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					MainActivity.setRoomLampCloseOK(false);
				}
			});
			
			btnRoomLamp.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@SuppressLint("NewApi") @TargetApi(16)
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (btnRoomLamp.isChecked()) {
						btnRoomLamp.setBackground(drRoomLampOn);
					} else {
						btnRoomLamp.setBackground(drRoomLampOff);
					}
					
				}
			});
		}
		
		// set the event of right indicator button
		tgbtnRightIndicator.setOnClickListener(new OnClickListener() {

			@SuppressLint("NewApi") @TargetApi(16)
			@Override
			public void onClick(View v) {
				// CompoundButton flips the checked state and fires the checked-change listener
				// before onClick runs. A tap starts the red flash, or stops it if it is already
				// running. It then tags this side "ON" and clears MainActivity's close-OK flag for
				// this side, and for the other side too if that side is still tagged "ON".
				runActRightIndicatorFlash();
				tgbtnRightIndicator.setTag("ON");
				Log.d("VC_USB_TRUCK", tgbtnLeftIndicator.getTag().toString());
				if (tgbtnLeftIndicator.getTag().toString().equals("ON"))
					MainActivity.setIsLeftIndicatorCloseOK(false);
				MainActivity.setIsRightIndicatorCloseOK(false);
				MainActivity.setIsRightIndicatorButtonOn(true);
				// Backgrounds and exclusivity apply only while MainActivity allows indicator use;
				// vehicle indicator data clears that flag. Checking right sets left to !true,
				// which is false, so the left checked listener paints left off.
				if (MainActivity.getCanUsingIndicatorFlag()) {
					if (tgbtnRightIndicator.isChecked()) {
						tgbtnRightIndicator.setBackground(drRightIndicatorRed);
					    tgbtnLeftIndicator.setChecked(!tgbtnRightIndicator.isChecked());
					} else {
						tgbtnRightIndicator.setBackground(drRightIndicatorOff);
					}
				}
				
			}
		});
		
		// Keeps the toggles exclusive however checked changes, including from code: checking one
		// unchecks the other. Unchecking does not cascade, so the two listeners cannot loop.
		tgbtnRightIndicator.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@SuppressLint("NewApi") @TargetApi(16) @Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (tgbtnRightIndicator.isChecked()) {
					tgbtnRightIndicator.setBackground(drRightIndicatorRed);
					tgbtnLeftIndicator.setChecked(false);
				} else {
					tgbtnRightIndicator.setBackground(drRightIndicatorOff);
				}
			}
		});

		// set the event of left indicator button
		tgbtnLeftIndicator.setOnClickListener(new OnClickListener() {

			@SuppressLint("NewApi") @TargetApi(16)
			@Override
			public void onClick(View v) {
				// Mirror of the right-hand click handler with the sides swapped.
				runActLeftIndicatorFlash();
				tgbtnLeftIndicator.setTag("ON");
				Log.d("VC_USB_TRUCK", tgbtnRightIndicator.getTag().toString());
				if (tgbtnRightIndicator.getTag().toString().equals("ON"))
					MainActivity.setIsRightIndicatorCloseOK(false);
				
				MainActivity.setIsLeftIndicatorCloseOK(false);
				MainActivity.setIsLeftIndicatorButtonOn(true);
				if (MainActivity.getCanUsingIndicatorFlag()) {
					if (tgbtnLeftIndicator.isChecked()) {
						tgbtnLeftIndicator.setBackground(drLeftIndicatorRed);
					    tgbtnRightIndicator.setChecked(!tgbtnLeftIndicator.isChecked());
					} else {
						 tgbtnLeftIndicator.setBackground(drLeftIndicatorOff);
					}
				}
			}
		});
		
		// Mirror of the right-hand checked listener.
		tgbtnLeftIndicator.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@SuppressLint("NewApi") @TargetApi(16) @Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (tgbtnLeftIndicator.isChecked()) {
					tgbtnLeftIndicator.setBackground(drLeftIndicatorRed);
					tgbtnRightIndicator.setChecked(false);
				} else {
					tgbtnLeftIndicator.setBackground(drLeftIndicatorOff);
				}
				
			}
		});
		
		// set the event of exit button
		exitDialog = new AlertDialog.Builder(mActivity).setMessage("Exit?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mActivity.finish();
					}
				})
				.setNegativeButton("No", null).create();
		// The dialog is built once; the isShowing check stops repeated taps from stacking it. Yes
		// finishes the host activity, and No only dismisses.
		if (btnExit != null) {
			btnExit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if (!exitDialog.isShowing())
						exitDialog.show();
				}
			});
		}

	}

	/**
	 * A key missing from vdiDatas leaves its widget as it was, except speed and throttle, which
	 * fall back to zero. The caller's map is modified: hazard handling writes keys 6, 7 and 13
	 * inside the posted runnable. A null infoDatas skips the trip.
	 */
	@SuppressLint("NewApi") @TargetApi(16)
	public void UpdateTimerValue(final HashMap<Integer, Integer> vdiDatas,
			final HashMap<Integer, Float> infoDatas) {
		
		// skip the UI update while the application is paused
		if (!MainActivity.isAppPause) {
		
			// views may only be updated on the UI thread
			MainActivity.activity.runOnUiThread(new Runnable() {
	
				@Override
				public void run() {
					// The whole repaint runs while holding MainActivity's shared lock.
					synchronized (MainActivity.getLocker()) {
						// VSS(SPEED)
						if (vdiDatas.containsKey(1)) {
							
							// Scaled up 10 percent up to 30 and 5 percent above that, then rounded
							// by %.0f. Example: 20 becomes 22 and shows "22"; 31 becomes 32.55 and
							// shows "33"; 100 becomes 105.
							vssValue = vdiDatas.get(1);
							if (vssValue <= 30) {
								vssValue *= 1.1f;
							} else
								vssValue *= 1.05f;
							tvSpeed.setText(String.format("%.0f", vssValue));
	
						} else {
							tvSpeed.setText("0");
						}
	
						// TPS
						if (vdiDatas.containsKey(2)) {
							mTPSGaugeView.setTargetValue(vdiDatas.get(2));
						} else {
							mTPSGaugeView.setTargetValue(0f);
						}
	
						// Charge
						if (vdiDatas.containsKey(15)) {
							// The charge state paints the horn area, which is also the horn tap
							// target.
							if (vdiDatas.get(15) > 0) {
								imgHornArea.setBackground(drChargeOn);
							} else {
								imgHornArea.setBackground(drChargeOff);
							}
						}
	
						// Parking
						if (vdiDatas.containsKey(3)) {
							if (vdiDatas.get(3) > 0) {
								btnPark.setBackground(drParkOn);
							} else {
								btnPark.setBackground(drParkOff);
							}
						}
	
						// Brake
						if (vdiDatas.containsKey(4)) {
							// Brake counts any nonzero value as on. Park, clutch and charge need a
							// value above 0, so a negative value reads off for those but on for
							// brake.
							if (vdiDatas.get(4) == 0) {
								btnBrake.setBackground(drBrakeOff);
							} else {
								btnBrake.setBackground(drBrakeOn);
							}
						}
	
						// Clutch
						if (vdiDatas.containsKey(5)) {
							if (vdiDatas.get(5) > 0) {
								btnClutch.setBackground(drClutchOn);
							} else {
								btnClutch.setBackground(drClutchOff);
							}
						}
	
						// Indicator
						boolean bEmergencyIndicator = false;
						// the hazard flag switches both indicators on
						if (vdiDatas.containsKey(13)) {
							// Any positive hazard value forces both sides to INDICATOR_ON.
							// Example: 13=2 with both sides off becomes both on; since 2 is not 1,
							// it then reaches the both-on branch, which rewrites 13 as 1.
							if (vdiDatas.get(13) > 0) {
								vdiDatas.put(6, INDICATOR_ON);
								vdiDatas.put(7, INDICATOR_ON);
							}
						}
	
						// The hazard and single-side takeover logic runs only when both side keys
						// are present.
						if (vdiDatas.containsKey(6) && vdiDatas.containsKey(7)) {
							if (vdiDatas.containsKey(13)) {
								// Hazard exactly 1: under the horn lock, cancel any tap-driven
								// flash still tagged "ON" and close it in MainActivity. Then
								// uncheck, disable and tag both toggles "USER" so taps cannot
								// fight the vehicle signal.
								if (vdiDatas.get(13) == 1) {
									synchronized (MainActivity
											.getActHornActiveLocker()) {
										if (tgbtnRightIndicator.getTag()
												.toString().equals("ON")) {
											stopActRightIndicatorFlash();
											MainActivity.getInstance()
													.CloseRightIndicatorAct();
										}
										if (tgbtnLeftIndicator.getTag()
												.toString().equals("ON")) {
											stopActLeftIndicatorFlash();
											MainActivity.getInstance()
													.CloseLeftIndicatorAct();
										}
	
										IndicatorOn = true;
										MainActivity.setCanUsingIndicatorFlag(false);
										tgbtnLeftIndicator.setChecked(false);
										tgbtnRightIndicator.setChecked(false);
										tgbtnLeftIndicator.setEnabled(false);
										tgbtnRightIndicator.setEnabled(false);
										tgbtnLeftIndicator.setTag("USER");
										tgbtnRightIndicator.setTag("USER");
										bEmergencyIndicator = true;
									}
								}
							}
	
							if (!bEmergencyIndicator) {
								// Both sides lit without hazard are treated as hazard. Putting
								// 13=1 adds the key even when it was absent, so the combined blink
								// below drives both toggles in step.
								if ((vdiDatas.get(6) == INDICATOR_ON)
										&& (vdiDatas.get(7) == INDICATOR_ON)) {
									vdiDatas.put(13, 1);
									IndicatorOn = true;
									MainActivity.setCanUsingIndicatorFlag(false);
									tgbtnLeftIndicator.setEnabled(false);
									tgbtnRightIndicator.setEnabled(false);
								} else if ((vdiDatas.get(6) == INDICATOR_ON)
										|| (vdiDatas.get(7) == INDICATOR_ON)) {
									synchronized (MainActivity
											.getActHornActiveLocker()) {
										if (tgbtnRightIndicator.getTag()
												.toString().equals("ON")) {
											stopActRightIndicatorFlash();
											MainActivity.getInstance()
													.CloseRightIndicatorAct();
	
										}
										if (tgbtnLeftIndicator.getTag()
												.toString().equals("ON")) {
											stopActLeftIndicatorFlash();
											MainActivity.getInstance()
													.CloseLeftIndicatorAct();
	
										}
	
										MainActivity.setIsLeftIndicatorAct(false);
										MainActivity.setIsRightIndicatorAct(false);
	
										tgbtnLeftIndicator.setTag("USER");
										tgbtnRightIndicator.setTag("USER");
	
										tgbtnLeftIndicator.setChecked(false);
										tgbtnRightIndicator.setChecked(false);
										tgbtnLeftIndicator.setEnabled(false);
										tgbtnRightIndicator.setEnabled(false);
									}
	
									MainActivity.setCanUsingIndicatorFlag(false);
									IndicatorOn = true;
									if (vdiDatas.containsKey(13))
										vdiDatas.put(13, 0);
	
								}
							}
						}
	
						// Combined blink: the separate timers and phases are cleared, so a side
						// blinking alone afterwards starts again from green.
						if (vdiDatas.containsKey(13)
								&& vdiDatas.get(13) == 1) {// Indicator LEFT/RIGHT
															// same.
	
							indicatorLeftTimer.reset();
							indicatorRightTimer.reset();
	
							bLeftFlashOn = false;
							bRightFlashOn = false;
	
							// A zero reading is taken as the first frame, and both toggles turn
							// green at once.
							if (indicatorAllTimer.getElapsedTime()
									.getElapsedRealtimeMillis() == 0) {
								bAllFlashOn = true;
								tgbtnLeftIndicator
										.setBackground(drLeftIndicatorGreen);
								tgbtnRightIndicator
										.setBackground(drRightIndicatorGreen);
							}
	
							long blinkingTime = indicatorAllTimer
									.getElapsedTime()
									.getElapsedRealtimeMillis();
	
							// Past 333 ms the phase flips and the timer resets, but that check
							// paints nothing; the next check paints the new phase. Example:
							// readings of 0, 120, 240 and 360 ms give green, green, green, then a
							// flip to off.
							if (blinkingTime > blinkingTimeMilliSec) {
								Log.d(ClassName, "All blinkingTime = "
										+ blinkingTime);
								bAllFlashOn = !bAllFlashOn;
								indicatorAllTimer.reset();
	
							} else {
	
								if (bAllFlashOn) {
									tgbtnLeftIndicator
											.setBackground(drLeftIndicatorGreen);
									tgbtnRightIndicator
											.setBackground(drRightIndicatorGreen);
								} else {
									tgbtnLeftIndicator
											.setBackground(drLeftIndicatorOff);
									tgbtnRightIndicator
											.setBackground(drRightIndicatorOff);
								}
							}
	
						} else {
							// Indicator LEFT/RIGHT separately
							indicatorAllTimer.reset();
	
							if (vdiDatas.containsKey(6)) {
								if (vdiDatas.get(6) == INDICATOR_ON) { // Left
	
									// Same zero-reading rule as the combined blink, applied to the
									// left side alone.
									if (indicatorLeftTimer.getElapsedTime()
											.getElapsedRealtimeMillis() == 0) {
										bLeftFlashOn = true;
										indicatorLeftTimer.reset();
										tgbtnLeftIndicator
												.setBackground(drLeftIndicatorGreen);
	
									}
	
									long blinkingTime = indicatorLeftTimer
											.getElapsedTime()
											.getElapsedRealtimeMillis();
	
									if (blinkingTime > blinkingTimeMilliSec) {
										Log.d(ClassName, "Left blinkingTime = "
												+ blinkingTime);
										bLeftFlashOn = !bLeftFlashOn;
	
										indicatorLeftTimer.reset();
									} else {
	
										if (bLeftFlashOn) {
											tgbtnLeftIndicator
													.setBackground(drLeftIndicatorGreen);
										} else {
											tgbtnLeftIndicator
													.setBackground(drLeftIndicatorOff);
	
										}
									}
	
								} else {
									// Left reads off: it is repainted only while some blink is
									// active, so an idle indicator is not redrawn on every update.
									if ((bLeftFlashOn) || (bRightFlashOn)) {
										bLeftFlashOn = false;
										tgbtnLeftIndicator
												.setBackground(drLeftIndicatorOff);
									}
								}
							}
	
							if (vdiDatas.containsKey(7)) {
								if (vdiDatas.get(7) == INDICATOR_ON) { // right
	
									// Mirror of the left-side blink for the right side.
									if (indicatorRightTimer.getElapsedTime()
											.getElapsedRealtimeMillis() == 0) {
										bRightFlashOn = true;
										tgbtnRightIndicator
												.setBackground(drRightIndicatorGreen);
	
									}
	
									long blinkingTime = indicatorRightTimer
											.getElapsedTime()
											.getElapsedRealtimeMillis();
	
									if (blinkingTime > blinkingTimeMilliSec) {
										Log.d(ClassName, "Right blinkingTime = "
												+ blinkingTime);
										bRightFlashOn = !bRightFlashOn;
										indicatorRightTimer.reset();
									} else {
										if (bRightFlashOn) {
											tgbtnRightIndicator
													.setBackground(drRightIndicatorGreen);
	
										} else {
											tgbtnRightIndicator
													.setBackground(drRightIndicatorOff);
	
										}
									}
	
								} else {
									// Mirror of the left-side off handling.
									if ((bLeftFlashOn) || (bRightFlashOn)) {
										bRightFlashOn = false;
										tgbtnRightIndicator
												.setBackground(drRightIndicatorOff);
	
									}
								}
							}
						}
	
						// Both sides read off after an episode: restore the off backgrounds once
						// and re-enable the toggles only for passenger cars. Clearing IndicatorOn
						// keeps this from repeating.
						if ((vdiDatas.containsKey(6)) && (vdiDatas.containsKey(7))) {
							if ((vdiDatas.get(6) == INDICATOR_OFF)
									&& (vdiDatas.get(7) == INDICATOR_OFF)) {
								if (IndicatorOn) {
	
									tgbtnRightIndicator
											.setBackground(drRightIndicatorOff);
									tgbtnLeftIndicator
											.setBackground(drLeftIndicatorOff);
									
									if (AppAttributes.CAR_TYPE == AppAttributes.CarType.PASSENGER_CAR) {
										tgbtnLeftIndicator.setEnabled(true);
										tgbtnRightIndicator.setEnabled(true);
									} else {
										tgbtnLeftIndicator.setEnabled(false);
										tgbtnRightIndicator.setEnabled(false);
									}
	
									IndicatorOn = false;
									bLeftFlashOn = false;
									bRightFlashOn = false;
								}
							}
						}
	
						// Seat belt
						if (vdiDatas.containsKey(9)) {
							if (btnSeatBelt != null) {
								if (vdiDatas.get(9) == 0) {
									btnSeatBelt.setBackground(drSeatOff);
								} else {
									btnSeatBelt.setBackground(drSeatOn);
								}
							}
						}
	
						// HAC
						if (btnHAC != null) {
							if (vdiDatas.containsKey(14)) {
								// Any positive hill-start value shows the on image.
								if (vdiDatas.get(14) > 0) {
									btnHAC.setBackground(drHillStartAssistControlOn);
								} else {
									btnHAC.setBackground(drHillStartAssistControlOff);
								}
							}
						}
	
						// Headlight
						if (btnHeadLight != null) {
							if (vdiDatas.containsKey(12)) {
								// Any nonzero headlight value shows the high-beam on image.
								if (vdiDatas.get(12) == 0) {
									btnHeadLight.setBackground(drHighLampOff);
								} else {
									btnHeadLight.setBackground(drHighLampOn);
								}
							}
						}

						// Trip
						if (infoDatas != null) {
							if (infoDatas.containsKey(3900)) {
								// Locale.US keeps the separator a dot for indexOf. Two rounded
								// decimals are cut to one, so 12.36 gives "12.36" then "12.3", and
								// 12.999 gives "13.00" then "13.0".
								trip = String.format(Locale.US, "%.02f", infoDatas.get(3900));							
								tvTrip.setText(trip.substring(0, trip.indexOf(".") + 2));
							} else
								tvTrip.setText("0.0");
						}
											   
					   // Gives MainActivity a copy of the room-lamp and indicator states that it
					   // can read without touching the views.
					   if (btnRoomLamp == null) {
						   MainActivity.setBtnRoomLampNullStatus(true);
					   } else {
						   MainActivity.setBtnRoomLampNullStatus(false);
					       MainActivity.setBtnRoomLampIsChecked(btnRoomLamp.isChecked());
					   } 
					   
	                   MainActivity.setBtnLeftIndicatorIsChecked(tgbtnLeftIndicator.isChecked());
					   MainActivity.setBtnRightIndicatorIsChecked(tgbtnRightIndicator.isChecked());
					}
				}
			});
		
		    // pause the calling thread for 100 ms
		    try {
				// Blocks the caller after posting. On the UI thread, runOnUiThread would run the
				// repaint inline and then freeze that thread for 100 ms, so this method is meant
				// for a worker thread.
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
		    }
	    }
		
		try {
			// Runs even while paused, so a caller that repeats the call while paused still yields
			// briefly each time.
			Thread.sleep(1);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 24-hour hours and minutes, for example 14:05; the formatter uses the default locale.
	 */
	public String getCurrentTime() {
		return sdfDate.format(new Date());
	}

	/**
	 * Changes made through these toggles still fire this page's listeners.
	 */
	public ToggleButton getLeftIndicatorButton() {
		return tgbtnLeftIndicator;
	}

	public ToggleButton getRightIndicatorButton() {
		return tgbtnRightIndicator;
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Showing the page again asks for info data again; unlike onCreate, it does not request an
		// erase.
		if (!hidden) {
			synchronized (MonitorStates.LOCKER) {
				MonitorStates.hasInfoDataRequest = true;
			} 
		}
	}

	@Override
	public void onDestroy() {
		// The flash runnables repost themselves; they end with the page.
		indicatorActHandler.removeCallbacks(runActLeftIndicatorFlashThread);
		indicatorActHandler.removeCallbacks(runActRightIndicatorFlashThread);
		super.onDestroy();
	}

	/**
	 * The shared timer is reset so the first red phase runs a full 333 ms, and a zero delay runs
	 * the first frame on the handler's next pass.
	 */
	private void startActLeftIndicatorFlash() {
		isActLeftIndicatorPressed = true;
		isActLeftIndicatorFlash = true;
		actIndicatorFlashTimer.reset();
		indicatorActHandler.postDelayed(runActLeftIndicatorFlashThread, 0);
	}

	/**
	 * Public so UpdateTimerValue can cancel a tap-driven flash when vehicle data takes over. The
	 * repaint goes through runOnUiThread, so any thread may call this. Resetting and stopping the
	 * shared timer also halts timing for a running right-side flash.
	 */
	public void stopActLeftIndicatorFlash() {
		isActLeftIndicatorPressed = false;
		indicatorActHandler.removeCallbacks(runActLeftIndicatorFlashThread);
		MainActivity.activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				tgbtnLeftIndicator.setBackground(drLeftIndicatorOff);
			}
		});
		actIndicatorFlashTimer.reset();
		actIndicatorFlashTimer.stop();
	}

	/**
	 * Repaints the left toggle red or off on every pass and flips the phase once the shared timer
	 * exceeds 333 ms, then resets it.
	 */
	private Runnable runActLeftIndicatorFlashThread = new Runnable() {

		@Override
		public void run() {
			actIndicatorFlashTimer.start();
			if (actIndicatorFlashTimer.getTimeMillisecs() > blinkingTimeMilliSec) {
				isActLeftIndicatorFlash = !isActLeftIndicatorFlash;
				actIndicatorFlashTimer.reset();
			}
			if (isActLeftIndicatorFlash) {
				tgbtnLeftIndicator.setBackground(drLeftIndicatorRed);
			} else {
				tgbtnLeftIndicator.setBackground(drLeftIndicatorOff);
			}

			// The zero-delay repost runs this again on the next pass of the queue, so the flash
			// ends only through removeCallbacks in stop or onDestroy.
			indicatorActHandler.postDelayed(this, 0);
		}
	};

	/**
	 * Each tap alternates start and stop according to the pressed flag.
	 */
	private void runActLeftIndicatorFlash() {
		if (!isActLeftIndicatorPressed) {
			startActLeftIndicatorFlash();
		} else {
			stopActLeftIndicatorFlash();
		}
	}

	/**
	 * Mirror of startActLeftIndicatorFlash; it resets the same shared timer.
	 */
	private void startActRightIndicatorFlash() {
		isActRightIndicatorPressed = true;
		isActRightIndicatorFlash = true;
		actIndicatorFlashTimer.reset();

		indicatorActHandler.postDelayed(runActRightIndicatorFlashThread, 0);
	}

	/**
	 * Mirror of stopActLeftIndicatorFlash; stopping it also stops timing for any left-side flash.
	 */
	public void stopActRightIndicatorFlash() {
		isActRightIndicatorPressed = false;
		indicatorActHandler.removeCallbacks(runActRightIndicatorFlashThread);
		MainActivity.activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				tgbtnRightIndicator.setBackground(drRightIndicatorOff);
			}
		});

		actIndicatorFlashTimer.reset();
		actIndicatorFlashTimer.stop();
	}

	/**
	 * Mirror of the left flash runnable, reposting itself until removed.
	 */
	private Runnable runActRightIndicatorFlashThread = new Runnable() {

		@Override
		public void run() {
			actIndicatorFlashTimer.start();

			if (actIndicatorFlashTimer.getTimeMillisecs() > blinkingTimeMilliSec) {
				isActRightIndicatorFlash = !isActRightIndicatorFlash;
				actIndicatorFlashTimer.reset();
			}
			if (isActRightIndicatorFlash) {
				tgbtnRightIndicator.setBackground(drRightIndicatorRed);
			} else {
				tgbtnRightIndicator.setBackground(drRightIndicatorOff);
			}

			indicatorActHandler.postDelayed(this, 0);
		}
	};

	private void runActRightIndicatorFlash() {

		// Each tap alternates start and stop according to the pressed flag.
		if (!isActRightIndicatorPressed) {
			startActRightIndicatorFlash();
		} else {
			stopActRightIndicatorFlash();
		}
	}
}
