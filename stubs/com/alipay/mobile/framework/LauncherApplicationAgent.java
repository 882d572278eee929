// Stand-in for mPaaS's LauncherApplicationAgent: a small replacement written from this project's callers.
package com.alipay.mobile.framework;

import android.app.Application;

public class LauncherApplicationAgent {
    private static final LauncherApplicationAgent mInstance = new LauncherApplicationAgent();
    private final MicroApplicationContext mMicroApplicationContext = new MicroApplicationContext();
    private Application mApplication;

    public static LauncherApplicationAgent getInstance() {
        return mInstance;
    }

    public MicroApplicationContext getMicroApplicationContext() {
        return mMicroApplicationContext;
    }

    public Application getApplicationContext() {
        return mApplication;
    }

    public void setApplicationContext(Application application) {
        mApplication = application;
    }
}
