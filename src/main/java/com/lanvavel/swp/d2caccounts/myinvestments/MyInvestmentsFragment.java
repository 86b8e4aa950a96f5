/*
 * Shows the holdings of one account, or of all accounts when no account is given, fetched from a
 * REST service. newInstance stores the account and two flags as arguments. onViewCreated reads
 * them, sets up the list and its listeners, then calls getAssetsData, which queues a Volley GET
 * tagged with TAG and turns on the host's progress indicator. The response listener parses the
 * JSON with Gson and either builds a HoldingsListAdapter or shows the no-data label; both paths
 * stop the host's progress and refresh. getActivity() is cast to AccountsActivity throughout, and
 * that host receives scroll positions and search-view visibility. updateList passes search text to
 * the adapter's filter, and a footnote shows while any on-screen row has a custody flag of 0.
 */
package com.lanvavel.swp.d2caccounts.myinvestments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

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
import com.lanvavel.swp.d2caccounts.accounts.AccountsActivity;
import com.lanvavel.swp.d2caccounts.model.Account;
import com.lanvavel.swp.d2caccounts.model.AssetsList;
import com.lanvavel.swp.d2caccounts.model.Holding;
import com.lanvavel.swp.d2caccounts.utils.ApiConstants;
import com.lanvavel.swp.d2caccounts.utils.Constants;
import com.lanvavel.swp.d2caccounts.utils.Utility;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment showing assets of selected account
 *
 */
public class MyInvestmentsFragment extends Fragment {

    private static final String TAG = MyInvestmentsFragment.class.getSimpleName();

    private TextView mTxtNoDataLabel;
    private ObservableListView listView;
    private HoldingsListAdapter adapter;
    /**
     * Footnote label that explains the red asterisk shown after some row names.
     */
    private TextView mTxtAssetsNotSeicustody;

