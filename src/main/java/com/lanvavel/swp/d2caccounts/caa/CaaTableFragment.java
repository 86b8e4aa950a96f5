/*
 * Shows one cash access account's transactions in a fixed-header table and fetches them from a
 * server. newInstance packs the account and filter choices into the arguments Bundle;
 * onViewCreated reads them back, shows an empty table, then posts the request through
 * ServerAsyncTask. The reply comes back through onComplete, is parsed with Gson, loses rows
 * without a posting date and is handed to a new CaaTransactionTableAdapter. The host activity must
 * be a CaaSblocActivity, because the progress indicator and the type filter bar are driven through
 * casts to it.
 */
package com.lanvavel.swp.d2caccounts.caa;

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
import com.lanvavel.swp.d2caccounts.model.CaaSblocAccount;
import com.lanvavel.swp.d2caccounts.model.CaaTransaction;
import com.lanvavel.swp.d2caccounts.model.CaaTransactionList;
import com.lanvavel.swp.d2caccounts.utils.ApiConstants;
import com.lanvavel.swp.d2caccounts.utils.Constants;
import com.lanvavel.swp.d2caccounts.utils.ServerAsyncTask;
import com.lanvavel.swp.d2caccounts.utils.Utility;
import com.lanvavel.swp.tablefixheaders.ICustomScrollListener;
import com.lanvavel.swp.tablefixheaders.TableFixHeaders;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

public class CaaTableFragment extends Fragment implements IAsyncCaller {

    /*Caa Transactions service url*/
    private static final String CAA_TRANSACTIONS_URL =
            "https://mobile.portfolio.example/api/portfolio-accounting-soa/rest/services/user/caaTransactions";

    /*Table*/
    private TableFixHeaders table;

    /*Table Adapter*/
    private CaaTransactionTableAdapter mCaaTransactionTableAdapter;

    //private Custom Scroll Listener of fragment
    private ICustomScrollListener mICustomScrollListener = new ICustomScrollListener() {
        @Override
        public void scrollData(int scrollY, int maxScrollY) {
            // Scrolling past mThreshold passes false to the activity's type filter bar, and
            // scrolling back to it or above passes true. The else-if test always holds when the
            // first test fails, so every scroll event updates the bar.
            if (scrollY > mThreshold) {
                ((CaaSblocActivity) getActivity()).updateTypeFiltersUi(false);
            } else if (scrollY <= mThreshold) {
                ((CaaSblocActivity) getActivity()).updateTypeFiltersUi(true);

            }
        }
    };
    /**
     * Pixel threshold read from a dimension resource in onViewCreated. It is read before the
     * listener is attached to the table.
     */
    private float mThreshold;

    private CaaSblocAccount mCaaSblocSelectedAccount;
    private boolean mIsLinked;
    private boolean mIsHeldAway;
    private int mSelectedTypeIndex;
    private int mSelectedDateIndex;

    /**
     * Method to create new instance of fragment
     *
     * @param caaAccount
     * @param isLinked
     * @param position
     * @return
     */

    public static CaaTableFragment newInstance(CaaSblocAccount caaAccount, boolean isLinked, boolean isHeldAway, int position, int selectedDateIndex) {

        // The Bundle keys written here must match the ones read in onViewCreated, because the
        // fields are filled only from the arguments. The position parameter is stored as the
        // selected transaction type index.
        CaaTableFragment caaFragmentToDisplay = new CaaTableFragment();

        Bundle args = new Bundle();
        args.putParcelable("ARG_ACCOUNT", caaAccount);
        args.putBoolean("ARG_ISLINKED", isLinked);
        args.putBoolean("ARG_ISHELDAWAY", isHeldAway);
        args.putInt("ARG_SELECTED_TYPE", position);
        args.putInt("ARG_SELECTED_DATE_INDEX", selectedDateIndex);

        caaFragmentToDisplay.setArguments(args);
        return caaFragmentToDisplay;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_transactions_table, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        mCaaSblocSelectedAccount = bundle.getParcelable("ARG_ACCOUNT");
        mIsLinked = bundle.getBoolean("ARG_ISLINKED");
        mIsHeldAway = bundle.getBoolean("ARG_ISHELDAWAY");
        mSelectedTypeIndex = bundle.getInt("ARG_SELECTED_TYPE");
        mSelectedDateIndex = bundle.getInt("ARG_SELECTED_DATE_INDEX");
        // Android dimensions are floats in pixels, which is why the threshold field is a float.
        mThreshold = getActivity().getResources().getDimension(R.dimen.my_investments_compact_threshold);

        table = (TableFixHeaders) view.findViewById(R.id.my_transactions_table);
        table.setCustomListener(mICustomScrollListener);
        // Attaching an adapter with a null list first shows an empty table (the adapter reports
        // zero rows) until the server reply replaces it.
        setDataToAdapter(null);
        getCaaTransactionData(mCaaSblocSelectedAccount, mIsLinked, mIsHeldAway, mSelectedTypeIndex, mSelectedDateIndex);
    }

