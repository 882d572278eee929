// Stand-in for mPaaS's APMTaskManager: a small replacement written from this project's callers (a type only).
package com.alipay.xmedia.serviceapi.task;

public interface APMTaskManager {
}
