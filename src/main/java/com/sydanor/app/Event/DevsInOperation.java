/*
 * Holds one device id, the power state the device should end in, and an int Stat that stays 0 when
 * the two-argument constructor is used.
 */
package com.sydanor.app.Event;

public class DevsInOperation {
    public String DeviceIds;
    public boolean PowerOn;//希望设备最终的开关状态
    public int Stat;
    public DevsInOperation (String DeviceId, boolean PowerOn){
        this.DeviceIds=DeviceId;
        this.PowerOn=PowerOn;
    }
    public DevsInOperation (String DeviceId, boolean PowerOn, int Stat){
        this.DeviceIds = DeviceId;
        this.PowerOn=PowerOn;
        this.Stat=Stat;
    }
}
