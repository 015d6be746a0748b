package com.dravinor.callback;

/**
 * Callback interface for rating operations
 */
public interface RatingCallback {
    /**
     * Called before the rating operation starts
     */
    void onStart();

    /**
     * Called when the rating operation completes
     * @param success Success status
     * @param message Optional message
     * @param newRate Updated rating value
     */
    void onRatingChanged(String success, String message, float newRate);
}
