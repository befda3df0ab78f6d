package com.welnelio.elocal.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.welnelio.elocal.R;

/**
 * An ImageView that shows its picture as a circle (scaled to cover the circle, centred), with up
 * to two rings around it, from the XML attributes of R.styleable.roundedimageview:
 * border_thickness (the width of each ring), border_outside_color and border_inside_color. With
 * both colours the outer ring lies outside the inner one; with one colour there is one ring; with
 * none, or a thickness of 0, the picture fills the whole circle.
 */
public class RoundImageView extends ImageView {

	private int mBorderThickness = 0;
	private int mBorderOutsideColor = 0;
	private int mBorderInsideColor = 0;
	private boolean mHasOutsideColor = false;
	private boolean mHasInsideColor = false;

	private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG
			| Paint.FILTER_BITMAP_FLAG);
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix mShaderMatrix = new Matrix();

	/** The bitmap drawn, kept while the drawable stays the same. */
	private Drawable mCachedDrawable;
	private Bitmap mCachedBitmap;
	private boolean mOwnsCachedBitmap;

	public RoundImageView(Context context) {
		super(context);
		init();
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttrs(context, attrs);
		init();
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttrs(context, attrs);
		init();
	}

	private void readAttrs(Context context, AttributeSet attrs) {
		if (attrs == null) {
			return;
		}
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.roundedimageview);
		mBorderThickness = a.getDimensionPixelSize(
				R.styleable.roundedimageview_border_thickness, 0);
		mHasOutsideColor = a
				.hasValue(R.styleable.roundedimageview_border_outside_color);
		mBorderOutsideColor = a.getColor(
				R.styleable.roundedimageview_border_outside_color, 0);
		mHasInsideColor = a
				.hasValue(R.styleable.roundedimageview_border_inside_color);
		mBorderInsideColor = a.getColor(
				R.styleable.roundedimageview_border_inside_color, 0);
		a.recycle();
	}

	private void init() {
		mBorderPaint.setStyle(Paint.Style.STROKE);
		if (mBorderThickness < 0) {
			mBorderThickness = 0;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		if (drawable == null || contentWidth <= 0 || contentHeight <= 0) {
			return;
		}
		Bitmap bitmap = getBitmap(drawable, contentWidth, contentHeight);
		if (bitmap == null) {
			super.onDraw(canvas);
			return;
		}

		float cx = getPaddingLeft() + contentWidth / 2f;
		float cy = getPaddingTop() + contentHeight / 2f;
		float outerRadius = Math.min(contentWidth, contentHeight) / 2f;

		int rings = 0;
		if (mBorderThickness > 0) {
			if (mHasOutsideColor) {
				rings++;
			}
			if (mHasInsideColor) {
				rings++;
			}
		}
		float radius = outerRadius - rings * mBorderThickness;
		if (radius <= 0) {
			radius = outerRadius;
			rings = 0;
		}

		// The picture: scaled to cover the circle's square, centred.
		float diameter = radius * 2;
		float scale = Math.max(diameter / bitmap.getWidth(), diameter
				/ bitmap.getHeight());
		float dx = cx - bitmap.getWidth() * scale / 2f;
		float dy = cy - bitmap.getHeight() * scale / 2f;
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP);
		mShaderMatrix.reset();
		mShaderMatrix.setScale(scale, scale);
		mShaderMatrix.postTranslate(dx, dy);
		shader.setLocalMatrix(mShaderMatrix);
		mBitmapPaint.setShader(shader);
		canvas.drawCircle(cx, cy, radius, mBitmapPaint);
		mBitmapPaint.setShader(null);

		// The rings, each mBorderThickness wide, from the picture's edge outwards: the inside
		// colour first, then the outside colour.
		if (rings > 0) {
			float half = mBorderThickness / 2f;
			mBorderPaint.setStrokeWidth(mBorderThickness);
			float ringRadius = radius + half;
			if (mHasInsideColor) {
				mBorderPaint.setColor(mBorderInsideColor);
				canvas.drawCircle(cx, cy, ringRadius, mBorderPaint);
				ringRadius += mBorderThickness;
			}
			if (mHasOutsideColor) {
				mBorderPaint.setColor(mBorderOutsideColor);
				canvas.drawCircle(cx, cy, ringRadius, mBorderPaint);
			}
		}
	}

	/**
	 * The drawable's bitmap, or the drawable drawn into one of its own size (or the view's, for a
	 * drawable without a size, such as a colour). Null when none can be made.
	 */
	private Bitmap getBitmap(Drawable drawable, int width, int height) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		if (drawable == mCachedDrawable && mCachedBitmap != null
				&& !mCachedBitmap.isRecycled()) {
			return mCachedBitmap;
		}
		releaseCachedBitmap();
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		if (w <= 0 || h <= 0) {
			w = width;
			h = height;
		}
		Bitmap bitmap;
		try {
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			return null;
		} catch (IllegalArgumentException e) {
			return null;
		}
		Canvas c = new Canvas(bitmap);
		android.graphics.Rect oldBounds = new android.graphics.Rect(
				drawable.getBounds());
		drawable.setBounds(0, 0, w, h);
		drawable.draw(c);
		drawable.setBounds(oldBounds);
		mCachedDrawable = drawable;
		mCachedBitmap = bitmap;
		mOwnsCachedBitmap = true;
		return bitmap;
	}

	private void releaseCachedBitmap() {
		if (mOwnsCachedBitmap && mCachedBitmap != null) {
			mCachedBitmap.recycle();
		}
		mCachedBitmap = null;
		mCachedDrawable = null;
		mOwnsCachedBitmap = false;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		releaseCachedBitmap();
	}
}
