/*
 * Holds id, name, image, thumb and count strings, set by the constructor and read through getters.
 * Serializable lets it be passed in an Intent or Bundle.
 */
package com.dravinor.model;

import java.io.Serializable;

/**
 * Model class representing a wallpaper category
 */
public class BannerItem implements Serializable {
    private String id;
    private String name;
    private String image;
    private String thumb;
    private String count;

    /**
     * count is kept as text, so a caller that needs a number must parse it.
     */
    public BannerItem(String id, String name, String image, String thumb, String count) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.thumb = thumb;
        this.count = count;
    }

    // Getters
    public String getId() { return id; }
    public String getName() { return name; }
    public String getImage() { return image; }
    public String getCount() { return count; }
}
