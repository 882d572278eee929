package com.sydanor.app;

import static com.sydanor.app.AppStart.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.sydanor.app.Activity.GroupDetailsActivity;
import com.sydanor.app.Activity.GroupLocationActivity;
import com.sydanor.app.Activity.MainActivity;
import com.sydanor.app.Device.DeviceManager;
import com.alipay.mobile.h5container.api.H5Page;
import com.sydanor.standin.WifiBulbStandIn;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pers.julio.notepad.RecyclerView.Base.MyBaseAdapter;
import pers.julio.notepad.RecyclerView.Bean.BaseItemBean;

/** Rooms and device groups of a logged-in user with two Wi-Fi bulbs bound on the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppRun.ShadowTextToast.class)
public class RoomGroupTest {
    private static final String LAMP1 = "a1b2c3d4e501", LAMP2 = "a1b2c3d4e502";
    private AppRun mRun;
    private WifiBulbStandIn mBulb1, mBulb2;

    @Before
    public void setUp() throws Exception {
        mRun = new AppRun();
        // Signing up first provides the token that bulb() needs to bind each bulb.
        mRun.signUpAndLogIn("rooms@job10.test", "secret123");
        // With both bulbs bound here, every test starts with exactly two devices on the account.
        mBulb1 = bulb(mRun, LAMP1, "key1");
        mBulb2 = bulb(mRun, LAMP2, "key2");
    }

    @After
    public void tearDown() {
        // Bulbs are stopped before the run whose cloud and relay they were registered with.
        mBulb1.stop();
        mBulb2.stop();
        mRun.stop();
    }

    @Test
    public void roomManagementListsOpensAndDeletesRooms() throws Exception {
        // Kitchen is seeded with one bulb and Study with none, so the list should show counts of 1
        // and 0.
        room("Kitchen", LAMP1);
        room("Study");
        MainActivity main = AppRun.startApp();
        openFromStyleMenu(main, R.id.ll_room_management, "ManageRoom");
        // The list fills asynchronously, so its size is polled rather than checked at once.
        assertTrue(run(() -> rooms(main).size() == 2, 5000));
        assertEquals("1", count(main, "Kitchen"));
        assertEquals("0", count(main, "Study"));

        // A long press asks for confirmation in a popup; only the confirm tap deletes the room.
        row(main, R.id.rv_room_list, R.id.base_item_text, "Study").findViewById(R.id.base_item_root).performLongClick();
        popup(main).findViewById(R.id.tv_confirm).performClick();
        assertTrue(run(() -> rooms(main).size() == 1, 5000));
        // The deleted room must also leave the room tabs, a second list outside room management.
        assertFalse(texts(main, R.id.rv_tab_rooms, R.id.tv_room_name).contains("Study"));

        // A plain tap opens the room's device page, whose title shows the room name.
        row(main, R.id.rv_room_list, R.id.base_item_text, "Kitchen").findViewById(R.id.base_item_root).performClick();
        assertTrue(run(() -> main.isFragmentTop("RoomDevicc"), 3000));
        assertEquals("Kitchen", ((TextView) main.findViewById(R.id.cur_room_name)).getText().toString());
    }

    @Test
    public void roomManagementDeletesTwoRoomsOneRightAfterTheOther() throws Exception {
        room("Kitchen");
        room("Study");
        MainActivity main = AppRun.startApp();
        openFromStyleMenu(main, R.id.ll_room_management, "ManageRoom");
        assertTrue(run(() -> rooms(main).size() == 2, 5000));

        // the second deletion is confirmed before the first reply has come
        for (String name : new String[]{"Study", "Kitchen"}) {
            row(main, R.id.rv_room_list, R.id.base_item_text, name).findViewById(R.id.base_item_root).performLongClick();
            popup(main).findViewById(R.id.tv_confirm).performClick();
        }
        // Both deletions must land: the list ends empty and neither name survives in the room
        // tabs.
        assertTrue(run(() -> rooms(main).isEmpty(), 5000));
        assertFalse(texts(main, R.id.rv_tab_rooms, R.id.tv_room_name).contains("Study"));
        assertFalse(texts(main, R.id.rv_tab_rooms, R.id.tv_room_name).contains("Kitchen"));
    }

    @Test
    public void addRoomByChipRefusesEmptyName() throws Exception {
        MainActivity main = AppRun.startApp();
        openFromStyleMenu(main, R.id.ll_room_management, "ManageRoom");
        main.findViewById(R.id.btn_add_room).performClick();
        assertTrue(run(() -> main.isFragmentTop("AddRoom"), 3000));
        // Saving with nothing typed or picked must be refused with the not-input-name toast and
        // leave the add page.
        main.findViewById(R.id.add_room_save).performClick();
        // The condition never holds, so this call only lets queued work run for its time before
        // the latest toast is read.
        run(() -> false, 500);
        assertEquals(main.getString(R.string.not_input_name), ShadowToast.getTextOfLatestToast());
        assertTrue(run(() -> main.isFragmentTop("ManageRoom"), 3000));

        main.findViewById(R.id.btn_add_room).performClick();
        assertTrue(run(() -> main.isFragmentTop("AddRoom"), 3000));
        String kitchen = main.getString(R.string.The_kitchen);
        // Tapping a recommended name chip fills in the name the next save uses; the kitchen name
        // is the app's own string, so it is looked up rather than typed.
        row(main, R.id.rv_rooms_name_list, R.id.recommend_room_name, kitchen).findViewById(R.id.recommend_room_name).performClick();
        main.findViewById(R.id.add_room_save).performClick();
        // The new room must reach both the management list and the room tabs.
        assertTrue(run(() -> rooms(main).contains(kitchen), 5000));
        assertTrue(texts(main, R.id.rv_tab_rooms, R.id.tv_room_name).contains(kitchen));
    }

    @Test
    public void roomDevicesRenameAndMoveInAndOut() throws Exception {
        room("Kitchen");
        MainActivity main = AppRun.startApp();
        openFromStyleMenu(main, R.id.ll_room_management, "ManageRoom");
        assertTrue(run(() -> rooms(main).size() == 1, 5000));
        row(main, R.id.rv_room_list, R.id.base_item_text, "Kitchen").findViewById(R.id.base_item_root).performClick();
        assertTrue(run(() -> main.isFragmentTop("RoomDevicc"), 3000));

        // Rename opens an input popup; popup() is called again for confirm because it returns
        // whichever view was added last.
        main.findViewById(R.id.room_name_rename).performClick();
        ((EditText) popup(main).findViewById(R.id.et_input)).setText("Den");
        popup(main).findViewById(R.id.tv_confirm).performClick();
        assertTrue(run(() -> "Den".equals(((TextView) main.findViewById(R.id.cur_room_name)).getText().toString()), 5000));

        // Both bulbs start outside the room.
        assertTrue(run(() -> texts(main, R.id.rv_out_room_devices, R.id.room_dev_name).size() == 2, 3000));
        // The action button on an out-of-room row moves that device into the room, and on an
        // in-room row moves it back out.
        rows(main, R.id.rv_out_room_devices).get(0).findViewById(R.id.room_dev_action).performClick();
        assertTrue(run(() -> texts(main, R.id.rv_in_room_devices, R.id.room_dev_name).size() == 1, 5000));
        assertEquals("1", count(main, "Kitchen"));      // the room list follows (event 4114)
        rows(main, R.id.rv_in_room_devices).get(0).findViewById(R.id.room_dev_action).performClick();
        assertTrue(run(() -> texts(main, R.id.rv_in_room_devices, R.id.room_dev_name).isEmpty(), 5000));
        assertEquals("0", count(main, "Kitchen"));
        // The top bar's left button leaves the device page; the list then holds only the renamed
        // room.
        main.findViewById(R.id.main_topbar_left).performClick();           // back: the list shows the new name
        assertTrue(run(() -> rooms(main).equals(List.of("Den")), 5000));
    }

    @Test
    public void createGroupThenSwitchIt() throws Exception {
        MainActivity main = AppRun.startApp();
        // Waits for both bulbs to load before the group page is opened.
        assertTrue(run(() -> texts(main, R.id.group_device_list, R.id.tv_DeviceName).size() == 2, 5000));
        openFromStyleMenu(main, R.id.ll_create_group, "CreateGroup");
        assertTrue(DeviceManager.getInstance().getShareDevList().isEmpty());   // own devices are not taken for shared ones
        View list = main.findViewById(R.id.expand_listview);
        // The expandable list is laid out by hand so that its header row exists to be clicked.
        layout(list);
        list.findViewById(R.id.ll_LinearLayout).performClick();      // select all of this kind
        // The top bar's right text opens the naming dialog; its determine button creates the
        // group.
        main.findViewById(R.id.main_topbar_right_text).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_name)).setText("Lamps");
        dialog.findViewById(R.id.tv_version_determine).performClick();
        assertTrue(run(() -> texts(main, R.id.group_device_list, R.id.tv_DeviceName).contains("Lamps"), 5000));

        View group = row(main, R.id.group_device_list, R.id.tv_DeviceName, "Lamps");
        // The power icon's selected state is checked right after the tap, before any bulb has been
        // heard from.
        assertFalse(group.findViewById(R.id.iv_PowerOn).isSelected());
        group.findViewById(R.id.iv_PowerOn).performClick();
        assertTrue(group.findViewById(R.id.iv_PowerOn).isSelected());
        assertTrue(run(() -> !mBulb1.getReceived().isEmpty() && !mBulb2.getReceived().isEmpty(), 5000));     // to each of its bulbs
        group.findViewById(R.id.iv_PowerOn).performClick();
        assertTrue(run(() -> !mBulb1.isOn() && !mBulb2.isOn(), 5000));
    }

    @Test
    public void groupPanelOpensGroupDetailsAndDisbands() throws Exception {
        // The group is created straight on the cloud, so the app must pick it up when it starts;
        // its id comes from the reply's info object.
        String groupId = mRun.post("/api/app/device_group/create", "token", mRun.mToken, "device_group_name", "Lamps",
                "device_ids", new String[]{LAMP1, LAMP2}).getJSONObject("info").getString("device_group_id");
        MainActivity main = AppRun.startApp();
        assertTrue(run(() -> texts(main, R.id.group_device_list, R.id.tv_DeviceName).contains("Lamps"), 10000));
        // Tapping the group card opens the web panel, whose query carries the group id as
        // device_id.
        row(main, R.id.group_device_list, R.id.tv_DeviceName, "Lamps").findViewById(R.id.cv_content_device).performClick();
        assertTrue(run(() -> H5Page.getTop() != null, 5000));
        assertTrue(H5Page.getTop().getParams().getString("query").contains("device_id=" + groupId));
        // The panel message is addressed to the group's id, yet both bulbs must end up off.
        PanelBridgeTest.send("2", groupId, "{\"attr\":[1],\"data\":{\"1\":0}}");
        assertTrue(run(() -> !mBulb1.isOn() && !mBulb2.isOn(), 5000));       // the panel's switch reaches each bulb
        H5Page.callNative("sendCmd", JSONObject.parseObject("{\"type\":\"87\",\"device_id\":\"" + groupId + "\"}"));

        GroupDetailsActivity details;
        synchronized (mRun.mCloud) {        // the cloud holds the group's details back a while
            details = AppRun.startNext();
            // The last started intent is remembered so the next check can show that the tap
            // started nothing.
            Intent last = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            details.findViewById(R.id.ll_ioca).performClick();     // tapped before they arrive: nothing to show yet
            assertSame(last, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        }
        // Once the block releases the cloud, the details arrive: member count 2 and the group
        // name.
        assertTrue(run(() -> "2".equals(((TextView) details.findViewById(R.id.tv_grupoNum)).getText().toString()), 5000));
        assertEquals("Lamps", ((TextView) details.findViewById(R.id.tv_name)).getText().toString());
        // With the details present, the same tap now opens the location activity.
        details.findViewById(R.id.ll_ioca).performClick();
        GroupLocationActivity location = AppRun.startNext();
        assertNotNull(location);

        // Disbanding asks for confirmation; after it, the details activity finishes and
        // MainActivity is started again.
        details.findViewById(R.id.ll_Disolver).performClick();
        popup(details).findViewById(R.id.tv_confirm).performClick();
        assertTrue(run(details::isFinishing, 5000));
        assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // The cloud's device-with-group list then holds two entries.
        assertTrue(mRun.post("/api/app/device_with_group/list", "token", mRun.mToken).getJSONObject("info").getJSONArray("list").size() == 2);
    }

    // ---------------------------------------------------------------------------- helpers

    /** A Wi-Fi bulb bound to the logged-in account, reachable through the relay. */
    static WifiBulbStandIn bulb(AppRun run, String id, String key) throws Exception {
        // Started first, then bound to the account through the cloud and registered with the relay
        // so that app commands can reach it.
        WifiBulbStandIn bulb = new WifiBulbStandIn(id, "w5501a", key);
        bulb.start(0);
        bulb.bindTo(run.mCloud, run.mToken);
        run.mRelay.register(bulb);
        return bulb;
    }

    private void room(String name, String... devIds) throws Exception {
        // Creates the room and reads its id from the reply; devices are added by a separate edit
        // call only when ids are given, so a room with none costs one call.
        String id = mRun.post("/api/app/user/room/create", "token", mRun.mToken, "room_name", name).getJSONObject("info").getString("room_id");
        if (devIds.length > 0) mRun.post("/api/app/user/room/edit", "token", mRun.mToken, "room_id", id, "add", devIds);
    }

    /** The device tab's style menu (show_style), then one of its rows. */
    static void openFromStyleMenu(MainActivity main, int rowId, String page) throws Exception {
        // show_style opens a dialog; the row is clicked on the latest dialog, then the named
        // fragment must reach the top within the wait.
        main.findViewById(R.id.show_style).performClick();
        ShadowDialog.getLatestDialog().findViewById(rowId).performClick();
        assertTrue(run(() -> main.isFragmentTop(page), 3000));
    }

    /** Room names of the room management list (from its adapter, so also while another page covers it). */
    @SuppressWarnings("unchecked")
    static List<String> rooms(MainActivity main) {
        List<String> names = new ArrayList<>();
        // Reads each adapter item's Key rather than row views, so no layout is needed and rooms
        // off-screen still count.
        for (BaseItemBean item : ((MyBaseAdapter<BaseItemBean>) ((RecyclerView) main.findViewById(R.id.rv_room_list)).getAdapter()).getDatas()) {
            names.add(item.Key);
        }
        return names;
    }

    @SuppressWarnings("unchecked")
    static String count(MainActivity main, String room) {
        for (BaseItemBean item : ((MyBaseAdapter<BaseItemBean>) ((RecyclerView) main.findViewById(R.id.rv_room_list)).getAdapter()).getDatas()) {
            // Value holds the device count as text, e.g. "1" for a room with one bulb; null means
            // there is no room of that name.
            if (room.equals(item.Key)) return item.Value;
        }
        return null;
    }

    /** The popup (XPopup stand-in, picker) shown last over an activity's content. */
    static View popup(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Popups are taken to be attached to the content view, so the newest is its last child;
        // once a popup closes, this returns whatever is now last.
        return content.getChildAt(content.getChildCount() - 1);
    }

    static void layout(View view) {
        // Width is fixed at 1080 and height capped at 4000, so a RecyclerView creates rows only
        // for the items that fit in that height.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
    }

    static List<View> rows(Activity activity, int listId) {
        // Searches from the decor view, so a list inside a popup attached to the window is found
        // too.
        return rows(activity.getWindow().getDecorView(), listId);
    }

    static List<View> rows(View root, int listId) {
        ViewGroup list = root.findViewById(listId);
        List<View> rows = new ArrayList<>();
        // Rows exist only after layout, so the list is laid out on every call to pick up data
        // changes.
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    static List<String> texts(Activity activity, int listId, int textId) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(activity, listId)) texts.add(((TextView) row.findViewById(textId)).getText().toString());
        return texts;
    }

    static View row(Activity activity, int listId, int textId, String text) {
        for (View row : rows(activity, listId)) {
            // The first row whose text matches is returned, so duplicate names give the top one.
            if (text.equals(((TextView) row.findViewById(textId)).getText().toString())) return row;
        }
        // The failure lists every text seen, so a missing or misnamed row is easy to spot.
        throw new AssertionError("no row " + text + " in " + texts(activity, listId, textId));
    }
}
