// Stand-in for XPopup's AttachListPopupView: a small replacement written from this project's callers.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;

/**
 * 依附在某个控件下面的列表弹窗, 每一行一个图标和一段文字, 点击一行回调它的位置和文字。
 */
public class AttachListPopupView extends BasePopupView {
    private View mAtView;
    private String[] mData;
    private int[] mIconIds;
    private OnSelectListener mSelectListener;

    public AttachListPopupView(Context context, View atView, String[] data, int[] iconIds, OnSelectListener selectListener) {
        super(context);
        mAtView = atView;
        mData = data;
        mIconIds = iconIds;
        mSelectListener = selectListener;
        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected View onCreateContentView() {
        Context context = getContext();
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        for (int i = 0; i < mData.length; i++) {
            final int position = i;
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad, pad * 2, pad);
            if (mIconIds != null && i < mIconIds.length) {
                ImageView icon = new ImageView(context);
                icon.setImageResource(mIconIds[i]);
                icon.setPadding(0, 0, pad, 0);
                row.addView(icon);
            }
            TextView text = new TextView(context);
            text.setText(mData[i]);
            row.addView(text);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSelectListener != null) mSelectListener.onSelect(position, mData[position]);
                    dismiss();
                }
            });
            list.addView(row);
        }
        // 放在依附控件的下方, 控件在屏幕右半边时右对齐, 否则左对齐
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (mAtView != null) {
            // 弹窗加在页面内容区上, 坐标换算成相对内容区的
            int[] location = new int[2];
            int[] rootLocation = new int[2];
            mAtView.getLocationInWindow(location);
            mAtView.getRootView().findViewById(android.R.id.content).getLocationInWindow(rootLocation);
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            // The list is always placed below the anchor, whereas XPopup's attach popups move
            // above it when there is too little room below.
            lp.topMargin = location[1] - rootLocation[1] + mAtView.getHeight();
            if (location[0] + mAtView.getWidth() / 2 > screenWidth / 2) {
                mContentGravity = Gravity.TOP | Gravity.END;
                lp.rightMargin = screenWidth - location[0] - mAtView.getWidth();
            } else {
                mContentGravity = Gravity.TOP | Gravity.START;
                lp.leftMargin = location[0];
            }
        }
        list.setLayoutParams(lp);
        return list;
    }
}
