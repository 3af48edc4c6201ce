/*
 * Shows the colour dialog for a hand-made button tagged "btnPark" and checks which radio button
 * starts checked. It then checks that OK stores the choice in the park background and in the
 * static index, while Cancel leaves them unchanged. A second test checks that the dialog comes
 * back after the activity is recreated.
 */
package icm.com.tw.vcusb;

import android.app.Dialog;
import android.widget.Button;
import android.widget.RadioButton;

import icm.com.tw.vctruckusb.R;
import icm.com.tw.vcusb.fragment.truck.ColorDialogFragment;
import icm.com.tw.vcusb.fragment.truck.MainViewFragmentModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ColourDialogTest extends AppRun {

	private Dialog showFor(Button park) {
		new ColorDialogFragment(park).show(activity.getFragmentManager(), "COLOR_DIALOG");
		// Running the looper lets the fragment transaction finish, so that the dialog exists
		// before it is read.
		pump();
		return ShadowDialog.getLatestDialog();
	}

	private Button startWithParkButton() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		Button park = new Button(activity);
		park.setTag("btnPark");
		return park;
	}

	@Test
	public void okKeepsTheChosenColourAndCancelDoesNot() {
		Button park = startWithParkButton();
		// The static index decides which radio button is checked when the dialog opens: 0 here
		// gives red.
		ColorDialogFragment.parkCurrentIndex = 0;
		MainViewFragmentModel model = MainActivity.mainview_fragment.getMainViewFragmentModel();

		Dialog dialog = showFor(park);
		assertTrue(dialog.<RadioButton>findViewById(R.id.radioBtnRed).isChecked());
		dialog.findViewById(R.id.radioBtnBlue).performClick();
		dialog.findViewById(R.id.btnOK).performClick();
		assertEquals(R.drawable.pblue_on, resId(model.getParkBackGround()));
		// Choosing blue and pressing OK stores index 3.
		assertEquals(3, ColorDialogFragment.parkCurrentIndex);

		dialog = showFor(park);
		dialog.findViewById(R.id.radioBtnGreen).performClick();
		dialog.findViewById(R.id.btnCancel).performClick();
		// Cancel leaves the blue background in place, even though green was clicked.
		assertEquals(R.drawable.pblue_on, resId(model.getParkBackGround()));
	}

	@Test
	public void dialogComesBackAfterARestart() {
		Button park = startWithParkButton();
		ColorDialogFragment.parkCurrentIndex = 3;
		showFor(park);

		// Index 3 is set before the recreate, so the restored dialog should open with blue
		// checked.
		controller.recreate();
		activity = controller.get();
		pump();
		assertTrue(ShadowDialog.getLatestDialog().<RadioButton>findViewById(R.id.radioBtnBlue).isChecked());
	}
}
