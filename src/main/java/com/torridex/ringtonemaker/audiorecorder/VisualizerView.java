/*
 * Draws 26 columns of stacked horizontal bars whose heights follow FFT magnitudes.
 * updateVisualizer turns interleaved real and imaginary bytes into magnitudes, scales each to a
 * level, and lets a column jump up at once but fall by one bar per update; onDraw paints the
 * levels kept in mData. onLayout scales stroke size and gaps from the view size relative to a 480
 * by 160 design. Clearing mDataEn makes every column decay toward zero on later updates.
 */
package com.torridex.ringtonemaker.audiorecorder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.evnoto.audio.mp3.cutter.ringtone.maker.R;

public class VisualizerView extends View {
	protected static final int CYLINDER_NUM = 26;
	private static final int DN_SW = 6;
	private static final int DN_W = 480;
	private static final int DN_SL = 14;
	private static final int DN_H = 160;
	protected static final int MAX_LEVEL = 13;
	private int hgap = 0;
	private int vgap = 0;
	private int levelStep = 0;
	private float strokeWidth = 0;
	private float strokeLength = 0;
	
	protected Paint mPaint = null;
	/**
	 * Current bar count per column; keeps its values between updates so falling columns decay one
	 * step at a time.
	 */
	protected byte[] mData = new byte[CYLINDER_NUM];
	boolean mDataEn = true;
	
	public VisualizerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		init();
	}

	public VisualizerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public VisualizerView(Context context) {
		this(context, null, 0);
		
	}
	
	private void init() {
		// Magnitudes are divided by this, so a magnitude of 45 becomes 5 bars.
		levelStep = 9;
		
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(getResources().getColor(R.color.mhm_color_snowwhite));
	}
	

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		float w = right - left;
		float h = bottom - top;

		// Example for a 960 by 320 view: strokeWidth 12, strokeLength 28, hgap (960 - 728) / 27 =
		// 8, vgap 320 / 15 = 21.
		strokeWidth = DN_SW * (h / DN_H);
		strokeLength = DN_SL * (w / DN_W);
		// calculate hgap
		hgap = (int) ((w - CYLINDER_NUM * strokeLength) / (CYLINDER_NUM + 1));
		
		vgap = (int) (h / (MAX_LEVEL + 2));
		mPaint.setStrokeWidth(strokeWidth);
	}
	
	protected void drawCylinder(Canvas canvas, float x, byte level) {
		// Negative levels draw nothing.
		if (level < 0 ) {
			level = 0;
		}
		float y = 0;
		for (byte i = 0; i < level; i++) {
			// Bar i sits (i + 1) gaps above the bottom edge, so bar 0 is one vgap up and each next
			// bar one vgap higher.
			y = getHeight() - vgap * i - vgap;
			canvas.drawLine(x, y, x + strokeLength, y, mPaint);
		}
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		for (int i = 0; i < CYLINDER_NUM; i++) {
			// Column i starts at hgap + strokeWidth / 2 + i * (hgap + strokeLength).
			drawCylinder(canvas, (hgap + strokeWidth / 2) + (hgap + strokeLength) * i, mData[i]);
		}
	}
	
	public void updateVisualizer(byte[] fft) {
		// Needs at least 52 input bytes, since the column loop reads index CYLINDER_NUM.
		byte[] newFFT = new byte[fft.length / 2 + 1];

		if (mDataEn) {
			// magnitude of each FFT bin from its real and imaginary parts
			newFFT[0] = (byte) Math.abs(fft[1]);
			// Slot 0 is already filled, so pairs from index 2 land from slot 1 on.
			int j = 1;

			// Each step reads one pair; for example bytes 3 and 4 give a magnitude of 5.
			for (int i = 2; i < fft.length; ) {
				// Capped at 127, so a loud bin is not wrapped to a short bar by the cast.
				newFFT[j] = (byte) Math.min(Byte.MAX_VALUE, Math.hypot(fft[i], fft[i + 1]));
				i += 2;
				j += 1;
			}
		} else {
			// Zeroed bins make every column lose one bar per update until empty.
			for (int i = 0; i < CYLINDER_NUM; i++) {
				newFFT[i] = 0;
			}
		}

		for (int j = 0; j < CYLINDER_NUM; j++) {
			// Column j reads bin 26 - j, so the leftmost column shows bin 26, the rightmost bin 1,
			// and bin 0 is never drawn.
			byte level = (byte) (Math.abs(newFFT[CYLINDER_NUM - j]) / levelStep);
			// Rising levels apply at once; otherwise the column drops one bar, never below zero.
			if (level > mData[j]) {
				mData[j] = level;
			} else if (mData[j] > 0){
				mData[j]--;
			}
		}
		// postInvalidate lets this run off the UI thread.
		postInvalidate();

	}
}
