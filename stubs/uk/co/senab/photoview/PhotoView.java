/*
 * Stand-in for the PhotoView library class uk.co.senab.photoview.PhotoView (not the real library;
 * written from this project's callers): an ImageView that shows its picture through a
 * PhotoViewAttacher, so it can be zoomed and panned and reports taps and matrix changes.
 */
package uk.co.senab.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Keeps ImageView's own scale type at MATRIX and hands zoom, scale, scale type and listener calls
 * to a PhotoViewAttacher built in init(); a scale type set while ImageView's constructor runs,
 * before the attacher exists, waits in pendingScaleType until then. Each new image or view size
 * calls update(), which resets the zoom, and touches reach the attacher before ImageView.
 */
public class PhotoView extends ImageView {

	private PhotoViewAttacher attacher;
	private ScaleType pendingScaleType;

	public PhotoView(Context context) {
		super(context);
		init();
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		super.setScaleType(ScaleType.MATRIX);
		attacher = new PhotoViewAttacher(this);
		// A scale type set while ImageView was being built (e.g. from XML) is applied now.
		if (pendingScaleType != null && pendingScaleType != ScaleType.MATRIX) {
			attacher.setScaleType(pendingScaleType);
		}
		pendingScaleType = null;
	}

	/** Lets the attacher draw through the image matrix. */
	void useMatrixScaleType() {
		if (super.getScaleType() != ScaleType.MATRIX) {
			super.setScaleType(ScaleType.MATRIX);
		}
	}

	public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
		attacher.setOnPhotoTapListener(listener);
	}

	public void setOnMatrixChangeListener(PhotoViewAttacher.OnMatrixChangedListener listener) {
		attacher.setOnMatrixChangeListener(listener);
	}

	public void setZoomable(boolean zoomable) {
		attacher.setZoomable(zoomable);
	}

	public boolean canZoom() {
		return attacher.canZoom();
	}

	public float getScale() {
		return attacher.getScale();
	}

	public void setScale(float scale) {
		attacher.setScale(scale);
	}

	public float getMinimumScale() {
		return attacher.getMinimumScale();
	}

	public float getMediumScale() {
		return attacher.getMediumScale();
	}

	public float getMaximumScale() {
		return attacher.getMaximumScale();
	}

	public RectF getDisplayRect() {
		return attacher.getDisplayRect();
	}

	@Override
	public ScaleType getScaleType() {
		return attacher != null ? attacher.getScaleType() : super.getScaleType();
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		if (attacher != null) {
			attacher.setScaleType(scaleType);
		} else {
			pendingScaleType = scaleType;
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (attacher != null) {
			attacher.update();
		}
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		if (attacher != null) {
			attacher.update();
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		if (attacher != null) {
			attacher.update();
		}
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		if (attacher != null) {
			attacher.update();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (attacher != null) {
			attacher.update();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (attacher != null && attacher.onTouch(this, ev)) {
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
