/*
 * Shows a full-screen checklist of devices that may join the mesh group named by mDeviceId, and
 * saves the checked ones to shared preferences. onCreate builds the top bar and the adapter.
 * ReloadMeshDevices then fills mMeshDevices and mStateMap from the device list and the saved
 * "&"-joined id string. Row clicks flip entries in mStateMap under device-family rules, and the
 * Save control dismisses the popup and writes the checked ids back under the same key. The
 * adapter, the reload and the save all share mMeshDevices and mStateMap, which is keyed by
 * lower-cased device id.
 */
package com.sydanor.app.MyViews.PopupView;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sydanor.app.Bean.New.BaseDevice;
import com.sydanor.app.Device.DeviceManager;
import com.sydanor.app.R;
import com.sydanor.app.Utils.MyLogUtil;
import com.sydanor.app.Utils.MySpUtil;
import com.sydanor.app.Utils.ToastUtil;
import com.lxj.xpopup.impl.FullScreenPopupView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import pers.julio.notepad.RecyclerView.Base.BaseViewHolder;
import pers.julio.notepad.RecyclerView.Base.MyBaseAdapter;
import pers.julio.notepad.RecyclerView.MyLinearLayoutManager;

public class MeshDevicePopupView extends FullScreenPopupView implements View.OnClickListener {

    /**
     * Fired after each save, whether ids were written or the stored key was removed.
     */
    public interface Listener {
        void onSaveNewMesh();
    }

    public Context mContext;
    private boolean mFilter = true;
    private boolean mShowAll = true;
    /**
     * Id of the group device. It forms the preference key "MeshId:" + this id, is left out of the
     * list, and its substrings decide which device families may be checked, so it must be set
     * before rows can be tapped.
     */
    private String mDeviceId;
    private ArrayList<BaseDevice> mMeshDevices = new ArrayList<>();
    /**
     * Check state of each listed device, keyed by lower-cased device id. ReloadMeshDevices puts an
     * entry for each device it adds, and the bind, click and save code read these entries by
     * unboxing them.
     */
    private HashMap<String, Boolean> mStateMap = new HashMap<>();
    private MyBaseAdapter<BaseDevice> mAdapter;
    private Listener mListener = null;

    public MeshDevicePopupView(Context context) {
        super(context);
        mContext = context;
    }

    public MeshDevicePopupView(Context context, String deviceId, Listener listener) {
        super(context);
        mContext = context;
        mDeviceId = deviceId;
        mListener = listener;
    }

    public void setFilter(boolean filter) {
        this.mFilter = filter;
    }

    public void setDeviceId(String Id) {
        this.mDeviceId = Id;
    }

    /**
     * black picks black title, text and back icon, otherwise white. The right-hand image is wired
     * to the same save path as the Save text but starts invisible.
     */
    public void initTopbar(boolean black) {
        TextView Title = findViewById(R.id.topbar_title);
        Title.setTextColor(black?0xFF000000:0xFFFFFFFF);
        Title.setText(mContext.getString(R.string.mesh_device_management));
        ImageView Left = findViewById(R.id.topbar_left);
        Left.setImageResource(black?R.drawable.topbar_back_black:R.drawable.topbar_back_white);
        Left.setOnClickListener(this);
        TextView Save = findViewById(R.id.topbar_right_text);
        Save.setTextColor(black ? 0xFF000000 : 0xFFFFFFFF);
        Save.setOnClickListener(this);
        Save.setVisibility(View.VISIBLE);
        Save.setText(mContext.getString(R.string.save_room));
        ImageView IV = findViewById(R.id.topbar_right);
        IV.setImageResource(black?R.drawable.ic_selected:R.drawable.ic_unselected);
        IV.setOnClickListener(this);
        IV.setVisibility(View.INVISIBLE);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_mesh_manager;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // initRecyclerView assigns mAdapter, which ReloadMeshDevices notifies, so a reload has to
        // come after the popup has been created.
        initTopbar(true);
        initRecyclerView();
    }

