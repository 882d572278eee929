/*
 * UI tests of the Me tab's pages, run in Robolectric on an app that AppRun starts and signs into a
 * new account before each test. openMe and openMeRow start MainActivity and open a page. click and
 * row lay out a RecyclerView so its rows exist, then tap a view inside one of them. AppStart.run
 * polls a condition until it holds or a time limit passes, usually isFragmentTop with a page name.
 * Screens launched outside MainActivity are read back as Intents through next, and the expected
 * links start with the address that api reads. The cloud behind AppRun provides the version,
 * document and feedback replies checked here.
 */
package com.sydanor.app;

import static com.sydanor.app.AppStart.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.sydanor.app.Activity.MainActivity;
import com.sydanor.app.Activity.SpeakerActivity;
import com.sydanor.app.Utils.MySpUtil;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The Me tab's pages: About, Help, Feedback, Settings, Network check, and the web page screen. */
@RunWith(RobolectricTestRunner.class)
public class OtherPagesTest {
    private AppRun mRun;
    /**
     * Set by openMe; page, row and click all read it, so every test opens the main screen before
     * using them.
     */
    private MainActivity mMain;

    @Before
    public void setUp() throws Exception {
        mRun = new AppRun();
        // Each test gets its own logged-in account, whose token the FAQ link below must carry.
        mRun.signUpAndLogIn("me@job15.test", "secret123");
    }

    @After
    public void tearDown() {
        mRun.stop();
    }

    @Test
    public void aboutOffersNewerVersionAndOpensAgreementsFromTheReply() throws Exception {
        // an older app is installed than the one the cloud offers (version_code 1)
        Context app = RuntimeEnvironment.getApplication();
        // An installed versionCode of 0 is below the offered 1, so About must show the update dot
        // and open the update dialog on a tap.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        openMe();
        // nothing stored yet: the About page must keep the terms it fetches itself
        MySpUtil.removeItem(app, MySpUtil.FILE_APP, MySpUtil.KEY_PRIVACY);
        // Row 1 of the Me menu is About; openMeRow(1, "About") relies on the same position.
        click(R.id.menu_funcs, 1, R.id.layout_menu_item);
        // Waits up to 5 s for the page to be on top, the user version to be stored and the dot on
        // row 1 to show.
        assertTrue(run(() -> mMain.isFragmentTop("About") && MySpUtil.GetUserVer(app) != null && row(R.id.rv_about_list, 1)
                .findViewById(R.id.tv_source_dian).getVisibility() == View.VISIBLE, 5000));

        click(R.id.rv_about_list, 1, R.id.layout_menu_item);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Current release", ((TextView) dialog.findViewById(R.id.tv_Update_content)).getText().toString());
        dialog.findViewById(R.id.tv_version_determine).performClick();
        // next skips the permission requests; the download must be an ACTION_VIEW intent for the
        // apk under the cloud's address.
        Intent download = next();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(api() + "/download/app.apk", download.getDataString());

        // Rows 2 and 3 open the privacy and terms documents; the web screen gets the url in the
        // "bundle" extra.
        click(R.id.rv_about_list, 2, R.id.layout_menu_item);
        assertEquals(api() + "/doc/privacy.html", next().getBundleExtra("bundle").getString("url"));
        click(R.id.rv_about_list, 3, R.id.layout_menu_item);
        assertEquals(api() + "/doc/term.html", next().getBundleExtra("bundle").getString("url"));
    }

