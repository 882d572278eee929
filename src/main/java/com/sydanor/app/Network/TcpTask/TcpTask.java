/*
 * Runs one TCP connection to the given ip and port and passes its events to a Callback. The
 * constructor builds the client, installs an inner listener, turns on reconnection and starts
 * connecting. The listener forwards each event to whatever Callback is current. The send methods
 * build text with MyCmd or pass a string through, and Close shuts the socket.
 */
package com.sydanor.app.Network.TcpTask;

import com.sydanor.app.Bean.New.BaseDevice;
import com.sydanor.app.Utils.MyCmd;

public class TcpTask {
    private TcpClient mTcpClient;
    /**
     * Each method checks mCallBack for null because setListener can clear it; events that arrive
     * while it is null are dropped.
     */
    private TcpSocketListener mTcpSocketListener = new TcpSocketListener() {

        @Override
        public void onConnException(Exception e) {
            if (mCallBack != null) {
                mCallBack.onException(1, e);
            }
        }

        @Override
        public void onListenerException(Exception e) {
            if (mCallBack != null) {
                mCallBack.onException(2, e);
            }
        }

        @Override
        public void onSendMsgException(Exception e) {
            if (mCallBack != null) {
                mCallBack.onException(3, e);
            }
        }

        @Override
        public void onCloseException(Exception e) {
            if (mCallBack != null) {
                mCallBack.onException(4, e);
            }
        }

        @Override
        public void onMessage(String cmd) {
            if (mCallBack != null) {
                mCallBack.onMsgReceived(cmd);
            }
        }

        @Override
        public void onSendMsgSuccess(String msg) {
            if (mCallBack != null) {
                mCallBack.onMsgSendOut(msg);
            }
        }
    };


    /**
     * errCode tells which stage failed: 1 connecting, 2 listening, 3 sending, 4 closing.
     */
    public interface Callback {
        void onMsgReceived(String msg);

        void onMsgSendOut(String msg);

        void onException(int errCode, Exception e);
    }

    private Callback mCallBack = null;

    public TcpTask(String ip, int port, Callback callback) {
        mTcpClient = new TcpClient(ip, port);
        mTcpClient.setTcpSocketListener(mTcpSocketListener);
        mTcpClient.setNeedReConn(true);
        // Stored before startConn so that events raised once connecting begins are not lost to the
        // null checks.
        mCallBack = callback;
        mTcpClient.startConn();
    }

    /**
     * Always returns true; the value does not say whether the send succeeded.
     */
    public boolean SendTcpCmd(BaseDevice device, int type, String action, String value) {
        String cmd = MyCmd.buildCmd(device, type, action, value, false);
        mTcpClient.sendMsg(cmd);
        return true;
    }

    public boolean SendTcpMsg(int msgType, String action, String id) {
        mTcpClient.sendMsg(MyCmd.buildMsg(msgType, action, id, true));
        return true;
    }

    public boolean SendTcp(String msg) {
        mTcpClient.sendMsg(msg);
        return true;
    }


    public void Close() {
        mTcpClient.closeTcpSocket();
    }

    public void setListener(Callback callback) {
        mCallBack = callback;//监听器
    }
}
