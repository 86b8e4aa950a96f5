/*
 * Backs a date-range spinner with a fixed array of labels, using the array index as both position
 * and item id. The collapsed spinner view is inflated fresh on every call and shows its arrow only
 * when there is more than one choice. Drop-down rows reuse convertView and borrow the accounts
 * spinner's drop-down layout.
 */
package com.lanvavel.swp.d2caccounts.transactions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.lanvavel.swp.d2caccounts.R;

public class TransactionsDateSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * The array reference is stored as given. getCount and getItem read it directly, so later
     * changes to the caller's array show up here.
     */
    private String[] mDateList;

    public TransactionsDateSpinnerAdapter(final Context context, final String[] dateList) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        mDateList = dateList;
    }

    @Override
    public int getCount() {
        return mDateList.length;
    }

    @Override
    public String getItem(final int position) {
        return mDateList[position];
    }

    @Override
    public long getItemId(final int position) {
        // Ids are plain positions, so they are not stable if the array contents change.
        return position;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // convertView is ignored here, so every call inflates a new view.
        final View view = mLayoutInflater.inflate(R.layout.element_transactions_date_spinner_item, parent, false);
        final TextView titleText = (TextView) view.findViewById(R.id.transactions_date_spinner_item_text);
        titleText.setText(getItem(position));

        // With a single choice, such as one date label, the arrow is GONE and the spinner reads
        // like a plain label. With two or more choices the arrow is shown.
        view.findViewById(R.id.transactions_date_spinner_item_arrow).setVisibility(mDateList.length <= 1 ? View.GONE : View.VISIBLE);

        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // A layout is inflated only when no recycled row is supplied. Otherwise only the text is
        // replaced.
        if (view == null)
            view = mLayoutInflater.inflate(R.layout.element_accounts_spinner_dropdown_item, parent, false);

        final TextView titleText = (TextView) view.findViewById(R.id.accounts_spinner_dropdown_item_text);
        titleText.setText(getItem(position));
        return view;
    }
}
