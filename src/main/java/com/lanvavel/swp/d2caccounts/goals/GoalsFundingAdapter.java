/*
 * Supplies a BaseTableAdapter with a goal-funding table: one row per GoalFundingModel, a heading
 * row at index -1 and an account-name column at index -1. Headings, column widths, padding and
 * text size are read from resources once, in the constructor. Data cells show currency-formatted
 * amounts. Row heights are measured with StaticLayout from each cell's text and padding, then
 * cached per row.
 */
package com.lanvavel.swp.d2caccounts.goals;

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

import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.model.GoalFundingModel;
import com.lanvavel.swp.d2caccounts.utils.FormatHelper;
import com.lanvavel.swp.tablefixheaders.adapters.BaseTableAdapter;

import java.util.HashMap;
import java.util.List;

public class GoalsFundingAdapter extends BaseTableAdapter {

    /**
     * Returned by getItemViewType; getViewTypeCount reports three types to match.
     */
    private static final int VIEW_TYPE_HEADING = 0;
    private static final int VIEW_TYPE_LEFT_HEADING = 1;
    private static final int VIEW_TYPE_STANDARD_CELL = 2;
    private static int selectedColumnIndex = -1;

    /**
     * The account column is -1, the fixed left column. Data columns run 0 to 4. Headings and
     * widths are looked up at column + 1, so index 0 of each array belongs to the account column.
     */
    private static final int COLUMN_ACCOUNT = -1;
    private static final int COLUMN_VALUE_ALLOCATED_TO_GOAL = 0;
    private static final int COLUMN_NET_CHANGE_YTD = 1;
    private static final int COLUMN_BEGINNING_BALANCE = 2;
    private static final int COLUMN_ADDITION = 3;
    private static final int COLUMN_WITHDRAWAL = 4;

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Maps a row index to its measured pixel height. Entries are only ever added, so a row keeps
     * the height it was first given.
     */
    private HashMap<Integer, Integer> rowHeightsCache;
    private Resources mResources;
    private TextPaint textPaint;
    private String[] columnHeadings;
    private int cellPadding;
    private TypedArray columWidths;
    private List<GoalFundingModel> mGoalFundingModelList;

    public GoalsFundingAdapter(Context context, List<GoalFundingModel> goalFundingModelList) {
        mContext = context;
        mGoalFundingModelList = goalFundingModelList;
        mLayoutInflater = LayoutInflater.from(mContext);
        mResources = mContext.getResources();
        columnHeadings = mResources.getStringArray(R.array.goals_table_column_headings);
        columWidths = mResources.obtainTypedArray(R.array.goals_table_column_widths);
        cellPadding = mResources.getDimensionPixelSize(R.dimen.my_investments_table_cell_padding);
        int cellTextSize = mResources.getDimensionPixelSize(R.dimen.my_investments_table_cell_text);

        textPaint = new TextPaint();
        textPaint.setTextSize(cellTextSize);
        rowHeightsCache = new HashMap<Integer, Integer>();


    }

    @Override
    public int getRowCount() {
        // A null list gives an empty table rather than failing.
        return hasFundingData() ? mGoalFundingModelList.size() : 0;
    }

    @Override
    public int getColumnCount() {
        return columnHeadings.length;
    }

    @Override
    public View getView(int row, int column, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(row, column);
        switch (viewType) {
            case VIEW_TYPE_HEADING:
                convertView = getHeadingView(column, convertView, parent);
                break;
            case VIEW_TYPE_LEFT_HEADING:
                convertView = getLeftHeading(row, column, convertView, parent);
                break;
            case VIEW_TYPE_STANDARD_CELL:
            default:
                convertView = getStandardCell(row, column, convertView, parent);
                break;
        }
        return convertView;
    }

