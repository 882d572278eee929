/*
 * Draws an outlined circle centered at a configurable offset plus an optional square label bitmap
 * whose top-left corner sits at that same offset. Sizes start from dp defaults converted with
 * ColorUtils.dp2px and may be overridden by styled XML attributes read in init, which also chooses
 * the bitmap; onMeasure sizes the view from padding, offset and the larger of radius and label
 * size when no exact size is given.
 */
package com.sydanor.app.MyViews.ViewExpand;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.sydanor.app.R;

import pers.julio.notepad.SuperUtils.ColorUtils;

public class MyLabelView extends View {

    private int mLabelSize;
    private static final int DEFAULT_SIZE = 20;

    private int mBgRadius; // 背景圆半径
    private static final int DEFAULT_RADIUS = 50;

    private static final int DEFAULT_COLOR = Color.BLUE;

    /**
     * Pixel offset of the circle center and of the bitmap's top-left corner, applied by
     * translating the canvas in onDraw.
     */
    private int mCenterOff_X, mCenterOff_Y;

    private int mBgColor = DEFAULT_COLOR;

    private Bitmap mLabelBitmap;
    private Context mContext;
    private Paint mBgPaint;


    public MyLabelView(Context context) {
        this(context, null);
    }

    public MyLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLabelSize = ColorUtils.dp2px(context, DEFAULT_SIZE);
        mBgRadius = ColorUtils.dp2px(context, DEFAULT_RADIUS);
        mCenterOff_X = 0;
        mCenterOff_Y = 0;

        mContext = context;
        // init must run before the paint is built, so the paint picks up any color read from the
        // attributes.
        init(context, attrs);
        mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBgPaint.setStyle(Paint.Style.STROKE);
        mBgPaint.setColor(mBgColor);

    }

    private void init(Context context, AttributeSet attrs) {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null); // 取消硬件加速

        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MyLabelView);
            // Styleable entries are read by raw index: 0 drawable, 1 color, 2 resource id, 3
            // radius, 4 label size, 5 and 6 offsets; each falls back to the value already set in
            // the constructor.
            mBgColor = array.getColor(1, mBgColor);
            mBgRadius = (int) array.getDimension(3, mBgRadius);
            mCenterOff_X = (int) array.getDimension(5, mCenterOff_X);
            mCenterOff_Y = (int) array.getDimension(6, mCenterOff_Y);
            mLabelSize = (int) array.getDimension(4, mLabelSize);

            // Drawable和Bitmap共同使用时，控件优先读取Drawable
            Drawable image_temp = array.getDrawable(0);
            if (image_temp != null)
                if (image_temp instanceof BitmapDrawable) {
                    mLabelBitmap = ((BitmapDrawable) image_temp).getBitmap();
                } else {
                    // 矢量图不能强转为位图
                    mLabelBitmap = null;
                }
            else
                mLabelBitmap = null;
            if (mLabelBitmap == null) {
                // The resource id is consulted only when no bitmap came from the drawable;
                // dev_type_wifi serves as the no-value marker, so pointing the attribute at that
                // very drawable also leaves the label empty.
                int reID = array.getResourceId(2, R.drawable.dev_type_wifi);
                if (reID != R.drawable.dev_type_wifi) {
                    mLabelBitmap = BitmapFactory.decodeResource(getContext().getResources(), reID);
                } else
                    mLabelBitmap = null;
            }

            // Recycling returns the typed array to the system; it must not be read after this.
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
            // Unless EXACTLY, the size is padding plus offset plus the larger of radius and label
            // size, capped by the spec under AT_MOST: padding 0, offset 10, radius 50 and label 20
            // give 60.
            result = getPaddingBottom() + getPaddingTop() + mCenterOff_Y + Math.max(mBgRadius, mLabelSize);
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
            result = getPaddingLeft() + getPaddingRight() + mCenterOff_X + Math.max(mBgRadius, mLabelSize);
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // After the translate, (0, 0) is the offset point, so the circle is centered there and the
        // bitmap's destination rectangle starts there.
        canvas.translate(mCenterOff_X, mCenterOff_Y);
        canvas.drawCircle(0, 0, mBgRadius, mBgPaint);

        if (mLabelBitmap != null) {
            final RectF dst = new RectF(0, 0, mLabelSize, mLabelSize);
            canvas.drawBitmap(mLabelBitmap, null, dst, null);
        }
    }


}
