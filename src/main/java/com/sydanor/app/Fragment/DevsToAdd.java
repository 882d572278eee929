/*
 * Shows the scanned BLE devices that can be bound, lets the user tick them, and starts binding the
 * ticked ones. Selection is kept in two places that move together: the shared
 * Globals.mSelAddressMap, keyed by address, where a missing key counts as selected, and the
 * delegate's bind list, which DevSetSelected and DevSetUnSelected change. The list is first built
 * from Globals.AddNowDevCanBindMap and is rebuilt from BleDelegate.getDeviceCanBind on
 * pull-to-refresh. Pressing next stops scanning and connects the chosen devices. After a delay
 * that grows with their count, it requests their base info and opens the router or configure page.
 */
package com.sydanor.app.Fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.heaton.blelibrary.ble.model.BleDevice;

import com.baoyz.widget.PullRefreshLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.sydanor.app.Activity.MainActivity;
import com.sydanor.app.Base.BleDelegate;
import com.sydanor.app.Bean.BleDevInfo;
import com.sydanor.app.Bean.New.DevMode;
import com.sydanor.app.Device.DeviceManager;
import com.sydanor.app.Event.BaseEventModel;
import com.sydanor.app.Event.BulbEvent;
import com.sydanor.app.Global.Globals;
import com.sydanor.app.R;
import com.sydanor.app.Utils.MapUtils;
import com.sydanor.app.Utils.MyLogUtil;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.impl.LoadingPopupView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pers.julio.notepad.PageSwitcher.Base.BaseFragmentNew;
import pers.julio.notepad.PageSwitcher.Bean.PageAnim;
import pers.julio.notepad.RecyclerView.Base.BaseViewHolder;
import pers.julio.notepad.RecyclerView.Base.MyBaseAdapter;
import pers.julio.notepad.SuperComponent.View.NoScrollPullRefresh;
import pers.julio.notepad.SuperUtils.ToastUtils;

public class DevsToAdd extends BaseFragmentNew implements View.OnClickListener, BleDelegate.IBindCallBack {
    private MainActivity parent ;
    private ImageView iv_future_generations;
    private TextView tv_future_generations;

    /**
     * Set from the dev_type_scaned argument; when true, RefreshDevList shows only devices whose
     * scanned product type is "01".
     */
    private boolean IsOnlyBle = false;
    private LoadingPopupView    mLoading = null;
    /**
     * Snapshot of the delegate's bind list, taken when next is pressed; the delayed runnable reads
     * it again when it fires.
     */
    private List<BleDevice>     toDevBindList = new ArrayList<>();
    /**
     * Set when any chosen device has product type "02"; it shortens the per-device delay and sends
     * the user to the Router page instead of Configure.
     */
    private boolean             mShowSetRouterPopup = false;
    /**
     * Created on first use; its pending runnable is removed in onDestroyView, so navigation does
     * not fire after the view is gone.
     */
    private Handler             mNextHandler = null;

    private MyBaseAdapter<BleDevice>    mDevdapter;
    /**
     * Rows currently shown, replaced on each RefreshDevList; the select-all checks and the
     * select-all buttons walk this list.
     */
    ArrayList<BleDevice>         devShowList;

    private NoScrollPullRefresh         pullRefreshLayout ;

    @Override
    protected int setContentView() {
        return R.layout.frag_devs_to_add;
    }

    @Override
    protected void HandleFragmentVisible(boolean isVisibleToUser) {
        if(isVisibleToUser){
            // Detaches any bind callback from the delegate whenever this page becomes visible, the
            // same as at the end of onActivityCreated.
            BleDelegate.getInstance().setBindCallBack(null);
        }
    }

    @Override
    protected void OnLazyLoadOnlyOnce() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host activity is cast directly, so this fragment only works inside MainActivity; any
        // other host throws ClassCastException.
        parent = (MainActivity) mActivity;
        parent.setTopbar(getString(R.string.All_the_equipment), 0);
        parent.setTabMain(false);

        // Registers for bulb events so BaseBulbEvent receives discovery notices; onDestroyView
        // unregisters it.
        BulbEvent.register(this);
        Bundle bundle = getArguments();
        if (bundle != null) {
            IsOnlyBle = bundle.getBoolean("dev_type_scaned",false);
        }
        iv_future_generations = mRootView.findViewById(R.id.iv_future_generations);
        tv_future_generations = mRootView.findViewById(R.id.tv_future_generations);
        iv_future_generations.setOnClickListener(this);
        tv_future_generations.setOnClickListener(this);
        mRootView.findViewById(R.id.dev_to_add_next).setOnClickListener(this);

        initRecyclerView();
        // The first list comes from the shared map as it already stands; nothing is rescanned
        // here.
        RefreshDevList(Globals.AddNowDevCanBindMap);

