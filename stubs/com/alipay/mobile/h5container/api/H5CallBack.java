// Stand-in for mPaaS's H5CallBack: a small replacement written from this project's callers
// (the third argument of H5Bridge.sendDataWarpToWeb, always null there).
package com.alipay.mobile.h5container.api;

import com.alibaba.fastjson.JSONObject;

public interface H5CallBack {
    void onCallBack(JSONObject result);
}
