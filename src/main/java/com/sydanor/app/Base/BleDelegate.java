/*
 * Singleton that turns BLE advertisements into bindable or already-owned devices, sends
 * configuration, attribute, heartbeat, reset and firmware packets, and reassembles notification
 * packets for BleParser. Scanning starts in StartScanTask and flows into mScanListener, which
 * parses service and manufacturer data, caches a BleDevInfo per address, binds owned devices
 * straight away and collects unprovisioned ones that tryToNotifyScanResult hands to the registered
 * IBindCallBack. Most send methods write at once when BleConnManager reports the device ready for
 * write; otherwise they start a connect and poll on a Handler, counting attempts per address in
 * mResendTimesMap up to RESEND_TIMES_MAX. Incoming notifications arrive at mBleConnListener, which
 * checks length, version and CRC before merging sub-packets. All state lives in plain HashMaps and
 * lists with no locking.
 */
package com.sydanor.app.Base;

import android.app.Activity;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;
import android.os.Handler;
import android.os.ParcelUuid;
import android.util.Log;
import android.util.SparseArray;

import cn.com.heaton.blelibrary.ble.callback.BleWriteEntityCallback;
import cn.com.heaton.blelibrary.ble.model.BleDevice;
import cn.com.heaton.blelibrary.ble.utils.UuidUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sydanor.app.Activity.MainActivity;
import com.sydanor.app.Bean.BleDevInfo;
import com.sydanor.app.Bean.New.BaseDevInfo;
import com.sydanor.app.Bean.New.BaseDevice;
import com.sydanor.app.Bean.UserBean;
import com.sydanor.app.Device.DeviceManager;
import com.sydanor.app.Event.BaseEventModel;
import com.sydanor.app.Event.BulbEvent;
import com.sydanor.app.Global.GlobalApplication;
import com.sydanor.app.Global.Globals;
import com.sydanor.app.Network.Http.HttpDelegate;
import com.sydanor.app.R;
import com.sydanor.app.Service.BLE.AutoPkgTask;
import com.sydanor.app.Service.BLE.BleCmd;
import com.sydanor.app.Service.BLE.BleConnManager;
import com.sydanor.app.Service.BLE.BleHelper;
import com.sydanor.app.Service.BLE.BleParser;
import com.sydanor.app.Service.BLE.BleScanManager;
import com.sydanor.app.Service.BLE.FlowScheduler;
import com.sydanor.app.Service.BLE.HeartbeatManager;
import com.sydanor.app.Service.BLE.IBleFirmwareUpgrade;
import com.sydanor.app.Utils.MapUtils;
import com.sydanor.app.Utils.MyLogUtil;
import com.sydanor.app.Utils.MySpUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pers.julio.notepad.SuperUtils.CRC8Util;
import pers.julio.notepad.SuperUtils.Conversion;
import pers.julio.notepad.SuperUtils.ScanRecordUtils;

public class BleDelegate {

    /**
     * Prefix put before multi-line log messages so the text after it starts on a fresh, indented
     * line.
     */
    public static final String Empty = "===\n    ";

    /** 【连接重发】最大次数 Max=20, 间隔时间 2s */
    public static final int
            RESEND_TIMES_MAX = 20,
            RE_SEND_INTERVAL = 2000,
            RE_SEND_DELAY = 1000;

    /**
     * Retry counter per BLE address, shared by every connect-then-send loop in this class. Each
     * operation resets its address to 0 when it schedules a retry, so two pending operations for
     * the same address share one budget of RESEND_TIMES_MAX checks.
     */
    private Map<String, Integer> mResendTimesMap = new HashMap<>();


    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile BleDelegate mBleDelegate;

    /**
     * Set to true when a scan begins and cleared in onScanFailed once a current activity exists.
     */
    private boolean showScanFaile;

    private boolean IsConfiging = false;

    //SET/GET 蓝牙设备 command
    private Map<String, BleDevice> mBleDeviceMap = new HashMap<>();

    //缓存 BLE设备信息
    public Map<String, BleDevInfo> mBleScanInfoMap = new HashMap<>();

    // 能配网的蓝牙设备列表
    private Map<String, BleDevice> mBleDevsCanBindNew = new HashMap<>();//通知后清除，用于UI显示
    /**
     * Devices offered to the bind UI. It is rebuilt from mBleDevsCanBindNew at the end of each
     * scan cycle, grown in real time as unprovisioned devices first appear, and handed out live by
     * getDeviceCanBind.
     */
    private Map<String, BleDevice> mBleDevsCanBind = new HashMap<>();

    // 试图绑定的蓝牙设备列表
    private Map<String, BleDevice> mBleDevsTryToBind = new HashMap<>();

    //查询信息、设置属性的时间记录
    private Map<String, Long> mGetDevInfoTimeMap = new HashMap<>();
    /**
     * Last attribute-write time in milliseconds per address; TryToSetBleDevAttrs uses it to let at
     * most one non-real-time write through per 3000 ms.
     */
    private Map<String, Long> mSetDevAttrTimeMap = new HashMap<>();

    //用于绑定蓝牙设备的列表
    public List<String> mDevKeyToBind = new ArrayList<>();
    /**
     * Selected BleDevice objects kept next to the keys in mDevKeyToBind by DevSetSelected and
     * DevSetUnSelected; duplicates can occur because add does not check membership.
     */
    private List<BleDevice> mBleDevToBind = new ArrayList<>();
    /**
     * Read through getScannedDevices and shrunk by DisConnected.
     */
    private List<BleDevice> mScannedDevices = new ArrayList<>();

    //是否撤消固件升级
    private boolean IsCancelUpgradeFirmware = false;

    /** 固件包数, 固件的原始字节数组 */
    private int mFwPkgSize = -1;
    /**
     * Firmware image stored by StartFwUpdata; toSendCmd_5 reads it for logging and to build
     * packages, so StartFwUpdata must run before any package is sent.
     */
    private byte[] mFirmwareBytes = null;

    /**
     * Send count for the current large OTA package; toSendCmd_5 sets it to 1 and its runnable
     * stops after the third write.
     */
    private int mReWritePkgsTaskTime = 0;

    /**
     * Separate handler for OTA re-writes so SetOtaPkgsHandleOver can clear them without touching
     * the retry loops on mHandler. Handler() binds to the looper of the thread that first calls
     * getInstance, so that thread must have one.
     */
    private Handler mReWriteHandler = new Handler();


    /**
     * 配置表模式：跳过特定的蓝牙设备
     * 特定的蓝牙设备，指的是为升级固件而连接的杰里OTA模式的蓝牙设备
     */
    private String mScanSkipDevAddress = null;
    /**
     * 配置表模式：蓝牙扫描 拼接日志
     */
    private StringBuilder mSb = null;

    /**
     * While true, onScanOver returns early, so the bind list is neither rebuilt nor announced at
     * cycle end; the per-device parsing in onScanning still runs.
     */
    private boolean IsPauseScan = false;

