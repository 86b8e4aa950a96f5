/*
 * Draws a ring-shaped pie chart from an AbsPieChartViewAdapter and labels one selected sector,
 * with its title and percentage in the middle. onSizeChanged must run before drawing or tapping,
 * because it sets the bounds and title box that onDraw, centerPointForSector and the tap handler
 * all read. Sectors start at 12 o'clock and run clockwise, and each sweep comes from
 * angleForSector. The tap handler maps a touch back to a sector with the same angle sums and
 * reports it through PieChartViewCallback. showNext, showPrevious and setSelectedSectorIndex
 * change which sector is labelled and redraw the view.
 */
package com.lanvavel.swp.d2caccounts.hmmii.piechart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.chartutils.ChartTouchListener;
import com.lanvavel.swp.d2caccounts.chartutils.TextRect;
import com.lanvavel.swp.d2caccounts.utils.Constants;
import com.lanvavel.swp.d2caccounts.utils.FormatHelper;

import java.math.BigDecimal;

public class PieChartView extends View {
    /**
     * Sector fill paint; its color is reset for every sector inside the drawing loop.
     */
    private Paint sectorPaint;
    private Paint innerCirclePaint;
    private Paint outerBorderPaint;
    private Paint titlePaint;
    private Paint percentagePaint;
    /**
     * Radius in pixels of the centre hole; zero by default, which gives a full pie with no hole.
     */
    private float innerCircleRadius;
    private float titleTextSize;
    private float titleTextSizeMin;
    private float titleTextSizeMedium;
    private TextRect textRect;
    /**
     * Box that holds the wrapped title; it is set in onSizeChanged and inset from the view size.
     */
    private Rect titleBounds;
    private float titleTextVerticalOffset;
    private RectF bounds;
    private float percentageTextVerticalOffset;
    private AbsPieChartViewAdapter adapter;

    private PieChartViewCallback callback;
    /**
     * Index of the sector whose title and percentage are drawn; it is also the value passed to
     * onCenterTapped.
     */
    private int selectedSectorIndex = 0;

    public PieChartView(Context context) {
        super(context);
        init(null, 0);
    }

    public PieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public PieChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Reads the styled attributes, with a 20 px default for each text size and for the title
     * offset and -10 px for the percentage offset, then builds every paint once so onDraw
     * allocates no paints.
     */
    private void init(AttributeSet attrs, int defStyle) {
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.PieChartView, defStyle, 0);
        final int innerCircleColor = a.getColor(R.styleable.PieChartView_pcv1InnerCircleColor, Color.TRANSPARENT);
        innerCircleRadius = a.getDimension(R.styleable.PieChartView_pcv0InnerCircleRadius, 0);
        titleTextSize = a.getDimension(R.styleable.PieChartView_pcv2TitleTextSize, 20);
        titleTextSizeMin = a.getDimension(R.styleable.PieChartView_pcv3TitleTextSizeMin, 20);
        titleTextSizeMedium = a.getDimension(R.styleable.PieChartView_pcv4TitleTextSizeMedium, 20);
        final float percentageTextSize = a.getDimension(R.styleable.PieChartView_pcv6PercentageTextSize, 20);
        titleTextVerticalOffset = a.getDimension(R.styleable.PieChartView_pcv5TitleTextVerticalOffset, 20);
        percentageTextVerticalOffset = a.getDimension(R.styleable.PieChartView_pcv7PercentageTextVerticalOffset, -10);
        a.recycle();

        sectorPaint = new Paint();
        sectorPaint.setAntiAlias(true);
        sectorPaint.setStyle(Paint.Style.FILL);

        outerBorderPaint = new Paint();
        outerBorderPaint.setAntiAlias(true);
        outerBorderPaint.setStyle(Paint.Style.STROKE);
        // The 3dp outer border is stroked in the inner circle's color, so it trims the outer edge
        // of the sectors with the same color as the hole.
        outerBorderPaint.setColor(innerCircleColor);
        final float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        outerBorderPaint.setStrokeWidth(px);

        innerCirclePaint = new Paint();
        innerCirclePaint.setAntiAlias(true);
        innerCirclePaint.setStyle(Paint.Style.FILL);
        innerCirclePaint.setColor(innerCircleColor);

        titlePaint = new Paint();
        titlePaint.setAntiAlias(true);
        titlePaint.setStyle(Paint.Style.FILL);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setTextSize(titleTextSize);
        titlePaint.setFakeBoldText(true);

        // TextRect is built on titlePaint, so the text sizes that drawTitle later sets on
        // titlePaint also apply to the wrapped title.
        textRect = new TextRect(titlePaint);

        percentagePaint = new Paint();
        percentagePaint.setAntiAlias(true);
        percentagePaint.setStyle(Paint.Style.FILL);
        percentagePaint.setTextAlign(Paint.Align.CENTER);
        percentagePaint.setTextSize(percentageTextSize);
        percentagePaint.setFakeBoldText(true);

