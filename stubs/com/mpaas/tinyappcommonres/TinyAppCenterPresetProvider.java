// Stand-in for mPaaS's TinyAppCenterPresetProvider: a small replacement written from this project's callers.
package com.mpaas.tinyappcommonres;

import com.alipay.mobile.nebula.provider.H5AppCenterPresetProvider;

public class TinyAppCenterPresetProvider implements H5AppCenterPresetProvider {
}
