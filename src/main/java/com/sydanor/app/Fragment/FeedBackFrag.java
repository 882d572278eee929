/*
 * Feedback page with a text box limited to 300 characters and a live counter; submit is enabled
 * only while the box has text. Submit reads the trimmed text and posts it, with the stored user
 * token, through HttpManager to Constants.USER_SUBMIT_FEEDBACK. The fragment is its own
 * HttpCallback, so onResponse and onFailure hide loading and show the result. SubmitFeedback
 * instead sends a GET through OkHttp with contact, text, time and app info in the query. Every
 * result toast is shown only while the parent activity is in the foreground.
 */
package com.sydanor.app.Fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.sydanor.app.Activity.MainActivity;
import com.sydanor.app.Bean.UserBean;
import com.sydanor.app.Global.Constants;
import com.sydanor.app.Global.GlobalApplication;
import com.sydanor.app.Network.Http.HttpManager;
import com.sydanor.app.R;
import com.sydanor.app.Utils.MyLogUtil;
import com.sydanor.app.Utils.MySpUtil;
import com.sydanor.app.Utils.ToastUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import pers.julio.notepad.PageSwitcher.Base.BaseFragmentNew;
import pers.julio.notepad.SuperUtils.ToastUtils;

public class FeedBackFrag extends BaseFragmentNew implements View.OnClickListener, HttpManager.HttpCallback {
    /**
     * Built once when the class loads, from a string resource, so the application context must
     * already be available; SubmitFeedback uses it to stamp the Time value.
     */
    public static final SimpleDateFormat SimpleDateFormat = new SimpleDateFormat(GlobalApplication.getContext().getString(R.string.simple_data_format));

    private MainActivity    parent ;
    private EditText edFeedbak;
    private EditText edPhoneEmail;
    private TextView tvTextNum;
    private TextView tvSubmit;
    private String mAppInfo;

    private OkHttpClient            mOkHttpClient;


    @Override
    protected int setContentView() {
        return R.layout.layout_feedback;
    }

    @Override
    protected void HandleFragmentVisible(boolean isVisibleToUser) {

    }

    @Override
    protected void OnLazyLoadOnlyOnce() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        parent = (MainActivity) mActivity;
        parent.setTopbar(parent.getString(R.string.feedback), 0);
        parent.setTabMain(false);

        edFeedbak = mRootView.findViewById(R.id.et_feedback_input);
        edFeedbak.addTextChangedListener(watcher);
        edPhoneEmail = mRootView.findViewById(R.id.et_phone_email_input);
        tvTextNum = mRootView.findViewById(R.id.et_feedback_text_num);
        tvSubmit = mRootView.findViewById(R.id.btn_feedback_submit);
        tvSubmit.setOnClickListener(this);

