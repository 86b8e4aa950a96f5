/*
 * Shows one account's transactions in a fixed-header table, loaded from a REST service.
 * onViewCreated reads the arguments that newInstance stored, installs an empty adapter and starts
 * a Volley GET. The response listener parses the JSON with Gson, drops rows that have no activity
 * date and passes the rest to setDataToAdapter, while the error listener reports failures. The
 * host must be a TransactionsActivity, because the fragment casts to it to toggle the search view,
 * the type filters and the progress indicator. mShowSearchView records whether the search view may
 * reappear when the table scrolls back near the top, and onDestroyView cancels requests queued
 * under TAG.
 */
package com.lanvavel.swp.d2caccounts.transactions;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.lanvavel.swp.d2caccounts.D2CApplication;
import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.model.Account;
import com.lanvavel.swp.d2caccounts.model.TransactionModel;
import com.lanvavel.swp.d2caccounts.model.TransactionsList;
import com.lanvavel.swp.d2caccounts.utils.ApiConstants;
import com.lanvavel.swp.d2caccounts.utils.Constants;
import com.lanvavel.swp.d2caccounts.utils.Utility;
import com.lanvavel.swp.tablefixheaders.ICustomScrollListener;
import com.lanvavel.swp.tablefixheaders.TableFixHeaders;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TransactionsTableFragment extends Fragment {
    /**
     * Used as the request-queue tag, so onDestroyView can cancel exactly the requests this
     * fragment queued.
     */
    private static final String TAG = TransactionsTableFragment.class.getSimpleName();

    private static final String ARG_ACCOUNT = "ARG_ACCOUNT";
    private static final String ARG_ISLINKED = "ARG_ISLINKED";
    private static final String ARG_ISHELDAWAY = "ARG_ISHELDAWAY";
    private static final String ARG_SELECTED_TYPE = "ARG_SELECTED_TYPE";
    private static final String ARG_SELECTED_DATE_INDEX = "ARG_SELECTED_DATE_INDEX";

    private Account mSelectedAccount;
    private boolean mIsLinked;
    private boolean mIsHeldAway;
    private String mSelectedType;
    private int mSelectedDateIndex;
    /**
     * Set to true only when a non-null list reaches setDataToAdapter, and cleared on empty, failed
     * or error responses; the scroll listener reads it before showing the search view again.
     */
    private boolean mShowSearchView;
    /**
     * Compact-mode scroll threshold in pixels, read in onViewCreated.
     */
    private float mThreshold;

    private TableFixHeaders table;
    private TransactionsTableAdapter mTransactionsTableAdapter;

    /**
     * Collapses the header controls while the table is scrolled past the threshold. For example,
     * with a threshold of 100, scrollY 150 hides both the filters and the search view, while
     * scrollY 100 restores the filters and restores the search view only if data was loaded.
     */
    private ICustomScrollListener mICustomScrollListener = new ICustomScrollListener() {
        @Override
        public void scrollData(int scrollY, int maxScrollY) {
            if (scrollY > mThreshold) {
                ((TransactionsActivity) getActivity()).updateTypeFiltersUi(false);
                ((TransactionsActivity) getActivity()).showSearchView(false);
            } else if (scrollY <= mThreshold) {
                ((TransactionsActivity) getActivity()).updateTypeFiltersUi(true);
                if (mShowSearchView) {
                    ((TransactionsActivity) getActivity()).showSearchView(true);
                }
            }
        }
    };

    /**
     * Stores the arguments in a Bundle rather than in fields, so they survive fragment recreation;
     * onViewCreated reads them back by the same keys.
     */
    public static TransactionsTableFragment newInstance(Account account,
                                                        boolean isLinked,
                                                        boolean isHeldAway,
                                                        String selectedType,
                                                        int selectedDateIndex) {

        TransactionsTableFragment fragment = new TransactionsTableFragment();

        Bundle args = new Bundle();
        args.putParcelable(ARG_ACCOUNT, account);
        args.putBoolean(ARG_ISLINKED, isLinked);
        args.putBoolean(ARG_ISHELDAWAY, isHeldAway);
        args.putString(ARG_SELECTED_TYPE, selectedType);
        args.putInt(ARG_SELECTED_DATE_INDEX, selectedDateIndex);

        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_transactions_table, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        mSelectedAccount = bundle.getParcelable(ARG_ACCOUNT);
        mIsLinked = bundle.getBoolean(ARG_ISLINKED);
        mIsHeldAway = bundle.getBoolean(ARG_ISHELDAWAY);
        mSelectedType = bundle.getString(ARG_SELECTED_TYPE);
        mSelectedDateIndex = bundle.getInt(ARG_SELECTED_DATE_INDEX);

        // getDimension returns the dimension resource already scaled to pixels.
        mThreshold = getActivity().getResources().getDimension(R.dimen.my_investments_compact_threshold);

        table = (TableFixHeaders) view.findViewById(R.id.my_transactions_table);
        table.setCustomListener(mICustomScrollListener);
        // show an empty table until the data arrives
        setDataToAdapter(null);

        // The request starts only after the table and its listener are set, so a response always
        // finds the table assigned.
        getTransactionsData(mSelectedAccount, mIsLinked, mIsHeldAway, mSelectedType, mSelectedDateIndex);
    }

    /**
     * Runs from the response callback, which may arrive after the fragment is detached, so it
     * checks for attachment first. A non-empty list fills the table; a null or empty list hides
     * the search view and shows the generic error toast.
     */
    private void updateTransactionsData(final List<TransactionModel> modelList) {
        if (getActivity() != null && isAdded()) {
            if (modelList != null && modelList.size() > 0) {
                setDataToAdapter(modelList);
            } else {
                mShowSearchView = false;
                ((TransactionsActivity) getActivity()).showSearchView(mShowSearchView);
                Utility.showToastMessage(getActivity(), R.string.transaction_error);
            }
        }
    }

    private void getTransactionsData(Account account, boolean isLinked, boolean isHeldAway, String selectedType, int selectedDateIndex) {
        // Without an account number no request is sent, the progress indicator is never shown, and
        // the table stays empty.
        if(account == null || Utility.isValueNullOrEmpty(account.getAccountNumber())) {
            return;
        }

        // A LinkedHashMap keeps iteration in insertion order, so the parameters are read back in
        // the order they are put.
        LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
        parameters.put("isLinkedflag", isLinked ? "1" : "0");
        parameters.put("isHeldAwayFlag", isHeldAway ? "1" : "0");
        parameters.put("isPortfolioflag", "0");
        parameters.put("isMuPriceFlag", "0");
        parameters.put("isShadowFlag", "0");
        if (account != null) {
            parameters.put("accountType", "Account");
            parameters.put("accountNumber", account.getAccountNumber());
        } else {
            parameters.put("accountType", "All");
        }
        // A null type means no filter; this matches position 0 of the type spinner adapter, which
        // returns null.
        parameters.put("activityTypeIdentifier", selectedType == null ? "All" : selectedType);
        // The range runs from a start date derived from the selected date index up to today, both
        // as date strings.
        parameters.put("fromDate", Utility.getFromDate(selectedDateIndex));
        parameters.put("toDate", Utility.getCurrentDate(Constants.DATE_FORMAT_MM_DD_YYYY));
        // Limits the response to the columns the table shows.
        parameters.put("fields", "tradeDt,transactionType,transactionSubType,transactionDesc,transactionNetAmt,units,price,bookingBasisCd");

        String url = String.format("https://api.example/api/portfolio-accounting-soa/rest/services/user/%s/transactionList",
                ApiConstants.ENTITY_ID);
        StringRequest transactionsRequest = new StringRequest(
                Request.Method.GET, ApiConstants.getURLWithParameters(url, parameters),
                transactionsResponseListener, errorListener) {
            // The headers are rebuilt from the current activity each time Volley asks for them.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return Utility.getHeaders(getActivity());
            }
        };
        D2CApplication.getInstance().addToRequestQueue(transactionsRequest, TAG);

        ((TransactionsActivity) getActivity()).updateProgress(true);
    }

    private Response.Listener<String> transactionsResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {
                Gson gson = new GsonBuilder().serializeNulls().create();
                TransactionsList transactionsList = gson.fromJson(response, TransactionsList.class);

                if (Utility.isStatusSuccess(transactionsList)) {
                    List<TransactionModel> transactionModelList = transactionsList.getTransactionModelList();
                    if (transactionModelList != null && transactionModelList.size() > 0) {
                        // Filter the elements with empty ActivityDate within the List
                        int listSize = transactionModelList.size();
                        // Works in two passes: first it nulls out rows without a date by index,
                        // then a single removeAll drops every null, so no index shifts while the
                        // loop runs. For example, [A, B with no date, C] becomes [A, null, C] and
                        // then [A, C].
                        for (int i = 0; i < listSize; i++) {
                            TransactionModel transactionModel = transactionModelList.get(i);
                            if (Utility.isValueNullOrEmpty(transactionModel.getActivityDate())) {
                                transactionModelList.set(i, null);
                            }
                        }
                        transactionModelList.removeAll(Collections.singleton(null));

                        // If every row lacked a date, the list is now empty and
                        // updateTransactionsData shows the error toast instead of a table.
                        updateTransactionsData(transactionModelList);
                    } else {
                        Utility.showToastMessage(getActivity(), R.string.transaction_error);
                    }
                } else {
                    // A non-success status hides the search view; a no-data status gets the
                    // generic message, and any other status shows the server's own error text.
                    mShowSearchView = false;
                    ((TransactionsActivity) getActivity()).showSearchView(mShowSearchView);
                    if (Utility.isStatusNoData(transactionsList)) {
                        Utility.showToastMessage(getActivity(), R.string.transaction_error);
                    } else {
                        Utility.showToastMessage(getActivity(), transactionsList.getErrorText());
                    }
                }
            } catch (NullPointerException npe) {
                npe.printStackTrace();
                if (getActivity() != null && isAdded()) {
                    Utility.showToastMessage(getActivity(), R.string.transaction_error);
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                Utility.navigateToLogin(getActivity());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (getActivity() != null && isAdded()) {
                    ((TransactionsActivity) getActivity()).updateProgress(false);
                }
            }
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // Network or HTTP failure: hides search and progress, then passes the error to the
            // shared unauthorized-error dialog helper.
            if (getActivity() != null && isAdded()) {
                mShowSearchView = false;
                ((TransactionsActivity) getActivity()).showSearchView(mShowSearchView);
                ((TransactionsActivity) getActivity()).updateProgress(false);
                Utility.showUnAuthErrorDialog(volleyError, getActivity());
            }
        }
    };

    /**
     * Builds a new adapter on every call instead of updating the old one. A null list gives an
     * empty table and leaves the search-view state unchanged.
     */
    private void setDataToAdapter(final List<TransactionModel> modelList) {
        mTransactionsTableAdapter = new TransactionsTableAdapter(getActivity(), modelList);
        table.setAdapter(mTransactionsTableAdapter);

        if (modelList != null) {
            mShowSearchView = true;
            ((TransactionsActivity) getActivity()).showSearchView(mShowSearchView);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancels in-flight requests tagged TAG so their listeners do not act on a destroyed view.
        D2CApplication.getInstance().cancelPendingRequest(TAG);
    }

    /**
     * Forwards the search query to the adapter's filter. This does nothing until onViewCreated has
     * installed the first adapter.
     */
    public void updateList(String query) {
        if (mTransactionsTableAdapter != null) {
            mTransactionsTableAdapter.getFilter().filter(query);
        }
    }
}
