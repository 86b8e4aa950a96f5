/*
 * Shows one account's performance table and sends its headline figures to the host
 * InvestmentPerformanceActivity, which every activity cast here requires. onViewCreated unpacks
 * the account, column models, flags and performance code from the arguments, sets up the list, and
 * posts the request through ServerAsyncTask with this fragment as the IAsyncCaller. onComplete
 * routes the response by URL to handlePerformanceData, which parses it with Gson. The first
 * account performance entry goes to the activity's header, and the benchmark rows fill the list.
 * List scroll positions are forwarded to the activity once the list has at least five rows.
 */
package com.lanvavel.swp.d2caccounts.investmentperformance;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.arcotlogin.IAsyncCaller;
import com.lanvavel.swp.d2caccounts.model.Account;
import com.lanvavel.swp.d2caccounts.model.InvestmentPerformanceDetail;
import com.lanvavel.swp.d2caccounts.model.InvestmentPerformanceModel;
import com.lanvavel.swp.d2caccounts.model.PerformanceColumnModel;
import com.lanvavel.swp.d2caccounts.utils.ApiConstants;
import com.lanvavel.swp.d2caccounts.utils.ServerAsyncTask;
import com.lanvavel.swp.d2caccounts.utils.Utility;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class InvestmentPerformanceFragment extends Fragment implements IAsyncCaller {

    private static final String ARG_COLUMN_NAME = "ARG_COLUMN_NAME";

    private Account mSelectedAccount;
    private boolean mIsLinked, mIsHeldAway;
    private String mSelectedPerformanceCode;

    private ObservableListView listView;
    private List<PerformanceColumnModel> mPerformanceColumnModelList;
    private InvestmentPerformanceListAdapter adapter;

    /**
     * The column list must be an ArrayList, since it is cast to one to be stored as a parcelable
     * list.
     */
    public static InvestmentPerformanceFragment newInstance(Account selectedAccount, List<PerformanceColumnModel> performanceColumnModelList, boolean isLinked, boolean isHeldAway, String performanceCode) {
        InvestmentPerformanceFragment fragment = new InvestmentPerformanceFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable("ARG_ACCOUNT", selectedAccount);
        bundle.putParcelableArrayList(ARG_COLUMN_NAME, (ArrayList) performanceColumnModelList);
        bundle.putBoolean("ARG_ISLINKED", isLinked);
        bundle.putBoolean("ARG_ISHELDAWAY", isHeldAway);
        bundle.putString("ARG_SELECTED_TYPE", performanceCode);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_transactions, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Reads back the argument keys that newInstance wrote; the fragment expects to be created
        // through newInstance.
        Bundle bundle = getArguments();
        mSelectedAccount = bundle.getParcelable("ARG_ACCOUNT");
        mPerformanceColumnModelList = bundle.getParcelableArrayList(ARG_COLUMN_NAME);
        mIsLinked = bundle.getBoolean("ARG_ISLINKED");
        mIsHeldAway = bundle.getBoolean("ARG_ISHELDAWAY");
        mSelectedPerformanceCode = bundle.getString("ARG_SELECTED_TYPE");

        listView = (ObservableListView) view.findViewById(R.id.my_transactions_listview);
        listView.setScrollViewCallbacks(callbacks);
        listView.setDividerHeight(0);
        listView.setDivider(null);


        // Adds an empty footer of fixed height as trailing space below the last row.
        View footer = new View(getActivity());
        int footerHeight = getResources().getDimensionPixelSize(R.dimen.my_investments_table_footer_height);
        footer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, footerHeight));
        listView.addFooterView(footer);

        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While a touch is on the list, the activity container's parent may not take over
                // the gesture; ACTION_UP releases it. Returning false lets the list go on to
                // handle the event itself.
                Utility.hideKeyboard(getActivity(), v);
                ((InvestmentPerformanceActivity) getActivity()).mLlyParent.getParent().
                        requestDisallowInterceptTouchEvent(true);

                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        ((InvestmentPerformanceActivity) getActivity()).mLlyParent.getParent().
                                requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return false;
            }
        });


        // The request is sent only after the list view exists, because its result is applied to
        // listView.
        getPerformanceData(mSelectedAccount, mIsLinked, mIsHeldAway, mSelectedPerformanceCode);
    }

    /**
     * Clears both scroll hooks, so the activity stops getting scroll positions from this list.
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

    private final ObservableScrollViewCallbacks callbacks = new ObservableScrollViewCallbacks() {
        @Override
        public void onScrollChanged(int i, boolean firstScroll, boolean dragging) {
            // Forwards scroll only when there are at least five rows, and only when the list is
            // not being dragged or is at offset 0.
            if (adapter != null && adapter.getCount() >= 5 && (!dragging || i == 0)) {

                ((InvestmentPerformanceActivity) getActivity()).onScrollChanged(i);
            }
        }

        @Override
        public void onDownMotionEvent() {

        }

        @Override
        public void onUpOrCancelMotionEvent(ScrollState scrollState) {
            // When the finger lifts, the final scroll offset is reported, so the activity gets a
            // settled position even if scrolls during the drag were filtered out.
            if (adapter != null && adapter.getCount() >= 5) {
                InvestmentPerformanceActivity previousActivity = ((InvestmentPerformanceActivity) getActivity());
                previousActivity.onScrollChanged(listView.getCurrentScrollY());
            }
        }
    };

    private void getPerformanceData(Account selectedAccount, boolean isLinked, boolean isHeldAway, String performanceCode) {
        try {
            // Nothing is sent, and no progress is shown, unless the account has a number and a
            // performance code is given.
            if (selectedAccount != null && !Utility.isValueNullOrEmpty(selectedAccount.getAccountNumber())) {
                if (!Utility.isValueNullOrEmpty(performanceCode)) {
                    // LinkedHashMap keeps the parameters in insertion order; the flags are sent as
                    // "1" or "0".
                    LinkedHashMap<String, String> params = new LinkedHashMap<>();
                    params.put("linkedFlag", isLinked ? "1" : "0");
                    params.put("heldawayFlag", isHeldAway ? "1" : "0");
                    params.put("roundedFlag", "1");
                    params.put("shadowFlag", "0");
                    params.put("accNumber", selectedAccount.getAccountNumber());
                    params.put("performanceCode", performanceCode);
                    params.put("entityId", ApiConstants.ENTITY_ID);

                    ServerAsyncTask task = new ServerAsyncTask(getActivity(), "POST", "https://api.example/api/portfolio-accounting-soa/rest/services/user/performance", params, this, false);
                    task.execute();

                    ((InvestmentPerformanceActivity) getActivity()).updateProgress(true);
                }
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onComplete(String url, String responseString) {
        try {
            // Matches on the full URL string, so this case must stay identical to the URL passed
            // to ServerAsyncTask in getPerformanceData.
            switch (url) {

                case "https://api.example/api/portfolio-accounting-soa/rest/services/user/performance":
                    handlePerformanceData(responseString);
                    break;
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Progress is hidden even when handling throws, but only while the fragment still has
            // an activity.
            if (getActivity() != null)
                ((InvestmentPerformanceActivity) getActivity()).updateProgress(false);
        }
    }

    private void handlePerformanceData(String responseString) {
        try {
            Gson gson = new GsonBuilder().serializeNulls().create();
            // A null result, which Gson returns for empty input, gets the generic error toast.
            InvestmentPerformanceDetail res = gson.fromJson(responseString, InvestmentPerformanceDetail.class);
            if (res == null) {
                Utility.showToastMessage(getActivity(), R.string.investment_performance_details_error);
                return;
            }
            if (Utility.isStatusSuccess(res)) {

                List<InvestmentPerformanceModel> headerDataList = res.getAccountPerformanceDetails();
                // Only the first performance entry feeds the header; if the list is null or empty,
                // the header is cleared with null.
                if (headerDataList != null && headerDataList.size() > 0) {
                    InvestmentPerformanceModel headerDataModel = headerDataList.get(0);
                    if (res != null) {
                        if (getActivity() != null)
                            ((InvestmentPerformanceActivity) getActivity()).updateHeaderData(headerDataModel);
                    } else {
                        if (getActivity() != null)
                            ((InvestmentPerformanceActivity) getActivity()).updateHeaderData(null);
                    }
                } else {
                    if (getActivity() != null)
                        ((InvestmentPerformanceActivity) getActivity()).updateHeaderData(null);
                }


                List<InvestmentPerformanceModel> tableDataLIst = res.getAccountBenchMarkDetails();
                setPerformanceData(tableDataLIst);

            } else if (Utility.isStatusNoData(res)) {
                Utility.showToastMessage(getActivity(), R.string.investment_performance_details_error);
            } else {
                Utility.showToastMessage(getActivity(), res.getErrorText());
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            Utility.navigateToLogin(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing if the fragment has been detached; the adapter set here is also what the scroll
     * callbacks count rows from.
     */
    private void setPerformanceData(List<InvestmentPerformanceModel> tableDataLIst) {
        if (getActivity() != null && isAdded()) {
            if (tableDataLIst != null && tableDataLIst.size() > 0) {

                adapter = new InvestmentPerformanceListAdapter(getActivity(), tableDataLIst, mPerformanceColumnModelList);
                listView.setAdapter(adapter);

            } else {
                // An empty or null table only shows a toast, and any adapter already set on the
                // list stays in place.
                Utility.showToastMessage(getActivity(), R.string.investment_performance_details_error);
            }
        }
    }

}
