/*
 * Two strings made Parcelable so they can travel between screens. The parcel constructor reads
 * title then key, in the order writeToParcel writes them.
 */
package com.lanvavel.swp.d2caccounts.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Investment performance column from the app config: header title and the name of the
 * InvestmentPerformanceModel field it shows.
 */
public class PerformanceColumnModel implements Parcelable {

    private String title;
    private String key;

    public String getTitle() {
        return title;
    }

    public String getKey() {
        return key;
    }

    public PerformanceColumnModel() {
    }

    /**
     * Must read in writeToParcel's order; because both fields are strings, a mismatch would swap
     * title and key without any error.
     */
    protected PerformanceColumnModel(Parcel in) {
        title = in.readString();
        key = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null title or key is written as a null string and read back as null.
        dest.writeString(title);
        dest.writeString(key);
    }

    public static final Creator<PerformanceColumnModel> CREATOR = new Creator<PerformanceColumnModel>() {
        @Override
        public PerformanceColumnModel createFromParcel(Parcel in) {
            return new PerformanceColumnModel(in);
        }

        @Override
        public PerformanceColumnModel[] newArray(int size) {
            return new PerformanceColumnModel[size];
        }
    };
}
