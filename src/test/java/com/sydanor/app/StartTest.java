package com.sydanor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.sydanor.app.Activity.MainActivity;
import com.sydanor.app.Activity.SplashActivity;
import com.sydanor.app.Bean.UserVer;
import com.sydanor.app.Utils.MySpUtil;
import com.sydanor.standin.CloudStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The start: splash, the agreement dialog on a first run, the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private static final String NO_CLOUD = "http://127.0.0.1:1";
    private CloudStandIn mCloud;
    private String mBase;

    @Before
    public void startCloud() throws Exception {
        mCloud = new CloudStandIn();
        mBase = "http://127.0.0.1:" + mCloud.start(0);
        System.setProperty("sydanor.api", mBase);
    }

    @After
    public void stopCloud() {
        mCloud.stop();
        System.setProperty("sydanor.api", NO_CLOUD);
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** How many times the app opened its main screen, within ms from now. */
    private static int mainStarts(long ms) throws InterruptedException {
        AppStart.idle(ms);
        int starts = 0;
        for (Intent next = nextStarted(); next != null; next = nextStarted()) {
            if (next.getComponent() != null && MainActivity.class.getName().equals(next.getComponent().getClassName())) starts++;
        }
        return starts;
    }

    private static boolean agreementShown() {
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    private static void answerAgreement(int answer) throws InterruptedException {
        assertTrue(AppStart.waitFor(StartTest::agreementShown, 10000));
        ShadowDialog.getLatestDialog().findViewById(answer).performClick();
        ShadowDialog.reset();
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

        // a second run finds the agreement already given: no dialog, straight to the main screen, once,
        // also when the agreement reply comes after the splash's 3 s
        ShadowDialog.reset();
        while (nextStarted() != null) ;
        synchronized (mCloud) {             // the cloud answers after the splash's 3 s
            Robolectric.buildActivity(SplashActivity.class).setup();
            Thread.sleep(3500);
        }
        assertEquals(1, mainStarts(2000));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void onlyAnAgreedUserGoesOnAndOnce() throws Exception {
        // the agreement reply comes while the app is in the background: the dialog waits for the return
        Context ctx = RuntimeEnvironment.getApplication();
        AppStart.onTop(MainActivity.class);
        ActivityController<SplashActivity> first = Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(AppStart.waitFor(() -> MySpUtil.GetUserVer(ctx) != null, 10000));
        assertFalse(agreementShown());
        AppStart.onTop(SplashActivity.class);
        first.pause().stop().restart().resume();
        answerAgreement(R.id.tv_noagree);

        // declined, and the cloud can't be reached: the splash stays
        System.setProperty("sydanor.api", NO_CLOUD);
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(0, mainStarts(4000));

        // agreed, and the cloud can't be reached: the main screen opens once
        System.setProperty("sydanor.api", mBase);
        Robolectric.buildActivity(SplashActivity.class).setup();
        answerAgreement(R.id.tv_agree);
        assertEquals(1, mainStarts(0));
        System.setProperty("sydanor.api", NO_CLOUD);
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(1, mainStarts(4000));

        // changed terms that the user declines are asked for again on the next start
        System.setProperty("sydanor.api", mBase);
        UserVer earlier = MySpUtil.GetUserVer(ctx);
        earlier.mVerTerm = "0";
        MySpUtil.SaveUserVer(ctx, earlier);
        Robolectric.buildActivity(SplashActivity.class).setup();
        answerAgreement(R.id.tv_noagree);
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(AppStart.waitFor(StartTest::agreementShown, 10000));
        assertEquals(0, mainStarts(0));
    }
}
