/*
 * Has no assertions. Each turn of its loop runs at most 200 due main-looper tasks and compares
 * CurrentPage with the page last printed. When the page has changed, it walks the visible views
 * under the frame layout to collect their texts, then sleeps 20 ms so the app's own threads keep
 * running.
 */
package icm.com.tw.vcusb;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import icm.com.tw.vctruckusb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app against the device stand-in, keeps its main looper going for about ten seconds
 * and prints each page it reaches with the texts shown there.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity.PageName shown = null;
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			for (int i = 0; i < 200 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
			// Prints only when the page changes, not on every turn.
			if (MainActivity.CurrentPage != shown) {
				shown = MainActivity.CurrentPage;
				List<String> texts = new ArrayList<>();
				collectTexts(controller.get().findViewById(R.id.framelayout), texts);
				System.out.println("Page " + shown + ": " + texts);
			}
			Thread.sleep(20);
		}
		controller.pause().stop().destroy();
	}

	private static void collectTexts(View view, List<String> texts) {
		// A view that is not visible hides its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and edit texts are TextViews as well, so their texts are collected too.
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
