// Stand-in for frescozoomablelib's ZoomableController (com.bosong.frescozoomablelib.zoomable),
// which no registry serves: holds the zoom transform a ZoomableDraweeView draws its image with,
// and declares the listener told about a downward drag of the unzoomed image.
package com.bosong.frescozoomablelib.zoomable;

import android.graphics.Matrix;

public class ZoomableController {
    private final Matrix transform = new Matrix();
    private float scaleFactor = 1f;

    public interface OnSwipeDownListener {
        void onSwipeDown(float translateY);

        void onSwipeRelease(float translateY);
    }

    public Matrix getTransform() {
        return transform;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    public void zoomToPoint(float scale, float viewX, float viewY) {
        transform.postScale(scale / scaleFactor, scale / scaleFactor, viewX, viewY);
        scaleFactor = scale;
    }

    public void translate(float dx, float dy) {
        transform.postTranslate(dx, dy);
    }

    public void reset() {
        transform.reset();
        scaleFactor = 1f;
    }
}
