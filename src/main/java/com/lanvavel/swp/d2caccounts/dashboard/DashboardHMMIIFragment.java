/*
 * Fetches the "how my money is invested" breakdown with a Volley GET and draws it as a pie chart
 * on the dashboard. newInstance stores the linked and held-away flags as arguments, and
 * onViewCreated reads them, hides the arrow buttons and starts the request, which is tagged with
 * TAG so onDestroyView can cancel it. The response listener parses the JSON with Gson, drops
 * categories with a missing name, percentage or market value, and passes the rest to
 * updateHmmiData, which fills the chart or shows the no-data label. Both listeners hide the host
 * activity's progress view and stop the parent DashboardFragment's refresh. Any tap on the chart
 * opens the full HMMII screen through the activity's navigation.
 */
package com.lanvavel.swp.d2caccounts.dashboard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syletix.apm.common.android.adk.Callback;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.lanvavel.swp.d2caccounts.D2CApplication;
import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.hmmii.PieChartAdapter;
import com.lanvavel.swp.d2caccounts.hmmii.piechart.PieChartView;
import com.lanvavel.swp.d2caccounts.model.AssetClass;
import com.lanvavel.swp.d2caccounts.model.HmmiList;
import com.lanvavel.swp.d2caccounts.navigationdrawer.NavigationDrawerFragment;
import com.lanvavel.swp.d2caccounts.utils.ApiConstants;
import com.lanvavel.swp.d2caccounts.utils.Constants;
import com.lanvavel.swp.d2caccounts.utils.Utility;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment to show the HMMII on Dashboard Screen.
 */
public class DashboardHMMIIFragment extends Fragment
{
    /**
     * Used as the Volley request tag, so cancelPendingRequest in onDestroyView cancels only this
     * fragment's pending request.
     */
    private static final String TAG = DashboardHMMIIFragment.class.getSimpleName();

    /**
     * Assigned only when data arrives in updateHmmiData; the arrow listeners that use it are
     * attached after that assignment.
     */
    private PieChartView pieChartView;
    private TextView mTxtDashboardHmmiiChartNoDataLabel;
    private ImageView previousImageView;
    private ImageView nextImageView;
    /**
     * Both flags are read from the arguments in onViewCreated and passed straight to getHmmiData.
     */
    private boolean mIsLinked;
    private boolean mIsHeldAway;

    /**
     * The flags go into the argument bundle rather than fields, so they survive when the framework
     * re-creates the fragment.
     */
    public static DashboardHMMIIFragment newInstance(boolean isLinked, boolean isHeldAway)
    {
        /* Create the new instance of the DashboardHMMIIFragment */
        DashboardHMMIIFragment fragment = new DashboardHMMIIFragment();
        /* Assign appropriate values to the arguments */
        Bundle args = new Bundle();
        // These keys must match the reads in onViewCreated; a missing key reads back as false.
        args.putBoolean("ARG_ISLINKED", isLinked);
        args.putBoolean("ARG_ISHELDAWAY", isHeldAway);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_dashboard_hmmii, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        /* Get the arguments */
        Bundle bundle = getArguments();
        mIsLinked = bundle.getBoolean("ARG_ISLINKED");
        mIsHeldAway = bundle.getBoolean("ARG_ISHELDAWAY");
        /* Update ui */
        ((TextView) view.findViewById(R.id.donut_chart_heading)).setText(((DashboardActivity) getActivity()).mLabels.getHMMoneyisInvested());
        mTxtDashboardHmmiiChartNoDataLabel = (TextView) view.findViewById(R.id.dashboard_hmmii_chart_no_data_label);
        previousImageView = (ImageView) view.findViewById(R.id.dashboard_pie_chart_previous_button);
        nextImageView = (ImageView) view.findViewById(R.id.dashboard_pie_chart_next_button);
        // The arrows stay hidden until a response with more than one sector makes them visible.
        previousImageView.setVisibility(View.GONE);
        nextImageView.setVisibility(View.GONE);
        /* Get the holdings data */
        getHmmiData(mIsLinked, mIsHeldAway);
    }

