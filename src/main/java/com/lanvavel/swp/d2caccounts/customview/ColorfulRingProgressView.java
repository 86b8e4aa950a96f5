/*
 * Draws a light grey full ring first, then over it a round-capped arc from twelve o'clock
 * clockwise, whose length is the percent and whose colour blends from the start colour to the end
 * colour. The ring is the largest centred square inside the padding. Both setters store the value
 * and invalidate, and onDraw builds a fresh shader each time.
 */
package com.lanvavel.swp.d2caccounts.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring whose arc, starting at twelve o'clock, is filled to a percentage with a colour sweep.
 */
public class ColorfulRingProgressView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private final float mStrokeWidth;
    private float mPercent;
    private int mStartColor = Color.GRAY;
    private int mEndColor = Color.GRAY;

    public ColorfulRingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 8dp in pixels; at density 2 the stroke is 16px.
        mStrokeWidth = 8 * getResources().getDisplayMetrics().density;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setFgColors(int startColor, int endColor) {
        mStartColor = startColor;
        mEndColor = endColor;
        invalidate();
    }

    /**
     * @param percent filled part of the ring, 0 to 100
     */
    public void setPercent(float percent) {
        // Out-of-range input is clamped, so -5 draws nothing and 140 draws a full ring.
        mPercent = Math.max(0f, Math.min(100f, percent));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = mStrokeWidth / 2f;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        // A stroke is centred on its path, so the oval is inset by half the stroke to keep it
        // inside the square; size 100 with a 16px stroke gives an oval from 8 to 92.
        mOval.set(left + half, top + half, left + size - half, top + size - half);

        // Clears the shader left by the previous frame's arc so the track is plain grey.
        mPaint.setShader(null);
        mPaint.setColor(Color.LTGRAY);
        canvas.drawArc(mOval, 0, 360, false, mPaint);

        if (mPercent > 0) {
            // The blend ends at percent/100 of the circle, so it always spans exactly the drawn
            // arc; at 25 it runs over the first quarter.
            SweepGradient gradient = new SweepGradient(mOval.centerX(), mOval.centerY(),
                    new int[]{mStartColor, mEndColor}, new float[]{0f, mPercent / 100f});
            Matrix matrix = new Matrix();
            // A SweepGradient starts at three o'clock, so turning it by -90 degrees lines its
            // start up with the arc's start.
            matrix.setRotate(-90, mOval.centerX(), mOval.centerY());
            gradient.setLocalMatrix(matrix);
            mPaint.setShader(gradient);
            // Start angle -90 is twelve o'clock; 25 percent sweeps 90 degrees, to three o'clock.
            canvas.drawArc(mOval, -90, 360 * mPercent / 100f, false, mPaint);
        }
    }
}
