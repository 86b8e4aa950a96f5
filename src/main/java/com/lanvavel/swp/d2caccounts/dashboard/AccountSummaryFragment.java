/*
 * Shows a summary card for one account: its type, name, unrealized gain/loss, market value and
 * gain/loss percent, with an arrow and text colour chosen by the sign of the gain/loss. The
 * Account travels only in the argument bundle under "ARG_ACCOUNT". newInstance writes it there,
 * and both update and the click listener read it back, so the fragment keeps no field copy.
 * onViewCreated runs update once the layout exists, and update may be called again later to
 * redraw. Tapping the card opens AccountsActivity for that account.
 */
package com.lanvavel.swp.d2caccounts.dashboard;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syletix.apm.common.android.adk.Callback;
import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.accounts.AccountsActivity;
import com.lanvavel.swp.d2caccounts.model.Account;
import com.lanvavel.swp.d2caccounts.utils.FormatHelper;
import com.lanvavel.swp.d2caccounts.utils.Utility;

import java.math.BigDecimal;

public class AccountSummaryFragment extends Fragment {
    /**
     * One listener is shared across every update call. It reads the account from the arguments at
     * click time, so it always opens the account the card was built with.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Callback.onClick_ENTER(v);
            Account account = getArguments().getParcelable("ARG_ACCOUNT");
            getActivity().startActivity(AccountsActivity.createIntent(getActivity(), account));
            Callback.onClick_EXIT();
        }
    };

    /**
     * Returns a new instance of this fragment.
     */
    public static AccountSummaryFragment newInstance(@NonNull Account account) {
        // Callers must use this factory, because update and the listener both expect the arguments
        // to hold the account under "ARG_ACCOUNT".
        AccountSummaryFragment fragment = new AccountSummaryFragment();
        Bundle args = new Bundle();
        args.putParcelable("ARG_ACCOUNT", account);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_account_summary, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        update();

    }

    public void update() {
        try {
            // update is public and can run before the view is inflated or after the fragment is
            // detached; in either case it does nothing.
            if (isAdded() && getView() != null) {
                View view = getView();
                Account account = getArguments().getParcelable("ARG_ACCOUNT");
                ((TextView) view.findViewById(R.id.account_summary_account_type)).setText(account.getAccountType());
                ((TextView) view.findViewById(R.id.account_summary_account_name)).setText(account.getAccountName());

                ((TextView) view.findViewById(R.id.gain_loss_value)).setText(
                        FormatHelper.formatCurrencyTruncated(account.getUnrealizedGainLoss()));
                ((TextView) view.findViewById(R.id.market_value_value)).
                        setText(FormatHelper.formatCurrencyTruncated(account.getCurrentMarketValue()));
                TextView gainLossPercent = ((TextView) view.findViewById(R.id.gain_loss_percent));
                gainLossPercent.setText(FormatHelper.formatPercentTruncated(account.getUnrealizedGainLossPercent()));
                // compareTo ignores scale, so 0.00 counts as zero and gets the no-change arrow. A
                // value such as -12.50 compares below zero and falls to the loss branch.
                if (account.getUnrealizedGainLoss().compareTo(BigDecimal.ZERO) == 0) {
                    ((ImageView) view.findViewById(R.id.gain_loss_arrow)).setImageResource(R.drawable.arrow_no_change);
                    gainLossPercent.setTextColor(ContextCompat.getColor(getActivity(), R.color.dark_text));
                } else if (account.getUnrealizedGainLoss().compareTo(BigDecimal.ZERO) > 0) {
                    ((ImageView) view.findViewById(R.id.gain_loss_arrow)).setImageResource(R.drawable.arrow_gain_empty_large);
                    gainLossPercent.setTextColor(ContextCompat.getColor(getActivity(), R.color.gain_text));
                } else {
                    ((ImageView) view.findViewById(R.id.gain_loss_arrow)).setImageResource(R.drawable.arrow_loss_empty_large);
                    gainLossPercent.setTextColor(ContextCompat.getColor(getActivity(), R.color.loss_text));
                }

                // The category is compared with the localized "linked" string resource. A linked
                // account shows the linked-account label, uses the disabled background and dims
                // both dividers to 40% opacity. Otherwise, a non-empty held-away bank name is
                // written into that same label without changing its visibility.
                if (!Utility.isValueNullOrEmpty(account.getAccountCategory()) &&
                        account.getAccountCategory().equals(Utility.getResourceString(getActivity(), R.string.linked))) {
                    view.findViewById(R.id.account_summary_linked_account_text).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.account_summary_root).setBackgroundResource(R.drawable.child_fragment_background_disabled);
                    view.findViewById(R.id.gain_loss_market_value_horizontal_divider_line).setAlpha(0.4f);
                    view.findViewById(R.id.gain_loss_market_value_vertical_divider_line).setAlpha(0.4f);
                } else if (!Utility.isValueNullOrEmpty(account.getHeldAwayBank())) {

                    ((TextView) view.findViewById(R.id.account_summary_linked_account_text)).setText(account.getHeldAwayBank());
                }
                // The click listener is attached only after every field above is filled, so a card
                // whose fill threw an exception stays unclickable.
                view.setOnClickListener(onClickListener);


            }
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
