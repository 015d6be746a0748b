package com.dravinor.callback;

/**
 * Callback interface for password reset operations
 */
public interface ResetCallback {
    /**
     * Called before the password reset operation starts
     */
    void onStart();

    /**
     * Called when the password reset operation completes
     * @param success Success status ("1" for success)
     * @param resultCode Result code from the backend
     * @param errorMsg Optional message
     */
    void onResult(String success, String resultCode, String errorMsg);
}
