// Stand-in for Android-PickerView's OptionsPickerBuilder: a small replacement written from this project's callers.
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

/**
 * 收集选择器的文字和颜色, build() 生成选择器
 */
public class OptionsPickerBuilder {
    private Context mContext;
    private OnOptionsSelectListener mListener;
    private String mTitleText = "", mCancelText, mSubmitText, mLabel1 = "";
    private int mSubmitColor = 0xFF057DFF, mCancelColor = 0xFF057DFF, mOutSideColor = 0x60000000;

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        mContext = context;
        mListener = listener;
        mCancelText = context.getString(android.R.string.cancel);
        mSubmitText = context.getString(android.R.string.ok);
    }

    public OptionsPickerBuilder setTitleText(String titleText) {
        mTitleText = titleText;
        return this;
    }

    public OptionsPickerBuilder setCancelText(String cancelText) {
        mCancelText = cancelText;
        return this;
    }

    public OptionsPickerBuilder setSubmitText(String submitText) {
        mSubmitText = submitText;
        return this;
    }

    public OptionsPickerBuilder setSubmitColor(int submitColor) {
        mSubmitColor = submitColor;
        return this;
    }

    public OptionsPickerBuilder setCancelColor(int cancelColor) {
        mCancelColor = cancelColor;
        return this;
    }

    /**
     * 只有一级选项, 切换时没有下级需要还原
     */
    public OptionsPickerBuilder isRestoreItem(boolean isRestoreItem) {
        // This stub ignores the argument, unlike the library's builder, which stores it.
        return this;
    }

    /**
     * 一级选项的单位跟在每一项文字后面
     */
    public OptionsPickerBuilder isCenterLabel(boolean isCenterLabel) {
        // This stub ignores the argument. In the library, true shows the label only on the centred
        // row.
        return this;
    }

    public OptionsPickerBuilder setLabels(String label1, String label2, String label3) {
        // This stub drops label2 and label3, which the library keeps for its second and third
        // columns.
        mLabel1 = label1;
        return this;
    }

    public OptionsPickerBuilder setOutSideColor(int outSideColor) {
        mOutSideColor = outSideColor;
        return this;
    }

    /**
     * 返回原始类型, 调用处把 build().setPicker(...) 的结果直接赋给 OptionsPickerView<String>
     */
    public OptionsPickerView build() {
        return new OptionsPickerView(mContext, mListener, mTitleText, mCancelText, mSubmitText,
                mCancelColor, mSubmitColor, mLabel1, mOutSideColor);
    }
}
