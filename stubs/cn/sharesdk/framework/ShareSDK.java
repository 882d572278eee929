// Stand-in for cn.sharesdk.framework.ShareSDK: a small replacement written from this project's callers.
// One stand-in sign-in Platform per name.
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
    private static final Map<String, Platform> mPlatforms = new HashMap<>();

    public static synchronized Platform getPlatform(String name) {
        Platform platform = mPlatforms.get(name);
        if (platform == null) {
            platform = new Platform(name);
            mPlatforms.put(name, platform);
        }
        return platform;
    }
}
