/*
 * Shows one trip's results on screen and moves between this page, the main view and a viewer page.
 * onCreate records this page in MainActivity, and onCreateView inflates the layout, looks up its
 * widgets and wires the buttons. showTrip later fills the widgets from a start time, an end time
 * and two maps keyed by integer codes. The driver name is static, so every instance shows and
 * returns the same value.
 */
package icm.com.tw.vcusb.fragment.sedan;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import icm.com.tw.vctruckusb.R;
import icm.com.tw.vcusb.MainActivity;
import icm.com.tw.vcusb.fragment.truck.SettingTable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class ResultsFragment_4th extends Fragment implements ListDialogFragment.ListDialogCallBackContract {

	/**
	 * Shared by all instances and empty until something assigns it; it is copied into tvDriverName
	 * when the view is built and again in showTrip.
	 */
	static String driverName = "";

	TextView tvDate, tvTime, tvVID, tvDriverName, tvStartTime, tvEndTime, tvDistance, 
	tvConsumption, tvAvgConsumption, tvCHG, tvECO, tvPWR, tvTotalHour, tvTotalMinute, tvTotalSeconds,
	tvBurst, tvAgitated, tvEngineStall, tvAccelAbnormal, tvRPMAbnormal;

	private Button btnBack, btnTrips, btnViewer;

	/**
	 * Created once with this fragment, so each viewer click reuses the same instance.
	 */
	private ViewerFragment_4th viewerFragment_4th = new ViewerFragment_4th();

	/**
	 * Lets the anonymous click listeners refer to this fragment, since inside them this would be
	 * the listener.
	 */
	private ResultsFragment_4th instance;

	private View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		instance = this;
		MainActivity.CurrentPage = MainActivity.PageName.RESULTS_FRAGMENT_4TH;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		initView(inflater, container);

		return view;
	}

	private void initView(LayoutInflater inflater, ViewGroup container) {

		// Inflated with attachToRoot false, so the fragment framework, not this call, attaches it
		// to the container; widgets can be looked up only after this.
		view = inflater.inflate(R.layout.truck_asus_1280_800_results_fragment, container, false);
		initComponent();
		tvDriverName.setText(driverName);
		settingComponentEvent();
	}

	public static String getDriverName() {
		return driverName;
	}

	@Override
	public void isNeedUpdateUI(boolean b) {
		if (b) {
			view.invalidate();
		}
	}

	/**
	 * Shows the current trip: from start to end, with the box's freeze counts and info values.
	 */
	public void showTrip(Date start, Date end, HashMap<Integer, Integer> freezeDatas, HashMap<Integer, Float> infoDatas) {
		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
		// Whole seconds between the two times, with milliseconds truncated; a start of 10:00:00
		// and an end of 11:02:05 give 3725, shown below as 1 h, 2 min, 5 s.
		long totalSeconds = (end.getTime() - start.getTime()) / 1000;
		// The date shown is the end date, formatted in the device's default time zone.
		tvDate.setText(new SimpleDateFormat("yyyy-MM-dd").format(end));
		tvDriverName.setText(driverName);
		tvVID.setText(SettingTable.getSettingValue().getContent("VID"));
		tvStartTime.setText(timeFormat.format(start));
		tvEndTime.setText(timeFormat.format(end));
		tvTotalHour.setText(totalSeconds / 3600 + "");
		tvTotalMinute.setText((totalSeconds % 3600) / 60 + "");
		tvTotalSeconds.setText(totalSeconds % 60 + "");
		// A missing key yields null, which String.format prints as the text null rather than
		// failing.
		tvDistance.setText(String.format("%.2f", infoDatas.get(3900)));
		tvConsumption.setText(String.format("%.2f", infoDatas.get(3901)));
		tvAvgConsumption.setText(String.format("%.2f", infoDatas.get(3902)));
		// Counts are shown as plain integers; a missing key shows null.
		tvBurst.setText(freezeDatas.get(3100) + "");
		tvAgitated.setText(freezeDatas.get(3101) + "");
		tvEngineStall.setText(freezeDatas.get(3102) + "");
		tvAccelAbnormal.setText(freezeDatas.get(3103) + "");
	}

	private void settingComponentEvent() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides this fragment rather than removing it, so its widgets and values remain
				// for the next show.
				getFragmentManager().beginTransaction().show(MainActivity.mainviewFragment_4th).hide(instance).commit();
				MainActivity.CurrentPage = MainActivity.PageName.MAINVIEW_FRAGMENT_4TH;
			}
		});

		btnTrips.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ListDialogFragment listDialogFragment = new ListDialogFragment();
				// Makes this fragment the dialog's target, the one that implements
				// ListDialogCallBackContract.
				listDialogFragment.setTargetFragment(instance, 0);
				listDialogFragment.show(getFragmentManager(), "LIST_DIALOG_FRAGMENT");
			}
		});

		btnViewer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
				// Adding a fragment that is already added throws, so the viewer is added only on
				// the first click and only shown afterwards.
				if (!viewerFragment_4th.isAdded())
					fragmentTransaction.add(R.id.framelayout, viewerFragment_4th, "VIEWER_FRAGMENT_4TH");
				fragmentTransaction.show(viewerFragment_4th).hide(instance).commit();
				MainActivity.CurrentPage = MainActivity.PageName.VIEWER_FRAGMENT_4TH;
			}
		});
	}

	private void initComponent() {

		tvDate = (TextView) view.findViewById(R.id.tvDate);
		tvTime = (TextView) view.findViewById(R.id.tvTime);
		tvVID = (TextView) view.findViewById(R.id.tvVID);
		tvDriverName = (TextView) view.findViewById(R.id.tvDriverName);
		tvStartTime = (TextView) view.findViewById(R.id.tvStartTime);
		tvEndTime = (TextView) view.findViewById(R.id.tvEndTime);
		tvDistance = (TextView) view.findViewById(R.id.tvDistance);
		tvConsumption = (TextView) view.findViewById(R.id.tvConsumption);
		tvAvgConsumption = (TextView) view.findViewById(R.id.tvAverageConsumption);
		tvCHG = (TextView) view.findViewById(R.id.tvCHG);
		tvECO = (TextView) view.findViewById(R.id.tvECO);
		tvPWR = (TextView) view.findViewById(R.id.tvPWR);
		tvTotalHour = (TextView) view.findViewById(R.id.tvTotalHour);
		tvTotalMinute = (TextView) view.findViewById(R.id.tvTotalMinute);
		tvTotalSeconds = (TextView) view.findViewById(R.id.tvTotalSeconds);
		tvBurst = (TextView) view.findViewById(R.id.tvBurst);
		tvAgitated = (TextView) view.findViewById(R.id.tvAgitated);
		tvEngineStall = (TextView) view.findViewById(R.id.tvEngineStall);
		tvAccelAbnormal = (TextView) view.findViewById(R.id.tvAccelAbnormal);
		tvRPMAbnormal = (TextView) view.findViewById(R.id.tvRPMAbnormal);
		btnBack = (Button) view.findViewById(R.id.btnBack);
		btnTrips = (Button) view.findViewById(R.id.btnTrips);
		btnViewer = (Button) view.findViewById(R.id.btnViewer);
	}
}
