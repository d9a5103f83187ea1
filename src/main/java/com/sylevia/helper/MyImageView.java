/*
 * Shows a newspaper page image with clickable hotspots parsed from a JSON array. setImage stores
 * the bitmap and its hotspots. bitmapToView builds the matrix from original pixels to view
 * coordinates, and both drawing and hit testing use it, so hotspots follow the scaling. A touch
 * that starts and ends inside the same hotspot without moving beyond touch slop opens
 * NewsDetailsActivity for that article.
 */
package com.sylevia.helper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.sylevia.bean.PicPoint;
import com.sylevia.xpaper.NewsDetailsActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 版面图：显示一版的图片和其中各篇文章的热区，点热区打开该文章(NewsDetailsActivity)。
 * 热区(版面的 paper_text，JSON数组)每项为
 * {"left":x1,"top":y1,"right":x2,"bottom":y2,"doc_id":"..","doc_title":"..","type":"..","doc_have_pic":".."}，
 * 坐标是原图的像素坐标(以图片左上角为原点)，显示时随图片一起缩放。
 */
public class MyImageView extends ImageView {
	/**
	 * The bitmap is kept for its pixel size, which sets the source rectangle in bitmapToView.
	 */
	private Bitmap mBitmap;
	private List<PicPoint> mPoints = new ArrayList<PicPoint>();
	/**
	 * The hotspot under the current press is filled when drawn, and is null when there is no
	 * press.
	 */
	private PicPoint mPressed;
	private float mDownX, mDownY;
	private Paint mLinePaint = new Paint();
	private Paint mFillPaint = new Paint();

	public MyImageView(Context context) {
		this(context, null);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLinePaint.setStyle(Paint.Style.STROKE);
		mLinePaint.setStrokeWidth(1);
		mLinePaint.setColor(Color.argb(90, 0, 90, 200));
		mFillPaint.setColor(Color.argb(60, 0, 90, 200));
	}

	/**
	 * 显示版面图片和它的热区；points 为 null 或某项格式不对时，没有(该)热区
	 */
	public void setImage(Bitmap bitmap, JSONArray points) {
		mBitmap = bitmap;
		// Old hotspots and any press are cleared first, so nothing from the previous page carries
		// over.
		mPoints.clear();
		mPressed = null;
		if (points != null) {
			for (int i = 0; i < points.length(); i++) {
				try {
					JSONObject p = points.getJSONObject(i);
					// left, top, right, bottom and doc_id are required and throw if missing, so
					// that item is skipped. The other keys use optString and default to an empty
					// string.
					mPoints.add(new PicPoint((float) p.getDouble("left"),
							(float) p.getDouble("top"), (float) p.getDouble("right"),
							(float) p.getDouble("bottom"), p.optString("doc_title"),
							p.getString("doc_id"), p.optString("doc_have_pic"),
							p.optString("type")));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		setImageBitmap(bitmap);
	}

	/**
	 * 原图像素坐标到本View坐标的变换；还没有图片时返回null
	 */
	private Matrix bitmapToView() {
		Drawable d = getDrawable();
		if (mBitmap == null || d == null)
			return null;
		Rect bounds = d.getBounds();
		if (bounds.width() <= 0 || bounds.height() <= 0)
			return null;
		Matrix m = new Matrix();
		// The mapping runs bitmap pixels, then drawable bounds, then the ImageView's image matrix,
		// then padding. Example: a 1000×1500 bitmap with equal bounds, an image matrix scale of
		// 0.5 and padding of 10 maps (200,300) to (110,160).
		m.setRectToRect(new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight()),
				new RectF(bounds), Matrix.ScaleToFit.FILL);
		m.postConcat(getImageMatrix());
		m.postTranslate(getPaddingLeft(), getPaddingTop());
		return m;
	}

	private RectF viewRect(Matrix m, PicPoint p) {
		RectF r = new RectF(p.getDeft_point(), p.getTop_point(),
				p.getRight_point(), p.getBottuom_point());
		m.mapRect(r);
		return r;
	}

	private PicPoint findPoint(float x, float y) {
		Matrix m = bitmapToView();
		if (m == null)
			return null;
		for (PicPoint p : mPoints) {
			// Hotspots are checked in JSON order, so where they overlap the first one wins.
			if (viewRect(m, p).contains(x, y))
				return p;
		}
		return null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Matrix m = bitmapToView();
		if (m == null)
			return;
		for (PicPoint p : mPoints) {
			RectF r = viewRect(m, p);
			canvas.drawRect(r, mLinePaint);
			if (p == mPressed)
				canvas.drawRect(r, mFillPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without hotspots the view behaves like a normal ImageView.
		if (mPoints.isEmpty())
			return super.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			mPressed = findPoint(mDownX, mDownY);
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			// Moving beyond the system touch slop cancels the press, so a drag never opens an
			// article.
			if (mPressed != null && (Math.abs(event.getX() - mDownX) > slop
					|| Math.abs(event.getY() - mDownY) > slop)) {
				mPressed = null;
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			// An article opens only if the finger lifts inside the same hotspot it pressed.
			if (mPressed != null && mPressed == findPoint(event.getX(), event.getY()))
				openArticle(mPressed);
			mPressed = null;
			invalidate();
			break;
		case MotionEvent.ACTION_CANCEL:
			mPressed = null;
			invalidate();
			break;
		}
		// All events are consumed while hotspots exist, so later events of a gesture keep coming
		// here.
		return true;
	}

	private void openArticle(PicPoint p) {
		Intent intent = new Intent(getContext(), NewsDetailsActivity.class);
		// The article is identified by the hotspot's doc_id, together with its type and the
		// have_pic extra.
		intent.putExtra("doc_id", p.getDoc_id());
		intent.putExtra("type", p.getType());
		intent.putExtra("have_pic", p.getImageUrl());
		getContext().startActivity(intent);
	}
}