    private void initRecyclerView() {
        RecyclerView mRecyclerView = findViewById(R.id.mesh_manager_list);
        MyLinearLayoutManager linearLayoutManager = new MyLinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mAdapter = new MyBaseAdapter<BaseDevice>(mContext, R.layout.item_add_mesh, mMeshDevices, true) {
            @Override
            public void bindViewHolder(BaseViewHolder holder, BaseDevice device, int position) {
                holder.setTextView(R.id.add_mesh_dev_name, device.getDeviceName());
                holder.setViewSelected(R.id.add_mesh_dev_selected, mStateMap.get(device.getDeviceId().toLowerCase()));
                holder.setClickListener(R.id.item_add_mesh_root, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deselecting is always allowed. Selecting needs this device's id to be in
                        // the same family as the group id; otherwise a toast is shown and the
                        // state stays unchanged.
                        boolean selected = mStateMap.get(device.getDeviceId().toLowerCase());
                        String id = device.getDeviceId().toLowerCase();
                        String rawId = device.getDeviceId();
                        if (selected){
                            holder.setViewSelected(R.id.add_mesh_dev_selected, false);
                            mStateMap.put(id, false);
                        }else {
                            // The WY family is tested first and needs "_DT-WY_" with both
                            // underscores, so a group id like "A_DT-WYRGB_1" fails this test and
                            // is judged by the colour-light family below.
                            if(mDeviceId.contains("_DT-WY_")){
                                if(rawId.contains("_DT-WY_")){
                                    holder.setViewSelected(R.id.add_mesh_dev_selected, true);
                                    mStateMap.put(id, true);
                                }else {
                                    ToastUtil.showToast(mContext, "该组群只能添加WY型设备");
                                }
                            }else {
                                if(mDeviceId.contains("_DT-WRGB") || mDeviceId.contains("_DT-YRGB") || mDeviceId.contains("_DT-WYRGB") || mDeviceId.contains("_STRIPE") || mDeviceId.contains("_LED")){
                                    if(rawId.contains("_DT-WRGB") || rawId.contains("_DT-YRGB") || rawId.contains("_DT-WYRGB") || rawId.contains("_STRIPE") ||rawId.contains("_LED")){
                                        holder.setViewSelected(R.id.add_mesh_dev_selected, true);
                                        mStateMap.put(id, true);
                                    }else {
                                        ToastUtil.showToast(mContext, R.string.can_not_add_to_this_group);
                                    }
                                }else {
                                    // Plugs, switches and receptacles form the third family. A
                                    // group id that matches none of the three families rejects
                                    // every device.
                                    if(mDeviceId.contains("_DT-PLUG") || mDeviceId.contains("_SWITCH") || mDeviceId.contains("_RECPTC")){
                                        if(rawId.contains("_DT-PLUG") || rawId.contains("_SWITCH") || rawId.contains("_RECPTC")){
                                            holder.setViewSelected(R.id.add_mesh_dev_selected, true);
                                            mStateMap.put(id, true);
                                        }else {
                                            ToastUtil.showToast(mContext, "该组群只能添加开关插座类设备");
                                        }
                                    }else {
                                        ToastUtil.showToast(mContext, R.string.can_not_add_to_this_group);
                                    }
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    public void ReloadMeshDevices() {
        // Rebuilds the list from scratch. mStateMap is not cleared, but the adapter and the save
        // loop only look up devices that are in the rebuilt list.
        mMeshDevices.clear();
        // Starts from an empty list when mFilter is true, otherwise from a copy of DeviceManager's
        // list, so later changes to that list do not affect this loop.
        ArrayList<BaseDevice> devices = mFilter ? new ArrayList<BaseDevice>() : new ArrayList<BaseDevice>(DeviceManager.getInstance().getDeviceList());
        if(devices.size() == 0)
            ToastUtil.showToast(mContext, mContext.getString(R.string.no_dev_in_group));
        // Saved membership: device ids joined by "&" in the "Mesh" store under "MeshId:" +
        // mDeviceId, read as "" when nothing has been saved.
        String meshDeviceList = MySpUtil.getString(mContext, "Mesh", "MeshId:" + mDeviceId, "");

        for(BaseDevice device: devices)
        {
            // Entries with a null device, name or id are skipped, because both the row binding and
            // the map key dereference them.
            if(device == null || device.getDeviceName() == null || device.getDeviceId() == null)
                continue;

            String id = device.getDeviceId();
            // The group's own device is never offered as a member of itself. The comparison is
            // exact and case-sensitive.
            if(id.equals(mDeviceId)){
                continue;
            }
            // Case-sensitive match against the saved tokens: with "A&B" stored, id "A" starts
            // checked and "a" does not.
            boolean added = Arrays.asList(meshDeviceList.split("&")).contains(id);
            // When mShowAll is false, devices already saved are hidden and only new candidates are
            // listed.
            if(!mShowAll && added){
                continue;
            }
            mMeshDevices.add(device);
            // The map key is lower-cased, while mMeshDevices keeps the raw id used when saving.
            mStateMap.put(id.toLowerCase(), added);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.topbar_left:
                // Back closes the popup without writing anything.
                dismiss();
                break;
            case R.id.topbar_right:
            case R.id.topbar_right_text:
                // The popup is dismissed before saving. The checked state stays in mStateMap, so
                // SaveMeshDevices still sees it.
                dismiss();
                SaveMeshDevices();
                break;
            default:
                break;
        }
    }

    public void SaveMeshDevices() {
        // Only a non-empty list writes a value. An empty list removes the key.
        if (mMeshDevices.size() > 0) {
            StringBuilder ids = new StringBuilder();
            for (BaseDevice baseBean : mMeshDevices) {
                Boolean selected = mStateMap.get(baseBean.getDeviceId().toLowerCase());
                if (selected) {
                    // Stores the raw-case id. For checked devices A and C this builds "A&C&"
                    // before trimming.
                    ids.append(baseBean.getDeviceId()).append("&");
                }
            }
            String idsStr = ids.toString();
            if(!"".equals(idsStr)) {
                // Drops the trailing "&", so "A&C&" becomes "A&C". With nothing checked, the empty
                // string is still written under the key.
                idsStr = idsStr.substring(0, idsStr.length() - 1);
            }
            MySpUtil.putString(mContext, "Mesh", "MeshId:" + mDeviceId, idsStr);
            MyLogUtil.e("%%%%%%", "Save Data: " + ids.toString());
        }else {
            MySpUtil.removeItem(mContext, "Mesh", "MeshId:" + mDeviceId);
        }

        // The listener is told after either branch.
        if (mListener != null) {
            mListener.onSaveNewMesh();
        }
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }
}
