/*
 * Supplies a fixed-header table of benchmark performance rows: a heading row at index -1, an
 * account-name column at index -1, and nine percentage columns numbered from 0. Column headings
 * and widths come from resource arrays indexed by column + 1, so slot 0 of each belongs to the
 * name column. Row heights are measured with StaticLayout from each cell's text and cached by row
 * position. Tapping a heading picks or reverses the sort column, re-sorts the list in place,
 * clears the height cache and asks the table to redraw.
 */
package com.lanvavel.swp.d2caccounts.investmentperformance;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syletix.apm.common.android.adk.Callback;
import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.model.InvestmentPerformanceModel;
import com.lanvavel.swp.d2caccounts.utils.Constants;
import com.lanvavel.swp.d2caccounts.utils.FormatHelper;
import com.lanvavel.swp.d2caccounts.utils.Utility;
import com.lanvavel.swp.tablefixheaders.adapters.BaseTableAdapter;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class InvestmentPerformanceTableAdapter extends BaseTableAdapter implements View.OnClickListener{

    /**
     * Data column indices as the table reports them; their order must match the cases in
     * getTextForCell and the comparator and the entries after slot 0 of the heading and width
     * resource arrays.
     */
    private static final int COLUMN_INDEX_30_DAY = 0;
    private static final int COLUMN_INDEX_60_DAY = COLUMN_INDEX_30_DAY + 1;
    private static final int COLUMN_INDEX_90_DAY = COLUMN_INDEX_60_DAY + 1;
    private static final int COLUMN_INDEX_6_MONTH = COLUMN_INDEX_90_DAY + 1;
    private static final int COLUMN_INDEX_1_YEAR = COLUMN_INDEX_6_MONTH + 1;
    private static final int COLUMN_INDEX_3_YEAR = COLUMN_INDEX_1_YEAR + 1;
    private static final int COLUMN_INDEX_5_YEAR = COLUMN_INDEX_3_YEAR + 1;
    private static final int COLUMN_INDEX_YTD = COLUMN_INDEX_5_YEAR + 1;
    private static final int COLUMN_INDEX_SINCE_INCEPTION = COLUMN_INDEX_YTD + 1;

    /**
     * The name column sits left of column 0, so the table addresses it as -1.
     */
    private static final int COLUMN_INDEX_ACCOUNT_NAME = -1;

    private Context mContext;
    private Resources mResources;
    private LayoutInflater mLayoutInflater;
    /**
     * Sorted in place by sortPerformanceData, so the list object passed to the constructor is
     * reordered too.
     */
    private List<InvestmentPerformanceModel> mAccountBenchMarkDetails;
    private String[] columnHeadings;
    /**
     * Pixel widths indexed by column + 1; getWidth reads a missing entry as 0.
     */
    private TypedArray columWidths;
    /**
     * Padding on each side of a cell, taken off the width before measuring text and added back
     * onto the height.
     */
    private int cellPadding;

    //for measuring the height of the cell text
    private TextPaint textPaint;

    //cache for the heights of calculated rows
    private HashMap<Integer, Integer> rowHeightsCache;

    //Column currently used for sorting, and whether its order is reversed
    private static int selectedColumnIndex = COLUMN_INDEX_ACCOUNT_NAME;
    private static boolean sortReversed = false;

    private String hyphenSign;

    public InvestmentPerformanceTableAdapter(Context context, List<InvestmentPerformanceModel> investmentPerformanceModelList) {

        mContext = context;
        mResources = mContext.getResources();
        mLayoutInflater = LayoutInflater.from(mContext);
        mAccountBenchMarkDetails = investmentPerformanceModelList;
        columnHeadings = mResources.getStringArray(R.array.investment_performance_table_column_headings);
        columWidths = mResources.obtainTypedArray(R.array.investment_performance_table_column_widths);
        cellPadding = mResources.getDimensionPixelSize(R.dimen.my_investments_table_cell_padding);

        int cellTextSize = mResources.getDimensionPixelSize(R.dimen.my_investments_table_cell_text);
        textPaint = new TextPaint();
        textPaint.setTextSize(cellTextSize);

        rowHeightsCache = new HashMap<>();

        hyphenSign = Utility.getResourceString(mContext, R.string.hyphen_sign);
    }

    @Override
    public int getRowCount() {

        // A null list yields zero rows, as does an empty one.
        return hasPerformanceData() ? mAccountBenchMarkDetails.size() : 0;
    }

    @Override
    public int getColumnCount() {

        // Counts every entry of the headings array, the name heading in slot 0 included.
        return columnHeadings.length;
    }

    @Override
    public View getView(int row, int column, View convertView, ViewGroup parent) {

        View view;

        // Row -1 is checked before column -1, so the top-left corner at row -1 and column -1 is
        // drawn as a heading showing columnHeadings[0].
        int itemViewType = getItemViewType(row, column);

        switch (itemViewType) {

            case Constants.VIEW_TYPE_HEADING:

                //heading view
                view = getHeadingView(column, convertView, parent);
                break;

            case Constants.VIEW_TYPE_LEFT_HEADING:

                view = getLeftHeading(row, column, convertView, parent);
                break;

            default:

                view = getStandardCell(row, column, convertView, parent);
                break;
        }

        return view;
    }

    @Override
    public int getWidth(int column) {

        // Shifted by one because the name column is -1; for example column 0 reads entry 1 of the
        // width array.
        return columWidths.getDimensionPixelSize(column + 1, 0);
    }

    @Override
    public int getHeight(int row) {

        int height;

        // With column 0 this is the heading type only when row is -1.
        if (getItemViewType(row, 0) == Constants.VIEW_TYPE_HEADING) {

            //The row is a heading row
            height = mResources.getDimensionPixelSize(R.dimen.my_investments_table_heading_height);

        } else {

            //The row is a standard row
            Integer cachedHeight = rowHeightsCache.get(row);
            // Cached heights are keyed by row position, which is why onClick replaces the cache
            // after re-sorting.
            if (cachedHeight != null) {

                //The row height already exists in the cache
                height = cachedHeight;

            } else {

                //Calculate the required height
                height = 0;
                //Start from COLUMN_INDEX_ACCOUNT_NAME to ensure we check the row position that is taken by Account Name column
                for (int i = COLUMN_INDEX_ACCOUNT_NAME; i < columWidths.length() - 2; i++) {

                    // The row takes the tallest cell among columns -1 through columWidths.length()
                    // - 3, each measured with its wrapped text, and that maximum is cached.
                    height = Math.max(height, getHeightForStandardCell(row, i));
                }

                rowHeightsCache.put(row, height);
            }
        }
        return height;
    }

    @Override
    public int getItemViewType(int row, int column) {

        // Row -1 is the heading row for every column; otherwise column -1 is the left name column
        // and everything else is a standard cell, giving the three types counted by
        // getViewTypeCount.
        return row == -1 ?
                Constants.VIEW_TYPE_HEADING : //if row == -1, the heading row for all columns
                column == COLUMN_INDEX_ACCOUNT_NAME ?
                        Constants.VIEW_TYPE_LEFT_HEADING : //if column == COLUMN_INDEX_ACCOUNT_NAME, the Account Name column
                        Constants.VIEW_TYPE_STANDARD_CELL;
    }

    @Override
    public int getViewTypeCount() {

        return 3;
    }

    private int getHeightForStandardCell(int row, int column) {

        // Example: with a width of 200 and padding of 10, text wraps within 180 pixels, and a
        // measured text height of 40 gives a cell height of 60.
        int columnWidth = getWidth(column);
        //Take off the cell padding
        columnWidth -= (cellPadding * 2);

        int textHeight = getHeightForText(getTextForCell(row, column), columnWidth);

        //Add back on the cell padding
        return textHeight + (cellPadding * 2);
    }

    /**
     * get height of the text.
     * Here StaticLayout is used to create the text with the help of textPaint (as specified in constructor
     * and then maximum width).
     *
     * @param s the text to be calculated height.
     * @param w the maximum width of the text.
     * @return the height of the measured text.
     */
    public int getHeightForText(String s, int w) {
        // String Null handling
        StaticLayout layout;

        // Null text is measured as an empty string instead, so the layout is never built from
        // null.
        if (s != null) {

            // Spacing multiplier 1, extra spacing 0 and no font padding, so the height is the
            // plain sum of line heights at the cell text size.
            layout = new StaticLayout(s, textPaint, w, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);

        } else {

            layout = new StaticLayout("", textPaint, w, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
        }

        return layout.getHeight();
    }

    private String getTextForCell(int row, int col) {
        String strVal = "";

        try {

            // Rows past the end of the list, or a null list, leave the text empty.
            if (hasPerformanceData() && getRowCount() > row) {

                InvestmentPerformanceModel investPerformanceModel = mAccountBenchMarkDetails.get(row);

                switch (col) {

                    // The name is returned as stored and may be null; getHeightForText measures
                    // null as empty text.
                    case COLUMN_INDEX_ACCOUNT_NAME:

                        strVal = investPerformanceModel.getBenchMarkName();
                        break;

                    // Each percent column shows the hyphen for a null or empty value, and
                    // otherwise parses the value as a BigDecimal and formats it; for example
                    // "12.5" goes through FormatHelper.formatPercent.
                    case COLUMN_INDEX_30_DAY:

                        strVal = Utility.isValueNullOrEmpty(investPerformanceModel.getPerformance30Days()) ?
                                hyphenSign : FormatHelper.formatPercent(new BigDecimal(investPerformanceModel.getPerformance30Days()));
                        break;

                    case COLUMN_INDEX_60_DAY:

                        strVal = Utility.isValueNullOrEmpty(investPerformanceModel.getPerformance60Days()) ?
                                hyphenSign : FormatHelper.formatPercent(new BigDecimal(investPerformanceModel.getPerformance60Days()));
                        break;

                    case COLUMN_INDEX_90_DAY:

                        strVal = Utility.isValueNullOrEmpty(investPerformanceModel.getPerformance90Days()) ?
                                hyphenSign : FormatHelper.formatPercent(new BigDecimal(investPerformanceModel.getPerformance90Days()));
                        break;

                    case COLUMN_INDEX_6_MONTH:

                        strVal = Utility.isValueNullOrEmpty(investPerformanceModel.getPerformance6Months()) ?
                                hyphenSign : FormatHelper.formatPercent(new BigDecimal(investPerformanceModel.getPerformance6Months()));
                        break;

                    case COLUMN_INDEX_1_YEAR:

                        strVal = Utility.isValueNullOrEmpty(investPerformanceModel.getPerformance1Year()) ?
                                hyphenSign : FormatHelper.formatPercent(new BigDecimal(investPerformanceModel.getPerformance1Year()));
                        break;

                    case COLUMN_INDEX_3_YEAR:

                        strVal = Utility.isValueNullOrEmpty(investPerformanceModel.getPerformance3Year()) ?
                                hyphenSign : FormatHelper.formatPercent(new BigDecimal(investPerformanceModel.getPerformance3Year()));
                        break;

                    case COLUMN_INDEX_5_YEAR:

                        strVal = Utility.isValueNullOrEmpty(investPerformanceModel.getPerformance5Year()) ?
                                hyphenSign : FormatHelper.formatPercent(new BigDecimal(investPerformanceModel.getPerformance5Year()));
                        break;

                    case COLUMN_INDEX_YTD:

                        strVal = Utility.isValueNullOrEmpty(investPerformanceModel.getPerformanceYTD()) ?
                                hyphenSign : FormatHelper.formatPercent(new BigDecimal(investPerformanceModel.getPerformanceYTD()));
                        break;

                    case COLUMN_INDEX_SINCE_INCEPTION:

                        strVal = Utility.isValueNullOrEmpty(investPerformanceModel.getPerformancesinceInception()) ?
                                hyphenSign : FormatHelper.formatPercent(new BigDecimal(investPerformanceModel.getPerformancesinceInception()));
                        break;
                }
            }

        } catch (IndexOutOfBoundsException iobe) {

            iobe.printStackTrace();
            strVal = "";

        } catch (NullPointerException npe) {

            npe.printStackTrace();
            strVal = "";

        } catch (Exception e) {

            e.printStackTrace();
            strVal = "";
        }

        return strVal;
    }

    private View getHeadingView(int column, View convertView, ViewGroup parent) {

        View view = convertView;

        if (view == null) {

            view = mLayoutInflater.inflate(R.layout.element_my_investments_table_heading, parent, false);
        }

        TextView textView = (TextView) view.findViewById(R.id.my_investments_table_heading_text);

        // Headings use the same one-slot offset as widths; column 0 shows entry 1.
        textView.setText(columnHeadings[column + 1]);
        textView.setGravity(Gravity.CENTER); // Horizontal and vertical gravity

        // Only the current sort column's heading gets the primary color; all other headings get
        // the normal heading background.
        if (column == selectedColumnIndex) {

            view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.primary));

        } else {

            view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.my_investments_table_heading_background));
        }
        // onClick reads this column index to choose the sort column; it is set on every bind so
        // that a reused heading view reports its new column.
        view.setTag(column);
        view.setOnClickListener(this);

        return view;
    }

    private View getLeftHeading(int row, int column, View convertView, ViewGroup parent) {

        View view = convertView;

        if (view == null) {

            view = mLayoutInflater.inflate(R.layout.element_table_left_heading, parent, false);
        }

        // The left-column layout must hold a text view with the same id that standard cells use.
        TextView textView = (TextView) view.findViewById(R.id.my_investments_table_cell_text);
        textView.setText(getTextForCell(row, column));
        textView.setGravity(getTextGravityForColumn(column));

        return view;
    }

    private View getStandardCell(int row, int column, View convertView, ViewGroup parent) {

        View view = convertView;

        if (view == null) {

            view = mLayoutInflater.inflate(R.layout.element_my_investments_table_standard_cell,  parent, false);
        }

       TextView textView = (TextView) view.findViewById(R.id.my_investments_table_cell_text);
       textView.setText(getTextForCell(row, column));
       textView.setGravity(getTextGravityForColumn(column));

        return view;
    }

    /**
     * Get the text gravity for a particular column in the table.
     *
     * @param column the column for which to get the text gravity.
     * @return the text gravity (i.e Gravity.LEFT).
     */
    private int getTextGravityForColumn(int column) {

        // Note the column numbering starts from -1 for the left (heading) column of the table
        switch (column) {

            case COLUMN_INDEX_ACCOUNT_NAME:
                // Only the name column is aligned top-left, so wrapped names start at the top of a
                // row whose height may be set by a taller cell.
                return Gravity.TOP | Gravity.LEFT;

            default:
                return Gravity.CENTER; // Horizontal and vertical gravity
        }
    }

    @Override
    public void onClick(View v) {

        Callback.onClick_ENTER(v);

        // The tag must be the Integer set by getHeadingView; it is unboxed to compare with the
        // current sort column.
        Integer column = (Integer)v.getTag();

        // Tapping the current sort column flips the direction; tapping another column sorts by it
        // in its default direction.
        if (column == selectedColumnIndex) {

            sortReversed = !sortReversed ? true : false;

        } else {

            selectedColumnIndex = column;
            sortReversed = false;
        }

        sortPerformanceData();
        // Heights were cached by row position and sorting moves rows, so the cache is replaced
        // before the redraw.
        rowHeightsCache = new HashMap<>();
        notifyDataSetChanged();

        Callback.onClick_EXIT();
    }

    /**
     * Reads the static sort state at each comparison, so that state must be set before
     * Collections.sort runs. Any exception, such as a null name or a number that cannot be parsed,
     * makes that pair compare as equal.
     */
    private Comparator<InvestmentPerformanceModel> sortComparator = new Comparator<InvestmentPerformanceModel>() {
        @Override
        public int compare(InvestmentPerformanceModel lhs, InvestmentPerformanceModel rhs) {
            try {
                // A direction of -1 flips whichever order the per-column comparison gives.
                int direction = sortReversed ? -1 : 1;

                switch (selectedColumnIndex) {

                    case COLUMN_INDEX_ACCOUNT_NAME:

                        return compareByAccountName(lhs, rhs) * direction;

                    case COLUMN_INDEX_30_DAY:

                        return compareBy30Day(lhs, rhs) * direction;

                    case COLUMN_INDEX_60_DAY:

                        return compareBy60Day(lhs, rhs) * direction;

                    case COLUMN_INDEX_90_DAY:

                        return compareBy90Day(lhs, rhs) * direction;

                    case COLUMN_INDEX_6_MONTH:

                        return compareBy6Month(lhs, rhs) * direction;

                    case COLUMN_INDEX_1_YEAR:

                        return compareBy1Year(lhs, rhs) * direction;

                    case COLUMN_INDEX_3_YEAR:

                        return compareBy3Year(lhs, rhs) * direction;

                    case COLUMN_INDEX_5_YEAR:

                        return compareBy5Year(lhs, rhs) * direction;

                    case COLUMN_INDEX_YTD:

                        return compareByYTD(lhs, rhs) * direction;

                    case COLUMN_INDEX_SINCE_INCEPTION:

                        return compareBySinceInception(lhs, rhs) * direction;
                }

            } catch (NullPointerException ne) {

                ne.printStackTrace();

            } catch (Exception e) {

                e.printStackTrace();
            }

            return 0;
        }

        private int compareByAccountName(InvestmentPerformanceModel lhs, InvestmentPerformanceModel rhs) {

            return lhs.getBenchMarkName().compareTo(rhs.getBenchMarkName());
        }

        private int compareBy30Day(InvestmentPerformanceModel lhs, InvestmentPerformanceModel rhs) {
            int flag = 0;

            if ((lhs.getPerformance30Days() != null) && (rhs.getPerformance30Days() != null)) {

                flag = new BigDecimal(lhs.getPerformance30Days()).compareTo(new BigDecimal(rhs.getPerformance30Days()));
            }
            // Negated so larger values come first by default: for "5.2" against "3.1", compareTo
            // gives 1 and this returns -1, placing 5.2 ahead. If either value is null the pair
            // counts as equal.
            return flag * -1;
        }

        private int compareBy60Day(InvestmentPerformanceModel lhs, InvestmentPerformanceModel rhs) {
            int flag = 0;

            if ((lhs.getPerformance60Days() != null) && (rhs.getPerformance60Days() != null)) {

                flag = new BigDecimal(lhs.getPerformance60Days()).compareTo(new BigDecimal(rhs.getPerformance60Days()));
            }
            return flag * -1;
        }

        private int compareBy90Day(InvestmentPerformanceModel lhs, InvestmentPerformanceModel rhs) {
            int flag = 0;

            if ((lhs.getPerformance90Days() != null) && (rhs.getPerformance90Days() != null)) {

                flag = new BigDecimal(lhs.getPerformance90Days()).compareTo(new BigDecimal(rhs.getPerformance90Days()));
            }
            return flag * -1;
        }

        private int compareBy6Month(InvestmentPerformanceModel lhs, InvestmentPerformanceModel rhs) {
            int flag = 0;
            if ((lhs.getPerformance6Months() != null) && (rhs.getPerformance6Months() != null)) {
                flag = new BigDecimal(lhs.getPerformance6Months()).compareTo(new BigDecimal(rhs.getPerformance6Months()));
            }
            return flag * -1;
        }

        private int compareBy1Year(InvestmentPerformanceModel lhs, InvestmentPerformanceModel rhs) {
            int flag = 0;
            if ((lhs.getPerformance1Year() != null) && (rhs.getPerformance1Year() != null)) {
                flag = new BigDecimal(lhs.getPerformance1Year()).compareTo(new BigDecimal(rhs.getPerformance1Year()));
            }
            return flag * -1;
        }

        private int compareBy3Year(InvestmentPerformanceModel lhs, InvestmentPerformanceModel rhs) {
            int flag = 0;
            if ((lhs.getPerformance3Year() != null) && (rhs.getPerformance3Year() != null)) {
                flag = new BigDecimal(lhs.getPerformance3Year()).compareTo(new BigDecimal(rhs.getPerformance3Year()));
            }
            return flag * -1;
        }

        private int compareBy5Year(InvestmentPerformanceModel lhs, InvestmentPerformanceModel rhs) {
            int flag = 0;
            if ((lhs.getPerformance5Year() != null) && (rhs.getPerformance5Year() != null)) {
                flag = new BigDecimal(lhs.getPerformance5Year()).compareTo(new BigDecimal(rhs.getPerformance5Year()));
            }
            return flag * -1;
        }

        private int compareByYTD(InvestmentPerformanceModel lhs, InvestmentPerformanceModel rhs) {
            int flag = 0;
            if ((lhs.getPerformanceYTD() != null) && (rhs.getPerformanceYTD() != null)) {
                flag = new BigDecimal(lhs.getPerformanceYTD()).compareTo(new BigDecimal(rhs.getPerformanceYTD()));
            }
            return flag * -1;
        }

        private int compareBySinceInception(InvestmentPerformanceModel lhs, InvestmentPerformanceModel rhs) {
            int flag = 0;
            if ((lhs.getPerformancesinceInception() != null) && (rhs.getPerformancesinceInception() != null)) {
                flag = new BigDecimal(lhs.getPerformancesinceInception()).compareTo(new BigDecimal(rhs.getPerformancesinceInception()));
            }
            return flag * -1;
        }
    };

    /**
     * Numeric columns sort descending by default because their comparators negate, so their arrows
     * are swapped relative to the name column; an unknown column gives 0.
     */
    private int currentSortArrowImageResource() {

        switch (selectedColumnIndex) {

            case COLUMN_INDEX_ACCOUNT_NAME:

                return !sortReversed ? R.drawable.sort_ascending_arrow : R.drawable.sort_descending_arrow;

            case COLUMN_INDEX_30_DAY:
            case COLUMN_INDEX_60_DAY:
            case COLUMN_INDEX_90_DAY:
            case COLUMN_INDEX_6_MONTH:
            case COLUMN_INDEX_1_YEAR:
            case COLUMN_INDEX_3_YEAR:
            case COLUMN_INDEX_5_YEAR:
            case COLUMN_INDEX_YTD:
            case COLUMN_INDEX_SINCE_INCEPTION:

                return !sortReversed ? R.drawable.sort_descending_arrow : R.drawable.sort_ascending_arrow;

            default:
                return 0;
        }
    }

    private void sortPerformanceData() {

        if (hasPerformanceData()) {

            // Collections.sort is stable, so rows that compare equal, including pairs where either
            // value is null, keep their relative order.
            Collections.sort(mAccountBenchMarkDetails, this.sortComparator);
        }
    }

    private boolean hasPerformanceData() {

        // Only a null list counts as having no data; an empty list passes.
        return mAccountBenchMarkDetails != null;
    }
}
