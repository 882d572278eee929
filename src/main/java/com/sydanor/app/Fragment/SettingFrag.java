/*
 * Builds the settings screen inside MainActivity: a two-row list for clearing the cache and
 * opening network checks, two toggles stored in preferences, and a logout button. When the
 * activity is created, the fragment sets the activity's top bar, hides the main tab state and
 * wires every view. The list rows are told apart by adapter position. Logout goes through a
 * confirm popup that wipes stored user, bind and share data and the device list before moving to
 * the login page.
 */
package com.sydanor.app.Fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.sydanor.app.Activity.MainActivity;
import com.sydanor.app.Bean.UserBean;
import com.sydanor.app.Device.DeviceManager;
import com.sydanor.app.R;
import com.sydanor.app.Utils.CacheUtil;
import com.sydanor.app.Utils.MySpUtil;
import com.sydanor.app.Utils.ToastUtil;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

import java.util.ArrayList;

import pers.julio.notepad.PageSwitcher.Base.BaseFragmentNew;
import pers.julio.notepad.PageSwitcher.Bean.PageAnim;
import pers.julio.notepad.RecyclerView.Base.BaseViewHolder;
import pers.julio.notepad.RecyclerView.Base.MyBaseAdapter;
import pers.julio.notepad.RecyclerView.Bean.BaseItemBean;
import pers.julio.notepad.RecyclerView.Bean.DividerBean;
import pers.julio.notepad.RecyclerView.Utils.ColorUtil;

public class SettingFrag extends BaseFragmentNew implements View.OnClickListener {

    /**
     * Three string resource ids for language labels, in the order English, simplified Chinese,
     * traditional Chinese.
     */
    private final int[] NAME = new int[]{R.string.language_english, R.string.language_simplified_chinese, R.string.language_traditional_chinese};

    private MainActivity parent;
    private TextView account;

    @Override
    protected int setContentView() {
        return R.layout.fragment_setting;
    }

    @Override
    protected void OnLazyLoadOnlyOnce() {

    }

