/*
 * Collects the router's Wi-Fi name and password for device setup. Each time the page starts it
 * asks for location permission; once granted, wifiCheck fills in the SSID from the current
 * connection. It stops with a dialog when there is no Wi-Fi, the SSID can't be read, or the name
 * marks a 5 GHz band. Next writes the BSSID, SSID and password into Globals and runs password
 * checks, some of which ask for confirmation. It can save the password under the SSID. Then it
 * opens Configure with add_type "02" when the wifi-ble argument is true, or the Hotspot page
 * otherwise.
 */
package com.sydanor.app.Fragment;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.sydanor.app.Activity.MainActivity;
import com.sydanor.app.Activity.SpeakerActivity;
import com.sydanor.app.Global.Constants;
import com.sydanor.app.Global.GlobalApplication;
import com.sydanor.app.Global.Globals;
import com.sydanor.app.R;
import com.sydanor.app.Utils.MyLogUtil;
import com.sydanor.app.Utils.MySpUtil;
import com.sydanor.app.Utils.Utils;
import com.sydanor.app.Utils.language.LocaleUt;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.tbruyelle.rxpermissions2.Permission;

import pers.julio.notepad.PageSwitcher.Base.BaseFragmentNew;
import pers.julio.notepad.PageSwitcher.Bean.PageAnim;
import pers.julio.notepad.SuperUtils.RxPermissionsUtil;

public class SetRouterFrag extends BaseFragmentNew implements View.OnClickListener {

    private EditText ssidEditor, pswdEditor;
    private CheckBox mSavePwd;
    private ToggleButton pswdVisibleBtn;

    /**
     * Read from the "wifi-ble" argument; it picks the page opened after Next.
     */
    private boolean IsWifiBle;

    private MainActivity parent;

    /**
     * Holds wifiCheck's result, which is true when a dialog was shown. It is reset in onStart and
     * before leaving through Next, so a return from the settings screens runs the check again.
     */
    private boolean isChecking = false;
    private TextView mtvWifiConnectLabel;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        parent = (MainActivity) this.mActivity;
        parent.setTabMain(false);
        Bundle bundle = getArguments();
        // getArguments() must not be null here; a missing key reads as false.
        IsWifiBle = bundle.getBoolean("wifi-ble");

        ssidEditor = mRootView.findViewById(R.id.ssid_input);
        pswdEditor = mRootView.findViewById(R.id.pswd_input);

        mSavePwd = mRootView.findViewById(R.id.wifi_config_save_pwd);
        mSavePwd.setSelected(true);

        mRootView.findViewById(R.id.change_wifi_btn).setOnClickListener(this);

        pswdVisibleBtn = mRootView.findViewById(R.id.pswd_visible_btn);
        pswdVisibleBtn.setOnClickListener(this);

        mRootView.findViewById(R.id.wifi_config_next_btn).setOnClickListener(this);

