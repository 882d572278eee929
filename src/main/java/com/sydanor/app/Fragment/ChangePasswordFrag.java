/*
 * Runs a three-step password change for the stored user: request an emailed verification code,
 * enter and check that code, then submit a new password. Three panels are shown one at a time, and
 * each successful server reply in onResponse hides the current panel and reveals the next. Every
 * request goes through HttpManager with this fragment as the callback, and replies are told apart
 * by the request URL. mEmail is assigned only when the code is requested, so the later check and
 * set steps depend on that click coming first. After a successful change, the saved user is
 * replaced with an empty one and the Login page is opened.
 */
package com.sydanor.app.Fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.sydanor.app.Activity.MainActivity;
import com.sydanor.app.Bean.UserBean;
import com.sydanor.app.Global.Constants;
import com.sydanor.app.Network.Http.HttpManager;
import com.sydanor.app.R;
import com.sydanor.app.Utils.MyLogUtil;
import com.sydanor.app.Utils.MySpUtil;
import com.sydanor.app.Utils.ToastUtil;
import com.sydanor.app.Utils.edittext.VerifyCodeView;
import com.sydanor.app.Utils.language.LocaleUt;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import pers.julio.notepad.PageSwitcher.Base.BaseFragmentNew;
import pers.julio.notepad.PageSwitcher.Bean.PageAnim;
import pers.julio.notepad.SuperUtils.ToastUtils;

public class ChangePasswordFrag extends BaseFragmentNew implements View.OnClickListener, HttpManager.HttpCallback{

    /**
     * Host activity, cast in onActivityCreated; it supplies the top bar, the loading indicator and
     * runOnUiThread.
     */
    private MainActivity parent;

    /**
     * Null until the get-code button is pressed, when it is copied from the displayed mailbox; the
     * code check and the password change both reuse it.
     */
    private String mEmail;

    /**
     * Step panels in order: request code, enter code, set new password; onResponse makes exactly
     * one of them visible.
     */
    private LinearLayout ll_GetVerificationCode;
    private LinearLayout ll_InputVerificationCode;
    private LinearLayout ll_set_password;
    private TextView set_pwd_confrim;
    private VerifyCodeView verifyCodeView;
    private EditText et_set_password;
    private TextView tv_mailbox;
    private TextView tv_modifyPassword;

    @Override
    protected int setContentView() {
        return R.layout.fragment_change_password;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Assumes the host is MainActivity; any other host fails this cast.
        parent = ((MainActivity) mActivity);
        parent.setTopbar(getString(R.string.Change_Password), 0);
        parent.setTabMain(false);
        initControl();
    }

