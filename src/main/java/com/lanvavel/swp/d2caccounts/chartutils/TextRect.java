package com.lanvavel.swp.d2caccounts.chartutils;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps text into lines that fit a box and draws them top-down with the given paint.
 */
public class TextRect {

    private final Paint mPaint;
    private final List<String> mLines = new ArrayList<>();
    private int mLineHeight;

    public TextRect(Paint paint) {
        mPaint = paint;
    }

    /**
     * Splits the text into word-wrapped lines no wider than maxWidth, keeping only as many lines
     * as fit in maxHeight.
     *
     * @return the height of the kept lines
     */
    public int prepare(String text, int maxWidth, int maxHeight) {
        mLines.clear();
        Paint.FontMetricsInt metrics = mPaint.getFontMetricsInt();
        mLineHeight = metrics.descent - metrics.ascent;
        int maxLines = mLineHeight > 0 ? Math.max(1, maxHeight / mLineHeight) : 1;
        String line = "";
        for (String word : text.trim().split("\\s+")) {
            String candidate = line.isEmpty() ? word : line + " " + word;
            if (line.isEmpty() || mPaint.measureText(candidate) <= maxWidth) {
                line = candidate;
            } else {
                mLines.add(line);
                line = word;
            }
        }
        if (!line.isEmpty()) {
            mLines.add(line);
        }
        while (mLines.size() > maxLines) {
            mLines.remove(mLines.size() - 1);
        }
        return mLines.size() * mLineHeight;
    }

    /**
     * Draws the prepared lines from top y; x is where each line is anchored by the paint's align.
     */
    public void draw(Canvas canvas, int x, int y) {
        int baseline = y - mPaint.getFontMetricsInt().ascent;
        for (String line : mLines) {
            canvas.drawText(line, x, baseline, mPaint);
            baseline += mLineHeight;
        }
    }
}