        mRootView.findViewById(R.id.wifi_connect_24g_label).setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Cleared on every start, so coming back from the Wi-Fi or location settings reads the
        // connection again.
        isChecking = false;
        locationAuth();
    }

    /**
     * Asks for both location permissions through RxPermissionsUtil. Android hides the connected
     * SSID from apps without location access, so the Wi-Fi check runs only in the agree callback.
     */
    private void locationAuth() {
        RxPermissionsUtil.requestPermissions(this,
                new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"},
                new RxPermissionsUtil.OnRequestPermissionListener() {
            @Override
            public void onPermissionsAgree(Permission permission) {
                // Skips the check when an earlier one during this start already showed a dialog.
                if (!isChecking) {
                    isChecking = wifiCheck();
                }
            }

            @Override
            public void onPermissionsFailCloseAsk() {
                // Shown when the system will no longer ask; the dialog can't be dismissed by
                // touching outside it, and its button opens the Wi-Fi settings through Utils.
                new XPopup.Builder(parent)
                        .dismissOnTouchOutside(false)
                        .asConfirm(getString(R.string.action_failed), getString(R.string.loc_auth_failed), new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                Utils.goToWiFiSettingsView(parent);
                            }
                        }).setConfirmText(getString(R.string.goto_settings)).bindLayout(R.layout.my_xpopup_confirm).show();
            }

            @Override
            public void onShouldShowRequestPermissionRationale() {

            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wifi_connect_24g_label:
                // The FAQ page opens only when a user is stored; otherwise the tap does nothing.
                if (MySpUtil.getUser(mActivity)==null){
                    return;
                }
                // Same FAQ address as on the hotspot page: the language code is appended, the
                // token is empty, and the address goes into slot 22 and is passed as speakerIndex
                // 22.
                String obtainFaqUrl = "https://vendor.example/web/app/faq?lang=" + LocaleUt.getLanguage(mActivity) + "&token=";
                Constants.SPEAKER_URL[22] = obtainFaqUrl;
                Intent intent = new Intent();
                intent.setClass(mActivity, SpeakerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("speakerIndex", 22);
                bundle.putString("url", obtainFaqUrl);
                intent.putExtra("bundle",bundle);
                startActivity(intent);
                break;
            case R.id.change_wifi_btn:
                Utils.goToWiFiSettingsView(parent);
                break;
            case R.id.pswd_visible_btn:
                String pwdInputText = pswdEditor.getText().toString();
                if (pswdVisibleBtn.isChecked()) {// 打开密码可见性
                    // Changing the input type resets the cursor, so it is moved back to the end of
                    // the existing text.
                    pswdEditor.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    pswdEditor.setSelection(pwdInputText.length());
                } else {// 不显示密码
                    // The password variation only masks text when it is combined with
                    // TYPE_CLASS_TEXT.
                    pswdEditor.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    pswdEditor.setSelection(pwdInputText.length());
                }
                break;

            case R.id.wifi_config_next_btn:
                // Colons are removed, so "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff"; with no Wi-Fi
                // info it is the empty string.
                String bssid = formatBssid(getBssid());
                Globals.CUR_BSSID = bssid;
                Globals.CUR_SSID = ssidEditor.getText().toString().trim();
                // Unlike the SSID, the password is not trimmed, so leading and trailing spaces
                // stay in place for the check below.
                Globals.CUR_SSID_PWD = pswdEditor.getText().toString();
                MyLogUtil.e(MyLogUtil.CONF,"【连接路由】==> SSID= " + Globals.CUR_SSID);
                // 检查WiFi密码合法性
                if (Globals.CUR_SSID_PWD.isEmpty()) {
                    // An empty password needs confirmation. Continue then runs the same
                    // save-and-navigate steps as the plain path, while Cancel and touching outside
                    // do nothing.
                    new XPopup.Builder(mActivity)
                            .dismissOnTouchOutside(false)
                            .asConfirm(getString(R.string.reminder), getString(R.string.no_password),
                                    getString(R.string.but_cancel), getString(R.string.continue_process),
                                    new OnConfirmListener() {
                                        @Override
                                        public void onConfirm() {
                                            if (mSavePwd.isChecked()) {
                                                MySpUtil.putString(parent, "keyUser", Globals.CUR_SSID, Globals.CUR_SSID_PWD);
                                            }
                                            isChecking = false;
                                            if (IsWifiBle) {
                                                Bundle bundle = new Bundle();
                                                bundle.putString("add_type", "02");
                                                gotoPage("Configure", bundle, PageAnim.slide);
                                            } else {
                                                gotoPage("Hotspot", null, PageAnim.slide);
                                            }
                                        }
                                    }, new OnCancelListener() {
                                @Override
                                public void onCancel() {
                                }
                            }, false).bindLayout(R.layout.my_xpopup_confirm).show();
                } else {

                    // Under 8 characters, for example "1234567" (length 7), the dialog's two
                    // buttons both just close it, so the flow does not go on; "12345678" passes
                    // this check.
                    if (Globals.CUR_SSID_PWD.length() < 8) {
                        new XPopup.Builder(mActivity)
                                .dismissOnTouchOutside(false)
                                .asConfirm(getString(R.string.reminder), getString(R.string.Illegal_password),
                                        getString(R.string.but_cancel), getString(R.string.submit),
                                        new OnConfirmListener() {
                                            @Override
                                            public void onConfirm() {
                                            }
                                        }, new OnCancelListener() {
                                            @Override
                                            public void onCancel() {
                                            }
                                        }, true).bindLayout(R.layout.my_xpopup_confirm).show();
                    } else {
                        String tem = Globals.CUR_SSID_PWD;
                        // A space at either end is allowed only after the user confirms.
                        if (tem.startsWith(" ") || tem.endsWith(" ")) {
                            new XPopup.Builder(mActivity)
                                    .dismissOnTouchOutside(false)
                                    .asConfirm(getString(R.string.reminder), getString(R.string.Password_contains_spaces),
                                            getString(R.string.but_cancel), getString(R.string.continue_process),
                                            new OnConfirmListener() {
                                                @Override
                                                public void onConfirm() {
                                                    if (mSavePwd.isChecked()) {
                                                        MySpUtil.putString(parent, "keyUser", Globals.CUR_SSID, Globals.CUR_SSID_PWD);
                                                    }
                                                    isChecking = false;
                                                    if (IsWifiBle) {
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("add_type", "02");
                                                        gotoPage("Configure", bundle, PageAnim.slide);
                                                    } else {
                                                        gotoPage("Hotspot", null, PageAnim.slide);
                                                    }
                                                }
                                            }, new OnCancelListener() {
                                        @Override
                                        public void onCancel() {
                                        }
                                    }, false).bindLayout(R.layout.my_xpopup_confirm).show();
                        } else {
                            // Saves the password in the "keyUser" preferences with the SSID as
                            // key, the same lookup wifiCheck uses to prefill the field.
                            if (mSavePwd.isChecked()) {
                                MySpUtil.putString(parent, "keyUser", Globals.CUR_SSID, Globals.CUR_SSID_PWD);
                            }
                            isChecking = false;
                            // When wifi-ble is true it goes straight to Configure with "02";
                            // otherwise the Hotspot page comes first, and that page opens
                            // Configure with "00".
                            if (IsWifiBle) {
                                Bundle args = new Bundle();
                                args.putString("add_type", "02");
                                gotoPage("Configure", args, PageAnim.slide);
                            } else {
                                gotoPage("Hotspot", null, PageAnim.slide);
                            }
                        }
                    }

                }
                break;
        }
    }


    /**
     * Returns true when it had to show a dialog (no Wi-Fi, unreadable SSID, or a 5 GHz name).
     * Returns false when the SSID is usable, after filling in any saved password. The caller
     * stores the result in isChecking.
     */
    private boolean wifiCheck() {
        if (!Utils.isWifiConnect(parent)) {
            new XPopup.Builder(parent)
                    .dismissOnTouchOutside(false)
                    .asConfirm("", getString(R.string.wifi_not_conn_title), new OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            Utils.goToWiFiSettingsView(parent);
                        }
                    }, null).setConfirmText(getString(R.string.goto_settings)).bindLayout(R.layout.my_xpopup_confirm).show();
            // True keeps the permission callback from checking again until the next onStart.
            return true;
        } else {
            String ssid = Utils.getWifiSSID(parent);
            String newSsid = ssid.replace("\"", "");
            // strip the surrounding quotes; shorter values are kept as they are
            String ssidWave = ssid.length() >= 2 ? ssid.substring(1, ssid.length() - 1) : ssid;
            Log.e("测试wifi  ", "mingcheng: " + newSsid + "  " + ssidWave);
            // A raw value of "HomeNet" in quotes puts HomeNet in the editor. The field is filled
            // before the checks below, so an unusable name still appears.
            ssidEditor.setText(ssidWave);

            // Android reports an empty or "<unknown ssid>" name when location access or location
            // services stop the app from reading it, so this prompt goes to the location settings.
            if (TextUtils.equals(ssid, "") || ssid.contains("unknown ssid")) {
                new XPopup.Builder(parent)
                        .dismissOnTouchOutside(false)
                        .asConfirm("", getString(R.string.loc_auth_failed), new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                Utils.goToLocationSettingsView(getContext());
                            }
                        }, null).setConfirmText(getString(R.string.goto_settings)).bindLayout(R.layout.my_xpopup_confirm).show();
                return true;
            } else if (ssid.contains("_5g") || ssid.contains("_5G")) {
                new XPopup.Builder(parent)
                        .dismissOnTouchOutside(false)
                        .asConfirm("", getString(R.string.wifi_24g_only), new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                Utils.goToWiFiSettingsView(parent);
                            }
                        }, null).setConfirmText(getString(R.string.goto_settings)).bindLayout(R.layout.my_xpopup_confirm).show();
                return true;
            } else {
                // Looks up the saved password using the editor's quote-stripped SSID as key, with
                // an empty default.
                String res = MySpUtil.getString(parent, "keyUser", ssidEditor.getText().toString(), "");
                if (res != null) {
                    pswdEditor.setText(res);
                }
                return false;
            }
        }

    }

    /**
     * Joins the pieces from split(":"), which drops every colon; null gives an empty string.
     */
    private String formatBssid(String bssid) {
        if (null == bssid) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        String[] split = bssid.split(":");
        for (int i = 0; i < split.length; i++) {
            sb.append(split[i]);
        }
        return sb.toString();
    }

    /**
     * Reads the BSSID from WifiManager through the application context. It stays empty when the
     * service or the connection info is null, and any null from getBSSID is turned into an empty
     * string by formatBssid.
     */
    private String getBssid() {
        String bssid = "";
        Context context = GlobalApplication.getContext().getApplicationContext();
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        if (wifiManager != null) {
            final WifiInfo connInfo = wifiManager.getConnectionInfo();
            if (connInfo != null) {
                bssid = connInfo.getBSSID();
            }
        }

        return bssid;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // DisConnectDev is called on the parent every time this page's views are torn down, after
        // the base class has finished its own teardown.
        parent.DisConnectDev();
    }

    @Override
    protected int setContentView() {
        return R.layout.frag_set_router;
    }

    @Override
    protected void OnLazyLoadOnlyOnce() {

    }

    @Override
    protected void HandleFragmentVisible(boolean isVisibleToUser) {

    }

}
