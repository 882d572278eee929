/*
 * Shows one scene's devices as a list and lets the user set each device's open or shut action, add
 * or remove devices, or delete the whole scene. onCreate takes the scene's position from the
 * launching intent, reloads the scene list through SceneManager and keeps that scene in sceneInfo.
 * Every screen path changes sceneInfo's device list or calls SceneManager. Each one then calls
 * RefreshSceneDeviceList, which rebuilds the rows from that list, drops entries whose device is no
 * longer known and saves the result with SceneManager.syncData. Additions and removals made on the
 * full-screen management page are held in two pending lists and applied together only when that
 * page is confirmed.
 */
package com.sydanor.app.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baoyz.widget.PullRefreshLayout;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.sydanor.app.Adapter.MyPopupListAdapter;
import com.sydanor.app.Base.BaseActivity;
import com.sydanor.app.Bean.New.BaseDevice;
import com.sydanor.app.Bean.SceneBean;
import com.sydanor.app.Bean.SceneDevice;
import com.sydanor.app.Bean.SceneDeviceBean;
import com.sydanor.app.Device.DeviceManager;
import com.sydanor.app.MyViews.PopupView.MyFullScreenListView;
import com.sydanor.app.MyViews.PopupView.PopupListView;
import com.sydanor.app.R;
import com.sydanor.app.Utils.MyStatusBarUtil;
import com.sydanor.app.Utils.SceneManager;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnSelectListener;

import java.util.ArrayList;
import java.util.List;

import pers.julio.notepad.RecyclerView.Base.BaseViewHolder;
import pers.julio.notepad.RecyclerView.Base.MyBaseAdapter;
import pers.julio.notepad.RecyclerView.Base.MyBaseDecoration;
import pers.julio.notepad.RecyclerView.Bean.BaseItemBean;
import pers.julio.notepad.RecyclerView.Utils.ColorUtil;
import pers.julio.notepad.SuperComponent.View.NoScrollPullRefresh;

/**
 * Also serves as the click listener for the top bar buttons and as the MyPopupListAdapter
 * listener, through which the popup menu reports the chosen action id to doMenuAction.
 */
public class SceneItemActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, MyPopupListAdapter.Listener {

    /**
     * Request code that onActivityResult checks; a returning result with this code makes the
     * screen reload the scene and rebuild its rows.
     */
    public static final int BACK_FROM_ACTION_SETUP_VIEW = 1;

    private MyBaseAdapter<BaseItemBean> mAdapter;
    /**
     * The scene shown here; the adapter callbacks, the picker and the management page all read and
     * change its device list in place.
     */
    private SceneBean sceneInfo;
    /**
     * Position of the scene in the list from getSceneListWithReload, kept so onActivityResult can
     * fetch the same scene again after a reload.
     */
    private int sceneIndex;
    private LinearLayout linearLayout;

