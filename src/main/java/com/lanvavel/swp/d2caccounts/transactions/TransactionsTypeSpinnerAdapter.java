/*
 * Supplies a transaction-type spinner whose first entry means all types. Position 0 maps to null
 * and shows the all_types string, and position n maps to element n-1 of mTypeList.
 * getPositionForItem reverses that mapping, and the collapsed view hides its arrow when there is
 * at most one type to choose.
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
import com.lanvavel.swp.d2caccounts.utils.Utility;

import java.util.List;

public class TransactionsTypeSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<String> mTypeList;

    public TransactionsTypeSpinnerAdapter(Context context, List<String> typeList) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        mTypeList = typeList;
    }

    @Override
    public int getCount() {
        // One extra slot for the leading all-types entry, so an empty type list still yields a
        // count of 1.
        return mTypeList.size() + 1;
    }

    @Override
    public String getItem(int position) {
        // Null at position 0 signals that no type filter is applied.
        return position == 0 ? null : mTypeList.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reverses getItem: for a list [Buy, Sell], "Sell" gives 2. Null or an unmatched value gives
     * 0, the all-types entry.
     */
    public int getPositionForItem(String item) {
        if (item != null) {
            for (int i = 0; i < mTypeList.size(); i++) {
                if (mTypeList.get(i).equals(item)) {
                    return i + 1;
                }
            }
        }
        return 0;
    }

    private String getItemTitle(int position) {
        String item = getItem(position);
        if (item == null) {
            item = Utility.getResourceString(mContext, R.string.all_types);
        }
        return item;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a fresh view on each call and ignores convertView.
        View view = mLayoutInflater.inflate(R.layout.element_transactions_type_spinner_item, parent, false);

        TextView titleText = (TextView) view.findViewById(R.id.transactions_type_spinner_item_text);
        titleText.setText(getItemTitle(position));

        // With zero or one type there is nothing else to pick, so the dropdown arrow is hidden.
        view.findViewById(R.id.transactions_type_spinner_item_arrow).setVisibility(mTypeList.size() <= 1 ? View.GONE : View.VISIBLE);

        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Dropdown rows reuse convertView when one is supplied and inflate a new row only
        // otherwise.
        View view = convertView;
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.element_accounts_spinner_dropdown_item, parent, false);
        }

        TextView titleText = (TextView) view.findViewById(R.id.accounts_spinner_dropdown_item_text);
        titleText.setText(getItemTitle(position));

        return view;
    }
}
