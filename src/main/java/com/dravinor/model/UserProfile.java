package com.dravinor.model;

/**
 * Model class representing user profile data
 */
public class UserProfile {
    private String id;
    private String username;
    private String token;
    private String email;
    private String phone;
    private String address;
    private String avatar;
    private String city = "";
    private String country = "";
    private String points = "0";

    /**
     * Constructor for UserProfile
     * @param userId User's unique identifier
     * @param username User's username
     * @param authToken User's authentication token
     * @param userEmail User's email address
     * @param userPhone User's phone number
     * @param userAddress User's address
     * @param userAvatar User's avatar image
     */
    public UserProfile(String userId, String username, String authToken, String userEmail, 
                       String userPhone, String userAddress, String userAvatar) {
        this.id = userId;
        this.username = username;
        this.token = authToken;
        this.avatar = userAvatar;
        this.email = userEmail;
        this.phone = userPhone;
        this.address = userAddress;
    }

    // Getters
    public String getId() { return id; }
    public String getToken() { return token; }
    public String getUsername() { return username; }
    public String getAvatar() { return avatar; }
    public String getEmail() { return email; }
    public String getPhone() { return phone; }
    public String getAddress() { return address; }
    public String getCity() { return city; }
    public String getCountry() { return country; }
    public String getPoints() { return points; }

    // Setters
    public void setToken(String token) { this.token = token; }
    public void setPhone(String phone) { this.phone = phone; }
    public void setAddress(String address) { this.address = address; }
    public void setCity(String city) { this.city = city; }
    public void setCountry(String country) { this.country = country; }
    public void setPoints(String points) { this.points = points; }
}
