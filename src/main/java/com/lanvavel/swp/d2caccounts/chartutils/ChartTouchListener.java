package com.lanvavel.swp.d2caccounts.chartutils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener for charts that reports a single tap, in view coordinates, through onTap.
 */
public abstract class ChartTouchListener implements View.OnTouchListener {

    private final GestureDetector mGestureDetector;

    public ChartTouchListener(Context context) {
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }
        });
    }

    public abstract void onTap(float x, float y);

    /**
     * Always consumes the event, so the whole gesture (and its closing tap) reaches the detector.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        return true;
    }
}
