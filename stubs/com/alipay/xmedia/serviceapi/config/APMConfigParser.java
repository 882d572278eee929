// Stand-in for mPaaS's APMConfigParser: a small replacement written from this project's callers.
package com.alipay.xmedia.serviceapi.config;

public interface APMConfigParser<T> {
    T parseConfig(String version, String value, Class<T> valueCls);
}
