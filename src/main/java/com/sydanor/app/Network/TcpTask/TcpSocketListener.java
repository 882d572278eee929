/*
 * Receives a TCP client's events: exceptions at each socket stage, incoming messages and
 * successful sends.
 */
package com.sydanor.app.Network.TcpTask;

public interface TcpSocketListener {
    void onConnException(Exception e);//连接异常

    void onListenerException(Exception e);//監視异常

    void onSendMsgException(Exception e);//发送信息异常

    void onCloseException(Exception e);//关闭异常

    void onMessage(String cmd);//返回信息

    void onSendMsgSuccess(String msg);//发送信息成功
}
