/*
 * Gathers the app's shared settings in one static holder: fixed values, server paths, JSON keys,
 * device-type suffixes, attribute numbers, ready-made command strings and resource-ID tables.
 * Callers read the fields directly. Most endpoint fields are non-final and are built by joining
 * SplashActivity.HTTP_SERVER with a path, first when the class is initialized and again whenever
 * servrs() runs. So after the server base changes, servrs() must be called before those URLs are
 * read again. The getInstance() singleton holds no instance state, since every field here is
 * static.
 */
package com.sydanor.app.Global;

import com.sydanor.app.Activity.SplashActivity;
import com.sydanor.app.MPaaS.Service.MyServices;
import com.sydanor.app.R;

/**
 * Declares no instance fields, so the object handed out by getInstance carries no data of its own
 * and every value is reached through the class.
 */
public class Constants {

    /**
     * The version text and the integer build number below are separate fields, so a release that
     * changes one has to update the other by hand.
     */
    public static final String APP_VERSION = "1.0.0"; // 应用版本号
    public static final int APP_BUILD = 1; // 应用构建编号

    // Google Play路径
    public static final String APP_GOOGLE_PLAY_URL = "https://play.google.com/store/apps/details?id=com.example.smarthome";
    /**
     * Like the other final URL fields, this address is a compile-time constant that servrs() never
     * rewrites, so it stays the same whatever server base is chosen.
     */
    public final static String URL_APP_UPGRADE = "https://update.vendor.example/upgrade/android.php"; // 应用版本检查接口

    // 华为相关信息
    public static final String APP_HUAWEI_PLAY_URL = "http://app.hicloud.com/app/C100365477"; // 华为应用商店路径

    // 小米相关信息
    public static final String APP_XIAOMI_PLAY_URL = "http://app.mi.com/details?id=com.example.smarthome&ref=search"; // 小米应用商店路径

    // vivo相关信息
    public static final String APP_VIVO_PLAY_URL = "http://appdetailh5.vivo.com.cn/detail/2210265?source=7"; // vivo应用商店路径

    // bugly相关信息
    public static final String BUGLY_ID = "YOUR_BUGLY_APP_ID"; // BUGLY_APPID
    /**
     * Holds the same text as BUGLY_ID, so choosing one field over the other has no effect until
     * one of them is edited.
     */
    public static final String BUGLY_ID_KF = "YOUR_BUGLY_APP_ID"; // BUGLY_APPID

    /**
     * These keys are plain lower-case names, unlike the "key"-prefixed names further down, so the
     * two groups cannot be swapped for each other.
     */
    public static final String AVATAR = "avatar"; // 头像
    public static final String NICKNAME = "nickname"; // 呢称
    public static final String EMAIL = "email"; // 电子邮箱
    public static final String LANGUAGE = "language"; // 语言种类
    public static final String AUTH_CODE = "auth_code"; // 验证码
    public static final String EXPIRE_TIME = "expire_time"; // 过期时间
    public static final String IS_THIRD_PARTY = "is_third_party"; // 是否为第三方账号

    /**
     * Pairs with the two flags below: 0 marks a normal upgrade and 1 a mandatory one, and code
     * comparing an upgrade flag must use these same values.
     */
    public static final String IS_UPDATE = "is_update"; // 是否需要更新
    public static final int FLAG_NORMAL_UPGRADE = 0; // 普通更新
    public static final int FLAG_MANDATORY_UPGRADE = 1; // 强制更新
    /**
     * The port and the IP on the next line are used together to open the platform socket.
     */
    public static final int PLATFORM_SOCKET_PORT = 8899; // 服务器端口
    public static final String PLATFORM_SOCKET_IP = "203.0.113.10"; // Socket服务器Ip

    public static final String SHARE_BULB_APP = "http://update.vendor.example/upgrade/dlhome.php";
    /**
     * Ends with "?", so query parameters can be appended straight after it without adding a
     * separator.
     */
    public final static String URL_FEEDBACK = "http://app.vendor.example/api/feedback.php?"; // 提交意见反馈

    public static final int BIND_FLAG = 1;

    /**
     * Names the update directory and the firmware file names. FW_NAME1 goes with SLOT1 and
     * FW_NAME2 with SLOT2 by their shared digit.
     */
    public static final String DIR_UPDATE = "upgrade";
    public static final String FIRMWARE_UPGRADE_FILE = "updata.bfu";
    public static final String FW_NAME1 = "u1.bin";
    public static final String FW_NAME2 = "u2.bin";
    public static final int SLOT1 = 1;
    public static final int SLOT2 = 2;

    /**
     * Six single-byte message codes, all different from one another, so a received byte matches at
     * most one of them in a switch or equality test.
     */
    public static final byte SRV_RESP_SLOT = 0x06;
    public static final byte SRV_RESP_STARTED = 0x07;
    public static final byte CLI_SEND_NEXT_PKG = 0x02;
    public static final byte SRV_REQ_NEXT_PKG = 0x08;
    public static final byte CLI_SEND_LAST_PKG = 0x09;
    public static final byte SRV_RESP_LAST_PKG = 0x0a;

    /**
     * Both MTU fields hold 520 and PAYLOAD_SIZE holds 240, so at that payload size two payloads
     * (480 bytes) fit inside one MTU.
     */
    public static final int OTA_PROTOCOL_MTU = 520;
    public static final int DEFAULT_PROTOCOL_MTU = 520;
    /**
     * Differs from UDP_PORT (6095), so OTA sends and the UDP ping or broadcast traffic go to
     * different ports.
     */
    public static final int OTA_SEND_PORT = 6093;
    public static final int PAYLOAD_SIZE = 240;

