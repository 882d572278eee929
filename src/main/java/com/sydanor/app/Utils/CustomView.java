/*
 * VideoView whose measuring ignores the video and just takes the space its parent allows.
 */
package com.sydanor.app.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class CustomView extends VideoView
{

    public CustomView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
    }


    //该方法用来测量控件的宽高
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        /*
          参数 widthMeasureSpec,父布局提供的宽度，简单的可以理解成父容器的宽度
          参数 heightMeasureSpec,父布局提供的高度，简单的可以理解成父容器的高度
         */

        // setMeasuredDimension()方法在onMeasure()方法中调用,告诉父布局你所占用的宽高
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }
}
