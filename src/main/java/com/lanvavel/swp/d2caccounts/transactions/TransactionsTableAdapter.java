/*
 * Feeds a table with a fixed heading row and a fixed left column with transactions. Row -1 is the
 * clickable heading row, column -1 holds descriptions, and columns 0 to 3 hold date, type, units
 * at price, and amount. getView picks one of four cell builders through getItemViewType, and each
 * builder gets its text from getTextForCell. getHeight measures that same text with StaticLayout
 * and caches the height per row index; the cache is replaced whenever rows are reordered or
 * refiltered. The sort column and direction are static and shared by every instance: heading
 * clicks change them and re-sort the filtered list in place, and the filter's new list is sorted
 * again before the table is notified.
 */
package com.lanvavel.swp.d2caccounts.transactions;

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
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.syletix.apm.common.android.adk.Callback;
import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.model.TransactionModel;
import com.lanvavel.swp.d2caccounts.utils.Constants;
import com.lanvavel.swp.d2caccounts.utils.FormatHelper;
import com.lanvavel.swp.d2caccounts.utils.Utility;
import com.lanvavel.swp.tablefixheaders.adapters.BaseTableAdapter;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class TransactionsTableAdapter extends BaseTableAdapter implements View.OnClickListener, Filterable {

    /**
     * Columns run from -1 to 3, and the heading and width resource arrays are indexed with column
     * + 1, so their first entry belongs to the description column.
     */
    private static final int COLUMN_ACTIVITY_DESCRIPTION = -1;
    private static final int COLUMN_ACTIVITY_DATE = 0;
    private static final int COLUMN_ACTIVITY_TYPE = 1;
    private static final int COLUMN_UNITS_PRICE = 2;
    private static final int COLUMN_AMOUNT = 3;

    private Resources mResources;
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    /**
     * Both fields start as the caller's list, so any sort done before filtering reorders that list
     * in place.
     */
    private List<TransactionModel> mTransactionModelList, mTransactionModelListFiltered;
    private int cellPadding;
    private String[] columnHeadings;
    /**
     * Static, so the choice outlives a single adapter and is shared by all of them. The starting
     * value -1 matches no comparator case, so every compare returns 0 and the stable
     * Collections.sort keeps the incoming order until a heading is clicked or resetSortOrder runs.
     */
    private static int selectedColumnIndex = -1;
    private static boolean sortReversed = false;
    private TypedArray columWidths;
    private TextPaint textPaint;
    /**
     * Maps a row index to its measured height, which is only valid for the current order and
     * filter; that is why sorting and filtering replace it.
     */
    private HashMap<Integer, Integer> rowHeightsCache;
    private String hyphenSign;

    public TransactionsTableAdapter(Context context, List<TransactionModel> transactionModelList) {
        mContext = context;
        mTransactionModelList = transactionModelList;
        mTransactionModelListFiltered = transactionModelList;
        // Sorting needs only the list and the static sort state, so it can run before resources
        // are loaded.
        sortTransactionsData();
        mLayoutInflater = LayoutInflater.from(mContext);
        mResources = mContext.getResources();
        columnHeadings = mResources.getStringArray(R.array.my_transactions_table_column_headings);
        // The TypedArray is kept for the adapter's life because getWidth reads from it on every
        // call.
        columWidths = mResources.obtainTypedArray(R.array.my_transactions_table_column_widths);
        cellPadding = mResources.getDimensionPixelSize(R.dimen.my_investments_table_cell_padding);
        final int cellTextSize = mResources.getDimensionPixelSize(R.dimen.my_investments_table_cell_text);
        // This paint is used only by getHeightForText, to measure cell text at the cell text size
        // when working out row heights.
        textPaint = new TextPaint();
        textPaint.setTextSize(cellTextSize);
        rowHeightsCache = new HashMap<>();
        hyphenSign = Utility.getResourceString(mContext, R.string.hyphen_sign);
    }

    /**
     * Sort transactions by activity date is the default.
     */
    public static void resetSortOrder() {
        // Only changes the static state; the data is reordered at the next sort, which comes from
        // a constructor, a heading click or a published filter result.
        selectedColumnIndex = COLUMN_ACTIVITY_DATE;
        sortReversed = false;
    }

    @Override
    public int getRowCount() {
        // The heading row -1 is not counted, only transaction rows.
        return hasTransactionsData() ? mTransactionModelListFiltered.size() : 0;
    }

    @Override
    public int getColumnCount() {
        // One heading per column, the description column included.
        return columnHeadings.length;
    }

    @Override
    public View getView(int row, int column, View convertView, ViewGroup parent) {
        View view;
        // The type decides the builder: heading row, description column, units-price column, or a
        // plain text cell for the rest.
        final int viewType = getItemViewType(row, column);
        switch (viewType) {
            case Constants.VIEW_TYPE_HEADING:
                view = getHeadingView(column, convertView, parent);
                break;
            case Constants.VIEW_TYPE_LEFT_HEADING:
                view = getLeftHeading(row, column, convertView, parent);
                break;
            case Constants.VIEW_TYPE_UNITS_PRICE_CELL:
                view = getUnitsPriceView(row, convertView, parent);
                break;
            default:
                view = getStandardCell(row, column, convertView, parent);
                break;
        }
        return view;
    }

    @Override
    public int getWidth(int column) {
        // Note: add one because the table's columns start at -1
        return columWidths.getDimensionPixelSize(column + 1, 0);
    }

    @Override
    public int getHeight(int row) {
        int height;
        // Row -1 gets the fixed heading height. The column is passed only so getItemViewType can
        // recognise the heading row.
        if (getItemViewType(row, COLUMN_ACTIVITY_DATE) == Constants.VIEW_TYPE_HEADING) {
            height = mResources.getDimensionPixelSize(R.dimen.my_investments_table_heading_height);
        } else {
            final Integer cached = rowHeightsCache.get(row);
            if (cached != null) {
                height = cached;
            } else {
                int standard = 0;
                // With five width entries the loop covers columns -1 to 2, so the units column is
                // measured once as plain text and again below as a two-line cell; the row takes
                // the tallest result.
                for (int i = COLUMN_ACTIVITY_DESCRIPTION; i < columWidths.length() - 2; i++) {
                    standard = Math.max(standard, getHeightForStandardCell(row, i));
                }
                height = Math.max(standard, getHeightForUnitsPriceCell(row));
                // Cached so each row is measured only once until the cache is replaced.
                rowHeightsCache.put(row, height);
            }
        }
        return height;
    }

    @Override
    public int getItemViewType(int row, int column) {
        // The row is checked first, so the corner cell at row -1, column -1 counts as a heading,
        // not a left heading.
        if (row == -1) {
            return Constants.VIEW_TYPE_HEADING;
        } else if (column == COLUMN_ACTIVITY_DESCRIPTION) {
            return Constants.VIEW_TYPE_LEFT_HEADING;
        } else if (column == COLUMN_UNITS_PRICE) {
            return Constants.VIEW_TYPE_UNITS_PRICE_CELL;
        }
        return Constants.VIEW_TYPE_STANDARD_CELL;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the four view types that getItemViewType can return.
        return 4;
    }

    @Override
    public void onClick(View v) {
        Callback.onClick_ENTER(v);
        // The tag is the column index boxed by getHeadingView and is unboxed for the comparison.
        // For example, clicking Amount once sorts largest first; clicking it again reverses that;
        // clicking Date then restarts at not reversed.
        final Integer column = (Integer) v.getTag();
        if (column == selectedColumnIndex) {
            sortReversed = !sortReversed;
        } else {
            selectedColumnIndex = column;
            sortReversed = false;
        }
        sortTransactionsData();

        // Heights are keyed by row position, so they no longer fit once the rows are reordered.
        rowHeightsCache = new HashMap<>();
        notifyDataSetChanged();
        Callback.onClick_EXIT();
    }

    /**
     * Gets a TextView for a heading at a position.
     *
     * @param column
     *            - position of the cell.
     * @param convertView
     *            - view to recycle.
     * @param parent
     *            - the parent view group.
     * @return the heading view.
     */
    private View getHeadingView(int column, View convertView, ViewGroup parent) {
        View innerLayout = convertView;
        if (innerLayout == null) {
            innerLayout = mLayoutInflater.inflate(R.layout.element_my_investments_table_heading, parent, false);
        }

        final TextView headingText = (TextView) innerLayout.findViewById(R.id.my_investments_table_heading_text);
        // The column is offset by one, so column -1 shows the first heading.
        headingText.setText(columnHeadings[column + 1]);
        headingText.setGravity(Gravity.CENTER);

        final ImageView sortArrow = (ImageView) innerLayout.findViewById(R.id.my_investments_table_heading_sort_arrow);
        // Both branches set the background and the arrow visibility because convertView may be a
        // recycled heading from another column.
        if (column == selectedColumnIndex) {
            innerLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.primary));
            sortArrow.setVisibility(ImageView.VISIBLE);
            sortArrow.setImageResource(currentSortArrowImageResource());
        } else {
            innerLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.my_investments_table_heading_background));
            sortArrow.setVisibility(ImageView.GONE);
        }
        // The column tag and this listener are what onClick reads to change the sort.
        innerLayout.setTag(column);
        innerLayout.setOnClickListener(this);

        return innerLayout;
    }

    /**
     * Gets the view for a left heading cell in the table.
     *
     * @param row
     *            - position of the table row.
     * @param column
     *            - position of the cell in the table.
     * @param convertView
     *            - view to recycle.
     * @param parent
     *            - the parent view group.
     * @return the cell view.
     */
    private View getLeftHeading(int row, int column, View convertView, ViewGroup parent) {
        View innerLayout = convertView;
        if (innerLayout == null) {
            innerLayout = mLayoutInflater.inflate(R.layout.element_table_left_heading, parent, false);
        }

        final TextView cellTextView = (TextView) innerLayout.findViewById(R.id.my_investments_table_cell_text);
        cellTextView.setText(getTextForCell(row, column));
        // The description column is not in the gravity switch, so it gets top-left text.
        cellTextView.setGravity(getTextGravityForColumn(column));
        return innerLayout;
    }

    /**
     * Gets the view for a standard cell in the table.
     *
     * @param row
     *            - position of the table row.
     * @param column
     *            - position of the cell in the table.
     * @param convertView
     *            - view to recycle.
     * @param parent
     *            - the parent view group.
     * @return the cell view.
     */
    private View getStandardCell(int row, int column, View convertView, ViewGroup parent) {
        View innerLayout = convertView;
        if (innerLayout == null) {
            innerLayout = mLayoutInflater.inflate(R.layout.element_my_investments_table_standard_cell, parent, false);
        }

        final TextView cellText = (TextView) innerLayout.findViewById(R.id.my_investments_table_cell_text);
        cellText.setText(getTextForCell(row, column));
        cellText.setGravity(getTextGravityForColumn(column));

        return innerLayout;
    }

    /**
     * Gets the view for the units and price value for a row in the table.
     *
     * @param row
     *            - position of the table row.
     * @param convertView
     *            - view to recycle.
     * @param parent
     *            - the parent view group.
     * @return the cell view.
     */
    private View getUnitsPriceView(int row, View convertView, ViewGroup parent) {
        View innerLayout = convertView;
        // The cell is filled only when a filtered list exists; otherwise convertView is returned
        // as given.
        if (hasTransactionsData() && getRowCount() > 0) {

            if (innerLayout == null) {
                innerLayout = mLayoutInflater.inflate(R.layout.element_my_investments_table_standard_cell, parent, false);
            }

            final TextView unitsPriceValue = (TextView) innerLayout.findViewById(R.id.my_investments_table_cell_text);
            unitsPriceValue.setGravity(Gravity.TOP | Gravity.RIGHT);

            final String units = getTextForCell(row, COLUMN_UNITS_PRICE);
            final TransactionModel transactionModel = mTransactionModelListFiltered.get(row);
            final String price;

            // Set the price value
            if (transactionModel.getBookingBasisCd() == 2) {
                price = FormatHelper.formatPercent(transactionModel.getPrice());
            } else {
                price = FormatHelper.formatCurrency(transactionModel.getPrice());
            }

            // Set the units and price value
            if (!Utility.isValueNullOrEmpty(units)) {
                if (!Utility.isValueNullOrEmpty(price)) {
                    unitsPriceValue.setText(units + " @ " + price);
                } else {
                    unitsPriceValue.setText(units + " @ " + hyphenSign);
                }
            } else {
                if (!Utility.isValueNullOrEmpty(price)) {
                    unitsPriceValue.setText(hyphenSign + " @ " + price);
                } else {
                    unitsPriceValue.setText(hyphenSign);
                }
            }
        }

        return innerLayout;
    }

    /**
     * Get the text gravity for the column headings.
     *
     * @param column
     *            - position of the cell in the table.
     * @return int representing the gravity.
     */
    private int getTextGravityForHeading(int column) {
        return  (Gravity.CENTER_VERTICAL | Gravity.LEFT);
    }

    /**
     * Gets the text gravity for the value of the column.
     *
     * @param column
     *            - position of the cell in the table.
     * @return int representing the gravity.
     */
    private int getTextGravityForColumn(int column) {
        switch (column) {
            case COLUMN_UNITS_PRICE:
            case COLUMN_AMOUNT:
                return (Gravity.TOP | Gravity.RIGHT);
            default:
                return (Gravity.TOP | Gravity.LEFT);
        }
    }

    /**
     * Get the height for a cell of text.
     *
     * @param row
     *            - position of the table row.
     * @param column
     *            - position of the cell in the table.
     * @return the height of the text.
     */
    private int getHeightForStandardCell(int row, int column) {
        int columnWidth = getWidth(column);
        // Padding is taken off both sides of the width before wrapping, then added back above and
        // below.
        columnWidth -= cellPadding * 2;
        int height = getHeightForText(getTextForCell(row, column), columnWidth);
        height += cellPadding * 2;
        return height;
    }

    /**
     * Get the height for a two lines of text.
     *
     * @param row
     *            - position of the table row.
     * @return height for a two lines of text.
     */
    private int getHeightForUnitsPriceCell(int row) {
        int columnWidth = getWidth(COLUMN_UNITS_PRICE);
        columnWidth -= cellPadding * 2;
        int baselineTotalHeight = getHeightForText(getTextForCell(row, COLUMN_UNITS_PRICE), columnWidth);
        // The second line is measured with the sample text "100%" instead of the real price, and
        // three paddings are added rather than two.
        baselineTotalHeight += getHeightForText("100%", columnWidth);
        baselineTotalHeight += cellPadding * 3;
        return baselineTotalHeight;
    }

    /**
     * Return the height of the {@link StaticLayout} that would be used for a
     * specific text and width.
     *
     * @param text
     *            - text to be fit into the layout.
     * @param width
     *            - width of the layout.
     * @return the height of the layout.
     */
    public int getHeightForText(String text, int width) {
        final StaticLayout staticLayout;
        if (text != null) {
            // Uses line spacing multiplier 1, extra spacing 0 and includepad false. Null text is
            // measured as an empty string, which still takes one line of height.
            staticLayout = new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
        } else {
            staticLayout = new StaticLayout("", textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
        }
        return staticLayout.getHeight();
    }

    /**
     * Get the text for a particular cell in the table.
     *
     * @param row
     *            - position of the table row.
     * @param col
     *            - position of the cell in the table.
     * @return the text for the cell.
     */
    private String getTextForCell(int row, int col) {
        // Stays "" when the list is null or the row is past the end, and also for row -1, where
        // get throws an index exception that is caught. A model field that is null comes back as
        // null, which getHeightForText accepts.
        String value = "";
        try {
            if (hasTransactionsData() && getRowCount() > row) {
                final TransactionModel transactionModel = mTransactionModelListFiltered.get(row);

                switch (col) {
                    case COLUMN_ACTIVITY_DESCRIPTION:
                        value = transactionModel.getActivityDescription();
                        break;
                    case COLUMN_ACTIVITY_DATE:
                        value = transactionModel.getActivityDate();
                        break;
                    case COLUMN_ACTIVITY_TYPE:
                        value = transactionModel.getActivityType();
                        break;
                    case COLUMN_UNITS_PRICE:
                        // Only the units go here; getUnitsPriceView adds the price itself.
                        value = FormatHelper.formatQuantity(transactionModel.getUnits());
                        break;
                    case COLUMN_AMOUNT:
                        value = FormatHelper.formatCurrency(transactionModel.getAmount());
                        break;
                    default:
                        break;
                }
            }
        } catch (IndexOutOfBoundsException iobe) {
            iobe.printStackTrace();
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Get the image resource Id for the sort arrow of the selected column.
     *
     * @return the resource Id for the selected column, or 0 if none applies.
     */
    private int currentSortArrowImageResource() {
        // The Amount arrow is inverted because comparebyAmount negates its result: not reversed
        // means largest first, which shows the descending arrow. Columns that cannot be sorted
        // return 0.
        switch (selectedColumnIndex) {
            case COLUMN_AMOUNT:
                return (sortReversed) ? R.drawable.sort_ascending_arrow : R.drawable.sort_descending_arrow;
            case COLUMN_ACTIVITY_DATE:
                return (sortReversed) ? R.drawable.sort_descending_arrow : R.drawable.sort_ascending_arrow;
            case COLUMN_ACTIVITY_TYPE:
                return (sortReversed) ? R.drawable.sort_descending_arrow : R.drawable.sort_ascending_arrow;
            default:
                return 0;
        }
    }

    /**
     * Sort the transactions if there is any transactions data contained.
     */
    private void sortTransactionsData() {
        if (hasTransactionsData()) {
            // Locks on the filtered list. The filter locks the full list, which is the same object
            // while both fields hold one reference.
            synchronized (mTransactionModelListFiltered) {
                Collections.sort(mTransactionModelListFiltered, sortComparator);
            }
        }
    }

    /**
     * Check if the filtered list of transactions exists.
     *
     * @return true if the filtered list is not null.
     */
    private boolean hasTransactionsData() {
        return mTransactionModelListFiltered != null;
    }

    private Comparator<TransactionModel> sortComparator = new Comparator<TransactionModel>() {
        @Override
        public int compare(TransactionModel tm1, TransactionModel tm2) {
            try {
                // A multiplier of -1 flips each comparison below for the reversed direction.
                final int reverseSortMultiplier = sortReversed ? -1 : 1;
                switch (selectedColumnIndex) {
                    case COLUMN_ACTIVITY_DATE:
                        return comparebyActivityDate(tm1, tm2) * reverseSortMultiplier;
                    case COLUMN_ACTIVITY_TYPE:
                        return comparebyActivityType(tm1, tm2) * reverseSortMultiplier;
                    case COLUMN_AMOUNT:
                        return comparebyAmount(tm1, tm2) * reverseSortMultiplier;
                }
            } catch (NullPointerException ne) {
                ne.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Columns without a case, and any comparison that throws, count as equal.
            return 0;
        }

        private int comparebyActivityDate(TransactionModel tm1, TransactionModel tm2) {
            int result = 0;

            try {
                // Both dates are parsed with the shared MM_DD_YYYY format on every comparison; if
                // either fails to parse, the pair counts as equal.
                Date date1 = Constants.DATE_FORMAT_MM_DD_YYYY.parse(tm1.getActivityDate());
                Date date2 = Constants.DATE_FORMAT_MM_DD_YYYY.parse(tm2.getActivityDate());

                if (date1.compareTo(date2) > 0) {
                    result = 1;
                } else if (date1.compareTo(date2) < 0) {
                    result = -1;
                } else if (date1.compareTo(date2) == 0) {
                    result = 0;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            return result;
        }

        private int comparebyActivityType(TransactionModel tm1, TransactionModel tm2) {
            if (tm1.getActivityType() != null && tm2.getActivityType() != null) {
                // Uses String natural order, which is case-sensitive, so "Sell" sorts before
                // "buy". A null type on either side counts as equal.
                return tm1.getActivityType().compareTo(tm2.getActivityType());
            } else {
                return 0;
            }

        }

        private int comparebyAmount(TransactionModel tm1, TransactionModel tm2) {
            if (tm1.getAmount() != null && tm2.getAmount() != null) {
                // The result is negated so that not reversed means descending. For example, 100
                // against 50 gives 1 from compareTo, which becomes -1, so 100 comes first.
                return tm1.getAmount().compareTo(tm2.getAmount()) * -1;
            } else {
                return 0;
            }
        }
    };

    private Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence pSearchString) {
            // Starts from the list already shown. A null search makes toString throw, the
            // exception is caught, and that same list is published again.
            List<TransactionModel> result = mTransactionModelListFiltered;
            try {
                String searchString = pSearchString.toString();
                if (searchString.isEmpty()) {
                    // An empty search restores the full list reference itself, so it becomes both
                    // the full and the filtered list again.
                    result = mTransactionModelList;
                } else {
                    List<TransactionModel> filteredTransactions = new ArrayList<>();
                    if (mTransactionModelList != null) {
                        synchronized (mTransactionModelList) {
                        for (TransactionModel transaction : mTransactionModelList) {
                            // The two branches differ only in how the price is formatted, percent
                            // for code 2 and currency otherwise, matching how the cell shows it.
                            // Both search description, type, date, and the raw and formatted
                            // units, price and amount; sub type is not searched.
                            if (transaction.getBookingBasisCd() == 2) {
                                // A null description or date does not match.
                                if (transaction.getActivityDescription() != null && transaction.getActivityDescription().toLowerCase().contains(searchString.toLowerCase()) ||
                                        transaction.getActivityType() != null && transaction.getActivityType().toLowerCase().contains(searchString.toLowerCase()) ||
                                        transaction.getActivityDate() != null && transaction.getActivityDate().toLowerCase().contains(searchString.toLowerCase()) ||
                                        transaction.getUnits() != null && transaction.getUnits().toString().toLowerCase().contains(searchString.toLowerCase()) ||
                                        FormatHelper.formatQuantity(transaction.getUnits()).toLowerCase().contains(searchString.toLowerCase()) ||
                                        transaction.getPrice() != null && transaction.getPrice().toString().toLowerCase().contains(searchString.toLowerCase()) ||
                                        FormatHelper.formatPercent(transaction.getPrice()).toLowerCase().contains(searchString.toLowerCase()) ||
                                        transaction.getAmount() != null && transaction.getAmount().toString().toLowerCase().contains(searchString.toLowerCase()) ||
                                        FormatHelper.formatCurrency(transaction.getAmount()).toLowerCase().contains(searchString.toLowerCase())) {
                                    filteredTransactions.add(transaction);
                                }

                            } else {
                                if (transaction.getActivityDescription() != null && transaction.getActivityDescription().toLowerCase().contains(searchString.toLowerCase()) ||
                                        transaction.getActivityType() != null && transaction.getActivityType().toLowerCase().contains(searchString.toLowerCase()) ||
                                        transaction.getActivityDate() != null && transaction.getActivityDate().toLowerCase().contains(searchString.toLowerCase()) ||
                                        transaction.getUnits() != null && transaction.getUnits().toString().toLowerCase().contains(searchString.toLowerCase()) ||
                                        FormatHelper.formatQuantity(transaction.getUnits()).toLowerCase().contains(searchString.toLowerCase()) ||
                                        transaction.getPrice() != null && transaction.getPrice().toString().toLowerCase().contains(searchString.toLowerCase()) ||
                                        FormatHelper.formatCurrency(transaction.getPrice()).toLowerCase().contains(searchString.toLowerCase()) ||
                                        transaction.getAmount() != null && transaction.getAmount().toString().toLowerCase().contains(searchString.toLowerCase()) ||
                                        FormatHelper.formatCurrency(transaction.getAmount()).toLowerCase().contains(searchString.toLowerCase())) {
                                    filteredTransactions.add(transaction);
                                }
                            }

                        }
                        }
                    }

                    // Assigned only after the loop finishes, so an exception partway through
                    // leaves the earlier list in place.
                    result = filteredTransactions;
                }
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            FilterResults filterResults = new FilterResults();
            filterResults.values = result;
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The new list is sorted with the current static sort state and the height cache is
            // replaced, both before notifying, so the table is rebuilt in the right order and with
            // fresh heights.
            mTransactionModelListFiltered = (ArrayList<TransactionModel>) results.values;
            sortTransactionsData();
            rowHeightsCache = new HashMap<>();
            notifyDataSetChanged();
        }
    };

    @Override
    public Filter getFilter() {
        return filter;
    }
}
