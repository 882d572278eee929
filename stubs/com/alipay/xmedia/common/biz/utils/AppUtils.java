// Stand-in for mPaaS's xmedia AppUtils: a small replacement written from this project's callers.
// A registry of services by interface.
package com.alipay.xmedia.common.biz.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppUtils {
    private static final Map<Class<?>, Object> mServices = new ConcurrentHashMap<>();

    public static <T> T getService(Class<T> cls) {
        return cls.cast(mServices.get(cls));
    }

    public static <T> void registerService(Class<T> cls, T service) {
        mServices.put(cls, service);
    }
}
