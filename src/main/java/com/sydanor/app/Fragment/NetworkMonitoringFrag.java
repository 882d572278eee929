/*
 * Runs a two-stage network check screen. When the activity is created, it samples connectivity
 * once into netWorkAvailable, starts the ripple animation and schedules two one-shot tasks on
 * background Timer threads. After 4 s the first task replaces the connectivity spinner with a tick
 * or a cross. After 6 s the second pings SplashActivity.HTTP_SERVER, resolves the server row and
 * sets the summary text. Every view change is posted back through parent.runOnUiThread, and both
 * timers are cancelled when the view is destroyed.
 */
package com.sydanor.app.Fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydanor.app.Activity.MainActivity;
import com.sydanor.app.Activity.SplashActivity;
import com.sydanor.app.R;
import com.sydanor.app.Utils.NetworkUtils;
import com.sydanor.app.Utils.Ping;
import com.lxj.xpopup.widget.LoadingView;
import com.skyfishjy.library.RippleBackground;

import java.util.Timer;
import java.util.TimerTask;

import pers.julio.notepad.PageSwitcher.Base.BaseFragmentNew;

public class NetworkMonitoringFrag extends BaseFragmentNew {


    /**
     * Sampled once in onActivityCreated and never refreshed, so both delayed tasks read this
     * snapshot and ignore a connection change during the 4–6 s wait.
     */
    private boolean netWorkAvailable;
    private MainActivity parent;
    private TextView tvText;
    private LoadingView loadingView_ping;
    private ImageView ivFail_ping;
    private ImageView ivFail;
    private LoadingView loadingView;
    private ImageView ivComplete_ping;
    private ImageView ivComplete;
    /**
     * Each Timer owns its own thread; timer drives the connectivity row and timer1 the ping row.
     */
    private Timer timer;
    private Timer timer1;


    @Override
    protected void HandleFragmentVisible(boolean visible) {

    }

    @Override
    protected int setContentView() {
        return R.layout.fragment_network_monitoring;
    }

    @Override
    public void onDestroyView() {
        // Cancelling before super.onDestroyView discards a task that has not fired yet. For
        // example, leaving after 3 s means neither row updates. A task already running is not
        // interrupted.
        if (timer != null) {
            timer.cancel();
        }
        if (timer1 != null) {
            timer1.cancel();
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both scheduled tasks post through this reference, so it must be set before initControl
        // and initPing run.
        parent = (MainActivity) mActivity;
        parent.setTopbar(getString(R.string.network_detection), 0);
        parent.setTabMain(false);
        tvText = mRootView.findViewById(R.id.tv_text);
        //判断网络是否可用
        netWorkAvailable = NetworkUtils.isNetWorkAvailable(mActivity);
        RippleBackground rippleBackground=mRootView.findViewById(R.id.content);
        ImageView imageView=mRootView.findViewById(R.id.centerImage);
        rippleBackground.startRippleAnimation();
        initControl();
        initPing();


    }

    private void initControl() {
        loadingView = mRootView.findViewById(R.id.lv_undertest);
        ivComplete = mRootView.findViewById(R.id.iv_complete);
        ivFail = mRootView.findViewById(R.id.iv_fail);

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                //判断手机是否联网
                if (!netWorkAvailable) {
                    parent.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingView.setVisibility(View.GONE);
                            ivComplete.setVisibility(View.GONE);
                            ivFail.setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    //当前网络类型为wifi
                    if (NetworkUtils.isWiFiConnected(mActivity)) {
                        //wifi且流量正常
                        if(NetworkUtils.isWifiDataEnable(mActivity)){
                            parent.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingView.setVisibility(View.GONE);
                                    ivComplete.setVisibility(View.VISIBLE);
                                    ivFail.setVisibility(View.GONE);
                                }
                            });
                        }else {
                            parent.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingView.setVisibility(View.GONE);
                                    ivComplete.setVisibility(View.GONE);
                                    ivFail.setVisibility(View.VISIBLE);
                                }
                            });
                        }

                    }//手机流量已连接
                    else {
                        if(NetworkUtils.isMobileDataEnable(mActivity)){
                            parent.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingView.setVisibility(View.GONE);
                                    ivComplete.setVisibility(View.VISIBLE);
                                    ivFail.setVisibility(View.GONE);
                                }
                            });
                        }else {
                            parent.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingView.setVisibility(View.GONE);
                                    ivComplete.setVisibility(View.GONE);
                                    ivFail.setVisibility(View.VISIBLE);
                                }
                            });
                        }

                    }
                }
            }
        };
        timer = new Timer();
        // A single run after 4000 ms keeps the spinner visible a while and finishes this row 2 s
        // before the ping row.
        timer.schedule(task, 4000);
    }

    private void initPing(){
        loadingView_ping = mRootView.findViewById(R.id.lv_undertest_ping);
        ivComplete_ping = mRootView.findViewById(R.id.iv_complete_ping);
        ivFail_ping = mRootView.findViewById(R.id.iv_fail_ping);
        TimerTask task1 = new TimerTask() {
            @Override
            public void run() {

                boolean isPingSuccess = false;
                try {
                    // The ping runs on the Timer thread, so a slow reply does not block the UI.
                    // Any exception leaves isPingSuccess false and is shown as a failed ping.
                    isPingSuccess = Ping.ping1(SplashActivity.HTTP_SERVER);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The summary combines both checks. A successful ping with network available gives
                // the normal message, and a failed ping with network available gives the server
                // message. No network gives the abnormal message whatever the ping result.
                if (isPingSuccess) {
                    parent.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // getString needs an attached fragment, so the text is skipped once it
                            // is detached; the icon changes below run either way.
                            if(isAdded()){
                                if (netWorkAvailable) {
                                    tvText.setText(getString(R.string.Network_connection_is_normal));
                                } else {
                                    tvText.setText(getString(R.string.Network_connection_abnormal));
                                }
                            }

                            loadingView_ping.setVisibility(View.GONE);
                            ivFail_ping.setVisibility(View.GONE);
                            ivComplete_ping.setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    parent.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(isAdded()) {
                                if (netWorkAvailable) {
                                    tvText.setText(getString(R.string.Server_exception));
                                } else {
                                    tvText.setText(getString(R.string.Network_connection_abnormal));
                                }
                            }

                            loadingView_ping.setVisibility(View.GONE);
                            ivFail_ping.setVisibility(View.VISIBLE);
                            ivComplete_ping.setVisibility(View.GONE);
                        }
                    });

                }

            }
        };
        timer1 = new Timer();
        timer1.schedule(task1, 6000);
    }
}
