// Stand-in for XPopup's BottomPopupView: a small replacement written from this project's callers.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;

/**
 * 贴着底部显示的弹窗
 */
public class BottomPopupView extends BasePopupView {
    public BottomPopupView(Context context) {
        super(context);
        mContentGravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    }
}
