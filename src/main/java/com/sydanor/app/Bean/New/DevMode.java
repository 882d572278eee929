/*
 * Product-model record with static lookups keyed by product id: each lookup loads the stored
 * DevMode for that pid from MySpUtil and returns one field, or a fallback when none is stored. The
 * four constants are the product-type codes that BaseDevice compares against to choose the Wi-Fi,
 * BLE or "03" path.
 */
package com.sydanor.app.Bean.New;

import com.sydanor.app.Global.GlobalApplication;
import com.sydanor.app.R;
import com.sydanor.app.Utils.MySpUtil;

import java.util.List;

public class DevMode {
    public static final String WIFI = "00";
    public static final String BLE = "01";
    public static final String WIFI_BLE = "02";
    public static final String G24 = "03";

    public String mDevTypeId;
    public String mDevTypeName;
    public String mDevTypeIcon;

    public String mProductId;
    public String mProductType;
    public String mProductName;
    public String mDevModeId;
    public String mDevModeName;
    public String mDevModeIcon;
    public String mDownloadUrl;
    public String mVersion;
    public String mProtocol;
    public List<AppletPanel> mPaasList;
    public List<Integer> mSuportDpIds;
    /**
     * Returns "" for an unknown pid, while the other lookups return null.
     */
    public static String GetDevNameByPid(String pid){
        DevMode devMode = MySpUtil.GetDevMode(GlobalApplication.getContext(),pid);
        String DevModeName = "";
        if(devMode != null)
            DevModeName = devMode.mDevModeName;
        return DevModeName;
    }
    public static String GetDevTypeByPid(String pid){
        DevMode devMode = MySpUtil.GetDevMode(GlobalApplication.getContext(),pid);
        if(devMode == null)
            return null;
        return devMode.mDevTypeId;
    }
    public static String GetDevIconByPid(String pid){
        DevMode devMode = MySpUtil.GetDevMode(GlobalApplication.getContext(),pid);
        if(devMode == null)
            return null;
        return devMode.mDevModeIcon;
    }

    public static String GetProductTypeByPid(String pid){
        DevMode devMode = MySpUtil.GetDevMode(GlobalApplication.getContext(),pid);
        if(devMode == null)
            return null;
        return devMode.mProductType;
    }

    /**
     * An unknown pid yields the Bluetooth icon, whereas a stored but unrecognised type code yields
     * the Wi-Fi icon; "02" shares the Wi-Fi icon with "00".
     */
    public static int GetProductTypeIconResByPid(String pid) {
        DevMode devMode = MySpUtil.GetDevMode(GlobalApplication.getContext(),pid);
        if(devMode == null){
            return R.drawable.dev_type_bt;
        }
        if(devMode.mProductType.equals("00")){
            return R.drawable.dev_type_wifi;
        }
        if(devMode.mProductType.equals("01")){
            return R.drawable.dev_type_bt;
        }
        if(devMode.mProductType.equals("02")){
            return R.drawable.dev_type_wifi;
        }
        if(devMode.mProductType.equals("03")){
            return R.drawable.dev_type_24g;
        }
        return R.drawable.dev_type_wifi;
    }
}
