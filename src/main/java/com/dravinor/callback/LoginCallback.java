package com.dravinor.callback;

/**
 * Callback interface for login operations
 */
public interface LoginCallback {
    /**
     * Called before the login operation starts
     */
    void onStart();

    /**
     * Called when the login operation completes
     * @param success Success status ("1" for success)
     * @param statusCode Status code from the backend ("1" for a successful login)
     * @param errorMsg Optional error message
     * @param userId User's ID from the backend
     * @param name User's name from the backend
     */
    void onResult(String success, String statusCode, String errorMsg, String userId, String name);
}
