/*
 * Shows the user's rooms as a list with each room's device count, opens a room's device page on
 * tap, and removes a room through an HTTP call after a long-press confirmation. Rooms come from
 * the hosting MainActivity. LoadRoomList turns them into list items and runs again on start,
 * resume, visibility changes and bus events. A bus event can override one room's device count; the
 * override waits in mRoomDevSizeMap until the next list build uses it once. Removal replies return
 * through onResponse, which updates the activity's rooms and rebuilds the list on the UI thread.
 */
package com.sydanor.app.Fragment;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.sydanor.app.Activity.MainActivity;
import com.sydanor.app.Adapter.MyPopupListAdapter;
import com.sydanor.app.Bean.RoomBean;
import com.sydanor.app.Bean.UserBean;
import com.sydanor.app.Event.BaseEventModel;
import com.sydanor.app.Event.BulbEvent;
import com.sydanor.app.Global.Constants;
import com.sydanor.app.MyViews.PopupView.MyInputCenterPopupView;
import com.sydanor.app.MyViews.PopupView.PopupListView;
import com.sydanor.app.Network.Http.HttpManager;
import com.sydanor.app.R;
import com.sydanor.app.Utils.MyLogUtil;
import com.sydanor.app.Utils.MySpUtil;
import com.sydanor.app.Utils.ToastUtil;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pers.julio.notepad.PageSwitcher.Base.BaseFragmentNew;
import pers.julio.notepad.PageSwitcher.Bean.PageAnim;
import pers.julio.notepad.RecyclerView.Base.BaseViewHolder;
import pers.julio.notepad.RecyclerView.Base.MyBaseAdapter;
import pers.julio.notepad.RecyclerView.Base.MyBaseDecoration;
import pers.julio.notepad.RecyclerView.Bean.BaseItemBean;
import pers.julio.notepad.RecyclerView.Utils.ColorUtil;
import pers.julio.notepad.SuperUtils.ColorUtils;
import pers.julio.notepad.SuperUtils.ToastUtils;

public class RoomManageFrag extends BaseFragmentNew implements MyPopupListAdapter.Listener, HttpManager.HttpCallback {

    /**
     * Popup menu ids. They do not overlap the GROUP_* ids below, so doMenuAction can switch on
     * both sets at once. ShowStylePopup offers only DEVICE_MANAGER, GROUP_MANAGER and STYLE_BG.
     */
    private static final int STYLE_LIST = 4;
    private static final int DEVICE_MANAGER = 5;
    private static final int GROUP_MANAGER = 6;
    private static final int STYLE_BG = 7;

    /**
     * Action ids also handled by doMenuAction; none of them is added to the popup built in
     * ShowStylePopup.
     */
    private static final int GROUP_ADD = 1;
    private static final int GROUP_RENAME = 2;
    private static final int GROUP_REMOVE = 3;

    /**
     * Assigned in onActivityCreated; each method that reaches rooms, loading or the top bar
     * through it depends on that having run first.
     */
    private MainActivity parent;
    private MyBaseAdapter<BaseItemBean> mRoomAdapter;
    private PopupListView mPopupListView = null;
    /**
     * Maps a room id to a device count reported by a bus event. LoadRoomList shows that count
     * instead of the size of the room's own device id list, then drops the entry, so each reported
     * count is used once.
     */
    private Map<Integer, Integer> mRoomDevSizeMap;

