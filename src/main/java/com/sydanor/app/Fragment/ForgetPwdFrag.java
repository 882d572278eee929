/*
 * Runs a three-step password reset. First the user enters an email, which is posted to the
 * forgot-password endpoint. Then the emailed code is checked with a GET request. Finally a new
 * password of at least six characters is posted along with that email and code. Every request
 * reports to the single onResponse callback, which dispatches by request URL and reveals the next
 * input panel, so uid and code carry values from one step to the next. A country list is also
 * fetched on creation and fed into a wheel picker that writes the chosen name into the country
 * label.
 */
package com.sydanor.app.Fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.sydanor.app.Activity.MainActivity;
import com.sydanor.app.Bean.ListOfCountries;
import com.sydanor.app.Global.Constants;
import com.sydanor.app.Network.Http.HttpManager;
import com.sydanor.app.R;
import com.sydanor.app.Utils.MyLogUtil;
import com.sydanor.app.Utils.ToastUtil;
import com.sydanor.app.Utils.language.LocaleUt;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pers.julio.notepad.PageSwitcher.Base.BaseFragmentNew;
import pers.julio.notepad.PageSwitcher.Bean.PageAnim;
import pers.julio.notepad.SuperUtils.ToastUtils;

/**
 * Acts as both click listener and HTTP callback, so every button and every request on this page
 * comes back to methods of this one object.
 */
public class ForgetPwdFrag extends BaseFragmentNew implements View.OnClickListener, HttpManager.HttpCallback{

    /**
     * Stays null until a country list reply arrives, then is rebuilt by xuanze on each such reply.
     */
    private OptionsPickerView<String> optionsPickerView;
    private TextView mCountry;
    private EditText mAccoutInput;
    private MainActivity parent;
    /**
     * Parsed countries in server order, with null entries left out; index i here matches index i
     * of the picker's name list.
     */
    List<ListOfCountries> list1 = new ArrayList<>();
    private LinearLayout llVerificationCode;
    private LinearLayout llInputVerificationCode;
    private LinearLayout llSetPassword;
    private EditText etSetPassword;
    private EditText tvInputVerificationCode;
    /**
     * uid is the account entered in step one and is reused by the code check and the password set;
     * code is kept after the check so setNewPassword can send it again.
     */
    public String uid,code,password;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        parent = (MainActivity) mActivity;
        parent.setTopbar("", 0);
        parent.setTabMain(false);

        // The country list request goes out on every activity creation with no parameters, and its
        // reply reaches onResponse.
        HttpManager.getInstance().GetNew(Constants.GETLISTOFCOUNTRIES,null,this);

        mCountry = mRootView.findViewById(R.id.forget_sign_area);
        mCountry.setOnClickListener(this);

        llVerificationCode = mRootView.findViewById(R.id.ll_verification_code);



