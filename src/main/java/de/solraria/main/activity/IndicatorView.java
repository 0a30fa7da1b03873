/*
 * Draws two dots side by side, 20 px from the top and centred horizontally. The dot at index
 * current gets text_color and the other gets buton_text_color. setCurrent accepts only 0 to count
 * - 1 and triggers a redraw.
 */
package de.solraria.main.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import de.solraria.russian.activity.R;

public class IndicatorView extends View {

	/**
	 * count limits setCurrent only; onDraw always draws exactly two circles.
	 */
	int count = 2;
	int current = 0;

	Paint paint = new Paint();
	Paint selected = new Paint();
	int radius = 7;

	public IndicatorView(Context context) {
		super(context);
	}

	public IndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Log.e("Indicator", "" + attrs.getAttributeValue(1));
	}

	public IndicatorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setCurrent(int i) {
		// An out-of-range index is ignored, but invalidate still runs.
		if (i < count && i >= 0)
			current = i;
		invalidate();
	}

	public int getCurrent() {
		return current;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = canvas.getWidth();
		int center_horizontal = width / 2;
		int center_vertical = 20;

		paint.setColor(IndicatorView.this.getResources().getColor(
				R.color.text_color));
		selected.setColor(IndicatorView.this.getResources().getColor(
				R.color.buton_text_color));
		paint.setAntiAlias(true);
		selected.setAntiAlias(true);
		// radius * (2 - 1) equals radius, so the centres sit 7 px either side of the middle,
		// touching there. For a width of 100 they fall at x = 43 and 57, y = 20.
		if (current == 0)
			canvas.drawCircle(center_horizontal - (radius * (2 - 1)),
					center_vertical, radius, paint);
		else
			canvas.drawCircle(center_horizontal - (radius * (2 - 1)),
					center_vertical, radius, selected);

		if (current == 1)
			canvas.drawCircle(
					center_horizontal + (radius * (2 - 1)), center_vertical,
					radius, paint);
		else
			canvas.drawCircle(
					center_horizontal + (radius * (2 - 1)), center_vertical,
					radius, selected);
	}

}
