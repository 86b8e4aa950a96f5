/*
 * Every screen that extends this class gets four things. Its Resources object is built once from
 * the platform resources. It gets a status bar colour setter. A local broadcast receiver slides a
 * notification banner over the content view. Each user interaction restarts the application's
 * inactivity countdown. The receiver is registered only between onResume and onPause, so a banner
 * appears only on the screen in front.
 */
package com.lanvavel.swp.d2caccounts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;

import com.lanvavel.swp.d2caccounts.push.D2CPushReceiver;
import com.lanvavel.swp.d2caccounts.push.NotificationBannerFragment;

/**
 * Base of the signed-in screens: firm branding colours (Res), push banners while resumed and the
 * inactivity timer restart on every user interaction.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private Res mRes;

    /**
     * Each push broadcast adds a new NotificationBannerFragment carrying the message extra;
     * earlier banners are not removed here.
     */
    private final BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra(D2CPushReceiver.EXTRA_MESSAGE);
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.enter_from_top, R.anim.exit_to_top)
                    .add(android.R.id.content, NotificationBannerFragment.newInstance(message))
                    .commit();
        }
    };

    public void setStatusBarColor(int color) {
        // Window.setStatusBarColor exists only from API 21, so older devices keep their theme's
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(color);
        }
    }

    @Override
    public Resources getResources() {
        // Built once, lazily, so firm branding colours apply to every lookup of this screen.
        if (mRes == null) {
            mRes = new Res(super.getResources(), this);
        }
        return mRes;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with the unregister in onPause; registering again without it would deliver each
        // broadcast twice.
        LocalBroadcastManager.getInstance(this).registerReceiver(mNotificationReceiver,
                new IntentFilter(D2CPushReceiver.NOTIFICATION_INTENT));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mNotificationReceiver);
        super.onPause();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // restartUserInteractionTimeout removes the pending sign-out and posts it again ten
        // minutes ahead, so sign-out only fires after ten quiet minutes.
        D2CApplication.getInstance().restartUserInteractionTimeout();
    }
}
