/*
 * Runs the login screen: the user can sign in with email and password, as an anonymous device
 * user, or through WeChat, Facebook or Google via ShareSDK. Each path builds a parameter map with
 * language, platform, location, device id, package name, terms and privacy versions and app
 * version, then posts it through HttpManager with this fragment as the callback. When
 * Globals.USER_VER is still null, each path also sends a privacy-agreement GET alongside the login
 * POST, and that reply fills Globals.USER_VER for later logins. onResponse picks its branch by the
 * request URL; a successful login stores a UserBean and a backup copy, then switches MainActivity
 * to the device page. onActivityCreated must run before any click, because it binds the views and
 * reads the device id into imei.
 */
package com.sydanor.app.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.google.GooglePlus;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.fastjson.JSONObject;
import com.alipay.android.phone.mobilecommon.multimediabiz.biz.utils.AppUtils;
import com.sydanor.app.Activity.MainActivity;
import com.sydanor.app.Bean.UserBean;
import com.sydanor.app.Bean.UserVer;
import com.sydanor.app.Global.Constants;
import com.sydanor.app.Global.Globals;
import com.sydanor.app.Network.Http.HttpManager;
import com.sydanor.app.R;
import com.sydanor.app.Utils.APKVersionCodeUtils;
import com.sydanor.app.Utils.AppUtil;
import com.sydanor.app.Utils.MyLogUtil;
import com.sydanor.app.Utils.MySpUtil;
import com.sydanor.app.Utils.ToastUtil;
import com.sydanor.app.Utils.language.LocaleUt;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;

import pers.julio.notepad.PageSwitcher.Base.BaseFragmentNew;
import pers.julio.notepad.PageSwitcher.Bean.PageAnim;
import pers.julio.notepad.SuperUtils.ToastUtils;

public class LoginFrag extends BaseFragmentNew implements View.OnClickListener, HttpManager.HttpCallback, PlatformActionListener {
    /**
     * Hosting activity, cast in onActivityCreated; the cast throws ClassCastException if the
     * fragment sits in any other activity. Loading indicators, tab bar, top bar and page switches
     * all go through it.
     */
    private MainActivity parent;
    /**
     * 跳转目标页面的 Tag
     */
    private String mPageTag = "MainDevice";
    private EditText mAccoutInput;
    private AppCompatEditText mPwdInput;
    /**
     * True while the password is shown as plain text; the eye icon in onClick flips it.
     */
    private boolean mPassword = false;
    private ImageView imageViewPS;
    private ImageView ivwx,ivqq;
    /**
     * Fixed password sent for anonymous login and stored in that user's UserBean;
     * HandleFragmentVisible matches it to tell an anonymous backup from a real account.
     */
    public static final String PWD_TEMP="dohome888";
    public static final MediaType Content_Type = MediaType.parse("application/json; charset=utf-8");
    @Override
    protected void HandleFragmentVisible(boolean visible) {
        // Refills the inputs from the backed-up account each time the page becomes visible, so a
        // user who logs out finds their last credentials.
        if(visible){
            // 取备份的账号信息
            UserBean user = MySpUtil.getUserBackup(mActivity);
            // A backup that holds PWD_TEMP came from anonymous login, so it has no real
            // credentials and the fields are left as they are.
            if(user!=null&&!user.getPassword().equals(PWD_TEMP)){
                if(isEmail(user.getUid())){
                    mAccoutInput.setText(user.getUid());
                    mAccoutInput.setSelection(user.getUid().length());
                }
                mAccoutInput.setText(user.getUid());
                mPwdInput.setText(user.getPassword());
                mPwdInput.setSelection(user.getPassword().length());
            }

        }

 }
    /**
     * Settings ANDROID_ID value, read once in onActivityCreated and sent as "imei" by the
     * anonymous and third-party logins.
     */
    private String imei;

    @Override
    protected void OnLazyLoadOnlyOnce() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Views are looked up from mRootView here, so every listener and field below needs the
        // base class to have inflated the layout from setContentView first.
        super.onActivityCreated(savedInstanceState);

        parent = (MainActivity) mActivity;
        // Resets the top bar and hides the main tabs while the login page is shown; a successful
        // login turns the tabs back on with setTabMain(true).
        parent.setTopbar();
        parent.setTabMain(false);

