// Stand-in for mPaaS's H5AppProvider: a small replacement written from this project's callers.
// The container's own one (see H5Utils) knows the offline packages given to MPNebula.loadOfflineNebula.
package com.alipay.mobile.nebula.provider;

import com.alipay.mobile.nebula.appcenter.model.AppInfo;

public interface H5AppProvider {
    AppInfo getAppInfo(String appId);
}