    /**
     * To get the how my money is invested data from the server
     *
     * @param isLinked   : linked flag sent to the server
     * @param isHeldAway : held away flag sent to the server
     */
    private void getHmmiData(boolean isLinked, boolean isHeldAway)
    {
        // Builds the query parameters in a LinkedHashMap, which keeps insertion order, so they are
        // iterated in the order they are put here.
        try
        {
            // Create GET params
            LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
            // Booleans are sent as "1" or "0"; for example isLinked true and isHeldAway false give
            // isLinkedflag=1 and isHeldAwayFlag=0.
            parameters.put("isLinkedflag", isLinked ? "1" : "0");
            parameters.put("isHeldAwayFlag", isHeldAway ? "1" : "0");
            parameters.put("isRoundedFlag", "1");
            parameters.put("isShadowFlag", "0");
            parameters.put("accountType", "All");
            // Requests only these columns; the response listener filters on name, market value
            // percent and current market value.
            parameters.put("fields", "investmentCategory,marketValuePercent,currentMarketValue,investmentCategoryId,drillLevel,maxLevel");
            parameters.put("firmId", Constants.FIRM_ID + "");
            parameters.put("poId", Constants.PO_ID + "");
            parameters.put("drilLevel", "0");
            parameters.put("levelId", "0");

            // Build a string request
            String url = String.format("https://mobile.api.example/api/portfolio-accounting-soa/rest/services/user/%s/calculate/howmymoneyisinvested", ApiConstants.ENTITY_ID);
            // ENTITY_ID fills the %s in the URL, and the anonymous subclass overrides getHeaders
            // so the request carries the headers built by Utility.getHeaders.
            StringRequest hmmiRequest = new StringRequest(Request.Method.GET, ApiConstants.getURLWithParameters(url, parameters), hmmiResponseListener, errorListener) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError
                {
                    return Utility.getHeaders(getActivity());
                }
            };

            // Add the request to the RequestQueue.
            D2CApplication.getInstance().addToRequestQueue(hmmiRequest, TAG);
            // now update the progress by 'true' means show the loading view
            (((DashboardActivity) getActivity())).updateProgress(true);
        }
        catch (NullPointerException e)
        {
            // Failures while building or queueing the request are only printed; no listener runs
            // for a request that was never queued.
            e.printStackTrace();
        }
        // catch Exception block for showing exception
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Only shows the label; nothing in this class hides it again.
     */
    private void showNoDataLabel()
    {
        mTxtDashboardHmmiiChartNoDataLabel.setVisibility(View.VISIBLE);
    }

