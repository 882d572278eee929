// Stand-in for mPaaS's H5Utils: a small replacement written from this project's callers.
// Providers by class name; the container's own H5AppProvider answers from the loaded offline packages.
package com.alipay.mobile.nebula.util;

import com.alipay.mobile.nebula.appcenter.model.AppInfo;
import com.alipay.mobile.nebula.provider.H5AppProvider;
import com.mpaas.nebula.adapter.api.MPNebula;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class H5Utils {
    private static final Map<String, Object> mProviders = new ConcurrentHashMap<>();

    static {
        mProviders.put(H5AppProvider.class.getName(), new H5AppProvider() {
            @Override
            public AppInfo getAppInfo(String appId) {
                String version = MPNebula.getOfflineVersion(appId);
                if (version == null) return null;
                AppInfo info = new AppInfo();
                info.version = version;
                return info;
            }
        });
    }

    public static void setProvider(String name, Object provider) {
        mProviders.put(name, provider);
    }

    public static Object getProvider(String name) {
        return mProviders.get(name);
    }
}
