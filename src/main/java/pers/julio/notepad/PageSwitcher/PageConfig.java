/*
 * Maps page names to fully qualified Fragment class names in one package, and
 * BaseActivity.gotoPage instantiates the class it gets back. init fills the shared static map and
 * must run before any page is opened. getPageClass returns null for a name that init did not put
 * in. Calling init again only overwrites the same keys.
 */
package pers.julio.notepad.PageSwitcher;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 页面配置: 页面名 -> Fragment 类名, BaseActivity.gotoPage 按页面名打开页面
 */
public class PageConfig {
    /**
     * This prefix is joined to each simple class name, so "Login" maps to
     * com.sydanor.app.Fragment.LoginFrag.
     */
    private static final String FRAG = "com.sydanor.app.Fragment.";
    /**
     * A plain HashMap, filled in init and then only read, with no locking.
     */
    private static final Map<String, String> mPages = new HashMap<>();

    public static void init(Context context) {
        // 主页 (底部 Tab)
        mPages.put("MainDevice", FRAG + "DeviceFragment");
        mPages.put("MainScene", FRAG + "SceneFragment");
        mPages.put("MainUser", FRAG + "UserFragment");
        // 账号
        mPages.put("Login", FRAG + "LoginFrag");
        mPages.put("SignUp", FRAG + "SignUpFrag");
        mPages.put("ForgetPwd", FRAG + "ForgetPwdFrag");
        mPages.put("SetPwd", FRAG + "SetPwdFrag");
        mPages.put("ChangePassword", FRAG + "ChangePasswordFrag");
        mPages.put("PersonalInformation", FRAG + "PersonalInformationFragment");
        // 我的
        mPages.put("About", FRAG + "AboutFrag");
        mPages.put("Setting", FRAG + "SettingFrag");
        mPages.put("Help", FRAG + "HelpFrag");
        mPages.put("FeedBack", FRAG + "FeedBackFrag");
        mPages.put("NetworkMonitoring", FRAG + "NetworkMonitoringFrag");
        // 房间 / 群组
        mPages.put("ManageRoom", FRAG + "RoomManageFrag");
        mPages.put("AddRoom", FRAG + "AddRoomFrag");
        mPages.put("RoomDevicc", FRAG + "RoomDeviceFrag");
        mPages.put("ManageDevice", FRAG + "DeviceManageFrag");
        mPages.put("CreateGroup", FRAG + "CreateGroupFragment");
        // 添加设备 / 配网
        mPages.put("Category", FRAG + "DevCategoryFrag");
        mPages.put("ProductList", FRAG + "ProductListFrag");
        mPages.put("Guide", FRAG + "DevGuideFrag");
        mPages.put("DevsToAdd", FRAG + "DevsToAdd");
        mPages.put("Router", FRAG + "SetRouterFrag");
        mPages.put("Hotspot", FRAG + "SetHotspotFrag");
        // Configure1 and Configure2 are separate keys that map to ConfigureCompleteFrag and
        // ConfigureFailFrag.
        mPages.put("Configure", FRAG + "ConfiguringFrag_New");
        mPages.put("Configure1", FRAG + "ConfigureCompleteFrag");
        mPages.put("Configure2", FRAG + "ConfigureFailFrag");
        // 固件升级
        mPages.put("Firmware", FRAG + "FirmwareUpgradeFrag");
    }

    public static String getPageClass(String page) {
        // Lookup is by exact string; it gives null for any unregistered name, and for every name
        // before init runs.
        return mPages.get(page);
    }
}
