/*
 * Shows either RMD distribution progress or IRA contribution progress from an RmdIraModel
 * argument, choosing the branch with isRmd(). Each branch divides the year-to-date amount by its
 * limit to 4 decimal places with HALF_UP rounding, uses that fraction as the bar's layout weight,
 * then multiplies it by 100 for the percent text. The model is read in onCreateView and drawn in
 * onViewCreated, on the same fragment_rmd_ira layout and ids as ISAContributionFragment.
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
import com.lanvavel.swp.d2caccounts.model.RmdIraModel;
import com.lanvavel.swp.d2caccounts.utils.FormatHelper;
import com.lanvavel.swp.d2caccounts.utils.Utility;

import java.math.BigDecimal;

/**
 * Fragment to show the RMD/IRA contribution distribution status.
 */
public class RmdIraFragment extends Fragment
{
    /**
     * Filled from the arguments in onCreateView, before showData reads it.
     */
    private RmdIraModel mrRmdIraModel;

    public static RmdIraFragment newInstance(RmdIraModel rmdIraModel)
    {
        /* Create the new instance of the RmdIraFragment */
        RmdIraFragment fragment = new RmdIraFragment();
        Bundle args = new Bundle();
        // The key must match the read in onCreateView.
        args.putParcelable("ARG_RMD_IRA", rmdIraModel);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the model before inflating, so onViewCreated can pass it to showData.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        /* Get the arguments */
        mrRmdIraModel = getArguments().getParcelable("ARG_RMD_IRA");
        /* Inflate the view */
        return inflater.inflate(R.layout.fragment_rmd_ira, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Get data from parcelable object
        showData(mrRmdIraModel);
    }

    /**
     * Fills the card for the RMD branch or the IRA branch; a null model or a missing view leaves
     * the layout untouched.
     */
    private void showData(RmdIraModel rmdIraModel)
    {
        try
        {
            View view = getView();
            if (rmdIraModel != null && isAdded() && view != null)
            {
                // An empty owner name leaves the layout's own text in place.
                if (!Utility.isValueNullOrEmpty(rmdIraModel.getAccountOwnerName()))
                    ((TextView) view.findViewById(R.id.txtOwnerName)).setText(rmdIraModel.getAccountOwnerName());
                TextView txtPercent = (TextView) view.findViewById(R.id.isa_contribution_percent);
                int secondaryColor = (ContextCompat.getColor(getActivity(), R.color.secondary));
                txtPercent.setTextColor(secondaryColor);
                // Joining with "" turns the tax year into the string the format resources take.
                String taxYear = rmdIraModel.getTaxYear() + "";
                if (rmdIraModel.isRmd())
                {
                    ((TextView) view.findViewById(R.id.isa_contribution_heading)).setText(R.string.rmd_distribution);
                    // general BigDecimal object
                    BigDecimal distributionPercentage = null;
                    // The ratio is computed only when both amounts are positive, which keeps zero
                    // out of the divisor; for example 1500 distributed of 6000 required gives
                    // 0.2500.
                    if (rmdIraModel.getDistributionYTD().floatValue() > 0 && rmdIraModel.getRequiredDistribution().floatValue() > 0)
                    {
                        // calculate percentage
                        distributionPercentage = rmdIraModel.getDistributionYTD().divide(rmdIraModel.getRequiredDistribution(), 4, BigDecimal.ROUND_HALF_UP);
                        //set progress indicator
                        View distributionBar = view.findViewById(R.id.isa_contribution_bar_view);
                        distributionBar.setBackgroundColor(secondaryColor);
                        // The bar's weight uses the fraction (0.25 in the example); otherwise the
                        // bar keeps its inflated colour and size.
                        distributionBar.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, distributionPercentage.floatValue()));
                        // Scaled only after the weight is set, so the text gets 25.0000 while the
                        // bar used 0.25.
                        distributionPercentage = distributionPercentage.multiply(new BigDecimal(100));
                    }

                    ((TextView) view.findViewById(R.id.isa_contribution_amount)).setText(FormatHelper.formatCurrencyTruncated(rmdIraModel.getDistributionYTD()));

                    // With no ratio, a positive requirement means nothing has been distributed yet
                    // and shows "0"; a requirement of zero or less shows the non-computable
                    // string.
                    if (distributionPercentage == null)
                    {
                        if (rmdIraModel.getRequiredDistribution().floatValue() > 0)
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
                        txtPercent.setText(FormatHelper.formatPercentTruncated(distributionPercentage));
                    }
                    String distributionLimit = FormatHelper.formatCurrencyTruncated(rmdIraModel.getRequiredDistribution());
                    // Tax year and formatted required amount fill the resource placeholders.
                    String text = getResources().getString(R.string.rmd_distribution_tax_year_and_required, taxYear, distributionLimit);
                    ((TextView) view.findViewById(R.id.isa_contribution_tax_year)).setText(text);
                }
                else
                {
                    ((TextView) view.findViewById(R.id.isa_contribution_heading)).setText(R.string.ira_contribution);
                    // general BigDecimal object
                    BigDecimal contributionPercentage = null;
                    // Same rule for contributions: for example 3000 of 6000 allowed gives 0.5000
                    // as the weight and 50.0000 as the percent.
                    if (rmdIraModel.getContributionYTD().floatValue() > 0 && rmdIraModel.getAllowableContribution().floatValue() > 0)
                    {
                        // calculate percentage
                        contributionPercentage = rmdIraModel.getContributionYTD().divide(rmdIraModel.getAllowableContribution(), 4, BigDecimal.ROUND_HALF_UP);
                        //set progress indicator
                        View contributionBar = view.findViewById(R.id.isa_contribution_bar_view);
                        contributionBar.setBackgroundColor(secondaryColor);
                        contributionBar.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, contributionPercentage.floatValue()));
                        contributionPercentage = contributionPercentage.multiply(new BigDecimal(100));
                    }
                    ((TextView) view.findViewById(R.id.isa_contribution_amount)).setText(FormatHelper.formatCurrencyTruncated(rmdIraModel.getContributionYTD()));

                    // No ratio with a positive allowance shows "0"; otherwise the value is shown
                    // as non-computable.
                    if (contributionPercentage == null)
                    {
                        if (rmdIraModel.getAllowableContribution().floatValue() > 0)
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

                    String contributionLimit = FormatHelper.formatCurrencyTruncated(rmdIraModel.getAllowableContribution());
                    // Tax year and formatted allowable amount fill the IRA resource placeholders.
                    String text = getResources().getString(R.string.ira_contribution_tax_year_and_max, taxYear, contributionLimit);
                    ((TextView) view.findViewById(R.id.isa_contribution_tax_year)).setText(text);
                }
            }
        }
        // catch ArithmeticException if failure to compute percentage
        catch (ArithmeticException ae)
        {
            // Arithmetic, null and other failures are only printed, leaving the fields already
            // set.
            ae.printStackTrace();
        }
        catch (NullPointerException ne)
        {
            ne.printStackTrace();
        }
        // catch Exception block for showing exception
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
