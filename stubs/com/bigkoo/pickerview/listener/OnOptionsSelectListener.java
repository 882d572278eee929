// Stand-in for Android-PickerView's OnOptionsSelectListener: a small replacement written from this project's callers.
package com.bigkoo.pickerview.listener;

import android.view.View;

/**
 * 点击确定时回调三级选项各自选中的位置
 */
public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