    private View getHeadingView(int column, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.element_my_investments_table_heading, parent, false);
        }
        TextView headingText = (TextView) view.findViewById(R.id.my_investments_table_heading_text);
        // Heading column -1 reads index 0, so the account heading comes first in the array.
        headingText.setText(columnHeadings[column + 1]);
        headingText.setGravity(getTextGravityForHeading(column));
        if (column == selectedColumnIndex) {
            view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.primary));
        } else {
            view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.my_investments_table_heading_background));
        }
        return view;
    }

    private View getLeftHeading(int row, int column, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.element_table_left_heading, parent, false);
        }
        TextView textView = (TextView) view.findViewById(R.id.my_investments_table_cell_text);
        String text = getTextForCell(row, column);
        textView.setText(text);
        textView.setGravity(getTextGravityForColumn(column));
        return view;
    }

    private View getStandardCell(int row, int column, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.element_my_investments_table_standard_cell, parent, false);
        }
        TextView cellText = (TextView) view.findViewById(R.id.my_investments_table_cell_text);
        cellText.setText(getTextForCell(row, column));
        cellText.setGravity(getTextGravityForColumn(column));
        return view;
    }

    private int getTextGravityForHeading(int column) {
        return Gravity.CENTER;
    }

    private int getTextGravityForColumn(int column) {
        int gravity = Gravity.TOP | Gravity.RIGHT;
        switch (column) {
            case COLUMN_ACCOUNT:
                gravity = Gravity.TOP | Gravity.LEFT;
                break;
        }
        return gravity;
    }

    @Override
    public int getWidth(int column) {
        // Column -1 reads index 0 of the width array; a missing entry gives width 0.
        return columWidths.getDimensionPixelSize(column + 1, 0);
    }

    @Override
    public int getHeight(int row) {
        int height;
        // Only row -1 is a heading; it uses a fixed height from resources instead of being
        // measured.
        if (getItemViewType(row, 0) == VIEW_TYPE_HEADING) {
            height = mResources.getDimensionPixelSize(R.dimen.my_investments_table_heading_height);
        } else {
            Integer cachedHeight = rowHeightsCache.get(row);
            if (cachedHeight != null) {
                height = cachedHeight;
            } else {
                height = 0;
                // Measures columns -1 through columWidths.length() - 3 and keeps the tallest. For
                // example, a column 200px wide with 8px padding wraps text into 184px; two 20px
                // lines give 40 + 16 = 56px.
                for (int i = COLUMN_ACCOUNT; i < columWidths.length() - 2; i++) {
                    height = Math.max(height, getHeightForStandardCell(row, i));
                }
                rowHeightsCache.put(row, height);
            }
        }
        return height;
    }

    private int getHeightForStandardCell(int row, int column) {
        int columnWidth = getWidth(column);
        // Padding is removed from both sides before wrapping, then added back to the text height.
        columnWidth = columnWidth - (cellPadding * 2);
        int textHeight = getHeightForText(getTextForCell(row, column), columnWidth);
        return cellPadding * 2 + textHeight;
    }

    public int getHeightForText(String source, int width) {
        StaticLayout layout;
        // A null source is measured as an empty string, which still yields the height of one line.
        if (source != null)
            layout = new StaticLayout(source, textPaint, width,
                    Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        else
            layout = new StaticLayout("", textPaint, width,
                    Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        return layout.getHeight();
    }

    /**
     * Returns "" when the list is null or the column has no case, so measuring and display never
     * see a null for those.
     */
    private String getTextForCell(int row, int col) {
        String rowData = "";
        if (hasFundingData()) {
            GoalFundingModel goalFundingModel = mGoalFundingModelList.get(row);
            switch (col) {
                case COLUMN_VALUE_ALLOCATED_TO_GOAL:
                    rowData = FormatHelper.formatCurrency(goalFundingModel.getValueAllocatedToGoal());
                    break;
                case COLUMN_NET_CHANGE_YTD:
                    rowData = FormatHelper.formatCurrency(goalFundingModel.getNetChangeYTD());
                    break;
                case COLUMN_BEGINNING_BALANCE:
                    rowData = FormatHelper.formatCurrency(goalFundingModel.getBeginningBalance());
                    break;
                case COLUMN_ADDITION:
                    rowData = FormatHelper.formatCurrency(goalFundingModel.getAdditionsYTD());
                    break;
                case COLUMN_WITHDRAWAL:
                    rowData = FormatHelper.formatCurrency(goalFundingModel.getWithdrawalsYTD());
                    break;
                case COLUMN_ACCOUNT:
                    rowData = goalFundingModel.getAccountName();
                    break;
            }
        }
        return rowData;
    }

    @Override
    public int getItemViewType(int row, int column) {
        // Row is tested first, so the corner cell (-1, -1) is treated as a heading.
        if (row == -1) {
            return VIEW_TYPE_HEADING;
        } else if (column == -1) {
            return VIEW_TYPE_LEFT_HEADING;
        }
        return VIEW_TYPE_STANDARD_CELL;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    private boolean hasFundingData() {
        return mGoalFundingModelList != null;
    }

}
