// Stand-in for com.mob.MobSDK: a small replacement written from this project's callers.
// init keeps the Context the sign-in stand-in needs; nothing is sent anywhere.
package com.mob;

import android.content.Context;

public class MobSDK {
    private static Context mContext;
    private static boolean mPolicyGranted;

    public static void init(Context context) {
        mContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return mContext;
    }

    public static void submitPolicyGrantResult(boolean granted, Object callback) {
        mPolicyGranted = granted;
    }
}
