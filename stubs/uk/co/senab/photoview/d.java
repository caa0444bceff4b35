/*
 * Stand-in for the obfuscated name uk.co.senab.photoview.d that this project's code uses for
 * PhotoView's attacher (not the real library). Its nested listener types c (matrix changed,
 * a(RectF)) and d_2 (photo tap, a(View, float, float)) are the attacher's listener interfaces,
 * so an implementation can be handed to the PhotoViewAttacher / PhotoView setters.
 */
package uk.co.senab.photoview;

import android.widget.ImageView;

public class d extends PhotoViewAttacher {

	public interface c extends PhotoViewAttacher.OnMatrixChangedListener {
	}

	public interface d_2 extends PhotoViewAttacher.OnPhotoTapListener {
	}

	public d(ImageView imageView) {
		super(imageView);
	}
}
