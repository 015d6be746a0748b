package com.dravinor.callback;

/**
 * Callback notified when an operation starts
 */
public interface StartCallback {
    /**
     * Called when the operation begins
     */
    void onStart();
}
