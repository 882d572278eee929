/*
 * Lazily created, process-wide singleton that answers device queries by device id. Each query
 * shows a toast through the current activity, then returns null or a fixed text.
 */
package com.sydanor.app.Base;

import android.content.Context;

import com.sydanor.app.Bean.New.AppletPanel;
import com.sydanor.app.Global.GlobalApplication;

import java.util.List;

import pers.julio.notepad.SuperUtils.ToastUtils;

public class DeviceHelper {

    private static volatile DeviceHelper mDeviceHelper;
    private Context mContext = GlobalApplication.getContext();

    /**
     * Double-checked locking on the volatile field builds the instance at most once, even when
     * several threads call this together.
     */
    public static DeviceHelper getInstance() {
        if (mDeviceHelper == null) {
            synchronized (DeviceHelper.class) {
                if (mDeviceHelper == null) {
                    mDeviceHelper = new DeviceHelper();
                }
            }
        }
        return mDeviceHelper;
    }

    private DeviceHelper() {

    }

    //此方法->返回设备支持的面板
    public List<AppletPanel> getAppletPanel(String devId) {
        ToastUtils.showToastNew(GlobalApplication.getActivity(),"此方法->返回设备支持的面板",0);
        return null;
    }

    //此方法->返回小程序ID
    public String getAppletId(String devId) {
        ToastUtils.showToastNew(GlobalApplication.getActivity(),"此方法->返回小程序ID",0);
        return "此方法->返回小程序ID";
    }

    //此方法->返回小程序中 显示的设备名称
    public String getAppletName(String devId) {
        ToastUtils.showToastNew(GlobalApplication.getActivity(),"此方法->返回小程序中显示的设备名称",0);
        return "此方法->返回小程序中显示的设备名称";
    }
}