    /**
     * This URL and the ones after it are final full addresses. They do not depend on
     * SplashActivity.HTTP_SERVER and are not rebuilt by servrs().
     */
    public static final String URL_GET_BEIJING_TIME = "http://update.vendor.example/iot_api/get_iot_time.php";
    public static final String URL_REMOVE_DEV_FROM_GROUP = "http://api.vendor.example/mobile_app/device_group_delete.php";
    public static final String URL_ADD_DEVICE_TO_GROUP = "http://api.vendor.example/mobile_app/device_group_add.php";
    public static final String URL_GET_GROUP_ITEMS = "http://api.vendor.example/mobile_app/device_group_list.php";
    public static final String URL_GET_RMT_DEV_STATUS = "http://api.vendor.example/mobile_app/wx.php";
    public static final String URL_SEND_REMOTE_COMMAND = "http://api.vendor.example/mobile_app/publish.php";
    public static final String URL_RENAME_GROUP = "http://api.vendor.example/mobile_app/group_modify.php";
    public static final String URL_REMOVE_GROUP = "http://api.vendor.example/mobile_app/group_delete.php";
    public static final String URL_GET_GROUP_LIST_WITH_TYPE = "http://api.vendor.example/mobile_app/group_list_type.php";
    public static final String URL_GET_GROUP_LIST = "http://api.vendor.example/mobile_app/group_list.php";
    public static final String URL_CREATE_GROUP = "http://api.vendor.example/mobile_app/group_add.php";
    public static final String URL_CREATE_GROUP_WITH_TYPE = "http://api.vendor.example/mobile_app/group_add_type.php";
    public static final String URL_DEVICE_RENAME = "http://api.vendor.example/mobile_app/device_modify.php";
    public static final String URL_FIRMWARE_UPGRADE = "http://api.vendor.example/upgrade/u.php";
    public static final String URL_GET_DEVICE_USERS = "http://api.vendor.example/mobile_app/get_device_user.php";
    public static final String URL_UNBIND_ACCOUNT = "http://api.vendor.example/mobile_app/unbind_device_user.php";
    public static final String URL_REMOVE_DEVICE = "http://api.vendor.example/mobile_app/device_delete.php";
    public static final String URL_BIND_DEVICE = "http://api.vendor.example/mobile_app/device_bind.php";
    public static final String URL_CAN_GOTO_SETTINGS_PAGE = "http://api.vendor.example/ios/g.php";
    /**
     * Key names read from server reply JSON. KEY_MESSAGE and KEY_MSG are two separate spellings,
     * and each one only matches replies that use that exact name.
     */
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_DATA = "data";
    public static final String KEY_CMD = "cmd";
    public static final String KEY_MSG = "msg";
    public static final String KEY_RES = "res";
    public static final String KEY_DESC = "desc";
    public static final String ROOM_NAME = "room_name";
    public static final String ROOM_ID = "room_id";

    /**
     * Keys for event payload maps. The Java name EVENT_RET_OODE maps to the key "retCode", and the
     * string value is what gets matched, not the field name.
     */
    public static final String EVENT_INFO_JSON_OBJECT = "infoJsonObject";
    public static final String EVENT_REQ_URL = "reqUrl";
    public static final String EVENT_RET_DESC = "retDesc";
    public static final String EVENT_RET_OODE = "retCode";

    // 从服务器获取信息

    public static final String KEY_HOST_IP = "host_ip";
    public static final String KEY_HOST_ID = "host_id";
    public static final String KEY_HOST_NAME = "host_name";
    public static final String KEY_HOST_MAC = "host_mac";
    public static final String KEY_HOST_PORT = "host_port";
    public static final String KEY_WIFI_BLE = "wifi-ble";
    /**
     * Each "2" field holds the bare name ("uid", "token", "open_id") and its partner holds a
     * "key"-prefixed name. Because they are different strings, data stored under one cannot be
     * read back under the other.
     */
    public static final String KEY_UID2 = "uid";
    public static final String KEY_UID = "keyUid";
    public static final String KEY_TOKEN2 = "token";
    public static final String KEY_TOKEN = "keyToken";
    public static final String KEY_OPEN_ID2 = "open_id";
    public static final String KEY_OPEN_ID = "keyOpenId";
    /**
     * The user, backup and profile keys are separate entries, so writing one does not update the
     * others.
     */
    public static final String KEY_USER = "keyUser";
    public static final String KEY_USER_DATA = "keyUserData";
    public static final String KEY_USER_DATA_BACKUP = "keyUserDataBackup";
    public static final String KEY_USER_PROFILE = "keyUserProfile";
    public static final String KEY_SCENE = "keyScene";

    public static final String KEY_INFO = "info";
    public static final String KEY_DEV_ID = "device_id";
    public static final String KEY_DEV_TYPE_SCANED = "dev_type_scaned";
    public static final String KEY_DEV_MODE_NAME = "device_model_name";
    public static final String KEY_BLE_ADDRESS = "ble_address";
    public static final String KEY_DEV_KEY = "device_key";
    public static final String KEY_PRODUCT_ID = "device_product_id";
    public static final String KEY_DEV_NAME = "device_name";
    /**
     * The literal "trun_on" is the key itself, so any reader and writer of this value must use
     * exactly that string.
     */
    public static final String KEY_DEV_TURN_ON = "trun_on";
    public static final String MANAGE_ROOM = "room_manage";
    /**
     * The Java name is mixed-case but the key is "add_type", and only that string is used at
     * runtime.
     */
    public static final String KEY_Dev_Type = "add_type";
    public static final String KEY_QUERY = "query";
    public static final String KEY_STATE_INFO = "state";
    public static final String KEY_PASSWORD = "keyPassword";
    public static final String KEY_ROOM_LIST = "Key_room_list";
    public static final String KEY_ROOM_ID = "Key_room_id";
    public static final String KEY_ROOM_NAME = "Key_room_name";
    public static final String KEY_ROOM_DEVICE = "Key_room_device";
    public static final String KEY_ROOM_DEVICE_SIZE = "Key_room_device_size";
    public static final String KEY_RES_CODE = "Key_res_code";
    public static final String KEY_BT_TYPE = "Key_bt_type";
    public static final String KEY_OTP_TYPE = "Key_otp_type";

    public static final String KEY_TCP_HOST = "tcp_host";
    public static final String KEY_TCP_PORT = "tcp_port";
    public static final String KEY_ATTR = "attr";
    /**
     * The field name is written with a lower-case l, while the stored value is "list".
     */
    public static final String KEY_lIST = "list";
    public static final String KEY_DEVICE = "device";
    public static final String KEY_PSD = "passwd";
    public static final String KEY_RET = "ret";
    public static final String KEY_SSID = "ssid";
    public static final String KEY_LAT = "lat";
    public static final String KEY_LNG = "lng";

