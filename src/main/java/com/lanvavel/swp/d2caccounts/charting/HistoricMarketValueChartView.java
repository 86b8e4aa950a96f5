/*
 * Draws a line chart of a list of market value points as a custom Android view, with an optional
 * second line for investment cost drawn on the same vertical scale when Constants.IS_SHOWCOSTLINE
 * is set. setData stores the list and derives padded minimum, maximum and range, which
 * yPosForValue uses to turn values into pixels. onSizeChanged sizes the plotting area and builds
 * the gradient shaders, so both it and setData must have run before onDraw can plot data. With
 * fewer than MINIMUM_DATA_POINTS points, only the axes and evenly spaced placeholder ticks are
 * drawn. Taps are mapped to the nearest data column and reported through the callback.
 */
package com.lanvavel.swp.d2caccounts.charting;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.chartutils.ChartTouchListener;
import com.lanvavel.swp.d2caccounts.model.MarketValuePoint;
import com.lanvavel.swp.d2caccounts.utils.ColorUtils;
import com.lanvavel.swp.d2caccounts.utils.Constants;
import com.lanvavel.swp.d2caccounts.utils.FormatHelper;

import java.math.BigDecimal;
import java.util.List;

public class HistoricMarketValueChartView extends View {

    /**
     * Both plotting and tap reporting need at least this many points; below it, only the axes and
     * placeholder ticks appear and taps are ignored.
     */
    public static final int MINIMUM_DATA_POINTS = 3;

    /**
     * Numbers of evenly spaced ticks drawn on each axis when there is not enough data to plot.
     */
    private static final int DUMMY_X_AXIS_MARKER_COUNT = 4;
    private static final int DUMMY_Y_AXIS_MARKER_COUNT = 6;

    /**
     * The offset passed to onPointSelected is the chosen point's position relative to the view's
     * centre. isMarketValuePoint is false when the cost line's point was nearer to the tap.
     */
    public interface HistoricMarketValueChartViewCallback {
        void onPointSelected(MarketValuePoint dataPoint, Point offset, boolean isMarketValuePoint);
        void onNothingSelected();
    }

    private Paint axesPaint;
    private Paint labelPaint;
    private Paint linePaint;
    private Paint costLinePaint;
    private Paint gradientPaint;
    private Paint costGradientPaint;
    private Paint innerDotPaint;
    private Paint outerDotPaint;
    private Paint costOuterDotPaint;

    /**
     * chartBounds holds only the plotting area's width and height, with its origin at 0,0, so
     * drawing code adds leftPadding and topPadding to place things in the view. bounds covers the
     * whole view.
     */
    private RectF chartBounds;
    private RectF bounds;
    private float topPadding;
    private float leftPadding;
    private float rightPadding;
    private float bottomPadding;

    private float xAxisLabelPadding;
    private float yAxisLabelPadding;

    /**
     * Padded extremes taken across both series by calculateDataRange. range is maxValue minus
     * minValue and sets the vertical scale.
     */
    private BigDecimal maxValue;
    private BigDecimal minValue;
    private BigDecimal range;

    /**
     * setData keeps the caller's list itself, not a copy of it.
     */
    private List<MarketValuePoint> data;
    private Rect textBounds;
    private float markerWidth;
    private float outerDotRadius;
    private float innerDotRadius;
    private HistoricMarketValueChartViewCallback callback;
    private boolean showYAxisLabels;
    private boolean showDots;

    /**
     * Compares Euclidean distances from the touch to the market value point and to the cost point
     * at the same index, and returns the nearer one. On a tie, the market value point is returned.
     */
    private Point getClosestPoint(int posInList, float touchX, float touchY) {
        Point pointPos = positionForDataPoint(posInList);
        Point costPointPos = positionForCostDataPoint(posInList);
        double distanceToPoint = Math.hypot(touchX - pointPos.x, touchY - pointPos.y);
        double distanceToCostPoint = Math.hypot(touchX - costPointPos.x, touchY - costPointPos.y);
        if(distanceToPoint > distanceToCostPoint) {
            pointPos = costPointPos;
        }

        return pointPos;
    }

