/*
 * Runs the app's account flows in Robolectric by tapping the real views of MainActivity's
 * fragments, typing into their fields, and checking toasts, popups, the stored user (MySpUtil) and
 * the cloud through mRun.post and mRun.mCloud. Each test gets a new AppRun from setUp, stopped in
 * tearDown, and must start the app before any view helper runs, because page() reads mMain. Cloud
 * replies arrive off the main thread, so results are polled with waitFor, while click() and idle()
 * run the main looper briefly after each tap.
 */
package com.sydanor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.content.Context;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.sydanor.app.Activity.MainActivity;
import com.sydanor.app.Activity.SpeakerActivity;
import com.sydanor.app.Bean.UserBean;
import com.sydanor.app.Device.DeviceManager;
import com.sydanor.app.Fragment.LoginFrag;
import com.sydanor.app.Utils.MySpUtil;
import com.sydanor.app.Utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.function.BooleanSupplier;

import pers.julio.notepad.PageSwitcher.Bean.PageAnim;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account jobs, each from the app's start, typed into the real views, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppRun.ShadowTextToast.class)
public class AccountTest {
    /**
     * The address each test registers or logs in with; several assertions compare form fields and
     * the stored user against it.
     */
    private static final String MAIL = "ann@mail.example";

    /**
     * Recreated for every test; it holds mCloud, the post helper, and the mToken that
     * signUpAndLogIn sets and profile() sends.
     */
    private AppRun mRun;
    /**
     * Null until a test starts the app; every page and view helper dereferences it.
     */
    private MainActivity mMain;

    @Before
    public void setUp() throws Exception {
        // Each test works against its own AppRun, so cloud accounts and codes from one test are
        // not visible to the next.
        mRun = new AppRun();
    }

    @After
    public void tearDown() {
        // Runs after failures too, so a failed test still stops its AppRun.
        mRun.stop();
    }

    @Test
    public void signUp() throws Exception {
        // From a fresh start with no account, the Me tab's header leads to Login, and Login leads
        // to SignUp.
        openLoginFromMeTab();
        // the country row tapped while the country list is still on its way (the stand-in held) does nothing yet
        synchronized (mRun.mCloud) {
            click(R.id.btn_to_signup);
            assertTrue(mMain.isFragmentTop("SignUp"));
            click(R.id.signup_change_country);
            // No NumberPicker anywhere in the window shows that the tap opened nothing while the
            // cloud lock above was held.
            assertNull(find(NumberPicker.class));
        }

        // the country list arrives and its picker sets the area
        AppStart.idle(1000);
        click(R.id.signup_change_country);
        // Selects the picker's second entry, then the dialog's submit text closes it and writes
        // the area into the form.
        find(NumberPicker.class).setValue(1);
        clickText(mMain.getString(R.string.submit));
        assertNull(find(NumberPicker.class));
        assertFalse(text(R.id.signup_sign_area).isEmpty());

        // its own checks
        type(R.id.et_accout_input, "ann");
        click(R.id.btn_to_signup_now);
        assertToast(R.string.Please_enter_the_correct_email_address);
        type(R.id.et_accout_input, MAIL);
        type(R.id.et_pwd_input, "12345");
        click(R.id.btn_to_signup_now);
        assertToast(R.string.password_length_too_short);
        type(R.id.et_pwd_input, "secret1");
        click(R.id.btn_to_signup_now);
        assertToast(R.string.Verification_code_cannot_be_empty);

        // get code: the stand-in issues one and the countdown runs on the button
        click(R.id.btn_get_verify_code);
        // Both conditions must hold: the cloud has issued a code for MAIL, and the button now
        // shows only digits, meaning the countdown has started.
        assertTrue(waitFor(() -> mRun.mCloud.getCode(MAIL) != null
                && ((TextView) view(R.id.btn_get_verify_code)).getText().toString().matches("\\d+")));
        assertFalse(view(R.id.btn_get_verify_code).isClickable());

        // a wrong code is refused by the stand-in, its text shown
        type(R.id.et_verify_code_input, "x" + mRun.mCloud.getCode(MAIL));
        click(R.id.btn_to_signup_now);
        assertTrue(waitFor(() -> "Wrong code".equals(ShadowToast.getTextOfLatestToast())));

        type(R.id.et_verify_code_input, mRun.mCloud.getCode(MAIL));
        click(R.id.btn_to_signup_now);
        // A successful sign-up shows a confirm popup; confirming it returns to Login with both
        // fields filled from the sign-up form.
        assertTrue(waitFor(() -> popup() != null));
        popup().findViewById(R.id.tv_confirm).performClick();
        idle();
        assertTrue(mMain.isFragmentTop("Login"));
        assertEquals(MAIL, text(R.id.et_accout_input));
        assertEquals("secret1", text(R.id.et_pwd_input));
        // Confirms against the cloud that the new account logs in; "1" is the success code that
        // profile() also checks for.
        assertEquals("1", mRun.post("/api/app/user/login", "mail", MAIL, "passwd", "secret1").getString("code"));
    }

