/*
 * Shows the About screen: the app version, a rate-us link, a new-version check, and the privacy
 * and terms pages in a four-row list. On creation it sends two requests, a latest-version request
 * and a privacy-agreement request, whose replies both arrive in onResponse and are told apart by
 * URL. The version reply stores the version fields and rebuilds the list, so row 1 can show an
 * update dot and open the update dialog. The agreement reply is parsed and stored for rows 2 and 3
 * to read later.
 */
package com.sydanor.app.Fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.sydanor.app.Activity.MainActivity;
import com.sydanor.app.Activity.SpeakerActivity;
import com.sydanor.app.Bean.UserBean;
import com.sydanor.app.Bean.UserVer;
import com.sydanor.app.Global.Constants;
import com.sydanor.app.Global.Globals;
import com.sydanor.app.Network.Http.HttpManager;
import com.sydanor.app.R;
import com.sydanor.app.Utils.AppUtil;
import com.sydanor.app.Utils.MyLogUtil;
import com.sydanor.app.Utils.MySpUtil;
import com.sydanor.app.Utils.ToastUtil;
import com.sydanor.app.Utils.dialog.VersionUpdateDialog;
import com.sydanor.app.Utils.language.LocaleUt;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import pers.julio.notepad.PageSwitcher.Base.BaseFragmentNew;
import pers.julio.notepad.RecyclerView.Base.BaseViewHolder;
import pers.julio.notepad.RecyclerView.Base.MyBaseAdapter;
import pers.julio.notepad.RecyclerView.Bean.BaseItemBean;
import pers.julio.notepad.SuperUtils.ToastUtils;

public class AboutFrag extends BaseFragmentNew implements HttpManager.HttpCallback {

    /**
     * The dialog is created on first use and then reused by every later Dialog call.
     */
    private VersionUpdateDialog mVersionUpdateDialog;
    private TextView tv_app_edition;
    /**
     * These fields are filled by the version reply. Until that reply arrives, desc and
     * download_url are null.
     */
    private String version, download_url, desc;
    private MainActivity parent;
    private int version_code;

    @Override
    protected void OnLazyLoadOnlyOnce() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast requires this fragment to be hosted by MainActivity.
        parent = ((MainActivity) mActivity);
        parent.setTopbar(getString(R.string.about), 0);
        parent.setTabMain(false);

