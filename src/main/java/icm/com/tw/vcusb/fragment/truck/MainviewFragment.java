package icm.com.tw.vcusb.fragment.truck;

import android.app.Fragment;

/**
 * The truck dashboard; in this build it only holds the model that ColorDialogFragment colours.
 */
public class MainviewFragment extends Fragment {

	/**
	 * Each fragment instance has its own model, made with it.
	 */
	private MainViewFragmentModel mainViewFragmentModel = new MainViewFragmentModel();

	public MainViewFragmentModel getMainViewFragmentModel() {
		return mainViewFragmentModel;
	}
}
