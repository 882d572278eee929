// Stand-in for mPaaS's APMExceptionParser: a small replacement written from this project's callers.
package com.alipay.xmedia.serviceapi.except;

public interface APMExceptionParser {
    int parseException(Throwable throwable);
}
