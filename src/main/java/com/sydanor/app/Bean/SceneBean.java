/*
 * Holds a scene's id, name, attribute and device list, and serializes the devices' settings to
 * JSON with Gson. The list starts empty and getDevices returns that same list, so callers add
 * devices to it directly.
 */
package com.sydanor.app.Bean;

import com.google.gson.Gson;

import java.util.ArrayList;

public class SceneBean {

    private int sceneId;
    private String sceneName;
    private String sceneAttr;
    private ArrayList<SceneDevice> devices = new ArrayList<>();

    /**
     * Defaults the attribute to "sceneCustomMode"; the no-argument constructor leaves id 0 and
     * name and attribute null.
     */
    public SceneBean(int sceneId, String sceneName) {
        this.sceneId = sceneId;
        this.sceneName = sceneName;
        this.sceneAttr = "sceneCustomMode";
    }

    public SceneBean() {
    }


    public SceneBean(int sceneId, String sceneName, String sceneAttr) {
        this.sceneId = sceneId;
        this.sceneName = sceneName;
        this.sceneAttr = sceneAttr;
    }

    public ArrayList<SceneDevice> getDevices() {
        return devices;
    }

    public int getSceneId() {
        return sceneId;
    }

    public String getSceneAttr() {
        return sceneAttr;
    }

    public String getSceneName() {
        return sceneName;
    }

    public void setSceneAttr(String sceneAttr) {
        this.sceneAttr = sceneAttr;
    }

    public void setSceneId(int sceneId) {
        this.sceneId = sceneId;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    /**
     * Takes each device's SceneDeviceBean in list order; an empty scene yields "[]" and a device
     * without a bean adds a null entry.
     */
    public String getSceneDeviceBeanStr() {
        Gson gson = new Gson();
        java.util.ArrayList<SceneDeviceBean> beans = new java.util.ArrayList<>();
        for (SceneDevice item : devices) {
            beans.add(item.getDeviceBean());
        }
        return gson.toJson(beans);
    }
}
