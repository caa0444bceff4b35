/*
 * Stand-in for the PhotoView library class uk.co.senab.photoview.PhotoViewAttacher (not the real
 * library; written from this project's callers). It keeps a zoom/pan matrix for an ImageView:
 * the drawable is fitted by the chosen scale type, pinch and double tap zoom, drag pans, a
 * single tap on the picture calls the photo tap listener with the tap as fractions of the
 * picture, and each zoom or pan by the user calls the matrix listener with the displayed
 * rectangle (a new picture, view size or scale set by the code does not).
 */
package uk.co.senab.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

public class PhotoViewAttacher implements View.OnTouchListener {

	/** Called with the tapped point as fractions (0..1) of the displayed picture. */
	public interface OnPhotoTapListener {
		void onPhotoTap(View view, float x, float y);
	}

	/** Called with the picture's displayed rectangle whenever the user zooms or pans. */
	public interface OnMatrixChangedListener {
		void onMatrixChanged(RectF rect);
	}

	public static final float DEFAULT_MIN_SCALE = 1.0f;
	public static final float DEFAULT_MID_SCALE = 1.75f;
	public static final float DEFAULT_MAX_SCALE = 3.0f;

	private final ImageView imageView;
	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private final float[] values = new float[9];
	private ScaleType scaleType = ScaleType.FIT_CENTER;
	private float minScale = DEFAULT_MIN_SCALE;
	private float midScale = DEFAULT_MID_SCALE;
	private float maxScale = DEFAULT_MAX_SCALE;
	private boolean zoomable = true;
	private OnPhotoTapListener photoTapListener;
	private OnMatrixChangedListener matrixChangeListener;
	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleDetector;

	public PhotoViewAttacher(ImageView imageView) {
		this.imageView = imageView;
		Context context = imageView.getContext();
		GestureListener listener = new GestureListener();
		gestureDetector = new GestureDetector(context, listener);
		gestureDetector.setOnDoubleTapListener(listener);
		scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		if (!(imageView instanceof PhotoView)) {
			imageView.setOnTouchListener(this);
		}
		update();
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		photoTapListener = listener;
	}