    public void initControl() {
        // The mailbox shown, and later sent, comes from the locally stored user rather than from
        // user input.
        UserBean info = MySpUtil.getUser(mActivity);

        tv_mailbox = mRootView.findViewById(R.id.tv_mailbox);
        tv_mailbox.setText(info.getEmail());

        ll_GetVerificationCode = mRootView.findViewById(R.id.ll_GetVerificationCode);
        set_pwd_confrim = mRootView.findViewById(R.id.set_pwd_confrim);
        set_pwd_confrim.setOnClickListener(this);

        ll_InputVerificationCode = mRootView.findViewById(R.id.ll_InputVerificationCode);
        verifyCodeView = mRootView.findViewById(R.id.verify_code_view);

        et_set_password = mRootView.findViewById(R.id.et_set_password);
        // 去掉密码中输入的空格
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Splitting on a space and joining the pieces drops every space, e.g. typing a
                // space after "ab" gives "ab " → "ab". setText fires this watcher again, but the
                // new text has no spaces, so it does not loop. setSelection(start) puts the cursor
                // back where the edit began, 2 in the example.
                if (s.toString().contains(" ")) {
                    String[] str = s.toString().split(" ");
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; i < str.length; i++){
                        sb.append(str[i]);
                    }
                    et_set_password.setText(sb.toString());
                    et_set_password.setSelection(start);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        et_set_password.addTextChangedListener(textWatcher);

        ll_set_password = mRootView.findViewById(R.id.ll_set_password);
        tv_modifyPassword = mRootView.findViewById(R.id.tv_modifyPassword);
        tv_modifyPassword.setOnClickListener(this);


        // Fires once every code box is filled and checks the code right away with function "2", so
        // no button press is needed for this step.
        verifyCodeView.setInputCompleteListener(new VerifyCodeView.InputCompleteListener() {
            @Override
            public void inputComplete() {
                //用户输入完成后，该方法回调
                /** 获取输入的内容 **/
                checkTheVerificationCode(mEmail, verifyCodeView.getEditContent(), "2");
            }

            @Override
            public void invalidContent() {
                //错误回调
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Step one: read the address from the label and ask the server to email a code.
            case R.id.set_pwd_confrim:      //获取验证码
                mEmail = tv_mailbox.getText().toString().trim();
                sendVerificationCode(mEmail);
                break;

            case R.id.tv_modifyPassword:    //修改密码
                // The trimmed text is checked for emptiness and then for a minimum of six
                // characters; the same trimmed text is what gets sent.
                if (et_set_password.getText().toString().trim().isEmpty()){
                    ToastUtil.showLongToast(mActivity, getString(R.string.New_password));
                    return;
                }

                if (et_set_password.getText().toString().trim().length() < 6) {
                    ToastUtil.showLongToast(mActivity, getString(R.string.New_password_explain));
                    return;
                }

                // The code is read again from the code view, so the server receives the code the
                // user last entered together with mEmail.
                setNewPassword(mEmail, verifyCodeView.getEditContent(), et_set_password.getText().toString().trim());
                break;
        }
    }


    private void sendVerificationCode(String mail) {

        // The loading indicator is hidden in onResponse or onFailure, whichever fires for this
        // request.
        parent.showLoading();

        Map<String, Object> sonMaps = new HashMap<String, Object>();
        sonMaps.put("mail", mail);
        // Every request carries the app language and a fixed platform value.
        sonMaps.put("lang", LocaleUt.getLanguage(mActivity));
        sonMaps.put("platform", "android");
        HttpManager.getInstance().PostNew(Constants.URL_FOGOT_PASSWORD, sonMaps, this);
    }

    public void setNewPassword(String mail, String code, String passwd) {

        parent.showLoading();

        Map<String, Object> sonMaps = new HashMap<String, Object>();
        sonMaps.put("mail", mail);
        sonMaps.put("code", code);
        sonMaps.put("passwd", passwd);
        sonMaps.put("lang", LocaleUt.getLanguage(mActivity));
        sonMaps.put("platform", "android");

        // Only the mail address is logged, not the code or the password.
        Log.e("设置新密码", "设置新密码参数    mail=" + mail);

        HttpManager.getInstance().PostNew(Constants.SET_NEW_PASSWORD, sonMaps, this);
    }


    public void checkTheVerificationCode(String mail, String code, String function) {

        parent.showLoading();

        Map<String, Object> sonMaps = new HashMap<String, Object>();
        sonMaps.put("mail", mail);
        sonMaps.put("code", code);
        sonMaps.put("function", function);
        sonMaps.put("lang", LocaleUt.getLanguage(mActivity));
        sonMaps.put("platform", "android");

        Log.e("检查验证码是否正确", "检查验证码是否正确    mail=" + mail + ", function=" + function);

        // This check is sent with GET, while the other two requests use POST.
        HttpManager.getInstance().GetNew(Constants.CHECK_THE_VERIFICATION_CODE, sonMaps, this);
    }




    @Override
    public void onResponse(final String reqUrl, final String Code, final String des, final JSONObject info) {
        MyLogUtil.e(MyLogUtil.APP, "ReqUrl= " + reqUrl + "\nCode= " + Code + ", des= " + des + "\ninfo= " + JSONObject.toJSONString(info));

        // Hidden before the result is examined, so error replies also clear the indicator.
        parent.hideLoading();
        // Any code other than "1" shows the server's message and leaves the panels as they are, so
        // the user can retry the same step.
        if (!Code.equals("1")){    //1为成功
            ToastUtils.showToastNew(mActivity, des, 0);
            return;
        }
        // Routed by substring match on the request URL; the first branch whose constant appears in
        // the URL handles the reply.
        if (reqUrl.contains(Constants.URL_FOGOT_PASSWORD)){

            // Wrapped so that the view changes run on the UI thread whatever thread HttpManager
            // calls back on.
            parent.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    ToastUtil.showLongToast(mActivity, getString(R.string.Verification_code_sent));

                    // Hides the request panel and shows the code-entry panel.
                    ll_GetVerificationCode.setVisibility(View.GONE);
                    ll_InputVerificationCode.setVisibility(View.VISIBLE);
                    ll_set_password.setVisibility(View.GONE);
                }
            });

        } else if (reqUrl.contains(Constants.SET_NEW_PASSWORD)) {

            parent.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The dialog cannot be dismissed by touching outside it, so only the confirm
                    // or cancel buttons close it. Both buttons take the same logout path.
                    new XPopup.Builder(mActivity)
                            .dismissOnTouchOutside(false)
                            .asConfirm(getString(R.string.Password_changed_successfully), getString(R.string.Please_login_again),
                            new OnConfirmListener() {
                                @Override
                                public void onConfirm() { //确定
                                    // 改为默认的user ， 再跳到 Login
                                    UserBean u = new UserBean("", "", "", "", "", "", "", "", "", "", "");
                                    MySpUtil.putUser(mActivity, u);
                                    MySpUtil.putUserBackup(mActivity, u);
                                    gotoPage("Login", null, PageAnim.none);
                                }
                            }, new OnCancelListener() {    //取消
                        @Override
                        public void onCancel() {
                            // 改为默认的user ， 再跳到 Login
                            UserBean u = new UserBean("", "", "", "", "", "", "", "", "", "", "");
                            MySpUtil.putUser(mActivity, u);
                            MySpUtil.putUserBackup(mActivity, u);
                            gotoPage("Login", null, PageAnim.none);
                        }
                    }).bindLayout(R.layout.my_xpopup_confirm).show();

                }
            });

        } else if (reqUrl.contains(Constants.CHECK_THE_VERIFICATION_CODE)) {
            parent.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Code accepted: only the new-password panel stays visible.
                    ll_GetVerificationCode.setVisibility(View.GONE);
                    ll_InputVerificationCode.setVisibility(View.GONE);
                    ll_set_password.setVisibility(View.VISIBLE);
                }
            });
        }
    }


    @Override
    public void onFailure(final String reqUrl, IOException e) {
        parent.hideLoading();
        // The failure toast appears only while the activity is in the foreground, but the loading
        // indicator is always hidden.
        if (parent.isForeground(mActivity)) {
            ToastUtils.showToastNew(mActivity, getString(R.string.action_failed), 0);
        }
    }



    /**
     * Required by BaseFragmentNew; this page does no work on visibility changes or lazy loading.
     */
    @Override
    protected void HandleFragmentVisible(boolean visible) {

    }

    @Override
    protected void OnLazyLoadOnlyOnce() {

    }

}
