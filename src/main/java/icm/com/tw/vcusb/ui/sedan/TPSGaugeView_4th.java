/*
 * Throttle gauge that draws a stroked arc. setTargetValue clamps its input to 0–100 and asks for a
 * redraw, and onDraw sweeps the arc in proportion to the stored value.
 */
package icm.com.tw.vcusb.ui.sedan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Throttle gauge: an arc whose sweep follows the target value, 0 to 100.
 */
public class TPSGaugeView_4th extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private float targetValue = 0;

	public TPSGaugeView_4th(Context context) {
		this(context, null);
	}

	public TPSGaugeView_4th(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(12);
		paint.setColor(Color.rgb(30, 170, 60));
	}

	public void setTargetValue(float value) {
		// Example: 150 becomes 100 and -5 becomes 0, so the sweep never goes beyond 270°.
		targetValue = Math.max(0, Math.min(100, value));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The inset of 6 is half the 12-pixel stroke, so the stroke stays inside the view's
		// bounds.
		oval.set(6, 6, getWidth() - 6, getHeight() - 6);
		// The arc starts at 135° and sweeps 270 × value / 100 degrees. For example, a value of 50
		// sweeps 135°.
		canvas.drawArc(oval, 135, 270 * targetValue / 100, false, paint);
	}
}
