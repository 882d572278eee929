/*
 * Turns a result code string from the server into its descriptive text. Two static maps, shared by
 * every caller, are filled by loadHttpRetMap and loadHttpRetMaps with the same 26 codes and texts.
 * getDesc reads the first map for those 26 codes and the second map for any other code. The
 * loaders must run before getDesc, or every lookup returns null; running them again only rewrites
 * the same entries.
 */
package com.sydanor.app.Network.Http;

import java.util.HashMap;
import java.util.Map;

public class HttpRet {

    /**
     * Read by getDesc only for the 26 codes listed in its condition; it stays empty until
     * loadHttpRetMap runs.
     */
    private static Map<String, String> mHttpRetMap = new HashMap<>();
    /**
     * Fallback for codes outside that list, but loadHttpRetMaps puts the same keys here as in the
     * first map, so such codes find no entry.
     */
    private static Map<String, String> mHttpRetMaps = new HashMap<>();

    /**
     * Returns null for a code with no entry: getDesc("1002") fails the condition, and
     * mHttpRetMaps.get("1002") finds nothing. A null code throws NullPointerException at the first
     * equals call.
     */
    public static String getDesc(String code) {
        // Matching is exact string equality, so "09" or " 9" does not match "9" and falls through
        // to the second map.
        if (
                code.equals("1000") ||
                code.equals("1001") ||
                code.equals("1003") ||
                code.equals("9") ||
                code.equals("2000") ||
                code.equals("2001") ||
                code.equals("2002") ||
                code.equals("1") ||
                code.equals("2004") ||
                code.equals("0") ||
                code.equals("2006") ||
                code.equals("2007") ||
                code.equals("2008") ||
                code.equals("2009") ||
                code.equals("3000") ||
                code.equals("3001") ||
                code.equals("3002") ||
                code.equals("3003") ||
                code.equals("4000") ||
                code.equals("4001") ||
                code.equals("5000") ||
                code.equals("6000") ||
                code.equals("6001") ||
                code.equals("7000") ||
                code.equals("8000") ||
                code.equals("8001")
        ) {
            return mHttpRetMap.get(code);
        }
        return mHttpRetMaps.get(code);
    }

    /**
     * Puts each code from getDesc's list with its text; this must run before any lookup for the
     * first map to answer.
     */
    public static void loadHttpRetMap() {
        mHttpRetMap.put("1000", "没有找到登录信息即用户提交信息没有携带用户信息");
        mHttpRetMap.put("1001", "登录信息错误即登录时提交用户名和密码不匹配");
        mHttpRetMap.put("1003", "用户同意的用户协议或者隐私政策版本不匹配");
        mHttpRetMap.put("9", "TOKEN信息错误");
        mHttpRetMap.put("2000", "没有权限操作");
        mHttpRetMap.put("2001", "没有找到想要操作的资源即修改信息没有找到该信息");
        mHttpRetMap.put("2002", "操作失败");
        mHttpRetMap.put("1", "操作成功");
        mHttpRetMap.put("2004", "操作成功并且文件上传失败");
        mHttpRetMap.put("0", "该资源已存在");
        mHttpRetMap.put("2006", "用户不存在");
        mHttpRetMap.put("2007", "资源超过上限");
        mHttpRetMap.put("2008", "文件太大");
        mHttpRetMap.put("2009", "文件格式不对");
        mHttpRetMap.put("3000", "格式错误");
        mHttpRetMap.put("3001", "码值错误");
        mHttpRetMap.put("3002", "码过期");
        mHttpRetMap.put("3003", "码值可以使用");
        mHttpRetMap.put("4000", "字段缺少");
        mHttpRetMap.put("4001", "字段不在预期范围");
        mHttpRetMap.put("5000", "已存在该用户信息");
        mHttpRetMap.put("6000", "推送失败");
        mHttpRetMap.put("6001", "推送时间间隔太短");
        mHttpRetMap.put("7000", "签名失败");
        mHttpRetMap.put("8000", "名称重复");
        mHttpRetMap.put("8001", "名称可以使用");
    }

    public static void loadHttpRetMaps() {
        mHttpRetMaps.put("1000", "没有找到登录信息即用户提交信息没有携带用户信息");
        mHttpRetMaps.put("1001", "登录信息错误即登录时提交用户名和密码不匹配");
        mHttpRetMaps.put("1003", "用户同意的用户协议或者隐私政策版本不匹配");
        mHttpRetMaps.put("9", "TOKEN信息错误");
        mHttpRetMaps.put("2000", "没有权限操作");
        mHttpRetMaps.put("2001", "没有找到想要操作的资源即修改信息没有找到该信息");
        mHttpRetMaps.put("2002", "操作失败");
        mHttpRetMaps.put("1", "操作成功");
        mHttpRetMaps.put("2004", "操作成功并且文件上传失败");
        mHttpRetMaps.put("0", "该资源已存在");
        mHttpRetMaps.put("2006", "用户不存在");
        mHttpRetMaps.put("2007", "资源超过上限");
        mHttpRetMaps.put("2008", "文件太大");
        mHttpRetMaps.put("2009", "文件格式不对");
        mHttpRetMaps.put("3000", "格式错误");
        mHttpRetMaps.put("3001", "码值错误");
        mHttpRetMaps.put("3002", "码过期");
        mHttpRetMaps.put("3003", "码值可以使用");
        mHttpRetMaps.put("4000", "字段缺少");
        mHttpRetMaps.put("4001", "字段不在预期范围");
        mHttpRetMaps.put("5000", "已存在该用户信息");
        mHttpRetMaps.put("6000", "推送失败");
        mHttpRetMaps.put("6001", "推送时间间隔太短");
        mHttpRetMaps.put("7000", "签名失败");
        mHttpRetMaps.put("8000", "名称重复");
        mHttpRetMaps.put("8001", "名称可以使用");
    }
}