    @Test
    public void aboutSaysLatestWhenTheCloudOffersTheInstalledVersion() throws Exception {
        openMeRow(1, "About");
        // A condition that never holds just lets 1000 ms of app work run; the false result is
        // ignored on purpose.
        run(() -> false, 1000);                          // the version reply has come
        // With no versionCode override, the installed and offered versions match, so there is no
        // dot and the tap gives a toast instead of a dialog.
        assertEquals(View.GONE, row(R.id.rv_about_list, 1).findViewById(R.id.tv_source_dian).getVisibility());
        click(R.id.rv_about_list, 1, R.id.layout_menu_item);
        assertEquals(mMain.getString(R.string.It_is_currently_the_latest_version), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helpOpensFaqTopicsAndFeedback() throws Exception {
        openMe();
        click(R.id.menu_funcs, 0, R.id.layout_menu_item);
        Intent faq = next();
        assertEquals(SpeakerActivity.class.getName(), faq.getComponent().getClassName());
        // The FAQ link must end with the language and this account's token as query parameters.
        assertTrue(faq.getBundleExtra("bundle").getString("url").endsWith("/web/app/faq?lang=en&token=" + mRun.mToken));

        // the help centre page: nothing in the app opens it by its name "Help"
        mMain.gotoPage("Help", null, pers.julio.notepad.PageSwitcher.Bean.PageAnim.slide);
        run(() -> mMain.isFragmentTop("Help"), 2000);
        page().findViewById(R.id.ll_help_network).performClick();
        // The network row opens the web screen with speakerIndex 21 in its "bundle" extra.
        assertEquals(21, next().getBundleExtra("bundle").getInt("speakerIndex"));
        page().findViewById(R.id.tv_feedback_questions).performClick();
        assertTrue(run(() -> mMain.isFragmentTop("FeedBack"), 2000));
    }

    @Test
    public void feedbackNeedsContentKeeps300AndIsStored() throws Exception {
        openMe();
        mMain.gotoPage("Help", null, pers.julio.notepad.PageSwitcher.Bean.PageAnim.slide);
        run(() -> mMain.isFragmentTop("Help"), 2000);
        page().findViewById(R.id.tv_feedback_questions).performClick();
        run(() -> mMain.isFragmentTop("FeedBack"), 2000);
        EditText input = page().findViewById(R.id.et_feedback_input);

        // Whitespace alone counts as no content: the submit is refused with the feedback_content
        // toast.
        input.setText("   ");
        page().findViewById(R.id.btn_feedback_submit).performClick();
        assertEquals(mMain.getString(R.string.feedback_content), ShadowToast.getTextOfLatestToast());

        // Builds 305 'x' characters (305 zero chars, then replaced) to check that the field keeps
        // only 300 and the counter reads 300/300.
        input.setText(new String(new char[305]).replace('\0', 'x'));
        assertEquals(300, input.length());
        assertEquals("300/300", ((TextView) page().findViewById(R.id.et_feedback_text_num)).getText().toString());

        input.setText("The lamp flickers at night");
        page().findViewById(R.id.btn_feedback_submit).performClick();
        // Submission is asynchronous, so the test waits for the success toast before reading the
        // first feedback the cloud stored.
        assertTrue(run(() -> mMain.getString(R.string.submitted_successfully).equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("The lamp flickers at night", mRun.mCloud.getFeedback().get(0).getString("content"));
    }

    @Test
    public void settingsClearCacheTogglesAndLogOut() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        openMeRow(2, "Setting");

        // Row 0 clears the cache, after which that row's state must read "0K".
        click(R.id.setting_functions, 0, R.id.setting_item);
        assertEquals(mMain.getString(R.string.cache_cleaned), ShadowToast.getTextOfLatestToast());
        assertEquals("0K", ((TextView) row(R.id.setting_functions, 0).findViewById(R.id.setting_state)).getText().toString());

        ToggleButton shock = page().findViewById(R.id.tb_shock);
        // Reads the current setting first, so the check holds whichever way vibration feedback
        // starts.
        boolean vibrate = MySpUtil.getIsVibrationFeedback(app);
        shock.performClick();
        assertEquals(!vibrate, MySpUtil.getIsVibrationFeedback(app));

        ToggleButton scan = page().findViewById(R.id.tb_join_blacklist);
        // Makes sure scanning starts switched on, so the next click takes the switching-off path
        // that asks for confirmation.
        if (!scan.isChecked()) scan.performClick();
        scan.performClick();                                 // off asks first; cancel keeps it off
        mMain.findViewById(R.id.tv_cancel).performClick();
        assertFalse(MySpUtil.getIsScanningEquipment(app));
        // Switching on again needs no dialog: the setting is stored right after the click.
        scan.performClick();
        assertTrue(MySpUtil.getIsScanningEquipment(app));

        // Row 1 opens the network check page; back must return to Setting before the log-out step.
        click(R.id.setting_functions, 1, R.id.setting_item);
        assertTrue(run(() -> mMain.isFragmentTop("NetworkMonitoring"), 2000));
        mMain.onBackPressed();
        run(() -> mMain.isFragmentTop("Setting"), 2000);

        page().findViewById(R.id.tv_log_out).performClick();
        // Confirming the log-out must land on Login and leave the stored user with an empty token.
        mMain.findViewById(R.id.tv_confirm).performClick();
        assertTrue(run(() -> mMain.isFragmentTop("Login"), 2000));
        assertEquals("", MySpUtil.getUser(app).getToken());
    }

    @Test
    public void networkCheckReadsConnectivityAndPingsTheServer() throws Exception {
        openMeRow(2, "Setting");
        click(R.id.setting_functions, 1, R.id.setting_item);
        run(() -> mMain.isFragmentTop("NetworkMonitoring"), 2000);
        View page = page();
        // The ping answer can take up to 10 s; the connection mark is then expected to be visible
        // already.
        assertTrue(run(() -> page.findViewById(R.id.iv_complete_ping).getVisibility() == View.VISIBLE, 10000));
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_complete).getVisibility());
        assertEquals(mMain.getString(R.string.Network_connection_is_normal), ((TextView) page.findViewById(R.id.tv_text)).getText().toString());
    }

    @Test
    public void webPageShowsTimeoutReloadsAndGoesBackThroughHistory() throws Exception {
        openMeRow(1, "About");
        click(R.id.rv_about_list, 2, R.id.layout_menu_item);

        // connected, but not through Wi-Fi or mobile data: the page cannot load
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = cm.getActiveNetworkInfo();
        // Connected over Ethernet: the page's timeout panel must show and no url must be loaded.
        // The earlier info is kept in mobile to restore it.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        // startNext builds the activity from the intent that the About row started.
        SpeakerActivity web = AppRun.startNext();
        WebView webView = web.findViewById(R.id.speaker_webview);
        assertEquals(View.VISIBLE, web.findViewById(R.id.ll_load_timeout).getVisibility());
        assertNull(shadowOf(webView).getLastLoadedUrl());

        shadowOf(cm).setActiveNetworkInfo(mobile);
        web.findViewById(R.id.tv_reload).performClick();
        assertEquals(View.GONE, web.findViewById(R.id.ll_load_timeout).getVisibility());
        // Once the earlier connection is back, reload hides the timeout panel and loads the
        // privacy link.
        assertEquals(api() + "/doc/privacy.html", shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).pushEntryToHistory(webView.getUrl());          // the web engine keeps its history

        // a link followed inside the page, then back steps through the history, then closes
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, new android.webkit.WebResourceRequest() {
            // Only getUrl carries data; the other answers describe a GET in the main frame that
            // the user tapped.
            public android.net.Uri getUrl() { return android.net.Uri.parse(api() + "/doc/term.html"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return null; }
        });
        // Pushed after the client loaded the link, so history holds privacy then terms; the first
        // back press steps to privacy.
        shadowOf(webView).pushEntryToHistory(webView.getUrl());
        assertEquals(api() + "/doc/term.html", webView.getUrl());
        web.findViewById(R.id.topbar_left).performClick();
        assertEquals(api() + "/doc/privacy.html", webView.getUrl());
        // With history left, back stays on the screen; the second press, at the first entry,
        // finishes the activity.
        assertFalse(web.isFinishing());
        web.findViewById(R.id.topbar_left).performClick();
        assertTrue(web.isFinishing());
    }

    // ---------------------------------------------------------------------------- helpers

    private void openMe() throws Exception {
        // startApp returns the main activity; the user tab is tapped, then the test waits up to 3
        // s for MainUser.
        mMain = AppRun.startApp();
        mMain.findViewById(R.id.main_tab_user).performClick();
        assertTrue(run(() -> mMain.isFragmentTop("MainUser"), 3000));
    }

    /** A row of the Me tab and the page it opens. */
    private void openMeRow(int pos, String page) throws Exception {
        openMe();
        click(R.id.menu_funcs, pos, R.id.layout_menu_item);
        assertTrue(run(() -> mMain.isFragmentTop(page), 2000));
    }

    /**
     * The sydanor.api system property: the address the app's download and document links are
     * expected to start with.
     */
    private static String api() {
        return System.getProperty("sydanor.api");
    }

    /** The next screen the app asked for, past the permission requests of its start. */
    private static Intent next() {
        // getNextStartedActivity removes each intent it returns, so the loop throws away
        // permission requests and returns null once no intent is left.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return next;
    }

    /** The view of the page on top. */
    private View page() {
        // The view of the fragment on top of MainActivity's page stack.
        return mMain.getTopPage().mFragment.getView();
    }

    /** Row pos of a list on the top page, laid out as the screen would. */
    private View row(int listId, int pos) {
        RecyclerView list = page().findViewById(listId);
        // Robolectric lays nothing out by itself; measuring 1080 wide and at most 4000 tall, then
        // laying out, makes the adapter create rows. getChildAt counts only rows that were laid
        // out, so pos must fall within them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.getChildAt(pos);
    }

    private void click(int listId, int pos, int clickId) {
        // Taps the view clickId inside that row, not the row itself.
        row(listId, pos).findViewById(clickId).performClick();
    }

}
