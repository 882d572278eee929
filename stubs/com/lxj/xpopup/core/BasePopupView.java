// Stand-in for XPopup's BasePopupView: a small replacement written from this project's callers.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 弹窗基类: 一层半透明遮罩, 盖在 Activity 的内容之上, 弹窗内容按 mContentGravity 摆放。
 * 第一次 show 时加载 getImplLayoutId() 的布局并调用一次 onCreate()。
 */
public class BasePopupView extends FrameLayout {
    protected int mContentGravity = Gravity.CENTER;
    private boolean mDismissOnTouchOutside = true;
    private boolean mIsCreated = false;
    private View mContentView;

    public BasePopupView(Context context) {
        super(context);
        setBackgroundColor(0x7F000000);
    }

    /**
     * 弹窗内容的布局, 子类返回
     */
    protected int getImplLayoutId() {
        return 0;
    }

    /**
     * 内容加载完成后调用一次, 子类在这里查找控件
     */
    protected void onCreate() {
    }

    /**
     * 弹窗内容: 默认加载 getImplLayoutId() 的布局
     */
    protected View onCreateContentView() {
        return LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, false);
    }

    public View getPopupImplView() {
        return mContentView;
    }

    public void setDismissOnTouchOutside(boolean dismissOnTouchOutside) {
        mDismissOnTouchOutside = dismissOnTouchOutside;
    }

    /**
     * The popup is added and removed at once, whereas XPopup plays a show and a dismiss animation.
     */
    public BasePopupView show() {
        if (getParent() != null) return this;
        if (!mIsCreated) {
            mIsCreated = true;
            View content = mContentView = onCreateContentView();
            // 内容自己消费点击, 只有点在内容外面才算点击外部
            content.setClickable(true);
            LayoutParams lp = content.getLayoutParams() instanceof LayoutParams
                    ? (LayoutParams) content.getLayoutParams()
                    : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.gravity = mContentGravity;
            addView(content, lp);
            onCreate();
        }
        Context context = getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        ViewGroup decorView = (ViewGroup) ((Activity) context).getWindow().getDecorView();
        ViewGroup contentParent = (ViewGroup) decorView.findViewById(android.R.id.content);
        contentParent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return this;
    }

    public void dismiss() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /**
     * 遮罩收到的点击都在内容之外
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && mDismissOnTouchOutside) {
            dismiss();
        }
        return true;
    }
}
