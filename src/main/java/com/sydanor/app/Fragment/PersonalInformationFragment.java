/*
 * Shows and edits the signed-in user's account details. onActivityCreated sets the top bar and
 * calls HttpDelegate.getUserInformation. initControl then fills the avatar, nickname, email and
 * authorization code from the user stored by MySpUtil, and registers this fragment as the click
 * listener for each interactive row. onClick dispatches by view id to the copy, show/hide,
 * change-password, nickname, avatar and cancellation actions. The last three open dialogs whose
 * confirm buttons call HttpDelegate or parent.selFromAlbum, and no call result is handled in this
 * class.
 */
package com.sydanor.app.Fragment;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.sydanor.app.Activity.MainActivity;
import com.sydanor.app.Bean.UserBean;
import com.sydanor.app.Network.Http.HttpDelegate;
import com.sydanor.app.R;
import com.sydanor.app.Utils.MySpUtil;
import com.sydanor.app.Utils.ToastUtil;
import com.sydanor.app.Utils.dialog.ChangeNicknameDialog;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.tbruyelle.rxpermissions2.Permission;

import de.hdodenhof.circleimageview.CircleImageView;

import pers.julio.notepad.PageSwitcher.Base.BaseFragmentNew;
import pers.julio.notepad.PageSwitcher.Bean.PageAnim;
import pers.julio.notepad.SuperUtils.RxPermissionsUtil;

public class PersonalInformationFragment extends BaseFragmentNew implements View.OnClickListener {

    CircleImageView user_profile;
    ImageView iv_password_hidden;
    TextView tv_authorizationCode;
    TextView tv_copy;
    private MainActivity parent;
    private ChangeNicknameDialog mChangeNicknameDialog;
    /**
     * True while the authorization code is shown in plain text; it starts false, so the first tap
     * on the eye icon reveals the code.
     */
    private boolean mPassword = false;



    @Override
    protected void OnLazyLoadOnlyOnce() {
    }

    @Override
    protected void HandleFragmentVisible(boolean visible) {
        // Re-applies the account title whenever the base class reports the fragment visible, since
        // onActivityCreated sets it only once.
        if (visible) {
            parent.setTopbar(getString(R.string.account_number), 0);
        }
    }

    @Override
    protected int setContentView() {
        return R.layout.fragment_personal_information;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        parent=(MainActivity)mActivity;
        parent.setTopbar(getString(R.string.account_number), 0);
        parent.setTabMain(false);
        // Sent before initControl runs, but the views below read MySpUtil's stored user, and
        // nothing here reapplies them after this call.
        HttpDelegate.getInstance().getUserInformation();
        initControl();
    }



    public void initControl() {
        mRootView.findViewById(R.id.ll_safe_setting_password).setOnClickListener(this);//安全设置
        user_profile = mRootView.findViewById(R.id.user_profile);//用户头像
        TextView tv_nickname = mRootView.findViewById(R.id.tv_nickname);//昵称
        TextView tv_mailbox = mRootView.findViewById(R.id.tv_mailbox);//邮箱
        tv_authorizationCode = mRootView.findViewById(R.id.tv_authorizationCode);//授权码
        iv_password_hidden = mRootView.findViewById(R.id.iv_password_hidden);//密码隐藏
        iv_password_hidden.setOnClickListener(this);



        mRootView.findViewById(R.id.ll_mailbox).setOnClickListener(this);//邮箱
        tv_copy = mRootView.findViewById(R.id.tv_copy);//复制
        tv_copy.setOnClickListener(this);

        mRootView.findViewById(R.id.ll_cancellation).setOnClickListener(this);//注销账号
        mRootView.findViewById(R.id.ll_newName).setOnClickListener(this);
        LinearLayout ll_newPassword=mRootView.findViewById(R.id.ll_newPassword);
        ll_newPassword.setOnClickListener(this);



        // Every field below comes from this stored user as it stands now; a later change to it is
        // not reflected until initControl runs again.
        UserBean user = MySpUtil.getUser(mActivity);
        //加载用户信息
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.header)
                .error(R.drawable.header);
        Glide.with(mActivity).load(user.getAvatar()).apply(options).into(user_profile);

        tv_nickname.setText(user.getNickname());
        // Only a null email shows the Unbound text; any other value, including an empty string, is
        // displayed as is.
        if(user.getEmail()==null){
            tv_mailbox.setText(getString(R.string.Unbound));

        }else {
            tv_mailbox.setText(user.getEmail());
        }
        tv_authorizationCode.setText(user.getAuth_code());

