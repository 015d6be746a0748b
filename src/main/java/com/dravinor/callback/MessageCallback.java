package com.dravinor.callback;

/**
 * Callback receiving a message type and a message id
 */
public interface MessageCallback {
    /**
     * Callback method for handling messages
     * @param messageType Type of message
     * @param messageId ID of the message
     */
    void onMessage(int messageType, String messageId);
}
