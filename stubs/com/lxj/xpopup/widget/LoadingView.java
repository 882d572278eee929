// Stand-in for XPopup's LoadingView: a small replacement written from this project's callers.
package com.lxj.xpopup.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 转圈的加载控件: 一圈短线, 依次变亮, 显示时一直转动
 */
public class LoadingView extends View {
    private static final int LINE_COUNT = 12;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mStep = 0;

    private Runnable mStepTask = new Runnable() {
        @Override
        public void run() {
            mStep = (mStep + 1) % LINE_COUNT;
            invalidate();
            if (isShown()) postDelayed(this, 80);
        }
    };

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0xFF999999);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        mPaint.setStrokeWidth(radius / 6);
        for (int i = 0; i < LINE_COUNT; i++) {
            mPaint.setAlpha(255 * (1 + (i + LINE_COUNT - mStep) % LINE_COUNT) / LINE_COUNT);
            canvas.save();
            canvas.rotate(360f * i / LINE_COUNT, cx, cy);
            canvas.drawLine(cx, cy - radius / 2, cx, cy - radius + radius / 6, mPaint);
            canvas.restore();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        removeCallbacks(mStepTask);
        if (isShown()) postDelayed(mStepTask, 80);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mStepTask);
        super.onDetachedFromWindow();
    }
}
