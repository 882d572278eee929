// Stand-in for mPaaS's MPNebula (the mini-program host, which cannot be had here): a small replacement
// written from this project's callers. startApp records the app id and query and opens a stand-in
// H5Page on the main thread; registerH5Plugin keeps the plugins that each page creates.
package com.mpaas.nebula.adapter.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.service.H5Service;
import com.alipay.mobile.nebula.provider.H5UaProvider;
import com.alipay.mobile.nebula.provider.H5ViewProvider;
import com.mpaas.framework.adapter.api.MPFramework;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MPNebula {
    private static final List<Object[]> mPlugins = new CopyOnWriteArrayList<>();
    private static final Map<String, String> mOfflineApps = new ConcurrentHashMap<>();
    private static volatile String mLastAppId;
    private static volatile Bundle mLastParams;

    public static void startApp(final String appId, final Bundle params) {
        mLastAppId = appId;
        mLastParams = params;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                H5Service service = MPFramework.getExternalService(H5Service.class.getName());
                try {
                    service.setTopH5Page(new H5Page(appId, params, mPlugins));
                } catch (ReflectiveOperationException e) {
                    Log.e("MPNebula", "startApp " + appId, e);
                }
            }
        });
    }

    /** The app id of the last startApp call, null before any. */
    public static String getLastAppId() {
        return mLastAppId;
    }

    /** The params (with "query") of the last startApp call, null before any. */
    public static Bundle getLastParams() {
        return mLastParams;
    }

    public static void registerH5Plugin(String className, String bundleName, String scope, String[] events) {
        mPlugins.add(new Object[]{className, events});
    }

    public static void loadOfflineNebula(String jsonFile, MPNebulaOfflineInfo... infos) {
        for (MPNebulaOfflineInfo info : infos) {
            mOfflineApps.put(info.appId, info.version);
        }
    }

    /** The version of an offline package loaded for appId, null when none was. */
    public static String getOfflineVersion(String appId) {
        return mOfflineApps.get(appId);
    }

    // The stand-in pages show no web content, so the public key, title bar and UA are not used.
    public static void enableAppVerification(String publicKey) {
    }

    public static void setCustomViewProvider(H5ViewProvider provider) {
    }

    public static void setUa(H5UaProvider provider) {
    }

    // No package server here: the update request fails; isHasApp tells whether packages are loaded.
    public static void updateAllApp(MpaasNebulaUpdateCallback callback) {
        callback.onResult(false, !mOfflineApps.isEmpty());
    }
}
