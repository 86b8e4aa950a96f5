/*
 * A mutable pair filled through setters; until they are set, the title is null and the icon is 0.
 */
package com.lanvavel.swp.d2caccounts.model;

/**
 * Navigation drawer entry: title text and icon resource.
 */
public class MenuItem {

    private String title;
    private int iconResId;

    public MenuItem() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }
}
