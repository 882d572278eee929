// Stand-in for mPaaS's H5Bridge: a small replacement written from this project's callers.
// The stand-in page has no web content: what the app pushes is kept, in order, for a test to read.
package com.alipay.mobile.h5container.api;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class H5Bridge {
    private final List<H5Event> mPushed = new CopyOnWriteArrayList<>();

    public void sendDataWarpToWeb(String action, JSONObject param, H5CallBack callBack) {
        mPushed.add(new H5Event(action, param));
    }

    /** Everything the app pushed to this page (action + param), oldest first. */
    public List<H5Event> getPushed() {
        return mPushed;
    }
}