    @Test
    public void logIn() throws Exception {
        // The account and its bulb exist on the cloud before the app starts, so this login has a
        // device list to load.
        register(MAIL, "secret1");
        addBulb();
        openLoginFromMeTab();

        // The empty-field checks run in order: the account first, then the password.
        click(R.id.btn_to_login);
        assertToast(R.string.tips_uid_not_empty);
        type(R.id.et_accout_input, MAIL);
        click(R.id.btn_to_login);
        assertToast(R.string.tips_pwd_not_empty);

        // show / hide the password
        EditText pwd = (EditText) view(R.id.et_pwd_input);
        type(R.id.et_pwd_input, "wrong12");
        // The eye icon toggles the field between masked and plain, so two taps restore the mask.
        click(R.id.iv_password_hidden);
        assertFalse(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(R.id.iv_password_hidden);
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);

        click(R.id.btn_to_login);
        assertTrue(waitFor(() -> "Wrong account or password".equals(ShadowToast.getTextOfLatestToast())));

        type(R.id.et_pwd_input, "secret1");
        click(R.id.btn_to_login);
        // Login is complete only when the device tab is on top and DeviceManager holds the bulb
        // that addBulb put on the account.
        assertTrue(waitFor(() -> mMain.isFragmentTop("MainDevice")
                && DeviceManager.getInstance().getDeviceById("aabbccddeeff") != null));
        UserBean user = MySpUtil.getUser(mMain);
        assertEquals(MAIL, user.getEmail());
        assertEquals("ann", user.getNickname());
        assertFalse(user.getToken().isEmpty());
    }

    @Test
    public void tryWithoutAccount() throws Exception {
        openLoginFromMeTab();
        click(R.id.btn_try_to_use);
        // a temporary user, back on the page the Login was opened from
        assertTrue(waitFor(() -> Utils.isLogin(mMain) && mMain.isFragmentTop("MainUser")));
        assertEquals(LoginFrag.PWD_TEMP, MySpUtil.getUser(mMain).getPassword());
        assertEquals(MySpUtil.getUser(mMain).getNickname(), text(R.id.account_label));
    }

    @Test
    public void thirdPartySignIn() throws Exception {
        openLoginFromMeTab();
        // The first WeChat sign-in creates a third-party account, marked by is_third_party "1".
        click(R.id.iv_wx);
        assertTrue(waitFor(() -> Utils.isLogin(mMain) && mMain.isFragmentTop("MainDevice")));
        UserBean wechat = MySpUtil.getUser(mMain);
        assertEquals("1", wechat.getIs_third_party());

        // The loop ends with WeChat again, so after it the stored uid can be compared with the
        // first WeChat sign-in.
        for (int icon : new int[]{R.id.iv_fb, R.id.iv_google, R.id.iv_wx}) {
            mMain.gotoPage("Login", null, PageAnim.none);
            idle();
            // Captured before the tap; each sign-in must leave a different token than the one
            // stored before it.
            String before = MySpUtil.getUser(mMain).getToken();
            click(icon);
            assertTrue(waitFor(() -> mMain.isFragmentTop("MainDevice") && !before.equals(MySpUtil.getUser(mMain).getToken())));
        }
        // signing in with WeChat again finds the same account on the cloud
        assertEquals(wechat.getUid(), MySpUtil.getUser(mMain).getUid());
    }

