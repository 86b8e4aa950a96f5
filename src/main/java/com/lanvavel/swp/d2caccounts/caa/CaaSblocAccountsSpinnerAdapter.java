/*
 * Feeds a spinner of CaaSblocAccount rows. The closed spinner is drawn with one layout, and the
 * open list uses a header or item layout chosen by each row's isHeader flag. Both bind paths show
 * SBLOC accounts as the sign string plus the number, masked when the Constants flag is set, and
 * show other rows by name. Exceptions during binding are printed and leave the row's text unset.
 */
package com.lanvavel.swp.d2caccounts.caa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.model.CaaSblocAccount;
import com.lanvavel.swp.d2caccounts.utils.Constants;
import com.lanvavel.swp.d2caccounts.utils.Utility;

import java.util.List;

public class CaaSblocAccountsSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

    /**
     * View type ids returned by getItemViewType: 0 for header rows, 1 for account rows.
     */
    private static final int HEADER = 0;
    private static final int ITEM = 1;
    private LayoutInflater mLayoutInflater;
    private List<CaaSblocAccount> mCaaSblocAccountList;
    private Context mContext;

    public CaaSblocAccountsSpinnerAdapter(Context context, List<CaaSblocAccount> caaSblocAccount) {

        this.mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        this.mCaaSblocAccountList = caaSblocAccount;
    }

    @Override
    public int getCount() {

        // Header rows are counted too, so the arrow test in bindView counts them as well.
        return mCaaSblocAccountList.size();
    }

    @Override
    public CaaSblocAccount getItem(int position) {

        // Throws for a position outside the list; every bind, type lookup and enabled check goes
        // through here.
        return mCaaSblocAccountList.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    /**
     * Returns the index of the first row whose number equals accountNumber. A null argument or no
     * match returns 1.
     */
    public int getPositionForItem(String accountNumber) {

        if (accountNumber != null) {
            for (int i = 0; i < getCount(); i++) {
                if (accountNumber.equals(getItem(i).getcAASblocAccNumber())) {

                    return i;
                }
            }
        }

        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        GetViewHolder getViewHolder;
        // A recycled row reuses its tagged holder and skips findViewById; a new row is inflated
        // and tagged with a fresh holder.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.element_accounts_spinner_item, parent, false);
            getViewHolder = new GetViewHolder();
            getViewHolder.accounts_spinner_item_text = (TextView) convertView.findViewById(R.id.accounts_spinner_item_text);
            getViewHolder.accounts_spinner_item_arrow = (ImageView) convertView.findViewById(R.id.accounts_spinner_item_arrow);
            convertView.setTag(getViewHolder);
        } else {
            getViewHolder = (GetViewHolder) convertView.getTag();
        }
        bindView(getViewHolder, position);

        return convertView;
    }

    /**
     * SBLOC rows show the sign string plus the number, masked or not. Every other type shows the
     * account name. Any exception while binding is printed and leaves the row text empty.
     */
    private void bindView(GetViewHolder viewHolder, int position) {

        // Clearing first stops a recycled row from keeping the previous account's text if binding
        // throws below.
        viewHolder.accounts_spinner_item_text.setText("");
        // The arrow is hidden when there is at most one row, since there is nothing else to pick.
        viewHolder.accounts_spinner_item_arrow.setVisibility((getCount() <= 1) ? View.GONE : View.VISIBLE);
        try {
            CaaSblocAccount caaSblocAccount = getItem(position);
            // A null account type throws here; the catch below prints it, and the row stays blank.
            if (caaSblocAccount.getAccountType().equals("SBLOC")) {
                String accountNumber = caaSblocAccount.getcAASblocAccNumber();
                if (Constants.IS_CAA_SBLOC_MASKED_ACCOUNT_NUMBER) {
                    // Passes 0 and the length minus 4 to maskString, so a 12-character number
                    // gives 0 and 8.
                    int maskLength = (accountNumber.length() - 4);
                    viewHolder.accounts_spinner_item_text.setText(Utility.getResourceString(mContext, R.string.sbloc_account_sign) + Utility.maskString(accountNumber, 0,
                            maskLength,
                            R.string.caa_sbloc_account_number_masked_str, mContext));

                } else {
                    viewHolder.accounts_spinner_item_text.setText(Utility.getResourceString(mContext, R.string.sbloc_account_sign) + accountNumber);
                }
            } else {
                viewHolder.accounts_spinner_item_text.setText(caaSblocAccount.getcAASblocAccName());
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        // convertView is never reused here. Each call inflates the layout that matches the row's
        // type, header or item.
        int rowType = getItemViewType(position);
        switch (rowType) {
            case HEADER:
                convertView = mLayoutInflater.inflate(R.layout.element_caa_sbloc_accounts_spinner_dropdown_item, parent, false);
                TextView textView = (TextView) convertView.findViewById(R.id.caa_sbloc_accounts_spinner_dropdown_item_text);
                bindDropDownView(textView, position);
                break;

            case ITEM:
                convertView = mLayoutInflater.inflate(R.layout.element_accounts_spinner_dropdown_item, parent, false);
                TextView textViewItem = (TextView) convertView.findViewById(R.id.accounts_spinner_dropdown_item_text);
                bindDropDownView(textViewItem, position);
                break;
        }

        return convertView;
    }

    private void bindDropDownView(TextView textView, int position) {

        try {
            CaaSblocAccount caaSblocAccount = getItem(position);
            if (caaSblocAccount != null) {
                // Header rows always show their name, even when their type is SBLOC.
                if (!caaSblocAccount.isHeader() && caaSblocAccount.getAccountType().equals("SBLOC")) {
                    String accountNumber = caaSblocAccount.getcAASblocAccNumber();
                    if (Constants.IS_CAA_SBLOC_MASKED_ACCOUNT_NUMBER) {
                        int maskLength = (accountNumber.length() - 4);
                        textView.setText(Utility.getResourceString(mContext, R.string.sbloc_account_sign) + Utility.maskString(accountNumber, 0,
                                maskLength,
                                R.string.caa_sbloc_account_number_masked_str, mContext));
                    } else {
                        textView.setText(Utility.getResourceString(mContext, R.string.sbloc_account_sign) + accountNumber);
                    }
                } else {
                    textView.setText(caaSblocAccount.getcAASblocAccName());
                }
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isEnabled(int position) {

        CaaSblocAccount caaSblocAccount = getItem(position);
        // A row is disabled only when it is a header with a null or empty type. For example, a
        // header whose type is SBLOC stays selectable.
        return !(caaSblocAccount.isHeader() && Utility.isValueNullOrEmpty(caaSblocAccount.getAccountType()));
    }

    @Override
    public int getItemViewType(int position) {

        return getItem(position).isHeader()
                ? HEADER
                : ITEM;
    }

    /**
     * Caches a row's text and arrow views as the row's tag, so getView looks them up once per
     * inflated row.
     */
    class GetViewHolder {

        TextView accounts_spinner_item_text;
        ImageView accounts_spinner_item_arrow;
    }
}
