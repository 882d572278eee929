// Stand-in for XPopup's OnInputConfirmListener: a small replacement written from this project's callers.
package com.lxj.xpopup.interfaces;

/**
 * 输入弹窗确认时回调输入的文字
 */
public interface OnInputConfirmListener {
    void onConfirm(String text);
}
