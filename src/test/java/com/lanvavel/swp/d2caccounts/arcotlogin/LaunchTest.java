package com.lanvavel.swp.d2caccounts.arcotlogin;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanvavel.swp.d2caccounts.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;

/** The launcher activity reads the store page and, with no newer version, opens the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherLeadsToTheLoginScreen() {
        Host.boot();
        Host.launch(SplashActivity.class);
        ArcotLoginActivity login = Host.follow(ArcotLoginActivity.class);
        assertNotNull(login);
        assertTrue(login.findViewById(R.id.edtUserId).isShown());
        assertTrue(login.findViewById(R.id.btnLogin).isShown());
    }
}
