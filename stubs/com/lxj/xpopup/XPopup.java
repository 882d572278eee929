// Stand-in for XPopup's XPopup (the Builder entry): a small replacement written from this project's callers.
package com.lxj.xpopup;

import android.content.Context;
import android.view.View;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.AttachListPopupView;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnSelectListener;

public class XPopup {

    /**
     * 收集弹窗的设置, asXxx 生成对应的弹窗
     */
    public static class Builder {
        /**
         * Only the context, outside-touch dismissal and anchor view are kept, while XPopup's
         * Builder also takes many other settings, such as back-press dismissal, animations and
         * offsets.
         */
        private Context mContext;
        private boolean mDismissOnTouchOutside = true;
        private View mAtView;

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * 点击弹窗外部是否关闭弹窗, 默认关闭
         */
        public Builder dismissOnTouchOutside(Boolean dismissOnTouchOutside) {
            mDismissOnTouchOutside = dismissOnTouchOutside;
            return this;
        }

        /**
         * 列表弹窗依附的控件
         */
        public Builder atView(View atView) {
            mAtView = atView;
            return this;
        }

        public ConfirmPopupView asConfirm(CharSequence title, CharSequence content, CharSequence cancelText,
                                          CharSequence confirmText, OnConfirmListener confirmListener,
                                          OnCancelListener cancelListener, boolean isHideCancel) {
            ConfirmPopupView popupView = new ConfirmPopupView(mContext);
            popupView.setTitleContent(title, content);
            popupView.setCancelText(cancelText);
            popupView.setConfirmText(confirmText);
            popupView.setListener(confirmListener, cancelListener);
            if (isHideCancel) popupView.hideCancelBtn();
            popupView.setDismissOnTouchOutside(mDismissOnTouchOutside);
            return popupView;
        }

        public ConfirmPopupView asConfirm(CharSequence title, CharSequence content, OnConfirmListener confirmListener,
                                          OnCancelListener cancelListener) {
            return asConfirm(title, content, null, null, confirmListener, cancelListener, false);
        }

        public ConfirmPopupView asConfirm(CharSequence title, CharSequence content, OnConfirmListener confirmListener) {
            return asConfirm(title, content, null, null, confirmListener, null, false);
        }

        public LoadingPopupView asLoading(CharSequence title) {
            LoadingPopupView popupView = new LoadingPopupView(mContext, title);
            popupView.setDismissOnTouchOutside(mDismissOnTouchOutside);
            return popupView;
        }

        public AttachListPopupView asAttachList(String[] data, int[] iconIds, OnSelectListener selectListener) {
            AttachListPopupView popupView = new AttachListPopupView(mContext, mAtView, data, iconIds, selectListener);
            popupView.setDismissOnTouchOutside(mDismissOnTouchOutside);
            return popupView;
        }

        public BasePopupView asCustom(BasePopupView popupView) {
            popupView.setDismissOnTouchOutside(mDismissOnTouchOutside);
            return popupView;
        }
    }
}
