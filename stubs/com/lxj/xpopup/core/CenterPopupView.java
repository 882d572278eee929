// Stand-in for XPopup's CenterPopupView: a small replacement written from this project's callers.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;

/**
 * 居中显示的弹窗
 */
public class CenterPopupView extends BasePopupView {
    public CenterPopupView(Context context) {
        super(context);
        mContentGravity = Gravity.CENTER;
    }
}
