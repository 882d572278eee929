/*
 * Answers container config lookups: the app verification key yields YES, TSBS yields 0, and other
 * keys yield null.
 */
package com.sydanor.app.MPaaS.Custom;

import com.mpaas.nebula.adapter.api.H5ExtConfigProvider;

/**
 * 验证appId合法性，安全性
 */
public class H5ExtConfigProviderImpl implements H5ExtConfigProvider {

    @Override
    public String getConfig(String configKey){
        String resultString = null;
        if ("h5_shouldverifyapp".equalsIgnoreCase(configKey)) {
            resultString = "YES";
        }else if("TSBS".equalsIgnoreCase(configKey)) {
            resultString = "0";
        }
        // Keys compare case-insensitively, so "TSBS" and "tsbs" both give "0".
        return resultString;

    }
}
