// Stand-in for XPopup's OnCancelListener: a small replacement written from this project's callers.
package com.lxj.xpopup.interfaces;

/**
 * 取消按钮的点击回调
 */
public interface OnCancelListener {
    void onCancel();
}
