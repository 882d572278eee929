// Stand-in for mPaaS's H5ExtConfigProvider: a small replacement written from this project's callers.
package com.mpaas.nebula.adapter.api;

public interface H5ExtConfigProvider {
    String getConfig(String configKey);
}
