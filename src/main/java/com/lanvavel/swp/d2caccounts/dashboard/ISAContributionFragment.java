/*
 * Shows one ISA contribution card from an IsaModel passed as a parcelable argument: owner name,
 * year-to-date contribution, a bar sized by the contribution percentage, the percent text, and the
 * tax year with the remaining allowance. The model is read in onCreateView and drawn in
 * onViewCreated, so showData runs only once the view exists. It inflates the same fragment_rmd_ira
 * layout and view ids as RmdIraFragment.
 */
package com.lanvavel.swp.d2caccounts.dashboard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.model.IsaModel;
import com.lanvavel.swp.d2caccounts.utils.FormatHelper;
import com.lanvavel.swp.d2caccounts.utils.Utility;

import java.math.BigDecimal;

/**
 * Fragment to show the
 * 1. ISA Contribution Status.
 * on the Dashboard Screen.
 */
public class ISAContributionFragment extends Fragment
{
    /**
     * Filled from the arguments in onCreateView, before showData reads it.
     */
    private IsaModel mIsaModel;

    public static ISAContributionFragment newInstance(IsaModel isaModel)
    {
        /* Create the new instance of the ISAContributionFragment */
        ISAContributionFragment fragment = new ISAContributionFragment();
        Bundle args = new Bundle();
        // The key must match the read in onCreateView.
        args.putParcelable("ARG_ISA", isaModel);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The model is read here, before inflation, so it is ready when onViewCreated calls showData.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        /* Get the arguments */
        mIsaModel = getArguments().getParcelable("ARG_ISA");
        /* Inflate the view */
        return inflater.inflate(R.layout.fragment_rmd_ira, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Get data from parcelable object
        showData(mIsaModel);
    }

    /**
     * This method is used to show the passed ISA data on the view.
     *
     * @param isaModel (ISA model).
     */
    private void showData(IsaModel isaModel)
    {
        try
        {
            View view = getView();
            // A null model or a detached fragment leaves the layout as inflated.
            if (isaModel != null && isAdded() && view != null)
            {
                ((TextView) view.findViewById(R.id.isa_contribution_heading)).setText(R.string.isa_contribution_status);
                ((TextView) view.findViewById(R.id.txtOwnerName)).setText(isaModel.getIsaAccountOwnerName());
                View contributionBar = view.findViewById(R.id.isa_contribution_bar_view);
                TextView txtPercent = (TextView) view.findViewById(R.id.isa_contribution_percent);
                // The percent text and the bar share the secondary colour.
                int secondaryColor = ContextCompat.getColor(getActivity(), R.color.secondary);
                txtPercent.setTextColor(secondaryColor);
                contributionBar.setBackgroundColor(secondaryColor);

                // progress bar
                BigDecimal contributionPercentage = isaModel.getContributionPercent();
                // The bar gets zero width and a layout weight of percent/100, for example 45
                // giving 0.45; with a null percentage the bar keeps its layout size.
                if (contributionPercentage != null)
                    contributionBar.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, (contributionPercentage.divide(new BigDecimal(100))).floatValue()));

                ((TextView) view.findViewById(R.id.isa_contribution_amount)).setText(FormatHelper.formatCurrencyTruncated(isaModel.getContributionYTD()));
                // With no percentage, a positive remaining allowance shows "0" (for example null
                // percent with 2000 remaining), and anything else shows the non-computable string.
                if (contributionPercentage == null)
                {
                    if (isaModel.getRemainingContribution().floatValue() > 0)
                    {
                        txtPercent.setText("0");
                    }
                    else
                    {
                        txtPercent.setText(Utility.getResourceString(getActivity(), R.string.non_computable_value));
                    }

                }
                else
                {
                    txtPercent.setText(FormatHelper.formatPercentTruncated(contributionPercentage));
                }

                // The remaining allowance and the tax year fill the two placeholders of the
                // resource string.
                String remainingContribution = FormatHelper.formatCurrencyTruncated(isaModel.getRemainingContribution());
                String text = getResources().getString(R.string.isa_contribution_tax_year_and_remaining, isaModel.getTaxYear(), remainingContribution);
                ((TextView) view.findViewById(R.id.isa_contribution_tax_year)).setText(text);
            }
        }
        catch (NullPointerException ne)
        {
            // Exceptions are only printed, leaving whatever fields were already set.
            ne.printStackTrace();
        }
        // catch Exception block for showing exception
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
