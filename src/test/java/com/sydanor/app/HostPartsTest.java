package com.sydanor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.sydanor.app.Activity.MainActivity;
import com.sydanor.app.AppWidgetProvider.ListviewService;
import com.sydanor.app.AppWidgetProvider.NewAppWidget;
import com.sydanor.app.AppWidgetProvider.UpdateService;
import com.sydanor.app.Fragment.DeviceFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The parts joined to the Android host: the home-screen widget, the music service, the two test screens. */
@RunWith(RobolectricTestRunner.class)
public class HostPartsTest {
    private AppRun mRun;

    @Before
    public void setUp() throws Exception {
        mRun = new AppRun();
    }

    @After
    public void tearDown() {
        mRun.stop();
    }

    @Test
    public void widgetListsTheShortcutsPickedAfterItWasAdded() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        mRun.signUpAndLogIn("widget@job15.test", "secret123");
        mRun.mCloud.addDevice(mRun.mToken, new JSONObject().fluentPut("device_id", "a1b2c3d4e5").fluentPut("device_product_id", "w5501a")
                .fluentPut("device_name", "Desk lamp"));
        mRun.mCloud.addDevice(mRun.mToken, new JSONObject().fluentPut("device_id", "f6a7b8c9d0").fluentPut("device_product_id", "w5501a")
                .fluentPut("device_name", "Hall light"));
        MainActivity main = AppRun.startApp();
        DeviceFragment devices = (DeviceFragment) main.getTopPage().mFragment;
        assertTrue(run(() -> {
            RecyclerView list = main.findViewById(R.id.group_device_list);
            return list.getAdapter() != null && list.getAdapter().getItemCount() == 2;
        }, 5000));

        // the widget is on the home screen before anything is picked; the system starts its service
        AppWidgetManager awm = AppWidgetManager.getInstance(app);
        int id = shadowOf(awm).createWidget(NewAppWidget.class, R.layout.new_app_widget);
        ServiceController<UpdateService> update = Robolectric.buildService(UpdateService.class).create();
        assertEquals(0, grid(awm, id).getAdapter().getCount());
        run(() -> false, 500);

        devices.DesktopShortcutsDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView picks = dialog.findViewById(R.id.scene_detial_list);
        layout(picks);
        picks.getChildAt(1).findViewById(R.id.iv_PowerOn).performClick();
        dialog.findViewById(R.id.tv_submit).performClick();

        // a later refresh shows the picked device with its online state
        assertTrue(run(() -> grid(awm, id).getAdapter().getCount() == 1, 8000));
        GridView grid = grid(awm, id);
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("Hall light", ((TextView) cell.findViewById(R.id.tv_text)).getText().toString());
        assertEquals(View.VISIBLE, cell.findViewById(R.id.tv_on_line).getVisibility());

        // a tap on the cell: the launcher completes the grid's template with the cell's fill-in intent
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(ListviewService.class).create().get()
                .onGetViewFactory(new Intent(app, ListviewService.class));
        factory.onCreate();
        RemoteViews cellViews = factory.getViewAt(0);
        ReflectionHelpers.callInstanceMethod(cellViews, "addFlags", ReflectionHelpers.ClassParameter.from(int.class, 2));
        int fillInTag = ReflectionHelpers.getStaticField(Class.forName("com.android.internal.R$id"), "fillInIntent");
        Object response = cellViews.apply(app, grid).getTag(fillInTag);
        ((PendingIntent) grid.getTag()).send(app, 0, ReflectionHelpers.getField(response, "mFillIntent"));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent tap = sent.get(sent.size() - 1);
        assertEquals(NewAppWidget.ACTION_REFRESH_MANUAL, tap.getAction());
        assertEquals(0, tap.getIntExtra(NewAppWidget.ACTION_JUMP_LOGO, -1));
        update.destroy();
    }

    // ---------------------------------------------------------------------------- helpers

    /** The grid as a launcher shows it: the views the app sent last, applied on the launcher's main thread. */
    private static GridView grid(AppWidgetManager awm, int id) {
        Map<Integer, Object> widgets = ReflectionHelpers.getField(shadowOf(awm), "widgetInfos");
        RemoteViews views = ReflectionHelpers.getField(widgets.get(id), "lastRemoteViews");
        Context app = RuntimeEnvironment.getApplication();
        return views.apply(app, new AppWidgetHostView(app)).findViewById(R.id.gridview);
    }

    private static void layout(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
    }

    /** Runs the main looper (its clock too) until the condition holds or the time is up. */
    static boolean run(BooleanSupplier done, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) return true;
            Thread.sleep(10);
        }
        return false;
    }
}