    /**
     * Keys for handing bind details and the bind map between screens. KEY_DEV_ON_LINE uses the
     * name "on_line".
     */
    public static final String KEY_DEV_Info_TO_BIND = "dev_info_to_bind";
    public static final String KEY_DEV_BIND_MAP = "dev_bind_map";
    public static final String KEY_DEV_ON_LINE = "on_line";

    public static final String KEY_DEV_TO_ADD = "dev_to_add";

    public static final String KEY_LANG = "lang";
    public static final String KEY_PAGE_TAG = "pageTag";

    /**
     * Field names read from a firmware version reply: the version, the file size and the download
     * URL.
     */
    public static final String KEY_FIRMWARE_VER = "firmware_version";
    public static final String KEY_FIRMWARE_VER_SIZE = "file_size";
    public static final String KEY_FIRMWARE_VER_URL = "download_url";

    // 二维码及产品ID

    public static final String DEV_TYPE_LIGHT_NEW = " ";// 彩色灯泡
    /**
     * Device-type suffixes. Some are prefixes of others: "_STRIPE" is contained in
     * "_STRIPE-WS2812" and in every "_STRIPE-…" LED type below. Any contains or startsWith test on
     * product IDs must therefore check the longer suffix first, or the shorter one will claim the
     * match.
     */
    public static final String DEV_TYPE_BULB = "_LED";
    public static final String DEV_TYPE_SWITCH = "_SWITCH";
    public static final String DEV_TYPE_RECEPTACLE = "_RECPTC";
    public static final String DEV_TYPE_TANK = "_TANK";
    public static final String DEV_TYPE_WIND = "_WIND";
    public static final String DEV_TYPE_FAN = "_FAN";
    public static final String DEV_TYPE_STRIPE = "_STRIPE";
    public static final String DEV_TYPE_STRIPE_COLORFUL = "_STRIPE-WS2812";

    /**
     * "_STRIPE-RGB" is also contained in "_STRIPE-RGB-IR", so when matching by containment, test
     * the IR form first.
     */
    public static final String LED_TYPE_RGB = "_STRIPE-RGB";
    public static final String LED_TYPE_RGB_ = "_STRIPE-RGB-IR";
    public static final String LED_TYPE_WRGB = "_STRIPE-WRGB";
    public static final String LED_TYPE_YRGB = "_STRIPE-YRGB";
    public static final String LED_TYPE_WYRGB = "_STRIPE-WYRGB";

    public static final String DEV_TYPE_ASPED = "_ASPED"; // 吸顶灯

    public static final String DEV_TYPE_BALL = "_BALL"; // 球泡

    /**
     * "_HOMEKIT" is a prefix of "_HOMEKIT_WOL", so the same longest-first order applies to these
     * two.
     */
    public static final String HOMEKIT_ID = "_HOMEKIT";
    public static final String HOMEKIT_WOL_ID = "_HOMEKIT_WOL";

    public static final String DOIT_ID = "_DOIT";

    /**
     * Chip names are compared as exact strings. "W600" is upper-case while the other two are
     * lower-case, so any equals test is case-sensitive unless the caller says otherwise.
     */
    public static final String CHIP_ESP8266 = "esp8266";
    public static final String CHIP_W600 = "W600";
    public static final String CHIP_RTL8710 = "rtl8710";

    // 新标准产品ID
    public static final String DEV_TYPE_DT_RGB = "_DT-RGB";
    public static final String DEV_TYPE_DT_YRGB = "_DT-YRGB";
    public static final String DEV_TYPE_DT_WRGB = "_DT-WRGB";
    public static final String DEV_TYPE_DT_WYRGB = "_DT-WYRGB";
    /**
     * The trailing underscore keeps this suffix from matching "_DT-WYRGB". For example,
     * "_DT-WYRGB".contains("_DT-WY_") is false, while contains("_DT-WY") would be true.
     */
    public static final String DEV_TYPE_DT_WY = "_DT-WY_";
    public static final String DEV_TYPE_DT_PLUG = "_DT-PLUG";
    public static final String DEV_TYPE_ROBOT = "_DT-ROBOT";

    /**
     * "_DT-OTP-WY" is contained in "_DT-OTP-WYRGB", so when matching by containment, check the
     * WYRGB form before the WY form.
     */
    public static final String DEV_TYPE_OTP_COLOR = "_DT-OTP-WYRGB";
    public static final String DEV_TYPE_OTP_STRIP = "_DT-OTP-STRIP";
    public static final String DEV_TYPE_OTP_WARM = "_DT-OTP-WY";

    // APP类型
    public static final int DEV_TYPE_WIFI = 1; // WiFi产品
    public static final int DEV_TYPE_BT = 2; // BT产品
    public static final int DEV_TYPE_RF = 3; // RF产品
    public static final int DEV_TYPE_G24 = 3; // G24产品
    public static final int DEV_TYPE_OTHER = 4; // 其他产品

    /**
     * Zero is used for the QR-code type, which is distinct from the transport values 1 to 4 above.
     */
    public static final int DEV_TYPE_QR = 0; // 二维码类型

    // 蓝牙类型
    public static final int DEV_TYPE_BT_COLOR = 201;
    public static final int DEV_TYPE_BT_WARM = 202;
    public static final int DEV_TYPE_BT_STRIP = 203;

    // 射频类型
    public static final int DEV_TYPE_RF_COLOR = 301;
    public static final int DEV_TYPE_RF_WARM = 302;
    public static final int DEV_TYPE_RF_STRIP = 303;

    /**
     * String keys for the three Bluetooth subtypes. "_DT-BT-WY" is contained in "_DT-BT-WYRGB", so
     * the longer key must be checked first in any containment test.
     */
    public static final String DEV_TYPE_BT_COLOR_KEY = "_DT-BT-WYRGB";
    public static final String DEV_TYPE_BT_WARM_KEY = "_DT-BT-WY";
    public static final String DEV_TYPE_BT_STRIP_KEY = "_DT-BT-STRIP";

    public static final String VER_1_3_9 = "1.3.9";

