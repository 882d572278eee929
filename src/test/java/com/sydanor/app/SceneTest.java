package com.sydanor.app;

import static com.sydanor.app.RoomGroupTest.popup;
import static com.sydanor.app.RoomGroupTest.rows;
import static com.sydanor.app.AppStart.run;
import static com.sydanor.app.RoomGroupTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sydanor.app.Activity.MainActivity;
import com.sydanor.app.Activity.SceneItemActivity;
import com.sydanor.app.Bean.SceneDevice;
import com.sydanor.app.Bean.UserBean;
import com.sydanor.app.Device.DeviceManager;
import com.sydanor.app.Utils.MySpUtil;
import com.sydanor.app.Utils.SceneManager;
import com.sydanor.standin.WifiBulbStandIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Lighting scenes (kept on the phone) of a logged-in user with two Wi-Fi bulbs bound on the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppRun.ShadowTextToast.class)
public class SceneTest {
    private static final String LAMP1 = "b1b2c3d4e501", LAMP2 = "b1b2c3d4e502";
    private AppRun mRun;
    private UserBean mUser;
    private WifiBulbStandIn mBulb1, mBulb2;

    @Before
    public void setUp() throws Exception {
        mRun = new AppRun();
        // The user is kept because stored scenes are keyed by its uid.
        mUser = mRun.signUpAndLogIn("scenes@job10.test", "secret123");
        // Bulbs are bound with RoomGroupTest's helper, so each test sees exactly two devices.
        mBulb1 = RoomGroupTest.bulb(mRun, LAMP1, "key1");
        mBulb2 = RoomGroupTest.bulb(mRun, LAMP2, "key2");
    }

    @After
    public void tearDown() {
        mBulb1.stop();
        mBulb2.stop();
        mRun.stop();
    }

    @Test
    public void sceneTabListsTheDefaultScenes() throws Exception {
        MainActivity m = sceneTab();
        // With no stored scenes, the default scenes appear in this order.
        assertEquals(Arrays.asList(m.getString(R.string.get_home), m.getString(R.string.go_out), m.getString(R.string.get_up),
                m.getString(R.string.good_night)), texts(m, R.id.rv_secne_list, R.id.scene_item_title));

        // the tab's page that another tab replaces hears no more of the app's events
        Object scenePage = m.getTopPage().mFragment;
        // Switching to the device tab replaces the scene page, which must then be unregistered
        // from the default EventBus.
        m.findViewById(R.id.main_tab_device).performClick();
        assertTrue(run(() -> m.isFragmentTop("MainDevice"), 3000));
        assertFalse(EventBus.getDefault().isRegistered(scenePage));
    }

    @Test
    public void runSceneFromItsCardSwitchesItsBulbs() throws Exception {
        keepScene(device(LAMP1, 5), device(LAMP2, 4));      // Lamp 1 off, Lamp 2 on
        MainActivity main = sceneTab();
        // Bulb 1 starts on, so its turning off below shows that the scene ran.
        assertTrue(mBulb1.isOn());
        rows(main, R.id.rv_secne_list).get(0).findViewById(R.id.scene_item_power).performClick();
        // Bulb 2 only has to have received a command and still be on afterwards.
        assertTrue(run(() -> !mBulb1.isOn() && !mBulb2.getReceived().isEmpty(), 5000));
        assertTrue(mBulb2.isOn());
    }