    /**
     * Get the caa Transaction details
     */
    private void getCaaTransactionData(CaaSblocAccount caaSblocSelectedAccount, boolean isLinked, boolean isHeldAway, int selectedTypeIndex, int selectedDateIndex) {

        try {
            // With no account, or an account without a number, no request is sent and the progress
            // indicator is never turned on.
            if (caaSblocSelectedAccount != null) {
                if (!Utility.isValueNullOrEmpty(caaSblocSelectedAccount.getcAASblocAccNumber())) {
                    LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
                    parameters.put("linkedFlag", isLinked ? "1" : "0");
                    parameters.put("roundedFlag", "1");
                    // The selected type index is turned into the server's transaction type value
                    // through Utility.getCaaType.
                    parameters.put("transactionType", Utility.getCaaType(getActivity(), selectedTypeIndex));
                    // Only date index 0 sends "1"; any other index, for example 2, sends "0".
                    parameters.put("yearforFilter", selectedDateIndex != 0 ? "0" : "1");
                    parameters.put("caaAccNumber", caaSblocSelectedAccount.getcAASblocAccNumber());
                    parameters.put("firmId", Constants.FIRM_ID + "");
                    parameters.put("entityId", ApiConstants.ENTITY_ID);

                    // The request runs in the background and its reply arrives in onComplete with
                    // this same URL as serviceUrl. That URL is what routes the reply to the right
                    // handler.
                    new ServerAsyncTask(getActivity(), "POST", CAA_TRANSACTIONS_URL, parameters, this, false).execute();
                    ((CaaSblocActivity) getActivity()).updateProgress(true);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onComplete(String serviceUrl, String result) {
        try {
            // A string switch compares with equals, so only replies for the transactions URL are
            // handled. The finally block still turns progress off for any other URL.
            switch (serviceUrl) {
                // In case of Integrated Accounts Data Fetching-Caa Transaction Data
                case CAA_TRANSACTIONS_URL:
                    handleCaaTransactionData(result);
                    break;
                default:
                    break;
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The reply can arrive after the fragment has been detached, when getActivity returns
            // null, so the cast and the call are skipped then.
            if (getActivity() != null)
                ((CaaSblocActivity) getActivity()).updateProgress(false);
        }
    }

    /**
     * Method to handle Caa Transaction data from server.
     *
     * @param result
     */
    private void handleCaaTransactionData(String result) {
        try {
            Gson gson = new GsonBuilder().serializeNulls().create();
            CaaTransactionList caaTransactionList = gson.fromJson(result, CaaTransactionList.class);
            List<CaaTransaction> caaTransactionModelList;
            if (Utility.isStatusSuccess(caaTransactionList)) {
                caaTransactionModelList = caaTransactionList.getCashAccessAccountTransactions();
                if (caaTransactionModelList != null && caaTransactionModelList.size() > 0) {
                    // The size is taken before the loop, and the loop only replaces items with
                    // null. Entries are therefore never shifted while indexes are in use.
                    int listSize = caaTransactionModelList.size();
                    // Drop transactions without a posting date
                    for (int i = 0; i < listSize; i++){
                        CaaTransaction caaTransaction = caaTransactionModelList.get(i);
                        if (Utility.isValueNullOrEmpty(caaTransaction.getTransactionPostingDate()))
                            caaTransactionModelList.set(i, null);
                    }
                    caaTransactionModelList.removeAll(Collections.singleton(null));
                    // If every row lacked a date, the list is now empty and setCaaTransactionData
                    // shows the error toast instead of a table.
                    setCaaTransactionData(caaTransactionModelList);
                } else
                    Utility.showToastMessage(getActivity(), R.string.caa_transaction_details_error);
            } else if (Utility.isStatusNoData(caaTransactionList)) {
                Utility.showToastMessage(getActivity(), R.string.caa_transaction_details_error);
            } else {
                // Any status other than success or no-data shows the error text that the server
                // sent.
                Utility.showToastMessage(getActivity(), caaTransactionList.getErrorText());
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            // A reply that is not valid JSON sends the user to the login screen instead of showing
            // a toast.
            Utility.navigateToLogin(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set Caa Transaction Data.
     *
     * @param caaTransactionModelList
     */
    private void setCaaTransactionData(List<CaaTransaction> caaTransactionModelList) {
        // Skips the update when the fragment is no longer attached, since a toast and the adapter
        // both need a live activity.
        if (getActivity() != null && isAdded()) {
            if (caaTransactionModelList != null && caaTransactionModelList.size() > 0) {
                setDataToAdapter(caaTransactionModelList);
            } else {
                Utility.showToastMessage(getActivity(), R.string.caa_transaction_details_error);
            }
        }
    }

    /**
     * This method will set data to table adapter
     *
     * @param caaTransactionModelList
     */
    private void setDataToAdapter(List<CaaTransaction> caaTransactionModelList) {

        // A new adapter is built for each data set. Its constructor sorts the given list in place
        // using the sort column and direction it keeps in static fields.
        mCaaTransactionTableAdapter = new CaaTransactionTableAdapter(getActivity(), caaTransactionModelList);
        table.setAdapter(mCaaTransactionTableAdapter);

    }
}
