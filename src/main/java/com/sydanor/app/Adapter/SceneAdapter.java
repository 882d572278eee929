/*
 * Binds scene cards in a RecyclerView and runs a scene's device actions directly when its power
 * button is tapped. Each card shows the scene name and the count of devices that still resolve to
 * a BaseDevice, and known scene attributes replace the artwork and title. Taps, long taps and
 * delete taps on a card go to OnClickEventListener with the card's position. The power button does
 * not use the listener: it calls performAction on each device and, for some product types, also
 * sends an on/off command through the main activity's SendTcp.
 */
package com.sydanor.app.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sydanor.app.Bean.New.BaseDevice;
import com.sydanor.app.Bean.SceneBean;
import com.sydanor.app.Bean.SceneDevice;
import com.sydanor.app.Global.GlobalApplication;
import com.sydanor.app.R;
import com.sydanor.app.Utils.ToastUtil;
import com.timqi.sectorprogressview.SectorProgressView;

import java.util.ArrayList;
import java.util.List;

import pers.julio.notepad.RecyclerView.Base.BaseViewHolder;
import pers.julio.notepad.RecyclerView.Base.MyBaseAdapter;

public class SceneAdapter extends MyBaseAdapter<SceneBean> {

    public interface OnClickEventListener {
        void onSceneItemClicked(int pos);
        void onSceneItemLongClicked(int pos);
        void onSceneItemRemove(int pos);
        void onSceneItemRename(int pos);
        void onSceneActionPerform();
        void onSceneActionStart(int type, boolean scrollable);
    }

    private OnClickEventListener mListener = null;
    private Context mContext = null;
    /**
     * Time of the last accepted power tap, used for the 500 ms debounce.
     */
    private long LastCheckTime = 0;
    private long prevBtnClickTime = 0l;

    public SceneAdapter(Context context, int layoutId, List<SceneBean> datas, OnClickEventListener handler) {
        super(context, layoutId, datas, true);
        mListener = handler;
        mContext = context;

    }

    private int mode = 0;
    /**
     * The power button runs only while this is 0, and nothing in this class changes it.
     */
    private int count = 0;

    @Override
    public void bindViewHolder(BaseViewHolder holder, SceneBean scene, int pos) {
        // Devices with no BaseDevice or no device id are left out of the count. Example: 5 scene
        // devices with 2 unresolved show " (3)".
        int missingCount = 0;
        for(int i = 0 ;i < scene.getDevices().size();i++){
            BaseDevice device = scene.getDevices().get(i).getDevice();
            if(device == null || device.getDeviceId() == null){
                missingCount ++;
            }
        }
        holder.setTextView(R.id.scene_item_title, scene.getSceneName());
        holder.setTextView(R.id.scene_item_action_num, " ("+(scene.getDevices().size() - missingCount)+")");

        // Known attributes replace the background, icon and title. sceneCustomMode replaces only
        // the title, and any other value keeps the scene's own name.
        if(TextUtils.equals(scene.getSceneAttr(),"sceneDayMode")){
            holder.setImageViewResource(R.id.scene_item_bg, R.drawable.ui4_scene_morning_bg);
            holder.setImageViewResource(R.id.scene_item_icon, R.drawable.ui4_scene_morning_icon);
            holder.setTextView(R.id.scene_item_title, mContext.getResources().getString(R.string.get_home));
        }else if(TextUtils.equals(scene.getSceneAttr(),"sceneNightMode")){
            holder.setImageViewResource(R.id.scene_item_bg, R.drawable.ui4_scene_evening_bg);
            holder.setImageViewResource(R.id.scene_item_icon, R.drawable.ui4_scene_evening_icon);
            holder.setTextView(R.id.scene_item_title, mContext.getResources().getString(R.string.go_out));
        }else if(TextUtils.equals(scene.getSceneAttr(),"sceneEntertainment")){
            holder.setImageViewResource(R.id.scene_item_bg, R.drawable.ui4_scene_goout_bg);
            holder.setImageViewResource(R.id.scene_item_icon, R.drawable.ui4_scene_goout_icon);
            holder.setTextView(R.id.scene_item_title, mContext.getResources().getString(R.string.get_up));
        }else if(TextUtils.equals(scene.getSceneAttr(),"sceneCustomMode")){
            holder.setTextView(R.id.scene_item_title, mContext.getResources().getString(R.string.good_night));
        }

        TextView power = holder.getView(R.id.scene_item_power);
        SectorProgressView sector = holder.getView(R.id.scene_item_sector);

        holder.setClickListener(R.id.scene_item_power, new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Taps within 500 ms of the last accepted one are dropped, and the time is updated
                // only for taps that get past this check.
                if(System.currentTimeMillis() - LastCheckTime < 500){
                    return;
                }
                LastCheckTime = System.currentTimeMillis();
                if(count != 0){
                    return;
                }
                ArrayList<SceneDevice> devices = scene.getDevices();
                if(devices != null && devices.size() > 0){
                    // on/off state carried over from the last device with an on/off action
                    int onOff = 0;
                    for(SceneDevice sd : devices)
                    {
                        BaseDevice device = sd.getDevice();
                        if(device == null || device.getDeviceId() == null){
                            continue;
                        }

                        // A type of 0 stops the whole run with a prompt. By then, devices earlier
                        // in the list have already performed their actions.
                        if(sd.getDeviceBean().getType() == 0){
                            ToastUtil.showToast(mContext, mContext.getString(R.string.please_select));
                            return;
                        }
                        if(sd.isDeleted())continue;

                        BaseDevice bd = sd.getDevice();
                        if(bd == null)continue;
                        bd.performAction(sd.getDeviceBean());

                        // Type 4 sets onOff to 1 and type 5 sets it to 0. Any other type keeps the
                        // value left by earlier devices, which starts at 0.
                        switch (sd.getDeviceBean().getType()){
                            case 4:
                                onOff = 1;
                                break;
                            case 5:
                                onOff = 0;
                                break;
                        }

                        String productId = bd.getProductType();
                        String timeStamp = String.valueOf(System.currentTimeMillis());
                        // Only product types "00" and "02" also get the TCP command, with
                        // attribute 1 set to 255 when onOff is 1 and to 0 otherwise, stamped with
                        // the current time.
                        if(productId.equals("00") || productId.equals("02")){
                            if(onOff == 1){
                                GlobalApplication.getMainActivity().SendTcp(bd,3, timeStamp,"{\"attr\":[1],\"data\":{\"1\":255}}");
                            }else{
                                GlobalApplication.getMainActivity().SendTcp(bd,3, timeStamp,"{\"attr\":[1],\"data\":{\"1\":0}}");
                            }
                        }

                    }

                    // This confirmation shows once the loop ends, even if every device was
                    // skipped.
                    ToastUtil.showToast(mContext,R.string.action_executed);
                    return;
                }
                // This is reached only when the device list is null or empty.
                ToastUtil.showToast(mContext,mContext.getString(R.string.ThereIsNoExecutableEquipment));
            }
        });

        holder.setLongClickListener(R.id.layout_scene_item, new View.OnLongClickListener(){
            @Override
            public boolean onLongClick(View view) {
                // pos is the position captured at bind time. Returning true consumes the long
                // press, so the click listener does not also fire.
                if(mListener != null)mListener.onSceneItemLongClicked(pos);
                return true;
            }
        });

        holder.setClickListener(R.id.layout_scene_item, new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if(mListener != null)mListener.onSceneItemClicked(pos);
            }
        });

        holder.setClickListener(R.id.scene_item_delete, new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if(mListener != null)mListener.onSceneItemRemove(pos);
            }
        });
    }
}
