/*
 * Drives the home device screen: a horizontal strip of room tabs, a grid or list of the user's own
 * devices, a second list of shared devices, and banners for missing location, Bluetooth, network
 * or clock settings. Room and device data come from the hosting MainActivity and DeviceManager,
 * and events received through BulbEvent push load results, state changes, unbind results, version
 * info and server time back into the lists. Devices cached in shared preferences for offline use
 * are merged into the all-devices view by device id. Removal goes through a confirm popup and then
 * either a local offline path or a TCP/BLE unbind followed by an HTTP unbind, whose result arrives
 * later as an event. Two background threads post to main-thread handlers: one rechecks permissions
 * and connectivity every three seconds, and the other requests server time every thirty minutes.
 */
package com.sydanor.app.Fragment;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.heaton.blelibrary.ble.model.BleDevice;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.android.phone.scancode.export.ScanCallback;
import com.alipay.android.phone.scancode.export.ScanRequest;
import com.alipay.android.phone.scancode.export.ScanService;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.baoyz.widget.PullRefreshLayout;
import com.sydanor.app.Activity.MainActivity;
import com.sydanor.app.Adapter.DesktopShortcutsAdapter;
import com.sydanor.app.Adapter.DevicesAdapter;
import com.sydanor.app.Base.BleDelegate;
import com.sydanor.app.Bean.New.AppletPanel;
import com.sydanor.app.Bean.New.BaseDevInfo;
import com.sydanor.app.Bean.New.BaseDevice;
import com.sydanor.app.Bean.RoomBean;
import com.sydanor.app.Bean.SceneBean;
import com.sydanor.app.Bean.SceneDevice;
import com.sydanor.app.Bean.UserBean;
import com.sydanor.app.Device.DeviceManager;
import com.sydanor.app.Event.BaseEventModel;
import com.sydanor.app.Event.BulbEvent;
import com.sydanor.app.Global.GlobalApplication;
import com.sydanor.app.Global.Globals;
import com.sydanor.app.Network.Http.HttpDelegate;
import com.sydanor.app.R;
import com.sydanor.app.Service.BLE.BleHelper;
import com.sydanor.app.Utils.AppUtil;
import com.sydanor.app.Utils.CustomOperateDialog;
import com.sydanor.app.Utils.MyLogUtil;
import com.sydanor.app.Utils.MySpUtil;
import com.sydanor.app.Utils.NetworkUtils;
import com.sydanor.app.Utils.SceneManager;
import com.sydanor.app.Utils.ToastUtil;
import com.sydanor.app.Utils.Utils;
import com.sydanor.app.Utils.dialog.DesktopShortcutsDialog;
import com.sydanor.app.Utils.dialog.GroupDialog;
import com.sydanor.app.Utils.dialog.PermissionsDialog;
import com.sydanor.app.Utils.dialog.VersionUpdateDialog;
import com.google.gson.Gson;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.mpaas.mas.adapter.api.MPLogger;
import com.mpaas.nebula.adapter.api.MPTinyHelper;
import com.tbruyelle.rxpermissions2.Permission;
import com.xujiaji.happybubble.BubbleDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;

import pers.julio.notepad.PageSwitcher.Base.BaseFragmentNew;
import pers.julio.notepad.PageSwitcher.Bean.PageAnim;
import pers.julio.notepad.RecyclerView.Base.BaseViewHolder;
import pers.julio.notepad.RecyclerView.Base.MyBaseAdapter;
import pers.julio.notepad.RecyclerView.Bean.BaseItemBean;
import pers.julio.notepad.SuperComponent.View.NoScrollPullRefresh;
import pers.julio.notepad.SuperUtils.RxPermissionsUtil;

/**
 * 设备列表界面
 */
public class DeviceFragment extends BaseFragmentNew implements DevicesAdapter.OnClickEventListener, View.OnClickListener, BleDelegate.IBindCallBack {
    /**
     * Request code for the location-settings screen; onActivityResult restarts the Bluetooth scan
     * chain only if GPS is reported on when the user returns.
     */
    public static final int REQUEST_CODE_OPEN_GPS = 1;
    /**
     * Request code for the system Bluetooth-enable prompt that ScanBleDevice starts.
     */
    public static final int REQUEST_ENABLE_BT = 0;
    /**
     * Only the pull-to-refresh listener sets this, so StopPullRefresh does nothing for loads the
     * user did not start by pulling.
     */
    private boolean isRefresh;
    private MainActivity parent;
    private ImageView headerFrame;
    /**
     * Last value of the scanning preference read in onNotify; the bubble for bindable devices
     * appears only while it is true.
     */
    private boolean custom;
    private String Str_GoodEvening;
    private String Str_GoodAfternoon;
    private String Str_GoodNoon;
    private String Str_GoodMorning2;
    private String Str_GoodNight;
    private TextView headerTitle, headerlocal;
    private NoScrollPullRefresh pullRefreshLayout;
    /**
     * Gates the one-time upgrade check shared by onActivityCreated and HandleFragmentVisible, so
     * whichever of the two first meets its conditions performs the check.
     */
    public boolean appIsToUpdate = true;
    private LinearLayout mNoDeviceLayout;
    private RecyclerView mRecyclerView, mShareRecyclerView;
    private LinearLayout mRoomOperator;
    private TextView mShareListTitle, mRoomDevSize;

    /**
     * Both adapters are public and are replaced in ResetDeviceListStyle, so an outside holder of
     * an old reference stops affecting the screen after a style change.
     */
    public DevicesAdapter mDevicesAdapter, mShareDevAdapter;
    public MyBaseAdapter<BaseItemBean> mRoomTabAdapter = null;
    /**
     * mCurRoomId is the selected tab, where -999 is the all-devices page as SwitchPager treats it;
     * mLayoutId is the item layout chosen in initDeviceRecyclerView; mDisplayStyle is 1 for the
     * one-column list and 2 for the two-column grid, persisted under "Display_style".
     */
    private int mCurRoomId, mLayoutId, mDisplayStyle;
    
    private VersionUpdateDialog mVersionUpdateDialog;
    private GridLayoutManager mGridLayoutManager, mShareGridLayoutManager;
    private ImageView show_style;
    /**
     * Style and room menu bubble; onClick dismisses any earlier instance before building a new
     * one, so only one exists at a time.
     */
    GroupDialog groupDialog = null;

    private DesktopShortcutsDialog mDesktopShortcutsDialog;
    boolean testFlag = true;
    private TextView tv_text;
    private TextView tvGPSjurisdiction, tvBlejurisdiction, tvNetworkJurisdiction;
    private TextView tvTimejurisdiction;
    /**
     * Non-null while the permission dialog exists; onNotify checks this to hold back the scan
     * bubble.
     */
    private PermissionsDialog mPermissionsDialog;

    /**
     * Local Unix time in seconds, captured just before each server-time request and compared with
     * the server's timestamp when the time event arrives.
     */
    private String dateStr = "0";

