/*
 * Runs an email sign-up screen inside MainActivity. onActivityCreated wires the inputs, removes
 * spaces as they are typed, requests the country list, and asks for the privacy and terms versions
 * when Globals.USER_VER is null. Clicks either request a verification code or, once checkForm
 * passes, post the registration. Every network reply comes back through onResponse, which branches
 * on the request URL. On success it saves the user and opens Login, starts a 60-second resend
 * countdown, caches the agreement versions, or builds the country picker. The timer field is
 * shared by the code-sent branch, the success popup and onDestroyView.
 */
package com.sydanor.app.Fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.android.phone.mobilecommon.multimediabiz.biz.utils.AppUtils;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.sydanor.app.Activity.MainActivity;
import com.sydanor.app.Bean.ListOfCountries;
import com.sydanor.app.Bean.UserBean;
import com.sydanor.app.Bean.UserVer;
import com.sydanor.app.Global.Constants;
import com.sydanor.app.Global.Globals;
import com.sydanor.app.Network.Http.HttpManager;
import com.sydanor.app.R;
import com.sydanor.app.Utils.MyLogUtil;
import com.sydanor.app.Utils.MySpUtil;
import com.sydanor.app.Utils.ToastUtil;
import com.sydanor.app.Utils.language.LocaleUt;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pers.julio.notepad.PageSwitcher.Base.BaseFragmentNew;
import pers.julio.notepad.PageSwitcher.Bean.PageAnim;
import pers.julio.notepad.SuperUtils.ToastUtils;

public class SignUpFrag extends BaseFragmentNew implements View.OnClickListener, HttpManager.HttpCallback {

    private static final int REQUEST_PHONE_STATE = 1;

    private TextView getVerifyCode;
    private EditText mAccoutInput, mPwdInput, mVerifyInput;
    private TextView mCountry;
    /**
     * Cast from mActivity in onActivityCreated; used for the top bar, loading state, thread
     * switching and page navigation.
     */
    private MainActivity parent;
    /**
     * Stays null until the country-list reply is handled, so the change-country click does nothing
     * before then.
     */
    private OptionsPickerView<String> optionsPickerView;
    /**
     * Created only after a successful code request; cancelled in onDestroyView and when the
     * registration popup is confirmed.
     */
    CountDownTimer timer;
    /**
     * Refilled from the country-list reply and handed to xuanze; the picker's selection index
     * points into this list.
     */
    List<ListOfCountries> list1 = new ArrayList<>();//国家列表
    @Override
    protected int setContentView() { return R.layout.frag_signup; }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Throws ClassCastException if the hosting activity is not a MainActivity.
        parent = (MainActivity) mActivity;
        parent.setTopbar("", 0);
        parent.setTabMain(false);

        mAccoutInput 			= mRootView.findViewById(R.id.et_accout_input);
        mPwdInput 			    = mRootView.findViewById(R.id.et_pwd_input);
        mVerifyInput 			= mRootView.findViewById(R.id.et_verify_code_input);
        mCountry 			= mRootView.findViewById(R.id.signup_sign_area);

        mRootView.findViewById(R.id.signup_change_country).setOnClickListener(this);
        getVerifyCode = mRootView.findViewById(R.id.btn_get_verify_code);
        getVerifyCode.setOnClickListener(this);
        mRootView.findViewById(R.id.btn_to_signup_now).setOnClickListener(this);

        // No parameters are sent; the reply reaches the GETLISTOFCOUNTRIES branch of onResponse,
        // which builds optionsPickerView.
        HttpManager.getInstance().GetNew(Constants.GETLISTOFCOUNTRIES, null, this);

