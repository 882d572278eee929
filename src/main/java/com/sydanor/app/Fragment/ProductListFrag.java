/*
 * Shows a two-pane catalogue of device types: a vertical list of main types and, beside it, the
 * device models of the selected type split into four groups (Wi-Fi, BLE, 2.4G/RF and other), each
 * in a three-column grid. Selecting a main-type row sets mSelProductId and rebinds the list, and
 * the selected row's model list is re-sorted by product-type code into the four group adapters.
 * Tapping a model either opens the "Guide" page, starts an RF bind request, or shows a toast. The
 * fragment subscribes to bus events for two codes: one reloads the type list from local storage,
 * and the other ends an RF bind by updating a stored device list and opening "Configure1".
 */
package com.sydanor.app.Fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.sydanor.app.Activity.MainActivity;
import com.sydanor.app.Base.BleDelegate;
import com.sydanor.app.Bean.New.BaseDevInfo;
import com.sydanor.app.Bean.New.DevMode;
import com.sydanor.app.Bean.New.DevType;
import com.sydanor.app.Event.BaseEventModel;
import com.sydanor.app.Event.BulbEvent;
import com.sydanor.app.Global.Globals;
import com.sydanor.app.Network.Http.HttpDelegate;
import com.sydanor.app.R;
import com.sydanor.app.Utils.MySpUtil;
import com.sydanor.app.Utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pers.julio.notepad.PageSwitcher.Base.BaseFragmentNew;
import pers.julio.notepad.PageSwitcher.Bean.PageAnim;
import pers.julio.notepad.RecyclerView.Base.BaseViewHolder;
import pers.julio.notepad.RecyclerView.Base.MyBaseAdapter;
import pers.julio.notepad.SuperUtils.ToastUtils;

public class ProductListFrag extends BaseFragmentNew {
    private MainActivity parent;
    /**
     * Backing list of the main-type adapter; it may stay null until the stored catalogue is
     * reloaded by the event handler.
     */
    private List<DevType> mProductList;
    private MyBaseAdapter<DevType> mProductAdapter;
    /**
     * Id of the highlighted main type; the row whose mId equals "01" starts selected, and only
     * that row refills the group grids when bound.
     */
    private String mSelProductId = "01";
    private MyBaseAdapter<DevMode> mOtherAdapter;
    private MyBaseAdapter<DevMode> mG24Adapter;
    private MyBaseAdapter<DevMode> mBleAdapter;
    private MyBaseAdapter<DevMode> mWifiAdapter;
    private LinearLayout mTypeOtherLayout;
    private LinearLayout mTypeRfLayout;
    private LinearLayout mTypeBleLayout;
    private LinearLayout mTypeWifiLayout;

    /**
     * Handler and runnable are kept as fields so the bind-result event can cancel the pending hide
     * scheduled in tryToBindRFDevice.
     */
    private Handler mHandler;
    private Runnable loadingRunnable;

    @Override
    protected int setContentView() {
        return R.layout.frag_product_list;
    }

    @Override
    protected void OnLazyLoadOnlyOnce() {

    }

    @Override
    protected void HandleFragmentVisible(boolean visible) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        parent = (MainActivity) mActivity;
        // The second argument passed to setTopbar is 0 and setTabMain gets false; their effect
        // lives in MainActivity.
        parent.setTopbar(parent.getString(R.string.All_the_equipment), 0);
        parent.setTabMain(false);
        // Paired with unregister in onDestroyView, so events reach this fragment only while its
        // view exists.
        BulbEvent.register(this);
        // The stored type catalogue is cleared before being read, so the read returns null unless
        // something refilled it, and in that case a server fetch is started.
        MySpUtil.removeSupportDevTypeInfo(parent);
        mProductList = MySpUtil.getSupportDevTypeInfo(parent);
        if (mProductList == null) {
            HttpDelegate.getInstance().GetProductList();
        }

