/*
 * Shows an account's investment performance in a fixed-header table. newInstance puts the account,
 * the two flags and the performance code into the arguments bundle, and onViewCreated reads them
 * back. onViewCreated then binds an empty adapter and posts these values to the performance
 * endpoint through ServerAsyncTask. The fragment is the IAsyncCaller, so the response comes back
 * through onComplete, which parses it in handlePerformanceData and rebuilds the adapter through
 * setPerformanceData. The host activity must be an InvestmentPerformanceActivity, whose progress
 * indicator is switched on once the request starts and off when onComplete finishes.
 */
package com.lanvavel.swp.d2caccounts.investmentperformance;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.arcotlogin.IAsyncCaller;
import com.lanvavel.swp.d2caccounts.model.Account;
import com.lanvavel.swp.d2caccounts.model.InvestmentPerformanceDetail;
import com.lanvavel.swp.d2caccounts.model.InvestmentPerformanceModel;
import com.lanvavel.swp.d2caccounts.utils.ApiConstants;
import com.lanvavel.swp.d2caccounts.utils.ServerAsyncTask;
import com.lanvavel.swp.d2caccounts.utils.Utility;
import com.lanvavel.swp.tablefixheaders.TableFixHeaders;

import java.util.LinkedHashMap;
import java.util.List;

public class InvestmentPerformanceTableFragment extends Fragment implements IAsyncCaller {

    private TableFixHeaders table;
    private InvestmentPerformanceTableAdapter adapter;
    /**
     * Filled from the arguments in onViewCreated and null until then.
     */
    private Account mSelectedAccount;
    private boolean mIsLinked;
    private boolean mIsHeldAway;
    private String mSelectedPerformanceCode;

