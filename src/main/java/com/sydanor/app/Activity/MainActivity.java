/*
 * Hosts the app's main screen: a page stack with three bottom tabs (device, scene, user) and a
 * shared top bar that pages reconfigure through the setTopbar overloads. onCreate wires the views
 * and registers for bus events, and BaseBulbEvent routes cloud replies into the room list, the
 * shared DeviceManager and the stored user. The screen also owns the network channels that pages
 * call into: a cloud TCP relay created lazily on the first SendTcp, and a LAN UDP scanner toggled
 * by EnableUdpScan. Both channels are shut down in onDestroy, which also unregisters from the bus
 * and the network observer. Replies from the UDP thread are moved to the UI thread before they
 * touch device state.
 */
package com.sydanor.app.Activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.sydanor.app.Base.BleDelegate;
import com.sydanor.app.Bean.New.BaseDevInfo;
import com.sydanor.app.Bean.New.BaseDevice;
import com.sydanor.app.Bean.RoomBean;
import com.sydanor.app.Bean.UserBean;
import com.sydanor.app.Device.DeviceManager;
import com.sydanor.app.Event.BaseEventModel;
import com.sydanor.app.Event.BulbEvent;
import com.sydanor.app.Fragment.DeviceFragment;
import com.sydanor.app.Fragment.PersonalInformationFragment;
import com.sydanor.app.Fragment.UserFragment;
import com.sydanor.app.Global.Constants;
import com.sydanor.app.Interface.IDevDiscovery;
import com.sydanor.app.Interface.UdpConnInterface;
import com.sydanor.app.MPaaS.Service.MyServices;
import com.sydanor.app.Network.Http.HttpDelegate;
import com.sydanor.app.Network.TcpTask.TcpTask;
import com.sydanor.app.Network.UdpConnection;
import com.sydanor.app.R;
import com.sydanor.app.Service.BLE.BleConnManager;
import com.sydanor.app.Service.BLE.HeartbeatManager;
import com.sydanor.app.Service.BLE.IBleFirmwareUpgrade;
import com.sydanor.app.Service.Mic.AudioRecordListener;
import com.sydanor.app.Service.Mic.AudioRecordUtil;
import com.sydanor.app.Utils.MyLogUtil;
import com.sydanor.app.Utils.MySpUtil;
import com.sydanor.app.Utils.NetworkHelper;
import com.sydanor.app.Utils.NetworkUtils;
import com.sydanor.app.Utils.ToastUtil;
import com.sydanor.app.Utils.Utils;
import com.sydanor.app.Utils.dialog.ChangeNicknameDialog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pers.julio.notepad.PageSwitcher.Base.BaseActivity;
import pers.julio.notepad.PageSwitcher.Bean.PageAnim;