    @Override
    protected void HandleFragmentVisible(boolean isFragmentVisible) {
        // When shown, asks the activity to reload rooms and devices, lists the rooms it holds at
        // that moment, and restores the top bar title.
        if (isFragmentVisible) {
            parent.LoadRoomAndDevice();
            LoadRoomList(parent.getRooms());
            parent.setTopbar(getString(R.string.Room_management), 0);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Delivers bus events to BaseBulbEvent; onDestroyView undoes this.
        BulbEvent.register(this);
        parent = (MainActivity) mActivity;
        parent.setTopbar(getString(R.string.Room_management), 0);
        parent.setTabMain(false);
        // Created before initRecyclerView and before any list load, because LoadRoomList reads it.
        mRoomDevSizeMap = new HashMap<>();
        initRecyclerView();
        mRootView.findViewById(R.id.btn_add_room).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips navigation when the add page is already on top, so repeated taps don't
                // stack copies of it.
                if (!isFragmentTop("AddRoom")) {
                    gotoPage("AddRoom", null, PageAnim.slide);
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The list is rebuilt here and again in onResume from the rooms the activity holds when
        // the page comes back.
        LoadRoomList(parent.getRooms());
    }

    @Override
    public void onResume() {
        super.onResume();
        LoadRoomList(parent.getRooms());
    }

    private void initRecyclerView() {
        RecyclerView mRvRoomList = mRootView.findViewById(R.id.rv_room_list);
        mRvRoomList.setLayoutManager(new LinearLayoutManager(mActivity));
        // Starts with no data. LoadRoomList supplies items whose Type holds the room id, Key the
        // room name and Value the device count as text.
        mRoomAdapter = new MyBaseAdapter<BaseItemBean>(mActivity, R.layout.group_manage_item, null, false) {
            @Override
            public void bindViewHolder(BaseViewHolder holder, BaseItemBean itemBean, int pos) {
                holder.setTextView(R.id.base_item_text, itemBean.Key);
                holder.setTextView(R.id.base_item_value, itemBean.Value);
                holder.setClickListener(R.id.base_item_root, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        // Passes the row's room id and name to the "RoomDevicc" page under these
                        // keys.
                        bundle.putInt("Key_room_id", itemBean.Type);
                        bundle.putString("Key_room_name", itemBean.Key);
                        gotoPage("RoomDevicc", bundle, PageAnim.slide);
                    }
                });
                holder.setLongClickListener(R.id.base_item_root, new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // Looks the room up by the id stored in the row at press time, not by
                        // position, so the dialog targets the room this row shows.
                        RoomBean room = parent.getRoomById(itemBean.Type);
                        XPopup.Builder builder = new XPopup.Builder(mActivity)
                                .dismissOnTouchOutside(false);
                        builder.asConfirm("", getString(R.string.confirm_remove_group),
                                new OnConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        handleGroupItemRemoveNew(room);
                                    }
                                }).bindLayout(R.layout.my_xpopup_confirm).show();
                        // Returning true consumes the long press, so the row's click listener does
                        // not also open the room page.
                        return true;
                    }
                });
            }
        };
        mRvRoomList.setAdapter(mRoomAdapter);
        ColorUtil.dp2px(mActivity, 5);
    }

    private void LoadRoomList(ArrayList<RoomBean> roomlist) {
        // Null or empty input clears the adapter.
        if (roomlist == null || roomlist.size() == 0) {
            mRoomAdapter.refreshDatas(null);
        } else {
            ArrayList<BaseItemBean> list = new ArrayList<>();
            int size = roomlist.size();
            int size2;
            for (int i = 0; i < size; i++) {
                RoomBean bean = roomlist.get(i);
                // Null entries are skipped, so the list can be shorter than the input.
                if (bean != null) {
                    // A pending event count wins over the bean's own list. For example, room 3 has
                    // 2 ids in mRoomDevIds and the map holds 3→4: the row shows "4" and the entry
                    // is removed, so the next build shows "2" again unless a new event arrives.
                    if (mRoomDevSizeMap.containsKey(bean.mRoomId)) {
                        size2 = (int) mRoomDevSizeMap.get(bean.mRoomId);
                        mRoomDevSizeMap.remove(bean.mRoomId);
                        MyLogUtil.e(MyLogUtil.TEST, "【房间设备变化2】 " + bean.mRoomName + "--> " + size2);
                    } else {
                        size2 = bean.mRoomDevIds.size();
                    }
                    list.add(BaseItemBean.builder(mActivity)
                            .setType(bean.mRoomId)
                            .setKey(bean.mRoomName)
                            .setValue("" + size2).build());
                }
            }
            mRoomAdapter.refreshDatas(list);
        }
    }

    public void onGroupItemRemove(int pos) {
        // Removal by position needs pos below the activity's room count, a stored user and a
        // non-null room before the confirmation shows. A position at or above the count does
        // nothing.
        ArrayList<RoomBean> roomlist = parent.getRooms();
        if (roomlist != null && roomlist.size() > pos) {
            if (MySpUtil.getUser(mActivity) == null) {
                Toast.makeText(getContext(), getString(R.string.load_error), Toast.LENGTH_SHORT).show();
                return;
            }
            RoomBean bean = roomlist.get(pos);
            if (bean == null) {
                // The failure toast appears only while the activity is in the foreground.
                if (parent.isForeground(mActivity)) {
                    ToastUtil.showToastInThread(mActivity, R.string.action_failed);
                }
                return;
            }
            XPopup.Builder builder = new XPopup.Builder(mActivity)
                    .dismissOnTouchOutside(false);
            builder.asConfirm("", getString(R.string.confirm_remove_group),
                    new OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            handleGroupItemRemoveNew(bean);
                        }
                    }).bindLayout(R.layout.my_xpopup_confirm).show();
        }
    }

    /**
     * This is the room of the most recent removal request. Each reply sets it back to its own room
     * before onResponse removes this room.
     */
    RoomBean bean1;

    public void handleGroupItemRemoveNew(RoomBean bean) {
        // Assigned before the checks below, so it holds the latest request's room even when that
        // request is rejected here.
        bean1 = bean;
        UserBean user = MySpUtil.getUser(mActivity);
        // A missing user or room stops the request with a load error toast.
        if (user == null || bean == null) {
            Toast.makeText(mActivity, getString(R.string.load_error), Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("token", user.getToken());
        map.put("room_id", bean.mRoomId);
        Log.e("删除房间", "删除房间入参参数    room_id=" + bean.mRoomId);
        // Failures pass straight to the shared onFailure, which touches no room state.
        HttpManager.getInstance().PostNew(Constants.ROOM_REMOVE, map, new HttpManager.HttpCallback() {
            @Override
            public void onResponse(String ReqUrl, String code, String des, JSONObject jsonObject) {
                bean1 = bean;
                RoomManageFrag.this.onResponse(ReqUrl, code, des, jsonObject);
            }

            @Override
            public void onFailure(String ReqUrl, IOException e) {
                RoomManageFrag.this.onFailure(ReqUrl, e);
            }
        });
    }

    @Override
    public void onResponse(String ReqUrl, String code, String des, JSONObject jsonObject) {
        MyLogUtil.e(MyLogUtil.APP, "ReqUrl= " + ReqUrl + "\nCode= " + code + ", des= " + des
                + "\ninfo= " + JSONObject.toJSONString(jsonObject));
        // The loading indicator is hidden on every reply, whether it succeeded or not.
        parent.hideLoading();
        // Only code "1" counts as success. Any other code shows the server's des text and stops.
        if (!code.equals("1")) {
            ToastUtils.showToastNew(mActivity, des, Toast.LENGTH_SHORT);
            return;
        }
        // Only room removal replies are acted on; replies for other URLs are logged and nothing
        // else happens.
        if (ReqUrl.contains(Constants.ROOM_REMOVE)) {
            // The activity's room list is updated first and the list is rebuilt from it. The
            // rebuild is posted with runOnUiThread, so the adapter changes on the main thread
            // whichever thread delivered the reply.
            parent.removeRoom(bean1);
            parent.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LoadRoomList(parent.getRooms());
                }
            });
            ToastUtil.showToastInThread(mActivity, R.string.action_ok);
        }
    }

    @Override
    public void onFailure(String ReqUrl, IOException e) {
        // Hides loading, and shows the failure toast only when the activity is in the foreground.
        parent.hideLoading();
        if (parent.isForeground(mActivity)) {
            ToastUtils.showToastNew(mActivity, getString(R.string.action_failed), Toast.LENGTH_SHORT);
        }
    }


    private void onAddNewGroup(String groupName) {
        // A null or empty name only shows a hint. Otherwise a GET carries the user's open id,
        // token and the name, and Uri.encode escapes the name, so "Living room" is sent as
        // Living%20room.
        if (groupName == null || TextUtils.equals(groupName, "")) {
            Toast.makeText(mActivity, getString(R.string.not_input_name), Toast.LENGTH_SHORT).show();
        } else {
            // A new client is built on each call, with an 8-minute connect timeout and a pool that
            // keeps up to 5 idle connections alive for 8 minutes.
            OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(8, TimeUnit.MINUTES)
                    .connectionPool(new ConnectionPool(5, 8, TimeUnit.MINUTES)).build();
            UserBean user = MySpUtil.getUser(mActivity);
            // Without a stored user nothing is sent and no message appears.
            if (user == null) {
                return;
            }
            String url = "https://api.smarthome.example/mobile_app/group_add.php?open_id=" + user.getOpenId()
                    + "&token=" + user.getToken() + "&group_name=" + Uri.encode(groupName);
            Request.Builder builder = new Request.Builder();
            builder.get().url(url);
            mOkHttpClient.newCall(builder.build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (parent.isForeground(mActivity)) {
                        ToastUtil.showToastInThread(mActivity, R.string.action_failed);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The reply body is not read. Any delivered response shows the success toast
                    // while the activity is in the foreground.
                    if (parent.isForeground(mActivity)) {
                        ToastUtil.showToastInThread(mActivity, R.string.action_ok);
                    }
                }
            });

        }
    }

    private boolean ShowStylePopup(View v) {
        // Builds a padded RecyclerView popup of three entries with this fragment as the adapter
        // listener. It keeps the popup in mPopupListView so doMenuAction can dismiss it, and
        // returns what showPopup reports.
        ArrayList<BaseItemBean> list = new ArrayList<>();
        list.add(BaseItemBean.builder(mActivity).setId(DEVICE_MANAGER).setKey(R.string.manage_devce).setLogo(R.drawable.group_off_main3).build());
        list.add(BaseItemBean.builder(mActivity).setId(GROUP_MANAGER).setKey(getString(R.string.Room_management)).setLogo(R.drawable.settings).build());
        list.add(BaseItemBean.builder(mActivity).setId(STYLE_BG).setKey(R.string.set_background).setLogo(R.drawable.icon_bg_sel).build());

        MyPopupListAdapter mPopupListAdapter = new MyPopupListAdapter(mActivity, list, this);
        RecyclerView mRecyclerView = new RecyclerView(mActivity);
        // Padding is 5dp converted to pixels, so on a screen with density 2 it is 10px on every
        // side.
        int padding = ColorUtils.dp2px(mActivity, 5);
        mRecyclerView.setPadding(padding, padding, padding, padding);
        mPopupListView = PopupListView.create(mActivity, mRecyclerView, mPopupListAdapter, new MyBaseDecoration());

        return mPopupListView.showPopup(v);
    }

    @Override
    public void doMenuAction(int MenuId) {
        // The open popup is dismissed and released before dispatch, so the next ShowStylePopup
        // builds a fresh one.
        if (mPopupListView != null) {
            mPopupListView.dismissPopup();
            mPopupListView = null;
        }
        switch (MenuId) {
            case STYLE_LIST:

                break;
            case GROUP_RENAME:
                // Rename and add show centred input dialogs that tapping outside cannot close.
                MyInputCenterPopupView commonInputCenterPopupView = new MyInputCenterPopupView(mActivity,
                        getString(R.string.rename), "", getString(R.string.Please_enter_a_new_name));
                commonInputCenterPopupView.setInputConfirmListener(new OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String text) {

                    }
                });
                new XPopup.Builder(mActivity).dismissOnTouchOutside(false).asCustom(commonInputCenterPopupView).show();
                break;
            case GROUP_ADD:

                MyInputCenterPopupView commonInputCenterPopupView2 = new MyInputCenterPopupView(mActivity,
                        getString(R.string.add_group), "", getString(R.string.rename_content));
                commonInputCenterPopupView2.setInputConfirmListener(new OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String text) {

                    }
                });
                new XPopup.Builder(mActivity).dismissOnTouchOutside(false).asCustom(commonInputCenterPopupView2).show();
                break;
            case GROUP_REMOVE:
                XPopup.Builder builder = new XPopup.Builder(mActivity)
                        .dismissOnTouchOutside(false);
                builder.asConfirm("", getString(R.string.confirm_remove_group),
                        new OnConfirmListener() {
                            @Override
                            public void onConfirm() {

                            }
                        }).bindLayout(R.layout.my_xpopup_confirm).show();
                break;

            case STYLE_BG:

                break;

            case DEVICE_MANAGER:
                // Both menu entries navigate by page name with a slide animation.
                gotoPage("ManageDevice", null, PageAnim.slide);
                break;
            case GROUP_MANAGER:
                gotoPage("ManageRoom", null, PageAnim.slide);
                break;

            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registration in onActivityCreated, so the bus stops delivering events to
        // this fragment once its view is gone.
        BulbEvent.unregister(this);
    }

    @Override
    protected void OnLazyLoadOnlyOnce() {

    }

    @Override
    protected int setContentView() {
        return R.layout.fragment_room_manage;
    }


    //	根据事件类型，处理相应逻辑
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void BaseBulbEvent(BaseEventModel EventModel) {
        // Runs on the main thread because of ThreadMode.MAIN, so the adapter is updated directly
        // here.
        switch (EventModel.getCode()) {
            case 4112:
                // The data must be an Integer. Only 0 reloads the list; other values leave it
                // unchanged.
                int loadResult = (Integer) EventModel.getData();
                if (loadResult == 0) {
                    LoadRoomList(parent.getRooms());
                    mRoomAdapter.notifyDataSetChanged();
                }
                break;

            case 4114:   //指定房间设备数量变动事件
                //收到此事件后，设置已变化的device size，房间刷新时会用到，不然数据不一致
                HashMap<String, Object> data = (HashMap<String, Object>) EventModel.getData();
                // The payload must hold an Integer under Key_room_id and under
                // Key_room_device_size, or these casts throw.
                Integer roomId = (Integer) data.get("Key_room_id");
                int devSize = (Integer) data.get("Key_room_device_size");
                // Stored before the reload below so that reload picks it up. A later report for
                // the same room replaces an entry that has not been used yet.
                mRoomDevSizeMap.put(roomId, devSize);
                MyLogUtil.e(MyLogUtil.TEST, "【房间设备变化】 " + roomId + "--> " + devSize);
                //收到此事件后，立刻刷新房间列表UI，不然数据不一致
                LoadRoomList(parent.getRooms());
                break;


            default:

                break;
        }
    }

}
