/*
 * Shows a rotating spinner. The view's background is a bitmap of spokes with rising opacity, drawn
 * once at construction, and the whole view is turned in fixed steps while it is attached to a
 * window. The timer is created on attach and cancelled on detach, so no ticks run while the view
 * is off screen.
 */
package com.lanvavel.swp.d2caccounts.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.lanvavel.swp.d2caccounts.R;

import java.util.Timer;
import java.util.TimerTask;

public class ProgressSpinner extends View {

   /**
    * With 18 spokes the drawing step is 360 / 18 = 20 degrees.
    */
   private static final int SPOKE_COUNT = 18;

   private Timer mTimer;

   public ProgressSpinner(Context context) {
      super(context);
      init(context);
   }

   public ProgressSpinner(Context context, AttributeSet attrs) {
      super(context, attrs);
      init(context);
   }

   public ProgressSpinner(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      init(context);
   }

   private void init(Context context) {
      setBackground(makeBackgroundDrawable(context));
   }

   @Override
   protected void onAttachedToWindow() {
      super.onAttachedToWindow();
      // Ticks every 100 ms on a timer thread while attached to a window. The rotation goes through
      // post() because a view may only be changed on the UI thread. Each tick turns 20 degrees, one
      // spoke step, so a full turn takes 1.8 s.
      mTimer = new Timer();
      mTimer.scheduleAtFixedRate(new TimerTask() {
         @Override
         public void run() {
            ProgressSpinner.this.post(new Runnable() {
               @Override
               public void run() {
                  ProgressSpinner.this.setRotation(ProgressSpinner.this.getRotation() + 20);
               }
            });
         }
      }, 0, 100);
   }

   @Override
   protected void onDetachedFromWindow() {
      super.onDetachedFromWindow();
      // Cancelling stops further ticks. Nulling the field lets the next attach start a new timer,
      // since a cancelled Timer cannot be scheduled again.
      mTimer.cancel();
      mTimer = null;
   }

   private Drawable makeBackgroundDrawable(Context context) {
      int size = context.getResources().getDimensionPixelSize(R.dimen.loading_drawable_size);
      int spokeLength = context.getResources().getDimensionPixelSize(R.dimen.loading_drawable_spoke_length);
      int spokeWidth = context.getResources().getDimensionPixelSize(R.dimen.loading_drawable_spoke_width);
      int angle = 360 / SPOKE_COUNT;

      Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
      Canvas c = new Canvas(b);
      Paint p = new Paint();

      p.setStrokeWidth(spokeWidth);
      p.setColor(ContextCompat.getColor(context, R.color.primary));
      p.setAntiAlias(true);

      // Each line runs from the top centre down by spokeLength, then the canvas turns 20 degrees
      // about the centre for the next spoke. The alpha is set after drawing, so the first spoke
      // uses the colour's own alpha, the second 255 / 18 = 14, and the last 17 * 255 / 18 = 240.
      for (int i = 0; i < SPOKE_COUNT; ++i) {
         c.drawLine((size / 2), 0, (size / 2), spokeLength, p);
         c.rotate(angle, (size / 2), (size / 2));
         p.setAlpha((i + 1) * 255 / SPOKE_COUNT);
      }

      BitmapDrawable drawable = new BitmapDrawable(context.getResources(), b);
      return drawable;
   }
}
