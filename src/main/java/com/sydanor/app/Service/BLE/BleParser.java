/*
 * Decodes hex-encoded packets from BLE devices and applies them to the app's device model.
 * parseBleDatas reads the first byte as a command. Device-info replies build or update a
 * BaseDevInfo and register the address with DeviceManager, HeartbeatManager and BleDelegate.
 * Provisioning results either mark a known device online or start a bind. Attribute reports go to
 * parseDevAttr, which turns data points into a map for the Device. OTA acknowledgements request
 * the next firmware chunk, and reset and heartbeat replies update online state. The device-info
 * branch writes a per-address firmware map that the provisioning branch reads.
 */
package com.sydanor.app.Service.BLE;

import android.content.Context;
import android.util.Log;

import cn.com.heaton.blelibrary.ble.model.BleDevice;

import com.alibaba.fastjson.JSON;
import com.sydanor.app.Activity.MainActivity;
import com.sydanor.app.Base.BleDelegate;
import com.sydanor.app.Bean.BleDevInfo;
import com.sydanor.app.Bean.Device;
import com.sydanor.app.Bean.New.BaseDevInfo;
import com.sydanor.app.Bean.New.BaseDevice;
import com.sydanor.app.Bean.New.DevMode;
import com.sydanor.app.Device.DeviceManager;
import com.sydanor.app.Event.BaseEventModel;
import com.sydanor.app.Event.BulbEvent;
import com.sydanor.app.Global.GlobalApplication;
import com.sydanor.app.Global.Globals;
import com.sydanor.app.Network.Http.HttpDelegate;
import com.sydanor.app.Utils.MapUtils;
import com.sydanor.app.Utils.MyLogUtil;
import com.sydanor.app.Utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pers.julio.notepad.SuperUtils.Conversion;

public class BleParser {

    /**
     * Lazily created singleton; volatile together with the double null check in getInstance lets
     * only one instance be published across threads.
     */
    private static volatile BleParser mBleParser;
    private Context mContext;
    /**
     * Firmware version string per BLE address, written by the 00 branch and read back by the 01
     * branch when binding, so a bind sends a firmware value only if the info reply for that
     * address was parsed earlier.
     */
    private Map<String, String> mFirmwareMap = new HashMap<>();

    public static BleParser getInstance() {
        if (mBleParser == null) {
            synchronized (BleParser.class) {
                if (mBleParser == null) {
                    mBleParser = new BleParser();
                }
            }
        }
        return mBleParser;
    }

