/*
 * Builds a Dialog with the LoadDialog theme and the layout_loading_dialog content; touches outside
 * it do not dismiss it.
 */
package com.sydanor.app.Utils.dialog;

import android.app.Dialog;
import android.content.Context;

import com.sydanor.app.R;

/**
 * 首次启动的用户协议对话框（同意 tv_agree / 不同意 tv_noagree，服务协议 tv_fw / 隐私政策 tv_ys）。
 * showDialog 只创建，不显示。
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * 创建dialog
     */
    public static LoadingDialog showDialog(Context context) {
        LoadingDialog dialog = new LoadingDialog(context, R.style.LoadDialog);
        dialog.setContentView(R.layout.layout_loading_dialog);
        dialog.setCanceledOnTouchOutside(false); // 点击外部区域是否能取消
        return dialog;
    }
}
