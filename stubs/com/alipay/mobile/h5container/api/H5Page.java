// Stand-in for mPaaS's H5Page: a small replacement written from this project's callers.
// A mini-program page opened by MPNebula.startApp: it creates the registered JS API plugins and
// records what the app pushes through getBridge(). A test plays the panel with callNative(...).
package com.alipay.mobile.h5container.api;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.service.H5Service;
import com.mpaas.framework.adapter.api.MPFramework;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class H5Page {
    private final String mAppId;
    private final Bundle mParams;
    private final H5Bridge mBridge = new H5Bridge();
    private final List<H5SimplePlugin> mPlugins = new ArrayList<>();
    private final List<H5EventFilter> mFilters = new ArrayList<>();
    private final List<List<String>> mEvents = new ArrayList<>();

    /** plugins: {class name, registered actions} as given to MPNebula.registerH5Plugin. */
    public H5Page(String appId, Bundle params, List<Object[]> plugins) throws ReflectiveOperationException {
        mAppId = appId;
        mParams = params;
        for (Object[] p : plugins) {
            H5SimplePlugin plugin = (H5SimplePlugin) Class.forName((String) p[0]).newInstance();
            H5EventFilter filter = new H5EventFilter();
            plugin.onPrepare(filter);
            mPlugins.add(plugin);
            mFilters.add(filter);
            mEvents.add(Arrays.asList((String[]) p[1]));
        }
    }

    public H5Bridge getBridge() {
        return mBridge;
    }

    public String getAppId() {
        return mAppId;
    }

    public Bundle getParams() {
        return mParams;
    }

    /**
     * Sends a JS API call from this page, as the panel would: the first plugin registered for the
     * action and asking for it in its filter handles it. Returns what the plugin gave to
     * sendBridgeResult, or null when no plugin handled the action.
     */
    public JSONObject sendEvent(String action, JSONObject param) {
        for (int i = 0; i < mPlugins.size(); i++) {
            if (!mEvents.get(i).contains(action) || !mFilters.get(i).hasAction(action)) continue;
            H5BridgeContext context = new H5BridgeContext();
            if (mPlugins.get(i).handleEvent(new H5Event(action, param), context)) {
                return context.mResult;
            }
        }
        return null;
    }

    /** The page on top of the stand-in container, null before any MPNebula.startApp has opened one. */
    public static H5Page getTop() {
        H5Service service = MPFramework.getExternalService(H5Service.class.getName());
        return service.getTopH5Page();
    }

    /** For tests: the top page sends a JS API call (action + JSON param) to the app. */
    public static JSONObject callNative(String action, JSONObject param) {
        return getTop().sendEvent(action, param);
    }
}