        // onTouchListener is already non-null here, because field initializers run right after
        // super(context) and before init is called.
        setOnTouchListener(onTouchListener);
    }

    /**
     * No range check is made here; drawTitle and drawPercentage just skip drawing when the index
     * is not below the sector count.
     */
    public void setSelectedSectorIndex(int selectedSectorIndex) {
        this.selectedSectorIndex = selectedSectorIndex;
        invalidate();
    }

    /**
     * show next sector. after the last sector it wraps around to the first one
     *
     * @return index of selected sector
     */
    public int showNext() {
        if (adapter == null || adapter.getSectorCount() == 0) {
            return 0;
        }
        // Wraps with modulo; with 3 sectors, index 2 becomes (2+1)%3 = 0.
        selectedSectorIndex = (selectedSectorIndex + 1) % adapter.getSectorCount();
        invalidate();
        return selectedSectorIndex;
    }

    /**
     * show previous sector. before the first sector it wraps around to the last one
     *
     * @return index of selected sector
     */
    public int showPrevious() {
        if (adapter == null || adapter.getSectorCount() == 0) {
            return 0;
        }
        if (selectedSectorIndex == 0) {
            // Stepping back from 0 wraps to the last index, so with 3 sectors it goes to 2.
            selectedSectorIndex = adapter.getSectorCount() - 1;
        } else {
            selectedSectorIndex--;
        }
        invalidate();
        return selectedSectorIndex;
    }

    /**
     * Returns the middle of a sector's ring band, as an offset from the view centre rather than in
     * view coordinates; it needs an adapter and onSizeChanged to have run.
     */
    public Point centerPointForSector(int targetSector) {
        float angle = 0;
        for (int sector = 0; sector < targetSector; sector++) {
            angle += angleForSector(sector);
        }
        // Adds half of the target sweep to reach the sector's middle angle, and subtracts 90 so
        // that 0° points to 12 o'clock, as in drawSectors.
        angle += angleForSector(targetSector) / 2f - 90;

        float outerR = bounds.width() / 2f;
        float innerR = innerCircleRadius;
        // The radius is halfway between hole and rim; with an outer radius of 100 and an inner
        // radius of 40 it is 70.
        float radius = innerR + (outerR - innerR) / 2f;
        float x = radius * (float) Math.cos(Math.toRadians(angle));
        float y = radius * (float) Math.sin(Math.toRadians(angle));

        return new Point((int) x, (int) y);
    }

    public void setAdapter(AbsPieChartViewAdapter adapter) {
        this.adapter = adapter;
        invalidate();
    }

    public void setCallback(PieChartViewCallback callback) {
        this.callback = callback;
    }

    private final ChartTouchListener onTouchListener = new ChartTouchListener(getContext()) {
        @Override
        public void onTap(float x, float y) {
            if (adapter == null || callback == null) {
                return;
            }

            float touchedAngle;
            // Offsets from the view centre; screen y grows downward, so positive angles from atan2
            // run clockwise.
            float x2 = x - bounds.centerX(), y2 = y - bounds.centerY();
            float distance = (float) Math.sqrt(Math.pow(x - bounds.centerX(), 2f) + Math.pow(y - bounds.centerY(), 2f));
            // Taps outside the rim (radius = half the width) report nothing; taps in the hole
            // report a centre tap only when Constants.IS_HMMI_DRILLDOWN is set, and otherwise fall
            // through to the sector lookup.
            if (distance > bounds.width() / 2f) {
                callback.onNothingTapped();
            } else if (distance < innerCircleRadius && Constants.IS_HMMI_DRILLDOWN) {
                callback.onCenterTapped(selectedSectorIndex);
            } else {
                touchedAngle = (float) Math.toDegrees(Math.atan2(y2, x2));
                touchedAngle = (touchedAngle + 360f) % 360f;
                // atan2 gives -180..180 with 0 at 3 o'clock; the first step maps this to 0..360,
                // and adding 90 moves 0 to 12 o'clock. A tap straight above the centre (x2 = 0, y2
                // = -50) gives -90, then 270, then 0, which is the first sector.
                touchedAngle = (touchedAngle + 90f) % 360f;
                float angle = 0;
                // Picks the first sector whose running sweep total reaches the tap angle; if the
                // sweeps add up to less than that angle, no callback fires.
                for (int i = 0; i < adapter.getSectorCount(); i++) {
                    angle += angleForSector(i);
                    if (angle >= touchedAngle) {
                        callback.onSectorTapped(i);
                        return;
                    }
                }
            }
        }
    };

    /**
     * The formatted value is multiplied by 360, so a value of 0.25 gives a 90° sweep; every angle
     * sum in this view goes through here.
     */
    private float angleForSector(int sector) {
        final BigDecimal percent = FormatHelper.formatPercentTruncatedUpForPieChart(adapter.getPercentageForSector(sector));
        return percent.floatValue() * 360;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bounds = new RectF(0, 0, w, h);
        titleBounds = new Rect(0, 0, w, h);
        // Insets the title box by a quarter of (width minus hole radius) on each side; with w =
        // 400 and r = 80 the inset is 80, which leaves a 240 px wide box.
        float p = (w - innerCircleRadius) / 4;
        titleBounds.inset((int) p, (int) p);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // data was not provided yet
        if (adapter == null) {
            return;
        }

        // Order matters: the masks are painted over the sectors to cut the hole and the rim, and
        // the text is drawn last so it sits on top.
        drawSectors(canvas);
        drawMasks(canvas);
        drawTitle(canvas);
        drawPercentage(canvas);
    }

    private void drawSectors(Canvas canvas) {
        // Rotates by -90 so that arc angle 0, which Android puts at 3 o'clock, lands at 12
        // o'clock; the +90 at the end undoes it for the masks and text.
        canvas.rotate(-90, bounds.centerX(), bounds.centerY());
        float sectorStartAngle = 0;
        for (int i = 0; i < adapter.getSectorCount(); i++) {
            float sweepAngle = angleForSector(i);
            sectorPaint.setColor(adapter.getColorForSector(i));
            // A sweep of 360 or more is drawn as a full circle rather than as an arc path.
            if (sweepAngle >= 360f) {
                canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width() / 2f, sectorPaint);
            } else {
                Path path = new Path();
                // Starting at the centre makes arcTo join a line out to the arc, so the filled
                // path forms a wedge.
                path.moveTo(bounds.centerX(), bounds.centerY());
                path.arcTo(bounds, sectorStartAngle, sweepAngle);
                path.moveTo(bounds.centerX(), bounds.centerY());
                canvas.drawPath(path, sectorPaint);
            }
            sectorStartAngle += sweepAngle;
        }
        canvas.rotate(90, bounds.centerX(), bounds.centerY());
    }

    private void drawMasks(Canvas canvas) {
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width() / 2f, outerBorderPaint);
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), innerCircleRadius, innerCirclePaint);
    }

    private void drawTitle(Canvas canvas) {
        try {
            // Skips drawing when there is no data or the selected index is past the end.
            if (adapter == null || adapter.getSectorCount() == 0 || adapter.getSectorCount() <= selectedSectorIndex) {
                return;
            }
            titlePaint.setColor(adapter.getColorForSector(selectedSectorIndex));
            final String title = adapter.getTitleForSector(selectedSectorIndex);
            int length = title.length();
            // Picks a text size by title length: more than 32 characters uses the minimum size, 23
            // to 32 uses the medium size, and anything shorter uses the default; a 25-character
            // title therefore gets the medium size.
            if (length > 32) {
                titlePaint.setTextSize(titleTextSizeMin);
            } else if (length > 22) {
                titlePaint.setTextSize(titleTextSizeMedium);
            } else {
                titlePaint.setTextSize(titleTextSize);
            }
            final int h = textRect.prepare(title, titleBounds.width(), titleBounds.height());
            // Lifts the text by the height that prepare returned and then shifts it by the
            // configured offset.
            textRect.draw(canvas, titleBounds.centerX(), (int) (titleBounds.centerY() - h + titleTextVerticalOffset));
        } catch (IndexOutOfBoundsException iobe) {
            // Exceptions are caught here, so a failing adapter call does not stop onDraw from
            // going on to drawPercentage.
            iobe.printStackTrace();
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void drawPercentage(Canvas canvas) {
        try {
            if (adapter == null || adapter.getSectorCount() == 0 || adapter.getSectorCount() <= selectedSectorIndex) {
                return;
            }
            percentagePaint.setColor(adapter.getColorForSector(selectedSectorIndex));
            final String text = FormatHelper.formatPercentTruncatedUp(adapter.getPercentageForSector(selectedSectorIndex));
            // Text is centred on x, and its baseline sits percentageTextVerticalOffset pixels
            // below the centre; the -10 default raises it.
            canvas.drawText(text, bounds.centerX(), bounds.centerY() + percentageTextVerticalOffset, percentagePaint);
        } catch (IndexOutOfBoundsException iobe) {
            iobe.printStackTrace();
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String formatValueAsPercentageString(float value) {
        float percentage = 100 * value;
        int roundedPercentage = Math.round(percentage);
        return roundedPercentage + "%";
    }

    /**
     * PieChartViewCallback is used to handle the user interactions.
     */
    public interface PieChartViewCallback {

        /**
         * Will be called if user touched $index sector.
         *
         * @param index starts from zero.
         */
        void onSectorTapped(int index);

        /**
         * Receives the currently selected index, not a tapped sector, since a tap in the hole has
         * no sector.
         */
        void onCenterTapped(int index);

        /**
         * Will be called if user touched other than sectors.
         */
        void onNothingTapped();
    }

}
