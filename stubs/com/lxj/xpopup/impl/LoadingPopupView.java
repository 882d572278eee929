// Stand-in for XPopup's LoadingPopupView: a small replacement written from this project's callers.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;

/**
 * 加载中弹窗: 转圈加一行文字。bindLayout 给的布局里文字控件的 id 名是 tv_title。
 */
public class LoadingPopupView extends CenterPopupView {
    private CharSequence mTitle;
    private int mBindLayoutId = 0;
    private TextView tv_title;

    public LoadingPopupView(Context context, CharSequence title) {
        super(context);
        mTitle = title;
    }

    public LoadingPopupView bindLayout(int layoutId) {
        mBindLayoutId = layoutId;
        return this;
    }

    @Override
    protected int getImplLayoutId() {
        return mBindLayoutId;
    }

    @Override
    protected View onCreateContentView() {
        if (mBindLayoutId != 0) {
            View content = super.onCreateContentView();
            tv_title = content.findViewById(getResources().getIdentifier("tv_title", "id", getContext().getPackageName()));
            return content;
        }
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setBackgroundColor(0xCC000000);
        content.setPadding(pad, pad, pad, pad);
        content.addView(new ProgressBar(getContext()));
        tv_title = new TextView(getContext());
        tv_title.setTextColor(0xFFFFFFFF);
        content.addView(tv_title);
        return content;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        if (tv_title != null) {
            if (TextUtils.isEmpty(mTitle)) tv_title.setVisibility(GONE);
            else tv_title.setText(mTitle);
        }
    }
}
