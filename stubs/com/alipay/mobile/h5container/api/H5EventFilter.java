// Stand-in for mPaaS's H5EventFilter: a small replacement written from this project's callers.
// The actions a plugin asks for in onPrepare; the stand-in page hands a plugin only these.
package com.alipay.mobile.h5container.api;

import java.util.HashSet;
import java.util.Set;

public class H5EventFilter {
    private final Set<String> mActions = new HashSet<>();

    public void addAction(String action) {
        mActions.add(action);
    }

    boolean hasAction(String action) {
        return mActions.contains(action);
    }
}