    @Test
    public void forgottenPassword() throws Exception {
        // The account is created on the cloud directly, so only the reset flow runs through the
        // UI.
        register(MAIL, "secret1");
        openLoginFromMeTab();
        click(R.id.btn_to_forget_pwd);
        assertTrue(mMain.isFragmentTop("ForgetPwd"));

        type(R.id.forget_accout_input, MAIL);
        click(R.id.forget_to_get_pwd);
        assertTrue(waitFor(() -> view(R.id.ll_input_verification_code).isShown()));
        // Dismisses the popup that appears with the code step before the code is typed.
        popup().findViewById(R.id.tv_confirm).performClick();

        type(R.id.tv_input_verification_code, mRun.mCloud.getCode(MAIL));
        click(R.id.tv_next_step);
        assertTrue(waitFor(() -> view(R.id.ll_set_password).isShown()));

        // A five-character password is refused with a toast before anything is sent.
        type(R.id.et_set_password, "12345");
        click(R.id.tv_set_password);
        assertToast(R.string.Password_length);
        type(R.id.et_set_password, "newpass1");
        click(R.id.tv_set_password);
        assertTrue(waitFor(() -> popup() != null));
        popup().findViewById(R.id.tv_confirm).performClick();
        idle();
        // After confirming, the app returns to Login; the login below proves the cloud accepted
        // the new password.
        assertTrue(mMain.isFragmentTop("Login"));

        type(R.id.et_accout_input, MAIL);
        type(R.id.et_pwd_input, "newpass1");
        click(R.id.btn_to_login);
        assertTrue(waitFor(() -> Utils.isLogin(mMain) && mMain.isFragmentTop("MainDevice")));
    }

    @Test
    public void accountPage() throws Exception {
        // Opens the account page of a logged-in account, whose nickname starts as "ann".
        openAccountPage();
        assertEquals("ann", text(R.id.tv_nickname));
        assertEquals(MAIL, text(R.id.tv_mailbox));

        click(R.id.ll_newName);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_version_determine).performClick();
        // Confirming an empty name shows a toast and keeps the dialog open.
        assertToast(R.string.input_please);
        ((EditText) dialog.findViewById(R.id.et_name)).setText(" Neo ");
        dialog.findViewById(R.id.tv_version_determine).performClick();
        assertFalse(dialog.isShowing());
        // The name is typed with spaces around it, yet the cloud profile must read "Neo", so it is
        // trimmed on the way.
        assertTrue(waitFor(() -> "Neo".equals(profile().getString("nickname"))));
        // the reply reaches the stored user, this page and the Me tab
        assertTrue(waitFor(() -> "Neo".equals(text(R.id.tv_nickname)) && "Neo".equals(MySpUtil.getUser(mMain).getNickname())));
        mMain.onBackPressed();
        idle();
        // The Me tab label shows the new name after going back; tapping the header then reopens
        // the account page.
        assertEquals("Neo", text(R.id.account_label));
        click(R.id.rl_title);

