/*
 * Static helpers that make a raw Map behave as if its string keys were case-insensitive by
 * lowercasing every key before put, get, remove or lookup; a null map or key turns each call into
 * a no-op or a default result. Entries put directly with uppercase keys will not be found through
 * these helpers.
 */
package com.sydanor.app.Utils;

import java.util.Map;

public class MapUtils
{
    public static void Put(Map map, String key, Object val)
    {
        if (map == null) return;
        if (key == null) return;

        map.put(key.toLowerCase(), val);
    }

    public static Object Get(Map map, String key)
    {
        if (map == null) return null;
        if (key == null) return null;

        return map.get(key.toLowerCase());
    }


    public static void Remove(Map map, String key)
    {
        if (map == null) return;
        if (key == null) return;

        map.remove(key.toLowerCase());
    }

    public static boolean ContainsKey(Map map, String key)
    {
        if (map == null) return false;
        if (key == null) return false;

        return map.containsKey(key.toLowerCase());
    }


    /**
     * Adds one to an existing Integer value, e.g. 3 becomes 4; a missing, null or non-Integer
     * value is left unchanged and gives false.
     */
    public static boolean IntPlus(Map map, String key)
    {
        //Get
        if (map == null) return false;
        if (key == null) return false;

        Object obj = map.get(key.toLowerCase());
        if (obj == null) return false;

        if (!(obj instanceof Integer)) return false;

        //plus
        Integer num = (Integer)obj;
        map.put(key.toLowerCase(), num + 1);

        return true;
    }


    public static int GetInt(Map map, String key, int defaultVal)
    {
        if (map == null) return defaultVal;
        if (key == null) return defaultVal;

        Object obj = map.get(key.toLowerCase());
        if (obj == null) return defaultVal;

        // Only a boxed Integer counts: a stored Long 5 returns defaultVal.
        if (obj instanceof Integer)
        {
            return (int)obj;
        }
        return defaultVal;
    }


    public static long GetLong(Map map, String key, long defaultVal)
    {
        if (map == null) return defaultVal;
        if (key == null) return defaultVal;

        Object obj = map.get(key.toLowerCase());
        if (obj == null) return defaultVal;

        // Likewise an Integer stored under the key returns defaultVal here, not its value.
        if (obj instanceof Long)
        {
            return (long)obj;
        }
        return defaultVal;
    }

    public static boolean GetBoolean(Map map, String key, boolean defaultVal)
    {
        if (map == null) return defaultVal;
        if (key == null) return defaultVal;

        Object obj = map.get(key.toLowerCase());
        if (obj == null) return defaultVal;

        if (obj instanceof Boolean)
        {
            return (boolean)obj;
        }
        return defaultVal;
    }
}
