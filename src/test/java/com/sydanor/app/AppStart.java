package com.sydanor.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydanor.standin.CloudStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README): starts the stand-ins on loopback, then the app from its launcher
 * activity under Robolectric, and lets it go where its own code sends it. It taps "agree" when the
 * first-run agreement dialog waits, as a user would, prints the visible texts of each screen it
 * reaches and writes a PNG of each under target/screens/. Run: mvn -B test -Pstart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        CloudStandIn cloud = new CloudStandIn();
        System.setProperty("sydanor.api", "http://127.0.0.1:" + cloud.start(0));
        try {
            Context ctx = RuntimeEnvironment.getApplication();
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.getPackageName());
            ResolveInfo ri = ctx.getPackageManager().resolveActivity(launch, 0);
            launch.setClassName(ctx, ri.activityInfo.name);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(ri.activityInfo.name);
            onTop(cls);
            Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000);
            screen(activity, "splash");
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                screen(dialog.getWindow().getDecorView(), "agreement");
                dialog.findViewById(R.id.tv_agree).performClick();
            }
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            while (next != null) {
                if (next.getComponent() == null) {      // a system screen (settings...), outside the app
                    System.out.println("=== the app asks the system for: " + next.getAction());
                    next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                    continue;
                }
                @SuppressWarnings("unchecked")
                Class<? extends Activity> nextCls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                onTop(nextCls);
                activity = Robolectric.buildActivity(nextCls, next).setup().get();
                idle(3000);
                screen(activity, nextCls.getSimpleName());
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
        } finally {
            cloud.stop();
        }
    }

    /** A phone reports the activity being shown as the top of its task, and the app's process in front. */
    static void onTop(Class<? extends Activity> cls) {
        Context ctx = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(ctx, cls);
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(ctx.getPackageName(), android.os.Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(am).setProcesses(Collections.singletonList(process));
    }

    /** Runs the main looper until the condition holds or the time is up. */
    static boolean waitFor(BooleanSupplier done, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    /** Runs the main looper, its clock too, until the condition holds or the time is up. */
    static boolean run(BooleanSupplier done, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (done.getAsBoolean()) return true;
            Thread.sleep(10);
        }
        return false;
    }

    static void idle(long ms) throws InterruptedException {
        waitFor(() -> false, ms);
    }

    static void screen(Activity activity, String name) throws Exception {
        screen(activity.getWindow().getDecorView(), name);
    }

    /** Prints the visible texts of a screen and writes its PNG. */
    static void screen(View root, String name) throws Exception {
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("=== screen " + name + ":" + texts);
        int w = root.getWidth(), h = root.getHeight();
        if (w <= 0 || h <= 0) return;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("screens.dir", "target/screens"));
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static void collectTexts(View view, StringBuilder out) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" [").append(((TextView) view).getText()).append("]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