    /**
     * Two distinct operation codes: 0 and 1.
     */
    public static final int DEVICE_REBOOT = 0;
    public static final int DEVICE_CLOSE = 1;

    /**
     * Assorted numeric limits. MIN_TIMEOUT is 500, and the units are set by whichever caller uses
     * it.
     */
    public static final int DELAY_TIMER = 4;
    public static final int MAX_COLOR = 200;
    public static final int MIN_TIMEOUT = 500;

    /**
     * Category codes run consecutively from 0x2030 to 0x2035, and CATAGERY_UNKNOW (0x2039) sits
     * outside that run, so it never equals any named category.
     */
    public static final int CATAGERY_ALL = 0x2030;
    public static final int CATAGERY_LIGHT = 0x2031;
    public static final int CATAGERY_PLUG = 0x2032;
    public static final int CATAGERY_FAN = 0x2033;
    public static final int CATAGERY_OTP = 0x2034;
    public static final int CATAGERY_STRIP_NEW = 0x2035;
    public static final int CATAGERY_UNKNOW = 0x2039;

    /**
     * Three ascending counts: 5, 10 and 30.
     */
    public static final int MUSIC_LOAD_MIN = 5;
    public static final int MUSIC_LOAD_DOWN_LOAD = 10;
    public static final int MUSIC_LOAD_ALL_SDCARD = 30;

    /**
     * A result code that is different from both request codes below.
     */
    public static final int MUSIC_RES_STATE_OK = 100;

    /**
     * Request codes 122 and 111 are different, so a result handler can tell which of the two
     * requests it is answering.
     */
    public static final int OTP_REQ_FOR_MUSIC = 122;
    public static final int WIFI_REQ_FOR_MUSIC = 111;

    /**
     * Scene attribute names. Each is a distinct string, so they can serve as map keys without
     * clashing.
     */
    public static final String SCENE_ATTR_DAY_MODE = "sceneDayMode";
    public static final String SCENE_ATTR_NIGHT_MODE = "sceneNightMode";
    public static final String SCENE_ATTR_CUSTOM_MODE = "sceneCustomMode";
    public static final String SCENE_ATTR_ENTERTAINMENT = "sceneEntertainment";

    /**
     * A suffix that starts with a hyphen rather than an underscore, unlike the device-type
     * suffixes above.
     */
    public static final String DEV_EXTER_MIC_KEY = "-MIC";

    /**
     * These attribute fields are public static and not final, so any code can reassign them at
     * runtime, and every reader sees the change.
     */
    public static String KEY_Attr = "attr";
    /**
     * Light attribute numbers, written as strings for use as JSON keys. They match the command
     * strings below: GET_TIMER asks for attr 14, which is Attr_Light_Timer, and SET_LIGHT_TURN_ON
     * writes key "1", which is Attr_Light_PowerOn.
     */
    public static String Attr_Light_PowerOn = "1";
    public static String Attr_Light_Mode = "2";
    public static String Attr_Light_Warm = "3";
    public static String Attr_Light_Brightness = "4";
    public static String Attr_Light_Hue = "5";
    public static String Attr_Light_Saturation = "6";
    public static String Attr_Light_Scene = "7";
    public static String Attr_Light_Speed = "8";
    public static String Attr_Light_StateOn = "9";
    public static String Atrr_Light_Sensitivity = "10";
    public static String Attr_Light_PinOrder = "11";
    public static String Attr_Light_LedSize = "12";
    public static String Attr_Light_Delayer = "13";
    public static String Attr_Light_Timer = "14";
    public static String Attr_Light_Music_index = "15";

    /**
     * Light attribute numbers continue from 16 to 20 and overlap the plug numbers below, so the
     * product type decides which meaning applies.
     */
    public static String Attr_Light_Dream_static_color = "16";
    public static String Attr_Light_Dream_control_data = "17";
    public static String Attr_Light_Dream_diy_scene = "18";
    public static String Attr_Light_Dream_scene_index = "19";
    public static String Attr_Light_Dream_gradient = "20";

    /**
     * Plug attributes reuse the same numbers as the light attributes. For example, "1" is
     * Attr_Plug_Switch here but Attr_Light_PowerOn above, so the number only makes sense together
     * with the product type (Product_Light or Product_Plug).
     */
    public static String Attr_Plug_Switch = "1";
    /**
     * Countdown and timer-string pairs follow a pattern: for channel n, the countdown is 2n and
     * the timer string is 2n+1. Channel 1 gives "2" and "3", and channel 8 gives "16" and "17".
     */
    public static String Attr_Plug_CountDown_1 = "2";
    public static String Attr_Plug_TimerStr_1 = "3";
    public static String Attr_Plug_CountDown_2 = "4";
    public static String Attr_Plug_TimerStr_2 = "5";
    public static String Attr_Plug_CountDown_3 = "6";
    public static String Attr_Plug_TimerStr_3 = "7";
    public static String Attr_Plug_CountDown_4 = "8";
    public static String Attr_Plug_TimerStr_4 = "9";
    public static String Attr_Plug_CountDown_5 = "10";
    public static String Attr_Plug_TimerStr_5 = "11";
    public static String Attr_Plug_CountDown_6 = "12";
    public static String Attr_Plug_TimerStr_6 = "13";
    public static String Attr_Plug_CountDown_7 = "14";
    public static String Attr_Plug_TimerStr_7 = "15";
    public static String Attr_Plug_CountDown_8 = "16";
    public static String Attr_Plug_TimerStr_8 = "17";

    /**
     * The plug numbers continue from 18 to 21.
     */
    public static String Attr_Plug_Relay_State = "18";
    public static String Attr_Plug_Led_State = "19";
    public static String Attr_Plug_BackLight_State = "20";
    public static String Attr_Plug_Child_Lock = "21";

    /**
     * Numbering resumes at 23, so "22" has no plug field in this list.
     */
    public static String Attr_Plug_Cycle_Time = "23";
    public static String Attr_Plug_Random_Time = "24";
    public static String Attr_Plug_Switch_inching = "25";
    public static String Attr_Plug_Add_Ele = "26";

    /**
     * The last group of plug readings, numbered 27 to 30.
     */
    public static String Attr_Plug_Cur_Current = "27";
    public static String Attr_Plug_Cur_Power = "28";
    public static String Attr_Plug_Cur_Voltage = "29";
    public static String Attr_Plug_Fault = "30";

