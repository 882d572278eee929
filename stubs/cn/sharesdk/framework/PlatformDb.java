// Stand-in for cn.sharesdk.framework.PlatformDb: a small replacement written from this project's callers.
// The signed-in account of one platform; empty until showUser has authorised.
package cn.sharesdk.framework;

public class PlatformDb {
    String mToken;
    String mUserId;
    String mUserName;

    public String getToken() {
        return mToken;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getUserName() {
        return mUserName;
    }
}
