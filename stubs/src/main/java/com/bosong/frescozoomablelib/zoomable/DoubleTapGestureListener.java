// Stand-in for frescozoomablelib's DoubleTapGestureListener (com.bosong.frescozoomablelib.zoomable),
// which no registry serves: a double tap zooms the image in around the tapped point, or back out
// when it is already zoomed.
package com.bosong.frescozoomablelib.zoomable;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class DoubleTapGestureListener extends GestureDetector.SimpleOnGestureListener {
    private static final float DOUBLE_TAP_SCALE = 2f;
    private final ZoomableDraweeView draweeView;

    public DoubleTapGestureListener(ZoomableDraweeView zoomableDraweeView) {
        draweeView = zoomableDraweeView;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        ZoomableController controller = draweeView.getZoomableController();
        if (controller.getScaleFactor() > 1f) {
            controller.reset();
        } else {
            controller.zoomToPoint(DOUBLE_TAP_SCALE, e.getX(), e.getY());
        }
        draweeView.invalidate();
        return true;
    }
}
