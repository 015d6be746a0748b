/*
 * Holds an id, a name and a hex string, fixed at construction. getColor returns the hex string
 * unchanged, so turning it into a colour value is left to the caller.
 */
package com.dravinor.model;

import java.io.Serializable;

/**
 * Model class representing a wallpaper colour
 */
public class CategoryItem implements Serializable {
    private String id;
    private String name;
    private String hex;

    public CategoryItem(String id, String name, String hex) {
        this.id = id;
        this.name = name;
        this.hex = hex;
    }

    // Getters
    public String getId() { return id; }
    public String getColor() { return hex; }
}
