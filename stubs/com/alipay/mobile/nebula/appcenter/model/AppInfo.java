// Stand-in for mPaaS's AppInfo: a small replacement written from this project's callers.
package com.alipay.mobile.nebula.appcenter.model;

public class AppInfo {
    public String version;
}