    public static final String PUSH_DEV_DATA = "getDeviceData";
    /**
     * Display styles are 1 for list and 2 for grid. The transport choices below use 0 to 3, and
     * both the name and the value are needed to tell which setting a stored number belongs to.
     */
    public static final int DEV_DISPLAY_STYLE_LIST = 1; // 设备列表
    public static final int DEV_DISPLAY_STYLE_GRID = 2; // 九宫格显示
    public static final int TCP_ONLY = 2; // 只用tcp进行操作
    public static final int UDP_ONLY = 3; // 只用udp进行操作
    public static final int BOTH_TCP_UDP = 1; // tcp和udp都可以操作
    public static final int RANDOM_TCP_UDP = 0; // 随机选择tcp和udp进行操作

    /**
     * Two distinct key names, one for the version code and one for the version number.
     */
    public static final String VERSIONCODE = "VersionCode";
    public static final String VERSIONNUMBER = "VersionNumber";
    /*
     * 灯关灯开
     */
    public static final String GET_ATTR_ALL = "{\"attr\":[0]}";
    /**
     * Requests attribute 14 alone, which is Attr_Light_Timer.
     */
    public static final String GET_TIMER = "{\"attr\":[14]}";
    /**
     * Writes 1 to attribute 1. The plug-all variant on the next line writes 255 to the same
     * attribute.
     */
    public static final String SET_LIGHT_TURN_ON = "{\"attr\":[1],\"data\":{\"1\":1}}";
    public static final String SET_PLUG_TURN_ON_ALL = "{\"attr\":[1],\"data\":{\"1\":255}}";
    public static final String SET_TIMER_CLEAN = "{\"attr\":[14],\"data\":{\"14\":[]}}";
    /**
     * Holds exactly the same JSON as SET_PLUG_TURN_ON_ALL (attribute 1 set to 255), while
     * SET_TURN_OFF sets it to 0.
     */
    public static final String SET_TURN_NO = "{\"attr\":[1],\"data\":{\"1\":255}}";
    public static final String SET_TURN_OFF = "{\"attr\":[1],\"data\":{\"1\":0}}";

    // 新旧标准切换
    public static final String TURN_ON_LIGHT_OLD = "{\"cmd\":6,\"r\":0,\"g\":0,\"b\":0,\"w\":2500,\"m\":0,\"on\":1}\r\n";
    public static final String TURN_OFF_LIGHT_OLD = "{\"cmd\":6,\"r\":0,\"g\":0,\"b\":0,\"w\":0,\"m\":0,\"on\":0}\r\n";

    // 网络通讯
    public static final int DEV_SOCKET_PORT = 5555;

    public static final String DEV_SOCKET_IP = "192.168.4.1";

    /**
     * Like the commands above, the ping ends with CRLF. It uses the same port number (6095) as
     * DEV_BROADCAST_PORT.
     */
    public static final int UDP_PORT = 6095;
    public static final String UDP_CMD_PING = "cmd=ping\r\n";

    // 广播端口
    public static final int DEV_BROADCAST_PORT = 6095;

    /**
     * Preference key names. Each is a distinct string, so the stored flags do not overwrite one
     * another.
     */
    public static final String DOYOUAGREE = "DoYouAgree";
    public static final String ISSCANNINGEQUIPMENT = "IsScanningEquipment";
    public static final String ISVIBRATIONFEEDBACK = "IsVibrationFeedback";

    /**
     * LocalTrackArray
     */
    public static final String LOCAL_TRACK_ARRAY = "tracks";

    /**
     * A single byte that marks the end of a packet, for framing code that scans for it.
     */
    public static final byte PKG_TAIL = (byte) 0x7e;

    /**
     * Two different negative room IDs set aside for the main room and the room-management entry.
     */
    public static final int MAIN_ROOM_ID = -999;
    public static final int MANAGE_ROOM_ID = -1000;

    /**
     * The text "Unknown" stands in for a version that cannot be read.
     */
    public static final String DEF_DEV_VER = "Unknown";

    // 扫码绑定
    public static final String DEF_AP_PASSWORD = "12345678";

    /**
     * Maximum red, green and blue levels for warm white. All three fall within 0 to 255.
     */
    public static final int WARM_RED_MAX = 242;
    public static final int WARM_GREE_MAX = 176;
    public static final int WARM_BLUE_MAX = 42;

    /**
     * Player states: -1 is idle, 0 to 3 are pause, playing, stop and complete, and 99 and 1000 are
     * kept apart for error and missing permissions, so none of them collide.
     */
    public static final int PLAYER_STATE_PAUSE = 0;
    public static final int PLAYER_STATE_PLAYING = 1;
    public static final int PLAYER_STATE_STOP = 2;
    public static final int PLAYER_STATE_COMPLETE = 3;
    public static final int PLAYER_STATE_IDEL = -1;
    public static final int PLAYER_STATE_NO_PERMISSIONS = 1000;

    public static final int PLAYER_STATE_ERROR = 99;

