/*
 * A text view that paints a filled rounded rectangle in a settable color behind its text and,
 * while marked selected, overlays a mark bitmap in the lower-right corner. setColor, setCorner and
 * setSelected each store a value and invalidate; onDraw reads them, creates its paints lazily on
 * the first draw, and calls super.onDraw last so the text lands on top of the block.
 */
package com.sydanor.app.MyViews.ViewExpand;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.sydanor.app.R;

public class MyColorBlock extends AppCompatTextView {
    private Paint mColorPaint, mImagePaint;

    private int sroke_width = 1;
    private int mColor;

    private int mCorner = 0;

    private int mWidth = 0;
    private int mHeight = 0;

    private Bitmap mMarkBitmap;

    private boolean IsSelected = false;

    public void setCorner(int corner) {
        mCorner = corner;
        invalidate();
    }

    public void setColor(int color) {
        mColor = color;
        invalidate();
    }

    @Override
    public void setSelected(boolean selected) {
        IsSelected = selected;
        invalidate();
    }

    public MyColorBlock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The mark bitmap is decoded once here and reused on every draw while selected.
        mMarkBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_color_mark);
    }

    public MyColorBlock(Context context) {
        this(context, null);
    }

    public MyColorBlock(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mColorPaint == null) {
            mColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mColorPaint.setStyle(Paint.Style.FILL);
        }
        if (mImagePaint == null) {
            mImagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mImagePaint.setStyle(Paint.Style.FILL);
        }
        mWidth = getWidth();
        mHeight = getHeight();
        int minSize = Math.min(mWidth, mHeight);
        mColorPaint.setColor(mColor);
        // 未设置圆角时取短边的四分之一
        float corner = mCorner == 0 ? minSize / 4 : mCorner;
        canvas.drawRoundRect(0, 0, mWidth, mHeight, corner, corner, mColorPaint);
        if (IsSelected) {
            // The mark fills the area from five ninths of each side to the far edge, so a 90 x 90
            // block gets a 40 x 40 mark starting at (50, 50).
            final RectF markRect = new RectF(mWidth * 5 / 9, mHeight * 5 / 9, mWidth, mHeight);
            canvas.drawBitmap(mMarkBitmap, null, markRect, mImagePaint);
        }
        super.onDraw(canvas);

    }


}
