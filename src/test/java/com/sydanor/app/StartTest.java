package com.sydanor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.sydanor.app.Activity.MainActivity;
import com.sydanor.app.Activity.SplashActivity;
import com.sydanor.standin.CloudStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The start: splash, the agreement dialog on a first run, the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private CloudStandIn mCloud;

    @Before
    public void startCloud() throws Exception {
        mCloud = new CloudStandIn();
        System.setProperty("sydanor.api", "http://127.0.0.1:" + mCloud.start(0));
    }

    @After
    public void stopCloud() {
        mCloud.stop();
        System.setProperty("sydanor.api", "http://127.0.0.1:1");
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void firstRunAsksAgreementThenMainShowsDevices() throws Exception {
        AppStart.onTop(SplashActivity.class);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(AppStart.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing(), 10000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_agree).performClick();
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        AppStart.idle(500);
        assertTrue(activity.isFragmentTop("MainDevice"));

        // a second run finds the agreement already given: no dialog, straight to the main screen
        ShadowDialog.reset();
        while (nextStarted() != null) ;
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(AppStart.waitFor(() -> {
            Intent next = nextStarted();    // the main screen's own requests (permissions) are passed over
            return next != null && next.getComponent() != null
                    && MainActivity.class.getName().equals(next.getComponent().getClassName());
        }, 10000));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