        mAccoutInput = mRootView.findViewById(R.id.et_accout_input);
        mPwdInput = mRootView.findViewById(R.id.et_pwd_input);
        // Removes spaces from the password as they are typed. For example, a space inserted at
        // start 2 in "ab c" splits into "ab" and "c", the text becomes "abc" and the caret goes
        // back to 2. The setText call fires this watcher again, but the new text has no space, so
        // the recursion stops after one pass.
        TextWatcher textWatcher2 = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 如果输入有空格，去掉空格
                if (s.toString().contains(" ")) {
                    String[] str = s.toString().split(" ");
                    StringBuffer str2 = new StringBuffer();
                    for (int i = 0; i < str.length; i++) {
                        str2.append(str[i]);
                    }
                    mPwdInput.setText(str2.toString());
                    mPwdInput.setSelection(start);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        mPwdInput.addTextChangedListener(textWatcher2);

        // Same space stripping for the account field, so a pasted address with spaces is joined
        // before the email check.
        TextWatcher textWatcher1 = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 如果输入有空格，去掉空格
                if (s.toString().contains(" ")) {
                    String[] str = s.toString().split(" ");
                    StringBuffer str2 = new StringBuffer();
                    for (int i = 0; i < str.length; i++) {
                        str2.append(str[i]);
                    }
                    mAccoutInput.setText(str2.toString());
                    mAccoutInput.setSelection(start);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        mAccoutInput.addTextChangedListener(textWatcher1);
        mRootView.findViewById(R.id.btn_to_login).setOnClickListener(this);
        mRootView.findViewById(R.id.btn_to_signup).setOnClickListener(this);
        mRootView.findViewById(R.id.btn_to_forget_pwd).setOnClickListener(this);
        mRootView.findViewById(R.id.btn_try_to_use).setOnClickListener(this);
        imageViewPS = mRootView.findViewById(R.id.iv_password_hidden);
        ivwx = mRootView.findViewById(R.id.iv_wx);
        ivqq = mRootView.findViewById(R.id.iv_fb);
        ivwx.setOnClickListener(this);
        ivqq.setOnClickListener(this);
        mRootView.findViewById(R.id.iv_google).setOnClickListener(this);
        imageViewPS.setOnClickListener(this);

        // Arguments can set the target page and prefill both inputs. When a Bundle is present but
        // lacks "keyUid" or "passwd", the default "" clears that field, including anything the
        // visibility handler filled in.
        Bundle args = getArguments();

        if (args != null) {
            mPageTag = args.getString("pageTag", mPageTag);

            mAccoutInput.setText(args.getString("keyUid", ""));
            mPwdInput.setText(args.getString("passwd", ""));
        }

        // Returning true consumes a hardware Enter on the account field, so it triggers nothing.
        // Soft-keyboard actions arrive with a null event, return false and get the default
        // handling.
        mAccoutInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // 软键盘的动作键不带 KeyEvent
                if (keyEvent != null && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    return true;
                }
                return false;
            }
        });

        imei = Settings.System.getString(AppUtils.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public void onClick(View v) {
        String accout;
        switch (v.getId()) {
            case R.id.btn_try_to_use://临时用户登录
                toLoginTemp();
                break;
            case R.id.btn_to_login:
                // Both values are trimmed and checked for emptiness before any request, so a blank
                // field shows a tip and sends nothing.
                accout = mAccoutInput.getText().toString().trim();
                String password = mPwdInput.getText().toString().trim();
                if (accout.isEmpty()) {
                    ToastUtil.showToast(mActivity, getString(R.string.tips_uid_not_empty));
                    return;
                }
                if (password.isEmpty()) {
                    ToastUtil.showToast(mActivity, getString(R.string.tips_pwd_not_empty));
                    return;
                }
                toLogin(accout, password);
                break;
            case R.id.btn_to_signup:
                // Hides the keyboard after starting the page switch, using the password field's
                // window token.
                gotoPage("SignUp", null, PageAnim.none);
                hideSoftKeyboard(mPwdInput);
                break;
            case R.id.iv_wx://微信
                WxLogin();
                break;
            case R.id.iv_fb://facebook登录
                FBLogin();
                break;
            case R.id.iv_google://google登录
                GooglLogin();
                break;
            case R.id.btn_to_forget_pwd:
                gotoPage("ForgetPwd", null, PageAnim.none);
                hideSoftKeyboard(mPwdInput);
                break;
            // Toggles password visibility only when the field has text.
            // HideReturnsTransformationMethod shows the characters and
            // PasswordTransformationMethod masks them again. Setting the selection to the text
            // length puts the caret back at the end after the transformation changes.
            case R.id.iv_password_hidden:  //密码是否显示
                if (mPwdInput.getText().toString().trim() == null || mPwdInput.getText().toString().trim().equals("")) {
                    ToastUtil.showLongToast(mActivity, getString(R.string.Please_inputAPassword));
                } else if (!mPassword) {
                    mPassword = true;
                    mPwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    imageViewPS.setImageResource(R.drawable.passwordisnotvisible);
                    mPwdInput.setSelection(mPwdInput.getText().toString().length());
                } else if (mPassword) {
                    mPassword = false;
                    mPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    imageViewPS.setImageResource(R.drawable.password_accordingto);
                    mPwdInput.setSelection(mPwdInput.getText().toString().length());
                }
                break;
        }
    }

    /**
     * Starts WeChat authorization. It stops early with a tip when isClientValid reports no usable
     * WeChat client, and it clears stored authorization first so the user is asked again. On
     * success the listener reads the openid and token and hands them to weCharKeLogin, which
     * performs the server login.
     */
    public void WxLogin() {
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        if (!wechat.isClientValid()) {
            ToastUtil.showLongToast(mActivity, getString(R.string.WechatName));
            return;
        }
        wechat.removeAccount(true);  //移除授权信息
        wechat.SSOSetting(true);
        wechat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                parent.showLoading(getString(R.string.loginThirdParty));
                PlatformDb db = platform.getDb();//获取数平台数据DB
                // String.valueOf turns a missing "openid" entry into the text "null", which is
                // then sent to the server as is.
                String openid = String.valueOf(hashMap.get("openid"));
                weCharKeLogin(imei,db.getToken(),openid);
                Log.e("facebookLogin", "UserId:= " + db.getUserId()+" \nUserName="+ db
                        .getUserName() +"  \nhashMap= "+ hashMap.toString() +"  \n  "+ platform.getName());
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {

                Log.e("facebookLogin", "onError: " + platform.toString() + "  " + throwable.getMessage());
                // The failure toast is posted with runOnUiThread so it can be shown whichever
                // thread ShareSDK calls back on; cancel is reported to the user with the same
                // failure message.
                parent.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showLongToast(mActivity,"登陆失败");
                    }
                });

            }

            @Override
            public void onCancel(Platform platform, int i) {
                Log.e("facebookLogin", "onError: " + platform.toString());
                parent.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showLongToast(mActivity,"登陆失败");
                    }
                });
            }
        });

        wechat.showUser(null);//授权并获取用户信息
    }

    /**
     * Facebook authorization with no client check; the stored account is removed first, and on
     * success the platform DB's token and user id go to facebookLogin.
     */
    public void FBLogin() {
        Platform facebook = ShareSDK.getPlatform(Facebook.NAME);
        facebook.removeAccount(true);
        facebook.SSOSetting(false);
        facebook.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                parent.showLoading(getString(R.string.loginThirdParty));
                PlatformDb db = platform.getDb();//获取数平台数据DB
                facebookLogin(imei,db.getToken(),db.getUserId());
                Log.e("facebookLogin", "UserId:= " + db.getUserId()+" \nUserName="+ db
                        .getUserName() +"  \nhashMap= "+ hashMap.toString() +"  \n  "+ platform.getName());
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                    Log.e("facebookLogin", "onError: " + platform.toString()+"  "+throwable.getMessage());
                parent.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showLongToast(mActivity,"登陆失败");
                    }
                });

            }

            @Override
            public void onCancel(Platform platform, int i) {
                Log.e("facebookLogin", "onError: " + platform.toString());
                parent.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showLongToast(mActivity,"登陆失败");
                    }
                });
            }
        });
        facebook.showUser(null);//授权并获取用户信息
    }

    /**
     * Google authorization, shaped like FBLogin; the platform token is forwarded to googlkeLogin
     * as the id token, together with the platform user id.
     */
    public void GooglLogin() {
        Platform googleplus = ShareSDK.getPlatform(GooglePlus.NAME);
        googleplus.removeAccount(true);
        googleplus.SSOSetting(false);
        googleplus.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                parent.showLoading(getString(R.string.loginThirdParty));
                PlatformDb db = platform.getDb();//获取数平台数据DB
                googlkeLogin(imei,db.getToken(),db.getUserId());
                Log.e("facebookLogin", "UserId:= " + db.getUserId()+" \nUserName="+ db
                        .getUserName() +"  \nhashMap= "+ hashMap.toString() +"  \n  "+ platform.getName());
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Log.e("facebookLogin", "onError: " + platform.toString()+"  "+throwable.getMessage()+"  "+throwable.getLocalizedMessage());
                Log.e("facebookLogin", "onError: " + throwable.toString()+"  "+throwable.getCause()+"  "+throwable.getStackTrace());
                Log.e("facebookLogin", "onError: " +throwable.getSuppressed()+"  "+i);
                parent.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showLongToast(mActivity,"登陆失败");
                    }
                });

            }

            @Override
            public void onCancel(Platform platform, int i) {
                Log.e("facebookLogin", "onError: " + platform.toString());
                parent.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showLongToast(mActivity,"登陆失败");
                    }
                });
            }
        });
        googleplus.showUser(null);//授权并获取用户信息
    }

    /**
     * 登陆方法
     */
    private void toLogin(String usr, String pwd) {
        // The loading indicator is shown before validation, so the non-email branch must hide it
        // again before returning.
        parent.showLoading();
        Map<String, String> map = new HashMap<>();
        // Only accounts that pass isEmail are accepted; anything else, such as a plain user name,
        // stops here with a tip and no request.
        if (isEmail(usr)) {
            map.put("mail", usr);
            map.put("passwd", pwd);
        }
        else {
            parent.hideLoading();
            ToastUtils.showToast(mActivity,getString(R.string.confirm_user_name), 0);
            return;
        }
        map.put("lang", LocaleUt.getLanguage(mActivity));
        map.put("platform", "android");
        map.put("lat", String.valueOf(Globals.LAT));
        map.put("lng", String.valueOf(Globals.LNG));
        map.put("imei", imei);
        map.put("package_name", "com.sydanor.app");
        // Without cached agreement versions the login sends "1.0.0" for both, and a
        // privacy-agreement GET is fired in parallel. Its reply is handled in onResponse, which
        // also hides the loading indicator, possibly before the login reply arrives.
        if (Globals.USER_VER != null) {
            map.put("user_term_version", Globals.USER_VER.mVerTerm);
            map.put("user_privacy_version", Globals.USER_VER.mVerPrivacy);
        } else {
            map.put("user_term_version", "1.0.0");
            map.put("user_privacy_version", "1.0.0");
            UserBean user = MySpUtil.getUser(mActivity);
            // An empty token means no stored user, and then the GET is sent without a token
            // parameter.
            String token = "";
            if (user != null)
                token = user.getToken();
            Map<String, String> params = new HashMap<>();
            params.put("package_name", "com.sydanor.app");
            params.put("lang", LocaleUt.getLanguage(mActivity));
            if (!token.equals("") ) {
                params.put("token", token);
            }
            //获取隐私协议
            HttpManager.getInstance().GetNew(Constants.URL_PRIVACY_AGREEMENT, params, this);
        }
        map.put("package_version", APKVersionCodeUtils.getVerName(mActivity));
        // The password is left out of a copy of the map so it never reaches the log; the real
        // request still carries it.
        Map<String, String> logMap = new HashMap<>(map);
        logMap.remove("passwd");
        Log.e("登陆", "登陆入参参数    " + logMap.toString());
        // onResponse recognises this reply by URL_GET_OPEN_ID appearing in reqUrl.
        HttpManager.getInstance().PostNew(Constants.URL_GET_OPEN_ID, map, this);
    }

    /**
     * 临时用户登陆
     */
    private void toLoginTemp() {
        // Device-based login: the device id and the fixed PWD_TEMP replace an account and
        // password, so no user input is needed.
        parent.showLoading();
        MyLogUtil.e(MyLogUtil.APP, "【获取设备IMEI】==> " + imei);
        Map<String, String> map = new HashMap<>();
        map.put("imei", imei);
        map.put("passwd", PWD_TEMP);
        map.put("lang", LocaleUt.getLanguage(mActivity));
        map.put("platform", "android");
        map.put("lat", String.valueOf(Globals.LAT));
        map.put("lng", String.valueOf(Globals.LNG));
        map.put("package_name", "com.sydanor.app");
        if (Globals.USER_VER != null) {
            map.put("user_term_version", Globals.USER_VER.mVerTerm);
            map.put("user_privacy_version", Globals.USER_VER.mVerPrivacy);
        } else {
            map.put("user_term_version", "1.0.0");
            map.put("user_privacy_version", "1.0.0");
            UserBean user = MySpUtil.getUser(mActivity);
            String token = "";
            if (user != null)
                token = user.getToken();
            Map<String, String> params = new HashMap<>();
            params.put("package_name", "com.sydanor.app");
            params.put("lang", LocaleUt.getLanguage(mActivity));
            if (!token.equals("")) {
                params.put("token", token);
            }
            //获取隐私协议
            HttpManager.getInstance().GetNew(Constants.URL_PRIVACY_AGREEMENT, params, this);
        }
        // The app version comes from AppUtil here, while the other login paths use
        // APKVersionCodeUtils.
        map.put("package_version", AppUtil.getAppVersionName(mActivity));
        Log.e("测试地址立即登录", "toLoginTemp: " + map.toString());
        HttpManager.getInstance().PostNew(Constants.NEW_URL_lOGIN_TEMP, map, this);
    }

    @Override
    public void onFailure(String reqUrl, IOException e) {
        MyLogUtil.e(MyLogUtil.APP, "操作失败   " + e.toString());
        parent.hideLoading();
        if (parent.isForeground(mActivity))
            ToastUtils.showToastNew(mActivity, getString(R.string.action_failed), 0);
    }

    @Override
    public void onResponse(String reqUrl, String code, String des, JSONObject info) {
        MyLogUtil.e(MyLogUtil.APP, "ReqUrl= " + reqUrl + "\nCode= " + code + ", des= " + des + "\ninfo= " + JSONObject.toJSONString(info));
        Log.e("第三方测试","ReqUrl= " + reqUrl +"\n   "+ Constants.GOOGLELOGIN);
        parent.hideLoading();
        if (code.equals("1")) {
            if(reqUrl.contains(Constants.URL_GET_OPEN_ID)){
                Log.e("登陆成功", "onResponse: " + info.toString());
                // Fields are read from info by name; a missing key gives null, and a missing
                // "is_third_party" becomes the text "null" through String.valueOf.
                String uid = info.getString("uid");
                String open_id = "";
                String token = info.getString("token");
                String host = "";
                String port = "";
                String nickname = info.getString("nickname");
                String avatar = info.getString("avatar");
                String mail = info.getString("email");
                String is_update = info.getString("is_update");
                String is_third_party=String.valueOf(info.getInteger("is_third_party"));
                // The stored password is read from the input at reply time, not taken from the
                // value that was sent. Open id, host and port are stored empty for email accounts.
                UserBean userBean = new UserBean(uid, mPwdInput.getText().toString(), open_id, token, nickname, avatar, mail, is_update, host, port,
                        is_third_party);
                // The backup saved next is what HandleFragmentVisible reads to refill the inputs
                // later.
                MySpUtil.putUser(getContext(), userBean);

                //备份  用户账号信息
                MySpUtil.putUserBackup(getContext(), userBean);

                // The UI work is posted to the UI thread: it shows the tabs, selects tab 1, sets
                // the top bar, opens "MainDevice", starts LoadRoomAndDevice and hides the
                // keyboard.
                parent.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        parent.setTabMain(true);
                        parent.setSelected(1);
                        parent.setTopbar("SydaNor", R.drawable.icon_add, "SydaNor");
                        parent.gotoPage("MainDevice", null, PageAnim.slide);

                        //注册云端设备监听
                        parent.LoadRoomAndDevice();

                        hideSoftKeyboard(mPwdInput);
                    }
                });
            }else if(reqUrl.contains(Constants.NEW_URL_lOGIN_TEMP)){
                Log.e("登录新参数测试","匿名登陆: "+ info.toString());
                String uid = info.getString("uid");
                String open_id =  info.getString("open_id");
                String token = info.getString("token");
                String nickname = info.getString("nickname");
                String avatar = info.getString("avatar");
                String is_update = info.getString("is_update");
                String is_third_party=String.valueOf(info.getInteger("is_third_party"));
                // The anonymous user is saved with PWD_TEMP and an empty mail, which is how
                // HandleFragmentVisible recognises this backup and skips the refill.
                UserBean userBean = new UserBean(uid, PWD_TEMP, open_id, token, nickname, avatar, "", is_update, "", "", is_third_party);
                MySpUtil.putUser(getContext(), userBean);
                //备份  用户账号信息
                MySpUtil.putUserBackup(getContext(), userBean);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        parent.setTabMain(true);
                        parent.setSelected(1);
                        parent.setTopbar("SydaNor", R.drawable.icon_add, "SydaNor");
                        parent.gotoPage("MainDevice", null, PageAnim.slide);

                        //注册云端设备监听
                        parent.LoadRoomAndDevice();

                        hideSoftKeyboard(mPwdInput);
                    }
                });

                // Called directly rather than through runOnUiThread, this opens mPageTag, which
                // defaults to the same "MainDevice" page the posted Runnable opens.
                parent.gotoPage(mPageTag, null, PageAnim.slide);
            }else if(reqUrl.contains(Constants.URL_PRIVACY_AGREEMENT)){
                // The parsed versions are cached in Globals.USER_VER and saved through MySpUtil,
                // so later logins send them and skip the extra GET.
                UserVer userVer = new UserVer();
                userVer.parseUserVer(info);
                Globals.USER_VER = userVer;
                MySpUtil.SaveUserVer(mActivity, userVer);
            }else if(reqUrl.contains(Constants.GOOGLELOGIN) ||reqUrl.contains(Constants.FACEBOOKLOGIN) ||reqUrl.contains(Constants.WECHAELOGIN)){
                //第三方登陆成功处理
                Log.e("第三方登陆成功", "onResponse: " + info.toString());
                // Third-party accounts are stored with an empty password, so a later refill from
                // this backup leaves the password field empty.
                String uid = info.getString("uid");
                String open_id = "";
                String token = info.getString("token");
                String host = "";
                String port = "";
                String nickname = info.getString("nickname");
                String avatar = info.getString("avatar");
                String mail = info.getString("email");
                String is_update = info.getString("is_update");
                String is_third_party=String.valueOf(info.getInteger("is_third_party"));
                UserBean userBean = new UserBean(uid, "", open_id, token, nickname, avatar, mail, is_update, host, port,
                        is_third_party);
                MySpUtil.putUser(getContext(), userBean);

                //备份  用户账号信息
                MySpUtil.putUserBackup(getContext(), userBean);

                parent.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        parent.setTabMain(true);
                        parent.setSelected(1);
                        parent.setTopbar("SydaNor", R.drawable.icon_add, "SydaNor");
                        parent.gotoPage("MainDevice", null, PageAnim.slide);

                        //注册云端设备监听
                        parent.LoadRoomAndDevice();

                        hideSoftKeyboard(mPwdInput);
                    }
                });
            }

        } else {

            // On failure the loading indicator has already been hidden above, so only the server
            // message is shown.
            ToastUtils.showToastNew(mActivity, des, 0);
        }
    }

    /**
     * Static so any page can call it with any attached view; the view's window token decides which
     * window's keyboard is closed. HIDE_NOT_ALWAYS leaves the keyboard up if it was opened with
     * SHOW_FORCED.
     */
    public static void hideSoftKeyboard(View editView) {
        InputMethodManager imm = (InputMethodManager) editView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 判断邮箱是否有效
     *
     * @param email
     * @return
     */
    public static boolean isEmail(String email) {
        // Null and "" both return false through TextUtils.isEmpty, before the pattern runs.
        if (TextUtils.isEmpty(email))
            return false;
        else {
            String regEx1 = "^([A-Za-z0-9_\\-\\.\\u4e00-\\u9fa5])+\\@([A-Za-z0-9_\\-\\.])+\\.([A-Za-z]{2,8})$";
            return email.matches(regEx1);
        }
    }
    /**
     *  调用接口facebook登陆
     */
    public void  facebookLogin(String imei ,String access_token ,String facebook_user_id){
                Map<String, String> map = new HashMap<>();
                map.put("imei", imei);
                map.put("lang", LocaleUt.getLanguage(mActivity));
                map.put("platform", "android");
                map.put("lat", String.valueOf(Globals.LAT));
                map.put("lng", String.valueOf(Globals.LNG));
                map.put("package_name", "com.sydanor.app");
                if (Globals.USER_VER != null) {
                    map.put("user_term_version", Globals.USER_VER.mVerTerm);
                    map.put("user_privacy_version", Globals.USER_VER.mVerPrivacy);
                } else {
                    map.put("user_term_version", "1.0.0");
                    map.put("user_privacy_version", "1.0.0");
                    Map<String, String> params = new HashMap<>();
                    params.put("package_name", "com.sydanor.app");
                    params.put("lang", LocaleUt.getLanguage(mActivity));
                        params.put("token", access_token);
                    //获取隐私协议
                    HttpManager.getInstance().GetNew( Constants.URL_PRIVACY_AGREEMENT, params, this);
                }
                map.put("package_version", APKVersionCodeUtils.getVerName(mActivity));
                map.put("access_token", access_token);
                map.put("facebook_user_id", facebook_user_id);
                // access_token is dropped only from the logged copy, never from the request.
                Map<String, String> logMap = new HashMap<>(map);
                logMap.remove("access_token");
                Log.e("facebook登陆", "facebook登陆入参参数    " + logMap.toString());
                HttpManager.getInstance().PostNew( Constants.FACEBOOKLOGIN, map, this);
    }

    /**
     *     谷歌登录
     */
    public  void  googlkeLogin(String imei,String id_token,String google_user_id){

        Map<String, String> map = new HashMap<>();
        map.put("imei", imei);
        map.put("lang", LocaleUt.getLanguage(mActivity));
        map.put("platform", "android");
        map.put("lat", String.valueOf(Globals.LAT));
        map.put("lng", String.valueOf(Globals.LNG));
        map.put("package_name", "com.sydanor.app");
        if (Globals.USER_VER != null) {
            map.put("user_term_version", Globals.USER_VER.mVerTerm);
            map.put("user_privacy_version", Globals.USER_VER.mVerPrivacy);
        } else {
            map.put("user_term_version", "1.0.0");
            map.put("user_privacy_version", "1.0.0");
            Map<String, String> params = new HashMap<>();
            params.put("package_name", "com.sydanor.app");
            params.put("lang", LocaleUt.getLanguage(mActivity));
            params.put("token", id_token);
            //获取隐私协议
            HttpManager.getInstance().GetNew( Constants.URL_PRIVACY_AGREEMENT, params, this);
        }
        map.put("package_version", APKVersionCodeUtils.getVerName(mActivity));
        map.put("id_token", id_token);
        map.put("google_user_id", google_user_id);
        Map<String, String> logMap = new HashMap<>(map);
        logMap.remove("id_token");
        Log.e("google登录", " " + logMap.toString());
        HttpManager.getInstance().PostNew( Constants.GOOGLELOGIN, map, this);

    }


    /**
     *  微信登录
     * @param imei
     * @param access_token
     * @param openid
     */
    public  void  weCharKeLogin(String imei,String access_token,String openid){

        Map<String, String> map = new HashMap<>();
        map.put("imei", imei);
        map.put("lang", LocaleUt.getLanguage(mActivity));
        map.put("platform", "android");
        map.put("lat", String.valueOf(Globals.LAT));
        map.put("lng", String.valueOf(Globals.LNG));
        map.put("package_name", "com.sydanor.app");
        if (Globals.USER_VER != null) {
            map.put("user_term_version", Globals.USER_VER.mVerTerm);
            map.put("user_privacy_version", Globals.USER_VER.mVerPrivacy);
        } else {
            map.put("user_term_version", "1.0.0");
            map.put("user_privacy_version", "1.0.0");
            Map<String, String> params = new HashMap<>();
            params.put("package_name", "com.sydanor.app");
            params.put("lang", LocaleUt.getLanguage(mActivity));
            params.put("token", access_token);
            //获取隐私协议
            HttpManager.getInstance().GetNew( Constants.URL_PRIVACY_AGREEMENT, params, this);
        }
        map.put("package_version", APKVersionCodeUtils.getVerName(mActivity));
        map.put("access_token", access_token);
        map.put("openid", openid);
        Map<String, String> logMap = new HashMap<>(map);
        logMap.remove("access_token");
        Log.e("weChar登录", " " + logMap.toString());
        HttpManager.getInstance().PostNew( Constants.WECHAELOGIN, map, this);

    }


    /**
     * These interface methods are empty; platform results reach this fragment through the
     * anonymous listeners installed in WxLogin, FBLogin and GooglLogin.
     */
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {

    }

    @Override
    public void onCancel(Platform platform, int i) {

    }

    @Override
    protected int setContentView() {
        return R.layout.frag_login;
    }
}
