package icm.com.tw.vcusb.ui.sedan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The dashboard's small gauge; nothing drives it yet.
 */
public class MiniGaugeView_4th extends View {

	public MiniGaugeView_4th(Context context) {
		super(context);
	}

	/**
	 * This is the constructor that layout inflation calls.
	 */
	public MiniGaugeView_4th(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
