/*
 * Backs an account spinner and can add a leading "all accounts" row. When isFromAccounts is set,
 * position 0 stands for that row and is represented by a null item, and every real account moves
 * down by one. getCount, getItem and getPositionForItem all apply the same offset, and
 * getItemTitle turns the null item into the all-accounts string. The collapsed view shows a
 * dropdown arrow only when there is more than one real account.
 */
package com.lanvavel.swp.d2caccounts.accounts;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.model.Account;

import java.util.List;

public class AccountsSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

    private List<Account> mAccounts;
    private LayoutInflater layoutInflater;
    private Resources resources;
    private boolean mIsFromAccounts;

    public AccountsSpinnerAdapter(Context context, List<Account> accounts, boolean isFromAccounts) {
        layoutInflater = LayoutInflater.from(context);
        mAccounts = accounts;
        resources = context.getResources();
        mIsFromAccounts = isFromAccounts;
    }

    @Override
    public int getCount() {
        // With the flag set, 3 accounts give 4 rows, with row 0 being "all accounts".
        return mIsFromAccounts ? mAccounts.size() + 1 : mAccounts.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Account getItem(int position) {
        // With the flag set, position 0 returns null and position 2 returns mAccounts.get(1);
        // without it, positions map straight onto the list.
        return mIsFromAccounts ? (position == 0 ? null : mAccounts.get(position - 1)) : mAccounts.get(position);
    }

    /**
     * Matches on account number rather than object identity and returns the first hit, shifted by
     * one when the flag is set. A null item or no match gives 0, which is the all-accounts row
     * with the flag set and the first account without it.
     */
    public int getPositionForItem(Account item) {
        if (item != null) {
            for (int i = 0; i < mAccounts.size(); i++) {
                if (item.getAccountNumber().equals(mAccounts.get(i).getAccountNumber())) {
                    return mIsFromAccounts ? i + 1 : i;
                }
            }
        }
        return 0;
    }

    private String getItemTitle(int position) {
        Account account = getItem(position);
        return (account) != null ? account.getAccountName() : resources.getString(R.string.accounts_spinner_all_accounts);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // A recycled dropdown row is reused and only inflated when none is supplied.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.element_accounts_spinner_dropdown_item, parent, false);
        }

        TextView titleText = (TextView) convertView.findViewById(R.id.accounts_spinner_dropdown_item_text);
        titleText.setText(getItemTitle(position));

        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The collapsed view is inflated anew on every call, and any supplied convertView is
        // ignored.
        convertView = layoutInflater.inflate(R.layout.element_accounts_spinner_item, parent, false);

        TextView titleText = (TextView) convertView.findViewById(R.id.accounts_spinner_item_text);
        titleText.setText(getItemTitle(position));

        // The count excludes the synthetic row, so with 0 or 1 real accounts the arrow is hidden
        // even when "all accounts" is shown.
        convertView.findViewById(R.id.accounts_spinner_item_arrow).setVisibility(mAccounts.size() > 1 ? View.VISIBLE : View.GONE);

        return convertView;
    }
}