    /**
     * Turns a tap into a data index. It reports onNothingSelected for taps over the left padding
     * or the bottom padding, and does nothing when there is no callback or too little data.
     */
    private final ChartTouchListener touchListener = new ChartTouchListener(getContext()) {
        @Override
        public void onTap(float xPos, float yPos) {
            try {


                if (data != null) {
                    int dataSize = data.size();

                    if (callback != null && data != null && dataSize >= MINIMUM_DATA_POINTS) {
                        // only fire if its inside the chart area
                        if (xPos > leftPadding && yPos < bounds.height() - bottomPadding) {
                            // The column spacing matches xPosForDataPoint, and rounding picks the
                            // nearest column. For example, a width of 300 with 4 points gives a
                            // spacing of 100, and a tap 160px right of the axis gives 1.6, which
                            // rounds to index 2. Taps in the right padding can round past the last
                            // index, hence the clamp.
                            float xDelta = chartBounds.width() / (dataSize - 1);
                            int listPos = Math.round((xPos - leftPadding) / xDelta);
                            if (listPos > dataSize - 1) {
                                listPos = dataSize - 1;
                            }

                            boolean isMarketValuePoint = true;
                            Point pointPos = positionForDataPoint(listPos);

                            if (Constants.IS_SHOWCOSTLINE) {
                                // pick whichever of the two lines is closer to the touch
                                Point costPointPos = positionForCostDataPoint(listPos);
                                double distanceToPoint = Math.hypot(xPos - pointPos.x, yPos - pointPos.y);
                                double distanceToCostPoint = Math.hypot(xPos - costPointPos.x, yPos - costPointPos.y);
                                if (distanceToPoint > distanceToCostPoint) {
                                    pointPos = costPointPos;
                                    isMarketValuePoint = false;
                                }
                            }

                            // Shifts the point so it is relative to the view's centre. For
                            // example, in a 400x200 view, a point at (250,80) becomes (50,-20).
                            pointPos = new Point((int) (pointPos.x - bounds.centerX()), (int) (pointPos.y - bounds.centerY()));
                            callback.onPointSelected(data.get(listPos), pointPos, isMarketValuePoint);
                        } else {
                            callback.onNothingSelected();
                        }
                    }
                }
            } catch (NullPointerException npe){
                npe.printStackTrace();
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    public HistoricMarketValueChartView(Context context) {
        super(context);
        init(null, 0);
    }

    public HistoricMarketValueChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public HistoricMarketValueChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr);
    }

    private void init(AttributeSet attrs, int defStyle) {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.HistoricMarketValueChartView, defStyle, 0);

        // Each attribute falls back to the dp default given here when the layout does not set it.
        float lineWidth = a.getDimension(R.styleable.HistoricMarketValueChartView_lineWidth, dpToPx(2f));
        outerDotRadius = a.getDimension(R.styleable.HistoricMarketValueChartView_dotRadius, dpToPx(4f));
        float dotRingThickness = a.getDimension(R.styleable.HistoricMarketValueChartView_dotRingThickness, dpToPx(2f));
        // With the defaults, this is 4dp minus 2dp, so the white inner dot leaves a 2dp coloured
        // ring.
        innerDotRadius = outerDotRadius - dotRingThickness;

        int axesColor = a.getColor(R.styleable.HistoricMarketValueChartView_axesColor, Color.TRANSPARENT);
        showYAxisLabels = a.getBoolean(R.styleable.HistoricMarketValueChartView_showYAxisLabels, true);
        showDots = a.getBoolean(R.styleable.HistoricMarketValueChartView_showDots, true);
        a.recycle();

        textBounds = new Rect();

        xAxisLabelPadding = dpToPx(18);
        // The wider left padding leaves room for the value labels that are drawn to the left of
        // the vertical axis.
        leftPadding = showYAxisLabels ? dpToPx(50) : dpToPx(25);
        yAxisLabelPadding = dpToPx(7);
        rightPadding = dpToPx(28);
        // Leaves room above the plotting area for a dot's radius.
        topPadding = outerDotRadius;
        bottomPadding = dpToPx(20);
        markerWidth = dpToPx(8);

        // Set up paints
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setColor(ContextCompat.getColor(getContext(),R.color.my_investment_marketValue));
        linePaint.setStrokeCap(Paint.Cap.ROUND);

        costLinePaint = new Paint();
        costLinePaint.setAntiAlias(true);
        costLinePaint.setStyle(Paint.Style.STROKE);
        costLinePaint.setStrokeWidth(lineWidth);
        costLinePaint.setColor(ContextCompat.getColor(getContext(),R.color.my_investment_cost));
        costLinePaint.setStrokeCap(Paint.Cap.ROUND);

        axesPaint = new Paint();
        axesPaint.setAntiAlias(true);
        axesPaint.setStyle(Paint.Style.STROKE);
        axesPaint.setColor(axesColor);
        axesPaint.setStrokeWidth(dpToPx(1f));

        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        labelPaint.setColor(axesColor);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(dpToPx(9f));

        gradientPaint = new Paint();
        gradientPaint.setAntiAlias(true);
        gradientPaint.setStyle(Paint.Style.FILL);

        costGradientPaint = new Paint();
        costGradientPaint.setAntiAlias(true);
        costGradientPaint.setStyle(Paint.Style.FILL);

        innerDotPaint = new Paint();
        innerDotPaint.setAntiAlias(true);
        innerDotPaint.setStyle(Paint.Style.FILL);
        innerDotPaint.setColor(Color.WHITE);

        outerDotPaint = new Paint();
        outerDotPaint.setAntiAlias(true);
        outerDotPaint.setStyle(Paint.Style.FILL);
        outerDotPaint.setColor(ContextCompat.getColor(getContext(),R.color.my_investment_marketValue));

        costOuterDotPaint = new Paint();
        costOuterDotPaint.setAntiAlias(true);
        costOuterDotPaint.setStyle(Paint.Style.FILL);
        costOuterDotPaint.setColor(ContextCompat.getColor(getContext(),R.color.my_investment_cost));

        setOnTouchListener(touchListener);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Gradients run from 50% alpha at y=0 to fully transparent at the plotting area's height.
        // They are rebuilt here because that height depends on the view size.
        bounds = new RectF(0,0,w,h);
        chartBounds = new RectF(0, 0, w - (leftPadding + rightPadding), h - (topPadding + bottomPadding));
        int color = ContextCompat.getColor(getContext(), R.color.my_investment_marketValue);
        int gradientStartColor = ColorUtils.adjustAlpha(color, 0.5f);
        int gradientEndColor = ColorUtils.adjustAlpha(color, 0f);
        gradientPaint.setShader(new LinearGradient(0, 0, 0, chartBounds.height(), gradientStartColor, gradientEndColor, Shader.TileMode.CLAMP));

        color = ContextCompat.getColor(getContext(), R.color.my_investment_cost);
        gradientStartColor = ColorUtils.adjustAlpha(color, 0.5f);
        gradientEndColor = ColorUtils.adjustAlpha(color, 0f);
        costGradientPaint.setShader(new LinearGradient(0, 0, 0, chartBounds.height(), gradientStartColor, gradientEndColor, Shader.TileMode.CLAMP));
    }

