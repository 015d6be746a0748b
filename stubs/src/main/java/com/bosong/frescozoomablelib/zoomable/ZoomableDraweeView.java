// Stand-in for frescozoomablelib's ZoomableDraweeView (com.bosong.frescozoomablelib.zoomable),
// which no registry serves: a Fresco DraweeView drawn through its ZoomableController's transform.
// Touches go to the tap listener's GestureDetector; a drag moves the zoomed image, and a downward
// drag of the unzoomed image slides the view down, reported by onSwipeDown while dragging and by
// onSwipeRelease when the finger lifts (the view then springs back).
package com.bosong.frescozoomablelib.zoomable;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyInflater;
import com.facebook.drawee.view.DraweeView;

/**
 * Unlike the library, no pinch gesture scales the image in this stub: the zoom changes only
 * through calls on its controller, such as the double-tap listener's, while a one-finger drag pans
 * the zoomed image.
 */
public class ZoomableDraweeView extends DraweeView<GenericDraweeHierarchy> {
    private final ZoomableController zoomableController = new ZoomableController();
    private GestureDetector gestureDetector;
    private ZoomableController.OnSwipeDownListener swipeDownListener;
    private float lastX, lastY, swipeY;

    public ZoomableDraweeView(Context context) {
        this(context, null);
    }

    public ZoomableDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHierarchy(GenericDraweeHierarchyInflater.inflateHierarchy(context, attrs));
    }

    public ZoomableController getZoomableController() {
        return zoomableController;
    }

    public void setTapListener(GestureDetector.SimpleOnGestureListener tapListener) {
        gestureDetector = new GestureDetector(getContext(), tapListener);
    }

    public void setSwipeDownListener(ZoomableController.OnSwipeDownListener swipeDownListener) {
        this.swipeDownListener = swipeDownListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }
        boolean zoomed = zoomableController.getScaleFactor() > 1f;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                swipeY = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (zoomed) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    zoomableController.translate(event.getRawX() - lastX, event.getRawY() - lastY);
                    invalidate();
                } else if (swipeDownListener != null) {
                    swipeY = Math.max(0, swipeY + event.getRawY() - lastY);
                    setTranslationY(swipeY);
                    swipeDownListener.onSwipeDown(swipeY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swipeY > 0) {
                    setTranslationY(0);
                    swipeDownListener.onSwipeRelease(swipeY);
                    swipeY = 0;
                }
                break;
        }
        lastX = event.getRawX();
        lastY = event.getRawY();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saveCount = canvas.save();
        canvas.concat(zoomableController.getTransform());
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