    @Override
    protected void HandleFragmentVisible(boolean b) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fragment must be hosted by MainActivity or this cast throws; parent has to be set
        // before initRecyclerView, since the adapter, toasts and dividers all use it.
        parent = ((MainActivity) mActivity);
        parent.setTopbar(parent.getString(R.string.settings), 0);
        parent.setTabMain(false);
        initRecyclerView();
    }

    private void initRecyclerView() {
        getResources().getColor(R.color.myGrayLight);

        RecyclerView recyclerView = mRootView.findViewById(R.id.setting_functions);
        recyclerView.setLayoutManager(new LinearLayoutManager(parent));

        mRootView.findViewById(R.id.tv_log_out).setOnClickListener(this);
        account = mRootView.findViewById(R.id.account_label);

        // Fallback shown in the cache row if measuring the cache size throws.
        String cacheSize = "0KB";
        try {
            cacheSize = CacheUtil.getTotalCacheSize(mActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayList<BaseItemBean> listFunc = new ArrayList<BaseItemBean>();
        // Clicks are dispatched by list position, not by the id set here, so row 0 must stay the
        // cache row and row 1 the network row.
        listFunc.add(BaseItemBean.builder(parent).setId(0).setKey(R.string.cache_clean).setValue(cacheSize).build());
        listFunc.add(BaseItemBean.builder(parent).setId(1).setKey(R.string.check_network).build());
        recyclerView.setAdapter(new MyBaseAdapter<BaseItemBean>(parent, R.layout.item_setting_fun, listFunc, false) {
            @Override
            public void bindViewHolder(BaseViewHolder holder, BaseItemBean item, final int pos) {
                holder.setTextView(R.id.setting_title, item.Key);
                holder.setTextView(R.id.setting_state, item.Value);
                holder.setClickListener(R.id.setting_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // pos is the adapter position captured when the row was bound; it selects
                        // the action.
                        switch (pos) {
                            case 0:     // 清除缓存
                                // The toast is shown before clearing starts, so it appears even if
                                // the clearing calls take a while.
                                ToastUtil.showToast(parent, R.string.cache_cleaned);
                                CacheUtil.clearAllCache(mActivity);
                                MySpUtil.CleanAppCaches(parent);
                                // The item is updated too, so a later rebind of this row shows
                                // the cleared size.
                                item.Value = "0K";
                                holder.setTextView(R.id.setting_state, "0K");
                                break;
                            case 1:     // 网络检测
                                // Opens the page registered under this name, with a slide
                                // animation and no extra data.
                                gotoPage("NetworkMonitoring", null, PageAnim.slide);
                                break;
                        }
                    }
                });
            }
        });


        ToggleButton toggleButton = mRootView.findViewById(R.id.tb_shock); // 开关
        // The stored state is applied before the listener is attached, so this initial setChecked
        // does not write the value back.
        toggleButton.setChecked(MySpUtil.getIsVibrationFeedback(mActivity)); // 是否开启震动反馈
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MySpUtil.putIsVibrationFeedback(mActivity, isChecked);
            }
        });

        ToggleButton tb_join_blacklist = mRootView.findViewById(R.id.tb_join_blacklist); // 开关
        tb_join_blacklist.setChecked(MySpUtil.getIsScanningEquipment(mActivity)); // 是否扫描设备
        tb_join_blacklist.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the option on is saved at once; turning it off first asks for
                // confirmation.
                if (isChecked) {
                    MySpUtil.putIsScanningEquipment(mActivity, true);
                } else {
                    // 关闭前先确认，确认后重新打开
                    ConfirmPopupView popup = new XPopup.Builder(mActivity).dismissOnTouchOutside(false)
                            .asConfirm(getString(R.string.reminder), getString(R.string.Turn_on_this_option),
                                    new OnConfirmListener() {
                                        @Override
                                        public void onConfirm() {
                                            // Flips the toggle back on, which runs this listener
                                            // again through the checked branch, so true is saved
                                            // there as well as on the next line.
                                            tb_join_blacklist.setChecked(true);
                                            MySpUtil.putIsScanningEquipment(mActivity, true);
                                        }
                                    }, new OnCancelListener() {
                                        @Override
                                        public void onCancel() {
                                            // Cancel keeps the toggle off and stores false.
                                            MySpUtil.putIsScanningEquipment(mActivity, false);
                                        }
                                    });
                    // Uses the app's own confirm layout in place of the library's default.
                    popup.bindLayout(R.layout.my_xpopup_confirm);
                    popup.show();
                }
            }
        });
    }


    /**
     * Makes one divider per list item. Item index 1 gets a 20 dp divider with zeros for the last
     * two arguments; every other item gets a 1 dp divider with 20 dp as the third argument. For
     * the two-item list this gives [1 dp, 20 dp, 0] then [20 dp, 0, 0], all in the light gray
     * colour.
     */
    private ArrayList<DividerBean> getDividers(ArrayList<BaseItemBean> listFunc) {
        ArrayList<DividerBean> dividerList = new ArrayList<DividerBean>();

        int colorD = getResources().getColor(R.color.myGrayLight);
        for (int i = 0, length = listFunc.size(); i < length; i++) {
            // 第二项使用较粗的通栏分割线
            if (i == 1) {
                dividerList.add(new DividerBean(ColorUtil.dp2px(parent, 20), colorD, 0, 0));
            } else {
                dividerList.add(new DividerBean(ColorUtil.dp2px(parent, 1), colorD, ColorUtil.dp2px(parent, 20), 0));
            }
        }
        return dividerList;
    }

    /**
     * Asks for confirmation with cancel and confirm labels; no cancel listener is passed, so
     * cancelling only closes the popup.
     */
    public void ShowLogout() {
        ConfirmPopupView popupView = new XPopup.Builder(mActivity).dismissOnTouchOutside(false)
                .asConfirm(getString(R.string.reminder), getString(R.string.logout_title), getString(R.string.but_cancel),
                        getString(R.string.confirm), new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // Removes the stored user entries under these keys before the bind
                                // and share lists and the device list are reset.
                                MySpUtil.removeItem(mActivity, "keyUser", "keyUserData");
                                Toast.makeText(mActivity, getString(R.string.logout_ok), Toast.LENGTH_SHORT).show();
                                MySpUtil.SaveBindListInfo(mActivity, JSON.parseObject(""));
                                MySpUtil.SaveShareListInfo(mActivity, JSON.parseObject(""));
                                DeviceManager.getInstance().clearDeviceList();
                                // An eleven-field user with every field empty is written to both
                                // the main and the backup user store, replacing the previous
                                // account.
                                UserBean user = new UserBean("", "", "", "", "", "", "", "", "", "", "");
                                MySpUtil.putUser(mActivity, user);
                                MySpUtil.putUserBackup(mActivity, user);
                                // After moving to the login page, the main tab state that was
                                // turned off on entry is turned back on.
                                gotoPage("Login", null, PageAnim.slide);
                                parent.setTabMain(true);
                            }
                        }, null, false);
        popupView.bindLayout(R.layout.my_xpopup_confirm);
        popupView.show();
    }

    @Override
    public void onClick(View view) {
        // tv_log_out is the only view that has this fragment registered as its click listener.
        switch (view.getId()) {
            case R.id.tv_log_out:
                UserBean user = MySpUtil.getUser(mActivity);
                // With no stored user there is nothing to log out, so a long toast asks the user
                // to log in and no popup is shown.
                if (user == null) {
                    ToastUtil.showLongToast(mActivity, getString(R.string.Please_log_in_first));
                    return;
                }
                ShowLogout();
                break;
        }
    }
}