    // here we override the onScrollChanged event and pass the event on to
    // the AccountsActivity associated with this fragment
    private final ObservableScrollViewCallbacks callbacks = new ObservableScrollViewCallbacks() {
        @Override
        public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

            // Scroll is passed to the host only when there are at least 5 holdings, and then only
            // while not dragging or while dragging at the very top. Example: with 10 holdings, a
            // drag at scrollY 120 is not passed on; the same 120 after release is.
            if ((adapter.getCount() >= 5)
                    && (
                    ( (dragging == true) && (scrollY == 0) ) || ( dragging == false )
                    )
                    ) {

                ((AccountsActivity) getActivity()).onScrollChanged(scrollY);

            }}
        @Override
        public void onDownMotionEvent() {
        }
        @Override
        public void onUpOrCancelMotionEvent(ScrollState scrollState) {
            // On release or cancel, with the same 5-holding threshold, the host gets the final
            // scroll position, which covers drags that onScrollChanged did not pass on.
            if (adapter == null || adapter.getCount() < 5) return;
            int currentpos = listView.getCurrentScrollY();
            ((AccountsActivity) getActivity()).onScrollChanged(currentpos);

        }
    };

    /**
     * Listening to when scrolling complete to hide or show assets not seicustody
     */
    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // When scrolling settles, the footnote is recomputed from the rows now on screen; in
            // any other scroll state it is hidden while the list moves.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                try {
                    updateAssetsNotSeicustody();
                }catch(IndexOutOfBoundsException e){
                    e.printStackTrace();
                }catch(NullPointerException npe){
                    npe.printStackTrace();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }else{
                try{
                    showAssetsNotSeicustody(false);
                }catch(IndexOutOfBoundsException e){
                    e.printStackTrace();
                }catch(NullPointerException npe){
                    npe.printStackTrace();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    private Response.Listener<String> assetsResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try
            {
                Gson gson = new GsonBuilder()
                        .serializeNulls()
                        .create();
                AssetsList mAssetsData = gson.fromJson(response, AssetsList.class);
                // On success the list is filled. Otherwise the no-data label shows, the footnote
                // hides, and a toast gives a generic message for the no-data status or the
                // server's error text for any other status.
                if(Utility.isStatusSuccess(mAssetsData)) {
                    updateAssetsData(mAssetsData.getHoldingDetails());
                } else{
                    showNoDataLabel();
                    showAssetsNotSeicustody(false);
                    if(Utility.isStatusNoData(mAssetsData)){
                        Utility.showToastMessage(getActivity(),R.string.assets_error);
                    }else {
                        Utility.showToastMessage(getActivity(), mAssetsData.getErrorText());
                    }
                }
            }
            catch (JsonSyntaxException e) {
                // Malformed JSON sends the user to login. The return still runs the finally block,
                // so progress and refresh are stopped too.
                e.printStackTrace();
                Utility.navigateToLogin(getActivity());
                return;
            }
            catch(Exception e){
                e.printStackTrace();

            }finally{
                // The response may arrive after the fragment has left its activity, when
                // getActivity() is null and the host cannot be updated.
                if (getActivity() != null && isAdded()) {
                    ((AccountsActivity) getActivity()).updateProgress(false);
                    ((AccountsActivity) getActivity()).stopRefresh();
                }
            }
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // On a network or HTTP error the search view is hidden and progress stops before
            // Utility.showUnAuthErrorDialog handles the error.
            if (getActivity() != null && isAdded()) {
                ((AccountsActivity)getActivity()).showSearchView(false);
                ((AccountsActivity) getActivity()).updateProgress(false);
                ((AccountsActivity) getActivity()).stopRefresh();
                Utility.showUnAuthErrorDialog(error, getActivity());
            }
        }
    };

    /**
     * A null account is allowed and makes getAssetsData request all accounts. The argument keys
     * must match those read in onViewCreated.
     */
    public static MyInvestmentsFragment newInstance(Account account, boolean isLinked,
                                                    boolean isHeldAway) {
        MyInvestmentsFragment myInvestmentsFragment = new MyInvestmentsFragment();
        // Supply account input as an argument.
        Bundle arguments = new Bundle();
        arguments.putParcelable("ARG_ACCOUNT",account);
        arguments.putBoolean("ARG_ISLINKED",isLinked);
        arguments.putBoolean("ARG_ISHELDAWAY",isHeldAway);
        myInvestmentsFragment.setArguments(arguments);
        return myInvestmentsFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_investments, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments() is non-null only when the fragment came from newInstance; otherwise these
        // reads throw NullPointerException.
        Account account = getArguments().getParcelable("ARG_ACCOUNT");
        boolean isLinked = getArguments().getBoolean("ARG_ISLINKED");
        boolean isHeldAway = getArguments().getBoolean("ARG_ISHELDAWAY");
        listView = (ObservableListView) view.findViewById(R.id.my_investments_listview);
        mTxtNoDataLabel = (TextView) view.findViewById(R.id.no_data_label);

        mTxtAssetsNotSeicustody = (TextView)view.findViewById(R.id.txt_assets_not_seicustody);

        String asterisk = Utility.getResourceString(getActivity(), R.string.asterisk_symbol);

        // The text is the asterisk, a space, then the message. The span from 0 to
        // asterisk.length() colours only the asterisk red, matching the red asterisk in row names.
        SpannableString mAssetsNotSeicustodyString = new SpannableString(asterisk + " " +
                Utility.getResourceString(getActivity(), R.string.assets_not_seicustody));
        mAssetsNotSeicustodyString.setSpan(new ForegroundColorSpan(Color.RED), 0, asterisk.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mTxtAssetsNotSeicustody.setText(mAssetsNotSeicustodyString);

        listView.setScrollViewCallbacks(callbacks);
        listView.setOnScrollListener(onScrollListener);

        listView.setDividerHeight(0);
        listView.setDivider(null);

        // An empty footer of fixed height leaves blank space below the last row. It takes a list
        // position but is not counted by the adapter.
        View nFooter = new View(getActivity());

        int nFooterHeight = getResources().getDimensionPixelSize(R.dimen.my_investments_table_footer_height);

        nFooter.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, nFooterHeight));

        listView.addFooterView(nFooter);
        // Besides hiding the keyboard, the listener stops the parent of the host's mLlyParent from
        // intercepting touches while a finger is down and lifts that on ACTION_UP. It returns
        // false so the list still scrolls.
        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Hiding keyboard if user interacts with list
                Utility.hideKeyboard(getActivity(), v);

                ((AccountsActivity) getActivity()).mLlyParent.getParent()
                        .requestDisallowInterceptTouchEvent(true);
                // The mask drops the pointer-index bits so multi-touch events compare as their
                // base action.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_UP:
                        ((AccountsActivity) getActivity()).mLlyParent.getParent()
                                .requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });

        // Runs each time the view is created, so returning to this fragment fetches the data
        // again.
        getAssetsData(account, isLinked, isHeldAway);
    }

    // Unregisters the scroll callbacks so that touches on this list no longer
    // scroll the AccountsActivity
    public void disableScrollviewCallback(){
        // Only the callbacks set on listView are removed; onScrollListener and the touch listener
        // stay attached.
        try{
            if(listView != null){
                listView.setScrollViewCallbacks(null);
            }
        }catch(NullPointerException npe){
            npe.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void getAssetsData(Account mSelectedAccount, boolean mIsLinked, boolean mIsHeldAway) {

        try {
            if (getActivity() != null && isAdded()) {
                // LinkedHashMap iterates in insertion order, so the parameters keep the order they
                // are put in.
                LinkedHashMap<String, String> params = new LinkedHashMap<>();
                // The flags are sent as "1" or "0"; the remaining flags are fixed for this screen.
                params.put("isLinkedflag", mIsLinked ? "1" : "0");
                params.put("isHeldAwayFlag", mIsHeldAway ? "1" : "0");
                params.put("isPortfolioflag", "0");
                params.put("isRoundedFlag", "1");
                params.put("firmId", "" + Constants.FIRM_ID);
                params.put("poId", "" + Constants.PO_ID);
                // Today's date, formatted with the pattern in Constants.DATE_FORMAT_MM_DD_YYYY.
                params.put("toDate", Utility.getCurrentDate(Constants.DATE_FORMAT_MM_DD_YYYY));
                params.put("isMuPriceFlag", "0");
                params.put("isSeiCustodyFlag", "1");
                params.put("isCashAsset", "0");
                params.put("isShadowFlag", "0");
                // With an account, results are grouped by account and limited to its account
                // number; without one, every account is requested with no grouping.
                if (mSelectedAccount != null) { // Accounts
                    params.put("groupBy", "Accounts");
                    params.put("accountType", "Account");
                    params.put("accountNumber", mSelectedAccount.getAccountNumber());
                } else {
                    params.put("groupBy", "No Group");
                    params.put("accountType", "All");
                }
                // Requested fields include bookingBasisCd and seiCustodyFlag, which the adapter
                // uses for the price format and the asterisk.
                params.put("fields", "assetName,assetIdentifier,investmentCategory,price,tradedQty,unrealizedGainLoss,unrealizedGainLossPercent,estimatedAnnualIncome,marketValue,costBasis,bookingBasisCd,seiCustodyFlag");


                String assetsURL = String.format("https://mobile.portal.example/api/portfolio-accounting-soa/rest/services/user/%s/assets", ApiConstants.ENTITY_ID);

                // ENTITY_ID fills the path, and the parameters become the query string.
                StringRequest assetsRequest = new StringRequest(Request.Method.GET, ApiConstants.getURLWithParameters(assetsURL, params), assetsResponseListener, errorListener) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        // Headers are built by Utility.getHeaders when Volley asks for them as it
                        // sends the request.
                        return Utility.getHeaders(getActivity());
                    }
                };
                // The TAG tag lets onDestroyView cancel this request if the view goes away first.
                D2CApplication.getInstance().addToRequestQueue(assetsRequest, TAG);
                ((AccountsActivity)getActivity()).updateProgress(true);
            }
        }catch(NullPointerException npe){
            npe.printStackTrace();
        }catch(ClassCastException e){
            e.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void showNoDataLabel() {
        mTxtNoDataLabel.setVisibility(View.VISIBLE);
        ((AccountsActivity)getActivity()).showSearchView(false);
    }

    private void updateAssetsData(List<Holding> assetList) {
        try{
            if (getActivity() != null && isAdded()) {
                // An empty list is handled like no data: no-data label, no footnote, and an error
                // toast.
                if(assetList != null && assetList.size()>0) {
                    // Each load builds a new adapter, so any search filter in effect is dropped.
                    adapter = new HoldingsListAdapter(getActivity(), assetList);
                    listView.setAdapter(adapter);
                    ((AccountsActivity) getActivity()).showSearchView(true);
                    // Posting defers the check until after layout; before that the first and last
                    // visible positions do not yet reflect the new rows.
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                           updateAssetsNotSeicustody();
                        }
                    });
                } else {
                    showNoDataLabel();
                    showAssetsNotSeicustody(false);
                    Utility.showToastMessage(getActivity(), R.string.assets_error);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling by TAG stops queued requests for this fragment from calling back after its
        // view is gone.
        D2CApplication.getInstance().cancelPendingRequest(TAG);
    }

    /**
     * Before data arrives the adapter is null and the text is ignored; the filter then runs
     * asynchronously.
     */
    public void updateList(String searchText){
        if(adapter != null) {
            adapter.getFilter().filter(searchText);
        }
    }
    /**
     * Shows the footnote if any scanned row has seiCustodyFlag 0. Positions run from the first
     * visible through the last visible holding (the footer is not a holding). The i>=0 check stops
     * the loop when the first visible position is -1.
     */
    private void updateAssetsNotSeicustody() {
        // Example: with 8 holdings and positions 3 to 9 on screen, i runs 3 to 7; position 8 is
        // the footer and i<adapter.getCount() stops before it.
        int fvi = listView.getFirstVisiblePosition();
        int lvi = listView.getLastVisiblePosition();
        boolean isVisibleAssetsNotSeicustody = false;
        for(int i=fvi;i>=0 && i<=lvi && i<adapter.getCount();i++){
            if(adapter.getItem(i) != null) {
                if (adapter.getItem(i).getSeiCustodyFlag() == 0) {
                    isVisibleAssetsNotSeicustody = true;
                    break;
                }
            }
        }
        if(isVisibleAssetsNotSeicustody){
            showAssetsNotSeicustody(true);
        }else{
            showAssetsNotSeicustody(false);
        }
    }
    private void showAssetsNotSeicustody(boolean isShowAssetsNotSeicustody){
        // GONE rather than INVISIBLE, so the hidden footnote takes no layout space.
        if(isShowAssetsNotSeicustody)
            mTxtAssetsNotSeicustody.setVisibility(View.VISIBLE);
        else
            mTxtAssetsNotSeicustody.setVisibility(View.GONE);
    }
}
