/*
 * Test screen that opens a UDP connection on Constants.UDP_PORT and runs a UDP scan every 500 ms
 * on a main-thread Handler, then posts a stop event. The connection lives in a static field, so
 * udpSend and stopUdpThread act on the connection started last. Scan results and echoes are only
 * logged.
 */
package com.sydanor.app.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.sydanor.app.Event.BaseEventModel;
import com.sydanor.app.Event.BulbEvent;
import com.sydanor.app.Global.Constants;
import com.sydanor.app.Interface.UdpConnInterface;
import com.sydanor.app.Network.TcpTask.TcpSocketListener;
import com.sydanor.app.Network.UdpConnection;
import com.sydanor.app.R;
import com.sydanor.app.Utils.MyLogUtil;

public class TestActivity extends Activity implements TcpSocketListener {

    /**
     * With 20, the runnable scans 20 times as the count falls from 19 to 0, and on the 21st run
     * the count reaches -1 and scanning stops.
     */
    private int scanCount = 20;
    private Handler mHandle = new Handler();
    public static UdpConnection udpThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        startUdpThread();
        loadFromLocalScanning();
        findViewById(R.id.textView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The pending scan is removed before the connection is stopped, so no queued run calls
        // udpStartScanning afterwards.
        mHandle.removeCallbacks(udpScanRunnable);
        stopUdpThread();
        super.onDestroy();
    }

    private void loadFromLocalScanning() {
        // Removing first keeps a single scan chain if scanning is started again.
        mHandle.removeCallbacks(udpScanRunnable);
        mHandle.post(udpScanRunnable);
    }

    private void stopUdpScanning() {
        mHandle.removeCallbacks(udpScanRunnable);
        // No further scan is posted after this, and the end of scanning is announced through
        // BulbEvent.
        BulbEvent.sendEvent(new BaseEventModel<>(4098, 0));
    }

    private Runnable udpScanRunnable = new Runnable() {
        @Override
        public void run() {
            //规定一共多少次，够了就停止。
            scanCount--;
            if (scanCount < 0) {
                stopUdpScanning();
                return;
            }
            //进入udp线程执行扫描
            udpThread.udpStartScanning();
            //间隔500ms
            mHandle.postDelayed(udpScanRunnable, 500);
        }
    };

    public static void udpSend(String msg) {
        udpThread.udpSend(msg);
    }

    public static void stopUdpThread() {
        if (udpThread != null)
            udpThread.setStop();
    }

    public static void startUdpThread() {
        // onCreate calls this before starting the scan, so udpThread is set and started before the
        // first udpStartScanning.
        udpThread = new UdpConnection(Constants.UDP_PORT, new UdpConnInterface() {
            @Override
            public void scanDone(String msg) {
                MyLogUtil.e(MyLogUtil.NET, "【Udp-Scan】" + msg);
            }

            @Override
            public void recvUdpEcho(String msg) {

                MyLogUtil.e(MyLogUtil.NET, "【Udp-Res】" + msg);
            }
        });
        udpThread.start();
    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onConnException(Exception e) {

    }

    @Override
    public void onCloseException(Exception e) {

    }

    @Override
    public void onSendMsgException(Exception e) {

    }

    @Override
    public void onSendMsgSuccess(String msg) {

    }

    @Override
    public void onListenerException(Exception e) {

    }
}
