package com.sydanor.app.MPaaS.Custom;

import com.alipay.mobile.nebula.provider.H5UaProvider;

public class H5UaProviderImpl implements H5UaProvider {
    // Appends the mPaaS client marker to the user agent
    @Override
    public String getUa(String appUa){
        // A null appUa still produces a string, with the text "null" before the marker.
        return appUa + " AlipayClient/mPaaS";
    }
}