/**
 * 主界面: 底部 Tab(设备/场景/我的) + 顶部栏 + 页面容器;
 * 保存房间与设备列表, 提供 TCP 云端通道、UDP 扫描、麦克风、相册等给各页面使用
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, NetworkHelper.Observer {

    /**
     * Request code passed to startActivityForResult by selFromAlbum and matched again in
     * onActivityResult before the picked image is uploaded.
     */
    public static final int REQUEST_CODE_ALBUM = 0x2001;
    public static final int REQUEST_CODE_SCAN = 10010;      // 扫码添加分享的设备(DevCategoryFrag)

    /**
     * Points at the same view as mTopbarTitle once onCreate has run; it is null before that.
     */
    public View tvMainText;                          // 顶部标题(气泡锚点)
    /**
     * Set in onCreate from NetworkUtils and then kept current by the three NetworkHelper.Observer
     * callbacks at the end of the network section.
     */
    public boolean isNetworkConnections = true;      // 当前是否有网络
    /**
     * Keys must be lower case: removeSubscribeDev lower-cases the id before removing it, so a
     * mixed-case key put here would never be removed.
     */
    public Map<String, String> decMap = new HashMap<>();    // 蓝牙信号强度: 设备ID(小写) -> rssi

    /**
     * The top-bar views are looked up once in onCreate, and every setTopbar overload assumes they
     * are non-null.
     */
    private View mTopbarRoot, mTopbarDecoration, mTabRoot;
    private TextView mTopbarTitle, mTopbarRightText;
    private ImageView mTopbarLeft, mTopbarRight;
    /**
     * Indexed 0..2 in the order device, scene, user; setSelected maps tab number n to index n-1.
     */
    private TextView[] mTabs;

    /**
     * Holds the popup that is currently showing, or null; showLoading and hideLoading keep at most
     * one popup referenced here.
     */
    private BasePopupView mLoadingView;
    /**
     * Replaced wholesale by onRoomList and read through getRooms, getRoomById and
     * getDevListByRoomId; getRooms returns this same list, not a copy.
     */
    private ArrayList<RoomBean> mRooms = new ArrayList<>();
    /**
     * Set by whichever page registers through setDevDiscoveryCallBack; it may be null, so every
     * call site checks it first.
     */
    private IDevDiscovery mDevDiscovery;
    /**
     * Null until the first SendTcp call, which creates it; after that it is reused and is closed
     * in onDestroy.
     */
    private TcpTask mTcpTask;
    /**
     * Non-null only while a UDP scan runs; EnableUdpScan uses null as its "not running" test.
     */
    private UdpConnection mUdpConnection;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The top bar and tab views must be bound before any page is shown, because pages call
        // setTopbar and setTabMain when they appear.
        mTopbarRoot = findViewById(R.id.main_topbar_root);
        mTopbarDecoration = findViewById(R.id.topbar_decoration);
        mTopbarTitle = findViewById(R.id.main_topbar_title);
        mTopbarLeft = findViewById(R.id.main_topbar_left);
        mTopbarRight = findViewById(R.id.main_topbar_right);
        mTopbarRightText = findViewById(R.id.main_topbar_right_text);
        mTabRoot = findViewById(R.id.main_tab_root);
        mTabs = new TextView[]{findViewById(R.id.main_tab_device), findViewById(R.id.main_tab_scene), findViewById(R.id.main_tab_user)};
        // Pages use tvMainText as a popup anchor, so it simply aliases the title view.
        tvMainText = mTopbarTitle;
        mTopbarLeft.setOnClickListener(this);
        mTopbarRight.setOnClickListener(this);
        for (TextView tab : mTabs) tab.setOnClickListener(this);

        // Registering on the event bus before the loads below are started means their replies
        // reach BaseBulbEvent.
        BulbEvent.register(this);
        MyServices.getInstance().setActivity(this);
        HeartbeatManager.getInstance().setActivity(this);
        // Starts a Bluetooth scan that repeats with a 3000 argument; the supported-product list
        // fetched next limits which devices the scan accepts.
        BleDelegate.getInstance().StartScanTask(3000, true);     // 周期扫描蓝牙设备
        HttpDelegate.getInstance().GetSupportPisList();          // 扫描时只认支持的产品ID
        NetworkHelper.getInstance().AddNetworkObserver(this);
        // Takes the current state once at start-up, because the observer callbacks only report
        // later changes.
        isNetworkConnections = NetworkUtils.isNetWorkAvailable(this);

        // Opens the device page without animation and marks tab 1 (device) as selected so the tab
        // bar matches the first page.
        gotoPage("MainDevice", null, PageAnim.none);
        setSelected(1);
    }

    @Override
    protected void onDestroy() {
        // Teardown mirrors onCreate: leave the bus and the network observer, stop the UDP scanner,
        // and close the TCP task only if SendTcp ever created one.
        super.onDestroy();
        BulbEvent.unregister(this);
        NetworkHelper.getInstance().RemoveNetworkObserver(this);
        EnableUdpScan(false);
        if (mTcpTask != null) mTcpTask.Close();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.main_topbar_left) {
            onBackPressed();
        } else if (id == R.id.main_topbar_right) {
            // 设备页的 "+" : 添加设备
            if (isFragmentTop("MainDevice")) {
                if (Utils.isLogin(this)) gotoPage("Category", null, PageAnim.slide);
                else ToastUtil.showToast(this, getString(R.string.tips_login_frist));
            }
        } else if (id == R.id.main_tab_device) {
            switchTab("MainDevice", 1);
        } else if (id == R.id.main_tab_scene) {
            switchTab("MainScene", 2);
        } else if (id == R.id.main_tab_user) {
            switchTab("MainUser", 3);
        }
    }

    // ************************************************ 页面 ************************************************

    /**
     * 切换底部 Tab: 关闭所有子页面, 用 Tab 页替换栈底页面
     */
    private void switchTab(String page, int tab) {
        // BackToMainPage pops every page above the bottom one first, so only one page needs to be
        // swapped below.
        BackToMainPage();
        if (!isFragmentTop(page)) {
            // The old bottom page is captured before gotoPage pushes the new one, and is then
            // taken out of both the stack and the fragment manager. The stack is left holding just
            // the new tab page. The state-loss-tolerant commit lets this run after the state has
            // been saved.
            Page old = getTopPage();
            gotoPage(page, null, PageAnim.none);
            if (old != null) {
                mPageStack.remove(old);
                getSupportFragmentManager().beginTransaction().remove(old.mFragment).commitAllowingStateLoss();
            }
        }
        // The highlight is updated even when the tab was already on top, e.g.
        // switchTab("MainScene", 2) selects mTabs[1].
        setSelected(tab);
    }

    /**
     * 回到主页面(Tab 页)
     */
    public void BackToMainPage() {
        // Keeps the bottom tab page and pops everything above it; with one or zero pages nothing
        // is popped, but the tab bar is still shown.
        while (mPageStack.size() > 1) {
            popPage();
        }
        setTabMain(true);
    }

    public void ToFirmwarePage(String deviceId) {
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceId);
        gotoPage("Firmware", bundle, PageAnim.slide);
    }

    /**
     * 正在升级的页面(固件升级页)
     */
    public IBleFirmwareUpgrade getOtaFrag() {
        // Searches the stack from the start and returns the first page whose fragment implements
        // IBleFirmwareUpgrade, or null when no such page is open.
        for (Page p : mPageStack) {
            if (p.mFragment instanceof IBleFirmwareUpgrade) return (IBleFirmwareUpgrade) p.mFragment;
        }
        return null;
    }

    /**
     * 设备界面: 群组设备打开群组详情
     */
    public void jumpPage(BaseDevice dev) {
        // Only group devices have a group id, so a plain device (null or empty id) opens nothing.
        if (dev == null || dev.getdeviceGroupId() == null || dev.getdeviceGroupId().equals("")) return;
        Intent intent = new Intent(this, GroupDetailsActivity.class);
        intent.putExtra("deviceGroupId", dev.getdeviceGroupId());
        startActivity(intent);
    }

    /**
     * 我的 -> 个人信息
     */
    public void initJump() {
        gotoPage("PersonalInformation", null, PageAnim.slide);
    }

    // ************************************************ 顶部栏 / Tab / 加载 ************************************************

    /**
     * 不显示顶部栏(页面自带标题)
     */
    public void setTopbar() {
        // Hides the whole bar with GONE, so the page content can use its height; the other
        // overloads bring it back through showTopbar.
        mTopbarRoot.setVisibility(View.GONE);
    }

    /**
     * 主页面: 只有标题
     */
    public void setTopbar(String title) {
        showTopbar(title, false);
        // INVISIBLE rather than GONE keeps the title centred between the left and right slots.
        mTopbarRight.setVisibility(View.INVISIBLE);
    }

    /**
     * 子页面: 返回键 + 标题, rid 为 0 时无右侧图标
     */
    public void setTopbar(String title, int rid) {
        showTopbar(title, true);
        // A rid of 0 means "no icon"; any other value is used as a drawable resource for the
        // right-hand image.
        mTopbarRight.setVisibility(rid == 0 ? View.INVISIBLE : View.VISIBLE);
        if (rid != 0) mTopbarRight.setImageResource(rid);
    }

    /**
     * 主页面: 标题 + 右侧图标, 无返回键
     */
    public void setTopbar(String title, int rid, String tag) {
        // Reuses the two-argument overload and then hides the back arrow it showed; the tag
        // argument does not affect the result.
        setTopbar(title, rid);
        mTopbarLeft.setVisibility(View.INVISIBLE);
    }

    /**
     * 子页面: 返回键 + 标题 + 右侧文字
     */
    public void setTopbar(String title, String rightText, int mode) {
        showTopbar(title, true);
        mTopbarRight.setVisibility(View.INVISIBLE);
        mTopbarRightText.setText(rightText);
        // The right-hand text is shown only when mode is 1, and the right-hand icon is always
        // hidden in this layout.
        mTopbarRightText.setVisibility(mode == 1 ? View.VISIBLE : View.INVISIBLE);
    }

    private void showTopbar(String title, boolean back) {
        mTopbarRoot.setVisibility(View.VISIBLE);
        mTopbarTitle.setText(title);
        mTopbarLeft.setVisibility(back ? View.VISIBLE : View.INVISIBLE);
        // The right-hand text is hidden on every call, so only the overload that wants it has to
        // turn it back on.
        mTopbarRightText.setVisibility(View.INVISIBLE);
    }

    public void setTabMain(boolean show) {
        mTabRoot.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * 选中的 Tab: 1 设备, 2 场景, 3 我的
     */
    public void setSelected(int tab) {
        for (int i = 0; i < mTabs.length; i++) {
            // Exactly one tab is selected for 1..3; any other number clears every tab, e.g.
            // setSelected(0) leaves none selected.
            mTabs[i].setSelected(i == tab - 1);
        }
    }

    public void showLoading() {
        showLoading(getString(R.string.loading));
    }

    public void showLoading(String msg) {
        // The previous popup is dismissed first, so repeated calls never stack several loading
        // dialogs.
        hideLoading();
        // The popup cannot be dismissed by touching outside it; only hideLoading or a new
        // showLoading removes it.
        mLoadingView = new XPopup.Builder(this).dismissOnTouchOutside(false).asLoading(msg).show();
    }

    public void hideLoading() {
        if (mLoadingView != null) {
            mLoadingView.dismiss();
            mLoadingView = null;
        }
    }

    public boolean isForeground(Activity activity) {
        // Checks the given activity, not this one; a null argument counts as not in the
        // foreground.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    // ************************************************ 房间与设备 ************************************************

    /**
     * 从云端加载房间与设备列表, 结果在 BaseBulbEvent 中处理
     */
    public void LoadRoomAndDevice() {
        // The two requests are independent; each reply arrives separately in BaseBulbEvent, under
        // its own event code.
        HttpDelegate.getInstance().LoadRooms();
        HttpDelegate.getInstance().LoadDevices();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void BaseBulbEvent(BaseEventModel event) {
        // Runs on the main thread, as the annotation requests, so the handlers can touch views and
        // the page stack directly. Codes not listed fall through with no action.
        switch (event.getCode()) {
            case 2097153:   // 房间列表
                onRoomList(infoOf(event));
                break;
            case 2097154:   // 设备与群组列表
                onDeviceList(infoOf(event));
                break;
            case 2162689:   // 房间已创建
            case 32771:     // 群组已解散
                LoadRoomAndDevice();
                break;
            case 32769:     // 群组已创建
                ToastUtil.showToast(this, getString(R.string.action_ok));
                LoadRoomAndDevice();
                break;
            case 2424833:   // 扫码分享的设备已添加
                LoadRoomAndDevice();
                break;
            case 2293761:   // 昵称/头像已上传
            case 2293762:   // 用户信息
                onUserInfo(infoOf(event));
                break;
            case 2293765:   // 登录已失效(已退出登录时不再处理)
                // An expired-login event is acted on only while a user is still logged in, so it
                // cannot open the login page twice after a logout.
                if (Utils.isLogin(this)) onLoggedOut();
                break;
            case 2293763:   // 账号已注销
                onLoggedOut();
                break;
        }
    }

    /**
     * 云端返回的用户信息存入本地用户, 并刷新 "我的" 与个人信息页
     */
    private void onUserInfo(JSONObject info) {
        UserBean user = MySpUtil.getUser(this);
        // Both the cloud reply and the stored user are needed; if either is missing, nothing is
        // saved and no page is refreshed.
        if (info == null || user == null) return;
        user.setNickname(info.getString("nickname"));
        user.setAvatar(info.getString("avatar"));
        user.setEmail(info.getString("email"));
        MySpUtil.putUser(this, user);
        // Refreshes both profile pages if they are open on the stack, so they show the stored
        // values at once.
        for (Page p : mPageStack) {
            if (p.mFragment instanceof UserFragment) ((UserFragment) p.mFragment).resetUserProfile();
            if (p.mFragment instanceof PersonalInformationFragment) ((PersonalInformationFragment) p.mFragment).initControl();
        }
    }

    /**
     * 账号注销或登录失效: 与设置页的退出登录相同, 清除用户与设备, 打开登录页
     */
    private void onLoggedOut() {
        // Order matters: the stored user and device lists are cleared before the stack is reset,
        // so pages shown afterwards read the empty state.
        MySpUtil.removeItem(this, "keyUser", "keyUserData");
        ToastUtil.showToast(this, getString(R.string.logout_ok));
        MySpUtil.SaveBindListInfo(this, JSON.parseObject(""));
        MySpUtil.SaveShareListInfo(this, JSON.parseObject(""));
        DeviceManager.getInstance().clearDeviceList();
        // A user with all eleven fields set to empty strings is stored as both the current user
        // and the backup, rather than leaving either slot empty.
        UserBean user = new UserBean("", "", "", "", "", "", "", "", "", "", "");
        MySpUtil.putUser(this, user);
        MySpUtil.putUserBackup(this, user);
        BackToMainPage();
        gotoPage("Login", null, PageAnim.slide);
    }

    private static JSONObject infoOf(BaseEventModel event) {
        // The event data must be a Map holding the reply under "infoJsonObject"; the cast returns
        // null when that key is absent.
        return (JSONObject) ((Map) event.getData()).get("infoJsonObject");
    }

    private void onRoomList(JSONObject info) {
        // The room list is rebuilt from scratch, so rooms missing from the reply disappear; a null
        // info or a missing list leaves it empty.
        mRooms.clear();
        JSONArray list = info == null ? null : info.getJSONArray("list");
        for (int i = 0; list != null && i < list.size(); i++) {
            RoomBean room = new RoomBean();
            room.parseRoom(list.getJSONObject(i));
            mRooms.add(room);
        }
        MySpUtil.SaveRoomListInfo(this, info);
        // The result is broadcast even when no rooms came back, so listeners refresh either way.
        BulbEvent.SendLoadRoomListResult(0);
    }

    /**
     * info.list: 绑定的设备, 以及群组(带 device_group_id, 成员在 device 中); info.share.list: 别人分享的设备
     */
    private void onDeviceList(JSONObject info) {
        // A null info or a missing "list" falls back to an empty array, so the loop below and the
        // saved lists work on empty input.
        JSONArray list = info == null || info.getJSONArray("list") == null ? new JSONArray() : info.getJSONArray("list");
        DeviceManager manager = DeviceManager.getInstance();
        // Cleared first, so the manager holds only what this reply describes, e.g. a device
        // unbound on the cloud vanishes here.
        manager.clearDeviceList();
        JSONArray bind = new JSONArray(), group = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            JSONObject item = list.getJSONObject(i);
            BaseDevInfo devInfo = new BaseDevInfo();
            // An entry with a device_group_id key becomes a group device and is saved with the
            // groups; every other entry is a bound device.
            if (item.containsKey("device_group_id")) {
                devInfo.parseGroupDevInfo(item.toJSONString());
                manager.createGroupDevice(devInfo);
                group.add(item);
            } else {
                devInfo.parseDevInfo(item.toJSONString());
                manager.createDevice(devInfo);
                bind.add(item);
            }
        }
        JSONObject share = info == null ? null : info.getJSONObject("share");
        JSONArray shared = share == null || share.getJSONArray("list") == null ? new JSONArray() : share.getJSONArray("list");
        for (int i = 0; i < shared.size(); i++) {
            BaseDevInfo devInfo = new BaseDevInfo();
            devInfo.parseDevInfo(shared.getJSONObject(i).toJSONString());
            manager.createShareDevice(devInfo);
        }
        // The three saved lists mirror what was just loaded into the manager: bound devices,
        // shared devices and groups, each wrapped as {"list": [...]}.
        MySpUtil.SaveBindListInfo(this, new JSONObject().fluentPut("list", bind));
        MySpUtil.SaveShareListInfo(this, new JSONObject().fluentPut("list", shared));
        MySpUtil.SaveGroupBindListInfo(this, new JSONObject().fluentPut("list", group));
        // For every device the manager now holds, a known host IP is copied into the device, and
        // the discovery page, if registered, is told the device was found and loaded.
        for (BaseDevice dev : manager.getAllDeviceList()) {
            if (dev.getHostBean() != null) dev.setDevHostIp(dev.getHostBean().mHostIp);
            if (mDevDiscovery != null) mDevDiscovery.OnFoundDevice(dev.getDeviceId());
            if (mDevDiscovery != null) mDevDiscovery.onHttpLoaded(dev.getDeviceId());
        }
        // Sent last, after the manager and the stored lists are both up to date.
        BulbEvent.sendEvent(new BaseEventModel(BulbEvent.LOAD_ALL_DEVICE_OVER, 0));
    }

    public ArrayList<RoomBean> getRooms() {
        return mRooms;
    }

    public RoomBean getRoomById(int roomId) {
        for (RoomBean room : mRooms) {
            if (room.mRoomId == roomId) return room;
        }
        return null;
    }

    public List<BaseDevice> getDevListByRoomId(int roomId) {
        RoomBean room = getRoomById(roomId);
        // An unknown room or a room without device ids gives an empty list, not null.
        if (room == null || room.mRoomDevIds == null) return new ArrayList<>();
        return DeviceManager.getInstance().getRoomDeviceList(room.mRoomDevIds);
    }

    public void removeRoom(RoomBean room) {
        mRooms.remove(room);
        // Removes the room only from this in-memory list and tells listeners to refresh from it.
        BulbEvent.SendLoadRoomListResult(0);
    }

    /**
     * 新建房间
     */
    public void onAddNewGroup(String roomName) {
        // A null or empty name only shows a prompt; no request is sent.
        if (roomName == null || roomName.isEmpty()) {
            ToastUtil.showToast(this, getString(R.string.not_input_name));
            return;
        }
        HttpDelegate.getInstance().AddRoom(roomName);
    }

    /**
     * 新建群组: 输入群组名称后创建
     */
    public void nicknameDialog(List<String> deviceIds) {
        ChangeNicknameDialog dialog = ChangeNicknameDialog.showDialog(this);
        EditText newName = dialog.findViewById(R.id.et_name);
        // The name is trimmed, so a name of only spaces counts as empty and the dialog stays open.
        dialog.findViewById(R.id.tv_version_determine).setOnClickListener(v -> {
            String name = newName.getText().toString().trim();
            if (name.isEmpty()) {
                ToastUtil.showLongToast(this, getString(R.string.input_please));
            } else {
                HttpDelegate.getInstance().createGroup(deviceIds, name);
                dialog.dismiss();
                // After a successful submit the stack returns to the tab page; the created-group
                // reply later reloads rooms and devices.
                BackToMainPage();
            }
        });
        dialog.findViewById(R.id.tv_version_cancel).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    public void removeSubscribeDev(String deviceId) {
        HeartbeatManager.getInstance().removeDevIdForHeartTest(deviceId);
        // The id is lower-cased to match the keys stored in decMap.
        decMap.remove(deviceId.toLowerCase());
    }

    /**
     * 小程序请求删除设备: 与设备页长按删除相同(通知设备并解绑)
     */
    public void ToRemoveDevice(String deviceId) {
        BaseDevice dev = DeviceManager.getInstance().getDeviceById(deviceId);
        if (dev == null) return;
        // The lookup runs on the calling thread, but the page-stack changes are posted to the UI
        // thread. Only the DeviceFragment left on the stack after BackToMainPage receives the
        // request.
        runOnUiThread(() -> {
            BackToMainPage();
            for (Page p : mPageStack) {
                if (p.mFragment instanceof DeviceFragment) ((DeviceFragment) p.mFragment).newHandleRemoveDevice(dev);
            }
        });
    }

    /**
     * 无网络时添加的设备(本地保存的列表)
     */
    public List<BaseDevInfo> NoOnlineNewspaper() {
        String str = MySpUtil.GetThereIsNoNetworkDevice(this);
        if (str == null) return new ArrayList<>();
        JSONObject obj = JSON.parseObject(JSON.parse(str).toString());
        // A missing stored value or a missing "list" gives an empty list instead of null.
        return obj == null || obj.getJSONArray("list") == null ? new ArrayList<>() : obj.getJSONArray("list").toJavaList(BaseDevInfo.class);
    }

    /**
     * 无网络时添加的设备加入设备列表并刷新
     */
    public void noNetworkRefreshDevice() {
        for (BaseDevInfo info : NoOnlineNewspaper()) {
            DeviceManager.getInstance().createDevice(info);
        }
        // Sent even when the stored list was empty, so pages waiting for the load still refresh.
        BulbEvent.sendEvent(new BaseEventModel(BulbEvent.LOAD_ALL_DEVICE_OVER, 0));
    }

    /**
     * 打开小程序前查询设备信息
     */
    public void QueryDeviceInformation(String deviceId, String deviceKey) {
        BaseDevice dev = DeviceManager.getInstance().getDeviceById(deviceId);
        // Falls back to devices shared by other users when no bound device has this id.
        if (dev == null) dev = DeviceManager.getInstance().getShareDevById(deviceId);
        // Only product types "00" and "02" are queried, with cmd 0, the current time in
        // milliseconds as message id, and an empty JSON body.
        if (dev != null && ("00".equals(dev.getProductType()) || "02".equals(dev.getProductType()))) {
            SendTcp(dev, 0, String.valueOf(System.currentTimeMillis()), "{}");
        }
    }

    /**
     * 配网完成后打开设备的控制面板
     */
    public void startApplet(String deviceId, String panelId) {
        BaseDevice dev = DeviceManager.getInstance().getDeviceById(deviceId);
        if (dev == null) return;
        // A non-empty panel id overrides the one the device already had before its control screen
        // opens; null or empty keeps the existing one.
        if (panelId != null && !panelId.equals("")) dev.getBaseDevInfo().mPaasPanel.mPaasId = panelId;
        dev.goToControlActivity(this);
    }

    // ************************************************ 网络 ************************************************

    /**
     * 经云端 TCP 通道发指令给 Wi-Fi 设备; 服务器地址可由 sydanor.relay (host:port) 指定
     */
    public void SendTcp(BaseDevice dev, int cmd, String msgId, String msg) {
        if (dev == null) return;
        if (mTcpTask == null) {
            // The system property is read only when the task is first created; later changes to it
            // have no effect on an open task.
            String relay = System.getProperty("sydanor.relay", Constants.PLATFORM_SOCKET_IP + ":" + Constants.PLATFORM_SOCKET_PORT);
            // The last colon splits host from port, e.g. "h:9000" gives host "h" and port 9000. A
            // value without a colon or with a non-numeric port throws here.
            int colon = relay.lastIndexOf(':');
            mTcpTask = new TcpTask(relay.substring(0, colon), Integer.parseInt(relay.substring(colon + 1)), new TcpTask.Callback() {
                @Override
                public void onMsgReceived(String line) {
                    onRelayMessage(line);
                }

                @Override
                public void onMsgSendOut(String out) {
                }

                @Override
                public void onException(int errCode, Exception e) {
                    MyLogUtil.e(MyLogUtil.NET, "【云端TCP】 errCode= " + errCode + ", " + e);
                }
            });
        }
        // The same task carries every device's commands; replies come back through onMsgReceived
        // into onRelayMessage.
        mTcpTask.SendTcpCmd(dev, cmd, msgId, msg);
    }

    /**
     * 云端转发的设备回复: device_id=...&message={...}
     */
    private void onRelayMessage(String line) {
        String devId = null, message = null;
        String trimmed = line.trim();
        // Splits into at most four pieces. For device_id=ab&message={"k":"x&y"} the pieces are
        // "device_id=ab", "message={\"k\":\"x" and "y\"}".
        for (String part : trimmed.split("&", 4)) {
            if (message != null) break;     // message 之后的 '&' 属于 message 本身
            if (part.startsWith("device_id=")) devId = part.substring(10);
            // The message is cut from the trimmed line rather than taken from the piece, so in the
            // example it keeps "&y\"}" and becomes {"k":"x&y"}.
            if (part.startsWith("message=")) message = trimmed.substring(trimmed.indexOf(part) + 8);
        }
        // Bound devices are searched first, then shared ones; a reply for an unknown id changes no
        // device but may still report upgrade progress.
        BaseDevice dev = devId == null ? null : DeviceManager.getInstance().getDeviceById(devId);
        if (dev == null && devId != null) dev = DeviceManager.getInstance().getShareDevById(devId);
        if (dev != null && message != null) dev.parseState(message);
        // 固件升级(cmd 5)的进度 state 0..6 交给升级页
        JSONObject reply = message == null ? null : JSON.parseObject(message);
        // Progress is forwarded only when the reply has cmd 5 and its "msg" object has a state
        // value; any other reply stops after the device state has been updated.
        if (reply != null && reply.getIntValue("cmd") == 5 && reply.getJSONObject("msg") != null
                && reply.getJSONObject("msg").getInteger(Constants.KEY_STATE_INFO) != null) {
            BulbEvent.sendEvent(new BaseEventModel(BulbEvent.FIRMWARE_VER_PRO, reply.getJSONObject("msg").getInteger(Constants.KEY_STATE_INFO)));
        }
    }

    /**
     * 局域网 UDP 扫描 Wi-Fi 设备
     */
    public void EnableUdpScan(boolean enable) {
        // Stopping is safe to repeat: with no scanner running it only sets the field to null
        // again.
        if (!enable) {
            if (mUdpConnection != null) mUdpConnection.setStop();
            mUdpConnection = null;
            return;
        }
        // A second enable while a scan runs is ignored, so only one UDP scanner exists at a time.
        if (mUdpConnection != null) return;
        mUdpConnection = new UdpConnection(Constants.UDP_PORT, new UdpConnInterface() {
            @Override
            public void recvUdpEcho(String ip) {
                // The echo arrives on the scanner's thread and is moved to the UI thread before
                // device state and pages are touched.
                runOnUiThread(() -> onUdpEcho(ip));
            }

            @Override
            public void scanDone(String s) {
            }
        });
        // start runs before udpStartScanning, so the scanner is running before it sends its first
        // probe.
        mUdpConnection.start();
        mUdpConnection.udpStartScanning();
    }

    /**
     * UDP 回复的设备 IP: 记为该设备的局域网地址, 通知配网页面
     */
    private void onUdpEcho(String ip) {
        for (BaseDevice dev : DeviceManager.getInstance().getAllDeviceList()) {
            // Matches the replying IP against each device's known host IP; several devices with
            // the same IP would all be updated.
            if (dev.getHostBean() != null && ip.equals(dev.getHostBean().mHostIp)) {
                dev.setDevHostIp(ip);
                if (mDevDiscovery != null) {
                    mDevDiscovery.OnFoundDevice(dev.getDeviceId());
                    mDevDiscovery.onUdpScaned(dev.getDeviceId());
                }
            }
        }
    }

    public void setDevDiscoveryCallBack(IDevDiscovery callBack) {
        // Replaces any earlier callback; null turns discovery notifications off, because every
        // call site checks it.
        mDevDiscovery = callBack;
    }

    public String getConnectWifiSsid() {
        return NetworkHelper.getConnectWifiSsid();
    }

    /**
     * 断开配网时连接的蓝牙设备
     */
    public void DisConnectDev() {
        // Disconnects every Bluetooth connection the manager holds, not just one device.
        BleConnManager.getInstance().DisConnectAll();
    }

    @Override
    public void handleWifiConnected(String ssid) {
        isNetworkConnections = true;
    }

    @Override
    public void handleMobileConnected(int type, String ssid) {
        isNetworkConnections = true;
    }

    @Override
    public void handleNetworkDisconnected() {
        isNetworkConnections = false;
    }

    // ************************************************ 麦克风 / 相册 ************************************************

    /**
     * 麦克风律动: 音量转为亮度发给设备
     */
    public void initMicrophone(BaseDevice dev, String mode) {
        // Without a device or the record-audio permission the microphone is not started and
        // nothing is sent.
        if (dev == null || !isVoicePermission()) return;
        AudioRecordUtil.getNoiseLevel(new AudioRecordListener() {
            @Override
            public void onMicData(short[] data) {
            }

            @Override
            public void onMicVolume(double v) {
                // Maps volume to brightness and clamps it to 10..1000: v=50 gives (50-30)*20=400,
                // v=25 gives -100 so 10, v=90 gives 1200 so 1000.
                int bright = (int) Math.max(10, Math.min(1000, (v - 30) * 20));
                // Sends one command per volume sample, writing the brightness into attribute 3.
                dev.sendCommand("{\"attr\":[3],\"data\":{\"3\":" + bright + "}}");
            }
        });
    }

    public void closeMicrophone() {
        AudioRecordUtil.stop();
    }

    public boolean isVoicePermission() {
        return checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 从相册选择头像
     */
    public void selFromAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_CODE_ALBUM);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The scan result is read from the extras for any request code; the request-code check on
        // the next line decides whether it is used.
        HmsScan scan = data == null ? null : data.getParcelableExtra(ScanUtil.RESULT);
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK && scan != null) onScanned(scan.getOriginalValue());
        // Everything past this point runs only for a successful album pick that returned an image
        // URI.
        if (requestCode != REQUEST_CODE_ALBUM || resultCode != RESULT_OK || data == null || data.getData() == null) return;
        try {
            Uri uri = data.getData();
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The image is re-encoded as JPEG at quality 80, then sent Base64-encoded without line
            // breaks with a null first argument.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            HttpDelegate.getInstance().uploadPersonalInformation(null, Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
        } catch (Exception e) {
            MyLogUtil.e(MyLogUtil.APP, "【相册】 " + e);
        }
    }

    /**
     * 分享设备的二维码: {"device_id":"...","device_key":"..."}, 其他内容不处理
     */
    private void onScanned(String text) {
        // Text that is not a valid JSON object gives null instead of throwing, so other QR
        // contents are ignored.
        JSONObject share = JSON.isValidObject(text) ? JSON.parseObject(text) : null;
        if (share != null && share.getString("device_id") != null && share.getString("device_key") != null) {
            HttpDelegate.getInstance().qRCodeSharing(share.getString("device_id"), share.getString("device_key"));
        }
    }

    public static String getURLEncoderString(String str) {
        // Only forwards to BaseDevice, so callers holding this activity get the same encoding.
        return BaseDevice.getURLEncoderString(str);
    }
}
