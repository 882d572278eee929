// Stand-in for PullRefreshLayout: a small replacement written from this project's callers.
package com.baoyz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 下拉刷新: 包住一个子控件, 子控件到顶后继续下拉, 拉过 mTotalDragDistance 松手就进入刷新,
 * 回调 OnRefreshListener.onRefresh(), 直到 setRefreshing(false)。顶部画一个转圈的圆弧。
 */
public class PullRefreshLayout extends ViewGroup {
    private View mTarget;
    private OnRefreshListener mListener;
    private boolean mRefreshing = false;
    private boolean mIsBeingDragged = false;
    private float mInitialMotionY;
    private int mTouchSlop;
    private int mTotalDragDistance;
    private int mCurrentOffset = 0;
    private float mRotation = 0;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF mArcRect = new RectF();

    public interface OnRefreshListener {
        void onRefresh();
    }

    public PullRefreshLayout(Context context) {
        this(context, null);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTotalDragDistance = (int) (64 * getResources().getDisplayMetrics().density);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        mPaint.setColor(0xFF4A90E2);
        setWillNotDraw(false);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        // In this stub the child jumps straight to the new offset, while the library's layout
        // animates it there.
        setTargetOffset(refreshing ? mTotalDragDistance : 0);
    }

    private void setTargetOffset(int offset) {
        mCurrentOffset = offset;
        if (mTarget != null) mTarget.setTranslationY(offset);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getChildCount() == 0) return;
        mTarget = getChildAt(0);
        mTarget.measure(
                MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mTarget == null) return;
        mTarget.layout(getPaddingLeft(), getPaddingTop(),
                getPaddingLeft() + mTarget.getMeasuredWidth(), getPaddingTop() + mTarget.getMeasuredHeight());
        mTarget.setTranslationY(mCurrentOffset);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mRefreshing || mTarget == null || mTarget.canScrollVertically(-1)) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialMotionY = ev.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - mInitialMotionY > mTouchSlop) mIsBeingDragged = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mRefreshing) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialMotionY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mInitialMotionY;
                if (dy > mTouchSlop) mIsBeingDragged = true;
                // 阻尼: 控件只跟手走一半
                if (mIsBeingDragged) setTargetOffset((int) Math.max(0, dy / 2));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    if (mCurrentOffset >= mTotalDragDistance) {
                        setRefreshing(true);
                        if (mListener != null) mListener.onRefresh();
                    } else {
                        // A pull shorter than the refresh distance snaps back at once here, where
                        // the library animates the child back to the top.
                        setTargetOffset(0);
                    }
                }
                break;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mCurrentOffset <= 0) return;
        // This stub draws its own arc. The library draws through a refresh drawable that can be
        // replaced and offers several styles.
        float radius = mTotalDragDistance / 4f;
        float cx = getWidth() / 2f, cy = Math.min(mCurrentOffset, mTotalDragDistance) / 2f;
        mArcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        float sweep = mRefreshing ? 270 : 270f * Math.min(1f, (float) mCurrentOffset / mTotalDragDistance);
        canvas.drawArc(mArcRect, mRotation, sweep, false, mPaint);
        if (mRefreshing) {
            mRotation = (mRotation + 8) % 360;
            postInvalidateOnAnimation();
        }
    }
}
