// Stand-in for mPaaS's APMConfigService: a small replacement written from this project's callers.
package com.alipay.xmedia.serviceapi.config;

public interface APMConfigService {

    interface IUpdateConfig<T> {
        void onUpdate(String version, T bean);

        boolean needUpdate();
    }
}
