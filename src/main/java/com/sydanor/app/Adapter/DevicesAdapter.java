/*
 * Lists devices and device groups, drawing each row's name, logo, type flag and power toggle, and
 * forwards taps to an OnClickEventListener. bindViewHolder splits rows on whether the device has a
 * non-empty group ID. Group rows take their power state from a stored switch value, and single
 * rows take it from the device's own online and power fields. Live updates arrive through
 * notifyDevStateChanged. It finds the device by ID, writes the new name, power and online values
 * onto it, and passes a hash of the resulting state to updateItemView. One click-time field is
 * shared by all rows to debounce item taps.
 */
package com.sydanor.app.Adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.sydanor.app.Activity.MainActivity;
import com.sydanor.app.Bean.New.BaseDevice;
import com.sydanor.app.Bean.New.DevType;
import com.sydanor.app.Global.GlobalApplication;
import com.sydanor.app.Global.Globals;
import com.sydanor.app.MPaaS.Service.MyServices;
import com.sydanor.app.MyViews.SwipeLayout.SwipeMenuLayout;
import com.sydanor.app.R;
import com.sydanor.app.Utils.MyLogUtil;
import com.sydanor.app.Utils.MySpUtil;
import com.sydanor.app.Utils.ToastUtil;
import com.sydanor.app.Utils.Utils;

import java.util.ArrayList;
import java.util.List;

import pers.julio.notepad.RecyclerView.Base.BaseViewHolder;
import pers.julio.notepad.RecyclerView.Base.MyBaseAdapter;

public class DevicesAdapter extends MyBaseAdapter<BaseDevice> {
    private OnClickEventListener mListener;
    private MainActivity mActivity;
    /**
     * Time in milliseconds of the last power tap or accepted item tap on any row. Item taps within
     * 500 ms of it are dropped.
     */
    private long prevBtnClickTime = 0;
    /**
     * Fetched from the system on the first vibrating tap and reused after that.
     */
    private Vibrator mVibrator;

    public DevicesAdapter(MainActivity activity, int layoutId, OnClickEventListener listener) {
        super(activity, layoutId, null, false);
        mActivity = activity;
        mListener = listener;
    }

    public DevicesAdapter(MainActivity activity, int layoutId, List<BaseDevice> datas, OnClickEventListener listener) {
        super(activity, layoutId, datas, true);
        mActivity = activity;
        mListener = listener;
    }

