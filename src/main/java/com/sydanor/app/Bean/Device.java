/*
 * Models a switchable device whose attribute "1" holds its on level, 0 for off and up to 255 for
 * fully on. turnOnOff picks a send path from the product type. Incoming attributes arrive through
 * parseDevAttrs or SetDevAttr; both update the level and post a BulbEvent. SetDevAttr also keeps
 * every attribute in mAttrMap, which getState serialises, and forwards the data to the mini
 * program only when this device is Globals.MiniDevice. IsSimpleStateChanged compares a hash of
 * name, level and online status between calls so unchanged states don't trigger native UI updates.
 */
package com.sydanor.app.Bean;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.sydanor.app.Base.OtpDelegate;
import com.sydanor.app.Bean.New.BaseDevInfo;
import com.sydanor.app.Bean.New.BaseDevice;
import com.sydanor.app.Event.BulbEvent;
import com.sydanor.app.Global.Globals;
import com.sydanor.app.MPaaS.Service.MyServices;
import com.sydanor.app.Utils.MyCmd;
import com.sydanor.app.Utils.MyLogUtil;
import com.sydanor.app.Utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class Device extends BaseDevice {
    private int mTurnOn = 0;
    private String lastSimpleMd5;
    /**
     * Filled only by SetDevAttr; parseDevAttrs changes mTurnOn but not this map.
     */
    private Map<String, Object> mAttrMap = new HashMap<>();

    public Device(BaseDevInfo devBase) {
        super(devBase);
    }

    @Override
    public boolean isTurnOn() {
        return mTurnOn != 0;
    }

    @Override
    public int getTurnOn() {
        return mTurnOn;
    }

    @Override
    public void setTurnOn(int turnOn) {
        MyLogUtil.e("cjf", "=== setTurnOn() === 前" + mTurnOn + ", 后" + turnOn);
        mTurnOn = turnOn;
    }

    @Override
    public void turnOnOff(boolean on, String seq) {
        // Type "03" goes through OtpDelegate and posts the new state at once. Type "01" sends the
        // bare attribute JSON. Any other type wraps that JSON with MyCmd.buildMsg using command 3
        // and the given seq.
        String protocalNO = getProductType();
        if (protocalNO.equals("03")) {
            OtpDelegate.getInstance().turnOn(on, true);
            BulbEvent.SendDeviceNewTurnOnState(getDeviceId(), on);
            return;
        } else if (protocalNO.equals("01")) {
            // Attribute 1 is set to 0 for off or 255 for on, e.g. {"attr":[1],"data":{"1":255}}.
            String tempData = !on ?
                    "{\"attr\":[1],\"data\":{\"1\":0}}" : "{\"attr\":[1],\"data\":{\"1\":255}}";
            sendCommand(tempData);
        } else {
            String tempData = !on ?
                    "{\"attr\":[1],\"data\":{\"1\":0}}" : "{\"attr\":[1],\"data\":{\"1\":255}}";
            String msg = MyCmd.buildMsg(3, seq, tempData, true);
            sendCommand(msg);
        }
    }

    @Override
    public String getState(Context context) {
        return JSON.toJSON(mAttrMap).toString();
    }

    @Override
    public void parseDevAttrs(JSONObject data) throws JSONException {
        String json = JSONObject.toJSONString(data);
        MyLogUtil.e(MyLogUtil.APP, "【属性解析Data 字段】：" + json);

        // The data is serialised and parsed again into a plain map; only key "1" is acted on.
        Map<String, Object> map = JSON.parseObject(json);
        Set<Entry<String, Object>> entrySet = map.entrySet();
        Iterator<Entry<String, Object>> iterator = entrySet.iterator();
        while (iterator.hasNext()) {
            Entry<String, Object> next = iterator.next();
            String key = next.getKey();
            Object value = next.getValue();
            if ("1".equals(key)) {
                // The cast requires an Integer value; any other JSON type for "1" throws
                // ClassCastException.
                setTurnOn((int) value);
                // The last argument is -1 when online and 1 when offline; the same encoding is
                // used in SetDevAttr.
                BulbEvent.SendDeviceStateChanged(getDeviceId(), null, mTurnOn, IsOnline() ? -1 : 1);
                MyLogUtil.e(MyLogUtil.APP, "设置状态：" + value);
            }
        }
    }

    /**
     * Every key must be a numeric string: Integer.parseInt throws NumberFormatException after that
     * key's value is already stored in mAttrMap.
     */
    public void SetDevAttr(String seq, Map<String, Object> data) {
        if (data == null)
            return;

        boolean fromMini = false;
        if (Globals.MiniDevice == null || Globals.MiniDevice.getDeviceId() == null) {
            fromMini = false;
        } else {
            fromMini = Globals.MiniDevice.getDeviceId().equals(getDeviceId());
        }

        List<Integer> attrList = new ArrayList<Integer>();
        for (String key : data.keySet()) {
            if (key.equals("1"))
                setTurnOn((int) data.get(key));

            mAttrMap.put(key, data.get(key));
            attrList.add(Integer.parseInt(key));
        }

        MyLogUtil.e(MyLogUtil.BtAttr, "=== 【设备_属性_解析】 ====> 3.更新属性" + ",  SendToMini= " + fromMini);
        // Called once per SetDevAttr, so the stored hash always reflects the latest update. The
        // native event fires only when name, level or online status differ from the previous call.
        if (IsSimpleStateChanged()) {
            int online = IsOnline() ? -1 : 1;
            BulbEvent.SendDeviceStateChanged(getDeviceId(), null, mTurnOn, online);
            MyLogUtil.e(MyLogUtil.BtAttr, "=== 【设备_属性_解析】 ====> 4.更新原生界面" + ",  DeviceId= " + getDeviceId());
        }

        if (fromMini) {
            Map<String, Object> msgMap = new HashMap<String, Object>();
            msgMap.put("data", JSON.toJSON(data));

            Map<String, Object> temp = new HashMap<>();
            temp.put("device_id", getDeviceId());
            temp.put("msg", JSON.toJSON(msgMap));

            MyLogUtil.e("李明", "cmd=      " + seq);
            // seq "02" maps to cmd 2, "03" to 3 and "0A" or "0a" to 10. Any other seq sends the
            // message without a cmd field, and a null seq throws here.
            if (seq.equals("02"))
                temp.put("cmd", 2);
            else if (seq.equals("03"))
                temp.put("cmd", 3);
            else if (seq.equals("0A") || seq.equals("0a"))
                temp.put("cmd", 10);

            String infoStr = JSON.toJSON(temp).toString();
            MyLogUtil.e("李明", "=== 【设备_属性_解析】 ====> 4.更新原生界面      " + infoStr);
            MyLogUtil.e(MyLogUtil.BtAttr, "=== 【设备_属性_解析】 ====> 4.推送到小程序" + ",  InfoStr= " + infoStr);
            // The payload looks like {"device_id":..., "msg":{"data":{...}}, "cmd":n} and is sent
            // as the "getDeviceData" action.
            MyServices.getInstance().sendAction("getDeviceData", infoStr);
        }//if(fromMini)
    }

    // 比较名称、开关、在线状态的 MD5 是否变化
    public boolean IsSimpleStateChanged() {
        // The first call, while lastSimpleMd5 is null, reports a change. Each call stores the hash
        // of name, level and online, e.g. "Lamp255true".
        if (lastSimpleMd5 == null) {
            lastSimpleMd5 = Utils.encodeMD5(getDeviceName() + mTurnOn + IsOnline());
            return true;
        } else {
            String md5 = Utils.encodeMD5(getDeviceName() + mTurnOn + IsOnline());
            boolean changed = !TextUtils.equals(lastSimpleMd5, md5);
            lastSimpleMd5 = md5;
            return changed;
        }
    }
}
