// Stand-in for mPaaS's MicroApplicationContext: a small replacement written from this project's callers.
package com.alipay.mobile.framework;

import com.mpaas.framework.adapter.api.MPFramework;

public class MicroApplicationContext {
    public Object findServiceByInterface(String className) {
        return MPFramework.getExternalService(className);
    }
}
