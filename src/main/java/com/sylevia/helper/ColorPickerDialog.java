/*
 * A dialog whose single custom view draws a colour ring around a filled centre circle, sized from
 * screen density. Dragging on the ring sets the centre's colour from the touch angle. A press that
 * starts in the centre is tracked separately: it highlights the circle, and releasing inside it
 * closes the dialog and passes the colour to the listener. mTrackingCenter and mHighlightCenter
 * carry that press from one touch event to the next and into onDraw.
 */
package com.sylevia.helper;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

/**
 * 颜色选择对话框：在色环上拖动选色，中间圆显示当前颜色，点中间圆确定。The chosen colour goes to
 * OnColorChangedListener.colorChanged and the dialog closes.
 */
public class ColorPickerDialog extends Dialog {

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	private OnColorChangedListener mListener;
	private int mInitialColor;

	public ColorPickerDialog(Context context, OnColorChangedListener listener,
			int initialColor) {
		super(context);
		mListener = listener;
		mInitialColor = initialColor;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new ColorPickerView(getContext(), mInitialColor));
		setTitle("选择颜色");
	}

	private class ColorPickerView extends View {
		/**
		 * There are seven stops with red at both ends, so the sweep closes without a seam and the
		 * ring has six equal segments.
		 */
		private final int[] mColors = { 0xFFFF0000, 0xFFFF00FF, 0xFF0000FF,
				0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000 };
		private Paint mPaint;
		private Paint mCenterPaint;
		private int mCenter;
		private int mCenterRadius;
		private boolean mTrackingCenter;
		private boolean mHighlightCenter;

		ColorPickerView(Context c, int color) {
			super(c);
			float density = getResources().getDisplayMetrics().density;
			// mCenter is both half the view's side and the centre coordinate. At density 2 it is
			// 200 px, with a 64 px centre radius and a 64 px ring.
			mCenter = (int) (100 * density);
			mCenterRadius = (int) (32 * density);
			mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			// The gradient is centred at 0,0 because onDraw moves the canvas origin to the view's
			// centre before drawing.
			mPaint.setShader(new SweepGradient(0, 0, mColors, null));
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(32 * density);
			mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mCenterPaint.setColor(color);
			mCenterPaint.setStrokeWidth(5 * density);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// The stroke is drawn centred on the path, so pulling r in by half its width keeps the
			// ring inside the view. At density 2, r = 200 - 32 = 168, and the ring covers 136 to
			// 200 px from the centre.
			float r = mCenter - mPaint.getStrokeWidth() * 0.5f;
			canvas.translate(mCenter, mCenter);
			canvas.drawOval(new RectF(-r, -r, r, r), mPaint);
			canvas.drawCircle(0, 0, mCenterRadius, mCenterPaint);
			if (mTrackingCenter) {
				// 按住中间圆时加一道外圈
				int c = mCenterPaint.getColor();
				mCenterPaint.setStyle(Paint.Style.STROKE);
				// The outline is fully opaque while the finger is inside the centre and half
				// transparent once it slides out.
				mCenterPaint.setAlpha(mHighlightCenter ? 0xFF : 0x80);
				canvas.drawCircle(0, 0, mCenterRadius + mCenterPaint.getStrokeWidth(), mCenterPaint);
				mCenterPaint.setStyle(Paint.Style.FILL);
				// Style and colour are restored afterwards; setAlpha changed the colour that
				// confirming the dialog reports.
				mCenterPaint.setColor(c);
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The size is fixed at twice mCenter and ignores the parent's measure specs.
			setMeasuredDimension(mCenter * 2, mCenter * 2);
		}

		/** colour at unit (0..1) round the ring */
		private int interpColor(float unit) {
			if (unit <= 0) {
				return mColors[0];
			}
			if (unit >= 1) {
				return mColors[mColors.length - 1];
			}
			// The unit position is scaled onto the six segments. For example, unit 0.25 gives p =
			// 1.5, so i = 1 and the fraction is 0.5, halfway between the second and third stops.
			float p = unit * (mColors.length - 1);
			int i = (int) p;
			p -= i;
			int c0 = mColors[i];
			int c1 = mColors[i + 1];
			return Color.argb(ave(Color.alpha(c0), Color.alpha(c1), p),
					ave(Color.red(c0), Color.red(c1), p),
					ave(Color.green(c0), Color.green(c1), p),
					ave(Color.blue(c0), Color.blue(c1), p));
		}

		private int ave(int s, int d, float p) {
			// This is linear interpolation rounded to the nearest integer: s = 0, d = 255, p = 0.5
			// gives 0 + round(127.5) = 128.
			return s + Math.round(p * (d - s));
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX() - mCenter;
			float y = event.getY() - mCenter;
			// x and y are relative to the centre, so this is the distance test against the centre
			// circle.
			boolean inCenter = Math.sqrt(x * x + y * y) <= mCenterRadius;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mTrackingCenter = inCenter;
				if (inCenter) {
					mHighlightCenter = true;
					invalidate();
					break;
				}
			// A DOWN outside the centre has no break and falls through here, so touching the ring
			// picks a colour at once.
			case MotionEvent.ACTION_MOVE:
				if (mTrackingCenter) {
					if (mHighlightCenter != inCenter) {
						mHighlightCenter = inCenter;
						invalidate();
					}
				} else {
					// atan2 returns -π to π, so dividing by 2π gives -0.5 to 0.5, and negatives
					// are shifted up by 1. A touch straight below the centre (y > 0 on screen)
					// gives π/2, so unit is 0.25.
					float unit = (float) (Math.atan2(y, x) / (2 * Math.PI));
					if (unit < 0) {
						unit += 1;
					}
					mCenterPaint.setColor(interpColor(unit));
					invalidate();
				}
				break;
			case MotionEvent.ACTION_UP:
				// The dialog confirms only when the press both started and ended inside the
				// centre; a release outside just removes the highlight.
				if (mTrackingCenter) {
					mTrackingCenter = false;
					invalidate();
					if (inCenter) {
						dismiss();
						mListener.colorChanged(mCenterPaint.getColor());
					}
				}
				break;
			}
			return true;
		}
	}
}