        // The four group layouts and adapters are created before the main-type list, so they are
        // already assigned when a selected main-type row binds and calls refreshSubDevList.
        initWifiDevList();
        initBleDevList();
        initRfDevList();
        initOtherDevList();
        initMainTypeList();
        // Clears any bind callback held by the BLE delegate while this page is shown.
        BleDelegate.getInstance().setBindCallBack(null);
    }

    private void initMainTypeList() {
        RecyclerView recyclerListView = mRootView.findViewById(R.id.rv_device_main_type_list);
        recyclerListView.setLayoutManager(new LinearLayoutManager(parent));
        mProductAdapter = new MyBaseAdapter<DevType>(parent, R.layout.item_main_type, mProductList, false) {
            @Override
            public void bindViewHolder(BaseViewHolder holder, DevType devType, int position) {
                // Binding the selected row also regroups its models, so every rebind of that row,
                // including the one caused by notifyDataSetChanged in the click handler, refreshes
                // the grids.
                boolean ifSelect = mSelProductId.equals(devType.mId);
                // 当点选当前Item的时候,一次性刷新所有子分组的包含的dev_mode_list
                if (ifSelect) {
                    refreshSubDevList(devType.mDevModeList);
                }
                holder.setTextView(R.id.main_type_name, devType.mName);
                holder.setViewSelected(R.id.main_type_name, ifSelect);
                holder.setVisibility(R.id.main_type_indicator, ifSelect ? View.VISIBLE : View.INVISIBLE);
                holder.setViewBackgroundColor(R.id.item_main_type_root, mContext.getResources()
                        .getColor(ifSelect ? R.color.White : R.color.myGrayLight));
                holder.setClickListener(R.id.item_main_type_root, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Storing the new id and then calling notifyDataSetChanged redraws every
                        // row with the new highlight; the explicit refresh that follows regroups
                        // the tapped type's models.
                        mSelProductId = devType.mId;
                        notifyDataSetChanged();
                        refreshSubDevList(devType.mDevModeList);
                    }
                });
            }
        };
        recyclerListView.setAdapter(mProductAdapter);
    }

    private void refreshSubDevList(List<DevMode> subDevList) {
        // An empty or null list returns at once, leaving the four group layouts and their data as
        // they were.
        if (subDevList == null || subDevList.size() <= 0) {
            return;
        }
        int size = subDevList.size();
        // Each group list stays null until its first match, and the refresh methods treat null as
        // "hide this group".
        List<DevMode> wifiList = null;
        List<DevMode> bleList = null;
        List<DevMode> g24List = null;
        List<DevMode> otherList = null;
        for (int i = 0; i < size; i++) {
            DevMode devInfo = subDevList.get(i);
            // Routing by product-type code: "00" goes to Wi-Fi, "01" and "02" go to BLE, "03" goes
            // to the RF grid, and any other code goes to other. For example, codes
            // ["00","02","05"] fill Wi-Fi with one model, BLE with one and other with one, and
            // hide RF.
            if (devInfo.mProductType.equals("00")) {
                if (wifiList == null) {
                    wifiList = new ArrayList<>();
                }
                wifiList.add(devInfo);
            } else if (devInfo.mProductType.equals("02") || devInfo.mProductType.equals("01")) {
                if (bleList == null) {
                    bleList = new ArrayList<>();
                }
                bleList.add(devInfo);
            } else if (devInfo.mProductType.equals("03")) {
                if (g24List == null) {
                    g24List = new ArrayList<>();
                }
                g24List.add(devInfo);
            } else {
                if (otherList == null) {
                    otherList = new ArrayList<>();
                }
                otherList.add(devInfo);
            }
        }
        // All four refreshes run on every regroup, so a group with no models for the new type is
        // hidden and does not keep the previous type's entries.
        refreshWifiDevList(wifiList);
        refreshBleDevList(bleList);
        refreshG24DevList(g24List);
        refreshOtherDevList(otherList);
    }

    /**
     * Hides the group's section when it has nothing to show; otherwise shows it and replaces the
     * adapter's data.
     */
    private void refreshOtherDevList(List<DevMode> otherList) {
        if (otherList == null || otherList.size() <= 0) {
            mTypeOtherLayout.setVisibility(View.GONE);
        } else {
            mTypeOtherLayout.setVisibility(View.VISIBLE);
            mOtherAdapter.refreshDatas(otherList);
        }
    }

    /**
     * The "G24" list drives the layout named for RF, the same group fed by product-type code "03".
     */
    private void refreshG24DevList(List<DevMode> g24List) {
        if (g24List == null || g24List.size() <= 0) {
            mTypeRfLayout.setVisibility(View.GONE);
        } else {
            mTypeRfLayout.setVisibility(View.VISIBLE);
            mG24Adapter.refreshDatas(g24List);
        }
    }

    private void refreshBleDevList(List<DevMode> bleList) {
        if (bleList == null || bleList.size() <= 0) {
            mTypeBleLayout.setVisibility(View.GONE);
        } else {
            mTypeBleLayout.setVisibility(View.VISIBLE);
            mBleAdapter.refreshDatas(bleList);
        }
    }

    private void refreshWifiDevList(List<DevMode> wifiList) {
        if (wifiList == null || wifiList.size() <= 0) {
            mTypeWifiLayout.setVisibility(View.GONE);
        } else {
            mTypeWifiLayout.setVisibility(View.VISIBLE);
            mWifiAdapter.refreshDatas(wifiList);
        }
    }

    /**
     * 初始化-Wifi设备列表 - 分组,自身含有点击事件
     */
    private void initWifiDevList() {
        mTypeWifiLayout = mRootView.findViewById(R.id.sub_type_wifi_layout);
        RecyclerView recyclerView = mRootView.findViewById(R.id.rv_type_wifi_dev_list);//分组的RecyclerView
        // Three columns per row, as in every group grid.
        recyclerView.setLayoutManager(new GridLayoutManager(parent, 3));
        // The adapter starts with a null list and is filled only through refreshDatas from
        // refreshWifiDevList.
        mWifiAdapter = new MyBaseAdapter<DevMode>(parent, R.layout.item_sub_type, null, false) {
            @Override
            public void bindViewHolder(BaseViewHolder holder, DevMode devMode, int position) {
                ImageView ivIcon = holder.getView(R.id.sub_type_Icon);
                // The placeholder drawable is chosen from the model's product id and stays visible
                // until Glide has loaded mDevModeIcon, or remains if that load fails.
                int resId = DevMode.GetProductTypeIconResByPid(devMode.mProductId);
                Glide.with(mContext).load(devMode.mDevModeIcon)
                        .apply(new RequestOptions().placeholder(resId)).into(ivIcon);
                holder.setTextView(R.id.sub_type_name, devMode.mDevModeName);
                holder.setTextView(R.id.sub_type_category, devMode.mProductName);
                holder.setClickListener(R.id.item_sub_type_root, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bd = new Bundle();
                        // The add_type value "00" equals the product-type code that routes a model
                        // into this Wi-Fi group.
                        bd.putString("add_type", "00");
                        gotoPage("Guide", bd, PageAnim.slide);
                    }
                });
            }
        };
        recyclerView.setAdapter(mWifiAdapter);
    }

    /**
     * 初始化-Ble设备列表 - 分组,自身含有点击事件
     */
    private void initBleDevList() {
        mTypeBleLayout = mRootView.findViewById(R.id.sub_type_ble_layout);
        RecyclerView recyclerView = mRootView.findViewById(R.id.rv_type_ble_dev_list);//分组的RecyclerView
        recyclerView.setLayoutManager(new GridLayoutManager(parent, 3));
        mBleAdapter = new MyBaseAdapter<DevMode>(parent, R.layout.item_sub_type, null, false) {
            @Override
            public void bindViewHolder(BaseViewHolder holder, DevMode devMode, int position) {
                ImageView ivIcon = holder.getView(R.id.sub_type_Icon);
                int resId = DevMode.GetProductTypeIconResByPid(devMode.mProductId);
                Glide.with(mContext).load(devMode.mDevModeIcon)
                        .apply(new RequestOptions().placeholder(resId)).into(ivIcon);
                holder.setTextView(R.id.sub_type_name, devMode.mDevModeName);
                holder.setTextView(R.id.sub_type_category, devMode.mProductName);
                holder.setClickListener(R.id.item_sub_type_root, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {//跳转到BLE配置
                        Bundle bd = new Bundle();
                        // "01" is passed for every BLE model, including those grouped under code
                        // "02".
                        bd.putString("add_type", "01");
                        gotoPage("Guide", bd, PageAnim.slide);
                    }
                });
            }
        };
        recyclerView.setAdapter(mBleAdapter);
    }

    /**
     * 初始化-射频设备列表 - 分组,自身含有点击事件
     */
    private void initRfDevList() {
        mTypeRfLayout = mRootView.findViewById(R.id.sub_type_rf_layout);
        RecyclerView recyclerView = mRootView.findViewById(R.id.rv_type_rf_dev_list);//分组的RecyclerView
        recyclerView.setLayoutManager(new GridLayoutManager(parent, 3));
        mG24Adapter = new MyBaseAdapter<DevMode>(parent, R.layout.item_sub_type, null, false) {
            @Override
            public void bindViewHolder(BaseViewHolder holder, DevMode devMode, int position) {
                ImageView ivIcon = holder.getView(R.id.sub_type_Icon);
                int resId = DevMode.GetProductTypeIconResByPid(devMode.mProductId);
                Glide.with(mContext).load(devMode.mDevModeIcon)
                        .apply(new RequestOptions().placeholder(resId)).into(ivIcon);
                holder.setTextView(R.id.sub_type_name, devMode.mDevModeName);
                holder.setTextView(R.id.sub_type_category, devMode.mProductName);
                holder.setClickListener(R.id.item_sub_type_root, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // RF models are bound directly from here instead of going through the
                        // Guide page.
                        tryToBindRFDevice(devMode);
                    }
                });
            }
        };
        recyclerView.setAdapter(mG24Adapter);
    }

    /**
     * Starts an RF bind: shows the loading indicator, arms a timeout to hide it, and sends the
     * bind request; the event handler cancels the timeout when the result arrives.
     */
    private void tryToBindRFDevice(DevMode devMode) {
        parent.showLoading();
        // The runnable is replaced on every call, so only the most recently armed timeout can be
        // cancelled through loadingRunnable.
        mHandler = Globals.getHandler();
        loadingRunnable = new Runnable() {
            @Override
            public void run() {
                parent.hideLoading();
            }
        };
        //5秒延时关闭此菊花
        mHandler.postDelayed(loadingRunnable, 5000);
        // The device id is "0000000" followed by the current time in milliseconds, for example
        // 1234567890123 gives "00000001234567890123"; the same string is passed as the first and
        // third argument.
        String deviceID = "0000000" + System.currentTimeMillis();
        HttpDelegate.getInstance().BindDevice(deviceID, devMode.mProductId, deviceID, null);
    }

    private void initOtherDevList() {
        mTypeOtherLayout = mRootView.findViewById(R.id.sub_type_other_layout);
        RecyclerView recyclerView = mRootView.findViewById(R.id.rv_type_other_dev_list);//分组的RecyclerView
        recyclerView.setLayoutManager(new GridLayoutManager(parent, 3));
        mOtherAdapter = new MyBaseAdapter<DevMode>(parent, R.layout.item_sub_type, null, false) {
            @Override
            public void bindViewHolder(BaseViewHolder holder, DevMode devMode, int position) {
                ImageView ivIcon = holder.getView(R.id.sub_type_Icon);
                int resId = DevMode.GetProductTypeIconResByPid(devMode.mProductId);
                Glide.with(mContext).load(devMode.mDevModeIcon)
                        .apply(new RequestOptions().placeholder(resId)).into(ivIcon);
                holder.setTextView(R.id.sub_type_name, devMode.mDevModeName);
                holder.setTextView(R.id.sub_type_category, devMode.mProductName);
                holder.setClickListener(R.id.item_sub_type_root, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The other group has no action yet and only shows a toast.
                        ToastUtils.showToast(parent, ProductListFrag.this.getString(R.string.Not_yet_implemented),0);
                    }
                });
            }
        };
        recyclerView.setAdapter(mOtherAdapter);
    }

    /**
     * Stores 0xff under "color_otp_group_id" only when the stored value is 0 (also the default
     * when nothing is stored); any other value shows the "exists" toast and leaves storage
     * unchanged.
     */
    private void AddColorOtpDev() {
        // 添加虚拟设备
        if(MySpUtil.getInt(getContext(), "Otp", "color_otp_group_id", 0) == 0){
            MySpUtil.putInt(getContext(), "Otp", "color_otp_group_id", 0xff);
            ToastUtil.showToast(getContext(), R.string.add_dev_ok);
        }
        else {
            ToastUtil.showToast(getContext(), R.string.otp_exist);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BulbEvent.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void BaseBulbEvent(BaseEventModel event) {
        switch (event.getCode()) {
            case 2097152:
                // Re-reads the catalogue from local storage and hands it to the adapter, whose
                // rebind of the selected row then fills the group grids.
                mProductList = MySpUtil.getSupportDevTypeInfo(parent);
                mProductAdapter.refreshDatas(mProductList);
                break;
            case 2228225:
                // Cancels the five-second timeout armed in tryToBindRFDevice before hiding the
                // loading indicator right away.
                mHandler.removeCallbacks(loadingRunnable);
                parent.hideLoading();

                // The event data must be a HashMap holding a fastjson JSONObject under
                // "infoJsonObject"; device_id is the only field used further on.
                HashMap hashMap = (HashMap) event.getData();
                JSONObject jsonObject = (JSONObject) hashMap.get("infoJsonObject");
                String deviceId = jsonObject.getString("device_id");
                @SuppressWarnings("unused")
                String deviceKey = jsonObject.getString("device_key");
                @SuppressWarnings("unused")
                String productId = jsonObject.getString("device_product_id");

                // Removes every entry whose mDeviceId equals the bound id from the list returned
                // by NoOnlineNewspaper.
                List<BaseDevInfo> infoList =  parent.NoOnlineNewspaper();
                if(infoList != null && infoList.size() > 0){
                    // Decrementing i after a removal rechecks the element that shifted into slot
                    // i; with ids [A, B, B, C] and B bound, both B entries go and [A, C] remains.
                    for(int i=0;i<infoList.size();i++){
                        if(deviceId.equals(infoList.get(i).mDeviceId)){
                            infoList.remove(i);
                            i--;
                        }
                    }
                    // The remaining entries are wrapped as {"list":[...]} before saving; this only
                    // happens when the list was non-empty before removal, so a null or empty list
                    // leaves storage as it is.
                    String infoListJson = "{\"list\":"+JSONObject.toJSONString(infoList)+"}";
                    Log.e("\u65e0\u7f51\u6d4b\u8bd5","333333  : "+infoListJson);
                    MySpUtil.SaveThereIsNoNetworkDevice(mActivity, infoListJson);
                }

                // Navigation to "Configure1" with the bound device id happens in every case,
                // whether or not the stored list was changed.
                Bundle bd = new Bundle();
                bd.putString("device_id", deviceId);
                gotoPage("Configure1", bd, PageAnim.slide);
                break;
            default:
                break;
        }
    }
}
