/*
 * Shows the user's cached bound and shared devices as an expandable list grouped by product ID, so
 * the user can pick devices for a new group. onActivityCreated reads both caches from MySpUtil,
 * parses each into BaseDevInfo lists, turns them into BaseDevice objects through DeviceManager,
 * and builds one group per distinct product ID. Each device's selection flag is changed through
 * adapter checkbox callbacks. When the top bar's right text is tapped, the IDs of the selected
 * devices are passed to MainActivity.nicknameDialog.
 */
package com.sydanor.app.Fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sydanor.app.Activity.MainActivity;
import com.sydanor.app.Adapter.ExPandAdapter;
import com.sydanor.app.Bean.New.BaseDevInfo;
import com.sydanor.app.Bean.New.BaseDevice;
import com.sydanor.app.Device.DeviceManager;
import com.sydanor.app.R;
import com.sydanor.app.Utils.MySpUtil;
import com.sydanor.app.Utils.Utils;

import java.util.ArrayList;
import java.util.List;

import pers.julio.notepad.PageSwitcher.Base.BaseFragmentNew;

public class CreateGroupFragment extends BaseFragmentNew implements View.OnClickListener {

    ExpandableListView expandableListView;
    /**
     * Group titles, index-aligned with dataEntityList1: title i labels the device list at index i.
     * Both lists are passed to the adapter by reference and are only appended to here.
     */
    private List<String> dataEntityList = new ArrayList<>();
    /**
     * Devices that share one product ID. The selected flag on each device is the state that
     * onClick reads back.
     */
    private List<List<BaseDevice>> dataEntityList1 = new ArrayList<>();
    private ExPandAdapter exPandAdapter;
    private MainActivity parent;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast ties this fragment to a MainActivity host; any other host throws
        // ClassCastException.
        parent = (MainActivity) mActivity;
        parent.setTopbar(getString(R.string.Select_device), getString(R.string.Crear), 1);
        parent.setTabMain(false);
        TextView nextTextView = parent.findViewById(R.id.main_topbar_right_text);
        // The right text of the top bar acts as the confirm action, so its clicks go to onClick.
        nextTextView.setOnClickListener(this);

        expandableListView = mRootView.findViewById(R.id.expand_listview);