        TextWatcher pwd_w = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any space is removed by splitting on it and joining the pieces. The setText call
                // fires this watcher again, but the new text has no space, so it stops there.
                // Typing a space after "ab" gives start 2 and text "ab "; the result is "ab" with
                // the cursor at 2. The text before start already had no spaces, so start never
                // exceeds the new length.
                if (s.toString().contains(" ")) {
                    String[] str = s.toString().split(" ");
                    StringBuffer buffer = new StringBuffer();
                    for (int i = 0; i < str.length; i++) {//字符串被切断之后的数组
                        buffer.append(str[i]);
                    }
                    mPwdInput.setText(buffer.toString());
                    mPwdInput.setSelection(start);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        mPwdInput.addTextChangedListener(pwd_w);

        TextWatcher verify_w = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same space-stripping as the password watcher, applied to the verification code
                // field.
                if (s.toString().contains(" ")) {
                    String[] str = s.toString().split(" ");
                    StringBuffer buffer = new StringBuffer();
                    for (int i = 0; i < str.length; i++) {//字符串被切断之后的数组
                        buffer.append(str[i]);
                    }
                    mVerifyInput.setText(buffer.toString());
                    mVerifyInput.setSelection(start);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        mVerifyInput.addTextChangedListener(verify_w);

        TextWatcher account_w = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same space-stripping again, for the account field; this is why checkForm's trim
                // rarely changes anything.
                if (s.toString().contains(" ")) {
                    String[] str = s.toString().split(" ");
                    StringBuffer buffer = new StringBuffer();
                    for (int i = 0; i < str.length; i++) {//字符串被切断之后的数组
                        buffer.append(str[i]);
                    }
                    mAccoutInput.setText(buffer.toString());
                    mAccoutInput.setSelection(start);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        mAccoutInput.addTextChangedListener(account_w);
//检测服务器隐私协议版本
        if(Globals.USER_VER == null){
            // Runs only when no agreement versions are cached globally. The token is added only if
            // a saved user exists and its token is not empty.
            UserBean userBean = MySpUtil.getUser(mActivity);
            String token = "";
            if (userBean!=null){
                token= userBean.getToken();
            }
            Map<String, Object> mData = new HashMap<>();
            mData.put("package_name", "com.sydanor.app");
            mData.put("lang", LocaleUt.getLanguage(mActivity));
            if (!token.equals("")){
                mData.put("token", token);
            }
            // The copy without the token is the only thing written to the log.
            Map<String, Object> logData = new HashMap<>(mData);
            logData.remove("token");
            Log.e("注册    营私权限","注册入参参数    "+logData.toString());
            // The reply sets Globals.USER_VER, so later creations of this fragment skip this
            // request.
            HttpManager.getInstance().GetNew(Constants.URL_PRIVACY_AGREEMENT, mData, SignUpFrag.this);
        }

    }

    @Override
    protected void HandleFragmentVisible(boolean visible) {
    }

    @Override
    protected void OnLazyLoadOnlyOnce() { }

    @Override
    public void onDestroyView() {
        // Stops the countdown so onTick no longer writes to the button after the view is gone.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroyView();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_to_signup_now: {
                // Registration is posted only after every checkForm rule passes, using the trimmed
                // field values.
                if(checkForm()){
                  toSignUpNew(mAccoutInput.getText().toString().trim(),mPwdInput.getText().toString().trim(),mVerifyInput.getText().toString().trim());
                 }
            } break;
            case R.id.btn_get_verify_code: {
               // No checkForm here; toGetCode checks the email format itself, and the code can be
               // requested with empty password fields.
               toGetCode(mAccoutInput.getText().toString().trim());
            } break;
            case R.id.signup_change_country: {
                //国家修改
                if (optionsPickerView != null) {
                    // Ignored until the country list has arrived and xuanze has built the picker.
                    optionsPickerView.show();
                }
            }
            break;


        }
    }

    //基本验证
    public   boolean verification(){
        // Accepts an email or a number matching isMobileNO and toasts otherwise. checkForm, unlike
        // this method, accepts email only.
        String uid     = mAccoutInput.getText().toString().trim();
        if (uid.isEmpty()) {
            ToastUtil.showToast(mActivity,getString(R.string.tips_uid_not_empty) );
            return false;
        } else if (isEmail(uid)||isMobileNO(uid)){
            return true; //邮箱
        }else{
            ToastUtil.showToast(mActivity,getString(R.string.Please_enter_the_correct_email_address) );
            return false;
        }
    }


