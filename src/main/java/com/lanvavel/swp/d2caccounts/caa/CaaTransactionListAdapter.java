/*
 * A ListView adapter that shows each CaaTransaction as one list row of type, description, amount
 * and date. getView inflates a row only when there is no recycled view. It keeps the row's
 * TextViews in a holder stored as the view's tag, and then bindView fills them from getItem.
 */
package com.lanvavel.swp.d2caccounts.caa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.model.CaaTransaction;
import com.lanvavel.swp.d2caccounts.utils.FormatHelper;
import com.lanvavel.swp.d2caccounts.utils.Utility;

import java.util.List;

public class CaaTransactionListAdapter extends BaseAdapter {

    /*Context*/
    private Context mContext;

    /*LayoutInflater*/
    private LayoutInflater mLayoutInflater;

    /*CaaTransaction List*/
    private List<CaaTransaction> mCaaTransactionList;

    /**
     * Constructor
     *
     * @param context
     * @param caaTransactionList
     */
    public CaaTransactionListAdapter(Context context, List<CaaTransaction> caaTransactionList) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        mCaaTransactionList = caaTransactionList;
    }

    /*
    *   (non-Javadoc)
    * @see android.widget.Adapter#getCount()
    */

    @Override
    public int getCount() {
        // A null list is treated as empty, so the list shows no rows.
        return (mCaaTransactionList != null) ? mCaaTransactionList.size() : 0;
    }

    /*
	    * (non-Javadoc)
	    *
	    * @see android.widget.Adapter#getItem(int)
	    */
    @Override
    public CaaTransaction getItem(int position) {
        // When the list exists, a position outside its range makes List.get throw; null is
        // returned only when there is no list.
        return (mCaaTransactionList != null) ? mCaaTransactionList.get(position) : null;
    }

    /*
	      * (non-Javadoc)
	      *
	      * @see android.widget.Adapter#getItemId(int)
	      */
    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids follow list order rather than the transactions
        // themselves.
        return position;
    }

    /*
    *   (non-Javadoc)
    * @see android.widget.ListAdapter#getView(int, android.view.View, android.view.ViewGroup)
    */

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CaaTransactionsListViewHolder viewHolder;
        // New rows are inflated only when there is no recycled view. Lookups run once per inflated
        // view and the results are stored in the tag, so reused rows skip findViewById.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.element_transactions_list_item, parent, false);
            viewHolder = new CaaTransactionsListViewHolder();
            viewHolder.type = (TextView) convertView.findViewById(R.id.txt_transaction_type);
            viewHolder.description = (TextView) convertView.findViewById(R.id.txt_transaction_description);
            viewHolder.txt_amount = (TextView) convertView.findViewById(R.id.txt_amount);
            viewHolder.amount = (TextView) convertView.findViewById(R.id.txt_amount_value);
            viewHolder.txt_date = (TextView) convertView.findViewById(R.id.txt_date);
            viewHolder.date = (TextView) convertView.findViewById(R.id.txt_date_value);
            // The amount and date labels are the same on every row, so they are set once at
            // inflation and are not touched by bindView.
            viewHolder.txt_amount.setText(Utility.getResourceString(mContext, R.string.caa_amount));
            viewHolder.txt_date.setText(Utility.getResourceString(mContext, R.string.caa_date));
            convertView.setTag(viewHolder);
        } else {
            // A recycled view brings its holder back through the tag set at inflation. Its text
            // still shows the previous row's values until bindView overwrites them.
            viewHolder = (CaaTransactionsListViewHolder) convertView.getTag();
        }
        bindView(viewHolder, position);
        return convertView;
    }

    /**
     * This method is used to bind data to cellView
     *
     * @param viewHolder
     * @param position
     */
    private void bindView(CaaTransactionsListViewHolder viewHolder, int position) {

        // Each field is written when its value has text; type, description and date are cleared
        // otherwise.
        CaaTransaction caaTransaction = getItem(position);

        // A null item leaves every text in a recycled row unchanged.
        if (caaTransaction != null) {

            if (!Utility.isValueNullOrEmpty(caaTransaction.getTransactiontypeDesc())) {
                viewHolder.type.setText(caaTransaction.getTransactiontypeDesc());
            } else {
                viewHolder.type.setText("");
            }

            if (!Utility.isValueNullOrEmpty(caaTransaction.getTransactionShortDesc())) {
                viewHolder.description.setText(caaTransaction.getTransactionShortDesc());
            } else {
                viewHolder.description.setText("");
            }

            // The amount is turned into a string before the check and is then formatted with
            // FormatHelper.formatCurrency. When the check fails the amount text is not cleared,
            // unlike the other three fields.
            if (!Utility.isValueNullOrEmpty(caaTransaction.getTransactionAmount() + "")) {
                viewHolder.amount.setText(FormatHelper.formatCurrency(caaTransaction.getTransactionAmount()));
            }

            if (!Utility.isValueNullOrEmpty(caaTransaction.getTransactionPostingDate())) {
                viewHolder.date.setText(caaTransaction.getTransactionPostingDate());
            } else {
                viewHolder.date.setText("");
            }

        }
    }

    /**
     * Holder for transaction list items.
     */
    class CaaTransactionsListViewHolder {
        /*Transaction type*/
        TextView type;

        /*transaction description*/
        TextView description;

        /*Transaction Amount*/
        TextView amount;

        /*Transaction date*/
        TextView date;

        /*transaction Amount*/
        TextView txt_amount;

        /*transaction date*/
        TextView txt_date;
    }
}
