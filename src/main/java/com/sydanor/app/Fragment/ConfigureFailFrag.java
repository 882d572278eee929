/*
 * Shows the failure page after provisioning. The title and description come from the fragment
 * arguments when given, and the stored list of devices added without network is reset to an empty
 * list. The page offers three actions: exit to the main page, restart provisioning from page
 * "Category", or open the help page in SpeakerActivity.
 */
package com.sydanor.app.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.sydanor.app.Activity.MainActivity;
import com.sydanor.app.Activity.SpeakerActivity;
import com.sydanor.app.Activity.SplashActivity;
import com.sydanor.app.Base.BleDelegate;
import com.sydanor.app.Global.Constants;
import com.sydanor.app.Global.Globals;
import com.sydanor.app.R;
import com.sydanor.app.Utils.MySpUtil;
import com.sydanor.app.Utils.language.LocaleUt;

import java.util.ArrayList;

import pers.julio.notepad.PageSwitcher.Base.BaseFragmentNew;
import pers.julio.notepad.PageSwitcher.Bean.PageAnim;

public class ConfigureFailFrag extends BaseFragmentNew implements View.OnClickListener {

    private MainActivity parent;
    private String mDeviceId, mTitle, mDesc;

    @Override
    protected int setContentView() {
        return R.layout.frag_configure_fail;
    }

    @Override
    protected void OnLazyLoadOnlyOnce() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        parent = (MainActivity) mActivity;
        parent.setTabMain(false);

        Bundle arguments = getArguments();
        // Arguments are optional here, and a missing "title" or "desc" leaves the layout's own
        // text in place.
        if (arguments != null) {
            mDeviceId = arguments.getString("device_id");//设备ID
            mTitle = arguments.getString("title");//标题
            mDesc = arguments.getString("desc");
        }

        if (mTitle != null)
            ((TextView) mRootView.findViewById(R.id.configure_fail_title)).setText(mTitle);
        if (mDesc != null)
            ((TextView) mRootView.findViewById(R.id.configure_fail_tips)).setText(mDesc);

        mRootView.findViewById(R.id.exit_configure).setOnClickListener(this);
        mRootView.findViewById(R.id.restart_configure).setOnClickListener(this);
        mRootView.findViewById(R.id.configure_fail_for_help).setOnClickListener(this);
        ArrayList<String> emptyList = new ArrayList<>();
        //在配网失败界面通知。清空配网失败设备缓存。
        String ret = "{\"list\":"+JSONObject.toJSONString(emptyList)+"}";
        Log.e("无网测试", "11111111111111: "+ret );
        MySpUtil.SaveThereIsNoNetworkDevice(mActivity,ret);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exit_configure:
                parent.BackToMainPage();
                break;
            case R.id.restart_configure:
                // Restarting sets the global configuring flag and resumes BLE scanning before
                // returning to page "Category".
                Globals.IsConfiguring = true;
                BleDelegate.getInstance().setPauseScan(false);
                gotoPage("Category", null, PageAnim.slide);
                break;
            case R.id.configure_fail_for_help:    //点击帮助
                 // Help works only for a logged-in user, and otherwise the tap does nothing.
                 if ( MySpUtil.getUser(mActivity) ==null)
                    return;
                int speakerIndex  = 22;
                String url = SplashActivity.HTTP_SERVER + "/web/app/faq?lang=" + LocaleUt.getLanguage(mActivity) + "&token=" ;
                // Slot 22 of SPEAKER_URL is overwritten with the FAQ URL, built from the server
                // address and app language. The same index and URL are passed to SpeakerActivity
                // in a Bundle stored under the extra "bundle".
                Constants.SPEAKER_URL[speakerIndex] = url;
                Intent intent = new Intent();
                intent.setClass(mActivity, SpeakerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("speakerIndex", speakerIndex);
                bundle.putString("url", url);
                intent.putExtra("bundle", bundle);
                startActivity(intent);
                break;

        }
    }

    @Override
    protected void HandleFragmentVisible(boolean isVisible) {

    }
}
