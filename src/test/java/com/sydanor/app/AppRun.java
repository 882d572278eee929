package com.sydanor.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sydanor.app.Activity.MainActivity;
import com.sydanor.app.Activity.SplashActivity;
import com.sydanor.app.Bean.UserBean;
import com.sydanor.app.Device.DeviceManager;
import com.sydanor.app.Network.Http.HttpDelegate;
import com.sydanor.app.Utils.MySpUtil;
import com.sydanor.standin.CloudStandIn;
import com.sydanor.standin.RelayStandIn;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;

/**
 * Test helper: the stand-ins on loopback, an account on the cloud stand-in, and the app started from
 * its launcher activity as a user would (agreement accepted), optionally as a returning user.
 */
public class AppRun {
    public CloudStandIn mCloud = new CloudStandIn();
    public RelayStandIn mRelay = new RelayStandIn();
    public String mToken;

    public AppRun() throws Exception {
        // a phone starts the app in a new process: singletons made in an earlier test of this JVM go
        ReflectionHelpers.setStaticField(HttpDelegate.class, "mHttpDelegate", null);
        DeviceManager.getInstance().clearDeviceList();
        AppStart.onTop(SplashActivity.class);
        System.setProperty("sydanor.api", "http://127.0.0.1:" + mCloud.start(0));
        System.setProperty("sydanor.relay", "127.0.0.1:" + mRelay.start(0));
        mCloud.mRelay = mRelay;
    }

    public void stop() {
        // the device tab's 3 s timer must fire before the next test's app starts, or the two lock up over Bluetooth
        try {
            Thread.sleep(3500);
        } catch (InterruptedException ignored) {
        }
        mCloud.stop();
        mRelay.stop();
        System.setProperty("sydanor.api", "http://127.0.0.1:1");
        System.setProperty("sydanor.relay", "127.0.0.1:1");
    }

    /** POSTs a JSON body to the cloud stand-in and gives back its reply. */
    public JSONObject post(String path, Object... keyValues) throws Exception {
        JSONObject body = new JSONObject();
        for (int i = 0; i < keyValues.length; i += 2) body.put((String) keyValues[i], keyValues[i + 1]);
        HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty("sydanor.api") + path).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.toJSONString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = conn.getInputStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Signs an account up on the cloud stand-in and logs it in; stores it as the app's user. */
    public UserBean signUpAndLogIn(String mail, String pwd) throws Exception {
        post("/api/app/user/register/code", "mail", mail, "lang", "en");
        post("/api/app/user/register", "mail", mail, "lang", "en", "passwd", pwd, "code", mCloud.getCode(mail));
        JSONObject info = post("/api/app/user/login", "mail", mail, "passwd", pwd).getJSONObject("info");
        mToken = info.getString("token");
        UserBean user = new UserBean(info.getString("uid"), pwd, "", mToken, info.getString("nickname"),
                info.getString("avatar"), mail, info.getString("is_update"), "", "", "0");
        MySpUtil.putUser(RuntimeEnvironment.getApplication(), user);
        MySpUtil.putUserBackup(RuntimeEnvironment.getApplication(), user);
        return user;
    }

    private static long sAppStarted;

    /** Waits out the device tab's 3 s timer of the last app started, so that it fires within its own test. */
    public static void settle() throws InterruptedException {
        while (System.currentTimeMillis() < sAppStarted + 3500) Thread.sleep(50);
    }

    /** Starts the app from its launcher activity, accepts the agreement, and gives back the main screen. */
    public static MainActivity startApp() throws Exception {
        sAppStarted = System.currentTimeMillis();
        AppStart.onTop(SplashActivity.class);
        Robolectric.buildActivity(SplashActivity.class).setup();
        AppStart.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) dialog.findViewById(R.id.tv_agree).performClick();
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        AppStart.onTop(MainActivity.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        AppStart.idle(1000);
        return activity;
    }

    /** The activity the app asked to start last, started as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T startNext() throws Exception {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Class<T> cls = (Class<T>) Class.forName(next.getComponent().getClassName());
        AppStart.onTop(cls);
        T activity = Robolectric.buildActivity(cls, next).setup().get();
        AppStart.idle(500);
        return activity;
    }

    /** A phone's text toast has a view (ToastCompat reads it); Robolectric's has none. */
    @Implements(Toast.class)
    public static class ShadowTextToast extends ShadowToast {
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            Toast toast = ShadowToast.makeText(context, text, duration);
            toast.setView(new TextView(context));
            return toast;
        }
    }
}
