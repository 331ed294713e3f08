/*
 * Lays out the tab views of SlidingTabLayout in a row and draws the selection indicator under
 * them. SlidingTabLayout feeds it the pager's current position and scroll fraction through
 * setIndicatorPosition. onDraw then slides the indicator and blends its color between the current
 * and next tab. Colors come from the custom colorizer when one is set, otherwise from a default
 * that cycles through a color array.
 */
package com.renvato.liga1.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

class TabStrip extends LinearLayout {

	private final int bottomBorderThickness;
	private final Paint bottomBorderPaint;

	private final int selectedIndicatorThickness;
	private final Paint selectedIndicatorPaint;

	private final int bottomBorderColor;

	private int selectedPosition;
	private float positionOffset;

	private SlidingTabLayout.TabColorizer customColorizer;
	private final SimpleTabColorizer defaultColorizer;

	TabStrip(Context context) {
		this(context, null);
	}

	TabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);

		// LinearLayout skips onDraw by default; without this call the indicator would never be
		// drawn.
		setWillNotDraw(false);

		final float density = getResources().getDisplayMetrics().density;

		TypedValue outValue = new TypedValue();
		context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);

		// The border uses the theme's foreground color with only its alpha replaced.
		bottomBorderColor = withAlpha(outValue.data, (byte) 0x26);

		defaultColorizer = new SimpleTabColorizer();
		defaultColorizer.setColors(0xFF33B5E5);

		// 0 times density is 0 pixels at any density, so the border rectangle drawn in onDraw has
		// no height.
		bottomBorderThickness = (int) (0f * density);
		bottomBorderPaint = new Paint();
		bottomBorderPaint.setColor(bottomBorderColor);

		selectedIndicatorThickness = (int) (3 * density);
		selectedIndicatorPaint = new Paint();
	}

	private static int withAlpha(int color, byte alpha) {
		return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
	}

	/**
	 * Weights color1 by ratio and color2 by the rest, dropping alpha: ratio 0.25 with red channels
	 * 0 and 200 gives 0*0.25 + 200*0.75 = 150.
	 */
	private static int blendColors(int color1, int color2, float ratio) {
		final float inverseRatio = 1f - ratio;

		float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
		float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
		float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);

		return Color.rgb((int) r, (int) g, (int) b);
	}

	void setIndicatorPosition(int position, float positionOffset) {
		this.selectedPosition = position;
		this.positionOffset = positionOffset;
		invalidate();
	}

	void setCustomTabColorizer(SlidingTabLayout.TabColorizer customTabColorizer) {
		this.customColorizer = customTabColorizer;
		invalidate();
	}

	void setIndicatorColors(int... colors) {
		customColorizer = null;
		defaultColorizer.setColors(colors);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		final int height = getHeight();
		final int childCount = getChildCount();

		final SlidingTabLayout.TabColorizer tabColorizer = customColorizer != null ? customColorizer : defaultColorizer;

		// Draw the selected tab indicator
		if (childCount > 0) {
			View selectedTitle = getChildAt(selectedPosition);
			int left = selectedTitle.getLeft();
			int right = selectedTitle.getRight();
			int color = tabColorizer.getIndicatorColor(selectedPosition);

			// Applies only mid-scroll and when a next tab exists. At offset 0.5, with the current
			// tab spanning 0–100 and the next 100–220, the indicator spans 50–160.
			if (positionOffset > 0f && selectedPosition < (getChildCount() - 1)) {
				int nextColor = tabColorizer.getIndicatorColor(selectedPosition + 1);
				if (color != nextColor) {
					color = blendColors(nextColor, color, positionOffset);
				}

				// Draw the selection partway between the tabs
				View nextTitle = getChildAt(selectedPosition + 1);
				left = (int) (positionOffset * nextTitle.getLeft() + (1.0f - positionOffset) * left);
				right = (int) (positionOffset * nextTitle.getRight() + (1.0f - positionOffset) * right);
			}

			selectedIndicatorPaint.setColor(color);

			canvas.drawRect(left, height - selectedIndicatorThickness, right, height, selectedIndicatorPaint);
		}

		// Thin underline along the entire bottom edge
		canvas.drawRect(0, height - bottomBorderThickness, getWidth(), height, bottomBorderPaint);

	}

	private static class SimpleTabColorizer implements SlidingTabLayout.TabColorizer {
		private int[] colors;

		@Override
		public final int getIndicatorColor(int position) {
			// Positions wrap around the array: with three colors, position 4 uses colors[1]. An
			// empty array makes the modulo divide by zero, so at least one color is needed.
			return colors[position % colors.length];
		}

		void setColors(int... colors) {
			this.colors = colors;
		}
	}
}