    @Test
    public void editSceneSetsRemovesAndAddsDevices() throws Exception {
        MainActivity main = sceneTab();
        // Tapping the card body, not its power button, opens the scene's own activity.
        rows(main, R.id.rv_secne_list).get(0).findViewById(R.id.layout_scene_item).performClick();
        SceneItemActivity scene = AppRun.startNext();
        assertEquals(scene.getString(R.string.get_home), ((TextView) scene.findViewById(R.id.topbar_title)).getText().toString());
        // The default first scene holds no devices.
        assertTrue(texts(scene, R.id.scene_detial_list, R.id.scene_detail_item_name).isEmpty());

        scene.findViewById(R.id.topbar_right).performClick();           // the scene's device page
        View page = popup(scene);
        // Every row of the full-screen device list is tapped, selecting both bulbs, then the top
        // bar's right text confirms.
        for (View row : rows(page, R.id.full_screen_list)) row.findViewById(R.id.base_item_root).performClick();
        page.findViewById(R.id.topbar_right_text).performClick();
        assertEquals(2, texts(scene, R.id.scene_detial_list, R.id.scene_detail_item_name).size());
        // Newly added devices start as not set.
        assertEquals(scene.getString(R.string.not_set), texts(scene, R.id.scene_detial_list, R.id.scene_detail_item_action).get(0));

        pick(scene, 0, 1);                                                // Off
        assertEquals(scene.getString(R.string.off), texts(scene, R.id.scene_detial_list, R.id.scene_detail_item_action).get(0));
        // A long press on the second row followed by confirm removes that device.
        rows(scene, R.id.scene_detial_list).get(1).findViewById(R.id.scene_detail_item_root).performLongClick();
        popup(scene).findViewById(R.id.tv_confirm).performClick();
        assertEquals(1, texts(scene, R.id.scene_detial_list, R.id.scene_detail_item_name).size());

        // Reloads the stored scenes to check that the edits were saved: one device is left, and
        // the off picked above is kept as type 5.
        List<SceneDevice> kept = SceneManager.shareInstance().getSceneListWithReload(scene).get(0).getDevices();
        assertEquals(1, kept.size());
        assertEquals(5, kept.get(0).getDeviceBean().getType());
    }

    @Test
    public void editSceneRowPicksItsOwnDevicePastALeftDevice() throws Exception {
        keepScene(device(LAMP1, 0), device("c0ffee000001", 4));            // the second bulb has left the account
        MainActivity main = sceneTab();
        rows(main, R.id.rv_secne_list).get(0).findViewById(R.id.layout_scene_item).performClick();
        SceneItemActivity scene = AppRun.startNext();
        // Row 0 must still map to the first bulb even though the stored list also names a device
        // no longer on the account.
        pick(scene, 0, 0);                                                // On
        assertEquals(scene.getString(R.string.on), texts(scene, R.id.scene_detial_list, R.id.scene_detail_item_action).get(0));
    }

    @Test
    public void bulbThatLeavesWhileTheSceneIsOpenIsDroppedFromIt() throws Exception {
        keepScene(device(LAMP1, 0), device(LAMP2, 4));
        MainActivity main = sceneTab();
        rows(main, R.id.rv_secne_list).get(0).findViewById(R.id.layout_scene_item).performClick();
        SceneItemActivity scene = AppRun.startNext();
        assertEquals(2, texts(scene, R.id.scene_detial_list, R.id.scene_detail_item_name).size());
        // The bulb is unbound on the cloud directly, so the open scene page gets no tap of its
        // own.
        mRun.post("/api/app/device/unbind", "token", mRun.mToken, "device_id", LAMP2, "device_key", "key2");   // from another phone
        main.LoadRoomAndDevice();                                          // the app reloads its devices, as the device tab's pull does
        assertTrue(run(() -> DeviceManager.getInstance().getAllDeviceList().size() == 1, 5000));
        // After the reload, a pick on the scene leaves only one row, and only LAMP1 is saved.
        pick(scene, 0, 0);                                                // On
        assertEquals(1, texts(scene, R.id.scene_detial_list, R.id.scene_detail_item_name).size());
        List<SceneDevice> kept = SceneManager.shareInstance().getSceneListWithReload(scene).get(0).getDevices();
        assertEquals(1, kept.size());
        assertEquals(LAMP1, kept.get(0).getDevice().getDeviceId());
    }