        // the code shows masked until asked, and is copied
        TextView code = (TextView) view(R.id.tv_authorizationCode);
        // The authorization code starts masked; the eye icon unmasks it, and copy puts exactly the
        // shown text on the clipboard.
        assertTrue(code.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(R.id.iv_password_hidden);
        assertFalse(code.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(R.id.tv_copy);
        assertToast(R.string.copy);
        ClipboardManager clip = (ClipboardManager) mMain.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code.getText().toString(), clip.getPrimaryClip().getItemAt(0).getText().toString());

        // a new avatar: picked from the album once storage is allowed, uploaded as the app builds it
        shadowOf(mMain.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(R.id.ll_safe_setting_password);
        popup().findViewById(R.id.tv_confirm).performClick();
        idle();
        ShadowActivity.IntentForResult pick = shadowOf(mMain).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        // A 4x4 PNG is registered under a content URI and then returned as the picker's result, so
        // the app can read and upload it.
        Uri image = Uri.parse("content://media/external/images/media/7");
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(mMain.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(mMain).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
        // The upload is done once the cloud's avatar ends in ".png"; the second wait checks that
        // the stored user received that same value.
        assertTrue(waitFor(() -> profile().getString("avatar").endsWith(".png")));
        assertTrue(waitFor(() -> profile().getString("avatar").equals(MySpUtil.getUser(mMain).getAvatar())));

        // cancel the account: the cloud forgets it
        click(R.id.ll_cancellation);
        popup().findViewById(R.id.tv_confirm).performClick();
        // Cancelling the account makes the cloud forget the token, so profile() returns null, and
        // login with the old password no longer succeeds.
        assertTrue(waitFor(() -> profile() == null));
        assertEquals("2006", mRun.post("/api/app/user/login", "mail", MAIL, "passwd", "secret1").getString("code"));
        // logged out, as by Settings -> Log out
        assertTrue(waitFor(() -> mMain.isFragmentTop("Login") && !Utils.isLogin(mMain)));
    }

    @Test
    public void expiredLoginOpensLogin() throws Exception {
        // Logs in on the cloud only, then stores that user with a token the cloud never issued,
        // before the app starts.
        UserBean user = mRun.signUpAndLogIn(MAIL, "secret1");
        user.setToken("expired");
        MySpUtil.putUser(RuntimeEnvironment.getApplication(), user);
        mMain = AppRun.startApp();
        // At start the app finds the stored token rejected and falls back to Login, logged out.
        assertTrue(waitFor(() -> mMain.isFragmentTop("Login") && !Utils.isLogin(mMain)));
    }

    @Test
    public void changePassword() throws Exception {
        openAccountPage();
        click(R.id.ll_newPassword);
        assertTrue(mMain.isFragmentTop("ChangePassword"));
        assertEquals(MAIL, text(R.id.tv_mailbox));

        click(R.id.set_pwd_confrim);
        assertTrue(waitFor(() -> view(R.id.ll_InputVerificationCode).isShown()));
        // The code field is an EditText inside verify_code_view; filling it advances to the
        // password step without any button.
        find(view(R.id.verify_code_view), EditText.class).setText(mRun.mCloud.getCode(MAIL));
        assertTrue(waitFor(() -> view(R.id.ll_set_password).isShown()));

        type(R.id.et_set_password, "12345");
        click(R.id.tv_modifyPassword);
        // Five characters are refused with this toast; once the change succeeds, the app logs out
        // and the cloud accepts the new password.
        assertToast(R.string.New_password_explain);
        type(R.id.et_set_password, "newpass1");
        click(R.id.tv_modifyPassword);
        assertTrue(waitFor(() -> popup() != null));
        popup().findViewById(R.id.tv_confirm).performClick();
        idle();
        assertTrue(mMain.isFragmentTop("Login"));
        assertFalse(Utils.isLogin(mMain));
        assertEquals("1", mRun.post("/api/app/user/login", "mail", MAIL, "passwd", "newpass1").getString("code"));
    }

    @Test
    public void meTab() throws Exception {
        mRun.signUpAndLogIn(MAIL, "secret1");
        // The account exists before the app starts, so the Me tab shows its nickname and mail
        // right away.
        mMain = AppRun.startApp();
        mMain.findViewById(R.id.main_tab_user).performClick();
        idle();
        assertEquals("ann", text(R.id.account_label));
        assertEquals(MAIL, text(R.id.tv_em));

        clickRow(R.string.about);
        assertTrue(mMain.isFragmentTop("About"));
        mMain.onBackPressed();
        idle();
        clickRow(R.string.settings);
        assertTrue(mMain.isFragmentTop("Setting"));
        mMain.onBackPressed();
        idle();
        clickRow(R.string.help);
        Intent help = shadowOf(mMain.getApplication()).getNextStartedActivity();
        // Help opens an activity whose URL ends in the FAQ path with the current token, taken from
        // mRun.mToken.
        assertTrue(help.getBundleExtra("bundle").getString("url").endsWith("/web/app/faq?lang=en&token=" + mRun.mToken));

        // the voice-assistant links, each opening its page in SpeakerActivity
        int[] links = {R.string.alexa, R.string.google_assistance, R.string.tmall, R.string.mi, R.string.baidu};
        String[] pages = {"link_alexa", "link_google", "link_tmall", "link_mi", "link_baidu"};
        // links and pages are parallel arrays: each link row must open a SpeakerActivity whose
        // WebView loads the page at the same index.
        for (int i = 0; i < links.length; i++) {
            clickRow(links[i]);
            Activity speaker = AppRun.startNext();
            assertEquals(SpeakerActivity.class, speaker.getClass());
            String url = shadowOf(find(speaker.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
            assertTrue(url, url.endsWith("/static/doc/sound/" + pages[i] + "/en.html"));
        }
    }

    @Test
    public void logOut() throws Exception {
        mRun.signUpAndLogIn(MAIL, "secret1");
        addBulb();
        mMain = AppRun.startApp();
        // The bulb must appear as one device row before logout, so that the empty list afterwards
        // shows the logout cleared it.
        assertTrue(waitFor(() -> deviceRows() == 1));

        mMain.findViewById(R.id.main_tab_user).performClick();
        idle();
        clickRow(R.string.settings);
        click(R.id.tv_log_out);
        popup().findViewById(R.id.tv_confirm).performClick();
        idle();
        assertTrue(mMain.isFragmentTop("Login"));
        assertFalse(Utils.isLogin(mMain));

        mMain.findViewById(R.id.main_tab_user).performClick();
        idle();
        // After logout the Me tab shows the click-to-login label, and the device tab shows no rows
        // and its no-device layout.
        assertEquals(mMain.getString(R.string.click_login), text(R.id.account_label));
        mMain.findViewById(R.id.main_tab_device).performClick();
        assertTrue(waitFor(() -> mMain.isFragmentTop("MainDevice") && deviceRows() == 0));
        assertTrue(view(R.id.no_device_layout).isShown());
    }

    // ------------------------------------------------------------------------------------------

    private void addBulb() {
        // Puts this bulb on MAIL's account in mCloud directly; logIn looks it up by this
        // device_id.
        JSONObject bulb = new JSONObject();
        bulb.put("device_id", "aabbccddeeff");
        bulb.put("device_product_id", "w5501a");
        mRun.mCloud.addDevice(MAIL, bulb);
    }

    /**
     * Registers through the cloud's API alone: it requests a code, reads it from mCloud, and then
     * registers with it, so no app is needed.
     */
    private void register(String mail, String pwd) throws Exception {
        mRun.post("/api/app/user/register/code", "mail", mail, "lang", "en");
        mRun.post("/api/app/user/register", "mail", mail, "lang", "en", "passwd", pwd, "code", mRun.mCloud.getCode(mail));
    }

    /** A returning user: the app's start, the Me tab, its header leading to the account page. */
    private void openAccountPage() throws Exception {
        // Requires an account the app can pick up at start, so the Me tab header leads to
        // PersonalInformation instead of Login.
        mRun.signUpAndLogIn(MAIL, "secret1");
        mMain = AppRun.startApp();
        mMain.findViewById(R.id.main_tab_user).performClick();
        idle();
        assertEquals("ann", text(R.id.account_label));
        click(R.id.rl_title);
        assertTrue(mMain.isFragmentTop("PersonalInformation"));
    }

    /** The user's profile as the cloud keeps it, null once the token is no longer known. */
    private JSONObject profile() {
        // Exceptions are rethrown unchecked so that the BooleanSupplier lambdas in waitFor can
        // call this method.
        try {
            JSONObject reply = mRun.post("/api/app/user/profile", "token", mRun.mToken);
            return "1".equals(reply.getString("code")) ? reply.getJSONObject("info") : null;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The app's start, the Me tab, and its logged-out header leading to Login. */
    private void openLoginFromMeTab() throws Exception {
        mMain = AppRun.startApp();
        mMain.findViewById(R.id.main_tab_user).performClick();
        idle();
        assertTrue(mMain.isFragmentTop("MainUser"));
        assertEquals(mMain.getString(R.string.click_login), text(R.id.account_label));
        click(R.id.account_label);
        assertTrue(mMain.isFragmentTop("Login"));
    }

    private View page() {
        // Views are looked up only in the top fragment, so ids that repeat on pages below it are
        // never found.
        return mMain.getTopPage().mFragment.getView();
    }

    private View view(int id) {
        return page().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private int deviceRows() {
        // Counts the adapter's items, not the rows laid out on screen.
        return ((RecyclerView) view(R.id.group_device_list)).getAdapter().getItemCount();
    }

    /** Taps the row of the Me tab's menu or link grid that shows this text. */
    private void clickRow(int text) {
        if (findText(page(), mMain.getString(text)) == null) {
            ((RecyclerView) view(R.id.menu_links)).scrollToPosition(4);    // the grid's second row
            idle();
        }
        View row = findText(page(), mMain.getString(text));
        // Walks up from the matched text to the row's root, either a menu item or a link tile,
        // because that root holds the click listener.
        while (row.getId() != R.id.layout_menu_item && row.getId() != R.id.item_logo_key_root) {
            row = (View) row.getParent();
        }
        row.performClick();
        idle();
    }

    private void click(int id) {
        view(id).performClick();
        idle();
    }

    private void clickText(String text) {
        // Searches the whole window, not just the top page, so it also finds dialogs such as the
        // country picker.
        TextView v = findText(mMain.getWindow().getDecorView(), text);
        assertNotNull(text, v);
        v.performClick();
        idle();
    }

    /**
     * Skips hidden subtrees and needs an exact match. A later match in depth-first order overrides
     * an earlier one, so with two shown views reading the same text, the one deeper or later in
     * the tree is returned.
     */
    private static TextView findText(View v, String text) {
        if (!v.isShown()) return null;
        TextView found = v instanceof TextView && text.equals(((TextView) v).getText().toString()) ? (TextView) v : null;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = findText(((ViewGroup) v).getChildAt(i), text);
                if (t != null) found = t;
            }
        }
        return found;
    }

    private <T extends View> T find(Class<T> cls) {
        return find(mMain.getWindow().getDecorView(), cls);
    }

    /**
     * Visits children from last to first, so the most recently added child wins, such as a popup
     * layered over the page. Visibility is not checked.
     */
    private static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) return cls.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                T t = find(((ViewGroup) v).getChildAt(i), cls);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** The confirm popup on top, if one shows. */
    private ConfirmPopupView popup() {
        // Returns null when no confirm popup is attached to the window.
        return find(ConfirmPopupView.class);
    }

    private void assertToast(int res) {
        // Compares only the most recent toast, so any earlier toast is ignored.
        assertEquals(mMain.getString(res), ShadowToast.getTextOfLatestToast());
    }

    private static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 10 s and returns false on timeout, so assertTrue(waitFor(...)) fails
        // instead of hanging.
        return AppStart.waitFor(done, 10000);
    }

    private static void idle() {
        try {
            // Wraps InterruptedException so that click() and the other helpers need no throws
            // clause.
            AppStart.idle(200);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
