/*
 * Adapts a list of PerformanceCode entries for a spinner: the closed view shows the selected
 * description with a tinted arrow, and each drop-down row shows a description alone.
 * getPositionForItem maps a code string back to a row index so a caller can preselect that code.
 */
package com.lanvavel.swp.d2caccounts.investmentperformance;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.model.PerformanceCode;

import java.util.List;

/**
 * This class is used to get/hold performance code details in spinner.
 */
public class PerformanceCodeSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<PerformanceCode> mPerformanceCodeList;

    /**
     * The list is kept by reference, not copied, so later changes to it show up in getCount and
     * getItem; a null list makes getCount throw.
     */
    public PerformanceCodeSpinnerAdapter(Context context, List<PerformanceCode> performanceCodeList) {
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(this.mContext);
        this.mPerformanceCodeList = performanceCodeList;
    }

    @Override
    public int getCount() {
        return mPerformanceCodeList.size();
    }

    @Override
    public PerformanceCode getItem(int position) {
        return mPerformanceCodeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just row positions, so they change if the list is reordered.
        return position;
    }

    /**
     * Returns the index of the first entry whose code equals item, or 0 when item is null or not
     * found; for example, codes [A, B] with item B give 1 and with item C give 0, so the first row
     * is selected.
     */
    public int getPositionForItem(String item) {
        if (item != null) {
            for (int i = 0; i < getCount(); i++) {
                if (item.equals(getItem(i).getPerformanceCode())) {
                    return i;
                }
            }
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a fresh view on every call and ignores convertView, unlike getDropDownView.
        View view = mLayoutInflater.inflate(R.layout.element_transactions_type_spinner_item, parent, false);

        TextView titleText = (TextView) view.findViewById(R.id.transactions_type_spinner_item_text);
        titleText.setTextColor(ContextCompat.getColor(mContext, R.color.heading_text));
        titleText.setText(getItem(position).getPerformanceCodeDesc());

        ImageView icon = (ImageView) view.findViewById(R.id.transactions_type_spinner_item_arrow);
        icon.setColorFilter(ContextCompat.getColor(mContext, R.color.heading_text), PorterDuff.Mode.MULTIPLY);

        // If there is only one performance code, don't show drop down icon
        int visibility = (getCount() > 1) ? View.VISIBLE : View.GONE;
        view.findViewById(R.id.transactions_type_spinner_item_arrow).setVisibility(visibility);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Reuses convertView when one is passed in, so only the title text needs to be set again.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.element_accounts_spinner_dropdown_item, parent, false);
        }

        TextView titleText = (TextView) convertView.findViewById(R.id.accounts_spinner_dropdown_item_text);
        titleText.setText(getItem(position).getPerformanceCodeDesc());

        return convertView;
    }
}
