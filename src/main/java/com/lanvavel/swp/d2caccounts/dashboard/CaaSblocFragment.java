/*
 * Renders a dashboard card for either a CAA or an SBLOC model, picked by isCaa(). The model is
 * passed in the arguments under "ARG_CAA_SBLOC", cached in mCaaSblocModel during onCreateView, and
 * drawn by showData once onViewCreated runs. Tapping the card writes static selection state on
 * NavigationDrawerFragment and CaaSblocActivity, then asks the hosting DashboardActivity to
 * navigate to the cash access accounts item.
 */
package com.lanvavel.swp.d2caccounts.dashboard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syletix.apm.common.android.adk.Callback;
import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.caa.CaaSblocActivity;
import com.lanvavel.swp.d2caccounts.model.CaaSblocModel;
import com.lanvavel.swp.d2caccounts.navigationdrawer.NavigationDrawerFragment;
import com.lanvavel.swp.d2caccounts.utils.Constants;
import com.lanvavel.swp.d2caccounts.utils.FormatHelper;
import com.lanvavel.swp.d2caccounts.utils.Utility;

public class CaaSblocFragment extends Fragment {
    /**
     * Set in onCreateView, so it is available before onViewCreated calls showData.
     */
    private CaaSblocModel mCaaSblocModel;

    /**
     * The framework recreates fragments through this no-argument constructor, which is why the
     * model goes through arguments instead of a constructor parameter.
     */
    public CaaSblocFragment() {
    }

    public static CaaSblocFragment newInstance(CaaSblocModel caaSblocModel) {
        CaaSblocFragment fragment = new CaaSblocFragment();
        Bundle args = new Bundle();
        args.putParcelable("ARG_CAA_SBLOC", caaSblocModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mCaaSblocModel = getArguments().getParcelable("ARG_CAA_SBLOC");
        return inflater.inflate(R.layout.fragment_caa_sbloc, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showData(mCaaSblocModel);
    }

    /**
     * Sets the Caa or Sbloc model data into the fragment
     */
    private void showData(final CaaSblocModel caaSblocModel) {
        try {
            View view = getView();
            // A null model, a detached fragment or a missing view leaves the card blank and
            // unclickable.
            if (caaSblocModel != null && isAdded() && view != null) {
                TextView txtAccountName = (TextView) view.findViewById(R.id.txtAccountName);
                TextView txtAccountNumber = (TextView) view.findViewById(R.id.txtAccountNumber);
                TextView txtHeading = (TextView) view.findViewById(R.id.caa_sbloc_heading);
                TextView txtAsOfDate = (TextView) view.findViewById(R.id.caa_sbloc_as_of_date);
                TextView txtAmount = (TextView) view.findViewById(R.id.txtAmount);
                TextView txtAmountValue = (TextView) view.findViewById(R.id.txtAmountValue);
                TextView txtInterestRate = (TextView) view.findViewById(R.id.txtInterestRate);
                TextView txtInterestRateValue = (TextView) view.findViewById(R.id.txtInterestRateValue);

                // The listener casts getActivity() to DashboardActivity, so this fragment must be
                // hosted there. The static group, item and account fields are written before
                // onNavigationItemSelected so they are already in place when navigation runs.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Callback.onClick_ENTER(view);
                        NavigationDrawerFragment.previousSelectedGroup = 2;
                        NavigationDrawerFragment.selectedItem = ((DashboardActivity) getActivity()).mLabels.getCashAccessAccounts();
                        // Picks the account number that matches the card type, the same choice the
                        // render branch below makes.
                        if (caaSblocModel.isCaa())
                            CaaSblocActivity.mSelectedCaaSblocAccount = caaSblocModel.getcAAccountNumber();
                        else
                            CaaSblocActivity.mSelectedCaaSblocAccount = caaSblocModel.getSblocAccountNumber();
                        ((DashboardActivity) getActivity()).onNavigationItemSelected(((DashboardActivity) getActivity()).mLabels.getCashAccessAccounts());
                        Callback.onClick_EXIT();
                    }
                });

                // The two branches share one layout and relabel its rows. For an SBLOC, the
                // interest-rate row shows the used amount as currency.
                if (caaSblocModel.isCaa()) {
                    txtHeading.setText(R.string.cash_access_checking_account);
                    txtAmount.setText(R.string.current_cash_amount);
                    txtInterestRate.setText(R.string.interest_rate);

                    // Optional fields are set only when non-empty. Otherwise the layout's default
                    // text stays.
                    if (!Utility.isValueNullOrEmpty(caaSblocModel.getAsOnDate())) {
                        String asOnDate = getResources().getString(R.string.as_of_date, caaSblocModel.getAsOnDate());
                        txtAsOfDate.setText(asOnDate);
                    }
                    if (!Utility.isValueNullOrEmpty(caaSblocModel.getcAAccountName())) {
                        txtAccountName.setText(caaSblocModel.getcAAccountName());
                    }
                    if (!Utility.isValueNullOrEmpty(caaSblocModel.getcAAccountNumber())) {
                        String accountNumber = caaSblocModel.getcAAccountNumber();
                        // The range passed to maskString ends four characters before the end. For
                        // example, a 10-character number gives the range 0 to 6, which leaves the
                        // last four characters outside it.
                        if (Constants.IS_CAA_SBLOC_MASKED_ACCOUNT_NUMBER) {
                            int position = accountNumber.length() - 4;
                            txtAccountNumber.setText(Utility.getResourceString(getActivity(), R.string.number_sign) + Utility.maskString(accountNumber, 0, position, R.string.caa_sbloc_account_number_masked_str, getActivity()));
                        } else {
                            txtAccountNumber.setText(Utility.getResourceString(getActivity(), R.string.number_sign) + accountNumber);
                        }
                    }
                    txtAmountValue.setText(FormatHelper.formatCurrencyTruncated(caaSblocModel.getCurrentCashMktValue()));
                    // The rate goes through formatPercent, while the cash amount goes through the
                    // truncated currency formatter.
                    txtInterestRateValue.setText(FormatHelper.formatPercent(caaSblocModel.getInterestRateApy()));
                } else {
                    txtHeading.setText(R.string.securities_backed_line_of_credit);
                    txtAmount.setText(R.string.commitment_amount);
                    txtInterestRate.setText(R.string.used_amount);
                    // The SBLOC date comes from getAsOfDate, not the getAsOnDate used for CAA. The
                    // account name and number rows are not set in this branch.
                    if (!Utility.isValueNullOrEmpty(caaSblocModel.getAsOfDate())) {
                        String asOfDate = getResources().getString(R.string.as_of_date, caaSblocModel.getAsOfDate());
                        txtAsOfDate.setText(asOfDate);
                    }
                    txtAmountValue.setText(FormatHelper.formatCurrencyTruncated(caaSblocModel.getCommitementAmount()));
                    txtInterestRateValue.setText(FormatHelper.formatCurrencyTruncated(caaSblocModel.getUsedAmount()));
                }
            }
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
