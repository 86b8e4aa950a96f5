/*
 * Shows the transactions of one CAA or SBLOC account inside CaaSblocActivity. onViewCreated reads
 * back the arguments packed by newInstance, sets up the list, then takes one of two paths. For a
 * CAA account it sends a POST whose response comes back through onComplete, is parsed with Gson,
 * stripped of rows without a posting date and bound to CaaTransactionListAdapter. Any other type
 * binds the passed SwpAccount list to SblocListAdapter at once. The adapter field is shared with
 * the scroll callbacks, which report offsets to the activity only once a list of five or more rows
 * is bound.
 */
package com.lanvavel.swp.d2caccounts.caa;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.arcotlogin.IAsyncCaller;
import com.lanvavel.swp.d2caccounts.model.CaaSblocAccount;
import com.lanvavel.swp.d2caccounts.model.CaaTransaction;
import com.lanvavel.swp.d2caccounts.model.CaaTransactionList;
import com.lanvavel.swp.d2caccounts.model.SwpAccount;
import com.lanvavel.swp.d2caccounts.utils.ApiConstants;
import com.lanvavel.swp.d2caccounts.utils.Constants;
import com.lanvavel.swp.d2caccounts.utils.ServerAsyncTask;
import com.lanvavel.swp.d2caccounts.utils.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

public class CaaSblocDetailFragment extends Fragment implements IAsyncCaller {
    /**
     * Bundle key for the SwpAccount list. The other arguments use inline string keys that
     * onViewCreated must match exactly.
     */
    private static final String ARG_SBLOC_ACCOUNT = "ARG_SBLOC_ACCOUNT";
    private CaaSblocAccount mCaaSblocSelectedAccount;
    private boolean mIsLinked;
    private boolean mIsHeldAway;
    private int mSelectedTypeIndex;
    private int mSelectedDateIndex;
    private ObservableListView listView;
    /**
     * Forwards list scrolling to CaaSblocActivity only after an adapter with five or more rows is
     * set, so short lists never drive the activity's scroll handling.
     */
    private final ObservableScrollViewCallbacks callbacks = new ObservableScrollViewCallbacks() {
        @Override
        public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

            if (adapter != null && adapter.getCount() >= 5) {
                // Skips updates while the user drags at a nonzero offset. Positions are still
                // reported when not dragging or when at the top.
                if (!(dragging && scrollY != 0)) {
                    ((CaaSblocActivity) getActivity()).onScrollChanged(scrollY);
                }
            }
        }

        @Override
        public void onDownMotionEvent() {
        }

