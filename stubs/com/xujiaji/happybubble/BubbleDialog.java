// Stand-in for HappyBubble's BubbleDialog: a small replacement written from this project's callers.
package com.xujiaji.happybubble;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * 气泡弹窗: 内容放在一个带小箭头的白色气泡里, 显示在点击的控件上方(TOP)或下方(BOTTOM), 箭头指向控件。
 */
public class BubbleDialog extends Dialog {

    /**
     * Only above or below the clicked view here; the library's Position also offers LEFT and
     * RIGHT.
     */
    public enum Position {
        TOP, BOTTOM
    }

    private BubbleLayout mBubbleLayout;
    private View mClickedView;
    private Position mPosition = Position.BOTTOM;
    private int mOffsetY = 0;
    private boolean mCalBar = false;

    public BubbleDialog(Context context) {
        super(context, android.R.style.Theme_Panel);
        mBubbleLayout = new BubbleLayout(context);
        setContentView(mBubbleLayout);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * 计算位置时是否减去状态栏的高度(控件的屏幕坐标包含状态栏, 弹窗的坐标从状态栏下面算起)
     */
    public void calBar(boolean calBar) {
        mCalBar = calBar;
    }

    /**
     * 去掉气泡外面的暗色背景
     */
    public void setTransParentBackground() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    public BubbleDialog setPosition(Position position) {
        mPosition = position;
        return this;
    }

    public BubbleDialog setClickedView(View clickedView) {
        mClickedView = clickedView;
        return this;
    }

    public BubbleDialog setOffsetY(int offsetY) {
        mOffsetY = offsetY;
        return this;
    }

    /**
     * @param isThroughEvent 气泡外面的触摸和按键交给下面的页面
     * @param cancelable     能否用返回键关闭
     */
    public BubbleDialog setThroughEvent(boolean isThroughEvent, boolean cancelable) {
        if (isThroughEvent) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        setCancelable(cancelable);
        return this;
    }

    public BubbleDialog addContentView(View view) {
        mBubbleLayout.addView(view);
        return this;
    }

    @Override
    public void show() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (mClickedView != null) {
            int[] location = new int[2];
            mClickedView.getLocationOnScreen(location);
            int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
            mBubbleLayout.setArrowUp(mPosition == Position.BOTTOM);
            mBubbleLayout.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int width = mBubbleLayout.getMeasuredWidth();
            int centerX = location[0] + mClickedView.getWidth() / 2;
            int x = Math.max(0, Math.min(centerX - width / 2, screenWidth - width));
            int y = mPosition == Position.BOTTOM ? location[1] + mClickedView.getHeight()
                    : location[1] - mBubbleLayout.getMeasuredHeight();
            y += mOffsetY;
            if (mCalBar) {
                int barId = getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (barId > 0) y -= getContext().getResources().getDimensionPixelSize(barId);
            }
            mBubbleLayout.setArrowX(centerX - x);
            lp.gravity = Gravity.TOP | Gravity.START;
            lp.x = x;
            lp.y = y;
        }
        getWindow().setAttributes(lp);
        super.show();
    }

    /**
     * 白色圆角气泡, 在上边或下边画一个指向 mArrowX 的三角
     */
    private static class BubbleLayout extends FrameLayout {
        private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private Path mPath = new Path();
        private boolean mArrowUp = true;
        private int mArrowX = 0;
        private int mArrowSize;
        private float mRadius;

        BubbleLayout(Context context) {
            super(context);
            float density = context.getResources().getDisplayMetrics().density;
            mArrowSize = (int) (8 * density);
            mRadius = 6 * density;
            // The bubble is always white with an 8dp arrow and 6dp corners; the library's
            // BubbleLayout lets callers set colour, radius, arrow size and shadow, which this stub
            // has no setters for.
            mPaint.setColor(0xFFFFFFFF);
            setWillNotDraw(false);
            setArrowUp(true);
        }

        void setArrowUp(boolean arrowUp) {
            mArrowUp = arrowUp;
            setPadding(0, arrowUp ? mArrowSize : 0, 0, arrowUp ? 0 : mArrowSize);
        }

        void setArrowX(int arrowX) {
            mArrowX = arrowX;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float top = mArrowUp ? mArrowSize : 0;
            float bottom = getHeight() - (mArrowUp ? 0 : mArrowSize);
            canvas.drawRoundRect(0, top, getWidth(), bottom, mRadius, mRadius, mPaint);
            mPath.reset();
            mPath.moveTo(mArrowX - mArrowSize, mArrowUp ? top : bottom);
            mPath.lineTo(mArrowX, mArrowUp ? 0 : getHeight());
            mPath.lineTo(mArrowX + mArrowSize, mArrowUp ? top : bottom);
            mPath.close();
            canvas.drawPath(mPath, mPaint);
        }
    }
}
