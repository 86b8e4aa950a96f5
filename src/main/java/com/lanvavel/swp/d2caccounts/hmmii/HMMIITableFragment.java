/*
 * Builds a static table of asset classes and opens the holdings screen for a tapped row.
 * newInstance packs the list, the selected account, the linked and held-away flags and the drill
 * level into the arguments. onViewCreated reads them back and uses HMMIITableAdapter only as a row
 * factory: it adds a header row and one row per asset class straight into a LinearLayout rather
 * than a ListView. Each row's tag holds its index, which the click listener uses to fetch the
 * AssetClass. That AssetClass is then passed, with the stored account and flags, to
 * HMMIIDetailActivity.createIntent.
 */
package com.lanvavel.swp.d2caccounts.hmmii;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syletix.apm.common.android.adk.Callback;
import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.model.Account;
import com.lanvavel.swp.d2caccounts.model.AssetClass;
import com.lanvavel.swp.d2caccounts.utils.Constants;
import com.lanvavel.swp.d2caccounts.utils.FormatHelper;

import java.util.ArrayList;
import java.util.List;

public class HMMIITableFragment extends Fragment {

    /**
     * These fields hold the arguments read in onViewCreated and are passed unchanged to the detail
     * screen when a row is clicked.
     */
    private boolean mIsLinked = false;
    private boolean mIsHeldAway = false;
    private static final String ARG_ASSET_ALLOCATIONS = "ARG_ASSET_ALLOCATIONS";
    private static final String ARG_ACCOUNT = "ARG_ACCOUNT";
    private static final String ARG_ISLINKED = "ARG_ISLINKED";
    private static final String ARG_ISHELDAWAY = "ARG_ISHELDAWAY";
    private static final String ARG_DRILL_LEVEL = "ARG_DRILL_LEVEL";
    /**
     * The click listener compares this with 1 to decide whether a row opens the detail screen.
     */
    private int mDrillLevel;
    private HMMIITableAdapter adapter;

    private Account mSelectedAccount;

    /**
     * assetAllocations must be non-null because it is copied into a new ArrayList, the type
     * putParcelableArrayList needs. account may be null.
     */
    public static HMMIITableFragment newInstance(List<AssetClass> assetAllocations, Account account,
                                                 boolean isLinked, boolean isHeldAway, int drillLevel) {
        HMMIITableFragment fragment = new HMMIITableFragment();

        Bundle args = new Bundle();
        ArrayList<AssetClass> temp = new ArrayList<>(assetAllocations);
        args.putParcelableArrayList(ARG_ASSET_ALLOCATIONS, temp);
        args.putParcelable(ARG_ACCOUNT, account);
        args.putBoolean(ARG_ISLINKED, isLinked);
        args.putBoolean(ARG_ISHELDAWAY, isHeldAway);
        args.putInt(ARG_DRILL_LEVEL, drillLevel);
        fragment.setArguments(args);

        return fragment;
    }

