/*
 * Singleton that turns switch commands and hex packages into byte arrays and passes them to the
 * OTPHelper singleton through StartOTP. turnOn and SendOtpPkg share mGroupID and mLastGroupId. A
 * long toast appears once whenever the group differs from both 0xFF and the last group noted. The
 * context and activity are read from GlobalApplication once, when the single instance is built.
 */
package com.sydanor.app.Base;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sydanor.app.Bean.New.BaseDevice;
import com.sydanor.app.Global.GlobalApplication;
import com.sydanor.app.R;
import com.sydanor.app.Service.BLE.OTPHelper;
import com.sydanor.app.Utils.ToastUtil;

import java.util.List;

import pers.julio.notepad.SuperUtils.Conversion;

import static com.sydanor.app.Utils.MyLogUtil.Bt;
import static com.sydanor.app.Utils.MyLogUtil.OTP;
import static com.sydanor.app.Utils.MyLogUtil.e;

/**
     * OTP 模块代理助手类
     */
    public class OtpDelegate {

        private Context mContext = GlobalApplication.getContext();
        private final Activity mActivity = GlobalApplication.getActivity();
        private int mGroupID = 0xFF;
        private static OTPHelper mOTPHelper;
        private static volatile OtpDelegate mOtpDelegate;
        private int mLastGroupId;

        public static OtpDelegate getInstance() {
            if (mOtpDelegate == null) {
                synchronized (OtpDelegate.class) {
                    if (mOtpDelegate == null) {
                        mOtpDelegate = new OtpDelegate();
                    }
                }
            }
            return mOtpDelegate;
        }

        private OtpDelegate() {
            mOTPHelper = OTPHelper.getInstance();
        }

        public void turnOn(boolean isOn,boolean isGroup) {
            String cmd = isOn ? "01" : "00";
            if (isGroup) {
                // Frame: the command hex, fixed zero bytes, the group id from
                // Conversion.IntToHexStr with width 2, then two zero bytes.
                byte[] bytes = Conversion.hexStringToBytes(cmd + "00000000" + Conversion.IntToHexStr(mGroupID,2)+"0000");
                mOTPHelper.StartOTP(bytes, mGroupID,true);
            } else {
                // Without a group, the frame is fixed except for its first byte (8 bytes in all)
                // and is sent with group 0xFF.
                byte[] bytes = Conversion.hexStringToBytes(cmd + "00000000FF0000");
                mOTPHelper.StartOTP(bytes, 0xFF,true);
            }
            if(mGroupID != 0xFF) {
                // Comparing with mLastGroupId shows the toast once per group change rather than on
                // every command; mLastGroupId starts at 0.
                if(mLastGroupId  != mGroupID) {
                    ToastUtil.showLongToast(mContext, R.string.tips_otp_group_changed);
                    mLastGroupId = mGroupID;
                }
            }
        }

        public void sendCommandSingle(BaseDevice da, String uiCmdJsonStr) {
            // The trimmed text is used only for the log; a string shorter than two characters
            // makes substring throw.
            String cmdJsonStr = uiCmdJsonStr.substring(0,uiCmdJsonStr.length()-2);
            e(Bt, "=== 【发送蓝牙命令】==>  DevId= " + da.getDeviceId() +", cmdJsonStr= " + cmdJsonStr);
            JSONObject msgJoLevel1 = JSON.parseObject(uiCmdJsonStr);
            // The msg field holds JSON as a string, so it is parsed a second time to reach its
            // data field.
            JSONObject msgJoLevel2 = JSON.parseObject(msgJoLevel1.getString("msg"));
            String hexCmdStr = msgJoLevel2.getString("data");
        }

            /**
         * 设置OTP属性, 目前只打印日志
         * @param data 用户的请求命令jsonStr
         * @param checkedValues 已经处于激活状态的值列表
         */
        public void toSendCmd_3(String data, List<Integer> checkedValues) {
            e(OTP,"---------------------------------------------【设置_OTP_属性】------------------------------------------- ==> " );
        }

        public void SendOtpPkg(String pkg){
            if(mGroupID != 0xFF) {
                if(mLastGroupId  != mGroupID) {
                    // mActivity was read once at construction and may be null, so the toast is
                    // skipped then; turnOn uses the application context instead.
                    if (mActivity != null) {
                        ToastUtil.showLongToast(mActivity, R.string.tips_otp_group_changed);
                    }
                    mLastGroupId = mGroupID;
                }
            }
            // pkg must be hex text; it is sent with the current mGroupID.
            mOTPHelper.StartOTP(Conversion.hexStringToBytes(pkg), mGroupID, true);
            e(OTP,"=============================================【Otp 广播完成】=========================================== ==>" + " Pkg= " + pkg);
        }
    }
