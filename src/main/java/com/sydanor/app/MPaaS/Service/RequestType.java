/*
 * Message kinds for a message queue, covering wifi name, device state, toast, settings and online
 * status.
 */
package com.sydanor.app.MPaaS.Service;

/**
 * MessageQ的消息类型
 * */
enum RequestType {
    RequestTypeGetWifiName,
    RequestTypeDeviceState,
    RequestTypeDeviceOperation,
    RequestTypeShowToast,
    RequestTypeGoToSetting,
    RequestTypeDeviceNetconfig,
    RequestTypeOnlineStatus,
}
