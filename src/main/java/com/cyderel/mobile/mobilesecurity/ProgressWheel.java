/*
 * A custom view that draws a circular progress arc with a large percentage line and a smaller
 * status line centered inside it. XML attributes are read once in the constructor. Bounds and
 * paints are rebuilt only in onSizeChanged, so setters such as setTextColor take effect at the
 * next size change. Text is stored as one newline-separated string: its first line is drawn big
 * and its second small. setProgress and incrementProgress post a message to a Handler that calls
 * invalidate, and stopSpinning removes pending messages.
 */
package com.cyderel.mobile.mobilesecurity;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

public class ProgressWheel extends View {
	
	// Sizes
	public int viewHeight = 0;
	public int viewWidth = 0;
	
	// Padding
	public int topOffset = 5, bottomOffset = 5, leftOffset = 5, rightOffset = 5;
	public int centerX = 100;
	public int circleThickness = 20;
	public int innerThickness = 10;
	public int outerThickness = 20;

	public int bigTextSize = 100;
	public int textSize = 20;
	
	// Default ProgressWheel colours
	public int barColor = 0xAA000000;
	public int innerCircleColor = 0xFF3FBD50;
	public int fillColor = 0x00000000;
	public int outerCircleColor = 0xAADDDDDD;
	public int textColor = 0xFF000000;
	
	// Paints
	public Paint circlePaint = new Paint();
	public Paint innerPaint = new Paint();
	public Paint fillPaint = new Paint();
	public Paint outerPaint = new Paint();
	public Paint smallTextPaint = new Paint();
	public Paint bigTextPaint = new Paint();
	
	// Rectangles
	public RectF circleBounds = new RectF();
	public RectF innerBounds = new RectF();
			
	// Animation
	public int borderWidth = 2;
	public int spinSpeed = 0;
	
