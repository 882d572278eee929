/*
 * Reads a scene's name, id and end point count from a JSON string with fastjson.
 */
package com.sydanor.app.Bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class SceneListData {
    private int scene_id;
    private String scene_name;
    private int end_point_count;

    /**
     * scene_name is set first, so a missing scene_id or end_point_count, which throws
     * NullPointerException on unboxing, can leave it updated.
     */
    public void parseDevInfo(String jsonString) {
        JSONObject jsonObject = JSON.parseObject(jsonString);
        scene_name = jsonObject.getString("scene_name");
        scene_id = jsonObject.getInteger("scene_id");
        end_point_count=jsonObject.getInteger("end_point_count");
    }
}
