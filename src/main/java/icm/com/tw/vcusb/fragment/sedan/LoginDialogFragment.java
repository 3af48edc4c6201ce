/*
 * Dialog that asks for the driver's name. Its text box has a change listener that receives this
 * fragment, and getAllUserNameFromDB returns the stored names starting with a given prefix. OK
 * stores the name where saveTrip's user_name comes from, then adds the dashboard over the hidden
 * setting page in one transaction and closes the dialog.
 */
package icm.com.tw.vcusb.fragment.sedan;

import android.app.DialogFragment;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import icm.com.tw.vctruckusb.R;
import icm.com.tw.vcusb.MainActivity;

/**
 * Asks for the driver's name, offering the names already stored, then shows the dashboard.
 */
public class LoginDialogFragment extends DialogFragment {

	String[] userNames;
	ArrayAdapter<String> mAdapter;
	AutoCompleteTextView mAutoCompleteTextView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// requestWindowFeature must be called before the dialog's content is set, so it comes
		// before the view is inflated.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.login_dialog_fragment, container);

		mAutoCompleteTextView = (AutoCompleteTextView) view.findViewById(R.id.actvDriverName);
		mAutoCompleteTextView.addTextChangedListener(new CustomAutoCompleteTextChangedListener(getActivity(),
				getActivity(), this, new ResultModel()));

		Button btnOK = (Button) view.findViewById(R.id.btnOK);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// saveTrip takes user_name from ResultsFragment_4th.getDriverName().
				ResultsFragment_4th.driverName = mAutoCompleteTextView.getText().toString();
				getFragmentManager().beginTransaction()
						.add(R.id.framelayout, MainActivity.mainviewFragment_4th, "MAINVIEW_FRAGMENT_4TH")
						.hide(MainActivity.settingTableFragment)
						.commit();
				// The page name is updated along with the transaction so that CurrentPage matches
				// the page now shown.
				MainActivity.CurrentPage = MainActivity.PageName.MAINVIEW_FRAGMENT_4TH;
				dismiss();
			}
		});
		return view;
	}

	/**
	 * The distinct driver names that start with prefix, or null when there are none.
	 */
	public String[] getAllUserNameFromDB(String prefix) {
		// Unlike LIKE, the substr comparison is case-sensitive and treats % and _ literally. For
		// example, the prefix "Jo" matches "John" but not "john". The one bound value fills both
		// ?1 slots.
		Cursor cursor = MainActivity.getDBHelper().getReadableDatabase().rawQuery(
				"select distinct user_name from UserTable where substr(user_name, 1, length(?1)) = ?1",
				new String[] { prefix });
		String[] names = null;
		// When nothing matches, the method returns null rather than an empty array, so callers
		// must check for null.
		if (cursor.getCount() > 0) {
			names = new String[cursor.getCount()];
			// The cursor starts before the first row, so moveToNext both moves it and ends the
			// loop after the last row.
			for (int i = 0; cursor.moveToNext(); i++) {
				names[i] = cursor.getString(0);
			}
		}
		cursor.close();
		return names;
	}
}
