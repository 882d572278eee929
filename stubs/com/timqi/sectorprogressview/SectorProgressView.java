// Stand-in for SectorProgressView: a small replacement written from this project's callers.
package com.timqi.sectorprogressview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 扇形进度: 底色画整圆, 前景色从正上方顺时针画出 mPercent 对应的扇形
 */
public class SectorProgressView extends View {
    private float mPercent = 0;
    private Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mFgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF mOval = new RectF();

    public SectorProgressView(Context context) {
        this(context, null);
    }

    /**
     * The library reads its colours, percent and start angle from XML attributes; this stub
     * ignores attrs and fixes both colours.
     */
    public SectorProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBgPaint.setColor(0xFFE5E5E5);
        mFgPaint.setColor(0xFF7ECEF4);
    }

    /**
     * @param percent 0 ~ 100
     */
    public void setPercent(float percent) {
        mPercent = percent;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mOval.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        canvas.drawOval(mOval, mBgPaint);
        canvas.drawArc(mOval, -90, 360 * mPercent / 100, true, mFgPaint);
    }
}