    /**
     * A null list is ignored, and any earlier data stays on screen.
     */
    public void setData(List<MarketValuePoint> data) {
        if (data != null) {
            this.data = data;
            calculateDataRange();
            invalidate(); // force redraw!
        }
    }

    /**
     * The minimum starts at Integer.MAX_VALUE, so it never comes out above that value. Both series
     * feed the same extremes, so the two lines share one scale.
     */
    private void calculateDataRange() {
        maxValue = new BigDecimal(0);
        minValue = new BigDecimal(Integer.MAX_VALUE);

        for (MarketValuePoint dataPoint : data) {
            if (dataPoint.getInvestmentCost().compareTo(maxValue) > 0) {
                maxValue = dataPoint.getInvestmentCost();
            }
            if (dataPoint.getInvestmentCost().compareTo(minValue) < 0) {
                minValue = dataPoint.getInvestmentCost();
            }

            if (dataPoint.getMarketValue().compareTo(maxValue) > 0) {
                maxValue = dataPoint.getMarketValue();
            }
            if (dataPoint.getMarketValue().compareTo(minValue) < 0) {
                minValue = dataPoint.getMarketValue();
            }
        }

        // Add 10% headroom to the max, and take 10% off the min
        BigDecimal tolerance = maxValue.subtract(minValue).multiply(new BigDecimal(0.1));
        maxValue = maxValue.add(tolerance);
        minValue = minValue.subtract(tolerance);

        // Clamps the padded minimum at zero. For example, values from 50 to 1000 give a tolerance
        // of 95, so the minimum of -45 becomes 0 and the range becomes about 1095.
        if (minValue.compareTo(BigDecimal.ZERO) < 0) minValue = new BigDecimal(0);

        range = maxValue.subtract(minValue);
    }

    public void setCallback(HistoricMarketValueChartViewCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawAxes(canvas);

        if (data != null && data.size() >= MINIMUM_DATA_POINTS) {
            drawXAxisLabels(canvas);
            drawYAxisLabels(canvas);
            // The cost series is drawn before the market value series, so the market value line
            // and its dots sit on top.
            if(Constants.IS_SHOWCOSTLINE)
                drawCostData(canvas);
            drawData(canvas);
        } else {
            drawDummyAxisMarkers(canvas);
        }
    }

    /**
     * The horizontal axis lies along the bottom of the plotting area, at chartBounds.height() plus
     * topPadding. The vertical axis lies at leftPadding.
     */
    private void drawAxes(Canvas canvas) {
        // This code simply draws the X and Y axes for the chart, itself.
        canvas.drawLine(leftPadding, (chartBounds.height() + topPadding), (leftPadding + chartBounds.width()), (chartBounds.height() + topPadding), axesPaint);
        canvas.drawLine(leftPadding, topPadding, leftPadding, (chartBounds.height() + topPadding), axesPaint);
    }

    private void drawDummyAxisMarkers(Canvas canvas) {
        // Four x ticks fall at 0, 1/3, 2/3 and the full width. Six y ticks split the height into
        // five equal gaps.
        float xDelta = chartBounds.width() / (DUMMY_X_AXIS_MARKER_COUNT - 1);
        for (int i = 0; i < DUMMY_X_AXIS_MARKER_COUNT; i++) {
            drawXAxisMarker(canvas, i * xDelta + leftPadding);
        }
        float yDelta = chartBounds.height() / (DUMMY_Y_AXIS_MARKER_COUNT - 1);
        for (int i = 0; i < DUMMY_Y_AXIS_MARKER_COUNT; i++) {
            drawYAxisMarker(canvas, i * yDelta + topPadding);
        }
    }

    private void drawXAxisLabels(Canvas canvas) {
        int dataSize = data.size();
        for (int i = 0; i < dataSize; i++) {
            int xPos = xPosForDataPoint(i);
            drawXAxisMarker(canvas, xPos);
        }
        // Every point gets a tick, but only indexes 0, 3, 6 and so on get a month label. The label
        // baseline sits xAxisLabelPadding below the plotting area's height.
        float adjustedYPos = chartBounds.height() + xAxisLabelPadding;
        for (int i = 0; i < dataSize; i++) {
            if (i%3 == 0) { // This shows every 3rd month's name on the X axis to avoid the labels becoming too cramped
                canvas.drawText(data.get(i).getMonthAndYearDate(), xPosForDataPoint(i), adjustedYPos, labelPaint);
            }
        }
    }

    private void drawYAxisLabels(Canvas canvas) {
        // Lines are placed at multiples of the increment from zero up to the padded maximum,
        // skipping those below the padded minimum. When the range is zero, log10 gives negative
        // infinity and the increment comes out as 0, and the guard keeps the loop from never
        // ending.
        double incVal = yAxesLabelIncrements(range.doubleValue());
        if(incVal != 0) {
            for (double lineVal = 0; lineVal <= maxValue.doubleValue(); lineVal += incVal) {
                if (lineVal >= minValue.floatValue()) {
                    drawYAxisMarker(canvas, yPosForValue((float) lineVal));
                    if (showYAxisLabels) {
                        drawYAxisLabel(canvas, (float)lineVal);
                    }
                }
            }
        }
    }