    /**
     * Applies a pushed state change to the matching device and redraws its row. Returns false when
     * the list is null or empty or no device matches; otherwise it returns the result of
     * updateItemView. deviceID must be non-null because it is lower-cased before comparing. A null
     * deviceName keeps the old name, and a negative powerOn or online leaves that field unchanged,
     * so a caller can update just one value.
     */
    public boolean notifyDevStateChanged(RecyclerView recyclerView, String deviceID, String deviceName, int powerOn, int online) {
        final List<BaseDevice> devices = getDatas();
        if (devices == null || devices.size() <= 0)    // base device list has not been initiated
            return false;
        //sync device list of DevicesAdapter to update corresponding device
        synchronized (devices) {
            // The lock on the list covers the search, every write and the redraw call.
            BaseDevice devTmp = null;
            // IDs match ignoring case and the first match wins; null items and null IDs are
            // skipped. Example: deviceID "AB12" matches a stored "ab12".
            for (int i = 0, count = devices.size(); i < count; i++) {
                BaseDevice tmp = devices.get(i);
                if (tmp != null && tmp.getDeviceId() != null && tmp.getDeviceId().toLowerCase().equals(deviceID.toLowerCase())) {
                    devTmp = tmp;
                    break;
                }
            }

            if (devTmp == null)
                return false;
            if (deviceName != null) {
                MyLogUtil.e(MyLogUtil.Adapter, "【设备状态变化】 " + deviceID + "__" + devTmp.getDeviceName() + ", 新名字 ==> " + deviceName);
                devTmp.SetDeviceName(deviceName);
            }
            Log.e("开关状态","parseDevAttrs:    "+powerOn+"  设备名称  "+devTmp.getDeviceName());
            //update device attrs
            if (powerOn >= 0) {
                // Every value from 0 up is stored as given. 0, 1 and values above 1 differ only in
                // what is logged, so a value of 2 is kept as 2, not clamped to 1.
                if (powerOn == 0) {
                    MyLogUtil.e("cjf", "【设备状态变化】 " + deviceID + "__" + devTmp.getDeviceName() + ", 前状态 " + devTmp.getTurnOn() + " ==> 关闭= " + powerOn);
                    MyLogUtil.e(MyLogUtil.Adapter, "【设备状态变化】 " + deviceID + "__" + devTmp.getDeviceName() + ", 开启 ==> 关闭= " + powerOn);
                    devTmp.setTurnOn(powerOn);
                } else if (powerOn == 1) {
                    MyLogUtil.e("cjf", "【设备状态变化】 " + deviceID + "__" + devTmp.getDeviceName() + ", 前状态 " + devTmp.getTurnOn() + " ==> 开启= " + powerOn);
                    MyLogUtil.e(MyLogUtil.Adapter, "【设备状态变化】 " + deviceID + "__" + devTmp.getDeviceName() + ", 关闭 ==> 开启= " + powerOn);
                    devTmp.setTurnOn(powerOn);
                } else if (powerOn > 1) {
                    MyLogUtil.e("cjf", "【设备状态变化】 " + deviceID + "__" + devTmp.getDeviceName() + ", 前状态 " + devTmp.getTurnOn() + " ==> 开启= " + powerOn);
                    MyLogUtil.e(MyLogUtil.Adapter, "【设备状态变化】 " + deviceID + "__" + devTmp.getDeviceName() + ", 关闭 ==> 开启= " + powerOn);
                    devTmp.setTurnOn(powerOn);
                }
            }
            // Only 0 and 1 change the online flag; any other non-negative value is ignored here.
            if (online >= 0) {
                if (online == 0) {
                    // When this device is the one held in Globals.MiniDevice (exact,
                    // case-sensitive ID match), the new status is also sent as a getDeviceData
                    // action with a JSON body such as {"onlineStatus":0}.
                    if (Globals.MiniDevice != null) {
                        if (Globals.MiniDevice.getDeviceId().equals(devTmp.getDeviceId()))
                        {//推送小程序
                            MyLogUtil.e(MyLogUtil.Adapter,"======= 【向小程序推送】-- 远程 "+"{\"onlineStatus\":"+0+"}");
                            MyServices.getInstance().sendAction("getDeviceData", "{\"onlineStatus\":"+0+"}");
                        }
                    }
                    MyLogUtil.e(MyLogUtil.Adapter, "【设备状态变化】 " + deviceID + "__" + devTmp.getDeviceName() + ", 在线 ==> 离线= " + online);
                    devTmp.SetOnline(false);
                } else if (online == 1) {
                    //推送小程序
                    if (Globals.MiniDevice != null) {
                        if (Globals.MiniDevice.getDeviceId().equals(devTmp.getDeviceId()))
                        {//推送小程序
                            MyLogUtil.e(MyLogUtil.Adapter,"======= 【向小程序推送】-- 远程 "+"{\"onlineStatus\":"+1+"}");
                            MyServices.getInstance().sendAction("getDeviceData", "{\"onlineStatus\":"+1+"}");
                        }
                    }

                    MyLogUtil.e(MyLogUtil.Adapter, "【设备状态变化】 " + deviceID + "__" + devTmp.getDeviceName() + ", 离线 ==> 在线= " + online);
                    devTmp.SetOnline(true);
                }
            }
            // Group devices are hashed from group name, power and group online state. Other
            // devices are hashed from their own name, power and online state. The hash is passed
            // to updateItemView along with the device.
            if (devTmp.getdeviceGroupId() != null && !devTmp.getdeviceGroupId().equals("")) {
                String strMd5 = getGroupDevStateStr(devTmp);
                return updateItemView(recyclerView, devTmp, strMd5);
            } else {
                String strMd5 = getDevStateStr(devTmp);
                return updateItemView(recyclerView, devTmp, strMd5);
            }

        }
    }

