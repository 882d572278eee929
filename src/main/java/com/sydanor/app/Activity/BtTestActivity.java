/*
 * An Android test screen that shows a horizontal row of tabs and, when one is tapped, runs a demo
 * of a BLE command builder or a hex, byte-order or string conversion and prints the result in a
 * text view. The tab adapter holds the tab list, and RefreshTabRooms fills it from RoomBean
 * objects. Clicks go through doRoomAction, which picks its demo only by the tab's name. mCurRoomId
 * is shared state: a click sets it, and doRoomAction's closing notifyDataSetChanged lets
 * bindViewHolder redraw the selection indicator. A separate button parses a fixed sample
 * advertisement through testForScaning.
 */
package com.sydanor.app.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelUuid;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.heaton.blelibrary.ble.utils.UuidUtils;

import com.alibaba.fastjson.JSON;
import com.sydanor.app.Bean.RoomBean;
import com.sydanor.app.MyViews.PopupView.MyInputCenterPopupView;
import com.sydanor.app.R;
import com.sydanor.app.Service.BLE.BleCmd;
import com.sydanor.app.Utils.MyLogUtil;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;

import java.util.ArrayList;
import java.util.List;

import pers.julio.notepad.RecyclerView.Base.BaseViewHolder;
import pers.julio.notepad.RecyclerView.Base.MyBaseAdapter;
import pers.julio.notepad.RecyclerView.Bean.BaseItemBean;
import pers.julio.notepad.SuperUtils.ByteUtils;
import pers.julio.notepad.SuperUtils.CRC8Util;
import pers.julio.notepad.SuperUtils.Conversion;
import pers.julio.notepad.SuperUtils.ScanRecordUtils;
import pers.julio.notepad.SuperUtils.ToastUtils;

import qiu.niorgai.StatusBarCompat;

public class BtTestActivity extends Activity implements  View.OnClickListener {

    /**
     * Receives every demo's output; assigned in onCreate before the tabs exist, so doRoomAction
     * can rely on it.
     */
    private TextView mShowCmd;

