package com.tallara.common.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image the finger pans and pinches. Its matrix is the fit of the bitmap (base) followed by the
 * user's zoom and pan (supp); the zoom is counted from the fit, so 1 is the fitted size. The
 * hooks computeCropRect, adjustToBounds and recenterImage let a subclass keep the image on its
 * region.
 */
public class ZoomImageView extends ImageView {

    private static final float MAX_ZOOM = 4f;

    protected Bitmap baseBitmap;
    /** The fit covers the region (a crop) instead of fitting inside it. */
    protected boolean cropEnabled;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();
    private final float[] values = new float[9];
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ScaleGestureDetector scaleDetector;
    private float lastX;
    private float lastY;

    public ZoomImageView(Context context) {
        super(context);
        init();
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY(), 0);
                return true;
            }
        });
    }

    public Bitmap getImageBitmap() {
        return baseBitmap;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        setBitmapFitting(bitmap, null);
    }

    /** Shows the bitmap fitted to the region (the whole view when it is null), unzoomed. */
    protected void setBitmapFitting(Bitmap bitmap, Rect region) {
        baseBitmap = bitmap;
        super.setImageBitmap(bitmap);
        baseMatrix.reset();
        suppMatrix.reset();
        if (bitmap != null) {
            Rect r = region != null ? region : new Rect(0, 0, getWidth(), getHeight());
            float sx = (float) r.width() / bitmap.getWidth();
            float sy = (float) r.height() / bitmap.getHeight();
            float scale = cropEnabled ? Math.max(sx, sy) : Math.min(sx, sy);
            baseMatrix.postScale(scale, scale);
            baseMatrix.postTranslate(r.centerX() - bitmap.getWidth() * scale / 2, r.centerY() - bitmap.getHeight() * scale / 2);
        }
        setImageMatrix(getImageViewMatrix());
    }

    protected Matrix getImageViewMatrix() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        return displayMatrix;
    }

    protected float getValue(Matrix matrix, int index) {
        matrix.getValues(values);
        return values[index];
    }

    protected void mapPoint(Matrix matrix, float[] point) {
        matrix.mapPoints(point);
    }

    /** The user's zoom over the fit. */
    protected float getScale() {
        return getValue(suppMatrix, Matrix.MSCALE_X);
    }

    protected float getMinZoom() {
        return 1f;
    }

    protected boolean isZoomedOut() {
        return getScale() <= getMinZoom();
    }

    protected void resetZoom() {
        suppMatrix.reset();
        setImageMatrix(getImageViewMatrix());
    }

    protected void panBy(float dx, float dy) {
        suppMatrix.postTranslate(dx, dy);
    }

    /** Pans by dx, dy over the duration in milliseconds. */
    protected void smoothPanBy(final float dx, final float dy, final float durationMs) {
        final long start = SystemClock.uptimeMillis();
        handler.post(new Runnable() {
            private float doneX;
            private float doneY;

            @Override
            public void run() {
                float t = Math.min(1f, (SystemClock.uptimeMillis() - start) / durationMs);
                panBy(dx * t - doneX, dy * t - doneY);
                doneX = dx * t;
                doneY = dy * t;
                setImageMatrix(getImageViewMatrix());
                if (t < 1f) {
                    handler.postDelayed(this, 16);
                }
            }
        });
    }

    /** Zooms to the scale (of the fit) around cx, cy, over the duration in milliseconds. */
    protected void zoomTo(final float scale, final float cx, final float cy, final float durationMs) {
        final float target = Math.max(getMinZoom() / 2, Math.min(MAX_ZOOM, scale));
        if (durationMs <= 0) {
            float delta = target / getScale();
            suppMatrix.postScale(delta, delta, cx, cy);
            adjustToBounds(true, true, false);
            return;
        }
        final float from = getScale();
        final long start = SystemClock.uptimeMillis();
        handler.post(new Runnable() {
            @Override
            public void run() {
                float t = Math.min(1f, (SystemClock.uptimeMillis() - start) / durationMs);
                zoomTo(from + (target - from) * t, cx, cy, 0);
                if (t < 1f) {
                    handler.postDelayed(this, 16);
                }
            }
        });
    }

    /** The region the image is kept on; null is the whole view. */
    protected Rect computeCropRect() {
        return null;
    }

    /** Brings the image back into view after a pan or zoom. */
    protected void adjustToBounds(boolean checkVertical, boolean checkHorizontal, boolean animate) {
        setImageMatrix(getImageViewMatrix());
    }

    /** Puts the image back in place once the finger is lifted. */
    protected void recenterImage() {
        if (isZoomedOut()) {
            resetZoom();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    panBy(event.getX() - lastX, event.getY() - lastY);
                    adjustToBounds(true, true, false);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (!cropEnabled) {
                    recenterImage();
                }
                break;
            default:
                break;
        }
        return true;
    }
}
