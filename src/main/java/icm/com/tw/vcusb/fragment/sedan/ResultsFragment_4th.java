package icm.com.tw.vcusb.fragment.sedan;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import icm.com.tw.vctruckusb.R;
import icm.com.tw.vcusb.MainActivity;

public class ResultFragment_4th extends Fragment {

	private TextView tvDate, tvTime, tvVID, tvDriverName, tvStartTime, tvEndTime, tvDistance, 
	tvConsumption, tvAvgConsumption, tvCHG, tvECO, tvPWR, tvTotalHour, tvTotalMinute, tvTotalSeconds,
	tvBurst, tvAgitated, tvEngineStall, tvAccelAbnormal, tvRPMAbnormal;

	private Button btnBack;

	private ResultFragment_4th instance;

	private View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		instance = this;
		// The current page is recorded at fragment creation, before any view exists. It stays in
		// this static field until another page overwrites it.
		MainActivity.CurrentPage = MainActivity.PageName.RESULT_FRAGMENT_4TH;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		initView(inflater, container);

		return view;
	}

	private void initView(LayoutInflater inflater, ViewGroup container) {

		// attachToRoot is false because the fragment returns this view and the framework adds it
		// to the container. Attaching it here as well would add it twice.
		view = inflater.inflate(R.layout.truck_asus_1280_800_results_fragment, container, false);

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
	}
}
