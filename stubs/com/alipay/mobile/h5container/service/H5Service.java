// Stand-in for mPaaS's H5Service: a small replacement written from this project's callers.
// The container's page stack, reduced to the page on top (the last one MPNebula.startApp opened).
package com.alipay.mobile.h5container.service;

import com.alipay.mobile.h5container.api.H5Page;

public class H5Service {
    private volatile H5Page mTopPage;

    public H5Page getTopH5Page() {
        return mTopPage;
    }

    public void setTopH5Page(H5Page page) {
        mTopPage = page;
    }
}
