/*
 * Holds one wallpaper's server fields as strings. The twelve constructor arguments cover its ids,
 * category name, image links, colours, counters, tags and type. Resolution, size and user rating
 * start as "", "" and "0" and are filled in later through setters. The counters have setters too,
 * so every list holding the same object sees an update. equals is not overridden, so list lookups
 * match by identity.
 */
package com.dravinor.model;

import java.io.Serializable;

/**
 * Model class representing a wallpaper
 */
public class Wallpaper implements Serializable {
    private String pid;
    private String cid;
    private String cname;
    private String img;
    private String imgThumb;
    private String colors;
    private String views;
    private String totalRate;
    private String avgRate;
    private String totalDownload;
    private String tags;
    private String type;
    private String res = "";
    private String size = "";
    /**
     * Starts as "0" rather than empty, so a rating read before it is set parses as zero.
     */
    private String userRating = "0";

    public Wallpaper(String pid, String cid, String cname, String img, String imgThumb, String colors,
                     String views, String totalRate, String avgRate, String totalDownload, String tags,
                     String type) {
        // Values are stored as given, so counters stay text and a null argument stays null.
        this.pid = pid;
        this.cid = cid;
        this.cname = cname;
        this.img = img;
        this.imgThumb = imgThumb;
        this.colors = colors;
        this.views = views;
        this.totalRate = totalRate;
        this.avgRate = avgRate;
        this.totalDownload = totalDownload;
        this.tags = tags;
        this.type = type;
    }

    // Getters
    public String getId() { return pid; }
    public String getCid() { return cid; }
    public String getCname() { return cname; }
    public String getImage() { return img; }
    public String getImgThumb() { return imgThumb; }
    public String getColors() { return colors; }
    public String getTotalViews() { return views; }
    public String getTotalRate() { return totalRate; }
    public String getAverageRate() { return avgRate; }
    public String getTotalDownload() { return totalDownload; }
    public String getTags() { return tags; }
    public String getType() { return type; }
    public String getResolution() { return res; }
    public String getSize() { return size; }
    public String getUserRating() { return userRating; }

    // Setters
    public void setTotalViews(String views) { this.views = views; }
    /**
     * The totals and the average are set separately, and nothing here keeps them consistent with
     * each other.
     */
    public void setTotalRate(String totalRate) { this.totalRate = totalRate; }
    public void setAverageRate(String avgRate) { this.avgRate = avgRate; }
    public void setTotalDownloads(String totalDownload) { this.totalDownload = totalDownload; }
    public void setResolution(String res) { this.res = res; }
    public void setSize(String size) { this.size = size; }
    public void setUserRating(String userRating) { this.userRating = userRating; }
}
