/*
 * Each rebuild creates every cell view once and keeps them in a grid. Scrolling never lays the
 * cells out again. scrollTo shifts body cells on both axes, header-row cells only sideways,
 * left-column cells only up and down, and the corner not at all. dispatchDraw paints four clipped
 * regions, with the body first and the fixed parts on top of it. Drags past touch slop move the
 * content through scrollBy. On release, an OverScroller fling is driven frame by frame from
 * computeScroll. Every change of vertical offset is reported to the ICustomScrollListener with the
 * current maximum.
 */
package com.lanvavel.swp.tablefixheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;

import com.lanvavel.swp.tablefixheaders.adapters.BaseTableAdapter;

/**
 * A scrolling table whose header row (row -1) stays fixed vertically and whose left column
 * (column -1) stays fixed horizontally. Every cell comes from a BaseTableAdapter as a child view.
 */
public class TableFixHeaders extends ViewGroup {

    /**
     * Supplies counts, sizes and views, with the header row as row -1 and the left column as
     * column -1.
     */
    private BaseTableAdapter mAdapter;
    private ICustomScrollListener mListener;
    /* Indexed [row + 1][column + 1], like the two size arrays. */
    private View[][] mCells = new View[0][0];
    /**
     * mWidths[c] is the width of adapter column c - 1 and mHeights[r] the height of adapter row r
     * - 1; both are fixed at rebuild and used as exact measure sizes.
     */
    private int[] mWidths = new int[0];
    private int[] mHeights = new int[0];
    /**
     * Body offset in pixels; scrollTo keeps it within 0 to the maximum, and the laid-out cells are
     * already shifted by it.
     */
    private int mScrollX;
    private int mScrollY;
    /**
     * Last touch position taken into account by the drag; it only advances by whole pixels
     * actually scrolled.
     */
    private float mLastX;
    private float mLastY;
    /**
     * True from the moment a gesture passes the slop, or lands on a running fling, until up or
     * cancel; it is also what onInterceptTouchEvent returns.
     */
    private boolean mDragging;
    private final int mTouchSlop;
    private final int mMinFling;
    private final int mMaxFling;
    private final OverScroller mScroller;
    /**
     * Obtained at the first event of a gesture and recycled in endDrag.
     */
    private VelocityTracker mVelocityTracker;

    /**
     * A data change rebuilds every cell but keeps the scroll offset; onLayout then pulls the
     * offset back if the table got smaller.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }
    };

    public TableFixHeaders(Context context) {
        this(context, null);
    }

    public TableFixHeaders(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration config = ViewConfiguration.get(context);
        mTouchSlop = config.getScaledTouchSlop();
        mMinFling = config.getScaledMinimumFlingVelocity();
        mMaxFling = config.getScaledMaximumFlingVelocity();
        mScroller = new OverScroller(context);
    }

    /**
     * Shows the adapter's cells from the top left corner and rebuilds them whenever it changes.
     */
    public void setAdapter(BaseTableAdapter adapter) {
        // Detaching first stops the old adapter's changes from rebuilding this table.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        // Stops a running fling so it does not keep scrolling the new content.
        mScroller.forceFinished(true);
        // The reset is reported only when the vertical offset was not already 0; a horizontal
        // reset is never reported.
        boolean moved = mScrollY != 0;
        mScrollX = 0;
        mScrollY = 0;
        rebuild();
        if (moved && mListener != null) {
            // maxScrollY here already uses the new heights, but still the view's current height,
            // since layout has not run yet.
            mListener.scrollData(0, maxScrollY());
        }
    }

    public void setCustomListener(ICustomScrollListener listener) {
        mListener = listener;
    }

    /**
     * Discards every cell and asks for new views with convertView null, so nothing is reused and
     * the cost grows with rows times columns; a row count of 50 and a column count of 6 means 51 ×
     * 6 = 306 getView calls.
     */
    private void rebuild() {
        // The InLayout variants do not request a layout on each change; the single requestLayout
        // at the end covers them.
        removeAllViewsInLayout();
        // A null adapter gives a 0 × 0 grid, so the measure, layout and draw loops do nothing.
        int rows = mAdapter == null ? 0 : mAdapter.getRowCount() + 1;
        // the adapters' column count includes the left column -1 (their headings and widths start with it)
        int cols = mAdapter == null ? 0 : mAdapter.getColumnCount();
        mWidths = new int[cols];
        mHeights = new int[rows];
        mCells = new View[rows][cols];
        for (int c = 0; c < cols; c++) {
            // Array index c holds adapter column c - 1, so c = 0 asks getWidth(-1), the left
            // column.
            mWidths[c] = mAdapter.getWidth(c - 1);
        }
        for (int r = 0; r < rows; r++) {
            mHeights[r] = mAdapter.getHeight(r - 1);
            for (int c = 0; c < cols; c++) {
                // Row 0 asks getView(-1, ...), the header row; the corner cell is getView(-1, -1).
                mCells[r][c] = mAdapter.getView(r - 1, c - 1, null, this);
            }
        }
        // Added in drawing order, so touches on the fixed headers reach them before the body.
        addCells(1, rows, 1, cols);
        // Math.min makes the range empty when there are no rows or columns, instead of reading
        // mCells[0].
        addCells(0, Math.min(1, rows), 1, cols);
        addCells(1, rows, 0, Math.min(1, cols));
        addCells(0, Math.min(1, rows), 0, Math.min(1, cols));
        requestLayout();
        invalidate();
    }

