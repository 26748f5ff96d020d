/*
 * After each layout, steps the text size down one pixel at a time from the first size seen until
 * the text's measured width fits inside the padded width.
 */
package com.selnovo.puzzledragon.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that shrinks its text until it fits its width.
 */
public class FontFitTextView extends TextView {

	/**
	 * The starting size, captured on the first layout that has inner width. Every later pass
	 * starts its loop from this size.
	 */
	private float mTextSize = 0F;

	public FontFitTextView(Context context) {
		super(context);
	}

	public FontFitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		// With no inner width (before sizing, or padding fills the view), nothing is measured and
		// no starting size is captured.
		if (width <= 0) {
			return;
		}
		String text = getText().toString();
		Paint paint = new Paint(getPaint());
		if (mTextSize == 0F) {
			mTextSize = getTextSize();
		}
		float size = mTextSize;
		// The floor of 1px keeps very long text from driving the size to zero.
		while (size > 1 && paint.measureText(text) > width) {
			size--;
			paint.setTextSize(size);
		}
		if (size != getTextSize()) {
			// The pixel unit matches getTextSize, which reports pixels.
			setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}
}