        mAccoutInput = mRootView.findViewById(R.id.forget_accout_input);
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int i1, int i2) {
                // When the text holds a space, the text is rebuilt from the pieces between spaces
                // and written back. For example, typing a space after "ab" gives "ab " with start
                // 2, which becomes "ab" with the caret at 2. Writing the text fires this listener
                // again, but the new text has no space, so it stops there.
                if (charSequence.toString().contains(" ")) {
                    String[] str = charSequence.toString().split(" ");
                    String str1 = "";
                    for (int j = 0; j < str.length; j++) {
                        str1 += str[j];
                    }
                    mAccoutInput.setText(str1);
                    mAccoutInput.setSelection(start);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        mAccoutInput.addTextChangedListener(watcher);

        tvInputVerificationCode = mRootView.findViewById(R.id.tv_input_verification_code);
        TextWatcher watcher1 = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int i1, int i2) {
                // Same space removal as the account field, applied to the verification code.
                if (charSequence.toString().contains(" ")) {
                    String[] str = charSequence.toString().split(" ");
                    String str1 = "";
                    for (int j = 0; j < str.length; j++) {
                        str1 += str[j];
                    }
                    tvInputVerificationCode.setText(str1);
                    tvInputVerificationCode.setSelection(start);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        tvInputVerificationCode.addTextChangedListener(watcher1);


        llInputVerificationCode = mRootView.findViewById(R.id.ll_input_verification_code);
        llSetPassword = mRootView.findViewById(R.id.ll_set_password);

        etSetPassword = mRootView.findViewById(R.id.et_set_password);
        TextWatcher watcher2 = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int i1, int i2) {
                // Same space removal for the new password, so the later length check counts only
                // non-space characters.
                if (charSequence.toString().contains(" ")) {
                    String[] str = charSequence.toString().split(" ");
                    String str1 = "";
                    for (int j = 0; j < str.length; j++) {
                        str1 += str[j];
                    }
                    etSetPassword.setText(str1);
                    etSetPassword.setSelection(start);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        etSetPassword.addTextChangedListener(watcher2);

        // forget_change_country opens the picker, and the other three buttons start each reset
        // step in turn.
        mRootView.findViewById(R.id.forget_change_country).setOnClickListener(this);
        mRootView.findViewById(R.id.forget_to_get_pwd).setOnClickListener(this);
        mRootView.findViewById(R.id.tv_next_step).setOnClickListener(this);
        mRootView.findViewById(R.id.tv_set_password).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forget_change_country:
                // the picker only exists once the country list has been loaded
                if (optionsPickerView != null) {
                    optionsPickerView.show();
                }
                break;
            case R.id.forget_to_get_pwd:
                // Because of trim and the space-stripping watcher, an entry made only of spaces
                // counts as empty.
                uid = mAccoutInput.getText().toString().trim();
                if (uid.isEmpty()) {
                    ToastUtil.showToast(mActivity, getString(R.string.Please_input_email));
                    return;
                }
                requestInterfaceNew(uid);
                break;
            case R.id.tv_next_step:

                code = tvInputVerificationCode.getText().toString().trim();
                if (code.isEmpty()) {
                    ToastUtil.showToast(mActivity, getString(R.string.Please_enter_the_verification_code));
                    return;
                }
                // Sends uid, the account the code was requested for.
                checkTheVerificationCode(uid,code,"2");
                break;

            case R.id.tv_set_password:
                password = etSetPassword.getText().toString().trim();
                if (password.isEmpty()) {
                    ToastUtil.showToast(mActivity, getString(R.string.Please_inputAPassword));
                    return;
                }
                // Six is the minimum length; for example "abc12" has five characters and is
                // rejected before any request is made.
                if(password.length() < 6){
                    ToastUtil.showToast(mActivity, getString(R.string.Password_length));
                    return;
                }

                setNewPassword(uid,code,password);

                break;
            default:
                break;
        }
    }

    //设置新密码需要传入邮箱，验证码，和密码
    public void setNewPassword(String mail,String code,String passwd){
        // Shows the loading indicator, which onResponse or onFailure later hides.
        parent.showLoading();
        Map<String, String> map = new HashMap<>();
        // The mail key is sent only when the address passes isEmail, so a non-email account yields
        // a request carrying just code, password, language and platform.
        if (isEmail(mail))
            map.put("mail", mail);
        map.put("code", code);
        map.put("passwd", passwd);
        map.put("lang", LocaleUt.getLanguage(mActivity));
        map.put("platform", "android");
        // Only the key set is logged, so the password value is not written to the log.
        Log.e("设置新密码" ,"设置新密码参数    " + map.keySet());
        HttpManager.getInstance().PostNew(Constants.SET_NEW_PASSWORD, map, this);
    }


    /**
     * Returns false for null or empty input; otherwise returns whether the whole string matches
     * the pattern.
     */
    public static boolean isEmail(String email) {
        if (TextUtils.isEmpty(email)) return false;
        String regEx = "^([A-Za-z0-9_\\-\\.\\u4e00-\\u9fa5])+\\@([A-Za-z0-9_\\-\\.])+\\.([A-Za-z]{2,8})$";
        if(email.matches(regEx)) {
            return true;
        }
        return false;
    }


    //请求忘记密码接口，需要传入账号
    public void requestInterfaceNew(String  account){

        parent.showLoading();
        Map<String, String> map = new HashMap<>();

        // Only an email-shaped account is sent; otherwise the loading shown above is hidden at
        // once and a toast asks for an email.
        if (isEmail(account)) {
            map.put("mail", account);
            map.put("lang", LocaleUt.getLanguage(mActivity));
            map.put("platform", "android");
            Log.e("忘记密码" ,"忘记密码参数    " + map.toString());
            HttpManager.getInstance().PostNew(Constants.URL_FOGOT_PASSWORD, map, this);
        }else {
            parent.hideLoading();
            ToastUtils.showToast(mActivity,getString(R.string.Please_confirm_that_the_user_name_is_email),0);

        }
    }
    
    //验证码是否正确,需要三个参数：邮箱，验证码，function（重置密码时为2）
    public void checkTheVerificationCode(String mail,String code,String function){
        // Sent as GET, unlike the two POST requests, and the function value comes from the caller.
        parent.showLoading();
        Map<String, String> map = new HashMap<>();
        map.put("mail", mail);
        map.put("code",code);
        map.put("function",function);
        map.put("lang", LocaleUt.getLanguage(mActivity));
        map.put("platform", "android");
        Log.e("检查验证码是否正确" ,"检查验证码是否正确    " + map.toString());
        HttpManager.getInstance().GetNew(Constants.CHECK_THE_VERIFICATION_CODE, map, this);

    }


    /**
     * The base class inflates this layout into mRootView, which onActivityCreated then searches
     * for views.
     */
    @Override
    protected int setContentView() {
        return R.layout.frag_forgot_pswd;
    }

    @Override
    protected void HandleFragmentVisible(boolean bVisible) {

    }

    @Override
    protected void OnLazyLoadOnlyOnce() {

    }

    @Override
    public void onResponse(String ReqUrl,
                           String Code, String des, JSONObject info) {
        MyLogUtil.e(MyLogUtil.APP, "ReqUrl= " + ReqUrl +
                "\nCode= " + Code + ", des= " + des +
                "\ninfo= " + JSONObject.toJSONString(info));
        Log.e("设置密码" ,"ReqUrl= " + ReqUrl);

        // Loading is hidden before the status check, so it closes on every reply.
        parent.hideLoading();
        // Any status other than "1" shows the server message and stops, for every request type
        // including the country list.
        if (!Code.equals("1")) {
            ToastUtils.showToastNew(mActivity, des,0);
            return;
        }

        // Step one succeeded: a dialog confirms the reset, and the code input panel replaces the
        // email panel.
        if (ReqUrl.equals(Constants.URL_FOGOT_PASSWORD)) {

            Boolean dismissOnTouchOutside = false;
            new XPopup.Builder(mActivity)
                    .dismissOnTouchOutside(dismissOnTouchOutside)
                    .asConfirm(getString(R.string.action_ok),getString(R.string.password_reset), null)
                    .bindLayout(R.layout.my_xpopup_confirm)
                    .show();
              //把下面验证码的按钮显示出来
            parent.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    llInputVerificationCode.setVisibility(View.VISIBLE);
                    llVerificationCode.setVisibility(View.GONE);
                    llSetPassword.setVisibility(View.GONE);
                }
            });


        }

        // Step three succeeded: confirming the dialog resets the top bar and moves to the Login
        // page, and tapping outside cannot dismiss it.
        if(ReqUrl.equals(Constants.SET_NEW_PASSWORD)){
            Boolean dismissOnTouchOutside = false;
            new XPopup.Builder(mActivity)
                    .dismissOnTouchOutside(dismissOnTouchOutside)
                    .asConfirm(getString(R.string.action_ok),getString(R.string.set_password_tips),
                            new OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    parent.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            MyLogUtil.e(MyLogUtil.TEST, "【跳转登陆界面】");
                                            parent.setTopbar();
                                            parent.gotoPage("Login", null, PageAnim.slide);

                                        }
                                    });
                                }
                            })
                    .bindLayout(R.layout.my_xpopup_confirm)
                    .show();

        }


        // The country list and code-check replies are matched with contains, while the two POST
        // replies above use equals.
        if (ReqUrl.contains(Constants.GETLISTOFCOUNTRIES)) {

            // Reads the list array from info; each non-null entry becomes a ListOfCountries copied
            // field by field.
            JSONArray jsonArray = JSON.parseArray(info.getString("list"));
            // Cleared first so that a repeated reply replaces the list rather than appending to
            // it.
            list1.clear();

            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject jsonObjects = jsonArray.getJSONObject(i);
                if (jsonObjects != null) {
                    ListOfCountries listOfCountries1 = new ListOfCountries();

                    listOfCountries1.setId(jsonObjects.getInteger("id"));
                    listOfCountries1.setCountryCode2(jsonObjects.getString("2char"));
                    listOfCountries1.setCountryCode3(jsonObjects.getString("3char"));
                    listOfCountries1.setNumber_code(jsonObjects.getString("number_code"));
                    listOfCountries1.setCode(jsonObjects.getString("code"));
                    listOfCountries1.setName_en(jsonObjects.getString("name_en"));
                    listOfCountries1.setName(jsonObjects.getString("name"));
                    listOfCountries1.setName_tw(jsonObjects.getString("name_tw"));
                    listOfCountries1.setName_hk(jsonObjects.getString("name_hk"));

                    list1.add(listOfCountries1);
                }
            }
            // The picker is built on the UI thread after list1 is complete.
            parent.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    xuanze(list1);
                }
            });
        }

        // Step two succeeded: only the new-password panel stays visible.
        if(ReqUrl.contains(Constants.CHECK_THE_VERIFICATION_CODE)){
             //验证码匹配成功时，只显示设置密码框
            parent.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    llVerificationCode.setVisibility(View.GONE);
                    llInputVerificationCode.setVisibility(View.GONE);
                    llSetPassword.setVisibility(View.VISIBLE);
                }
            });
        }

    }

    @Override
    public void onFailure(String ReqUrl, IOException e) {
        // Loading is hidden either way, but the failure toast appears only while the activity is
        // in the foreground.
        parent.hideLoading();
        if (parent.isForeground(mActivity)) {
            ToastUtils.showToastNew(mActivity, getString(R.string.action_failed),0);
        }
    }

    /**
     * Builds a single-level picker from the country names in list order, so selecting position n
     * sets the label to the name of list element n.
     */
    private void xuanze(List<ListOfCountries> list) {

        List<String> list2 = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            list2.add(list.get(i).getName());
            Log.e("国家选择", "xuanze: " + list2.get(i) + "  " + list.get(i).getName() + "  " + list.size());
        }
        optionsPickerView = new OptionsPickerBuilder(getContext(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                mCountry.setText(list.get(options1).getName());
            }
        })
                .setTitleText("")
                .setCancelText(getString(R.string.but_cancel)) //取消按钮文字
                .setSubmitText(getString(R.string.confirm)) //确认按钮文字
                .setSubmitColor(mActivity.getResources().getColor(R.color.tab_select_color))//确定按钮文字颜色
                .setCancelColor(mActivity.getResources().getColor(R.color.tab_select_color))//取消按钮文字颜色
                .isRestoreItem(true)//切换时是否还原，设置默认选中第一项。
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setLabels("", "", "")//设置选择的三级单位
                .setOutSideColor(0x40000000) //设置外部遮罩颜色
                .build();

        // Supplies the names as the picker's only level of options.
        optionsPickerView.setPicker(list2);
    }

}
