package com.dravinor.callback;

/**
 * Callback interface for app details API call
 */
public interface DetailsCallback {
    /**
     * Called before the API call starts
     */
    void onStart();

    /**
     * Called when API call completes
     * @param success Success status ("1" for success)
     * @param resultCode Result code from the backend ("-1" for unauthorized access)
     * @param msg Optional error message
     */
    void onResult(String success, String resultCode, String msg);
}
