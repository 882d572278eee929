package com.sydanor.app.MPaaS.Service;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

public interface IAppSevices {
    /*for JS Api To Response and Request*/
    void sendAction(String action,String json);
    /**
     * These overloads differ only in the payload's form: raw JSON text, a parsed object, or a map.
     */
    void sendAction(String action, JSONObject json);
    void sendAction(String action, Map<String, Object> args);

    /*Customize for Tiny To response it's Own Action*/
    JSONObject onHandleAction(String action, JSONObject json);
}
