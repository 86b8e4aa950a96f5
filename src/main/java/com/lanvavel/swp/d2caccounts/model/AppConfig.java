/*
 * Loads the app's settings once from the raw JSON resource app_config with Gson and keeps them in
 * one shared instance. Callers get the instance through getInstance, then read the name, contact,
 * features, labels and performance columns as parsed. The glossary list is kept in file order.
 * getAllGlossaryItems returns a sorted copy of it. The two filter methods map a screen class name
 * or a feature name to a tag, then pick the items whose tags, split on semicolons, contain it.
 */
package com.lanvavel.swp.d2caccounts.model;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.lanvavel.swp.d2caccounts.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppConfig {
    /**
     * Null until the first successful getInstance call; after that every call returns this object
     * and ignores the Context it is given.
     */
    private static AppConfig instance = null;
    private String name;
    private Contact contact;
    private Features features;
    /**
     * Read from the JSON key glossary; the sort and filter methods use it directly, so a missing
     * key leaves it null and they throw NullPointerException.
     */
    @SerializedName("glossary")
    private List<GlossaryItem> glossaryItems;
    private Labels labels;
    private List<PerformanceColumnModel> investmentPerformanceColumns;

    private AppConfig() {
    }
    public static AppConfig getInstance(Context context) {
        if (instance == null) {
            // The reader is closed in the finally block even when parsing throws; a parse
            // exception then propagates, instance stays null, and the next call tries the load
            // again.
            InputStream is = context.getResources().openRawResource(R.raw.app_config);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            try {
                instance = new Gson().fromJson(reader, AppConfig.class);
            } finally {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        return instance;
    }

    public Contact getContact() {
        return contact;
    }

    public List<GlossaryItem> getAllGlossaryItems() {
        // Copies first, so sorting never reorders the stored glossary list.
        List<GlossaryItem> sortedItems = new ArrayList<>(glossaryItems);
        // Titles compare with String.compareTo, which is case-sensitive: "Zeta" sorts before
        // "alpha" because uppercase letters have lower code points.
        Collections.sort(sortedItems, new Comparator<GlossaryItem>() {
            @Override
            public int compare(GlossaryItem lhs, GlossaryItem rhs) {
                return lhs.getTitle().compareTo(rhs.getTitle());
            }
        });
        return sortedItems;
    }


    public List<GlossaryItem> getGlossaryItemsForOverlay(String className) {
        String tag = "";
        // Maps the simple class name of a screen to its glossary tag; the switch throws
        // NullPointerException on a null name.
        switch (className) {
            case "DashboardActivity":
                tag = "dashboard";
                break;
            case "AccountsActivity":
                tag = "my_investments";
                break;

            case "HmmiActivity":
                tag = "hmmii";
                break;
            case "MyInvestmentValueOverTimeActivity":
                tag = "charting";
                break;
            case "TransactionsActivity":
                tag = "transactions";
                break;

            case "GoalsActivity":
                tag = "goals";
                break;

            case "GoalsChartActivity":
                tag = "goals_summary";
                break;

            case "CaaSblocActivity":
                tag = "caa_sbloc";
                break;

            case "InvestmentPerformanceActivity":
                tag = "inv_performance";
                break;

            // Unknown class names get a tag that matches only an item tagged with exactly that
            // text, so they normally get an empty list.
            default:
                tag = "!!!!!!!!!!";
        }

        List<GlossaryItem> filteredGlossaryItems = new ArrayList<>();
        for (GlossaryItem glossaryItem : glossaryItems) {
            // Tags that contain a semicolon are split and compared piece by piece, so
            // "dashboard;goals" matches both dashboard and goals, and an item that lists the same
            // tag twice is added twice. Tags without a semicolon must equal the tag exactly.
            if (glossaryItem.getTags().contains(";")) {
                String[] innerTag = glossaryItem.getTags().split(";");
                for (int i = 0; i < innerTag.length; i++) {
                    if (innerTag[i].equals(tag)) {
                        filteredGlossaryItems.add(glossaryItem);
                    }
                }
            } else {
                if (glossaryItem.getTags().equals(tag)) {
                    filteredGlossaryItems.add(glossaryItem);
                }
            }
        }
        return filteredGlossaryItems;
    }


    public List<GlossaryItem> getGlossaryItemsBasedOnName(String feature) {
        String tag = null;
        // Only goals_summary yields a tag; any other feature leaves tag null, which equals no
        // string, so the result is an empty list.
        switch (feature) {
            case "goals_summary":
                tag = "goals_summary";
                break;
        }

        List<GlossaryItem> filteredGlossaryItems = new ArrayList<>();
        for (GlossaryItem glossaryItem : glossaryItems) {
            if (glossaryItem.getTags().contains(";")) {
                String[] innerTag = glossaryItem.getTags().split(";");
                for (int i = 0; i < innerTag.length; i++) {
                    if (innerTag[i].equals(tag)) {
                        filteredGlossaryItems.add(glossaryItem);
                    }
                }
            } else {
                if (glossaryItem.getTags().equals(tag)) {
                    filteredGlossaryItems.add(glossaryItem);
                }
            }
        }
        return filteredGlossaryItems;
    }

    public String getName() {
        return name;
    }

    public Features getFeatures() {
        return features;
    }

    public Labels getLabels() {
        return labels;
    }

    public List<PerformanceColumnModel> getInvestmentPerformanceColumns() {
        return investmentPerformanceColumns;
    }
}