    //检查输入规则
    public  boolean checkForm(){
        // Checks run in order and stop at the first failure, which shows a toast. The order is:
        // non-empty account, email format, non-empty password, password of at least 6 characters,
        // then a non-empty code. For example, "abc12" is 5 characters and is rejected.
        String uid     = mAccoutInput.getText().toString().trim();
        String pwd     = mPwdInput.getText().toString().trim();
        String verifyCode    = mVerifyInput.getText().toString().trim();

        if (uid.isEmpty()) {
            ToastUtil.showToast(mActivity,getString(R.string.tips_uid_not_empty) );
            return false;
        }

        if (!isEmail(uid)){
            ToastUtil.showToast(mActivity,getString(R.string.Please_enter_the_correct_email_address));
            return false;
        }
        if (pwd.isEmpty()) {
            ToastUtil.showToast(mActivity, getString(R.string.tips_pwd_not_empty));
            return false;
        }

        if (pwd.length()<6) {
            ToastUtil.showToast(mActivity,R.string.password_length_too_short);
            return false;
        }
        if (verifyCode.isEmpty()) {
            ToastUtil.showToast(mActivity, getString(R.string.Verification_code_cannot_be_empty));
            return false;
        }

        return true;
    }
    //判别邮箱
    public static boolean isEmail(String string) {
        // Local part is letters, digits, _, -, . or CJK unified ideographs, then @, then domain
        // characters (dots allowed), then a final dot followed by 2 to 8 ASCII letters up to the
        // end.
        if (TextUtils.isEmpty(string)) return false;
        String regEx1 = "^([A-Za-z0-9_\\-\\.\\u4e00-\\u9fa5])+\\@([A-Za-z0-9_\\-\\.])+\\.([A-Za-z]{2,8})$";
        return string.matches(regEx1);
    }
    //判別手机号码
    public boolean isMobileNO(String mobiles) {
        // Eleven characters in total. The prefix is 13x, 17x or 18x, or 15 plus any single
        // character other than 4, or 147. Exactly 8 digits follow.
        Pattern p = Pattern.compile("^((13[0-9])|(15[^4])|(18[0-9])|(17[0-9])|(147))\\d{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    private void toGetCode(String code) {

        Log.e("正则表达", "toGetCode: "+code );

        Map<String, Object> mData = new HashMap<>();

        // Only an email gets a code. The POST carries mail and lang, and a success reply starts
        // the resend countdown in onResponse.
        if (isEmail(code)){
            mData.put("mail",code);
            mData.put("lang", LocaleUt.getLanguage(mActivity));
            HttpManager.getInstance().PostNew(Constants.URL_GET_CODE, mData, this);
        }else{
            ToastUtils.showToast(mActivity, getString(R.string.Please_confirm_that_the_user_name_is_email),Toast.LENGTH_SHORT);
        }
    }

    private void toSignUpNew(String account,String passwd,String code){

        Map<String, Object> mData = new HashMap<>();
        // Email format is checked again even though checkForm already required it.
        if (isEmail(account)){
            mData.put("mail",account);
            mData.put("passwd",passwd);
            mData.put("code",code);
            mData.put("lang", LocaleUt.getLanguage(mActivity));
            mData.put("imei", android.provider.Settings.System.getString(AppUtils.getContentResolver(), Settings.Secure.ANDROID_ID));
            mData.put("platform", "android");
            // Coordinates are sent as strings from whatever Globals holds at the time of the call.
            mData.put("lat", String.valueOf(Globals.LAT));
            mData.put("lng", String.valueOf(Globals.LNG));
            mData.put("package_name", "com.sydanor.app");
            // With no cached versions, "1.0.0" is sent for both. The agreement request is fired at
            // the same time so later attempts carry server values; registration does not wait for
            // it.
            if (Globals.USER_VER!=null){
                mData.put("user_term_version", Globals.USER_VER.mVerTerm);
                mData.put("user_privacy_version", Globals.USER_VER.mVerPrivacy);
            }else {
                mData.put("user_term_version", "1.0.0");
                mData.put("user_privacy_version", "1.0.0");
                //获取隐私 条件网页版本
                UserBean userBean = MySpUtil.getUser(mActivity);
                String token = "";
                if (userBean!=null){
                    token= userBean.getToken();
                }
                Map<String, Object> mData3 = new HashMap<>();
                mData3.put("package_name", "com.sydanor.app");
                mData3.put("lang", LocaleUt.getLanguage(mActivity));
                if (!token.equals("")){
                    mData3.put("token", token);
                }
                Map<String, Object> logData3 = new HashMap<>(mData3);
                logData3.remove("token");
                Log.e("注册    隐私权限","注册入参参数    "+logData3.toString());
                HttpManager.getInstance().GetNew(Constants.URL_PRIVACY_AGREEMENT, mData3, SignUpFrag.this);
            }
            // Logs every registration parameter except the password.
            Map<String, Object> logData = new HashMap<>(mData);
            logData.remove("passwd");
            Log.e("注册","注册入参参数    "+logData.toString());
            HttpManager.getInstance().PostNew(Constants.URL_REGISTRATION,mData,this);
        }else{
            ToastUtils.showToast(mActivity, getString(R.string.Please_confirm_email),Toast.LENGTH_SHORT);
        }
    }


    @Override
    public void onFailure(String reqUrl, IOException e) {
        // The toast only appears while the activity is in the foreground, but loading is hidden
        // either way.
        parent.hideLoading();
        if(parent.isForeground(mActivity))
            ToastUtils.showToastNew(mActivity,mActivity.getString(R.string.action_failed),Toast.LENGTH_SHORT);
    }

    @Override
    public void onResponse(String reqUrl, String code, String des, JSONObject info) {
      Log.e("注册完成", "onResponse:   "+reqUrl+"  "+code );
        MyLogUtil.e(MyLogUtil.APP, "ReqUrl= "+reqUrl+"\n" + "Code= " + code + ", des= "+des + "\ninfo= " + JSONObject.toJSONString(info));

        parent.hideLoading();
        // Only code "1" takes the URL-specific branches; any other code shows the server's des
        // text as a toast.
        if (code.equals("1")) {
           if (reqUrl.equals(Constants.URL_REGISTRATION)){
               // Only account and password come from the form; the other nine constructor strings
               // are empty. The same bean goes to both the main and the backup store.
               UserBean user = new UserBean(mAccoutInput.getText().toString(), mPwdInput.getText().toString(),
                       "", "","", "", "",
                       "","","","");

               MySpUtil.putUser(getContext(), user);
               MySpUtil.putUserBackup(getContext(), user);

               //跳转    出现弹窗
               new XPopup.Builder(mActivity)
                       .dismissOnTouchOutside(false)
                       .asConfirm(getString(R.string.reg_ok), "", new OnConfirmListener() {
                           @Override
                           public void onConfirm() {
                               // Stops any running resend countdown before leaving this page.
                               if (timer != null) {
                                   timer.cancel();
                               }
                               MyLogUtil.e(MyLogUtil.TEST, "【跳转登陆界面】" + mAccoutInput.getText().toString());
                               //注册成功  跳转登陆
                               Bundle bundle = new Bundle();
                               // The Login page receives the raw, untrimmed field text under
                               // keyUid and passwd.
                               bundle.putString("keyUid",mAccoutInput.getText().toString());
                               bundle.putString("passwd",mPwdInput.getText().toString());
                               parent.setTopbar();
                               parent.gotoPage("Login",bundle,PageAnim.slide);
                           }
                       })
                       .hideCancelBtn()
                       .bindLayout(R.layout.my_xpopup_confirm)
                       .show();

               }else if(reqUrl.equals(Constants.URL_GET_CODE)){
                   // Switches to the UI thread for the toast and the timer. CountDownTimer
                   // delivers ticks through the looper of the thread that creates it.
                   parent.runOnUiThread(new Runnable() {
                       @Override
                       public void run() {
                           ToastUtils.showToastNew(mActivity, mActivity.getString(R.string.Verification_code_sent), Toast.LENGTH_SHORT);
                           //倒计时
                            timer = new CountDownTimer(60000, 1000) {
                               @Override
                               public void onTick(long millisUntilFinished) {
                                   // Counts down 60000 ms in 1000 ms ticks and shows whole seconds
                                   // left, so 59500 ms shows "59". The button stays unclickable
                                   // until onFinish restores the label.
                                   getVerifyCode.setText(String.valueOf(millisUntilFinished / 1000));
                                   getVerifyCode.setClickable(false);
                               }

                               @Override
                               public void onFinish() {

                                   getVerifyCode.setClickable(true);
                                   getVerifyCode.setText(mActivity.getString(R.string.Get_captcha));
                               }
                           }.start();


                       }
                   });

               }else if (reqUrl.equals(Constants.URL_PRIVACY_AGREEMENT)){
                       // Parsed versions go both into Globals, which stops further agreement
                       // requests, and into persistent storage.
                       UserVer userVer = new UserVer();
                       userVer.parseUserVer(info);
                       Globals.USER_VER = userVer;
                       MySpUtil.SaveUserVer(mActivity,userVer);
               }else if (reqUrl.equals(Constants.GETLISTOFCOUNTRIES)){
           //国家列表-------------------------------
           JSONArray infoArray = JSON.parseArray(info.getString("list"));//拿到 JSONArray
           // The reply's "list" string is parsed as an array. Clearing first keeps a repeated
           // reply from duplicating countries, and null entries are skipped.
           list1.clear();
           for (int i = 0; i <infoArray.size() ; i++) {
               JSONObject key= infoArray.getJSONObject(i);
                   if(key!=null)  {
                       ListOfCountries channel = new ListOfCountries();
                       // Each ListOfCountries field is copied from the JSON key of the same
                       // meaning, such as 2char, 3char, number_code and the localized names.
                       channel.setId(key.getInteger("id"));
                       channel.setCountryCode2(key.getString("2char"));
                       channel.setCountryCode3(key.getString("3char"));
                       channel.setNumber_code(key.getString("number_code"));
                       channel.setCode(key.getString("code"));
                       channel.setName_en(key.getString("name_en"));
                       channel.setName(key.getString("name"));
                       channel.setName_tw(key.getString("name_tw"));
                       channel.setName_hk(key.getString("name_hk"));
                     list1.add(channel);
           }

           }
           // The picker is built on the UI thread from the just-filled list1.
           parent.runOnUiThread(new Runnable() {
               @Override
               public void run() {
              xuanze(list1);
               }
           });

   }

        } else {
            ToastUtils.showToastNew(mActivity, des, Toast.LENGTH_SHORT);
        }
    }

    /**
     * 国家选择器
     */
    private void xuanze(List<ListOfCountries> countries) {
        // Display names are added in the same order as countries, so the picker's position maps
        // straight back to a country.
        List<String> list = new ArrayList<>();
        for (int i = 0; i < countries.size(); i++) {
            list.add(countries.get(i).getName());
            Log.e("国家选择", "xuanze: "+list.get(i)+"  "+countries.get(i).getName()+"  "+countries.size() );
        }


        // Each call replaces the previous picker. The selection listener reads the name at
        // options1 from the list passed in and puts it on the area label.
        optionsPickerView = new OptionsPickerBuilder(getContext(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的是选中位置
                mCountry.setText(countries.get(options1).getName());
            }
        }).setTitleText("")
                .setCancelText(mActivity.getString(R.string.but_cancel))
                .setSubmitText(getString(R.string.submit))
                .setSubmitColor(mActivity.getResources().getColor(R.color.tab_select_color))
                .setCancelColor(mActivity.getResources().getColor(R.color.tab_select_color))
                .isRestoreItem(true)
                .isCenterLabel(false)
                .setLabels("", "", "")
                .setOutSideColor(0x40000000)
                .build();

        // A single-level list, so only options1 carries a meaningful index in the listener.
        optionsPickerView.setPicker(list);

    }

}
