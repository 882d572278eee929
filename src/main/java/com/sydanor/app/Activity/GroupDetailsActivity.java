/*
 * Shows one device group: it requests the group's details over HTTP using the deviceGroupId extra
 * and waits for the reply on the BulbEvent bus. It then turns the JSON into a GroupData and fills
 * in the icon, name and device count. The parsed groupData is shared between the event handler,
 * which writes it, and the click handler, which reads it to open GroupLocationActivity and does
 * nothing until it is set. Disbanding asks for confirmation and sends a delete request; the screen
 * shows a toast, closes itself and starts MainActivity only when the matching success event comes
 * back. The subscriber stays registered from onCreate to onDestroy so both replies can be
 * received.
 */
package com.sydanor.app.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.sydanor.app.Bean.GroupData;
import com.sydanor.app.Event.BaseEventModel;
import com.sydanor.app.Event.BulbEvent;
import com.sydanor.app.Network.Http.HttpDelegate;
import com.sydanor.app.R;
import com.sydanor.app.Utils.MyStatusBarUtil;
import com.sydanor.app.Utils.ToastUtil;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pers.julio.notepad.PageSwitcher.Base.BaseActivity;

public class GroupDetailsActivity extends BaseActivity implements View.OnClickListener {
    ImageView iv_applets_ioca;
    TextView tv_name,tv_grupoNum;
    LinearLayout ll_Disolver,ll_ioca,ll_num;
    String deviceGroupId;
    public ImageView leftBtn;
    public ImageView mRightBtn;
    public TextView mTitle;
    public TextView mRigTexe;
    /**
     * Null until the first details event is parsed; the location click checks it before reading
     * from it.
     */
    GroupData groupData;
    private RelativeLayout relativeLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_group_details);
        // Registration happens before the details request below, so the reply event has a
        // subscriber to reach.
        BulbEvent.register(this);

        Intent intent =getIntent();
        deviceGroupId=intent.getStringExtra("deviceGroupId");

        // This only sends the request; the result comes back later through BaseBulbEvent, not as a
        // return value.
        HttpDelegate.getInstance().groupDetails(deviceGroupId);



        iv_applets_ioca =findViewById(R.id.iv_applets_ioca);
        tv_name =findViewById(R.id.tv_name);
        tv_grupoNum =findViewById(R.id.tv_grupoNum);

        ll_Disolver =findViewById(R.id.ll_Disolver);
        ll_ioca =findViewById(R.id.ll_ioca);
        ll_num =findViewById(R.id.ll_num);

        ll_Disolver.setOnClickListener(this);
        ll_ioca.setOnClickListener(this);
        ll_num.setOnClickListener(this);

        // initTopbar must run before setTopbar because setTopbar uses the views that initTopbar
        // looks up. Passing 0 hides both right-hand controls and shows the back arrow that
        // initTopbar left invisible.
        initTopbar(true);
        setTopbar(getString(R.string.Device_details), 0);
    }

    @Override
    public void onDestroy() {
        BulbEvent.unregister(this);
        super.onDestroy();
    }

    /**
     * Looks up the shared top-bar views, colours them, requests a light status bar and routes
     * every one of their clicks to onClick.
     */
    private void initTopbar(boolean lightStyle) {
        relativeLayout = findViewById(R.id.main_topbar_root);
        relativeLayout.setOnClickListener(this);
        MyStatusBarUtil.setLightStatusBar(this, true);

        mTitle = findViewById(R.id.main_topbar_title);
        mTitle.setTextColor(getResources().getColor(R.color.myTextColorBlack));
        mTitle.setOnClickListener(this);
        findViewById(R.id.topbar_decoration).setVisibility(View.GONE);
        leftBtn = findViewById(R.id.main_topbar_left);
        leftBtn.setImageResource(R.drawable.topbar_back_black);
        leftBtn.setOnClickListener(this);
        leftBtn.setVisibility(View.INVISIBLE);
        mRightBtn = findViewById(R.id.main_topbar_right);
        mRightBtn.setImageResource(R.drawable.icon_add);
        mRightBtn.setOnClickListener(this);
        mRigTexe = findViewById(R.id.main_topbar_right_text);
        mRigTexe.setTextColor(getResources().getColor(R.color.myTextColorBlack));
        mRigTexe.setOnClickListener(this);
    }

    /**
     * A rid of 0 means there is no right icon, so only the back arrow shows; any other value is
     * set as the right button's image and shown beside the back arrow. The right text view stays
     * invisible in both branches.
     */
    public void setTopbar(String title, int rid) {
        mTitle.setText(title);
        relativeLayout.setVisibility(View.VISIBLE);
        if (rid == 0) {
            mRightBtn.setVisibility(View.INVISIBLE);
            mRigTexe.setVisibility(View.INVISIBLE);
            leftBtn.setVisibility(View.VISIBLE);
        } else {
            leftBtn.setVisibility(View.VISIBLE);
            mRigTexe.setVisibility(View.INVISIBLE);
            mRightBtn.setVisibility(View.VISIBLE);
            mRightBtn.setImageResource(rid);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main_topbar_left:
                onBackPressed();
                break;
            case R.id.ll_ioca:
                // Before the details reply arrives there is no name or icon to pass on, so the tap
                // is ignored.
                if (groupData == null) {
                    break;
                }
                Intent intent = new Intent(this,GroupLocationActivity.class);
                intent.putExtra("deviceGroupId",deviceGroupId);
                intent.putExtra("name",groupData.getDevice_group_name());
                intent.putExtra("ioca",groupData.getDevice_model_icon());
                startActivity(intent);
                break;
            case R.id.ll_Disolver:
                // Outside taps cannot dismiss the dialog, so disbanding needs an explicit choice;
                // the request is sent only on confirm, and its outcome arrives as an event.
                new XPopup.Builder(this).dismissOnTouchOutside(false)
                        .asConfirm(getString(R.string.reminder),
                                getString(R.string.Are_you_sure_you_want_to_disband_this_group),
                                new OnConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        HttpDelegate.getInstance().deleteGroup(deviceGroupId);
                                    }
                                })
                        .bindLayout(R.layout.my_xpopup_confirm).show();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void BaseBulbEvent(BaseEventModel model) {
        // Code 4112 is dropped straight away; of the remaining codes only 32770 and 32771 are
        // acted on, and any other falls through the switch with no effect.
        if (model.getCode() == 4112) {
            return;
        }
         switch (model.getCode()){
            case 32770:
                // The event data is cast to a map and the group JSON is read from its
                // infoJsonObject key. Parsing finishes before the UI runnable is posted, so
                // groupData is already set when the runnable reads it.
                JSONObject object=((HashMap<String, JSONObject>) model.getData()).get("infoJsonObject");
                parseGroupDetails(object);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.with(GroupDetailsActivity.this)
                                .load(groupData.getDevice_model_icon())
                                .into(iv_applets_ioca);
                        tv_name.setText(groupData.getDevice_group_name());
                        // The count is the number of entries in the parsed list; for example, a
                        // list of three devices shows 3.
                        tv_grupoNum.setText(String.valueOf(groupData.list.size()));
                    }
                });

                break;
             case 32771:
                 runOnUiThread(new Runnable() {
                     @Override
                     public void run() {
                         ToastUtil.showLongToast(GroupDetailsActivity.this, getString(R.string.Disbanded_successfully));
                         // This screen is finished before MainActivity opens, so going back from
                         // there does not return to the disbanded group.
                         finish();
                         startActivity(new Intent(GroupDetailsActivity.this, MainActivity.class));
                     }
                 });
                 break;
        }
    }

    /**
     * Builds a fresh GroupData from the details JSON on each call, replacing any earlier one
     * rather than merging into it. String fields are copied key by key, and each element of the
     * list array becomes one GroupMpass, appended in array order.
     */
    private void parseGroupDetails(JSONObject parseObject) {
        groupData=new GroupData();
        groupData.setDevice_group_id(parseObject.getString("device_product_id"));
       groupData.setNetwork(parseObject.getString("network"));
       groupData.setDevice_model_icon(parseObject.getString("device_model_icon"));
       groupData.setDevice_group_id(parseObject.getString("device_group_id"));
       groupData.setDevice_group_name(parseObject.getString("device_group_name"));
        groupData.setMpaas_url(parseObject.getString("mpaas_url"));
        groupData.setMpass_url(parseObject.getString("mpass_url"));
        groupData.setRoom_id(parseObject.getString("room_id"));
        groupData.setRoom_name(parseObject.getString("room_name"));
        groupData.list=new ArrayList<>();
        JSONArray array = parseObject.getJSONArray("list");
        int arraySize = array.size();
        for (int i = 0; i < arraySize; i++) {
            JSONObject object = array.getJSONObject(i);
            GroupData.GroupMpass groupMpass=new GroupData.GroupMpass();
            groupMpass.setDevice_id(object.getString("device_id"));
            groupMpass.setDevice_key(object.getString("device_key"));
            groupMpass.setDevice_name(object.getString("device_name"));
            groupMpass.setIp(object.getString("ip"));
            groupMpass.setIs_online(object.getString("is_online"));
            groupMpass.setIs_online_update_time(object.getString("is_online_update_time"));
            groupMpass.setPort(object.getString("port"));
            groupData.list.add(groupMpass);
        }
    }
}