    /**
     * -999 matches no tab Type (seeded tabs use -1000, 11 and 112, added ones are positive), so no
     * indicator shows until a tab is tapped.
     */
    private int mCurRoomId = -999;
    /**
     * Created with no data; its rows arrive later through refreshDatas. Each item's Type serves as
     * the tab id, and -1000 marks the add tile.
     */
    private MyBaseAdapter<BaseItemBean> mRoomTabAdapter = new MyBaseAdapter<BaseItemBean>(this, R.layout.item_tab_room, null, false) {
        @Override
        public void bindViewHolder(BaseViewHolder holder, final BaseItemBean itemBean, int position) {
            // The add tile shows only its icon and never the selection indicator.
            boolean isManager = itemBean.Type == -1000? true:false;
            holder.setVisibility(R.id.iv_room_manager, isManager ? View.VISIBLE:View.GONE);
            holder.setVisibility(R.id.tv_room_name, isManager ? View.GONE:View.VISIBLE);
            holder.setTextView(R.id.tv_room_name, itemBean.Key);
            // Selection compares Type only, so two tabs sharing a Type would both show the
            // indicator.
            boolean isSelected = mCurRoomId == itemBean.Type? true:false;
            holder.setVisibility(R.id.room_tab_indicator, isManager? View.GONE: (isSelected? View.VISIBLE:View.GONE));
            holder.setClickListener(R.id.item_room_root, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemBean.Type == -1000) {
                        MyInputCenterPopupView popupView = new MyInputCenterPopupView(BtTestActivity.this, getString(R.string.Add_the_room), "CMD_", "", new OnInputConfirmListener() {
                            @Override
                            public void onConfirm(String text) {
                                // Copies the current rows, appends the new tab and hands the whole
                                // list to refreshDatas.
                                List<BaseItemBean> curItems = new ArrayList<>(mRoomTabAdapter.getDatas());
                                // The id counts every row including the add tile: with the three
                                // seeded tabs the first added tab gets 4, the next 5.
                                int rId = curItems.size() + 1;
                                BaseItemBean roomBaseItem = BaseItemBean.builder(BtTestActivity.this).setKey(text).setType(rId).build();
                                curItems.add(roomBaseItem);
                                mRoomTabAdapter.refreshDatas(curItems);
                            }
                        });
                        new XPopup.Builder(mContext)
                                .dismissOnTouchOutside(false)
                                .asCustom(popupView)
                                .show();
                    }else {
                        // Set before doRoomAction so its closing notifyDataSetChanged draws the
                        // indicator under this tab.
                        mCurRoomId = itemBean.Type;
                        doRoomAction(itemBean.Key);
                    }
                }
            });
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.translucentStatusBar(this, true);
        // The layout must be set before any findViewById; initTabRooms runs last because it needs
        // the RecyclerView from it.
        setContentView(R.layout.activity_bt_test);

        mShowCmd = findViewById(R.id.tv_show_cmd);
        findViewById(R.id.test_for_scanRecord).setOnClickListener(this);

        /* tab room */
        initTabRooms();
    }

    private void initTabRooms() {
        RecyclerView rv = findViewById(R.id.rv_tab_rooms);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Horizontal orientation lays the tabs out as a single scrolling row.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv.setLayoutManager(layoutManager);
        rv.setAdapter(mRoomTabAdapter);

        ArrayList<RoomBean> arrayList = new ArrayList<>();
        // The empty name still passes RefreshTabRooms, which drops only null names; -1000 makes it
        // the add tile.
        arrayList.add(new RoomBean("", -1000));
        arrayList.add(new RoomBean("大小端", 11));
        arrayList.add(new RoomBean("String", 112));

        RefreshTabRooms(arrayList);

    }

    /**
     * A name containing "CMD_" anywhere takes the first branch. In either branch, a name that
     * matches no case shows the unsupported toast.
     */
    private void doRoomAction(String roomName) {
        if (roomName.contains("CMD_")) {
            if (roomName.equals("CMD_0")) {
                // Current Unix time in seconds, cast to int, is the input to the device-info
                // command; "设备信息" below builds the same command.
                mShowCmd.setText(BleCmd.DevInfoCmd0((int)(System.currentTimeMillis()/1000)));

            }else if (roomName.equals("CMD_1")) {
                List<String> pack = BleCmd.ConfigCmd1("1234","5678","abcd","aaa", "efgh");
                // fastjson turns the returned list of strings into JSON array text for display.
                String packStr = JSON.toJSON(pack).toString();
                mShowCmd.setText(packStr);
            }else if (roomName.equals("CMD_3")) {
            }
            else if (roomName.equals("CMD_2")) {
            }
            else {
                ToastUtils.showToastNew(this, getString(R.string.This_command_is_not_supported_at_the_moment), Toast.LENGTH_SHORT);
            }
        }else {
            if (roomName.equals("=>CRC8")) {
                String oriCmds = "01050000000000000000000000000000000000";
                // Shows the fixed input next to its CRC8 value.
                String crc8Num = CRC8Util.GetCRC8FromHexStr(oriCmds);
                String showText = oriCmds+"==> "+crc8Num;
                mShowCmd.setText(showText);
            }else if (roomName.equals("Int2Lit")) {
                String bigHexStr = Conversion.IntToHexStr(1000, 4);
                // Swaps the first and second character pairs, e.g. 03E8 becomes E803; the string
                // must have at least four characters.
                String h1 = bigHexStr.substring(0,2);
                String h2 = bigHexStr.substring(2,4);
                String litHexStr = h2+h1;
                String showText = bigHexStr+"==> "+litHexStr;
                mShowCmd.setText(showText);
            }else if (roomName.equals("StrToStrHex")) {
                String origin = "Doit3305";
                String result = Conversion.StrToStrHex(origin);
                String showText = origin+"==> "+result+", len= "+result.length();
                mShowCmd.setText(showText);
            }else if (roomName.equals("StrHexToStr")) {
                String origin = "Doit3305";
                String middle = Conversion.StrToStrHex(origin);
                // Converts to hex and back, so the display lets the round trip be checked against
                // the original.
                String result = Conversion.StrHexToStr(middle);
                String showText = middle+"==> "+result;
                mShowCmd.setText(showText);
            }else if (roomName.equals("设备信息")) {
                mShowCmd.setText(BleCmd.DevInfoCmd0((int)(System.currentTimeMillis()/1000)));
            }else if (roomName.equals("蓝牙配网")) {
                List<String> pack = BleCmd.ConfigCmd1("1234","5678","abcd","efgh", "jkl");
                String packStr = JSON.toJSON(pack).toString();
                mShowCmd.setText(packStr);
            }else if (roomName.equals("设置属性")) {
            }
            else if (roomName.equals("大小端")) {
                // The same seconds value is shown as plain hex, as big- and little-endian hex
                // strings and as big- and little-endian byte arrays.
                int iVal = (int)(System.currentTimeMillis() / 1000);
                String hexStrBig = Conversion.IntToHexStr(iVal, 8);
                String hexStrLit = Conversion.IntToHexStrLit(iVal, 8);

                byte[] bytesBig = ByteUtils.getBytes(iVal);
                byte[] bytesLit = ByteUtils.getBytesLit(iVal);

                String showStr = "ToHexStr= "+Integer.toHexString(iVal)+",  Int= "+iVal;
                showStr += "\n"+"HexStr大= "+hexStrBig+", HexStr小= "+hexStrLit;
                showStr += "\n"+"Byte[]大端= "+ ByteUtils.getByteStr(bytesBig)+"\n"+"Byte[]小端= "+ ByteUtils.getByteStr(bytesLit);
                mShowCmd.setText(showStr);
            }else if (roomName.equals("String")) {
                String ssid = "newifi_F8A0";
                byte[] bytes16 = ByteUtils.getBytes(ssid);
                // Shows the SSID converted without and with a length argument of 32, next to its
                // hex string.
                byte[] bytes32 = ByteUtils.getBytes(ssid, 32);
                String ssidHexStr = Conversion.StrToStrHex(ssid);
                String showStr = "Ssid= "+ssid+"\nbytes= "+ByteUtils.getByteStr(bytes16)
                        +"\nbyt32= "+ByteUtils.getByteStr(bytes32)+"\nSsidHexStr= "+ssidHexStr;
                mShowCmd.setText(showStr);
            }
            else {
                ToastUtils.showToastNew(this, getString(R.string.This_command_is_not_supported_at_the_moment), Toast.LENGTH_SHORT);
            }
        }

        // Runs after every branch, including unsupported names, so the indicator always follows
        // mCurRoomId.
        mRoomTabAdapter.notifyDataSetChanged();
    }

    /**
     * Maps each RoomBean to an item with Key as the name and Type as the id, skipping null beans
     * and null names. A null or empty list clears the tabs. Synchronized so concurrent callers
     * build and submit their lists one at a time.
     */
    public synchronized void RefreshTabRooms(ArrayList<RoomBean> roomBeans) {
        final List<BaseItemBean> newDatas = new ArrayList<>();
        if (roomBeans != null && roomBeans.size() > 0) {
            int sizeOfTemp = roomBeans.size();

            for (int i=0; i<sizeOfTemp; i++) {
                RoomBean itemBean = roomBeans.get(i);
                if (itemBean !=null && itemBean.mRoomName != null) {
                    BaseItemBean roomBaseItem = BaseItemBean.builder(BtTestActivity.this).setKey(itemBean.mRoomName).setType(itemBean.mRoomId).build();
                    newDatas.add(roomBaseItem);
                }
            }
        }

        // On the main thread the adapter is updated directly; from any other thread the update is
        // posted with runOnUiThread, because RecyclerView adapters must change on the UI thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            mRoomTabAdapter.refreshDatas(newDatas);
        }else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mRoomTabAdapter.refreshDatas(newDatas);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.test_for_scanRecord:
                // A sample advertisement in hex, converted to bytes and parsed by testForScaning. Its
                // manufacturer data carries the company id 0x0080 that testForScaning reads it under.
                String data  = "020106030201A2111601A2010179373237346DD5BF70FEADAE030954541BFF80000137326233326131663735000001000000000000000000000000000000";
                byte[] dataByte  = Conversion.StrHexToBytes(data);
                testForScaning(dataByte);

                break;
        }
    }


    /**
     * Parses raw advertisement bytes and cuts the service data and manufacturer data into fields
     * by offset and length. Only the two whole blocks are logged; the extracted fields stay local.
     */
    public void testForScaning(byte[] scanRecord) {
        ScanRecordUtils scanUtils = ScanRecordUtils.parseFromBytes(scanRecord);

        // The 16-bit UUID A201 is expanded to its 128-bit form, which is the key the parsed
        // service data is stored under.
        byte[] serviceData = scanUtils.getServiceData(ParcelUuid.fromString(UuidUtils.uuid16To128("A201")));
        String serviceDataStr = ScanRecordUtils.bytesToHex(serviceData);
        MyLogUtil.e(MyLogUtil.Bt, "ServiceData=  "+serviceDataStr);
        // Service data layout: byte 0 version, byte 1 type, bytes 2–7 pid, bytes 8–13 mac.
        String protocolVer = ScanRecordUtils.bytesToHex(ScanRecordUtils.extractBytes(serviceData, 0, 1));
        String devType = ScanRecordUtils.bytesToHex(ScanRecordUtils.extractBytes(serviceData, 1, 1));
        String pid = ScanRecordUtils.bytesToHex(ScanRecordUtils.extractBytes(serviceData, 2, 6));
        String mac = ScanRecordUtils.bytesToHex(ScanRecordUtils.extractBytes(serviceData, 8, 6));

        byte[] specificData = scanUtils.getManufacturerSpecificData(128);
        String specificDataStr = ScanRecordUtils.bytesToHex(specificData);
        MyLogUtil.e(MyLogUtil.Bt, "SpecificData= "+specificDataStr);
        // Manufacturer data layout: byte 0 version, bytes 1–10, then single bytes at offsets 11,
        // 12 and 13.
        byte[] sdProtocolVer = ScanRecordUtils.extractBytes(specificData, 0, 1);
        String sdMac = ScanRecordUtils.bytesToHex(ScanRecordUtils.extractBytes(specificData, 1, 10));
        String sdFailCnt = ScanRecordUtils.bytesToHex(ScanRecordUtils.extractBytes(specificData, 11, 1));
        String sdBtChanged = ScanRecordUtils.bytesToHex(ScanRecordUtils.extractBytes(specificData, 12, 1));
        String sdExtend = ScanRecordUtils.bytesToHex(ScanRecordUtils.extractBytes(specificData, 13, 1));

    }


}