    /**
     * Returns true only when a branch fully handled the packet; short packets, unknown commands,
     * non-success result bytes and missing scan info return false. Command bytes are compared as
     * uppercase text, so "0a" would not reach the attribute branch.
     */
    public boolean parseBleDatas(BleDevice bleDevice, String originHex) {
        boolean blnIsHandle = false;
        // At least two hex characters are needed to read the command byte; null or shorter input
        // is rejected before bleDevice is touched.
        if (originHex == null || originHex.length() < 2) return false;
        String cmdHex = originHex.substring(0, 2);
        MyLogUtil.e("王小二", "数据111111      " + cmdHex);
        String bleAddress = bleDevice.getBleAddress();
        MyLogUtil.e(MyLogUtil.BtPkg, "=== \n\n\n***********************************【解析蓝牙数据】***********************************  CmdHex= " + cmdHex + ", " + bleAddress);
        MyLogUtil.e("dev2", "=== \n    ***********************************【解析蓝牙数据】***********************************  CmdHex= " + cmdHex + ", " + bleAddress + ", 时间: " + Globals.Formatter2.format(new Date()));
        if (cmdHex.equals("00")) { // 获取设备信息

            // The fixed layout is 34 bytes: command, length, result, 10-byte device id, 1-byte
            // product type, 4-byte software version, 4-byte hardware version, 6-byte MAC and
            // 6-byte product id, ending at hex offset 68.
            if (originHex.length() < 68) return false;
            Integer length = Integer.parseInt(originHex.substring(2, 4), 16); // 指令负载长度
            String resHex = originHex.substring(4, 6);         // 回复标志
            String deviceIdHex = originHex.substring(6, 26);
            String productTypeHex = originHex.substring(26, 28);
            String softVerHex = originHex.substring(28, 36);
            String hardVerHex = originHex.substring(36, 44);
            String MacHex = originHex.substring(44, 56);
            String pidHex = originHex.substring(56, 68);


            Log.e("王小二", "CMD_0===【蓝牙_整包_解析】==>CmdHex= " + cmdHex + ", resHex= " + resHex + ", didHex= " + deviceIdHex + ", typeHex= " + productTypeHex +
                    ", hexSv= " + softVerHex + ", hexHv= " + hardVerHex + ", MacHex= " + MacHex + ", pidHex= " + pidHex);

            MyLogUtil.e(MyLogUtil.BtPkg, "===【蓝牙_整包_解析】==>CmdHex= " + cmdHex + ", resHex= " + resHex + ", didHex= " + deviceIdHex + ", typeHex= " + productTypeHex +
                    ", hexSv= " + softVerHex + ", hexHv= " + hardVerHex + ", MacHex= " + MacHex + ", pidHex= " + pidHex);

            // These three registrations happen before the result byte is checked, so even a failed
            // info reply maps the address to the id and refreshes the heartbeat.
            DeviceManager.getInstance().putAddrToDevIdItem(bleAddress, deviceIdHex);
            HeartbeatManager.getInstance().KeepAlive(deviceIdHex);
            BleDelegate.getInstance().addBleDeviceToMap(deviceIdHex, bleDevice);

            if (resHex.equals("00")) {
                // An owned device is preferred; a shared device is only looked up when no owned
                // one has this id.
                BaseDevice bleDev = DeviceManager.getInstance().getDeviceById(deviceIdHex);
                if (bleDev == null) {
                    bleDev = DeviceManager.getInstance().getShareDevById(deviceIdHex);
                }

                if (bleDev != null) {
                    MyLogUtil.e(MyLogUtil.BtPkg, "===【设备信息获取】 成功 ==> 列表设备  DeviceId= " + bleDev.getDeviceId() + " ===> DeviceName= " + bleDev.getDeviceName());
                }

                boolean blnIsExistDev = (bleDev != null);
                BaseDevInfo bleDevInfo;
                if (bleDev == null) {
                    bleDevInfo = new BaseDevInfo();
                } else {
                    bleDevInfo = bleDev.getBaseDevInfo();
                }
                bleDevInfo.mProductId = Conversion.StrHexToStr(pidHex);
                bleDevInfo.mProductType = productTypeHex;
                bleDevInfo.mDeviceId = deviceIdHex;
                // A name already set on an existing device is kept; only an empty or null name is
                // replaced by the type derived from the product id.
                if (bleDevInfo.mDeviceName == null || "".equals(bleDevInfo.mDeviceName))
                {
                    bleDevInfo.mDeviceName = DevMode.GetDevTypeByPid(bleDevInfo.mProductId);
                }
                bleDevInfo.mDeviceMac = MacHex;
                // A known device keeps its stored key; a new one gets a key derived from the
                // reported MAC, the same derivation the 01 branch uses for its bind key.
                bleDevInfo.mDeviceKey = (blnIsExistDev) ? bleDev.getDeviceKey() : BaseDevice.GetKey(bleDevInfo.mDeviceMac);
                bleDevInfo.mSoftVer = Conversion.StrHexToStr(softVerHex);
                bleDevInfo.mHardVer = Conversion.StrHexToStr(hardVerHex);
                bleDevInfo.mDevTypeId = DevMode.GetDevTypeByPid(bleDevInfo.mProductId);
                Log.e("王小二", "CMD_0parseBleDatas: " + bleDevInfo.mProductType);

                // Product type "02" skips the version conversion, so mFirmware keeps whatever the
                // existing or new BaseDevInfo already held, and that value is what goes into
                // mFirmwareMap below.
                if (!"02".equals(bleDevInfo.mProductType)) {

                    bleDevInfo.mFirmware = conversion(softVerHex);
                }
                MapUtils.Put(mFirmwareMap, bleAddress, bleDevInfo.mFirmware); // 存储固件信息

                // createDevice0 is only tried for unknown ids, and a null result is logged but
                // still counts as handled because blnIsHandle is set afterwards.
                if (bleDev == null) bleDev = DeviceManager.getInstance().createDevice0(bleDevInfo);

                if (bleDev == null) {
                    MyLogUtil.e(MyLogUtil.BtPkg, "=== 【设备信息获取】 失败 --------BaseDevice为null: " + bleAddress + " ===> DevId= " + deviceIdHex + ", DevName= " + bleDevInfo.mDeviceName);
                } else {
                    bleDev.setBleDevice(bleDevice);
                    // Stores the scan record for this address; the 01, 02/03/0A, 04 and 08
                    // branches read it back through GetBleScanInfo and return false when none
                    // exists.
                    BleDelegate.getInstance().SetBleScanInfo(bleAddress, bleDevInfo.getProductId(), productTypeHex, deviceIdHex, MacHex, null);
                    if (!"02".equals(bleDevInfo.mProductType))
                    {
                        HttpDelegate.getInstance().PostFwUpgrade(bleDevInfo.mDeviceId, bleDevInfo.mFirmware);
                        Log.e("接口检查", "PostFwUpgrade: "+ bleDevInfo.mDeviceId +  bleDevInfo.mFirmware);
                    }
                    MyLogUtil.e(MyLogUtil.BtPkg, "===【设备信息获取】 成功 +++++++++++++++++++++++++ Address= " + bleAddress + " ===> DevId= " + deviceIdHex + ", DevName= " + bleDevInfo.mDeviceName);
                }
                blnIsHandle = true;
            } else {
                MyLogUtil.e(MyLogUtil.BtPkg, "=== 【设备信息获取】 失败  Res= " + resHex + ", Address= " + bleAddress);
            }
        } else if (cmdHex.equals("01")) {   // 设备配网的结果

            // Only command, length and result bytes are needed here; everything else about the
            // device comes from the scan record saved earlier.
            if (originHex.length() < 6) return false;
            Integer length = Integer.parseInt(originHex.substring(2, 4), 16);
            String resHex = originHex.substring(4, 6);
            if (!resHex.equals("00")) {      // 失败
                MyLogUtil.e(MyLogUtil.BtPkg, "=== 【蓝牙_配网】 失败  Res= " + resHex + ", Address= " + bleAddress);
                return false;
            }

            MyLogUtil.e("【Test", "========= 结束设备配网(移除): " + bleDevice.getBleAddress());
            // The device leaves the pending-bind list as soon as provisioning reports success,
            // before the scan record is checked.
            BleDelegate.getInstance().RemoveBleDevToBind(bleDevice); // 配网成功，从列表移除

            MyLogUtil.e(MyLogUtil.BtPkg, "=== 【蓝牙_配网】 设备绑定==> 成功  Address= " + bleAddress);
            BleDevInfo devInfo = BleDelegate.getInstance().GetBleScanInfo(bleAddress);
            if (devInfo == null) return false;
            String devId = devInfo.mDevId;
            String pid = devInfo.mProductId;
            String productType = devInfo.mProductType;
            String devName = devInfo.mDevName;
            DeviceManager.getInstance().putAddrToDevIdItem(bleAddress, devId);
            HeartbeatManager.getInstance().KeepAlive(devId);
            BleDelegate.getInstance().addBleDeviceToMap(devId, bleDevice);

            boolean blnIsShare = false;
            BaseDevice bleDev = DeviceManager.getInstance().getDeviceById(devId);
            if (bleDev == null) {
                bleDev = DeviceManager.getInstance().getShareDevById(devId);
                if (bleDev != null) blnIsShare = true;
            }

            BleDevInfo bleDevInfo = BleDelegate.getInstance().mBleScanInfoMap.get(bleDevice.getBleAddress());
            // Key derived from the scanned MAC, compared with the stored device key to decide
            // whether the device must be bound again.
            String bindKey = BaseDevice.GetKey(devInfo.mDevMac);
            // Bind is needed for unknown ids and for owned devices whose stored key differs;
            // shared devices and owned devices with a matching key are treated as already bound
            // and just come online.
            boolean blnCanbeBind = false;
            if (bleDev == null) {
                blnCanbeBind = true;
            } else {
                String devkey = bleDev.getDeviceKey();
                if (blnIsShare) blnCanbeBind = false;
                else blnCanbeBind = (!bindKey.equals(devkey));
                MyLogUtil.e("【Test", "=== 【蓝牙_配网包】 ====>  列表已经存在设备 DevId= " + devId + ", BindKey= " + bindKey + ", DevKey= " + devkey + ", 需要重新绑定= " + blnCanbeBind);
            }

            // Already-bound path: attach the live BLE handle, report the current firmware, request
            // attributes for the supported data points and broadcast the device id.
            if (!blnCanbeBind) { // 绑定检测：BindKey是否相同
                bleDev.setBleDevice(bleDevice);
                HttpDelegate.getInstance().PostFwUpgrade(bleDev.getDeviceId(), bleDev.getFirmware());
                BleDelegate.getInstance().GetBleTunOnAttrs(bleDevice, bleDev.getSupportDpIds());
                HashMap map = new HashMap();
                map.put("device_id", bleDev.getDeviceId());
                BulbEvent.sendEvent(new BaseEventModel<HashMap>(3145731, map));
                MyLogUtil.e("【Test", "=== 【蓝牙_配网包】 ====> 我的设备已上线 DevId= " + devId + ", DevName= " + devName + ", ProductId= " + pid + ", DevKey= " + bindKey);
                MyLogUtil.e(MyLogUtil.BtPkg, "=== 【蓝牙_配网包】 ====> 我的设备已上线 DevId= " + devId + ", DevName= " + devName + ", ProductId= " + pid + ", DevKey= " + bindKey);
            } else {
                // Product type "02" does not bind over HTTP here; it hands address, id and key to
                // an event whose code depends on Globals.IsConfigureNew.
                if ("02".equals(productType))
                {
                    MyLogUtil.e("【Test", "========= Wifi_Ble_结束服务绑定, 启动设备发现: DevKey= " + bindKey + ",  Address= " + bleAddress);
                    MyLogUtil.e(MyLogUtil.BtPkg, "========= Wifi_Ble_结束服务绑定, 启动设备发现: DevKey= " + bindKey + ",  Address= " + bleAddress);
                    HashMap _map1 = new HashMap();
                    _map1.put("ble_address", bleAddress);
                    _map1.put("device_id", devId);
                    _map1.put("device_key", bindKey);
                    if(Globals.IsConfigureNew){
                        BulbEvent.sendEvent(new BaseEventModel<>(3145729,_map1));

                    }else {
                        BulbEvent.sendEvent(new BaseEventModel<HashMap>(3145728, _map1));
                    }
                } else {
                    MyLogUtil.e("【Test", "--------- Ble_开始服务绑定: DevKey= " + bindKey + ",  Address= " + bleAddress);
                    MyLogUtil.e(MyLogUtil.BtPkg, "=== 【蓝牙_配网包】 ====> 开启服务器绑定 DevId= " + devId + ", DevName= " + devName + ", ProductId= " + pid + ", DevKey= " + bindKey);
                    MyLogUtil.e(MyLogUtil.Bt, "======================== 我的设备 ====> devName= 开启服务绑定 " + devId + ", productId= " + pid + ", devBindKey= " + bindKey);

                    // May be null when no 00 reply was parsed for this address, since mFirmwareMap
                    // is only filled there.
                    String fireware = (String) MapUtils.Get(mFirmwareMap, bleAddress);
                    if(!devId.equals("00000000000000000000"))
                        {
                            boolean blnNet = NetworkUtils.isNetworkAvailable(GlobalApplication.getContext());
                            MyLogUtil.e(MyLogUtil.Bt,"开始绑定设备    "+ devId+"  "+fireware +"    "+blnNet);
                            // With a network the bind goes straight to the server; without one the
                            // bind data, including pid, product type and name, is passed on in an
                            // event instead.
                            if (blnNet) {  // 有网
                                HttpDelegate.getInstance().BindDevice(devId, pid, bindKey, fireware);
                            } else {        // 没网
                                HashMap map1 = new HashMap();
                                map1.put("ble_address", bleAddress);
                                map1.put("device_id", devId);
                                map1.put("device_key", bindKey);
                                map1.put("pid", pid);
                                map1.put("productType", productType);
                                map1.put("devName",devName);
                                MyLogUtil.e(MyLogUtil.Bt,"进入没网状态   "+ blnNet);
                                BulbEvent.sendEvent(new BaseEventModel<HashMap>(3145732, map1));
                            }
                    }
                }
            }

            blnIsHandle = true;

        } else if (cmdHex.equals("02") || cmdHex.equals("03") || cmdHex.equals("0A")) { // 解析设备属性

            // Attribute packets carry no device id, so the id comes from the scan record; a record
            // missing id or product type stops parsing.
            BleDevInfo bleDevInfo = BleDelegate.getInstance().GetBleScanInfo(bleAddress);
            if (bleDevInfo == null || bleDevInfo.mDevId == null || bleDevInfo.mProductType == null) return false;
            HeartbeatManager.getInstance().KeepAlive(bleDevInfo.mDevId);
            MyLogUtil.e("王小二","数据      "+originHex+"  "+cmdHex);
            blnIsHandle = parseDevAttr(bleDevInfo.mDevId, originHex);
        } else if (cmdHex.equals("05"))      // Ota升级
        {
            // Called for every 05 packet, before the length check, so even a malformed reply ends
            // handling of the current OTA chunk.
            BleDelegate.getInstance().SetOtaPkgsHandleOver();

            if (originHex.length() < 6) return false;
            String resHex = originHex.substring(4, 6);
            MainActivity mainActivity = GlobalApplication.getMainActivity();
            // Success also needs a two-byte chunk number at hex offsets 6 to 10; a "00" result in
            // a shorter packet is treated as failure and stops the upgrade.
            if (resHex.equals("00") && originHex.length() >= 10) {   // 成功
                String pkgHigh = originHex.substring(6, 8);
                String pkgLow = originHex.substring(8, 10);
                // High byte then low byte, e.g. "80" and "12" give 0x8012.
                Integer pkg = Integer.parseInt(pkgHigh + pkgLow, 16);
                BleDelegate.getInstance().NotifyOtaPkgResponse(mainActivity.getOtaFrag(), pkg);

                // Top bit marks the final chunk: 0x8012 logs chunk 18 and stops the upgrade as
                // successful, while 0x0012 asks UpgradeFirmware for chunk 19.
                if ((pkg & 0x8000) == 0x8000) {     // 最高位为完成标志
                    Integer startCur = pkg - 0x8000;
                    MyLogUtil.e("BK升级", "【已完成】 PkgHex= " + pkgHigh + pkgLow + "= " + startCur + ",  Address= " + bleAddress);
                    MyLogUtil.e("【包序", "【已完成】 PkgHex= " + pkgHigh + pkgLow + "= " + startCur + ",  Address= " + bleAddress);
                    MyLogUtil.e(MyLogUtil.OTA, "=== 【OTA 升级】 成功  ========= 结束,  Address= " + bleAddress);
                    MyLogUtil.e("BK升级", "=== 【OTA 升级】 成功  ========= 结束,  Address= " + bleAddress);
                    BleDelegate.getInstance().stopUpgradeFireware(mainActivity.getOtaFrag(), true);
                } else {
                    MyLogUtil.e("【包序", "【已响应】 PkgHex= " + pkgHigh + pkgLow + "= " + pkg + ", Data= " + originHex + ",  Address= " + bleAddress);
                    MyLogUtil.e("BK升级", "【已响应】 PkgHex= " + pkgHigh + pkgLow + "= " + pkg + ", Data= " + originHex + ",  Address= " + bleAddress);
                    Integer pkgDest = pkg + 1;
                    MyLogUtil.e(MyLogUtil.OTA, "【OTA 升级】 子包已响应, 继续发送_ " + pkgDest + ",  Address= " + bleAddress);
                    MyLogUtil.e("BK升级", "【OTA 升级】 子包已响应, 继续发送_ " + pkgDest + ",  Address= " + bleAddress);
                    BleDelegate.getInstance().UpgradeFirmware(bleDevice, pkgDest, mainActivity.getOtaFrag());
                }
                blnIsHandle = true;
            } else {     // 失败
                MyLogUtil.e("BK升级", "=== 【OTA 升级】 失败  --------- 终止, Address= " + bleAddress);
                MyLogUtil.e(MyLogUtil.OTA, "=== 【OTA 升级】 失败  --------- 终止, Address= " + bleAddress);
                BleDelegate.getInstance().stopUpgradeFireware(mainActivity.getOtaFrag(), false);
                blnIsHandle = false;
            }
        } else if (cmdHex.equals("04")) {        // 设备重置

            if (originHex.length() < 6) return false;
            Integer length = Integer.parseInt(originHex.substring(2, 4), 16);
            String resHex = originHex.substring(4, 6);
            // Reset reports success with result "01", unlike the other commands, which use "00".
            if (resHex.equals("01")) {
                MyLogUtil.e(MyLogUtil.BtPkg, "=== 【重置 设备】 成功  Res= " + resHex + ", Address= " + bleAddress);
                BleDevInfo bleDevInfo = BleDelegate.getInstance().GetBleScanInfo(bleAddress);
                if (bleDevInfo == null) return false;
                // A reset device is marked offline and its heartbeat timestamp dropped, so it is
                // not kept alive until it reports again.
                DeviceManager.getInstance().setDevOnline(bleDevInfo.mDevId, false);
                HeartbeatManager.getInstance().removeHeartTimestamp(bleDevInfo.mDevId);
                blnIsHandle = true;
            } else {
                MyLogUtil.e(MyLogUtil.BtPkg, "=== 【重置 设备】 失败  Res= " + resHex + ", Address= " + bleAddress);
            }

        } else if (cmdHex.equals("08")) {    // 保持心跳包，获取时间戳
            if (originHex.length() < 4) return false;
            Integer length = Integer.parseInt(originHex.substring(2, 4), 16);
            // The length byte counts timestamp bytes, e.g. "0804" needs 8 more hex characters; a
            // shorter packet is rejected before substring could throw.
            if (4 + length * 2 > originHex.length()) return false;
            String timeStampHex = originHex.substring(4, 4 + length * 2);
            Integer timeStamp = Conversion.LitStrHexToInt(timeStampHex);

            BleDevInfo bleDevInfo = BleDelegate.getInstance().GetBleScanInfo(bleAddress);
            if (bleDevInfo == null) return false;
            String devId = bleDevInfo.mDevId;
            MyLogUtil.e(MyLogUtil.BtPkg, "=== 【保持 心跳】 DevId= " + devId + ", TimeStamp= " + timeStampHex + ", Address= " + bleAddress);
            HeartbeatManager.getInstance().KeepAlive(devId);
            blnIsHandle = true;
        }

        return blnIsHandle;
    }

