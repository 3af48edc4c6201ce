/*
 * Fragment that builds one label and one EditText for each setting header. The header list minus
 * its first and last entries gives the settings, and each field is filled from the shared static
 * setting value. Start copies every field back into that value and sets the write request under
 * MonitorStates.LOCKER, which the comm loop turns into a write frame. It then opens the driver
 * dialog. saveTrip and VdiCommand.getWriteRefMemoryCmd read the same static value.
 */
package icm.com.tw.vcusb.fragment.truck;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import icm.com.tw.communication.MonitorStates;
import icm.com.tw.util.sqlite.values.SettingValue;
import icm.com.tw.vctruckusb.R;
import icm.com.tw.vcusb.fragment.sedan.LoginDialogFragment;

/**
 * Settings page: one row per setting, VG to VID. Start copies the fields into the setting value,
 * asks the comm loop to write them into the box and opens the driver dialog.
 */
public class SettingTable extends Fragment {

	/**
	 * Static, so the values outlive the fragment. It starts from the defaults.
	 */
	private static SettingValue settingValue = new SettingValue().getDefaultValue();

	private EditText[] editTexts;

	public static SettingValue getSettingValue() {
		return settingValue;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setting_table_fragment, container, false);
		LinearLayout rows = (LinearLayout) view.findViewById(R.id.settingRows);

		// The headers between setting_table_id and MD5 are the settings.
		editTexts = new EditText[SettingValue.headers.length - 2];
		for (int i = 0; i < editTexts.length; i++) {
			// Adding 1 skips the first header. With N headers, the fields cover headers[1] through
			// headers[N-2].
			String header = SettingValue.headers[i + 1];
			LinearLayout row = new LinearLayout(getActivity());
			TextView label = new TextView(getActivity());
			label.setText(header);
			label.setMinWidth(120);
			editTexts[i] = new EditText(getActivity());
			// The tag keeps the header name, so the Start handler knows which setting each field
			// holds.
			editTexts[i].setTag(header);
			editTexts[i].setMinWidth(200);
			// The field shows the stored value, so a re-created page shows what was last saved by
			// Start.
			editTexts[i].setText(settingValue.getContent(header));
			row.addView(label);
			row.addView(editTexts[i]);
			rows.addView(row);
		}

		Button btnStart = (Button) view.findViewById(R.id.btnStart);
		btnStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (EditText editText : editTexts) {
					// Every field is copied back on each Start, whether or not it was edited.
					settingValue.setContent(editText.getTag().toString(), editText.getText().toString());
				}
				// The flag is set under the lock that the comm loop uses for its take-and-clear,
				// so the request cannot be lost between the loop's copy and its clear.
				synchronized (MonitorStates.LOCKER) {
					MonitorStates.hasWriteRefMemoryRequest = true;
				}
				new LoginDialogFragment().show(getFragmentManager(), "LOGIN_DIALOG");
			}
		});
		return view;
	}
}
