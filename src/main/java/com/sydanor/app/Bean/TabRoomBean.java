/*
 * Pairs a room name with its string id; both fields are public and mutable.
 */
package com.sydanor.app.Bean;

public class TabRoomBean {
    public String RoomName;
    public String RoomId;

    public TabRoomBean(String name, String id) {
        RoomName = name;
        RoomId = id;
    }
}
