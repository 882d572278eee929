/*
 * Robolectric tests of the app's parts that the Android host drives: the home-screen widget and
 * its list service, the UDP scan on TestActivity, the tools on BtTestActivity, and the bound music
 * service. Each test gets its own AppRun, created in setUp and stopped in tearDown. Where the
 * platform or Robolectric falls short, the tests stand in with reflection and helpers: the widget
 * grid is rebuilt from the RemoteViews the app last sent, a ContentProvider plays the media store,
 * and a Visualizer shadow reports a phone's capture limits. EventBus events and log lines are read
 * to see what the background work did.
 */
package com.sydanor.app;

import static com.sydanor.app.AppStart.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.Manifest;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import androidx.fragment.app.FragmentActivity;
import com.sydanor.app.Bean.LocalTrack;
import com.sydanor.app.MyViews.Component.BulbMediaPlayer;
import com.sydanor.app.Service.Music.BulbMusicService;
import com.sydanor.app.Service.Music.MusicMediaManager;
import com.sydanor.app.Service.Music.MusicPlayerManager;
import java.io.File;
import java.nio.file.Files;
import android.media.audiofx.Visualizer;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;
import android.widget.EditText;
import com.sydanor.app.Activity.BtTestActivity;
import com.sydanor.app.Activity.TestActivity;
import com.sydanor.app.Event.BaseEventModel;
import com.sydanor.app.Global.Constants;
import com.sydanor.app.Utils.MyLogUtil;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CopyOnWriteArrayList;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.shadows.ShadowLog;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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
    /**
     * Unlike the class-wide run in FirmwareTest, this run is created again for every test, so no
     * cloud or login state carries from one test to the next.
     */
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
        // Here the devices are added under the session token that signUpAndLogIn stored in mToken.
        mRun.mCloud.addDevice(mRun.mToken, new JSONObject().fluentPut("device_id", "a1b2c3d4e5").fluentPut("device_product_id", "w5501a")
                .fluentPut("device_name", "Desk lamp"));
        mRun.mCloud.addDevice(mRun.mToken, new JSONObject().fluentPut("device_id", "f6a7b8c9d0").fluentPut("device_product_id", "w5501a")
                .fluentPut("device_name", "Hall light"));
        MainActivity main = AppRun.startApp();
        DeviceFragment devices = (DeviceFragment) main.getTopPage().mFragment;
        // The device list fills in asynchronously; two items mean both cloud devices were loaded
        // before the shortcut picker is opened.
        assertTrue(run(() -> {
            RecyclerView list = main.findViewById(R.id.group_device_list);
            return list.getAdapter() != null && list.getAdapter().getItemCount() == 2;
        }, 5000));

        // the widget is on the home screen before anything is picked; the system starts its service
        AppWidgetManager awm = AppWidgetManager.getInstance(app);
        // The widget exists before any shortcut is picked, so this covers a widget that only gets
        // its content from a later refresh.
        int id = shadowOf(awm).createWidget(NewAppWidget.class, R.layout.new_app_widget);
        // This service is created by hand, as the system would start it for the widget, and it is
        // destroyed at the end of the test.
        ServiceController<UpdateService> update = Robolectric.buildService(UpdateService.class).create();
        assertEquals(0, grid(awm, id).getAdapter().getCount());
        run(() -> false, 500);

        // The shortcut picker is opened directly on the fragment, and the dialog it shows is taken
        // as Robolectric's latest.
        devices.DesktopShortcutsDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView picks = dialog.findViewById(R.id.scene_detial_list);
        // The picker list is measured and laid out so its rows exist as children before one is
        // clicked.
        layout(picks);
        // Row 1 is picked; the assertions below expect it to be "Hall light".
        picks.getChildAt(1).findViewById(R.id.iv_PowerOn).performClick();
        dialog.findViewById(R.id.tv_submit).performClick();

        // a later refresh shows the picked device with its online state (it is not running: offline)
        assertTrue(run(() -> grid(awm, id).getAdapter().getCount() == 1, 8000));
        GridView grid = grid(awm, id);
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("Hall light", ((TextView) cell.findViewById(R.id.tv_text)).getText().toString());
        assertEquals(View.VISIBLE, cell.findViewById(R.id.tv_off_line).getVisibility());

        // a tap on the cell: the launcher completes the grid's template with the cell's fill-in intent
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(ListviewService.class).create().get()
                .onGetViewFactory(new Intent(app, ListviewService.class));
        factory.onCreate();
        RemoteViews cellViews = factory.getViewAt(0);
        ReflectionHelpers.callInstanceMethod(cellViews, "addFlags", ReflectionHelpers.ClassParameter.from(int.class, 2));
        // The cell's fill-in intent sits on the view under a hidden framework id, which is read by
        // reflection.
        int fillInTag = ReflectionHelpers.getStaticField(Class.forName("com.android.internal.R$id"), "fillInIntent");
        Object response = cellViews.apply(app, grid).getTag(fillInTag);
        ((PendingIntent) grid.getTag()).send(app, 0, ReflectionHelpers.getField(response, "mFillIntent"));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent tap = sent.get(sent.size() - 1);
        assertEquals(NewAppWidget.ACTION_REFRESH_MANUAL, tap.getAction());
        // The broadcast carries the refresh action with ACTION_JUMP_LOGO set to 0, the position of
        // the tapped cell; -1 would mean the extra is missing.
        assertEquals(0, tap.getIntExtra(NewAppWidget.ACTION_JUMP_LOGO, -1));
        update.destroy();
    }

    @Test
    public void testScreenScansTheUdpAddressOfTheSetting() throws Exception {
        // a bulb on loopback answers each scan ping, at the address the sydanor.udp setting names
        DatagramSocket bulb = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        // The previous value is saved so the finally block can put it back.
        String udp = System.getProperty("sydanor.udp");
        System.setProperty("sydanor.udp", "127.0.0.1:" + bulb.getLocalPort());
        List<String> pings = new CopyOnWriteArrayList<>();
        // The loop answers each datagram with "dev=bulb\r\n" sent back to its sender. Closing the
        // socket makes receive throw, which ends the thread.
        new Thread(() -> {
            byte[] buf = new byte[256];
            try {
                while (true) {
                    DatagramPacket in = new DatagramPacket(buf, buf.length);
                    bulb.receive(in);
                    pings.add(new String(in.getData(), 0, in.getLength(), StandardCharsets.UTF_8));
                    byte[] out = "dev=bulb\r\n".getBytes(StandardCharsets.UTF_8);
                    bulb.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
                }
            } catch (Exception closed) {
            }
        }).start();
        Events events = new Events();
        EventBus.getDefault().register(events);
        try {
            // Starting the screen starts its UDP scan, which sends pings to the address from the
            // property.
            Robolectric.buildActivity(TestActivity.class).setup();
            assertTrue(run(() -> events.mCodes.contains(4098), 20000));
            // Exactly 20 pings must arrive, and the last of them must be UDP_CMD_PING.
            assertTrue(run(() -> pings.size() == 20, 2000));
            assertEquals(Constants.UDP_CMD_PING, pings.get(19));
            assertTrue(run(() -> ShadowLog.getLogsForTag(MyLogUtil.NET).stream().anyMatch(l -> l.msg.equals("【Udp-Res】127.0.0.1")), 2000));
        } finally {
            EventBus.getDefault().unregister(events);
            // The scan thread is stopped before the socket closes, and the property is restored
            // even if an assertion failed.
            TestActivity.stopUdpThread();
            bulb.close();
            System.setProperty("sydanor.udp", udp);
        }
    }

    @Test
    public void bleTestScreenRunsItsTools() throws Exception {
        BtTestActivity bt = Robolectric.buildActivity(BtTestActivity.class).setup().get();
        TextView shown = bt.findViewById(R.id.tv_show_cmd);
        RecyclerView tabs = bt.findViewById(R.id.rv_tab_rooms);
        // The tab list is laid out by hand so that getChildAt can reach the tab views.
        layout(tabs);
        tabs.getChildAt(2).findViewById(R.id.item_room_root).performClick();      // "String"
        assertTrue(shown.getText().toString().startsWith("Ssid= newifi_F8A0\nbytes= "));
        assertTrue(shown.getText().toString(), shown.getText().toString().endsWith("SsidHexStr= " + hex("newifi_F8A0")));

        // a tab added by name runs the tool of that name
        for (String[] tool : new String[][] {{"Int2Lit", "03E8==> E803"}, {"=>CRC8", "01050000000000000000000000000000000000==> "},
                {"CMD_1", "[\""}}) {
            layout(tabs);
            // Tab 0 opens the input for adding a tab; the name typed and confirmed becomes a new
            // last tab.
            tabs.getChildAt(0).findViewById(R.id.item_room_root).performClick();
            ((EditText) bt.findViewById(R.id.et_input)).setText(tool[0]);
            bt.findViewById(R.id.tv_confirm).performClick();
            // The list is laid out again so the new tab exists as its last child before it is
            // clicked.
            layout(tabs);
            tabs.getChildAt(tabs.getChildCount() - 1).findViewById(R.id.item_room_root).performClick();
            assertTrue(tool[0] + ": " + shown.getText(), shown.getText().toString().startsWith(tool[1]));
        }

        // the sample advertisement: service data under 0xA201, manufacturer data under 0x0080
        bt.findViewById(R.id.test_for_scanRecord).performClick();
        List<String> logs = new ArrayList<>();
        ShadowLog.getLogsForTag(MyLogUtil.Bt).forEach(l -> logs.add(l.msg));
        assertTrue(logs.contains("ServiceData=  010179373237346dd5bf70feadae"));
        assertTrue(logs.contains("SpecificData= 013732623332613166373500000100000000000000000000"));
    }

    @Test
    @Config(shadows = VisualizerHost.class)
    public void musicServiceBindsLoadsThePhonesMusicAndPlaysIt() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // getServiceInfo throws NameNotFoundException if the service is not declared in the
        // manifest, so this call checks that it is declared.
        app.getPackageManager().getServiceInfo(new ComponentName(app, BulbMusicService.class), 0);   // declared
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // the phone's music: one song on disk, one too short, one whose file is gone
        File song = new File(app.getFilesDir(), "morning.mp3");
        Files.write(song.toPath(), new byte[4096]);
        // The cursor has the columns the loader reads: id, title, artist, album, file path and
        // duration in milliseconds.
        MatrixCursor media = new MatrixCursor(new String[] {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION});
        media.addRow(new Object[] {1L, "Morning", "Band", "Days", song.getPath(), 180000L});
        media.addRow(new Object[] {2L, "Jingle", "Band", "Days", song.getPath(), 5000L});
        media.addRow(new Object[] {3L, "Gone", "Band", "Days", new File(app.getFilesDir(), "gone.mp3").getPath(), 200000L});
        Phone.sMedia = media;
        // The provider is registered under MediaStore.AUTHORITY, so the app's audio query reaches
        // Phone. sMedia is set first because query returns it.
        Robolectric.buildContentProvider(Phone.class).create(MediaStore.AUTHORITY);
        // Robolectric's MediaPlayer needs media info for the path before it can prepare it: 180000
        // ms long, with a preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(180000, 0));

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<LocalTrack> loaded = new CopyOnWriteArrayList<>();
        MusicMediaManager.MusicLoadListener listener = loaded::addAll;
        MusicMediaManager.LoadLocalMusic(activity, listener);
        // Only "Morning" should load: "Jingle" is too short and "Gone" has no file.
        assertTrue(run(() -> loaded.size() == 1, 5000));
        assertEquals(song.getPath(), loaded.get(0).getPath());

        // the system binds the service and hands its binder to the app
        ServiceController<BulbMusicService> service = Robolectric.buildService(BulbMusicService.class).create();
        // The service's own binder is handed to bindService calls for it, as the system would do.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BulbMusicService.class),
                service.get().onBind(new Intent(app, BulbMusicService.class)));
        List<Integer> states = new CopyOnWriteArrayList<>();
        // A prepare is recorded as -1 and play states as their value, so one list shows both.
        BulbMusicService.OnMusicVisualizerCallBack callBack = new BulbMusicService.OnMusicVisualizerCallBack() {
            public void onMusicVisualizerCallBack(int vLevel, int currentFrequency, int index) { }
            public void onMusicPrepared(BulbMediaPlayer bulbMediaPlayer) { states.add(-1); }
            public void onMusicCompletion(int currentPos) { }
            public void onMusicPlayState(int state) { states.add(state); }
        };
        MusicPlayerManager.getInstance().StartAndBindService(activity, callBack);
        // This pause lets the bind complete before Play is called.
        run(() -> false, 300);
        MusicPlayerManager.getInstance().Play(activity);
        // Play must prepare the song and report state 1; the test waits up to 5 s for both.
        assertTrue(run(() -> states.contains(1) && states.contains(-1), 5000));
        MusicPlayerManager.getInstance().PlayOrPause(activity);
        assertEquals(Integer.valueOf(0), states.get(states.size() - 1));          // paused
        MusicPlayerManager.getInstance().unBindService(callBack);
        service.destroy();
    }

    // ---------------------------------------------------------------------------- helpers

    /**
     * The grid as a launcher shows it: the views the app sent last, applied anew on the launcher's main thread
     * (the shadow's own re-apply skips remote adapters, and its re-create runs on the app's sending thread).
     */
    private static GridView grid(AppWidgetManager awm, int id) {
        // The widget infos and the RemoteViews the app last sent are read by reflection from
        // Robolectric's AppWidgetManager shadow.
        Map<Integer, Object> widgets = ReflectionHelpers.getField(shadowOf(awm), "widgetInfos");
        RemoteViews views = ReflectionHelpers.getField(widgets.get(id), "lastRemoteViews");
        Context app = RuntimeEnvironment.getApplication();
        // Each call inflates a fresh host view, so every poll sees the latest update the app sent.
        return views.apply(app, new AppWidgetHostView(app)).findViewById(R.id.gridview);
    }

    private static String hex(String text) {
        StringBuilder sb = new StringBuilder();
        // Each byte becomes two lowercase hex digits, e.g. "n" (0x6E) gives "6e", matching the
        // screen's SsidHexStr.
        for (byte b : text.getBytes(StandardCharsets.US_ASCII)) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    /** Robolectric's Visualizer with the capture limits a phone reports (its own leaves them out). */
    @Implements(Visualizer.class)
    public static class VisualizerHost extends ShadowVisualizer {
        @Implementation
        protected static int[] getCaptureSizeRange() {
            // The capture size range is 128 to 1024, as a phone reports it.
            return new int[] {128, 1024};
        }

        @Implementation
        protected static int getMaxCaptureRate() {
            // Android gives this rate in milliHertz, so 20000 means 20 Hz.
            return 20000;
        }
    }

    /** The phone's media store: its audio table. */
    public static class Phone extends ContentProvider {
        /**
         * The field is static because Robolectric constructs the provider itself; the test sets
         * the cursor before calling create.
         */
        static Cursor sMedia;

        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Only the external audio URI returns the cursor; every other query gets null.
            return uri.equals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI) ? sMedia : null;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Scan-end events the app posts. */
    public static class Events {
        /**
         * EventBus's default thread mode delivers on the posting thread, while the test reads the
         * list from its own thread, hence the copy-on-write list.
         */
        final List<Integer> mCodes = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onEvent(BaseEventModel event) {
            mCodes.add(event.getCode());
        }
    }

    private static void layout(View list) {
        // The width is exact at 1080 and the height at most 4000, so a RecyclerView lays out its
        // rows and getChildAt can reach them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
    }
}
