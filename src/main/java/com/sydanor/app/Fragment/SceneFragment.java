/*
 * Lists saved scenes from SceneManager, lets the user run, open or delete a scene, and reads scene
 * list replies from the event bus. On creation it registers for bus events, asks HttpDelegate for
 * the scene list, builds the adapter over the manager's list and refreshes. Resume refreshes
 * again. Running a scene performs each linked device's action and, for two product types, also
 * sends an on/off TCP command through the hosting MainActivity.
 */
package com.sydanor.app.Fragment;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sydanor.app.Activity.MainActivity;
import com.sydanor.app.Activity.SceneItemActivity;
import com.sydanor.app.Adapter.SceneAdapter;
import com.sydanor.app.Bean.New.BaseDevice;
import com.sydanor.app.Bean.SceneBean;
import com.sydanor.app.Bean.SceneDevice;
import com.sydanor.app.Bean.SceneListData;
import com.sydanor.app.Event.BaseEventModel;
import com.sydanor.app.Event.BulbEvent;
import com.sydanor.app.Network.Http.HttpDelegate;
import com.sydanor.app.R;
import com.sydanor.app.Utils.SceneManager;
import com.sydanor.app.Utils.ToastUtil;
import com.sydanor.app.Utils.Utils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pers.julio.notepad.PageSwitcher.Base.BaseFragmentNew;

public class SceneFragment extends BaseFragmentNew implements
        SceneAdapter.OnClickEventListener {
    private RecyclerView mRecyclerView;
    private ArrayList<SceneBean> scenes;
    /**
     * Assigned in onActivityCreated before initRecyclerView, which uses it for the layout manager.
     */
    private MainActivity parent;
    private SceneAdapter mSceneAdapter;

    @Override
    protected void HandleFragmentVisible(boolean isFragmentVisible) {

    }


    @Override
    protected void OnLazyLoadOnlyOnce() {

    }

    @Override
    protected int setContentView() {
        return R.layout.fragment_scene;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Notifies before refresh, which notifies again when the user is logged in.
        mSceneAdapter.notifyDataSetChanged();
        refresh();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        parent = (MainActivity) mActivity;
        parent.setTopbar("SydaNor");
        BulbEvent.register(this);
        HttpDelegate.getInstance().getCcenelist();
        initRecyclerView();
        refresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registration in onActivityCreated.
        BulbEvent.unregister(this);
    }

    private void initRecyclerView() {
        // This first load uses the reloading getter; later refreshes use getSceneList.
        scenes = SceneManager.shareInstance().getSceneListWithReload(getContext());
        mRecyclerView = mRootView.findViewById(R.id.rv_secne_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(parent));
        mSceneAdapter = new SceneAdapter(mActivity, R.layout.scene_item, scenes, this);
        mRecyclerView.setAdapter(mSceneAdapter);
    }

    public void refresh() {
        // When logged out, the manager is marked for reload and a login hint is shown; the list is
        // left as it is.
        if (Utils.isLogin(mActivity)) {
            scenes = SceneManager.shareInstance().getSceneList(this.parent);
            if (null != mSceneAdapter) {
                mSceneAdapter.notifyDataSetChanged();
            }
        } else {
            SceneManager.shareInstance().setShouldReload(true);
            ToastUtil.showToast(mActivity, getString(R.string.tips_login_frist));
        }
    }


    @Override
    public void onSceneItemRename(int pos) {

    }

    @Override
    public void onSceneItemRemove(int pos) {
        XPopup.Builder builder = new XPopup.Builder(mActivity)
                .dismissOnTouchOutside(false);
        builder.asConfirm("", getString(R.string.confirm_remove_scene),
                new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // The scene id is read from scenes at confirm time, using the position
                        // captured when the dialog opened.
                        SceneManager.shareInstance().removeScene(mActivity, scenes.get(pos).getSceneId());
                        if (mSceneAdapter != null) {
                            mSceneAdapter.notifyDataSetChanged();
                        }
                    }
                }).bindLayout(R.layout.my_xpopup_confirm).show();
    }

    @Override
    public void onSceneItemClicked(int pos) {
        Intent intent = new Intent();
        intent.setClass(parent, SceneItemActivity.class);
        Bundle bundle = new Bundle();
        // The position is nested in a bundle stored under the "bundle" extra, so SceneItemActivity
        // has to read it from that bundle.
        bundle.putInt("position", pos);
        intent.putExtra("bundle", bundle);
        startActivity(intent);
    }

    @Override
    public void onSceneItemLongClicked(int pos) {

    }

    @Override
    public void onSceneActionStart(int pos, boolean isOn) {
        ArrayList<SceneDevice> devices = scenes.get(pos).getDevices();

        // A null or empty device list shows a "nothing to run" hint instead.
        if (devices != null && devices.size() > 0) {

            for (SceneDevice sceneDevice : devices) {

                // A device whose bean type is 0 stops the whole run with a hint. Devices earlier
                // in the list have already acted, and the executed toast is not shown.
                if (sceneDevice.getDeviceBean().getType() == 0) {
                    ToastUtil.showToast(mActivity, getString(R.string.Select_the_action_you_want_to_perform));
                    return;
                }

                // Deleted entries, and entries without a live device, are skipped without any
                // message.
                if (sceneDevice.isDeleted()) {
                    continue;
                }
                BaseDevice device = sceneDevice.getDevice();

                if (device == null) {
                    continue;
                }

                device.performAction(sceneDevice.getDeviceBean());

                String clientId = device.getProductType();
                // The current time in milliseconds, as text, serves as the message id.
                String msgid = String.valueOf(System.currentTimeMillis());

                // Product types "00" and "02" also get a TCP command of type 3 that sets attribute
                // 1 to 255 when isOn and to 0 otherwise.
                if (clientId.equals("00") || clientId.equals("02")) {

                    if (isOn)
                        parent.SendTcp(device, 3, msgid, "{\"attr\":[1],\"data\":{\"1\":255}}");
                    else
                        parent.SendTcp(device, 3, msgid, "{\"attr\":[1],\"data\":{\"1\":0}}");

                }

            }

            // Shown after the loop even when every device was skipped.
            ToastUtil.showToast(mActivity, R.string.action_executed);

        } else {
            ToastUtil.showToast(mActivity, getString(R.string.ThereIsNoExecutableEquipment));
        }
    }

    @Override
    public void onSceneActionPerform() {

    }


    //	根据事件类型，处理相应逻辑
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void BaseBulbEvent(BaseEventModel EventModel) {
        switch (EventModel.getCode()) {
            case 24577:

                // Expects a map whose infoJsonObject entry holds a "list" array; if either is
                // missing, the loop below throws.
                HashMap<String, Object> SceneData = (HashMap<String, Object>) EventModel.getData();

                JSONObject infoJsonObject = (JSONObject) SceneData.get("infoJsonObject");
                JSONArray jsonArray = infoJsonObject.getJSONArray("list");
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject tmp = jsonArray.getJSONObject(i);
                    // Null entries are skipped. Each other entry is passed as JSON text to the
                    // parseDevInfo method of a new SceneListData.
                    if (tmp != null) {
                        SceneListData sceneListData = new SceneListData();
                        sceneListData.parseDevInfo(JSONObject.toJSONString(tmp));
                    }
                }

                break;
        }
    }

}
