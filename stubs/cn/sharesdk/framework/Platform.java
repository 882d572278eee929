// Stand-in for cn.sharesdk.framework.Platform: a small replacement written from this project's callers.
// A sign-in service stand-in with no network: showUser signs in the platform's one stand-in account
// (user id and name derived from the platform name, a fresh token per authorisation) and answers the
// listener's onComplete on the main thread.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import com.mob.MobSDK;

import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

public class Platform {
    private static final int ACTION_USER_INFOR = 8;

    private final String mName;
    private final PlatformDb mDb = new PlatformDb();
    private PlatformActionListener mListener;
    private boolean mSSODisable;

    Platform(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public PlatformDb getDb() {
        return mDb;
    }

    /** The stand-in service is there once MobSDK.init has run. */
    public boolean isClientValid() {
        return MobSDK.getContext() != null;
    }

    public void removeAccount(boolean removeCookie) {
        mDb.mToken = null;
        mDb.mUserId = null;
        mDb.mUserName = null;
    }

    public void SSOSetting(boolean disable) {
        mSSODisable = disable;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    public void showUser(String account) {
        if (mDb.mToken == null) {
            mDb.mUserId = mName.toLowerCase(Locale.US) + "_" + Integer.toHexString(mName.hashCode());
            mDb.mUserName = mName + " user";
            mDb.mToken = UUID.randomUUID().toString().replace("-", "");
        }
        final HashMap<String, Object> res = new HashMap<>();
        res.put("openid", mDb.mUserId);
        res.put("nickname", mDb.mUserName);
        final PlatformActionListener listener = mListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onComplete(Platform.this, ACTION_USER_INFOR, res);
            }
        });
    }

    @Override
    public String toString() {
        return mName;
    }
}