        pullRefreshLayout = mRootView.findViewById(R.id.bind_dev_list_push_refresh);
        pullRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //下拉刷新 , 刷新待绑定设备列表
                //销毁之前得数据，重新添加一下
                Globals.AddNowDevCanBindMap.clear();
                // Clearing and refilling keeps the same shared map instance, so other code holding
                // Globals.AddNowDevCanBindMap sees the new content.
                Globals.AddNowDevCanBindMap.putAll(BleDelegate.getInstance().getDeviceCanBind());
                MyLogUtil.e("cjf", "--- ----------------------------------- 刷新设备列表 Size= " + Globals.AddNowDevCanBindMap.size());
                RefreshDevList(Globals.AddNowDevCanBindMap);
                Handler handler = Globals.getHandler();
                // The spinner is hidden after a fixed 500 ms; the refresh above has already run
                // synchronously by then.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pullRefreshLayout.setRefreshing(false);
                    }
                }, 500);
            }
        });

        BleDelegate.getInstance().setBindCallBack(null);

    }

    private void initRecyclerView() {
        RecyclerView recyclerView = mRootView.findViewById(R.id.dev_to_add_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        // The adapter starts with no data; rows arrive through refreshDatas in RefreshDevList.
        recyclerView.setAdapter(mDevdapter = new MyBaseAdapter<BleDevice>(mActivity, R.layout.item_dev_to_add, null, false) {
            @Override
            public void bindViewHolder(BaseViewHolder holder, BleDevice bleDev, int position) {
                //绑定具体的视图,监听
                String address = bleDev.getBleAddress();
                // Scan info is looked up by address for every row; its mProductId picks the logo
                // URL, the type icon and the name shown above the address.
                BleDevInfo info = BleDelegate.getInstance().GetBleScanInfo(address);

                ImageView imageView = holder.getView(R.id.to_add_dev_logo);
                String url = DevMode.GetDevIconByPid(info.mProductId);

                Glide.with(mContext).load(url)
                        .apply(new RequestOptions().placeholder(R.drawable.light_new))
                        .into(imageView);
                holder.setImageViewResource(R.id.to_add_dev_type, DevMode.GetProductTypeIconResByPid(info.mProductId));
                holder.setTextView(R.id.to_add_dev_name, DevMode.GetDevNameByPid(info.mProductId) + "\n" + bleDev.getBleAddress());
                // A missing map entry defaults to true, so a device the user never touched is
                // drawn as selected.
                holder.setViewSelected(R.id.to_add_dev_state, MapUtils.GetBoolean(Globals.mSelAddressMap, address, true));

                holder.setClickListener(R.id.to_add_dev_root, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flips both the map entry and the delegate's bind list together, and
                        // redraws only this row's indicator instead of the whole list.
                        if(MapUtils.GetBoolean(Globals.mSelAddressMap, address, true)){
                            MapUtils.Put(Globals.mSelAddressMap, address, false);
                            BleDelegate.getInstance().DevSetUnSelected(bleDev);
                            holder.setViewSelected(R.id.to_add_dev_state, false);
                        }else{
                            MapUtils.Put(Globals.mSelAddressMap, address, true);
                            BleDelegate.getInstance().DevSetSelected(bleDev);
                            holder.setViewSelected(R.id.to_add_dev_state, true);
                        }
                        // Recomputes the select-all state with the same default of true. For
                        // example, with three rows of which one is stored false, the flag ends
                        // false and the bar shows the unselected icon and the Future_generations
                        // text.
                        boolean isAllSelected= true;
                        for(int i = 0; i < devShowList.size(); i++){
                            if(!MapUtils.GetBoolean(Globals.mSelAddressMap, devShowList.get(i).getBleAddress(), true)){
                                isAllSelected = false;
                                break;
                            }
                        }
                        if(isAllSelected){
                            iv_future_generations.setImageDrawable(mActivity.getDrawable(R.drawable.flag25_blue_selected));
                            // The label text doubles as state: onClick compares it with the
                            // Future_generations string to decide whether the next tap selects or
                            // deselects all.
                            tv_future_generations.setText(getString(R.string.FutureNOgenerations));
                        }else {
                            iv_future_generations.setImageDrawable(mActivity.getDrawable(R.drawable.flag25_unselected));
                            tv_future_generations.setText(getString(R.string.Future_generations));
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.dev_to_add_next:
                //重置绑定设备列表 , 批量获取设备基本信息
                Globals.mSelAddressMap.clear();
                // Scanning is paused and switched off, and the scan's bindable list is cleared,
                // before any connection starts.
                BleDelegate.getInstance().setPauseScan(true);
                BleDelegate.getInstance().EnableBleScan(false);
                BleDelegate.getInstance().CleanDeviceCanBind();
                mShowSetRouterPopup = false;

                toDevBindList.clear();
                // The devices picked through DevSetSelected are copied out; an empty copy shows a
                // tip and nothing is connected.
                toDevBindList.addAll(BleDelegate.getInstance().getBleDevToBind());
                if(toDevBindList.size() > 0){
                    if(mLoading == null){
                        // Built once and reused on later taps; touching outside does not dismiss
                        // it, so only the delayed runnable closes it.
                        mLoading = new XPopup.Builder(parent).dismissOnTouchOutside(false)
                                .asLoading(getString(R.string.Get_device_information))
                                .bindLayout(R.layout.my_xpopup_loading_vertical_black);
                    }mLoading.show();

                    // Connects first, then gives every chosen address the reset id and resets the
                    // manager's address-to-id map; the base-info request runs only after the delay
                    // below.
                    BleDelegate.getInstance().ConnectDevices(toDevBindList);
                    resetDevId(toDevBindList);
                    DeviceManager.getInstance().resetAddrToDevIdMap();

                    int size = toDevBindList.size();
                    for(int i = 0; i < size ; i++){
                        BleDevice bleDevice = toDevBindList.get(i);
                        String mac = bleDevice.getBleAddress();
                        BleDevInfo info = BleDelegate.getInstance().GetBleScanInfo(mac);
                        // The first device with product type "02" sets the router flag and ends
                        // the loop.
                        if(info.mProductType.equals("02")){
                            mShowSetRouterPopup = true;
                            break;
                        }
                    }

                    // The delay is 2000 ms per device when a type "02" device is present,
                    // otherwise 3000 ms, capped at 8000. Two plain devices give 6000 ms; three
                    // give 9000, capped to 8000; three that include a type "02" device give 6000.
                    int time = mShowSetRouterPopup? 2000 : 3000;
                    long total = time * size;
                    if(total >= 8000){
                        total = 8000;
                    }
                    MyLogUtil.e("cjf", "==== 延迟时间= " + total + ", Size= " + size);

                    if(mNextHandler == null) mNextHandler = new Handler();
                    // Drops any runnable left from an earlier tap, so repeated presses schedule
                    // only one navigation.
                    mNextHandler.removeCallbacksAndMessages(null);
                    mNextHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(mLoading != null)mLoading.dismiss();
                            // Base info is requested for the snapshot, then the router flag picks
                            // the page. Router receives wifi-ble true; Configure receives add_type
                            // "01".
                            BleDelegate.getInstance().GetBaseInfoToDevList(toDevBindList);
                            if(mShowSetRouterPopup){
                                //含有类型 02 的设备, 先设置路由器
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("wifi-ble", true);
                                gotoPage("Router", bundle, PageAnim.slide);
                            }else{
                                //直接进入配置
                                Bundle bundle = new Bundle();
                                bundle.putString("add_type", "01");
                                gotoPage("Configure" , bundle, PageAnim.slide);
                            }
                        }
                    }, total);
                }else{
                    ToastUtils.showToastNew(parent, getString(R.string.dev_bind_tips), 0);
                }
                break;
            case R.id.iv_future_generations:
            case R.id.tv_future_generations:
                // The label text decides the direction: while it reads Future_generations, every
                // shown device is selected; otherwise every shown device is deselected.
                if(tv_future_generations.getText().toString().equals(getString(R.string.Future_generations))){
                    for(int i = 0; i < devShowList.size(); i++) {
                        MapUtils.Put(Globals.mSelAddressMap, devShowList.get(i).getBleAddress(), true);
                        BleDelegate.getInstance().DevSetSelected(devShowList.get(i));
                        iv_future_generations.setImageDrawable(mActivity.getDrawable(R.drawable.flag25_blue_selected));
                        tv_future_generations.setText(getString(R.string.FutureNOgenerations));
                    }
                }else{
                    for(int i = 0; i < devShowList.size(); i++){
                        MapUtils.Put(Globals.mSelAddressMap, devShowList.get(i).getBleAddress(), false);
                        BleDelegate.getInstance().DevSetUnSelected(devShowList.get(i));
                        iv_future_generations.setImageDrawable(mActivity.getDrawable(R.drawable.flag25_unselected));
                        tv_future_generations.setText(getString(R.string.Future_generations));
                    }
                }
                // Rebinds every row so each indicator reads its new map value.
                mDevdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Kept as fields so the self-reposting runnable can advance them across its runs; each
     * StartGetDevIdTask call resets both.
     */
    private int index= 0, num = 0;
    /**
     * Sends GetBleDevBaseInfo to one device per run: the first run comes after 100 ms, then every
     * 3000 ms. For three devices that is 100, 3100 and 6100 ms. The run after the last device
     * removes every callback and message pending on that shared handler. A null or empty list
     * schedules nothing.
     */
    private void StartGetDevIdTask(final List<BleDevice> deviceList){
        if(deviceList != null && !deviceList.isEmpty()){
            final Handler handler = Globals.getHandler();
            index= 0;
            num= 0;
            final int size= deviceList.size();
            MyLogUtil.e(MyLogUtil.Conf, "=== 【蓝牙配网】 建立任务，开始批量发送 Cmd0 ===================================== Size= " + size);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(index < size){
                        BleDevice dev= deviceList.get(index);
                        BleDelegate.getInstance().GetBleDevBaseInfo(dev);
                        num++;
                        MyLogUtil.e(MyLogUtil.Conf, "=== 【蓝牙配网】 获取设备基本信息 ------------------------------------------> " + dev.getBleAddress() + ",  index= " + index + ", size= " + size);
                        index++;
                        handler.postDelayed(this, 3000);
                    }else{
                        MyLogUtil.e(MyLogUtil.Conf, "=== 【蓝牙配网】 批量发送 Cmd0 ============================= 结束, 有效发送Num= " + num + ", Size= " + size);
                        handler.removeCallbacksAndMessages(null);
                    }
                }
            }, 100);
        }
    }

    /**
     * Passes the fixed id string below as the new id for every listed device that is non-null and
     * has an address; other entries are skipped.
     */
    private void resetDevId(List<BleDevice> deviceList){
        if(deviceList != null && !deviceList.isEmpty()){
            int size= deviceList.size();
            for(int i= 0; i < size; i++){
                BleDevice dev= deviceList.get(i);
                if(dev != null && dev.getBleAddress() != null){
                    String mac= dev.getBleAddress();
                    String newId= "00000000000000000000";

                    BleDelegate.getInstance().resetDevId(mac, newId);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels a pending next step, then disconnects through the activity and stops receiving
        // events.
        if(mNextHandler != null) mNextHandler.removeCallbacksAndMessages(null);
        parent.DisConnectDev();
        BulbEvent.unregister(this);
    }

    @Override
    public void onNotify(int errorCode, Map<String, BleDevice> map) {
        //清空之前的本地绑定列表
        BleDelegate.getInstance().cleanBleToBind();
        if(map == null){
            mDevdapter.refreshDatas(null);
            return ;
        }
        RefreshDevList(map);
    }

    /**
     * Rebuilds from scratch: a new show list, the delegate's bind list cleared, then each shown
     * device is added back unless the user explicitly deselected it. For example, untouched
     * address A is stored true and added; address B stored false is shown but stays off the bind
     * list.
     */
    private void RefreshDevList(Map<String, BleDevice> devMap){
        devShowList = new ArrayList<>();
        boolean isSelected ;
        boolean isExist;
        //清空之前到本地绑定列表
        BleDelegate.getInstance().cleanBleToBind();
        //默认全部添加，一个点击都没有过,如果点击过=> 将之前选择的数据重新选择
        for(String address : devMap.keySet()){
            // With the BLE-only filter on, devices whose scan info has a type other than "01" are
            // left out of both the list and the bind list.
            if(IsOnlyBle && !(BleDelegate.getInstance().GetBleScanInfo(address).mProductType.equals("01"))){
                continue;
            }
            BleDevice bleDevice = devMap.get(address);
            // Addresses whose map value is null are skipped.
            if (bleDevice == null) continue;

            devShowList.add(devMap.get(address));

            isExist = MapUtils.ContainsKey(Globals.mSelAddressMap, address);
            isSelected = MapUtils.GetBoolean(Globals.mSelAddressMap, address, true);
            if(isExist && !isSelected){
                continue;
            }
            MapUtils.Put(Globals.mSelAddressMap, address, true);
            BleDelegate.getInstance().DevSetSelected(bleDevice);
        }

        // Reads back the delegate's bind list only to log the count and addresses.
        List<BleDevice> checkDevList= BleDelegate.getInstance().getBleDevToBind();
        int size= checkDevList.size();
        StringBuilder sb= new StringBuilder();
        for(int i = 0; i < size; i++){
            sb.append((i + 1) + ". " + checkDevList.get(i).getBleAddress() + ", ");
        }
        MyLogUtil.e("cjf", "--- 已选择设备数：Size= " + size + ", Mac: " + sb.toString());
        mDevdapter.refreshDatas(devShowList);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void BaseBulbEvent(BaseEventModel event) {
        // Only this event code is handled: it shows the new address and asks the user to pull down
        // to refresh, and does not change the list itself.
        switch (event.getCode()) {
            //发现新设备
            case 3145730:
                String address = (String)event.getData();
                ToastUtils.showToastNew(parent, getString(R.string.Discover_new_devices) + address + "\n" + getString(R.string.Please_drop_down_to_refresh_the_list), 0);
                break;
        }
    }
}
