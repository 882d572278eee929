/*
 * Centered dialog that asks for a Wi-Fi name and password, validates both, and on confirm builds a
 * one-line JSON command carrying them plus a timezone. Depending on the constructor used, the
 * command is sent to a given device, the entered name is passed to a confirm listener, or both. A
 * supplied hint prefills the name field. The views are looked up in onCreate, so onClick and
 * checkForm depend on it having run.
 */
package com.sydanor.app.MyViews.PopupView;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sydanor.app.Bean.New.BaseDevice;
import com.sydanor.app.R;
import com.sydanor.app.Utils.Utils;
import com.google.android.material.textfield.TextInputLayout;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;

public class ChangeRouterPopupView extends CenterPopupView implements View.OnClickListener {

    private Context mContext;
    private String mSsid;
    private String mBssid;
    private String mPassword;
    private String mTitle;
    private String mTextHint;

    private TextInputLayout til_wifiname;
    private AutoCompleteTextView et_wifiname;

    private TextInputLayout til_password;
    private AutoCompleteTextView et_password;

    @Override
    protected int getImplLayoutId() {
        return R.layout.my_xpopup_change_router;
    }

    private BaseDevice mDevice;
    private OnInputConfirmListener mConfirmListener = null;

    /**
     * Device-bound form: confirming sends the command to this device, and no listener is set
     * unless setInputConfirmListener is called.
     */
    public ChangeRouterPopupView(@NonNull Context context,
                                 BaseDevice mDevice, String mTitle, String mTextHint) {
        super(context);
        this.mContext = context;
        this.mDevice = mDevice;
        this.mTitle = mTitle;
        this.mTextHint = mTextHint;
    }

    /**
     * Listener-only form: mDevice stays null, so confirming sends nothing and only reports the
     * SSID.
     */
    public ChangeRouterPopupView(@NonNull Context context,
                                 String mTitle, String mTextHint, OnInputConfirmListener mConfirmListener) {
        super(context);
        this.mContext = context;
        this.mTitle = mTitle;
        this.mTextHint = mTextHint;
        this.mConfirmListener = mConfirmListener;
    }

    public void setInputConfirmListener(OnInputConfirmListener mConfirmListener) {
        this.mConfirmListener = mConfirmListener;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        ((TextView)findViewById(R.id.change_router_title)).setText(this.mTitle);
        findViewById(R.id.change_router_confirm).setOnClickListener(this);
        findViewById(R.id.change_router_cancel).setOnClickListener(this);

        til_wifiname = findViewById(R.id.change_router_ssid_layout);
        til_password = findViewById(R.id.change_router_pwd_layout);

        et_wifiname = findViewById(R.id.change_router_ssid_input);
        // Puts the cursor after the prefilled text so the user can edit from the end.
        if (this.mTextHint != null) {
            et_wifiname.setText(this.mTextHint);
            et_wifiname.setSelection(this.mTextHint.length());
        }
        et_password = findViewById(R.id.change_router_pwd_input);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_router_confirm:
                // 检查输入
                if (checkForm()) {
                    mSsid = et_wifiname.getText().toString().trim();
                    mPassword = et_password.getText().toString().trim();
                    // Both values are escaped before being embedded in quotes, and the line ends
                    // with CRLF.
                    String res = "{\"cmd\":16,\"ssid\":\"" + escapeJson(mSsid) + "\",\"pass\":\"" + escapeJson(mPassword) + "\",\"tz\":" + Utils.getTimezoneForDohome() + "}\r\n";
                    if (mDevice != null) {
                        mDevice.sendCommandSingle(res);
                    }
                    if (mConfirmListener != null) {
                        mConfirmListener.onConfirm(mSsid);
                    }
                    dismiss();
                }
                break;
            case R.id.change_router_cancel:
                dismiss();
                break;
            default:
                break;
        }
    }

    // 转义JSON字符串中的反斜杠和引号
    private static String escapeJson(String value) {
        // Backslashes are doubled first so that the backslashes added in front of quotes are not
        // doubled again; for example a"b\c becomes a\"b\\c.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Checks both fields without stopping at the first failure, so both errors can show at once,
     * and a field that passes has its earlier error cleared. Input is trimmed, so text made only
     * of spaces counts as empty.
     */
    public boolean checkForm() {
        boolean fine = true;
        String ssid = et_wifiname.getText().toString().trim();
        String password = et_password.getText().toString().trim();

        if (ssid.isEmpty()) {
            til_wifiname.setError("路由器名不能为空");
            fine = false;
        } else {
            til_wifiname.setError(null);
        }
        if (password.isEmpty()) {
            til_password.setError("路由密码不能为空");
            fine = false;
        } else {
            til_password.setError(null);
        }
        return fine;
    }

    /**
     * Returns the BSSID of the current Wi-Fi connection, or an empty string when the Wi-Fi service
     * or the connection info is unavailable.
     */
    private String getmBssid() {
        String bssid = "";
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {//有WiFi连接时取到路由器的BSSID
                bssid = wifiInfo.getBSSID();
            }
        }
        return bssid;
    }
}
