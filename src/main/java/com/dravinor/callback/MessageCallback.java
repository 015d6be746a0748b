package com.dravinor.callback;

/**
 * Callback receiving a tapped position and the action word it came with
 */
public interface MessageCallback {
    /**
     * Callback method for handling a tap once the interstitial gate has passed
     * @param position Position of the tapped item
     * @param action Action word or source of the tap ("" for a plain item tap)
     */
    void onMessage(int position, String action);
}
