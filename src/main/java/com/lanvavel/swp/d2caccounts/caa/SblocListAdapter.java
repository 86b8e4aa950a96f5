/*
 * Shows a list of SwpAccount entries, with one row per account holding its name and its account
 * number prefixed by a number sign, which may be masked. getView inflates a new row or recycles an
 * old one, caches the row's two text views in a holder stored as the view tag, and then has
 * bindView fill them from getItem. A null account list is treated as an empty list.
 */
package com.lanvavel.swp.d2caccounts.caa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.model.SwpAccount;
import com.lanvavel.swp.d2caccounts.utils.Constants;
import com.lanvavel.swp.d2caccounts.utils.Utility;

import java.util.List;

public class SblocListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * May be null, in which case getCount reports zero rows and getItem returns null.
     */
    private List<SwpAccount> mSwpAccounts;

    public SblocListAdapter(Context context, List<SwpAccount> accounts) {
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(mContext);
        this.mSwpAccounts = accounts;
    }

    @Override
    public int getCount() {
        return mSwpAccounts != null ? mSwpAccounts.size() : 0;
    }

    @Override
    public SwpAccount getItem(int position) {
        return mSwpAccounts != null ? mSwpAccounts.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row's place in the list rather than
        // the account in it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SblocListViewHolder holder;

        // A null convertView means there is no recycled row, so one is inflated and its holder is
        // attached as the tag. Otherwise the tag attached earlier is reused, which skips repeated
        // findViewById lookups.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.element_sbloc_list_item, parent, false);
            holder = new SblocListViewHolder();
            holder.txt_sbloc_account_value = (TextView) convertView.findViewById(R.id.txt_sbloc_account_value);
            holder.txt_sbloc_market_value = (TextView) convertView.findViewById(R.id.txt_sbloc_market_value);
            convertView.setTag(holder);
        } else {
            holder = (SblocListViewHolder) convertView.getTag();
        }
        bindView(holder, position);

        return convertView;
    }

    private void bindView(SblocListViewHolder holder, int position) {
        SwpAccount account;

        try {
            account = getItem(position);
            // Both fields are cleared first because a recycled row still holds the previous
            // account's text. That text would show through if this account lacks a name or number.
            holder.txt_sbloc_account_value.setText("");
            holder.txt_sbloc_market_value.setText("");
            if (account != null) {
                if (!Utility.isValueNullOrEmpty(account.getAccountName()))
                    holder.txt_sbloc_account_value.setText(account.getAccountName());
                if (!Utility.isValueNullOrEmpty(account.getAccountNumber())) {
                    String accountNum = account.getAccountNumber();
                    if (Constants.IS_CAA_SBLOC_MASKED_ACCOUNT_NUMBER) {
                        // The span handed to maskString runs from 0 to four characters short of
                        // the end. For a 10-character number that is 0 to 6, which leaves the last
                        // four characters outside it.
                        int maskLength = accountNum.length() - 4;
                        holder.txt_sbloc_market_value.setText(Utility.getResourceString(mContext, R.string.number_sign) + Utility.maskString(accountNum, 0, maskLength, R.string.caa_sbloc_account_number_masked_str, mContext));
                    } else {
                        holder.txt_sbloc_market_value.setText(Utility.getResourceString(mContext, R.string.number_sign) + accountNum);
                    }
                }
            }
        } catch (NullPointerException npe) {
            // A failure while binding is only printed, and the row keeps whatever text was set
            // before the failure.
            npe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class SblocListViewHolder {
        TextView txt_sbloc_account_value;
        TextView txt_sbloc_market_value;
    }
}
