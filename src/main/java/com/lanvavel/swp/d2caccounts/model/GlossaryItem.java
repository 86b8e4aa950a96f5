/*
 * A bean of three strings, made Parcelable so it can travel in Intents and Bundles. The parcel
 * constructor reads title, description and tags in the same order writeToParcel writes them.
 */
package com.lanvavel.swp.d2caccounts.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Glossary entry from the app config; tags is a ";"-separated list of the screens it belongs to.
 */
public class GlossaryItem implements Parcelable {

    private String title;
    private String description;
    private String tags;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getTags() {
        return tags;
    }

    public GlossaryItem() {
    }

    /**
     * The read order must mirror writeToParcel; swapping two reads would silently put values in
     * the wrong fields, since all three are strings.
     */
    protected GlossaryItem(Parcel in) {
        title = in.readString();
        description = in.readString();
        tags = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null field is written as a null string and read back as null.
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(tags);
    }

    public static final Creator<GlossaryItem> CREATOR = new Creator<GlossaryItem>() {
        @Override
        public GlossaryItem createFromParcel(Parcel in) {
            return new GlossaryItem(in);
        }

        @Override
        public GlossaryItem[] newArray(int size) {
            return new GlossaryItem[size];
        }
    };
}
