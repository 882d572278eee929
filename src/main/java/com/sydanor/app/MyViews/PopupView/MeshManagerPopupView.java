/*
 * Full-screen picker for adding devices to the mesh group named by mDeviceId. Rows are
 * BaseItemBean entries in mMeshItems: Key is a device id, Value is the shown name, Logo is the
 * icon and Selected is the check state. Because the check state lives on the beans themselves, the
 * adapter and the save step share it through them. Row clicks toggle Selected under WY,
 * colour-light and plug/switch family rules. Tapping the top-bar save icon dismisses the popup,
 * writes the selected keys "&"-joined to shared preferences under "MeshId:" + mDeviceId, and
 * notifies the listener.
 */
package com.sydanor.app.MyViews.PopupView;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sydanor.app.R;
import com.sydanor.app.Utils.MyLogUtil;
import com.sydanor.app.Utils.MySpUtil;
import com.sydanor.app.Utils.ToastUtil;
import com.lxj.xpopup.impl.FullScreenPopupView;

import java.util.ArrayList;

import pers.julio.notepad.RecyclerView.Base.BaseViewHolder;
import pers.julio.notepad.RecyclerView.Base.MyBaseAdapter;
import pers.julio.notepad.RecyclerView.Bean.BaseItemBean;
import pers.julio.notepad.RecyclerView.MyLinearLayoutManager;

public class MeshManagerPopupView extends FullScreenPopupView implements View.OnClickListener {

    /**
     * Called after each save, whether a value was written or the key was removed.
     */
    public interface Listener {
        void onSaveNewMesh();
    }

    public Context mContext;
    private boolean mFilter = false;
    private boolean mShowAll = true;
    /**
     * Group id used in the preference key and in the family checks on each click, so it must be
     * set before rows are tapped.
     */
    private String mDeviceId;
    /**
     * The adapter is built on this same list object, so items placed here are what the rows show
     * and what the save step walks.
     */
    private ArrayList<BaseItemBean> mMeshItems = new ArrayList<BaseItemBean>();
    private MyBaseAdapter<BaseItemBean> mAdapter;
    private Listener mListener = null;

    public MeshManagerPopupView(Context context) {
        super(context);
        mContext = context;
    }

