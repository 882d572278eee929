// Stand-in for Android-PickerView's OptionsPickerView: a small replacement written from this project's callers.
package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.List;

/**
 * 底部弹出的选项选择器: 顶栏是取消, 标题, 确定, 下面一个滚轮。
 * 盖在页面内容上, 点击外部遮罩关闭, 点击确定回调选中的位置。
 */
public class OptionsPickerView<T> implements View.OnClickListener {
    private Context mContext;
    private OnOptionsSelectListener mListener;
    private String mLabel1;
    private FrameLayout mRootView;
    private TextView mBtnCancel, mBtnSubmit;
    private NumberPicker mPicker;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, String titleText, String cancelText,
                             String submitText, int cancelColor, int submitColor, String label1, int outSideColor) {
        mContext = context;
        mListener = listener;
        mLabel1 = label1;
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);

        mRootView = new FrameLayout(context);
        mRootView.setBackgroundColor(outSideColor);
        mRootView.setOnClickListener(this);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        content.setClickable(true);

        LinearLayout topBar = new LinearLayout(context);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        mBtnCancel = new TextView(context);
        mBtnCancel.setText(cancelText);
        mBtnCancel.setTextColor(cancelColor);
        mBtnCancel.setPadding(pad, pad, pad, pad);
        mBtnCancel.setOnClickListener(this);
        topBar.addView(mBtnCancel);
        TextView tvTitle = new TextView(context);
        tvTitle.setText(titleText);
        tvTitle.setGravity(Gravity.CENTER);
        topBar.addView(tvTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mBtnSubmit = new TextView(context);
        mBtnSubmit.setText(submitText);
        mBtnSubmit.setTextColor(submitColor);
        mBtnSubmit.setPadding(pad, pad, pad, pad);
        mBtnSubmit.setOnClickListener(this);
        topBar.addView(mBtnSubmit);
        content.addView(topBar);

        mPicker = new NumberPicker(context);
        mPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mPicker.setWrapSelectorWheel(false);
        content.addView(mPicker);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        mRootView.addView(content, lp);
    }

    /**
     * 设置选项, 返回自身
     */
    public OptionsPickerView<T> setPicker(List<T> optionsItems) {
        // Each row shows the item's toString() with the label appended, whereas Android-PickerView
        // shows getPickerViewText() for items that implement IPickerViewData.
        String[] items = new String[optionsItems.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = optionsItems.get(i) + mLabel1;
        }
        mPicker.setDisplayedValues(null);
        mPicker.setMinValue(0);
        mPicker.setMaxValue(items.length - 1);
        mPicker.setDisplayedValues(items);
        mPicker.setValue(0);
        return this;
    }

    public void show() {
        if (mRootView.getParent() != null) return;
        Context context = mContext;
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        ViewGroup contentParent = (ViewGroup) ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
        contentParent.addView(mRootView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void dismiss() {
        if (mRootView.getParent() != null) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnSubmit && mListener != null) {
            mListener.onOptionsSelect(mPicker.getValue(), 0, 0, v);
        }
        dismiss();
    }
}
