/*
 * Holds a user's account data, namely ids, password, token, profile fields and several status
 * values kept as strings, and writes them out as one JSON object string. The constructor sets
 * every field at once, and setters change them one at a time. getJsonString uses org.json and
 * stores uid, password, openId and token under key-prefixed names, while the other fields keep
 * their own names as keys.
 */
package com.sydanor.app.Bean;

import org.json.JSONObject;

public class UserBean {

    private String uid;
    private String password;
    private String openId;
    private String token;
    private String nickname;
    private String avatar;
    private String email;
    /**
     * is_update, expire_time and is_third_party are all strings; nothing here parses them.
     */
    private String is_update;
    private String auth_code;
    /**
     * Expiry is kept as text; no time comparison happens here.
     */
    private String expire_time;
    private String is_third_party;

    /**
     * Parameters follow the field order and each is stored as given, null included.
     */
    public UserBean(String uid, String password, String openId, String token, String nickname, String avatar, String email, String is_update, String auth_code, String expire_time, String is_third_party) {
        this.uid = uid;
        this.password = password;
        this.openId = openId;
        this.token = token;
        this.nickname = nickname;
        this.avatar = avatar;
        this.email = email;
        this.is_update = is_update;
        this.auth_code = auth_code;
        this.expire_time = expire_time;
        this.is_third_party = is_third_party;
    }

    public String getIs_third_party() {
        return is_third_party;
    }

    public void setIs_third_party(String is_third_party) {
        this.is_third_party = is_third_party;
    }

    public String getAuth_code() {
        return auth_code;
    }

    public void setAuth_code(String auth_code) {
        this.auth_code = auth_code;
    }

    public String getExpire_time() {
        return expire_time;
    }

    public void setExpire_time(String expire_time) {
        this.expire_time = expire_time;
    }

    public String getIs_update() {
        return is_update;
    }

    public void setIs_update(String is_update) {
        this.is_update = is_update;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUid() {
        return uid;
    }

    public String getPassword() {
        return password;
    }

    public String getOpenId() {
        return openId;
    }

    public String getToken() {
        return token;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setToken(String token) {
        this.token = token;
    }


    /**
     * org.json's put removes the key when the value is null, so any null field is missing from the
     * output rather than written as null.
     */
    public String getJsonString() {
        // Stays null when building the object throws, and that null is what the caller then
        // receives.
        String jsonString = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("keyUid", uid);
            jsonObject.put("keyPassword", password);
            jsonObject.put("keyOpenId", openId);
            jsonObject.put("keyToken", token);
            jsonObject.put("nickname", nickname);
            jsonObject.put("avatar", avatar);
            jsonObject.put("email", email);
            jsonObject.put("is_update", is_update);
            jsonObject.put("auth_code", auth_code);
            jsonObject.put("expire_time", expire_time);
            jsonObject.put("is_third_party", is_third_party);
            jsonString = jsonObject.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonString;
    }
}
