/*
 * Floats a popover card and a small arrow over a chart, placed around a point given as an offset
 * from the centre of this container. Each showPopOver call removes the previous popover, inflates
 * and binds a new card, then measures it. It places the card and then the arrow using that
 * measured size and the container size recorded in onSizeChanged. The card sits above the point
 * with a down arrow when popOverFitsAbove finds room in the top half, otherwise below it with an
 * up arrow. Horizontally the card is centred on the point but kept at least a minimum margin from
 * the edge it is aligned to.
 */
package com.lanvavel.swp.d2caccounts.chartutils;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.model.AssetClass;
import com.lanvavel.swp.d2caccounts.model.MarketValuePoint;
import com.lanvavel.swp.d2caccounts.utils.FormatHelper;

public class ChartContainerLayout extends RelativeLayout {

    /**
     * Sizes in dp; each use converts them to pixels with TypedValue.applyDimension for the current
     * display density.
     */
    private static final int MIN_HORIZONTAL_MARGIN = 10;
    private static final int ARROW_HEIGHT = 20;
    private static final int ARROW_WIDTH = 30;
    /**
     * The card is placed this far into the arrow's span so the two join without a gap: above the
     * point the card's bottom edge ends 1dp below the arrow's top edge.
     */
    private static final int VERTICAL_OVERLAP = 1;

    /**
     * Container size in pixels, written only by onSizeChanged; both stay 0 until the first layout,
     * so a popover shown earlier is positioned as if the centre were at (0,0).
     */
    private int width;
    private int height;

    /**
     * Measured pixel size of the current card, written by makePopOver and read by addPopOver and
     * popOverFitsAbove, so a card must be made before it is placed.
     */
    private int popOverWidth;
    private int popOverHeight;

    private ImageView arrowImageView;
    private View popOver;

    private boolean showingPopUp;
    /**
     * Pixel dimension from the maxXOffset attribute; when positive it replaces the fixed 10dp
     * minimum margin in addPopOver.
     */
    private float maxXOffset;

    public ChartContainerLayout(final Context context) {
        super(context);
        init(null, 0);
    }

