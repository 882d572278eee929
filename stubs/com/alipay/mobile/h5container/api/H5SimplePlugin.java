// Stand-in for mPaaS's H5SimplePlugin: a small replacement written from this project's callers.
// A JS API plugin: the stand-in page creates it (by the class name given to MPNebula.registerH5Plugin),
// calls onPrepare once, then handleEvent for each call of an action in its filter.
package com.alipay.mobile.h5container.api;

public abstract class H5SimplePlugin {

    public void onPrepare(H5EventFilter filter) {
    }

    public abstract boolean handleEvent(H5Event event, H5BridgeContext context);
}
