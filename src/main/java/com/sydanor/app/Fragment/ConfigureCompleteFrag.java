/*
 * Shows the last provisioning step, where the user can rename the new device, pick a room and a
 * panel theme, and submit. onActivityCreated reads "device_id". With no id it jumps to page
 * "Configure2". Otherwise it polls DeviceManager every second until the device appears, then shows
 * its name and icon and requests device info over HTTP. The BaseBulbEvent handler for code 2228227
 * fills in the name, icon and panel list from that info. finishConfigure sends the name, mRoomID
 * and mSelPanelId through EditDevice, and code 2228224 returns to the main page and opens the
 * applet with the chosen panel.
 */
package com.sydanor.app.Fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.sydanor.app.Activity.MainActivity;
import com.sydanor.app.Base.BleDelegate;
import com.sydanor.app.Bean.New.AppletPanel;
import com.sydanor.app.Bean.New.BaseDevice;
import com.sydanor.app.Bean.New.DevType;
import com.sydanor.app.Bean.RoomBean;
import com.sydanor.app.Device.DeviceManager;
import com.sydanor.app.Event.BaseEventModel;
import com.sydanor.app.Event.BulbEvent;
import com.sydanor.app.Global.Globals;
import com.sydanor.app.MyViews.PopupView.MyInputCenterPopupView;
import com.sydanor.app.Network.Http.HttpDelegate;
import com.sydanor.app.R;
import com.sydanor.app.Utils.MyLogUtil;
import com.sydanor.app.Utils.MySpUtil;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pers.julio.notepad.PageSwitcher.Base.BaseFragmentNew;
import pers.julio.notepad.PageSwitcher.Bean.PageAnim;
import pers.julio.notepad.RecyclerView.Base.BaseViewHolder;
import pers.julio.notepad.RecyclerView.Base.MyBaseAdapter;
import pers.julio.notepad.RecyclerView.Bean.BaseItemBean;

public class ConfigureCompleteFrag extends BaseFragmentNew implements View.OnClickListener {

    private MainActivity parent;
    /**
     * mSelPanelId starts as "" so the panel adapter can tell that nothing was chosen yet and
     * default to the first panel it binds.
     */
    private String mDeviceId, mSelPanelId = "";

    private TextView DevName;
    private BaseDevice mDevice;
    private ImageView DevIcon;
    private RecyclerView rvRoom;
    private MyBaseAdapter<AppletPanel> mPanelAdapter;


    /**
     * String form of the chosen room id that finishConfigure passes to EditDevice. Only a tab tap
     * or a matching saved room in ResetTabRooms sets it.
     */
    public String mRoomID = null;
    /**
     * The room tab whose Type equals this value is drawn as selected. It is loaded from the
     * "Cur_GroupId" preference with a default of -999.
     */
    private int mCurRoomId;
    MyBaseAdapter<BaseItemBean> mRoomTabAdapter = null;
    /**
     * Kept so onDestroyView can remove the pending poll runnable from the shared handler.
     */
    private Runnable mPollTask;


    @Override
    protected int setContentView() {
        return R.layout.frag_configure_complete;
    }

    @Override
    protected void OnLazyLoadOnlyOnce() {

    }
     /**
      * Counts device-info retries scheduled while the icon URL is empty. It starts at 1 and
      * retries stop once it reaches 10, so at most 9 retries are made.
      */
     int num = 1;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Registers for the bus events handled in BaseBulbEvent. onDestroyView unregisters.
        BulbEvent.register(this);
        parent = (MainActivity) mActivity;
        parent.setTabMain(false);

        DevName = mRootView.findViewById(R.id.add_new_dev_name);
        DevIcon = mRootView.findViewById(R.id.add_new_dev_icon);
        DevName.setOnClickListener(this);


        MyLogUtil.e(MyLogUtil.Bt, "===================================【进入配网结束页面】==================================>");

        boolean jumped = false;
        // getArguments() is dereferenced without a check, so this page must be opened with
        // arguments. An absent or empty "device_id" leaves jumped false and leads to the
        // "Configure2" redirect below.
        mDeviceId = getArguments().getString("device_id");
        if (mDeviceId == null || "".equals(mDeviceId)) {
            MyLogUtil.e(MyLogUtil.Bt, "BBBBB【注意】==> DeviceId= null, 检查配网过程 ");
        } else {
            jumped = true;
        }


