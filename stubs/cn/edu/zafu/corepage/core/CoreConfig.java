// Stand-in for CorePage's CoreConfig (cn.edu.zafu.corepage): a small replacement written from this
// project's callers. Keeps the application Context; no page of the project is opened through CorePage.
package cn.edu.zafu.corepage.core;

import android.content.Context;

public class CoreConfig {
    private static Context mContext;

    public static void init(Context context) {
        mContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return mContext;
    }
}
