// Stand-in for mPaaS's MPFramework: a small replacement written from this project's callers.
// The container's services by class name: the stand-in page stack and the stand-in scanner.
package com.mpaas.framework.adapter.api;

import com.alipay.android.phone.scancode.export.ScanService;
import com.alipay.mobile.h5container.service.H5Service;

import java.util.HashMap;
import java.util.Map;

public class MPFramework {
    private static final Map<String, Object> mServices = new HashMap<>();

    static {
        mServices.put(H5Service.class.getName(), new H5Service());
        mServices.put(ScanService.class.getName(), new ScanService());
    }

    @SuppressWarnings("unchecked")
    public static <T> T getExternalService(String className) {
        return (T) mServices.get(className);
    }
}
