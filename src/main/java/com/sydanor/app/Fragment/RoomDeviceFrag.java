/*
 * Shows which devices belong to one room and lets the user move devices in or out of it, and
 * rename it. There are two lists: devices in the room and devices outside it. The room id and name
 * come from the fragment arguments, the room's device id list from the hosting MainActivity, and
 * device details from DeviceManager. Each add, remove or rename goes through EditRoom as a
 * room-edit POST. On a "1" response the callback updates the local room state and rebuilds both
 * lists on the UI thread; add and remove also broadcast event 4114.
 */
package com.sydanor.app.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.sydanor.app.Activity.MainActivity;
import com.sydanor.app.Bean.New.BaseDevice;
import com.sydanor.app.Bean.RoomBean;
import com.sydanor.app.Bean.UserBean;
import com.sydanor.app.Device.DeviceManager;
import com.sydanor.app.Event.BaseEventModel;
import com.sydanor.app.Event.BulbEvent;
import com.sydanor.app.Global.Constants;
import com.sydanor.app.MyViews.PopupView.MyInputCenterPopupView;
import com.sydanor.app.Network.Http.HttpManager;
import com.sydanor.app.R;
import com.sydanor.app.Utils.MySpUtil;
import com.sydanor.app.Utils.ToastUtil;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import pers.julio.notepad.PageSwitcher.Base.BaseFragmentNew;
import pers.julio.notepad.RecyclerView.Base.BaseViewHolder;
import pers.julio.notepad.RecyclerView.Base.MyBaseAdapter;
import pers.julio.notepad.RecyclerView.Bean.BaseItemBean;
import pers.julio.notepad.SuperUtils.ToastUtils;

public class RoomDeviceFrag extends BaseFragmentNew {
    /**
     * Stays 0 when the fragment has no arguments bundle.
     */
    private int mRoomId = 0;
    private String mRoomName = "";
    /**
     * Set in onActivityCreated; every list build and HTTP callback reads it, so none of them may
     * run before that.
     */
    private MainActivity parent;
    private TextView mCurRoomName;
    /**
     * Both backing lists are handed to their adapters by reference, so RefreshDeviceList clears
     * and refills them in place instead of replacing them.
     */
    private ArrayList<BaseItemBean> mInRoomDatas;
    private ArrayList<BaseItemBean> mOutRoomDatas;
    private MyBaseAdapter<BaseItemBean> mInRoomAdapter;
    private MyBaseAdapter<BaseItemBean> mOutRoomAdapter;

