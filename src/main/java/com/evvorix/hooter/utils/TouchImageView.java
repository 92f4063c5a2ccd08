package com.evvorix.hooter.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/** An ImageView that zooms with a pinch (1 to 4 times the fitted size) and pans with one finger while zoomed. */
public class TouchImageView extends ImageView {

	private static final float MAX_ZOOM = 4f;
	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private float zoom = 1f, lastX, lastY;

	public TouchImageView(Context context) {
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
	}

	/** Sets the zoom, 1 being the whole image fitted in the view. */
	public void setZoom(float scale) {
		// Resetting to 1 first makes scale an absolute zoom rather than a factor. Values up to 1
		// fall back to FIT_CENTER.
		zoom = 1f;
		zoomBy(scale, getWidth() / 2f, getHeight() / 2f);
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		// The zoom is clamped to 1..4. For example, at zoom 3 a pinch factor of 2 gives 4, and the
		// matrix is scaled by 4/3 about the focus.
		float newZoom = Math.max(1f, Math.min(zoom * factor, MAX_ZOOM));
		if (newZoom == 1f) {
			zoom = 1f;
			setScaleType(ScaleType.FIT_CENTER);
			return;
		}
		// Any zoom above 1 builds on the current matrix. Only a step out of the fitted state first
		// copies what FIT_CENTER shows.
		if (zoom == 1f) { // starts from the fitted image, as FIT_CENTER shows it
			matrix.reset();
			matrix.setRectToRect(imageRect(), new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		}
		matrix.postScale(newZoom / zoom, newZoom / zoom, focusX, focusY);
		zoom = newZoom;
		// Re-clamps the position after scaling, since scaling about an off-centre focus can pull
		// an edge into the view.
		panBy(0, 0);
	}

	// Moves the image, keeping the view covered, or the image centred where it is smaller.
	private void panBy(float dx, float dy) {
		matrix.postTranslate(dx, dy);
		RectF r = imageRect();
		// Moves only by the amount that brings edges back: a covering image is never left with a
		// gap, and a smaller one is kept centred.
		matrix.postTranslate(offset(r.left, r.right, getWidth()), offset(r.top, r.bottom, getHeight()));
		setScaleType(ScaleType.MATRIX);
		setImageMatrix(matrix);
	}

	private RectF imageRect() {
		// Needs a drawable: its intrinsic size, mapped through the matrix, gives the image's place
		// on screen.
		RectF r = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
		matrix.mapRect(r);
		return r;
	}

	private static float offset(float start, float end, float size) {
		// For example, a 200-wide image in a 300-wide view, starting at 0, moves by (300 - 200 -
		// 0) / 2 = 50. A wider image starting at 10 moves by -10.
		return end - start <= size ? (size - end - start) / 2 : start > 0 ? -start : end < size ? size - end : 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) return super.onTouchEvent(event);
		// The detector sees every event, so a pinch is recognised even while one finger is
		// panning.
		scaleDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		// Dragging is ignored during a pinch, so the scale's own focus shift is not panned twice.
		if (action == MotionEvent.ACTION_MOVE && zoom > 1f && !scaleDetector.isInProgress()) {
			panBy(event.getX() - lastX, event.getY() - lastY);
		}
		// When the first finger is lifted, follows the one that stays down.
		int i = action == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
		// The last position updates on every event, including DOWN, so the first MOVE measures
		// from where the finger landed.
		lastX = event.getX(i);
		lastY = event.getY(i);
		// Consuming DOWN is what makes the rest of the gesture arrive here.
		return true;
	}

	/** Keeps a ViewPager from paging until the zoomed image is dragged to its edge. */
	@Override
	public boolean canScrollHorizontally(int direction) {
		return zoom > 1f && (direction < 0 ? imageRect().left < 0 : imageRect().right > getWidth());
	}
}
