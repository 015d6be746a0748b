/*
 * Holds ten strings describing the app, set once in the constructor and read through getters. With
 * no setters, an instance does not change after creation. Because every field is a String, the
 * class serializes without extra work, so it can travel in an Intent or Bundle.
 */
package com.dravinor.model;

import java.io.Serializable;

/**
 * Model class holding the app settings shown on the About screen
 */
public class AboutInfo implements Serializable {
    private String name;
    private String logo;
    private String desc;
    private String version;
    private String author;
    private String contact;
    private String email;
    private String website;
    private String privacy;
    private String developed;

    /**
     * The argument order matches the field order. Because all ten are Strings, swapping two
     * arguments compiles without error.
     */
    public AboutInfo(String name, String logo, String desc, String version, String author, String contact,
                     String email, String website, String privacy, String developed) {
        this.name = name;
        this.logo = logo;
        this.desc = desc;
        this.version = version;
        this.author = author;
        this.contact = contact;
        this.email = email;
        this.website = website;
        this.privacy = privacy;
        this.developed = developed;
    }

    // Getters
    public String getName() { return name; }
    public String getLogo() { return logo; }
    public String getDesc() { return desc; }
    public String getVersion() { return version; }
    public String getAuthor() { return author; }
    public String getContact() { return contact; }
    public String getEmail() { return email; }
    public String getWebsite() { return website; }
    public String getPrivacy() { return privacy; }
    public String getDeveloped() { return developed; }
}
