/*
 * Draws a filled circle centered in the view with a blurred shadow layer around it. Both
 * constructors set dp defaults, then init overrides them from styled attributes when present;
 * onMeasure reserves room for the circle plus the shadow blur on each side, and onDraw builds a
 * fresh shadowed paint on each pass. setColor changes fill and shadow together and schedules a
 * redraw.
 */
package com.sydanor.app.MyViews.ViewExpand;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.sydanor.app.Global.GlobalApplication;
import com.sydanor.app.R;

public class MyShadowView extends View {

    private int mShadowRadius;
    private static final int DEFAULT_SHADOW_RADIUS = 15;
    private int mRadius; // 背景圆半径
    private int mColor;
    /**
     * Blue doubles as the marker for an unset shadow color; init replaces it with the fill color.
     */
    private int mShadowColor = DEFAULT_COLOR;
    private static final int DEFAULT_COLOR = Color.BLUE;
    private static final int DEFAULT_RADIUS = 50;

    private int mShadowOff_X, mShadowOff_Y;

    public MyShadowView(Context context) {
        super(context);
        mRadius = dp2px(DEFAULT_RADIUS);
        mColor = DEFAULT_COLOR;

        mShadowColor = DEFAULT_COLOR;
        mShadowOff_X = 0;
        mShadowOff_Y = 0;
        mShadowRadius = dp2px(DEFAULT_SHADOW_RADIUS);

        init(context, null);
    }

    public MyShadowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRadius = dp2px(DEFAULT_RADIUS);
        mColor = DEFAULT_COLOR;

        mShadowColor = DEFAULT_COLOR;
        mShadowOff_X = 0;
        mShadowOff_Y = 0;
        mShadowRadius = dp2px(DEFAULT_SHADOW_RADIUS);

        init(context, attrs);
    }

    // dp转换成px工具
    public int dp2px(int dp){
        // Uses the application context's display metrics rather than the view's context, and the
        // int cast truncates, so 15 dp at density 2.625 gives 39 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp, GlobalApplication.getContext().getResources().getDisplayMetrics());
    }

    public float sp2px(final int sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, GlobalApplication.getContext().getResources().getDisplayMetrics());
    }

    private void init(Context context, AttributeSet attrs) {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null); // 取消硬件加速，保证阴影有效

        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MyShadowView);
            // Attributes are read by raw index: 0 fill color, 1 radius, 2 shadow color, 3 and 4
            // shadow offsets, 5 shadow radius.
            mColor = array.getColor(0, DEFAULT_COLOR);
            mRadius = (int) array.getDimension(1, dp2px(DEFAULT_RADIUS));
            mShadowColor = array.getColor(2, DEFAULT_COLOR);

            mShadowRadius = (int) array.getDimension(5, dp2px(DEFAULT_SHADOW_RADIUS));
            mShadowOff_X = (int) array.getDimension(3, 0);
            mShadowOff_Y = (int) array.getDimension(4, 0);

            // A shadow color equal to blue is treated as unset and takes the fill color, so an
            // explicit blue shadow under a different fill is not kept.
            if (mShadowColor == DEFAULT_COLOR) {
                mShadowColor = mColor;
            }

            array.recycle();
        }
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = measureHeight(heightMeasureSpec);
        int width = measureWidth(widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int result;
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            // Unless EXACTLY, circle radius plus shadow radius is doubled and padding added: 50 dp
            // and 15 dp give 130 dp of content, capped by the spec under AT_MOST.
            result = getPaddingBottom() + getPaddingTop() + (mRadius + mShadowRadius)* 2;
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int result;
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            // Same formula as the height with horizontal padding, so equal padding gives a square.
            result = getPaddingLeft() + getPaddingRight() + (mRadius + mShadowRadius)* 2;
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint paint = new Paint();
        paint.setColor(mColor);
        // The shadow blurs mShadowRadius around the circle, shifted by the offsets; it renders
        // because init set a software layer.
        paint.setShadowLayer(mShadowRadius, mShadowOff_X, mShadowOff_Y, mShadowColor);
        // Integer halves of the view size place the circle's center.
        canvas.drawCircle(getWidth()/2, getHeight()/2, mRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void setColor(int color) {
        mColor = color;
        mShadowColor = color;
        // postInvalidate lets this be called from a thread other than the UI thread; the redraw
        // itself runs on the UI thread.
        postInvalidate();
    }
}
