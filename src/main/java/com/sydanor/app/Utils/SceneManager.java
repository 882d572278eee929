/*
 * Keeps one shared list of scenes for the current user, loaded from JSON saved in preferences.
 * Each scene's devices are resolved against DeviceManager, first among own devices and then among
 * shared ones. Every mutator edits the cached list in place and then calls syncData to write the
 * whole list back. Each mutator, except addDeviceToScene and removeDeviceFromScene when given a
 * null or empty list, also sets shouldReload, so the next getSceneList re-parses the saved data.
 * The UI reads from and writes to that same cached list and its scene objects.
 */
package com.sydanor.app.Utils;

import android.content.Context;
import android.text.TextUtils;

import com.sydanor.app.Bean.New.BaseDevice;
import com.sydanor.app.Bean.SceneBean;
import com.sydanor.app.Bean.SceneDevice;
import com.sydanor.app.Bean.SceneDeviceBean;
import com.sydanor.app.Bean.UserBean;
import com.sydanor.app.Device.DeviceManager;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SceneManager {

    private static SceneManager instance;
    /**
     * Static, so every caller shares this list, and getSceneList returns the list object itself
     * rather than a copy.
     */
    private static ArrayList<SceneBean> sceneList = new ArrayList<>();
    /**
     * While false, getSceneList returns the cached list without reading storage;
     * getSceneListWithReload, setShouldReload(true) and the mutators set it true again.
     */
    private boolean shouldReload = true;

    public static synchronized SceneManager shareInstance(){
        if(instance == null){
            instance = new SceneManager();
        }
        return instance;
    }

    public void setShouldReload(boolean reload){
        shouldReload = reload;
    }

    public ArrayList<SceneBean> getSceneListWithReload(Context context){
        shouldReload = true;
        return getSceneList(context);
    }

    public ArrayList<SceneBean> getSceneList(Context context){

        //不需要重新加载
        if(!shouldReload){
            return sceneList;
        }
        // Cleared before the user check, so with no saved user the cached list is returned and no
        // read is retried until the flag is set again.
        shouldReload = false;
        UserBean user = MySpUtil.getUser(context);
        if(user == null){
            return sceneList;
        }
        String scenes = MySpUtil.getSceneData(context,user);
        // Cleared before parsing, so a parse failure part-way leaves only the scenes read before
        // the error, and a failure at the first step leaves the list empty.
        sceneList.clear();
        try {
            Gson gson = new Gson();
            JSONObject jSON = new JSONObject(scenes);
            // The saved JSON is an object keyed by user uid whose value is this user's scene
            // array; a missing key throws and is caught below.
            JSONArray value = jSON.getJSONArray(user.getUid());
            if (value != null) {
                for (int i = 0; i < value.length(); i++) {
                    JSONObject object = value.getJSONObject(i);
                    SceneBean temp = new SceneBean();
                    temp.setSceneId(object.getInt("sceneId"));
                    temp.setSceneName(object.getString("sceneName"));
                    temp.setSceneAttr(object.getString("sceneAttr"));
                    // The devices field holds a JSON array encoded as a string, so it is parsed a
                    // second time.
                    String devices = object.getString("devices");
                    JSONArray devicesArray = null;
                    if(devices != null) {
                        devicesArray = new JSONArray(devices);
                    }
                    if(devicesArray != null){
                        for(int j = 0 ; j < devicesArray.length() ; j++){
                            SceneDeviceBean deviceBean = gson.fromJson(devicesArray.get(j).toString(), SceneDeviceBean.class);
                            BaseDevice baseDevice = DeviceManager.getInstance().getDeviceById(deviceBean.getDevId());
                            if(baseDevice == null){
                                // Falls back to shared devices; if neither lookup finds the id,
                                // the scene device is still added with a null device.
                                baseDevice = DeviceManager.getInstance().getShareDevById(deviceBean.getDevId());
                            }
                            SceneDevice device = new SceneDevice();
                            device.setDevice(baseDevice);
                            device.setDeviceBean(deviceBean);
                            temp.getDevices().add(device);
                        }
                    }
                    sceneList.add(temp);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return sceneList;
    }

    public SceneDevice getSceneDeviceById(SceneBean scene , String id){

        // Matches on the scene-device id and skips entries whose device did not resolve or has no
        // id, so those cannot be found here.
        for(SceneDevice device : scene.getDevices()){
            BaseDevice temp = device.getDevice();
            if(temp != null && temp.getDeviceId() != null && id != null){
                if(TextUtils.equals(id, device.getSceneDeviceId())) {
                    return device;
                }
            }
        }
        return null;
    }

    public static void syncData(Context context){
        UserBean userBean = MySpUtil.getUser(context);
        // Serialises the whole cached list for the current user and overwrites the saved scene
        // data.
        MySpUtil.putSceneData(context, MySpUtil.sceneBeanArrayToString(sceneList,userBean),userBean);
    }

    public boolean addDeviceToScene(Context context ,ArrayList<SceneDevice> deviceList, int sceneId) {

        if(deviceList == null || deviceList.size() == 0) {
            return false;
        }
        shouldReload = true;
        // Only the first scene with this id is changed; true is returned once it is found, even if
        // every device was a duplicate.
        for(SceneBean sceneBean : sceneList){
            if(sceneBean.getSceneId() != sceneId){
                continue;
            }
            ArrayList<SceneDevice> devices = sceneBean.getDevices();
            if(devices == null){
                return false;
            }
            for(SceneDevice device : deviceList){
                boolean isExist = false;
                for(SceneDevice old : devices){
                    if(old != null){
                        // Entries marked deleted do not count, so a device matching only a deleted
                        // entry is appended again.
                        if(!old.isDeleted()){
                            if(TextUtils.equals(old.getSceneDeviceId(),device.getSceneDeviceId())){
                                isExist = true;
                                //设备已经存在
                                break;
                            }
                        }
                    }
                }
                if(!isExist){
                    //不存在才添加
                    devices.add(device);
                }
            }
            syncData(context);
            return true;
        }
        return false;
    }

    public boolean removeSceneDeviceById(Context context,String id , int sceneId) {
        shouldReload = true;
        for(SceneBean sceneBean : sceneList){
            if(sceneBean.getSceneId() != sceneId){
                continue;
            }
            ArrayList<SceneDevice> devices = sceneBean.getDevices();
            if(devices == null){
                return false;
            }
            // Entries whose device did not resolve are skipped, so they cannot be removed by id.
            for(SceneDevice device : devices){
                BaseDevice baseDevice = device.getDevice();
                if(baseDevice == null || baseDevice.getDeviceId() == null) {
                    continue;
                }
                if(TextUtils.equals(device.getSceneDeviceId(),id)){
                    devices.remove(device);
                    // The break is required: removing from the list during a for-each and then
                    // continuing would throw ConcurrentModificationException. Only the first match
                    // is removed.
                    break;
                }
            }
            syncData(context);
            // True means the scene was found and saved, not that an entry was removed.
            return true;
        }

        return false;
    }

    public boolean removeDeviceFromScene(Context context ,ArrayList<SceneDevice> deviceList, int sceneId) {
        if(deviceList == null || deviceList.size() == 0) {
            return false;
        }
        shouldReload = true;
        for(SceneBean sceneBean : sceneList){
            if(sceneBean.getSceneId() != sceneId){
                continue;
            }
            ArrayList<SceneDevice> devices = sceneBean.getDevices();
            if(devices == null){
                return false;
            }
            for(SceneDevice device : deviceList){
                for(SceneDevice old : devices){
                    BaseDevice baseDevice = old.getDevice();
                    if(baseDevice == null || baseDevice.getDeviceId() == null) {
                        continue;
                    }
                    if(TextUtils.equals(old.getSceneDeviceId(),device.getSceneDeviceId())){
                        devices.remove(old);
                        // Leaves the inner loop after the removal to avoid iterating a list that
                        // was just changed; each requested device removes at most one entry.
                        break;
                    }
                }
            }
            syncData(context);
            return true;
        }
        return false;
    }

    public ArrayList<SceneDevice> getDevicesCanAdd(SceneBean scene){
        ArrayList<SceneDevice> canTRemove = new ArrayList<>();
        ArrayList<SceneDevice> devicesInScene = scene.getDevices();
        // The raw-type double cast reinterprets the device list as BaseDevice elements without
        // copying it.
        ArrayList<BaseDevice> devicesAll = (ArrayList<BaseDevice>) (ArrayList) DeviceManager.getInstance().getAllDeviceList();
        for(BaseDevice baseDevice : devicesAll){
            boolean exist = false;
            // Compares device ids, not scene-device ids. Every device from DeviceManager whose id
            // no scene entry carries is returned, wrapped with a new bean built from its id.
            for(SceneDevice device : devicesInScene){
                if(device != null && device.getDevice() != null) {
                    if(TextUtils.equals(baseDevice.getDeviceId(),device.getDevice().getDeviceId())) {
                        exist = true;
                    }
                }
            }
            if(!exist){
                SceneDevice sceneDevice = new SceneDevice();
                sceneDevice.setDevice(baseDevice);
                sceneDevice.setDeviceBean(new SceneDeviceBean(baseDevice.getDeviceId()));
                canTRemove.add(sceneDevice);
            }
        }
        return canTRemove;
    }

    public ArrayList<String> getSceneDeviceIds(SceneBean scene){
        ArrayList<String> ids = new ArrayList<>();
        for(SceneDevice device : scene.getDevices()){
            // Entries whose device did not resolve are left out, so the result can be shorter than
            // the scene's device list.
            if(device != null && device.getDevice() != null) {
                ids.add(device.getSceneDeviceId());
            }
        }
        return ids;
    }

    public ArrayList<SceneDevice> getDeviceCanRemove(SceneBean scene){
        ArrayList<SceneDevice> canTRemove = new ArrayList<>();
        ArrayList<SceneDevice> devicesInScene = scene.getDevices();
        ArrayList<BaseDevice> devicesAll = (ArrayList<BaseDevice>) (ArrayList) DeviceManager.getInstance().getAllDeviceList();
        for(BaseDevice baseDevice : devicesAll){
            // Returns devices present both in DeviceManager and in the scene. A device held by two
            // scene entries is added twice, as fresh wrappers rather than the scene's own entries.
            for(SceneDevice device : devicesInScene){
                if(device != null && device.getDevice() != null) {
                    if(TextUtils.equals(baseDevice.getDeviceId(),device.getDevice().getDeviceId())) {
                        SceneDevice sceneDevice = new SceneDevice();
                        sceneDevice.setDevice(baseDevice);
                        sceneDevice.setDeviceBean(new SceneDeviceBean(baseDevice.getDeviceId()));
                        canTRemove.add(sceneDevice);
                    }
                }
            }
        }
        return canTRemove;
    }

    public boolean addNewScene(Context context, String name) {
        // Only null is rejected; an empty name still creates a scene.
        if(name == null){
            return false;
        }
        shouldReload = true;
        int genSceneId = genSceneId();
        SceneBean sceneBean = new SceneBean(genSceneId,name);
        sceneList.add(sceneBean);
        syncData(context);
        return true;
    }

    public boolean removeScene(Context context, int sceneId) {
        // The flag is set even when no scene has this id and false is returned.
        shouldReload = true;
        SceneBean bean = getSceneById(sceneId);
        if(bean == null){
            return false;
        }
        sceneList.remove(bean);
        syncData(context);
        return true;
    }


    private SceneBean getSceneById(int sceneId){
        for(SceneBean bean : sceneList){
            if(bean.getSceneId() == sceneId){
                return bean;
            }
        }
        return null;
    }

    private int genSceneId() {

        int genDate = Utils.genSceneId();
        boolean exist;

        // Regenerate until the id does not collide with an existing scene
        do {
            exist = false;
            for (SceneBean bean : sceneList) {
                if (bean.getSceneId() == genDate) {
                    genDate = Utils.genSceneId();
                    exist = true;
                    break;
                }
            }
        }while (exist);

        return genDate;
    }
}
