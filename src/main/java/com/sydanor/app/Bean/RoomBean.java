/*
 * Holds a room's id, name and device ids; parseRoom fills all three from a fastjson object.
 */
package com.sydanor.app.Bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class RoomBean {
    public int mRoomId;
    public String mRoomName;
    public List<String> mRoomDevIds;

    public RoomBean() {
    }

    public RoomBean(String roomName) {
        mRoomName = roomName;
    }

    public RoomBean(String roomName, int mRoomId) {
        mRoomName=roomName;
        this.mRoomId=mRoomId;
    }

    /**
     * A missing room_id key makes the Integer unboxing throw NullPointerException; device_list is
     * read as text and parsed as a JSON array of strings.
     */
    public void parseRoom(JSONObject jsonObject) {
        //返回数据解析Bean
        mRoomId=jsonObject.getInteger("room_id");
        mRoomName=jsonObject.getString("name");
        mRoomDevIds= JSON.parseArray(jsonObject.getString("device_list"), String.class);
    }
}
