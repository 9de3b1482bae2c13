/* Stand-in for PhotoView's PhotoViewAttacher: pinch, double-tap and drag zoom of an ImageView by its image matrix. */
package com.github.chrisbanes.photoview;

import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {
    private static final float MIN_SCALE = 1f;
    private static final float MEDIUM_SCALE = 1.75f;
    private static final float MAX_SCALE = 3f;
    private static final long ZOOM_DURATION_MS = 200;

    private final ImageView imageView;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    /** Fits the drawable into the view, as the chosen scale type would. */
    private final Matrix baseMatrix = new Matrix();
    /** The user's zoom and pan, applied after baseMatrix. */
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    private float scale = MIN_SCALE;
    private OnPhotoTapListener photoTapListener;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        if (imageView instanceof PhotoView)
            ((PhotoView) imageView).attacher = this;
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                RectF rect = getDisplayRect();
                float x = e.getX() - imageView.getPaddingLeft();
                float y = e.getY() - imageView.getPaddingTop();
                if (photoTapListener != null && rect != null && rect.contains(x, y)) {
                    photoTapListener.onPhotoTap(imageView, (x - rect.left) / rect.width(), (y - rect.top) / rect.height());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double-tap only toggles between medium and minimum scale here, while PhotoView's
                // default double-tap steps from minimum to medium to maximum and then back to
                // minimum.
                float target = scale < MEDIUM_SCALE - 0.01f ? MEDIUM_SCALE : MIN_SCALE;
                animateScale(target, e.getX() - imageView.getPaddingLeft(), e.getY() - imageView.getPaddingTop());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (!scaleDetector.isInProgress()) {
                    suppMatrix.postTranslate(-dx, -dy);
                    applyMatrix();
                }
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomTo(scale * detector.getScaleFactor(), detector.getFocusX() - imageView.getPaddingLeft(),
                        detector.getFocusY() - imageView.getPaddingTop());
                return true;
            }
        });
        update();
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    /** How the image fits the view at scale 1. MATRIX is not a fit and is ignored. */
    public void setScaleType(ImageView.ScaleType type) {
        // MATRIX is ignored here without complaint, whereas PhotoView throws IllegalStateException
        // when MATRIX is passed as its scale type.
        if (type != null && type != ImageView.ScaleType.MATRIX && type != scaleType) {
            scaleType = type;
            update();
        }
    }

    public float getMinimumScale() {
        return MIN_SCALE;
    }

    public float getMediumScale() {
        return MEDIUM_SCALE;
    }

    /** Zooms around the view centre, clamped to the minimum..maximum scale. */
    public void setScale(float newScale, boolean animate) {
        // An out-of-range scale is clamped here (through zoomTo or animateScale), whereas
        // PhotoView's setScale throws IllegalArgumentException for a scale outside its minimum and
        // maximum.
        float cx = contentWidth() / 2f;
        float cy = contentHeight() / 2f;
        if (animate && contentWidth() > 0)
            animateScale(newScale, cx, cy);
        else
            zoomTo(newScale, cx, cy);
    }

    /** Recomputes the fit for the current drawable and view size, keeping the scale (centred). */
    public void update() {
        Drawable d = imageView.getDrawable();
        float vw = contentWidth();
        float vh = contentHeight();
        baseMatrix.reset();
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && vw > 0 && vh > 0) {
            float dw = d.getIntrinsicWidth();
            float dh = d.getIntrinsicHeight();
            if (scaleType == ImageView.ScaleType.CENTER || scaleType == ImageView.ScaleType.CENTER_CROP
                    || scaleType == ImageView.ScaleType.CENTER_INSIDE) {
                float s = scaleType == ImageView.ScaleType.CENTER ? 1f
                        : scaleType == ImageView.ScaleType.CENTER_CROP ? Math.max(vw / dw, vh / dh)
                        : Math.min(1f, Math.min(vw / dw, vh / dh));
                baseMatrix.setScale(s, s);
                baseMatrix.postTranslate((vw - dw * s) / 2f, (vh - dh * s) / 2f);
            } else {
                Matrix.ScaleToFit fit = scaleType == ImageView.ScaleType.FIT_XY ? Matrix.ScaleToFit.FILL
                        : scaleType == ImageView.ScaleType.FIT_START ? Matrix.ScaleToFit.START
                        : scaleType == ImageView.ScaleType.FIT_END ? Matrix.ScaleToFit.END
                        : Matrix.ScaleToFit.CENTER;
                baseMatrix.setRectToRect(new RectF(0, 0, dw, dh), new RectF(0, 0, vw, vh), fit);
            }
        }
        // The current zoom survives a new drawable or view size here, re-centred on the view,
        // whereas PhotoView's update resets the user's zoom and pan back to scale 1.
        suppMatrix.reset();
        suppMatrix.postScale(scale, scale, vw / 2f, vh / 2f);
        applyMatrix();
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop)
            update();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (imageView.getDrawable() == null)
            return false;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && v.getParent() != null)
            v.getParent().requestDisallowInterceptTouchEvent(scale > MIN_SCALE);
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    private void animateScale(float target, final float focusX, final float focusY) {
        ValueAnimator animator = ValueAnimator.ofFloat(scale, clamp(target));
        animator.setDuration(ZOOM_DURATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                zoomTo((Float) animation.getAnimatedValue(), focusX, focusY);
            }
        });
        animator.start();
    }

    private void zoomTo(float newScale, float focusX, float focusY) {
        newScale = clamp(newScale);
        suppMatrix.postScale(newScale / scale, newScale / scale, focusX, focusY);
        scale = newScale;
        applyMatrix();
    }

    private static float clamp(float value) {
        return Math.max(MIN_SCALE, Math.min(MAX_SCALE, value));
    }

    /** Keeps the image over the view (or centred where smaller), then shows it. */
    private void applyMatrix() {
        RectF rect = getDisplayRect();
        if (rect != null) {
            suppMatrix.postTranslate(edgeShift(rect.left, rect.right, contentWidth()),
                    edgeShift(rect.top, rect.bottom, contentHeight()));
        }
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        imageView.setImageMatrix(drawMatrix);
    }

    private static float edgeShift(float start, float end, float viewSize) {
        if (end - start <= viewSize)
            return (viewSize - (end - start)) / 2f - start;
        if (start > 0)
            return -start;
        if (end < viewSize)
            return viewSize - end;
        return 0;
    }

    private float contentWidth() {
        return Math.max(0, imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight());
    }

    private float contentHeight() {
        return Math.max(0, imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom());
    }

    /** The drawable's bounds as shown (in the view's content area), or null without a drawable. */
    private RectF getDisplayRect() {
        Drawable d = imageView.getDrawable();
        if (d == null)
            return null;
        Matrix m = new Matrix(baseMatrix);
        m.postConcat(suppMatrix);
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        m.mapRect(rect);
        return rect;
    }
}