    @Test
    public void deleteSceneAfterConfirm() throws Exception {
        MainActivity main = sceneTab();
        // The delete button on the first card asks for confirmation in a popup.
        rows(main, R.id.rv_secne_list).get(0).findViewById(R.id.scene_item_delete).performClick();
        popup(main).findViewById(R.id.tv_confirm).performClick();
        assertTrue(run(() -> texts(main, R.id.rv_secne_list, R.id.scene_item_title).size() == 3, 3000));
        assertFalse(texts(main, R.id.rv_secne_list, R.id.scene_item_title).contains(main.getString(R.string.get_home)));
        // The stored list shrinks too, not only the screen.
        assertEquals(3, SceneManager.shareInstance().getSceneListWithReload(main).size());
    }

    // ---------------------------------------------------------------------------- helpers

    /** The app started, its device list loaded, then its scene tab. */
    private static MainActivity sceneTab() throws Exception {
        MainActivity main = AppRun.startApp();
        // Both bulbs are loaded into DeviceManager before the scene tab is opened.
        assertTrue(run(() -> DeviceManager.getInstance().getAllDeviceList().size() == 2, 5000));
        main.findViewById(R.id.main_tab_scene).performClick();
        // Four cards are expected, either the defaults or the four written by keepScene.
        assertTrue(run(() -> main.isFragmentTop("MainScene") && rows(main, R.id.rv_secne_list).size() == 4, 3000));
        return main;
    }

    private static JSONObject device(String id, int type) {
        // isSet is false only for type 0, e.g. device(LAMP1, 0) stores an unset entry while types
        // 4 and 5 are set.
        return new JSONObject().fluentPut("devId", id).fluentPut("type", type).fluentPut("isSet", type != 0);
    }

    /** A scene the phone kept earlier, in front of the default ones. */
    private void keepScene(JSONObject... devices) {
        JSONArray scenes = new JSONArray();
        // The first scene carries the given devices as a JSON string; three more follow with empty
        // device lists.
        scenes.add(new JSONObject().fluentPut("sceneId", 1).fluentPut("sceneName", "Home").fluentPut("sceneAttr", "sceneDayMode")
                .fluentPut("devices", new JSONArray(Arrays.asList((Object[]) devices)).toJSONString()));
        for (String attr : new String[]{"sceneNightMode", "sceneEntertainment", "sceneCustomMode"}) {
            // The id is the list size plus one, so the three extra scenes get ids 2, 3 and 4.
            scenes.add(new JSONObject().fluentPut("sceneId", scenes.size() + 1).fluentPut("sceneName", attr)
                    .fluentPut("sceneAttr", attr).fluentPut("devices", "[]"));
        }
        // Stored under the user's uid; each caller writes it before sceneTab starts the app.
        MySpUtil.putSceneData(RuntimeEnvironment.getApplication(), new JSONObject().fluentPut(mUser.getUid(), scenes).toJSONString(), mUser);
    }

    /** Taps a device row of the scene page and picks an option in the picker it opens. */
    private static void pick(Activity scene, int row, int option) {
        // The row tap opens a picker popup, taken as the last child of the content view.
        rows(scene, R.id.scene_detial_list).get(row).findViewById(R.id.scene_detail_item_root).performClick();
        View picker = popup(scene);
        // Only the first NumberPicker is set; indexes follow the picker's order, e.g. 0 gives on
        // and 1 gives off in the tests above.
        find(picker, NumberPicker.class).get(0).setValue(option);
        for (TextView button : find(picker, TextView.class)) {
            // Every text view that reads confirm is clicked, so a picker with one such button gets
            // exactly one tap.
            if (scene.getString(R.string.confirm).equals(button.getText().toString())) button.performClick();
        }
    }

    private static <T extends View> List<T> find(View view, Class<T> cls) {
        List<T> found = new ArrayList<>();
        // The view itself is checked before its children, so results come in depth-first order.
        if (cls.isInstance(view)) found.add(cls.cast(view));
        // A NumberPicker's own children are not searched, so its inner text views never appear
        // among the buttons matched in pick.
        if (view instanceof ViewGroup && !(view instanceof NumberPicker)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(find(((ViewGroup) view).getChildAt(i), cls));
        }
        return found;
    }
}