    /**
     * Returns false when the id is null, when filtering is on and no supported data points are
     * known, or when no owned or shared device has the id; otherwise hands the parsed map to the
     * device and returns true.
     */
    private boolean parseDevAttr(String devId, String originHex) {
        if (devId == null) return false;

        List<String> listSupportDpIds = null;
        // With filtering on, only data points in the device's supported list are kept; each id is
        // formatted as two hex characters so it can be compared with the hex read from the packet.
        if (Globals.IsDpIdFilter) { // 是否由App过滤DpId
            List<Integer> listDpIds = DeviceManager.getInstance().getSupportDpIdList(devId);
            if (listDpIds == null || listDpIds.size() <= 0)
                return false;

            listSupportDpIds = new ArrayList<>();
            for (int i = 0, cnt = listDpIds.size(); i < cnt; i++) {
                String dpIdHex = Conversion.IntToHexStr(listDpIds.get(i), 2);
                listSupportDpIds.add(dpIdHex);
            }

            MyLogUtil.e(MyLogUtil.BtAttr, "=== 【设备_属性_解析】 ======= App过滤, SupportDpIds:" + JSON.toJSON(listDpIds).toString());
        } else {
            MyLogUtil.e(MyLogUtil.BtAttr, "=== 【设备_属性_解析】 ======= App不过滤,透传DpId =======");
        }

        // Keys are decimal data point ids as strings, values are Integer for values of up to 4
        // bytes and the raw hex string for longer ones.
        Map<String, Object> mapAttrs = new HashMap<>();
        // Parsing starts after the command byte. Each record is a length byte counting the id plus
        // value, an id byte, then the value. For "020214010000": i=2 reads length 2 (valueLen 1),
        // id "14" (key "20"), value "01", then i jumps to 10; two characters remain, so the id is
        // read from offset 10 as "00" and the loop ends.
        for (Integer i = 2, len = originHex.length(); i < len; ) {
            if (len - i < 2) break;
            Integer valueLen = Integer.parseInt(originHex.substring(i, i + 2), 16) - 1; // 减1：减去DpId的字节数(1Byte = 2Hex)

            String dpIdHex = null;  // 设备结束标志：单独解析
            // With fewer than four characters left there is no id byte, so the length byte itself
            // is taken as the id and a trailing "00" acts as the end marker.
            if (len - i < 4) {
                dpIdHex = originHex.substring(i, i + 2);
            } else {
                dpIdHex = originHex.substring(i + 2, i + 4);     // 长度字节之后为DpId
            }
            i += 4;
            String dpId = Integer.toString(Integer.parseInt(dpIdHex, 16));


            if (dpIdHex.equals("00")) {
                MyLogUtil.e(MyLogUtil.BtAttr, "=== 【设备_属性_解析】 ------------------------------------------------> 结束");
                break;
            } else if (valueLen < 0 || i + valueLen * 2 > len) {
                break;
            } else {
                if (Globals.IsDpIdFilter) { // app过滤才会用到
                    // An unsupported id is skipped, but i still advances past its value below, so
                    // later records stay aligned.
                    if (listSupportDpIds.contains(dpIdHex)) {
                        String valueHex = originHex.substring(i, i + valueLen * 2);
                        if (valueHex.length() <= 8)     // value不超过8Hex时按整数解析
                        {
                            Integer lsyHexToInt = Conversion.LitStrHexToInt(valueHex);
                            mapAttrs.put(dpId, lsyHexToInt);
                            MyLogUtil.e(MyLogUtil.BtAttr, "=== 【设备_属性_解析】 ====> 校验:DP_" + dpId + " ==> " + valueHex + "(" + lsyHexToInt + "), ValueLen= " + valueLen);
                        } else {
                            mapAttrs.put(dpId, valueHex);
                            MyLogUtil.e(MyLogUtil.BtAttr, "=== 【设备_属性_解析】 ====> 校验:DP_" + dpId + " ==> " + valueHex + ", ValueLen= " + valueLen);
                        }
                    } else {
                        MyLogUtil.e(MyLogUtil.BtAttr, "=== 【设备_属性_解析】 ====> 不支持的DpId= " + dpId);
                    }
                } else {
                    String valueHex = originHex.substring(i, i + valueLen * 2);
                    if (valueHex.length() <= 8)     // value不超过8Hex时按整数解析
                    {
                        Integer lsyHexToInt = Conversion.LitStrHexToInt(valueHex);
                        mapAttrs.put(dpId, lsyHexToInt);
                        MyLogUtil.e(MyLogUtil.BtAttr, "=== 【设备_属性_解析】 ====> 校验:DP_" + dpId + " ==> " + valueHex + "(" + lsyHexToInt + "), ValueLen= " + valueLen);
                    } else {
                        mapAttrs.put(dpId, valueHex);
                        MyLogUtil.e(MyLogUtil.BtAttr, "=== 【设备_属性_解析】 ====> 校验:DP_" + dpId + " ==> " + valueHex + ", ValueLen= " + valueLen);
                    }
                }

                // Moves past the value and one further byte; in the trace above the value ends at
                // offset 8 and the next record is read at offset 10.
                i += valueLen * 2 + 2;
            }
        }

        MyLogUtil.e(MyLogUtil.BtAttr, "=== 【设备_属性_解析】 ====> 1.解析完成,  DevId= " + devId);

        BaseDevice bleDev = DeviceManager.getInstance().getDeviceById(devId);
        if (bleDev == null) bleDev = DeviceManager.getInstance().getShareDevById(devId);

        if (bleDev == null) {
            return false;
        } else {
            // Assumes every device found here is a Device; another BaseDevice subtype would throw
            // ClassCastException.
            Device device = (Device) bleDev;

            String cmdHex=originHex.substring(0, 2);
            MyLogUtil.e("王小二","cmd=      " +cmdHex+"   "+originHex);
            MyLogUtil.e(MyLogUtil.BtAttr, "=== 【设备_属性_解析】 ====> 2.发现设备,  DevName= " + bleDev.getDeviceName() + " substring  "+originHex.substring(0, 2));
            // The command byte ("02", "03" or "0A") goes with the map so the device can tell the
            // kinds of attribute report apart.
            device.SetDevAttr(originHex.substring(0, 2),mapAttrs);
            MyLogUtil.e(MyLogUtil.BtAttr, "=== 【设备_属性_解析】 =============================================> 解析结束, DeviceName= " + bleDev.getDeviceName());
        }

        return true;
    }


    /**
     * Reads the first three byte pairs as decimal numbers and joins them in reverse order, e.g.
     * "010203…" gives "3.2.1". A pair containing a-f characters makes Integer.valueOf throw
     * NumberFormatException, and input shorter than six characters makes substring throw.
     */
    private String conversion(String s) { // 版本号按字节倒序拼接
        int p1 = Integer.valueOf(s.substring(0, 2)) * 1;
        int p2 = Integer.valueOf(s.substring(2, 4)) * 1;
        int p3 = Integer.valueOf(s.substring(4, 6)) * 1;
        Log.e("蓝牙解析",p1+"  "+p2+" "+p3);
        return String.valueOf(p3+"."+p2+"."+p1);
    }

}
