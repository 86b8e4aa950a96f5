/*
 * Binds a list of Account objects to rows of the profile accounts list. getView inflates a row
 * only when no recycled view is supplied and caches its three text views in a ViewHolder stored as
 * the view's tag. bingView then copies the type, name and number of the account at that position
 * into those views. The constructor keeps the list by reference, so getCount and getItem read from
 * it directly.
 */
package com.lanvavel.swp.d2caccounts.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.model.Account;

import java.util.List;

/**
 * Adapter for the profile accounts list.
 *
 */
public class ProfileAccountsAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private List<Account> accounts;
    private Context context;

    /**
     * The list is kept as given, not copied; a null list would make getCount throw a
     * NullPointerException.
     */
    public ProfileAccountsAdapter(Context context, List<Account> results) {
        layoutInflater = LayoutInflater.from(context);
        accounts = results;
        this.context = context;
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public Account getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means there is no recycled row to reuse, so a new row is inflated
        // with attachToRoot false, because the list attaches the returned row itself.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.element_profile_account_item, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.accountType = (TextView) convertView.findViewById(R.id.profile_account_type);
            viewHolder.accountName = (TextView) convertView.findViewById(R.id.profile_account_name);
            viewHolder.accountNumber = (TextView) convertView.findViewById(R.id.profile_account_number);

            convertView.setTag(viewHolder);
        } else {
            // A recycled row already carries its holder as the tag, so the three findViewById
            // lookups are skipped.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Runs for both new and recycled rows so a reused row never keeps the previous account's
        // text.
        bingView(viewHolder, position);
        return convertView;
    }

    private void bingView(ViewHolder viewHolder, int position) {
        Account account = getItem(position);

        viewHolder.accountType.setText(account.getAccountType());
        viewHolder.accountName.setText(account.getAccountName());
        viewHolder.accountNumber.setText(account.getAccountNumber());
    }

    /**
     * Not static, so each holder also holds a reference to its adapter instance.
     */
    class ViewHolder {
        TextView accountType;
        TextView accountName;
        TextView accountNumber;
    }
}