    /**
     * Method to return the fragment with details
     *
     * @return the fragment with the account, flags and performance code as arguments
     */
    public static InvestmentPerformanceTableFragment newInstance(Account accounts, boolean mIsLinked, boolean mIsHeldAway, String performanceCodeType) {
        // The bundle keys written here must match the ones read in onViewCreated; the account is
        // stored as a Parcelable.
        InvestmentPerformanceTableFragment fragment = new InvestmentPerformanceTableFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("ARG_ACCOUNT", accounts);
        bundle.putBoolean("ARG_ISLINKED", mIsLinked);
        bundle.putBoolean("ARG_ISHELDAWAY", mIsHeldAway);
        bundle.putString("ARG_SELECTED_TYPE", performanceCodeType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_transactions_table, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        // Assumes the fragment was built with newInstance; if there is no arguments bundle, this
        // line throws a NullPointerException.
        mSelectedAccount = (Account) bundle.getParcelable("ARG_ACCOUNT");
        mIsLinked = bundle.getBoolean("ARG_ISLINKED");
        mIsHeldAway = bundle.getBoolean("ARG_ISHELDAWAY");
        mSelectedPerformanceCode = bundle.getString("ARG_SELECTED_TYPE");
        table = (TableFixHeaders) view.findViewById(R.id.my_transactions_table);
        // Binds an adapter built from a null list so the table has an adapter before the response
        // arrives; setDataToAdapter replaces it once data is parsed.
        setDataToAdapter(null);
        // Get account performance information
        getPerformanceData(mSelectedAccount, mIsLinked, mIsHeldAway, mSelectedPerformanceCode);
    }

    /**
     * This method is to get performance details for selected account
     *
     * @param accounts            - Selected user account
     * @param mIsLinked           - Linked flag
     * @param mIsHeldAway         - HeldAway Flag
     * @param performanceCodeType - Selected performance code
     */
    private void getPerformanceData(Account accounts, boolean mIsLinked, boolean mIsHeldAway, String performanceCodeType) {
        try {

            // Returns before any request is sent, and before progress is shown, when there is no
            // account, no account number or no performance code.
            if ((accounts == null) ||
                    (Utility.isValueNullOrEmpty(accounts.getAccountNumber())) ||
                    (Utility.isValueNullOrEmpty(performanceCodeType))
                    ) {
                return;
            }
            // Post parameters
            LinkedHashMap<String, String> postDataParams;
            postDataParams = new LinkedHashMap<>();
            // Booleans are posted as the strings 1 or 0; for example, linked true and held-away
            // false send linkedFlag=1 and heldawayFlag=0. LinkedHashMap keeps the parameters in
            // the order they are put.
            postDataParams.put("linkedFlag", mIsLinked ? "1" : "0");
            postDataParams.put("heldawayFlag", mIsHeldAway ? "1" : "0");
            postDataParams.put("roundedFlag", "1");
            postDataParams.put("shadowFlag", "0");
            postDataParams.put("accNumber", accounts.getAccountNumber());
            postDataParams.put("performanceCode", performanceCodeType);
            postDataParams.put("entityId", ApiConstants.ENTITY_ID);
            // Http request
            ServerAsyncTask serverAsyncTask = new ServerAsyncTask(getActivity(), "POST",
                    "https://mobile.api.example/api/portfolio-accounting-soa/rest/services/user/performance",
                    postDataParams, this, false);
            // Progress is shown only after execute(), so an exception while building the task
            // leaves the indicator unchanged. A host that is not an InvestmentPerformanceActivity
            // makes the cast throw, and the generic catch below absorbs it.
            serverAsyncTask.execute();
            //Show progress bar and disable other items in the screen
            ((InvestmentPerformanceActivity) (getActivity())).updateProgress(true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onComplete(String url, String result) {
        try {
            // The case string must equal the URL passed to ServerAsyncTask; a result for any other
            // URL is ignored, though the finally block still hides progress.
            switch (url) {
                case "https://mobile.api.example/api/portfolio-accounting-soa/rest/services/user/performance": {
                    handlePerformanceData(result);
                    break;
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs after every completion, including parse failures, but is skipped when the
            // fragment is detached and getActivity() is null.
            if (getActivity() != null) {
                ((InvestmentPerformanceActivity) getActivity()).updateProgress(false);
            }
        }
    }

    /**
     * Parses the performance data and shows it in the table
     *
     * @param result http response result
     */
    private void handlePerformanceData(String result) {
        try {
            Gson gson = new GsonBuilder().serializeNulls().create();
            // Gson returns null for empty input, which is reported with the error toast below;
            // malformed JSON throws JsonSyntaxException and sends the user to login.
            InvestmentPerformanceDetail accountPlainDetail = gson.fromJson(result, InvestmentPerformanceDetail.class);
            if (accountPlainDetail == null) {
                Utility.showToastMessage(getActivity(), R.string.investment_performance_details_error);
                return;
            }

            // Handle error or success response
            if (Utility.isStatusSuccess(accountPlainDetail)) {
                List<InvestmentPerformanceModel> accountPerformanceDetailsValue = accountPlainDetail.getAccountPerformanceDetails();
                if (accountPerformanceDetailsValue != null && accountPerformanceDetailsValue.size() > 0) {
                    // Only the first account row is kept. It takes its account name as its
                    // benchmark name, and the list is rebuilt as that row followed by every
                    // benchmark row; for example, one account row plus two benchmarks gives three
                    // table rows.
                    InvestmentPerformanceModel model = accountPerformanceDetailsValue.get(0);
                    if (accountPlainDetail != null) {
                        model.setBenchMarkName(model.getAccountName());
                        accountPerformanceDetailsValue.clear();
                        accountPerformanceDetailsValue.add(model);
                        // If the benchmark list is null, addAll throws, the catch below absorbs it
                        // and the table keeps its earlier adapter.
                        accountPerformanceDetailsValue.addAll(accountPlainDetail.getAccountBenchMarkDetails());
                        setPerformanceData(accountPerformanceDetailsValue);
                    }
                }


            } else if (Utility.isStatusNoData(accountPlainDetail)) {
                Utility.showToastMessage(getActivity(), R.string.investment_performance_details_error);
            } else {
                // Any status other than success or no-data shows the server's own error text.
                Utility.showToastMessage(getActivity(), accountPlainDetail.getErrorText());
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            Utility.navigateToLogin(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setPerformanceData(List<InvestmentPerformanceModel> model) {
        // Guards against a response that arrives after the fragment is detached, when there is no
        // activity to build the adapter with.
        if (getActivity() == null || !isAdded()) {
            return;
        }
        if ((model == null || model.size() <= 0)) {
            Utility.showToastMessage(getActivity(), R.string.investment_performance_details_error);
        } else {
            setDataToAdapter(model);
        }
    }

    private void setDataToAdapter(List<InvestmentPerformanceModel> model) {
        // A new adapter is created on each call rather than the old one being updated with the new
        // list.
        adapter = new InvestmentPerformanceTableAdapter(getActivity(), model);
        table.setAdapter(adapter);
    }
}
