/*
 * Draws one vertical bar for a signal reading scaled between a minimum and a maximum. The bar's
 * paint depends on whether the reading is more than one unit above or below a threshold, or within
 * one unit of it. The value, range and threshold setters invalidate the view so that draw runs
 * again. onSizeChanged supplies the width and height that draw uses, and onMeasure falls back on
 * screen-based sizes taken in init when the layout gives none.
 */
package com.syvorix.detector.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

public class SignalView extends View {

	private Paint mTextPaint;
	private Paint mSignalInPaint;
	private Paint mSignalBelowPaint;
	private Paint mSignalAbovePaint;

	private float signalValue = 60;

	private float minValue = 0;

	private float maxValue = 0;

	private int screenWidth = 480;

	private int screenHeight = 800;

	private int width;

	private int height;

	private String name = "MER";

	/**
	 * Space kept above and below the bar's scale, set to 15 pixels per density unit.
	 */
	private float margin = 0;

	private float thresholdValue;

	public SignalView(Context context, float minValue, float maxValue,
			float thresholdValue) {

		super(context);
		init(context);
		this.maxValue = maxValue;
		this.minValue = minValue;
		this.thresholdValue = thresholdValue;

		// With density 2 the margin is 30 pixels.
		margin = 15 * this.getResources().getDisplayMetrics().density;
	}

	public SignalView(Context context, AttributeSet attrs) {
		// Views inflated from a layout get a fixed 0 to 100 scale with threshold 50.
		super(context, attrs);
		init(context);
		this.maxValue = 100;
		this.minValue = 0;
		this.thresholdValue = 50;
		margin = 15 * this.getResources().getDisplayMetrics().density;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		float dist = this.maxValue - this.minValue;
		// Nothing is drawn when min equals max, which would otherwise divide by zero below.
		if (dist != 0.0f) {
			final float pixelsPerUnit = (height - 2 * margin)
					/ (this.maxValue - this.minValue);// 每个单位的数字占有的像素数量
			// With height 300, margin 15, range 0 to 100 and value 60, each unit is 2.7 pixels.
			// The bar is then 162 pixels tall, and its top sits at 300 - 162 - 15 = 123.
			float signalHeight = pixelsPerUnit
					* (this.signalValue - this.minValue);

			// A difference of 1 or less either way uses mSignalInPaint, so 51 against threshold 50
			// still counts as within the band.
			if ((this.signalValue - this.thresholdValue) > 1) {
				canvas.drawRect(width * 1 / 8, height - signalHeight - margin,
						width * 7 / 8, height - margin, mSignalAbovePaint);
			} else if ((this.signalValue - this.thresholdValue) < -1) {
				canvas.drawRect(width * 1 / 8, height - signalHeight - margin,
						width * 7 / 8, height - margin, mSignalBelowPaint);
			} else {
				canvas.drawRect(width * 1 / 8, height - signalHeight - margin,
						width * 7 / 8, height - margin, mSignalInPaint);
			}

			// 写信号名字
			canvas.drawText(this.name, width * 1 / 6, height, mTextPaint);
			// 写信号值
			canvas.drawText(String.valueOf(this.signalValue), width * 1 / 6,
					height - signalHeight - margin - 10, mTextPaint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int width;
		int height;
		// WRAP_CONTENT takes a quarter of the screen width, and MATCH_PARENT or FILL_PARENT takes
		// the spec's size. Any other value is used directly as a pixel size.
		if (getLayoutParams().width == LayoutParams.WRAP_CONTENT) {
			width = screenWidth / 4;
		} else {
			if (getLayoutParams().width == LayoutParams.MATCH_PARENT
					|| getLayoutParams().width == LayoutParams.FILL_PARENT) {
				width = MeasureSpec.getSize(widthMeasureSpec);
			} else {
				width = getLayoutParams().width;
			}
		}

		if (getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
			height = screenHeight * 2 / 5;
		} else {
			if (getLayoutParams().height == LayoutParams.MATCH_PARENT
					|| getLayoutParams().height == LayoutParams.FILL_PARENT) {
				height = MeasureSpec.getSize(heightMeasureSpec);
			} else {
				height = getLayoutParams().height;
			}
		}

		// A zero size from any branch falls back to the screen-based default, which is 120 by 320
		// with the 480 by 800 defaults.
		width = width == 0 ? screenWidth / 4 : width;
		height = height == 0 ? screenHeight * 2 / 5 : height;

		setMeasuredDimension(width | MeasureSpec.EXACTLY, height
				| MeasureSpec.EXACTLY);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.width = w;
		// The bar area is 30 pixels shorter than the view, leaving room below it for the name
		// drawn at the stored height.
		this.height = h - 30;
	}

	public void setSignalValue(float signalValue) {
		this.signalValue = signalValue;
		this.invalidate();
	}

	public float getSignalValue() {
		return signalValue;
	}

	public float getThresholdValue() {
		return thresholdValue;
	}

	public void setMinSignalValue(float minValue) {
		this.minValue = minValue;
		this.invalidate();
	}

	public void setMaxSignalValue(float maxValue) {
		this.maxValue = maxValue;
		this.invalidate();
	}

	public void setThresholdValue(float thresholdValue) {
		this.thresholdValue = thresholdValue;
		this.invalidate();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	private void init(Context context) {
		this.mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.mTextPaint.setColor(Color.BLACK);
		this.mTextPaint.setTextSize(14 * this.getResources()
				.getDisplayMetrics().density);

		this.mTextPaint.setColor(Color.BLACK);
		this.mSignalInPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.mSignalInPaint.setColor(Color.parseColor("#EAFF01"));

		this.mSignalBelowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.mSignalBelowPaint.setColor(Color.parseColor("#FF0101"));

		this.mSignalAbovePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.mSignalAbovePaint.setColor(Color.parseColor("#01FF01"));

		// Outside an Activity the 480 by 800 defaults stay in place for onMeasure.
		if (context != null && context instanceof Activity) {
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			this.screenWidth = dm.widthPixels;
			this.screenHeight = dm.heightPixels;
		}

	}
}