    /**
     * These non-final URLs are first joined with whatever value SplashActivity.HTTP_SERVER holds
     * when this class is initialized. After that base changes they keep the old text until
     * servrs() runs. Any new field built this way must also be added to servrs(), or it will not
     * follow a server change.
     */
    public static String URL_GET_PRODUCT_LIST = SplashActivity.HTTP_SERVER + "/api/device_product/model";
    public static String NEW_URL_lOGIN_TEMP = SplashActivity.HTTP_SERVER + "/api/app/temp_user/login";
    public static String URL_REGISTRATION = SplashActivity.HTTP_SERVER + "/api/app/user/register";
    public static String URL_GET_CODE = SplashActivity.HTTP_SERVER + "/api/app/user/register/code";
    public static String URL_GET_OPEN_ID = SplashActivity.HTTP_SERVER + "/api/app/user/login";
    /**
     * The query "page=1&count=1&token=1" is part of the stored string itself, so callers get those
     * fixed parameters unless they rewrite the URL.
     */
    public static String URL_GET_DEVICE_LIST = SplashActivity.HTTP_SERVER + "/api/app/device/list?page=1&count=1&token=1";
    public static String URL_FOGOT_PASSWORD = SplashActivity.HTTP_SERVER + "/api/app/user/forget_password/code";
    public static String URL_PRIVACY_AGREEMENT = SplashActivity.HTTP_SERVER + "/api/app/user/term";
    /**
     * Holds the same path as URL_PRIVACY_AGREEMENT, so both fields resolve to one endpoint.
     */
    public static String REGISTER_URL_PRIVACY_AGREEMENT = SplashActivity.HTTP_SERVER + "/api/app/user/term";
    public static String USER_SUBMIT_FEEDBACK = SplashActivity.HTTP_SERVER + "/api/app/user/feedback";
    public static String EQUIPMENT_LIST = SplashActivity.HTTP_SERVER + "/api/app/device_with_group/list";
    public static String ROOM_LIST = SplashActivity.HTTP_SERVER + "/api/app/user/room/list";
    public static String ROOM_EDIT = SplashActivity.HTTP_SERVER + "/api/app/user/room/edit";
    /**
     * ROOM_ADD, ROOM_EDIT and ROOM_REMOVE hold the same paths as CREATE_ROOM, MODIFY_ROOM and
     * ROOM_DELETE further down, so either name of each pair reaches the same endpoint.
     */
    public static String ROOM_ADD = SplashActivity.HTTP_SERVER + "/api/app/user/room/create";
    public static String ROOM_REMOVE = SplashActivity.HTTP_SERVER + "/api/app/user/room/delete";

    public static String CHECK_THE_VERIFICATION_CODE = SplashActivity.HTTP_SERVER + "/api/app/check_code";
    public static String DEVICE_EDIT = SplashActivity.HTTP_SERVER + "/api/app/device/edit";
    public static String GET_DEV_INFO = SplashActivity.HTTP_SERVER + "/api/app/device/info";
    public static String GETLISTOFCOUNTRIES = SplashActivity.HTTP_SERVER + "/api/country/list";
    public static String DEVICE_UN_BIND = SplashActivity.HTTP_SERVER + "/api/app/device/unbind";
    public static String DEVICE_BIND = SplashActivity.HTTP_SERVER + "/api/app/device/bind";
    public static String SET_NEW_PASSWORD = SplashActivity.HTTP_SERVER + "/api/app/user/forget_password";
    public static String UPLOAD_PERSONAL_INFORMATION = SplashActivity.HTTP_SERVER + "/api/app/user/profile/upload";
    public static String USER_INFORMATION = SplashActivity.HTTP_SERVER + "/api/app/user/profile";

    public static String GET_SUPPORT_PID_LIST = SplashActivity.HTTP_SERVER + "/api/device_product/device_product_id";
    public static String GET_DEV_MODE_INFO = SplashActivity.HTTP_SERVER + "/api/1_device_product/model";

    public static String GET_THE_LATEST_VERSION = SplashActivity.HTTP_SERVER + "/api/app/version";

    public static String UPDATED_VERSION = SplashActivity.HTTP_SERVER + "/api/app/version/update";
    public static String USER_UPDATE_PROTOCOL = SplashActivity.HTTP_SERVER + "/api/app/user/term/update";
    public static String CANCEL_ACCOUNT = SplashActivity.HTTP_SERVER + "/api/app/user/delete";
    public static String QRCODESHARING = SplashActivity.HTTP_SERVER + "/api/app/device/share";
    public static String CREATE_ROOM = SplashActivity.HTTP_SERVER + "/api/app/user/room/create";
    public static String ROOM_DELETE = SplashActivity.HTTP_SERVER + "/api/app/user/room/delete";
    public static String MODIFY_ROOM = SplashActivity.HTTP_SERVER + "/api/app/user/room/edit";

    // 更新经纬度
    public static String STRING_UPDATE_LATITUDE_AND_LONGITUDE = SplashActivity.HTTP_SERVER + "/api/app/user/position";

    public static String GET_FIRMWARE_VER_INFO = SplashActivity.HTTP_SERVER + "/api/device/firmware_version";
    public static String POST_FIRMWARE_UPGRADE_RESULT = SplashActivity.HTTP_SERVER + "/api/app/device/firmware_version";

    public static String GETTIME = SplashActivity.HTTP_SERVER + "/api/timestamp";
    /**
     * An absolute address that does not depend on HTTP_SERVER, so it can be requested before any
     * server base has been set.
     */
    public static String GETSERVERADDRESS = "https://api-us.vendor.example/api/dns";

    public static String GETSCENELIST = SplashActivity.HTTP_SERVER + "/api/app/scene/list";

    /**
     * These two social-login URLs are also absolute, while WECHAELOGIN below is built on
     * HTTP_SERVER and changes with it.
     */
    public static String FACEBOOKLOGIN = "https://api-us.vendor.example/api/app/social/facebook/login";
    public static String GOOGLELOGIN = "https://api-us.vendor.example/api/app/social/google/login_use_web_id_token";
    public static String WECHAELOGIN = SplashActivity.HTTP_SERVER + "/api/app/social/wechat/login";

    public static String UPDATEBASICINFORMATION = SplashActivity.HTTP_SERVER + "/api/app/user/base_info";

    public static String CREATE_A_GROUP = SplashActivity.HTTP_SERVER + "/api/app/device_group/create";
    public static String GROUP_DETAILS = SplashActivity.HTTP_SERVER + "/api/app/device_group/info";
    public static String DELETE_GROUP  = SplashActivity.HTTP_SERVER + "/api/app/device_group/delete";

    public static final int ADV_OP_CLOSE_NOTIFY = 0;
    public static final int ADV_OP_OPEN_NOTIFY = 1;
    public static final int ADV_REQUEST_OP_UPDATE_CONFIGURE = 0;
    public static final int ADV_REQUEST_OP_UPDATE_AFTER_REBOOT = 1;
    public static final int ADV_REQUEST_OP_SYNC_TIME = 2;


    /**
     * Holds the lazily created singleton. It stays null until getInstance() is first called.
     */
    private static Constants mConstants;
    /**
     * Uses double-checked creation. The first null test skips the lock once the instance exists,
     * and the second test inside the lock stops two racing threads from each creating one. The
     * lock is the MyServices.class object, so other code locking on that class shares it.
     */
    public static Constants getInstance() {
        if (null == mConstants) {
            synchronized (MyServices.class) {
                if (null == mConstants) {
                    mConstants = new Constants();
                }
            }
        }
        return mConstants;
    }


