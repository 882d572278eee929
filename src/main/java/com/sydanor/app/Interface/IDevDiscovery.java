/*
 * Callbacks for device discovery: a found-device check, single UDP results and HTTP batches.
 */
package com.sydanor.app.Interface;

 public interface IDevDiscovery {
    boolean OnFoundDevice(String devPk);
    void onUdpScaned(String jsonDevice); //处理单个的UDP连接设备
    void onHttpLoaded(String jsonDevice);  //处理一堆的Http设备
}
