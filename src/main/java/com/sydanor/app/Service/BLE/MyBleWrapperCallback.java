/*
 * Receives the BLE library's per-device callbacks and passes each one to the base
 * BleWrapperCallback first, then optionally writes a debug line that names the device by its name
 * plus its last two address bytes. Only onMtuChanged does more than log: it records the requested
 * MTU and, when the change succeeded, a rounded-down MTU in shared Globals maps keyed by the
 * lower-case address. The base call always comes before the early return, so the library's own
 * handling runs whether or not logging is on.
 */
package com.sydanor.app.Service.BLE;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Build;

import cn.com.heaton.blelibrary.ble.callback.wrapper.BleWrapperCallback;
import cn.com.heaton.blelibrary.ble.model.BleDevice;
import cn.com.heaton.blelibrary.ble.model.ScanRecord;
import cn.com.heaton.blelibrary.ble.utils.ByteUtils;

import com.sydanor.app.Global.Globals;
import com.sydanor.app.Utils.MyLogUtil;

public class MyBleWrapperCallback extends BleWrapperCallback<BleDevice> {
    /**
     * Gates logging in every handler except onMtuChanged and onNotifyFailed; while it is false,
     * each handler only forwards to the base class. It starts false.
     */
    private boolean IsPrint = false;

    @Override
    public void onChanged(BleDevice device, BluetoothGattCharacteristic characteristic) {
        // Delegating before the IsPrint check keeps the library's dispatch intact even when
        // nothing is logged.
        super.onChanged(device, characteristic);
        if (!IsPrint) {
            return;
        }

        String iMac = device.getBleAddress();
        int len = iMac.length();
        // Builds a short label from the name and the last two address bytes without the colon. For
        // AA:BB:CC:DD:EE:FF (length 17), substring 12..14 is EE and 15..17 is FF, giving
        // Name_EEFF. An address shorter than five characters makes substring throw.
        String iName = device.getBleName() + "_" + iMac.substring(len - 5, len - 3) + iMac.substring(len - 2, len);

        // Logs the characteristic's value as hex at the moment of the change callback.
        MyLogUtil.e(MyLogUtil.BtB, "=== onChanged(): Device= " + iName +
                ", Characteristic= " + ByteUtils.toHexString(characteristic.getValue()));
    }

    @Override
    public void onServicesDiscovered(BleDevice device, BluetoothGatt gatt) {
        super.onServicesDiscovered(device, gatt);
        if (!IsPrint) {
            return;
        }

        String iMac = device.getBleAddress();
        int len = iMac.length();
        String iName = device.getBleName() + "_" + iMac.substring(len - 5, len - 3) + iMac.substring(len - 2, len);

        // Only the number of discovered services is logged, not their UUIDs.
        MyLogUtil.e(MyLogUtil.BtB, "=== onServicesDiscovered(): Device= " + iName +
                ", ServiceSize= " + gatt.getServices().size());
    }

    @Override
    public void onWriteSuccess(BleDevice device, BluetoothGattCharacteristic characteristic) {
        super.onWriteSuccess(device, characteristic);
        if (!IsPrint) {
            return;
        }

        String iMac = device.getBleAddress();
        int len = iMac.length();
        String iName = device.getBleName() + "_" + iMac.substring(len - 5, len - 3) + iMac.substring(len - 2, len);

        MyLogUtil.e(MyLogUtil.BtB, "=== onWriteSuccess(): Device= " + iName +
                ", Characteristic= " + ByteUtils.toHexString(characteristic.getValue()));
    }

    @Override
    public void onConnectionChanged(BleDevice device) {
        super.onConnectionChanged(device);
        if (!IsPrint) {
            return;
        }

        String iMac = device.getBleAddress();
        int len = iMac.length();
        String iName = device.getBleName() + "_" + iMac.substring(len - 5, len - 3) + iMac.substring(len - 2, len);

        MyLogUtil.e(MyLogUtil.BtB, "=== onConnectionChanged(): Device= " + iName);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (!IsPrint) {
            return;
        }

        // onStop carries no device, so only a marker line is logged.
        MyLogUtil.e(MyLogUtil.BtB, "=== onStop() === ");
    }

