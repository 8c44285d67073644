package com.syviNia.antivirus;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.syviNia.adp.work.R;

/**
 * An open ring whose coloured part shows a progress, with the value and a suffix (e.g. "%")
 * in the middle and an optional text in the gap at the bottom. The look comes from the
 * ArcProgress attributes; sizes given to the setters are in pixels.
 */
public class ArcProgress extends View {

	private int progress;
	private int max;
	private float arcAngle;
	private float strokeWidth;
	private int finishedColor;
	private int unfinishedColor;
	private float textSize;
	private int textColor;
	private String suffixText;
	private float suffixTextSize;
	private float suffixTextPadding;
	private String bottomText;
	private float bottomTextSize;

	private Paint arcPaint;
	private Paint textPaint;
	private RectF arcRect = new RectF();

	public ArcProgress(Context context) {
		this(context, null);
	}

	public ArcProgress(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ArcProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ArcProgress, defStyle, 0);
		progress = a.getInt(R.styleable.ArcProgress_arc_progress, 0);
		max = a.getInt(R.styleable.ArcProgress_arc_max, 100);
		arcAngle = a.getFloat(R.styleable.ArcProgress_arc_angle, 288);
		strokeWidth = a.getDimension(R.styleable.ArcProgress_arc_stroke_width, dp(4));
		finishedColor = a.getColor(R.styleable.ArcProgress_arc_finished_color, Color.WHITE);
		unfinishedColor = a.getColor(R.styleable.ArcProgress_arc_unfinished_color, Color.rgb(72, 106, 176));
		textSize = a.getDimension(R.styleable.ArcProgress_arc_text_size, sp(18));
		textColor = a.getColor(R.styleable.ArcProgress_arc_text_color, Color.WHITE);
		suffixText = a.getString(R.styleable.ArcProgress_arc_suffix_text);
		if (suffixText == null) {
			suffixText = "%";
		}
		suffixTextSize = a.getDimension(R.styleable.ArcProgress_arc_suffix_text_size, sp(15));
		suffixTextPadding = a.getDimension(R.styleable.ArcProgress_arc_suffix_text_padding, dp(4));
		bottomText = a.getString(R.styleable.ArcProgress_arc_bottom_text);
		bottomTextSize = a.getDimension(R.styleable.ArcProgress_arc_bottom_text_size, sp(10));
		a.recycle();

		arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeCap(Paint.Cap.ROUND);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	private float dp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	private float sp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
	}

	/**
	 * Values outside 0..max are clamped.
	 */
	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(progress, max));
		invalidate();
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
		invalidate();
	}

	public void setArcAngle(float arcAngle) {
		this.arcAngle = arcAngle;
		invalidate();
	}

	public void setSuffixText(String suffixText) {
		this.suffixText = suffixText;
		invalidate();
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
		invalidate();
	}

	public void setBottomTextSize(float bottomTextSize) {
		this.bottomTextSize = bottomTextSize;
		invalidate();
	}

	public void setStrokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		float diameter = Math.min(width, height) - strokeWidth;
		if (diameter <= 0) {
			return;
		}
		float centerX = getPaddingLeft() + width / 2;
		float centerY = getPaddingTop() + height / 2;
		arcRect.set(centerX - diameter / 2, centerY - diameter / 2, centerX + diameter / 2, centerY + diameter / 2);

		// The gap of the ring is centred at the bottom.
		float startAngle = 270 - arcAngle / 2;
		float finishedAngle = max > 0 ? arcAngle * progress / max : 0;
		arcPaint.setStrokeWidth(strokeWidth);
		arcPaint.setColor(unfinishedColor);
		canvas.drawArc(arcRect, startAngle, arcAngle, false, arcPaint);
		if (finishedAngle > 0) {
			arcPaint.setColor(finishedColor);
			canvas.drawArc(arcRect, startAngle, finishedAngle, false, arcPaint);
		}

		String value = String.valueOf(progress);
		textPaint.setColor(textColor);
		textPaint.setTextSize(textSize);
		float valueWidth = textPaint.measureText(value);
		float suffixWidth = 0;
		boolean hasSuffix = suffixText != null && suffixText.length() > 0;
		if (hasSuffix) {
			textPaint.setTextSize(suffixTextSize);
			suffixWidth = suffixTextPadding + textPaint.measureText(suffixText);
		}
		float textLeft = centerX - (valueWidth + suffixWidth) / 2;
		textPaint.setTextSize(textSize);
		float baseline = centerY - (textPaint.descent() + textPaint.ascent()) / 2;
		canvas.drawText(value, textLeft, baseline, textPaint);
		if (hasSuffix) {
			textPaint.setTextSize(suffixTextSize);
			canvas.drawText(suffixText, textLeft + valueWidth + suffixTextPadding, baseline, textPaint);
		}

		if (bottomText != null && bottomText.length() > 0) {
			textPaint.setTextSize(bottomTextSize);
			float bottomWidth = textPaint.measureText(bottomText);
			canvas.drawText(bottomText, centerX - bottomWidth / 2, centerY + diameter / 2 - textPaint.descent(), textPaint);
		}
	}
}
