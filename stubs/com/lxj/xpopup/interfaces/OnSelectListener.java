// Stand-in for XPopup's OnSelectListener: a small replacement written from this project's callers.
package com.lxj.xpopup.interfaces;

/**
 * 列表弹窗选中某一项时回调它的位置和文字
 */
public interface OnSelectListener {
    void onSelect(int position, String text);
}
