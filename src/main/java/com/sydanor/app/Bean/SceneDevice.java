/*
 * Joins a scene device with its SceneDeviceBean settings and renders those settings as a localized
 * action label. The device may be null, which isDeleted reports; getSceneDeviceId then throws
 * NullPointerException, and getActionText does the same when no bean is set.
 */
package com.sydanor.app.Bean;

import android.content.Context;

import com.sydanor.app.Bean.New.BaseDevice;
import com.sydanor.app.Global.Constants;
import com.sydanor.app.R;

public class SceneDevice {

    private BaseDevice device;
    private SceneDeviceBean deviceBean;

    public BaseDevice getDevice() {
        return device;
    }

    public SceneDeviceBean getDeviceBean() {
        return deviceBean;
    }

    public String getSceneDeviceId() {
        return device.getDeviceId();
    }

    public void setDevice(BaseDevice device) {
        this.device = device;
    }

    public void setDeviceBean(SceneDeviceBean deviceBean) {
        this.deviceBean = deviceBean;
    }

    /**
     * Starts from the unknown label and replaces it by bean type, so type 0 or any unlisted code
     * keeps it.
     */
    public String getActionText(Context context) {
        String actionText = context.getString(R.string.unknown);
        if (deviceBean.getType() == 1) {
            // Scales each channel by brightness percent and the casts truncate: R 255 at
            // brightness 33 gives 84.15, shown as 84.
            float factor = deviceBean.getBrightness() / 100f;
            actionText = context.getString(R.string.red) + ":" + (int) (deviceBean.getR() * factor) + " " +
                    context.getString(R.string.green) + ":" + (int) (deviceBean.getG() * factor) + " " +
                    context.getString(R.string.blue) + ":" + (int) (deviceBean.getB() * factor);
        } else if (deviceBean.getType() == SceneDeviceBean.TEMPERATURE) {
            actionText = "" + context.getString(R.string.temperature_mode);
        } else if (deviceBean.getType() == SceneDeviceBean.PRESET_EFFECT) {
            // An index outside Constants.PRESET_EFFECT_ID throws ArrayIndexOutOfBoundsException.
            actionText = "" + context.getString(Constants.PRESET_EFFECT_ID[deviceBean.getIndex()]);
        } else if (deviceBean.getType() == SceneDeviceBean.ON) {
            actionText = "" + context.getString(R.string.on);
        } else if (deviceBean.getType() == SceneDeviceBean.OFF) {
            actionText = "" + context.getString(R.string.off);
        }
        return actionText;
    }

    public boolean isDeleted() {
        if (device == null) {
            return true;
        }
        return false;
    }
}