    private void drawYAxisLabel(Canvas canvas, float value) {
        // The path runs from one label-width left of the axis to yAxisLabelPadding left of it, so
        // the label's right edge stays that far from the axis. The vertical offset of half the
        // text height centres the label on its tick.
        String label = formattedLabelValue(new BigDecimal(value));
        labelPaint.getTextBounds(label, 0, label.length(), textBounds);
        float yPos = yPosForValue(value);
        Path p = new Path();
        p.moveTo(leftPadding - textBounds.width() - yAxisLabelPadding, yPos);
        p.lineTo(leftPadding - yAxisLabelPadding, yPos);
        canvas.drawTextOnPath(label, p, 0, textBounds.height() / 2, labelPaint);
    }

    private String formattedLabelValue(BigDecimal value) {
        // Values below 1 and values from a million up use formatCurrency. Values from 1 up to just
        // under a million use the truncated format. For example, 25000 becomes 25 with a "k"
        // suffix through the truncated format.
        boolean truncate = true;
        String suffix;
        BigDecimal divisor;
        if (value.compareTo(new BigDecimal(1)) < 0) {
            truncate = false;
            suffix = "";
            divisor = new BigDecimal(1);
        } else if (value.compareTo(new BigDecimal(1000)) < 0) {
            suffix = "";
            divisor = new BigDecimal(1);
        } else if (value.compareTo(new BigDecimal(1000000)) < 0) {
            suffix = "k";
            divisor = new BigDecimal(1000);
        } else if (value.compareTo(new BigDecimal(1000000000)) < 0) {
            truncate = false;
            suffix = "m";
            divisor = new BigDecimal(1000000);
        } else if (value.compareTo(new BigDecimal(1000000000)) >= 0) {
            truncate = false;
            suffix = "b";
            divisor = new BigDecimal(1000000000);
        } else {
            suffix = "";
            divisor = new BigDecimal(1);
        }

        // Divides to four decimal places and rounds toward zero before formatting.
        BigDecimal newVal = value.divide(divisor, 4, BigDecimal.ROUND_DOWN);
        return truncate ? FormatHelper.formatCurrencyTruncated(newVal) + suffix
                : FormatHelper.formatCurrency(newVal) + suffix;
    }

    private void drawData(Canvas canvas) {
        Point lastPoint = null;

        Path gradientPath = new Path();
        // The fill path starts at the bottom-left, follows each point, drops back to the bottom
        // under the last point and closes. This shades the area under the line with the gradient.
        gradientPath.moveTo(leftPadding, chartBounds.height());
        int dataSize = data.size();
        for (int i = 0; i < dataSize; i++) {
            Point currentPoint = positionForDataPoint(i);
            if (lastPoint != null) {
                canvas.drawLine(lastPoint.x, lastPoint.y, currentPoint.x, currentPoint.y, linePaint);
            }
            gradientPath.lineTo(currentPoint.x, currentPoint.y);
            lastPoint = currentPoint;
        }
        // lastPoint is non-null here because onDraw only calls this method with at least
        // MINIMUM_DATA_POINTS points.
        gradientPath.lineTo(lastPoint.x, chartBounds.height());
        gradientPath.close();
        canvas.drawPath(gradientPath, gradientPaint);

        if (showDots) {
            // Draw dots
            for (int i = 0; i < dataSize; i++) {
                Point currentPoint = positionForDataPoint(i);
                canvas.drawCircle(currentPoint.x, currentPoint.y, outerDotRadius, outerDotPaint);
                canvas.drawCircle(currentPoint.x, currentPoint.y, innerDotRadius, innerDotPaint);
            }
        }
    }
    /**
     * Mirrors drawData for the investment cost values, using the cost paints. It is called first
     * so the market value line is drawn over it.
     */
    private void drawCostData(Canvas canvas) {
        Point lastPoint = null;

        Path gradientPath = new Path();
        gradientPath.moveTo(leftPadding, chartBounds.height());
        int dataSize = data.size();
        for (int i = 0; i < dataSize; i++) {
            Point currentPoint = positionForCostDataPoint(i);
            if (lastPoint != null) {
                canvas.drawLine(lastPoint.x, lastPoint.y, currentPoint.x, currentPoint.y, costLinePaint);
            }
            gradientPath.lineTo(currentPoint.x, currentPoint.y);
            lastPoint = currentPoint;
        }
        gradientPath.lineTo(lastPoint.x, chartBounds.height());
        gradientPath.close();
        canvas.drawPath(gradientPath, costGradientPaint);

        if (showDots) {
            // Draw dots
            for (int i = 0; i < dataSize; i++) {
                Point costCurrentPoint = positionForCostDataPoint(i);
                canvas.drawCircle(costCurrentPoint.x, costCurrentPoint.y, outerDotRadius, costOuterDotPaint);
                canvas.drawCircle(costCurrentPoint.x, costCurrentPoint.y, innerDotRadius, innerDotPaint);
            }
        }
    }

