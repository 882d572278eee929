// Stand-in for mPaaS's IInitCallback: a small replacement written from this project's callers.
package com.alipay.mobile.framework.quinoxless;

public interface IInitCallback {
    void onPostInit();
}
