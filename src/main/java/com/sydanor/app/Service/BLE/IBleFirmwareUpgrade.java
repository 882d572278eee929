/*
 * Callbacks for upgrade progress, failure with a code and message, and completion.
 */
package com.sydanor.app.Service.BLE;

//【蓝牙固件升级监听器】
public interface IBleFirmwareUpgrade
{
    public void onUpgrading( int status , int rateCurrent, int rateTotal);

    public void onUpgradeFailed( int code , String msg );

    public void onUpgradeComplete();


}