    public MeshManagerPopupView(Context context, String deviceId, Listener listener) {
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
     * Makes the bar background transparent, since 0 is a fully transparent ARGB colour. Here only
     * the right-hand image acts as the save control.
     */
    public void initTopbar(boolean black) {
        View Root = findViewById(R.id.topbar_root);
        Root.setBackgroundColor(0);
        TextView Title = findViewById(R.id.topbar_title);
        Title.setTextColor(black?0xFF000000:0xFFFFFFFF);
        Title.setText(mContext.getString(R.string.add_mesh_dev));
        ImageView Left = findViewById(R.id.topbar_left);
        Left.setImageResource(black?R.drawable.topbar_back_black:R.drawable.topbar_back_white);
        Left.setOnClickListener(this);
        ImageView Save = findViewById(R.id.topbar_right);
        Save.setImageResource(black?R.drawable.top_save_black:R.drawable.ic_unselected);
        Save.setOnClickListener(this);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_mesh_manager;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // initTopbar wires the click listener to views of the inflated layout, and
        // initRecyclerView assigns mAdapter; both need the layout created first.
        initTopbar(true);
        initRecyclerView();
    }

    private void initRecyclerView() {
        RecyclerView mRecyclerView = findViewById(R.id.mesh_manager_list);
        MyLinearLayoutManager linearLayoutManager = new MyLinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mAdapter = new MyBaseAdapter<BaseItemBean>(mContext, R.layout.item_mesh_device1_new, mMeshItems, true) {
            @Override
            public void bindViewHolder(BaseViewHolder holder, BaseItemBean item, int position) {
                holder.setViewSelected(R.id.iv_mesh_item_add_device_select, false);
                holder.setTextView(R.id.tv_mesh_item_add_device_name, item.Value);
                holder.setViewBackground(R.id.iv_mesh_item_add_device_icon, item.Logo);
                // The selector is set from item.Selected on every bind, so a recycled row never
                // keeps the previous item's check.
                holder.setViewSelected(R.id.iv_mesh_item_add_device_select, item.Selected);
                holder.setClickListener(R.id.rl_mesh_item_add_content, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deselecting is always allowed. Selecting compares item.Key with
                        // mDeviceId; on a family mismatch a toast is shown and Selected stays
                        // false.
                        if (item.Selected){
                            holder.setViewSelected(R.id.iv_mesh_item_add_device_select, false);
                            item.Selected = false;
                        }
                        else{
                            // "_DT-WY_" needs its trailing underscore, so a group id like
                            // "A_DT-WYRGB_1" is judged by the colour-light family instead.
                            if(mDeviceId.contains("_DT-WY_")){
                                if(item.Key.contains("_DT-WY_")){
                                    holder.setViewSelected(R.id.iv_mesh_item_add_device_select, true);
                                    item.Selected = true;
                                }else {
                                    ToastUtil.showToast(mContext, "该组群只能添加WY型设备");
                                }
                            }else {
                                if(mDeviceId.contains("_DT-WRGB") || mDeviceId.contains("_DT-YRGB") || mDeviceId.contains("_DT-WYRGB") || mDeviceId.contains("_STRIPE") || mDeviceId.contains("_LED")){
                                    if(item.Key.contains("_DT-WRGB") || item.Key.contains("_DT-YRGB") || item.Key.contains("_DT-WYRGB") || item.Key.contains("_STRIPE") ||item.Key.contains("_LED")){
                                        holder.setViewSelected(R.id.iv_mesh_item_add_device_select, true);
                                            item.Selected = true;
                                    }else {
                                        ToastUtil.showToast(mContext, R.string.can_not_add_to_this_group);
                                    }
                                }else {
                                    // Plug, switch and receptacle ids form the third family. A
                                    // group id that matches none of the families rejects every
                                    // item.
                                    if(mDeviceId.contains("_DT-PLUG") || mDeviceId.contains("_SWITCH") || mDeviceId.contains("_RECPTC")){
                                        if(item.Key.contains("_DT-PLUG") || item.Key.contains("_SWITCH") || item.Key.contains("_RECPTC")){
                                            holder.setViewSelected(R.id.iv_mesh_item_add_device_select, true);
                                            item.Selected = true;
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

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.topbar_left:
                // Back closes the popup with no write.
                dismiss();
                break;
            case R.id.topbar_right:
                // The popup is dismissed first. The beans keep their Selected flags, so the loop
                // below still reads them.
                dismiss();
                // An empty item list removes the key instead of writing an empty value.
                if(mMeshItems.size() > 0) {
                    StringBuilder devIds = new StringBuilder();
                    for (BaseItemBean baseBean : mMeshItems) {
                        if (baseBean.Selected) {
                            // Keys are added in list order, each followed by "&"; selected K1 and
                            // K3 give "K1&K3&".
                            devIds.append(baseBean.Key).append("&");
                        }
                    }
                    String deviceIds = devIds.toString();
                    if(!"".equals(deviceIds)) {
                        // Trims the trailing "&" to give "K1&K3". With nothing selected, "" is
                        // written.
                        deviceIds = deviceIds.substring(0, deviceIds.length() - 1);
                    }
                    MySpUtil.putString(mContext, "Mesh", "MeshId:" + mDeviceId, deviceIds);
                    MyLogUtil.e("%%%%%%","Save Data: " + devIds.toString());
                }else {
                    MySpUtil.removeItem(mContext, "Mesh", "MeshId:" + mDeviceId);
                }

                // The listener is notified after either branch.
                if(mListener != null){
                    mListener.onSaveNewMesh();
                }
                break;
            default:
                break;
        }
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }
}
