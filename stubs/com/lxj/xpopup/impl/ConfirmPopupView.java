// Stand-in for XPopup's ConfirmPopupView: a small replacement written from this project's callers.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

/**
 * 确认弹窗: 标题, 内容, 取消和确定两个按钮。
 * bindLayout 给的布局里按 id 名 tv_title, tv_content, tv_cancel, tv_confirm 查找控件;
 * 没有布局时在代码里搭一个简单的。
 */
public class ConfirmPopupView extends CenterPopupView implements View.OnClickListener {
    private CharSequence mTitle, mContent, mCancelText, mConfirmText;
    private OnConfirmListener mConfirmListener;
    private OnCancelListener mCancelListener;
    private boolean mIsHideCancel = false;
    private int mBindLayoutId = 0;
    private TextView tv_title, tv_content, tv_cancel, tv_confirm;

    public ConfirmPopupView(Context context) {
        super(context);
    }

    public void setTitleContent(CharSequence title, CharSequence content) {
        mTitle = title;
        mContent = content;
    }

    public ConfirmPopupView setConfirmText(CharSequence confirmText) {
        mConfirmText = confirmText;
        return this;
    }

    public ConfirmPopupView setCancelText(CharSequence cancelText) {
        mCancelText = cancelText;
        return this;
    }

    public ConfirmPopupView setListener(OnConfirmListener confirmListener, OnCancelListener cancelListener) {
        mConfirmListener = confirmListener;
        mCancelListener = cancelListener;
        return this;
    }

    public ConfirmPopupView hideCancelBtn() {
        mIsHideCancel = true;
        return this;
    }

    public ConfirmPopupView bindLayout(int layoutId) {
        mBindLayoutId = layoutId;
        return this;
    }

    @Override
    protected int getImplLayoutId() {
        return mBindLayoutId;
    }

    @Override
    protected View onCreateContentView() {
        // A bound layout's views are found by id name in the app's own resources, and without a
        // bound layout the stub builds a plain view in code, whereas XPopup inflates its own
        // default confirm layout.
        if (mBindLayoutId != 0) {
            View content = super.onCreateContentView();
            tv_title = content.findViewById(getIdByName("tv_title"));
            tv_content = content.findViewById(getIdByName("tv_content"));
            tv_cancel = content.findViewById(getIdByName("tv_cancel"));
            tv_confirm = content.findViewById(getIdByName("tv_confirm"));
            return content;
        }
        Context context = getContext();
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        content.setPadding(pad, pad, pad, pad);
        content.setLayoutParams(new LayoutParams((int) (getResources().getDisplayMetrics().widthPixels * 0.8f),
                LayoutParams.WRAP_CONTENT));
        tv_title = new TextView(context);
        tv_title.setTextSize(18);
        tv_title.setGravity(Gravity.CENTER);
        content.addView(tv_title);
        tv_content = new TextView(context);
        tv_content.setPadding(0, pad, 0, pad);
        content.addView(tv_content);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        tv_cancel = new TextView(context);
        tv_cancel.setText(android.R.string.cancel);
        tv_cancel.setPadding(pad, pad / 2, pad, pad / 2);
        buttons.addView(tv_cancel);
        tv_confirm = new TextView(context);
        tv_confirm.setText(android.R.string.ok);
        tv_confirm.setPadding(pad, pad / 2, pad, pad / 2);
        buttons.addView(tv_confirm);
        content.addView(buttons);
        return content;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        if (tv_title != null) {
            if (TextUtils.isEmpty(mTitle)) tv_title.setVisibility(GONE);
            else tv_title.setText(mTitle);
        }
        if (tv_content != null) {
            if (TextUtils.isEmpty(mContent)) tv_content.setVisibility(GONE);
            else tv_content.setText(mContent);
        }
        if (!TextUtils.isEmpty(mCancelText)) tv_cancel.setText(mCancelText);
        if (!TextUtils.isEmpty(mConfirmText)) tv_confirm.setText(mConfirmText);
        if (mIsHideCancel) tv_cancel.setVisibility(GONE);
        tv_cancel.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == tv_cancel) {
            if (mCancelListener != null) mCancelListener.onCancel();
            dismiss();
        } else if (v == tv_confirm) {
            // Confirm always dismisses here, whereas XPopup skips the dismiss when its autoDismiss
            // setting is off.
            if (mConfirmListener != null) mConfirmListener.onConfirm();
            dismiss();
        }
    }

    private int getIdByName(String name) {
        return getResources().getIdentifier(name, "id", getContext().getPackageName());
    }
}
