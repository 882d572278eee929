/*
 * Persists app and device state in Android SharedPreferences, spreading keys over named preference
 * files such as the timer, device-mode, picker and device-list files, with plain values stored
 * directly and beans, maps and lists stored as fastjson JSON text. Each typed put/get pair opens
 * the chosen file in MODE_PRIVATE and writes synchronously with commit(), and the overloads
 * without a file argument all fall back to FILE_DOHOME. Higher-level helpers build composite keys
 * from a name and an id, parse the stored text back into beans or maps, and delete timer entries
 * once their stored epoch deadline has passed. Calling CheckVersionCache wipes several files,
 * FILE_DOHOME among them, whenever the stored version marker is missing or differs.
 */
package com.sydanor.app.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.sydanor.app.Bean.New.AppletPanel;
import com.sydanor.app.Bean.New.BaseDevice;
import com.sydanor.app.Bean.New.DevMode;
import com.sydanor.app.Bean.New.DevType;
import com.sydanor.app.Bean.SceneBean;
import com.sydanor.app.Bean.UserBean;
import com.sydanor.app.Bean.UserVer;
import com.sydanor.app.MyViews.PickerView.Color.ColorWheelPicker;
import com.sydanor.app.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every member is static and no value is held in memory; each call looks the preference file up
 * again through the given Context, so a value written by one helper is what the next read of the
 * same file and key returns.
 */
public class MySpUtil {

    /**
     * Names of the preference files passed to Context.getSharedPreferences; a key only collides
     * with another when both use the same file, so the same key string can appear in several
     * files, and renaming a file here leaves data saved under the old name unread.
     */
    public static final String FILE_DOHOME = "DoHome";
    public static final String FILE_TIMER = "Timer";
    public static final String FILE_MESH = "Mesh";
    public static final String FILE_STATE = "StateOn";
    public static final String FILE_OTP = "Otp";
    public static final String FILE_PICKER = "Picker";
    public static final String FILE_MUSIC = "Music";
    public static final String FILE_TASK_TIMER = "TimerTask";
    public static final String FILE_DEV_MODE = "Dev_mode";
    public static final String FILE_BLE_DEV = "Dev_ble";
    public static final String FILE_Mapping = "Map";
    public static final String FILE_DEV_LIST = "DevList";
    public static final String FILE_SCENE = "Scene";
    public static final String FILE_APP = "App";
    public static final String FILE_TAB = "Tabs";
    public static final String FILE_CRASH = "Crash";
    public static final String FILE_HOST = "Host";
    public static final String FILE_STRIP = "Strip";
    public static final String FILE_BT_GROUP = "BTGroup";
    public static final String FILE_DEBUG = "Debug";

    /*-------host start---------*/
    public static final String KEY_HOST = "_Host";
    /*--------host end----------*/

    /*------tab start------*/
    public static final String KEY_TAB = "Tabs_";
    /*-------tab end-------*/

    /*------APP start--------*/
    public static final String KEY_PRIVACY = "key_privacy";
    /**
     * Key in FILE_STRIP holding the six dynamic colours as one JSON object with fields Color0 to
     * Color5, written by SaveDynamicColors and read by LoadDynamicColors.
     */
    public static final String KEY_STRIP_COLOR_DYNAMIC = "key_strip_color_dynamic";
    /**
     * Key in FILE_MUSIC for the download-flag map written by SaveDownLoadFlag and removed as a
     * whole by ResetDownloadFlags.
     */
    public static final String KEY_MUSIC_FLAGS = "key_music_flags";
    public static final String KEY_MUSIC_PATH_BE_PLAYING = "key_music_path";
    public static final String KEY_MUSIC_PATH_BE_PLAY_STATE = "key_music_state";
    public static final String KEY_MUSIC_SHARE_ID = "key_music_share_id";
    public static final String KEY_BT_MUSIC_LOADED_FLAG = "key_bt_music_loaded_flag";
    public static final String KEY_BT_MUSIC_SCANED_FLAG = "key_bt_music_scaned_flag";
    public static final String KEY_STRIP_MUSIC_LOADED_FLAG = "key_strip_music_loaded_flag";
    public static final String KEY_STRIP_MUSIC_SCANED_FLAG = "key_strip_music_scaned_flag";
    public static final String KEY_BG_INDEX = "bg_index";
    public static final String KEY_CUR_GROUP_ID = "Cur_GroupId";
    public static final String KEY_TIME_OFFSET = "key_time_offset";
    /*-------APP end--------*/

    /*------task timer start--------*/
    public static final String TASK_DELAYER = "key_task_delayer";
    /**
     * Field names inside the JSON object that SaveTaskDelayer stores under TASK_DELAYER;
     * GetTaskDelayer reads the same names back, so renaming one makes records already on disk
     * unreadable for that field.
     */
    public static final String TASK_DELAYER_ACTION = "task_delayer_action";
    public static final String TASK_DELAYER_HOUR = "task_delayer_hour";
    public static final String TASK_DELAYER_MINU = "task_delayer_minu";
    public static final String TASK_DEAYER_EXEC = "task_delayer_exec";
    /**
     * TASK_DELAYER_TIME and TASK_DELAYER_TIPS are used as plain keys in FILE_TIMER by
     * SaveTaskDelayerDate, not as field names inside the delayer JSON record.
     */
    public static final String TASK_DELAYER_TIME = "task_delayer_time";
    public static final String TASK_DELAYER_TIPS = "task_delayer_tips";
    /**
     * Keys in FILE_TIMER: TASK_TIMER_INFO holds the map from SaveTaskTimerInfo, while
     * TASK_TIMER_ON and TASK_TIMER_OFF hold the two name-to-number maps from SaveTaskTimer, picked
     * by its boolean.
     */
    public static final String TASK_TIMER_INFO = "key_task_timer_info";
    public static final String TASK_TIMER_ON = "key_task_timer_on";
    public static final String TASK_TIMER_OFF = "key_task_timer_off";
    /*------task timer end--------*/

    /*-------支持设备类型的信息 start------*/
    public static final String Key_Model_Mapping = "Model_map";
    /**
     * Read through the no-file getString, so the pid list lives in FILE_DOHOME and is erased by
     * CleanAppCaches, unlike Key_Model_Mapping, which lives in FILE_Mapping.
     */
    public static final String KEY_SUPPORT_PIDS = "Support_pids";
    /*----支持设备类型的信息 end------*/

    /*------设备列表 start------*/
    public static final String GROUP_COLLECTION = "GroupCollection";//收藏组
    /**
     * All device-list keys live in FILE_DEV_LIST; the two group keys hold serialized JSONObjects,
     * while SWITCH1 through SATURATION hold the raw strings passed to their Save methods.
     */
    public static final String GROUP_COLLECTION_SHARE = "GroupCollectionShareList";          //分享组
    public static final String SWITCH1 = "Switch1";
    public static final String MODE = "Mode";
    public static final String WARMCOLD = "WarmCold";
    public static final String BRIGHTNESS = "brightness";
    public static final String CHROMA = "CHROMA";
    public static final String SATURATION = "SATURATION";
    /**
     * Holds a JSON-quoted string, as produced by SaveThereIsNoNetworkDevice.
     */
    public static final String THEREISNONETWORKDEVICE = "ThereIsNoNetworkDevice";