        @Override
        public void onUpOrCancelMotionEvent(ScrollState scrollState) {

            if (adapter != null) {
                {
                    // On release, the list's current offset is sent, which catches the position
                    // that dragging skipped.
                    if (adapter.getCount() >= 5) {
                        ((CaaSblocActivity) getActivity()).onScrollChanged(listView.getCurrentScrollY());
                    }
                }
            }
        }
    };
    /**
     * Null until data is bound; then holds either CaaTransactionListAdapter or SblocListAdapter.
     */
    private BaseAdapter adapter;

    public CaaSblocDetailFragment() {

    }

    /**
     * Packs the arguments into the fragment's Bundle so they survive recreation. swpAccounts must
     * be an ArrayList, because the cast fails for other List types.
     */
    public static CaaSblocDetailFragment newInstance(CaaSblocAccount caaSblocAccount, boolean isLinked, boolean isHeldAway,
                                                     int selectedTypeIndex, int selectedDateIndex, List<SwpAccount> swpAccounts) {

        CaaSblocDetailFragment fragment = new CaaSblocDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable("ARG_ACCOUNT", caaSblocAccount);
        args.putBoolean("ARG_ISLINKED", isLinked);
        args.putBoolean("ARG_ISHELDAWAY", isHeldAway);
        args.putInt("ARG_SELECTED_TYPE", selectedTypeIndex);
        args.putInt("ARG_SELECTED_DATE_INDEX", selectedDateIndex);
        args.putParcelableArrayList(ARG_SBLOC_ACCOUNT, (ArrayList<? extends Parcelable>) swpAccounts);
        fragment.setArguments(args);

        return fragment;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_caa_sbloc_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = this.getArguments();
        // Restores the values packed by newInstance, using the same keys.
        mCaaSblocSelectedAccount = bundle.getParcelable("ARG_ACCOUNT");
        mIsLinked = bundle.getBoolean("ARG_ISLINKED");
        mIsHeldAway = bundle.getBoolean("ARG_ISHELDAWAY");
        mSelectedTypeIndex = bundle.getInt("ARG_SELECTED_TYPE");
        mSelectedDateIndex = bundle.getInt("ARG_SELECTED_DATE_INDEX");
        List<SwpAccount> swpAccounts = bundle.getParcelableArrayList(ARG_SBLOC_ACCOUNT);
        listView = (ObservableListView) view.findViewById(R.id.caa_sbloc_listview);
        listView.setScrollViewCallbacks(callbacks);
        listView.setDividerHeight(0);
        listView.setDivider(null);
        // A blank footer of my_investments_table_footer_height pixels adds space below the last
        // row.
        View footer = new View(getActivity());
        int footerHeight = getResources().getDimensionPixelSize(R.dimen.my_investments_table_footer_height);
        footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, footerHeight));
        listView.addFooterView(footer);
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Hides the keyboard on any touch. It then asks mLlyParent's parent not to
                // intercept touches, so the list keeps the gesture until ACTION_UP releases it.
                Utility.hideKeyboard(getActivity(), view);
                ((CaaSblocActivity) getActivity()).mLlyParent.getParent().requestDisallowInterceptTouchEvent(true);
                switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:

                        ((CaaSblocActivity) getActivity()).mLlyParent.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }

                // Returning false lets the list still handle the touch and scroll.
                return false;
            }
        });
        if (mCaaSblocSelectedAccount != null) {
            // CAA accounts load their transactions from the server; any other type shows the
            // SwpAccount list passed in the arguments.
            if (mCaaSblocSelectedAccount.getAccountType().equalsIgnoreCase("CAA")) {
                getCaaTransactionData(mCaaSblocSelectedAccount, mIsLinked, mIsHeldAway, mSelectedTypeIndex, mSelectedDateIndex);
            } else {
                setSblocData(swpAccounts);
            }
        }
    }

    /**
     * Detaches both scroll listeners so the list stops reporting to the activity. It does nothing
     * before the view exists.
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

    private void getCaaTransactionData(CaaSblocAccount caaSblocSelectedAccount, boolean isLinked, boolean isHeldAway,
                                       int selectedTypeIndex, int selectedDateIndex) {

        try {
            // With no account number, no request is sent and the progress indicator is not shown.
            if (!(Utility.isValueNullOrEmpty(caaSblocSelectedAccount.getcAASblocAccNumber()))) {
                LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>();
                parameters.put("linkedFlag", isLinked ? "1" : "0");
                parameters.put("roundedFlag", "1");
                parameters.put("transactionType", Utility.getCaaType(getActivity(), selectedTypeIndex));
                // yearforFilter is 1 only for date index 0; any other index sends 0.
                parameters.put("yearforFilter", selectedDateIndex != 0 ? "0" : "1");
                parameters.put("caaAccNumber", caaSblocSelectedAccount.getcAASblocAccNumber());
                parameters.put("firmId", Constants.FIRM_ID + "");
                parameters.put("entityId", ApiConstants.ENTITY_ID);
                // Progress is shown after the task starts. onComplete turns it off, and its switch
                // matches this exact URL string.
                new ServerAsyncTask(getActivity(), "POST",
                        "https://mobile.api.example/api/portfolio-accounting-soa/rest/services/user/caaTransactions",
                        parameters, this, false).execute();
                ((CaaSblocActivity) getActivity()).updateProgress(true);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onComplete(String requestUrl, String response) {

        try {
            switch (requestUrl) {
                case "https://mobile.api.example/api/portfolio-accounting-soa/rest/services/user/caaTransactions":
                    handleCaaTransactionData(response);
                    break;

                default:
                    break;
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even when parsing fails, so the progress indicator is always cleared. The check
            // skips this once the fragment is detached.
            if (getActivity() != null) {
                ((CaaSblocActivity) getActivity()).updateProgress(false);
            }
        }
    }

    private void handleCaaTransactionData(String response) {

        try {
            // serializeNulls only affects writing JSON; when reading, fields missing from the
            // response keep the class's defaults.
            Gson gson = new GsonBuilder().serializeNulls().create();
            CaaTransactionList caaTransactionList = gson.fromJson(response, CaaTransactionList.class);
            // A success status with rows shows them. A no-data status or an empty list shows the
            // details error toast, and any other status shows the server's error text.
            if (Utility.isStatusSuccess(caaTransactionList)) {
                List<CaaTransaction> caaTransactionModelList = caaTransactionList.getCashAccessAccountTransactions();
                if (caaTransactionModelList != null && caaTransactionModelList.size() > 0) {
                    int listSize = caaTransactionModelList.size();
                    // Rows without a posting date are set to null in place and then dropped by one
                    // removeAll, so indices stay valid during the loop. For [a, b without date,
                    // c], the result is [a, c].
                    for (int i = 0; i < listSize; i++) {
                        CaaTransaction caaTransaction = caaTransactionModelList.get(i);
                        if (Utility.isValueNullOrEmpty(caaTransaction.getTransactionPostingDate())) {
                            caaTransactionModelList.set(i, null);
                        }
                    }
                    caaTransactionModelList.removeAll(Collections.singleton(null));
                    // If every row lacked a date, the list is now empty and setCaaTransactionData
                    // shows the error toast.
                    setCaaTransactionData(caaTransactionModelList);
                } else {
                    Utility.showToastMessage(getActivity(), R.string.caa_transaction_details_error);
                }
            } else if (Utility.isStatusNoData(caaTransactionList)) {
                Utility.showToastMessage(getActivity(), R.string.caa_transaction_details_error);
            } else {
                Utility.showToastMessage(getActivity(), caaTransactionList.getErrorText());
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            // A response that is not valid JSON calls Utility.navigateToLogin.
            Utility.navigateToLogin(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setCaaTransactionData(List<CaaTransaction> caaTransactionModelList) {

        // The response arrives asynchronously, so nothing is bound if the fragment has been
        // detached in the meantime.
        if (getActivity() != null && isAdded()) {
            if (caaTransactionModelList != null && caaTransactionModelList.size() > 0) {
                adapter = new CaaTransactionListAdapter(getActivity(), caaTransactionModelList);
                listView.setAdapter(adapter);
            } else {

                Utility.showToastMessage(getActivity(), R.string.caa_transaction_details_error);
            }
        }
    }

    private void setSblocData(List<SwpAccount> swpAccounts) {

        if (getActivity() != null && isAdded()) {
            // A null or empty SBLOC list leaves the list without an adapter and shows no message.
            if (swpAccounts != null && swpAccounts.size() > 0) {
                adapter = new SblocListAdapter(getActivity(), swpAccounts);
                listView.setAdapter(adapter);
            }
        }
    }
}
