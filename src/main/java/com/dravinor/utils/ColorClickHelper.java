/*
 * Turns taps on a RecyclerView's rows into item clicks. A GestureDetector watches every touch the
 * list sees, and when it reports a finished single tap over a child view, the callback gets that
 * view and its adapter position.
 */
package com.dravinor.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ColorClickHelper implements RecyclerView.OnItemTouchListener {

    private CategoryClickCallback callback;
    private GestureDetector gestureDetector;

    public interface CategoryClickCallback {
        void onItemClick(View view, int position);
    }

    public ColorClickHelper(Context context, CategoryClickCallback listener) {
        this.callback = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        // The detector returns true only on the finger-up of a plain tap, because onSingleTapUp
        // returns true, so presses and scrolls pass through without a click.
        if (child != null && gestureDetector.onTouchEvent(e)) {
            callback.onItemClick(child, rv.getChildAdapterPosition(child));
        }
        // Returning false never takes over the gesture, so scrolling and the rows' own handlers
        // still receive it.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