    // 服务器地址变更后重新拼接接口地址
    public static void servrs() {

        // Reassigns every server-based URL with the current SplashActivity.HTTP_SERVER, repeating
        // the paths from the field declarations above. Each path here must match its declaration,
        // or a URL will differ before and after the first call.
        URL_GET_PRODUCT_LIST = SplashActivity.HTTP_SERVER + "/api/device_product/model";
        NEW_URL_lOGIN_TEMP = SplashActivity.HTTP_SERVER + "/api/app/temp_user/login";
        URL_REGISTRATION = SplashActivity.HTTP_SERVER + "/api/app/user/register";
        URL_GET_CODE = SplashActivity.HTTP_SERVER + "/api/app/user/register/code";
        URL_GET_OPEN_ID = SplashActivity.HTTP_SERVER + "/api/app/user/login";
        URL_GET_DEVICE_LIST = SplashActivity.HTTP_SERVER + "/api/app/device/list?page=1&count=1&token=1";
        URL_FOGOT_PASSWORD = SplashActivity.HTTP_SERVER + "/api/app/user/forget_password/code";
        URL_PRIVACY_AGREEMENT = SplashActivity.HTTP_SERVER + "/api/app/user/term";
        REGISTER_URL_PRIVACY_AGREEMENT = SplashActivity.HTTP_SERVER + "/api/app/user/term";
        USER_SUBMIT_FEEDBACK = SplashActivity.HTTP_SERVER + "/api/app/user/feedback";
        EQUIPMENT_LIST = SplashActivity.HTTP_SERVER + "/api/app/device_with_group/list";
        ROOM_LIST = SplashActivity.HTTP_SERVER + "/api/app/user/room/list";
        ROOM_EDIT = SplashActivity.HTTP_SERVER + "/api/app/user/room/edit";
        ROOM_ADD = SplashActivity.HTTP_SERVER + "/api/app/user/room/create";
        ROOM_REMOVE = SplashActivity.HTTP_SERVER + "/api/app/user/room/delete";

        CHECK_THE_VERIFICATION_CODE = SplashActivity.HTTP_SERVER + "/api/app/check_code";
        DEVICE_EDIT = SplashActivity.HTTP_SERVER + "/api/app/device/edit";
        GET_DEV_INFO = SplashActivity.HTTP_SERVER + "/api/app/device/info";
        GETLISTOFCOUNTRIES = SplashActivity.HTTP_SERVER + "/api/country/list";
        DEVICE_UN_BIND = SplashActivity.HTTP_SERVER + "/api/app/device/unbind";
        DEVICE_BIND = SplashActivity.HTTP_SERVER + "/api/app/device/bind";
        SET_NEW_PASSWORD = SplashActivity.HTTP_SERVER + "/api/app/user/forget_password";
        UPLOAD_PERSONAL_INFORMATION = SplashActivity.HTTP_SERVER + "/api/app/user/profile/upload";
        USER_INFORMATION = SplashActivity.HTTP_SERVER + "/api/app/user/profile";

        GET_SUPPORT_PID_LIST = SplashActivity.HTTP_SERVER + "/api/device_product/device_product_id";
        GET_DEV_MODE_INFO = SplashActivity.HTTP_SERVER + "/api/1_device_product/model";

        GET_THE_LATEST_VERSION = SplashActivity.HTTP_SERVER + "/api/app/version";

        UPDATED_VERSION = SplashActivity.HTTP_SERVER + "/api/app/version/update";
        USER_UPDATE_PROTOCOL = SplashActivity.HTTP_SERVER + "/api/app/user/term/update";
        CANCEL_ACCOUNT = SplashActivity.HTTP_SERVER + "/api/app/user/delete";
        QRCODESHARING = SplashActivity.HTTP_SERVER + "/api/app/device/share";
        CREATE_ROOM = SplashActivity.HTTP_SERVER + "/api/app/user/room/create";
        ROOM_DELETE = SplashActivity.HTTP_SERVER + "/api/app/user/room/delete";
        MODIFY_ROOM = SplashActivity.HTTP_SERVER + "/api/app/user/room/edit";

        // 更新经纬度
        STRING_UPDATE_LATITUDE_AND_LONGITUDE = SplashActivity.HTTP_SERVER + "/api/app/user/position";

        GET_FIRMWARE_VER_INFO = SplashActivity.HTTP_SERVER + "/api/device/firmware_version";
        POST_FIRMWARE_UPGRADE_RESULT = SplashActivity.HTTP_SERVER + "/api/app/device/firmware_version";

        GETTIME = SplashActivity.HTTP_SERVER + "/api/timestamp";
        // GETSERVERADDRESS, FACEBOOKLOGIN and GOOGLELOGIN are reassigned the same absolute text
        // they already hold, so this call leaves them unchanged.
        GETSERVERADDRESS = "https://api-us.vendor.example/api/dns";

        GETSCENELIST = SplashActivity.HTTP_SERVER + "/api/app/scene/list";

        FACEBOOKLOGIN = "https://api-us.vendor.example/api/app/social/facebook/login";
        GOOGLELOGIN = "https://api-us.vendor.example/api/app/social/google/login_use_web_id_token";
        WECHAELOGIN = SplashActivity.HTTP_SERVER + "/api/app/social/wechat/login";

        UPDATEBASICINFORMATION = SplashActivity.HTTP_SERVER + "/api/app/user/base_info";

        CREATE_A_GROUP = SplashActivity.HTTP_SERVER + "/api/app/device_group/create";
        GROUP_DETAILS = SplashActivity.HTTP_SERVER + "/api/app/device_group/info";
        // This is the last reassignment. Any field not listed here keeps its value from class
        // initialization.
        DELETE_GROUP  = SplashActivity.HTTP_SERVER + "/api/app/device_group/delete";
    }


