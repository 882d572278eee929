// Stand-in for mPaaS's QuinoxlessFramework: a small replacement written from this project's callers.
// setup keeps the Application and the callback; init runs the callback (providers, plugins, packages).
package com.alipay.mobile.framework.quinoxless;

import android.app.Application;

import com.alipay.mobile.framework.LauncherApplicationAgent;

public class QuinoxlessFramework {
    private static IInitCallback mCallback;

    public static void setup(Application application, IInitCallback callback) {
        LauncherApplicationAgent.getInstance().setApplicationContext(application);
        mCallback = callback;
    }

    public static void init() {
        if (mCallback != null) mCallback.onPostInit();
    }
}