        // %1$s takes "1.0.0" and %2$d takes 1, so the string ends in "_V1.0.0(build:1)".
        mAppInfo = String.format("DoHomeStrip_V%1$s(build:%2$d)", "1.0.0", Integer.valueOf(1));
    }

    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Up to 300 characters the counter shows "n/300". Longer text is cut to its first 300
            // characters, and that setText fires this watcher again with 300, which then updates
            // the counter. For example, pasting 320 characters leaves 300 and shows "300/300".
            int number = s.length();
            if(number <= 300){
                tvTextNum.setText(number+"/300");
            }else{
                edFeedbak.setText(edFeedbak.getText().toString().substring(0, 300));
                edFeedbak.setSelection(edFeedbak.length());
            }
            // The button state follows the untrimmed length, so text of spaces alone still enables
            // it; the trim check in onClick catches that case.
            if(number > 0){
                tvSubmit.setEnabled(true);
                tvSubmit.setBackgroundResource(R.drawable.round_rect_bg_33bbff);
            }else{
                tvSubmit.setEnabled(false);
                tvSubmit.setBackgroundResource(R.drawable.round_rect_bg_e6e6e6);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };


    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.topbar_left:
                parent.popPage();
                break;
            case R.id.btn_feedback_submit:
                String content = edFeedbak.getText().toString().trim();
                String contact = edPhoneEmail.getText().toString().trim();
                // Whitespace-only text trims to empty here, shows a hint and sends nothing.
                if(content.isEmpty()){
                    if(parent.isForeground(mActivity)){
                        ToastUtil.showToastInThread(mActivity, R.string.feedback_content);
                    }
                    return ;
                }
                SubmitFeedback1(contact, content, mAppInfo);
                break;
        }
    }


    private void SubmitFeedback(String contact, String content, String appInfo) {
        // Builds a GET query of Contact, Feedback, Time and AppInfo, with each value appended
        // exactly as given.
        StringBuilder sb = new StringBuilder("http://feedback.example/api/feedback.php?");
        sb.append("Contact=");
        sb.append(contact);
        sb.append("&");
        sb.append("Feedback=");
        sb.append(content);
        sb.append("&");
        sb.append("Time=");
        sb.append(SimpleDateFormat.format(new Date()));
        sb.append("&");
        sb.append("AppInfo=");
        sb.append(appInfo);

        MyLogUtil.e(MyLogUtil.TEST, "=== === Url= " + sb.toString());

        //发送请求
        Request request = new Request.Builder().get().url(sb.toString()).build();
        if(mOkHttpClient == null){
            mOkHttpClient = GlobalApplication.getOkHttpClient();
        }
        // OkHttp runs these callbacks off the main thread, which is why the toasts go through
        // showToastInThread.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if(parent.isForeground(mActivity)){
                    ToastUtil.showToastInThread(parent, R.string.action_failed);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                MyLogUtil.e(MyLogUtil.TEST, "=== === Res= " + body);
                // Success is decided by the raw body containing the text "code":200 rather than by
                // parsing it; anything else counts as failure.
                if(body.contains("\"code\":200")){
                    if(parent.isForeground(mActivity)){
                        ToastUtil.showToastInThread(parent, R.string.action_ok);
                    }
                }else{
                    if(parent.isForeground(mActivity)){
                        ToastUtil.showToastInThread(parent, R.string.action_failed);
                    }
                }
            }
        });
    }
    /**
     * 用户意见反馈
     */
    private void SubmitFeedback1(String contact, String content, String appInfo) {
        UserBean userBean = MySpUtil.getUser(mActivity);
        Map<String, String> map = new HashMap<>();
        // Only the token and the content go into the POST map; the contact and app info arguments
        // are not added.
        map.put("token", userBean.getToken());
        map.put("content", content);
        Log.e("意见反馈", "用户意见反馈参数 content= " + content);
        HttpManager.getInstance().PostNew(Constants.USER_SUBMIT_FEEDBACK, map, this);
    }
    @Override
    public void onResponse(String reqUrl, String code, String des, JSONObject info) {
        MyLogUtil.e(MyLogUtil.APP, "ReqUrl= " + reqUrl + "\nCode= " + code + ", des= " + des + "\ninfo= " + JSONObject.toJSONString(info));
        parent.hideLoading();
        // Code "1" counts as success, and the success toast appears only for the feedback URL. Any
        // other code shows the server's des text.
        if(code.equals("1")){
            if(reqUrl.equals(Constants.USER_SUBMIT_FEEDBACK)){
                if(parent.isForeground(mActivity)){
                    ToastUtil.showToastInThread(mActivity, R.string.submitted_successfully);
                }
            }
        }else{
            if(parent.isForeground(mActivity)){
                ToastUtils.showToastNew(mActivity, des, 0);
            }
        }
    }
    @Override
    public void onFailure(String reqUrl, IOException ioException) {
        // A network failure hides loading and shows the generic failure text.
        parent.hideLoading();
        if(parent.isForeground(mActivity)){
            ToastUtils.showToastNew(mActivity, getString(R.string.action_failed), 0);
        }
    }

}