    @Override
    public void onLeScan(BleDevice device, int rssi, byte[] scanRecord) {
        super.onLeScan(device, rssi, scanRecord);
        if (!IsPrint) {
            return;
        }

        String iMac = device.getBleAddress();
        int len = iMac.length();
        String iName = device.getBleName() + "_" + iMac.substring(len - 5, len - 3) + iMac.substring(len - 2, len);

        // ScanRecord.parseFromBytes is used only from Lollipop up. Older releases log the byte
        // array through its Object toString, which prints the array reference rather than its
        // bytes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            MyLogUtil.e(MyLogUtil.BtB, "=== onLeScan(): Device= " + iName +
                    ", rssi= " + rssi + ", scanRecord_1= " + ScanRecord.parseFromBytes(scanRecord));
        }else{
            MyLogUtil.e(MyLogUtil.BtB, "=== onLeScan(): Device= " + iName +
                    ", rssi= " + rssi + ", scanRecord_2= " + scanRecord.toString());
        }
    }

    @Override
    public void onNotifySuccess(BleDevice device) {
        super.onNotifySuccess(device);
        if (!IsPrint) {
            return;
        }

        String iMac = device.getBleAddress();
        int len = iMac.length();
        String iName = device.getBleName() + "_" + iMac.substring(len - 5, len - 3) + iMac.substring(len - 2, len);

        MyLogUtil.e(MyLogUtil.BtB, "=== onNotifySuccess(): Device= " + iName);
    }

    /**
     * Overrides without calling super and without logging, so a failed notification subscription
     * triggers nothing in this class.
     */
    @Override
    public void onNotifyFailed(BleDevice device, int status) {

    }

    @Override
    public void onNotifyCanceled(BleDevice device) {
        super.onNotifyCanceled(device);
        if (!IsPrint) {
            return;
        }

        String iMac = device.getBleAddress();
        int len = iMac.length();
        String iName = device.getBleName() + "_" + iMac.substring(len - 5, len - 3) + iMac.substring(len - 2, len);

        MyLogUtil.e(MyLogUtil.BtB, "=== onNotifyCanceled(): Device= " + iName);
    }

    @Override
    public void onReady(BleDevice device) {
        super.onReady(device);
        if (!IsPrint) {
            return;
        }

        String iMac = device.getBleAddress();
        int len = iMac.length();
        String iName = device.getBleName() + "_" + iMac.substring(len - 5, len - 3) + iMac.substring(len - 2, len);

        MyLogUtil.e(MyLogUtil.BtB, "=== onReady(): Device= " + iName);
    }

    @Override
    public void onDescWriteSuccess(BleDevice device, BluetoothGattDescriptor descriptor) {
        super.onDescWriteSuccess(device, descriptor);
        if (!IsPrint) {
            return;
        }

        String iMac = device.getBleAddress();
        int len = iMac.length();
        String iName = device.getBleName() + "_" + iMac.substring(len - 5, len - 3) + iMac.substring(len - 2, len);

        // The descriptor is logged through its toString, not by its value bytes.
        MyLogUtil.e(MyLogUtil.BtB, "=== onDescWriteSuccess(): Device= " + iName +
                ", descriptor= " + descriptor.toString());
    }

    @Override
    public void onDescWriteFailed(BleDevice device, int failedCode) {
        super.onDescWriteFailed(device, failedCode);
        if (!IsPrint) {
            return;
        }

        String iMac = device.getBleAddress();
        int len = iMac.length();
        String iName = device.getBleName() + "_" + iMac.substring(len - 5, len - 3) + iMac.substring(len - 2, len);

        // The library's failure code is logged unchanged.
        MyLogUtil.e(MyLogUtil.BtB, "=== onDescWriteFailed(): Device= " + iName + ", failedCode= " + failedCode);
    }

    @Override
    public void onDescReadFailed(BleDevice device, int failedCode) {
        super.onDescReadFailed(device, failedCode);
        if (!IsPrint) {
            return;
        }

        String iMac = device.getBleAddress();
        int len = iMac.length();
        String iName = device.getBleName() + "_" + iMac.substring(len - 5, len - 3) + iMac.substring(len - 2, len);

        MyLogUtil.e(MyLogUtil.BtB, "=== onDescReadFailed(): Device= " + iName + ", failedCode= " + failedCode);
    }

    @Override
    public void onDescReadSuccess(BleDevice device, BluetoothGattDescriptor descriptor) {
        super.onDescReadSuccess(device, descriptor);
        if (!IsPrint) {
            return;
        }

        String iMac = device.getBleAddress();
        int len = iMac.length();
        String iName = device.getBleName() + "_" + iMac.substring(len - 5, len - 3) + iMac.substring(len - 2, len);

        MyLogUtil.e(MyLogUtil.BtB, "=== onDescReadSuccess(): Device= " + iName + ", descriptor= " + descriptor.toString());
    }

    @Override
    public void onMtuChanged(BleDevice device, int reqMtu, int status) {
        super.onMtuChanged(device, reqMtu, status);

        // Runs regardless of IsPrint. Keys are the lower-cased address, so readers of ReqMtuMap
        // and SetMtuMap must look up with the same casing. The requested value is stored even when
        // the change failed.
        String Addr = device.getBleAddress().toLowerCase();
        Globals.ReqMtuMap.put(Addr, reqMtu);

        // Rounds down to a multiple of 20: 247 - 7 = 240 and 185 - 5 = 180. Any request below 20
        // becomes 0.
        int mtu = reqMtu - (reqMtu % 20);

        // SetMtuMap is read before the update below, so the log shows the value stored by an
        // earlier successful change, not the one just computed.
        MyLogUtil.e(MyLogUtil.Mtu,
                "=== onMtuChanged(): " + Addr + ", Req_Mtu= " + reqMtu + " ---> Adjust_Mtu= " + mtu + ", Last_Mtu= " + Globals.SetMtuMap.get(Addr) +
                        ", MTU设置===> " + ((status == BluetoothGatt.GATT_SUCCESS) ? " 成功" : "失败"));

        // Only a successful negotiation replaces the stored MTU; on failure the earlier value
        // stays.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            Globals.SetMtuMap.put(Addr, mtu);
        }
    }

    @Override
    public void onReadSuccess(BleDevice device, BluetoothGattCharacteristic characteristic) {
        super.onReadSuccess(device, characteristic);
        if (!IsPrint) {
            return;
        }

        String iMac = device.getBleAddress();
        int len = iMac.length();
        String iName = device.getBleName() + "_" + iMac.substring(len - 5, len - 3) + iMac.substring(len - 2, len);

        MyLogUtil.e(MyLogUtil.BtB, "=== onReadSuccess(): Device= " + iName +
                ", Characteristic= " + ByteUtils.toHexString(characteristic.getValue()));
    }
}
