package com.dravinor.callback;

/**
 * Callback interface for scoring operations
 */
public interface ScoreCallback {
    /**
     * Called before the scoring operation starts
     */
    void onStart();

    /**
     * Called when the scoring operation completes
     * @param success Success status
     * @param message Optional message
     * @param newScore Updated score value
     */
    void onScoreChanged(String success, String message, float newScore);
}
