/*
 * Custom view that draws a ring gauge. Attributes read once in the constructor set the colours,
 * ring width, text size, max, text visibility and style. setProgress stores the value and
 * invalidates so onDraw repaints. onDraw draws the background ring, then the progress over it,
 * then the optional percentage, reusing one Paint whose style and width are reset before each
 * part.
 */
package com.syvorix.detector.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.syvorix.dectector.R;

/**
 * 圆环进度条：底环上从12点方向顺时针画出 progress/max 的进度，STROKE 画圆弧，FILL 画扇形；
 * textIsDisplayable 时在圆心写出百分比。属性见 R.styleable.RoundProgressBar。
 */
public class RoundProgressBar extends View {

	public static final int STROKE = 0;
	public static final int FILL = 1;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();

	private int roundColor;
	private int roundProgressColor;
	private float roundWidth;
	private int textColor;
	private float textSize;
	private int max;
	private boolean textIsDisplayable;
	private int style;

	private int progress;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.LTGRAY);
		roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.GREEN);
		// Default sizes are in dp scaled by density, so 5 dp is 10 px at density 2.
		roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 5 * density);
		textColor = a.getColor(R.styleable.RoundProgressBar_textColor, Color.BLACK);
		textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 15 * density);
		max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		style = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// 圆环画在线宽的中线上，整个圆环落在控件内
		float radius = Math.min(cx, cy) - roundWidth / 2;

		// 底环
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		paint.setColor(roundColor);
		canvas.drawCircle(cx, cy, radius, paint);

		// 进度
		paint.setColor(roundProgressColor);
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		// With progress 30 and max 120, the sweep is 90 degrees, a quarter circle.
		float sweep = 360f * progress / max;
		if (style == FILL) {
			paint.setStyle(Paint.Style.FILL);
			canvas.drawArc(oval, -90, sweep, true, paint);
		} else {
			canvas.drawArc(oval, -90, sweep, false, paint);
		}

		// 百分比
		if (textIsDisplayable) {
			// The cast truncates, so progress 2 of 3 shows 66%, not 67%.
			String text = (int) (100f * progress / max) + "%";
			paint.setStyle(Paint.Style.FILL);
			// FILL style and stroke width 0 are set so the text is drawn solid, not outlined with
			// the ring's width.
			paint.setStrokeWidth(0);
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			// The x value centres the text horizontally, and adding half the text size to the
			// baseline puts the text roughly on the vertical centre.
			canvas.drawText(text, cx - paint.measureText(text) / 2, cy + textSize / 2, paint);
		}
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}
}
