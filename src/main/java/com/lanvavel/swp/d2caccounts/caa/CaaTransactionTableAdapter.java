package com.lanvavel.swp.d2caccounts.caa;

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
import android.widget.ImageView;
import android.widget.TextView;

import com.syletix.apm.common.android.adk.Callback;
import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.model.CaaTransaction;
import com.lanvavel.swp.d2caccounts.utils.Constants;
import com.lanvavel.swp.d2caccounts.utils.FormatHelper;
import com.lanvavel.swp.tablefixheaders.adapters.BaseTableAdapter;

import java.text.ParseException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter for TableFixHeaders. Row -1 is the heading row and column -1 is the fixed left column
 * (activity type). The given list is sorted in place on construction and on every heading click.
 */
public class CaaTransactionTableAdapter extends BaseTableAdapter
        implements View.OnClickListener {

    //Column Constants.
    private static final int COLUMN_ACTIVITY_TYPE = -1;
    /**
     * Column indexes as the table passes them. Array resources are read at column + 1, so index 0
     * belongs to column -1.
     */
    private static final int COLUMN_ACTIVITY_DATE = 0;
    private static final int COLUMN_ACTIVITY_DESCRIPTION = 1;
    private static final int COLUMN_AMOUNT = 2;

    /*Context*/
    private Context mContext;

    /*Resources of mContext*/
    private Resources mResources;

    /*Layout Inflater*/
    private LayoutInflater mLayoutInflater;

    /*List of Caa Transactions*/
    private List<CaaTransaction> mCaaTransactionList;

    //Column headings are stored here
    private String[] columnHeadings;
    private TypedArray columWidths;
    private int cellPadding;
    private TextPaint textPaint;
    private HashMap<Integer, Integer> rowHeightsCache;
    /**
     * Static, so sort column and direction are shared by every instance and carry over to an
     * adapter built for fresh data. The value -1 sorts by activity type until resetSortOrder or a
     * click changes it.
     */
    private static int selectedColumnIndex = -1;
    private static boolean sortReversed = false;


    /**
     * Custom Comparator for sorting Transaction List
     */
    private Comparator<CaaTransaction> sortComparator = new Comparator<CaaTransaction>() {
        @Override
        public int compare(CaaTransaction lhs, CaaTransaction rhs) {
            // Every result is multiplied by -1 when sortReversed. Any exception, or a column with
            // no case such as the description, yields 0. Collections.sort is stable, so those rows
            // keep their current order.
            int descendingIndicator;
            try {
                //Compute direction of sort.
                if (sortReversed)
                    descendingIndicator = -1;
                else
                    descendingIndicator = 1;
                switch (selectedColumnIndex) {
                    case COLUMN_ACTIVITY_TYPE:
                        return (comparebyActivityType(lhs, rhs) * descendingIndicator);
                    case COLUMN_ACTIVITY_DATE:
                        return (comparebyActivityDate(lhs, rhs) * descendingIndicator);
                    case COLUMN_AMOUNT:
                        return (comparebyAmount(lhs, rhs) * descendingIndicator);
                    default:
                        break;
                }
            } catch(NullPointerException ne){
                ne.printStackTrace();
            } catch(Exception e) {
                e.printStackTrace();
            }
                return 0;
        }

        /**
         * This method is used to compare Activity Date of list item.
         * @param transaction1
         * @param transaction2
         * @return
         */
        private int comparebyActivityDate(CaaTransaction transaction1, CaaTransaction transaction2) {
            // Dates are parsed as month/day/year. A date that fails to parse makes the pair
            // compare equal.
            int compareResult = 0;
            Date date1;
            try {
                date1 = Constants.DATE_FORMAT_MM_DD_YYYY.parse(transaction1.getTransactionPostingDate());
                Date date2 = Constants.DATE_FORMAT_MM_DD_YYYY.parse(transaction2.getTransactionPostingDate());

                if (date1.compareTo(date2) > 0) {
                    compareResult = 1;
                } else if (date1.compareTo(date2) < 0) {
                    compareResult = -1;
                } else if (date1.compareTo(date2) == 0) {
                    compareResult = 0;
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }
            return compareResult;
        }

        /**
         * Method to compare activity type
         * @param transaction1
         * @param transaction2
         * @return
         */
        private int comparebyActivityType(CaaTransaction transaction1, CaaTransaction transaction2) {
            // A missing code on either side makes the pair compare equal.
            if ( transaction1.getTransactiontypeCode() != null && transaction2.getTransactiontypeCode() != null )
                return (transaction1.getTransactiontypeCode().compareTo(transaction2.getTransactiontypeCode()));
            else
                return 0;
        }


        /**
         * Method to compare Amount
         * @param transaction1
         * @param transaction2
         * @return
         */

        private int comparebyAmount(CaaTransaction transaction1, CaaTransaction transaction2) {
            // Negated so the unreversed amount sort puts the largest first. For example, 50
            // against 20 gives -1, placing 50 ahead. This matches the descending arrow chosen for
            // amount.
            if ( transaction1.getTransactionAmount() != null && transaction2.getTransactionAmount() != null )
                return (transaction1.getTransactionAmount().compareTo(transaction2.getTransactionAmount())) * -1;
            else
                return 0;
        }
    };

    /**
     * Constructor
     *
     * @param context
     * @param transactionList
     */
    public CaaTransactionTableAdapter(Context context, List<CaaTransaction> transactionList) {

        mContext = context;
        mResources = mContext.getResources();
        mLayoutInflater = LayoutInflater.from(mContext);
        mCaaTransactionList = transactionList;

        // Sorts the caller's list in place before any row is measured, so the row heights cached
        // later match the sorted order.
        sortCaaTransactionData();

        //Load these metrics once and store them.
        columnHeadings = mResources.getStringArray(R.array.caa_transaction_table_column_headings);
        columWidths = mResources.obtainTypedArray(R.array.caa_transaction_table_column_widths);
        cellPadding = mResources.getDimensionPixelSize(R.dimen.my_investments_table_cell_padding);
        int cellTextSize = mResources.getDimensionPixelSize(R.dimen.my_investments_table_cell_text);

        textPaint = new TextPaint();
        textPaint.setTextSize(cellTextSize);

        //Prepare cache for heights of cells.
        rowHeightsCache = new HashMap<Integer, Integer>();
    }

    /**
     * Method to reset sort order
     */
    public static void resetSortOrder() {
        // Selects date ascending. It takes effect at the next sort, which happens on a new adapter
        // or a heading click.
        selectedColumnIndex = COLUMN_ACTIVITY_DATE;
        sortReversed = false;
    }

    @Override
    public int getRowCount() {
        return (hasTransactionsData()) ? mCaaTransactionList.size() : 0;
    }

    @Override
    public int getColumnCount() {
        return columnHeadings.length;
    }

    @Override
    public View getView(int row, int column, View convertView, ViewGroup parent) {
        View cell;
        switch (getItemViewType(row, column)) {
            case Constants.VIEW_TYPE_HEADING:
                cell = getHeadingView(column, convertView, parent);
                break;
            case Constants.VIEW_TYPE_LEFT_HEADING:
                cell = getLeftHeading(row, column, convertView, parent);
                break;
            default:
                cell = getStandardCell(row, column, convertView, parent);
                break;
        }
        return cell;
    }

    @Override
    public int getWidth(int column) {
        //Get width as defined for this column.
        return columWidths.getDimensionPixelSize(column + 1, 0);
    }

    @Override
    public int getHeight(int row) {
        int height;

        //Handle the case of the heading row
        if (getItemViewType(row, 0) == Constants.VIEW_TYPE_HEADING)
            height = mResources.getDimensionPixelSize(R.dimen.my_investments_table_heading_height);
            //Have we already worked out the height of this row?
        else {
            // Heights are cached by row position. onClick replaces the cache after re-sorting,
            // because rows move.
            Integer cachedHeight = rowHeightsCache.get(row);
            if (cachedHeight != null)
                height = cachedHeight;
                //.. or do we need to work out the height of this row?
            else {
                height = 0;
                // Measures columns -1 up to columWidths.length() - 3. With 5 width entries, that
                // is columns -1, 0, 1 and 2.
                for (int i = -1; i < (columWidths.length() - 2); i++) {
                    height = Math.max(height, getHeightForStandardCell(row, i));
                }
                //Cache the computed values.
                rowHeightsCache.put(row, height);
            }
        }
        return height;
    }

    @Override
    public int getItemViewType(int row, int column) {
        //Special-case the heading row
        if (row == -1)
            return Constants.VIEW_TYPE_HEADING;
            //Special-case the left-hand column
        else if (column == -1)
            return Constants.VIEW_TYPE_LEFT_HEADING;
            //All other regular cells.
        else
            return Constants.VIEW_TYPE_STANDARD_CELL;
    }

    @Override
    public int getViewTypeCount() {
        //HEADING, LEFT_HEADING, STANDARD_CELL
        return 3;
    }

    /**
     * Computes height of a cell
     *
     * @param row
     * @param column
     * @return
     */
    private int getHeightForStandardCell(int row, int column) {
        // Padding is taken off both sides before laying out text and added back afterwards. For
        // example, a 200 px column with 12 px padding lays text in 176 px and returns the text
        // height plus 24.
        int columnWidth = getWidth(column);
        columnWidth -= (2 * cellPadding);
        int textHeight = getHeightForText(getTextForCell(row, column), columnWidth);
        return (2 * cellPadding) + textHeight;
    }

    /**
     * Utility method for measuring height of some text.
     *
     * @param text  The text to measure.
     * @param width
     * @return The height needed by the text at this width.
     */
    public int getHeightForText(String text, int width) {
        StaticLayout staticLayout;
        // Null text is measured as empty, so the cell still gets the height of one line.
        if (text != null)
            staticLayout = new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        else
            staticLayout = new StaticLayout("", textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        return staticLayout.getHeight();
    }

    /**
     * Returns the text to display in a cell.
     *
     * @param row
     * @param col
     * @return
     */
    private String getTextForCell(int row, int col) {

        String texttoDisplay = "";
        try {
            // A row past the end, or any exception while reading a row, gives empty text instead
            // of failing the layout.
            if (hasTransactionsData() && getRowCount() > row) {
                CaaTransaction model = mCaaTransactionList.get(row);

                switch (col) {
                    case COLUMN_ACTIVITY_TYPE:
                        texttoDisplay = model.getTransactiontypeDesc();
                        break;
                    case COLUMN_ACTIVITY_DATE:
                        texttoDisplay = model.getTransactionPostingDate();
                        break;
                    case COLUMN_ACTIVITY_DESCRIPTION:
                        texttoDisplay = model.getTransactionShortDesc();
                        break;
                    case COLUMN_AMOUNT:
                        texttoDisplay = FormatHelper.formatCurrency(model.getTransactionAmount());
                        break;
                    default:
                        texttoDisplay = "";
                        break;
                }
            } else
                texttoDisplay = "";
        } catch (IndexOutOfBoundsException iobe) {
            iobe.printStackTrace();
            texttoDisplay = "";
        } catch (NullPointerException npe) {
            npe.printStackTrace();
            texttoDisplay = "";
        } catch (Exception e) {
            e.printStackTrace();
            texttoDisplay = "";
        }
        return texttoDisplay;
    }

    /**
     * Method to handle header view.
     *
     * @param col
     * @param v
     * @param parent
     * @return
     */
    private View getHeadingView(final int col, View v, ViewGroup parent) {
        //Reuse a view if we can..
        if (v == null)
            v = mLayoutInflater.inflate(R.layout.element_my_investments_table_heading, parent, false);

        //Column Heading Text
        TextView headingText = (TextView) v.findViewById(R.id.my_investments_table_heading_text);
        // Adding a + 1 in the index here skips a dummy invisible column at the start, shifting
        // all of the others along.
        headingText.setText((columnHeadings[col + 1]));
        headingText.setGravity(Gravity.CENTER);

        //It is also responsible for showing 'sort arrow' of the header.
        ImageView sortArrow = (ImageView) v.findViewById(R.id.my_investments_table_heading_sort_arrow);

        //Let's decide which heading we want to highlight, if any..
        if (col == selectedColumnIndex) {
            v.setBackgroundColor((ContextCompat.getColor(mContext, R.color.primary)));
            //Show and set the correct sort arrow image
            sortArrow.setVisibility(View.VISIBLE);
            sortArrow.setImageResource(currentSortArrowImageResource());
        } else {
            //Set background and arrow color back to default.
            v.setBackgroundColor((ContextCompat.getColor(mContext, R.color.my_investments_table_heading_background)));
            sortArrow.setVisibility(View.GONE);
        }

        //Setting a triggers, do not remove these!
        v.setTag(col);
        v.setOnClickListener(this);

        return v;
    }

    /**
     * Method to show text in left column header
     *
     * @param row
     * @param col
     * @param v
     * @param parent
     * @return
     */
    private View getLeftHeading(int row, int col, View v, ViewGroup parent) {
        //Reuse a view if we can..
        if (v == null)
            v = mLayoutInflater.inflate(R.layout.element_table_left_heading, parent, false);

        TextView cellTextView = (TextView) v.findViewById(R.id.my_investments_table_cell_text);
        cellTextView.setText(getTextForCell(row, col));
        cellTextView.setGravity(getTextGravityForColumn(col));
        return v;
    }

    /**
     * Method for getting standard Cell views
     *
     * @param row
     * @param col
     * @param v
     * @param parent
     * @return
     */
    private View getStandardCell(int row, int col,
                                 View v, ViewGroup parent) {
        //Reuse a view if we can..
        if (v == null)
            v = mLayoutInflater.inflate(R.layout.element_my_investments_table_standard_cell, parent, false);

        TextView cellText = (TextView) v.findViewById(R.id.my_investments_table_cell_text);
        cellText.setText(getTextForCell(row, col));
        cellText.setGravity(getTextGravityForColumn(col));
        return v;
    }

    /**
     * Utility method for getting the text alignment to use in a given column.
     *
     * @param column
     * @return
     */
    private int getTextGravityForColumn(int column) {
        int gravity;
        switch (column) {
            case COLUMN_AMOUNT:
                gravity = Gravity.RIGHT | Gravity.TOP;
                break;
            default:
                gravity = Gravity.LEFT | Gravity.TOP;
                break;
        }
        return gravity;
    }

    @Override
    public void onClick(View v) {
        Callback.onClick_ENTER(v);
        //Retrieve the column that was clicked.
        Integer column = (Integer) v.getTag();

        //Is this column already selected?
        if (column == selectedColumnIndex)
            //..yes, so reverse the order of the sort.
            sortReversed = (!sortReversed) ? true : false;
        else {
            //..no, which means we will be changing the selected column.
            selectedColumnIndex = column;
            //..and default to the natural sort.
            sortReversed = false;
        }
        //Call the sort method of the underlying model.
        sortCaaTransactionData();

        //The height and width will have changed.
        rowHeightsCache = new HashMap<Integer, Integer>();

        //Tell the list to refresh itself, which it will do accordingly.
        this.notifyDataSetChanged();
        Callback.onClick_EXIT();
    }

    /**
     * Method to set sort arrow of headers according to sorting.
     *
     * @return
     */
    private int currentSortArrowImageResource() {
        int resource = 0;
        // Type and date show the ascending arrow when unreversed. Amount shows the descending
        // arrow because its comparator is negated. The description column gets resource 0.
        switch (selectedColumnIndex) {
            case COLUMN_ACTIVITY_TYPE:
            case COLUMN_ACTIVITY_DATE:
                resource = R.drawable.sort_descending_arrow;
                //Set the resource as per flags.
                if (!sortReversed)
                    resource = R.drawable.sort_ascending_arrow;
                break;
            case COLUMN_AMOUNT:
                resource = (!sortReversed) ? R.drawable.sort_descending_arrow : R.drawable.sort_ascending_arrow;
                break;
            default:
                break;
        }
        return resource;
    }

    /**
     * Method to call sort comparator
     */
    private void sortCaaTransactionData() {
        // Sorting is skipped for a null list. Otherwise the list shared with the caller is
        // reordered in place.
        if (hasTransactionsData())
            Collections.sort(mCaaTransactionList, sortComparator);
    }

    /**
     * Util method for checking if transaction data is available or not.
     *
     * @return
     */
    private boolean hasTransactionsData() {
        return (mCaaTransactionList != null) ? true : false;
    }
}
