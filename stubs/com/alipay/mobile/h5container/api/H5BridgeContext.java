// Stand-in for mPaaS's H5BridgeContext: a small replacement written from this project's callers.
// Carries the synchronous answer of one JS API call back to the calling page.
package com.alipay.mobile.h5container.api;

import com.alibaba.fastjson.JSONObject;

public class H5BridgeContext {
    JSONObject mResult;

    public void sendBridgeResult(JSONObject result) {
        mResult = result;
    }
}
