// Stand-in for mPaaS's MPTinyHelper: a small replacement written from this project's callers.
package com.mpaas.nebula.adapter.api;

import android.net.Uri;
import android.os.Bundle;

public class MPTinyHelper {
    private static final MPTinyHelper mInstance = new MPTinyHelper();
    private Class<?> mLoadingViewClass;

    public static MPTinyHelper getInstance() {
        return mInstance;
    }

    // No IDE and no debug host here: a debug launch opens nothing.
    public void launchIdeQRCode(Uri uri, Bundle params) {
    }

    public void setTinyAppVHost(String host) {
    }

    public void setLoadingViewClass(Class<?> loadingViewClass) {
        mLoadingViewClass = loadingViewClass;
    }
}