    public HMMIITableFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_hmmii_table, container, false);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The reads below rely on the arguments set by newInstance. A fragment built through the
        // bare constructor has no arguments, and this bundle would be null.
        Bundle bundle = getArguments();
        ArrayList<AssetClass> assetAllocations = bundle.getParcelableArrayList(ARG_ASSET_ALLOCATIONS);
        mSelectedAccount = bundle.getParcelable(ARG_ACCOUNT);
        mIsLinked = bundle.getBoolean(ARG_ISLINKED);
        mIsHeldAway = bundle.getBoolean(ARG_ISHELDAWAY);
        mDrillLevel = bundle.getInt(ARG_DRILL_LEVEL);

        LinearLayout tableLayout = (LinearLayout) view.findViewById(R.id.hmmii_table_root);

        adapter = new HMMIITableAdapter(getActivity(), assetAllocations);

        // An empty list hides the whole table, header included. Otherwise the header goes in
        // first, then one row per asset class in list order.
        if (adapter.getCount() > 0) {
            View headerView = adapter.getHeaderView(tableLayout);
            tableLayout.addView(headerView);

            for (int i = 0; i < adapter.getCount(); i++) {
                // Passing null for convertView is fine because getView always inflates a new row.
                // The tag i maps the row back to its list position when it is clicked.
                View view1 = adapter.getView(i, null, tableLayout);
                tableLayout.addView(view1);
                view1.setTag(i);
                view1.setOnClickListener(onClickListener);
            }
        } else {
            tableLayout.setVisibility(View.GONE);
        }
    }

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Callback.onClick_ENTER(v);
            // A row opens the detail screen when drill-down is off, at any level, or when
            // drill-down is on and this is level 1. For example, with IS_HMMI_DRILLDOWN true and
            // level 2, a tap does nothing.
            if (!Constants.IS_HMMI_DRILLDOWN || mDrillLevel == 1) {
                int index = (Integer) v.getTag();
                AssetClass assetClass = adapter.getItem(index);

                // Asset classes with no investment category id do not open the detail screen.
                if (assetClass != null && assetClass.getInvestmentCategoryId() != null) {
                    Intent intent = HMMIIDetailActivity.createIntent(getActivity(), assetClass, mSelectedAccount, mIsLinked, mIsHeldAway);
                    getActivity().startActivity(intent);
                }
            }
            Callback.onClick_EXIT();
        }
    };

    /**
     * Uses the given list directly, without copying it. getCount throws if the list is null.
     */
    private static class HMMIITableAdapter extends BaseAdapter {

        private Context mContext;
        private LayoutInflater layoutInflater;
        private Resources resources;
        private List<AssetClass> assetAllocations;

        private HMMIITableAdapter(Context context, List<AssetClass> _assetAllocations) {
            mContext = context;
            layoutInflater = LayoutInflater.from(mContext);
            resources = mContext.getResources();
            assetAllocations = _assetAllocations;
        }

        @Override
        public int getCount() {
            return assetAllocations.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public AssetClass getItem(int position) {
            return assetAllocations.get(position);
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is ignored and a new row is always inflated. The row's color bar takes
            // the asset class color from getColorForItem.
            convertView = layoutInflater.inflate(R.layout.elememt_hmmii_table_item, parent, false);
            AssetClass assetClass = getItem(position);

            View colorBar = convertView.findViewById(R.id.hmmii_table_item_color_bar);
            colorBar.setBackgroundColor(getColorForItem(position));

            TextView assetCategory = (TextView) convertView.findViewById(R.id.hmmii_table_item_asset_category);
            assetCategory.setText(assetClass.getName());
            TextView marketValue = (TextView) convertView.findViewById(R.id.hmmii_table_item_market_value);
            marketValue.setText(FormatHelper.formatCurrencyTruncated(assetClass.getCurrentMarketValue()));
            TextView percent = (TextView) convertView.findViewById(R.id.hmmii_table_item_percent);
            percent.setText(FormatHelper.formatPercentTruncatedUp(assetClass.getPercentageMarketValue()));

            return convertView;
        }

        @SuppressWarnings("deprecation")
        public View getHeaderView(ViewGroup parent) {
            // The header reuses the row layout. It paints the color bars and cells with the
            // primary color, uses light text and heading strings, and centers the value and
            // percent headings.
            View view = layoutInflater.inflate(R.layout.elememt_hmmii_table_item, parent, false);
            int bgColor = ContextCompat.getColor(mContext, R.color.primary);
            int textColor = ContextCompat.getColor(mContext, R.color.light_text);

            view.findViewById(R.id.hmmii_table_item_color_bar).setBackgroundColor(bgColor);
            view.findViewById(R.id.hmmii_table_item_color_bar_spacing).setBackgroundColor(bgColor);

            TextView assetCategory = (TextView) view.findViewById(R.id.hmmii_table_item_asset_category);
            assetCategory.setBackgroundColor(bgColor);
            assetCategory.setTextColor(textColor);
            assetCategory.setText(resources.getString(R.string.hmmii_table_asset_category_heading));

            TextView marketValue = (TextView) view.findViewById(R.id.hmmii_table_item_market_value);
            marketValue.setBackgroundColor(bgColor);
            marketValue.setTextColor(textColor);
            marketValue.setText(resources.getString(R.string.hmmii_table_market_value_heading));
            marketValue.setGravity(Gravity.CENTER);

            TextView percent = (TextView) view.findViewById(R.id.hmmii_table_item_percent);
            percent.setBackgroundColor(bgColor);
            percent.setTextColor(textColor);
            percent.setText(resources.getString(R.string.hmmii_table_percent_heading));
            percent.setGravity(Gravity.CENTER);

            return view;
        }

        /**
         * This reads the same getColor() as PieChartAdapter.getColorForSector, so a row bar and
         * that asset class's pie sector share a color.
         */
        public int getColorForItem(int position) {
            return assetAllocations.get(position).getColor();
        }
    }
}
