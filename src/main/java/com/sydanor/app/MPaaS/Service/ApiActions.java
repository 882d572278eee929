/*
 * String action names shared by the JS bridge plugin and tiny-app handlers.
 */
package com.sydanor.app.MPaaS.Service;

/**
* Action Definition
* */
public class ApiActions {
    /* For Js Api*/
    public static final String MyAPI = "myapi";
    public static final String SendCmd = "sendCmd";
    public static final String SetColor = "SetColor";
    /* For Tiny App Api*/
    public static final String Notify = "Notify";
    public static final String TINY_TO_NATIVE = "TinyToNative";
    /**
     * Gathers all five action names; the plugin registers only SendCmd and SetColor.
     */
    public static final String[] TINY_ACTIONS = {TINY_TO_NATIVE,SendCmd,MyAPI,Notify,SetColor};
}