    /**
     * Populates the pie chart with the asset classes of the hmmii data model
     *
     * @param model hmmii data model
     */
    private void updateHmmiData(HmmiList model)
    {
        // Runs from the asynchronous response, so it first checks that the fragment is still
        // attached and still has a view.
        try
        {
            if (isAdded() && getView() != null)
            {
                pieChartView = (PieChartView) getView().findViewById(R.id.dashboard_pie_chart_view);
                // At least one asset allocation object is required in order to display pie chart
                List<AssetClass> assetAllocations = model.getPortfolioHoldingCategoryList();
                if (assetAllocations != null && assetAllocations.size() > 0)
                {
                    // The list returned by Utility.getAssetAllocations, called with 10, replaces
                    // the original and drives both the adapter and the arrow decision below.
                    assetAllocations = Utility.getAssetAllocations(getActivity(), assetAllocations, 10);
                    pieChartView.setAdapter(new PieChartAdapter(assetAllocations));
                    // Every tap, whether on a sector, the centre or empty space, leads to the same
                    // navigation.
                    pieChartView.setCallback(new PieChartView.PieChartViewCallback()
                    {
                        @Override
                        public void onSectorTapped(int sector)
                        {
                            goToHmmii();
                        }

                        @Override
                        public void onNothingTapped()
                        {
                            goToHmmii();
                        }

                        @Override
                        public void onCenterTapped(int sector)
                        {
                            goToHmmii();
                        }
                    });
                    // One sector leaves nothing to page through, so the arrows stay hidden; with
                    // three sectors, for example, both arrows appear and share onClickListener.
                    if (assetAllocations.size() == 1)
                    {
                        previousImageView.setVisibility(View.GONE);
                        nextImageView.setVisibility(View.GONE);
                    }
                    else
                    {
                        previousImageView.setVisibility(View.VISIBLE);
                        nextImageView.setVisibility(View.VISIBLE);
                        previousImageView.setOnClickListener(onClickListener);
                        nextImageView.setOnClickListener(onClickListener);
                    }
                }
                else
                {
                    //if data not available, show the label indicating no records available
                    showNoDataLabel();
                }
            }
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
        // catch Exception block for showing exception
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing once detached, and shows a dialog instead of navigating when there is no
     * network.
     */
    private void goToHmmii()
    {
        if (getActivity() != null)
        {
            if (Utility.isNetworkAvailable(getActivity()))
            {
                // The static drawer selection is set and D2CApplication.SELECTED_ACCOUNT cleared
                // before onNavigationItemSelected is called with the same label.
                NavigationDrawerFragment.previousSelectedGroup = 1;
                NavigationDrawerFragment.selectedItem = ((DashboardActivity) getActivity()).mLabels.getHMMoneyisInvested();
                D2CApplication.SELECTED_ACCOUNT = null;
                ((DashboardActivity) getActivity()).onNavigationItemSelected(((DashboardActivity) getActivity()).mLabels.getHMMoneyisInvested());
            }
            else
            {
                Utility.showDialog(getActivity(), R.string.internet_connection);
            }
        }
    }

    /**
     * Define response listener for Howmymoneyisinvested request
     */
    private Response.Listener<String> hmmiResponseListener = new Response.Listener<String>()
    {
        // Parses the body into HmmiList and goes on only when the status is success and the
        // category list is non-empty.
        @Override
        public void onResponse(String response)
        {
            try
            {
                Gson gson = new GsonBuilder().serializeNulls().create();
                HmmiList model = gson.fromJson(response, HmmiList.class);
                if (Utility.isStatusSuccess(model) && model.getPortfolioHoldingCategoryList() != null && model.getPortfolioHoldingCategoryList().size() > 0)
                {
                    // Filter the list for valid values
                    List<AssetClass> assetClassList = model.getPortfolioHoldingCategoryList();
                    // Invalid entries are replaced with null rather than removed inside the loop,
                    // so indices don't shift; for example [A, B with zero percent, C] becomes [A,
                    // null, C] and then [A, C].
                    for (int i = 0; i < assetClassList.size(); i++)
                    {
                        AssetClass assetClass = assetClassList.get(i);
                        // The numeric values are joined with "" to turn them into strings for the
                        // empty-or-zero check.
                        if (Utility.isValueNullOrEmpty(assetClass.getName()) || Utility.isValueNullOrEmptyOrZero(assetClass.getPercentageMarketValue() + "") || Utility.isValueNullOrEmptyOrZero(assetClass.getCurrentMarketValue() + ""))
                            assetClassList.set(i, null);
                    }
                    model.setPortfolioHoldingCategoryList(assetClassList);
                    // removeAll with a singleton null removes every null entry in one pass.
                    model.getPortfolioHoldingCategoryList().removeAll(Collections.singleton(null));

                    updateHmmiData(model);
                }
                else
                {
                    // Display proper message to user
                    showNoDataLabel();
                    // A no-data status shows a fixed resource message; any other failure shows the
                    // server's error text.
                    if (Utility.isStatusNoData(model))
                        Utility.showToastMessage(getActivity(), R.string.hmmii_error);
                    else Utility.showToastMessage(getActivity(), model.getErrorText());
                }
            }
            // catch JsonParseException if failed to parse the Object
            catch (JsonParseException e)
            {
                // A body that is not valid JSON sends the user to the login screen.
                e.printStackTrace();
                // If problem in json parsing then navigate to login
                Utility.navigateToLogin(getActivity());
            }
            // catch Exception block for showing exception
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                // The finally block runs on every path, so the loading view is hidden and the
                // refresh stopped whether parsing worked or not; the parent must be a
                // DashboardFragment.
                if (getActivity() != null && isAdded())
                    ((DashboardActivity) getActivity()).updateProgress(false);
                if (getParentFragment() != null)
                    ((DashboardFragment) getParentFragment()).stopRefresh();
            }
        }
    };

    /**
     * Define error listener.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener()
    {
        // Hides progress and shows the error dialog only while attached, but stops the parent's
        // refresh in every case.
        @Override
        public void onErrorResponse(VolleyError volleyError)
        {
            // now update the progress by 'false' means hide the loading view
            if (getActivity() != null && isAdded())
            {
                ((DashboardActivity) getActivity()).updateProgress(false);
                Utility.showUnAuthErrorDialog(volleyError, getActivity());
            }
            if (getParentFragment() != null)
                ((DashboardFragment) getParentFragment()).stopRefresh();
        }
    };

    /**
     * One listener serves both arrow buttons and dispatches on the view id; Callback.onClick_ENTER
     * and onClick_EXIT bracket each click.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Callback.onClick_ENTER(v);
            switch (v.getId())
            {
                case R.id.dashboard_pie_chart_previous_button:
                    pieChartView.showPrevious();
                    break;
                case R.id.dashboard_pie_chart_next_button:
                    pieChartView.showNext();
                    break;
                default:
                    break;
            }
            Callback.onClick_EXIT();
        }
    };

    /**
     * Cancelling the tagged request here keeps a late response from reaching a fragment that no
     * longer has a view.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Remove previous volley pending request if any
        D2CApplication.getInstance().cancelPendingRequest(TAG);
    }
}
