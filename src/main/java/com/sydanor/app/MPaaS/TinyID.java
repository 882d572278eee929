/*
 * Holds fixed 16-digit tiny app IDs and maps a device model code to the ID of the app that serves
 * it.
 */
package com.sydanor.app.MPaaS;

public class TinyID {
    public static final String Example = "0000000000000000";
    public static final String MyJSApi = "1111111111111111";
    public static final String TestForTiny = "2222222222222222";
    public static final String TestForStrip_Wifi = "2020101401111009";
    public static final String TestForLight_Wifi = "2020101401110009";
    public static final String TestForLight2_Wifi = "2020101401112009";
    public static final String TestForLight_Bt = "2020101401210009";
    public static final String TestForLight_OtpColor = "2020101401311009";
    public static final String TestForLight_OtpWarm = "2020101401312009";
    public static final String TestForPlug_Wifi = "2020101401120009";
    public static final String TestForPlug_3_Wifi = "2020101401121009";
    public static final String TestForNetConfig = "2020101716001111";

    public static String getAppId(String model){
        // A null or empty model gives an empty string, not Example. For instance, "0201" returns
        // TestForLight_Wifi and "0701" returns TestForPlug_3_Wifi.
        if(model==null||model.equals("")){
            return "";
        }else if(model.equals("0001") || model.equals("0002") || model.equals("0201")){
            return TestForLight_Wifi;

        }else if(model.equals("0301") || model.equals("0301")){
            // Reached only for model 0301.
            return TestForStrip_Wifi;

        }else if(model.equals("0401") || model.equals("0402") || model.equals("0501") || model.equals("0501") || model.equals("0601")){
            // Models 0401, 0402, 0501 and 0601 all share the plug app.
            return TestForPlug_Wifi;

        }else if(model.equals("0701")){
            return TestForPlug_3_Wifi;
        }
        // Any other non-empty model, such as "9999", falls back to Example.
        return Example;
    }
}
