// Stand-in for mPaaS's H5UaProvider: a small replacement written from this project's callers.
package com.alipay.mobile.nebula.provider;

public interface H5UaProvider {
    String getUa(String appUa);
}
