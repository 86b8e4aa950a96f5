/*
 * Loads and lists the transactions of one account. newInstance packs the account, the linked and
 * held-away flags, the activity type and the date-range index into the arguments. onViewCreated
 * unpacks them, sets up the list and sends a GET request through the application queue, tagged
 * with the class name. The response listener parses the JSON with Gson, drops rows that have no
 * activity date and passes the rest to updateTransactionsData, which builds the adapter. The
 * fragment casts its host to TransactionsActivity to drive the progress indicator, search view,
 * refresh and scroll reporting, and it cancels tagged requests in onDestroyView.
 */
package com.lanvavel.swp.d2caccounts.transactions;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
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

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TransactionsFragment extends Fragment {

    /**
     * Requests are queued under this tag, and onDestroyView cancels by the same tag.
     */
    private static final String TAG = TransactionsFragment.class.getSimpleName();

    private Account mSelectedAccount;
    private boolean mIsLinked;
    private boolean mIsHeldAway;
    private String mSelectedType;
    private int mSelectedDateIndex;
    private ObservableListView listView;
    /**
     * The adapter stays null until a response with at least one row arrives. The scroll callbacks
     * and updateList check for that.
     */
    private TransactionsListAdapter adapter;

    // Newly created instance of this fragment with required arguments.
    public static TransactionsFragment newInstance(final Account account, boolean isLinked, boolean isHeldAway, final String selectedType, final int selectedDateIndex) {
        final TransactionsFragment fragment = new TransactionsFragment();
        // These key strings must match the ones read back in onViewCreated.
        final Bundle args = new Bundle();
        args.putParcelable("ARG_ACCOUNT", account);
        args.putBoolean("ARG_ISLINKED", isLinked);
        args.putBoolean("ARG_ISHELDAWAY", isHeldAway);
        args.putString("ARG_SELECTED_TYPE", selectedType);
        args.putInt("ARG_SELECTED_DATE_INDEX", selectedDateIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_transactions, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Bundle bundle = getArguments();
        // The arguments are read in onViewCreated, so every time the view is recreated they are
        // re-read and the data is fetched again.
        mSelectedAccount = bundle.getParcelable("ARG_ACCOUNT");
        mIsLinked = bundle.getBoolean("ARG_ISLINKED");
        mIsHeldAway = bundle.getBoolean("ARG_ISHELDAWAY");
        mSelectedType = bundle.getString("ARG_SELECTED_TYPE");
        mSelectedDateIndex = bundle.getInt("ARG_SELECTED_DATE_INDEX");
        listView = (ObservableListView) view.findViewById(R.id.my_transactions_listview);
        listView.setScrollViewCallbacks(callbacks);
        listView.setDividerHeight(0);
        listView.setDivider(null);
        // An empty footer of fixed height leaves blank space after the last row.
        final View footer = new View(getActivity());
        final int footerHeight = getResources().getDimensionPixelSize(R.dimen.my_investments_table_footer_height);
        footer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, footerHeight));
        listView.addFooterView(footer);
        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Any touch on the list hides the soft keyboard, for example one left open by the
                // search view.
                Utility.hideKeyboard(getActivity(), view);
                ((TransactionsActivity) getActivity()).mLlyParent.getParent().requestDisallowInterceptTouchEvent(true);
                // While a finger is down, the parent of the host's mLlyParent is told not to
                // intercept touches, so the list scrolls instead of its container. ACTION_UP hands
                // interception back.
                switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {

                    case MotionEvent.ACTION_UP:
                        ((TransactionsActivity) getActivity()).mLlyParent.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                // Returning false lets the list still process the touch itself.
                return false;
            }
        });

        getTransactionsData(mSelectedAccount, mIsLinked, mIsHeldAway, mSelectedType, mSelectedDateIndex);
    }

    private void updateTransactionsData(List<TransactionModel> transactionModelList) {

        // Responses arrive asynchronously, so the host may already be gone by the time this runs.
        if (getActivity() != null && isAdded()) {

            // A fresh adapter replaces the previous one. A null or empty list hides the search
            // view and shows the generic error toast.
            if (transactionModelList != null && transactionModelList.size() > 0) {
                adapter = new TransactionsListAdapter(getActivity(), transactionModelList);
                listView.setAdapter(adapter);
                ((TransactionsActivity)getActivity()).showSearchView(true);
            } else {
                ((TransactionsActivity)getActivity()).showSearchView(false);
                Utility.showToastMessage(getActivity(), R.string.transaction_error);
            }
        }
    }

    private void getTransactionsData(final Account account, boolean isLinked, boolean isHeldAway, final String selectedType, final int selectedDateIndex) {
        // No request is sent, and no progress is shown, when the account or its number is missing.
        if (account != null && !Utility.isValueNullOrEmpty(account.getAccountNumber())) {
            // LinkedHashMap keeps the parameters in insertion order when the map is iterated.
            final LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>();
            // The boolean flags are sent as "1" or "0".
            parameters.put("isLinkedflag", isLinked ? "1" : "0");
            parameters.put("isHeldAwayFlag", isHeldAway ? "1" : "0");
            parameters.put("isPortfolioflag", "0");
            parameters.put("isMuPriceFlag", "0");
            parameters.put("isShadowFlag", "0");

            if(account != null)
            {
                parameters.put("accountType", "Account");
                parameters.put("accountNumber", account.getAccountNumber());
            } else {
                parameters.put("accountType", "All");
            }

            // A null type means all activity types.
            parameters.put("activityTypeIdentifier", selectedType == null ? "All" : selectedType);
            // The range runs from a start date chosen by the date index up to today's date.
            parameters.put("fromDate", Utility.getFromDate(selectedDateIndex));
            parameters.put("toDate", Utility.getCurrentDate(Constants.DATE_FORMAT_MM_DD_YYYY));

            // Lists the response fields the request asks the server to return.
            parameters.put("fields", "tradeDt,transactionType,transactionSubType,transactionDesc,transactionNetAmt,units,price,bookingBasisCd");
            // ApiConstants.ENTITY_ID fills the %s path segment.
            final String url = String.format("https://mobile.api.example/api/portfolio-accounting-soa/rest/services/user/%s/transactionList", ApiConstants.ENTITY_ID);
            final StringRequest transactionsRequest = new StringRequest(Request.Method.GET, ApiConstants.getURLWithParameters(url, parameters),
                    this.transactionsResponseListener,
                    this.errorListener) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Headers are built each time the request asks for them, from the current
                    // activity.
                    return Utility.getHeaders(getActivity());
                }
            };

            // Progress is switched on right after queuing, and it is switched off in either
            // listener.
            D2CApplication.getInstance().addToRequestQueue(transactionsRequest, TAG);
            ((TransactionsActivity)getActivity()).updateProgress(true);
        }
    }

    private Response.Listener<String> transactionsResponseListener = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {

            try {
                final Gson gson = new GsonBuilder().serializeNulls().create();
                // A null parse result, or a null host, surfaces as a NullPointerException, which
                // is handled below.
                final TransactionsList transactionsList = gson.fromJson(response, TransactionsList.class);

                if (Utility.isStatusSuccess(transactionsList)) {
                    List<TransactionModel> transactionModelList = transactionsList.getTransactionModelList();

                    if (transactionModelList != null && transactionModelList.size() > 0) {
                        final int listSize = transactionModelList.size();

                        // Rows without an activity date are first set to null in place and then
                        // removed in one pass, so no index shifts during the loop. For example,
                        // [A, B (no date), C] becomes [A, null, C] and then [A, C].
                        for (int i = 0; i < listSize; i++) {
                            final TransactionModel transactionModel = transactionModelList.get(i);

                            if (Utility.isValueNullOrEmpty(transactionModel.getActivityDate()))
                                transactionModelList.set(i, null);
                        }

                        transactionModelList.removeAll(Collections.singleton(null));
                        updateTransactionsData(transactionModelList);
                    } else {
                        // A success status with no rows shows the generic transaction error.
                        Utility.showToastMessage(getActivity(), R.string.transaction_error);
                    }

                } else {
                    ((TransactionsActivity)getActivity()).showSearchView(false);
                    // A no-data status gets the generic message, and any other failure shows the
                    // server's error text.
                    if (Utility.isStatusNoData(transactionsList))
                        Utility.showToastMessage(getActivity(), R.string.transaction_error);
                    else
                        Utility.showToastMessage(getActivity(), transactionsList.getErrorText());
                }

            } catch (NullPointerException npe) {
                npe.printStackTrace();
                if (getActivity() != null && TransactionsFragment.this.isAdded()) {
                    ((TransactionsActivity)getActivity()).showSearchView(false);
                    Utility.showToastMessage(getActivity(), R.string.transaction_error);
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                // A response that isn't valid JSON sends the user to the login screen.
                Utility.navigateToLogin(getActivity());
            } catch (Exception e) {
                // Other exceptions are only printed, and the finally block still resets the host's
                // state.
                e.printStackTrace();

            } finally {

                // The finally block runs on every path, exceptions included, so progress and
                // pull-to-refresh stop once for each response.
                if (getActivity() != null && TransactionsFragment.this.isAdded()) {
                    ((TransactionsActivity)getActivity()).updateProgress(false);
                    ((TransactionsActivity)getActivity()).stopRefresh();
                }
            }
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError volleyError) {

            // The error path resets the same host state as the success path's finally block, then
            // passes the VolleyError to showUnAuthErrorDialog.
            if (getActivity() != null && TransactionsFragment.this.isAdded()) {
                ((TransactionsActivity)getActivity()).showSearchView(false);
                ((TransactionsActivity)getActivity()).updateProgress(false);
                ((TransactionsActivity)getActivity()).stopRefresh();
                Utility.showUnAuthErrorDialog(volleyError, getActivity());

            }
        }
    };

    private final ObservableScrollViewCallbacks callbacks = new ObservableScrollViewCallbacks() {
        @Override
        public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

            // Scroll is reported only with at least 5 items. While dragging, only reaching the top
            // (scrollY 0) is reported, and otherwise every change is reported. With 4 rows nothing
            // is reported.
            if (adapter != null && adapter.getCount() >= 5) {
                if (!dragging || scrollY == 0){
                    ((TransactionsActivity) getActivity()).onScrollChanged(scrollY);
                }
            }
        }

        @Override
        public void onDownMotionEvent() {
        }

        @Override
        public void onUpOrCancelMotionEvent(ScrollState scrollState) {

            if(adapter != null)
             {
            // When the finger lifts, the final scroll offset is reported, using the same 5-item
            // threshold.
            if (adapter.getCount() >= 5)
                ((TransactionsActivity) getActivity()).onScrollChanged(listView.getCurrentScrollY());
             }
        }
    };


    /**
     * Lets the host detach both scroll listeners. listView is null until onViewCreated has run.
     */
    public void disableScrollviewCallback() {
        try {
            if (listView != null) {
                listView.setScrollViewCallbacks(null);
                listView.setOnScrollListener(null);
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels queued requests with this tag, so their listeners don't run against a destroyed
        // view.
        D2CApplication.getInstance().cancelPendingRequest(TAG);
    }

    public void updateList(String query) {

        if (adapter != null) {
            // The filtering is done by the adapter's Filter, and a query before the first load is
            // ignored.
            adapter.getFilter().filter(query);
        }
    }
}
