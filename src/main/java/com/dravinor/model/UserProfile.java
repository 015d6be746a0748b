package com.dravinor.model;

/**
 * Model class representing a GIF item
 */
public class UserProfile {
    private String gid;
    private String image;
    private String views;
    private String totalRate;
    private String avgRate;
    private String totalDownload;
    private String tags;
    private String res = "";
    private String size = "";
    private String userRate = "0";

    /**
     * Constructor for UserProfile
     * @param gid GIF's unique identifier
     * @param image GIF image URL
     * @param views Total views
     * @param totalRate Total ratings
     * @param avgRate Average rating
     * @param totalDownload Total downloads
     * @param tags Comma-separated tags
     */
    public UserProfile(String gid, String image, String views, String totalRate, 
                       String avgRate, String totalDownload, String tags) {
        this.gid = gid;
        this.image = image;
        this.views = views;
        this.tags = tags;
        this.totalRate = totalRate;
        this.avgRate = avgRate;
        this.totalDownload = totalDownload;
    }

    // Getters
    public String getId() { return gid; }
    public String getTotalViews() { return views; }
    public String getImage() { return image; }
    public String getTags() { return tags; }
    public String getTotalRate() { return totalRate; }
    public String getAverageRate() { return avgRate; }
    public String getTotalDownload() { return totalDownload; }
    public String getResolution() { return res; }
    public String getSize() { return size; }
    public String getUserRate() { return userRate; }

    // Setters
    public void setTotalViews(String views) { this.views = views; }
    public void setTotalRate(String totalRate) { this.totalRate = totalRate; }
    public void setAverageRate(String avgRate) { this.avgRate = avgRate; }
    public void setTotalDownloads(String totalDownload) { this.totalDownload = totalDownload; }
    public void setResolution(String res) { this.res = res; }
    public void setSize(String size) { this.size = size; }
}