    private void drawXAxisMarker(Canvas canvas, float xPos) {
        // A tick markerWidth long, centred on the horizontal axis.
        canvas.drawLine(xPos, (chartBounds.height() - markerWidth / 2) + topPadding, xPos, (chartBounds.height() + markerWidth / 2) + topPadding, axesPaint);
    }

    private void drawYAxisMarker(Canvas canvas, float yPos) {
        // A tick markerWidth long, centred on the vertical axis.
        canvas.drawLine(leftPadding - markerWidth / 2, yPos, leftPadding + markerWidth / 2, yPos, axesPaint);
    }

    // Takes the raw max Y axis value and returns the increment (depending on the order of magnitude of the raw max value)
    // that will be used to calculate the (N+1) Y axes positions at which to draw them
    private double yAxesLabelIncrements(double maxY) {
        // For example, a span of 6000 gives a log of 3.78, which rounds up to 4. That gives 10000
        // and an increment of 1000, and because 6000 is above 5000 the increment doubles to 2000.
        // An exact 1000 gives a log of 3, then 100, then 200.
        double log = Math.log10(maxY);
        log = Math.ceil(log);
        double nextOrderOfMagnitude = Math.pow(10, log);
        double increment = nextOrderOfMagnitude / 10;

        if(maxY > nextOrderOfMagnitude / 2) {
            increment *=2;
        }
        return increment;
    }

    private Point positionForDataPoint(int index) {
        int xPos = xPosForDataPoint(index);
        // The pixel y is truncated to an int, as is x.
        int yPos = (int) yPosForValue(data.get(index).getMarketValue().floatValue());
        return new Point(xPos, yPos);
    }

    private Point positionForCostDataPoint(int index) {
        int xPos = xPosForDataPoint(index);
        int yPos = (int) yPosForCostValue(data.get(index).getInvestmentCost().floatValue());
        return new Point(xPos, yPos);
    }

    private int xPosForDataPoint(int index) {
        // Points are spaced evenly, so index 0 sits on the vertical axis and the last index sits
        // at leftPadding plus the plotting width.
        float xDelta = chartBounds.width() / (data.size() - 1);
        float x = xDelta * index + leftPadding;
        return (int) x;
    }

    private float yPosForValue(float value) {
        // Maps minValue to the bottom of the plotting area and maxValue to the top. With a zero
        // range, every value lands on the bottom line. For example, a height of 200 with bounds
        // 100 and 1300 gives a scale of 1/6, so 700 maps to 100 before topPadding is added.
        float scale = range.signum() == 0 ? 0f : chartBounds.height() / range.floatValue();
        float y = chartBounds.height() - (value - minValue.floatValue()) * scale;
        return y + topPadding;
    }

    private float yPosForCostValue(float value) {
        // Cost values use the same scale as market values, so the two lines can be compared
        // directly.
        return yPosForValue(value);
    }

    private float dpToPx(float value) {
        // Converts density-independent pixels to pixels using the display metrics of this view's
        // resources.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
