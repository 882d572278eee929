/*
 * Draws a button as three stacked horizontal bars in red, green and blue, each labeled in white
 * with a three-digit value of the matching channel. The setColor overloads store the three channel
 * values, some scaled by a percentage, and call invalidate so onDraw repaints the labels; getColor
 * returns them as a new array in red, green, blue order.
 */
package com.sydanor.app.MyViews.ViewExpand;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * 显示单个按钮采集的颜色值
 */
public class ColorValueBtn extends AppCompatButton {
    /**
     * Channel values shown as labels; they start at 255, 254 and 253 until a setColor overload
     * replaces them.
     */
    private int red = 255;
    private int green = 254;
    private int blue = 253;

    private Paint paint;

    public ColorValueBtn(Context context) {
        this(context, null);
    }

    public ColorValueBtn(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorValueBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 初始化画笔
        paint = new Paint();
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

//     Draw color bars
        paint.setColor(Color.RED);
        // Each bar takes a third of the measured height by integer division, so with height 100
        // the bars span 0-33, 33-66 and 66-100, and the last bar absorbs any remainder.
        canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight() / 3, paint);

        paint.setColor(Color.GREEN);
        canvas.drawRect(0, getMeasuredHeight() / 3, getMeasuredWidth(), getMeasuredHeight() * 2 / 3, paint);

        paint.setColor(Color.BLUE);
        canvas.drawRect(0, getMeasuredHeight() * 2 / 3, getMeasuredWidth(), getMeasuredHeight(), paint);


//        Draw RGB Value
        paint.setColor(Color.WHITE);
        paint.setTextSize(64 / 2.f);
        paint.setTextAlign(Paint.Align.CENTER);
        // %03d pads to three digits, so 7 shows as 007; each baseline sits 32 px below its bar's
        // top, equal to the text size, at a fixed x of 42.
        canvas.drawText(String.format("%03d", red), 84 / 2.f, 64 / 2.f, paint);
        canvas.drawText(String.format("%03d", green), 84 / 2.f, getMeasuredHeight() / 3 + 64 / 2.f, paint);
        canvas.drawText(String.format("%03d", blue), 84 / 2.f, getMeasuredHeight() * 2 / 3 + 64 / 2.f, paint);
    }


    // 各分量按百分比缩放
    public void setColor(int red_value, int green_value, int blue_value, int percent) {
        // Integer math multiplies before dividing, so red 200 at 50 percent gives 10000 / 100 =
        // 100, and any fraction is dropped.
        red = red_value * percent / 100;
        green = green_value * percent / 100;
        blue = blue_value * percent / 100;
        invalidate();
    }

    public void setColor(int srcColor, int drawSum) {
        // Same percentage scaling, with the channels taken from a packed ARGB int; its alpha is
        // not used.
        red = Color.red(srcColor) * drawSum / 100;
        green = Color.green(srcColor) * drawSum / 100;
        blue = Color.blue(srcColor) * drawSum / 100;
        invalidate();
    }

    public void setColor(int red_value, int green_value, int blue_value) {
        red = red_value;
        green = green_value;
        blue = blue_value;
        invalidate();
    }

    public int[] getColor() {

        int[] color = new int[3];
        color[0] = red;
        color[1] = green;
        color[2] = blue;
        return color;
    }
}