        mRootView.findViewById(R.id.dev_rename).setOnClickListener(this);
        mRootView.findViewById(R.id.configure_complete_btn).setOnClickListener(this);
        mRootView.findViewById(R.id.configure_complete_title).setOnClickListener(this);

        // Must run after parent is assigned, because roomList builds its adapter with parent and
        // reads parent.getRooms().
        roomList();  //房间列表

        RecyclerView list = mRootView.findViewById(R.id.dev_theme_list);
        LinearLayoutManager llmPanel = new LinearLayoutManager(mActivity);
        llmPanel.setOrientation(LinearLayoutManager.HORIZONTAL);
        list.setLayoutManager(llmPanel);
        // Starts with no data. The panel list is filled only when the device-info event supplies
        // its "mpass" entries.
        mPanelAdapter = new MyBaseAdapter<AppletPanel>(mActivity, R.layout.item_applet_panel, null, false) {
            @Override
            public void bindViewHolder(BaseViewHolder holder, AppletPanel panel, final int position) {
                ImageView bg_view = holder.getView(R.id.bg_preview);

                Glide.with(mContext).load(panel.mPaasIconUrl)
                        .apply(new RequestOptions().placeholder(R.drawable.dev_control_theme01)).into(bg_view);

                // On the first bind of row 0 with no choice yet, that panel becomes the default
                // selection, so a submit without a tap still sends a panel id.
                if ("".equals(mSelPanelId) && position == 0)
                    mSelPanelId = panel.mPaasId;
                // Labels are the theme string followed by a 1-based index, so position 0 shows the
                // theme text plus "1".
                holder.setTextView(R.id.bg_name, getString(R.string.theme) + (position + 1));
                ImageView sel = holder.getView(R.id.bg_sel_state);
                sel.setSelected(mSelPanelId.equals(panel.mPaasId));
                sel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mSelPanelId = panel.mPaasId;
                        // Rebinds every row so only the row whose mPaasId matches the new
                        // selection shows as selected.
                        notifyDataSetChanged();
                    }
                });
            }
        };
        list.setAdapter(mPanelAdapter);
        parent.LoadRoomAndDevice(); // 获取房间列表
        if (jumped) {
            final Handler handler = Globals.getHandler();
            // Polls once a second until DeviceManager knows the id. The runnable reposts itself
            // for as long as the device stays unknown, until onDestroyView removes it.
            handler.postDelayed(mPollTask = new Runnable() {
                @Override
                public void run() {
                    mDevice = DeviceManager.getInstance().getDeviceById(mDeviceId);
                    if (mDeviceId == null || mDevice == null) {
                        handler.postDelayed(this, 1000);
                        MyLogUtil.e(MyLogUtil.Bt, "AAAAA【注意】==> Device= null, 检查配网过程 mDeviceId= " + mDeviceId);
                    } else {
                        // This run does not repost, so clearing callbacks here just drops any
                        // other pending post of the same runnable.
                        handler.removeCallbacks(this);
                        DevName.setText(mDevice.getDeviceName());//设置设备名
                        DevIcon.setImageDrawable(DevType.getCategoryDrawable(parent, mDevice.getDeviceType()));
                        // Asks the server for device details. Case 2228227 below reads the name,
                        // icon and panel list this page shows.
                        HttpDelegate.getInstance().GetDevInfo(mDeviceId);
                        mDevice = DeviceManager.getInstance().getDeviceById(mDeviceId);  //对象刷新一下
                    }
                }
            }, 1000);
        } else {
            // Without a device id there is nothing to finish, so the user is sent back to page
            // "Configure2".
            gotoPage("Configure2", null, PageAnim.slide);
        }
    }


    // 房间列表
    private void roomList() {
        rvRoom = mRootView.findViewById(R.id.rv_roomlist);

        LinearLayoutManager layout_manager = new LinearLayoutManager(mActivity);
        layout_manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvRoom.setLayoutManager(layout_manager);
        mRoomTabAdapter = new MyBaseAdapter<BaseItemBean>(parent, R.layout.item_configure_room, null, false) {
            @Override
            public void bindViewHolder(BaseViewHolder holder, final BaseItemBean item, final int position) {
                // Type -1000 marks the add entry, which is always drawn unselected even if
                // mCurRoomId matched it.
                boolean isAdd = item.Type == -1000;
                holder.setTextView(R.id.tv_room_name, item.Key);
                // Room ids are stored in Type, so selection is a plain comparison with mCurRoomId.
                boolean isSel = mCurRoomId == item.Type;
                if (!isAdd && isSel) {
                     ((TextView) holder.getView(R.id.tv_room_name)).getPaint().setFakeBoldText(true);
                    ((TextView) holder.getView(R.id.tv_room_name)).setTextColor(mActivity.getResources().getColor(R.color.white));
                    ((TextView) holder.getView(R.id.tv_room_name)).setBackgroundDrawable(mActivity.getDrawable(R.drawable.item_configure_room_select));
                } else {
                    ((TextView) holder.getView(R.id.tv_room_name)).getPaint().setFakeBoldText(false);
                    ((TextView) holder.getView(R.id.tv_room_name)).setTextColor(mActivity.getResources().getColor(R.color.home_room));
                    ((TextView) holder.getView(R.id.tv_room_name)).setBackgroundDrawable(mActivity.getDrawable(R.drawable.round_rect_border_black));
                }
                holder.setClickListener(R.id.tv_room_name, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // mRoomID stays null until a tab is tapped or ResetTabRooms finds the
                        // saved room, so finishConfigure sends a null room otherwise.
                        mCurRoomId = (int) item.Type;
                        mRoomID = String.valueOf(mCurRoomId);
                        mRoomTabAdapter.notifyDataSetChanged();
                    }
                });
            }
        };
        rvRoom.setAdapter(mRoomTabAdapter);
        ResetTabRooms(parent.getRooms());
    }

    /**
     * Builds the room tabs from rooms. It adds an "All" entry (-999) first, then every room with a
     * non-null name, then an add entry (-1000), and finally drops both sentinel entries. For
     * example, rooms A(5), an unnamed room and B(7) yield tabs A and B.
     */
    public synchronized void ResetTabRooms(final ArrayList<RoomBean> rooms) {
        // With no saved value the default -999 matches only the removed "All" entry, so no tab
        // starts selected and mRoomID keeps its previous value.
        mCurRoomId = MySpUtil.getInt(mActivity, "Cur_GroupId", -999);
        final ArrayList<BaseItemBean> datas = new ArrayList<>();
        datas.add(BaseItemBean.builder(mActivity).setKey(getString(R.string.All_the_equipment)).setType(-999).build());
        if (rooms != null && rooms.size() > 0) {
            for (int i = 0, size = rooms.size(); i < size; i++) {
                RoomBean r = rooms.get(i);
                // Null rooms and rooms without a name are skipped, so they get no tab.
                if (r != null && r.mRoomName != null)
                    datas.add(BaseItemBean.builder(mActivity).setKey(r.mRoomName).setType(r.mRoomId).build());
            }
        }
        datas.add(BaseItemBean.builder(mActivity).setKey("").setType(-1000).build());
        // Removes the leading "All" entry and the trailing add entry, leaving only real rooms.
        datas.remove(0);
        datas.remove(datas.size() - 1);
        // mRoomID is set only when the saved room still exists. It is never cleared here when
        // there is no match.
        for (BaseItemBean item : datas) {
            if (item.Type == mCurRoomId)
                mRoomID = String.valueOf(mCurRoomId);
        }
        // Adapter changes must happen on the main thread, so calls from other threads post the
        // refresh through runOnUiThread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread())
            mRoomTabAdapter.refreshDatas(datas);
        else
            parent.runOnUiThread(new Runnable() {
                public void run() {
                    mRoomTabAdapter.refreshDatas(datas);
                }
            });
    }

    /**
     * Stops bind notifications, then submits the displayed name, room and panel for the device.
     * mRoomID may still be null if no room was chosen. Without a device id it only returns to the
     * main page.
     */
    public void finishConfigure() {
        BleDelegate.getInstance().setNotfyBinddevs(false);
        // Reads the name from the label, which a rename or the device-info event may have changed
        // since the page opened.
        String devName = DevName.getText().toString().trim();
        if (mDeviceId != null) {
            HttpDelegate.getInstance().EditDevice(mDeviceId, devName, mRoomID, mSelPanelId);
        } else {
            parent.BackToMainPage();
        }
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.configure_complete_title://获取设备信息。刷新优化
                HttpDelegate.getInstance().GetDevInfo(mDeviceId);
                break;
            case R.id.configure_complete_btn: //完成 返回主页
                finishConfigure();
                Log.e("弹框管理   ", ": 配网完成-------------------------------------------------");
                break;
            case R.id.dev_rename:
                // The current trimmed label text becomes the popup's initial value.
                tryToRenameDevice(DevName.getText().toString().trim());

                break;
        }
    }

    /**
     * The popup cannot be dismissed by tapping outside it. Confirming only updates the label, and
     * the server sees the new name when finishConfigure runs.
     */
    private void tryToRenameDevice(String oldName) {
        MyInputCenterPopupView popInput = new MyInputCenterPopupView(parent, getString(R.string.rename), oldName, getString(R.string.rename_content), new OnInputConfirmListener() {
            @Override
            public void onConfirm(String text) {
                DevName.setText(text);
            }
        });
        new XPopup.Builder(mActivity).dismissOnTouchOutside(false).asCustom(popInput).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BleDelegate.getInstance().setBindCallBack(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BulbEvent.unregister(this);
        // Stops the poll from reposting once the view is gone, because the runnable writes to
        // DevName and DevIcon.
        if (mPollTask != null)
            Globals.getHandler().removeCallbacks(mPollTask);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void BaseBulbEvent(BaseEventModel event) {
        switch (event.getCode()) {
            case 2228224: // 返回主页并打开设备面板
                BleDelegate.getInstance().setNotfyBinddevs(false);
                parent.BackToMainPage();
                MyLogUtil.e(MyLogUtil.APP, "【退出配网成功界面】============================================> ");
                // The applet is opened 800 ms after returning to the main page, with the panel id
                // chosen here, which stays "" if no panel row was ever bound.
                if (mDeviceId != null && !mDeviceId.equals("")) {
                    Globals.getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            parent.startApplet(mDeviceId, mSelPanelId);
                        }
                    }, 800);
                }
                break;
            case 2228227: //获取设备信息
                // The event data is a HashMap whose "infoJsonObject" entry holds the device info
                // as a fastjson object.
                HashMap obj = (HashMap) event.getData();
                JSONObject infoJsonObject = (JSONObject) obj.get("infoJsonObject");
                MyLogUtil.e(MyLogUtil.APP, "【ConfigureCompleteFrag】==>  Get_Dev_Info_Event");
                String devName = infoJsonObject.getString("device_name");
                DevName.setText(devName);//设置设备名称
                String icon_model_url = infoJsonObject.getString("device_model_icon");//ICON链接地址
                Glide.with(parent).load(icon_model_url).into(DevIcon);
                JSONArray pas = infoJsonObject.getJSONArray("mpass");//paas类型id与名称
                int bind_timestamp = infoJsonObject.getInteger("bind_timestamp");//入网时间

                // Each "mpass" entry becomes a panel whose id is its "mpass_url", so mSelPanelId
                // ends up holding a URL.
                List<AppletPanel> applets = new ArrayList<>();
                for (int i = 0, size = pas.size(); i < size; i++) {
                    JSONObject json = pas.getJSONObject(i);
                    String url = json.getString("mpass_url");
                    String name = json.getString("mpass_name");
                    AppletPanel pa = new AppletPanel();
                    pa.mPaasId = url;
                    pa.mPaasName = name;
                    pa.mPaasIconUrl = json.getString("icon"); //paas图片
                    applets.add(pa);
                }


                // 图标未就绪时延迟重新获取, 最多重试若干次
                if (num < 10) {
                    // If the icon URL is null or empty and retries remain, another info request is
                    // scheduled for 2 s later. The method then returns without filling the panel
                    // list, so panels appear only once an icon URL arrives or num reaches 10.
                    if (icon_model_url == null||icon_model_url.equals("")) {
                        final java.util.Timer timer = new Timer();
                        TimerTask task = new TimerTask() {

                            @Override
                            public void run() {
                                HttpDelegate.getInstance().GetDevInfo(mDeviceId);
                                num++;
                                // Each retry creates its own Timer, and cancelling it after the
                                // single run ends that timer's thread.
                                timer.cancel();
                            }
                        };
                        timer.schedule(task, 2 * 1000);
                        return;
                    }
                }
                // Replaces the panel rows. A selection already held in mSelPanelId survives if the
                // same URL is present.
                mPanelAdapter.refreshDatas(applets);

                MyLogUtil.e(MyLogUtil.APP, "【ConfigureCompleteFrag】==>  Get_Dev_Info_Event_Over");
                break;
        }
    }

    @Override
    protected void HandleFragmentVisible(boolean isVisible) {

    }
}
