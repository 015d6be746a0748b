package com.dravinor.model;

import java.io.Serializable;

/**
 * Session class to store user session information
 */
public class Session implements Serializable {
    private String id;
    private String name;
    private String email;
    private String mobile;

    /**
     * Constructor to create a new session
     * @param sessionId Session identifier
     * @param userName User's name
     * @param userEmail User's email address
     * @param userMobile User's mobile number
     */
    public Session(String sessionId, String userName, String userEmail, String userMobile) {
        this.id = sessionId;
        this.name = userName;
        this.email = userEmail;
        this.mobile = userMobile;
    }

    /**
     * Get session ID
     * @return Session ID
     */
    public String getId() {
        return id;
    }

    /**
     * Set user's mobile number
     * @param mobile New mobile number
     */
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * Get user's mobile number
     * @return User's mobile number
     */
    public String getMobile() {
        return mobile;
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