        Log.e("获取缓存数据", "onActivityCreated:   "+MySpUtil.GetBindListInfo(parent));
        // A null result from either parser contributes no devices, so one missing cache still
        // leaves the other shown.
        List<BaseDevice> baseDeviceList = merge(parseList(MySpUtil.GetBindListInfo(parent)), shareList(MySpUtil.GetShareListInfo(parent)));
        dataReorganization(baseDeviceList);
    }

    public List<BaseDevInfo> parseList(JSONObject bindJobject) {
        List<BaseDevInfo> baseDevInfoList = new ArrayList<>();
        BaseDevInfo baseDevInfo;
        JSONObject bindJsonObject = null;
        if (bindJobject == null)
            return null;
        // The object is re-serialized and checked before "list" is read. Null input or a failed
        // check returns null, which merge treats as an empty list.
        String datas = JSONObject.toJSONString(bindJobject);

        boolean b = JSON.isValidObject(datas);
        if (!b)
            return null;
        JSONArray jsonArray = bindJobject.getJSONArray("list");
        for (int i = 0; i < jsonArray.size(); i++) {
            bindJsonObject = jsonArray.getJSONObject(i);
            if (bindJsonObject != null) {
                baseDevInfo = new BaseDevInfo();
                // Each entry is parsed from its own JSON string. Null entries are skipped, so the
                // result can be shorter than the array.
                baseDevInfo.parseDevInfo(JSONObject.toJSONString(bindJsonObject));
                baseDevInfoList.add(baseDevInfo);
            }
        }
        return baseDevInfoList;
    }

    /**
     * Applies the same steps as parseList to the shared-device cache.
     */
    public List<BaseDevInfo> shareList(JSONObject shareJobject) {
        List<BaseDevInfo> baseDevInfoList = new ArrayList<>();
        BaseDevInfo baseDevInfo;
        JSONObject bindJsonObject = null;
        if (shareJobject == null)
            return null;
        String datas = JSONObject.toJSONString(shareJobject);
        boolean b = JSON.isValidObject(datas);
        if (!b)
            return null;
        JSONArray jsonArray = shareJobject.getJSONArray("list");
        for (int i = 0; i < jsonArray.size(); i++) {
            bindJsonObject = jsonArray.getJSONObject(i);
            if (bindJsonObject != null) {
                baseDevInfo = new BaseDevInfo();
                baseDevInfo.parseDevInfo(JSONObject.toJSONString(bindJsonObject));
                baseDevInfoList.add(baseDevInfo);
            }
        }
        return baseDevInfoList;
    }


    public List<BaseDevice> merge(List<BaseDevInfo> baseDevInfoList, List<BaseDevInfo> shareDevInfoList) {
        List<BaseDevice> mainData = new ArrayList<>();
        // A null list adds nothing. Bound devices always come before shared ones.
        if (baseDevInfoList != null && baseDevInfoList.size() >= 0) {
            for (int i = 0; i < baseDevInfoList.size(); i++) {
                // Bound entries go through createDevice, while shared entries below go through
                // createShareDevice.
                BaseDevice device = DeviceManager.getInstance().createDevice(baseDevInfoList.get(i));
                mainData.add(device);
            }
            if (shareDevInfoList != null && shareDevInfoList.size() >= 0) {
                for (int i = 0; i < shareDevInfoList.size(); i++) {
                    BaseDevice device = DeviceManager.getInstance().createShareDevice(shareDevInfoList.get(i));
                    mainData.add(device);
                }
            }
        } else if (shareDevInfoList != null && shareDevInfoList.size() >= 0) {
            for (int i = 0; i < shareDevInfoList.size(); i++) {
                BaseDevice device = DeviceManager.getInstance().createShareDevice(shareDevInfoList.get(i));
                mainData.add(device);
            }
        }
        return mainData;
    }

    /**
     * 对有重复，没重复， 重复设备进行重新组合，重复设备不合并在一起
     */
    private void dataReorganization(List<BaseDevice> mainData) {

        List<String> prodIdList = new ArrayList<>();
        for (int i = 0; i < mainData.size(); i++) {
            prodIdList.add(mainData.get(i).getBaseDevInfo().mProductId);
        }
        // removeDuplicate edits prodIdList in place and returns that same list. prodIdList and
        // prodIdList_cc are therefore one object, so prodIdList.get(i) below reads the
        // deduplicated IDs.
        List<String> prodIdList_cc = removeDuplicate(prodIdList);
        String productModeNameValue = "";
        for (int i = 0; i < prodIdList_cc.size(); i++) {
            List<BaseDevice> device = new ArrayList<>();
            // Example: IDs [A,B,A] reduce to [A,B]. Group A collects devices 0 and 2, and group B
            // collects device 1. The title is the mDevModeName of the last matching device.
            for (int j = 0; j < mainData.size(); j++) {
                if (prodIdList.get(i).equals(mainData.get(j).getBaseDevInfo().mProductId)) {
                    device.add(mainData.get(j));
                    productModeNameValue = mainData.get(j).getBaseDevInfo().mDevModeName;
                }
            }
            if (device.size() != 0) {
                dataEntityList.add(productModeNameValue);
                dataEntityList1.add(device);
                // Runs after every appended group, so the adapter is rebuilt once per group and
                // the final call shows them all.
                initAdapter();
            }
        }
    }

    /**
     * 将集合中的重复项去除的方法
     */
    public static List removeDuplicate(List list) {
        // Keeps the first occurrence of each value, in its original order. j walks down from the
        // end, so a removal never shifts an index still to be checked. Example: [A,B,A,B] becomes
        // [A,B,B] at i=0, then [A,B] at i=1.
        for (int i = 0; i < list.size() - 1; i++) {
            for (int j = list.size() - 1; j > i; j--) {
                if (list.get(j).equals(list.get(i))) {
                    list.remove(j);
                }
            }
        }
        return list;
    }


    private void initAdapter() {

        // A new adapter is built on each call. Logging group 0 is valid because this is only
        // called after a group has been appended.
        exPandAdapter = new ExPandAdapter(parent, dataEntityList, dataEntityList1);
        Log.e("获取缓存数据", "initAdapter:    " + dataEntityList.get(0) + "   " + dataEntityList.size());

        expandableListView.setAdapter(exPandAdapter);
        //打开所有分组
        for (int i = 0; i < dataEntityList.size(); i++) {
            // Every group starts expanded, so all devices are visible at once.
            expandableListView.expandGroup(i);
        }
        //设置点击事件不能收起二级列表
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the group click, so the list's default collapse never
                // happens.
                return true;
            }
        });

        //设置checkBox的点击事件
        exPandAdapter.setCheckBoxListener(new ExPandAdapter.CheckBoxListener() {
            @Override
            public void checkStateListener(int groupPostion, int childPosition, boolean isCheck) {
                //先修改自己的数据
                (dataEntityList1.get(groupPostion)).get(childPosition).setTheSelected(isCheck);
                exPandAdapter.reFreshData(dataEntityList, dataEntityList1);
            }

            @Override
            public void parentLayoutClick(int groupPostion, boolean isCheck) {
                //修改数据
                if (isCheck) {
                    // Ticking a group applies isCheck to every child of that group.
                    for (int i = 0; i < dataEntityList1.get(groupPostion).size(); i++) {
                        (dataEntityList1.get(groupPostion)).get(i).setTheSelected(true);
                    }
                } else {
                    for (int i = 0; i < dataEntityList1.get(groupPostion).size(); i++) {
                        (dataEntityList1.get(groupPostion)).get(i).setTheSelected(false);
                    }
                }
                exPandAdapter.reFreshData(dataEntityList, dataEntityList1);
            }
        });

    }

    @Override
    protected int setContentView() {
        // The layout must contain expand_listview, which onActivityCreated looks up.
        return R.layout.fragment_create_group;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.main_topbar_right_text:
                // The click is ignored unless the user is logged in and this fragment is on top.
                if (Utils.isLogin(mActivity) && isFragmentTop("CreateGroup")) {
                    List<String> deviceIdList = new ArrayList<>();
                    for (int i = 0; i < dataEntityList1.size(); i++) {
                        for (int j = 0; j < dataEntityList1.get(i).size(); j++) {
                            if (dataEntityList1.get(i).get(j).isTheSelected()) {
                                // IDs are collected in group order, then child order. If nothing
                                // is ticked, an empty list is still passed on.
                                deviceIdList.add(dataEntityList1.get(i).get(j).getDeviceId());
                            }
                        }
                    }
                    Log.e("创建群组", "onClick:    " + deviceIdList.size());
                    parent.nicknameDialog(deviceIdList);

                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void HandleFragmentVisible(boolean visible) {

    }
}
