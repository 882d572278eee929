// Stand-in for mPaaS's APMCacheService: a small replacement written from this project's callers (a type only).
package com.alipay.xmedia.cache.api;

public interface APMCacheService {
}
