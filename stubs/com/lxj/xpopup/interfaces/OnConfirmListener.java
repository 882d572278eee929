// Stand-in for XPopup's OnConfirmListener: a small replacement written from this project's callers.
package com.lxj.xpopup.interfaces;

/**
 * 确认按钮的点击回调
 */
public interface OnConfirmListener {
    void onConfirm();
}
