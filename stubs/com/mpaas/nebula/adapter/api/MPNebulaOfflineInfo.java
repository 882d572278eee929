// Stand-in for mPaaS's MPNebulaOfflineInfo: a small replacement written from this project's callers.
package com.mpaas.nebula.adapter.api;

public class MPNebulaOfflineInfo {
    public final String offlineFileName;
    public final String appId;
    public final String version;

    public MPNebulaOfflineInfo(String offlineFileName, String appId, String version) {
        this.offlineFileName = offlineFileName;
        this.appId = appId;
        this.version = version;
    }
}
