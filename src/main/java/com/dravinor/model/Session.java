package com.dravinor.model;

import java.io.Serializable;

/**
 * Session class to store user session information
 */
public class Session implements Serializable {
    private String id;
    private String token;
    private String email;
    private String name;

    /**
     * Constructor to create a new session
     * @param sessionId Session identifier
     * @param authToken Authentication token
     * @param userEmail User's email address
     * @param userName User's name
     */
    public Session(String sessionId, String authToken, String userEmail, String userName) {
        this.id = sessionId;
        this.token = authToken;
        this.email = userEmail;
        this.name = userName;
    }

    /**
     * Get session ID
     * @return Session ID
     */
    public String getId() {
        return id;
    }

    /**
     * Set authentication token
     * @param token New token value
     */
    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Get authentication token
     * @return Current auth token
     */
    public String getToken() {
        return token;
    }

    /**
     * Set user's email
     * @param email New email address
     */
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Get user's email
     * @return User's email address
     */
    public String getEmail() {
        return email;
    }

    /**
     * Set user's name
     * @param name New user name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Get user's name
     * @return User's name
     */
    public String getName() {
        return name;
    }
}
