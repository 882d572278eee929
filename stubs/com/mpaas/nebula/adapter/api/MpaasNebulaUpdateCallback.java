// Stand-in for mPaaS's MpaasNebulaUpdateCallback: a small replacement written from this project's callers.
package com.mpaas.nebula.adapter.api;

public abstract class MpaasNebulaUpdateCallback {
    public void onResult(boolean result, boolean isHasApp) {
    }
}
