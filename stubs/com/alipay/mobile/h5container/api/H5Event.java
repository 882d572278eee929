// Stand-in for mPaaS's H5Event (com.alipay.mobile.h5container.api): a small replacement written from this
// project's callers. One JS API call of a page (action + JSON param), or one push of the app to the page.
package com.alipay.mobile.h5container.api;

import com.alibaba.fastjson.JSONObject;

public class H5Event {
    private final String mAction;
    private final JSONObject mParam;

    public H5Event(String action, JSONObject param) {
        mAction = action;
        mParam = param;
    }

    public String getAction() {
        return mAction;
    }

    public JSONObject getParam() {
        return mParam;
    }

    @Override
    public String toString() {
        return mAction + " " + mParam;
    }
}