	public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
		matrixChangeListener = listener;
	}

	public void setZoomable(boolean zoomable) {
		this.zoomable = zoomable;
		update();
	}

	public boolean canZoom() {
		return zoomable;
	}

	public ScaleType getScaleType() {
		return scaleType;
	}

	/** MATRIX is not accepted: the attacher owns the matrix. */
	public void setScaleType(ScaleType type) {
		if (type == null || type == ScaleType.MATRIX) {
			throw new IllegalArgumentException(type + " is not supported by PhotoView");
		}
		if (type != scaleType) {
			scaleType = type;
			update();
		}
	}

	public float getMinimumScale() {
		return minScale;
	}

	public float getMediumScale() {
		return midScale;
	}

	public float getMaximumScale() {
		return maxScale;
	}

	/** The zoom on top of the fitted picture (1 = fitted). */
	public float getScale() {
		suppMatrix.getValues(values);
		return (float) Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X]
				+ values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]);
	}

	/** Zooms about the centre of the view. */
	public void setScale(float scale) {
		setScale(scale, imageView.getRight() / 2f, imageView.getBottom() / 2f);
	}

	public void setScale(float scale, float focusX, float focusY) {
		if (scale < minScale || scale > maxScale) {
			return;
		}
		float factor = scale / getScale();
		suppMatrix.postScale(factor, factor, focusX, focusY);
		checkAndApply();
	}

	/** The picture's rectangle on the view, or null without a drawable. */
	public RectF getDisplayRect() {
		return displayRect(getDrawMatrix());
	}

	/** Recomputes the fitted matrix, e.g. after a new drawable or a new view size; resets zoom. */
	public void update() {
		if (imageView instanceof PhotoView) {
			((PhotoView) imageView).useMatrixScaleType();
		} else {
			imageView.setScaleType(ScaleType.MATRIX);
		}
		updateBaseMatrix(imageView.getDrawable());
	}

	public void cleanup() {
		photoTapListener = null;
		matrixChangeListener = null;
		if (!(imageView instanceof PhotoView)) {
			imageView.setOnTouchListener(null);
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent ev) {
		if (!zoomable || imageView.getDrawable() == null) {
			// Taps still reach the listener when zoom is off.
			gestureDetector.onTouchEvent(ev);
			return photoTapListener != null;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && view.getParent() != null) {
			view.getParent().requestDisallowInterceptTouchEvent(true);
		}
		scaleDetector.onTouchEvent(ev);
		gestureDetector.onTouchEvent(ev);
		int action = ev.getActionMasked();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && getScale() < minScale) {
			setScale(minScale);
		}
		return true;
	}

	private Matrix getDrawMatrix() {
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		return drawMatrix;
	}

	private RectF displayRect(Matrix matrix) {
		Drawable d = imageView.getDrawable();
		if (d == null) {
			return null;
		}
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(rect);
		return rect;
	}

	private int viewWidth() {
		return imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
	}

	private int viewHeight() {
		return imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
	}

	private void updateBaseMatrix(Drawable d) {
		baseMatrix.reset();
		suppMatrix.reset();
		if (d != null) {
			float vw = viewWidth();
			float vh = viewHeight();
			float dw = d.getIntrinsicWidth();
			float dh = d.getIntrinsicHeight();
			if (vw > 0 && vh > 0 && dw > 0 && dh > 0) {
				float ws = vw / dw;
				float hs = vh / dh;
				if (scaleType == ScaleType.CENTER) {
					baseMatrix.postTranslate((vw - dw) / 2f, (vh - dh) / 2f);
				} else if (scaleType == ScaleType.CENTER_CROP) {
					float s = Math.max(ws, hs);
					baseMatrix.postScale(s, s);
					baseMatrix.postTranslate((vw - dw * s) / 2f, (vh - dh * s) / 2f);
				} else if (scaleType == ScaleType.CENTER_INSIDE) {
					float s = Math.min(1.0f, Math.min(ws, hs));
					baseMatrix.postScale(s, s);
					baseMatrix.postTranslate((vw - dw * s) / 2f, (vh - dh * s) / 2f);
				} else {
					Matrix.ScaleToFit fit = Matrix.ScaleToFit.CENTER;
					if (scaleType == ScaleType.FIT_START) {
						fit = Matrix.ScaleToFit.START;
					} else if (scaleType == ScaleType.FIT_END) {
						fit = Matrix.ScaleToFit.END;
					} else if (scaleType == ScaleType.FIT_XY) {
						fit = Matrix.ScaleToFit.FILL;
					}
					baseMatrix.setRectToRect(new RectF(0, 0, dw, dh), new RectF(0, 0, vw, vh), fit);
				}
			}
		}
		checkAndApply();
	}

	/** Keeps the picture on screen (centred when smaller than the view), then shows the matrix. */
	private void checkAndApply() {
		RectF rect = displayRect(getDrawMatrix());
		if (rect != null) {
			float vw = viewWidth();
			float vh = viewHeight();
			float dx = 0;
			float dy = 0;
			if (rect.height() <= vh) {
				dy = (vh - rect.height()) / 2f - rect.top;
			} else if (rect.top > 0) {
				dy = -rect.top;
			} else if (rect.bottom < vh) {
				dy = vh - rect.bottom;
			}
			if (rect.width() <= vw) {
				dx = (vw - rect.width()) / 2f - rect.left;
			} else if (rect.left > 0) {
				dx = -rect.left;
			} else if (rect.right < vw) {
				dx = vw - rect.right;
			}
			if (vw > 0 && vh > 0) {
				suppMatrix.postTranslate(dx, dy);
			}
		}
		Matrix matrix = getDrawMatrix();
		imageView.setImageMatrix(matrix);
	}

	/** The user zoomed or panned. */
	private void onUserMatrixChange() {
		RectF shown = getDisplayRect();
		if (matrixChangeListener != null && shown != null) {
			matrixChangeListener.onMatrixChanged(shown);
		}
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (!zoomable || scaleDetector.isInProgress()) {
				return false;
			}
			suppMatrix.postTranslate(-distanceX, -distanceY);
			checkAndApply();
			onUserMatrixChange();
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (photoTapListener != null) {
				RectF rect = getDisplayRect();
				if (rect != null && rect.width() > 0 && rect.height() > 0 && rect.contains(e.getX(), e.getY())) {
					photoTapListener.onPhotoTap(imageView, (e.getX() - rect.left) / rect.width(),
							(e.getY() - rect.top) / rect.height());
					return true;
				}
			}
			return false;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (!zoomable) {
				return false;
			}
			float scale = getScale();
			if (scale < midScale) {
				setScale(midScale, e.getX(), e.getY());
			} else if (scale < maxScale) {
				setScale(maxScale, e.getX(), e.getY());
			} else {
				setScale(minScale, e.getX(), e.getY());
			}
			onUserMatrixChange();
			return true;
		}
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float factor = detector.getScaleFactor();
			if (Float.isNaN(factor) || Float.isInfinite(factor)) {
				return false;
			}
			float scale = getScale();
			if ((scale < maxScale || factor < 1f) && (scale > minScale || factor > 1f)) {
				float target = Math.max(minScale, Math.min(maxScale, scale * factor));
				factor = target / scale;
				suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				checkAndApply();
				onUserMatrixChange();
			}
			return true;
		}
	}
}