    /**
     * Joins the name and the two booleans as text before hashing. For example, name "Lamp",
     * powered on and offline gives "Lamptruefalse", so a change in any of the three changes the
     * hashed input.
     */
    private String getDevStateStr(BaseDevice devItem) {
        String devState = devItem.getDeviceName() + devItem.isTurnOn() + devItem.IsOnline();
        return Utils.encodeMD5(devState);
    }

    /**
     * Same as getDevStateStr but uses the group name and the group online flag.
     */
    private String getGroupDevStateStr(BaseDevice devItem) {
        String devState = devItem.getGroupDeviceName() + devItem.isTurnOn() + devItem.IsOnlineGroup();
        return Utils.encodeMD5(devState);
    }

    /**
     * Replaces the shown items and redraws the whole list. A null or empty argument clears mDatas.
     * Otherwise, when mUseDataAddress is false the items are copied into mDatas, and when it is
     * true mDatas is left as it is.
     */
    public void refreshDatas(ArrayList<BaseDevice> devices) {
        if (devices == null || devices.size() == 0)
            mDatas.clear();

        if (!mUseDataAddress && devices != null && mDatas != null) {
            mDatas.clear();
            mDatas.addAll(devices);
        }

        String md5 = null;
        for (int j = 0, jCount = mDatas.size(); j < jCount; j++) {
            BaseDevice devItem = mDatas.get(j);
            if (devItem.getdeviceGroupId() != null && !devItem.getdeviceGroupId().equals("")) {
                md5 = getGroupDevStateStr(devItem);
            } else {
                md5 = getDevStateStr(devItem);
            }
        }
        // Rebinds every visible row, unlike the single-row path of notifyDevStateChanged.
        notifyDataSetChanged();
    }

    /**
     * Reads mDatas directly, so mDatas must be non-null whenever the list is laid out.
     */
    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * A single-row refresh rebinds the row in full, so every field and listener is set again.
     */
    @Override
    public void doItemRefresh(BaseViewHolder viewHolder, BaseDevice device, int pos) {
        bindViewHolder(viewHolder, device, pos);
    }