        // Both requests are sent before the list is first built. That first build uses the
        // installed version code, so the update dot stays hidden until the version reply triggers
        // a second build.
        appUpgradeCheckNEW("com.sydanor.app", AppUtil.getAppVersionName(mActivity));
        getData();
        int versionCode = AppUtil.getAppVersionCode(mActivity);
        initRecyclerView(versionCode);

    }

    /**
     * Each call creates a new adapter. versionCode2 is the latest version code to compare with the
     * installed one: first the installed code itself, then the server's version_code.
     */
    private void initRecyclerView(int versionCode2) {
        String versionName = AppUtil.getAppVersionName(mActivity);

        tv_app_edition = mRootView.findViewById(R.id.tv_app_edition);
        tv_app_edition.setText("SydaNor App " + versionName);

        RecyclerView recyclerView =
                mRootView.findViewById(R.id.rv_about_list);

        LinearLayoutManager manager = new LinearLayoutManager(parent);
        recyclerView.setLayoutManager(manager);

        // The order of the items sets their positions, and the click handler below branches on
        // positions 0 to 3, so reordering the list means updating those branches too.
        ArrayList<BaseItemBean> list = new ArrayList<>();
        list.add(BaseItemBean.builder(mActivity)
                .setKey(getString(R.string.encourage_us))
                .build());
        list.add(BaseItemBean.builder(mActivity)
                .setKey(getString(R.string.new_version_detection))
                .setValue(versionName)
                .build());
        list.add(BaseItemBean.builder(mActivity)
                .setKey(getString(R.string.privacy))
                .build());
        list.add(BaseItemBean.builder(mActivity)
                .setKey(getString(R.string.User_service_agreement))
                .build());

        // The privacy and terms URLs come from stored preferences, read when their row is tapped.
        recyclerView.setAdapter(new MyBaseAdapter<BaseItemBean>(mActivity,
                R.layout.left_menu_list_item_new, list, false) {

            @Override
            public void bindViewHolder(BaseViewHolder holder, BaseItemBean bean, final int position) {

                holder.setTextView(R.id.menu_item, bean.Value);
                holder.setImageView(R.id.menu_item_left_img, bean.Logo);
                holder.setTextView(R.id.menu_item_title, bean.Key);
                // Row 1 is the version row. For example, with the app at code 12 and the server
                // reporting 13, the dot is shown; if the server reports 12, it is hidden.
                if (position==1) {
                    if (versionCode2 > AppUtil.getAppVersionCode(mActivity)) {
                        holder.setVisibility(R.id.tv_source_dian,View.VISIBLE);
                    } else {
                        holder.setVisibility(R.id.tv_source_dian,View.GONE);
                    }
                }

            holder.setClickListener(R.id.layout_menu_item,new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        // Row 0 opens the app's Google Play page with an ACTION_VIEW intent.
                        if (position == 0) {
                            //去google play 评分
                            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.sydanor.app");
                            Intent brow = new Intent();
                            brow.setAction("android.intent.action.VIEW");
                            brow.setData(uri);
                            mActivity.startActivity(brow);
                        } else if (position == 1) {
                            //版本检测

                            if (versionCode2 <= AppUtil.getAppVersionCode(mActivity)) {

                                ToastUtil.showLongToast(mActivity, getString(R.string.It_is_currently_the_latest_version));
                                return;
                            }
                            // Uses the desc and download_url saved from the most recent version
                            // reply.
                            Dialog(desc, download_url);


                        } else if (position == 2) {
                            //隐私政策
                            Intent intent = new Intent(mActivity, SpeakerActivity.class);

                            Bundle bundle = new Bundle();
                            bundle.putString("url", MySpUtil.GetUserVer(mActivity).mUrlPrivacy);
                            bundle.putString("title", getString(R.string.Privacy_policy));


                            // The URL and title are nested in a Bundle that is stored under the
                            // extra "bundle", not placed directly in the intent.
                            intent.putExtra("bundle", bundle);

                            startActivity(intent);

                        } else if (position == 3) {
                            //用户服务协议
                            Intent intent = new Intent(mActivity, SpeakerActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("url", MySpUtil.GetUserVer(mActivity).mUrlTerm);
                            bundle.putString("title", getString(R.string.User_service_agreement));

                            intent.putExtra("bundle", bundle);
                            startActivity(intent);
                        }
                    }
                });
            }
        });

    }

    /**
     * The version parameter is the version name; the server replies with a numeric version_code,
     * which is what the comparisons use.
     */
    private void appUpgradeCheckNEW(String package_name, String version) {
        Map<String, String> option = new HashMap<>();
        option.put("package_name", package_name);
        option.put("version", version);
        option.put("lang", LocaleUt.getLanguage(mActivity));
        Log.e("app获取最新版本", "app获取最新版本参数    " + option.toString());
        HttpManager.getInstance().GetNew(Constants.GET_THE_LATEST_VERSION, option, this);


    }

    public void Dialog(String desc, final String download_url) {
        // Both button listeners are set again on each call, replacing the old ones, so the confirm
        // button always opens the download_url passed to this call.
        if (mVersionUpdateDialog == null) {
            mVersionUpdateDialog = VersionUpdateDialog.showDialog(mActivity);
        }
        TextView tv_cancel = mVersionUpdateDialog.findViewById(R.id.tv_version_cancel);
        TextView tv_determine = mVersionUpdateDialog.findViewById(R.id.tv_version_determine);
        TextView tv_Update_content = mVersionUpdateDialog.findViewById(R.id.tv_Update_content);
        // Windows line endings in the server text are turned into plain newlines before display.
        tv_Update_content.setText(desc.replace("\r\n", "\n"));
        //取消按钮，添加取消事件
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mVersionUpdateDialog.dismiss();
            }
        });
        //确定按钮，添加确定按钮事件
        tv_determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog is dismissed before the browser opens, so it is not left showing when
                // the user returns.
                mVersionUpdateDialog.dismiss();


                Uri uri = Uri.parse(download_url);
                Intent brow = new Intent();
                brow.setAction("android.intent.action.VIEW");
                brow.setData(uri);
                mActivity.startActivity(brow);


            }
        });
        //显示弹窗
        mVersionUpdateDialog.show();
    }

    @Override
    protected int setContentView() {
        return R.layout.fragment_about;
    }

    @Override
    protected void HandleFragmentVisible(boolean visible) {
    }

    private void getData() {
        //用户信息
        String token = "";
        final UserBean userBean = MySpUtil.getUser(mActivity);
        if (userBean != null) {
            token = userBean.getToken();
        }
        Map<String, String> option = new HashMap<>();
        option.put("package_name", "com.sydanor.app");
        option.put("lang", LocaleUt.getLanguage(mActivity));
        Log.e("用户隐私协议", "用户隐私协议参数: " + option);
        // The token is added only when a stored user exists and its token is not empty; otherwise
        // the request goes without one.
        if (!token.equals("")) {
            option.put("token", token);
        }
        HttpManager.getInstance().GetNew(Constants.URL_PRIVACY_AGREEMENT, option, this);
    }


    @Override
    public void onResponse(String url, String code, final String des, JSONObject info) {
        MyLogUtil.e("版本更新", "ReqUrl= " + url + "\n" +
                "Code= " + code + ", des= " + des + "\n" + "info= " + JSONObject.toJSONString(info));
        // A code other than "1" in either reply shows the server's message and skips all handling
        // below.
        if (!code.equals("1")) {
            ToastUtils.showToastNew(mActivity,des, 0);
            return;
        }

        // Replies are told apart by whether their URL contains the request constant. A version
        // reply and an agreement reply never share this callback call.
        if (url.contains(Constants.GET_THE_LATEST_VERSION)) {
            version_code = info.getInteger("version_code");
            version = info.getString("version");
            download_url = info.getString("download_url");
            desc = info.getString("desc");
            // The list rebuild is posted with runOnUiThread, so it runs on the main thread
            // whichever thread delivers the callback.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initRecyclerView(version_code);
                }
            });
        }

        if (url.contains(Constants.URL_PRIVACY_AGREEMENT)) {

            UserVer userVer = new UserVer();
            userVer.parseUserVer(info);
            // The parsed result is kept in Globals.USER_VER and stored, where the About rows read
            // their URLs.
            Globals.USER_VER = userVer;
            MySpUtil.SaveUserVer(mActivity, userVer);
        }
    }

    @Override
    public void onFailure(String url, IOException e) {
        // Failures are not shown as a toast while the activity is not in the foreground.
        if (!parent.isForeground(mActivity))
            return;
        ToastUtils.showToastNew(mActivity, getString(R.string.action_failed), 0);
    }

}
