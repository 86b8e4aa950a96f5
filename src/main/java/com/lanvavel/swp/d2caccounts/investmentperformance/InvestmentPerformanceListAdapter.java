/*
 * Backs a ListView of benchmark rows, each showing a name and three percentage values. The
 * constructor reads the keys of the first three column descriptions. For each row, bindView looks
 * each key up by reflection as a public field on the row's model and formats it as a percent, or
 * shows the hyphen string when the field is missing or null. Row views are inflated once and
 * reused through a holder kept in the view's tag.
 */
package com.lanvavel.swp.d2caccounts.investmentperformance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.model.InvestmentPerformanceModel;
import com.lanvavel.swp.d2caccounts.model.PerformanceColumnModel;
import com.lanvavel.swp.d2caccounts.utils.FormatHelper;
import com.lanvavel.swp.d2caccounts.utils.Utility;

import java.math.BigDecimal;
import java.util.List;

public class InvestmentPerformanceListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Row models in display order; may be null, in which case the list reports zero rows and
     * getItem returns null.
     */
    private List<InvestmentPerformanceModel> mAccountBenchMarkDetails;

    /**
     * Field names of the three shown columns, plus the placeholder text shown for absent values.
     */
    private String key0, key1, key2, hyphenSign;

    public InvestmentPerformanceListAdapter(Context context, List<InvestmentPerformanceModel> investmentPerformanceModelList,
                                            List<PerformanceColumnModel> performanceColumnModelList) {

        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        mAccountBenchMarkDetails = investmentPerformanceModelList;
        // The column list must hold at least three entries; only the first three keys are used,
        // one per value column in list order.
        key0 = performanceColumnModelList.get(0).getKey();
        key1 = performanceColumnModelList.get(1).getKey();
        key2 = performanceColumnModelList.get(2).getKey();
        hyphenSign = Utility.getResourceString(mContext, R.string.hyphen_sign);
    }

    @Override
    public int getCount() {

        return mAccountBenchMarkDetails != null ? mAccountBenchMarkDetails.size() : 0;
    }

    @Override
    public InvestmentPerformanceModel getItem(int position) {

        return mAccountBenchMarkDetails != null ? mAccountBenchMarkDetails.get(position) : null;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        PerformanceListViewHolder viewHolder;

        // A new row view is inflated and its text views cached in a holder; a recycled view
        // already carries its holder in its tag, so findViewById runs once per view rather than
        // once per bind.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.element_performance_list_item, parent, false);
            viewHolder = new PerformanceListViewHolder();
            viewHolder.txt_account_name = (TextView) convertView.findViewById(R.id.txt_account_name);
            viewHolder.performance_txt_one_value = (TextView) convertView.findViewById(R.id.performance_txt_one_value);
            viewHolder.performance_txt_two_value = (TextView) convertView.findViewById(R.id.performance_txt_two_value);
            viewHolder.performance_txt_three_value = (TextView) convertView.findViewById(R.id.performance_txt_three_value);

            convertView.setTag(viewHolder);

        } else {

            viewHolder = (PerformanceListViewHolder) convertView.getTag();
        }

        bindView(viewHolder, position);

        return convertView;
    }

    private void bindView(PerformanceListViewHolder viewHolder, int position) {

        Object value0, value1, value2;

        InvestmentPerformanceModel performanceModel = getItem(position);

        if (performanceModel != null) {

            // The name is reset to empty rather than left alone, because a recycled view would
            // otherwise keep the previous row's name.
            if(!Utility.isValueNullOrEmpty(performanceModel.getBenchMarkName())) {

                viewHolder.txt_account_name.setText(performanceModel.getBenchMarkName());
            } else {

                viewHolder.txt_account_name.setText("");
            }

            try {

                // get the value of row item and set it to the respective row columns
                value0 = getRowItemValue(performanceModel, key0);
                value1 = getRowItemValue(performanceModel, key1);
                value2 = getRowItemValue(performanceModel, key2);

                // Any non-null field value is turned into text, parsed as a BigDecimal and handed
                // to FormatHelper.formatPercent, so a field holding "4.25" or a number 4.25 is
                // shown the same way; a null value, including one from a missing field, shows the
                // hyphen.
                if (value0 != null) {

                    viewHolder.performance_txt_one_value.setText(FormatHelper.formatPercent(new BigDecimal(value0.toString())));

                } else {

                    viewHolder.performance_txt_one_value.setText(hyphenSign);
                }

                if (value1 != null) {

                    viewHolder.performance_txt_two_value.setText(FormatHelper.formatPercent(new BigDecimal(value1.toString())));

                } else {

                    viewHolder.performance_txt_two_value.setText(hyphenSign);
                }

                if (value2 != null) {

                    viewHolder.performance_txt_three_value.setText(FormatHelper.formatPercent(new BigDecimal(value2.toString())));

                } else {

                    viewHolder.performance_txt_three_value.setText(hyphenSign);
                }

            } catch (NullPointerException npe) {

                npe.printStackTrace();
            }
        }
    }

    /**
     * Reads the public field named key from the model's runtime class (getField also finds
     * inherited public fields). Any lookup or access failure is logged and yields null, which
     * bindView then shows as the hyphen.
     */
    private Object getRowItemValue(InvestmentPerformanceModel performanceModel, String key) {

        try {

            Class<? extends InvestmentPerformanceModel> classObject = performanceModel.getClass();
            return classObject.getField(key).get(performanceModel);

        } catch (IllegalAccessException e) {

            e.printStackTrace();

        } catch (NoSuchFieldException e) {

            e.printStackTrace();

        } catch (NullPointerException npe) {

            npe.printStackTrace();
        }

        return null;
    }

    /**
     * Holds the four text views of one row so that rebinding a recycled view skips the view
     * lookups.
     */
    class PerformanceListViewHolder {

        TextView txt_account_name;
        TextView performance_txt_one_value;
        TextView performance_txt_two_value;
        TextView performance_txt_three_value;
    }
}