    private void addCells(int rowFrom, int rowTo, int colFrom, int colTo) {
        for (int r = rowFrom; r < rowTo; r++) {
            for (int c = colFrom; c < colTo; c++) {
                View v = mCells[r][c];
                LayoutParams params = v.getLayoutParams();
                // The adapter's own layout params are kept when given; preventRequestLayout is
                // true because rebuild requests one layout at the end.
                addViewInLayout(v, -1, params != null ? params : generateDefaultLayoutParams(), true);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int r = 0; r < mHeights.length; r++) {
            for (int c = 0; c < mWidths.length; c++) {
                // Each cell is forced to exactly its column width and row height, whatever size it
                // would want.
                mCells[r][c].measure(MeasureSpec.makeMeasureSpec(mWidths[c], MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(mHeights[r], MeasureSpec.EXACTLY));
            }
        }
        // Asks for the full content size; resolveSize caps it at an AT_MOST limit or takes an
        // EXACTLY size.
        setMeasuredDimension(resolveSize(sum(mWidths), widthMeasureSpec),
                resolveSize(sum(mHeights), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Only the upper bound is enforced here. With heights totalling 1000 in a view 800 tall
        // the maximum is 200, so a kept offset of 350 drops to 200.
        int y = Math.min(mScrollY, maxScrollY());
        // Only a vertical clamp is reported, as in scrollTo.
        boolean moved = y != mScrollY;
        mScrollX = Math.min(mScrollX, maxScrollX());
        mScrollY = y;
        int top = 0;
        for (int row = 0; row < mHeights.length; row++) {
            // Row 0 stays at the top. With heights 40, 30, 30 and offset 20, row 1 sits at 20 and
            // row 2 at 50; the part of row 1 above 40 is clipped under the header.
            int cellTop = row == 0 ? 0 : top - mScrollY;
            int left = 0;
            for (int c = 0; c < mWidths.length; c++) {
                // Column 0 stays at the left edge; every other column is pulled left by the
                // horizontal offset.
                int cellLeft = c == 0 ? 0 : left - mScrollX;
                mCells[row][c].layout(cellLeft, cellTop, cellLeft + mWidths[c], cellTop + mHeights[row]);
                left += mWidths[c];
            }
            top += mHeights[row];
        }
        // Tells the listener about the clamped vertical offset.
        if (moved && mListener != null) {
            mListener.scrollData(mScrollY, maxScrollY());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Nothing is drawn without at least a header row and a left column; the check also guards
        // the reads of mWidths[0] and mHeights[0].
        if (mHeights.length == 0 || mWidths.length == 0) {
            return;
        }
        int w0 = mWidths[0];
        int h0 = mHeights[0];
        int w = getWidth();
        int h = getHeight();
        // The body is clipped to the area right of and below the fixed parts, so scrolled cells
        // never show behind them.
        drawCells(canvas, 1, mHeights.length, 1, mWidths.length, w0, h0, w, h);
        // The header row is clipped to the strip right of the corner; its cells have only moved
        // sideways.
        drawCells(canvas, 0, 1, 1, mWidths.length, w0, 0, w, h0);
        // The left column is clipped to the strip below the corner; its cells have only moved up
        // and down.
        drawCells(canvas, 1, mHeights.length, 0, 1, 0, h0, w0, h);
        // The corner is drawn last, over the ends of both fixed strips.
        drawCells(canvas, 0, 1, 0, 1, 0, 0, w0, h0);
    }

    private void drawCells(Canvas canvas, int rowFrom, int rowTo, int colFrom, int colTo,
                           int left, int top, int right, int bottom) {
        // save and restore keep each region's clip from carrying into the next.
        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        long time = getDrawingTime();
        for (int r = rowFrom; r < rowTo; r++) {
            for (int c = colFrom; c < colTo; c++) {
                View v = mCells[r][c];
                // Skips cells wholly outside the region, such as rows scrolled out of view.
                if (v.getRight() > left && v.getLeft() < right && v.getBottom() > top && v.getTop() < bottom) {
                    drawChild(canvas, v, time);
                }
            }
        }
        canvas.restore();
    }

    @Override
    public void scrollBy(int x, int y) {
        // Passes an absolute target so that clamping happens only in scrollTo.
        scrollTo(mScrollX + x, mScrollY + y);
    }

    /**
     * Moves the body (and the header row or left column along one axis) to the clamped offset.
     */
    @Override
    public void scrollTo(int x, int y) {
        // With a maximum of 300, a target of 350 becomes 300 and -10 becomes 0.
        x = Math.max(0, Math.min(x, maxScrollX()));
        y = Math.max(0, Math.min(y, maxScrollY()));
        // A positive dx means moving back toward the start; going from 100 to 60 gives dx 40, so
        // body cells shift 40px right.
        int dx = mScrollX - x;
        int dy = mScrollY - y;
        // No change means no redraw and no listener call; fling frames that hit an edge end here.
        if (dx == 0 && dy == 0) {
            return;
        }
        mScrollX = x;
        mScrollY = y;
        // Moving the existing children instead of laying them out again keeps scrolling cheap; the
        // r and c checks leave the fixed row and column in place on their fixed axis.
        for (int r = 0; r < mHeights.length; r++) {
            for (int c = 0; c < mWidths.length; c++) {
                if (c > 0) {
                    mCells[r][c].offsetLeftAndRight(dx);
                }
                if (r > 0) {
                    mCells[r][c].offsetTopAndBottom(dy);
                }
            }
        }
        invalidate();
        // Only vertical movement is reported, matching ICustomScrollListener.
        if (dy != 0 && mListener != null) {
            mListener.scrollData(mScrollY, maxScrollY());
        }
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // A negative direction asks about moving toward the start, a positive one toward the end.
        return direction < 0 ? mScrollX > 0 : mScrollX < maxScrollX();
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return direction < 0 ? mScrollY > 0 : mScrollY < maxScrollY();
    }

    private int maxScrollX() {
        // Widths totalling 900 in a view 600 wide give 300; content narrower than the view gives
        // 0.
        return Math.max(0, sum(mWidths) - getWidth());
    }

    private int maxScrollY() {
        return Math.max(0, sum(mHeights) - getHeight());
    }

    private static int sum(int[] values) {
        int total = 0;
        for (int v : values) {
            total += v;
        }
        return total;
    }

    @Override
    public void computeScroll() {
        // True while the fling is still running; each frame jumps to the scroller's position and
        // schedules the next frame.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Tracking starts here so velocity also counts the moves made before the gesture was taken
        // from a child.
        track(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = ev.getX();
                mLastY = ev.getY();
                // A touch that lands on a running fling stops it and is taken at once as a drag
                // instead of reaching a child as a tap.
                mDragging = !mScroller.isFinished();
                mScroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfMoved(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                break;
            default:
                break;
        }
        // Returning true takes the rest of the gesture from the child, which then receives
        // ACTION_CANCEL.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = ev.getX();
                mLastY = ev.getY();
                mScroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // This method is reached directly when no child took the touch, so the slop check
                // is needed here too.
                if (!mDragging) {
                    startDragIfMoved(ev);
                }
                if (mDragging) {
                    // The distance since the last consumed point, cut to whole pixels.
                    int dx = (int) (mLastX - ev.getX());
                    int dy = (int) (mLastY - ev.getY());
                    // Advancing by the cut amount carries fractions forward: with the last point
                    // at 100.0 and the touch at 97.6, dx is 2 and the last point becomes 98.0; a
                    // next touch at 97.0 then gives dx 1.
                    mLastX -= dx;
                    mLastY -= dy;
                    scrollBy(dx, dy);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    // Velocity in pixels per second, capped at the system maximum.
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFling);
                    int vx = (int) mVelocityTracker.getXVelocity();
                    int vy = (int) mVelocityTracker.getYVelocity();
                    // Either axis above the minimum starts a fling; velocities are negated because
                    // a finger moving left raises the offset.
                    if (Math.abs(vx) > mMinFling || Math.abs(vy) > mMinFling) {
                        // Bounds of 0 to the maximum stop the fling at the edges with no
                        // overscroll.
                        mScroller.fling(mScrollX, mScrollY, -vx, -vy, 0, maxScrollX(), 0, maxScrollY());
                        postInvalidateOnAnimation();
                    }
                }
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                break;
            default:
                break;
        }
        // Always true, so the table keeps receiving the gesture even when its touch hit no child.
        return true;
    }

    private void startDragIfMoved(MotionEvent ev) {
        // Either axis past the slop starts the drag; resetting the last point to here stops the
        // slop distance from jumping the content.
        if (Math.abs(ev.getX() - mLastX) > mTouchSlop || Math.abs(ev.getY() - mLastY) > mTouchSlop) {
            mDragging = true;
            mLastX = ev.getX();
            mLastY = ev.getY();
            // Asks the ancestors not to take the gesture away while this table drags.
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
    }

    private void track(MotionEvent ev) {
        // The first event of a gesture obtains a tracker; a new touch on a tracker that was not
        // recycled clears the old samples.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mVelocityTracker.clear();
        }
        mVelocityTracker.addMovement(ev);
    }

    private void endDrag() {
        // Recycling the tracker here means the next gesture obtains a fresh one in track.
        mDragging = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
}
