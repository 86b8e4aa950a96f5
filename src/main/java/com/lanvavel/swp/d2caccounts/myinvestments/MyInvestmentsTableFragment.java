/*
 * Loads the holdings of one account, or of all accounts when none is given, with a GET request and
 * shows them in a table with fixed headers. onViewCreated reads the arguments written by
 * newInstance, installs an empty adapter, then starts the request. The response listener parses
 * the JSON into AssetsList and either installs a new adapter or shows the no-data label with a
 * toast. The field mShowSearchView links the table's scroll position to the host's search view,
 * which is shown only once data is loaded. The host must be an AccountsActivity, since it is cast
 * for the progress spinner and the search view.
 */
package com.lanvavel.swp.d2caccounts.myinvestments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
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
import com.lanvavel.swp.tablefixheaders.ICustomScrollListener;
import com.lanvavel.swp.tablefixheaders.TableFixHeaders;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * MyInvestmentsTableFragment displays the assets data in table view
 */
public class MyInvestmentsTableFragment extends Fragment {

    /**
     * Used both as the request-queue tag when sending and to cancel the request in onDestroyView,
     * so the two must stay the same value.
     */
    private static final String TAG = MyInvestmentsTableFragment.class.getSimpleName();

    private TableFixHeaders table;
    private TextView mTxtNoDataLabel;

    private MyInvestmentsTableAdapter mMyInvestmentsTableAdapter;

    /**
     * Becomes true only when setDataToAdapter gets a non-null list, and false on error or when
     * there is no data; the scroll listener reacts only while it is true.
     */
    private boolean mShowSearchView;
    /**
     * Scroll offset in pixels past which the search view is hidden, read from a dimension resource
     * in onViewCreated.
     */
    private float mThreshold;

