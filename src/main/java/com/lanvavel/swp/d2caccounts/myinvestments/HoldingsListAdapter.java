/*
 * Feeds Holding rows to a list view and narrows them with a case-insensitive search on asset name.
 * Two lists are kept: mHoldings, the full set given to the constructor, and mHoldingsFiltered, the
 * subset on screen. Both start as the same list, and getCount, getItem and getView read only the
 * filtered one. getView inflates one of two row layouts depending on Constants.IS_SHOWGAINLOSS,
 * caches the row's views in a ViewHolder, and bindView fills them from the holding at that
 * position. The Filter from getFilter rebuilds mHoldingsFiltered from mHoldings and calls
 * notifyDataSetChanged so the list redraws.
 */
package com.lanvavel.swp.d2caccounts.myinvestments;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.model.Holding;
import com.lanvavel.swp.d2caccounts.utils.Constants;
import com.lanvavel.swp.d2caccounts.utils.FormatHelper;
import com.lanvavel.swp.d2caccounts.utils.Utility;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class HoldingsListAdapter extends BaseAdapter implements Filterable{

    private Context mContext;
    private final LayoutInflater layoutInflater;

    private List<Holding> mHoldings;
    private List<Holding> mHoldingsFiltered;
    /**
     * Scratch span for the name text, replaced on each bind whose holding has a custody flag of 0;
     * it carries nothing between rows.
     */
    private SpannableString mAsteriskString;
    /**
     * Read once from resources and appended to the names of holdings whose custody flag is 0.
     */
    private String mAsterisk;

    public HoldingsListAdapter(Context context, List<Holding> holdings){
        this.mContext = context;
        layoutInflater = LayoutInflater.from(mContext);
        this.mHoldings = holdings;
        // Both fields refer to the same list until the first filter result is published, so an
        // unfiltered adapter shows the caller's list itself.
        this.mHoldingsFiltered = holdings;
        mAsterisk = Utility.getResourceString(mContext, R.string.asterisk_symbol);
    }
    @Override
    public int getCount() {
        // A null list gives an empty list view rather than an exception.
        return mHoldingsFiltered != null ? mHoldingsFiltered.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so a holding's ID changes when filtering moves it.
        return position;
    }

    @Override
    public Holding getItem(int position) {

        // Returns null when nothing is shown. A position past the end of a non-empty list still
        // reaches List.get and throws IndexOutOfBoundsException.
        return mHoldingsFiltered != null && getCount() > 0 ? mHoldingsFiltered.get(position) : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // A recycled row keeps the layout it was inflated with, so the IS_SHOWGAINLOSS layout
        // choice is made only here.
        if (convertView == null) {
            // Inflate a new view
            if(Constants.IS_SHOWGAINLOSS) {
                convertView = layoutInflater.inflate(R.layout.element_my_investments_list_item, parent, false);
            }else{
                convertView = layoutInflater.inflate(R.layout.element_my_investments_list_item_no_gain_loss, parent, false);
            }
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.my_investments_list_item_name);
            viewHolder.price = (TextView) convertView.findViewById(R.id.my_investments_list_item_price);
            viewHolder.quantity = (TextView) convertView.findViewById(R.id.my_investments_list_item_quantity);
            viewHolder.marketValue = (TextView) convertView.findViewById(R.id.market_value_value);

            viewHolder.gainLossValue = (TextView) convertView.findViewById(R.id.gain_loss_value);
            viewHolder.gainLossPercentage = (TextView) convertView.findViewById(R.id.gain_loss_percent);
            viewHolder.gainLossArrow = (ImageView) convertView.findViewById(R.id.gain_loss_arrow);
            if(Constants.IS_SHOWGAINLOSS) {
                viewHolder.gainLossValue = (TextView) convertView.findViewById(R.id.gain_loss_value);
                viewHolder.gainLossPercentage = (TextView) convertView.findViewById(R.id.gain_loss_percent);
                viewHolder.gainLossArrow = (ImageView) convertView.findViewById(R.id.gain_loss_arrow);
            }else{
                // The lookups above must find these three views in the no-gain-loss layout too, or
                // these calls throw NullPointerException.
                viewHolder.gainLossValue.setVisibility(View.GONE);
                viewHolder.gainLossPercentage.setVisibility(View.GONE);
                viewHolder.gainLossArrow.setVisibility(View.GONE);
            }
            // The tag stores the holder, so a recycled row skips findViewById on later binds.
            convertView.setTag(viewHolder);
        } else {
            // Get existing view holder
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Bind the data efficiently with the holder
        bindView(viewHolder, position);

        return convertView;
    }

    /**
     * Runs for fresh and recycled rows alike. Each branch below sets the text, colour or arrow it
     * touches, so a recycled row keeps nothing from the holding it showed before. A null holding
     * leaves the row's previous content untouched.
     */
    private void bindView(ViewHolder viewHolder, int position) {
        Holding holding = getItem(position);

        if (holding != null) {
            String name = holding.getAssetName();

            if (holding.getSeiCustodyFlag() == 0) {
                // For a name such as "ABC Fund" (8 characters), the span starts at index 8 and
                // covers the space and the asterisk text, so only they turn red.
                mAsteriskString = new SpannableString(name + " " + mAsterisk);
                mAsteriskString.setSpan(new ForegroundColorSpan(Color.RED), name.length(), mAsteriskString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.name.setText(mAsteriskString);
            } else {
                viewHolder.name.setText(name);
            }

            String quantity = FormatHelper.formatQuantity(holding.getQuantityTradeDate());

            viewHolder.quantity.setText(quantity);

            viewHolder.marketValue.setText(FormatHelper.formatCurrency(holding.getMarketValueClientBaseTradeDate()));

            // A booking basis code of 2 shows the price as a percentage; any other code shows it
            // as currency.
            if (holding.getBookingBasisCd() == 2) {
                viewHolder.price.setText(FormatHelper.formatPercent(holding.getPrice()));
            } else {
                viewHolder.price.setText(FormatHelper.formatCurrency(holding.getPrice()));
            }

            viewHolder.gainLossValue.setText(FormatHelper.formatCurrency(holding.getUnrealizedGainLossClientBaseTradeDate()));

            if (holding.getUnrealizedGainLossPercent() != null) {
                viewHolder.gainLossPercentage.setText(FormatHelper.formatPercent(holding.getUnrealizedGainLossPercent()));
            } else {
                viewHolder.gainLossPercentage.setText("");
            }

            // The sign of the gain/loss amount, not of the percentage, picks colour and arrow:
            // zero gives dark text and the no-change arrow, positive the gain colour and arrow,
            // negative the loss ones. compareTo is used because BigDecimal.equals also compares
            // scale, so 0.00 would not equal ZERO.
            if(holding.getUnrealizedGainLossClientBaseTradeDate() != null){
                if (holding.getUnrealizedGainLossClientBaseTradeDate().compareTo(BigDecimal.ZERO) == 0) {
                    viewHolder.gainLossPercentage.setTextColor(ContextCompat.getColor(mContext, R.color.dark_text));
                    viewHolder.gainLossArrow.setImageResource(R.drawable.arrow_no_change);
                } else if (holding.getUnrealizedGainLossClientBaseTradeDate().compareTo(BigDecimal.ZERO) > 0) {
                    viewHolder.gainLossPercentage.setTextColor(ContextCompat.getColor(mContext, R.color.gain_text));
                    viewHolder.gainLossArrow.setImageResource(R.drawable.arrow_gain_empty_large);
                } else {
                    viewHolder.gainLossPercentage.setTextColor(ContextCompat.getColor(mContext, R.color.loss_text));
                    viewHolder.gainLossArrow.setImageResource(R.drawable.arrow_loss_empty_large);
                }
            }else{
                // With no amount, the percentage text is cleared even when a percentage exists,
                // and the arrow image is removed.
                viewHolder.gainLossPercentage.setText("");
                viewHolder.gainLossPercentage.setTextColor(ContextCompat.getColor(mContext, R.color.dark_text));
                viewHolder.gainLossArrow.setImageDrawable(null);
            }
        }

    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    // ViewHolder pattern for faster list scrolling
    class ViewHolder {

        TextView name;
        TextView price;
        TextView quantity;
        TextView marketValue;
        TextView gainLossValue;
        TextView gainLossPercentage;
        ImageView gainLossArrow;
    }

    // Filtering holdings by asset name based on Search Keyword
    private Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence inputSearchTerm) {
            // Starts from the current filtered list, so a null term leaves the display as it is.
            List<Holding> result = mHoldingsFiltered;
            if (inputSearchTerm != null) {
                List<Holding> filteredHoldings;

                try {
                    String searchTerm = inputSearchTerm.toString();
                    if (searchTerm.isEmpty()) {
                        // An empty term restores the full list, for example after the search box
                        // is cleared.
                        result = mHoldings;
                    } else {
                        // Each non-empty term is matched against the full mHoldings, not the
                        // previous result, so shortening the term widens the list again. Example:
                        // names "Alpha Bond" and "Beta" with term "AL" are compared as "alpha
                        // bond" and "beta" against "al", and only the first is kept.
                        filteredHoldings = new ArrayList<>();
                        if (mHoldings != null) {
                            for (Holding holding : mHoldings) {
                                // A holding with a null name does not match the search term.
                                if (holding.getAssetName() != null && holding.getAssetName().toLowerCase().contains(searchTerm.toLowerCase())) {
                                    filteredHoldings.add(holding);
                                }
                            }
                        }
                        result = filteredHoldings;
                    }
                }catch(NullPointerException npe){
                    npe.printStackTrace();
                }catch(Exception e){
                    e.printStackTrace();
                }

            }

            FilterResults filterResults = new FilterResults();
            // When the term was null or an exception was caught, the result is the current
            // mHoldingsFiltered.
            filterResults.values = result;
            return filterResults;

        }

        @Override
        protected void publishResults(CharSequence inputSearchTerm, FilterResults filterResults) {
            // Filter runs performFiltering on a worker thread and publishResults on the UI thread,
            // so the shown list is swapped here, just before notifyDataSetChanged.
            mHoldingsFiltered = (ArrayList<Holding>) filterResults.values;
            notifyDataSetChanged();
        }
    };
}
