/*
 * Binds one config entry to a target class, an optional custom parser and a listener, and turns
 * each pushed value into a typed object for that listener.
 */
package com.alipay.xmedia.serviceapi.config;

import android.util.Log;

import com.alibaba.fastjson.JSON;

public class APMConfigBean<T> {

    private final Class<T> valueCls;
    private APMConfigService.IUpdateConfig<T> listener;
    private final APMConfigParser<T> parser;

    public APMConfigBean(Class<T> valueCls, APMConfigService.IUpdateConfig<T> listener) {
        this(valueCls, null, listener);
    }

    public APMConfigBean(Class<T> valueCls, APMConfigParser<T> parser, APMConfigService.IUpdateConfig<T> listener) {
        this.valueCls = valueCls;
        this.parser = parser;
        this.listener = listener;
    }

    public void notify(String version, String value) {
        if (listener != null) {
            T bean = null;
            try {
                // Uses the custom parser when given, otherwise fastjson into valueCls.
                bean = parser != null ? parser.parseConfig(version, value, valueCls) : JSON.parseObject(value, valueCls);
            } catch (Throwable e) {
                Log.e("APMConfigBean", "parse json error", e);
            }
            // Still called when parsing fails, then with a null bean, so listeners must handle
            // null.
            listener.onUpdate(version, bean);
        }
    }

    public boolean needUpdate() {
        // Without a listener this is always false.
        return listener == null ? false : listener.needUpdate();
    }
}
