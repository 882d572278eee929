// Stand-in for mPaaS's SignatureUtils (same package as the first commit's TokenUtils): a small replacement
// written from this project's callers. Signs with HMAC-MD5 under the app key read from the manifest
// meta-data "mpaas_app_key"; with no key there is no signature (null).
package com.alipay.xmedia.apmutils.utils;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.alipay.mobile.framework.LauncherApplicationAgent;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SignatureUtils {

    public static String getAppKey() {
        Application app = LauncherApplicationAgent.getInstance().getApplicationContext();
        try {
            ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString("mpaas_app_key");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Hex HMAC-MD5 of data under appKey (16 bytes, 32 hex digits), null without a key. */
    public static String genSignature(String appKey, String data) {
        if (TextUtils.isEmpty(appKey)) return null;
        try {
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(appKey.getBytes(StandardCharsets.UTF_8), "HmacMD5"));
            StringBuilder sb = new StringBuilder();
            for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getSignature(long time) {
        return genSignature(getAppKey(), String.valueOf(time));
    }
}
