/*
 * Supplies a fixed-header table of investment holdings: row -1 is the heading row, column -1 is
 * the asset-name column at the left, and columns 0 to 7 show category, market id, units, price,
 * market value, cost, annual income and gain/loss. Every row reads from mHoldingsFiltered, which
 * starts as the same list as mHoldings and is replaced by the filter's results. A heading click
 * updates the static sort state, re-sorts the filtered list in place, drops the row-height cache
 * and redraws. Row heights are measured with StaticLayout, cached by row index, and the cache is
 * cleared after every re-sort or filter because the indexes then point at different holdings.
 */
package com.lanvavel.swp.d2caccounts.myinvestments;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.syletix.apm.common.android.adk.Callback;
import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.model.Holding;
import com.lanvavel.swp.d2caccounts.utils.Constants;
import com.lanvavel.swp.d2caccounts.utils.FormatHelper;
import com.lanvavel.swp.d2caccounts.utils.Utility;
import com.lanvavel.swp.tablefixheaders.adapters.BaseTableAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class MyInvestmentsTableAdapter extends BaseTableAdapter implements View.OnClickListener,
        Filterable {

    /*
        Column indexes.
     */
    private static final int COLUMN_INDEX_INVESTMENT_CATEGORY = 0;
    /**
     * Data columns count up from 0, matching the cell positions the table asks for; the asset name
     * uses -1 because it sits in the left heading column.
     */
    private static final int COLUMN_INDEX_SEDOL = 1;
    private static final int COLUMN_INDEX_UNITS = 2;
    private static final int COLUMN_INDEX_PRICE = 3;
    private static final int COLUMN_INDEX_MARKET_VALUE = 4;
    private static final int COLUMN_INDEX_ORIGINAL_COST = 5;
    private static final int COLUMN_INDEX_ESTIMATED_ANNUAL_INCOME = 6;
    private static final int COLUMN_INDEX_GAIN_LOSS = 7;
    /**
     * This value equals the default of selectedColumnIndex, so an unsorted adapter orders rows by
     * asset name.
     */
    private static final int COLUMN_INDEX_ASSET_NAME = -1;

    /*
        View types. A view type must be provided for each of the different possible types of
        views. The currently defined view types correspond to the style of cells in the table.
    */
    private static final int ITEM_VIEW_TYPE_HEADING = 0;
    /**
     * The four constants here are the values getItemViewType returns, and getViewTypeCount reports
     * exactly four of them.
     */
    private static final int ITEM_VIEW_TYPE_LEFT_HEADING = 1;
    private static final int ITEM_VIEW_TYPE_STANDARD_CELL = 2;
    private static final int ITEM_VIEW_TYPE_GAIN_LOSS_CELL = 3;
    /**
     * Suffix text loaded in the constructor; it is added after the asset name of holdings whose
     * custody flag is 0.
     */
    private String mAsterisk;

    /* keep track of the index of the column that is being used to determine the order the rows
       are sorted */
    private static int selectedColumnIndex = -1;

    /* keep track of whether the rows are sorted in reverse order */
    private static boolean sortReversed = false;

    /**
     * Static sort state is shared by every instance of the adapter and outlives any one of them,
     * so a new table keeps the previous sort until resetSortOrder is called.
     */
    private Context mContext;
    /**
     * Full unfiltered list, kept so the filter can always search every holding, whatever the
     * current filter shows.
     */
    private List<Holding> mHoldings;
    /**
     * The list behind every row index; it is the same object as mHoldings until publishResults
     * swaps in a new list.
     */
    private List<Holding> mHoldingsFiltered;
    /*
        Internal facilities used to perform the necessary functions of the adapter.
     */
    private LayoutInflater layoutInflater;
    private Resources res;
    /**
     * One heading per column plus the left heading, so its length is the column count and the
     * heading text for column c is at c + 1.
     */
    private String columnHeadings[];
    /**
     * Pixel widths indexed by column + 1, so the left heading column at -1 reads entry 0.
     */
    private TypedArray columWidths;
    private int cellPadding;
    /**
     * Used only to measure wrapped text for row heights, never to draw; its text size comes from
     * the cell text dimension.
     */
    private TextPaint textPaint;

    // Cache of computed row heights, keyed by row index.
    private HashMap<Integer, Integer> rowHeightsCache;

    /**
     * Holds the span-styled name from the last left heading built; nothing else reads it.
     */
    private SpannableString mAsteriskString;

    /**
     * Constructs a new my investments table adapter.
     * @param context the current context
     */
    public MyInvestmentsTableAdapter(Context context, List<Holding> mHoldings) {
        // Sort first so the rows are ordered before any row is drawn; the list is sorted in place,
        // so the caller's own list is reordered as well.
        this.mContext = context;
        this.mHoldings = mHoldings;
        this.mHoldingsFiltered = mHoldings;
        // Make sure the data is in the correct order for display.
        sortInvestmentsData();

        // Resources are read once here and kept for the life of the adapter, because getHeight and
        // getView run for every cell.
        layoutInflater = LayoutInflater.from(mContext);
        res = context.getResources();

        columnHeadings = res.getStringArray(R.array.my_investment_table_column_headings);
        columWidths = res.obtainTypedArray(R.array.my_investments_table_column_widths);

        cellPadding = res.getDimensionPixelSize(R.dimen.my_investments_table_cell_padding);

        int cellTextSize = res.getDimensionPixelSize(R.dimen.my_investments_table_cell_text);

        textPaint = new TextPaint();
        textPaint.setTextSize(cellTextSize);

        rowHeightsCache = new HashMap<>();
        // Filled last; it is not needed by the sort, which reads only holding fields.
        mAsterisk = Utility.getResourceString(context, R.string.asterisk_symbol);
    }

    /**
     * Resets the state of the sort order so that the rows are sorted by asset name in
     * ascending order when the data set is displayed.
     */
    public static void resetSortOrder() {
        // -1 is the asset-name column, so this gives the ascending by-name order.
        selectedColumnIndex = -1;
        sortReversed = false;
    }

    /**
     * Must stay equal to the number of ITEM_VIEW_TYPE constants so each recycled view goes back to
     * a cell of the same layout.
     */
    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getRowCount() {
        // A null list means no data, and the table shows no rows rather than failing.
        return hasInvestmentsData() ? mHoldingsFiltered.size() : 0;
    }

    @Override
    public int getColumnCount() {
        return columnHeadings.length;
    }

    @Override
    public int getItemViewType(int row, int column) {
        // Row -1 is checked first, so the top-left corner cell (row -1, column -1) is a heading,
        // not a left heading. Otherwise column -1 gives the asset-name cell, column 7 the two-line
        // gain/loss cell, and every other column a standard cell.
        return (row == -1) ? ITEM_VIEW_TYPE_HEADING :
               ((column == -1) ? ITEM_VIEW_TYPE_LEFT_HEADING :
               ((column == COLUMN_INDEX_GAIN_LOSS) ? ITEM_VIEW_TYPE_GAIN_LOSS_CELL : ITEM_VIEW_TYPE_STANDARD_CELL));
    }

    /**
     * Missing entries fall back to 0 pixels.
     */
    @Override
    public int getWidth(int column) {
        /*
            Columns are indexed from -1 (left heading), but the column widths array is indexed from
            0, hence the + 1.
         */
        return columWidths.getDimensionPixelSize(column + 1, 0);
    }

    @Override
    public int getHeight(int row) {
        // Column 0 is passed only to reach the row test; with row -1 the result is a heading
        // whatever the column.
        if (getItemViewType(row, 0) == ITEM_VIEW_TYPE_HEADING) {
            /* heading row height */
            return res.getDimensionPixelSize(R.dimen.my_investments_table_heading_height);
        }

        // Cached per row index; onClick and publishResults replace the map because re-sorting or
        // filtering moves holdings to other indexes.
        Integer height = rowHeightsCache.get(row);
        if (height != null) {
            return height;
        }

        /* iterate through each cell to see which is the tallest (due to word wrapping) */
        int standardCellHeight = 0;
        // Starts at -1 so the wrapped asset name counts. If the widths array holds one entry per
        // column with the left heading first, the length() - 2 bound stops before column 7, the
        // gain/loss column, which is measured on its own below.
        for (int column = COLUMN_INDEX_ASSET_NAME; column < columWidths.length() - 2; ++column) {
            standardCellHeight = Math.max(standardCellHeight,
                    getHeightForStandardCell(row, column));
        }


        /* treat the gain/loss cell separately because it has two rows of text rather than one */
        int gainLossCellHeight = getHeightForGainLossCell(row);

        // The tallest cell sets the row height, so every cell in a row lines up. For example, a
        // name wrapping to 60 pixels and a gain/loss cell of 64 give a row of 64.
        height = Math.max(standardCellHeight, gainLossCellHeight);
        rowHeightsCache.put(row, height);

        return height;
    }

    /**
     * Measures the text at the column width less padding on both sides, then adds that padding
     * back. For example, width 200 and padding 10 wrap the text at 180; if it takes 40 pixels the
     * cell is 60.
     */
    private int getHeightForStandardCell(int row, int column) {
        int height = 0;

        try {
            int columnWidth = getWidth(column);
            columnWidth -= (cellPadding * 2);

            int textHeight = getHeightForText(getTextForCell(row, column), columnWidth);
            height = (cellPadding * 2) + textHeight;
        } catch (Exception ex) {
            // Any failure in the measurement leaves the height 0, so this cell does not raise the
            // row height.
            ex.printStackTrace();
        }
        return height;
    }

    /**
     * The cell stacks the amount above a percentage, so it needs both text heights plus three
     * paddings: above, between and below. With padding 8 and 20-pixel lines that is 20 + 20 + 24 =
     * 64.
     */
    private int getHeightForGainLossCell(int row) {
        int height = 0;

        try {
            int gainLossColumnWidth = getWidth(COLUMN_INDEX_GAIN_LOSS) - (2 * cellPadding);
            int gainLossValueHeight = getHeightForText(getTextForCell(row, COLUMN_INDEX_GAIN_LOSS),
                    gainLossColumnWidth);
            // A fixed sample stands in for the percentage line, which is taken to be one line at
            // this width whatever the real value.
            int gainLossPercentHeight = getHeightForText("100%", gainLossColumnWidth);

            height = gainLossValueHeight + gainLossPercentHeight + (3 * cellPadding);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return height;
    }

    /**
     * Lays the text out with line spacing 1, no extra spacing and no font padding, and returns the
     * total height of the wrapped lines. Null is measured as an empty string, which still gives
     * the height of one line.
     */
    public int getHeightForText(String text, int width) {
        StaticLayout textView;
        if (text != null) {
            textView = new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
        } else {
            textView = new StaticLayout("", textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
        }
        return textView.getHeight();
    }


    @Override
    public View getView(int row, int column, View convertView, ViewGroup parent) {
        // Each branch reuses convertView when one is given and otherwise inflates the layout for
        // its own view type.
        int viewType = getItemViewType(row, column);
        View view;

        switch (viewType) {
            case ITEM_VIEW_TYPE_HEADING:
                view = getHeadingView(column, convertView, parent);
                break;
            case ITEM_VIEW_TYPE_LEFT_HEADING:
                view = getLeftHeading(row, column, convertView, parent);
                break;
            case ITEM_VIEW_TYPE_GAIN_LOSS_CELL:
                view = getGainLossView(row, convertView, parent);
                break;
            default:
                view = getStandardCell(row, column, convertView, parent);
                break;
        }

        return view;
    }

    /**
     * The corner heading at column -1 takes entry 0 of the headings array, and every other heading
     * takes column + 1.
     */
    private View getHeadingView(int column, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            v = layoutInflater.inflate(R.layout.element_my_investments_table_heading, parent, false);
        }

        TextView tv = (TextView) v.findViewById(R.id.my_investments_table_heading_text);
        tv.setText(columnHeadings[column + 1]);
        tv.setGravity(Gravity.CENTER);

        ImageView sortArrow = (ImageView) v.findViewById(R.id.my_investments_table_heading_sort_arrow);

        // At the default sort, selectedColumnIndex is -1, so the corner heading over the asset
        // names is the highlighted one.
        if (column == selectedColumnIndex) {
            // highlight the heading for the active sort column
            v.setBackgroundColor(ContextCompat.getColor(mContext, R.color.primary));
            sortArrow.setVisibility(View.VISIBLE);
            sortArrow.setImageResource(currentSortArrowImageResource());
        } else {
            // not sorted by this column so background of heading
            // does not needed to be highlighted
            v.setBackgroundColor(ContextCompat.getColor(mContext, R.color.my_investments_table_heading_background));
            sortArrow.setVisibility(View.GONE);
        }

        // record the column index so that the click listener can use it to sort in the appropriate
        // order
        v.setTag(column);

        v.setOnClickListener(this);

        return v;
    }

    /**
     * Only the asset-name column is handled by getTextForLeftHeading, which sets the text straight
     * on the TextView so it can carry a coloured span.
     */
    private View getLeftHeading(int row, int column, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            v = layoutInflater.inflate(R.layout.element_table_left_heading, parent, false);
        }

        TextView tv = (TextView) v.findViewById(R.id.my_investments_table_cell_text);
        getTextForLeftHeading(tv, row, column);
        tv.setGravity(getTextGravityForColumn(column));

        return v;
    }

    /**
     * The same getTextForCell text is used by getHeightForStandardCell, so the measured height and
     * the drawn text agree.
     */
    private View getStandardCell(int row, int column, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            v = layoutInflater.inflate(R.layout.element_my_investments_table_standard_cell, parent,
                    false);
        }

        TextView tv = (TextView) v.findViewById(R.id.my_investments_table_cell_text);
        tv.setText(getTextForCell(row, column));
        tv.setGravity(getTextGravityForColumn(column));

        return v;
    }

    /**
     * The amount goes in the upper TextView and the percentage in the lower one. The gain or loss
     * colour is applied only to the lower percentage view.
     */
    private View getGainLossView(int row, View convertView, ViewGroup parent) {
        View v = convertView;

        // With a null list nothing is inflated or bound, and convertView is returned as it came
        // in.
        if(hasInvestmentsData()) {
            if (v == null) {
                v = layoutInflater.inflate(R.layout.element_my_investments_table_gain_loss_cell, parent,
                        false);
            }

            TextView tv = (TextView) v.findViewById(R.id.my_investments_table_cell_gain_loss_value);
            tv.setText(getTextForCell(row, COLUMN_INDEX_GAIN_LOSS));
            tv = (TextView) v.findViewById(R.id.my_investments_table_gain_loss_percent);

            Holding investment = mHoldingsFiltered.get(row);
            // The percentage is shown only when this constant is set; otherwise the lower line is
            // left blank.
            if(Constants.IS_SHOWGAINLOSSINASSET) {
                if (investment.getUnrealizedGainLossPercent() != null)
                    tv.setText(FormatHelper.formatPercent(investment.getUnrealizedGainLossPercent()));
                else
                    tv.setText("");
            }else
                tv.setText("");

            // Amounts above zero use the gain colour, and zero or negative amounts use the loss
            // colour. The final else goes with the outer null test, so a null amount blanks the
            // percentage instead.
            if(investment.getUnrealizedGainLossClientBaseTradeDate()!=null)
                if(investment.getUnrealizedGainLossClientBaseTradeDate().compareTo(BigDecimal.ZERO) > 0)
                    tv.setTextColor(ContextCompat.getColor(mContext,
                            R.color.gain_text));
                else
                    tv.setTextColor(ContextCompat.getColor(mContext,
                            R.color.loss_text));
            else
                tv.setText("");
        }
        return v;
    }

    /**
     * Returns an empty string for rows past the end, for a null list, and for any column not
     * listed, such as an unknown index. Any exception is printed and the empty string is kept,
     * since each case assigns text in a single expression.
     */
    private String getTextForCell(int row, int col) {
        String text = "";

        try {
            if (hasInvestmentsData() && getRowCount() > row) {
                Holding investment = mHoldingsFiltered.get(row);

                switch (col) {

                    case COLUMN_INDEX_ASSET_NAME:
                        text = investment.getAssetName();
                        // Custody flag 0 appends a space and the asterisk text. This plain-text
                        // form is what getHeight measures, while the drawn left heading adds a
                        // colour to it.
                        if (investment.getSeiCustodyFlag() == 0)
                            text = text + " " + mAsterisk;
                        break;
                    case COLUMN_INDEX_INVESTMENT_CATEGORY:
                        text = investment.getAssetClass();
                        break;
                    case COLUMN_INDEX_SEDOL:
                        text = investment.getMarketId();
                        break;
                    case COLUMN_INDEX_UNITS:
                        text = FormatHelper.formatQuantity(investment.getQuantityTradeDate());
                        break;
                    case COLUMN_INDEX_PRICE:
                        // Booking basis code 2 shows the price as a percentage, not a currency
                        // amount. The filter makes the same choice when it matches price text.
                        if(investment.getBookingBasisCd()==2)
                            text = FormatHelper.formatPercent(investment.getPrice());
                        else
                            text = FormatHelper.formatCurrency(investment.getPrice());
                        break;
                    case COLUMN_INDEX_MARKET_VALUE:
                        text = FormatHelper.formatCurrency(investment.getMarketValueClientBaseTradeDate());
                        break;
                    case COLUMN_INDEX_ORIGINAL_COST:
                        text = FormatHelper.formatCurrency(investment.getInvestmentCostClientBaseTradeDate());
                        break;
                    case COLUMN_INDEX_ESTIMATED_ANNUAL_INCOME:
                        text = FormatHelper.formatCurrency(investment.getEstimatedAnnualIncome());
                        break;
                    case COLUMN_INDEX_GAIN_LOSS:
                        text = FormatHelper.formatCurrency(investment.getUnrealizedGainLossClientBaseTradeDate());
                        break;

                }
            }
        } catch (IndexOutOfBoundsException iobe) {
            iobe.printStackTrace();
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return text;
    }

    /**
     * Unlike getTextForCell, this writes to the TextView itself, because a Spanned value cannot go
     * through a String return.
     */
    private void getTextForLeftHeading(TextView tv, int row, int column) {
        try {
            if (hasInvestmentsData() && getRowCount() > row) {
                Holding investment = mHoldingsFiltered.get(row);

                switch (column) {
                    case COLUMN_INDEX_ASSET_NAME:
                        String dataString = investment.getAssetName();
                        if (investment.getSeiCustodyFlag() == 0) {
                            mAsteriskString = new SpannableString(dataString + " " + mAsterisk);
                            // The span runs from the end of the name to the end of the string, so
                            // the space and the asterisk text are red and the name keeps its
                            // normal colour.
                            mAsteriskString.setSpan(new ForegroundColorSpan(Color.RED), dataString.length(),
                                    mAsteriskString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            tv.setText(mAsteriskString);
                        }else{
                            tv.setText(dataString);
                        }
                        break;
                }
            }
        } catch (IndexOutOfBoundsException iobe) {
            iobe.printStackTrace();
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private int getTextGravityForHeading(int column) {
        int gravity;

        switch (column) {
            case COLUMN_INDEX_ASSET_NAME:
                gravity = Gravity.CENTER;
                break;
            default:
                gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                break;
        }

        return gravity;
    }

    /**
     * Text columns (asset name, category, market id) align left; all numeric columns align right.
     * All of them align to the top, so wrapped cells in one row start level.
     */
    private int getTextGravityForColumn(int column) {
        int gravity;

        switch (column) {
            case COLUMN_INDEX_ASSET_NAME:
                gravity = Gravity.TOP | Gravity.LEFT;
                break;
            case COLUMN_INDEX_INVESTMENT_CATEGORY:
                gravity = Gravity.TOP | Gravity.LEFT;
                break;
            case COLUMN_INDEX_SEDOL:
                gravity = Gravity.TOP | Gravity.LEFT;
                break;
            default:
                gravity = Gravity.TOP | Gravity.RIGHT;
                break;
        }

        return gravity;
    }

    @Override
    public void onClick(View v) {
        // Every path out of the handler, including a caught exception, reaches onClick_EXIT in the
        // finally block, so the ENTER and EXIT calls always come in pairs.
        Callback.onClick_ENTER(v);
        try {
            // The tag is the column index stored by getHeadingView; it unboxes from Integer.
            int column = (int) v.getTag();

            // Clicking the active column toggles the direction, and clicking a new one selects it
            // unreversed. For example, while sorted by name, a click on Price (3) sorts by
            // descending price, and a second click on Price switches to ascending.
            if (column == selectedColumnIndex) {
                // same column clicked - reverse the sort direction
                sortReversed = !sortReversed;
            } else {
                // different column clicked - sort in the column's default direction
                selectedColumnIndex = column;
                sortReversed = false;
            }

            // Update the investments data to match the currently selected sort type and redraw the
            // table.

            sortInvestmentsData();

            // Heights are cached by row index, and sorting just moved holdings to other rows, so
            // the old entries would size rows for the wrong holding.
            rowHeightsCache = new HashMap<>();

            notifyDataSetChanged();
        } catch (IllegalArgumentException iae) {
            iae.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            Callback.onClick_EXIT();
        }
    }

    /**
     * Picks the arrow for the active column and direction. It returns 0 when selectedColumnIndex
     * matches no case, so no image is set from a real drawable.
     */
    private int currentSortArrowImageResource() {
        int id = 0;

        switch (selectedColumnIndex) {
            case COLUMN_INDEX_ASSET_NAME:
            case COLUMN_INDEX_INVESTMENT_CATEGORY:
            // The comparator sorts these three ascending when not reversed, so the unreversed
            // arrow points up.
            case COLUMN_INDEX_SEDOL:
                // text columns are sorted in ascending order by default
                id = (sortReversed ? R.drawable.sort_descending_arrow : R.drawable.sort_ascending_arrow);
                break;

            case COLUMN_INDEX_UNITS:
            case COLUMN_INDEX_PRICE:
            case COLUMN_INDEX_MARKET_VALUE:
            case COLUMN_INDEX_ORIGINAL_COST:
            case COLUMN_INDEX_ESTIMATED_ANNUAL_INCOME:
            // The numeric compare methods negate compareTo, so unreversed means largest first and
            // the unreversed arrow points down.
            case COLUMN_INDEX_GAIN_LOSS:
                // numeric columns are sorted in descending order by default
                id = (sortReversed ? R.drawable.sort_ascending_arrow : R.drawable.sort_descending_arrow);
                break;

        }

        return id;
    }

    private void sortInvestmentsData() {
        if (hasInvestmentsData()) {
            // Sorts mHoldingsFiltered in place. While it is the same list as mHoldings, after the
            // constructor or an empty filter, the full list is reordered too.
            Collections.sort(mHoldingsFiltered, sortComparator);
        }
    }

    private boolean hasInvestmentsData() {
        return mHoldingsFiltered != null;
    }

    /**
     * Reads the static sort state on every comparison, so the state must be set before
     * sortInvestmentsData runs, as onClick does.
     */
    private Comparator<Holding> sortComparator = new Comparator<Holding>() {
        @Override
        public int compare(Holding holding1, Holding holding2) {
            int returnValue = 0;

            // alphabetically-sorted columns (e.g. asset name) should be in ascending order by
            // default

            int direction = (sortReversed ? -1 : 1);

            // If selectedColumnIndex matches no case, every pair compares equal and the list keeps
            // its order, since Collections.sort is stable.
            switch (selectedColumnIndex) {
                case COLUMN_INDEX_ASSET_NAME:
                    // Each case flips the column's own order by direction. For market values 100
                    // and 250 the base result is 1 (250 first); reversed, it becomes -1 (100
                    // first).
                    returnValue = compareByAssetName(holding1, holding2) * direction;
                    break;
                case COLUMN_INDEX_INVESTMENT_CATEGORY:
                    returnValue = compareByAssetClass(holding1, holding2) * direction;
                    break;
                case COLUMN_INDEX_SEDOL:
                    returnValue = compareBySedol(holding1, holding2) * direction;
                    break;
                case COLUMN_INDEX_UNITS:
                    returnValue = compareByUnits(holding1, holding2) * direction;
                    break;
                case COLUMN_INDEX_PRICE:
                    returnValue = compareByPrice(holding1, holding2) * direction;
                    break;
                case COLUMN_INDEX_MARKET_VALUE:
                    returnValue = compareByMarketValue(holding1, holding2) * direction;
                    break;
                case COLUMN_INDEX_ORIGINAL_COST:
                    returnValue = compareByOriginalCost(holding1, holding2) * direction;
                    break;
                case COLUMN_INDEX_ESTIMATED_ANNUAL_INCOME:
                    returnValue = compareByEstimatedAnnualIncome(holding1, holding2) * direction;
                    break;
                case COLUMN_INDEX_GAIN_LOSS:
                    returnValue = compareByGainLoss(holding1, holding2) * direction;
                    break;
            }
            return returnValue;
        }

        private int compareByAssetName(Holding holding1, Holding holding2) {
            String holding1Value = holding1.getAssetName();
            String holding2Value = holding2.getAssetName();
            return holding1Value.compareTo(holding2Value);
        }

        private int compareByAssetClass(Holding holding1, Holding holding2) {
            String holding1Value = holding1.getAssetClass();
            String holding2Value = holding2.getAssetClass();
            return holding1Value.compareTo(holding2Value);
        }

        // Market ids compare as plain strings by character code, not by numeric value.
        private int compareBySedol(Holding holding1, Holding holding2) {
            // "naturally" sort Strings
            int returnValue = 0;
            // A holding with no market id sorts after those that have one.
            if (holding1.getMarketId()!=null && holding2.getMarketId()!=null)
                returnValue = holding1.getMarketId().compareTo(holding2.getMarketId());
            else
                returnValue = (holding1.getMarketId() == null ? 1 : 0) - (holding2.getMarketId() == null ? 1 : 0);

            return returnValue;
        }

        private int compareByUnits(Holding holding1, Holding holding2) {
            // numerically sort, largest first
            int returnValue = 0;
            BigDecimal holding1Value = holding1.getQuantityTradeDate();
            BigDecimal holding2Value = holding2.getQuantityTradeDate();
            if (holding1Value == null || holding2Value == null)
                return (holding1Value == null ? 1 : 0) - (holding2Value == null ? 1 : 0);
            // Negating compareTo makes larger quantities come first. For example, 5 against 12
            // gives -1, negated to 1, so 12 comes before 5.
            returnValue = holding1Value.compareTo(holding2Value)*-1;

            return returnValue;
        }

        private int compareByPrice(Holding holding1, Holding holding2) {
            // numerically sort, largest first
            BigDecimal holding1Value = holding1.getPrice();
            BigDecimal holding2Value = holding2.getPrice();
            if (holding1Value == null || holding2Value == null)
                return (holding1Value == null ? 1 : 0) - (holding2Value == null ? 1 : 0);
            return holding1Value.compareTo(holding2Value)*-1;
        }

        private int compareByOriginalCost(Holding holding1, Holding holding2) {
            // numerically sort, largest first
            int returnValue = 0;
            // If either cost is null the pair compares equal, so that holding keeps its place next
            // to its neighbour.
            if (holding1.getInvestmentCostClientBaseTradeDate() != null && holding2.getInvestmentCostClientBaseTradeDate() != null) {
                BigDecimal holding1Value = holding1.getInvestmentCostClientBaseTradeDate();
                BigDecimal holding2Value = holding2.getInvestmentCostClientBaseTradeDate();
                returnValue = holding1Value.compareTo(holding2Value) * -1;
            }

            return returnValue;
        }

        private int compareByMarketValue(Holding holding1, Holding holding2) {
            // numerically sort, largest first
            BigDecimal holding1Value = holding1.getMarketValueClientBaseTradeDate();
            BigDecimal holding2Value = holding2.getMarketValueClientBaseTradeDate();
            return holding1Value.compareTo(holding2Value)*-1;
        }

        private int compareByGainLoss(Holding holding1, Holding holding2) {
            // numerically sort based on amount (not percentage), largest first
            int returnValue = 0;
            // If either amount is null the pair compares equal. The order uses the amount, not the
            // percentage shown beneath it.
            if (holding1.getUnrealizedGainLossClientBaseTradeDate() != null && holding2.getUnrealizedGainLossClientBaseTradeDate() != null) {
                BigDecimal holding1Value = holding1.getUnrealizedGainLossClientBaseTradeDate();
                BigDecimal holding2Value = holding2.getUnrealizedGainLossClientBaseTradeDate();
                returnValue = holding1Value.compareTo(holding2Value) * -1;
            }

            return returnValue;
        }

        private int compareByEstimatedAnnualIncome(Holding holding1, Holding holding2) {
            // numerically sort, largest first
            BigDecimal holding1Value = holding1.getEstimatedAnnualIncome();
            BigDecimal holding2Value = holding2.getEstimatedAnnualIncome();
            return holding1Value.compareTo(holding2Value)*-1;
        }
    };

    @Override
    public Filter getFilter()
    {

        return filter;
    }

    /**
     * Android runs performFiltering on a worker thread and publishResults on the UI thread, so
     * only publishResults swaps the row list and notifies the table.
     */
    private Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint)
        {
            // The fallback result is the list already shown, so a failure, such as a null
            // constraint throwing on toString, leaves the table unchanged.
            List<Holding> resultList = mHoldingsFiltered;
            try
            {
                String charString = constraint.toString();

                // An empty query restores the full list, which is the same object as mHoldings and
                // not a copy.
                if (charString.isEmpty())
                {
                    resultList = mHoldings;
                }
                else
                {
                    List<Holding> filteredList = new ArrayList<>();
                    if(mHoldings != null) {
                        for (Holding holding : mHoldings) {
                            boolean hasData = false;
                            // price is matched as a percentage when booking basis is 2
                            if (holding.getBookingBasisCd() == 2) {
                                // Each field is tested both as raw BigDecimal text and as
                                // formatted text, ignoring case; any single match keeps the
                                // holding. So "12" finds a raw value of 12.50 even when its
                                // formatted text differs.
                                if ((holding.getAssetName() != null && holding.getAssetName().toLowerCase().contains(charString.toLowerCase())) ||
                                        (holding.getAssetClass() != null && holding.getAssetClass().toLowerCase().contains(charString.toLowerCase())) ||
                                        (holding.getMarketId() != null && holding.getMarketId().toLowerCase().contains(charString.toLowerCase())) ||
                                        (holding.getQuantityTradeDate() != null && holding.getQuantityTradeDate().toString().toLowerCase().contains(charString.toLowerCase())) ||
                                        FormatHelper.formatQuantity(holding.getQuantityTradeDate()).toLowerCase().contains(charString.toLowerCase()) ||
                                        (holding.getPrice() != null && holding.getPrice().toString().toLowerCase().contains(charString.toLowerCase())) ||
                                        FormatHelper.formatPercent(holding.getPrice()).toLowerCase().contains(charString.toLowerCase()) ||
                                        (holding.getMarketValueClientBaseTradeDate() != null && holding.getMarketValueClientBaseTradeDate().toString().toLowerCase().contains(charString.toLowerCase())) ||
                                        FormatHelper.formatCurrency(holding.getMarketValueClientBaseTradeDate()).toLowerCase().contains(charString.toLowerCase()) ||
                                        (holding.getInvestmentCostClientBaseTradeDate() != null && holding.getInvestmentCostClientBaseTradeDate().toString().toLowerCase().contains(charString.toLowerCase())) ||
                                        FormatHelper.formatCurrency(holding.getInvestmentCostClientBaseTradeDate()).toLowerCase().contains(charString.toLowerCase()) ||
                                        (holding.getEstimatedAnnualIncome() != null && holding.getEstimatedAnnualIncome().toString().toLowerCase().contains(charString.toLowerCase())) ||
                                        FormatHelper.formatCurrency(holding.getEstimatedAnnualIncome()).toLowerCase().contains(charString.toLowerCase()) ||
                                        (holding.getUnrealizedGainLossClientBaseTradeDate() != null && holding.getUnrealizedGainLossClientBaseTradeDate().toString().toLowerCase().contains(charString.toLowerCase())) ||
                                        FormatHelper.formatCurrency(holding.getUnrealizedGainLossClientBaseTradeDate()).toLowerCase().contains(charString.toLowerCase())
                                        )
                                    hasData = true;
                            } else {
                                if ((holding.getAssetName() != null && holding.getAssetName().toLowerCase().contains(charString.toLowerCase())) ||
                                        (holding.getAssetClass() != null && holding.getAssetClass().toLowerCase().contains(charString.toLowerCase())) ||
                                        (holding.getMarketId() != null && holding.getMarketId().toLowerCase().contains(charString.toLowerCase())) ||
                                        (holding.getQuantityTradeDate() != null && holding.getQuantityTradeDate().toString().toLowerCase().contains(charString.toLowerCase())) ||
                                        FormatHelper.formatQuantity(holding.getQuantityTradeDate()).toLowerCase().contains(charString.toLowerCase()) ||
                                        (holding.getPrice() != null && holding.getPrice().toString().toLowerCase().contains(charString.toLowerCase())) ||
                                        FormatHelper.formatCurrency(holding.getPrice()).toLowerCase().contains(charString.toLowerCase()) ||
                                        (holding.getMarketValueClientBaseTradeDate() != null && holding.getMarketValueClientBaseTradeDate().toString().toLowerCase().contains(charString.toLowerCase())) ||
                                        FormatHelper.formatCurrency(holding.getMarketValueClientBaseTradeDate()).toLowerCase().contains(charString.toLowerCase()) ||
                                        (holding.getInvestmentCostClientBaseTradeDate() != null && holding.getInvestmentCostClientBaseTradeDate().toString().toLowerCase().contains(charString.toLowerCase())) ||
                                        FormatHelper.formatCurrency(holding.getInvestmentCostClientBaseTradeDate()).toLowerCase().contains(charString.toLowerCase()) ||
                                        (holding.getEstimatedAnnualIncome() != null && holding.getEstimatedAnnualIncome().toString().toLowerCase().contains(charString.toLowerCase())) ||
                                        FormatHelper.formatCurrency(holding.getEstimatedAnnualIncome()).toLowerCase().contains(charString.toLowerCase()) ||
                                        (holding.getUnrealizedGainLossClientBaseTradeDate() != null && holding.getUnrealizedGainLossClientBaseTradeDate().toString().toLowerCase().contains(charString.toLowerCase())) ||
                                        FormatHelper.formatCurrency(holding.getUnrealizedGainLossClientBaseTradeDate()).toLowerCase().contains(charString.toLowerCase())
                                        )
                                    hasData = true;
                            }
                            if (hasData) {
                                filteredList.add(holding);
                            }
                        }
                    }
                    // Holdings keep their current mHoldings order here; publishResults sorts them
                    // afterward.
                    resultList = filteredList;
                }
            }catch (NullPointerException npe){
                npe.printStackTrace();
            }catch (Exception ex){
                ex.printStackTrace();
            }
            FilterResults filterResults = new FilterResults();
            filterResults.values = resultList;
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results)
        {
            // Replaces the list behind every row index; getRowCount and all cell text read from it
            // from now on.
            mHoldingsFiltered = (ArrayList<Holding>) results.values;

            // Update the investments data to match the currently selected sort type and redraw the
            // table.

            sortInvestmentsData();

            // The cache is replaced after sorting, since both the filter and the sort change which
            // holding sits at each row index.
            rowHeightsCache = new HashMap<>();
            notifyDataSetChanged();
        }
    };
}