    /**
     * Six packed ARGB colour ints with alpha 0xFF, so each one is fully opaque. For example,
     * 0xFFFF0000 gives red 255 and green and blue 0.
     */
    public static  final int[] COLOR = //颜色值
            {0xFFFF0000,0xFFFF00FF,0xFF0000FF,0xFF00FFFF,
                    0xFF00FF00,0xFFFFFF00};

    /**
     * Each document comes in zh and en forms, and the caller picks one by language.
     */
    public static final String PRIVACY_POLICY_ZH = "https://dl.vendor.example/doc/privacy_policy_zh.html";
    public static final String PRIVACY_POLICY_EN = "https://dl.vendor.example/doc/privacy_policy_en.html";

    public static final String SERVICE_AGREEMENT_ZH = "https://dl.vendor.example/doc/service_agreement_zh.html";
    public static final String SERVICE_AGREEMENT_EN = "https://dl.vendor.example/doc/service_agreement_en.html";

    /**
     * Links are looked up by position, so inserting or removing an entry shifts every later index.
     * The sixteenth entry (index 15) is a format string with %1$s, %2$s, %3$s and %4$d, so it must
     * be filled by String.format with three strings and an int.
     */
    public static final String[] SPEAKER_URL = {"https://web.vendor.example/echo/doc/link_alexa.php",	// alexa
            "https://web.vendor.example/echo/doc/link_google.php",                          		// google
            "https://web.vendor.example/echo/doc/link_tmall_new.php",                           // tmall
            "https://web.vendor.example/echo/doc/link_mi.php",                                  // mi
            "https://web.vendor.example/echo/doc/link_baidu.php",                               // dueros
            "https://web.vendor.example/echo/doc/link_jingdong.php",                            // jd
            "https://web.vendor.example/echo/doc/link_jingdong.php",                            // ifttt
            "https://support.vendor.example/",                                                  // RGB help
            "https://support.vendor.example/","https://web.vendor.example/faq/faq.php",         // OTC help - help
            "http://app.vendor.example/docs/app/doc.html",                                      // plug help cn
            "http://app.vendor.example/docs/app/doc_en.html",                                   // plug help en
            "http://app.vendor.example/docs/app/app_doc.html",                                  // tank help cn
            "http://app.vendor.example/docs/app/doc_en.html",                                   // tank help en
            "https://web.vendor.example/echo/privacy/privacy.php",								// privacy agreement
            "http://support.vendor.example/index.php?language=%1$s&device_type=%2$s&verion=%3$s&type=%4$d",	// common help
            "",																					// common help for inside version
            "https://dl.vendor.example/doc/privacy_policy_en.html", 				// app privacy agreement
            "",
            "https://dl.vendor.example/doc/service_agreement_en.html", 										// app user agreement
            "http://www.baidu.com", "http://www.baidu.com", "http://www.baidu.com", "http://www.baidu.com",};

    /**
     * String resource IDs for link titles. The reader uses a position in this table, so entries
     * must stay in order.
     */
    public static final int[] SPEAKER_URL_TITLE = {
            R.string.alexa,
            R.string.google_assistance,
            R.string.tmall,
            R.string.mi,
            R.string.baidu,
            R.string.jingdong,
            R.string.ifttt,
            R.string.direction_for_use ,
            R.string.trouble_shooting,
            R.string.set_routing_from_network,

            R.string.direction_for_use_otp ,
            R.string.direction_for_use_otp ,
            R.string.direction_for_use_otp ,
            R.string.direction_for_use_otp ,
            R.string.direction_for_use_otp,

            R.string.direction_for_use_otp ,
            R.string.privacy ,
            R.string.direction_for_use_otp ,
            R.string.User_service_agreement,

            R.string.usage_problems,
            R.string.Third_party_speakers,

            R.string.Network_problems,
            R.string.Help_center,

    };

    /***** 背景图片 ***********************************************************************************/
    public static final	int[] ResId_BgIcon  = {
            R.drawable.dev_control_theme01,
            R.drawable.dev_control_theme02,
            R.drawable.dev_control_theme03,
            R.drawable.device_bg
    };


    /**背景名字
     * */

    public static final int[] ResId_BgName = {
            R.string.bg_name_none,
            R.string.bg_name_wenxin,
            R.string.bg_name_qianse,

            R.string.bg_name_wenxin
    };


    /**
     * Sixteen effect names, where index i holds colorful_mode_(i+2). Index 0 is colorful_mode_2
     * and index 15 is colorful_mode_17.
     */
    public static final int[] STRIP_COLORFUL_EFFECT = {
            R.string.colorful_mode_2,
            R.string.colorful_mode_3,
            R.string.colorful_mode_4,
            R.string.colorful_mode_5,
            R.string.colorful_mode_6,
            R.string.colorful_mode_7,
            R.string.colorful_mode_8,
            R.string.colorful_mode_9,
            R.string.colorful_mode_10,
            R.string.colorful_mode_11,
            R.string.colorful_mode_12,
            R.string.colorful_mode_13,
            R.string.colorful_mode_14,
            R.string.colorful_mode_15,
            R.string.colorful_mode_16,
            R.string.colorful_mode_17
    };

    /**
     * Twenty-four preset effect names looked up by position. Reordering them changes which name
     * any stored index displays.
     */
    public static final int [] PRESET_EFFECT_ID = {
            R.string.colorful_jump,
            R.string.red_gradual,
            R.string.green_gradual,
            R.string.blue_gradual,
            R.string.yellow_gradual,
            R.string.cyan_gradual,
            R.string.purple_gradual,
            R.string.white_gradual,
            R.string.red_strobe,
            R.string.green_strobe,
            R.string.blue_strobe,
            R.string.yellow_strobe,
            R.string.red_green_gradual,
            R.string.red_blue_gradual,
            R.string.green_blue_gradual,
            R.string.red_green_jump,
            R.string.red_blue_jump,
            R.string.green_blue_jump,
            R.string.red_green_strobe,
            R.string.red_blue_strobe,
            R.string.green_blue_strobe,
            R.string.colorful_gradual,
            R.string.colorful_strobe,
            R.string.white_strobe
    };


    /**
     * Product category names, non-final like the attribute fields. They select between the
     * overlapping light and plug attribute numbers above.
     */
    public static String Product_Light = "light";
    public static String Product_Plug = "plug";
}