	// Other
	public Handler invalidateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			invalidate();
		}
	};
	
	public int progress = 0;
	public boolean isSpinning = false;
	public String text = "";
	public String[] textLines = {};

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		parseAttributes(context.obtainStyledAttributes(attrs, R.styleable.ProgressWheel));
		setText("0%\n" + getResources().getString(R.string.start_scan));
	}
	
	private void parseAttributes(TypedArray a) {
		circleThickness = (int) a.getDimension(R.styleable.ProgressWheel_circleThickness, circleThickness);
		outerThickness = (int) a.getDimension(R.styleable.ProgressWheel_outerThickness, outerThickness);
		borderWidth = (int) a.getDimension(R.styleable.ProgressWheel_rimWidth, borderWidth);
		spinSpeed = (int) a.getInteger(R.styleable.ProgressWheel_spinSpeed, spinSpeed);
		// Negative speeds from XML are clamped to zero.
		if (spinSpeed < 0) {
			spinSpeed = 0;
		}
		
		barColor = a.getColor(R.styleable.ProgressWheel_circleColor, barColor);
		textSize = (int) a.getDimension(R.styleable.ProgressWheel_textSize, textSize);
		textColor = a.getColor(R.styleable.ProgressWheel_textColor, textColor);
		if (a.hasValue(R.styleable.ProgressWheel_text)) {
			setText(a.getString(R.styleable.ProgressWheel_text));
		}
		
		outerCircleColor = a.getColor(R.styleable.ProgressWheel_rimColor, outerCircleColor);
		fillColor = a.getColor(R.styleable.ProgressWheel_fillColor, fillColor);
		a.recycle();
	}

	/**
	 * Fits a square into the view by splitting the extra width or height evenly on both sides. For
	 * a 300×200 view with no padding: minValue 200, xOffset 100, left and right 50, top and bottom
	 * 0. With thickness 20, circleBounds is (70, 20, 190, 140) and centerX is 115.
	 */
	private void setupBounds() {
		// Width should equal to Height, find the min value to steup the circle
		int minValue = Math.min(viewWidth, viewHeight);
		
		// Calc the Offset if needed
		int xOffset = viewWidth - minValue;
		int yOffset = viewHeight - minValue;

		// Add the offset
		topOffset = getPaddingTop() + (yOffset / 2);
		bottomOffset = getPaddingBottom() + (yOffset / 2);
		leftOffset = getPaddingLeft() + (xOffset / 2);
		rightOffset = getPaddingRight() + (xOffset / 2);

		circleBounds = new RectF(leftOffset + circleThickness, topOffset + circleThickness, getWidth() - rightOffset - circleThickness - 40, getHeight() - bottomOffset - circleThickness - 40);
		centerX = ((getWidth() - rightOffset - circleThickness) / 2);
	}
	
	private void setupPaints() {
		circlePaint.setColor(barColor);
		circlePaint.setAntiAlias(true);
		circlePaint.setStyle(Style.STROKE);
		circlePaint.setStrokeWidth(circleThickness);

		innerPaint.setColor(innerCircleColor);
		innerPaint.setAntiAlias(true);
		innerPaint.setStyle(Style.STROKE);
		innerPaint.setStrokeWidth(innerThickness);

		outerPaint.setColor(outerCircleColor);
		outerPaint.setAntiAlias(true);
		outerPaint.setStyle(Style.STROKE);
		outerPaint.setStrokeWidth(outerThickness);

		fillPaint.setColor(fillColor);
		fillPaint.setAntiAlias(true);
		fillPaint.setStyle(Style.FILL);

		smallTextPaint.setColor(textColor);
		smallTextPaint.setStyle(Style.FILL);
		smallTextPaint.setAntiAlias(true);
		smallTextPaint.setTextSize(textSize);

		bigTextPaint.setColor(textColor);
		bigTextPaint.setStyle(Style.FILL);
		bigTextPaint.setAntiAlias(true);
		bigTextPaint.setTextSize(bigTextSize);
	}
	
	/**
	 * Advances the progress by one step and updates the text.
	 */
	public void incrementProgress() {
		isSpinning = false;
		progress++;
		// Progress is counted out of 100 here, so 25 steps shows "25%".
		setText((Math.round(((float) progress /100)*100)) + "%\n" + getResources().getString(R.string.scanning_storage));
		invalidateHandler.sendEmptyMessage(0);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Draw the arcs to the canvas

		canvas.drawArc(circleBounds, -90, Math.round(((float) progress /100)*360), false, circlePaint);
		canvas.drawArc(innerBounds, -90, Math.round(((float) progress /100)*360), false, innerPaint);
		// split returns at least one element for any non-null string, and the constructor always
		// calls setText, so index 0 exists.
		String centrePercent = textLines[0];
		float bigTextWidth = bigTextPaint.measureText(centrePercent) / 2f;
		// Subtracting half the measured text width centers the text horizontally.
		float bigTextXOffset = (getWidth() / 2) - bigTextWidth;
		float bigTextYOffset = (getHeight() / 2) + topOffset;
		canvas.drawText(centrePercent, bigTextXOffset, bigTextYOffset, bigTextPaint);
		if(textLines.length > 1) {
			String centreText = textLines[1];
			float textWidth = smallTextPaint.measureText(centreText) / 2f;
			float xOffset = (getWidth() / 2) - textWidth;
			// The status line sits below the percentage by half the size difference: 40 pixels
			// with the default sizes of 100 and 20.
			float yOffset = (getHeight() / 2) + (bigTextSize - textSize)/2 + topOffset;
			canvas.drawText(centreText, xOffset, yOffset, smallTextPaint);
		}
	}
	
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;
		setupBounds();
		setupPaints();
		invalidate();
	}

	public void resetCount() {
		progress = 0;
		// Calls invalidate directly rather than through the Handler, so this must run on the
		// view's thread.
		setText("0%\n" + getResources().getString(R.string.scan_start));
		invalidate();
	}

	public void setBigTextSize(int textSize) {
		this.bigTextSize = textSize;
	}
	
	public void setProgress(int value, String scanStatus) {
		isSpinning = false;
		progress = value;
		// The value is shown unchanged as the percentage and also sets the arc's sweep.
		setText(value+"%\n"+scanStatus);
		invalidateHandler.sendEmptyMessage(0);
	}
	
	public void setText(String text) {
		this.text = text;
		this.textLines = this.text.split("\n");
	}
	
	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}
	
	/**
	 * Resets progress but leaves the text as it is and does not redraw. Removing messages drops
	 * any redraw that is still pending.
	 */
	public void stopSpinning() {
		isSpinning = false;
		progress = 0;
		invalidateHandler.removeMessages(0);
	}
}