    /**
     * Draws a row in two passes. The first sets name, logo and type flag; the second sets
     * background, opacity, power icon and text color from the row's kind and state. Group rows
     * show the group name from the device's base info, and other rows show the device name. A null
     * item leaves the recycled row unchanged.
     */
    @Override
    public void bindViewHolder(BaseViewHolder viewHolder, final BaseDevice device, int pos) {
        if (device == null) return;
        if (device.getdeviceGroupId() != null && !device.getdeviceGroupId().equals("")) {
            viewHolder.setViewSelected(R.id.tv_DeviceName, true);
            String groupDeviceName = device.getBaseDevInfo().device_group_name;
            viewHolder.setTextView(R.id.tv_DeviceName, groupDeviceName);
            ImageView imageView = viewHolder.getView(R.id.iv_DeviceLogo);
            Drawable drawable = DevType.getCategoryDrawable(mContext, device.getDeviceType());
            RequestOptions options = new RequestOptions()
                    .placeholder(drawable)
                    .error(drawable);
            Glide.with(mContext)
                    .load(device.getLogoUrl())
                    .apply(options)
                    .into(imageView);
            viewHolder.setImageViewResource(R.id.iv_DeviceType, device.getDevType_Flag());
        } else {
            viewHolder.setViewSelected(R.id.tv_DeviceName, true);
            viewHolder.setTextView(R.id.tv_DeviceName, device.getDeviceName());
            ImageView imageView = viewHolder.getView(R.id.iv_DeviceLogo);
            Drawable drawable = DevType.getCategoryDrawable(mContext, device.getDeviceType());
            RequestOptions options = new RequestOptions()
                    .placeholder(drawable)
                    .error(drawable);
            Glide.with(mContext)
                    .load(device.getLogoUrl())
                    .apply(options)
                    .into(imageView);
            viewHolder.setImageViewResource(R.id.iv_DeviceType, device.getDevType_Flag());
        }
        // Group rows always use the online look at full opacity. Their power icon shows on only
        // when the stored switch value is non-null, non-empty and not "0": "1" shows on, while
        // "0", "" or null show off.
        if (device.getdeviceGroupId() != null && !device.getdeviceGroupId().equals("")) {
            viewHolder.setViewBackgroundResource(R.id.cv_content_device, R.drawable.my_shadow8_8_ffffff_bbbbbb);
            viewHolder.setViewBackgroundResource(R.id.iv_DeviceType, R.drawable.shape_dev_type_online);
            viewHolder.setViewAlpha(R.id.iv_DeviceType, 1);
            viewHolder.setViewAlpha(R.id.iv_DeviceLogo, 1);
            viewHolder.setViewAlpha(R.id.iv_PowerOn, 1);
            MyLogUtil.e("cjf", "==== UI ============================" + device.isTurnOn());
            String switch1 = MySpUtil.GetSwitch1(mActivity);
            if (switch1 != null) {
                if (!switch1.equals("") && !switch1.equals("0")) {
                    viewHolder.setPowerState(R.id.iv_PowerOn, true);
                }else {
                    viewHolder.setPowerState(R.id.iv_PowerOn, false);
                }
            } else {
                viewHolder.setPowerState(R.id.iv_PowerOn, false);
            }
            viewHolder.setTextViewColor(R.id.tv_DeviceName, mContext.getResources().getColor(R.color.myTextColor));
        } else {
            // These three fixed IDs always use the online look with the power icon off, whatever
            // their online flag says.
            if (device.getDeviceId().equals("_DT-OTP-WY") || device.getDeviceId().equals("_DT-OTP-WYRGB") || device.getDeviceId().equals("_DT-OTP-STRIP")) {
                viewHolder.setViewBackgroundResource(R.id.cv_content_device, R.drawable.my_shadow8_8_ffffff_bbbbbb);
                viewHolder.setViewBackgroundResource(R.id.iv_DeviceType, R.drawable.shape_dev_type_online);
                viewHolder.setViewAlpha(R.id.iv_DeviceType, 1);
                viewHolder.setViewAlpha(R.id.iv_DeviceLogo, 1);
                viewHolder.setViewAlpha(R.id.iv_PowerOn, 1);
                MyLogUtil.e("cjf", "==== UI3 ============================ " + false);
                viewHolder.setPowerState(R.id.iv_PowerOn, false);
                viewHolder.setTextViewColor(R.id.tv_DeviceName, mContext.getResources().getColor(R.color.myTextColor));
            } else {
                // Online single devices show their stored power state. Offline ones get the grey
                // background, half opacity on the three icons, gray text and a power icon forced
                // off.
                if (device.IsOnline()) {
                    viewHolder.setViewBackgroundResource(R.id.cv_content_device, R.drawable.my_shadow8_8_ffffff_bbbbbb);
                    viewHolder.setViewBackgroundResource(R.id.iv_DeviceType, R.drawable.shape_dev_type_online);
                    viewHolder.setViewAlpha(R.id.iv_DeviceType, 1);
                    viewHolder.setViewAlpha(R.id.iv_DeviceLogo, 1);
                    viewHolder.setViewAlpha(R.id.iv_PowerOn, 1);
                    MyLogUtil.e("cjf", "==== UI ============================" + device.isTurnOn());
                    viewHolder.setPowerState(R.id.iv_PowerOn, device.isTurnOn());
                    viewHolder.setTextViewColor(R.id.tv_DeviceName, mContext.getResources().getColor(R.color.myTextColor));
                } else {
                    viewHolder.setViewBackgroundResource(R.id.cv_content_device, R.drawable.my_shadow8_8_f0f0f0_bbbbbb);
                    viewHolder.setViewBackgroundResource(R.id.iv_DeviceType, R.drawable.shape_dev_type_offline);
                    viewHolder.setViewAlpha(R.id.iv_DeviceType, 0.5f);
                    viewHolder.setViewAlpha(R.id.iv_DeviceLogo, 0.5f);
                    viewHolder.setViewAlpha(R.id.iv_PowerOn, 0.5f);
                    MyLogUtil.e("cjf", "==== UI 离线============================ " + false + " ");
                    viewHolder.setPowerState(R.id.iv_PowerOn, false);
                    viewHolder.setTextViewColor(R.id.tv_DeviceName, mContext.getResources().getColor(R.color.myGrayDark));
                }
            }
        }
        // Group rows flip the icon's selected state here and store "1" or "0" as the switch value
        // that bind reads back. Single rows refuse with a toast while offline; otherwise they only
        // report the requested state and leave the icon as it is. Both kinds record the time used
        // by the item-tap debounce and vibrate for 50 ms when vibration feedback is enabled.
        viewHolder.setClickListener(R.id.iv_PowerOn, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //group点击事件

                if (device.getdeviceGroupId() != null && !device.getdeviceGroupId().equals("")) {
                    if (MySpUtil.getIsVibrationFeedback(mActivity)) {
                        Log.e("点击事件", "点击事件 事件内部" + mVibrator);
                        if (mVibrator == null) {
                            mVibrator = (Vibrator) GlobalApplication.getContext().getSystemService(Context.VIBRATOR_SERVICE);
                        }
                        mVibrator.vibrate(50);
                    }
                    prevBtnClickTime = System.currentTimeMillis();
                    // The requested state is the opposite of the icon's current selected state.
                    // For example, an icon showing selected reports turnOn as false.
                    boolean isSelected = view.isSelected();
                    viewHolder.setViewSelected(R.id.iv_PowerOn, !isSelected);
                    if (!isSelected) {
                        MySpUtil.SaveSwitch1(mActivity, "1");
                    }else {
                        MySpUtil.SaveSwitch1(mActivity, "0");
                    }
                    Log.e("点击事件", "点击事件 事件内部mListener不能为空" + mListener);
                    if (mListener != null) {
                        mListener.onDevicePowerClicked(device, !isSelected);
                    }
                } else {
                    if (!device.IsOnline()) {
                        ToastUtil.showToast(mActivity, mActivity.getString(R.string.off_line_equipment));
                        return;
                    }
                    if (MySpUtil.getIsVibrationFeedback(mActivity)) {
                        Log.e("点击事件", "点击事件 事件内部" + mVibrator);
                        if (mVibrator == null) {
                            mVibrator = (Vibrator) GlobalApplication.getContext().getSystemService(Context.VIBRATOR_SERVICE);
                        }
                        mVibrator.vibrate(50);
                    }
                    prevBtnClickTime = System.currentTimeMillis();
                    boolean isSelected = view.isSelected();
                    Log.e("点击事件", "点击事件 事件内部mListener不能为空" + mListener);
                    if (mListener != null) {

                        mListener.onDevicePowerClicked(device, !isSelected);
                    }
                }
            }
        });
        // Dropped within 500 ms of the last power tap or item tap on any row. For example, a power
        // tap at t=1000 ms blocks an item tap at t=1300 ms but not one at t=1600 ms.
        viewHolder.setClickListener(R.id.cv_content_device, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((System.currentTimeMillis() - prevBtnClickTime) < 500) return;
                prevBtnClickTime = System.currentTimeMillis();
                mListener.onDeviceItemClicked(device);
            }
        });
        // Returning true marks the long press as handled, so Android does not also deliver a click
        // on release.
        viewHolder.setLongClickListener(R.id.cv_content_device, new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mListener.onDeviceItemLongClicked(device);
                return true;
            }
        });
        // The swipe menu is closed at once before the listener runs; pos is the position given to
        // this bind.
        viewHolder.setClickListener(R.id.btn_device_rename, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SwipeMenuLayout swipeMenuLayout = viewHolder.getView(R.id.device_item_frame);
                swipeMenuLayout.quickClose();
                mListener.onDeviceRename(device,pos);
            }
        });
        viewHolder.setClickListener(R.id.btn_device_delete, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SwipeMenuLayout swipeMenuLayout = viewHolder.getView(R.id.device_item_frame);
                swipeMenuLayout.quickClose();
                mListener.onDeviceDelete(device,pos);
            }
        });
    }

    /**
     * Row actions are reported through this interface, which the shortcut list adapter also takes
     * in its constructor.
     */
    public interface OnClickEventListener {
        /**
         * turnOn is the state the user asked for: the opposite of the icon's selected state at the
         * moment of the tap.
         */
        void onDevicePowerClicked(BaseDevice device, boolean turnOn);

        void onDeviceItemClicked(BaseDevice device);

        void onDeviceItemLongClicked(BaseDevice device);

        void onDeviceRename(BaseDevice device,int pos);

        void onDeviceDelete(BaseDevice device,int pos);
    }
}