    /**
     * Ends the pull-to-refresh spinner and allows scrolling again. With delayed true it waits one
     * second, so a load event that arrives almost at once still shows the spinner briefly.
     */
    public void StopPullRefresh(boolean delayed) {
        // The flag is cleared first, so when both the room-load and device-load events call this,
        // only the first call acts.
        if (!isRefresh) return;
        isRefresh = false;
        if (delayed) {
            pullRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullRefreshLayout.setRefreshing(false);
                    pullRefreshLayout.setCanScroll(true);
                }
            }, 1000);
        } else {
            pullRefreshLayout.setRefreshing(false);
            pullRefreshLayout.setCanScroll(true);
        }
    }

    /**
     * Loads the greeting strings for the current locale. A pull calls this again, so a language
     * change shows up on refresh. It always returns true.
     */
    private boolean initRes() {
        Str_GoodEvening = getString(R.string.good_evening);
        Str_GoodAfternoon = getString(R.string.good_afternoon);
        Str_GoodNoon = getString(R.string.good_noon);
        Str_GoodMorning2 = getString(R.string.good_morning2);
        Str_GoodNight = getString(R.string.good_night);

        return true;
    }

    @Override
    protected int setContentView() {
        return R.layout.fragment_device;
    }

    @Override
    protected void OnLazyLoadOnlyOnce(){
    }

    /**
     * On becoming visible, makes this fragment the global callback and the BLE bind callback,
     * allows the scan bubble again, runs the one-time upgrade check, resets a saved room whose
     * room no longer exists to the all-devices tab, rebuilds the tabs and starts a BLE scan. On
     * hiding, it blocks and dismisses the scan bubble so the bubble cannot float over another
     * page.
     */
    @Override
    protected void HandleFragmentVisible(boolean visible) {
        if(visible){
            // Globals.callBack is reassigned here as well as in onActivityCreated, so callbacks
            // aimed at the device page reach this instance again after another page has taken the
            // slot.
            Globals.callBack = this;
            // Closing the bubble with its icon therefore only silences it until the next time the
            // page is shown.
            isCodDialog = true;
            BleDelegate.getInstance().setNotfyBinddevs(true);
            // 只检查一次版本更新
            if (appIsToUpdate)
            {
                HttpDelegate.getInstance().appUpgradeCheckNEW("com.sydanor.app");  // 检查是否有新版本
                appIsToUpdate = false;
            }
            parent.setTopbar("SydaNor", R.drawable.icon_add, "SydaNor");
            // 用于处理群组被删除后，客户端仍保存了群组
            if (parent.getRoomById(mCurRoomId) == null) {
                // The -999 value is written back to preferences because ResetTabRooms reloads
                // mCurRoomId from there, not from this field.
                mCurRoomId = -999;
                MySpUtil.putInt(mActivity, "Cur_GroupId", mCurRoomId);
            }
            ResetTabRooms(parent.getRooms());
            // 每次切换到本界面都自动扫描一次蓝牙设备
            BleDelegate.getInstance().EnableBleScan(true);
            // The bind callback is set after the scan starts; onNotify then receives the count and
            // map of bindable devices the scan finds.
            BleDelegate.getInstance().setBindCallBack(this);
        }
        else{
            isCodDialog = false;
            if (codDialog != null) {
                codDialog.dismiss();
                codDialog = null;
            }
        }
    }

    /**
     * Wires the whole screen once the activity exists, and the order of steps matters. parent is
     * cast first because almost every later step uses it. The display style is read before
     * initDeviceRecyclerView picks a layout. The device adapter must exist before the share
     * adapter reuses mLayoutId, and before initTabRooms and RefreshCurRoomDevList fill the lists.
     * The banner views are looked up before initHandler starts the loop that toggles them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        parent = (MainActivity) mActivity;
        parent.setTopbar("SydaNor", R.drawable.icon_add, "SydaNor");
        // Subscribes BaseBulbEvent to device, room, unbind, version and time events; onDestroy
        // undoes this.
        BulbEvent.register(this);    // 注册设备状态变化通知接口
        UserBean user = MySpUtil.getUserBackup(mActivity);
        // 只检查一次版本更新
        if ((user != null) && !user.getUid().equals("") && parent.isFragmentTop("MainDevice") && appIsToUpdate)
        {
            HttpDelegate.getInstance().appUpgradeCheckNEW("com.sydanor.app");  // 检查是否有新版本
            appIsToUpdate = false;
        }

        // 获取其它国语言的字符串
        initRes();


        pullRefreshLayout = mRootView.findViewById(R.id.swipe_layout_refresh_group);
        // A pull reloads rooms and devices through the activity, restarts the LAN (UDP) and BLE
        // scans, and sets isRefresh so the load-finished events can stop the spinner.
        pullRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefresh = true;
                parent.LoadRoomAndDevice();
                parent.EnableUdpScan(true);
                // 松开手指的时候才会触发这函数，这时重新加载局域网和蓝牙设备
                BleDelegate.getInstance().EnableBleScan(true);	// 首页蓝牙搜索
                pullRefreshLayout.setCanScroll(true);
                initRes();
            }
        });

        // When no tab was saved, the default -999 selects the all-devices page; the display style
        // defaults to 2, the grid.
        mCurRoomId = MySpUtil.getInt(mActivity, "Cur_GroupId", -999);
        mDisplayStyle = MySpUtil.getInt(mActivity, "Display_style", 2);


        tv_text = mRootView.findViewById(R.id.tv_text);
        headerFrame = mRootView.findViewById(R.id.day_time_frame);
        headerTitle = mRootView.findViewById(R.id.header_title);
        headerlocal = mRootView.findViewById(R.id.header_local);

        // 获取默认时区
        TimeZone timeZone = TimeZone.getDefault();
        // 打印时区信息
        String info = "TimeZone   " + timeZone.getDisplayName(false, TimeZone.SHORT) + " Timezon id :: " + timeZone.getID();
        Log.e("当前时区", "onCreate: " + info);
        // 设置显示的时区
        headerlocal.setText(getString(R.string.curr_timezone)+ timeZone.getID());

        // The header image, title and time-zone label all route to onClick, which acts only on the
        // style button.
        headerFrame.setOnClickListener(this);
        headerTitle.setOnClickListener(this);
        headerlocal.setOnClickListener(this);

        initDeviceRecyclerView();
        initShareDevRecyclerView();

        show_style = mRootView.findViewById(R.id.show_style);
        show_style.setOnClickListener(this);

        NestedScrollView sv_scorllView = mRootView.findViewById(R.id.sv_scorllView);
        // Pull-to-refresh is enabled only while the scroll view sits exactly at the top, so
        // dragging down inside a scrolled page scrolls it instead of starting a reload.
        sv_scorllView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (scrollY == 0) {//代表NestedScrollView不滚动  在顶部  让SwipeRefreshLayout可以刷新
                    pullRefreshLayout.setEnabled(true);
                } else {
                    pullRefreshLayout.setEnabled(false);
                }
            }
        });

        // The tabs and the first list fill use the activity's current rooms and DeviceManager's
        // current data, before any load event has arrived.
        initTabRooms();
        RefreshCurRoomDevList();
        // 权限设置-定位
        tvGPSjurisdiction = mRootView.findViewById(R.id.tv_GPSjurisdiction);
        // judge() writes granted on each three-second check. Before the first check it is -1,
        // which equals PERMISSION_DENIED, so a tap at that point opens the permission dialog
        // instead of the location settings.
        tvGPSjurisdiction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (granted == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mActivity.startActivity(intent);
                } else {
                    dialogPermissions();
                }
            }
        });
        //权限设置-时间
        tvTimejurisdiction = mRootView.findViewById(R.id.tv_Timejurisdiction);
        // The time event shows this banner when local time runs more than ten seconds ahead of the
        // server; a tap opens the system date settings.
        tvTimejurisdiction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
                startActivity(intent);
            }
        });


        //权限设置-蓝牙
        tvBlejurisdiction = mRootView.findViewById(R.id.tv_Blejurisdiction);
        // judge() shows this banner when a BLE device is listed and the Bluetooth adapter is
        // missing or off.
        tvBlejurisdiction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                startActivity(intent);
            }
        });
        //权限设置-网络
        tvNetworkJurisdiction = mRootView.findViewById(R.id.tv_network_jurisdiction);
        // judge() shows this banner whenever isNetwork() returns false.
        tvNetworkJurisdiction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS); // 进入无线网络配置界面
                startActivity(intent);
            }
        });

        // Both loops start here and run until onDestroy interrupts them; the judge loop reads the
        // adapters and banner views created above.
        initHandler();
        initTimeHandler();


        Globals.callBack = this;
       // Re-registers the bind callback after three seconds on a Timer thread, so this fragment
       // receives BLE bind notifications even if something else claimed the callback during
       // startup.
       TimerTask rebindTask=new TimerTask() {
           @Override
           public void run() {
               BleDelegate.getInstance().setBindCallBack(DeviceFragment.this);
           }
       };
        Timer rebindTimer=new Timer();
        rebindTimer.schedule(rebindTask,3000);

        PackageManager packageManager = mActivity.getPackageManager();
        // The permission is checked by the fixed package name "com.sydanor.app", not through the
        // hosting context.
        boolean isGranted = (PackageManager.PERMISSION_GRANTED ==
                packageManager.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, "com.sydanor.app"));
        // With coarse location granted, this asks for a fix now and uploads Globals.LAT and LNG
        // two seconds later from a Timer thread, sending whatever values the globals hold at that
        // moment.
        if (isGranted)
        {
            tryToGetLngAndLat();
            TimerTask tTask=new TimerTask() {
                @Override
                public void run() {
                    HttpDelegate.getInstance().UpdateLongitudeAndLatitude(String.valueOf(Globals.LAT),String.valueOf(Globals.LNG));
                }
            };
            Timer timer=new Timer();
            timer.schedule(tTask,2000);
        }
    }

    /**
     * Sets up the horizontal room tab strip. Each tab is a BaseItemBean whose Key is the label and
     * whose Type is the room id; tapping a tab selects that room and redraws the highlight.
     */
    private void initTabRooms() {
        RecyclerView rv_tab_rooms = mRootView.findViewById(R.id.rv_tab_rooms);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_tab_rooms.setLayoutManager(layoutManager);
        rv_tab_rooms.setAdapter(mRoomTabAdapter = new MyBaseAdapter<BaseItemBean>(parent, R.layout.item_tab_room, null, false) {
            @Override
            public void bindViewHolder(BaseViewHolder holder, final BaseItemBean itemBean, int position) {
                // Items typed -1000 never get the indicator or bold style, even when selected;
                // ResetTabRooms itself only produces -999 and room ids.
                boolean isAllGroup = itemBean.Type == -1000;

                holder.setTextView(R.id.tv_room_name, itemBean.Key);
                // The selected tab is found by comparing each item's Type with mCurRoomId, so the
                // all-devices entry (-999) is highlighted when that page is selected.
                boolean isCurRoom = mCurRoomId == itemBean.Type;
                holder.setVisibility(R.id.room_tab_indicator, (isAllGroup || !isCurRoom) ? View.GONE : View.VISIBLE);
                // Bold and colour are also set in the else branch, because a recycled view keeps
                // the paint settings of the item it showed before.
                if (!isAllGroup && isCurRoom) {
                    TextView roomItem = holder.getView(R.id.tv_room_name);
                    TextPaint tp = roomItem.getPaint();
                    tp.setFakeBoldText(true);
                    roomItem.setTextColor(DeviceFragment.this.mActivity.getResources().getColor(R.color.Black));
                } else {
                    TextView roomItem = holder.getView(R.id.tv_room_name);
                    TextPaint tp = roomItem.getPaint();
                    tp.setFakeBoldText(false);
                    roomItem.setTextColor(DeviceFragment.this.mActivity.getResources().getColor(R.color.home_room));
                }
                holder.setClickListener(R.id.item_room_root, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stops a running pull spinner at once, since switching rooms replaces the
                        // list that was loading.
                        StopPullRefresh(false);
                        mCurRoomId = itemBean.Type;
                        MySpUtil.putInt(DeviceFragment.this.mActivity, "Cur_GroupId", mCurRoomId);
                        SwitchPager(mCurRoomId);
                        // A full rebind moves the indicator and bold style from the previous tab
                        // to the new one.
                        mRoomTabAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
        ResetTabRooms(parent.getRooms());
    }

    /**
     * 刷新房间列表 TAB
     */
    public synchronized void ResetTabRooms(final ArrayList<RoomBean> rooms) {
        // Re-reads the stored room id instead of trusting the field, so a reset written by
        // HandleFragmentVisible or a tab tap is picked up.
        mCurRoomId = MySpUtil.getInt(mActivity, "Cur_GroupId", -999);

        final ArrayList<BaseItemBean> tempTabRooms = new ArrayList<BaseItemBean>();
        tempTabRooms.add(BaseItemBean.builder(mActivity)
                .setKey(getString(R.string.All_the_equipment))
                .setType(-999)
                .build());

        if (rooms != null && rooms.size() > 0) {
            for (int i = 0, size = rooms.size(); i < size; i++) {
                RoomBean room = rooms.get(i);
                if (room != null && room.mRoomName != null) {
                    tempTabRooms.add(BaseItemBean.builder(mActivity)
                            .setKey(room.mRoomName)
                            .setType(room.mRoomId)
                            .build());
                }
            }
        }
        // Adapter updates must run on the main thread. Callers on other threads build the list on
        // their own thread and post only the update through runOnUiThread; synchronized serialises
        // the building, not the posted updates.
        final boolean isInUIThread = (Thread.currentThread() == Looper.getMainLooper().getThread());
        if (isInUIThread) {
            mRoomTabAdapter.refreshDatas(tempTabRooms);
        } else {
            parent.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mRoomTabAdapter.refreshDatas(tempTabRooms);
                }
            });
        }
    }


    /**
     * Builds the main device grid with two spans. Style 1 gives every item both spans, a
     * one-column list; any other style gives one span, two columns. The lookup reads mDisplayStyle
     * at layout time, so ResetDeviceListStyle needs no new layout manager.
     */
    public void initDeviceRecyclerView(){
        mNoDeviceLayout = mRootView.findViewById(R.id.no_device_layout);
        mRecyclerView = mRootView.findViewById(R.id.group_device_list);
        // Nested scrolling is off so the outer NestedScrollView does the scrolling, and its scroll
        // position drives whether pull-to-refresh is enabled.
        mRecyclerView.setNestedScrollingEnabled(false);
        mGridLayoutManager = new GridLayoutManager(mActivity, 2);
        mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (mDisplayStyle == 1)
                {
                    return mGridLayoutManager.getSpanCount();
                }
                else
                {
                    return 1;
                }
            }
        });
        mRecyclerView.setLayoutManager(mGridLayoutManager);

        // The list layout is used unless the style is 2. An adapter's layout is fixed when it is
        // built, which is why a style change builds new adapters.
        mLayoutId = R.layout.item_device_list;
        if (mDisplayStyle == 2)
        {
            mLayoutId = R.layout.item_device_grid;
        }
        mDevicesAdapter = new DevicesAdapter(parent, mLayoutId, this);
        mRecyclerView.setAdapter(mDevicesAdapter);
    }


    /**
     * Same grid setup for shared devices. It must run after initDeviceRecyclerView because it
     * reuses the mLayoutId chosen there.
     */
    public void initShareDevRecyclerView(){
        mShareListTitle = mRootView.findViewById(R.id.share_dev_list_title);
        mShareRecyclerView = mRootView.findViewById(R.id.group_share_dev_list);
        mShareGridLayoutManager = new GridLayoutManager(mActivity, 2);
        mShareGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (mDisplayStyle == 1)
                {
                    return mShareGridLayoutManager.getSpanCount();
                }
                else
                {
                    return 1;
                }
            }
        });
        mShareRecyclerView.setLayoutManager(mShareGridLayoutManager);
        mShareDevAdapter = new DevicesAdapter(parent, mLayoutId, this);
        mShareRecyclerView.setAdapter(mShareDevAdapter);
        ArrayList<BaseDevice> shareDevList = DeviceManager.getInstance().getShareDevList();
        // This title visibility reflects only the share list at creation time; SwitchPager and the
        // device-load event update it later.
        mShareListTitle.setVisibility(shareDevList.size() > 0 ? View.VISIBLE : View.GONE);
    }


    /**
     * Reloads whatever page the current tab selects.
     */
    public void RefreshCurRoomDevList() {
        SwitchPager(mCurRoomId);
    }
    /**
     * Fills the lists for one tab. For -999, the DeviceManager list is merged with offline-cached
     * devices from jiexi, and the shared list is shown too. For a room id, only that room's
     * devices from the activity are shown, and the shared section is hidden.
     */
    public void SwitchPager(int typeId) {
        //如果是所有设备页
        if (-999 == typeId) {
            ArrayList<BaseDevice> deviceList = DeviceManager.getInstance().getDeviceList();
            List<BaseDevInfo> noNetDevices = jiexi();
            // Offline entries are matched by device id, and only ids not yet present are converted
            // with createDevice0 and appended. Example: the list [A, B] and the cache [B, C] give
            // [A, B, C]; an empty list takes every cached entry.
            if (noNetDevices!=null&&noNetDevices.size()>0){
                if (deviceList.size()==0||deviceList==null){
                    for (int i = 0; i < noNetDevices.size(); i++) {
                        deviceList.add(DeviceManager.getInstance().createDevice0(noNetDevices.get(i)));
                    }
                }else{
                    // 只添加列表中还没有的离线设备
                    for (int j = 0; j < noNetDevices.size(); j++) {
                        boolean exists = false;
                        for (int i = 0; i < deviceList.size(); i++) {
                            if (deviceList.get(i).getDeviceId().equals(noNetDevices.get(j).mDeviceId)){
                                exists = true;
                                break;
                            }
                        }
                        if (!exists) {
                            deviceList.add(DeviceManager.getInstance().createDevice0(noNetDevices.get(j)));
                        }
                    }
                }
            }
            Log.e("群组数据","加载:11111 aaaaaaaaa    "+deviceList.size());
            mDevicesAdapter.refreshDatas(deviceList);
            mShareDevAdapter.refreshDatas(DeviceManager.getInstance().getShareDevList());
            // The counts come from the adapters after refreshDatas, so they match what is actually
            // shown.
            int devSize = mDevicesAdapter.getDatas().size();
            int shareSize = mShareDevAdapter.getDatas().size();
            int totalDevSize = devSize + shareSize;

            if (totalDevSize == 0)
            {
                mNoDeviceLayout.setFocusable(true);
            }
            // The empty state appears only when both the own and the shared lists are empty; each
            // list hides itself when it has no items.
            mNoDeviceLayout.setVisibility(totalDevSize == 0 ? View.VISIBLE : View.GONE);
            mShareListTitle.setVisibility(shareSize > 0 ? View.VISIBLE : View.GONE);
            mShareRecyclerView.setVisibility(shareSize > 0 ? View.VISIBLE : View.GONE);
            mRecyclerView.setVisibility(devSize > 0 ? View.VISIBLE : View.GONE);
        } else {
            mShareListTitle.setVisibility(View.GONE);
            mShareRecyclerView.setVisibility(View.GONE);
            // Room pages never show shared devices, so here the empty state depends only on the
            // room's own devices.
            List<BaseDevice> devSets = parent.getDevListByRoomId(typeId);
            int devSize = devSets.size();
            mRecyclerView.setVisibility(devSize > 0 ? View.VISIBLE : View.GONE);
            mNoDeviceLayout.setVisibility(devSize == 0 ? View.VISIBLE : View.GONE);
            mDevicesAdapter.refreshDatas(devSets);
        }
    }



    /**
     * 显示样式弹窗
     */

    @Override
    public void onClick(View v) {
        // Only the style button reacts. It opens a bubble menu below the button for switching
        // between list and grid, managing rooms and creating a group.
        if (v.getId() == R.id.show_style) {
                if(groupDialog!=null){
                    groupDialog.dismiss();
                    groupDialog = null;
                }
                groupDialog = (GroupDialog) new GroupDialog(getContext())
                        .setClickedView(show_style)
                        .setOffsetY(-10)
                        .setPosition(BubbleDialog.Position.BOTTOM);
                groupDialog.setCancelable(true);
                // The menu's text flag is true while the grid is active. The toggle flips both the
                // flag and the style, so the label follows the current mode.
                if(mDisplayStyle == 2){
                    groupDialog.setText(true);
                }else{
                    groupDialog.setText(false);
                }
                groupDialog.setClickListener(new GroupDialog.OnClickCustomButtonListener() {
                    @Override
                    public void onListDisplayClick() {
                        // A toggle calls ResetDeviceListStyle with the other style: grid 2 becomes
                        // list 1, and any other value becomes grid 2. The menu stays open after a
                        // toggle, while the two navigation actions close it.
                        if(mDisplayStyle == 2){
                            groupDialog.setText(false);
                            ResetDeviceListStyle(1);
                        }else{
                            groupDialog.setText(true);
                            ResetDeviceListStyle(2);
                        }
                    }
                    @Override
                    public void onRoomManagementClick() {
                        gotoPage("ManageRoom", null, PageAnim.slide);
                        groupDialog.dismiss();
                    }
                    @Override
                    public void onCreateGroupClick() {
                        gotoPage("CreateGroup", null, PageAnim.slide);
                        groupDialog.dismiss();
                    }
                });
                groupDialog.show();
        }
    }

    /**
     * 设备类 DevicesAdapter.OnClickEventListener 接口方法：
     */
    @Override
    public void onDevicePowerClicked(BaseDevice dev, boolean turnOn) {
        // Toggles power for a tapped switch; null devices are ignored. The device updates itself,
        // tagged with a millisecond clientID. Product types "00" and "02" also get the same on/off
        // sent through the activity as a TCP command with type byte 3 and the same clientID, where
        // attribute 1 is set to 255 for on and 0 for off.
        if(dev==null)
            return;

        {
            // Records the device as the global current device before any command goes out.
            Globals.CurDevice = dev;

            final String clientID = String.valueOf(System.currentTimeMillis());
            dev.turnOnOff(turnOn, clientID);
            // 发送TCP命令
            {
                String productType = dev.getProductType();
                if (productType.equals("00") || productType.equals("02"))
                {
                    String msg = turnOn ? "{\"attr\":[1],\"data\":{\"1\":255}}" : "{\"attr\":[1],\"data\":{\"1\":0}}";
                    parent.SendTcp(dev, (byte) 3, clientID, msg);   // 启动TCP指令通道，发送开关指令
                }
            }
        }
    }

    /**
     * Opens the control screen for a tapped device 100 ms later on a Timer thread. A device with a
     * non-empty group id opens the group control screen; any other device opens the single-device
     * screen.
     */
    @Override
    public void onDeviceItemClicked(BaseDevice device) {


        final BaseDevice dev = device;
        final TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (dev.getdeviceGroupId()!=null&&!dev.getdeviceGroupId().equals("")){
                    dev.goToGroupControlActivity(parent);
                }else{
                    dev.goToControlActivity(parent);
                }
            }
        };
        Timer timer = new Timer();
        timer.schedule(task, 100);


    }


    /**
     * A long press and the delete action both lead to the same confirm-and-remove flow; rename
     * does nothing here.
     */
    @Override
    public void onDeviceItemLongClicked(BaseDevice device) {
        onDeviceRemove(device);
    }

    @Override
    public void onDeviceRename(BaseDevice device, int position) {

    }

    @Override
    public void onDeviceDelete(BaseDevice device, int position) {
        onDeviceRemove(device);
    }

    /**
     * Asks for confirmation before removal. For a device with a group id, confirming deletes that
     * group over HTTP. For any other device, confirming first removes its scene entries and then
     * runs newHandleRemoveDevice. The scan bubble is dismissed first so it cannot cover the popup,
     * and the popup cannot be closed by tapping outside it.
     */
    private void onDeviceRemove(final BaseDevice dev) {
        Boolean flag = false;
        if (dev.getdeviceGroupId() != null && !dev.getdeviceGroupId().equals("")) {    // 处理群组的情况
            if (codDialog != null) {
                codDialog.dismiss();
            }
            new XPopup.Builder(parent)
                    .dismissOnTouchOutside(flag)
                    .asConfirm(getString(R.string.remove_device), getString(R.string.confirm_delete_group),
                            new OnConfirmListener() {
                                @Override
                                public void onConfirm() {

                                    HttpDelegate.getInstance().deleteGroup(dev.getdeviceGroupId());
                                }
                            }).bindLayout(R.layout.my_xpopup_confirm)
                    .show();
        } else {
            if (codDialog != null) {
                codDialog.dismiss();
            }
            // 处理普通设备的情况
            new XPopup.Builder(parent)
                    .dismissOnTouchOutside(flag)
                    .asConfirm(getString(R.string.remove_device), getString(R.string.confirm_remove_device),
                            new OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    //删除设备前 判断删除的设备是否有场景
                                    removeScene(dev);
                                    newHandleRemoveDevice(dev);
                                }
                            }).bindLayout(R.layout.my_xpopup_confirm)
                    .show();
        }
    }

    //删除设备之前将删除设备的场景删除掉
    public void removeScene(BaseDevice dev) {
        // Walks every saved scene and, wherever a scene device has the same id as dev, removes
        // that device from the scene by scene id. Scene devices with no device object or no id are
        // skipped.
        ArrayList<SceneBean> scenes = SceneManager.shareInstance().getSceneListWithReload(getContext());
        for (int i = 0; i < scenes.size(); i++) {
            ArrayList<SceneBean> sceneBeans = SceneManager.shareInstance().getSceneListWithReload(mActivity);
            SceneBean sceneBean = sceneBeans.get(i);
            ArrayList<SceneDevice> sceneDevices = sceneBean.getDevices();
            if (sceneDevices!=null){
                for (int j = 0; j < sceneDevices.size(); j++) {
                    BaseDevice device = sceneDevices.get(j).getDevice();
                    if (device!=null) {
                        if (device.getDeviceId() != null) {
                            if (device.getDeviceId().equals(dev.getDeviceId())) {
                                SceneManager.shareInstance().removeSceneDeviceById(mActivity, device.getDeviceId(), scenes.get(i).getSceneId());
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Device awaiting an unbind result. The unbind-result event reads this field to finish the
     * removal, so it is set before UnBindDevice is sent.
     */
    private BaseDevice mdev;

    /**
     * Removes one device. Preset OTP devices are dropped locally. A BLE device (product type "01")
     * with no network is reset, removed locally and deleted from the offline cache, with no server
     * call. In every other case, a BLE device is reset or a TCP device is sent an unbind command,
     * and then the server unbind is requested; its result finishes the removal in BaseBulbEvent.
     */
    public void newHandleRemoveDevice(BaseDevice dev) {
        if (dev == null) {
            return;
        }
        // Preset devices are removed with no device or server call, so the page is redrawn right
        // away.
        if (tryToRemoveOtpDev(dev)) {
            SwitchPager(mCurRoomId);	// 因为是预置设备，要刷新一下当前界面
            return;
        }
        mdev = dev;

        if (dev.getProductType().equals("01"))
        {
            // The offline path acts only when a BLE device object is attached; without one, it
            // returns having removed nothing.
            if (isNetworkAvailable(mActivity)==false){
                Log.e("没网删除", "newHandleRemoveDevice: 没有网络" );
                final BleDevice bleDevice = dev.getBleDevice();
                if (bleDevice != null) {


                    BleDelegate.getInstance().ResetBleDevice(bleDevice);

                    DeviceManager.getInstance().removeDevice(mdev);


                 // The removed-device record is rewritten to hold just this device, wrapped as
                 // {"list":[...]} with Gson; getRemoveDeviceList reads it back later.
                 ArrayList<Object> noNet = new ArrayList<>();

                    List<BaseDevInfo> deviceList = parent.NoOnlineNewspaper();

                    noNet.add(mdev.getBaseDevInfo());
                    // 设备列表
                    String goodsStr = "";
                    Gson gson = new Gson();
                    goodsStr = gson.toJson(noNet);
                    goodsStr = "{\"list\":" + goodsStr + "}";
                    MySpUtil.SaveRemoveDeviceListInfo(mActivity, goodsStr);

                    // Deletes every cached offline entry with the same id. The i-- keeps the index
                    // on the element that slid into the removed slot, so adjacent duplicates are
                    // all caught. Example: removing Y from the ids [X, Y, Y] leaves [X].
                    for (int i = 0; i < deviceList.size(); i++) {
                        if (mdev.getBaseDevInfo().mDeviceId.equals(deviceList.get(i).mDeviceId)){
                            deviceList.remove(i);
                            i--;
                        }
                    }
                 //更新没网数据
                    goodsStr = JSONObject.toJSONString(deviceList);
                    goodsStr = "{\"list\":" +goodsStr+ "}";
                        Log.e("无网测试", "333333  : " + goodsStr);
                    // 删除产品的同时，也要把对应的离线数据删除掉
                    MySpUtil.SaveThereIsNoNetworkDevice(mActivity, goodsStr);
                    RefreshCurRoomDevList();
                }
                return;
            }

            final BleDevice bleDevice = dev.getBleDevice();
            // The reset is sent only while the manager still holds the device, so a second removal
            // of the same device does not send another reset.
            if (bleDevice != null && DeviceManager.getInstance().getDeviceById(dev.getDeviceId()) != null)	// 不能重复UnBind
            {
                BleDelegate.getInstance().ResetBleDevice(bleDevice);
            }
        }
        else {  // TCP设备，但又没有网络，则不能UnBind
            // A TCP device needs the network for both the unbind command and the server call, so
            // removal stops with a toast when offline; a missing stored user also stops it,
            // without a message.
            if (!isNetworkAvailable(mActivity)) {
                ToastUtil.showLongToast(mActivity, "请检查网络状态");
                return;
            }
            UserBean userBean = MySpUtil.getUser(mActivity);
            if (userBean == null) return;
            final String clientID = String.valueOf(System.currentTimeMillis());
            // The command body is a JSON object carrying the user's uid; it is sent with type byte
            // 0x04 and a millisecond clientID.
            String msg = "{\"uid\":\""+userBean.getUid()+"\"}";

            if (DeviceManager.getInstance().getDeviceById(dev.getDeviceId()) != null)	// 设备已被移除时不再发送
                parent.SendTcp(dev, (byte) 0x04, clientID, msg);//解除绑定
        }

        // Online BLE devices and TCP devices both reach this call; the outcome comes back as an
        // event handled in BaseBulbEvent.
        HttpDelegate.getInstance().UnBindDevice(dev.getDeviceId(), dev.getDeviceKey());
    }

    // 判断网络是否可用
    public static boolean isNetworkAvailable(Context context) {
        // Returns true only when an active network exists and reports itself connected; a missing
        // ConnectivityManager counts as offline.
        ConnectivityManager connectivity = (ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null)
            return false;
        NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
        return ((networkInfo != null) && networkInfo.isConnected());
    }



    /**
     * Switches between list (1) and grid (2) and stores the choice. An adapter's item layout is
     * fixed when it is built, so both adapters are rebuilt with the new layout and given the lists
     * the old ones held, with no reload needed. Passing the current style does nothing; a style
     * other than 1 or 2 keeps the old adapters.
     */
    private void ResetDeviceListStyle(int newStyle) {
        if(mDisplayStyle != newStyle){
            mDisplayStyle = newStyle;
            MySpUtil.putInt(mActivity, "Display_style", mDisplayStyle);

            List<BaseDevice> devices = mDevicesAdapter.getDatas();
            List<BaseDevice> shareDevices = mShareDevAdapter.getDatas();

            if (mDisplayStyle == 1)
            {
                mDevicesAdapter = new DevicesAdapter(parent, R.layout.item_device_list, this);
                mShareDevAdapter = new DevicesAdapter(parent, R.layout.item_device_list, this);
            }
            else if (mDisplayStyle == 2)
            {
                mDevicesAdapter = new DevicesAdapter(parent, R.layout.item_device_grid, this);
                mShareDevAdapter = new DevicesAdapter(parent, R.layout.item_device_grid, this);
            }
            mRecyclerView.setAdapter(mDevicesAdapter);
            mDevicesAdapter.refreshDatas(devices);

            mShareRecyclerView.setAdapter(mShareDevAdapter);
            mShareDevAdapter.refreshDatas(shareDevices);
        }
    }

    /**
     * Null and strings without the mark pass through unchanged. Used on stored text before it is
     * handed to org.json.
     */
    public String JSONTokener(String in)
    {
        // consume an optional byte order mark (BOM) if it exists
        if (in != null && in.startsWith("\ufeff")) {
            in = in.substring(1);
        }
        return in;
    }

    /**
     * Reads back the removed-device record that newHandleRemoveDevice saves. Every backslash is
     * removed and the first and last characters are cut off, then the text is parsed as
     * {"list":[...]}. Each entry must contain every key read below, because these getters throw on
     * a missing key; a JSONException ends parsing and returns the entries read so far.
     */
    public List<BaseDevInfo> getRemoveDeviceList()
    {
        List<BaseDevInfo> deviceList = new ArrayList<>();
        String strJsonList = MySpUtil.GetRemoveDeviceListInfo(mActivity);
        strJsonList = strJsonList.replaceAll("\\\\", "");
        // A stored value shorter than two characters makes substring throw an index exception,
        // which the JSONException catch does not handle.
        strJsonList = strJsonList.substring(1, strJsonList.length() - 1);

        Log.e("获取缓存几何数据", "onCreate:   " + strJsonList);
        try {
            org.json.JSONObject jsonObject = new org.json.JSONObject(JSONTokener(strJsonList));
            JSONArray array = jsonObject.getJSONArray("list");
            for (int i = 0; i < array.length(); i++) {
                org.json.JSONObject infoJsonObject = (org.json.JSONObject) array.opt(i);

                BaseDevInfo info = new BaseDevInfo();
                info.mDeviceName = infoJsonObject.getString("mDeviceName");
                info.IsOnline = infoJsonObject.getBoolean("IsOnline");
                info.mDevLogoUrl = infoJsonObject.getString("mDevLogoUrl");
                info.mDevModeName = infoJsonObject.getString("mDevModeName");
                info.mDevTypeId = infoJsonObject.getString("mDevTypeId");
                info.mDevTypeName = infoJsonObject.getString("mDevTypeName");
                info.mDeviceId = infoJsonObject.getString("mDeviceId");
                info.mDeviceKey = infoJsonObject.getString("mDeviceKey");
                info.mDeviceName = infoJsonObject.getString("mDeviceName");
                info.mFirmware = infoJsonObject.getString("mFirmware");
                info.mModeIconUrl = infoJsonObject.getString("mModeIconUrl");
                info.mOnlineUpdateTime = infoJsonObject.getString("mOnlineUpdateTime");
                info.mProductId = infoJsonObject.getString("mProductId");
                info.mProductType = infoJsonObject.getString("mProductType");
                info.mProtocol = infoJsonObject.getString("mProtocol");
                info.mRoomId = infoJsonObject.getString("mRoomId");
                info.mRoomName = infoJsonObject.getString("mRoomName");
                info.mRssi = infoJsonObject.getInt("mRssi");

                String SuportDpIdsString = infoJsonObject.getString("mSuportDpIds");
                JSON.parseArray(SuportDpIdsString,Integer.class);

                AppletPanel appletPanel = new AppletPanel();
                appletPanel.mPaasId = infoJsonObject.getString("mPaasPanel");

                deviceList.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return deviceList;
    }

    /**
     * Handles the three preset OTP device ids: the matching group-id key is removed from the "Otp"
     * preference store and the device is removed from DeviceManager. Returns true for those ids
     * and false for any other, which then goes through normal removal.
     */
    private boolean tryToRemoveOtpDev(BaseDevice dev) {
        String devId = dev.getDeviceId();
        boolean specialDev = false;
        if (devId.equals("_DT-OTP-WY")) {
            specialDev = true;
            MySpUtil.removeItem(parent, "Otp", "warm_otp_group_id");
            DeviceManager.getInstance().removeDevice(dev);
        }
        else if (devId.equals("_DT-OTP-WYRGB")) {
            specialDev = true;
            MySpUtil.removeItem(parent, "Otp", "color_otp_group_id");
            DeviceManager.getInstance().removeDevice(dev);
        }
        else if (devId.equals("_DT-OTP-STRIP")) {
            specialDev = true;
            MySpUtil.removeItem(parent, "Otp", "strip_otp_group_id");
            DeviceManager.getInstance().removeDevice(dev);
        }
        return specialDev;
    }
    /**
     * On each resume, sets the header image, records local seconds and requests server time so the
     * time event can compare the two, then reloads rooms and devices; their load events refresh
     * the tabs and lists.
     */
    @Override
    public void onResume() {
        super.onResume();
        getGreetings();
        dateStr = Long.toString(System.currentTimeMillis() / 1000);
        HttpDelegate.getInstance().getTime();

        parent.LoadRoomAndDevice();	// 开始扫描列表刷新
    }
    /**
     * Saves the selected tab, drops the event subscription and the location updates, and
     * interrupts both polling threads. Removing pending what=1 messages keeps queued judge() calls
     * from running after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        MySpUtil.putInt(mActivity, "Cur_GroupId", mCurRoomId);
        BulbEvent.unregister(this);
        ((LocationManager) GlobalApplication.getContext().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mLocationListener);
        if (mTimeThread != null) mTimeThread.interrupt();
        if (mJudgeThread != null) mJudgeThread.interrupt();
        if (mHandler != null) mHandler.removeMessages(1);
    }

    /**
     * 接收设备状态变化通知
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void BaseBulbEvent(BaseEventModel event){
        // Main-thread handler for every subscribed event, dispatched by code. The load-finished
        // codes stop the spinner and refresh the tabs and lists, the state codes update single
        // items in place, the unbind result finishes a removal, and the server-time code toggles
        // the clock banner. Unknown codes are ignored.
        switch (event.getCode())
        {
            case 4098://设备加载完毕，刷新设备列表
                StopPullRefresh(true);
                final int errCode = (int)event.getData();
                MyLogUtil.e(MyLogUtil.STATE,"【BulbEvent】==> 设备加载完毕---------------------------------- code= "+errCode);
                ResetTabRooms(parent.getRooms());   // 刷新Tab
                // Lists are refilled only after a successful load (code 0) while the all-devices
                // tab is selected; room tabs are left to SwitchPager. The empty-state check uses
                // getDeviceList(false), taken before any offline entries are merged.
                if ((errCode == 0) && (mCurRoomId == -999))
                {
                    int size = DeviceManager.getInstance().getDeviceList(false).size();
                    mNoDeviceLayout.setVisibility(size == 0 ? View.VISIBLE : View.GONE);
                    mRecyclerView.setVisibility(size == 0 ? View.GONE : View.VISIBLE);


                    ArrayList<BaseDevice> deviceList = DeviceManager.getInstance().getDeviceList();
                    List<BaseDevInfo> noNetDevices = jiexi();
                    // Unlike SwitchPager, this merges offline entries only when the online list is
                    // non-empty, again skipping ids that are already present.
                    if (noNetDevices!=null&&noNetDevices.size()>0){
                        if (deviceList.size() > 0) {
                            // 只添加列表中还没有的离线设备
                            for (int j = 0; j < noNetDevices.size(); j++) {
                                boolean exists = false;
                                for (int i = 0; i < deviceList.size(); i++) {
                                    if (deviceList.get(i).getDeviceId().equals(noNetDevices.get(j).mDeviceId)) {
                                        exists = true;
                                        break;
                                    }
                                }
                                if (!exists) {
                                    deviceList.add(DeviceManager.getInstance().createDevice0(noNetDevices.get(j)));
                                }
                            }
                        }
                    }
                    mDevicesAdapter.refreshDatas(deviceList);
                    mShareDevAdapter.refreshDatas(DeviceManager.getInstance().getShareDevList());	// 分享设备也刷新
                    mShareListTitle.setVisibility(mShareDevAdapter.getDatas().size() > 0 ? View.VISIBLE : View.GONE);
                    mShareRecyclerView.setVisibility(mShareDevAdapter.getDatas().size() > 0 ? View.VISIBLE : View.GONE);
                }
                break;
            case 4097://设备状态改变
                // The payload is a map holding device_id, device_name, trun_on and on_line; a
                // missing int value throws when unboxed. Each list is updated only while its
                // manager still knows the id, so a late event for a removed device changes
                // nothing.
                HashMap<String, Object> map = (HashMap<String, Object>)event.getData();
                String strDevId = (String) map.get("device_id");
                String strDevName = (String) map.get("device_name");
                int temTrunOn = (int)map.get("trun_on");
                int temOnLine = (int)map.get("on_line");
                if (DeviceManager.getInstance().getDeviceById(strDevId) != null)	// 设备未被删除
                {
                    MyLogUtil.e("dbg2","【BulbEvent】====================> 设备状态改变1: DevId= "+strDevId+", DevName= "+strDevName+", TrunOn= "+temTrunOn+", OnLine= "+temOnLine);
                    if (mDevicesAdapter != null)
                        mDevicesAdapter.notifyDevStateChanged(mRecyclerView, strDevId, strDevName, temTrunOn, temOnLine);
                }
                if (DeviceManager.getInstance().getShareDevById(strDevId) != null)	// 分享设备未被删除
                {
                    MyLogUtil.e("dbg2","【BulbEvent】====================> 设备状态改变2: DevId= "+strDevId+", DevName= "+strDevName+", TrunOn= "+temTrunOn+", OnLine= "+temOnLine);
                    if (mShareDevAdapter != null)
                        mShareDevAdapter.notifyDevStateChanged(mShareRecyclerView, strDevId, strDevName, temTrunOn, temOnLine);
                }
                break;
            case 4096://开关状态改变
                // A switch-only change: notifyDevStateChanged gets null for the name and -1 for
                // the online flag.
                HashMap<String, Object> map0 = (HashMap<String, Object>)event.getData();
                MyLogUtil.e(MyLogUtil.STATE,"【BulbEvent】==> 开关状态改变---------------------------------- ");
                String strDevId0 = (String) map0.get("device_id");
                int trunOn0 = (int)map0.get("trun_on");
                if (DeviceManager.getInstance().getDeviceById(strDevId0) != null)	// 设备未被删除
                {
                    if (mDevicesAdapter != null)
                        mDevicesAdapter.notifyDevStateChanged(mRecyclerView, strDevId0, null, trunOn0, -1);
                }
                if (DeviceManager.getInstance().getShareDevById(strDevId0) != null && mShareDevAdapter != null)	// 分享设备未被删除
                {
                    mShareDevAdapter.notifyDevStateChanged(mShareRecyclerView, strDevId0, null, trunOn0, -1);
                }
                break;
            case 4112://房间加载完毕
                // The room load also ends a pull refresh, so whichever of the two load events
                // arrives first stops the spinner.
                StopPullRefresh(true);
                final int code = (int)event.getData();
                ResetTabRooms(parent.getRooms());   // 刷新Tab
                MyLogUtil.e(MyLogUtil.STATE,"【BulbEvent】==> 房间加载完毕----------------------------------- code= "+code);
                break;
            case 2228226://设备删除结果
                // The result of removeDevice(mdev) decides the path. On false, the device's entry
                // is dropped from the removed-device record, the record is saved, and the handler
                // returns without refreshing. On true, the success toast shows if the activity is
                // in front, the loading indicator is hidden, the device is unsubscribed, and a
                // data reload plus a fresh BLE scan follow.
                if (!DeviceManager.getInstance().removeDevice(mdev)) {
                    List<BaseDevInfo> baseDevInfo = getRemoveDeviceList();
                    //删除的数据
                    for (int i = 0; i < baseDevInfo.size(); i++) {
                        if (baseDevInfo.get(i).mDeviceId.equals(mdev.getDeviceId())) {
                            baseDevInfo.remove(i);
                        }
                    }
                    String goodsStr = "";
                    Gson gson = new Gson();
                    goodsStr = gson.toJson(baseDevInfo);
                    goodsStr = "{\"list\":" + goodsStr + "}";
                    MySpUtil.SaveRemoveDeviceListInfo(mActivity, goodsStr);
                    return;
                }else {
                    if (parent.isForeground(mActivity))
                        ToastUtil.showToastInThread(parent, R.string.action_ok);
                    parent.hideLoading();
                    parent.removeSubscribeDev(mdev.getDeviceId());

                    // The list refresh and BLE scan are posted to the UI thread; after them the
                    // bind callback is reclaimed, so scan notifications reach this page again.
                    parent.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parent.LoadRoomAndDevice();
                            RefreshCurRoomDevList();	// 执行了删除后，要刷新界面
                            BleDelegate.getInstance().setNotfyBinddevs(true);
                            BleDelegate.getInstance().EnableBleScan(true);
                            BleDelegate.getInstance().setBindCallBack(DeviceFragment.this);
                        }
                    });
                }
                break;
            case 2359298://APP版本信息
                // Reads version_code, version, download_url and desc from the fastjson object in
                // the map and only logs them; a missing version_code throws when unboxed. The
                // posted UI step only calls AppUtil.getAppVersionCode.
                HashMap<String, Object> map2 = (HashMap<String, Object>)event.getData();
                com.alibaba.fastjson.JSONObject obj = (JSONObject) map2.get("infoJsonObject");
                final int versionCode = (int)obj.getInteger("version_code");
                final String version = obj.getString("version");
                final String download_url = obj.getString("download_url");
                final String desc = obj.getString("desc");
                Log.e("app获取版本信息 ", "versionCode: "+versionCode+" "+version+" "+download_url+" "+desc);
                parent.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppUtil.getAppVersionCode(mActivity);
                    }
                });
                break;
                case 0x04001:
                    // 检查本地时间戳与服务器时间戳是否有偏差
                    HashMap<String, Object> map3 = (HashMap<String, Object>)event.getData();
                    // Compares the local seconds captured when the request was sent with the
                    // server's timestamp. Only local time ahead by more than ten seconds shows the
                    // banner; local time behind gives a negative difference and hides it. Example:
                    // local 1000 and server 985 give 15, so the banner shows; local 985 and server
                    // 1000 give -15, so it hides.
                    JSONObject jsonObject = (JSONObject) map3.get("infoJsonObject");
                    String timestamp = jsonObject.getString("timestamp");
                    Integer oldTimestamp = Integer.valueOf(dateStr);
                    Integer newTimestamp = Integer.valueOf(timestamp);
                    int timeDifference = oldTimestamp - newTimestamp;

                    //网络时间戳
                    Log.e("时间戳对比", "BaseBulbEvent:   " + timeDifference+"  "+oldTimestamp+ "   "+newTimestamp);
                    if (timeDifference>10){
                        tvTimejurisdiction.setVisibility(View.VISIBLE);
                    }else {
                        tvTimejurisdiction.setVisibility(View.GONE);
                    }
                    break;

            default:
                break;
        }
    }


    /**
     * 版本更新
     * @param desc
     * @param downloadUrl
     */
    public  void Dialog(String desc, String downloadUrl){

        // Shows the update dialog with desc as its text, turning CRLF line endings into LF. The
        // instance is reused while it exists and cleared by either button, and the listeners are
        // bound again on each call. Confirm opens downloadUrl with an ACTION_VIEW intent and
        // leaves the choice of app to the system.
        if (mVersionUpdateDialog == null)
        {
            mVersionUpdateDialog = VersionUpdateDialog.showDialog(mActivity);
        }
        TextView tv_cancel = mVersionUpdateDialog.findViewById(R.id.tv_version_cancel);
        TextView tv_determine = mVersionUpdateDialog.findViewById(R.id.tv_version_determine);
        desc = desc.replace("\r\n",  "\n");
        TextView tv_Update_content = mVersionUpdateDialog.findViewById(R.id.tv_Update_content);
        tv_Update_content.setText(desc);


        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mVersionUpdateDialog.dismiss();
                mVersionUpdateDialog = null;
            }
        });
        tv_determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mVersionUpdateDialog.dismiss();
                mVersionUpdateDialog = null;
                // 跳转APP下载
                Uri uri = Uri.parse(downloadUrl);
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(uri);
                mActivity.startActivity(intent);
            }
        });
        mVersionUpdateDialog.show();
    }

    // 扫描小程序预览/调试二维码
    private void scanPreviewOrDebugQRCode() {
        // Clears the debug flag and URI before scanning, so a failed or cancelled scan leaves
        // debug mode off. Only a processed result carrying a data URI turns debug mode on and
        // stores the URI; every other result shows a failure toast if the activity is in front.
        Globals.IsMiniDebugMode = false;
        Globals.mMiniDebugUri = null;
        ScanService scanService = (ScanService) LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .findServiceByInterface(ScanService.class.getName());
        ScanRequest scanRequest = new ScanRequest();
        scanRequest.setScanType(ScanRequest.ScanType.QRCODE);
        scanService.scan(parent, scanRequest, new ScanCallback() {
            @Override
            public void onScanResult(boolean isProcessed, Intent result) {
                if (result != null && isProcessed) {
                    Uri uri = result.getData();
                    if (uri == null) {
                        if (parent.isForeground(mActivity))
                            ToastUtil.showToastInThread(parent, getString(R.string.Scan_failed_please_try_again));
                        return;
                    }
                    Globals.IsMiniDebugMode = true;
                    Globals.mMiniDebugUri = uri;
                    return;
                }
                if (parent.isForeground(mActivity))
                    ToastUtil.showToastInThread(parent, getString(R.string.Scan_failed_please_try_again));
            }
        });
    }

    /**
     * Sets the tiny-app virtual host and the logger user id before starting the QR scan that may
     * turn on debug mode.
     */
    private void ScanToDebugTiny() {
        MPTinyHelper.getInstance().setTinyAppVHost("tinyapp.example");
        MPLogger.setUserId("stun");
        scanPreviewOrDebugQRCode();
    }

    // 初始化时权限的弹窗
    public void dialogPermissions() {
        // Shows the permission explanation dialog, reusing an existing instance. Confirming closes
        // it and clears the field, which lets onNotify show the scan bubble again, then starts the
        // Bluetooth scan chain and the location request.
        if (mPermissionsDialog == null)
        {
            mPermissionsDialog = PermissionsDialog.showDialog(mActivity);
        }

        TextView tv_submit = mPermissionsDialog.findViewById(R.id.tv_que);

        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPermissionsDialog.dismiss();
                mPermissionsDialog = null;
                ScanBleDevice();
                // 获取经纬度信息
                tryToGetLngAndLat();
            }
        });
        mPermissionsDialog.show();
    }

    /**
     * 申请定位权限
     */
    private void RequestPermissionsToScan() {
            // Final step of ScanBleDevice: asks for fine location. Granting does nothing more
            // here; a plain refusal and a refusal with don't-ask-again both show the popup that
            // points the user to the permission settings.
            RxPermissionsUtil.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new RxPermissionsUtil.OnRequestPermissionListener() {
                @Override
                public void onPermissionsAgree(Permission permission) {
                }

                @Override
                public void onShouldShowRequestPermissionRationale() {
                    MyLogUtil.e(MyLogUtil.Bt,"=== 由于本次拒绝 开启定位权限，直接退出");
                    RxPermissionsUtil.ShowSetPermissionPopupView(mActivity, getString(R.string.permission_position), false);
                }

                @Override
                public void onPermissionsFailCloseAsk() {
                    MyLogUtil.e(MyLogUtil.Music,"=== 拒绝权限（不再询问），弹提示框 提示");
                    RxPermissionsUtil.ShowSetPermissionPopupView(mActivity, getString(R.string.permission_position), false);
                }
            });
    }

    /**
     * Asks for coarse and fine location and, once they are granted, reads a fix into Globals.LAT
     * and LNG through GetLngAndLat. A permanent refusal shows a popup whose button opens settings
     * through Utils.goToWiFiSettingsView. The returned text is built right after the request call,
     * so it shows whatever the globals held at that moment, which may be older than the new fix.
     */
    private String tryToGetLngAndLat() {
        LocationManager locationManager = (LocationManager) GlobalApplication.getContext().getSystemService(Context.LOCATION_SERVICE);
        String msg;
        RxPermissionsUtil.requestPermissions(DeviceFragment.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION}, new RxPermissionsUtil.OnRequestPermissionListener() {
            @Override
            public void onPermissionsAgree(Permission permission) {//权限被允许
                GetLngAndLat(mActivity, locationManager);
            }

            @Override
            public void onShouldShowRequestPermissionRationale() {
            }

            @Override
            public void onPermissionsFailCloseAsk() {//拒绝权限（不再询问）
                new XPopup.Builder(mActivity).dismissOnTouchOutside(false)
                        .asConfirm(getString(R.string.action_failed), getString(R.string.loc_auth_failed),
                                new OnConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        Utils.goToWiFiSettingsView(mActivity);
                                    }
                                }).setConfirmText(getString(R.string.goto_settings)).bindLayout(R.layout.my_xpopup_confirm)
                        .show();
            }
        });
        msg = "经度= " + Globals.LNG + ", 纬度= " + Globals.LAT;
        return msg;
    }

    /**
     * Location permission state written by judge() every three seconds and read by the GPS
     * banner's click handler; it is -1 until the first check.
     */
    int granted = -1;
    /**
     * Fills Globals.LAT and LNG from the last known location, and does nothing without location
     * permission. With GPS on it prefers the GPS fix. If that fix is missing, or GPS is off, it
     * registers for network updates every 1000 ms with no minimum distance and reads the network
     * provider's last fix. If no fix exists, the globals keep their previous values.
     */
    private void GetLngAndLat(Context context, LocationManager locationManager) {
        double latitude = 0.0;
        double longitude = 0.0;
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    Globals.LAT = latitude;
                    Globals.LNG = longitude;
                } else {
                    // onDestroy removes the listener registered here. Its callbacks are empty, so
                    // coordinates reach the globals only through calls to this method.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, mLocationListener);
                    Location location1 = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (location1 != null) {
                        latitude = location1.getLatitude(); // 纬度
                        longitude = location1.getLongitude(); // 经度
                        Globals.LAT = latitude;
                        Globals.LNG = longitude;
                    }
                }
            } else {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, mLocationListener);
                Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (location != null) {
                    latitude = location.getLatitude(); // 纬度
                    longitude = location.getLongitude(); // 经度
                    Globals.LAT = latitude;
                    Globals.LNG = longitude;
                }
            }
        }
    }

    /**
     * Listener for network location updates; every callback is empty, so updates change no state.
     */
    private LocationListener mLocationListener = new LocationListener() {
        // 当坐标改变时触发此函数，如果Provider传进相同的坐标，它就不会被触发
        @Override
        public void onLocationChanged(Location location) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    /**
     * Resumes the Bluetooth scan chain after a system screen returns. Bluetooth enabled
     * (RESULT_OK) calls ScanBleDevice again, while a cancel is only logged. Returning from the
     * location settings calls it again only if GPS is now on.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent Data) {
        super.onActivityResult(requestCode, resultCode, Data);
        switch (requestCode)
        {
            case REQUEST_ENABLE_BT:
                if (resultCode == Activity.RESULT_CANCELED)
                {
                    MyLogUtil.e(MyLogUtil.Bt, "【权限】----------fff 拒绝打开蓝牙 fff---------- ");
                }
                else if (resultCode == Activity.RESULT_OK)
                {
                    MyLogUtil.e(MyLogUtil.Bt, "【权限】----------fff 允许打开蓝牙 fff---------- ");
                    ScanBleDevice();
                }
                break;
            case REQUEST_CODE_OPEN_GPS:
                if (BleHelper.getInstance().IsGpsOpend())
                    ScanBleDevice();
                break;
        }
    }

    /**
     * Checks the steps a BLE scan needs, in order, and stops at the first one that fails: BLE
     * support (toast), Bluetooth on (a silent enable attempt, then the system prompt), GPS on (a
     * popup leading to the location settings), and finally the location permission request. The
     * system screens return through onActivityResult, which calls this method again.
     */
    private void ScanBleDevice() {
        if (!BleHelper.getInstance().IsSupportBle(mActivity))
        {
            ToastUtil.showToast(mActivity, R.string.BT_Adapter_is_not_turned_ON);
            return;
        }
        if (!BleHelper.getInstance().IsBleEnable())
            BleHelper.getInstance().EnableBluetooth();

        // Checked again after the silent enable attempt; if Bluetooth is still off, the system
        // prompt's result arrives as REQUEST_ENABLE_BT.
        if (!BleHelper.getInstance().IsBleEnable())
        {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            return;
        }

        if (!BleHelper.getInstance().IsGpsOpend())
        {
            new XPopup.Builder(parent)
                    .dismissOnTouchOutside(false)
                    .asConfirm(getString(R.string.tip), getString(R.string.Turn_on_mobile_phone_positioning),
                            new OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivityForResult(intent, REQUEST_CODE_OPEN_GPS);
                                }
                            }).bindLayout(R.layout.my_xpopup_confirm).show();
            return;
        }
        // 重新判断位置定位的权限
        RequestPermissionsToScan();
    }
    /**
     * Parses the offline device cache in shared preferences into BaseDevInfo entries. The text is
     * cleaned the same way as in getRemoveDeviceList and parsed as {"list":[...]}; mPaasPanel is
     * itself a JSON string that Gson decodes into an AppletPanel. A missing stored value returns
     * an empty list, and a JSONException stops parsing and keeps the entries read so far.
     */
    public List<BaseDevInfo> jiexi() {
        String str = MySpUtil.GetThereIsNoNetworkDevice(mActivity);
        List<BaseDevInfo> baseDevInfos = new ArrayList<>();
        if (str != null) {
            str = str.replaceAll("\\\\", "");
            // A stored value shorter than two characters makes substring throw an index exception,
            // which the JSONException catch does not handle.
            str = str.substring(1, str.length() - 1);
            if (str != null) {

                try {
                    org.json.JSONObject jsonObject = new org.json.JSONObject(JSONTokener(str));
                    JSONArray array = jsonObject.getJSONArray("list");
                    for (int i = 0; i < array.length(); i++) {
                        org.json.JSONObject infoJsonObject = (org.json.JSONObject) array.opt(i);

                        BaseDevInfo info = new BaseDevInfo();
                        info.IsOnline = infoJsonObject.getBoolean("IsOnline");
                        info.mDevLogoUrl = infoJsonObject.getString("mDevLogoUrl");
                        info.mDevModeId = infoJsonObject.getString("mDevModeId");
                        info.mDevModeName = infoJsonObject.getString("mDevModeName");
                        info.mDevTypeId = infoJsonObject.getString("mDevTypeId");
                        info.mDevTypeName = infoJsonObject.getString("mDevTypeName");
                        info.mDeviceId = infoJsonObject.getString("mDeviceId");
                        info.mDeviceKey = infoJsonObject.getString("mDeviceKey");
                        info.mDeviceName = infoJsonObject.getString("mDeviceName");
                        info.mModeIconUrl = infoJsonObject.getString("mModeIconUrl");
                        info.mOnlineUpdateTime = infoJsonObject.getString("mOnlineUpdateTime");

                        String paasPanel = infoJsonObject.getString("mPaasPanel");
                        info.mPaasPanel = new Gson().fromJson(paasPanel, AppletPanel.class);

                        info.mProductId = infoJsonObject.getString("mProductId");
                        info.mProductType = infoJsonObject.getString("mProductType");
                        info.mRoomId = infoJsonObject.getString("mRoomId");
                        info.mRoomName = infoJsonObject.getString("mRoomName");
                        info.mRssi = infoJsonObject.getInt("mRssi");

                        // productId and productType are read again under these keys and replace
                        // the values read from mProductId and mProductType, so each entry needs
                        // both key forms or getString throws.
                        info.mProductId = infoJsonObject.getString("productId");
                        info.mProductType = infoJsonObject.getString("productType");
                        baseDevInfos.add(info);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        Log.e("无网测试", "解析:  " + baseDevInfos.size());

        return baseDevInfos;
    }
    /**
     * Handler() binds to the looper of the calling thread, which is the main thread when called
     * from onActivityCreated. Each what=1 message then stamps local seconds and requests server
     * time on that thread. startTime begins the loop that posts those messages.
     */
    private void initTimeHandler() {
        mHandlerTime=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(msg.what==1){
                    dateStr = Long.toString(System.currentTimeMillis() / 1000);
                    HttpDelegate.getInstance().getTime();
                }

            }
        };
        startTime();
    }
    /**
     * Static, so it is shared by all instances of this fragment; a newer instance's handler
     * replaces an older one's.
     */
    private static Handler mHandlerTime;
    private Thread mTimeThread;
    // 定时获取服务器时间
    private void startTime(){
        // Interrupts any previous loop so only one runs; the loop ends when it is interrupted
        // during its sleep.
        if (mTimeThread != null) mTimeThread.interrupt();
        mTimeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    // Posts once immediately on start, then every 30 minutes, until onDestroy
                    // interrupts the thread.
                    while (true){
                        Message msg=new Message();
                        msg.what=1;
                        mHandlerTime.sendMessage(msg);
                        // 每30分钟进行一次网络请求
                        Thread.sleep(1800000);
                    }
                }catch (InterruptedException e){
                    e.printStackTrace();
                }
            }
        });
        mTimeThread.start();
    }

    /**
     * Returns true when either the GPS provider or the network provider is enabled.
     */
    public static boolean isLocServiceEnable(Context context) {
        LocationManager locationManager  = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gps || network;
    }
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Returns true only when the device has a Bluetooth adapter and that adapter is enabled; the
     * adapter is kept in a field.
     */
    private boolean monitor() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            return false;
        }
        if (!mBluetoothAdapter.isEnabled()) {
            return false;
        }
        return true;
    }
    /**
     * 判断是否有网络
     */
    public boolean isNetwork() {
        //如果网络可用
        if (NetworkUtils.isNetWorkAvailable(mActivity)) {
            // For type 1 the Wi-Fi check decides and for type 2 the mobile-data check decides; any
            // other type, or no available network, returns false.
            int netWorkType = NetworkUtils.getNetWorkType(mActivity);
            //当前网络是WIFI
            if (netWorkType == 1) {
                // 可用
                if (NetworkUtils.isWifiDataEnable(mActivity)) {
                    return true;
                } else {
                    return false;
                }
            } else if (netWorkType == 2) {
                if (NetworkUtils.isMobileDataEnable(mActivity)) {
                    //移动网络可用
                    return true;
                }else {
                    return false;
                }
            }
        }
        return false;
    }
    /**
     * Runs every three seconds on the main thread. It refreshes granted, then looks for any BLE
     * device (product type "01") in either list. Only when one is found are the location and
     * Bluetooth banners updated; otherwise they keep their last state. The network banner is
     * updated on every run.
     */
    private void judge() {
        boolean hasBleDevice = false;
        granted = mActivity.getPackageManager().checkPermission(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                "com.sydanor.app");
        List<BaseDevice> list = mDevicesAdapter.getDatas();
        List<BaseDevice> shareList = mShareDevAdapter.getDatas();
        if (list.size()>0){
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getProductType().equals("01")){
                    hasBleDevice = true;
                    break;
                }
            }
        }
        if (shareList.size() > 0){
            for (int i = 0; i < shareList.size(); i++) {
                if (shareList.get(i).getProductType().equals("01")){
                    hasBleDevice = true;
                    break;
                }
            }
        }
        // With location services off, the banner shows with its layout text. With services on but
        // the permission missing, it shows the permission message instead. Once that message is
        // set, it stays on the view even if services later turn off.
        if (hasBleDevice){
            //判断位置服务是否开启
            if(isLocServiceEnable(mActivity)){
                // 判断有没有位置权限
                if (granted == PackageManager.PERMISSION_GRANTED){ // 权限通过
                    tvGPSjurisdiction.setVisibility(View.GONE);
                }else{ // 权限不通过
                    tvGPSjurisdiction.setVisibility(View.VISIBLE);
                    tvGPSjurisdiction.setText(getString(R.string.Unable_to_obtain_location_permission));
                }
            }else {
                tvGPSjurisdiction.setVisibility(View.VISIBLE);
            }
            if(monitor()){
                tvBlejurisdiction.setVisibility(View.GONE);
            }else {
                tvBlejurisdiction.setVisibility(View.VISIBLE);
            }
        }
        if(isNetwork()){
            tvNetworkJurisdiction.setVisibility(View.GONE);
        }else {
            tvNetworkJurisdiction.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Static like mHandlerTime; onDestroy removes its pending what=1 messages.
     */
    private static Handler mHandler;
    /**
     * Builds the judge handler on the calling thread's looper and starts the three-second posting
     * loop.
     */
    private void initHandler() {

        mHandler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(msg.what==1){
                    judge();

                }

            }
        };
        start();
    }
    private Thread mJudgeThread;
    // 每3秒检查一次权限、蓝牙和网络状态
    private void start(){
        // Only one judge loop runs; the old thread stops when its sleep is interrupted.
        if (mJudgeThread != null) mJudgeThread.interrupt();
        mJudgeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    while (true){
                        Message msg=new Message();
                        msg.what=1;
                        mHandler.sendMessage(msg);
                        Thread.sleep(3000);
                    }
                }catch (InterruptedException e){
                    e.printStackTrace();
                }
            }
        });
        mJudgeThread.start();
    }

    /**
     * Sets one daytime header image regardless of the greeting strings that initRes loads.
     */
    private void getGreetings() {
        headerFrame.setImageResource(R.drawable.day_of_noon);
    }
    /**
     * Bubble anchored to the main title that reports bindable BLE devices; it is reused across
     * notifications and set to null when closed.
     */
    CustomOperateDialog codDialog = null;
    /**
     * The bubble's close icon and hiding the page clear this; showing the page sets it again.
     */
    private boolean isCodDialog = true;
    /**
     * BLE bind callback carrying the number of bindable devices and their map. It runs on the UI
     * thread and shows nothing while the permission, update or shortcut dialog exists, while the
     * scanning preference is off, or after the user closed the bubble. A positive count shows the
     * bubble or updates its text; zero dismisses it. Tapping the text copies the map into
     * Globals.AddNowDevCanBindMap and opens the DevsToAdd page.
     */
    @Override
    public void onNotify(int count, final Map<String, BleDevice> bleDevsCanBind) {
        parent.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mPermissionsDialog != null)
                {
                    return;
                }
                if (mVersionUpdateDialog != null)
                {
                    return;
                }
                if (mDesktopShortcutsDialog!=null){
                    return;
                }
                custom = MySpUtil.getIsScanningEquipment(mActivity);
                if (custom) {
                    if (tv_text == null) return;
                    if (isCodDialog) {
                        if (count > 0) {
                            setStatusBar();
                            if (codDialog == null) {
                                codDialog = (CustomOperateDialog) new CustomOperateDialog(getContext())
                                        .setClickedView(parent.tvMainText)
                                        .setOffsetY(-20)
                                        .setThroughEvent(true, false)
                                        .setPosition(BubbleDialog.Position.BOTTOM);
                            }
                            codDialog.setText(mActivity.getString(R.string.Scan_to) + count + mActivity.getString(R.string.Scan_to_equipment));
                            // The listener is replaced on every notification, so a tap uses the
                            // bleDevsCanBind map from the latest notification.
                            codDialog.setClickListener(new CustomOperateDialog.OnClickCustomButtonListener() {
                                @Override
                                public void onClick(String text) {
                                    codDialog.dismiss();
                                    codDialog = null;
                                    // Clearing before copying means the add page sees exactly this
                                    // notification's devices, with no leftovers from an earlier
                                    // one.
                                    Globals.AddNowDevCanBindMap.clear();
                                    Globals.AddNowDevCanBindMap.putAll(bleDevsCanBind);
                                    gotoPage("DevsToAdd", null, PageAnim.slide);
                                }

                                @Override
                                public void onImageClick() {
                                    isCodDialog = false;
                                    codDialog.dismiss();
                                    codDialog = null;
                                }
                            });
                            codDialog.show();
                        } else {
                            if (codDialog != null) {
                                codDialog.dismiss();
                                codDialog = null;
                            }
                        }
                    }
                }
            }
        });


    }

    /**
     * On API 23 and newer, sets the status bar colour and light status-bar icons, with the layout
     * extending under the bar; older versions are left unchanged.
     */
    protected void setStatusBar() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//android6.0以后可以对状态栏文字颜色和图标进行修改
            parent.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.aaaaa));//设置状态栏颜色
                    getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
            });
        }
    }
    // 桌面快捷方式弹出框
    public void DesktopShortcutsDialog() {
        // Lets the user pick devices for desktop shortcuts from both lists combined. With no
        // devices, the field is cleared and a toast is shown instead. Submit stores the
        // BaseDevInfo of every device flagged isTheSelected, wrapped as {"list":[...]} with Gson;
        // cancel only closes the dialog. The instance is reused while it exists, and onNotify
        // stays quiet during that time.
        if (mDesktopShortcutsDialog == null)
        {
            mDesktopShortcutsDialog = DesktopShortcutsDialog.showDialog(mActivity);
        }
        TextView tv_submit = mDesktopShortcutsDialog.findViewById(R.id.tv_submit);
        TextView tv_cancel = mDesktopShortcutsDialog.findViewById(R.id.tv_cancel);
        RecyclerView scene_detial_list = mDesktopShortcutsDialog.findViewById(R.id.scene_detial_list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);

        // The combined list is a new list holding the same device objects, so submit reads
        // isTheSelected from the very objects the dialog shows.
        List<BaseDevice> allDevices = new ArrayList<>();
        List<BaseDevice> osDevices = mDevicesAdapter.getDatas();
        List<BaseDevice> shareDevices = mShareDevAdapter.getDatas();
        allDevices.addAll(osDevices);
        allDevices.addAll(shareDevices);
        if (allDevices.size()==0){
            mDesktopShortcutsDialog = null;
            ToastUtil.showLongToast(parent,mActivity.getString(R.string.The_current_room_has_no_equipment));
            return;
        }
        DesktopShortcutsAdapter desktopShortcutsAdapter = new DesktopShortcutsAdapter(parent, R.layout.rv_desktopshortcuts,allDevices,this);

        scene_detial_list.setLayoutManager(layoutManager);
        scene_detial_list.setAdapter(desktopShortcutsAdapter);

        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDesktopShortcutsDialog.dismiss();
                mDesktopShortcutsDialog = null;

                ArrayList<Object> a1 = new ArrayList<Object>();
                for (int i = 0; i < allDevices.size(); i++) {
                    if (allDevices.get(i).isTheSelected){
                        a1.add(allDevices.get(i).getBaseDevInfo());
                    }
                }
                // 保存选中的设备列表
                String goodsStr="";
                Gson gson = new Gson();
                goodsStr = gson.toJson(a1);
                goodsStr = "{\"list\":" + goodsStr  + "}";
                MySpUtil.SaveSmAllPartsListInfo(mActivity, goodsStr);
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDesktopShortcutsDialog.dismiss();
                mDesktopShortcutsDialog = null;
            }
        });
        mDesktopShortcutsDialog.show();
    }



}
