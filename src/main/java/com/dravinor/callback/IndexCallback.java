package com.dravinor.callback;

/**
 * Callback receiving a selected position
 */
public interface IndexCallback {
    /**
     * Called when an item is selected
     * @param position Position of the selected item
     */
    void onIndexSelected(int position);
}