    public ChartContainerLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public ChartContainerLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Reads the styleable attributes once per construction; the TypedArray is recycled after the
     * single value is copied out.
     */
    private void init(final AttributeSet attrs, final int defStyle) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.ChartContainerLayout, defStyle, 0);

        // maxXOffset defaults to 0. A value of 0 keeps the fixed 10dp edge margin in addPopOver.
        maxXOffset = a.getDimension(R.styleable.ChartContainerLayout_maxXOffset, 0);
        a.recycle();
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
    }

    /**
     * Order matters: makePopOver sets popOverWidth and popOverHeight, which addPopOver and
     * addArrowImage both read for placement.
     */
    public void showPopOver(final AssetClass assetClass, final Point centerOffset, final OnClickListener clickListener) {
        removePopOver();
        makePopOver(assetClass, clickListener);
        addPopOver(centerOffset);
        addArrowImage(centerOffset);

        showingPopUp = true;
    }

    public void showPopOver(final MarketValuePoint marketValuePoint, final Point centerOffset,
                            final OnClickListener clickListener, final boolean isMarketValue) {
        removePopOver();
        makePopOver(marketValuePoint, clickListener, isMarketValue);
        addPopOver(centerOffset);
        addArrowImage(centerOffset);

        showingPopUp = true;
    }

    /**
     * Detaches the arrow and card from the previous show; the fields keep pointing at them until
     * the next show replaces them.
     */
    public void removePopOver() {
        showingPopUp = false;
        removeView(arrowImageView);
        removeView(popOver);
    }

    public boolean isShowingPopUp() {
        return showingPopUp;
    }

    /**
     * centerOffset.y is measured from the vertical centre, so the test is whether card plus arrow
     * fit in the space above the point. Example at density 1, height 800 and card height 100: the
     * total is 100+20-1=119. With y=-200, 119+200=319<=400, so it fits above. With y=-300,
     * 419>400, so it goes below.
     */
    private boolean popOverFitsAbove(final Point centerOffset) {
        final Resources r = getResources();
        final int arrowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ARROW_HEIGHT, r.getDisplayMetrics());
        final int verticalOverlap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, VERTICAL_OVERLAP, r.getDisplayMetrics());

        final int totalHeight = popOverHeight + arrowHeight - verticalOverlap;
        final int availableHeight = height / 2;

        return totalHeight - centerOffset.y <= availableHeight;
    }

    private void addArrowImage(final Point centerOffset) {
        arrowImageView = new ImageView(getContext());

        final Resources r = getResources();
        final int arrowWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ARROW_WIDTH, r.getDisplayMetrics());
        final int arrowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ARROW_HEIGHT, r.getDisplayMetrics());

        final LayoutParams params = new LayoutParams(arrowWidth, arrowHeight);

        // Centres the arrow on the point: for width 600, x=50 and a 30px arrow, leftMargin is
        // 300+50-15=335.
        params.leftMargin = width / 2 + centerOffset.x - arrowWidth / 2;

        if (popOverFitsAbove(centerOffset)) {
            arrowImageView.setImageResource(R.drawable.chart_popover_down_arrow);
            // The down arrow's bottom edge touches the point; in the else branch the up arrow's
            // top edge starts at the point.
            params.topMargin = height / 2 + centerOffset.y - arrowHeight;
        } else {
            arrowImageView.setImageResource(R.drawable.chart_popover_up_arrow);
            params.topMargin = height / 2 + centerOffset.y;
        }

        addView(arrowImageView, params);
    }

    private void addPopOver(final Point centerOffset) {
        final Resources r = getResources();
        final int arrowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ARROW_HEIGHT, r.getDisplayMetrics());
        final int verticalOverlap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, VERTICAL_OVERLAP, r.getDisplayMetrics());
        int minHorizontalMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MIN_HORIZONTAL_MARGIN, r.getDisplayMetrics());

        // The margin becomes the distance from the edge to maxXOffset from the centre: width 600
        // and maxXOffset 250 give a 50px margin.
        if (maxXOffset > 0) {
            minHorizontalMargin = (int) (width / 2 - maxXOffset);
        }

        final LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // Set horizontal position
        if (centerOffset.x < 0) {
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            params.leftMargin = Math.max(minHorizontalMargin, width / 2 + centerOffset.x - popOverWidth / 2);
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            params.rightMargin = Math.max(minHorizontalMargin, width / 2 - centerOffset.x - popOverWidth / 2);
        }

        // Set vertical position
        if (popOverFitsAbove(centerOffset)) {
            // Above the point the card's bottom sits at the arrow's top plus the overlap; below,
            // its top sits at the arrow's bottom minus the overlap.
            params.topMargin = height / 2 + centerOffset.y - popOverHeight - arrowHeight + verticalOverlap;
        } else {
            params.topMargin = height / 2 + centerOffset.y + arrowHeight - verticalOverlap;
        }

        addView(popOver, params);
    }

    private void makePopOver(final MarketValuePoint marketValuePoint, final OnClickListener clickListener,
                             final boolean isMarketValue) {
        popOver = LayoutInflater.from(getContext()).inflate(R.layout.element_chart_popover_market_value, this, false);
        popOver.setOnClickListener(clickListener);

        bindPopOver(marketValuePoint, isMarketValue);
        // Measuring unconstrained before the card is attached gives its natural size, which
        // placement needs before addView runs.
        popOver.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

        popOverWidth = popOver.getMeasuredWidth();
        popOverHeight = popOver.getMeasuredHeight();
    }

    private void makePopOver(final AssetClass assetClass, final OnClickListener clickListener) {
        popOver = LayoutInflater.from(getContext()).inflate(R.layout.element_chart_popover_asset_class, this, false);
        popOver.setOnClickListener(clickListener);

        bindPopOver(assetClass);
        popOver.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

        popOverWidth = popOver.getMeasuredWidth();
        popOverHeight = popOver.getMeasuredHeight();
    }

    /**
     * Exactly one of the cost and market-value rows is visible, chosen by isMarketValue, and only
     * that row's text is set.
     */
    private void bindPopOver(final MarketValuePoint marketValuePoint, final boolean isMarketValue) {
        if (isMarketValue) {
            popOver.findViewById(R.id.lly_cost).setVisibility(GONE);
            popOver.findViewById(R.id.lly_marketValue).setVisibility(VISIBLE);
            ((TextView) popOver.findViewById(R.id.chart_pop_over_market_value))
                    .setText(FormatHelper.formatCurrency(marketValuePoint.getMarketValue()));
        } else {
            popOver.findViewById(R.id.lly_cost).setVisibility(VISIBLE);
            popOver.findViewById(R.id.lly_marketValue).setVisibility(GONE);
            ((TextView) popOver.findViewById(R.id.chart_pop_over_cost_value))
                    .setText(FormatHelper.formatCurrency(marketValuePoint.getInvestmentCost()));
        }
    }

    /**
     * Shows the truncated currency form of the class's market value and tints the disclosure arrow
     * with the asset class colour.
     */
    private void bindPopOver(final AssetClass assetClass) {
        ((TextView) popOver.findViewById(R.id.chart_pop_over_market_value))
                .setText(FormatHelper.formatCurrencyTruncated(assetClass.getCurrentMarketValue()));
        ((ImageView) popOver.findViewById(R.id.chart_pop_over_disclosure_arrow))
                .setColorFilter(assetClass.getColor());
    }
}