    /**
     * Compares the stored marker in FILE_DOHOME with app_version "1.0.0" and app_build 1; when the
     * marker is absent or either field differs, the listed cache files are cleared and a fresh
     * marker is written.
     */
    public static void CheckVersionCache(Context context) {
        /*------check version cache start-------*/
        try {
            // Starts true so that an empty or non-matching marker leads to the wipe; only an exact
            // match on both fields clears it.
            boolean needUpdate = true;
            String versionCode = getString(context, KEY_VER_CACHE_STATE, "");
            if (!"".equals(versionCode)) {
                JSONObject jsonObject = JSON.parseObject(versionCode);
                String name = jsonObject.getString("app_version");
                int cod = jsonObject.getInteger("app_build");
                // Example: a stored {"app_version":"1.0.0","app_build":1} sets needUpdate to
                // false, while {"app_version":"1.0.0","app_build":2} leaves it true and the caches
                // are wiped.
                if ("1.0.0".equals(name) && 1 == cod) {
                    needUpdate = false;
                }
            }
            // Order matters: CleanAppCaches clears FILE_DOHOME, which is where KEY_VER_CACHE_STATE
            // itself is stored, so the marker has to be written after the wipe or it would be
            // erased and the wipe would repeat on every call.
            if (needUpdate) {
                CleanAppCaches(context);
                SaveVerCacheState(context);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        /*------check version cache end-------*/
    }

    /**
     * Writes the marker that CheckVersionCache compares against; the version and build literals
     * here must match the ones checked there, or every check finds a mismatch and clears the
     * caches again.
     */
    public static void SaveVerCacheState(Context context) {
        Map<String, Object> map = new HashMap<>();
        map.put("app_version", "1.0.0");
        map.put("app_build", 1);
        // JSONObject(map) wraps the map so toString yields text such as
        // {"app_version":"1.0.0","app_build":1}; the field order does not matter because
        // CheckVersionCache reads the fields by name.
        String versionCode = new JSONObject(map).toString();
        putString(context, KEY_VER_CACHE_STATE, versionCode);
    }

    /**
     * Clears seven files completely, FILE_DOHOME included, so every value written through the
     * no-file overloads (version name and code, language, agreement flag, support pids and more)
     * goes too; files such as FILE_DEV_MODE, FILE_BLE_DEV, FILE_DEV_LIST, FILE_PICKER, FILE_SCENE
     * and the keyUser file are not touched.
     */
    public static void CleanAppCaches(Context context) {
        ClearItems(context, FILE_DOHOME);
        ClearItems(context, FILE_TIMER);
        ClearItems(context, FILE_MESH);
        ClearItems(context, FILE_STATE);
        ClearItems(context, FILE_OTP);
        ClearItems(context, FILE_TAB);
        ClearItems(context, FILE_HOST);
    }

    /**
     * Key in FILE_DOHOME; declared after its first use, which Java allows because it is only
     * referenced from method bodies.
     */
    public static final String KEY_VER_CACHE_STATE = "Ver_cache_state";

    /**
     * Returns getAll for the file: a map keyed by preference key whose values keep whatever type
     * was stored, so callers cast each entry; an empty file gives an empty map.
     */
    public static Map<String, ?> getMap(Context context, String file) {
        SharedPreferences preferences = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        return preferences.getAll();
    }

    /**
     * Each put helper writes through commit(), which blocks until the write finishes; its boolean
     * result is discarded, so a failed write goes unnoticed by callers.
     */
    public static void putInt(Context context, String file, String key, int value) {
        SharedPreferences preferences = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * If the key holds a value of another type, SharedPreferences throws ClassCastException
     * instead of returning the default; the same applies to every typed getter in this class.
     */
    public static int getInt(Context context, String file, String key, int defValue) {
        SharedPreferences preferences = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        return preferences.getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        putInt(context, FILE_DOHOME, key, value);
    }

    public static int getInt(Context context, String key, int defValue) {
        return getInt(context, FILE_DOHOME, key, defValue);
    }

    public static void putLong(Context context, String file, String key, long value) {
        SharedPreferences preferences = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static long getLong(Context context, String file, String key, long defValue) {
        SharedPreferences preferences = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        return preferences.getLong(key, defValue);
    }

    /**
     * This overload takes a long and stores it with putLong in FILE_DOHOME, so the value has to be
     * read back with getLong, not getInt; Java picks it whenever a long argument is passed, e.g.
     * putInt(ctx, "k", 5L).
     */
    public static void putInt(Context context, String key, long value) {
        putLong(context, FILE_DOHOME, key, value);
    }

    public static long getLong(Context context, String key, long defValue) {
        return getLong(context, FILE_DOHOME, key, defValue);
    }

    /**
     * Passing a null value to Editor.putString removes the key, so a later getString returns the
     * caller's default.
     */
    public static void putString(Context context, String file, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String getString(Context context, String file, String key, String defValue) {
        SharedPreferences preferences = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        return preferences.getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        putString(context, FILE_DOHOME, key, value);
    }

    public static String getString(Context context, String key, String defValue) {
        return getString(context, FILE_DOHOME, key, defValue);
    }

    public static void putFloat(Context context, String file, String key, float value) {
        SharedPreferences preferences = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    public static float getFloat(Context context, String file, String key, float defValue) {
        SharedPreferences preferences = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        return preferences.getFloat(key, defValue);
    }

    public static void putFloat(Context context, String key, float value) {
        putFloat(context, FILE_DOHOME, key, value);
    }

    public static float getFloat(Context context, String key, float defValue) {
        return getFloat(context, FILE_DOHOME, key, defValue);
    }

    public static void putBoolean(Context context, String file, String key, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static boolean getBoolean(Context context, String file, String key, boolean defValue) {
        SharedPreferences preferences = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        return preferences.getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        putBoolean(context, FILE_DOHOME, key, value);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getBoolean(context, FILE_DOHOME, key, defValue);
    }

    /**
     * clear() followed by commit() erases every key in the named file in one write; CleanAppCaches
     * relies on this.
     */
    public static void ClearItems(Context context, String file) {
        SharedPreferences preferences = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        preferences.edit().clear().commit();
    }

    public static void removeItem(Context context, String key) {
        removeItem(context, FILE_DOHOME, key);
    }

    public static void removeItem(Context context, String file, String key) {
        // Unlike the other helpers, a null Context returns quietly here; removing a key that does
        // not exist changes nothing.
        if (context == null) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.commit();
    }

    /*-----------设备标签序start------------*/
    public static void SaveTabsOrder(Context context, String id, Map<String, String> map) {
        // JSON.toJSON turns the map into a fastjson JSONObject whose text looks like
        // {"light":"1"}; getTabsOrder parses that text by hand, so the stored form has to stay a
        // flat object of quoted strings.
        String TabOrderStr = JSON.toJSON(map).toString();
        // Each id gets its own key in FILE_TAB, e.g. id "abc" is stored under "Tabs_abc".
        putString(context, FILE_TAB, KEY_TAB + id, TabOrderStr);
        System.out.println("Save_TabOrderStr: " + TabOrderStr);
    }

    public static Map<String, String> getTabsOrder(Context context, String devId) {
        String str = getString(context, FILE_TAB, KEY_TAB + devId, "");
        // No saved order yields null rather than an empty map, so callers have to check for it.
        if (str.equals("")) {
            return null;
        }
        // Drops the outer braces: {"A":"1","b":"2"} becomes "A":"1","b":"2".
        str = str.substring(1, str.length() - 1);
        Map<String, String> tabOrder = new HashMap<>();
        // Entries are split at commas and each entry at its colons, giving e.g. ["\"A\"", "\"1\""]
        // for the first entry; only the first two pieces are used.
        String[] r = str.split(",");
        for (int i = 0; i < r.length; i++) {
            String[] kv = r[i].split(":");
            int keyL = kv[0].length() - 1;
            // Strips the surrounding quotes and lowercases the key, so "A" becomes a; two keys
            // that differ only in case collapse into one, with the later entry winning.
            String k = kv[0].substring(1, keyL).toLowerCase();
            int valL = kv[1].length() - 1;
            // The value loses its first and last characters, which are its quotes in the saved
            // text, so "1" becomes 1.
            String v = kv[1].substring(1, valL);
            tabOrder.put(k, v);
        }
        return tabOrder;
    }
    /*-------设备标签序end-------*/

    /*-----------Otp Delayer Date---------------*/
    /**
     * 倒计时授时的时间
     */
    public static final String KEY_OTP_DELAYER = "Otp_delayer_groupId_";
    /**
     * The Save and Get methods below repeat these patterns as inline literals instead of using the
     * fields, so a change must be made in both places; e.g. name "light" and id "7" give
     * "light(7)_otp_delayer_time".
     */
    public static final String FMAT_OTP_DELAYER_TIME = "%1$s(%2$s)_otp_delayer_time";
    public static final String FMAT_OTP_DELAYER_TIPS = "%1$s(%2$s)_otp_delayer_tips";

    public static void SaveOtpDelayerDate(Context context, String namek, String id, long tzTime, String tips) {
        // Tips and time go to FILE_TIMER under separate keys built from the same name and id;
        // tzTime is treated as an epoch-millisecond deadline, since GetOtpDelayerTime compares it
        // with Calendar's current time.
        String key_tips = String.format("%1$s(%2$s)_otp_delayer_tips", namek, id);
        String key_time = String.format("%1$s(%2$s)_otp_delayer_time", namek, id);
        putString(context, FILE_TIMER, key_tips, tips);
        putLong(context, FILE_TIMER, key_time, tzTime);
    }

    public static long GetOtpDelayerTime(Context context, String namek, String id) {
        String key_time = String.format("%1$s(%2$s)_otp_delayer_time", namek, id);
        // The -1 default marks a missing entry.
        long time = getLong(context, FILE_TIMER, key_time, -1);
        // Only positive values get the expiry check; a stored 0 or negative value is returned
        // unchanged.
        if (time > 0) {
            Calendar calendar = Calendar.getInstance();
            // Example: a deadline 90000 ms ahead of now gives leftTime 90000 and the stored
            // deadline is returned; once now reaches the deadline, leftTime is zero or below and
            // the entry expires.
            long leftTime = time - calendar.getTimeInMillis();
            // On expiry both the time and the tips key are deleted, so a later
            // GetOtpDelayerTimeStr also finds nothing, and -1 is returned just as for a missing
            // entry.
            if (leftTime <= 0) {
                removeItem(context, FILE_TIMER, key_time);
                String key_tips = String.format("%1$s(%2$s)_otp_delayer_tips", namek, id);
                removeItem(context, FILE_TIMER, key_tips);
                return -1;
            }
        }
        // Returns the stored absolute deadline, not the time remaining.
        return time;
    }

    public static String GetOtpDelayerTimeStr(Context context, String namek, String id) {
        long time = GetOtpDelayerTime(context, namek, id);
        // Missing or expired entries give an empty string; otherwise the stored tips are returned,
        // or "" if only a time was saved.
        if (time < 0) {
            return "";
        } else {
            String key_tips = String.format("%1$s(%2$s)_otp_delayer_tips", namek, id);
            return getString(context, FILE_TIMER, key_tips, "");
        }
    }
    /*-----------Otp Delayer Date---------------*/

    /*-----------Delayer Date---------------*/

    /**
     * 倒计时授时的时间
     */
    public static final String DATE_DELAYER = "Delayer_Date";
    /**
     * Same scheme as the OTP delayer, but the id is a long formatted with %d and the suffix lacks
     * the otp part, e.g. name "light" and id 7 give "light(7)_delayer_time"; the methods again
     * repeat these literals inline.
     */
    public static final String FMAT_DELAYER_TIME = "%1$s(%2$d)_delayer_time";
    public static final String FMAT_DELAYER_TIPS = "%1$s(%2$d)_delayer_tips";

    public static void SaveDelayerDate(Context context, String namek, long id, long tzTime, String tips) {
        // Shares FILE_TIMER with the OTP delayer, but the different suffix keeps the two records
        // for the same name and id from overwriting each other.
        String key_tips = String.format("%1$s(%2$d)_delayer_tips", namek, id);
        String key_time = String.format("%1$s(%2$d)_delayer_time", namek, id);
        putString(context, FILE_TIMER, key_tips, tips);
        putLong(context, FILE_TIMER, key_time, tzTime);
    }

    public static long GetDelayerTime(Context context, String namek, long id) {
        String key_time = String.format("%1$s(%2$d)_delayer_time", namek, id);
        long time = getLong(context, FILE_TIMER, key_time, -1);
        // Same expiry rule as GetOtpDelayerTime: a positive deadline that is no longer in the
        // future is deleted together with its tips and reported as -1.
        if (time > 0) {
            Calendar calendar = Calendar.getInstance();
            long leftTime = time - calendar.getTimeInMillis();
            if (leftTime <= 0) {
                removeItem(context, FILE_TIMER, key_time);
                String key_tips = String.format("%1$s(%2$d)_delayer_tips", namek, id);
                removeItem(context, FILE_TIMER, key_tips);
                return -1;
            }
        }
        return time;
    }

    public static String GetDelayerTimeStr(Context context, String namek, long id) {
        long time = GetDelayerTime(context, namek, id);
        if (time < 0) {
            return "";
        } else {
            String key_tips = String.format("%1$s(%2$d)_delayer_tips", namek, id);
            return getString(context, FILE_TIMER, key_tips, "");
        }
    }
    /*-----------Delayer Date---------------*/

    /*------------Clock Date----------------*/
    public static final String DATE_TIMER = "Timer_Date";
    /**
     * Clock timers keep an enable flag next to their time and tips, under keys built the same way,
     * e.g. "light(7)_timer_enable".
     */
    public static final String FMAT_TIMER_ENABLE = "%1$s(%2$d)_timer_enable";
    public static final String FMAT_TIMER_TIME = "%1$s(%2$d)_timer_time";
    public static final String FMAT_TIMER_TIPS = "%1$s(%2$d)_timer_tips";

    public static void SaveTimerDate(Context context, String namek, long id, long tzTime, String start_tips) {
        String key_tips = String.format("%1$s(%2$d)_timer_tips", namek, id);
        String key_time = String.format("%1$s(%2$d)_timer_time", namek, id);
        String key_enable = String.format("%1$s(%2$d)_timer_enable", namek, id);
        putString(context, FILE_TIMER, key_tips, start_tips);
        putLong(context, FILE_TIMER, key_time, tzTime);
        // Every save sets the enable flag to true, so re-saving a timer enables it again.
        putBoolean(context, FILE_TIMER, key_enable, true);
    }

    public static long GetTimerTime(Context context, String namek, long id) {
        String key_time = String.format("%1$s(%2$d)_timer_time", namek, id);
        long time = getLong(context, FILE_TIMER, key_time, -1);
        if (time > 0) {
            Calendar calendar = Calendar.getInstance();
            long leftTime = time - calendar.getTimeInMillis();
            // Expiry deletes the time and tips keys but leaves the enable flag in place.
            if (leftTime <= 0) {
                removeItem(context, FILE_TIMER, key_time);
                String key_tips = String.format("%1$s(%2$d)_timer_tips", namek, id);
                removeItem(context, FILE_TIMER, key_tips);
                return -1;
            }
        }
        return time;
    }

    public static String GetTimerTimeStr(Context context, String namek, long id) {
        long time = GetTimerTime(context, namek, id);
        if (time < 0) {
            return "";
        } else {
            String key_tips = String.format("%1$s(%2$d)_timer_tips", namek, id);
            return getString(context, FILE_TIMER, key_tips, "");
        }
    }

    public static boolean GetTimerEnable(Context context, String namek, long id) {
        String key_enable = String.format("%1$s(%2$d)_timer_enable", namek, id);
        // Defaults to true when no flag is stored, so a timer with no flag counts as enabled; no
        // method in this class writes false to this key.
        return getBoolean(context, FILE_TIMER, key_enable, true);
    }

    public static String GetTimerSimpleStr(Context context, String namek, long id) {
        long time = GetTimerTime(context, namek, id);
        if (time < 0) {
            return "";
        } else {
            // Formats the deadline in the device's default time zone as 24-hour time, e.g. a
            // deadline at 21:05:09 local time yields "21:05:09"; the date part is dropped, and
            // missing or expired timers give "" instead.
            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
            Date date = new Date(time);
            String dataStr = format.format(date);
            return dataStr;
        }
    }
    /*------------Clock Date----------------*/

    /*-----------TimeZone---------------*/

    public static void SaveDevTimezone(Context context, String namek, int hour, int min) {
        // Wraps the hour and minute offsets in the two-field map that GetDevTimezone and
        // GetDevTimezoneMap read back.
        Map<String, Integer> map = new HashMap<>();
        map.put("offset_hour", hour);
        map.put("offset_min", min);
        SaveDevTimezone(context, namek, map);
    }

    public static void SaveDevTimezone(Context context, String namek, Map<String, Integer> map) {
        // Stored in FILE_TIMER under the name plus KEY_TIME_ZONE, e.g. "light__TimeZone", as JSON
        // such as {"offset_hour":8,"offset_min":30}.
        String str = JSON.toJSON(map).toString();
        putString(context, FILE_TIMER, namek + KEY_TIME_ZONE, str);
    }

    public static int[] GetDevTimezone(Context context, String namek) {
        String str = getString(context, FILE_TIMER, namek + KEY_TIME_ZONE, "");
        // With nothing saved, falls back to TimezoneHelper.getTimezone for the current date, whose
        // result GetDevTimezoneMap reads as [hour, minute].
        if ("".equals(str)) {
            return TimezoneHelper.getTimezone(new Date());
        } else {
            JSONObject jsonObject = null;
            try {
                // Result is [offset_hour, offset_min]; text that fastjson cannot parse is caught
                // and also falls back to the helper's value.
                jsonObject = JSON.parseObject(str);
                int[] r = new int[2];
                r[0] = jsonObject.getInteger("offset_hour");
                r[1] = jsonObject.getInteger("offset_min");
                return r;
            } catch (JSONException e) {
                e.printStackTrace();
                return TimezoneHelper.getTimezone(new Date());
            }
        }
    }

    public static Map<String, Integer> GetDevTimezoneMap(Context context, String namek) {
        Map<String, Integer> map = new HashMap<>();
        String str = getString(context, FILE_TIMER, namek + KEY_TIME_ZONE, "");
        // Same fallback as GetDevTimezone, copying the helper's two values into the map under the
        // stored field names.
        if ("".equals(str)) {
            int[] timezone = TimezoneHelper.getTimezone(new Date());
            map.put("offset_hour", timezone[0]);
            map.put("offset_min", timezone[1]);
            return map;
        }

        // Hand-parses the flat JSON: {"offset_hour":8,"offset_min":-30} loses its braces, splits
        // at the comma into "offset_hour":8 and "offset_min":-30, and each part then splits at its
        // colon.
        str = str.substring(1, str.length() - 1);
        String[] r = str.split(",");
        for (int i = 0; i < r.length; i++) {
            String[] kv = r[i].split(":");
            int keyL = kv[0].length() - 1;
            // The key loses its quotes and is lowercased, giving offset_hour, matching the names
            // SaveDevTimezone writes.
            String k = kv[0].substring(1, keyL).toLowerCase();
            // 数值未加引号，只去掉可能存在的引号
            String v = kv[1].replace("\"", "");
            // parseInt accepts a leading minus sign, so -30 survives as -30; non-integer text
            // throws NumberFormatException, which this method does not catch.
            map.put(k, Integer.parseInt(v));
        }
        return map;
    }
    /*-----------TimeZone---------------*/

    /*-----------Download Flags---------------*/
    public static void ResetDownloadFlags(Context context) {
        // Deletes the whole flag map in one step rather than editing single entries.
        removeItem(context, FILE_MUSIC, KEY_MUSIC_FLAGS);
    }

    public static void removeDownLoadFlagByKey(Context context, String key) {
        // GetDownLoadFlag returns a new empty map without reading storage, so removing a key and
        // saving writes back an empty JSON object, replacing whatever flags were stored.
        Map<String, Integer> map = GetDownLoadFlag(context);
        map.remove(key);
        SaveDownLoadFlag(context, map);
    }

    /**
     * Serialized with JSON.toJSON into text like {"song":1} under KEY_MUSIC_FLAGS in FILE_MUSIC.
     */
    public static void SaveDownLoadFlag(Context context, Map<String, Integer> map) {
        String str = JSON.toJSON(map).toString();
        putString(context, FILE_MUSIC, KEY_MUSIC_FLAGS, str);
    }

    /**
     * Does not read KEY_MUSIC_FLAGS; every call yields a fresh, empty, mutable HashMap.
     */
    public static Map<String, Integer> GetDownLoadFlag(Context context) {
        return new HashMap<>();
    }
    /*-----------Download Flags---------------*/

    /*-----------Task Timer---------------*/
    public static void RemoveTaskDelayer(Context context) {
        // Deletes the single JSON record that holds the delayer, after which GetTaskDelayer
        // returns its defaults.
        removeItem(context, FILE_TASK_TIMER, TASK_DELAYER);
    }

    public static void SaveTaskDelayer(Context context, boolean action, int hour, int minu, long exec) {
        Map<String, Object> map = new HashMap<>();
        map.put(TASK_DELAYER_ACTION, action);
        map.put(TASK_DELAYER_HOUR, hour);
        map.put(TASK_DELAYER_MINU, minu);
        map.put(TASK_DEAYER_EXEC, exec);
        // All four values go into one JSON object under TASK_DELAYER in FILE_TASK_TIMER, e.g.
        // {"task_delayer_action":true,"task_delayer_hour":1,"task_delayer_minu":30,"task_delayer_exec":5000}.
        String str = JSON.toJSON(map).toString();
        putString(context, FILE_TASK_TIMER, TASK_DELAYER, str);
    }

    /**
     * 返回 [小时, 分钟, 执行时间, 动作]
     */
    public static Object[] GetTaskDelayer(Context context) {
        // Defaults used when nothing is stored: hour 0, minute 0, exec 0 and action false; the
        // default exec slot holds an Integer while a stored one holds a Long from getLong, so code
        // reading slot 2 has to allow for either type.
        Object[] r = new Object[4];
        r[0] = 0;
        r[1] = 0;
        r[2] = 0;
        r[3] = false;
        String str = getString(context, FILE_TASK_TIMER, TASK_DELAYER, "");
        if ("".equals(str)) {
            return r;
        } else {
            // JSON.parseObject(String) returns a JSONObject, which is why the later cast to
            // JSONObject succeeds; getLong widens whatever number was parsed, while the other
            // slots are cast directly to Integer and Boolean.
            Map<String, Object> map = JSON.parseObject(str);
            r[0] = (Integer) map.get(TASK_DELAYER_HOUR);
            r[1] = (Integer) map.get(TASK_DELAYER_MINU);
            r[2] = ((JSONObject) map).getLong(TASK_DEAYER_EXEC);
            r[3] = (Boolean) map.get(TASK_DELAYER_ACTION);
            return r;
        }
    }

    public static void SaveTaskTimer(Context context, Map<String, Integer> map, boolean on) {
        String str = JSON.toJSON(map).toString();
        // The boolean picks one of two keys, so the on and off maps are kept side by side and
        // saving one never touches the other.
        putString(context, FILE_TIMER, on ? TASK_TIMER_ON : TASK_TIMER_OFF, str);
    }

    public static SparseArray<String> GetTaskTimer(Context context, boolean on) {
        SparseArray<String> array = new SparseArray<>();
        // A null default separates never-saved from saved; never-saved yields an empty array.
        String string = getString(context, FILE_TIMER, on ? TASK_TIMER_ON : TASK_TIMER_OFF, null);
        if (string == null) return array;
        try {
            // Inverts the stored map: {"a":3,"b":5} becomes a SparseArray with 3 mapped to a and 5
            // to b; if two names share a number, the entry iterated later replaces the earlier
            // one.
            for (Map.Entry<String, Object> entry : JSON.parseObject(string).entrySet()) {
                array.put((Integer) entry.getValue(), entry.getKey());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array;
    }

    public static void SaveTaskTimerInfo(Context context, Map<String, Object> map) {
        String str = JSON.toJSON(map).toString();
        putString(context, FILE_TIMER, TASK_TIMER_INFO, str);
    }

    public static Map<String, Object> getTaskTimerInfo(Context context) {
        String string = getString(context, FILE_TIMER, TASK_TIMER_INFO, null);
        // Returns null both when nothing is stored and when the text fails to parse, so callers
        // cannot tell the two cases apart.
        if (string == null) return null;
        try {
            return JSON.parseObject(string);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes tips and time as two plain keys in FILE_TIMER, apart from the JSON record that
     * SaveTaskDelayer keeps in FILE_TASK_TIMER.
     */
    public static void SaveTaskDelayerDate(Context context, long time, String tips) {
        putString(context, FILE_TIMER, TASK_DELAYER_TIPS, tips);
        putLong(context, FILE_TIMER, TASK_DELAYER_TIME, time);
    }
    /*-----------Task Timer---------------*/

    /*-----------Device State ---------------*/
    public static final String KEY_STATE_ON = "__StateOn";
    public static final String KEY_STATE_TEMP = "__StateTemp";
    public static final String KEY_GROUP_TEMP_POWERON = "__GroupPowerOnTemp"; //组维度的上电默认通道选择
    public static final String KEY_GROUP_TEMP_CATEGORY = "__GroupCategoryTemp"; //开/关的颜色和亮度
    public static final String KEY_SKIP_TIMESYNC = "__SkipTimeSync";  //跳过时间同步
    /**
     * KEY_TIME_ZONE is a suffix appended to a name by the time-zone helpers, e.g. name "light"
     * gives "light__TimeZone".
     */
    public static final String KEY_TIME_ZONE = "__TimeZone"; //设定当前的时区
    public static final String KEY_BRIGHT_TEMP = "__Key_Bright_Temp";
    public static final String KEY_BRIGHT_COLOR = "__Key_Bright_Color";
    public static final String KEY_BRIGHT_LENG = "__Key_Bright_Leng";
    public static final String KEY_BRIGHT_NUAN = "__Key_Bright_Nuan";
    public static final String KEY_COLOR = "__Key_Color";
    public static final String KEY_INCHING = "__Key_Inching";
    public static final String KEY_LIST_BIND = "BindList";           //绑定设备列表
    public static final String KEY_LIST_SHARE = "ShareList";        //分享设备列表
    public static final String KEY_LIST_ROOM = "RoomList";          //房间列表
    public static final String KEY_LIST_SMALL_PARTS = "SmallPartsList";//在分组详情处不显示
    public static final String KEY_LIST_REMOVE_DEVICE = "RemoveDevice";//添加分组删除不显示

    public static final String KEY_POWERON_TEMP = "__PowerOnTemp"; //上电通道显示
    public static final String KEY_DISPLAY_STYLE = "Display_style"; //显示类型   list   grid
    /*-----------Device State  ---------------*/

    /*-----------Otp Equip Control Data---------------*/
    public static final String KEY_Mesh_Id = "MeshId:";
    public static final String KEY_OTP = "Otp_";
    /*-----------Otp Equip Control Data---------------*/

    /*-----------Picker Data(ColorWheel)---------------*/
    public static final String KEY_MODE = "__Key_Mode";
    public static final String KEY_CUSTOM_MODE_INDEX = "__Custom_Mode_Index";
    public static final String KEY_DEV_CTRL_FRAG_INDEX = "__Key_Frag_Index";
    public static final String KEY_DEV_CTRL_MODE_INDEX = "__Key_Mode_Index";
    public static final String KEY_STRIP_CTRL_FRAG_INDEX = "__Key_Strip_Frag_Index";
    public static final String KEY_STRIP_CTRL_MODE_INDEX = "__Key_Strip_Mode_Index";
    public static final String KEY_WARM_TEMP = "__Key_Warm_Temp";
    public static final String KEY_WARM_ACTIONl_FLAG = "__Key_Action_Flag";
    public static final String KEY_WARM_OTP_GROUP_ID = "warm_otp_group_id";
    public static final String KEY_WARM_OTP_PROGRESS_BR = "key_warm_otp_progress_br";
    public static final String KEY_WARM_OTP_PROGRESS_TEMP = "key_warm_otp_progress_temp";
    public static final String KEY_COLOR_OTP_GROUP_ID = "color_otp_group_id";
    public static final String KEY_COLOR_OTP_PROGRESS_BR = "key_color_otp_progress_br";
    public static final String KEY_COLOR_OTP_PROGRESS_TEMP = "key_color_otp_progress_temp";
    public static final String KEY_STRIP_OTP_GROUP_ID = "strip_otp_group_id";
    /*-----------Picker Data(ColorWheel)---------------*/

    /*-----------Strip Data ---------------*/
    public static final String KEY_STRIP_COLOR_BlOCK_INDEX = "key_strip_color_block_index";
    public static final String KEY_STRIP_COLOR_COLOR_INDEX = "key_strip_color_color_index";
    public static final String KEY_STRIP_COLOR_STYLE_INDEX = "key_strip_color_style_index";
    /**
     * Prefix rather than a full key: SaveColorStyleInfo appends the mesh id, and
     * getAllColorStyleInfos finds entries by a substring match on it.
     */
    public static final String KEY_STRIP_COLOR_STYLE_INFO = "key_Strip_color_style_info_";
    public static final String KEY_STRIP_MEDIA_MODE_INDEX = "key_strip_mic_option_index";
    public static final String KEY_STRIP_MEDIA_TAB_INDEX = "key_strip_media_tab_index";
    public static final String KEY_STRIP_MIC_TYPE = "key_strip_mic_type";
    public static final String KEY_STRIP_MODE_INDEX = "key_strip_mode_index_";
    public static final String KEY_STRIP_MODE_RGB = "key_strip_mode_rgb_";

    /**
     * 保存动态效果的设置值
     * value: color0-color5 共6种颜色
     * */
    public static boolean SaveDynamicColors(Context context, int[] colors) {
        // Rejects null or any array whose length is not exactly six, returning false and writing
        // nothing.
        if (colors == null || colors.length != 6) {
            return false;
        }
        // Each colour goes under its own field, Color0 to Color5, so LoadDynamicColors reads them
        // back by name whatever the key order in the text.
        Map<String, Integer> map = new HashMap<>();
        map.put("Color0", colors[0]);
        map.put("Color1", colors[1]);
        map.put("Color2", colors[2]);
        map.put("Color3", colors[3]);
        map.put("Color4", colors[4]);
        map.put("Color5", colors[5]);

        String str = JSON.toJSON(map).toString();
        putString(context, FILE_STRIP, KEY_STRIP_COLOR_DYNAMIC, str);
        return true;
    }

    /**
     * 读取动态效果的设置值
     * value: color0-color5 共6种颜色
     * */
    public static int[] LoadDynamicColors(Context context) {
        // Six fallback colour values, returned as they are when nothing is saved; a new array is
        // built on each call, so callers may change the result.
        int[] colors = {0xFF00ffff, 0Xffff0000, 0Xff00ff00, 0Xff0000ff, 0Xffffff00, 0Xffcccccc};
        String str = getString(context, FILE_STRIP, KEY_STRIP_COLOR_DYNAMIC, "");
        if ("".equals(str)) {
            return colors;
        } else {
            // Each saved field overwrites the matching default slot; getInteger returns an Integer
            // that is unboxed into the int slot, so a record missing one of the six fields throws
            // at that slot.
            JSONObject jsonObject = JSON.parseObject(str);
            colors[0] = jsonObject.getInteger("Color0");
            colors[1] = jsonObject.getInteger("Color1");
            colors[2] = jsonObject.getInteger("Color2");
            colors[3] = jsonObject.getInteger("Color3");
            colors[4] = jsonObject.getInteger("Color4");
            colors[5] = jsonObject.getInteger("Color5");
            return colors;
        }
    }

    public static void SaveColorStyleInfo(Context context, String meshId, ColorWheelPicker.ColorStyleBean info) {
        // Key is the prefix plus the mesh id, e.g. mesh id "12" gives
        // "key_Strip_color_style_info_12", so each strip keeps its own record in FILE_PICKER.
        String id = MySpUtil.KEY_STRIP_COLOR_STYLE_INFO + meshId;
        String str = JSON.toJSON(info).toString();
        putString(context, FILE_PICKER, id, str);
    }

    /**
     * 读取Strip下灯的动态效果设置值
     * 说明：客户有多个Strip，每个Strip有独立的设置值
     * */
    public static Map<String, ColorWheelPicker.ColorStyleBean> getAllColorStyleInfos(Context context) {
        // Reads every entry in FILE_PICKER; an empty file returns null.
        Map<String, ?> map = getMap(context, FILE_PICKER);
        if (map == null || map.size() == 0) {
            return null;
        }

        // Created only when the first matching non-empty entry is found, so the method also
        // returns null when no key carries the prefix.
        Map<String, ColorWheelPicker.ColorStyleBean> tagetMap = null;
        for (String key : map.keySet()) {
            // Substring match, so any key containing the prefix anywhere qualifies; other picker
            // entries are skipped.
            if (key != null && key.contains(KEY_STRIP_COLOR_STYLE_INFO)) {
                // The cast relies on matching entries holding strings, which is what
                // SaveColorStyleInfo writes.
                String msg = (String) map.get(key);
                if (msg != null && !"".equals(msg)) {
                    if (tagetMap == null) {
                        tagetMap = new HashMap<>();
                    }
                    // Result keys are the full preference keys with the prefix, not the bare mesh
                    // id; e.g. "key_Strip_color_style_info_12" maps to its parsed bean.
                    tagetMap.put(key, JSON.parseObject(msg, ColorWheelPicker.ColorStyleBean.class));
                }
            }
        }
        return tagetMap;
    }

    /**
     * Null and empty names are ignored and the previous value stays; stored in FILE_DOHOME, so
     * CleanAppCaches erases it.
     */
    public static void SaveVersionName(Context context, String name) {
        if (name != null && !"".equals(name)) {
            putString(context, "VersionNumber", name);
        }
    }

    /**
     * Returns null when no name has been saved.
     */
    public static String getVersionName(Context context) {
        return getString(context, "VersionNumber", null);
    }

    public static void saveVersionCode(Context context, int versionCode) {
        putInt(context, "VersionCode", versionCode);
    }

    /**
     * Returns 1 when no code has been saved.
     */
    public static int getVersionCode(Context context) {
        return getInt(context, "VersionCode", 1);
    }

    public static void putDoYouAgree(Context context, int value) {
        putInt(context, "DoYouAgree", value);
    }

    /**
     * Returns -1 when nothing has been saved, which callers can tell apart from any value stored
     * through putDoYouAgree other than -1.
     */
    public static int getDoYouAgreee(Context context) {
        return getInt(context, "DoYouAgree", -1);
    }

    /**
     * 设置 ->扫描设备开关状态
     */
    public static void putIsScanningEquipment(Context context, boolean isCheck) {
        putBoolean(context, "IsScanningEquipment", isCheck);
    }

    /**
     * Defaults to true, so the scanning switch reads as on until a value is saved.
     */
    public static boolean getIsScanningEquipment(Context context) {
        return getBoolean(context, "IsScanningEquipment", true);
    }

    /**
     * 设置 ->震动反馈 状态
     */
    public static void putIsVibrationFeedback(Context context, boolean isCheck) {
        putBoolean(context, "IsVibrationFeedback", isCheck);
    }

    /**
     * Defaults to true, like the scanning switch.
     */
    public static boolean getIsVibrationFeedback(Context context) {
        return getBoolean(context, "IsVibrationFeedback", true);
    }

    public static final String KEY_LANGUAGE = "language";

    public static void putLanguage(Context context, String language) {
        putString(context, KEY_LANGUAGE, language);
    }

    /**
     * Returns null until a language is saved, and again after CleanAppCaches clears FILE_DOHOME.
     */
    public static String getLanguage(Context context) {
        return getString(context, KEY_LANGUAGE, null);
    }

    //------------------User Data---------------------
    public static void putUserBackup(Context context, UserBean userBean) {
        // The backup goes to keyUserDataBackup in file keyUser, beside the main record, so a later
        // putUser leaves it intact; nothing is written when getJsonString returns null.
        String userBean_Json = userBean.getJsonString();
        if (userBean_Json != null) {
            putString(context, "keyUser", "keyUserDataBackup", userBean_Json);
        }
    }

    public static void putUser(Context context, UserBean userBean) {
        String userBean_Json = userBean.getJsonString();
        if (userBean_Json != null) {
            putString(context, "keyUser", "keyUserData", userBean_Json);
        }
    }

    public static UserBean getUser(Context context) {
        // Main record from file keyUser; null when none is stored.
        String userBean_Json = getString(context, "keyUser", "keyUserData", null);
        if (userBean_Json == null) {
            return null;
        }
        try {
            // Each field is read by its JSON name; fastjson's getString returns null for an absent
            // field, so a partial record still builds a UserBean, with nulls in those places.
            JSONObject userBean_JsonObject = JSON.parseObject(userBean_Json);
            String keyUid = userBean_JsonObject.getString("keyUid");
            String keyPassword = userBean_JsonObject.getString("keyPassword");
            String keyOpenId = userBean_JsonObject.getString("keyOpenId");
            String keyToken = userBean_JsonObject.getString("keyToken");
            String nickname = userBean_JsonObject.getString("nickname");
            String avatar = userBean_JsonObject.getString("avatar");
            String email = userBean_JsonObject.getString("email");
            String isUpdate = userBean_JsonObject.getString("is_update");
            String authCode = userBean_JsonObject.getString("auth_code");
            String expireTime = userBean_JsonObject.getString("expire_time");
            String isThirdParty = userBean_JsonObject.getString("is_third_party");
            // The argument order must follow the UserBean constructor exactly: all eleven values
            // are strings, so a swap would still compile.
            return new UserBean(keyUid, keyPassword, keyOpenId, keyToken, nickname, avatar, email,
                    isUpdate, authCode, expireTime, isThirdParty);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static UserBean getUserBackup(Context context) {
        // Mirrors getUser but reads keyUserDataBackup; field names and constructor order have to
        // stay in step with getUser.
        String userBean_Json = getString(context, "keyUser", "keyUserDataBackup", null);
        if (userBean_Json == null) {
            return null;
        }
        try {
            JSONObject userBean_JsonObject = JSON.parseObject(userBean_Json);
            String keyUid = userBean_JsonObject.getString("keyUid");
            String keyPassword = userBean_JsonObject.getString("keyPassword");
            String keyOpenId = userBean_JsonObject.getString("keyOpenId");
            String keyToken = userBean_JsonObject.getString("keyToken");
            String nickname = userBean_JsonObject.getString("nickname");
            String avatar = userBean_JsonObject.getString("avatar");
            String email = userBean_JsonObject.getString("email");
            String isUpdate = userBean_JsonObject.getString("is_update");
            String authCode = userBean_JsonObject.getString("auth_code");
            String expireTime = userBean_JsonObject.getString("expire_time");
            String isThirdParty = userBean_JsonObject.getString("is_third_party");
            return new UserBean(keyUid, keyPassword, keyOpenId, keyToken, nickname, avatar, email,
                    isUpdate, authCode, expireTime, isThirdParty);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void putUserProfile(Context context, String profile) {
        // Skips the write when either the context or the profile is null, leaving the old profile
        // in place.
        if (context != null && profile != null) {
            putString(context, "keyUser", "keyUserProfile", profile);
        }
    }

    public static String getUserProfile(Context context) {
        return getString(context, "keyUser", "keyUserProfile", null);
    }

    public static void putSceneData(Context context, String sceneBeanString, UserBean userBean) {
        if (sceneBeanString == null) {
            return;
        }
        // Scene text is kept per user id in FILE_SCENE, e.g. uid "42" uses key "keyScene42"; a
        // null string, which sceneBeanArrayToString returns on failure, writes nothing.
        putString(context, MySpUtil.FILE_SCENE, "keyScene" + userBean.getUid(), sceneBeanString);
    }

    public static String getSceneData(Context context, UserBean userBean) {
        String sceneBeanString;
        // A stored value is returned at once; the defaults below are built only for a user with no
        // saved scenes.
        sceneBeanString = getString(context, MySpUtil.FILE_SCENE, "keyScene" + userBean.getUid(), null);
        if (sceneBeanString != null) {
            return sceneBeanString;
        }

        ArrayList<SceneBean> sceneList = new ArrayList<>();
        // The four default scenes take consecutive ids starting from Utils.genSceneId, e.g. 100
        // gives 100, 101, 102 and 103.
        int sceneId = Utils.genSceneId();
        SceneBean sceneBean = new SceneBean(sceneId, context.getString(R.string.get_home), "sceneDayMode");
        sceneList.add(sceneBean);
        SceneBean sceneBean2 = new SceneBean(sceneId + 1, context.getString(R.string.go_out), "sceneNightMode");
        sceneList.add(sceneBean2);
        SceneBean sceneBean3 = new SceneBean(sceneId + 2, context.getString(R.string.get_up), "sceneEntertainment");
        sceneList.add(sceneBean3);
        SceneBean sceneBean4 = new SceneBean(sceneId + 3, context.getString(R.string.good_night), "sceneCustomMode");
        sceneList.add(sceneBean4);

        sceneBeanString = sceneBeanArrayToString(sceneList, userBean);
        // Saving the defaults at once means the next call finds them stored and returns the same
        // ids rather than generating new ones.
        putSceneData(context, sceneBeanString, userBean);
        return sceneBeanString;
    }

    public static void saveSceneData(Context context, ArrayList<SceneBean> sceneList) {
        // Uses the stored user rather than a passed one, and does nothing when no user record
        // exists.
        UserBean userBean = getUser(context);
        if (userBean == null) {
            return;
        }
        String sceneBeanString = sceneBeanArrayToString(sceneList, userBean);
        putSceneData(context, sceneBeanString, userBean);
    }

    public static String sceneBeanArrayToString(ArrayList<SceneBean> sceneList, UserBean userBean) {
        try {
            // Builds {uid: [{sceneId, sceneName, sceneAttr, devices}, ...]} keyed by the user's
            // uid, so each user's stored text holds only that user's scenes.
            JSONObject sceneBeanJson = new JSONObject();
            JSONArray sceneBeanJsonArray = new JSONArray();
            for (SceneBean perScene : sceneList) {
                JSONObject perSceneJson = new JSONObject();
                perSceneJson.put("sceneId", perScene.getSceneId());
                perSceneJson.put("sceneName", perScene.getSceneName());
                perSceneJson.put("sceneAttr", perScene.getSceneAttr());
                perSceneJson.put("devices", perScene.getSceneDeviceBeanStr());
                sceneBeanJsonArray.add(perSceneJson);
            }
            sceneBeanJson.put(userBean.getUid(), sceneBeanJsonArray);
            return sceneBeanJson.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /*------------------User Data---------------------*/
    /*---------------UserVer Data---------------------*/
    public static void SaveUserVer(Context context, UserVer userVer) {
        // Stored in FILE_APP under KEY_PRIVACY as the JSON form of the UserVer bean.
        String str = JSON.toJSON(userVer).toString();
        putString(context, FILE_APP, KEY_PRIVACY, str);
    }

    public static UserVer GetUserVer(Context context) {
        String string = getString(context, FILE_APP, KEY_PRIVACY, null);
        if (string == null) return null;
        // Parsed straight into UserVer; null is returned only when nothing has been saved.
        UserVer userVer = JSON.parseObject(string, UserVer.class);
        return userVer;
    }

    /*---------------UserVer Data---------------------*/

    //清除支持设备类型的 Map
    public static void removeSupportDevTypeInfo(Context context) {
        // Deletes only the cached mapping key; the rest of FILE_Mapping is untouched.
        removeItem(context, FILE_Mapping, Key_Model_Mapping);
    }

    //获取原有支持设备类型的信息(list 的形式)
    public static List<DevType> getSupportDevTypeInfo(Context context) {

        // Expected shape: a "list" array of device types, each with device_type_code,
        // device_type_name, icon and a "device_model" array whose entries carry dpid and an
        // "mpass" array; a missing or empty value returns null.
        String msg = getString(context, FILE_Mapping, Key_Model_Mapping, null);
        if (msg == null || msg.equals("")) {
            return null;
        } else {
            JSONObject supportJson = JSON.parseObject(msg);
            List<DevType> supportDevTypeList = new ArrayList<DevType>();
            // Three nested loops turn list entries into DevType, device_model entries into DevMode
            // and mpass entries into AppletPanel, keeping array order at every level.
            JSONArray supportDevTypeJsonArray = supportJson.getJSONArray("list");
            int supportDevTypeJsonArrayLength = supportDevTypeJsonArray.size();
            for (int devTypeIndex = 0; devTypeIndex < supportDevTypeJsonArrayLength; devTypeIndex++) {

                JSONObject perDevTypeJsonObject = supportDevTypeJsonArray.getJSONObject(devTypeIndex);

                DevType perDevType = new DevType();
                perDevType.mId = perDevTypeJsonObject.getString("device_type_code");
                perDevType.mName = perDevTypeJsonObject.getString("device_type_name");
                perDevType.mIconUrl = perDevTypeJsonObject.getString("icon");
                JSONArray devModeJsonArray = perDevTypeJsonObject.getJSONArray("device_model");
                perDevType.mDevModeList = new ArrayList<DevMode>();
                int devModeJsonArrayLength = devModeJsonArray.size();
                for (int devModeIndex = 0; devModeIndex < devModeJsonArrayLength; devModeIndex++) {

                    JSONObject perDevModeJsonObject = devModeJsonArray.getJSONObject(devModeIndex);

                    DevMode perDevMode = new DevMode();
                    perDevMode.mProductId = perDevModeJsonObject.getString("device_product_id");
                    perDevMode.mProductType = perDevModeJsonObject.getString("network");
                    perDevMode.mProductName = perDevModeJsonObject.getString("network_name");
                    perDevMode.mDevModeId = perDevModeJsonObject.getString("device_model_code");
                    perDevMode.mDevModeName = perDevModeJsonObject.getString("device_model_name");
                    perDevMode.mDevModeIcon = perDevModeJsonObject.getString("icon");
                    perDevMode.mProtocol = perDevModeJsonObject.getString("device_protocol");
                    perDevMode.mVersion = perDevModeJsonObject.getString("version");
                    perDevMode.mDownloadUrl = perDevModeJsonObject.getString("download_url");
                    // dpid is read as text and parsed by JSON.parseArray into a List of Integer.
                    perDevMode.mSuportDpIds = JSON.parseArray(perDevModeJsonObject.getString("dpid"), Integer.class);
                    perDevMode.mPaasList = new ArrayList<AppletPanel>();
                    // Each model's mpass array becomes its mPaasList, with mpass_url stored as the
                    // panel id.
                    JSONArray paasJsonArray = perDevModeJsonObject.getJSONArray("mpass");
                    int paasJsonArrayLength = paasJsonArray.size();
                    for (int paasIndex = 0; paasIndex < paasJsonArrayLength; paasIndex++) {

                        JSONObject perPaasJsonObject = paasJsonArray.getJSONObject(paasIndex);

                        AppletPanel paasDetail = new AppletPanel();
                        paasDetail.mPaasId = perPaasJsonObject.getString("mpass_url");
                        paasDetail.mPaasName = perPaasJsonObject.getString("mpass_name");
                        paasDetail.mPaasIconUrl = perPaasJsonObject.getString("icon");
                        perDevMode.mPaasList.add(paasDetail);
                    }
                    perDevType.mDevModeList.add(perDevMode);
                }
                supportDevTypeList.add(perDevType);
            }
            return supportDevTypeList;
        }
    }

    /*-----------支持设备类型的信息 end------*/

    /*----支持的产品ID------*/
    public static List<String> getSupportPids(Context context) {
        // Never returns null: missing, empty or non-array text all give an empty list.
        List<String> supportPids = new ArrayList<String>();
        String pids = getString(context, KEY_SUPPORT_PIDS, null);
        if (pids == null || "".equals(pids)) {
            return supportPids;
        } else {
            // JSON.isValidArray rejects text that is not a JSON array, such as {"a":1}, before
            // parseArray runs.
            if (!JSON.isValidArray(pids)) {
                return supportPids;
            }
            // Replaces the empty list with the parsed one, e.g. ["p1","p2"] gives two entries.
            supportPids = JSON.parseArray(pids, String.class);
            return supportPids;
        }
    }

    /*-----------支持设备mode 的信息 start------*/

    public static Map<String, DevMode> GetSupportDevModeMap(Context context) {
        // Returns an empty map rather than null when nothing is stored.
        Map<String, DevMode> supportDevMode = new HashMap<String, DevMode>();
        Map<String, ?> map = getMap(context, FILE_DEV_MODE);
        if (map != null && map.size() > 0) {
            Iterator iterator = map.keySet().iterator();
            while (iterator.hasNext()) {
                // Keys are the product ids written by SaveDevMode, and each value is cast to
                // String, the form SaveDevMode writes.
                String key = (String) iterator.next();
                String msg = (String) map.get(key);
                if (msg != null && !"".equals(msg)) {
                    // key 统一转成小写
                    supportDevMode.put(key.toLowerCase(), JSON.parseObject(msg, DevMode.class));
                }
            }
        }
        return supportDevMode;
    }

    public static boolean IsDevModeExist(Context context, String productId) {
        boolean exist = false;
        Map<String, ?> map = getMap(context, FILE_DEV_MODE);
        if (map != null && map.size() > 0) {
            Set<String> devModeIdSet = map.keySet();
            // Matches productId against the stored keys as written, case-sensitively, while
            // GetSupportDevModeMap lowercases them; a mode saved as "AB12" is found here with
            // "AB12" but appears as "ab12" in that map.
            if (devModeIdSet.contains(productId)) {
                exist = true;
            }
        }
        return exist;
    }

    public static void SaveDevMode(Context context, DevMode devMode) {
        if (devMode != null && devMode.mProductId != null) {
            String result = JSON.toJSON(devMode).toString();
            // The product id is the key in FILE_DEV_MODE, so saving another DevMode with the same
            // id replaces the earlier one; a null bean or id writes nothing.
            putString(context, FILE_DEV_MODE, devMode.mProductId, result);
        }
    }

    public static DevMode GetDevMode(Context context, String pId) {
        String msg = getString(context, FILE_DEV_MODE, pId, null);
        if (msg == null || "".equals(msg)) {
            return null;
        } else {
            return JSON.parseObject(msg, DevMode.class);
        }
    }
    /*-----------mode 的信息 end------*/


    public static final String KEY_MUSIC_AUTO_DEL = "key_music_auto_del";

    /*-----------所有支持的蓝牙设备信息 start----*/
    //获取所有蓝牙设备
    public static Map<String, BaseDevice> getBleBaseDeviceMap(Context context) {
        Map<String, ?> map = getMap(context, FILE_BLE_DEV);
        // Returns null for an empty file, unlike GetSupportDevModeMap, which returns an empty map.
        if (map == null || map.size() == 0) {
            return null;
        } else {
            Map<String, BaseDevice> result = new HashMap<String, BaseDevice>();
            Set<String> set = map.keySet();
            Iterator<String> iterator = set.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String msg = (String) map.get(key);
                if (msg != null && !"".equals(msg)) {
                    // Keys are lowercased here too, while GetBleBaseDevice looks a key up exactly
                    // as given, so "AA:BB" saved by PutBleBaseDevice appears here as "aa:bb".
                    result.put(key.toLowerCase(), JSON.parseObject(msg, BaseDevice.class));
                }
            }
            return result;
        }
    }

    //保存某个蓝牙设备
    public static void PutBleBaseDevice(Context context, String devKey, BaseDevice device) {
        // The device needs a non-null id, yet it is stored under devKey, which the caller chooses;
        // a second save with the same devKey replaces the first.
        if (device != null && device.getDeviceId() != null) {
            String msg = JSON.toJSON(device).toString();
            putString(context, FILE_BLE_DEV, devKey, msg);
        }
    }

    public static BaseDevice GetBleBaseDevice(Context context, String devKey) {
        String msg = getString(context, FILE_BLE_DEV, devKey, null);
        if (msg == null || "".equals(msg)) {
            return null;
        } else {
            return JSON.parseObject(msg, BaseDevice.class);
        }
    }

    public static void devrssi(Context context, Map map) {
        // Writes to the same KEY_LIST_BIND slot as SaveBindListInfo, so whichever runs last
        // decides what GetBindListInfo returns.
        String result = JSONObject.toJSONString(map);
        putString(context, FILE_DEV_LIST, KEY_LIST_BIND, result);
    }

    /**
     * 绑定列表数据本地存储
     *
     * @param jsonObject Json值
     */
    public static void SaveBindListInfo(Context context, JSONObject jsonObject) {
        // Replaces any previous bind list, including one written by devrssi.
        String result = JSONObject.toJSONString(jsonObject);
        putString(context, FILE_DEV_LIST, KEY_LIST_BIND, result);
    }

    /**
     * 分享列表数据本地存储
     *
     * @param jsonObject Json值
     */
    public static void SaveShareListInfo(Context context, JSONObject jsonObject) {
        // Kept under KEY_LIST_SHARE, apart from the bind and room lists in the same file.
        String result = JSONObject.toJSONString(jsonObject);
        putString(context, FILE_DEV_LIST, KEY_LIST_SHARE, result);
    }

    /**
     * 房间列表数据本地存储
     *
     * @param jsonObject Json值
     */
    public static void SaveRoomListInfo(Context context, JSONObject jsonObject) {
        String result = JSONObject.toJSONString(jsonObject);
        putString(context, FILE_DEV_LIST, KEY_LIST_ROOM, result);
    }


    /**
     * 获取绑定列表数据
     * （本地存储）
     */
    public static JSONObject GetBindListInfo(Context context) {
        String msg = getString(context, FILE_DEV_LIST, KEY_LIST_BIND, null);
        if (msg == null) {
            return null;
        } else {
            // Parses on every call, so each caller gets its own JSONObject, and changes to it are
            // not stored unless passed back to SaveBindListInfo.
            return JSON.parseObject(msg);
        }
    }

    /**
     * 获取分享数据列表
     * （本地存储）
     *
     * @param context 上下文
     *                return json对象
     */
    public static JSONObject GetShareListInfo(Context context) {
        String msg = getString(context, FILE_DEV_LIST, KEY_LIST_SHARE, null);
        if (msg == null) {
            return null;
        } else {
            return JSON.parseObject(msg);
        }
    }


    /**
     * 获取房间列表数据
     * （本地存储）
     *
     * @param context 上下文
     *                return json对象
     */
    public static JSONObject GetRoomListInfo(Context context) {
        String msg = getString(context, FILE_DEV_LIST, KEY_LIST_ROOM, null);
        if (msg == null) {
            return null;
        } else {
            return JSON.parseObject(msg);
        }
    }

    /**
     * 绑定组列表数据本地存储
     *
     * @param context 上下文
     * @param jsonObject Json值
     */
    public static void SaveGroupBindListInfo(Context context, JSONObject jsonObject) {
        // Group bind list under GROUP_COLLECTION in FILE_DEV_LIST, next to the device lists, so
        // clearing FILE_DEV_LIST would remove both.
        String result = JSONObject.toJSONString(jsonObject);
        putString(context, MySpUtil.FILE_DEV_LIST, MySpUtil.GROUP_COLLECTION, result);
    }


    /**
     * 分享组列表数据本地存储
     *
     * @param context 上下文
     * @param jsonObject Json值
     */
    public static void SaveGroupShareListInfo(Context context, JSONObject jsonObject) {
        String result = JSONObject.toJSONString(jsonObject);
        putString(context, MySpUtil.FILE_DEV_LIST, MySpUtil.GROUP_COLLECTION_SHARE, result);
    }

    /**
     * 获取组绑定列表数据
     * （本地存储）
     */
    public static JSONObject GetGroupBindListInfo(Context context) {
        // Null when absent, otherwise freshly parsed, as in GetBindListInfo.
        String msg = getString(context, MySpUtil.FILE_DEV_LIST, MySpUtil.GROUP_COLLECTION, null);
        if (msg == null) {
            return null;
        } else {
            return JSON.parseObject(msg);
        }
    }

    /**
     * 获取组分享列表数据
     * （本地存储）
     */
    public static JSONObject GetGroupShareListInfo(Context context) {
        String msg = getString(context, MySpUtil.FILE_DEV_LIST, MySpUtil.GROUP_COLLECTION_SHARE, null);
        if (msg == null) {
            return null;
        } else {
            return JSON.parseObject(msg);
        }
    }


    /**
     * 保存还原 switch 的数据
     * @param string
     */
    public static void SaveSwitch1 (Context context,String string) {
        // Stores the string exactly as given, with no JSON encoding, so GetSwitch1 returns the
        // same text; the other Save methods down to SaveSaturation work the same way with their
        // own keys.
        String result = string;
        putString(context, FILE_DEV_LIST, SWITCH1, result);
    }

    /**
     * 保存还原 Mode 的数据
     * @param string
     */
    public static void SaveMode (Context context,String string) {
        String result = string;
        putString(context, MySpUtil.FILE_DEV_LIST, MODE, result);
    }

    /**
     * 保存还原 WarmCold 的数据
     * @param string
     */
    public static void SaveWarmCold (Context context,String string) {
        String result = string;
        putString(context, MySpUtil.FILE_DEV_LIST, WARMCOLD, result);
    }

    /**
     * 保存还原 brightness 的数据
     * @param string
     */
    public static void SaveBrightness (Context context,String string) {
        String result = string;
        putString(context, MySpUtil.FILE_DEV_LIST, BRIGHTNESS, result);
    }

    /**
     * 保存还原 CHROMA 的数据
     * @param string
     */
    public static void SaveChroma (Context context,String string) {
        String result = string;
        putString(context, MySpUtil.FILE_DEV_LIST, CHROMA, result);
    }

    /**
     * 保存还原 SATURATION 的数据
     * @param string
     */
    public static void SaveSaturation (Context context,String string) {
        String result = string;
        putString(context, MySpUtil.FILE_DEV_LIST, SATURATION, result);
    }

    /**
     * 读取还原 switch 的数据
     * @param context  上下文
     */
    public static String  GetSwitch1 (Context context) {

            // Returns the stored text or null when nothing was saved; both branches pass the value
            // through unchanged, as in the other Get methods below.
            String msg = getString(context, MySpUtil.FILE_DEV_LIST, SWITCH1, null);
            if (msg == null) {
                return null;
            } else {
                return msg;
            }
    }

    /**
     * 读取还原 Mode 的数据
     * @param context  上下文
     */
    public static String GetMode(Context context) {

        String msg = getString(context, MySpUtil.FILE_DEV_LIST, MODE, null);
        if (msg == null) {
            return null;
        } else {
            return msg;
        }
    }

    /**
     * 读取还原 WarmCold 的数据
     * @param context  上下文
     */
    public static String  GetWarmCold (Context context) {

        String msg = getString(context, MySpUtil.FILE_DEV_LIST, WARMCOLD, null);
        if (msg == null) {
            return null;
        } else {
            return msg;
        }
    }

    /**
     * 读取还原 brightness 的数据
     * @param context  上下文
     */
    public static String  GetBrightness (Context context) {

        String msg = getString(context, MySpUtil.FILE_DEV_LIST, BRIGHTNESS, null);
        if (msg == null) {
            return null;
        } else {
            return msg;
        }
    }

   /**
     * 读取还原 CHROMA 的数据
     * @param context  上下文
     */
    public static String  GetChroma (Context context) {

        String msg = getString(context, MySpUtil.FILE_DEV_LIST, CHROMA, null);
        if (msg == null) {
            return null;
        } else {
            return msg;
        }
    }

    /**
     * 读取还原 SATURATION 的数据
     * @param context  上下文
     */
    public static String  GetSaturation (Context context) {

        String msg = getString(context, MySpUtil.FILE_DEV_LIST, SATURATION, null);
        if (msg == null) {
            return null;
        } else {
            return msg;
        }
    }

    /**
     * 添加分组时小物件列表本地存储
     *
     * @param dev 列表数据
     */
    public static void SaveSmAllPartsListInfo(Context context, String dev) {
        // JSONObject.toJSONString on a String produces a JSON string literal, so text abc is
        // stored with surrounding quotes as "abc", with any inner quotes escaped.
        String result = JSONObject.toJSONString(dev);
        putString(context, MySpUtil.FILE_DEV_LIST, KEY_LIST_SMALL_PARTS, result);
    }


    /**
     * 读取添加分组时小物件列表
     */
    public static String GetSmAllPartsListInfo(Context context) {
        // Returns the stored text as it is, still in its quoted JSON form, or null when nothing
        // was saved.
        String msg = getString(context, MySpUtil.FILE_DEV_LIST, KEY_LIST_SMALL_PARTS, null);
        if (msg == null) {
            return null;
        } else {
            return msg;
        }
    }

    /**
     * 添加分组时删除的列表本地存储
     *
     * @param dev 列表数据
     */
    public static void SaveRemoveDeviceListInfo(Context context, String dev) {
        // Same quoting as SaveSmAllPartsListInfo, stored under KEY_LIST_REMOVE_DEVICE and returned
        // still quoted by GetRemoveDeviceListInfo.
        String result = JSONObject.toJSONString(dev);
        putString(context, MySpUtil.FILE_DEV_LIST, KEY_LIST_REMOVE_DEVICE, result);
    }

    /**
     * 读取添加分组时删除的列表
     */
    public static String GetRemoveDeviceListInfo(Context context) {
        String msg = getString(context, MySpUtil.FILE_DEV_LIST, KEY_LIST_REMOVE_DEVICE, null);
        if (msg == null) {
            return null;
        } else {
            return msg;
        }
    }

    /**
     * 没有网络设备的列表本地存储
     *
     * @param dev 列表数据
     */
    public static void SaveThereIsNoNetworkDevice(Context context, String dev) {
        // Same quoting again, under THEREISNONETWORKDEVICE; GetThereIsNoNetworkDevice returns the
        // quoted text unchanged.
        String result = JSONObject.toJSONString(dev);
        putString(context, MySpUtil.FILE_DEV_LIST, THEREISNONETWORKDEVICE, result);
    }


    /**
     * 读取没有网络设备的列表
     */
    public static String GetThereIsNoNetworkDevice(Context context) {
        String msg = getString(context, MySpUtil.FILE_DEV_LIST, THEREISNONETWORKDEVICE, null);
        if (msg == null) {
            return null;
        } else {
            return msg;
        }
    }
}
