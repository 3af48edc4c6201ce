package icm.com.tw.util.ui;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

/**
 * Gives a TextView a glow: a shadow layer of the given radius and colour around its text.
 */
public class GlowingText {

	public GlowingText(Activity activity, Context context, TextView view, float glowRadius, int glowColor) {
		// Zero x and y offsets centre the shadow, so it spreads evenly as a glow.
		view.setShadowLayer(glowRadius, 0, 0, glowColor);
	}
}
