package com.lanvavel.swp.d2caccounts.arcotlogin;

import static org.junit.Assert.assertNotNull;

import com.lanvavel.swp.d2caccounts.AppFlow;
import com.lanvavel.swp.d2caccounts.loading.LoadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;

/** Password login from a trusted device: device DNA, credential download, signed challenge, on to loading. */
@RunWith(RobolectricTestRunner.class)
public class PasswordLoginTest {

    @Test
    public void trustedDeviceLogsInToLoading() {
        ArcotLoginActivity login = AppFlow.openLogin();
        AppFlow.useTrustedDevice(AppFlow.CLIENT_DEVICE);
        AppFlow.typeAndLogIn(login, AppFlow.CLIENT, AppFlow.CLIENT_PASSWORD);
        assertNotNull(Host.follow(LoadingActivity.class));
    }
}