        String is_third_party = user.getIs_third_party();
        Log.e("测试登陆返回值",  "initControl:      "+is_third_party);
        // Only the exact value "1" hides the change-password row; every other value shows it.
        if (is_third_party.equals("1")) {
            ll_newPassword.setVisibility(View.GONE);
        }else {
            ll_newPassword.setVisibility(View.VISIBLE);
        }





    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_safe_setting_password://安全设置（头像点击）
                ShowChangeProfile();
                break;
            case R.id.ll_cancellation://注销账号
                AccountCancellation();

                break;
            case R.id.tv_copy://复制

                // Copies the trimmed code as plain text with a null clip label, then confirms with
                // a toast.
                ClipboardManager cm = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                // 将文本内容放到系统剪贴板里。
                cm.setPrimaryClip(ClipData.newPlainText(null, tv_authorizationCode.getText().toString().trim()));
                ToastUtil.showLongToast(mActivity, getString(R.string.copy));
                break;
            case R.id.ll_newName://修改昵称

                nicknameDialog();
                break;
            case R.id.ll_newPassword://修改密码
                UserBean user = MySpUtil.getUser(mActivity);
                // Changing the password needs a bound email, so a null or empty email shows a
                // toast instead of opening the ChangePassword page.
                if(user.getEmail()==null||user.getEmail().equals("")){
                    ToastUtil.showLongToast(mActivity,getString(R.string.This_account_is_not_bound_with_a_mailbox));
                }else {
                    gotoPage("ChangePassword",null, PageAnim.slide);
                }
                break;
            case R.id.iv_password_hidden://密码隐藏
                // Flips between plain text with the passwordisnotvisible icon and masked text with
                // the password_accordingto icon, keeping mPassword in step.
                if (!mPassword) {
                    mPassword = true;
                    tv_authorizationCode.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    iv_password_hidden.setImageResource(R.drawable.passwordisnotvisible);
                } else if (mPassword) {
                    mPassword = false;
                    tv_authorizationCode.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    iv_password_hidden.setImageResource(R.drawable.password_accordingto);
                }
                break;
        }
    }

    /*
     * @修改头像
     * */
    public void ShowChangeProfile() {
        // Outside taps do not dismiss the dialog, so the user must press a button; only confirm
        // continues to the storage permission request.
        new XPopup.Builder(mActivity)
                .dismissOnTouchOutside(false)
                .asConfirm(getString(R.string.reminder), getString(R.string.change_the_avatar), new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        requestWriteStoragePermission();

                    }
                })
                .bindLayout(R.layout.my_xpopup_confirm)
                .show();
    }


    //请求读写权限
    public void requestWriteStoragePermission() {
        RxPermissionsUtil.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new RxPermissionsUtil.OnRequestPermissionListener() {
            @Override
            public void onPermissionsAgree(Permission permission) {
                // Album picking starts only once WRITE_EXTERNAL_STORAGE is granted. The denial and
                // rationale callbacks below are empty, so a refusal leaves the avatar unchanged.
                if (permission.name.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    parent.selFromAlbum();
                }
            }

            @Override
            public void onPermissionsFailCloseAsk() {

            }

            @Override
            public void onShouldShowRequestPermissionRationale() {

            }
        });
    }

    public void AccountCancellation() {
        // Uses the same confirm pattern as the avatar dialog; confirming sends cancelAccount with
        // no further handling here.
        new XPopup.Builder(mActivity)
                .dismissOnTouchOutside(false)
                .asConfirm(getString(R.string.reminder), getString(R.string.cancellation), new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        HttpDelegate.getInstance().cancelAccount();

                    }
                })
                .bindLayout(R.layout.my_xpopup_confirm)
                .show();

    }

    public void nicknameDialog() {
        // The dialog is created once and reused on later opens, while the listeners below are
        // reassigned on each open, replacing the previous ones.
        if (mChangeNicknameDialog == null) {
            mChangeNicknameDialog = ChangeNicknameDialog.showDialog(mActivity);
        }

        EditText newName = mChangeNicknameDialog.findViewById(R.id.et_name);
        TextView determine = mChangeNicknameDialog.findViewById(R.id.tv_version_determine);
        TextView cancel = mChangeNicknameDialog.findViewById(R.id.tv_version_cancel);


        determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = newName.getText().toString().trim();
                // A blank name such as "  " trims to empty, shows a toast and keeps the dialog
                // open. Otherwise the trimmed name is uploaded with null as the second argument
                // and the dialog closes.
                if (text.isEmpty()) {
                    ToastUtil.showLongToast(mActivity, getString(R.string.input_please));
                } else {
                    HttpDelegate.getInstance().uploadPersonalInformation(text, null);

                    mChangeNicknameDialog.dismiss();

                }

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChangeNicknameDialog.dismiss();
            }
        });
        mChangeNicknameDialog.show();

    }
}
