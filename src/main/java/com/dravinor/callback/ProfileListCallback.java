package com.dravinor.callback;

import com.dravinor.model.UserProfile;

import java.util.ArrayList;

/**
 * Callback interface for retrieving user profiles list
 */
public interface ProfileListCallback {
    /**
     * Called when the profile list retrieval operation starts
     */
    void onStart();

    /**
     * Called when the profile list retrieval operation completes
     * @param success Success status
     * @param resultCode Result code from the backend
     * @param message Optional message
     * @param profilesList List of retrieved user profiles
     * @param totalCount Total count reported with the list
     */
    void onResult(String success, String resultCode, String message, ArrayList<UserProfile> profilesList, int totalCount);
}
