/*
 * Handles the setup step where the phone has to join a device's own Wi-Fi hotspot. The button asks
 * MainActivity for the current SSID. If the SSID has one of the two hotspot markers, it stops
 * watching and opens the Configure page with add_type "00". Otherwise it opens the system Wi-Fi
 * settings and starts a background thread that checks the SSID once a second. That thread and the
 * UI thread share keepWatching, and the thread sends every view change back through runOnUiThread.
 * A second button opens the FAQ page in SpeakerActivity.
 */
package com.sydanor.app.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sydanor.app.Activity.MainActivity;
import com.sydanor.app.Activity.SpeakerActivity;
import com.sydanor.app.Global.Constants;
import com.sydanor.app.Global.Globals;
import com.sydanor.app.R;
import com.sydanor.app.Utils.MyLogUtil;
import com.sydanor.app.Utils.ToastUtil;
import com.sydanor.app.Utils.Utils;
import com.sydanor.app.Utils.language.LocaleUt;

import pers.julio.notepad.PageSwitcher.Base.BaseFragmentNew;
import pers.julio.notepad.PageSwitcher.Bean.PageAnim;

/**
 * Setup page that waits for the phone to join a device hotspot before opening "Configure". A
 * hotspot is recognised by an SSID containing "DoHome_" or "SydaNor_".
 */
public class SetHotspotFrag extends BaseFragmentNew implements View.OnClickListener {

    /**
     * Host activity, cast in onActivityCreated, so this page must sit in a MainActivity or the
     * cast throws ClassCastException; it supplies SSID lookups and the UI thread for the poller.
     */
    private MainActivity parent;


    /**
     * Ends the polling loop. It is cleared when a matching hotspot is found, when the user goes
     * straight to configuring, and when the page's views are destroyed.
     */
    private volatile boolean keepWatching = true;

    private TextView tvHotspotTips;
    private TextView tvNextStep;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        parent = (MainActivity) this.mActivity;
        parent.setTabMain(false);
        // Set back to true because onDestroyView clears it, so a page whose views are rebuilt can
        // poll again.
        keepWatching = true;

        tvHotspotTips = mRootView.findViewById(R.id.tv_hotspot_tip);
        // Stays hidden until the poller sees a matching SSID.
        tvHotspotTips.setVisibility(View.GONE);

        tvNextStep = mRootView.findViewById(R.id.conn_dev_goto_settings_btn);
        tvNextStep.setOnClickListener(this);

        mRootView.findViewById(R.id.conn_dev_issue_btn).setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.conn_dev_goto_settings_btn:
                // Set before the SSID test, so it is true on both branches.
                Globals.IsConfiguring=true;
                String wsid = parent.getConnectWifiSsid();
                // contains() matches a marker anywhere in the name, not only as a prefix, so
                // "Office_SydaNor_1" also counts.
                if (wsid.contains("DoHome_") || wsid.contains("SydaNor_")) {
                    // 強制 0-- ap
                    keepWatching = false;
                    Bundle bundle = new Bundle();
                    bundle.putString("add_type", "00");
                    gotoPage("Configure", bundle, PageAnim.slide);
                } else {
                    Utils.goToWiFiSettingsView(mActivity);
                    // All pollers read the same flag, so one clear ends every thread started by
                    // repeated taps.
                    setWifiChangeListener();
                }
                break;
            case R.id.conn_dev_issue_btn:
                // The language code comes from LocaleUt; the token parameter is left empty.
                String obtainFaqUrl = "https://vendor.example/web/app/faq?lang=" + LocaleUt.getLanguage(mActivity) + "&token=";
                // Stored in slot 22 of Constants.SPEAKER_URL, the same index passed below as
                // speakerIndex.
                Constants.SPEAKER_URL[22] = obtainFaqUrl;
                Intent intent = new Intent();
                intent.setClass(mActivity, SpeakerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("speakerIndex", 22);
                bundle.putString("url", obtainFaqUrl);
                intent.putExtra("bundle", bundle);
                startActivity(intent);

                break;
        }
    }

    /**
     * Starts a thread that reads the SSID every second while keepWatching is true. On a match it
     * clears the flag, shows a toast, shows the hotspot name and changes the button text to Next;
     * otherwise it hides the tip. The loop runs off the main thread, so it touches views only
     * through parent.runOnUiThread.
     */
    private void setWifiChangeListener() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (keepWatching) {
                    String wsid = parent.getConnectWifiSsid();
                    MyLogUtil.e(MyLogUtil.CONF,"【WifiSsid】---- setWifiListener()==> " + wsid);
                    if (wsid.contains("DoHome_") || wsid.contains("SydaNor_")) {
                        // Cleared first, so the loop exits after this pass's one-second sleep.
                        keepWatching = false;
                        ToastUtil.showLongToastInThread(parent, mActivity.getString(R.string.The_target_device_has_been_connected));
                        parent.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tvHotspotTips.setVisibility(View.VISIBLE);
                                tvHotspotTips.setText(mActivity.getString(R.string.Connected_to_a_hot_spot) + wsid);
                                tvNextStep.setText(R.string.next);
                            }
                        });

                    }else{
                        parent.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tvHotspotTips.setVisibility(View.GONE);
                            }
                        });
                    }
                    try {
                        // One-second poll interval. An interrupt is only printed, and the loop
                        // goes on for as long as the flag stays true.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    @Override
    public void onDestroyView() {
        // Ends the poller so it stops posting to the views of a torn-down page; it notices within
        // one sleep interval.
        keepWatching = false;
        super.onDestroyView();
    }

    @Override
    protected int setContentView() {
        return R.layout.frag_set_hotspot;
    }

    @Override
    protected void OnLazyLoadOnlyOnce() {

    }

    @Override
    protected void HandleFragmentVisible(boolean isVisibleToUser) {

    }
}