    @Override
    protected int setContentView() {
        return R.layout.fragment_room_device;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Throws ClassCastException if the hosting activity is not a MainActivity.
        parent = (MainActivity) mActivity;
        parent.setTopbar(getString(R.string.Room_setup), 0);
        parent.setTabMain(false);

        Bundle bundle = getArguments();
        // Looked up before the null-bundle return. Without arguments, the lists, adapters and
        // rename listener are never set up.
        mCurRoomName = mRootView.findViewById(R.id.cur_room_name);
        if (bundle == null) {
            return;
        }
        // Bundle.getInt returns 0 when the key is absent.
        mRoomId = bundle.getInt("Key_room_id");
        mRoomName = bundle.getString("Key_room_name");

        //重命名
        mRootView.findViewById(R.id.room_name_rename).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RoomBean curRoom = parent.getRoomById(mRoomId);
                // The popup is prefilled with the name currently shown, which may already reflect
                // an earlier rename.
                showInputConfirmPopupView(mActivity, curRoom,  getString(R.string.rename),
                        mCurRoomName.getText().toString().trim(),
                        getString(R.string.rename_content));
            }
        });
        mCurRoomName.setText(mRoomName);

        // Must run before RefreshDeviceList, because it creates the lists and adapters that the
        // refresh fills and notifies.
        initRoomDeviceList();

        RefreshDeviceList();
    }

    /**
     * 刷新房间设备列表
     */
    private void RefreshDeviceList() {
        // Returns without touching either list when the room or its id list is missing, so the
        // previous contents stay visible.
        RoomBean curRoom = parent.getRoomById(mRoomId);
        if (curRoom == null || curRoom.mRoomDevIds == null) {
            return;
        }
        mInRoomDatas.clear();
        int size = curRoom.mRoomDevIds.size();
        // Walks the room's ids in order and skips ids that match neither an owned nor a shared
        // device. Example: ids [a, b, c] with b unknown yields two rows.
        for (int i = 0; i < size ; i++) {
            String devId = curRoom.mRoomDevIds.get(i);
            BaseDevice device = DeviceManager.getInstance().getDeviceById(devId);
            if (device == null) {
                // Falls back to devices shared with the user when the id is not among the user's
                // own devices.
                device = DeviceManager.getInstance().getShareDevById(devId);
            }
            if (device != null) {
                // Items are packed as Id = device id, Key = display name, Value = logo URL;
                // bindViewHolder reads them back under these fields.
                mInRoomDatas.add(BaseItemBean.builder(parent)
                        .setId(device.getDeviceId())
                        .setKey(device.getDeviceName())
                        .setValue(device.getLogoUrl())
                        .build());
            }
        }
        mInRoomAdapter.notifyDataSetChanged();

        mOutRoomDatas.clear();
        // DeviceManager derives the outside list from the in-room ids, so both lists stay
        // complementary for the same id list.
        ArrayList<BaseDevice> outRoomDevices = DeviceManager.getInstance().
                getDevicesOfRoomOut(curRoom.mRoomDevIds);

        if (outRoomDevices != null && outRoomDevices.size() != 0) {
            size = outRoomDevices.size();
            for (int i = 0; i< size; i++) {
                BaseDevice device = outRoomDevices.get(i);
                // Devices without an id are skipped, because the item Id is later cast to String
                // and sent as the device to add.
                if (device != null && device.getDeviceId() != null) {
                    mOutRoomDatas.add(BaseItemBean.builder(parent)
                            .setId(device.getDeviceId())
                            .setKey(device.getDeviceName())
                            .setValue(device.getLogoUrl())
                            .build());
                }
            }
        }
        mOutRoomAdapter.notifyDataSetChanged();
    }

    private void initRoomDeviceList() {
        mInRoomDatas = new ArrayList<>();
        mOutRoomDatas = new ArrayList<>();
        RecyclerView in = mRootView.findViewById(R.id.rv_in_room_devices);
        in.setLayoutManager(new LinearLayoutManager(parent));
        mInRoomAdapter = new MyBaseAdapter<BaseItemBean>(parent, R.layout.item_room_dev, mInRoomDatas, true) {
            @Override
            public void bindViewHolder(BaseViewHolder holder, BaseItemBean itemBean, int position) {
                // The action view is unselected in the in-room list and selected in the outside
                // list, which tells the two buttons apart; here it removes the device.
                holder.setViewSelected(R.id.room_dev_action, false);
                holder.setTextView(R.id.room_dev_name, itemBean.Key);
                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.ui4_light_color)
                        .error(R.drawable.ui4_light_color);
                // The same drawable serves as placeholder and error image, so a missing or failing
                // logo URL still shows an icon.
                Glide.with(mActivity).load(itemBean.Value)
                        .apply(options).into((ImageView) holder.getView(R.id.room_dev_logo));
                holder.setClickListener(R.id.room_dev_action, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The Id was set from getDeviceId, so the cast recovers the device id
                        // string.
                        RemoveDeviceFromCurRoom((String) itemBean.Id);
                    }
                });
            }
        };
        in.setAdapter(mInRoomAdapter);

        RecyclerView out = mRootView.findViewById(R.id.rv_out_room_devices);
        out.setLayoutManager(new LinearLayoutManager(parent));
        mOutRoomAdapter = new MyBaseAdapter<BaseItemBean>(parent, R.layout.item_room_dev, mOutRoomDatas, true) {
            @Override
            public void bindViewHolder(BaseViewHolder holder, BaseItemBean itemBean, int position) {
                // Selected state marks the button that adds this outside device to the room.
                holder.setViewSelected(R.id.room_dev_action, true);
                holder.setTextView(R.id.room_dev_name, itemBean.Key);
                RequestOptions options=new RequestOptions()
                        .placeholder(R.drawable.ui4_light_color)
                        .error(R.drawable.ui4_light_color);
                Glide.with(mActivity).load(itemBean.Value)
                        .apply(options).into((ImageView) holder.getView(R.id.room_dev_logo));
                Log.e("测试啊啊啊啊啊", "bindViewHolder:   "+itemBean.Value);
                holder.setClickListener(R.id.room_dev_action, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       AddDeviceToCurRoom((String) itemBean.Id);
                    }
                });
            }
        };
        out.setAdapter(mOutRoomAdapter);
    }

    /**
     * 将设备添加到当前房间
     */
    private void AddDeviceToCurRoom(String devId) {
        // Only the add array is passed, so the request carries token, room_id and add.
        EditRoom(null, new String[] {devId}, null, new HttpManager.HttpCallback() {
            @Override
            public void onResponse(String tag, String respStr, String deviceId, JSONObject object) {
                // The server reports success as "1"; any other value shows the third callback
                // argument as the toast text.
                if (respStr.equals("1")) {
                    // The toast appears only while the activity is in the foreground, but the room
                    // is updated regardless.
                    if (parent.isForeground(mActivity)) {
                        ToastUtil.showToastInThread(parent, getString(R.string.Added_successfully));
                    }
                    RoomBean roomBean = parent.getRoomById(mRoomId);
                    // The local id list is changed directly instead of being re-fetched, and
                    // RefreshDeviceList reads this updated list.
                    roomBean.mRoomDevIds.add(devId);

                    // 发送房间设备变化事件
                    Map<String, Object> map = new HashMap<>();
                    map.put("Key_room_id", mRoomId);
                    map.put("Key_room_device_size", roomBean.mRoomDevIds.size());
                    // Event 4114 carries the room id and its new device count for listeners
                    // elsewhere in the app.
                    BulbEvent.sendEvent(new BaseEventModel<>(4114, map));

                    // RefreshDeviceList notifies the adapters, so it is posted to the UI thread.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            RefreshDeviceList();
                        }
                    });

                } else {
                    ToastUtils.showToastNew(mActivity, deviceId, 0);
                }
            }

            @Override
            public void onFailure(String tag, IOException e) {
                if (parent.isForeground(mActivity)) {
                    ToastUtils.showToastNew(mActivity, getString(R.string.action_failed), 0);
                }
            }
        });
    }

    /**
     * 将设备从当前房间移除
     */
    private void RemoveDeviceFromCurRoom(String devId) {
        // Only the delete array is passed, so the request carries token, room_id and delete.
        EditRoom(null, null, new String[] {devId}, new HttpManager.HttpCallback() {
            @Override
            public void onResponse(String tag, String respStr, String deviceId, JSONObject object) {
                Log.e("修改房间名称", "修改房间名称:  " + tag + "   " + object);
                if (respStr.equals("1")) {
                    if (parent.isForeground(mActivity)) {
                        ToastUtil.showToastInThread(parent, getString(R.string.Removed_successfully));
                    }
                    RoomBean roomBean = parent.getRoomById(mRoomId);
                    // Removes the first matching id; if the id is absent, the list and the
                    // reported size stay unchanged.
                    roomBean.mRoomDevIds.remove(devId);

                    // 发送房间设备变化事件
                    Map<String, Object> map = new HashMap<>();
                    map.put("Key_room_id", mRoomId);
                    map.put("Key_room_device_size", roomBean.mRoomDevIds.size());
                    BulbEvent.sendEvent(new BaseEventModel<>(4114, map));

                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            RefreshDeviceList();
                        }
                    });
                } else {
                    ToastUtils.showToastNew(mActivity, deviceId, 0);
                }
            }

            @Override
            public void onFailure(String tag, IOException e) {
                if (parent.isForeground(mActivity)) {
                    ToastUtils.showToastNew(mActivity, getString(R.string.action_failed), 0);
                }
            }
        });
    }

    /**
     * Builds the room-edit POST body from whichever of name, addIds and deleteIds are given. A
     * null array or an empty name is left out of the request. When no user is stored the method
     * returns silently and the callback never fires, so the user gets no toast.
     */
    private void EditRoom(String name, String[] addIds, String[] deleteIds, HttpManager.HttpCallback callback) {
        /*
        接口功能 编辑房间
        请求方式 post
        请求参数 参数名 必选 参数类型 说明
                token true string 接口验证
                room_id true int 房间id
                room_name false string 房间名称
                add false 添加设备deviceid,string格式
                delete false 移除设备deviceid,string格式
         */
        UserBean user = MySpUtil.getUser(mActivity);
        if (user == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("token", user.getToken());
        map.put("room_id", mRoomId);
        if (null != name && !name.equals("")) {
            map.put("room_name", name);
        }
        if (addIds != null) {
            map.put("add", addIds);
        }
        if (deleteIds != null) {
            map.put("delete", deleteIds);
        }
        // 日志中不输出token
        Map<String, Object> logMap = new HashMap<>(map);
        logMap.remove("token");
        Log.e("修改房间名称", "修改房间名称:  " + logMap.toString());
        // HttpManager delivers the result to the caller's callback through onResponse or
        // onFailure.
        HttpManager.getInstance().PostNew(Constants.ROOM_EDIT, map, callback);
    }

    /**
     * 重命名弹窗
     */
    public void showInputConfirmPopupView(Context context, RoomBean curRoom,
                                          String title, String session, String hint) {
        // The title, the prefilled text (session) and the hint are passed to the popup in that
        // order.
        MyInputCenterPopupView view =
                        new MyInputCenterPopupView(context,
                                title,
                                session,
                                hint);
        view.setInputConfirmListener(new OnInputConfirmListener() {
            @Override
            public void onConfirm(String text) {
                // The confirmed text goes straight to the rename request without trimming or
                // validation here.
                newOnGroupItemRename0(text);
            }
        });
        // Touches outside the popup do not dismiss it, so it closes only through its own controls.
        new XPopup.Builder(context)
                .dismissOnTouchOutside(false)
                .asCustom(view)
                .show();
    }

    /**
     * Sends a rename-only edit. If the text is empty, EditRoom omits room_name, so the request
     * carries only token and room_id, and a success leaves the label unchanged.
     */
    private void newOnGroupItemRename0(String text) {
        EditRoom(text, null, null, new HttpManager.HttpCallback() {
            @Override
            public void onResponse(String tag, String respStr, String deviceId, JSONObject object) {
                if (respStr.equals("1")) {
                    if (parent.isForeground(mActivity)) {
                        ToastUtil.showToastInThread(parent, getString(R.string.Modified_successfully));
                    }
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Applies the same empty-name rule as EditRoom, so the label changes
                            // only when a name was actually sent.
                            if (null != text && !text.equals("")) {
                                mCurRoomName.setText(text);
                            }
                            // Rebuilds both lists even though a rename does not change the room's
                            // devices.
                            RefreshDeviceList();
                        }
                    });
                } else {
                    ToastUtils.showToastNew(mActivity, deviceId, 0);
                }
            }

            @Override
            public void onFailure(String tag, IOException e) {
                if (parent.isForeground(mActivity)) {
                    ToastUtils.showToastNew(mActivity, getString(R.string.action_failed), 0);
                }
            }
        });
    }

    /**
     * Visibility changes need no handling here; all setup happens in onActivityCreated.
     */
    @Override
    protected void HandleFragmentVisible(boolean visible) {

    }

    /**
     * No lazy loading is done; the lists are built eagerly in onActivityCreated.
     */
    @Override
    protected void OnLazyLoadOnlyOnce() {

    }
}