    private NoScrollPullRefresh pullRefreshLayout;
    private MyFullScreenListView mSceneDetailPage;
    /**
     * Devices ticked on the management page that are not yet in the scene; applied to the scene
     * only when the page is confirmed.
     */
    private ArrayList<SceneDevice> mAddList;
    /**
     * Scene devices unticked on the management page; removed from the scene only when the page is
     * confirmed.
     */
    private ArrayList<SceneDevice> mRemoveList;
    /**
     * Backing list for the management page: the devices that can be removed followed by the
     * devices that can be added.
     */
    private ArrayList<SceneDevice> mAllSceneDevList = new ArrayList<>();
    /**
     * Rebuilt by switchSelection on every row click, so it always acts on the entry of the row
     * clicked last.
     */
    private OptionsPickerView<String> optionsPickerView;
    /**
     * Held while the menu from showPopupMenuNew is open, so doMenuAction can dismiss it and clear
     * the reference.
     */
    private PopupListView mPopupListView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_scene_item_detail);

        Intent intent = getIntent();
        // The caller must put a Bundle extra named "bundle" holding an int "position"; without
        // that extra, getBundleExtra gives null and onCreate throws here.
        Bundle bundle = intent.getBundleExtra("bundle");
        sceneIndex = bundle.getInt("position");

        // 获取传递过来的场景详情
        ArrayList<SceneBean> sceneList = SceneManager.shareInstance().getSceneListWithReload(this);
        // sceneIndex must lie inside the reloaded list, otherwise get throws
        // IndexOutOfBoundsException before any view is set up.
        sceneInfo = sceneList.get(sceneIndex);

        // Must be looked up before viewInit, because the first RefreshSceneDeviceList call shows
        // or hides this placeholder.
        linearLayout = findViewById(R.id.no_device_layout);
        viewInit();
    }

    private void viewInit() {
        // Order matters: initTopbar reads sceneInfo, and initRecyclerView creates mAdapter before
        // RefreshSceneDeviceList. Otherwise the refresh's null check would skip the adapter and
        // the first load would show no rows.
        initTopbar(true);
        initRecyclerView();
        RefreshSceneDeviceList();

        pullRefreshLayout = findViewById(R.id.swipe_layout_refresh_scene_item);
        pullRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Scrolling stays off while the refresh waits; the delayed runnable in
                // DelayToRefresh turns it back on.
                pullRefreshLayout.setCanScroll(false);
                // The rows are rebuilt from the scene data already in memory after a fixed 2000 ms
                // wait, and then the spinner stops.
                DelayToRefresh(2000);
            }
        });
    }

    private void DelayToRefresh(long delay){
        // A Handler built without arguments posts to the looper of the calling thread, here the UI
        // thread, so the runnable may touch views.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                RefreshSceneDeviceList();
                pullRefreshLayout.setRefreshing(false);
                pullRefreshLayout.setCanScroll(true);
            }
        }, delay);
    }

    /**
     * Rebuilds the rows from sceneInfo's device list. Entries that are null, or that have no
     * device or device id, get no row but stay in the list. Entries whose id matches neither an
     * own nor a shared device are deleted from the list. For example, with [A known, B with no
     * device, C unknown] there is one row for A, B is kept, C is removed, and the list is then
     * saved.
     */
    private void RefreshSceneDeviceList(){
        ArrayList<SceneDevice> dsList = sceneInfo.getDevices();
        Log.e("aaaaaaaaaa", "RefreshSceneDeviceList: " + dsList.size());
        List<BaseItemBean> taskItems = new ArrayList<>();
        List<SceneDevice> removeList = new ArrayList<>();
        if (dsList != null) {
            for (int i = 0, size = dsList.size(); i < size; i++) {
                SceneDevice sceneDevice = dsList.get(i);
                if (sceneDevice == null) {
                    continue;
                }

                BaseDevice baseDevice = sceneDevice.getDevice();
                if (baseDevice == null || baseDevice.getDeviceId() == null){
                    continue;
                }
                // Own devices are looked up first and shared devices second; an id found in
                // neither marks the entry as stale.
                BaseDevice device = DeviceManager.getInstance().getDeviceById(baseDevice.getDeviceId());
                if (device == null)
                    device = DeviceManager.getInstance().getShareDevById(baseDevice.getDeviceId());

                if (device == null) {
                    removeList.add(sceneDevice);
                } else {
                    // A configured entry shows its own action text; an entry whose bean is not
                    // flagged as set shows the "not set" string.
                    String action = "";
                    if (sceneDevice.getDeviceBean().getIsSet())
                        action = sceneDevice.getActionText(this);
                    else
                        action = getString(R.string.not_set);
                    // An entry flagged as deleted shows the "removed" label in place of its name.
                    // Both kinds of row carry the device id as Id, which the click handlers use to
                    // find the entry again, and the logo URL as Text.
                    if (sceneDevice.isDeleted()){
                        taskItems.add(BaseItemBean.builder(this)
                                .setId(baseDevice.getDeviceId())
                                .setKey(R.string.removed)
                                .setValue(action)
                                .setText(baseDevice.getLogoUrl())
                                .build());
                    } else {
                        taskItems.add(BaseItemBean.builder(this)
                                .setId(baseDevice.getDeviceId())
                                .setKey(baseDevice.getDeviceName())
                                .setValue(action)
                                .setText(baseDevice.getLogoUrl()).build());
                    }
                }
            }
        }

        // Stale entries are removed only after the loop, so that removing inside the indexed loop
        // cannot shift the remaining entries past the cached size.
        for (int i = 0; i < removeList.size(); i++) {
            dsList.remove(removeList.get(i));
        }
        // Saves the scene data on every refresh, whether or not anything was removed.
        SceneManager.syncData(this);
        // Guards calls made before initRecyclerView has created the adapter.
        if (mAdapter != null)
            mAdapter.refreshDatas(taskItems);

        // The empty-state layout is shown whenever no rows were built, which includes a scene
        // whose entries were all skipped.
        if (taskItems.size() == 0) {
            linearLayout.setVisibility(View.VISIBLE);
        } else {
            linearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sets up the title and the two top bar buttons; the status bar is always set to light mode
     * here.
     */
    private void initTopbar(boolean isLightMode) {
        //沉浸式状态栏
        String title = sceneInfo.getSceneName();
        String showTitle = "";
        // The four built-in scene names, matched in Chinese, English or Spanish, are shown as the
        // matching localized string. Any other scene name leaves showTitle empty, so the title is
        // blank.
        if (title.equals("回家") || title.equals("Get home") || title.equals("Vete a casa."))
            showTitle = getString(R.string.get_home);
        if (title.equals("出门") || title.equals("Go out") || title.equals("Salir"))
            showTitle = getString(R.string.go_out);
        if (title.equals("起床") || title.equals("Get up") || title.equals("Levántate."))
            showTitle = getString(R.string.get_up);
        if (title.equals("晚安") || title.equals("Good night") || title.equals("Buenas noches."))
            showTitle = getString(R.string.good_night);
        MyStatusBarUtil.setLightStatusBar(this, true);
        TextView topbarTitle = findViewById(R.id.topbar_title);
        topbarTitle.setTextColor(getResources().getColor(R.color.myTextColorBlack));
        topbarTitle.setText(showTitle);

        ImageView topbarLeft = findViewById(R.id.topbar_left);
        topbarLeft.setImageResource(R.drawable.topbar_back_black);
        topbarLeft.setOnClickListener(this);

        // The add button on the right opens the device management page through onClick.
        ImageView topbarRight = findViewById(R.id.topbar_right);
        topbarRight.setImageResource(R.drawable.topbar_add_black);
        topbarRight.setOnClickListener(this);
    }

    private void initRecyclerView(){
        /**
         * 计算被删除设备的数量
         */
        int removedNum = 0;
        // Counts the scene entries that the list will never show: those with no device or no
        // device id. The click handler only logs this count; it maps a row back to its scene
        // entry by the row's device id.
        for (int i = 0; i < sceneInfo.getDevices().size(); i++) {
            BaseDevice baseDevice = sceneInfo.getDevices().get(i).getDevice();
            if (baseDevice == null || baseDevice.getDeviceId() == null)
                removedNum++;
        }
        // The adapter starts with no data; RefreshSceneDeviceList fills it through refreshDatas.
        RecyclerView sceneTaskList = findViewById(R.id.scene_detial_list);
        sceneTaskList.setLayoutManager(new LinearLayoutManager(this));
        // Copied into a local variable because the anonymous click listener can only capture
        // effectively final values.
        int finalNum = removedNum;
        mAdapter = new MyBaseAdapter<BaseItemBean>(this, R.layout.scene_item_detail, null, false) {
            @Override
            public void bindViewHolder(BaseViewHolder baseViewHolder, BaseItemBean itemBean, int position) {
                ImageView icon = baseViewHolder.getView(R.id.scene_detail_item_icon);
                TextView tvAction = baseViewHolder.getView(R.id.scene_detail_item_action);

                // Text holds the logo URL and Key holds the device name or the removed label, as
                // set in RefreshSceneDeviceList.
                Glide.with(mContext).load(itemBean.Text).into(icon);

                baseViewHolder.setTextView(R.id.scene_detail_item_name, itemBean.Key);
                baseViewHolder.setTextView(R.id.scene_detail_item_action, itemBean.Value);

                baseViewHolder.setImageView(R.id.base_item_state, itemBean.State);
                baseViewHolder.setVisibility(R.id.base_item_state, itemBean.ShowState ? View.VISIBLE : View.INVISIBLE);
                // The selected flag is applied only when the state icon is visible.
                if (itemBean.ShowState)
                    baseViewHolder.setViewSelected(R.id.base_item_state, itemBean.Selected);
                baseViewHolder.setClickListener(R.id.scene_detail_item_root, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("aaaaaaa", "onClick: " + itemBean.Key + "  " + position + "  " + finalNum);
                        /**
                         * 防止被删除的设备造成角标越界
                         */
                        int index = sceneInfo.getDevices().indexOf(SceneManager.shareInstance().getSceneDeviceById(sceneInfo, (String) itemBean.Id));
                        BaseDevice baseDevice = sceneInfo.getDevices().get(index).getDevice();
                        if (baseDevice == null || baseDevice.getDeviceId() == null) return;
                        // The picker must be rebuilt for this index before show, because show
                        // displays whichever picker switchSelection created last.
                        switchSelection(tvAction, index);
                        optionsPickerView.show();

                    }
                });
                baseViewHolder.setLongClickListener(R.id.scene_detail_item_root, new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // A long press asks for confirmation, removes the entry by device id from
                        // this scene, shows a toast and rebuilds the rows.
                        new XPopup.Builder(SceneItemActivity.this).dismissOnTouchOutside(false)
                                .asConfirm(getString(R.string.tips_remove_scene_dev), "", new OnConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        SceneManager.shareInstance().removeSceneDeviceById(SceneItemActivity.this, (String) itemBean.Id, sceneInfo.getSceneId());
                                        Toast.makeText(SceneItemActivity.this, getString(R.string.action_ok), Toast.LENGTH_SHORT).show();
                                        RefreshSceneDeviceList();
                                    }
                                }).bindLayout(R.layout.my_xpopup_confirm).show();
                        return true;
                    }
                });
                baseViewHolder.setClickListener(R.id.scene_detail_item_btn_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The delete button removes the entry straight away, with no confirmation,
                        // and then rebuilds the rows.
                        SceneManager.shareInstance().removeSceneDeviceById(SceneItemActivity.this, (String) itemBean.Id, sceneInfo.getSceneId());
                        RefreshSceneDeviceList();
                        Toast.makeText(SceneItemActivity.this, getString(R.string.action_ok), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
        sceneTaskList.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The back button closes the screen; the add button opens the management page.
        if (id == R.id.topbar_left){
            finish();
        } else if (id == R.id.topbar_right){
            ShowSceneManagePage(this);
        }
    }

    /**
     * Opens the full-screen page for choosing the scene's devices. The pending lists are emptied
     * on each open, so choices from an earlier page that was never confirmed are not applied. The
     * page view is created once and reused, while its data and listener are replaced each time.
     */
    public void ShowSceneManagePage(Context context) {
        if (mAddList == null)
            mAddList = new ArrayList<>();
        if (mRemoveList == null)
            mRemoveList = new ArrayList<>();
        mAddList.clear();
        mRemoveList.clear();

        if (mSceneDetailPage == null) {
            mSceneDetailPage = new MyFullScreenListView(context);
            mSceneDetailPage.setListItemLayout(R.layout.item_device_popup);
            mSceneDetailPage.setItemDecoration(null, false);
            mSceneDetailPage.setTitle(getString(R.string.scene_device_management));
        }

        ArrayList<BaseItemBean> allDevices = LoadDevicesForScene();
        // LoadDevicesForScene returns null when there are no devices, and that null is passed on
        // to the page as it is.
        mSceneDetailPage.setDatas(allDevices, true);
        mSceneDetailPage.setListener(new MyFullScreenListView.Listener() {
            @Override
            public void onViewClick(View view) {

            }

            @Override
            public void onItemClick(Object itemData, boolean selected) {
                // The item data is the device id that LoadDevicesForScene stored as each row's Id.
                String devId = (String) itemData;
                SceneDevice device = SceneManager.shareInstance().getSceneDeviceById(sceneInfo, devId);
                // Ticking a device already in the scene cancels its pending removal. Ticking a
                // device not in the scene queues a new entry, unless the id is unknown. Unticking
                // a scene device queues its removal, and unticking a device not in the scene drops
                // its pending addition. For example, ticking and then unticking device X that is
                // not in the scene leaves both lists unchanged.
                if (selected) {
                    if (device != null) {
                        mRemoveList.remove(device);
                    } else {
                        BaseDevice bd = DeviceManager.getInstance().getDeviceById(devId);
                        if (bd == null)
                            bd = DeviceManager.getInstance().getShareDevById(devId);
                        if (bd == null)
                            return;

                        // The new entry wraps the found device and a new SceneDeviceBean for the
                        // same id.
                        SceneDevice sd = new SceneDevice();
                        sd.setDevice(bd);
                        sd.setDeviceBean(new SceneDeviceBean(devId));
                        mAddList.add(sd);
                    }
                } else {
                    if (device != null) {
                        mRemoveList.add(device);
                    } else {
                        // Stops at the first pending addition with a matching id, so only that one
                        // is dropped.
                        for (int i = 0, size = mAddList.size(); i < size; i++) {
                            String dId = mAddList.get(i).getSceneDeviceId();
                            if (devId.equals(dId)) {
                                mAddList.remove(i);
                                return;
                            }
                        }
                        mAddList.remove(device);
                    }
                }
            }

            @Override
            public void onConfirm(View view, boolean isCancelAll) {
                // Changes are applied only when isCancelAll is true, removals first and then
                // additions, followed by closing the page and rebuilding the rows. Otherwise the
                // pending lists stay as they are until the page is opened again.
                if (isCancelAll) {
                    SceneManager.shareInstance().removeDeviceFromScene(SceneItemActivity.this, mRemoveList, sceneInfo.getSceneId());
                    SceneManager.shareInstance().addDeviceToScene(SceneItemActivity.this, mAddList, sceneInfo.getSceneId());
                    Log.e(" aaaaaaaaaa ", "onConfirm: " + mAddList.size() + "  " + sceneInfo.getDevices().size());
                    if (mSceneDetailPage != null)
                        mSceneDetailPage.finishPopupView();
                    RefreshSceneDeviceList();
                }
            }
        });
        // Touches outside do not close the page, so it closes only through its own controls.
        new XPopup.Builder(context).dismissOnTouchOutside(false).asCustom(mSceneDetailPage).show();
    }

    /**
     * Builds one selectable row per device in mAllSceneDevList, ticked when the scene already has
     * an entry for that id. These rows use their fields differently from the scene rows: Id holds
     * the device id, Text the name, Key the state text and Value the logo URL. Returns null when
     * both source lists are empty.
     */
    public ArrayList<BaseItemBean> LoadDevicesForScene() {
        mAllSceneDevList.clear();
        /**
         * 把可移除的设备和可添加的设备合成一张集合
         */
        mAllSceneDevList.addAll(SceneManager.shareInstance().getDeviceCanRemove(sceneInfo));
        mAllSceneDevList.addAll(SceneManager.shareInstance().getDevicesCanAdd(sceneInfo));

        if (mAllSceneDevList != null && mAllSceneDevList.size() != 0) {
            ArrayList<BaseItemBean> allDevices = new ArrayList<>();
            for (int i = 0, size = mAllSceneDevList.size(); i < size; i++) {
                SceneDevice sceneDevice = mAllSceneDevList.get(i);
                BaseDevice bd = sceneDevice.getDevice();
                SceneDevice sd = SceneManager.shareInstance().getSceneDeviceById(sceneInfo, sceneDevice.getSceneDeviceId());
                // A row is shown as selected when the scene already has an entry with this device
                // id.
                boolean seleted = sd != null;
                BaseItemBean item = BaseItemBean.builder(this)
                        .setId(bd.getDeviceId())
                        .setType(1)
                        .setText(bd.getDeviceName())
                        .setKey(bd.getState(this))
                        .setValue(bd.getLogoUrl())
                        .setShowState(true)
                        .setSelected(seleted)
                        .build();
                allDevices.add(item);
            }
            return allDevices;
        } else {
            return null;
        }
    }

    /**
     * Builds a three-entry menu whose ids 0, 1 and 2 match the cases in doMenuAction, and attaches
     * it to the given view. Returns whether the popup was shown; mPopupListView keeps the popup so
     * it can be dismissed later.
     */
    private boolean showPopupMenuNew(final Activity activity, final View attach) {
        ArrayList<BaseItemBean> menuItems = new ArrayList<>();
        BaseItemBean item1 = BaseItemBean.builder(activity).setId(0).setKey(R.string.add_device).setLogo(R.drawable.dev_add).build();
        menuItems.add(item1);
        BaseItemBean item2 = BaseItemBean.builder(activity).setId(1).setKey(R.string.remove_device).setLogo(R.drawable.dev_delete).build();
        menuItems.add(item2);
        BaseItemBean item3 = BaseItemBean.builder(activity).setId(2).setKey(R.string.remove_scene).setLogo(R.drawable.scene_remove).build();
        menuItems.add(item3);

        MyPopupListAdapter adapter = new MyPopupListAdapter(activity, menuItems, this);

        RecyclerView rvMenuView = new RecyclerView(activity);
        // Five dp of padding, converted to pixels for setPadding.
        int padding = ColorUtil.dp2px(this, 5);
        rvMenuView.setPadding(padding, padding, padding, padding);
        mPopupListView = PopupListView.create(activity, rvMenuView, adapter, new MyBaseDecoration());
        if (mPopupListView.showPopup(attach)) {
            return true;
        }
        return false;
    }

    /**
     * Closes the menu popup before acting. Id 0 adds devices, 1 removes devices and 2 deletes the
     * scene; any other id only closes the menu.
     */
    @Override
    public void doMenuAction(int actionID) {
        if (mPopupListView != null) {
            mPopupListView.dismissPopup();
            mPopupListView = null;
        }

        switch (actionID) {
            case 0:
                onAddDeviceToScene();
                break;
            case 1:
                onRemoveDeviceFromScene();
                break;
            case 2:
                onRemoveThisScene();
                break;
        }
    }

    /**
     * position is an index into sceneInfo's device list, not a row position. On success the rows
     * are rebuilt 500 ms later; on failure only a toast is shown.
     */
    public void showDevRemovePopup(int position){
        new XPopup.Builder(SceneItemActivity.this).dismissOnTouchOutside(false)
                .asConfirm(getString(R.string.removed), getString(R.string.remove_removed_dev), new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        ArrayList<SceneDevice> devs = new ArrayList<>();
                        devs.add(sceneInfo.getDevices().get(position));
                        if (SceneManager.shareInstance().removeDeviceFromScene(SceneItemActivity.this, devs, sceneInfo.getSceneId())) {
                            Toast.makeText(SceneItemActivity.this, getString(R.string.action_ok), Toast.LENGTH_SHORT).show();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    RefreshSceneDeviceList();
                                }
                            }, 500);
                        } else {
                            Toast.makeText(SceneItemActivity.this, getString(R.string.action_failed), Toast.LENGTH_SHORT).show();
                        }
                    }
                }).bindLayout(R.layout.my_xpopup_confirm).show();
    }

    /**
     * Offers the same three actions as a list attached to the view; each entry's position in the
     * arrays matches a case in the switch.
     */
    private void showPopupMenu(View attach) {
        new XPopup.Builder(SceneItemActivity.this).dismissOnTouchOutside(false).atView(attach)
                .asAttachList(new String[]{getString(R.string.add_device), getString(R.string.remove_device), getString(R.string.remove_scene)},
                        new int[]{R.drawable.dev_add, R.drawable.dev_delete, R.drawable.scene_remove},
                        new OnSelectListener() {
                            @Override
                            public void onSelect(int position, String text) {
                                switch (position) {
                                    case 0:
                                        onAddDeviceToScene();
                                        break;
                                    case 1:
                                        onRemoveDeviceFromScene();
                                        break;
                                    case 2:
                                        onRemoveThisScene();
                                        break;
                                }
                            }
                        }).show();
    }

    /**
     * Shows a multi-choice dialog of the devices that can be added, with nothing ticked. If there
     * are none, only a toast is shown. On confirm, the ticked devices are collected by index and
     * added in one call, and a toast reports whether it worked; confirming with nothing ticked
     * only shows a toast.
     */
    private void onAddDeviceToScene() {
        ArrayList<SceneDevice> devices = SceneManager.shareInstance().getDevicesCanAdd(sceneInfo);
        if (devices.size() == 0) {
            Toast.makeText(this, getString(R.string.no_dev_in_group), Toast.LENGTH_SHORT).show();
            return;
        }

        String[] items = new String[devices.size()];
        // Used both as the dialog's starting state and as the record of ticks, so index i always
        // refers to devices.get(i).
        final boolean[] defVal = new boolean[devices.size()];
        for (int i = 0; i < devices.size(); i++) {
            BaseDevice device = devices.get(i).getDevice();
            items[i] = device.getDeviceName();
            defVal[i] = false;
        }
        new AlertDialog.Builder(this).setTitle(getString(R.string.add_device))
                .setIcon(R.drawable.settings)
                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ArrayList<SceneDevice> devsToAdd = new ArrayList<>();
                        for (int i = 0; i < defVal.length; i++) {
                            if (defVal[i]) {
                                devsToAdd.add(devices.get(i));
                            }
                        }
                        if (devsToAdd.size() > 0) {
                            if (SceneManager.shareInstance().addDeviceToScene(SceneItemActivity.this, devsToAdd, sceneInfo.getSceneId())) {
                                Toast.makeText(SceneItemActivity.this, getString(R.string.action_ok), Toast.LENGTH_SHORT).show();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                    }
                                }, 500);
                            } else {
                                Toast.makeText(SceneItemActivity.this, getString(R.string.action_failed), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(SceneItemActivity.this, getString(R.string.not_select_item), Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton(getString(R.string.but_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setMultiChoiceItems(items, defVal, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        defVal[which] = isChecked;
                    }
                }).create().show();
    }

    /**
     * Shows the same multi-choice dialog for the devices that can be removed. On confirm, the
     * ticked devices are removed from the scene in one call, and a toast reports the outcome.
     */
    private void onRemoveDeviceFromScene() {
        ArrayList<SceneDevice> devices = SceneManager.shareInstance().getDeviceCanRemove(sceneInfo);
        if (devices.size() == 0) {
            Toast.makeText(this, getString(R.string.no_dev_in_group), Toast.LENGTH_SHORT).show();
            return;
        }

        String[] items = new String[devices.size()];
        final boolean[] defVal = new boolean[devices.size()];
        for (int i = 0; i < devices.size(); i++) {
            BaseDevice device = devices.get(i).getDevice();
            items[i] = device.getDeviceName();
            defVal[i] = false;
        }
        new AlertDialog.Builder(SceneItemActivity.this).setTitle(getString(R.string.remove_device))
                .setIcon(R.drawable.settings)
                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Despite its name, this list collects the ticked devices that are to be
                        // removed.
                        ArrayList<SceneDevice> devsToAdd = new ArrayList<>();
                        for (int i = 0; i < defVal.length; i++) {
                            if (defVal[i]) {
                                devsToAdd.add(devices.get(i));
                            }
                        }
                        if (devsToAdd.size() > 0) {
                            if (SceneManager.shareInstance().removeDeviceFromScene(SceneItemActivity.this, devsToAdd, sceneInfo.getSceneId())) {
                                Toast.makeText(SceneItemActivity.this, getString(R.string.action_ok), Toast.LENGTH_SHORT).show();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                    }
                                }, 500);
                            } else {
                                Toast.makeText(SceneItemActivity.this, getString(R.string.action_failed), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(SceneItemActivity.this, getString(R.string.not_select_item), Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton(getString(R.string.but_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setMultiChoiceItems(items, defVal, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        defVal[which] = isChecked;
                    }
                }).create().show();
    }

    /**
     * Asks for confirmation before deleting the whole scene.
     */
    private void onRemoveThisScene() {
        new XPopup.Builder(SceneItemActivity.this).dismissOnTouchOutside(false)
                .asConfirm("", getString(R.string.confirm_remove_scene), new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                onRemoveScene();
                            }
                        }).bindLayout(R.layout.my_xpopup_confirm).show();
    }

    private void onRemoveScene() {
        // Deletes the scene by id, saves, then closes the screen, since the scene it showed no
        // longer exists.
        SceneManager.shareInstance().removeScene(this, sceneInfo.getSceneId());
        //立刻同步到内存
        SceneManager.syncData(this);
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code is handled the same way: the scene is fetched again at the same index
        // and the rows are rebuilt.
        if (requestCode == BACK_FROM_ACTION_SETUP_VIEW) {
            ArrayList<SceneBean> sceneList = SceneManager.shareInstance().getSceneListWithReload(this);
            sceneInfo = sceneList.get(sceneIndex);
            RefreshSceneDeviceList();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAddList != null) {
            mAddList.clear();
            mAddList = null;
        }
        if (mRemoveList != null) {
            mRemoveList.clear();
            mRemoveList = null;
        }
        if (mAddList != null) {
            mAddList.clear();
            mAddList = null;
        }
        if (mAllSceneDevList != null) {
            mAllSceneDevList.clear();
            mAllSceneDevList = null;
        }

        mSceneDetailPage = null;
    }

    /**
     * Builds an open/shut picker for the entry at index i. Choosing "open" (option 0) sets the
     * bean's type to 4 and "shut" (option 1) sets it to 5, and either choice flags the bean as
     * set. So the next refresh shows that entry's own action text instead of "not set". The rows
     * are then rebuilt and the scene saved.
     */
    private void switchSelection(TextView view, int i){
        List<String> options = new ArrayList<>();
        options.add(getString(R.string.open));
        options.add(getString(R.string.shut));
        optionsPickerView = (new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                SceneDevice device = sceneInfo.getDevices().get(i);
                BaseDevice baseDevice = device.getDevice();
                // Returns without changing anything if the entry has lost its device or device id
                // since the row was clicked.
                if (baseDevice == null || baseDevice.getDeviceId() == null)
                    return;

                SceneDeviceBean deviceBean = device.getDeviceBean();
                deviceBean.setIsSet(true);
                if (options1 == 0) {
                    deviceBean.setType(4);
                } else if (options1 == 1) {
                    deviceBean.setType(5);
                }
                RefreshSceneDeviceList();
                SceneManager.syncData(SceneItemActivity.this);
            }
        }).setTitleText("").setCancelText(getString(R.string.but_cancel)).setSubmitText(getString(R.string.confirm))
                .setSubmitColor(getResources().getColor(R.color.tab_select_color))
                .setCancelColor(getResources().getColor(R.color.tab_select_color)).isRestoreItem(true)
                .isCenterLabel(false).setLabels("", "", "").setOutSideColor(0x40000000)
                .build()).setPicker(options);
    }
}