    /**
     * Receives scan events from BleScanManager. onScanBegin must run before devices are tracked,
     * because mSb, the per-cycle log that also serves as a seen set in onScanning, is created
     * there.
     */
    private BleScanManager.BleScanListener mScanListener = new BleScanManager.BleScanListener() {

        @Override
        public void onScanFailed(int errorCode) {
            if (showScanFaile) {
                Activity curAct = GlobalApplication.getActivity();
                if (curAct == null) {
                    return;
                }
                showScanFaile = false;
            }
        }

        @Override
        public void onScanBegin() {
            showScanFaile = true;
            // A fresh builder each cycle means an owned device is sent the bind command at most
            // once per cycle, since onScanning checks mSb for the address before binding.
            mSb = new StringBuilder();
        }

        @Override
        public void onScanOver(List<BleDevice> newDevices) {
            MyLogUtil.e(MyLogUtil.Bt,"--------------- onScanOver: "+IsPauseScan);
            if( IsPauseScan ){
                return;
            }

            //测试日志
            BulbEvent.SendScannedDev(mSb.toString());

            // The visible list is replaced by what was seen since the last notification, so
            // devices that stopped advertising drop out; mBleDevsCanBindNew itself is cleared
            // later in ToNotifyBindDevs.
            mBleDevsCanBind.clear();
            mBleDevsCanBind.putAll(mBleDevsCanBindNew);

            // Only the count and addresses of the newly seen devices are logged here.
            int size = mBleDevsCanBindNew.size();
            StringBuilder sb = new StringBuilder();
            Iterator<BleDevice> it = mBleDevsCanBindNew.values().iterator();
            while(it.hasNext()){
                BleDevice bleDev = it.next();
                sb.append(bleDev.getBleAddress());
                sb.append(", ");
            }

            String log = "NewScanDev: Size= "+(size)+": "+sb.toString();
            MyLogUtil.e(MyLogUtil.Bt,"NewScanDev: Size= "+(size)+": "+sb.toString());
            MyLogUtil.e("lmn",log);

            // runInUiThread is false, so the notification is posted through the current activity's
            // runOnUiThread rather than run inline.
            tryToNotifyScanResult(false,false);

        }

        @Override
        public void onScanning(BleDevice bleDevice, int rssi, byte[] scanRecord) {

            String address = bleDevice.getBleAddress();
            Log.e("蓝牙信号强度", "bangd:   "+rssi+"  "+bleDevice.getBleName());
            MyLogUtil.e(MyLogUtil.Bt,
                     Empty+"===【扫描到设备】"+" Address= "+address+", Rssi= "+rssi+"\n    ScanRecord= "+ScanRecordUtils.bytesToHex(scanRecord));

            // Parsing needs API 21 or later; on older versions every advertisement is ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ScanRecordUtils mScanRecord = ScanRecordUtils.parseFromBytes(scanRecord);
                byte[] specData = null;
                // Service data stored under the 16-bit UUID on this line, expanded to the 128-bit
                // base form; fewer than 14 bytes or none at all ends processing for this
                // advertisement.
                byte[] serviceData = mScanRecord.getServiceData(ParcelUuid.fromString(UuidUtils.uuid16To128("A201")));

                if (serviceData == null || serviceData.length < 14){
                    return;
                }

                MyLogUtil.e(MyLogUtil.Bt,"ServiceData=  "+ScanRecordUtils.bytesToHex(serviceData));

                // Service data layout: byte 0 packet id, byte 1 product type, bytes 2 to 7 product
                // id (hex turned into text by Conversion.StrHexToStr), bytes 8 to 13 MAC. With a
                // 14-byte payload the MAC fills exactly the last 6 bytes.
                String serviceId = ScanRecordUtils.bytesToHex(ScanRecordUtils.extractBytes(serviceData,0,1));  //广播包id
                String productType = ScanRecordUtils.bytesToHex(ScanRecordUtils.extractBytes(serviceData,1,1)); //产品类别
                String productId = Conversion.StrHexToStr( ScanRecordUtils.bytesToHex(ScanRecordUtils.extractBytes(serviceData,2,6)) ); //产品id
                String mac = ScanRecordUtils.bytesToHex(ScanRecordUtils.extractBytes(serviceData,8,6)); // MAC

                // Manufacturer data under id 0x80 needs at least 11 bytes: byte 0 is the status
                // and bytes 1 to 10 the device id, read as 20 hex characters.
                specData = mScanRecord.getManufacturerSpecificData(0x80);
                if (specData == null || specData.length < 11){
                    return;
                }
                MyLogUtil.e(MyLogUtil.Bt,"SpecificData= "+ScanRecordUtils.bytesToHex(specData));

                // Only bit 0 of the status byte is tested below to split provisioned from
                // unprovisioned devices.
                byte[] status = ScanRecordUtils.extractBytes(specData,0,1);  //设备状态(bit 0: 是否已配网)
                String devId = ScanRecordUtils.bytesToHex(ScanRecordUtils.extractBytes(specData,1,10)); // 设备id
                // The chip byte sits at offset 23, so it is read only when the data holds at least
                // 24 bytes; shorter records pass null, which SetBleScanInfo treats as keep the
                // cached value.
                String chip = specData.length >= 24 ? ScanRecordUtils.bytesToHex(ScanRecordUtils.extractBytes(specData,23,1)) : null; // 芯片

                // 缓存蓝牙设备信息
                SetBleScanInfo(address,productId,productType,devId,mac,chip);

                //判断设备是否SuportDevPids列表内
                if( Globals.SuportDevPids == null ){
                    // The supported product ids are read from preferences on first use and then
                    // cached in Globals.
                    Globals.SuportDevPids = MySpUtil.getSupportPids(GlobalApplication.getContext());
                }

                // Only supported products continue. For a supported product whose mode is not
                // stored locally, the mode is requested over HTTP and this advertisement is
                // otherwise dropped, so the device is only handled on a later advertisement.
                if( Globals.SuportDevPids.contains(productId) ){

                    if( MySpUtil.IsDevModeExist(GlobalApplication.getContext(),productId) ){

                        MyLogUtil.e(MyLogUtil.Bt,"===【解析广播包】: ===> 合法设备, Pid= "+productId);

                        // Scan info is already cached at this point; an address set by
                        // setScanSkipDevAddress is then skipped so a device being upgraded over
                        // the air is not bound automatically.
                        if( mScanSkipDevAddress != null && mScanSkipDevAddress.equals(address) ){
                            MyLogUtil.e(MyLogUtil.JL,"===【扫描到设备】: ===> 杰里OTA过程中不主动连接, Address= "+address);
                            return;
                        }

                        //判断是新设备还是已经存在于我的设备列表中
                        if(  (status[0] & 1) ==1  ){//已配网

                            // Status bit 0 set means provisioned: the device id is looked up among
                            // the user's own devices first, then among shared ones.
                            BaseDevice bleDev = DeviceManager.getInstance().getDeviceById(devId);
                            if( bleDev == null ){//获取分享的设备
                                bleDev = DeviceManager.getInstance().getShareDevById(devId);
                            }
                            if (bleDev != null) {
                                Log.e("蓝牙信号强度", "合法设备:   "+bleDevice.getBleName());
                                bangd(rssi,devId);
                                MyLogUtil.e(MyLogUtil.Bt,"======================== 我的设备 ====> devName= "+bleDev.getDeviceName()+
                                        ", devId= "+bleDev.getDeviceId()+", Address= "+address+"  "+bleDev.getDeviceKey());
                                // mSb doubles as a per-cycle seen set: the bind command goes out
                                // only if this cycle's log does not yet contain the address, and
                                // the address is appended right after.
                                if( mSb != null && !mSb.toString().contains(address) ){

                                    String devKey = bleDev.getDeviceKey();
                                    UserBean mUser = MySpUtil.getUser(GlobalApplication.getContext());
                                    String token = mUser != null ? mUser.getToken() : "";
                                    MyLogUtil.e("lmn1","===【扫描到设备】------------------------> 我的设备: "+
                                            address+", 去绑定 Time= "+Globals.Formatter2.format(new Date()));

                                    // Re-sends the Wi-Fi values held in Globals and the saved user
                                    // token together with the device's stored key; the token is an
                                    // empty string when no user is saved.
                                    ToBindBleDevice(bleDevice,devKey,Globals.CUR_SSID,Globals.CUR_SSID_PWD,Globals.CUR_BSSID,token);

                                    mSb.append("[已绑定]: "+address).append("---->Me \n");
                                }
                            }
                            else{

                                MyLogUtil.e(MyLogUtil.Bt,"------------------------ Other -------------------> devId= "+devId+", Address= "+address);

                                // A provisioned device that is neither owned nor shared is only
                                // logged, once per cycle.
                                if( mSb != null && !mSb.toString().contains(address) ){
                                    mSb.append("[已绑定]: "+address).append("-->Other\n");
                                }
                            }

                        }
                        else{//未配网想绑蓝牙

                        // Unprovisioned branch. A device first seen since the last notification
                        // goes into mBleDevsCanBindNew; if it is also new to the visible list it
                        // is added there and the callback is notified at once with realTime true
                        // instead of waiting for onScanOver.
                        if (!mBleDevsCanBindNew.containsKey(address)) {

                            mBleDevsCanBindNew.put(address, bleDevice);
                            MyLogUtil.e("lmn","---新增设备: "+address+", BindNew__Size: "+mBleDevsCanBindNew.size());

                            if (!mBleDevsCanBind.containsKey(address)) {

                                mBleDevsCanBind.put(address, bleDevice);
                                MyLogUtil.e("lmn","---新增设备: "+address+", BindList_Size: "+mBleDevsCanBind.size());

                                tryToNotifyScanResult(false,true);

                                Log.e("蓝牙信号强度", "合法设备:   "+bleDevice.getBleName());
                                bangd(rssi,devId);



                            }
                        }

                        // AddNowDevCanBindMap is a global map not cleared in this class, so event
                        // code 3145730 with the address is sent once per address for as long as
                        // that map keeps the entry.
                        if( !Globals.AddNowDevCanBindMap.containsKey(address) ){

                            Globals.AddNowDevCanBindMap.put(address, bleDevice);
                            MyLogUtil.e("lmn","---通知有新设备被扫描: "+address+", BindList_Size: "+Globals.AddNowDevCanBindMap.size());

                            //发送扫描结果
                            BulbEvent.sendEvent(new BaseEventModel<>(3145730, address));

                            Log.e("蓝牙信号强度", "合法设备:   "+bleDevice.getBleName());
                            bangd(rssi,devId);

                        }

                        // Unprovisioned devices are tagged in the cycle log once per address.
                        if( mSb != null && !mSb.toString().contains(address) ){
                            mSb.append("[待绑定]: "+address).append("=======>\n");
                        }

                        MyLogUtil.e(MyLogUtil.Bt,"======================== 未绑定设备 ===============>  devId= "+devId+", Address= "+address);
                        }

                    }
                    else {

                        HttpDelegate.getInstance().GetDevMode(productId);
                    }

                }
                else {
                    MyLogUtil.e(MyLogUtil.Bt,"===【解析广播包】 ===> 非法设备, Pid= "+productId);
                }

            } else {
                return;
            }
        }
    };


    //分包数据缓存
    private Map<String, SparseArray> mBleDevPkgMap = new HashMap<>();

    /**
     * Connection listener passed to every Connect call in this class and registered again by the
     * send helpers through AddBleConnListener, so notifications from devices written through here
     * reach onNotifyDataChanged.
     */
    public BleConnManager.BleSimpleConnectListener mBleConnListener = new BleConnManager.BleSimpleConnectListener() {

        @Override
        public void onNotifySuccess(BleDevice bleDevice) {

            MyLogUtil.e(MyLogUtil.Bt,"===【蓝牙_BleDelegate】===>连接成功后 开启通知, Address= "+bleDevice.toString());
        }

        @Override
        public void onNotifyDataChanged(BleDevice bleDev, BluetoothGattCharacteristic characteristic, String packet) {

            String address = bleDev.getBleAddress();

            MyLogUtil.e(MyLogUtil.BtPkg,"=== ==================================================【蓝牙包预解析】==================================================\n     Address= "
                     +address+",   响应包= "+packet);

            // Each notification is a 20-byte packet as a 40-character hex string: chars 0-1
            // protocol version, 2-3 sequence byte, 4-37 payload (17 bytes), 38-39 CRC-8 over the
            // first 19 bytes. A wrong length is dropped before the reassembly buffer is touched.
            if( packet.length() != 40 ){
                MyLogUtil.e(MyLogUtil.BtPkg,"===【蓝牙包预解析】====> 错误: 长度不对 len= "+packet.length());
                return;
            }

            //协议版本
            String Pv = packet.substring(0,2);
            if( !Pv.equals("01") ){
                MyLogUtil.e(MyLogUtil.BtPkg,"===【蓝牙包预解析】====> 错误: 协议版本 Pv= "+Pv);
                return;
            }

            //CRC_8 校验
            String CrcAPP = CRC8Util.GetCRC8FromHexStr(packet.substring(0,38));
            String CrcSer = packet.substring(38,40);
            if( !CrcAPP.equals(CrcSer) ){
                MyLogUtil.e(MyLogUtil.BtPkg,"===【蓝牙包预解析】====> 错误: CRC 校验  APP= "+CrcAPP+", Ser= "+CrcSer);
                return;
            }

            String content = packet.substring(4,38);

            // Sub-packets are buffered per address in a SparseArray keyed by the raw sequence
            // byte; SparseArray keeps keys sorted, so valueAt walks them in ascending order.
            SparseArray pkgArray = mBleDevPkgMap.get(address);
            if( pkgArray == null ){
                pkgArray = new SparseArray();
                mBleDevPkgMap.put(address,pkgArray);
            }

            String pkg_sn_hex = packet.substring(2,4);
            // Bit 7 of the sequence byte marks the last sub-packet and bits 0-6 give its index.
            // Example: 0x82 = 130 is the last packet with index 2, so 3 sub-packets are expected;
            // keyed as 0, 1 and 130 they still sort with the last one at the end.
            int pkg_sn = Integer.parseInt(pkg_sn_hex,16);
            pkgArray.put( pkg_sn  ,content );

            int mask = pkg_sn & 0x80;
            String LastSonStr = mask == 0x80 ?  "是" : "否";
            MyLogUtil.e(MyLogUtil.BtPkg,"===【分包数据】--> pkg_sn= "+pkg_sn_hex+", 包序号= "+(pkg_sn&0x7f)+", 末包= "+LastSonStr+",  数据= "+content);
            if( mask == 0x80 ){

                int pkgCnt = (pkg_sn & 0x7f ) + 1;

                StringBuilder sb = new StringBuilder();
                int size = pkgArray.size();
                for(int i=0; i<size; i++){
                    sb.append(pkgArray.valueAt(i));
                }

                // The buffer is cleared before the count check, so an incomplete set is discarded.
                // Example: if index 1 never arrived, 0x82 gives size 2 against pkgCnt 3 and
                // nothing is parsed. A repeated sequence byte overwrites its slot and does not
                // raise the count.
                pkgArray.clear();
                MyLogUtil.e(MyLogUtil.BtPkg,Empty+"===【整包数据】===>"+sb.toString()+", Size= "+size+", 子包数= "+pkgCnt);
                if( size != pkgCnt ){
                    return;
                }

                //解析蓝牙设备状态
                BleDelegate.getInstance().GetBleScanInfo(address);
                String statues = sb.toString();
                // Only a complete set reaches BleParser, as one string of concatenated payloads in
                // sequence order together with the device.
                BleParser.getInstance().parseBleDatas(bleDev,statues);

            }
        }
    };

    /**
     * 绑定蓝牙设备回调接口<br/>
     */
    public interface IBindCallBack{
        /**
         * Receives the current bindable map and its size, or 0 and null when that map is empty.
         */
        public void onNotify(int size, Map<String, BleDevice> mBleDevsCanBind);
    }

    private IBindCallBack mBindCallback = null;

    /**
     * When false, ToNotifyBindDevs returns at once and does not clear mBleDevsCanBindNew, so
     * devices keep accumulating there until notifications are enabled again.
     */
    private boolean mEnableNotify = true;

    /**
     * Used for string resources and runOnUiThread. It is set from the current activity when the
     * singleton is built, through parent's initializer, and refreshed in tryToNotifyScanResult
     * only when null.
     */
    private Activity mActivity ;

    /**
     * Main retry handler; like mReWriteHandler it binds to the looper of the thread that first
     * calls getInstance.
     */
    private Handler mHandler = new Handler();

    public interface ConfigListener{
        public void SetCurDevInfo(String devId);
    }
    private ConfigListener mConfigListener = null;



    /**
     * Private so the only instance comes from getInstance; registering with the event bus here
     * lets BaseBulbEvent receive events on the main thread.
     */
    private BleDelegate() {

        BulbEvent.register(this);
    }

    //设置配置状态
    public void setConfiging( boolean isConfiging ){
        IsConfiging = isConfiging;
    }

    public BleDevice getBleDevice( String address ){
        // Keys are lower-cased device ids as stored by addBleDeviceToMap, so the argument is a
        // device id in any case despite its name; a null argument throws on toLowerCase.
        BleDevice bleDevice = mBleDeviceMap.get( address.toLowerCase() );
        return bleDevice;
    }

    public void addBleDeviceToMap(String devId, BleDevice bleDevice){
        // Lower-casing the device id on store makes getBleDevice lookups case-insensitive.
        String devIdLit = devId.toLowerCase();
        mBleDeviceMap.put(devIdLit,bleDevice);
        String address = bleDevice.getBleAddress();
        MyLogUtil.e(MyLogUtil.APP,"=== 缓存 BLE设备对象 DevId= "+devIdLit+" ===> "+address);
    }

    //获取 BLE 设备扫描信息
    public BleDevInfo GetBleScanInfo( String address ){
        // Scan info is keyed by the address exactly as the scanner reported it, with no case
        // folding, unlike mBleDeviceMap.
        BleDevInfo scanInfo = mBleScanInfoMap.get( address );
        return scanInfo;
    }

    //重置缓存的蓝牙设备信息中的设备id
    public boolean resetDevId(String address,String mDevId){
        // Returns false for a null or empty address or an address without cached scan info;
        // otherwise overwrites the device id in the cached object and returns true.
        if(address == null || "".equals(address)){
            return false;
        }else{
            BleDevInfo scanInfo = mBleScanInfoMap.get( address );

            if(scanInfo == null){
                return false;
            }else{
                scanInfo.mDevId = mDevId;
                return true;
            }
        }
    }

    public void SetBleScanInfo(String address,String mProductId,String mProductType,String mDevId,String mDevMac,String mChip){
        // Creates the cached entry on first sight. On later advertisements product id, type and
        // MAC are refreshed, chip only when the new value is non-null, and the device id only
        // under the condition below, so an id written by resetDevId normally survives rescans.
        BleDevInfo scanInfo = mBleScanInfoMap.get( address );
        if( scanInfo == null ){
            BleDevInfo bleDevInfo = BleDevInfo.builder()
                    .setPid(mProductId)
                    .setPtype(mProductType)
                    .setDid(mDevId)
                    .setMac(mDevMac)
                    .setChip(mChip).build();

            mBleScanInfoMap.put(address,bleDevInfo);
        }
        else{
            scanInfo.mProductId = mProductId;
            scanInfo.mProductType = mProductType;
            if( "00000000000000000000".equals(scanInfo.mDevId) ){
                scanInfo.mDevId = mDevId;
            }
            scanInfo.mDevMac = mDevMac;
            if (mChip!=null){
                scanInfo.mChip=mChip;
            }
        }
    }

    public Map<String, BleDevice> getDeviceCanBind(){
        // Returns the live map, not a copy, so callers see later scan updates and can change it.
        return mBleDevsCanBind;
    }

    public void CleanDeviceCanBind(){
        mBleDevsCanBind.clear();
    }

    /**
     * 设置要绑定的设备 Map 集合
     */
    public void SetTryToBindBleDevice( Map<String, BleDevice> map ) {
        // Replaces rather than merges: the previous set is cleared before the new entries are
        // copied in.
        mBleDevsTryToBind.clear();
        mBleDevsTryToBind.putAll(map);
    }

    public List<BleDevice> getBleDevTryToBind() {
        // Builds a new list from the map values on each call; order follows HashMap iteration and
        // is unspecified.
        List<BleDevice> bleDevices = new ArrayList<>();
        Iterator<BleDevice> it = mBleDevsTryToBind.values().iterator();
        while (it.hasNext()) {
            BleDevice bleDevice = it.next();
            bleDevices.add(bleDevice);
        }
        return bleDevices;
    }

    public List<String> getDevIdToBind() {
        return mDevKeyToBind;
    }

    public void removeDevIdToBind( String devKey ) {
        mDevKeyToBind.remove(devKey);
    }

    public void cleanBleToBind(){
        mBleDevToBind.clear();
        mDevKeyToBind.clear();
    }

    public List<BleDevice> getBleDevToBind() {
        return mBleDevToBind;
    }

    public void RemoveBleDevToBind( BleDevice bleDev ){ mBleDevToBind.remove(bleDev); }

    public boolean IsNoBleDevToBind(){
        // True when the selection list is null or empty.
        return mBleDevToBind == null || mBleDevToBind.size() <= 0;
    }

    public void DevSetUnSelected( BleDevice device ){

        MyLogUtil.e("lmn","----------------------------- UnSelect："+"Addr= "+device.getBleAddress()+",  mBleDevToBind_Size= "+mBleDevToBind.size());

        // The key comes from BaseDevice.GetKeyOfBleDev and must match what DevSetSelected added;
        // List.remove drops only the first match, so a device selected twice stays once in each
        // list.
        String key = BaseDevice.GetKeyOfBleDev(device);
        mDevKeyToBind.remove(key);
        mBleDevToBind.remove(device);
        printBleDevToBind();
    }

    public void DevSetSelected( BleDevice device ){

        String key = BaseDevice.GetKeyOfBleDev(device);
        // No duplicate check: selecting the same device twice adds two entries to both lists.
        mDevKeyToBind.add(key);

        mBleDevToBind.add(device);

        MyLogUtil.e("lmn","-----------------------------   Select："+"Addr= "+device.getBleAddress()+",  mBleDevToBind_Size= "+mBleDevToBind.size());

        printBleDevToBind();
    }

    public void printBleDevToBind(){

        // Logs every selected device's address and key, one per line, under the tag set below.
        int size = mBleDevToBind.size();

        StringBuilder sb1 = new StringBuilder();

        sb1.append("--------------------------------------------------- Size= "+size+"\n");
        sb1.append("    ");

        String tag = "【Test";

        for(int i=0; i<size; i++){

            BleDevice bleDev = mBleDevToBind.get(i);

            String key = BaseDevice.GetKeyOfBleDev(bleDev);

            sb1.append("--- Address_"+i+" : "+bleDev.getBleAddress()+", devKey= "+key+","+"\n    ");
        }

        sb1.append("--------------------------------------------------- End ");

        MyLogUtil.e(tag,sb1.toString());
    }

    public List<BleDevice> getScannedDevices() {
        return mScannedDevices;
    }

    /**
     * Double-checked locking: the outer check avoids locking once built, and the inner check stops
     * two threads that both saw null from each creating an instance.
     */
    public static BleDelegate getInstance() {

        if( mBleDelegate == null ){

            synchronized (BleDelegate.class){

                if( mBleDelegate == null ){
                    mBleDelegate = new BleDelegate();
                }
            }

        }
        return mBleDelegate;
    }


    /**
     * 连接设备列表
     * @param bleDevs
     */
    public void ConnectDevices( List<BleDevice> bleDevs){

        // All devices share mBleConnListener, so their notifications reach the same reassembly
        // code.
        BleConnManager.getInstance().ConnectDevices(bleDevs,mBleConnListener);
    }

    public void sendCommandSingle( BaseDevice bleDev, String message ){

        // A non-empty group id sends the message to each member listed in the base info, looked up
        // by device id in mBleDeviceMap; members with no BleDevice yet are skipped and the loop
        // goes on.
        if( bleDev.getdeviceGroupId()!=null && !bleDev.getdeviceGroupId().equals("") ){
            int deviceSize = bleDev.getBaseDevInfo().device.size();

            for( int i=0; i<deviceSize; i++ ) {

                BaseDevInfo.DeviceMob devModel = bleDev.getBaseDevInfo().device.get(i);
                String devId = devModel.device_id;

                BleDevice bleDevice = this.getBleDevice(devId);
                if (bleDevice == null) {
                    MyLogUtil.e(MyLogUtil.Bt, "=== 【发送蓝牙命令】==>  DevId= " + bleDev.getDeviceId() + ", 还未发现蓝牙设备");
                    continue;
                }

                // The choice between set and query tests the raw message text for data, not the
                // parsed keys. Example: {"data":"..."} goes to TryToSetBleDevAttrs in real time,
                // while {"attr":"[1]"} goes to GetBleDevAttrs.
                JSONObject json = JSON.parseObject(message);

                if( message.contains("data") ){

                    String data = json.getString("data");
                    MyLogUtil.e(MyLogUtil.Bt,"=== 【发送设置属性】==>  DevId= " + bleDev.getDeviceId()+", msgJsonStr= "+message+", dataJsonStr= "+data );
                    TryToSetBleDevAttrs(bleDevice, data, bleDev.getSupportDpIds(), true);
                }
                else{

                    String attr = json.getString("attr");
                    MyLogUtil.e(MyLogUtil.Bt,"=== 【发送查询属性】==>  DevId= " + bleDev.getDeviceId()+", msgJsonStr= "+message+", attrJsonStr= "+attr );

                    if( bleDev.getdeviceGroupId()!=null && !bleDev.getdeviceGroupId().equals("") ){

                        GetBleDevAttrs(bleDevice, attr, bleDev.getSupportDpIds());
                    }else {
                        GetBleDevAttrs(bleDevice, attr, bleDev.getSupportDpIds());
                    }

                }
            }
        }else{
            // Single device: uses the BleDevice held by the BaseDevice and ends the call when
            // there is none; the same data or attr split then applies.
            BleDevice bleDevice = bleDev.getBleDevice();
            if( bleDevice == null ){
                MyLogUtil.e(MyLogUtil.Bt,"=== 【发送蓝牙命令】==>  DevId= " + bleDev.getDeviceId()+", 还未发现蓝牙设备");
                return ;
            }

            JSONObject json = JSON.parseObject(message);

            if( message.contains("data") ){

                String data = json.getString("data");
                MyLogUtil.e(MyLogUtil.Bt,"=== 【发送设置属性】==>  DevId= " + bleDev.getDeviceId()+", msgJsonStr= "+message+", dataJsonStr= "+data );
                TryToSetBleDevAttrs(bleDevice, data, bleDev.getSupportDpIds(), true);
            }
            else{

                String attr = json.getString("attr");
                MyLogUtil.e("王小明","发送查询属性      ");
                MyLogUtil.e(MyLogUtil.Bt,"=== 【发送查询属性】==>  DevId= " + bleDev.getDeviceId()+", msgJsonStr= "+message+", attrJsonStr= "+attr );

                if( bleDev.getdeviceGroupId()!=null && !bleDev.getdeviceGroupId().equals("") ){

                    GetBleDevAttrs(bleDevice, attr, bleDev.getSupportDpIds());
                }else {
                    GetBleDevAttrs(bleDevice, attr, bleDev.getSupportDpIds());
                }

            }
        }

    }

    /**
     * With isRealTime true the last-write time stays 0, so the write goes out. Otherwise a write
     * within 3000 ms of the previous one for the address is dropped, not queued. Example: last
     * write at 10,000 ms and now 12,500 ms gives a 2,500 ms gap, so it is skipped; at 13,100 ms it
     * is sent.
     */
    public void TryToSetBleDevAttrs( final BleDevice bleDev, final String dataJsonStr, final List<Integer> dpIdList, boolean isRealTime ){

        String address = bleDev.getBleAddress();
        long lastWriteTimeMillis = 0L;
        Map<String,Long> setDevAttrTimeMap = mSetDevAttrTimeMap;
        if( !isRealTime && setDevAttrTimeMap.containsKey(address) ){
            lastWriteTimeMillis = setDevAttrTimeMap.get(address);
        }

        long curTimeMillis = System.currentTimeMillis();
        if( (curTimeMillis-lastWriteTimeMillis) > 3000L ){

            SetBleDevAttrs(bleDev,dataJsonStr,dpIdList);

            // The time is stored for real-time writes too, so a following non-real-time write
            // still waits 3000 ms after it.
            setDevAttrTimeMap.put(address,System.currentTimeMillis());
        }
    }

    /**
     * 设置设备属性
     * @param bleDev
     * @param dataJsonStr Attrs 属性Json串
     * @param dpIdList dpId 集合
     * @return
     */
    private boolean SetBleDevAttrs( final BleDevice bleDev, final String dataJsonStr, final List<Integer> dpIdList ){

        MyLogUtil.e(MyLogUtil.Bt,"---------------------------------------------【设置_设备_属性】------------------------------------------- ==> "+"Address= "+bleDev.getBleAddress());

        // Always returns true, whether the write went out now or was scheduled. When not ready, a
        // connect starts only if the device is fully disconnected, then readiness is checked after
        // RE_SEND_DELAY and every RE_SEND_INTERVAL: 20 checks at 1 s, 3 s, and so on up to 39 s,
        // after which it stops silently.
        if( BleConnManager.getInstance().isReadyForWrite(bleDev) ){
            toSendCmd_3(bleDev,dataJsonStr,dpIdList);
        }
        else {

            MyLogUtil.e(MyLogUtil.Bt, "【当前Ble设备】==> 设备未连接 ===> 先连接  " + "Address= " + bleDev.getBleAddress());

            if( bleDev.isDisconnected() ){

                MyLogUtil.e("lmn","【当前Ble设备】==> 连接已经断开 ---> 先连接  " + "Address= " + bleDev.getBleAddress());
                BleConnManager.getInstance().Connect(bleDev,mBleConnListener);
            }

            // Resetting the shared counter also restarts the count of any other loop still pending
            // for this address.
            MapUtils. Put(mResendTimesMap,bleDev.getBleAddress(),0);

            //【连接重发】
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    int resend_times = MapUtils.GetInt(mResendTimesMap,bleDev.getBleAddress(),0);
                    if( resend_times >= RESEND_TIMES_MAX ){
                        return;
                    }

                    MapUtils.Put(mResendTimesMap,bleDev.getBleAddress(),(++resend_times));

                    if( BleConnManager.getInstance().isReadyForWrite(bleDev) ){
                        toSendCmd_3(bleDev, dataJsonStr, dpIdList);

                        // The running callback has already been dequeued, so this only removes
                        // other queued copies of the runnable; not reposting is what ends the
                        // loop.
                        mHandler.removeCallbacks(this);
                    }
                    else{
                        mHandler.postDelayed(this,RE_SEND_INTERVAL);
                    }
                }

            },RE_SEND_DELAY);
        }

        return true;
    }

    /** 获取设备基本信息的包字符串 */
    public String GetBaseInfoPkgStr(){

        // The current time in seconds, narrowed to int, is passed to BleCmd.DevInfoCmd0 for the
        // packet.
        String pkg = BleCmd.DevInfoCmd0((int) (System.currentTimeMillis() / 1000));
        return pkg;
    }

    /** 获取配网的交握包字符串 */
    public String GetBindPkgStr( BleDevice bleDev ){

        Log.e("测试发送数据", "GetBindPkgStrGetBindPkgStr:jinru   " );
        // Needs cached scan info with a MAC, else returns an empty string. The MAC becomes the
        // device key through BaseDevice.GetKey, and the ConfigCmd1 packets built from the Globals
        // Wi-Fi values and the saved token are joined into one hex string.
        BleDevInfo scanInfo = mBleScanInfoMap.get( bleDev.getBleAddress() );
        if( scanInfo == null || scanInfo.mDevMac == null ){
            return "";
        }

        String devId = scanInfo.mDevMac;

        devId = BaseDevice.GetKey(devId);
        UserBean mUser = MySpUtil.getUser(GlobalApplication.getContext());
        String token = mUser != null ? mUser.getToken() : "";
        List<String> stringList = BleCmd.ConfigCmd1(Globals.CUR_SSID,Globals.CUR_SSID_PWD,Globals.CUR_BSSID,devId,token);
        Log.e("测试发送数据", "GetBindPkgStrGetBindPkgStr:00000   " );

        StringBuilder sb = new StringBuilder();
        int size = stringList.size();
        for(int i=0; i<size; i++){
            sb.append(stringList.get(i));
        }
        Log.e("测试发送数据", "GetBindPkgStrGetBindPkgStr:00000   "+sb.toString() );
        return sb.toString();
    }


    /**
     * 配网拿到设备将SSID，PWD进行配网
     * @param bleDev
     */
    public boolean ToBindBleDevice( BleDevice bleDev ){

        // Same key derivation as GetBindPkgStr, returning false when no MAC is cached; otherwise
        // the result is that of the six-argument overload.
        BleDevInfo scanInfo = mBleScanInfoMap.get( bleDev.getBleAddress() );
        if( scanInfo == null || scanInfo.mDevMac == null ){
            return false;
        }

        String devId = scanInfo.mDevMac;

        devId = BaseDevice.GetKey(devId);
        UserBean mUser = MySpUtil.getUser(GlobalApplication.getContext());
        String token = mUser != null ? mUser.getToken() : "";
        return ToBindBleDevice(bleDev,devId,Globals.CUR_SSID,Globals.CUR_SSID_PWD,Globals.CUR_BSSID,token);
    }


    public boolean SendMsgToBleDevice_2( BleDevice bleDev, String message, boolean auto ){
        // Sends only when ready, starting the task with Start(false); otherwise it may start a
        // connect but schedules no retry and returns false.
        if( BleConnManager.getInstance().isReadyForWrite(bleDev) ){

            Log.e("连接日志", "onConnectionChanged:SendMsgToBleDevice_2     "+auto );

            BleConnManager.getInstance().AddBleConnListener(mBleConnListener);

            byte[] bytes = Conversion.StrHexToBytes( message );
            AutoPkgTask apTask = new AutoPkgTask(bleDev,bytes);

            apTask.Start(false);

            return true;
        }
        else{
            if( bleDev.isDisconnected() ){//蓝牙没有连接发送命令
                BleConnManager.getInstance().Connect(bleDev,mBleConnListener);
            }
        }
        return false;
    }
    /**
     * 直接透传命令, 自动分包发送
     * @param bleDev
     * @param message
     * @return
     */
    public boolean SendMsgToBleDevice( BleDevice bleDev, String message, boolean auto ){

        MyLogUtil.e("lmn","----------------------------------【字符串_自动分包发送】--------------------------------- ==> "+", Address= "+bleDev.getBleAddress());

        // Writes at once when ready. Otherwise, with auto false it only starts a connect and
        // returns false; with auto true it polls on Globals.getHandler after 1 s and then every 3
        // s, sending once ready, for at most 20 checks, the last about 58 s after the call.
        if( BleConnManager.getInstance().isReadyForWrite(bleDev) ){
            toSendMsgAutoPkg(bleDev,message);

            return true;
        }
        else{
            if( bleDev.isDisconnected() ){
                MyLogUtil.e("lmn","【当前Ble设备】==> 连接已经断开 ---> 先连接  " + "Address= " + bleDev.getBleAddress());
                BleConnManager.getInstance().Connect(bleDev,mBleConnListener);
            }
        }

        if( !auto ){
            return false;
        }

        MapUtils. Put(mResendTimesMap,bleDev.getBleAddress(),0);

        //【连接重发】
        Handler mHandler = Globals.getHandler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                int resend_times = MapUtils.GetInt(mResendTimesMap,bleDev.getBleAddress(),0);
                if( resend_times >= RESEND_TIMES_MAX ){
                    return;
                }

                MapUtils.Put(mResendTimesMap,bleDev.getBleAddress(),(++resend_times));

                MyLogUtil.e("lmn","---【SendMsgToBleDevice】------------------------- ==> "+", Address= "+bleDev.getBleAddress()+
                        ", 重连: "+(resend_times));

                if( BleConnManager.getInstance().isReadyForWrite(bleDev) ){

                    MyLogUtil.e("lmn","---【SendMsgToBleDevice】========================= ==> "+", Address= "+bleDev.getBleAddress()+
                            ", 重连成功: ");

                    toSendMsgAutoPkg(bleDev, message);

                    mHandler.removeCallbacks(this);
                }
                else{
                    mHandler.postDelayed(this,3000);
                }
            }

        },1000);

        // False means not sent yet; the scheduled retry may still send it.
        return false;
    }

    /**
     * 直接透传分包命令, 合并后自动分包发送
     * @param bleDev
     * @param pkgs
     * @return
     */
    public boolean SendPkgsToBleDevice(final BleDevice bleDev, final List<String> pkgs ){

        MyLogUtil.e("lmn","----------------------------------【混合包发送】--------------------------------- ==> "+", Address= "+bleDev.getBleAddress()
                );

        // The packets are joined and re-split by AutoPkgTask. Unlike SendMsgToBleDevice the retry
        // always runs when not ready: first check after RE_SEND_DELAY, then every 3 s, 20 checks
        // at most.
        if( BleConnManager.getInstance().isReadyForWrite(bleDev) ){//已连接

            MyLogUtil.e(MyLogUtil.BtConf, "【当前Ble设备】==> 设备已连接 ===> 发送Cmd_1" );

            toSendPkgsAutoPkg(bleDev,  pkgs);

            return true;
        }
        else{
            if( bleDev.isDisconnected() ){
                MyLogUtil.e("lmn","【当前Ble设备】==> 连接已经断开 ---> 先连接  " + "Address= " + bleDev.getBleAddress());
                BleConnManager.getInstance().Connect(bleDev,mBleConnListener);
            }
        }

        MapUtils. Put(mResendTimesMap,bleDev.getBleAddress(),0);

        //【连接重发】
        Handler mHandler = Globals.getHandler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                int resend_times = MapUtils.GetInt(mResendTimesMap,bleDev.getBleAddress(),0);
                if( resend_times >= RESEND_TIMES_MAX ){
                    return;
                }

                MapUtils.Put(mResendTimesMap,bleDev.getBleAddress(),(++resend_times));

                if( BleConnManager.getInstance().isReadyForWrite(bleDev) ){

                    MyLogUtil.e("lmn","【当前Ble设备】==> 设备连接成功 ===> 继续发送Cmd_1" );
                    toSendPkgsAutoPkg(bleDev, pkgs);

                    mHandler.removeCallbacks(this);
                }
                else{
                    mHandler.postDelayed(this,3000);
                }
            }

        },RE_SEND_DELAY);

        return false;
    }



    /**
     * 绑定设备：把配网信息和 Token 发送给蓝牙设备
     * @param bleDev
     * @param devKey
     * @param ssid
     * @param pwd
     * @param bssid
     * @param token
     * @return
     */
    public boolean ToBindBleDevice( final BleDevice bleDev, final String devKey, final String ssid, final String pwd, final String bssid, final String token ){

        MyLogUtil.e("lmn","----------------------------------【绑定设备_配网】--------------------------------- ==> "+", Address= "+bleDev.getBleAddress()+
                ", Key= "+devKey);

        // Called by onScanning for owned devices and by the one-argument overload. Sends the
        // configuration at once and returns true when ready; otherwise polls after 1 s and then
        // every 500 ms, 20 checks, the last about 10.5 s after the call, and returns false.
        if( BleConnManager.getInstance().isReadyForWrite(bleDev) ){//已连接

            MyLogUtil.e(MyLogUtil.BtConf, "【当前Ble设备】==> 设备已连接 ===> 发送Cmd_1" );
            toSendCmd_1(bleDev,devKey,ssid,pwd,bssid,token);

            return true;
        }
        else{

            MyLogUtil.e(MyLogUtil.BtConf, "【当前Ble设备】==> 设备未连接 ===> 先连接" );
            if( bleDev.isDisconnected() ){
                MyLogUtil.e("lmn","【当前Ble设备】==> 连接已经断开 ---> 先连接  " + "Address= " + bleDev.getBleAddress());
                BleConnManager.getInstance().Connect(bleDev,mBleConnListener);
            }
        }

        MapUtils. Put(mResendTimesMap,bleDev.getBleAddress(),0);

        //【连接重发】
        final Handler mHandler = Globals.getHandler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                int resend_times = MapUtils.GetInt(mResendTimesMap,bleDev.getBleAddress(),0);
                if( resend_times >= RESEND_TIMES_MAX ){
                    return;
                }
                MapUtils.Put(mResendTimesMap,bleDev.getBleAddress(),(++resend_times));
                Log.e("测试是否可写入", "run: "+BleConnManager.getInstance().isReadyForWrite(bleDev) );
                if( BleConnManager.getInstance().isReadyForWrite(bleDev) ){

                    MyLogUtil.e("lmn","【当前Ble设备】==> 设备连接成功 ===> 继续发送Cmd_1" );

                    toSendCmd_1(bleDev,devKey,ssid,pwd,bssid,token);

                    mHandler.removeCallbacks(this);
                }
                else{
                    mHandler.postDelayed(this,500);
                }
            }

        },1000);

        return false;
    }


    /**
     * 绑定设备：把配网信息和 Token 发送给蓝牙设备
     * @param bleDev
     * @param devKey
     * @param ssid
     * @param pwd
     * @param bssid
     * @param token
     * @return
     */
    public boolean ToBindBleDevice_Old( final BleDevice bleDev, final String devKey, final String ssid, final String pwd, final String bssid, final String token ){

        // Same flow as ToBindBleDevice except that polling repeats every 3000 ms, so its 20 checks
        // span about 58 s.
        MyLogUtil.e(MyLogUtil.Bt,"----------------------------------【绑定设备_配网】--------------------------------- ==> "+", Address= "+bleDev.getBleAddress()+
                ", Key= "+devKey);

        if( BleConnManager.getInstance().isReadyForWrite(bleDev) ){//已连接

            MyLogUtil.e(MyLogUtil.BtConf, "【当前Ble设备】==> 设备已连接 ===> 发送Cmd_1" );
            toSendCmd_1(bleDev,devKey,ssid,pwd,bssid,token);

            return true;
        }
        else{

            MyLogUtil.e(MyLogUtil.BtConf, "【当前Ble设备】==> 设备未连接 ===> 先连接" );
            if( bleDev.isDisconnected() ){
                MyLogUtil.e("lmn","【当前Ble设备】==> 连接已经断开 ---> 先连接  " + "Address= " + bleDev.getBleAddress());
                BleConnManager.getInstance().Connect(bleDev,mBleConnListener);
            }
        }

        MapUtils. Put(mResendTimesMap,bleDev.getBleAddress(),0);

        //【连接重发】
        final Handler mHandler = Globals.getHandler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                int resend_times = MapUtils.GetInt(mResendTimesMap,bleDev.getBleAddress(),0);
                if( resend_times >= RESEND_TIMES_MAX ){
                    return;
                }
                MapUtils.Put(mResendTimesMap,bleDev.getBleAddress(),(++resend_times));

                if( BleConnManager.getInstance().isReadyForWrite(bleDev) ){

                    MyLogUtil.e(MyLogUtil.BtConf,"【当前Ble设备】==> 设备连接成功 ===> 继续发送Cmd_1" );

                    toSendCmd_1(bleDev,devKey,ssid,pwd,bssid,token);

                    mHandler.removeCallbacks(this);
                }
                else{
                    mHandler.postDelayed(this,3000);
                }
            }

        },1000);

        return false;
    }

    /**
     * 发送蓝牙设备固件升级回应包
     * @param fwUpgradeListener 回调接口
     */
    public void NotifyOtaPkgResponse(IBleFirmwareUpgrade fwUpgradeListener, int pkgIndex){

        // Reports progress with -1 as the first argument, the package index and the package count
        // computed in StartFwUpdata, which is -1 until an upgrade has started.
        if( fwUpgradeListener != null ){
            fwUpgradeListener.onUpgrading(-1,pkgIndex,mFwPkgSize);
        }
    }

    /**
     * 结束固件升级
     * @param fwUpgradeListener 回调接口
     * @param sample true  成功
     *               false 出错
     */
    public void stopUpgradeFireware(IBleFirmwareUpgrade fwUpgradeListener, boolean sample){

        // The cancel flag is set even on success, so later UpgradeFirmware calls return false
        // until StartFwUpdata or resetCancelUpgradeFirmwareState clears it.
        IsCancelUpgradeFirmware = true;



        if( fwUpgradeListener == null ){
            return;
        }

        //结束升级
        if( sample ){
            fwUpgradeListener.onUpgradeComplete();
        }
        else{
            int errorCode = 1;
            // Failure is reported with error code 1 and a message from a string resource read
            // through mActivity.
            String msg = mActivity.getString( R.string.In_response_to_failure );
            fwUpgradeListener.onUpgradeFailed(errorCode,msg);
        }
    }

    public void resetCancelUpgradeFirmwareState(){
        // Lets UpgradeFirmware run again after stopUpgradeFireware without a new StartFwUpdata,
        // which clears the flag itself.
        IsCancelUpgradeFirmware = false;
    }

    /**
     * 升级固件
     * @param bleDev 蓝牙设备 BleDevice 对象
     * @param fwUpgradeListener 回调接口
     */
    public boolean UpgradeFirmware(final BleDevice bleDev, final int pkgIndex,IBleFirmwareUpgrade fwUpgradeListener ){

        // Returns false only when cancelled; otherwise true, even if the device never becomes
        // ready and nothing is sent.
        if( IsCancelUpgradeFirmware ){
            return false;
        }

        String address = bleDev.getBleAddress().toLowerCase();
        MyLogUtil.e(MyLogUtil.OTA,"---------------------------------------------【固件升级】------------------------------------------- PkgIndex= "+pkgIndex+", Address= "+address);
        MyLogUtil.e("BK升级","---------------------------------------------【固件升级】------------------------------------------- PkgIndex= "+pkgIndex+", Address= "+address);

        long delay = 0L;
        // When not ready a connect is requested whatever the connection state and the first check
        // waits 1000 ms; when ready the runnable is still posted, with no delay.
        if( !BleConnManager.getInstance().isReadyForWrite(bleDev) ){

            MyLogUtil.e(MyLogUtil.Bt, "【当前Ble设备】==> 设备未连接 ===> 先连接  " + "Address= " + address);
            MyLogUtil.e("BK升级", "【当前Ble设备】==> 设备未连接 ===> 先连接  " + "Address= " + address);
            BleConnManager.getInstance().Connect(bleDev,mBleConnListener);

            delay = 1000L;
        }

        final IBleFirmwareUpgrade callback = fwUpgradeListener;
        mHandler.postDelayed(new Runnable() {
            // The try count lives in this runnable, not in mResendTimesMap, so upgrade retries
            // leave other loops' counters alone: up to 20 checks, one per second.
            private int mTries = 0;
            @Override
            public void run() {

                if( BleConnManager.getInstance().isReadyForWrite(bleDev) ){

                    MyLogUtil.e("BK升级", "【toSendCmd_5】==>bleDev=  "+bleDev+"   fwPkgIndex=  "+pkgIndex+"  callback=  "+callback);
                    toSendCmd_5(bleDev,pkgIndex,callback);
                    mHandler.removeCallbacks(this);
                }
                else if( ++mTries < RESEND_TIMES_MAX ){
                    mHandler.postDelayed(this,1000);
                }
            }

        },delay);

        return true;
    }

    /**
     * 保持心跳
     * @param bleDev 蓝牙设备 BleDevice 对象
     */
    public boolean KeepHeartBeat(BleDevice bleDev){

        MyLogUtil.e(MyLogUtil.Bt,"---------------------------------------------【保持_心跳】------------------------------------------- ==> "+"Address= "+bleDev.getBleAddress());

        // No retry loop here. When ready it returns what toSendCmd_8 returns, false inside its 2 s
        // window; otherwise it may start a connect and returns false.
        if( BleConnManager.getInstance().isReadyForWrite(bleDev) ){

            return toSendCmd_8(bleDev);
        }
        else{
            MyLogUtil.e(MyLogUtil.Bt, "【当前Ble设备】==> 设备未连接 ===> 先连接  " + "Address= " + bleDev.getBleAddress());

            if( bleDev.isDisconnected() ){
                MyLogUtil.e("lmn","【当前Ble设备】==> 连接已经断开 ---> 先连接  " + "Address= " + bleDev.getBleAddress());
                BleConnManager.getInstance().Connect(bleDev,mBleConnListener);
            }
        }

        return false;
    }

    /**
     * 重置蓝牙设备
     * @param bleDev 蓝牙设备 BleDevice 对象
     */
    public boolean ResetBleDevice(BleDevice bleDev){

        MyLogUtil.e(MyLogUtil.Bt,"---------------------------------------------【重置设备】------------------------------------------- ==> "+", Address= "+bleDev.getBleAddress());

        // Sends the reset packet directly when ready. Otherwise polls after 1 s and every 2 s, 20
        // checks; only this delayed path records the send time in mGetDevInfoTimeMap.
        if( BleConnManager.getInstance().isReadyForWrite(bleDev) ){

            toSendCmd_4(bleDev);
            return true;
        }
        else{
            MyLogUtil.e(MyLogUtil.Bt, "【当前Ble设备】==> 设备未连接 ===> 先连接  " + "Address= " + bleDev.getBleAddress());

            if( bleDev.isDisconnected() ){
                MyLogUtil.e("lmn","【当前Ble设备】==> 连接已经断开 ---> 先连接  " + "Address= " + bleDev.getBleAddress());
                BleConnManager.getInstance().Connect(bleDev,mBleConnListener);
            }
        }

        MapUtils. Put(mResendTimesMap,bleDev.getBleAddress(),0);

        //【连接重发】
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                int resend_times = MapUtils.GetInt(mResendTimesMap,bleDev.getBleAddress(),0);
                if( resend_times >= RESEND_TIMES_MAX ){
                    return;
                }

                MapUtils.Put(mResendTimesMap,bleDev.getBleAddress(),(++resend_times));

                if( BleConnManager.getInstance().isReadyForWrite(bleDev) ){

                    toSendCmd_4(bleDev);
                    mGetDevInfoTimeMap.put(bleDev.getBleAddress(),System.currentTimeMillis());

                    mHandler.removeCallbacks(this);
                }
                else{
                    mHandler.postDelayed(this,2000);
                }
            }

        },1000);

        return false;
    }

    /**
     * 获取蓝牙设备 基本信息
     * @param bleDev 蓝牙设备 BleDevice 对象
     */
    public boolean GetBleDevBaseInfo(BleDevice bleDev){

        MyLogUtil.e(MyLogUtil.Bt,"---------------------------------------------【查询_基本_信息】------------------------------------------- ==> "+"Address= "+bleDev.getBleAddress());

        // Sends the info query at once when ready. Otherwise the first check comes after 100 ms
        // and then every 3 s, 20 checks at most, and a delayed send stamps mGetDevInfoTimeMap.
        if( BleConnManager.getInstance().isReadyForWrite(bleDev) ){
            toSendCmd_0(bleDev);

            return true;
        }
        else{

            MyLogUtil.e(MyLogUtil.Bt, "【当前Ble设备】==> 设备未连接 ===> 先连接  " + "Address= " + bleDev.getBleAddress());

            if( bleDev.isDisconnected() ){
                MyLogUtil.e("lmn","【当前Ble设备】==> 连接已经断开 ---> 先连接  " + "Address= " + bleDev.getBleAddress());
                BleConnManager.getInstance().Connect(bleDev,mBleConnListener);
            }
        }

        MapUtils. Put(mResendTimesMap,bleDev.getBleAddress(),0);

        //【连接重发】
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                int resend_times = MapUtils.GetInt(mResendTimesMap,bleDev.getBleAddress(),0);
                if( resend_times >= RESEND_TIMES_MAX ){
                    return;
                }

                MapUtils.Put(mResendTimesMap,bleDev.getBleAddress(),(++resend_times));

                MyLogUtil.e(MyLogUtil.Bt,"---------------------------------------------【查询_基本_信息】==>重发: "+(resend_times)+" ==> "+bleDev.getBleAddress());

                if( BleConnManager.getInstance().isReadyForWrite(bleDev) ){

                    toSendCmd_0(bleDev);
                    mGetDevInfoTimeMap.put(bleDev.getBleAddress(),System.currentTimeMillis());

                    mHandler.removeCallbacks(this);
                }
                else{
                    mHandler.postDelayed(this,3000);
                }
            }

        },100);

        return false;
    }


    /**
     * 查询开关状态
     * @param bleDev
     * @param dpIdList
     * @return
     */
    public boolean GetBleTunOnAttrs(BleDevice bleDev, List<Integer> dpIdList){

        MyLogUtil.e(MyLogUtil.Bt,"---------------------------------------------【查询_开关_状态】------------------------------------------- ==> DataJsonStr= [1], Address= "+bleDev.getBleAddress());

        // Queries with the fixed attribute list [1]; when not ready it polls after 1 s and then
        // every 2 s, 20 checks.
        if( BleConnManager.getInstance().isReadyForWrite(bleDev) ){
            String dataJsonStr = "[1]";
            toSendCmd_2(bleDev,dataJsonStr,dpIdList);

            return true;
        }
        else{
            MyLogUtil.e(MyLogUtil.Bt, "【当前Ble设备】==> 设备未连接 ===> 先连接  " + "Address= " + bleDev.getBleAddress());

            if( bleDev.isDisconnected() ){
                MyLogUtil.e("lmn","【当前Ble设备】==> 连接已经断开 ---> 先连接  " + "Address= " + bleDev.getBleAddress());
                BleConnManager.getInstance().Connect(bleDev,mBleConnListener);
            }
        }

        MapUtils. Put(mResendTimesMap,bleDev.getBleAddress(),0);

        //【连接重发】
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                int resend_times = MapUtils.GetInt(mResendTimesMap,bleDev.getBleAddress(),0);
                if( resend_times >= RESEND_TIMES_MAX ){
                    return;
                }

                MapUtils.Put(mResendTimesMap,bleDev.getBleAddress(),(++resend_times));

                String dataJsonStr = "[1]";
                MyLogUtil.e(MyLogUtil.Bt,"---------------------------------------------【查询_开关_状态】==>重发: "+(resend_times)+" ==> "+bleDev.getBleAddress());

                if( BleConnManager.getInstance().isReadyForWrite(bleDev) ){

                    toSendCmd_2(bleDev,dataJsonStr,dpIdList);

                    mHandler.removeCallbacks(this);
                }
                else{
                    mHandler.postDelayed(this,2000);
                }
            }

        },1000);

        return false;
    }


    /**
     * 查询设备属性
     * @param bleDev
     * @param dataJsonStr Attrs 属性Json串
     * @param dpIdList dpId 集合
     * @return
     */
    public boolean GetBleDevAttrs(final BleDevice bleDev, final String dataJsonStr, final List<Integer> dpIdList ){

        MyLogUtil.e(MyLogUtil.Bt,"---------------------------------------------【查询_设备_属性】------------------------------------------- --> Address= "+bleDev.getBleAddress()+
                " ==> DataJsonStr="+dataJsonStr);

        // Returns true in both cases; the retry loop, 1 s then every 2 s for 20 checks, only
        // exists when the device was not ready.
        if( BleConnManager.getInstance().isReadyForWrite(bleDev) ){

            toSendCmd_2(bleDev,dataJsonStr,dpIdList);
        }
        else{

            MyLogUtil.e(MyLogUtil.Bt, "【当前Ble设备】==> 设备未连接 ===> 先连接  " + "Address= " + bleDev.getBleAddress());

            if( bleDev.isDisconnected() ){
                MyLogUtil.e("lmn","【当前Ble设备】==> 连接已经断开 ---> 先连接  " + "Address= " + bleDev.getBleAddress());
                BleConnManager.getInstance().Connect(bleDev,mBleConnListener);
            }

            MapUtils. Put(mResendTimesMap,bleDev.getBleAddress(),0);

            //【连接重发】
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    int resend_times = MapUtils.GetInt(mResendTimesMap,bleDev.getBleAddress(),0);
                    if( resend_times >= RESEND_TIMES_MAX ){
                        return;
                    }
                    MapUtils.Put(mResendTimesMap,bleDev.getBleAddress(),(++resend_times));

                    if( BleConnManager.getInstance().isReadyForWrite(bleDev) ){

                        toSendCmd_2(bleDev,dataJsonStr,dpIdList);

                        mHandler.removeCallbacks(this);
                    }
                    else{
                        mHandler.postDelayed(this,2000);
                    }
                }

            },1000);
        }

        return true;
    }


    public void StartFwUpdata( final BleDevice bleDev, byte[] firmwareBytes, IBleFirmwareUpgrade upgradeListener ){

        // A null image fails at once with error code 0 and leaves the stored image, count and
        // cancel flag as they were.
        if( firmwareBytes == null ){

            if( upgradeListener != null ){
                int ErrorCode_Firmware_Not_Exist = 0;
                String msg = mActivity.getString( R.string.The_firmware_file_does_not_exist );
                upgradeListener.onUpgradeFailed(ErrorCode_Firmware_Not_Exist,msg);
            }

            return;
        }

        // Stores the image, computes the package count and clears the cancel flag, in that order,
        // before requesting package 0.
        mFirmwareBytes = firmwareBytes;

        mFwPkgSize = BleCmd.getOtaPkgSize(firmwareBytes);
        IsCancelUpgradeFirmware = false;

        //获取蓝牙固件升级 包
        BleDelegate.getInstance().UpgradeFirmware( bleDev, 0, upgradeListener);
    }

    public void SetOtaPkgsHandleOver(){

        // Removes every pending post on mReWriteHandler, stopping the remaining re-writes of the
        // current large package; the other handlers are not affected.
        mReWriteHandler.removeCallbacksAndMessages(null);
    }

    public boolean toSendCmd_5(final BleDevice bleDev, final int pkgIndex, final IBleFirmwareUpgrade callback ){

        // Requires mFirmwareBytes set by StartFwUpdata, because it is read below for logging and
        // to build the packages; the MTU passed to FwUpgradeCmd5 is fixed at 20.
        BleConnManager.getInstance().AddBleConnListener(mBleConnListener);

        final String address = bleDev.getBleAddress().toLowerCase();

        final int mtu = 20;

        MyLogUtil.e(MyLogUtil.OTA,Empty+"============================================="+
                "【OTA_升级】===========================================" +
                " PkgIndex= "+pkgIndex+", Address= "+address+", mtu= "+mtu+", 时间: "+Globals.Formatter2.format(new Date())+
                "   mFirmwareBytes=   " + mFirmwareBytes.toString() );

        MyLogUtil.e("BK升级",Empty+"============================================="+
                "【OTA_升级】===========================================" +
                " PkgIndex= "+pkgIndex+", Address= "+address+", mtu= "+mtu+", 时间: "+Globals.Formatter2.format(new Date())+
                "   mFirmwareBytes=   " + mFirmwareBytes.toString() );

        List<String> ota_pkgs_str = BleCmd.FwUpgradeCmd5(mFirmwareBytes,pkgIndex,mtu);

        // A null or empty package list reports error code 1 to the callback, when one is given,
        // and sends nothing.
        if( ota_pkgs_str == null || ota_pkgs_str.size() <= 0 ){

            //出错，提示用户
            if( callback != null ){
                int ErrorCode_SubPkg_ErrorPkg = 1;
                String msg = mActivity.getString( R.string.The_child_packet_error );
                callback.onUpgradeFailed(ErrorCode_SubPkg_ErrorPkg,msg);
            }
            MyLogUtil.e("BK升级","【Notify_UI】子包出错---------> pkgIndex= "+pkgIndex+", PkgSize= "+mFwPkgSize);//Notify_UI
            MyLogUtil.e(MyLogUtil.OTA, "【Notify_UI】子包出错---------> pkgIndex= "+pkgIndex+", PkgSize= "+mFwPkgSize);//Notify_UI

        }
        else{

                // The large package is written up to three times, 2 s apart, unless
                // SetOtaPkgsHandleOver clears the handler first. Trace: run 1 with count 1 writes
                // and reposts (count 2), run 2 writes and reposts (count 3), run 3 writes, sees 3
                // >= 3 and stops. Writes happen at 0, 2 and 4 s.
                mReWritePkgsTaskTime = 1;
                mReWriteHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        // From the second run on the write is a resend of the same large package
                        // and is logged with its send count.
                        if( mReWritePkgsTaskTime > 1 ){
                            MyLogUtil.e("BK升级","该包重发 ---------------------------------------------------------------------------------> 大包序号= "+pkgIndex+", 发送次数= "+(mReWritePkgsTaskTime));
                            MyLogUtil.e("【包序","该包重发 ---------------------------------------------------------------------------------> 大包序号= "+pkgIndex+", 发送次数= "+(mReWritePkgsTaskTime));
                        }

                        handleWritePkgsTask(bleDev,ota_pkgs_str);

                        if( mReWritePkgsTaskTime++ >= 3 ){
                            return;
                        }

                        mReWriteHandler.postDelayed(this,2000);//每个大包最多发送3次
                    }

                });

        }

        return true;
    }

    private void handleWritePkgsTask(BleDevice bleDev,List<String> pkgs){

        // Refills BleHelper's shared pending-write map, mapping each packet string to its
        // sub-packet index: the sequence byte (hex chars 2-3) with bit 7 removed. Example: 83 is
        // 131, stored as 3. Identical packet strings share one map entry.
        Map<String,Object> PkgsMap = BleHelper.getInstance().getPkgToWriteMap();
        PkgsMap.clear();


        int size = pkgs.size();
        for(int i=0; i<size; i++){
            String pkg = pkgs.get(i);
            String pkg_sn = pkg.substring(2,4);
            int sn = Integer.parseInt(pkg_sn,16);
            if(sn >= 0x80){
                sn -= 0x80;
            }
            PkgsMap.put(pkg,sn);
        }

        BleHelper.getInstance().WriteUUIDAllPkg(bleDev, pkgs, new BleHelper.SimplePkgWriteCallback() {
            @Override
            public void onPkgWriteSuccess(BleDevice bleDev, String pkg, Object src, int reTryTimes, int cost) {
                // The callback's src is cast to int; when it is 0, hex chars 8-11 of the packet
                // are read as the large-package index, for logging only.
                int flag = (int) src;
                if( flag == 0 ){
                    String PkgIndexHex = pkg.substring(8,12);//子包序列
                    MyLogUtil.e("【包序","首包信息 ==> 大包序号: PkgIndex= "+PkgIndexHex+",  PkgHex= "+pkg+": ===> PkgIndex= "+ Integer.parseInt(PkgIndexHex,16) );
                }
            }
            @Override
            public void onAllPkgWriteOver(BleDevice bleDev, List<String> pkgList) {
                MyLogUtil.e("【包序","处理完成 ====================================================================================> ");
            }

        });
    }

    public boolean toSendCmd_8( final BleDevice bleDev ){

        MyLogUtil.e(MyLogUtil.Bt,"\n=============================================【保持_心跳】===========================================" +
                " ==> Address= "+bleDev.getBleAddress()+", 时间: "+Globals.Formatter2.format(new Date()));

        final String address = bleDev.getBleAddress();

        BleConnManager.getInstance().AddBleConnListener(mBleConnListener);

        // The heartbeat is written only when more than 2000 ms have passed since FlowScheduler's
        // last recorded write for the address; otherwise nothing is sent and false is returned.
        String pkg = BleCmd.KeepHeartCmd8();

        MyLogUtil.e(MyLogUtil.Bt,"=== 【当前Ble设备】: ===> 心跳包, pkg= "+pkg);

        long curTimeMillis = System.currentTimeMillis();
        long timeOfLastWrite = FlowScheduler.getInstance().getWriteTimeMillis(address);

        long intervalTime = curTimeMillis - timeOfLastWrite;
        if( intervalTime > 2000L ){

            MyLogUtil.e("lmn2","===【心跳检测】===============================================> 心跳发生, 时间: "+Globals.Formatter2.format(new Date())+
                    ", Address= "+bleDev.getBleAddress());

            byte[] bytes = Conversion.StrHexToBytes( pkg );

            BleHelper.getInstance().doWriteAutoPkg(bleDev,bytes,new BleWriteEntityCallback<BleDevice>(){

                @Override
                public void onWriteSuccess() {
                    String devId = DeviceManager.getInstance().getDevIdByAddress(address);
                    MyLogUtil.e("lmn2","===【心跳检测】------------------> 数据发送成功: , 时间: "+Globals.Formatter2.format(new Date())+", DevId= "+devId);

                    // Success records the heartbeat under the device id that DeviceManager
                    // resolves from the address.
                    HeartbeatManager.getInstance().setHeartTimestamp(devId);
                }

                @Override
                public void onWriteFailed() {

                    // A failed write calls FlowScheduler.setWriteTimeMillis for the address, which
                    // feeds the 2000 ms check above.
                    FlowScheduler.getInstance().setWriteTimeMillis(address);

                    MyLogUtil.e("lmn2","===【心跳检测】------------------> 数据发送失败: , 时间: "+Globals.Formatter2.format(new Date()));
                }
            });

            return true;
        }

        return false;
    }

    public void toSendCmd_4( final BleDevice bleDev ){

        MyLogUtil.e(MyLogUtil.Bt,"\n=============================================【重置_设备】===========================================" +
                " ==> Address= "+bleDev.getBleAddress()+", 时间: "+Globals.Formatter2.format(new Date()));

        String address = bleDev.getBleAddress();
        BleConnManager.getInstance().AddBleConnListener(mBleConnListener);

        // One packet written through WriteByDevice, without AutoPkgTask splitting.
        String pkg = BleCmd.ResetDevCmd4();
        MyLogUtil.e(MyLogUtil.Bt,"=== 【当前Ble设备】: ===> 重置设备, pkg= "+pkg);

        BleHelper.getInstance().WriteByDevice(bleDev,Conversion.StrHexToBytes(pkg));
    }

    public void GetBaseInfoToDevList(List<BleDevice> bleDevices){

        int size = bleDevices.size();
        MyLogUtil.e("lmn","===【批量_查询_设备_信息】=========================================== ==> Size= "+size);

        BleConnManager.getInstance().AddBleConnListener(mBleConnListener);

        // One info-query packet carrying the current time in seconds is built once and written to
        // every device in the list; 500 ms is passed to WriteToDeviceList and its integer result
        // is only logged.
        int timeStampNow = (int) (System.currentTimeMillis() / 1000);

        String pkg = BleCmd.DevInfoCmd0(timeStampNow);

        MyLogUtil.e("lmn","=== 【当前Ble设备】: ===> 查询基本信息, pkg= "+pkg+", timestamp= "+timeStampNow+
                ", Hex大= "+Integer.toHexString(timeStampNow)+", Hex小= "+Conversion.IntToHexStrLit(timeStampNow,8));

        byte[] bytes = Conversion.StrHexToBytes( pkg );

        int writeResult = BleHelper.getInstance().WriteToDeviceList(bleDevices, bytes,500L);

        MyLogUtil.e("lmn","===【批量_查询_设备_信息】=========================================== 已发送: "+writeResult+", Size= "+size);
    }

    public void toSendCmd_0( final BleDevice bleDev ){

        MyLogUtil.e(MyLogUtil.Bt,"\n=============================================【查询_设备_信息】===========================================" +
                " ==> Address= "+bleDev.getBleAddress()+", 时间: "+Globals.Formatter2.format(new Date()));

        BleConnManager.getInstance().AddBleConnListener(mBleConnListener);

        // Seconds since the epoch cast to int, logged both as Integer.toHexString and in the
        // 8-character form from IntToHexStrLit.
        int timeStampNow = (int) (System.currentTimeMillis() / 1000);

        String pkg = BleCmd.DevInfoCmd0(timeStampNow);

        MyLogUtil.e(MyLogUtil.Bt,"=== 【当前Ble设备】: ===> 查询基本信息, pkg= "+pkg+", timestamp= "+timeStampNow+
                ", Hex大= "+Integer.toHexString(timeStampNow)+", Hex小= "+Conversion.IntToHexStrLit(timeStampNow,8));

        byte[] bytes = Conversion.StrHexToBytes( pkg );

        BleHelper.getInstance().WriteByDevice(bleDev,bytes);
    }

    public void toSendPkgsAutoPkg( final BleDevice bleDev, List<String> pkgs ){

        // Joins the hex packets into one string so AutoPkgTask can split the bytes again.
        StringBuilder sb = new StringBuilder();
        int size = pkgs.size();
        for(int i=0; i<size; i++){
            sb.append(pkgs.get(i));
        }

        toSendMsgAutoPkg(bleDev, sb.toString());
    }
    public void toSendMsgAutoPkg( final BleDevice bleDev, String msg ){

        MyLogUtil.e("lmn","=============================================【自动_分包_发送_消息】===========================================" +
                " ==> Address= "+bleDev.getBleAddress()+", 时间: "+Globals.Formatter2.format(new Date()));

        BleConnManager.getInstance().AddBleConnListener(mBleConnListener);

        // The message must be a hex string; Conversion.StrHexToBytes turns it into bytes for
        // AutoPkgTask, started with Start().
        byte[] bytes = Conversion.StrHexToBytes(msg);
        AutoPkgTask apTask = new AutoPkgTask(bleDev,bytes);

        apTask.Start();
    }

    public void toSendCmd_1( final BleDevice bleDev, String devKey, String ssid, String pwd, String bssid, String token ){

        MyLogUtil.e("lmn","=============================================【绑定_设备_配网】===========================================" +
                " ==> Address= "+bleDev.getBleAddress()+", 时间: "+Globals.Formatter2.format(new Date()));

        BleConnManager.getInstance().AddBleConnListener(mBleConnListener);

        // The configuration packets from ConfigCmd1 are flattened into one byte array and re-split
        // by AutoPkgTask.
        List<String> msgArr = BleCmd.ConfigCmd1(ssid,pwd,bssid,devKey,token);

        StringBuilder sb = new StringBuilder();
        int size = msgArr.size();
        for(int i=0; i<size; i++){
            sb.append(msgArr.get(i));
        }

        byte[] bytes = Conversion.StrHexToBytes(sb.toString());
        AutoPkgTask apTask = new AutoPkgTask(bleDev,bytes);

        apTask.Start();
    }

    public void toSendCmd_2(final BleDevice bleDev, String dataJsonStr, List<Integer> dpIdList){

        MyLogUtil.e(MyLogUtil.Bt,"\n=============================================【查询_设备_属性】===========================================" +
                " ==> Address= "+bleDev.getBleAddress()+", 时间: "+Globals.Formatter2.format(new Date()));

        BleConnManager.getInstance().AddBleConnListener(mBleConnListener);

        // The query packets from GetAttrCmd2 are joined and sent through AutoPkgTask in the same
        // way as the configuration.
        List<String> pkgs = BleCmd.GetAttrCmd2(dataJsonStr,dpIdList);

        StringBuilder sb = new StringBuilder();
        int size = pkgs.size();
        for(int i=0; i<size; i++){
            sb.append(pkgs.get(i));
        }

        byte[] bytes = Conversion.StrHexToBytes(sb.toString());
        AutoPkgTask apTask = new AutoPkgTask(bleDev,bytes);

        apTask.Start();
    }

    public void toSendCmd_2_Old( final BleDevice bleDev, String dataJsonStr, List<Integer> dpIdList ){

        MyLogUtil.e(MyLogUtil.Bt,"\n=============================================【查询_设备_属性】===========================================" +
                " ==> Address= "+bleDev.getBleAddress()+", 时间: "+Globals.Formatter2.format(new Date()));

        BleConnManager.getInstance().AddBleConnListener(mBleConnListener);

        MyLogUtil.e(MyLogUtil.Bt,"【查询_属性】==> AttrJsonStr= "+dataJsonStr+",  DpIdList= "+ JSON.toJSON(dpIdList).toString() );

        // Writes the prebuilt query packets unchanged through WriteUUIDAllPkg, without a
        // completion callback.
        List<String> mTuyaCmdBatch = BleCmd.GetAttrCmd2(dataJsonStr,dpIdList);
        BleHelper.getInstance().WriteUUIDAllPkg(bleDev, mTuyaCmdBatch, null);
    }

    public void toSendCmd_3_Old( final BleDevice bleDev, String dataJsonStr, List<Integer> dpIdList ){

        MyLogUtil.e(MyLogUtil.Bt,"\n=============================================【设置_设备_属性】===========================================" +
                " ==> Address= "+bleDev.getBleAddress()+", 时间: "+Globals.Formatter2.format(new Date()));

        BleConnManager.getInstance().AddBleConnListener(mBleConnListener);

        MyLogUtil.e(MyLogUtil.Bt,"【设置_属性】==> DataJsonStr= "+dataJsonStr );

        List<String> msgArr = BleCmd.SetAttrCmd3(dataJsonStr,dpIdList);

        StringBuilder sb = new StringBuilder();
        int size = msgArr.size();
        for(int i=0; i<size; i++){
            sb.append(msgArr.get(i));
        }

        // Joins the SetAttrCmd3 packets and sends them with Start(false), unlike toSendCmd_3,
        // which writes the packets unchanged.
        byte[] bytes = Conversion.StrHexToBytes(sb.toString());
        AutoPkgTask apTask = new AutoPkgTask(bleDev, bytes);

        apTask.Start(false);
    }
    public void toSendCmd_3( final BleDevice bleDev, String dataJsonStr, List<Integer> dpIdList ){

        MyLogUtil.e(MyLogUtil.Bt,"\n=============================================【设置_设备_属性】===========================================" +
                " ==> Address= "+bleDev.getBleAddress()+", 时间: "+Globals.Formatter2.format(new Date()));

        BleConnManager.getInstance().AddBleConnListener(mBleConnListener);

        MyLogUtil.e(MyLogUtil.Bt,"【设置_属性】==> DataJsonStr= "+dataJsonStr );

        // The SetAttrCmd3 packets go to WriteUUIDAllPkg as they are, with no completion callback.
        List<String> pkgs = BleCmd.SetAttrCmd3(dataJsonStr,dpIdList);

        BleHelper.getInstance().WriteUUIDAllPkg(bleDev, pkgs, null);
    }

    public void setScanSkipDevAddress( String address ){
        // Passing null turns skipping off, since onScanning compares only when the field is
        // non-null.
        mScanSkipDevAddress = address;
    }

    public void StopScanTask(){

        BleScanManager.getInstance().Release();
    }

    public void EnableBleScan( final boolean enable ){

        BleScanManager.getInstance().EnableBleScan(enable);
    }

    public void StartScanTask( final long duration, final boolean runForever ){

        // Results always go to mScanListener; duration and runForever are passed to BleScanManager
        // unchanged.
        BleScanManager.getInstance().StartScanTask(mScanListener,duration,runForever);
    }

    public void setPauseScan( final boolean isPause ){
        IsPauseScan = isPause;

    }
    /**
     * Runs when the singleton is built: the current activity is stored in mActivity and cast to
     * MainActivity, so the first getInstance call needs a MainActivity, or null, in front. bangd
     * and BaseBulbEvent use it.
     */
    private MainActivity parent = (MainActivity) (mActivity = GlobalApplication.getActivity());
    /**
     * 蓝牙信号强度显示
     */
    public void bangd(int rssi,String Did) {
        // Stores the RSSI as text in MainActivity's decMap under the lower-cased device id; for a
        // known own or shared device it also sets the value on that device, keyed by its stored
        // id.
        BaseDevice baseDevice = DeviceManager.getInstance().getDeviceById( Did );
        if (baseDevice == null){//获取分享的设备
            baseDevice = DeviceManager.getInstance().getShareDevById(Did);
        }
        if (baseDevice!=null){
            Log.e("蓝牙信号强度", "在设备列表:   "+rssi);
            parent.decMap.put(baseDevice.getDeviceId().toLowerCase(), String.valueOf(rssi));
            baseDevice.setBlerssi(String.valueOf(rssi));

        }else{
            parent.decMap.put(Did.toLowerCase(), String.valueOf(rssi));
        }

    }
    /**
     * 蓝牙断开连接
     * @param bleDevice
     */
    public void DisConnected( BleDevice bleDevice)
    {
        //移除这个设备
        mScannedDevices.remove(bleDevice);
    }

    /**
     * 注册配网的蓝牙设备回调接口
     * @param mBindCallback
     */
    public void setBindCallBack( IBindCallBack mBindCallback ){

        // If BLE is on, the new callback receives the current list at once on the calling thread
        // (runInUiThread true), so this should be called from the UI thread.
        this.mBindCallback = mBindCallback;

        if( BleHelper.getInstance().IsBleEnable() ){
            tryToNotifyScanResult(true,false);
        }
    }

    public void tryToNotifyScanResult( boolean runInUiThread, boolean realTime ){

        if( mBindCallback == null ){
            return;
        }

        // True means the caller is already on the UI thread and the callback runs inline;
        // otherwise it is posted through the current activity's runOnUiThread.
        if( runInUiThread ){
            ToNotifyBindDevs(realTime);
        }
        else{

            if( mActivity == null ){
                mActivity = GlobalApplication.getActivity();
            }

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToNotifyBindDevs(realTime);
                }
            });
        }
    }

    public void setNotfyBinddevs( boolean enable ){

        mEnableNotify = enable;
    }

    private void ToNotifyBindDevs(boolean realTime) {

        if( !mEnableNotify ){
            return;
        }

        // A non-empty visible list is passed live with its size; an empty one gives onNotify(0,
        // null), so callbacks must accept a null map.
        if( mBleDevsCanBind != null && mBleDevsCanBind.size() > 0 ){

            if( mBindCallback != null ){
                mBindCallback.onNotify(mBleDevsCanBind.size(),mBleDevsCanBind);
            }

            MyLogUtil.e(MyLogUtil.Bt,"--------------- onNotify: "+mBleDevsCanBind.size());
            MyLogUtil.e("lmn","--- ------------------------------------ onNotify_mBleDevsCanBind_Size: "+mBleDevsCanBind.size());
        }
        else{

            if( mBindCallback != null ){
                mBindCallback.onNotify(0,null);
            }
        }

        // Clearing here starts the next accumulation window. Because real-time notifications from
        // onScanning also land here, a device announced mid-cycle is left out of the list rebuilt
        // at the next onScanOver unless it advertises again in between.
        mBleDevsCanBindNew.clear();
    }

    public boolean isEnableNotify() {
        return mEnableNotify;
    }

    public void setConfigListener( ConfigListener listener ){
        mConfigListener = listener;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void BaseBulbEvent(BaseEventModel model){
        // Handles event code 2228225 only, on the main thread; its payload is a map whose
        // infoJsonObject entry carries the bound device's id, key and product id.
        if(model.getCode() == 2228225){

            HashMap<String, JSONObject> infoMap = (HashMap<String, JSONObject>) model.getData();
            JSONObject infoJsonObject = infoMap.get("infoJsonObject");

            String devId = infoJsonObject.getString("device_id");
            String devKey = infoJsonObject.getString("device_key");
            String devPid = infoJsonObject.getString("device_product_id");

            // Drops every entry with this device id from MainActivity's offline list, stepping i
            // back after a removal so the next element is not skipped, and saves the rest as
            // {"list":[...]}. The emptiness check comes before removal, so a list whose only entry
            // matched is saved as an empty list.
            List<BaseDevInfo> list = parent.NoOnlineNewspaper();
            if (list != null && list.size() > 0 ) {

                for (int i = 0; i < list.size(); i++) {
                    if( devId.equals(list.get(i).mDeviceId) ){
                        list.remove(i);
                        i--;
                    }
                }

                String jsonString = "{\"list\":"+ JSONObject.toJSONString(list) +"}";
                Log.e("无网测试","2222222222222  : "+jsonString);
                MySpUtil.SaveThereIsNoNetworkDevice(mActivity,jsonString);
            }

            //结束当前设备的绑定功能
            mDevKeyToBind.remove(devKey);
            MyLogUtil.e("【Test","--------- Ble_结束服务绑定(移除): DevKey= "+devKey);

            //把刚才绑定的设备Id传给监听者
            if (mConfigListener != null) {
                // After the key is removed from the bind list, the listener receives the newly
                // bound device id.
                mConfigListener.SetCurDevInfo(devId);
            }
            MyLogUtil.e(MyLogUtil.BtConf, "【当前Ble设备】==> Ble_Http_绑定成功, DevId= "+devId+", DevKey= "+devKey+", DevPid= "+devPid );
        }

    }

}
