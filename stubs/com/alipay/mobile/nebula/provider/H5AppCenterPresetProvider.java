// Stand-in for mPaaS's H5AppCenterPresetProvider: a small replacement written from this project's callers.
package com.alipay.mobile.nebula.provider;

public interface H5AppCenterPresetProvider {
}