    /**
     * A null account makes getAssetsData ask for all accounts; the argument keys must match the
     * ones read in onViewCreated.
     */
    public static MyInvestmentsTableFragment newInstance(Account account,
            boolean linkedAccount, boolean heldAwayAccount) {
        MyInvestmentsTableFragment myInvestmentsTableFragment = new MyInvestmentsTableFragment();
        Bundle args = new Bundle();
        args.putParcelable("ARG_ACCOUNT", account);
        args.putBoolean("ARG_ISLINKED", linkedAccount);
        args.putBoolean("ARG_ISHELDAWAY", heldAwayAccount);
        myInvestmentsTableFragment.setArguments(args);
        return myInvestmentsTableFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater
                .inflate(R.layout.fragment_my_investments_table, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        Account mSelectedAccount = (Account) bundle.getParcelable("ARG_ACCOUNT");
        boolean mIsLinked = bundle.getBoolean("ARG_ISLINKED");
        boolean mIsHeldAway = bundle.getBoolean("ARG_ISHELDAWAY");

        mThreshold = getActivity().getResources()
                .getDimension(R.dimen.my_investments_compact_threshold);

        table = (TableFixHeaders) view.findViewById(R.id.my_investments_table);
        table.setCustomListener(mICustomScrollListener);

        mTxtNoDataLabel = (TextView) view.findViewById(R.id.no_data_label);

        // Gives the table an empty adapter before the request returns; a null list leaves the
        // search view state unchanged.
        setDataToAdapter(null);

        getAssetsData(mSelectedAccount, mIsLinked, mIsHeldAway);
    }

    private ICustomScrollListener mICustomScrollListener = new ICustomScrollListener() {

        // With a threshold of 48px, scrollY 60 hides the search view and scrollY 48 or less shows
        // it again, but only while data is loaded.
        @Override public void scrollData(int scrollY, int maxScrollY) {

            if (mShowSearchView) {
                if (scrollY > mThreshold) {
                    ((AccountsActivity) getActivity()).showSearchView(false);
                } else if (scrollY <= mThreshold) {
                    ((AccountsActivity) getActivity()).showSearchView(true);
                }
            }
        }
    };

    /**
     * getting assets data from api
     */
    private void getAssetsData(Account mSelectedAccount, boolean mIsLinked, boolean mIsHeldAway) {

        try {
            if (getActivity() != null && isAdded()) {

                // LinkedHashMap keeps insertion order, so the query string lists the parameters in
                // the order they are put here.
                LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
                // Booleans are sent as "1" or "0".
                params.put("isLinkedflag", mIsLinked ? "1" : "0");
                params.put("isHeldAwayFlag", mIsHeldAway ? "1" : "0");
                params.put("isPortfolioflag", "0");
                params.put("isRoundedFlag", "1");
                params.put("firmId", Constants.FIRM_ID + "");
                params.put("poId", Constants.PO_ID + "");
                params.put("toDate", Utility.getCurrentDate(Constants.DATE_FORMAT_MM_DD_YYYY));
                params.put("isMuPriceFlag", "0");
                params.put("isSeiCustodyFlag", "1");
                params.put("isCashAsset", "0");
                params.put("isShadowFlag", "0");

                // A selected account filters by its number and groups by account; without one, all
                // accounts are requested with no grouping.
                if (mSelectedAccount != null) {//single account
                    params.put("groupBy", "Accounts");
                    params.put("accountType", "Account");
                    params.put("accountNumber", mSelectedAccount.getAccountNumber());
                } else {//all accounts
                    params.put("groupBy", "No Group");
                    params.put("accountType", "All");
                }

                params.put("fields",
                        "assetName,assetIdentifier,investmentCategory,price,tradedQty,unrealizedGainLoss,unrealizedGainLossPercent,estimatedAnnualIncome,marketValue,costBasis,bookingBasisCd,seiCustodyFlag");

                String url = String
                        .format("https://mobile.api.example/api/portfolio-accounting-soa/rest/services/user/%s/assets",
                                ApiConstants.ENTITY_ID); //setting entity id to url
                //converting params into string
                url = ApiConstants.getURLWithParameters(url, params);

                StringRequest assetsRequest =
                        new StringRequest(StringRequest.Method.GET, url, assetsResponseListener,
                                errorListener) {

                            // Headers are built when the request is sent, from the current
                            // activity.
                            @Override
                            public Map<String, String> getHeaders() throws AuthFailureError {
                                return Utility.getHeaders(getActivity());
                            }
                        };

                // Tagged with TAG so onDestroyView can cancel it; the spinner is shown only after
                // the request is queued and hidden again by either listener.
                D2CApplication.getInstance().addToRequestQueue(assetsRequest, TAG);

                ((AccountsActivity) getActivity()).updateProgress(true);
            }
        } catch (NullPointerException e) {
            // Any failure while building the request is only logged, so no request is sent and no
            // spinner is shown.
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Response.Listener<String> assetsResponseListener = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
            try {
                Gson gson = new GsonBuilder().serializeNulls().create();

                AssetsList assetsList = gson.fromJson(response,
                        AssetsList.class);

                // Success passes the holdings on; otherwise the no-data label is shown, with a
                // fixed message for a no-data status and the server's error text for any other
                // status.
                if (Utility.isStatusSuccess(assetsList)) {
                    updateAssetsData(assetsList.getHoldingDetails());
                } else {
                    showNoDataLabel();

                    if (Utility.isStatusNoData(assetsList)) {
                        Utility.showToastMessage(getActivity(), R.string.assets_error);
                    } else {
                        Utility.showToastMessage(getActivity(), assetsList.getErrorText());
                    }
                }
            } catch (JsonSyntaxException e) {
                // A body that is not valid JSON sends the user to the login screen.
                e.printStackTrace();
                Utility.navigateToLogin(getActivity());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Hides the spinner whatever the outcome of parsing, but only while the fragment
                // is still attached.
                if (getActivity() != null && isAdded()) {
                    ((AccountsActivity) getActivity()).updateProgress(false);
                }
            }
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {

            if (getActivity() != null && isAdded()) {
                // A network or HTTP error hides the search view and spinner, then hands the error
                // to the unauthorized-error dialog.
                mShowSearchView = false;
                ((AccountsActivity) getActivity()).showSearchView(mShowSearchView);
                ((AccountsActivity) getActivity()).updateProgress(false);
                Utility.showUnAuthErrorDialog(error, getActivity());
            }
        }
    };

    /**
     * Only shows the label and hides search; the table keeps whatever adapter it already had.
     */
    private void showNoDataLabel() {
        mTxtNoDataLabel.setVisibility(View.VISIBLE);

        mShowSearchView = false;
        ((AccountsActivity) getActivity()).showSearchView(mShowSearchView);
    }

    private void updateAssetsData(List<Holding> holdingList) {
        try {
            if (getActivity() != null && isAdded()) {

                // An empty list is treated the same as a missing one: no-data label plus toast.
                if (holdingList != null && holdingList.size() > 0) {
                    setDataToAdapter(holdingList);
                } else {
                    showNoDataLabel();
                    Utility.showToastMessage(getActivity(), R.string.assets_error);
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void setDataToAdapter(List<Holding> holdingList) {

        // Skips the update when the activity is gone or finishing, or the fragment is detached.
        if (!(getActivity() == null ||getActivity().isFinishing()) && isAdded()) {

            // A new adapter is created on every call, so any filter applied to the previous one is
            // not carried over.
            mMyInvestmentsTableAdapter = new MyInvestmentsTableAdapter(getActivity(), holdingList);
            table.setAdapter(mMyInvestmentsTableAdapter);

            if (holdingList != null) {
                mShowSearchView = true;
                ((AccountsActivity) getActivity()).showSearchView(mShowSearchView);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancels the request still tagged TAG so its listeners are not delivered after the view
        // is destroyed.
        D2CApplication.getInstance().cancelPendingRequest(TAG);
    }

    /**
     * Does nothing before the first adapter exists; otherwise passes the query to the adapter's
     * filter.
     */
    public void updateList(String query) {
        if (mMyInvestmentsTableAdapter != null) {
            mMyInvestmentsTableAdapter.getFilter().filter(query);
        }
    }
}
