/*
 * Groups a name, contact, colors, features and labels, the same sections AppConfig holds apart
 * from colors. Only getters exist, so the fields stay null unless they are set directly.
 */
package com.lanvavel.swp.d2caccounts.model;

public class BrandingText {
    private String name;
    private Contact contact;
    private SkinnableColors colors;
    private Features features;
    private Labels labels;

    public Contact getContact() {
        return contact;
    }

    public String getName() {
        return name;
    }

    public SkinnableColors getColors() {
        return colors;
    }

    public Features getFeatures() {
        return features;
    }

    public Labels getLabels() {
        return labels;
    }
}
