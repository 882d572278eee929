// Stand-in for mPaaS's MPTinyBaseIntermediateLoadingView: a small replacement written from this project's
// callers (Base/TinyStartupLoadingView inflates its layout into it).
package com.mpaas.nebula.adapter.api;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class MPTinyBaseIntermediateLoadingView extends FrameLayout {

    public MPTinyBaseIntermediateLoadingView(Context context) {
        super(context);
    }

    public MPTinyBaseIntermediateLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MPTinyBaseIntermediateLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract void initView(AppInfo appInfo);

    public abstract void onError();

    public abstract void update(AppInfo appInfo);

    /** The mini-program being loaded. */
    public static class AppInfo {
    }
}
