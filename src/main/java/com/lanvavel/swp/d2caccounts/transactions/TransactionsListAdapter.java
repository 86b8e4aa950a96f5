/*
 * Shows transactions as rows of a list and narrows them with a text filter. The adapter holds two
 * references: the full list given to the constructor, and the filtered list that drives getCount,
 * getItem and getView. Both start as the same list. getView inflates a row or reuses a recycled
 * one, then bindView copies type, sub type, description, amount and date from the filtered item
 * into the row's text views. The filter builds a new list from the full list on its worker thread,
 * and publishResults swaps that list in and tells the view to redraw.
 */
package com.lanvavel.swp.d2caccounts.transactions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.model.TransactionModel;
import com.lanvavel.swp.d2caccounts.utils.FormatHelper;
import com.lanvavel.swp.d2caccounts.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class TransactionsListAdapter extends BaseAdapter implements Filterable {

    private Context mContext;
    private final LayoutInflater mLayoutInflater;
    /**
     * The full list is read only by the filter; the filtered list backs every count, item and row,
     * and publishResults replaces it as a whole rather than editing it.
     */
    private List<TransactionModel> mTransactionModelList, mTransactionModelListFiltered;
    private String hyphenSign;

    public TransactionsListAdapter(Context context, List<TransactionModel> transactionModelList) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        mTransactionModelList = transactionModelList;
        mTransactionModelListFiltered = transactionModelList;
        // The hyphen text is read from resources once here, so bindView can join type and sub type
        // without a lookup per row.
        hyphenSign = Utility.getResourceString(mContext, R.string.hyphen_sign);
    }

    @Override
    public int getCount() {
        // A null filtered list counts as zero rows, so the list shows empty rather than failing.
        return mTransactionModelListFiltered != null ? mTransactionModelListFiltered.size() : 0;
    }

    @Override
    public TransactionModel getItem(int position) {
        // Returns null when the filtered list is null or empty; bindView skips any row whose item
        // is null.
        return (mTransactionModelListFiltered != null && getCount() > 0) ? mTransactionModelListFiltered.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids follow the current filtered order rather than the
        // transaction itself.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TransactionsListViewHolder viewHolder;

        // A null convertView means no recycled row is available; inflating with attachToRoot false
        // lets the parent supply layout params while the adapter returns the view itself.
        if (convertView == null) {

            // Inflate and configure view holder
            convertView = mLayoutInflater.inflate(R.layout.element_transactions_list_item, parent, false);
            // The four views are looked up once and kept in a holder stored as the view's tag, so
            // recycled rows skip findViewById.
            viewHolder = new TransactionsListViewHolder();

            // Get references to views
            viewHolder.type = (TextView) convertView.findViewById(R.id.txt_transaction_type);
            viewHolder.description = (TextView) convertView.findViewById(R.id.txt_transaction_description);
            viewHolder.amount = (TextView) convertView.findViewById(R.id.txt_amount_value);
            viewHolder.date = (TextView) convertView.findViewById(R.id.txt_date_value);

            // Save view holder
            convertView.setTag(viewHolder);
        } else {
            // Recycle view holder
            viewHolder = (TransactionsListViewHolder) convertView.getTag();
        }

        // Bind view
        bindView(viewHolder, position);

        return convertView;
    }

    class TransactionsListViewHolder {
        TextView type;
        TextView description;
        TextView amount;
        TextView date;
    }

    /**
     * Bind the transaction data to the view elements
     */
    private void bindView(final TransactionsListViewHolder viewHolder, int position) {

        final TransactionModel model = getItem(position);

        if (model != null) {

            // The type, description and date branches below each set text, even an empty string,
            // because a recycled row still shows the previous item's values.
            final String type = model.getActivityType();
            final String subType = model.getActivitySubType();

            // Set the transaction type and sub type
            if (!Utility.isValueNullOrEmpty(type)) {
                if (!Utility.isValueNullOrEmpty(subType)) {
                    // Type and sub type are joined by the hyphen_sign string. Either one alone is
                    // shown by itself, and with neither the text is cleared.
                    viewHolder.type.setText(type + hyphenSign + subType);
                } else {
                    viewHolder.type.setText(type);
                }
            } else {
                if (!Utility.isValueNullOrEmpty(subType)) {
                    viewHolder.type.setText(subType);
                } else {
                    viewHolder.type.setText("");
                }
            }

            // Set the activity description
            if (!Utility.isValueNullOrEmpty(model.getActivityDescription())) {
                viewHolder.description.setText(model.getActivityDescription());
            } else {
                viewHolder.description.setText("");
            }

            // Set the amount
            if (!Utility.isValueNullOrEmpty(model.getAmount() + "")) {
                viewHolder.amount.setText(FormatHelper.formatCurrency(model.getAmount()));
            }

            // Set the activity date
            if (!Utility.isValueNullOrEmpty(model.getActivityDate())) {
                viewHolder.date.setText(model.getActivityDate());
            } else {
                viewHolder.date.setText("");
            }
        }
    }

    private Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence pSearchString) {
            // Starts from the list already shown, so a null search, or an exception thrown while
            // matching, publishes that same list again.
            List<TransactionModel> resultList = mTransactionModelListFiltered;
            try {
                if (pSearchString != null) {
                    String searchString = pSearchString.toString();
                    if (searchString.isEmpty()) {
                        // An empty search restores the full list reference itself, not a copy.
                        resultList = mTransactionModelList;
                    } else {
                        List<TransactionModel> filteredTransactions = new ArrayList<>();
                        if (mTransactionModelList != null) {
                            // Matching is a case-insensitive substring test on description, type,
                            // sub type and the formatted amount; the raw amount's toString is
                            // tested against the lowercased search. For example, "DIV" becomes
                            // "div" and matches a description of "Dividend". The clauses
                            // short-circuit left to right.
                            for (TransactionModel transaction : mTransactionModelList) {
                                if (transaction.getActivityDescription() != null && transaction.getActivityDescription().toLowerCase().contains(searchString.toLowerCase()) ||
                                        transaction.getActivityType() != null && transaction.getActivityType().toLowerCase().contains(searchString.toLowerCase()) ||
                                        transaction.getActivitySubType() != null && transaction.getActivitySubType().toLowerCase().contains(searchString.toLowerCase()) ||
                                        transaction.getAmount() != null && transaction.getAmount().toString().contains(searchString.toLowerCase()) ||
                                        FormatHelper.formatCurrency(transaction.getAmount()).toLowerCase().contains(searchString.toLowerCase())) {
                                    filteredTransactions.add(transaction);
                                }
                            }
                        }

                        // Assigned only after the whole loop finishes, so a failure partway
                        // through leaves the earlier list in place.
                        resultList = filteredTransactions;
                    }
                }
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            FilterResults filterResults = new FilterResults();
            filterResults.values = resultList;
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread after performFiltering; replacing the list and notifying makes
            // the view call getCount and getView again.
            mTransactionModelListFiltered = (ArrayList<TransactionModel>) results.values;
            notifyDataSetChanged();
        }
    };

    @Override
    public Filter getFilter() {
        return filter;
    }
}
