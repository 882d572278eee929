/*
 * Shows its first child as the row content and lays the remaining children out to its right as a
 * menu, which the user reveals by scrolling this view itself. onMeasure adds the menu children's
 * widths into mMenuWidth, and every scroll position stays within 0..mMenuWidth.
 * onInterceptTouchEvent decides whether to take a gesture away from the children: it does so on a
 * horizontal move past the touch slop, or on a down that lands on the content while the menu is
 * open. onTouchEvent then scrolls the view and, on release, settles it open or closed. Both
 * handlers share the gesture origin, mLastX and mIsDragging.
 */
package com.sydanor.app.MyViews.SwipeLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 侧滑菜单的列表项：第一个子 View 是内容，其余子 View 是菜单，依次排在内容右边。
 * 向左滑出菜单，松手时滑过菜单宽度一半就停在打开状态，否则关闭。
 * 打开时点内容区域只是关闭菜单。
 */
public class SwipeMenuLayout extends ViewGroup {

    /**
     * Sum of the measured widths of the visible children after index 0; every scrollTo is clamped
     * to 0..this value.
     */
    private int mMenuWidth;
    /**
     * Minimum finger travel in pixels, for this device's density, before a move counts as a drag.
     */
    private int mTouchSlop;
    /**
     * mDownX and mDownY are the gesture origin, used for the slop checks; mLastX is the previous
     * move's x, so each move scrolls by the delta since the last event.
     */
    private float mDownX, mDownY, mLastX;
    /**
     * Set once a gesture is judged a horizontal drag, in either handler; cleared on down and again
     * after up or cancel.
     */
    private boolean mIsDragging;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        mMenuWidth = 0;
        // The tallest visible child sets the row height, and each visible child after the first
        // adds to the menu width.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            height = Math.max(height, child.getMeasuredHeight());
            if (i > 0) {
                mMenuWidth += child.getMeasuredWidth();
            }
        }
        // The layout asks only for the content child's width, so the menus lie past the right edge
        // until scrolled into view; e.g. content 360 with two 80-wide menus gives width 360 and
        // mMenuWidth 160.
        int contentWidth = getChildCount() > 0 ? getChildAt(0).getMeasuredWidth() : 0;
        setMeasuredDimension(resolveSize(contentWidth, widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
        // 菜单和内容一样高
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        // Second pass: children with a MATCH_PARENT height are measured again at exactly the
        // tallest child's height, keeping their own width.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE && child.getLayoutParams().height == LayoutParams.MATCH_PARENT) {
                child.measure(MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.EXACTLY), heightSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Each visible child starts where the previous one ended, so with a 360-wide content the
        // first menu occupies 360..440 and is exposed by a scrollX of up to mMenuWidth.
        int left = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Both origins are recorded here because when a child consumes the down,
                // onTouchEvent never sees it. Returning true routes the rest of the gesture to
                // onTouchEvent. x < width - scrollX means the touch landed on the still-visible
                // content: with width 360 and scrollX 160, touches left of 200 are taken.
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                mIsDragging = false;
                // 菜单打开时点在内容上：拦截，只关闭菜单
                return getScrollX() > 0 && ev.getX() < getWidth() - getScrollX();
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                // The gesture counts as horizontal only when the x distance beats both the slop
                // and the y distance; the parent is then asked not to intercept for the rest of
                // the gesture.
                if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    mIsDragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child took the down, or after the interceptor claimed it;
                // returning true keeps the later events of the gesture coming here.
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Drag detection for gestures that arrived here directly; only the horizontal
                // distance is tested on this path.
                if (!mIsDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mIsDragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mIsDragging) {
                    // Moving the finger left lowers x and raises scrollX; e.g. scrollX 40, mLastX
                    // 300 and x 280 give 60, and the result is then clamped to 0..mMenuWidth.
                    int x = (int) (getScrollX() + mLastX - ev.getX());
                    scrollTo(Math.max(0, Math.min(mMenuWidth, x)), 0);
                }
                // Updated on every move, even before a drag starts, so the first drag step scrolls
                // only by the delta since the previous event.
                mLastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // With mMenuWidth 160, a scrollX of 81 snaps fully open, while 80 closes because
                // integer half is 80. A release without a drag always closes, including the
                // intercepted tap on open content.
                if (mIsDragging && getScrollX() > mMenuWidth / 2) {
                    scrollTo(mMenuWidth, 0);
                } else {
                    quickClose();
                }
                mIsDragging = false;
                // Gives back the intercept permission the parent was denied when the drag began.
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 立即关闭菜单（不做动画）
     */
    public void quickClose() {
        // Jumps straight to 0 through the same scroll offset that drags change.
        scrollTo(0, 0);
    }
}
